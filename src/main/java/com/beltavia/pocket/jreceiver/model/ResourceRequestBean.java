/*
 * Asks for a resource by key as JAXB element "resourceRequest". The acceptable MIME types are
 * bound through the list field as repeated elements.
 */
package com.beltavia.pocket.jreceiver.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "resourceRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourceRequestBean {

    @XmlElement
    private String key;

    /**
     * the MIME types the caller supports; empty means any
     */
    @XmlElement
    private List<String> mimeTypes;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    /**
     * The caller's list is stored by reference, so later changes to that list show in this bean.
     */
    public void setMimeTypes(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

}
