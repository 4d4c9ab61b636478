/*
 * Implements the receiver side of a client for an auth server and a hub server whose addresses
 * come from a catalog service. The constructor loads the private key, builds one HTTP client,
 * resolves the server id and addresses, reads both servers' versions, then registers a new account
 * or logs in. Almost every public call builds a request on the auth or hub target, adds the bearer
 * token and maps 200 to a result, 401 to ErrUnauthorized and any other status to a call-specific
 * exception. New-document events come over a websocket on the hub, opened by connect and driven by
 * the IReceiverCallback methods. A socket that closes while a listener is registered is
 * reconnected. The sync lock guards the server addresses and all listener state, while network
 * calls and listener callbacks run outside it.
 */
package com.beltavia.pocket.jreceiver.internal;

import com.beltavia.pocket.jreceiver.internal.model.IReceiverCallback;
import com.beltavia.pocket.jreceiver.internal.model.LoginRequestBean;
import com.beltavia.pocket.jreceiver.internal.model.LoginResponseBean;
import com.beltavia.pocket.jreceiver.internal.model.TokenPasswordPair;
import com.beltavia.pocket.jreceiver.internal.tools.EncryptionHelper;
import com.beltavia.pocket.jreceiver.internal.tools.KeyTools;
import com.beltavia.pocket.jreceiver.internal.tools.ReconnectCounter;
import com.beltavia.pocket.jreceiver.model.DownloadFileBean;
import com.beltavia.pocket.jreceiver.model.INewDocumentListener;
import com.beltavia.pocket.jreceiver.model.IProxySettings;
import com.beltavia.pocket.jreceiver.model.IReceiverConfiguration;
import com.beltavia.pocket.jreceiver.model.IReceiverSession;
import com.beltavia.pocket.jreceiver.model.IdPasswordBean;
import com.beltavia.pocket.jreceiver.model.ReceiverAccountBaseInfoBean;
import com.beltavia.pocket.jreceiver.model.ReceiverAccountFullInfoBean;
import com.beltavia.pocket.jreceiver.model.RegisterReceiverBean;
import com.beltavia.pocket.jreceiver.model.ResourceBean;
import com.beltavia.pocket.jreceiver.model.ResourceRequestBean;
import com.beltavia.pocket.jreceiver.model.ServerListenerState;
import com.beltavia.pocket.jreceiver.model.ServerQueryResponseBean;
import com.beltavia.pocket.jreceiver.model.ServerVersionBean;
import com.beltavia.pocket.jreceiver.model.TransferRequestBean;
import com.beltavia.pocket.jreceiver.model.UpdateReceiverAccountInfoBean;
import com.beltavia.pocket.jreceiver.model.UpdateTransferRequestBean;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrAuthServerUnreachable;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrCatalogServerUnreachable;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrChangingPassword;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrConfirmTransfer;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrCreatingTransfer;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrDeletingReceiver;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrDeletingRequest;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrFetchingTransfers;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrGetChildUser;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrGetSelfData;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrHubServerUnreachable;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrInvalidCommonPrivateKey;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrMissingCommonPrivateKey;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrResetTransfer;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrRevokingRequest;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrUnauthorized;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrUncontinuableState;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrUpdatingRequest;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrUpdatingUserInfo;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrUploadingKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.json.Json;
import javax.json.JsonObject;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.bouncycastle.util.encoders.Base64;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.StatusCode;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.eclipse.persistence.jaxb.rs.MOXyJsonProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultReceiverSession implements IReceiverSession, IReceiverCallback {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultReceiverSession.class);

	/** AES algorithm. */
	private static final String SYM_ALG = "AES";
	/** AES transform. */
	private static final String SYM_ALG_MODE_PADDING = SYM_ALG + "/CBC/PKCS5Padding";
	/**
	 * This is the AES block size; decryptDocumentZip reads this many bytes from the front of each
	 * entry as its IV.
	 */
	private static final int SYM_IV_LENGTH = 16;

	/** Encrypted symmetric key file name. */
	private static final String KEY_ENTRY_NAME = "encryptedKeyFile.txt";
	/** Encrypted metadata file name. */
	private static final String METADATA_ENTRY_NAME = "metadata.json.enc";

	/** Reconnections of the event socket allowed in a minute before the listener is given up. */
	private static final int MAX_RECONNECTS = 5;
	/**
	 * The delay in milliseconds before each reconnect attempt, the first included, so five failed
	 * attempts take at least 5 seconds.
	 */
	private static final long RECONNECT_DELAY = 1000L;

	/**
	 * Supplies the key and stored credentials; only register writes back to it.
	 */
	private final IReceiverConfiguration configuration;
	/**
	 * Guards authUri, hubUri, listener, listenerState, socketClient and socket. It is held only
	 * for short reads and writes of these fields.
	 */
	private final Object sync = new Object();
	/**
	 * One client serves every HTTP call; close shuts it, and so does a failing constructor.
	 */
	private final Client client;
	/**
	 * Also bounds how long connect waits for the websocket handshake.
	 */
	private final int connectTimeout;
	/**
	 * Loaded once in the constructor; decryptDocumentZip uses it to unwrap the AES key of each
	 * document zip.
	 */
	private final PrivateKey privateKey;
	/**
	 * Derived from the private key; it is sent at registration and compared in validatePublicKey.
	 */
	private final PublicKey publicKey;
	/**
	 * Taken from the configuration, or from the catalog's default when the configuration gives
	 * null; queryServer looks it up.
	 */
	private final String serverId;
	/**
	 * Set by queryServer, which also runs on every reconnect, so targets built afterwards use the
	 * latest addresses.
	 */
	private URI authUri;
	private URI hubUri;
	/**
	 * Taken from the configuration, or set by register for a new account.
	 */
	private String receiverId;
	/**
	 * Bearer token from login, set during construction; authorize and the socket subscription send
	 * it.
	 */
	private String token;
	/**
	 * This field and the other five server-version fields below are filled by fetchVersions.
	 */
	private int hubApiVersion;
	private String hubServerVersion;
	private Date hubServerBuildDate;
	private int authApiVersion;
	private String authServerVersion;
	private Date authServerBuildDate;

	/**
	 * Non-null only while a listener is registered; null makes socket callbacks and reconnect
	 * loops do nothing.
	 */
	private INewDocumentListener listener;
	/**
	 * Moves Connecting, Handshaking, Subscribing, Ready on a normal start, goes to NotConnected or
	 * NotWorking while reconnecting, and returns to NotUsed on unregister.
	 */
	private ServerListenerState listenerState = ServerListenerState.NotUsed;
	/**
	 * Created anew for each registration and stopped by unregisterNewDocumentListener; reconnects
	 * reuse it.
	 */
	private WebSocketClient socketClient;
	/**
	 * Set in onConnect and cleared on close, but only when the closed session is this one.
	 */
	private Session socket;
	/**
	 * Reset at each registration and bumped once per reconnect attempt.
	 */
	private final ReconnectCounter reconnectCounter = new ReconnectCounter();

	/**
	 * Creates the receiver session: reads the private key, finds the servers through the directory,
	 * and registers the receiver or logs it in.
	 * @param configuration Receiver configuration.
	 * @param proxySettings Proxy of the HTTP client (null means none).
	 * @param connectTimeout Connect timeout in milliseconds.
	 * @param readTimeout Read timeout in milliseconds.
	 */
	public DefaultReceiverSession(IReceiverConfiguration configuration, IProxySettings proxySettings,
			int connectTimeout, int readTimeout) throws Exception {
		// A null configuration fails before any key or network work.
		if (configuration == null) throw new IllegalArgumentException("Receiver configuration cannot be null");
		this.configuration = configuration;
		this.connectTimeout = connectTimeout;
		// Try-with-resources accepts a null resource and skips closing it, so the null check
		// inside is reached.
		try (InputStream key = configuration.loadKey()) {
			if (key == null) throw new ErrMissingCommonPrivateKey("[DefaultReceiverSession] Error: no private key");
			try {
				// The key is read as US-ASCII PEM text.
				privateKey = KeyTools.parsePrivateKeyString(new String(key.readAllBytes(), StandardCharsets.US_ASCII));
				// Only the private key is stored; the public key is always derived from it.
				publicKey = KeyTools.toPublicKey(privateKey);
			}
			catch (Exception e) {
				// Any parse failure is reported as an invalid key, with the cause kept.
				throw new ErrInvalidCommonPrivateKey("[DefaultReceiverSession] Error: private key cannot be read", e);
			}
		}
		// MOXy maps the beans to and from JSON; MultiPartFeature is registered as well.
		ClientConfig clientConfig = new ClientConfig(MOXyJsonProvider.class, MultiPartFeature.class);
		clientConfig.property(ClientProperties.CONNECT_TIMEOUT, connectTimeout);
		clientConfig.property(ClientProperties.READ_TIMEOUT, readTimeout);
		if (proxySettings != null) {
			// The proxy is always given as an http URI built from host and port.
			clientConfig.property(ClientProperties.PROXY_URI, "http://" + proxySettings.getHost() + ":" + proxySettings.getPort());
			clientConfig.property(ClientProperties.PROXY_USERNAME, proxySettings.getUsername());
			clientConfig.property(ClientProperties.PROXY_PASSWORD, proxySettings.getPassword());
		}
		client = ClientBuilder.newClient(clientConfig);
		// From here on the client exists, so any failure closes it before the exception is
		// rethrown.
		try {
			String id = configuration.getServerId();
			serverId = (id == null) ? fetchDefaultServerId() : id;
			// The catalog query must come first, since fetchVersions, register and login all need
			// authUri and hubUri.
			queryServer();
			fetchVersions();
			receiverId = configuration.getUserId();
			// No stored id means a new account is registered; otherwise the stored password is
			// used to log in.
			if (receiverId == null) register();
			else token = login(receiverId, configuration.getUserPassword());
		}
		catch (Exception e) {
			client.close();
			throw e;
		}
	}

	/**
	 * Generates a random password for a new account.
	 * @return Password of 24 Base64 characters.
	 */
	public static String generatePassword() {
		// 18 random bytes encode to exactly 24 Base64 characters without padding, since 18 / 3 * 4
		// = 24.
		byte[] bytes = new byte[18];
		new SecureRandom().nextBytes(bytes);
		return Base64.toBase64String(bytes);
	}

	@Override
	public String getReceiverId() {
		return receiverId;
	}

	@Override
	public String getServerId() {
		return serverId;
	}

	@Override
	public boolean pingAuthServer(boolean force) throws Exception {
		// ping gives false for a non-200 answer or a transport error; force turns false into an
		// exception.
		if (ping(getAuthTarget())) return true;
		if (force) throw new ErrAuthServerUnreachable("[pingAuthServer] Error: auth server does not answer");
		return false;
	}

	@Override
	public boolean pingHubServer(boolean force) throws Exception {
		if (ping(getHubTarget())) return true;
		if (force) throw new ErrHubServerUnreachable("[pingHubServer] Error: hub server does not answer");
		return false;
	}

	@Override
	public boolean validatePublicKey() throws Exception {
		// Returns true only if the server holds a valid key equal to this session's; a different
		// or invalid key and a 404 both fall through to the upload.
		Invocation.Builder rq = getAuthTarget().path("/accounts/" + receiverId + "/publicKey").request(MediaType.TEXT_PLAIN_TYPE);
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				String key = result.readEntity(String.class);
				// Reached with a non-matching key, the break leads to the upload below.
				if (KeyTools.isValidPublicKey(key) && publicKey.equals(KeyTools.parsePublicKeyString(key))) return true;
				break;
			case 404:
				break;
			case 401:
				throw new ErrUnauthorized("[validatePublicKey] Error: not logged in");
			default:
				throw new ErrUncontinuableState("[validatePublicKey] Unknown Error: " + result.getStatusInfo());
		}
		// The server's key is missing or another one: the key of this session replaces it.
		rq = getAuthTarget().path("/accounts/publicKey").request();
		authorize(rq);
		// The session's public key is sent as PEM text.
		result = rq.put(Entity.entity(KeyTools.toPemString(publicKey), MediaType.TEXT_PLAIN_TYPE));
		if (result.getStatus() != 200) {
			throw new ErrUploadingKey("[validatePublicKey] Error: key upload failed - " + result.getStatusInfo());
		}
		// False tells the caller the server's key had to be replaced.
		return false;
	}

	@Override
	public PublicKey getReceiverPublicKey(String receiverId) throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/accounts/" + receiverId + "/publicKey").request(MediaType.TEXT_PLAIN_TYPE);
		authorize(rq);
		Response result = rq.get();
		if (result.getStatus() == Response.Status.OK.getStatusCode()) {
			return KeyTools.parsePublicKeyString(result.readEntity(String.class));
		}
		LOGGER.warn("[getReceiverPublicKey] Error: {}", result.getStatusInfo().getReasonPhrase());
		// Every non-200 answer, 401 included, raises ErrGetChildUser.
		throw new ErrGetChildUser("[getReceiverPublicKey] Error: " + result.getStatusInfo().getReasonPhrase());
	}

	@Override
	public ReceiverAccountFullInfoBean getReceiverAccountInfo() throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/accounts/receiver/info").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(ReceiverAccountFullInfoBean.class);
			case 401:
				throw new ErrUnauthorized("[getReceiverAccountInfo] Error: not logged in");
			default:
				throw new ErrGetSelfData("[getReceiverAccountInfo] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public ReceiverAccountBaseInfoBean getReceiverAccountInfo(String receiverId) throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/accounts/receiver/" + receiverId + "/info").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(ReceiverAccountBaseInfoBean.class);
			case 401:
				throw new ErrUnauthorized("[getReceiverAccountInfo] Error: not logged in");
			default:
				throw new ErrGetChildUser("[getReceiverAccountInfo] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public void updateReceiverAccountInfo(UpdateReceiverAccountInfoBean accountInfo) throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/accounts/receiver/info").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.put(Entity.entity(accountInfo, MediaType.APPLICATION_JSON_TYPE));
		switch(result.getStatus()) {
			case 200:
				return;
			case 401:
				throw new ErrUnauthorized("[updateReceiverAccountInfo] Error: not logged in");
			default:
				throw new ErrUpdatingUserInfo("[updateReceiverAccountInfo] Error: " + result.getStatusInfo());
		}
	}

	/**
	 * Forwards with destinationId as the recipient and no copy-to list; the sender note, which is
	 * fourth here, moves to first.
	 */
	@Deprecated
	@Override
	public TransferRequestBean createTransfer(String destinationId, String mimeType, String fileName, String senderNote,
			int validityDays, long documentSizeKb, int downloadLimit, boolean requestConfirmation) throws Exception {
		return createTransfer(senderNote, mimeType, fileName, destinationId, null, validityDays, documentSizeKb,
				downloadLimit, requestConfirmation);
	}

	@Override
	public TransferRequestBean createTransfer(String senderNote, String mimeType, String fileName, String toId,
			String[] copyTo, int validityDays, long documentSizeKb, int downloadLimit, boolean requestConfirmation)
			throws Exception {
		// The number of days is added to the current local time, for example 1 gives this time
		// tomorrow; Calendar carries over month and year ends.
		Calendar validUntil = Calendar.getInstance();
		validUntil.add(Calendar.DAY_OF_YEAR, validityDays);
		return createTransfer(senderNote, mimeType, fileName, toId, copyTo, validUntil.getTime(), documentSizeKb,
				downloadLimit, requestConfirmation);
	}

	@Override
	public TransferRequestBean createTransfer(String senderNote, String mimeType, String fileName, String toId,
			String[] copyTo, Date validUntil, long documentSizeKb, int downloadLimit, boolean requestConfirmation)
			throws Exception {
		TransferRequestBean request = new TransferRequestBean();
		request.setSenderNote(senderNote);
		request.setMimeType(mimeType);
		request.setFileName(fileName);
		request.setToId(toId);
		// A null copy-to list is sent as null, not as an empty list.
		request.setCopyTo(copyTo == null ? null : Arrays.asList(copyTo));
		request.setValidUntil(validUntil);
		request.setDocumentSizeKb(documentSizeKb);
		request.setDownloadLimit(downloadLimit);
		request.setRequestConfirmation(requestConfirmation);
		Invocation.Builder rq = getHubTarget().path("/transfers").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.post(Entity.entity(request, MediaType.APPLICATION_JSON_TYPE));
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(TransferRequestBean.class);
			case 401:
				throw new ErrUnauthorized("[createTransfer] Error: not logged in");
			default:
				throw new ErrCreatingTransfer("[createTransfer] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public void updateTransferRequest(String transferId, UpdateTransferRequestBean updateTransferRequestBean)
			throws Exception {
		Invocation.Builder rq = getHubTarget().path("/transfers/" + transferId).request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.put(Entity.entity(updateTransferRequestBean, MediaType.APPLICATION_JSON_TYPE));
		switch(result.getStatus()) {
			case 200:
				return;
			case 401:
				throw new ErrUnauthorized("[updateTransferRequest] Error: not logged in");
			default:
				throw new ErrUpdatingRequest("[updateTransferRequest] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public void deleteTransferRequest(String transferId) throws Exception {
		Invocation.Builder rq = getHubTarget().path("/transfers/" + transferId).request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.delete();
		switch(result.getStatus()) {
			case 200:
				return;
			case 401:
				throw new ErrUnauthorized("[deleteTransferRequest] Error: not logged in");
			default:
				throw new ErrDeletingRequest("[deleteTransferRequest] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public TransferRequestBean revokeTransferRequest(String transferId) throws Exception {
		Invocation.Builder rq = getHubTarget().path("/transfers/" + transferId + "/revoke").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		// An empty text body, because this POST has no content.
		Response result = rq.post(Entity.text(""));
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(TransferRequestBean.class);
			case 401:
				throw new ErrUnauthorized("[revokeTransferRequest] Error: not logged in");
			default:
				throw new ErrRevokingRequest("[revokeTransferRequest] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public TransferRequestBean getTransferRequest(String transferId) throws Exception {
		Invocation.Builder rq = getHubTarget().path("/transfers/" + transferId).request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(TransferRequestBean.class);
			case 401:
				throw new ErrUnauthorized("[getTransferRequest] Error: not logged in");
			default:
				throw new ErrFetchingTransfers("[getTransferRequest] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public List<DownloadFileBean> getDownloads(String receiverId) throws Exception {
		Invocation.Builder rq = getHubTarget().path("/receivers/" + receiverId + "/downloads").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				// The anonymous GenericType subclass keeps the list's element type at run time, so
				// the entries are read as DownloadFileBean.
				return result.readEntity(new GenericType<List<DownloadFileBean>>() {});
			case 401:
				throw new ErrUnauthorized("[getDownloads] Error: not logged in");
			default:
				throw new ErrFetchingTransfers("[getDownloads] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public DownloadFileBean getDownloadInfo(String transferId) throws Exception {
		Invocation.Builder rq = getHubTarget().path("/downloads/" + transferId).request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(DownloadFileBean.class);
			case 401:
				throw new ErrUnauthorized("[getDownloadInfo] Error: not logged in");
			default:
				throw new ErrFetchingTransfers("[getDownloadInfo] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public void downloadFile(String transferId, File destinationFile) throws Exception {
		Invocation.Builder rq = getHubTarget().path("/downloads/" + transferId + "/file").request(MediaType.APPLICATION_OCTET_STREAM_TYPE);
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				// The response stream is closed after copying, and an existing destination file is
				// overwritten.
				try (InputStream in = result.readEntity(InputStream.class)) {
					Files.copy(in, destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				return;
			case 401:
				throw new ErrUnauthorized("[downloadFile] Error: not logged in");
			case 403:
				// A 403 is reported as the download limit being reached.
				throw new ErrFetchingTransfers("[downloadFile] Error: download limit reached");
			default:
				throw new ErrFetchingTransfers("[downloadFile] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public void confirmDownload(String transferId) throws Exception {
		Invocation.Builder rq = getHubTarget().path("/downloads/" + transferId + "/confirm").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.post(Entity.text(""));
		switch(result.getStatus()) {
			case 200:
				return;
			case 401:
				throw new ErrUnauthorized("[confirmDownload] Error: not logged in");
			default:
				throw new ErrConfirmTransfer("[confirmDownload] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public void resetDownload(String transferId) throws Exception {
		Invocation.Builder rq = getHubTarget().path("/downloads/" + transferId + "/reset").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.post(Entity.text(""));
		switch(result.getStatus()) {
			case 200:
				return;
			case 401:
				throw new ErrUnauthorized("[resetDownload] Error: not logged in");
			default:
				throw new ErrResetTransfer("[resetDownload] Error: " + result.getStatusInfo());
		}
	}

	/**
	 * Undoes DefaultSenderSession.prepareDocumentZip. The metadata entry is decrypted to
	 * metadata.json in the destination but is not one of the returned documents.
	 */
	@Override
	public List<File> decryptDocumentZip(File encryptedDocumentZip, File destination) throws Exception {
		// Needed before the ciphers below, which ask for the "BC" provider by name.
		EncryptionHelper.initBcProvider();
		List<File> files = new ArrayList<>();
		// Stays null until the key entry is read, so any entry before it fails the whole call.
		SecretKey aesKey = null;
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(encryptedDocumentZip))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Only the last segment of the entry name is used, so any folder path inside the
				// zip is dropped.
				String name = new File(entry.getName()).getName();
				if (KEY_ENTRY_NAME.equals(name)) {
					// The key entry holds Base64 text; it is decoded, decrypted with the private
					// key through EncryptionHelper and taken as the AES key bytes.
					aesKey = new SecretKeySpec(EncryptionHelper.decrypt(Base64.decode(zis.readAllBytes()), privateKey), SYM_ALG);
					continue;
				}
				if (aesKey == null) throw new ErrUncontinuableState("[decryptDocumentZip] Error: key entry is not first");
				// Each entry holds its IV in clear in front of the ciphertext.
				Cipher aesDecryptCipher = Cipher.getInstance(SYM_ALG_MODE_PADDING, "BC");
				// The first 16 bytes of the entry are the IV; the rest of the entry is CBC
				// ciphertext.
				aesDecryptCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(zis.readNBytes(SYM_IV_LENGTH)));
				// The last four characters, ".enc", are cut off, for example metadata.json.enc
				// becomes metadata.json and report.pdf.enc becomes report.pdf.
				File file = new File(destination, name.substring(0, name.length() - ".enc".length()));
				// The cipher stream decrypts as bytes are written; closing it processes the final
				// block and removes the PKCS5 padding.
				try (OutputStream out = new CipherOutputStream(Files.newOutputStream(file.toPath()), aesDecryptCipher)) {
					// transferTo reads only to the end of the current entry.
					zis.transferTo(out);
				}
				if (!METADATA_ENTRY_NAME.equals(name)) files.add(file);
			}
		}
		// The documents are listed in the order of their entries in the zip.
		return files;
	}

	@Override
	public byte[] getLogo() throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/accounts/" + receiverId + "/logo").request();
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(byte[].class);
			// A 404 means the receiver has no logo and yields null rather than an error.
			case 404:
				return null;
			case 401:
				throw new ErrUnauthorized("[getLogo] Error: not logged in");
			default:
				throw new ErrGetSelfData("[getLogo] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public void setLogo(byte[] logo) throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/accounts/logo").request();
		authorize(rq);
		Response result = rq.put(Entity.entity(logo, MediaType.APPLICATION_OCTET_STREAM_TYPE));
		switch(result.getStatus()) {
			case 200:
				return;
			case 401:
				throw new ErrUnauthorized("[setLogo] Error: not logged in");
			default:
				throw new ErrUpdatingUserInfo("[setLogo] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public void deleteLogo() throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/accounts/logo").request();
		authorize(rq);
		Response result = rq.delete();
		switch(result.getStatus()) {
			case 200:
				return;
			case 401:
				throw new ErrUnauthorized("[deleteLogo] Error: not logged in");
			default:
				throw new ErrUpdatingUserInfo("[deleteLogo] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public int getHubServerApiVersion() {
		return hubApiVersion;
	}

	@Override
	public String getHubServerVersion() {
		return hubServerVersion;
	}

	@Override
	public Date getHubServerBuildDate() {
		return hubServerBuildDate;
	}

	@Override
	public int getAuthServerApiVersion() {
		return authApiVersion;
	}

	@Override
	public String getAuthServerVersion() {
		return authServerVersion;
	}

	@Override
	public Date getAuthServerBuildDate() {
		return authServerBuildDate;
	}

	@Override
	public List<ResourceBean> getTranslations(ResourceRequestBean resourceRequest) throws Exception {
		Invocation.Builder rq = getHubTarget().path("/resources/translate").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.post(Entity.entity(resourceRequest, MediaType.APPLICATION_JSON_TYPE));
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(new GenericType<List<ResourceBean>>() {});
			case 401:
				throw new ErrUnauthorized("[getTranslations] Not Authorized: " + result.getStatusInfo().getReasonPhrase());
			default:
				throw new ErrUncontinuableState("[getTranslations] Error: " + result.getStatusInfo().getReasonPhrase());
		}
	}

	/**
	 * A server supports the versions up to its own API version.
	 */
	@Override
	public void ensureValid(int expectedServerApiVersion) throws Exception {
		// Both servers must reach the expected version. For example, auth 3 and hub 2 with 3
		// expected fail, and a server that gave no version, shown as -1, fails any expectation of
		// 0 or more.
		if (authApiVersion < expectedServerApiVersion || hubApiVersion < expectedServerApiVersion) {
			throw new ErrUncontinuableState("[ensureValid] Error: API version " + expectedServerApiVersion
					+ " is not supported (auth " + authApiVersion + ", hub " + hubApiVersion + ")");
		}
	}

	@Override
	public void validateSession() throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/login/validate").request();
		authorize(rq);
		Response result = rq.get();
		// Any status other than 200 counts as an invalid session.
		if (result.getStatus() == Response.Status.OK.getStatusCode()) return;
		throw new ErrUnauthorized("[validateSession] Error: " + result.getStatusInfo().getReasonPhrase());
	}

	@Override
	public void dropReceiver() throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/accounts/removeReceiver").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.delete();
		switch(result.getStatus()) {
			case 200:
				return;
			case 401:
				throw new ErrUnauthorized("[dropReceiver] Error: not logged in");
			default:
				throw new ErrDeletingReceiver("[dropReceiver] Error: " + result.getStatusInfo());
		}
	}

	@Override
	public void registerNewDocumentListener(INewDocumentListener listener) throws IOException {
		// Unregistering first closes an earlier socket and stops its client before new ones are
		// made.
		unregisterNewDocumentListener();
		synchronized(sync) {
			this.listener = listener;
			reconnectCounter.reset();
			// A new client per registration, because unregister stops the old one.
			socketClient = new WebSocketClient();
		}
		try {
			// Returns once the handshake has finished; the subscription and the Ready state follow
			// asynchronously.
			connect();
		}
		catch (IOException e) {
			// On failure the state returns to NotUsed and the new client is stopped before the
			// error is rethrown.
			unregisterNewDocumentListener();
			throw e;
		}
	}

	@Override
	public void unregisterNewDocumentListener() throws IOException {
		Session current;
		WebSocketClient currentClient;
		// The fields are copied and cleared under the lock, and the close and stop calls below run
		// without holding it.
		synchronized(sync) {
			listener = null;
			// Clearing listener first makes a socketClosed caused by the close below return
			// without reconnecting.
			listenerState = ServerListenerState.NotUsed;
			current = socket;
			socket = null;
			currentClient = socketClient;
			socketClient = null;
		}
		if (current != null) current.close(StatusCode.NORMAL, "unregistered");
		if (currentClient != null) {
			try {
				currentClient.stop();
			}
			catch (Exception e) {
				// A stop failure is rethrown as IOException, after the state has already been
				// cleared.
				throw new IOException("[unregisterNewDocumentListener] Error: " + e.getMessage(), e);
			}
		}
	}

	@Override
	public ServerListenerState getListenerState() {
		synchronized(sync) {
			return listenerState;
		}
	}

	@Override
	public void close() throws Exception {
		// The listener socket is stopped before the HTTP client is closed.
		unregisterNewDocumentListener();
		client.close();
	}

	@Override
	public void socketError(Session session, Throwable err) {
		// Errors are dropped when no listener is registered.
		INewDocumentListener current = getListener();
		if (current != null) current.connectionFailed(err);
	}

	@Override
	public void onConnect(Session session) {
		String subscription;
		synchronized(sync) {
			// Stays Subscribing until the server answers with a subscribed event.
			socket = session;
			listenerState = ServerListenerState.Subscribing;
			// Builds a JSON object with action subscribe, the receiver id and the bearer token.
			subscription = Json.createObjectBuilder().add("action", "subscribe").add("receiverId", receiverId)
					.add("token", token).build().toString();
		}
		// Sent asynchronously; the result is not awaited.
		session.getRemote().sendStringByFuture(subscription);
	}

	@Override
	public void onMessage(Session session, String message) {
		// A message without an event field reads as empty and lands in the default branch.
		JsonObject event = Json.createReader(new StringReader(message)).readObject();
		switch(event.getString("event", "")) {
			case "subscribed":
				synchronized(sync) {
					// Checked under the lock so a late reply after unregistering does not show
					// Ready.
					if (listener != null) listenerState = ServerListenerState.Ready;
				}
				break;
			case "newDocument":
				INewDocumentListener current = getListener();
				if (current != null) {
					// Missing fields are passed on as null.
					current.newDocumentReady(event.getString("documentId", null), event.getString("senderId", null),
							event.getString("documentName", null));
				}
				break;
			default:
				LOGGER.warn("[onMessage] Unknown event: {}", message);
		}
	}

	/**
	 * A socket that closes while a listener is registered is reconnected on a thread of its own.
	 */
	@Override
	public void socketClosed(Session session, int statusCode, String reason) {
		synchronized(sync) {
			// Only clears the same session, so an older socket closing late does not drop a newer
			// one.
			if (socket == session) socket = null;
			// After unregistering, a close starts no reconnect.
			if (listener == null) return;
		}
		LOGGER.warn("Event socket closed ({} {}), reconnecting", statusCode, reason);
		// Reconnecting sleeps and makes network calls, so it runs off the socket's thread.
		new Thread(this::reconnect, "jreceiver-reconnect").start();
	}

	/**
	 * Repeats the server info request and the socket connection until one succeeds; past
	 * MAX_RECONNECTS in a minute the listener is given up.
	 */
	private void reconnect() {
		// Loops until one connect succeeds, the listener is unregistered or the attempt limit is
		// passed.
		while (true) {
			INewDocumentListener current;
			boolean notWorking;
			synchronized(sync) {
				current = listener;
				if (current == null) return;
				// The attempt after the fifth, where increment returns 6 > 5, sets NotWorking and
				// ends the loop.
				notWorking = reconnectCounter.increment() > MAX_RECONNECTS;
				listenerState = notWorking ? ServerListenerState.NotWorking : ServerListenerState.NotConnected;
			}
			if (notWorking) {
				// Called outside the lock, once, after which the loop stops.
				current.listenerNotWorking();
				return;
			}
			try {
				Thread.sleep(RECONNECT_DELAY);
				// Asks the catalog again, so the socket goes to the hub address it gives now.
				queryServer();
				connect();
				return;
			}
			catch (IOException e) {
				// A failed socket reached the listener through socketError already.
				LOGGER.warn("[reconnect] Error: {}", e.getMessage());
			}
			catch (Exception e) {
				// Catalog errors and an interrupted sleep are reported here, and the loop tries
				// again.
				current.connectionFailed(e);
			}
		}
	}

	/**
	 * Opens the hub's event socket; the subscription follows in onConnect.
	 */
	private void connect() throws IOException {
		URI eventUri;
		WebSocketClient currentClient;
		synchronized(sync) {
			// A listener unregistered in the meantime ends the attempt without connecting.
			if (listener == null) return;
			listenerState = ServerListenerState.Connecting;
			// The scheme changes from http to ws, or from https to wss, and /events is appended to
			// the hub URI.
			eventUri = URI.create(hubUri.toString().replaceFirst("^http", "ws") + "/events");
			currentClient = socketClient;
		}
		try {
			// Started once per registration; later reconnects find it running.
			if (!currentClient.isStarted()) currentClient.start();
			synchronized(sync) {
				listenerState = ServerListenerState.Handshaking;
			}
			// HubServerListener gets this session as its callback; the wait for the handshake is
			// bounded by connectTimeout milliseconds.
			currentClient.connect(new HubServerListener(this), eventUri).get(connectTimeout, TimeUnit.MILLISECONDS);
		}
		catch (Exception e) {
			// Every failure, timeout included, becomes an IOException.
			throw new IOException("[registerNewDocumentListener] Error: event socket cannot be opened - " + e.getMessage(), e);
		}
	}

	private INewDocumentListener getListener() {
		synchronized(sync) {
			return listener;
		}
	}

	private void register() throws Exception {
		RegisterReceiverBean registration = configuration.getRegistrationData();
		// A configuration that gives no registration data gets an empty bean.
		if (registration == null) registration = new RegisterReceiverBean();
		// The PEM public key goes with the registration.
		registration.setPublicKey(KeyTools.toPemString(publicKey));
		Response rsp = getAuthTarget().path("/accounts/registerReceiver")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.post(Entity.entity(registration, MediaType.APPLICATION_JSON_TYPE));
		if (rsp.getStatus() != 200) throw new ErrUncontinuableState("[RegisterReceiver] Error: " + rsp.getStatusInfo());
		IdPasswordBean account = rsp.readEntity(IdPasswordBean.class);
		// The initial password is replaced at once by one that only this configuration knows.
		TokenPasswordPair pair = new TokenPasswordPair();
		// The initial password is used only to get the token needed for the change.
		pair.token = login(account.getId(), account.getInitialPassword());
		pair.newPassword = generatePassword();
		rsp = getAuthTarget().path("/accounts/changePassword")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.post(Entity.entity(pair, MediaType.APPLICATION_JSON_TYPE));
		if (rsp.getStatus() != 200) throw new ErrChangingPassword("[RegisterReceiver] Error: " + rsp.getStatusInfo());
		// Fields and configuration are set only after the password change succeeded, so a failed
		// registration saves nothing.
		receiverId = account.getId();
		token = pair.token;
		configuration.saveUserId(receiverId);
		configuration.saveUserPassword(pair.newPassword);
	}

	private String login(String id, String password) throws ErrUncontinuableState, ErrUnauthorized {
		Response rsp = getAuthTarget().path("/login")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.post(Entity.entity(new LoginRequestBean(id, password), MediaType.APPLICATION_JSON_TYPE));
		switch(rsp.getStatus()) {
			case 200:
				return rsp.readEntity(LoginResponseBean.class).getToken();
			case 401:
				throw new ErrUnauthorized("[Receiverlogin] Unauthorized: wrong id/password");
			// A 423 means a deleted account and is reported as unauthorized.
			case 423:
				throw new ErrUnauthorized("[Receiverlogin] Error: Account has been deleted");
			default:
				throw new ErrUncontinuableState("[Receiverlogin] Unknown Error: " + rsp.getStatusInfo());
		}
	}

	private boolean ping(WebTarget target) {
		// The response is closed after its status is read.
		try (Response rsp = target.path("/version").request(MediaType.APPLICATION_JSON_TYPE).get()) {
			return rsp.getStatus() == 200;
		}
		catch (ProcessingException e) {
			// Only transport errors are caught; they count as unreachable.
			LOGGER.warn("[ping] Error: {}", e.getMessage());
			return false;
		}
	}

	/**
	 * The fields fall back to -1, an empty string and the epoch date when a server gives no version.
	 */
	private void fetchVersions() {
		ServerVersionBean auth = fetchVersion(getAuthTarget());
		authApiVersion = (auth == null) ? -1 : auth.getApiVersion();
		authServerVersion = (auth == null) ? "" : auth.getServerVersion();
		authServerBuildDate = (auth == null) ? new Date(0L) : auth.getBuildTime();
		ServerVersionBean hub = fetchVersion(getHubTarget());
		hubApiVersion = (hub == null) ? -1 : hub.getApiVersion();
		hubServerVersion = (hub == null) ? "" : hub.getServerVersion();
		hubServerBuildDate = (hub == null) ? new Date(0L) : hub.getBuildTime();
	}

	private ServerVersionBean fetchVersion(WebTarget target) {
		// Unlike ping, a transport error here is not caught and leaves the constructor.
		Response rsp = target.path("/version").request(MediaType.APPLICATION_JSON_TYPE).get();
		return (rsp.getStatus() == 200) ? rsp.readEntity(ServerVersionBean.class) : null;
	}

	private WebTarget getAuthTarget() {
		synchronized(sync) {
			// The lock gives a consistent read of the URI that queryServer may be replacing.
			return client.target(authUri);
		}
	}

	private WebTarget getHubTarget() {
		synchronized(sync) {
			return client.target(hubUri);
		}
	}

	/**
	 * Adds the bearer Authorization header with the session token to the request.
	 */
	private Invocation.Builder authorize(Invocation.Builder builder) {
		return builder.header("Authorization", "Bearer " + token);
	}

	private static String catalogUrl() {
		// The system property, when set, replaces the built-in catalog URL.
		return System.getProperty("jreceiver.catalog.url", CATALOG_SERVER_URL);
	}

	/* query first step */
	private String fetchDefaultServerId() throws ErrCatalogServerUnreachable {
		// The body of a 200 answer is the default server id.
		Response rsp = client.target(catalogUrl()).path("/query/default/id").request(MediaType.TEXT_PLAIN).get();
		if (rsp.getStatus() == 200) return rsp.readEntity(String.class);
		LOGGER.error("Failed to get Id of the default server {} - {}", rsp.getStatus(), rsp.getStatusInfo().getReasonPhrase());
		throw new ErrCatalogServerUnreachable("Failed to get Id of the default server - " + rsp.getStatus() + ": " + rsp.getStatusInfo().getReasonPhrase());
	}

	/* query second step */
	private void queryServer() throws URISyntaxException, ErrCatalogServerUnreachable {
		Response rsp = client.target(catalogUrl()).path("/query/server/" + serverId)
				.request(MediaType.APPLICATION_JSON_TYPE).get();
		switch(rsp.getStatus()) {
			case 200:
				ServerQueryResponseBean serverInfo = rsp.readEntity(ServerQueryResponseBean.class);
				synchronized(sync) {
					// Both addresses are replaced under the lock, so targets never mix an old auth
					// address with a new hub one.
					authUri = new URI(serverInfo.getAuthServer());
					hubUri = new URI(serverInfo.getHubServer());
				}
				return;
			case 404:
				LOGGER.error("Server with given ServerId is not registered or is not active");
				throw new ErrCatalogServerUnreachable("Server instance identified by serverId is not registered or is not active");
			default:
				throw new ErrCatalogServerUnreachable("Error querying server instance - " + rsp.getStatus() + ": " + rsp.getStatusInfo().getReasonPhrase());
		}
	}

}
