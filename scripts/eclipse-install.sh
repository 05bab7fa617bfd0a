#!/usr/bin/env bash
# Lays out a startable Eclipse 4.26 IDE from Debian's bundles (see shared/ECLIPSE-HOST.md).
#
#   scripts/eclipse-install.sh [DIR]        (run from the project root; DIR defaults to target/eclipse)
#   AMUSE_TESTS=1 scripts/eclipse-install.sh   also installs target/*-tests.jar (the test fragment)
#
# Needs the Debian packages in DEBIAN_PACKAGES below (apt-get install them first), Maven (for
# Maven Central) and, to start the IDE, xvfb.
#
# Start it (options for the JVM go before -jar) under an X display:
#   Xvfb :77 -screen 0 1280x1024x24 &  export DISPLAY=:77
#   java [-D...] -jar /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_1.6.400.jar \
#     -install DIR -configuration DIR/configuration -data WORKSPACE -consoleLog -nosplash \
#     [-pluginCustomization FILE]
set -euo pipefail

ROOT=$(cd "$(dirname "$0")/.." && pwd)
DIR=$(mkdir -p "${1:-$ROOT/target/eclipse}" && cd "${1:-$ROOT/target/eclipse}" && pwd)
P=$DIR/plugins
DEB=/usr/lib/eclipse/plugins
JAVA=/usr/share/java

# The host doc's packages, plus debug-ui, search, emf-edit, wst-validation-ui and xerces2: the WST
# editors require org.eclipse.debug.ui, org.eclipse.search, org.eclipse.emf.edit,
# org.eclipse.wst.validation.ui and org.apache.xerces, which Debian's WST packages don't depend on.
DEBIAN_PACKAGES="libeclipse-ui-ide-application-java libeclipse-ui-console-java
  libeclipse-ui-editors-java libeclipse-ui-navigator-java libeclipse-ui-navigator-resources-java
  libeclipse-ui-views-java libeclipse-wst-sse-ui-java libeclipse-wst-xml-core-java
  libeclipse-wst-xml-ui-java libequinox-launcher-java libequinox-event-java libswt-gtk-4-jni
  libswt-cairo-gtk-4-jni libeclipse-emf-ecore-change-java libbatik-java libcommons-jxpath-java
  libservlet-api-java libeclipse-debug-ui-java libeclipse-search-java libeclipse-emf-edit-java
  libeclipse-wst-validation-ui-java libxerces2-java"

# Jars of /usr/share/java that are bundles but not linked into /usr/lib/eclipse/plugins.
DEBIAN_JARS="geronimo-annotation-1.3-spec atinject-jsr330-api icu4j jna jna-platform xz
  commons-jxpath servlet-api batik-css batik-util batik-i18n batik-gui-util xml-apis-ext
  xercesImpl xml-resolver"

# Real bundles from Maven Central that Debian lacks (or has too old: felix.scr 2.1 is DS 1.4).
MAVEN_BUNDLES="
  org.apache.felix:org.apache.felix.scr:2.2.10
  org.osgi:org.osgi.service.component:1.5.1
  org.osgi:org.osgi.service.cm:1.6.1
  org.osgi:org.osgi.service.device:1.1.1
  org.osgi:org.osgi.service.event:1.4.1
  org.osgi:org.osgi.service.metatype:1.4.1
  org.osgi:org.osgi.service.provisioning:1.2.0
  org.osgi:org.osgi.service.upnp:1.2.1
  org.osgi:org.osgi.service.useradmin:1.1.1
  org.osgi:org.osgi.service.wireadmin:1.0.2
  org.osgi:org.osgi.service.prefs:1.1.2
  org.osgi:org.osgi.util.function:1.2.0
  org.osgi:org.osgi.util.promise:1.2.0
  org.osgi:org.osgi.util.measurement:1.0.2
  org.osgi:org.osgi.util.position:1.0.1
  org.osgi:org.osgi.util.xml:1.0.2
  org.eclipse.platform:org.eclipse.osgi.util:3.7.100
  org.bouncycastle:bcprov-jdk18on:1.72
  org.bouncycastle:bcpg-jdk18on:1.72
  org.eclipse:draw2d:3.2.100-v20070529"

missing=$(for p in $DEBIAN_PACKAGES; do dpkg -s "$p" >/dev/null 2>&1 || echo "$p"; done)
if [ -n "$missing" ]; then echo "First: apt-get install" $missing >&2; exit 1; fi

rm -rf "$P" "$DIR/configuration"
mkdir -p "$P" "$DIR/configuration/.settings"
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT

# 1. Debian's bundles: all of /usr/lib/eclipse/plugins, and the needed jars of /usr/share/java.
ln -s "$DEB"/*.jar "$P"/
for j in $DEBIAN_JARS; do ln -s "$(readlink -f "$JAVA/$j.jar")" "$P/$j.jar"; done

# 2. Maven Central: one throw-away POM listing the bundles, copied without their dependencies.
deps=""
for gav in $MAVEN_BUNDLES; do
  IFS=: read -r g a v <<<"$gav"
  deps+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version>"
  deps+="<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
done
cat >"$TMP/pom.xml" <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>eclipse-install</artifactId>
<version>0</version><dependencies>$deps</dependencies></project>
EOF
mvn -q -B -f "$TMP/pom.xml" -DoutputDirectory="$P" \
  org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies

# 3. Debian's SWT 4.26 (natives 4956) claims Bundle-Version 3.114.100; jface.text needs [3.117,4).
#    Same jar, with the version SWT 4.26 has upstream.
cp "$JAVA/swt4.jar" "$P/org.eclipse.swt_3.122.0.jar"
mkdir -p "$TMP/swt/META-INF"
unzip -p "$JAVA/swt4.jar" META-INF/MANIFEST.MF |
  sed 's/^Bundle-Version: 3\.114\.100/Bundle-Version: 3.122.0/' >"$TMP/swt/META-INF/MANIFEST.MF"
(cd "$TMP/swt" && zip -q "$P/org.eclipse.swt_3.122.0.jar" META-INF/MANIFEST.MF)

# 4. The project's own bundles, when built.
for j in kul.cs.liir.muse.amuse.plugin kul.cs.liir.muse.amuse.plugin-zest-standin; do
  if [ -f "$ROOT/target/$j.jar" ]; then ln -s "$ROOT/target/$j.jar" "$P/"; fi
done
if [ "${AMUSE_TESTS:-0}" = 1 ] && [ -f "$ROOT/target/kul.cs.liir.muse.amuse.plugin-tests.jar" ]; then
  ln -s "$ROOT/target/kul.cs.liir.muse.amuse.plugin-tests.jar" "$P/"
fi

# 5. config.ini: every bundle but the framework and the launcher.
bundles=""
for f in "$P"/*.jar; do
  n=$(basename "$f")
  case $n in
    org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue ;;
    org.eclipse.equinox.common_*|org.apache.felix.scr-*|org.eclipse.equinox.event_*) n+="@2:start" ;;
    org.eclipse.core.runtime_*) n+="@start" ;;
  esac
  bundles+="${bundles:+,}$n"
done
cat >"$DIR/configuration/config.ini" <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
EOF
echo "processedSchemes=eclipse+command" >"$DIR/configuration/.settings/org.eclipse.urischeme.prefs"

echo "Eclipse laid out in $DIR ($(ls "$P" | wc -l) jars). Start it under X (DISPLAY set) with:"
echo "  java -jar $DEB/org.eclipse.equinox.launcher_1.6.400.jar -install $DIR" \
  "-configuration $DIR/configuration -data WORKSPACE -consoleLog -nosplash [-pluginCustomization FILE]"
