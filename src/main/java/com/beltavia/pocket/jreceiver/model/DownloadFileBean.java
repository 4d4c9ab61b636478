/*
 * JAXB bean for a download-file XML element that describes a transfer offered for download: ids,
 * creation time, MIME type, size in kB, note, file name and status. Fields are bound directly.
 * equals and hashCode compare all ten fields with value semantics and treat two nulls as equal.
 */
package com.beltavia.pocket.jreceiver.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "download-file")
@XmlAccessorType(XmlAccessType.FIELD)
public class DownloadFileBean {

    /**
     * Identifies the transfer; like every field here, it stays null when the XML omits it.
     */
    @XmlElement
    private String transferId;

    @XmlElement
    private String requestId;

    @XmlElement
    private String destinationId;

    @XmlElement
    private String receiverId;

    /**
     * Stored as java.util.Date, whose equality compares millisecond instants.
     */
    @XmlElement
    private Date createdAt;

    @XmlElement
    private String mimeType;
    
    @XmlElement
    private long documentSizeKb;
    
    @XmlElement
    private String senderNote;
    
    @XmlElement
    private String fileName;

    /**
     * Read-only from Java code; only unmarshalling fills it.
     */
    @XmlElement
    private String status;

    public String getTransferId() {
        return transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDocumentSizeKb() {
        return documentSizeKb;
    }

    public void setDocumentSizeKb(long documentSizeKb) {
        this.documentSizeKb = documentSizeKb;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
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

    public String getStatus() {
        return status;
    }

    /**
     * Every field takes part in the hash. Changing a field through a setter after inserting the
     * bean into a hash-based collection leaves it filed under the old hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((createdAt == null) ? 0 : createdAt.hashCode());
        result = prime * result + ((destinationId == null) ? 0 : destinationId.hashCode());
        // Folds the 64-bit size into 32 bits by XORing its high half into its low half. For any
        // size below 2^32, such as 1024, the result is the size itself.
        result = prime * result + (int) (documentSizeKb ^ (documentSizeKb >>> 32));
        result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
        result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
        result = prime * result + ((receiverId == null) ? 0 : receiverId.hashCode());
        result = prime * result + ((requestId == null) ? 0 : requestId.hashCode());
        result = prime * result + ((senderNote == null) ? 0 : senderNote.hashCode());
        // status joins the hash even though Java code cannot change it, which keeps hashCode
        // consistent with equals, since equals also compares it.
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((transferId == null) ? 0 : transferId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // DownloadFileBean and equals stays symmetric.
        if (getClass() != obj.getClass())
            return false;
        DownloadFileBean other = (DownloadFileBean) obj;
        // Each reference field follows the same pattern: null matches only null, and otherwise
        // String or Date equals decides.
        if (createdAt == null) {
            if (other.createdAt != null)
                return false;
        } else if (!createdAt.equals(other.createdAt))
            return false;
        if (destinationId == null) {
            if (other.destinationId != null)
                return false;
        } else if (!destinationId.equals(other.destinationId))
            return false;
        // Sizes compare as primitives, so 0 equals an unset size.
        if (documentSizeKb != other.documentSizeKb)
            return false;
        if (fileName == null) {
            if (other.fileName != null)
                return false;
        } else if (!fileName.equals(other.fileName))
            return false;
        if (mimeType == null) {
            if (other.mimeType != null)
                return false;
        } else if (!mimeType.equals(other.mimeType))
            return false;
        if (receiverId == null) {
            if (other.receiverId != null)
                return false;
        } else if (!receiverId.equals(other.receiverId))
            return false;
        if (requestId == null) {
            if (other.requestId != null)
                return false;
        } else if (!requestId.equals(other.requestId))
            return false;
        if (senderNote == null) {
            if (other.senderNote != null)
                return false;
        } else if (!senderNote.equals(other.senderNote))
            return false;
        if (status == null) {
            if (other.status != null)
                return false;
        } else if (!status.equals(other.status))
            return false;
        if (transferId == null) {
            if (other.transferId != null)
                return false;
        } else if (!transferId.equals(other.transferId))
            return false;
        // Reached only when all ten fields match.
        return true;
    }

}
