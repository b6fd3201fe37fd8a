#!/bin/bash
# Starts the prepared runtime (scripts/prepare-runtime.sh) on a workspace; under xvfb-run when there is no display.
# usage: launch.sh <runtime-dir> <workspace-dir> [JVM options...]
#   env MOBILITYLAB_PORT  port of the web server on 127.0.0.1 (default: a free one)
set -euo pipefail
RT=$(cd "$1" && pwd); WS=$(mkdir -p "$2" && cd "$2" && pwd); shift 2
FW=$(ls "$RT"/plugins/org.eclipse.osgi-[0-9]*.jar)
PORT=${MOBILITYLAB_PORT:-$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')}
export NO_AT_BRIDGE=1 GDK_BACKEND=x11
echo "workspace: $WS   web server: http://127.0.0.1:$PORT/   log: $WS/.metadata/.log, $WS/logs"
# ignoreLibLoadErrors: the plug-in's Activator loads the native analysis library analysis2/libapdm-algorithms.so
# of the install folder, which is not part of this build; the code lets the start go on without it
cmd=(java -Xmx2g
  -Dorg.eclipse.equinox.http.jetty.http.port="$PORT" -Dorg.eclipse.equinox.http.jetty.http.host=127.0.0.1
  -Dcom.zalrito.motionstudio.Application.ignoreLibLoadErrors=true -Dosgi.install.area="file:$RT/"
  "$@"
  -cp "$FW:$RT/launcher" Launcher
  -configuration "file:$RT/configuration/" -data "$WS" -consoleLog -clearPersistedState)
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x800x24" "$0" "$RT" "$WS" "$@"
fi
# exit code 23 (the workbench's restart): start again, in the workspace that the host's settings name (workspace_dir;
# the host keeps the open one there, and a switch of workspace sets another)
while :; do
  rc=0; "${cmd[@]}" & pid=$!; trap 'kill $pid 2>/dev/null' TERM INT; wait $pid || rc=$?
  [ $rc = 23 ] || exit $rc
  NEW=$(sed -n 's/^workspace_dir=//p' "$RT/configuration/application.properties" 2>/dev/null | sed 's/\\\(.\)/\1/g')
  [ -n "$NEW" ] && mkdir -p "$NEW" && cmd[${#cmd[@]}-3]=$(cd "$NEW" && pwd)
  echo "restart: workspace ${cmd[${#cmd[@]}-3]}"
done
