#!/usr/bin/env bash
# Starts a PostgreSQL server for the exchange-server stand-in and its tests (installs the Debian package if
# missing): data dir $PGDATA (default /tmp/mobilitylab-pg), 127.0.0.1:$PGPORT (default 55432), database and
# user "mobilitylab" (trust authentication on 127.0.0.1 only). Does nothing when it already answers.
# PostgreSQL refuses to run as root: as root, it runs as the user "postgres".
set -euo pipefail
PGPORT=${PGPORT:-55432}
PGDATA=${PGDATA:-/tmp/mobilitylab-pg}
bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1 || true)
if [ -z "$bin" ] || [ ! -x "$bin/initdb" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql
  bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
fi
as_pg() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
if "$bin/pg_isready" -q -h 127.0.0.1 -p "$PGPORT"; then
  exit 0
fi
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA"
  [ "$(id -u)" = 0 ] && chown postgres "$PGDATA"
  as_pg "$bin/initdb" -D "$PGDATA" -U mobilitylab --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null 2>&1
fi
as_pg "$bin/pg_ctl" -s -D "$PGDATA" -l "$PGDATA/server.log" -w \
  -o "-h 127.0.0.1 -p $PGPORT -k $PGDATA" start
if ! as_pg "$bin/psql" -h 127.0.0.1 -p "$PGPORT" -U mobilitylab -d postgres -tAc \
    "select 1 from pg_database where datname = 'mobilitylab'" | grep -q 1; then
  as_pg "$bin/createdb" -h 127.0.0.1 -p "$PGPORT" -U mobilitylab mobilitylab
fi
