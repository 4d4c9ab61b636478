/*
 * Account states with their lower-case wire values. fromStatusValue matches case-insensitively, so
 * "ACTIVE" gives ACTIVE, and it returns null for null or unknown text.
 */
package com.beltavia.pocket.jreceiver.model;

public enum AccountStatus {
    CREATED("created"),
    ACTIVE("active"),
    SUSPENDED("suspended");
    
    private final String statusValue;
    
    private AccountStatus(final String statusValue) {
        this.statusValue = statusValue;
    }
    
    public String getStatusValue() {
        return statusValue;
    }
    
    public static AccountStatus fromStatusValue(final String statusValue) {
        for (AccountStatus accountStatus : AccountStatus.values()) {
            if (accountStatus.getStatusValue().equalsIgnoreCase(statusValue)) {
                return accountStatus;
            }
        }
        // Callers must handle null, because no exception is thrown for unmatched values.
        return null;
    }
}
