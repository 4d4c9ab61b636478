/*
 * JAXB bean for an idPassword element that carries an id and an initial password, both marked
 * required, read and written through its fields.
 */
package com.beltavia.pocket.jreceiver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "idPassword")
@XmlAccessorType(XmlAccessType.FIELD)
public class IdPasswordBean {

    /**
     * The setters below do no null check, so this class does not enforce required.
     */
    @XmlElement(required = true)
    private String id;

    /**
     * initial password
     */
    @XmlElement(required = true)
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
