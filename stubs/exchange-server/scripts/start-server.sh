#!/usr/bin/env bash
# Starts the exchange-server stand-in on 127.0.0.1 (after start-postgres.sh): start-server.sh [SETTINGS] [-Dname=value ...]
# SETTINGS defaults to exchange-server.properties beside this script; -D options override single settings,
# e.g. -DExchangeServer.port=18200. Uses the class path that the build writes (README test command); builds it if missing.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
module=$(dirname "$here")
settings="$here/exchange-server.properties"
if [ $# -gt 0 ] && [ "${1#-D}" = "$1" ]; then settings=$1; shift; fi
cp="$module/target/classpath.txt"
[ -f "$cp" ] || (cd "$module/../.." && mvn -q -B package -DskipTests -pl stubs/exchange-server -am)
exec java "$@" -cp "$module/target/classes:$(cat "$cp")" com.zalrito.mobilitylab.exchangeserver.ExchangeServer "$settings"
