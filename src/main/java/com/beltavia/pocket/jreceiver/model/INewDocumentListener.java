package com.beltavia.pocket.jreceiver.model;

/**
 * Callback interface to be notified for new documents.
 */
public interface INewDocumentListener {

    /**
     * Gets called whenever a new document is available for download.
     * 
     * @param documentId
     *            the id of the document.
     * @param senderId
     *            the id of the sender.
     * @param documentName
     *            the name of the document
     */
    void newDocumentReady(String documentId, String senderId, String documentName);

    /**
     * Gets called if the listener's connection failed.
     * 
     * @param error
     *            the error exception.
     */
    void connectionFailed(Throwable error);

    /**
     * Gets called if the listener is not working anymore.
     */
    void listenerNotWorking();

}
