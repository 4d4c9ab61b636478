/*
 * JAXB bean for a transfer XML element that describes an upload: MIME type, size in kB, and an
 * optional note and file name. The shorter constructors delegate to the four-argument one and pass
 * null for any note or file name they omit.
 */
package com.beltavia.pocket.jreceiver.internal.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="transfer")
@XmlAccessorType(XmlAccessType.FIELD)
public class UploadFileBean {
    
    /**
     * The no-argument constructor lets JAXB create an instance before it fills the fields
     * directly.
     */
    public UploadFileBean() {
    }

    public UploadFileBean(final String mimeType, final long documentSizeKb) {
        // Note and file name stay null, so a marshaller leaves out those optional elements.
        this(mimeType, documentSizeKb, null, null);
    }

    public UploadFileBean(final String mimeType, final long documentSizeKb, final String senderNote) {
        this(mimeType, documentSizeKb, senderNote, null);
    }

    public UploadFileBean(final String mimeType, final long documentSizeKb, final String senderNote,
    		final String fileName) {
        this.mimeType = mimeType;
        this.documentSizeKb = documentSizeKb;
        this.senderNote = senderNote;
        this.fileName = fileName;
    }

    /**
     * mime type of the resource
     */
    @XmlElement(required = true)
    private String mimeType;

    /**
     * size of the document in kB
     */
    @XmlElement(required = true)
    private long documentSizeKb;

    /**
     * optional note to pass to receiver
     */
    @XmlElement
    private String senderNote;
    
    /**
     * Optional like senderNote; it is set only through the four-argument constructor or the
     * setter.
     */
    @XmlElement
    private String fileName;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDocumentSizeKb() {
        return documentSizeKb;
    }

    /**
     * Units are kB, and there is no range check, so zero or negative values are stored as given.
     */
    public void setDocumentSizeKb(long documentSizeKb) {
        this.documentSizeKb = documentSizeKb;
    }

    public String getSenderNote() {
        return senderNote;
    }

    public void setSenderNote(String senderNote) {
        this.senderNote = senderNote;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
