#!/bin/sh
# Stand-in for the nano VM executable (the SDK's vmexec.exe): runs an application CAP on the
# module emulator, i.e. OpenJDK with the device stand-in (stubs/device), the VM's class library and
# the application's classes. The SDK assembly (sdk/) installs it as
# app/um03koVM/build/win32vc_custom4/vmexec.exe and, to listen for a debugger with JDWP on port
# 8001, as app/um03koVM/build/win32vc_custom4_dj/vmexec.exe.
# The terminal of the module is the pseudo-terminal /nano/dev/COM8 (e.g. picocom /nano/dev/COM8).
# usage: vmexec.exe app.cap    (from the application's project folder; its classes are in ./bin)
HERE=$(cd "$(dirname "$0")" && pwd)
VM=$(dirname "$(dirname "$HERE")")
case "$HERE" in
  *_dj) JDWP=-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:8001 ;;
  *) JDWP= ;;
esac
# The emulator reads its settings from fixed /nano paths: install the SDK's copies when absent.
mkdir -p /nano/spi /nano/i2c /nano/log
cp -rn "$VM/build/nano/." /nano/
touch /nano/spi/input.txt /nano/i2c/input.txt
exec java $JDWP -Dfile.encoding=UTF-8 -agentpath:"$VM/build/libnanodevice.so" \
  -classpath "$VM/nanoJBlendClasses.jar:bin" startup "$@"
