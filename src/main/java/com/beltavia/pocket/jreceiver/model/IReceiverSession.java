package com.beltavia.pocket.jreceiver.model;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.util.Date;
import java.util.List;

/**
 * IReceiverSession represents an access to a server open for receivers.
 */
public interface IReceiverSession extends AutoCloseable {

    /**
     * Interface fields are implicitly public static final. ISenderSession declares the same URL,
     * so a change has to be made in both places.
     */
    static final String CATALOG_SERVER_URL = "https://catalog.vendor.example";

    /**
     * The session extends AutoCloseable, so it can be used in try-with-resources; its close() may
     * throw Exception.
     */
    public String getReceiverId();
    
    boolean pingAuthServer(boolean force) throws Exception;

    boolean pingHubServer(boolean force) throws Exception;

    boolean validatePublicKey() throws Exception;

    PublicKey getReceiverPublicKey(String receiverId) throws Exception;

    ReceiverAccountFullInfoBean getReceiverAccountInfo() throws Exception;

    ReceiverAccountBaseInfoBean getReceiverAccountInfo(String receiverId) throws Exception;

    /**
     * Updates the current receiver account.
     * 
     * @param accountInfo
     *            a valid account structure. Must not be null.
     * @throws Exception
     *             in case of fatal errors.
     */
    void updateReceiverAccountInfo(UpdateReceiverAccountInfoBean accountInfo) throws Exception;

    /**
     * The newer overloads take senderNote first and use a primary toId plus copyTo recipients
     * instead of a single destinationId. Mind the different parameter order when switching.
     */
    @Deprecated
    TransferRequestBean createTransfer(String destinationId, String mimeType, String fileName,String senderNote,
            int validityDays, long documentSizeKb, int downloadLimit, boolean requestConfirmation) throws Exception;

    /**
     * The expiry is given as a number of days from now.
     */
    TransferRequestBean createTransfer(String senderNote, String mimeType, String fileName, String toId, String[] copyTo,
            int validityDays, long documentSizeKb, int downloadLimit, boolean requestConfirmation) throws Exception;

    /**
     * Same as the previous overload, but the expiry is an absolute Date instead of a day count.
     */
    TransferRequestBean createTransfer(String senderNote, String mimeType, String fileName, String toId, String[] copyTo,
            Date validUntil, long documentSizeKb, int downloadLimit, boolean requestConfirmation) throws Exception;

    void updateTransferRequest(String transferId, UpdateTransferRequestBean updateTransferRequestBean) throws Exception;

    /**
     * Deletes the requested transfer.
     * 
     * @param transferId
     *            the id of the requested transfer. Must not be null.
     * @throws Exception
     *             in case of fatal errors.
     */
    void deleteTransferRequest(String transferId) throws Exception;

    /**
     * Revokes the requested transfer.
     * 
     * @param transferId
     *            the id of the requested transfer. Must not be null.
     * @return TransferRequestBean a valid transfer request. Never null.
     * @throws Exception
     *             in case of fatal errors.
     */
    TransferRequestBean revokeTransferRequest(String transferId) throws Exception;

    TransferRequestBean getTransferRequest(String transferId) throws Exception;

    List<DownloadFileBean> getDownloads(String receiverId) throws Exception;

    DownloadFileBean getDownloadInfo(String transferId) throws Exception;

    void downloadFile(String transferId, File destinationFile) throws Exception;

    /**
     * confirm download by sending the transfer id
     */
    void confirmDownload(String transferId) throws Exception;

    void resetDownload(String transferId) throws Exception;

    List<File> decryptDocumentZip(File encryptedDocumentZip, File destination) throws Exception;

    byte[] getLogo() throws Exception;

    void setLogo(byte[] logo) throws Exception;

    void deleteLogo() throws Exception;

    /**
     * The version and build-date getters declare no checked exceptions, unlike the server calls
     * above.
     */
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
     * Registers a new document listener.
     * 
     * @throws IOException
     *             if the web socket connection for the listener could not be established.
     */
    void registerNewDocumentListener(INewDocumentListener listener) throws IOException;

    /**
     * Declares IOException like registerNewDocumentListener, since it also concerns the websocket
     * used by the listener.
     */
    void unregisterNewDocumentListener() throws IOException;

    /**
     * Checks if the server does support the specified API version.
     * 
     * @param expectedServerApiVersion
     * @throws Exception
     *             if it does not
     */
    void ensureValid(int expectedServerApiVersion) throws Exception;

    /**
     * Validates the actual signin data against the server. Since it requires a server access, it should not be
     * called very frequently.
     * 
     * @throws Exception
     *             in case of failed authentication.
     */
    void validateSession() throws Exception;

    /**
     * Gets the current state of the listener.
     * 
     * @return the listener state.
     */
    ServerListenerState getListenerState();

    /**
     * Drops the current receiver from the receiver list.
     */
    void dropReceiver() throws Exception;
}
