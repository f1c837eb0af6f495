#!/usr/bin/env bash
# Starts the Eclipse 4.26 IDE, assembled from Debian's packages, with the nanoJBlend plug-in
# (004_plugin) and the nano application wizard (005_wizards), and with the SDK folder that the
# build assembles (sdk/target/nano-sdk) set in the plug-in's preferences.
# It runs on $DISPLAY when one answers, else under Xvfb. Missing packages are installed, and the
# bundles and the SDK are built when absent.
# usage: ide/start-ide.sh [workspace folder]        (default: target/ide-workspace)
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
IDE=$ROOT/target/ide
WS=$(mkdir -p "${1:-$ROOT/target/ide-workspace}" && cd "${1:-$ROOT/target/ide-workspace}" && pwd)
SDK=$ROOT/sdk/target/nano-sdk
PLUGINS=/usr/lib/eclipse/plugins

PKGS="libeclipse-jdt-ui-java libeclipse-jdt-debug-ui-java libeclipse-jdt-launching-java libeclipse-debug-ui-java
 libeclipse-ui-console-java libeclipse-ui-ide-application-java libswt-gtk-4-java libswt-gtk-4-jni
 libswt-cairo-gtk-4-jni libfelix-scr-java libequinox-event-java libeclipse-ui-navigator-resources-java
 libeclipse-ui-views-properties-tabbed-java libeclipse-e4-ui-swt-gtk-java libeclipse-ui-themes-java
 libbatik-java libsac-java libcommons-jxpath-java libeclipse-emf-ecore-change-java libosgi-compendium-java
 libbcprov-java libbcpg-java libequinox-launcher-java fonts-ipafont-gothic xvfb x11-utils python3 maven"
if ! dpkg -s $PKGS >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q && apt-get install -y -q $PKGS </dev/null
fi

if [ ! -f "$ROOT/004_plugin/target/NanoJBlendPlugin_1.0.0.jar" ] || [ ! -f "$ROOT/005_wizards/target/jp.co.belsabex.nano.wizard_1.0.0.jar" ] || [ ! -d "$SDK" ]; then
  (cd "$ROOT" && mvn -B -q -DskipTests package)
fi

# The bundle set: Debian's, the fixed copies of a few of them, and the two nano bundles.
mkdir -p "$IDE/configuration"
python3 "$ROOT/ide/extra_bundles.py" "$IDE/extra"
BUNDLES="$(ls $PLUGINS/*.jar | grep -v -E '/org\.eclipse\.(osgi\.services|osgi|jdt\.debug|equinox\.launcher|equinox\.simpleconfigurator)_[^/]*\.jar$')
 $(ls $IDE/extra/*.jar) /usr/share/java/org.apache.felix.scr.jar /usr/share/java/atinject-jsr330-api.jar
 /usr/share/java/geronimo-annotation-1.3-spec.jar /usr/share/java/icu4j.jar /usr/share/java/sac.jar
 /usr/share/java/jna.jar /usr/share/java/jna-platform.jar /usr/share/java/xz.jar
 $(ls /usr/share/java/batik-{css,util,gui-util,i18n,ext,xml,dom,parser,constants,shared-resources}.jar)
 $ROOT/004_plugin/target/NanoJBlendPlugin_1.0.0.jar $ROOT/005_wizards/target/jp.co.belsabex.nano.wizard_1.0.0.jar"
list=""
for j in $BUNDLES; do
  case "$(basename "$j")" in
    org.eclipse.equinox.common_*|org.apache.felix.scr.jar|org.eclipse.equinox.event_*) spec="@2:start";;
    org.eclipse.core.runtime_*) spec="@4:start";;
    *) spec="";;
  esac
  list="$list,reference:file:$j$spec"
done
cat > "$IDE/configuration/config.ini" <<EOC
osgi.bundles=${list#,}
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$PLUGINS/org.eclipse.osgi_3.18.200.jar
eclipse.application=org.eclipse.ui.ide.workbench
EOC

# The SDK folder and the paths the preference page derives from it, as defaults of the plug-in.
cat > "$IDE/nano-prefs.ini" <<EOC
NanoJBlendPlugin/NJB.SDKDir=$SDK
NanoJBlendPlugin/NJB.RomizerJar=$SDK/tools/bin/romizer.jar
NanoJBlendPlugin/NJB.VmExec=$SDK/app/um03koVM/build/win32vc_custom4/vmexec.exe
NanoJBlendPlugin/NJB.VmExecJDWP=$SDK/app/um03koVM/build/win32vc_custom4_dj/vmexec.exe
NanoJBlendPlugin/NJB.BaseClassesJar=$SDK/app/um03koVM/nanoJBlendClasses.jar
NanoJBlendPlugin/NJB.BaseClassesSrc=$SDK/app/um03koVM/nanoJBlendClasses_src.jar
NanoJBlendPlugin/NJB.RemoteAgent=$SDK/tools/bin/remoteagent.jar
EOC

if [ -z "${DISPLAY:-}" ] || ! xdpyinfo >/dev/null 2>&1; then
  n=99; while [ -e /tmp/.X$n-lock ]; do n=$((n+1)); done
  Xvfb :$n -screen 0 1280x900x24 -nolisten tcp >/dev/null 2>&1 &
  XVFB=$!; trap 'kill $XVFB' EXIT
  export DISPLAY=:$n
  for i in $(seq 50); do xdpyinfo >/dev/null 2>&1 && break; sleep 0.1; done
  echo "Xvfb on DISPLAY=$DISPLAY"
fi

java -Xmx2g -Dswt.library.path=/usr/lib/jni -jar $PLUGINS/org.eclipse.equinox.launcher_1.6.400.jar \
  -install "$IDE" -configuration "$IDE/configuration" -data "$WS" -pluginCustomization "$IDE/nano-prefs.ini" \
  -application org.eclipse.ui.ide.workbench -consoleLog -nosplash -clean
