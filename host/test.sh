#!/usr/bin/env bash
# The build-and-test command: installs what the host lacks, builds the bundles with Maven and runs the
# Surefire tests (under xvfb-run when there is no $DISPLAY: some need SWT), then the in-host tests of
# tests-host in a fresh workspace (target/test-workspace). Extra arguments go to host.sh (e.g. --tests REGEX).
set -euo pipefail
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
cd "$ROOT"
host/host.sh --install-only
XVFB=()
[ -n "${DISPLAY:-}" ] || XVFB=(xvfb-run -a -s "-screen 0 1280x1024x24")
"${XVFB[@]}" mvn -B -ntp -Dstyle.color=never clean verify
rm -rf target/test-workspace
host/host.sh --test "$@" target/test-workspace
