#!/usr/bin/env bash
# Assembles the Eclipse 4.26 IDE host (Debian bookworm's Eclipse bundles + a few Maven Central
# artifacts) with the project's bundles and starts the workbench.
#
# Usage: host/host.sh [options] <workspace>
#   --test             run the in-host tests (bundle tests-host/target/*.jar) instead of the IDE;
#                      prints "N passed, N failed" and exits non-zero on a failure
#   --tests REGEX      with --test: run only the test classes whose name matches REGEX
#   --bundle JAR       add one more bundle (repeatable)
#   --no-project       start without the project's bundles (001_uml, 002_cls, 004_java); without
#                      this flag they are built (mvn package) when a bundle jar is missing, and a
#                      failed build is an error
#   --xvfb             use a private Xvfb even when $DISPLAY is set
#   --install-only     install the missing Debian packages and Maven artifacts, then stop
#   --assemble-only    install and write the host folder, don't start
# Environment: HOST_DIR (default <repo>/target/host), HOST_JAVA_OPTS (extra JVM options),
#   HOST_TEST_TIMEOUT (seconds, default 1800, --test only).
set -euo pipefail

ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
HOST_DIR=${HOST_DIR:-$ROOT/target/host}
PLUGINS=/usr/lib/eclipse/plugins
M2=${M2_REPO:-$HOME/.m2/repository}

TEST=0; TESTS=""; NO_PROJECT=0; XVFB=0; INSTALL_ONLY=0; ASSEMBLE_ONLY=0; EXTRA=(); WS=""
while [ $# -gt 0 ]; do
  case "$1" in
    --test) TEST=1 ;;
    --tests) TESTS=$2; shift ;;
    --bundle) EXTRA+=("$(readlink -f "$2")"); shift ;;
    --no-project) NO_PROJECT=1 ;;
    --xvfb) XVFB=1 ;;
    --install-only) INSTALL_ONLY=1 ;;
    --assemble-only) ASSEMBLE_ONLY=1 ;;
    -h|--help) sed -n '2,20p' "$0"; exit 0 ;;
    -*) echo "host.sh: unknown option $1" >&2; exit 2 ;;
    *) WS=$1 ;;
  esac
  shift
done
if [ -z "$WS" ] && [ $ASSEMBLE_ONLY = 0 ] && [ $INSTALL_ONLY = 0 ]; then echo "usage: host/host.sh [--test] [options] <workspace>" >&2; exit 2; fi

# ---- 1. install what is missing -------------------------------------------------------------
APT_PACKAGES="xvfb xauth imagemagick xdotool x11-utils xdg-utils libequinox-launcher-java
 libeclipse-ui-ide-application-java libequinox-event-java libeclipse-ui-navigator-resources-java
 libeclipse-e4-ui-swt-gtk-java libeclipse-e4-ui-progress-java libeclipse-ui-themes-java
 libeclipse-jdt-ui-java libeclipse-ltk-core-refactoring-java libeclipse-emf-ecore-change-java
 libswt-gtk-4-java libswt-gtk-4-jni libswt-cairo-gtk-4-jni libswt-glx-gtk-4-jni libicu4j-java
 libatinject-jsr330-api-java libgeronimo-annotation-1.3-spec-java libbatik-java
 libxml-commons-external-java libjna-java libjna-platform-java libcommons-jxpath-java
 libservlet-api-java libxz-java"
command -v java >/dev/null || APT_PACKAGES="$APT_PACKAGES openjdk-17-jdk-headless"
command -v mvn >/dev/null || APT_PACKAGES="$APT_PACKAGES maven"
installed=$(dpkg-query -W -f='${Package} ${db:Status-Abbrev}\n' $APT_PACKAGES 2>/dev/null || true)
missing=$(comm -13 <(awk '$2=="ii"{print $1}' <<<"$installed" | sort) <(tr -s ' \n' '\n' <<<"$APT_PACKAGES" | grep . | sort))
if [ -n "$missing" ]; then
  echo "host.sh: installing $(echo $missing)" >&2
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq >&2
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq $missing >&2
fi

ARCH=$(uname -m)
case "$ARCH" in x86_64|aarch64) ;; *) echo "host.sh: no SWT fragment for $ARCH" >&2; exit 1 ;; esac
MAVEN_ARTIFACTS="org.eclipse:draw2d:3.2.100-v20070529 org.eclipse:gef:3.2.100-v20070620
 org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.service.prefs:1.1.2
 org.osgi:org.osgi.util.promise:1.2.0 org.osgi:org.osgi.util.function:1.2.0
 org.osgi:org.osgi.service.component:1.5.0 org.apache.felix:org.apache.felix.scr:2.2.2
 org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72
 org.eclipse.platform:org.eclipse.swt:3.122.0 org.eclipse.platform:org.eclipse.swt.gtk.linux.$ARCH:3.122.0
 com.thoughtworks.xstream:xstream:1.4.20"
m2jar() { # G:A:V -> path of the jar in the local repository
  local g=${1%%:*} rest=${1#*:}; local a=${rest%%:*} v=${rest#*:}
  echo "$M2/${g//.//}/$a/$v/$a-$v.jar"
}
MAVEN_JARS=()
for gav in $MAVEN_ARTIFACTS; do
  jar=$(m2jar "$gav")
  if [ ! -f "$jar" ]; then
    echo "host.sh: fetching $gav" >&2
    mvn -q -B -Dstyle.color=never org.apache.maven.plugins:maven-dependency-plugin:3.6.1:get -Dtransitive=false -Dartifact="$gav" >&2
  fi
  MAVEN_JARS+=("$jar")
done
[ $INSTALL_ONLY = 1 ] && exit 0

# ---- 2. assemble the host folder --------------------------------------------------------------
BUNDLES=()
for jar in "$PLUGINS"/*.jar; do
  case "$(basename "$jar")" in
    org.eclipse.osgi_*|org.eclipse.osgi.services_*|org.eclipse.equinox.launcher_*|org.eclipse.equinox.simpleconfigurator_*|org.eclipse.equinox.console_*) ;;
    *) BUNDLES+=("$jar") ;;
  esac
done
for name in icu4j atinject-jsr330-api geronimo-annotation-1.3-spec batik-css batik-util batik-i18n batik-gui-util \
            xml-apis-ext-1.4.01 jna-5.13.0 jna-platform-5.13.0 commons-jxpath servlet-api xz-1.9; do
  BUNDLES+=("/usr/share/java/$name.jar")
done
mkdir -p "$HOST_DIR"
for jar in "${MAVEN_JARS[@]}"; do
  case "$(basename "$jar")" in
    gef-*) # GEF 3.2 calls JFace's Assert, gone from JFace 3.28: see GefAssertRemap.java
      patched="$HOST_DIR/$(basename "$jar")"
      if [ ! "$patched" -nt "$jar" ]; then
        java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED \
          --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED \
          "$ROOT/host/GefAssertRemap.java" "$jar" "$patched"
      fi
      BUNDLES+=("$patched") ;;
    *) BUNDLES+=("$jar") ;;
  esac
done

jar_of() { ls "$ROOT/$1"/target/*.jar 2>/dev/null | grep -v -E -- '-(sources|javadoc|tests)\.jar$' | head -1 || true; }
project_jar() { # module -> its bundle jar, built with the reactor when missing
  if [ -z "$(jar_of "$1")" ]; then
    echo "host.sh: no bundle jar in $1/target: building (mvn package)" >&2
    mkdir -p "$HOST_DIR"
    (cd "$ROOT" && mvn -B -Dstyle.color=never -DskipTests package > "$HOST_DIR/build.log" 2>&1) ||
      { grep -E '^\[ERROR\]' "$HOST_DIR/build.log" | head -40 >&2; echo "host.sh: the build failed (log: $HOST_DIR/build.log)" >&2; exit 1; }
  fi
  [ -n "$(jar_of "$1")" ] || { echo "host.sh: no bundle jar in $1/target" >&2; exit 1; }
  jar_of "$1"
}
if [ $NO_PROJECT = 0 ]; then
  for m in 001_uml 002_cls 004_java; do BUNDLES+=("$(project_jar $m)"); done
fi
if [ $TEST = 1 ]; then BUNDLES+=("$(project_jar tests-host)"); fi
BUNDLES+=(${EXTRA[@]+"${EXTRA[@]}"})

FRAMEWORK=$(ls "$PLUGINS"/org.eclipse.osgi_*.jar | head -1)
LAUNCHER=$(ls "$PLUGINS"/org.eclipse.equinox.launcher_*.jar | head -1)
mkdir -p "$HOST_DIR/configuration"
rm -rf "$HOST_DIR/configuration/org.eclipse.osgi" "$HOST_DIR/configuration/org.eclipse.core.runtime"
entries=()
for jar in "${BUNDLES[@]}"; do
  [ -f "$jar" ] || { echo "host.sh: missing bundle $jar" >&2; exit 1; }
  case "$(basename "$jar")" in
    org.eclipse.equinox.common_*|org.apache.felix.scr-*|org.eclipse.equinox.event_*) level=@2:start ;;
    org.eclipse.core.runtime_*) level=@4:start ;;
    *) level= ;;
  esac
  entries+=("reference:file:$jar$level")
done
{
  echo "osgi.framework=file:$FRAMEWORK"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  (IFS=,; echo "osgi.bundles=${entries[*]}")
} > "$HOST_DIR/configuration/config.ini"
echo "host.sh: $HOST_DIR/configuration/config.ini lists ${#entries[@]} bundles" >&2
[ $ASSEMBLE_ONLY = 1 ] && exit 0

# ---- 3. start the workbench -------------------------------------------------------------------
mkdir -p "$WS"; WS=$(cd "$WS" && pwd)
APP=org.eclipse.ui.ide.workbench
JOPTS=(-Xmx2g ${HOST_JAVA_OPTS:-})
RUN=()
if [ $TEST = 1 ]; then
  APP=com.normelin.uml.tests.host.application
  [ -n "$TESTS" ] && JOPTS+=("-Dhost.tests=$TESTS")
  RUN=(timeout --kill-after=30 "${HOST_TEST_TIMEOUT:-1800}")
fi
if [ -z "${DISPLAY:-}" ] || [ $XVFB = 1 ]; then
  RUN+=(xvfb-run -a -s "-screen 0 1280x1024x24")
fi
export NO_AT_BRIDGE=1
set +e
"${RUN[@]}" java "${JOPTS[@]}" -jar "$LAUNCHER" -configuration "$HOST_DIR/configuration" -data "$WS" \
  -application "$APP" -consoleLog -nosplash
rc=$?
set -e
if [ $rc != 0 ]; then echo "host.sh: the workbench exited with code $rc (log: $WS/.metadata/.log)" >&2; fi
exit $rc
