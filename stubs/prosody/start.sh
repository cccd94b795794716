#!/usr/bin/env bash
# Starts Debian's prosody as the chat server of a run: stubs/prosody/start.sh [RUN_DIR] (default /tmp/prosody-run).
# Each start begins with no accounts, like the backend replacement, but the help desks' (team, booking and tour,
# and team on the app's call-centre host; password desk-secret). XMPP_PORT (default 5222) and XMPP_DOMAIN
# (default the app's XMPP service name) may be set. Stop: stubs/prosody/stop.sh [RUN_DIR].
set -e
RUN=${1:-/tmp/prosody-run}
PORT=${XMPP_PORT:-5222}
HERE=$(cd "$(dirname "$0")" && pwd)
if (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
  echo "an XMPP server already listens on 127.0.0.1:$PORT"; exit 0
fi
rm -rf "$RUN/data"
mkdir -p "$RUN/data" "$RUN/certs"
cp "$HERE/prosody.cfg.lua" "$RUN/prosody.cfg.lua"
chown -R prosody: "$RUN"
if ! runuser -u prosody -- test -w "$RUN/data"; then
  echo "the prosody user cannot reach $RUN; use a run folder under /tmp" >&2; exit 1
fi
DOMAIN=${XMPP_DOMAIN:-chatcn.travelchat.example}
for desk in team@$DOMAIN booking@$DOMAIN tour@$DOMAIN team@callcenter.chat.example; do
  runuser -u prosody -- env PROSODY_RUN_DIR="$RUN" XMPP_DOMAIN="$DOMAIN" \
    prosodyctl --config "$RUN/prosody.cfg.lua" register "${desk%@*}" "${desk#*@}" desk-secret >>"$RUN/console.log" 2>&1
done
runuser -u prosody -- env PROSODY_RUN_DIR="$RUN" XMPP_PORT="$PORT" ${XMPP_DOMAIN:+XMPP_DOMAIN="$XMPP_DOMAIN"} \
  prosody -F --config "$RUN/prosody.cfg.lua" >>"$RUN/console.log" 2>&1 </dev/null &
for i in $(seq 1 100); do
  if (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then exit 0; fi
  sleep 0.1
done
echo "prosody did not open port $PORT; see $RUN/console.log and $RUN/prosody.err" >&2
exit 1
