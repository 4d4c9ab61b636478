/*
 * Holds an account id together with a session token for JAXB, which reads and writes both fields
 * directly through field access. The getters and setters are only for Java callers.
 */
package com.beltavia.pocket.jreceiver.internal.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "idToken")
@XmlAccessorType(XmlAccessType.FIELD)
public class IdTokenBean {

    @XmlElement
    private String id;

    /**
     * session token of the new account
     */
    @XmlElement
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
