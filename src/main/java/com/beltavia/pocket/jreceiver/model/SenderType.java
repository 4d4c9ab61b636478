/*
 * Lists the sender platforms, each paired with a text value that fromTypeValue matches
 * case-insensitively to turn a string back into a constant.
 */
package com.beltavia.pocket.jreceiver.model;

public enum SenderType {
    IOS("IOS"), ANDROID("Android"), WEB("Web");

    private String senderTypeValue;

    private SenderType(String stype) {
        this.senderTypeValue = stype;
    }

    public String getSenderTypeValue() {
        return senderTypeValue;
    }

    public static SenderType fromTypeValue(String typeValue) {
        for (SenderType stype : values()) {
            if (stype.getSenderTypeValue().equalsIgnoreCase(typeValue)) {
                return stype;
            }
        }
        // Reached for unknown or null input, so callers must check for null.
        return null;
    }
}
