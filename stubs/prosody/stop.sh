#!/usr/bin/env bash
# Stops the prosody that start.sh started: stubs/prosody/stop.sh [RUN_DIR] (default /tmp/prosody-run).
RUN=${1:-/tmp/prosody-run}
[ -f "$RUN/prosody.pid" ] || exit 0
PID=$(cat "$RUN/prosody.pid")
kill "$PID" 2>/dev/null || exit 0
for i in $(seq 1 50); do kill -0 "$PID" 2>/dev/null || exit 0; sleep 0.1; done
kill -9 "$PID" 2>/dev/null
exit 0
