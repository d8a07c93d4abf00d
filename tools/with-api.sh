#!/usr/bin/env bash
# Runs a command with the API replacement (stubs/api/ApiServer.java) serving on localhost:8089,
# the address that R.string.api_url names; stops it afterwards.
#   bash tools/with-api.sh mvn -B test
set -u
cd "$(dirname "$0")/.."
java stubs/api/ApiServer.java 8089 stubs/api/proxies.tsv &
api=$!
trap 'kill $api 2>/dev/null' EXIT
for _ in $(seq 1 60); do
  (exec 3<>/dev/tcp/localhost/8089) 2>/dev/null && break
  sleep 0.5
done
"$@"
