/*
 * Carries a keyed piece of content with its language and MIME type as JAXB element "resource", all
 * as strings bound through their fields. Each field is independent, and nothing ties the MIME type
 * to the form of the content string.
 */
package com.beltavia.pocket.jreceiver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "resource")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourceBean {

    @XmlElement
    private String key;

    @XmlElement
    private String language;

    @XmlElement
    private String mimeType;

    @XmlElement
    private String content;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getContent() {
        return content;
    }

    /**
     * The whole content is held in memory as a single string.
     */
    public void setContent(String content) {
        this.content = content;
    }

}
