/*
 * Carries an account id and password as the JAXB root element "login", with both fields bound
 * directly. The two-argument constructor fills it for sending, and the no-argument one lets JAXB
 * build it when reading.
 */
package com.beltavia.pocket.jreceiver.internal.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "login")
@XmlAccessorType(XmlAccessType.FIELD)
public class LoginRequestBean {

    @XmlElement
    private String id;

    @XmlElement
    private String password;

    /**
     * JAXB needs this no-argument constructor to create instances when reading JSON.
     */
    public LoginRequestBean() {
    }

    /**
     * Stores both values as given, with no check for null or empty text.
     */
    public LoginRequestBean(final String id, final String password) {
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
