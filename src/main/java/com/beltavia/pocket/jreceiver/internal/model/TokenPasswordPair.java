/*
 * Mutable holder that pairs a token with a new password as public fields.
 */
package com.beltavia.pocket.jreceiver.internal.model;

public class TokenPasswordPair {

    public String token;
    public String newPassword;

}
