/*
 * JAXB bean bound to an account XML element that holds an id and an initial password, with plain
 * getters and setters.
 */
package com.beltavia.pocket.jreceiver.internal.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="account")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReceiverAccountBean {

    @XmlElement(name="id")
    private String id;

    @XmlElement(name="initialPassword")
    private String initialPassword;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInitialPassword() {
        return initialPassword;
    }

    public void setInitialPassword(String initialPassword) {
        this.initialPassword = initialPassword;
    }

}
