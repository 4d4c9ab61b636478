/*
 * Describes a sender account by id, client type and status as JAXB element "sender", each a plain
 * string bound through its field. Client type and status hold the values named in their comments
 * as text, and nothing here checks them.
 */
package com.beltavia.pocket.jreceiver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sender")
@XmlAccessorType(XmlAccessType.FIELD)
public class SenderAccountFullInfoBean {

    @XmlElement
    private String id;

    /**
     * SenderType's value
     */
    @XmlElement
    private String clientType;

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

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
