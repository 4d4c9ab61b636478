/*
 * Null-tolerant string checks. A string counts as empty when it is null or only whitespace, so "
 * " is empty.
 */
package com.beltavia.pocket.jreceiver.internal.tools;

public class JReceiverStringTools {
    
    public static boolean isEmpty(final String value) {
        if (value != null) {
            return value.trim().length() < 1;
        }
        return true;
    }
    
    public static boolean hasValue(final String value) {
        return !isEmpty(value);
    }
    
    /**
     * Maps null to "" and returns any other string unchanged.
     */
    public static String notNull(final String string) {
        return (string == null) ? "" : string;
    }

}
