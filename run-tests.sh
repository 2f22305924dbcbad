#!/usr/bin/env bash
# Builds the library and runs its tests against a throwaway, password-protected redis-server on
# loopback (no persistence), stopped again by its pid when the tests end.
set -eu
cd "$(dirname "$0")"
export REDIS_HOST=${REDIS_HOST:-127.0.0.1} REDIS_PORT=${REDIS_PORT:-6390} REDIS_PASSWORD=${REDIS_PASSWORD:-test-secret}
dir=$(mktemp -d)
redis-server --bind "$REDIS_HOST" --port "$REDIS_PORT" --requirepass "$REDIS_PASSWORD" \
    --save '' --appendonly no --dir "$dir" --logfile "$dir/redis.log" &
pid=$!
trap 'kill "$pid"; wait "$pid" || true; rm -rf "$dir"' EXIT
for _ in $(seq 50); do
    REDISCLI_AUTH=$REDIS_PASSWORD redis-cli -h "$REDIS_HOST" -p "$REDIS_PORT" ping 2>/dev/null | grep -q PONG && break
    kill -0 "$pid" || { echo "redis-server did not start"; exit 1; }
    sleep 0.1
done
mvn -B test "$@"
