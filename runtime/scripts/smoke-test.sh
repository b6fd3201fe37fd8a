#!/bin/bash
# Smoke test, run by .ci/run after the Maven build: starts the program as README "Start" does, under Xvfb, on a
# fresh workspace; POSTs type=get_study_names to /mobility_clinic and expects JSON; adds a study and a subject, restarts
# the program through the page's request and expects the study back and its subject to open by its ids; switches
# perspectives from the menu and back (the window title follows). With PostgreSQL running, the workspace is first connected to the exchange stand-in with the server
# set-up wizard, the second run logs in through the page, and the end logs out from the Server menu. Then it closes
# the workbench (Ctrl+Q, File > Exit) and expects the process to end with code 0. Bounded in time (SMOKE_TIMEOUT seconds, default 420).
# Leaves runtime/target/smoke/{run.log,screen.png,workspace}.
set -euo pipefail
HERE=$(cd "$(dirname "$0")/.." && pwd)
OUT=$HERE/target/smoke
rm -rf "$OUT"; mkdir -p "$OUT"
"$HERE/scripts/prepare-runtime.sh" "$HERE/target/eclipse" > "$OUT/prepare.log"
PLUGIN=$(ls "$HERE"/target/eclipse/plugins/mobilitylab-[0-9]*.jar)
# Without MobilityLabServlet in the plug-in jar there is no servlet to ask: only the workbench and the clean exit are
# checked then.
if unzip -Z1 "$PLUGIN" 'com/zalrito/mobilitylab/servlets/MobilityLabServlet.class' >/dev/null 2>&1; then POST=1; else POST=0; fi
export HERE OUT POST
export MOBILITYLAB_PORT=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
# with PostgreSQL running (stubs/exchange-server/scripts/start-postgres.sh): the exchange stand-in on a fresh database
EXCHANGE=0
if pg_isready -q -h 127.0.0.1 -p 55432 2>/dev/null && psql -q -h 127.0.0.1 -p 55432 -U mobilitylab -d postgres \
    -c "drop database if exists mobilitylab_smoke" -c "create database mobilitylab_smoke" >/dev/null 2>&1; then
  EXCHANGE=1
  EXCHANGE_PORT=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
  "$HERE/../stubs/exchange-server/scripts/start-server.sh" -DExchangeServer.port=$EXCHANGE_PORT \
    -DExchangeServer.dataFolder="$OUT/exchange-data" \
    -DMobilityLabPersistence.dbUrl=jdbc:postgresql://127.0.0.1:55432/mobilitylab_smoke > "$OUT/exchange.log" 2>&1 &
  echo $! > "$OUT/exchange.pid"
fi
export EXCHANGE EXCHANGE_PORT
timeout -k 10 "${SMOKE_TIMEOUT:-420}" xvfb-run -a -s "-screen 0 1280x800x24" bash -c '
  set -u
  "$HERE/scripts/launch.sh" "$HERE/target/eclipse" "$OUT/workspace" > "$OUT/run.log" 2>&1 &
  APP=$!; echo $APP > "$OUT/app.pid"
  fail() { echo "SMOKE FAIL: $*"; import -window root "$OUT/screen.png" 2>/dev/null; kill $APP 2>/dev/null; tail -40 "$OUT/run.log"; exit 1; }
  win=""
  for i in $(seq 1 120); do
    win=$(xdotool search --onlyvisible --name "Mobility Lab" 2>/dev/null | head -1) && [ -n "$win" ] && break
    kill -0 $APP 2>/dev/null || fail "the program ended before its window opened"
    sleep 1
  done
  [ -n "$win" ] || fail "no workbench window titled Mobility Lab"
  echo "workbench window open"
  if [ "$POST" = 1 ]; then
    ok=""; code=""; deadline=$((SECONDS + 180))
    while [ $SECONDS -lt $deadline ]; do
      code=$(curl -s -m 15 -o "$OUT/answer.json" -w "%{http_code}" -d type=get_study_names \
        "http://127.0.0.1:$MOBILITYLAB_PORT/mobility_clinic" || true)
      if [ "$code" = 200 ] && python3 -c "import json,sys; json.load(open(sys.argv[1]))" "$OUT/answer.json" 2>/dev/null; then
        ok=1; break
      fi
      kill -0 $APP 2>/dev/null || fail "the program ended while waiting for the servlet"
      sleep 3
    done
    [ -n "$ok" ] || fail "POST type=get_study_names did not answer JSON (last status $code)"
    echo "POST type=get_study_names -> $(head -c 300 "$OUT/answer.json")"
    [ -d "$OUT/workspace/MobilityLabProject/.database" ] || fail "no database under the workspace"
    url="http://127.0.0.1:$MOBILITYLAB_PORT/mobility_clinic"
    loggedIn() { curl -s -m 30 -d type=get_exchange_status "$url" | grep -q "\"isLoggedIn\":$1"; }
    if [ "$EXCHANGE" = 1 ]; then
      # on the clean workspace: Server > Connect to a Mobility Exchange Server... (the wizard: Mobility Exchange,
      # server, password and user, Next, Finish); menus clicked, their items and the wizard by keyboard
      for i in $(seq 1 240); do grep -q "listening on" "$OUT/exchange.log" && break; sleep 1; done
      grep -q "listening on" "$OUT/exchange.log" || fail "the exchange stand-in did not start ($OUT/exchange.log)"
      sleep 15 # the Server menu shows its items once the program has set its exchange state
      xdotool mousemove 160 12 click 1 sleep 1 key Down Return sleep 5 \
        key space sleep 2 key alt+n sleep 4 key shift+Tab type "http://127.0.0.1:$EXCHANGE_PORT/exchange"
      xdotool key shift+Tab type admin; xdotool key shift+Tab type admin@nodomain.com
      xdotool sleep 1 key alt+n sleep 10 key Return
      for i in $(seq 1 30); do loggedIn true && break; sleep 2; done
      loggedIn true || fail "not logged in after the server set-up wizard"
      echo "connected to the exchange stand-in with the server set-up wizard"
    fi
    # restart (the page request restart_rcp_app): the program starts again on the same workspace and replays its data
    # (connected: logs in again through the page and gets it from the server)
    curl -s -m 30 -o /dev/null -d type=add_study -d name=SmokeStudy -d description=smoke -d isResearchRelease=false "$url"
    curl -s -m 30 -o /dev/null -d type=add_study_subject -d isSiteQualificationSubject=false -d publicId=SmokeSubject \
      -d gender=Male -d height=170 -d dob=1970-01-01 "$url"
    if [ "$EXCHANGE" = 1 ]; then
      # the changes of the new study reach the server before the restart (else closing asks about pending edits)
      pending() { curl -s -m 40 -d type=get_num_trials_for_upload "$url" | grep -vq "\"numPendingTransforms\":0"; }
      for i in $(seq 1 90); do pending || { sleep 2; pending; } || break; sleep 2; done
    fi
    curl -s -m 30 -o /dev/null -d type=restart_rcp_app "$url"
    ok=""; deadline=$((SECONDS + 240))
    while [ $SECONDS -lt $deadline ]; do
      starts=$(ls "$OUT"/workspace/logs/*-struct.json 2>/dev/null | wc -l)
      if [ "$starts" -ge 2 ] && [ "$EXCHANGE" = 1 ] && ! loggedIn true; then
        curl -s -m 60 -o /dev/null -d type=exchange_login --data-urlencode username=admin@nodomain.com -d password=admin "$url"
      fi
      if [ "$starts" -ge 2 ] && curl -s -m 15 -d type=get_study_names "$url" 2>/dev/null | grep -q SmokeStudy; then ok=1; break; fi
      kill -0 $APP 2>/dev/null || fail "the program ended instead of restarting"
      sleep 3
    done
    [ -n "$ok" ] || fail "no restart with the study added before it"
    echo "restarted, study kept"
    # the subject as loaded (from the server, when connected) opens by its ids, as the page opens it
    ids=$(curl -s -m 30 -d type=get_study -d studyName=SmokeStudy "$url" | python3 -c \
      "import json,sys; s=json.load(sys.stdin)[\"subjects\"][0]; print(\"id=%s&localId=%s\" % (s[\"id\"], s[\"localId\"]))") \
      || fail "the study came back without its subject"
    curl -s -m 30 -d type=get_study_subject -d "$ids" "$url" | grep -q "\"publicId\":\"SmokeSubject\"" \
      || fail "the loaded subject ($ids) does not open"
    echo "loaded subject opened ($ids)"
    sleep 5
  else
    echo "SKIPPED the POST: MobilityLabServlet is not built into the plug-in yet"
    sleep 5
  fi
  # Perspective > Motion Studio, then Perspective > Mobility Lab (the menu clicked, its item by keyboard): the window title follows
  for target in "Motion Studio:Down Down" "Mobility Lab:Down"; do
    xdotool mousemove 84 12 click 1 sleep 1 key ${target#*:} Return
    for i in $(seq 1 20); do xdotool search --onlyvisible --name "^${target%%:*}" >/dev/null 2>&1 && break; sleep 1; done
    xdotool search --onlyvisible --name "^${target%%:*}" >/dev/null 2>&1 || fail "Perspective > ${target%%:*} did not switch"
  done
  echo "perspectives switched"
  if [ "$POST" = 1 ] && [ "$EXCHANGE" = 1 ]; then
    # Server > Logout
    xdotool mousemove 160 12 click 1 sleep 1 key Down Return
    for i in $(seq 1 30); do loggedIn false && break; sleep 2; done
    loggedIn false || fail "Server > Logout did not log out"
    echo "logged out from the Server menu"
  fi
  import -window root "$OUT/screen.png"
  for i in 1 2 3; do
    xdotool mousemove 600 400 key ctrl+q
    for j in $(seq 1 10); do kill -0 $APP 2>/dev/null || break 2; sleep 1; done
    xdotool mousemove 19 12 click 1 sleep 1 mousemove 40 37 click 1
    for j in $(seq 1 10); do kill -0 $APP 2>/dev/null || break 2; sleep 1; done
  done
  kill -0 $APP 2>/dev/null && fail "the program did not end after the workbench was closed"
  wait $APP; rc=$?
  [ $rc = 0 ] || fail "exit code $rc"
  grep -q "java.lang.OutOfMemoryError" "$OUT/run.log" && fail "out of memory"
  echo "workbench closed, exit code 0"
' || { rc=$?; kill "$(cat "$OUT/app.pid")" "$(cat "$OUT/exchange.pid" 2>/dev/null)" 2>/dev/null || true; echo "SMOKE FAILED (log: $OUT/run.log)"; exit $rc; }
if [ -f "$OUT/exchange.pid" ]; then kill "$(cat "$OUT/exchange.pid")" 2>/dev/null || true; fi
echo "SMOKE OK (log: $OUT/run.log, screenshot: $OUT/screen.png)"
