-- Prosody config of the chat server (stands in for the app's XMPP server): start.sh sets PROSODY_RUN_DIR and copies this file there.
local run = ENV_PROSODY_RUN_DIR or "/tmp/prosody-run"
local domain = ENV_XMPP_DOMAIN or "chatcn.travelchat.example"

data_path = run .. "/data"
pidfile = run .. "/prosody.pid"
log = { info = run .. "/prosody.log"; error = run .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "private"; "vcard"; "register"; "offline"; "ping"; "time"; "version"; "posix" }
modules_disabled = { "s2s" }

authentication = "internal_hashed"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0

VirtualHost(domain)
VirtualHost("callcenter.chat.example") -- the help desk the app opens after registering

Component("conference." .. domain) "muc"
	restrict_room_creation = false
	muc_room_locking = false
	muc_room_default_persistent = true
	muc_room_default_public = true
