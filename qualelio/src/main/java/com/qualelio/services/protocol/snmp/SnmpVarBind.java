/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp;

import com.qualelio.util.StringUtils;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * One variable of an answer.
 */
public class SnmpVarBind {

	private VariableBinding vb;

	SnmpVarBind(VariableBinding vb) {
		this.vb = vb;
	}

	/** The numeric OID, without a leading dot, e.g. 1.3.6.1.2.1.1.3.0. */
	public String getName() {
		return vb.getOid().toDottedString();
	}

	/** The BER type of the value, e.g. 67 for TimeTicks. */
	public int getType() {
		return vb.getVariable().getSyntax();
	}

	/**
	 * The value as text: numbers in decimal, TimeTicks as the raw hundredths of a second, OIDs and
	 * IP addresses dotted, an octet string as its text when it is printable, else as
	 * comma-separated hex octets, e.g. 0x02,0x00,0x5e.
	 */
	public String getStringValue() {
		Variable v = vb.getVariable();

		if (v instanceof TimeTicks)
			return Long.toString(((TimeTicks) v).toLong());
		if (v instanceof OID)
			return ((OID) v).toDottedString();
		if (v instanceof OctetString && !((OctetString) v).isPrintable())
			return "0x" + StringUtils.formatByteBuf(((OctetString) v).getValue()).replace(" ", ",0x");
		return v.toString();
	}
}
