/*
 * Carries server version details unmarshalled by JAXB from a version root element; with field
 * access and no setters, callers only read the bound values.
 */
package com.beltavia.pocket.jreceiver.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "version")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerVersionBean {
    /**
     * A missing apiVersion element leaves this primitive at 0.
     */
    @XmlElement
    private int apiVersion;
    @XmlElement
    private String serverVersion;
    @XmlElement
    private Date buildTime;

    public int getApiVersion() {
        return apiVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public Date getBuildTime() {
        return buildTime;
    }
}
