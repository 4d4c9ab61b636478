package com.beltavia.pocket.jreceiver.model;

/**
 * Contains information about the proxy server setup.
 */
public interface IProxySettings {

    /**
     * Gets the host name of the proxy server.
     * @return the name of the proxy server
     */
    String getHost();

    /**
     * Gets the port of the proxy server.
     * @return the port number of the proxy server
     */
    int getPort();

    /**
     * Gets the user name for connecting to the proxy server.
     * @return the name of the user connecting to the proxy server.
     */
    String getUsername();

    /**
     * Gets the password for the specified user.
     * @return the password of the user for the proxy server.
     */
    String getPassword();

}
