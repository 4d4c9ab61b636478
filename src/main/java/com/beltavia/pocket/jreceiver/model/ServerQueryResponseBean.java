/*
 * Holds a server-query reply bound by JAXB from a root element named version; field access maps
 * each annotated field straight to a child element, while the getters and setters are plain
 * accessors.
 */
package com.beltavia.pocket.jreceiver.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * ServerVersionBean uses the same root name, so the JAXB context has to be given this class to get
 * this mapping.
 */
@XmlRootElement(name = "version")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerQueryResponseBean {
    /**
     * A primitive int, so a missing element leaves it at 0.
     */
    @XmlElement
    private int version;
    @XmlElement
    private String authServer;
    @XmlElement
    private String hubServer;
    /**
     * Filled through JAXB's default Date mapping to xsd:dateTime.
     */
    @XmlElement
    private Date expireTime;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAuthServer() {
        return authServer;
    }

    public void setAuthServer(String authServer) {
        this.authServer = authServer;
    }

    public String getHubServer() {
        return hubServer;
    }

    public void setHubServer(String hubServer) {
        this.hubServer = hubServer;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }
}
