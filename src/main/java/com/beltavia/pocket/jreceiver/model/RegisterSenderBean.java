/*
 * Registration payload for a sender account, bound as JAXB element "registerSender". It carries a
 * password, a client type string and an optional push token, all bound through their fields. None
 * of them is validated, so an unset push token simply stays null.
 */
package com.beltavia.pocket.jreceiver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "registerSender")
@XmlAccessorType(XmlAccessType.FIELD)
public class RegisterSenderBean {

    @XmlElement
    private String password;

    /**
     * SenderType's value
     */
    @XmlElement
    private String clientType;

    /**
     * optional
     */
    @XmlElement
    private String pushToken;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientType() {
        return clientType;
    }

    /**
     * Any string is kept. Nothing here checks it against the SenderType values.
     */
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

}
