package com.beltavia.pocket.jreceiver.model;

/**
 * Credential store keyed by receiverId, so a sender keeps a separate user id and password for each
 * receiver.
 */
public interface ISenderConfiguration {

    /**
     * Gets the stored user id for the specified receiver.
     * 
     * @return null if no user id is stored
     */
    String getUserId(String receiverId);

    /**
     * Saves the user id for the specified receiver.
     */
    void saveUserId(String receiverId, String userId) throws Exception;

    /**
     * Gets the stored password for the specified receiver.
     * 
     * @return null if no password is stored
     */
    String getUserPassword(String receiverId);

    /**
     * Saves the password for the specified receiver.
     */
    void saveUserPassword(String receiverId, String password) throws Exception;

}
