/*
 * Partial update of a transfer request's note, validity date and download limit, bound by JAXB as
 * "updateTransfer".
 */
package com.beltavia.pocket.jreceiver.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A null field leaves the stored value as it is.
 */
@XmlRootElement(name = "updateTransfer")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateTransferRequestBean {

    @XmlElement
    private String senderNote;

    @XmlElement
    private Date validUntil;

    /**
     * Uses Integer rather than int so that null can mean "leave unchanged". In TransferRequestBean
     * the limit is a primitive, where a missing value reads as 0.
     */
    @XmlElement
    private Integer downloadLimit;

    public String getSenderNote() {
        return senderNote;
    }

    public void setSenderNote(String senderNote) {
        this.senderNote = senderNote;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    /**
     * Because null keeps the stored date, this bean offers no way to clear the date.
     */
    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public Integer getDownloadLimit() {
        return downloadLimit;
    }

    public void setDownloadLimit(Integer downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

}
