#!/usr/bin/env bash
# Builds the plug-in and runs its tests inside the Eclipse IDE, on an Xvfb display of its own,
# against the MUSE stand-in. AMUSE_TEST_FILTER=REGEX runs only matching test classes.
# Exits non-zero when a test failed or none ran.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
mvn -q -B package

RUN=$ROOT/target/test-run
rm -rf "$RUN"
mkdir -p "$RUN"
N=91
while [ -e "/tmp/.X$N-lock" ]; do N=$((N + 1)); done
Xvfb ":$N" -screen 0 1280x1024x24 >"$RUN/xvfb.log" 2>&1 &
XVFB=$!
trap 'kill $XVFB 2>/dev/null || true' EXIT
export DISPLAY=":$N"
sleep 1

AMUSE_TESTS=1 AMUSE_VMARGS="-Damuse.tests.result=$RUN/result.txt -Damuse.tests.filter=${AMUSE_TEST_FILTER:-.*}" \
  timeout 1800 "$ROOT/scripts/start.sh" "$RUN/workspace" 2>&1 | tee "$RUN/eclipse.log"

RESULT=$(cat "$RUN/result.txt" 2>/dev/null || echo "no result")
if [[ "$RESULT" =~ ^([0-9]+)\ passed,\ ([0-9]+)\ failed$ ]] && [ "${BASH_REMATCH[2]}" = 0 ] && [ "${BASH_REMATCH[1]}" -gt 0 ]; then
  exit 0
fi
echo "tests failed: $RESULT"
exit 1
