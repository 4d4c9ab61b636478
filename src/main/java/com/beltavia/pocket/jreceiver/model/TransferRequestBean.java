/*
 * Describes a request for a document from one sender, bound by JAXB field access as
 * "transferRequest". It records who is asked, who gets copies, which file is expected, and limits
 * on size, downloads, validity and confirmation. The strings, the list and the date may be null,
 * while the size, limit and confirmation flag are primitives that default to 0, 0 and false when
 * absent from input. ListenerTest gets these from the receiver session's createTransfer and reads
 * back the id and file name.
 */
package com.beltavia.pocket.jreceiver.model;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "transferRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class TransferRequestBean {

    @XmlElement
    private String id;

    /**
     * the sender the document is asked from
     */
    @XmlElement
    private String toId;

    /**
     * further receivers who get the document too
     */
    @XmlElement
    private List<String> copyTo;

    @XmlElement
    private String senderNote;

    @XmlElement
    private String mimeType;

    @XmlElement
    private String fileName;

    /**
     * A java.util.Date, which JAXB writes as an xsd:dateTime. Null means no date was given.
     */
    @XmlElement
    private Date validUntil;

    /**
     * the largest document size in kB the request allows
     */
    @XmlElement
    private long documentSizeKb;

    /**
     * A primitive, so it cannot express "not given": a missing element reads as 0.
     */
    @XmlElement
    private int downloadLimit;

    /**
     * whether downloads are confirmed
     */
    @XmlElement
    private boolean requestConfirmation;

    /**
     * Plain text, not checked here against any set of status values.
     */
    @XmlElement
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public List<String> getCopyTo() {
        return copyTo;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setCopyTo(List<String> copyTo) {
        this.copyTo = copyTo;
    }

    public String getSenderNote() {
        return senderNote;
    }

    public void setSenderNote(String senderNote) {
        this.senderNote = senderNote;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public long getDocumentSizeKb() {
        return documentSizeKb;
    }

    public void setDocumentSizeKb(long documentSizeKb) {
        this.documentSizeKb = documentSizeKb;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public void setDownloadLimit(int downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    public boolean isRequestConfirmation() {
        return requestConfirmation;
    }

    public void setRequestConfirmation(boolean requestConfirmation) {
        this.requestConfirmation = requestConfirmation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
