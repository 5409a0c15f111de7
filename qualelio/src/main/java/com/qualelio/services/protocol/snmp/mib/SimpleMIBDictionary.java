/*
 * Translates between SNMP object names and numeric OIDs, and between enumeration labels and their
 * integer values, using one flat properties table. The constructor reads the table from a stream
 * and keeps it only if every key and value passes a character check, so a built instance always
 * has a table. resolveName maps a name with an optional dotted suffix to its OID. resolveOID does
 * the reverse by scanning values, dropping trailing arcs until a match is found. The two enum
 * methods build "object.value" or "object.label" keys, first turning an argument that begins with
 * "1." into a name through resolveOID.
 */
package com.qualelio.services.protocol.snmp.mib;

import com.qualelio.util.log.SysInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;

public class SimpleMIBDictionary implements SnmpMIBDictionary {
    /**
     * Set from the constructor argument before the stream is checked, so later error messages can
     * name the dictionary.
     */
    private String mibName = null;
    /**
     * The loaded Properties, holding both name-to-OID entries and the entries the enum methods
     * read under keys of the form object plus "." plus value or label.
     */
    private Hashtable table = null;

    /**
     * Returns true only when every key is non-empty and made only of letters, digits, '.', '-',
     * '_' and '/', and every value is non-empty and uses the same set plus brackets and
     * parentheses; any exception or error raised during the scan counts as invalid.
     */
    private boolean isValid(Properties p) {
        try {
            Hashtable h = p;
            Enumeration e = h.keys();

            while (true) {
                if (!e.hasMoreElements()) {
                    // No invalid key-value pairs. Must be valid
                    return true;
                }

                String szKey = (String)e.nextElement();
                byte[] cbKey = null;

                try {
                    // Encoding to ASCII turns each non-ASCII character into '?', which the loop
                    // below rejects, so a key such as "système" fails.
                    cbKey = szKey.getBytes("ASCII");
                }
                catch (UnsupportedEncodingException uee) {
                    if (SysInfo.getLog().loggingLevel(4)) {
                        SysInfo.getLog().debug("SimpleMIBDictionary.bIsValid(): szKey == " + szKey + "; uee = " + uee.getMessage());
                    }
                    // Falls back to the platform default charset; only reached if the ASCII
                    // charset name is not supported.
                    cbKey = szKey.getBytes();
                }

                if (cbKey.length == 0) {
                    if (SysInfo.getLog().loggingLevel(4)) {
                        SysInfo.getLog().trace("SimpleMIBDictionary.bIsValid(): cbKey.length == 0");
                    }
                    return false;
                }

                for (int i = 0; i < cbKey.length; i++) {
                    if (!((cbKey[i] >= 'a' && cbKey[i] <= 'z') || (cbKey[i] >= 'A' && cbKey[i] <= 'Z') ||
                        (cbKey[i] >= '0' && cbKey[i] <= '9') || cbKey[i] == '.' || cbKey[i] == '-' ||
                        cbKey[i] == '_' || cbKey[i] == '/')) {

                        if (SysInfo.getLog().loggingLevel(4)) {
                            SysInfo.getLog().debug("SimpleMIBDictionary.bIsValid(): szKey = " + szKey);
                        }
                        return false;
                    }
                }

                String szValue = (String)h.get(szKey);

                // Properties.load gives every key a string, possibly empty, so a line such as
                // "sysDescr=" is rejected here.
                if (szValue == null || szValue.length() == 0) {
                    if (SysInfo.getLog().loggingLevel(4)) {
                        SysInfo.getLog().debug("SimpleMIBDictionary.bIsValid(): szValue == null || szValue.length() == 0");
                    }
                    return false;
                }

                byte[] cbValue = null;

                try {
                    cbValue = szValue.getBytes("ASCII");
                }
                catch (UnsupportedEncodingException uee) {
                    if (SysInfo.getLog().loggingLevel(4)) {
                        SysInfo.getLog().debug("SimpleMIBDictionary.bIsValid(): szValue == " + szValue + "; uee = " + uee.getMessage());
                    }
                    cbValue = szValue.getBytes();
                }

                if (cbValue.length == 0) {
                    if (SysInfo.getLog().loggingLevel(4)) {
                        SysInfo.getLog().debug("SimpleMIBDictionary.bIsValid(): cbValue.length == 0");
                    }
                    return false;
                }

                // Same check as for keys, but values may also contain '[', ']', '(' and ')'.
                for (int i = 0; i < cbValue.length; i++) {
                    if (!((cbValue[i] >= 'a' && cbValue[i] <= 'z') || (cbValue[i] >= 'A' && cbValue[i] <= 'Z') ||
                        (cbValue[i] >= '0' && cbValue[i] <= '9') || cbValue[i] == '[' || cbValue[i] == ']' ||
                        cbValue[i] == '(' || cbValue[i] == ')' || cbValue[i] == '.' || cbValue[i] == '-' ||
                        cbValue[i] == '_' || cbValue[i] == '/')) {

                        if (SysInfo.getLog().loggingLevel(4)) {
                            SysInfo.getLog().debug("SimpleMIBDictionary.bIsValid(): szValue = " + szValue);
                        }
                        return false;
                    }
                }
            }
        }
        catch (NoSuchElementException nse) {
            // No invalid key-value pairs. Must be valid
            return true;
        }
        catch (Exception e) {
            if (SysInfo.getLog().loggingLevel(4)) {
                SysInfo.getLog().debug("SimpleMIBDictionary.bIsValid(): e = " + e.getMessage());
            }
            return false;
        }
        catch (Error er) {
            if (SysInfo.getLog().loggingLevel(4)) {
                SysInfo.getLog().debug("SimpleMIBDictionary.bIsValid(): er = " + er.getMessage());
            }
            return false;
        }
    }

    /**
     * Turns an enum label into its integer by looking up objId + "." + enumName; for example
     * ("ifOperStatus", "up") reads key "ifOperStatus.up" and parses its value.
     */
    public int resolveEnumDisplayString(String var, String enumName) {
        if (table == null) {
            if (mibName != null) {
                throw new RuntimeException("Invalid MIB dictionary (" + mibName + ").");
            }
            else {
                throw new RuntimeException("Invalid MIB dictionary.");
            }
        }

        if (var == null || enumName == null) {
            throw new IllegalArgumentException("Argument is null.");
        }

        String objId = var;

        // Arguments starting with "1." are taken as numeric OIDs and turned into names first, so
        // an OID and its name reach the same key.
        if (var.startsWith("1.")) {
            objId = resolveOID(var);
        }

        int enumValue = -1;

	try {
            String key = objId + "." + enumName;
            String value = (String)table.get(key);

	    // A missing key leaves value null, and Integer.parseInt(null) throws
	    // NumberFormatException, so an unknown label ends as IllegalArgumentException, as does a
	    // non-numeric value.
	    enumValue = Integer.parseInt(value);
	}
	catch (NumberFormatException nfe) {
            throw new IllegalArgumentException(nfe.getMessage());
	}

        return enumValue;
    }

    /**
     * Builds objId + "." + the decimal value, e.g. ("ifOperStatus", 2) reads key "ifOperStatus.2";
     * returns null when no such entry exists.
     */
    public String resolveEnum(String var, int enumValue) {
        if (table == null) {
            if (mibName != null) {
                throw new RuntimeException("Invalid MIB dictionary (" + mibName + ").");
            }
            else {
                throw new RuntimeException("Invalid MIB dictionary.");
            }
        }

        if (var == null) {
            throw new IllegalArgumentException("Argument is null.");
        }

        String objId = var;

        if (var.startsWith("1.")) {
            objId = resolveOID(var);
        }

        String key = objId + "." + Integer.toString(enumValue);

        return (String)table.get(key);
    }

    /**
     * Finds the key whose value equals oid; if none, strips the last arc, keeps it as a suffix and
     * retries. For "1.3.6.1.2.1.1.1.0" with entry "sysDescr=1.3.6.1.2.1.1.1", the first pass
     * fails, ".0" moves to the suffix, the second pass matches and "sysDescr.0" is returned. Each
     * pass scans the whole table.
     */
    public String resolveOID(String oid) {
        if (table == null) {
            if (mibName != null) {
                throw new RuntimeException("Invalid MIB dictionary (" + mibName + ").");
            }
            else {
                throw new RuntimeException("Invalid MIB dictionary.");
            }
        }

        if (oid == null) {
            throw new IllegalArgumentException("Argument is null.");
        }

        String retVal = null;
        String identifier = "";
        boolean bFound = false;

        while (bFound == false) {
            try {
                String key = null;
                Enumeration e = table.keys();

                while (bFound == false && e.hasMoreElements()) {
                    key = (String)e.nextElement();

                    // If several keys share this value, the one reached first in Hashtable
                    // enumeration order wins, and that order is not defined.
                    if (oid.equals(table.get(key))) {
                        retVal = new String(key + identifier);
                        bFound = true;
                    }
                }
            }
            catch (Exception e) {
                //try with next shorter oid
            }

            if (bFound == true) {
                // Returns to the loop test, which now ends the loop with retVal set.
                continue;
            }

            int prefixIndex = -1;

            // Stops once no dot remains past position 0, e.g. at "1", leaving retVal null.
            if ((prefixIndex = oid.lastIndexOf('.')) <= 0) {
                break;
            }

            // Prepending keeps the arcs in order: after stripping ".0" and then ".5", identifier
            // is ".5.0".
            identifier = new String(oid.substring(prefixIndex, oid.length()) + identifier);
            oid = new String(oid.substring(0, prefixIndex));
        }

        if (SysInfo.getLog().loggingLevel(4)) {
            if (retVal == null) {
                // oid here is the shortened form left after all stripping, not the caller's
                // argument.
                SysInfo.getLog().debug("SimpleMIBDictionary.resolveName(): " + oid + " not found in " + mibName);
            }
        }

        return retVal;
    }

    /**
     * Splits at the first dot only: "sysDescr.0" looks up "sysDescr" and appends ".0" to the OID
     * found; a name without a dot is looked up whole, and an unknown prefix yields null.
     */
    public String resolveName(String name) {
        if (table == null) {
            throw new RuntimeException("Invalid MIB dictionary.");
        }

        if (name == null) {
            throw new IllegalArgumentException("Argument is null.");
        }

        String retVal = null;
        String key = name;
        String identifier = null;
        int prefixIndex = -1;

        if ((prefixIndex = name.indexOf(".")) != -1) {
            key = name.substring(0, prefixIndex);
            identifier = name.substring(prefixIndex);
        }

        retVal = (String)table.get(key);

	if (retVal != null) {
	    if (identifier != null) {
		retVal = retVal + identifier;
	    }
	}

        if (SysInfo.getLog().loggingLevel(4)) {
            if (retVal == null) {
                SysInfo.getLog().debug("SimpleMIBDictionary.resolveName(): " + name + " not found in " + mibName);
            }
        }

        return retVal;
    }

    public String getMIBDictionaryName() {
        return mibName;
    }

    /**
     * Any failure, including the null checks, a read error from load or a failed validation, is
     * rethrown as a plain RuntimeException carrying only the message. The stream is read here but
     * not closed.
     */
    public SimpleMIBDictionary(String name, InputStream instream) {
        try {
            if (name == null) {
                if (SysInfo.getLog().loggingLevel(4)) {
                    SysInfo.getLog().debug("SimpleMIBDictionary(): mibName == null");
                }
                throw new IllegalArgumentException("Invalid MIB dictionary.");
            }

            mibName = name;

            if (instream == null) {
                if (SysInfo.getLog().loggingLevel(4)) {
                    SysInfo.getLog().debug("SimpleMIBDictionary(): instream == null");
                }
                throw new IllegalArgumentException("Invalid MIB dictionary (" + mibName + ").");
            }

            Properties p = new Properties();

            p.load(instream);

            if (isValid(p)) {
                // Assigned only after validation passes, so a failed check never leaves an
                // instance with a partial table.
                table = p;
            }
            else {
                if (SysInfo.getLog().loggingLevel(4)) {
                    SysInfo.getLog().debug("SimpleMIBDictionary(): invalid MIB dictionary (" + mibName + ").");
                }
                throw new IllegalArgumentException("Invalid MIB dictionary (" + mibName + ").");
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
