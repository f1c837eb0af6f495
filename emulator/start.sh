#!/usr/bin/env bash
# Starts the module emulator: `startup [app.cap]` of 002_com on OpenJDK, with the device stand-in
# (stubs/device/target/libnanodevice.so) loaded as an agent for the VM's natives.
# usage: emulator/start.sh [app.cap [app-classes]]
#   app-classes: the application's class folder or jar (default: the folder bin beside app.cap)
#   JAVA_OPTS:   extra JVM options, e.g. -agentlib:jdwp=transport=dt_socket,server=y,address=127.0.0.1:8001
# The terminal is a pseudo-terminal linked at /nano/dev/<TERMINALPORT of system.pro> (in $NANO_DEV when
# set); attach with e.g. `picocom /nano/dev/COM8` and type `?` for the command list.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
lib=$root/002_com/target/nanoJBlendClasses.jar
agent=$root/stubs/device/target/libnanodevice.so

# settings and sample files: installed into /nano when absent, never overwritten
mkdir -p /nano/properties /nano/samples /nano/spi /nano/i2c /nano/log
cp -n "$root"/002_com/nano/properties/*.pro /nano/properties/
cp -n "$root"/002_com/nano/samples/* /nano/samples/
touch -a /nano/spi/input.txt /nano/i2c/input.txt

# build what is missing
if [ ! -f "$lib" ] || [ ! -f "$agent" ]; then
  mvn -B -q -f "$root/pom.xml" -pl 002_com,stubs/device -am -DskipTests install
fi

cp=$lib
if [ $# -ge 1 ]; then
  cp=$cp:${2:-$(dirname "$1")/bin}
fi
port=$(sed -n 's/^TERMINALPORT=//p' /nano/properties/system.pro | tr -d '\r ')
tty=${NANO_DEV:-/nano/dev}/${port:-COM8}
echo "Terminal: $tty   (attach with: picocom $tty)"
exec java ${JAVA_OPTS:-} -Dfile.encoding=UTF-8 -agentpath:"$agent" -classpath "$cp" startup ${1:+"$1"}
