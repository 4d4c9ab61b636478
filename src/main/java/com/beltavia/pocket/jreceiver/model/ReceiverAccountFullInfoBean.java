package com.beltavia.pocket.jreceiver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The receiver's own account data.
 */
@XmlRootElement(name = "receiver")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReceiverAccountFullInfoBean {

    @XmlElement
    private String id;

    @XmlElement
    private String name;

    @XmlElement
    private String email;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
