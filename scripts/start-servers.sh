#!/bin/bash
# Starts the local backend of the Wait app (idempotent, run as root):
# PostgreSQL 15, parse-server on http://localhost:1337/parse, the Foursquare stand-in on http://localhost:8086.
set -e

ROOT="$(cd "$(dirname "$0")/.." && pwd)"
SERVER="$ROOT/server"
PARSE_HEALTH="http://localhost:1337/parse/health"
FOURSQUARE_PORT="${FOURSQUARE_PORT:-8086}"
FOURSQUARE_CHECK="http://localhost:$FOURSQUARE_PORT/explore?mode=url&ne=0,0&sw=0,0"

PACKAGES=""
[ -x /usr/lib/postgresql/15/bin/postgres ] || PACKAGES="postgresql-15"
command -v curl >/dev/null || PACKAGES="$PACKAGES curl"
if [ -n "$PACKAGES" ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends $PACKAGES
fi

pg_ctlcluster 15 main start || [ $? -eq 2 ]
for i in $(seq 1 30); do
    pg_isready -q -h 127.0.0.1 && break
    sleep 1
done
pg_isready -h 127.0.0.1

cd /
if [ "$(su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname = 'wait'\"")" != "1" ]; then
    su postgres -c "psql -c \"CREATE ROLE wait LOGIN PASSWORD 'wait'\""
fi
if [ "$(su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname = 'wait'\"")" != "1" ]; then
    su postgres -c "createdb -O wait wait"
fi

if [ ! -d "$SERVER/node_modules" ]; then
    (cd "$SERVER" && npm ci)
fi

mkdir -p "$SERVER/data"
if ! curl -sf -o /dev/null "$PARSE_HEALTH"; then
    setsid nohup node "$SERVER/index.js" < /dev/null >> "$SERVER/data/parse.log" 2>&1 &
fi
if ! curl -sf -o /dev/null "$FOURSQUARE_CHECK"; then
    FOURSQUARE_PORT="$FOURSQUARE_PORT" setsid nohup node "$ROOT/stubs/foursquare/server.js" < /dev/null >> "$SERVER/data/foursquare.log" 2>&1 &
fi

for i in $(seq 1 60); do
    if curl -sf -o /dev/null "$PARSE_HEALTH" && curl -sf -o /dev/null "$FOURSQUARE_CHECK"; then
        echo "parse-server: http://localhost:1337/parse  Foursquare stand-in: http://localhost:$FOURSQUARE_PORT"
        exit 0
    fi
    sleep 1
done

echo "Servers did not answer within 60 s." >&2
tail -n 40 "$SERVER/data/parse.log" "$SERVER/data/foursquare.log" >&2
exit 1
