#!/bin/sh
# Part of the stand-in for the SNMP agent, not a real agent.
# snmpd's pass program for the private subtrees: "-g OID" gets OID, "-n OID" the next OID, from
# the lines "OID TYPE VALUE" of data.txt (TYPE as snmpd's pass takes it: integer, gauge, counter,
# timeticks, ipaddress, objectid, string, octet with hex bytes). Answers OID, TYPE, VALUE, or
# nothing.
exec awk -v mode="$1" -v req="$2" '
function cmp(a, b,  x, y, n, m, i) {
	sub(/^\./, "", a); sub(/^\./, "", b); n = split(a, x, "."); m = split(b, y, ".")
	for (i = 1; i <= n && i <= m; i++) {
		if (x[i] + 0 < y[i] + 0) return -1
		if (x[i] + 0 > y[i] + 0) return 1
	}
	return (n < m) ? -1 : (n > m) ? 1 : 0
}
/^[ \t]*(#|$)/ { next }
{
	value = $0; sub(/^[ \t]*[^ \t]+[ \t]+[^ \t]+[ \t]?/, "", value); c = cmp($1, req)
	if (mode == "-g" && c == 0) { print $1; print $2; print value; exit }
	if (mode == "-n" && c > 0 && (best == "" || cmp($1, best) < 0)) { best = $1; type = $2; bestValue = value }
}
END { if (mode == "-n" && best != "") { print best; print type; print bestValue } }' "$(dirname "$0")/data.txt"
