#!/bin/bash
# Starts the console with what it needs: the host-agent stand-in (127.0.0.1:5050, and 5051 for
# the second host of its data), snmpd (127.0.0.1:161, with stubs/snmp) and Jetty
# with the web app at /melbedex and the static pages at / (http://localhost:8080/logon.htm).
# Ports: AGENT_PORT (5050,5051: a comma list), JETTY_PORT (8080); DATA_FILE, the stand-in's data.
# Ctrl-C stops everything this script started.
set -e
cd "$(dirname "$0")"
AGENT_PORT=${AGENT_PORT:-5050,5051}
JETTY_PORT=${JETTY_PORT:-8080}
DATA_FILE=${DATA_FILE:-stubs/host-agent/data.txt}
JETTY_PLUGIN=org.eclipse.jetty:jetty-maven-plugin:9.4.58.v20250814

mvn -q -DskipTests package

PIDS=""
trap 'kill $PIDS 2>/dev/null' EXIT INT TERM

java -jar stubs/host-agent/target/host-agent.jar "$DATA_FILE" "$AGENT_PORT" &
PIDS="$PIDS $!"

# snmpd, the SNMP agent of the MIB views, on 127.0.0.1:161 (stubs/snmp; needs root)
stubs/snmp/snmpd.sh &
PIDS="$PIDS $!"

mvn -q -pl melbedex-web -am $JETTY_PLUGIN:run -Djetty.port="$JETTY_PORT"
