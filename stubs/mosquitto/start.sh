#!/usr/bin/env bash
# Starts the MQTT broker (Debian's mosquitto, installed when missing) on 127.0.0.1:1883 in the background for a run.
# Usage: stubs/mosquitto/start.sh [run folder]; its pid goes to <run folder>/mosquitto.pid, its log beside it.
# The backend replacement publishes to it when started with -Dbackend.mqtt.host=127.0.0.1 (-Dbackend.mqtt.port=1883).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=${1:-${TMPDIR:-/tmp}/mosquitto-run}
up() { (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; }
if up; then
  echo "an MQTT broker already listens on 127.0.0.1:1883"
  exit 0
fi
if [ ! -x /usr/sbin/mosquitto ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update
  apt-get install -y mosquitto
fi
mkdir -p "$run"
/usr/sbin/mosquitto -c "$here/mosquitto.conf" >"$run/mosquitto.log" 2>&1 &
echo $! >"$run/mosquitto.pid"
for _ in $(seq 1 50); do
  if up; then
    echo "mosquitto listening on 127.0.0.1:1883 (pid $(cat "$run/mosquitto.pid"))"
    exit 0
  fi
  sleep 0.2
done
echo "mosquitto did not start; see $run/mosquitto.log" >&2
exit 1
