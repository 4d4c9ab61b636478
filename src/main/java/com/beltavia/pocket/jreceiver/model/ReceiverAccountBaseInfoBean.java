/*
 * Holds a receiver account's id, name and status as plain strings, bound by JAXB field access
 * under the root name "receiver". The full-info subclass adds an e-mail and reuses the same root
 * name, so both classes map to one element name.
 */
package com.beltavia.pocket.jreceiver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The data of a receiver account that other accounts may read.
 */
@XmlRootElement(name = "receiver")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReceiverAccountBaseInfoBean {

    @XmlElement
    private String id;

    @XmlElement
    private String name;

    /**
     * AccountStatus's value
     */
    @XmlElement
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any string is stored, including null. Nothing here checks it against the AccountStatus
     * values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
