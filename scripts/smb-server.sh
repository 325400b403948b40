#!/usr/bin/env bash
# Starts or stops a private Samba server on the loopback interface for tests and tries.
#   scripts/smb-server.sh start|stop
# Settings: scripts/smb.env. The share's files are under $SMB_DIR/share.
set -euo pipefail
source "$(dirname "$0")/smb.env"
port=$SMB_PORT
share=$SMB_SHARE
user=$SMB_USER
password=$SMB_PASSWORD
dir=$SMB_DIR
conf=$dir/smb.conf

case "${1:-}" in
start)
	if [ -f "$dir/smbd.pid" ] && kill -0 "$(cat "$dir/smbd.pid")" 2>/dev/null; then
		echo "smbd already runs"; exit 0
	fi
	mkdir -p "$dir"/{share,run,lock,state,cache,private,ncalrpc}
	id -u "$user" >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin "$user"
	chown "$user" "$dir/share"
	cat > "$conf" <<CONF
[global]
	interfaces = lo
	bind interfaces only = yes
	smb ports = $port
	disable netbios = yes
	server min protocol = SMB2_02
	pid directory = $dir/run
	lock directory = $dir/lock
	state directory = $dir/state
	cache directory = $dir/cache
	private dir = $dir/private
	ncalrpc dir = $dir/ncalrpc
	passdb backend = tdbsam:$dir/private/passdb.tdb
	idmap config * : range = 3000-7999
	map to guest = never
	log file = $dir/smbd.log
[$share]
	path = $dir/share
	read only = no
	valid users = $user
	force user = $user
CONF
	printf '%s\n%s\n' "$password" "$password" | smbpasswd -c "$conf" -s -a "$user" >/dev/null
	# its own session: smbd signals its whole process group when it stops
	setsid smbd --configfile="$conf" --foreground --no-process-group --debug-stdout >"$dir/smbd.out" 2>&1 &
	echo $! > "$dir/smbd.pid"
	for _ in $(seq 1 100); do
		if (exec 3<>/dev/tcp/$SMB_HOST/"$port") 2>/dev/null; then
			echo "smbd runs on $SMB_HOST:$port, share $share"; exit 0
		fi
		sleep 0.2
	done
	echo "smbd did not start:"; cat "$dir/smbd.out"; exit 1
	;;
stop)
	if [ -f "$dir/smbd.pid" ]; then
		kill "$(cat "$dir/smbd.pid")" 2>/dev/null || true
		rm -f "$dir/smbd.pid"
	fi
	;;
*)
	echo "usage: $0 start|stop"; exit 2
	;;
esac
