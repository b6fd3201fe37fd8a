#!/bin/bash
# Builds the project and the Eclipse runtime, and starts Mobility Lab in it (README, "Start").
# usage: runtime/start.sh [workspace-dir | --fresh] [JVM options...]
#   workspace default: ~/mobilitylab-workspace; --fresh: a new empty one under /tmp
#   env SKIP_BUILD=1  use what the last build left in runtime/target; MOBILITYLAB_PORT: see scripts/launch.sh
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
WS=${1:-$HOME/mobilitylab-workspace}; [ $# -gt 0 ] && shift
[ "$WS" = --fresh ] && WS=$(mktemp -d /tmp/mobilitylab-workspace.XXXXXX)
if [ -z "${SKIP_BUILD:-}" ]; then (cd "$HERE/.." && mvn -B -q install -DskipTests); fi
"$HERE/scripts/prepare-runtime.sh" "$HERE/target/eclipse"
exec "$HERE/scripts/launch.sh" "$HERE/target/eclipse" "$WS" "$@"
