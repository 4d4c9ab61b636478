package com.beltavia.pocket.jreceiver.model;

/**
 * Credential store keyed by serverId, so a sender keeps a separate user id and password for each
 * server.
 */
public interface ISenderConfiguration {

    /**
     * Gets the stored user id for the specified server.
     * 
     * @return null if no user id is stored
     */
    String getUserId(String serverId);

    /**
     * Saves the user id for the specified server.
     */
    void saveUserId(String serverId, String userId) throws Exception;

    /**
     * Gets the stored password for the specified server.
     * 
     * @return null if no password is stored
     */
    String getUserPassword(String serverId);

    /**
     * Saves the password for the specified server.
     */
    void saveUserPassword(String serverId, String password) throws Exception;

}
