/*
 * Runs a sender's session against two REST services, an authentication server and a hub server,
 * whose base URIs come from a catalog service. The constructor works in a fixed order: it resolves
 * the server id (asking the catalog for the default when none is given) and looks up that server's
 * auth and hub URIs. It then reads the stored sender id and password, fetches both servers'
 * versions, and either registers a new sender and saves its credentials or logs in, leaving a
 * bearer token in the session. Each public network call reuses one lazily built JAX-RS client and
 * its cached targets, adds that token, and maps HTTP status codes to a returned bean or an
 * exception. prepareDocumentZip builds an upload package locally: a fresh AES key wrapped with the
 * receiver's RSA key, plus optional encrypted metadata and one encrypted entry per file.
 */
package com.beltavia.pocket.jreceiver.internal;

import com.beltavia.pocket.jreceiver.internal.model.IdTokenBean;
import com.beltavia.pocket.jreceiver.internal.model.LoginRequestBean;
import com.beltavia.pocket.jreceiver.internal.model.LoginResponseBean;
import com.beltavia.pocket.jreceiver.internal.model.UploadFileBean;
import com.beltavia.pocket.jreceiver.internal.tools.KeyTools;
import com.beltavia.pocket.jreceiver.model.ISenderConfiguration;
import com.beltavia.pocket.jreceiver.model.ISenderSession;
import com.beltavia.pocket.jreceiver.model.ReceiverAccountBaseInfoBean;
import com.beltavia.pocket.jreceiver.model.RegisterSenderBean;
import com.beltavia.pocket.jreceiver.model.ResourceBean;
import com.beltavia.pocket.jreceiver.model.ResourceRequestBean;
import com.beltavia.pocket.jreceiver.model.SenderAccountFullInfoBean;
import com.beltavia.pocket.jreceiver.model.SenderType;
import com.beltavia.pocket.jreceiver.model.ServerQueryResponseBean;
import com.beltavia.pocket.jreceiver.model.ServerVersionBean;
import com.beltavia.pocket.jreceiver.model.TransferRequestBean;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrCatalogServerUnreachable;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrUnauthorized;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrUncontinuableState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.eclipse.persistence.jaxb.rs.MOXyJsonProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds mutable session state: the resolved URIs, the credentials, the token and the version info;
 * the JAX-RS client and targets are created on first use and then reused.
 */
public class DefaultSenderSession implements ISenderSession {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSenderSession.class);
	
	/** AES algorithm. */
	private static final String SYM_ALG = "AES";	
	/** AES transform. */
	private static final String SYM_ALG_MODE_PADDING = SYM_ALG + "/CBC/PKCS5Padding";	
	/** AES Key size. */
	private static final int SYM_KEY_LENGTH = 128;
	/**
	 * Matches the AES block size; every encrypted zip entry begins with this many raw IV bytes
	 * before its ciphertext.
	 */
	private static final int SYM_IV_LENGTH = 16;
	/**
	 * Read buffer for streaming file encryption, so a file is never loaded whole into memory.
	 */
	private static final int BUFSIZE = 8192;
	
	/** Encrypted symmetric key file name. */
	private static final String KEY_ENTRY_NAME = "encryptedKeyFile.txt";
	/** Encrypted metadata file name. */
	private static final String METADATA_ENTRY_NAME = "metadata.json.enc";

	private final String serverId;
	private URI authUri;
	private URI hubUri;
	private String senderId;
	private String password;
	/**
	 * Lock used for the lazy client and target fields and for the URI assignment in queryServer.
	 */
	private final Object sync;
	/**
	 * Set by initialize from registration or login, reset to null when login fails, and read by
	 * authorize for every authenticated request.
	 */
	private String token;
	private Client client = null;
	private WebTarget authTarget = null;
	private WebTarget hubTarget = null;
	/**
	 * The six version fields are filled by fetchVersions; a server that does not answer 200 leaves
	 * -1, an empty string and the epoch date.
	 */
	private int hubApiVersion;
	private String hubServerVersion;
	private Date hubServerBuildDate;
	private int authApiVersion;
	private String authServerVersion;
	private Date authServerBuildDate;

	private static final boolean useAlternativeSend = false; 

	/**
	 * Creates and initializes the sender session.
	 * @param configuration Sender configuration. 
	 * @param serverId Identification of the server (null means default server).
	 */
	public DefaultSenderSession(ISenderConfiguration configuration, String serverId) throws Exception {
		
		// Checked before any network traffic, so a null configuration fails without contacting the
		// catalog.
		if (configuration == null) throw new IllegalArgumentException("Sender configuration cannot be null");
		sync = new Object();
		// A null server id costs an extra catalog request before the server lookup.
		if (serverId == null) serverId = fetchDefaultServerId();
		this.serverId = serverId;
		// Must run before initialize, because the auth and hub targets are built from the URIs
		// this call sets.
		queryServer();
				
		// Credentials are stored per server id; a null sender id makes initialize register a new
		// account instead of logging in.
		senderId = configuration.getUserId(serverId);
		password = configuration.getUserPassword(serverId);
		initialize(configuration);
		
	}
	
	@Override
	public String getSenderId() {
		return senderId;
	}
	
	@Override
	public PublicKey getReceiverPublicKey(String receiverId) throws Exception {
		// The receiver id is appended directly to the path, and the key is requested as plain
		// text.
		Invocation.Builder rq = getAuthTarget().path("/accounts/" + receiverId + "/publicKey").request(MediaType.TEXT_PLAIN_TYPE);
		authorize(rq);
		Response result = rq.get();
		// Only 200 is parsed; any other status is logged as a warning and raised as a plain
		// Exception carrying the reason phrase.
		if (result.getStatus() == Response.Status.OK.getStatusCode()) {
			String key = result.readEntity(String.class);
			return KeyTools.parsePublicKeyString(key);				
		}
		else {
			LOGGER.warn("[getReceiverPublicKey] Error: {}",result.getStatusInfo().getReasonPhrase());
			throw new Exception("[getReceiverPublicKey] Error: " + result.getStatusInfo().getReasonPhrase());
		}
	}
	
	@Override
	public ReceiverAccountBaseInfoBean getReceiverAccountInfo(String receiverId) throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/accounts/receiver/" + receiverId + "/info").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.get();
		// 401, 500 and any other non-200 status all raise ErrUncontinuableState and differ only in
		// the message.
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(ReceiverAccountBaseInfoBean.class);				
			case 401:
				throw new ErrUncontinuableState("[getReceiverAccountInfo] Error: not logged in");
			case 500:
				throw new ErrUncontinuableState("[getReceiverAccountInfo] Error: unexpected server error");
			default:
				throw new ErrUncontinuableState("[getReceiverAccountInfo] Unknown Error: " + result.getStatusInfo());
		}			
	}
	
	/**
	 * Returns the session token.
	 * @return Session token.
	 */
	public String getToken() {
		// Null before initialize succeeds and after a failed login.
		return token;
	}
	
	@Override
	public SenderAccountFullInfoBean getSenderAccountInfo() throws Exception {
		Invocation.Builder rq = getAuthTarget().path("/accounts/sender/info").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(SenderAccountFullInfoBean.class);				
			case 401:
				throw new ErrUncontinuableState("[getSenderAccountInfo] Error: not logged in");
			case 500:
				throw new ErrUncontinuableState("[getSenderAccountInfo] Error: unexpected server error");
			default:
				throw new ErrUncontinuableState("[getSenderAccountInfo] Unknown Error: " + result.getStatusInfo());
		}			
	}	
	
	@Override
	public void deleteSender(boolean blocked) throws Exception {
		// A DELETE on the auth server for the sender behind the current token; failures raise a
		// plain Exception rather than ErrUncontinuableState.
		Invocation.Builder rq = getAuthTarget().path("/accounts/removeSender").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.delete();
		switch(result.getStatus()) {
			case 200:
				return;
			case 401:
				throw new Exception("[deleteSender] Error: not logged in");
			case 500:
				throw new Exception("[deleteSender] Error: unexpected server error");
			default:
				throw new Exception("[deleteSender] Unknown Error: " + result.getStatusInfo());
		}			
	}
	
	@Override
	public void validateSession() throws Exception {
		// Any non-200 answer, including a server error, is reported as ErrUnauthorized.
		Invocation.Builder rq = getAuthTarget().path("/login/validate").request();
		authorize(rq);
		Response result = rq.get();	
		if (result.getStatus() == Response.Status.OK.getStatusCode()) return;
		throw new ErrUnauthorized("[validateSession] Error: " + result.getStatusInfo().getReasonPhrase());
	}
	
	@Override
	public void sendFile(String transferRequestId, String mimeType, long documentSize, String senderNote, File file)
			throws Exception {
		// Passes a null file name through to the metadata bean.
		sendFile(transferRequestId, mimeType, documentSize, senderNote, null, file);
	}

	@Override
	public void sendFile(String transferRequestId, String mimeType, long documentSize, String senderNote, String fileName, File file)
			throws Exception {
		// The metadata goes out as the JSON form field "data" next to the binary part "uploadFile"
		// in the same multipart request.
		UploadFileBean fileMetaData = new UploadFileBean(mimeType, documentSize, senderNote, fileName);
		FileDataBodyPart filePart = new FileDataBodyPart("uploadFile", file, MediaType.APPLICATION_OCTET_STREAM_TYPE);
		
		// try-with-resources closes the multipart once the response has been handled, on success
		// or on an exception.
		try(FormDataMultiPart multipart = new FormDataMultiPart()) {
			multipart
				.field("data", fileMetaData, MediaType.APPLICATION_JSON_TYPE)
				.bodyPart(filePart);
	
			Invocation.Builder rq = getHubTarget().path("/transfers/" + transferRequestId).request(MediaType.APPLICATION_JSON_TYPE);
			authorize(rq);
			// Uses the multipart's own media type, so the entity is written as multipart form
			// data.
			Response result = rq.post(Entity.entity(multipart, multipart.getMediaType()));
			switch(result.getStatus()) {
				case 200:
					break;					
				case 401:
					throw new Exception("[sendFile] Error: not logged in");
				case 404:
					throw new Exception("[sendFile] Error: Transfer Request not found");
				// 406 and 412 both report the same limit-exceeded message.
				case 406:
					throw new Exception("[sendFile] Error: Limit exceeded");
				case 412:
					throw new Exception("[sendFile] Error: Limit exceeded");
				case 500:
					throw new Exception("[sendFile] Error: unexpected server error");
				default:
					throw new Exception("[sendFile] Unknown Error: " + result.getStatusInfo());
			}			
		}
	}

	@Override
	public long prepareDocumentZip(PublicKey publicKey, File zipFile, String metaData, File... files)
			throws Exception {
		// Registers Bouncy Castle once per JVM when absent; every getInstance call below names the
		// "BC" provider and would fail without it.
		if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());		
		byte[] key, iv, content;
		long bytesTotal = 0L;
		SecureRandom random = new SecureRandom();
		KeyGenerator aesKeyGen = KeyGenerator.getInstance(SYM_ALG, "BC");
		// A new 128-bit key is generated on each call, so every package has its own content key.
		aesKeyGen.init(SYM_KEY_LENGTH);
		SecretKey aesKey = aesKeyGen.generateKey();
		Cipher rsaEncryptCipher = Cipher.getInstance("RSA/None/OAEPWithSHA1AndMGF1Padding", "BC");
		rsaEncryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// Only the wrapped key leaves this method; the receiver needs the matching RSA private key
		// to recover the AES key and decrypt the other entries.
		key = rsaEncryptCipher.doFinal(aesKey.getEncoded());			
		try (
			FileOutputStream fos = new FileOutputStream(zipFile);
			ZipOutputStream zos = new ZipOutputStream(fos);
		) {
			// Add key entry
			zos.putNextEntry(new ZipEntry(KEY_ENTRY_NAME));
			// The wrapped key is stored as Base64 text and is always the first entry.
			zos.write(Base64.encode(key));
			zos.closeEntry();
			// Add metadata entry
			if (hasText(metaData)) {
				iv = new byte[SYM_IV_LENGTH];
				// A fresh random IV per entry means no two entries share an IV under the same key.
				random.nextBytes(iv);
				IvParameterSpec ivspec = new IvParameterSpec(iv);
				Cipher aesEncryptCipher = Cipher.getInstance(SYM_ALG_MODE_PADDING, "BC");
				aesEncryptCipher.init(Cipher.ENCRYPT_MODE, aesKey, ivspec);
				// Metadata is already in memory, so it is encoded as UTF-8 and encrypted in a
				// single doFinal.
				content = aesEncryptCipher.doFinal(metaData.getBytes("UTF-8"));
				zos.putNextEntry(new ZipEntry(METADATA_ENTRY_NAME));
				zos.write(iv);
				zos.write(content);
				zos.closeEntry();				
			}
			// With null files the zip holds only the key entry and, when given, the metadata
			// entry, and the method returns 0.
			if (files != null) {
				for (File file : files) {
					// Sums plaintext sizes taken before encryption, not the sizes of the encrypted
					// entries.
					bytesTotal += file.length();
					// Only the bare file name is used, so two files with the same name from
					// different folders collide and ZipOutputStream throws a ZipException for the
					// duplicate entry.
					String entryName = file.getName() + ".enc";
					iv = new byte[SYM_IV_LENGTH];
					random.nextBytes(iv);
					IvParameterSpec ivspec = new IvParameterSpec(iv);
					Cipher aesEncryptCipher = Cipher.getInstance(SYM_ALG_MODE_PADDING, "BC");
					aesEncryptCipher.init(Cipher.ENCRYPT_MODE, aesKey, ivspec);
					zos.putNextEntry(new ZipEntry(entryName));
					zos.write(iv);
					try (
						FileInputStream fin = new FileInputStream(file);
					) {
						int count;
						byte[] buffer = new byte[BUFSIZE];
						byte[] outbuf;
						while ((count = fin.read(buffer)) != -1) {
							// update can return null or nothing when less than a full block is
							// buffered, which is why the result is checked before writing.
							outbuf = aesEncryptCipher.update(buffer, 0, count);
							if (outbuf != null) {
								zos.write(outbuf);							
							}
						}
			            // doFinal emits the buffered tail plus PKCS5 padding; for example, a
			            // 20000-byte file is an exact multiple of 16, so a full padding block is
			            // added and 20016 ciphertext bytes follow the IV.
			            outbuf = aesEncryptCipher.doFinal();
			            if (outbuf != null) {
			                zos.write(outbuf);
			            }
					}
					zos.closeEntry();
				}
			}
		}
		// Integer division truncates: files totalling 1500 bytes report 1, and 1000 bytes report
		// 0.
		return bytesTotal / 1024;
	}
	
	@Override
	public int getHubServerApiVersion() {
		// These getters return the values cached by fetchVersions at construction; they send no
		// request.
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
	public TransferRequestBean getTransferRequest(String transferRequestId) throws Exception {
		// Unlike the other 500 branches, this one reads the response body into the message.
		Invocation.Builder rq = getHubTarget().path("/transfers/" + transferRequestId).request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(TransferRequestBean.class);
			case 401:
				throw new Exception("[getTransferRequest] Error: not logged in");
			case 500:
				throw new Exception("[getTransferRequest] Error: unexpected server error - " + result.readEntity(String.class));
			default:
				throw new Exception("[getTransferRequest] Unknown Error: " + result.getStatusInfo());
		}			
	}	
	
	@Override
	public byte[] getReceiverLogo(String receiverId) throws Exception {
		// A 404 returns null, meaning the receiver has no logo, so callers must handle null
		// instead of catching an exception.
		Invocation.Builder rq = getAuthTarget().path("/accounts/" + receiverId + "/logo").request();
		authorize(rq);
		Response result = rq.get();
		switch(result.getStatus()) {
			case 200:
				return result.readEntity(byte[].class);
			case 401:
				throw new ErrUncontinuableState("[getReceiverLogo] Error: " + result.getStatusInfo());
			case 404:
				return null;
			case 500:
				throw new ErrUncontinuableState("[getReceiverLogo] Error: " + result.getStatusInfo());
			default:
				throw new ErrUncontinuableState("[getReceiverLogo] Error: " + result.getStatusInfo());
		}		
	}

	@Override
	public List<ResourceBean> getTranslations(ResourceRequestBean request) throws Exception {
		Invocation.Builder rq = getHubTarget().path("/resources/translate").request(MediaType.APPLICATION_JSON_TYPE);
		authorize(rq);
		Response result = rq.post(Entity.entity(request, MediaType.APPLICATION_JSON_TYPE));
		switch(result.getStatus()) {
			case 200:
				// The anonymous GenericType subclass keeps the List<ResourceBean> element type at
				// runtime so the JSON array can be deserialized.
				return result.readEntity(new GenericType<List<ResourceBean>>() {});
			case 401:
				throw new ErrUncontinuableState("[getTranslations] Not Authorized: " + result.getStatusInfo().getReasonPhrase());
			case 500:
				throw new ErrUncontinuableState("[getTranslations] Error: " + result.getStatusInfo().getReasonPhrase());
			default:
				throw new ErrUncontinuableState("[getTranslations] Error: " + result.getStatusInfo().getReasonPhrase());
		}		
	}
	
	private void initialize(ISenderConfiguration configuration) throws Exception {
		// Runs before registration or login; a non-200 version answer does not stop the session,
		// it only stores sentinel values.
		fetchVersions();
		// Decides between registration and login from the id read from the configuration.
		if (senderId == null) {
			// Sender is unknown, register as a new sender.
			// This also logs you in, so no need to do the following login().
			RegisterSenderBean senderRegistration = new RegisterSenderBean();
			// The password is generated locally and sent with the registration.
			senderRegistration.setPassword(DefaultReceiverSession.generatePassword());
			senderRegistration.setClientType(SenderType.WEB.getSenderTypeValue());
			senderRegistration.setPushToken(null);
			IdTokenBean senderInfo = registerSender(senderRegistration);
			senderId = senderInfo.getId();
			// The server returns only id and token, so the password is taken back from the
			// registration bean.
			password = senderRegistration.getPassword();
			// Updates the configuration with the new ID and Password
			configuration.saveUserId(serverId, senderId);
			// Saving both values lets the next session with this configuration log in instead of
			// registering another account.
			configuration.saveUserPassword(serverId, password);
			// Updates the session token (used to authorize the remaining calls)
			token = senderInfo.getToken();
		}
		else {
			// Sender is known, sign in.
			try {
				// On failure the token is cleared and the exception rethrown, so the constructor
				// fails rather than leave a half-logged-in session.
				token = login(senderId, password);
			}
			catch (Exception e) {
				token = null;
				throw e;
			}						
		}
	}

	/**
	 * Registers a new sender account.
	 * @param senderRegistration Registration data.
	 * @return Id and session token of the new sender.
	 * @throws ErrUncontinuableState
	 */
	private IdTokenBean registerSender(RegisterSenderBean senderRegistration) throws ErrUncontinuableState {
		// Registration is posted without an Authorization header, since no token exists yet.
		Response rsp = getAuthTarget().path("/accounts/registerSender")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.post(Entity.entity(senderRegistration, MediaType.APPLICATION_JSON_TYPE));
		// fromStatusCode returns null for codes outside the enum; checking this first keeps the
		// enum switch from throwing a NullPointerException.
		Response.Status status = Response.Status.fromStatusCode(rsp.getStatus());
		if (status == null) {
			throw new ErrUncontinuableState("[RegisterSender] Error: " + rsp.getStatusInfo());
		}
		switch(status) {
		case OK:
			return rsp.readEntity(IdTokenBean.class); 
		case INTERNAL_SERVER_ERROR:
           	throw new ErrUncontinuableState("[RegisterSender] Error: " + rsp.getStatusInfo());
		default:
           	throw new ErrUncontinuableState("[RegisterSender] Error: " + rsp.getStatusInfo());
		}
	}
	
	/**
	 * Logs the sender in.
	 * @param senderId Sender id.
	 * @param password Sender password.
	 * @return Session token.
	 * @throws ErrUncontinuableState
	 * @throws ErrUnauthorized
	 */
	private String login(String senderId, String password) throws ErrUncontinuableState, ErrUnauthorized {
		LoginRequestBean rq = new LoginRequestBean(senderId, password);
		Response rsp = getAuthTarget().path("/login")
				.request(MediaType.APPLICATION_JSON_TYPE)
				.post(Entity.entity(rq, MediaType.APPLICATION_JSON_TYPE));
		// 401 and 423 raise ErrUnauthorized, while 426 and every other non-200 status raise
		// ErrUncontinuableState.
		switch(rsp.getStatus()) {
		case 200:  /* OK */
			LoginResponseBean rspBean = rsp.readEntity(LoginResponseBean.class);
			return rspBean.getToken();
		case 401:  /* Unauthorized */
			throw new ErrUnauthorized("[Senderlogin] Unauthorized: worng id/password");
		case 423:  /* Locked */
			throw new ErrUnauthorized("[Senderlogin] Error: Account has been deleted");
		case 426:  /* upgrade required */
			throw new ErrUncontinuableState("[Senderlogin] Error: Account is not yet activated");
		default:
           	throw new ErrUncontinuableState("[Senderlogin] Unknown Error: " + rsp.getStatusInfo());
		}
	}

	/**
	 * Queries the auth server first and then the hub, each through its cached target.
	 */
	private void fetchVersions() {
		Response rsp = getAuthTarget().path("/version").request(MediaType.APPLICATION_JSON_TYPE).get();
		if (rsp.getStatus() == 200) {
			ServerVersionBean vinfo = rsp.readEntity(ServerVersionBean.class);
			authApiVersion = vinfo.getApiVersion();
			authServerVersion = vinfo.getServerVersion();
			authServerBuildDate = vinfo.getBuildTime();
		}
		else {
			authApiVersion = -1;
			authServerVersion = "";
			authServerBuildDate = new Date(0L); 
		}
		rsp = getHubTarget().path("/version").request(MediaType.APPLICATION_JSON_TYPE).get();
		if (rsp.getStatus() == 200) {
			ServerVersionBean vinfo = rsp.readEntity(ServerVersionBean.class);
			hubApiVersion = vinfo.getApiVersion();
			hubServerVersion = vinfo.getServerVersion();
			hubServerBuildDate = vinfo.getBuildTime();
		}
		else {
			hubApiVersion = -1;
			hubServerVersion = "";
			hubServerBuildDate = new Date(0L); 
		}
	}	
	
	private WebTarget getAuthTarget() {		
		// The lock is held only while reading and storing the field; the target itself is built
		// outside it.
		synchronized(sync) {
			if (authTarget != null) return authTarget;			
		}
		WebTarget target = getClient().target(authUri);
		synchronized(sync) {
			authTarget = target;			
		}
		// Returns the stored field rather than the local value.
		return authTarget;
	}
	
	private WebTarget getHubTarget() {		
		synchronized(sync) {
			if (hubTarget != null) return hubTarget;			
		}
		WebTarget target = getClient().target(hubUri);
		synchronized(sync) {
			hubTarget = target;			
		}
		return hubTarget;
	}
	
	private Client getClient() {
		synchronized(sync) {
			if (client != null) return client;			
		}
		// MOXy handles JSON binding of the beans, and MultiPartFeature is needed for the form-data
		// uploads.
		ClientConfig configuration = new ClientConfig(MOXyJsonProvider.class, MultiPartFeature.class);
		Client temp = ClientBuilder.newClient(configuration);
		synchronized(sync) {
			client = temp;			
		}
		return client;
	}		

	/**
	 * Adds the bearer Authorization header with the session token to the request.
	 * @param builder Request builder.
	 * @return the same builder for fluent code.
	 */
	private Invocation.Builder authorize(Invocation.Builder builder) {
		// Reads the current token through getToken, so requests built after a later login carry
		// the new token.
		return builder.header("Authorization", "Bearer " + getToken());
	}
	
	private static boolean hasText(String source) {
		if (source != null) {
			// Trimming makes whitespace-only input count as empty, for example "  " gives false.
			return source.trim().length() > 0;
		}
		return false;
	}

	// alternative sending of file
	private void sendFileWithHeaders(String transferId, String mimeType, long documentSizeKb, 
					 String senderNote, String fileName, File file) throws Exception {
		// Same upload as sendFile, but metadata travels as HTTP headers to the /send path and the
		// body holds only the file part.
		FileDataBodyPart filePart = new FileDataBodyPart("uploadFile", file, MediaType.APPLICATION_OCTET_STREAM_TYPE);
		
		try (FormDataMultiPart multipart = new FormDataMultiPart()) {
			Invocation.Builder rq = getHubTarget().path("/transfers/" + transferId + "/send").request(MediaType.APPLICATION_JSON_TYPE);
			// metadata
			if (hasText(mimeType)) rq.header("mimeType", mimeType);
			rq.header("documentSizeKb", Long.toString(documentSizeKb));
			if (hasText(senderNote)) rq.header("senderNote", senderNote);
			if (hasText(fileName)) rq.header("fileName", fileName);
			// authentication
			authorize(rq);
			
			multipart.bodyPart(filePart);
			
			Response result = rq.post(Entity.entity(multipart, multipart.getMediaType()));
			switch(result.getStatus()) {
				case 200:
					break;					
				case 401:
					throw new Exception("[sendFile2] Error: not logged in");
				case 404:
					throw new Exception("[sendFile2] Error: Transfer Request not found");
				case 406:
					throw new Exception("[sendFile2] Error: Limit exceeded");
				case 412:
					throw new Exception("[sendFile2] Error: Limit exceeded");
				case 500:
					throw new Exception("[sendFile2] Error: unexpected server error");
				default:
					throw new Exception("[sendFile2] Unknown Error: " + result.getStatusInfo());
			}			
		}
	}
	
	/* query first step */
	private String fetchDefaultServerId() throws ErrCatalogServerUnreachable {
		// The catalog base comes from the system property jreceiver.catalog.url when set,
		// otherwise from the built-in default.
		Response rsp = getClient()
				.target(System.getProperty("jreceiver.catalog.url", "https://directory.docrelay.example"))
				.path("/query/default/id")
				.request(MediaType.TEXT_PLAIN)
				.get();
		
		if (rsp.getStatus() == 200) {
			// The response body is returned as the server id exactly as sent.
			return rsp.readEntity(String.class);
		}
		else {
				LOGGER.error("Failed to get Id of the default server {} - {}", rsp.getStatusInfo().getStatusCode(), rsp.getStatusInfo().getReasonPhrase());
		}
		// Reached on any non-200 status, after the error has been logged.
		throw new ErrCatalogServerUnreachable("Failed to get Id of the default server - " + rsp.getStatus() + ": " + rsp.getStatusInfo().getReasonPhrase());
	}
	
	/* query second step */
	private void queryServer() throws URISyntaxException, ErrCatalogServerUnreachable {
		
		// Looks up the server chosen in the constructor, so serverId must already be set.
		Response rsp = getClient()
				.target(System.getProperty("jreceiver.catalog.url", "https://directory.docrelay.example"))
				.path("/query/server/" + serverId)
				.request(MediaType.APPLICATION_JSON_TYPE)
				.get();
		
		switch (rsp.getStatus()) {
		case 200:
			ServerQueryResponseBean serverInfo = rsp.readEntity(ServerQueryResponseBean.class);
			
			Date expireTime = serverInfo.getExpireTime();
			Date now = new Date();
			// An expiry already in the past is replaced by one hour from now, with a warning
			// logged.
			if (now.after(expireTime)) {
				LOGGER.warn("Expiration time is earlier then current time, ignoring...");
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.HOUR_OF_DAY, 1);
				expireTime = cal.getTime(); 
			}
			
			// The URIs are written under the same lock the target getters use.
			synchronized (sync) {
				authUri = new URI(serverInfo.getAuthServer());
				hubUri = new URI(serverInfo.getHubServer());
				// The break inside the synchronized block leaves the switch, so a 200 answer does
				// not fall through to the 404 branch.
				break;
			}
		case 404:
			LOGGER.error("Server with given ServerId is not registered or is not active");
			throw new ErrCatalogServerUnreachable("Server instance identified by serverId is not registered or is not active");
		default:
			LOGGER.error("Error querying server instance - {}: {}",rsp.getStatusInfo().getStatusCode(), rsp.getStatusInfo().getReasonPhrase());
			// Any status other than 200 or 404 is logged and raised as ErrCatalogServerUnreachable
			// with its code and reason.
			throw new ErrCatalogServerUnreachable("Error querying server instance - " + rsp.getStatusInfo().getStatusCode() + ": " + rsp.getStatusInfo().getReasonPhrase());
		}
	}	
	
	@Override
	public String getServerId() {
		return serverId;
	}

	
}
