package com.beltavia.pocket.jreceiver.model;

import java.io.InputStream;

/**
 * Storage for the receiver key and credentials. The getters report missing data with null rather
 * than by throwing.
 */
public interface IReceiverConfiguration {

    /**
     * @return the id of the server
     */
    String getServerId();

    /**
     * @return null if no key file exists
     */
    InputStream loadKey();

    /**
     * @throws Exception
     *             if no valid key file was submitted
     */
    void saveKey(InputStream key) throws Exception;

    /**
     * @return null if no user id is stored
     */
    String getUserId();

    void saveUserId(String userId) throws Exception;

    /**
     * @return null if no password is stored
     */
    String getUserPassword();

    void saveUserPassword(String password) throws Exception;

    /**
     * 
     * @return null if no data was submitted
     */
    RegisterReceiverBean getRegistrationData();

}
