/*
 * Holds only a token string as JAXB element "loginResponse", bound through its field. A token
 * missing from the input leaves the field null.
 */
package com.beltavia.pocket.jreceiver.internal.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "loginResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class LoginResponseBean {

    @XmlElement
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
