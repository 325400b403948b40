#!/usr/bin/env bash
# Builds and runs all tests, with the private Samba server and a virtual display they need.
set -euo pipefail
cd "$(dirname "$0")/.."
source scripts/smb.env
scripts/smb-server.sh start
trap 'scripts/smb-server.sh stop' EXIT
xvfb-run -a mvn -B test
