/*
 * Registration payload for a receiver account, bound by JAXB field access as "registerReceiver".
 * Callers fill the name and e-mail, and the field comment says the session sets the PEM public
 * key.
 */
package com.beltavia.pocket.jreceiver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "registerReceiver")
@XmlAccessorType(XmlAccessType.FIELD)
public class RegisterReceiverBean {

    @XmlElement
    private String name;

    @XmlElement
    private String email;

    /**
     * PEM public key of the receiver's private key; set by the session
     */
    @XmlElement
    private String publicKey;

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

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Stores the text as given. Nothing here checks that it is valid PEM or that it matches any
     * private key.
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

}
