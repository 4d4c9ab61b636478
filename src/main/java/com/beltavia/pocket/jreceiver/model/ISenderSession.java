package com.beltavia.pocket.jreceiver.model;

import java.io.File;
import java.security.PublicKey;
import java.util.Date;
import java.util.List;

/**
 * SenderSession represents an access to a server open for sender.
 */
public interface ISenderSession {

    /**
     * Same value as IReceiverSession.CATALOG_SERVER_URL; keep both in step.
     */
    static final String CATALOG_SERVER_URL = "https://catalog.vendor.example";

    /**
     * Unlike IReceiverSession, this interface is not AutoCloseable.
     */
    public String getSenderId();

    PublicKey getReceiverPublicKey(String receiverId) throws Exception;

    byte[] getReceiverLogo(String receiverId) throws Exception;

    ReceiverAccountBaseInfoBean getReceiverAccountInfo(String receiverId) throws Exception;
    
    SenderAccountFullInfoBean getSenderAccountInfo() throws Exception;
    
    void deleteSender(boolean force) throws Exception;

    /**
     * Sends without an explicit file name; the overload below takes one.
     */
    void sendFile(String transferRequestId, String mimeType, long documentSizeKb, String senderNote, File file)
            throws Exception;

    void sendFile(String transferRequestId, String mimeType, long documentSizeKb, String senderNote, String fileName,
            File file) throws Exception;

    /**
     * docs is varargs, so callers may pass any number of files, including none.
     */
    long prepareDocumentZip(PublicKey receiverPublicKey, File tempZipFile, String metaData, File... docs)
            throws Exception;

    TransferRequestBean getTransferRequest(String transferId) throws Exception;

    int getHubServerApiVersion();

    String getHubServerVersion();

    Date getHubServerBuildDate();

    int getAuthServerApiVersion();

    String getAuthServerVersion();

    Date getAuthServerBuildDate();

    /**
     * Requests for available resources with supported MIME types.
     * 
     * @param resourceRequest
     *            the preferred key to identify the resource in the server side repository. Must not be null.
     * @return a valid list of resource beans.
     * @throws Exception
     *             in case of errors.
     */
    List<ResourceBean> getTranslations(ResourceRequestBean resourceRequest) throws Exception;

    String getServerId();

    /**
     * Validates the actual signin data against the server. Since it requires a server access, it should not be
     * called very frequently.
     * 
     * @throws Exception
     *             in case of failed authentication.
     */
    void validateSession() throws Exception;

}
