#!/usr/bin/env bash
# Starts the Eclipse IDE with the plug-in on the current DISPLAY, with the MUSE web service
# stand-in (stubs/muse) on 127.0.0.1:$MUSE_PORT (default 8321) preset as the plug-in's
# webserviceUrl preference. Build first: mvn -q -B package
#
#   scripts/start.sh [WORKSPACE]          (run from anywhere; WORKSPACE defaults to ./workspace)
#
# AMUSE_TESTS=1 also installs the test fragment; AMUSE_VMARGS holds extra JVM options.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
WORKSPACE=$(mkdir -p "${1:-workspace}" && cd "${1:-workspace}" && pwd)
PORT=${MUSE_PORT:-8321}
INSTALL=$ROOT/target/eclipse${AMUSE_TESTS:+-tests}

"$ROOT/scripts/eclipse-install.sh" "$INSTALL"

java "$ROOT/stubs/muse/MuseStandIn.java" "$PORT" &
MUSE=$!
trap 'kill $MUSE 2>/dev/null || true' EXIT
for _ in $(seq 100); do
  curl -s -o /dev/null "http://127.0.0.1:$PORT/" && break
  sleep 0.2
done

printf 'kul.cs.liir.muse.amuse.plugin/webserviceUrl=http://127.0.0.1:%s/\n' "$PORT" >"$INSTALL/customization.ini"
# shellcheck disable=SC2086
java ${AMUSE_VMARGS:-} -jar /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_1.6.400.jar \
  -install "$INSTALL" -configuration "$INSTALL/configuration" -data "$WORKSPACE" \
  -consoleLog -nosplash -pluginCustomization "$INSTALL/customization.ini"
