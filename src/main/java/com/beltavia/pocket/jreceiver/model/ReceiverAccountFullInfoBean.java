/*
 * Adds an e-mail field to the base receiver record. The inherited id, name and status stay bound
 * by the superclass's own field access, so all four appear under the shared root name "receiver".
 */
package com.beltavia.pocket.jreceiver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The receiver's own account data: what other accounts may read, and the e-mail address.
 */
@XmlRootElement(name = "receiver")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReceiverAccountFullInfoBean extends ReceiverAccountBaseInfoBean {

    @XmlElement
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
