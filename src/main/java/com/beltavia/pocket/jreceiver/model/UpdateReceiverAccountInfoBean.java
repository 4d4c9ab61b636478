/*
 * Partial update of a receiver's name and e-mail, bound by JAXB as "updateReceiver". Both are
 * nullable strings, so a field left unset stays null, and the class comment says that keeps its
 * stored value.
 */
package com.beltavia.pocket.jreceiver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A null field leaves the stored value as it is.
 */
@XmlRootElement(name = "updateReceiver")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateReceiverAccountInfoBean {

    @XmlElement
    private String name;

    @XmlElement
    private String email;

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

}
