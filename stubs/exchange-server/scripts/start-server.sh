#!/usr/bin/env bash
# Starts the exchange-server stand-in on 127.0.0.1 (after start-postgres.sh): start-server.sh [SETTINGS] [-Dname=value ...]
# SETTINGS defaults to exchange-server.properties beside this script; -D options override single settings,
# e.g. -DExchangeServer.port=18200. Needs the module built (mvn -B install -DskipTests at the top).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
module=$(dirname "$here")
settings="$here/exchange-server.properties"
if [ $# -gt 0 ] && [ "${1#-D}" = "$1" ]; then settings=$1; shift; fi
cp="$module/target/classpath.txt"
if [ ! -f "$cp" ] || [ "$module/pom.xml" -nt "$cp" ]; then
  (cd "$module" && mvn -q -o -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime)
fi
exec java "$@" -cp "$module/target/classes:$(cat "$cp")" com.zalrito.mobilitylab.exchangeserver.ExchangeServer "$settings"
