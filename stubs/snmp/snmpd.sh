#!/bin/sh
# Starts the stand-in SNMP agent in the foreground (stop it by its PID): Debian's snmpd with
# snmpd.conf, answering MIB-II from this machine, and the private subtrees of the MIB views from
# data.txt through pass.sh. Needs root for port 161.
DIR=$(cd "$(dirname "$0")" && pwd)
exec snmpd -f -LE 0-3 -m "" -C -c "$DIR/snmpd.conf" -I -smux,mteTrigger,mteTriggerConf \
	"--pass=.1.3.6.1.2.1.34.8 $DIR/pass.sh" \
	"--pass=.1.3.6.1.4.1.2.6 $DIR/pass.sh" \
	"--pass=.1.3.6.1.4.1.9 $DIR/pass.sh"
