/*
 * Runs the client side of an SSH-2 connection: it opens a socket through a pluggable factory,
 * swaps version lines, and drives the first key exchange and user authentication with blocking
 * reads. It then hands the socket to an NioManager, which calls back into the inner reader and
 * writer classes whenever data can move. Incoming messages pass through SocketChannelReader into
 * dispatchMessage, which routes them by category to transport, key-exchange or channel handlers.
 * Outgoing messages go through SocketChannelWriter, which encodes them and queues any bytes the
 * socket cannot take yet. A state field guarded by the session's monitor moves from disconnected
 * to connecting, connected, disconnecting and back, and the configuration setters refuse to run
 * unless the session is disconnected. Rekeying keeps the first exchange hash as session id and
 * holds back ordinary outgoing messages until new keys are installed; closing waits until
 * channels, queued output and scheduled tasks have drained.
 */
package com.meldavex.ssh.client;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.hostauth.HostCertificateVerificationException;
import com.meldavex.ssh.client.hostauth.HostCertificateVerifier;
import com.meldavex.ssh.client.hostauth.HostKeyVerificationException;
import com.meldavex.ssh.client.hostauth.HostKeyVerifier;
import com.meldavex.ssh.client.kex.KeyExchange;
import com.meldavex.ssh.client.userauth.UserAuth;
import com.meldavex.ssh.client.userauth.UserAuthGssapi;
import com.meldavex.ssh.client.userauth.UserAuthKeyboardInteractive;
import com.meldavex.ssh.client.userauth.UserAuthListener;
import com.meldavex.ssh.client.userauth.UserAuthNone;
import com.meldavex.ssh.client.userauth.UserAuthPassword;
import com.meldavex.ssh.client.userauth.UserAuthPublicKey;
import com.meldavex.ssh.client.userauth.UserAuthToken;
import com.meldavex.ssh.compression.Compression;
import com.meldavex.ssh.compression.ZlibCompression;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.InvalidAlgorithmException;
import com.meldavex.ssh.exception.InvalidHostCertificateException;
import com.meldavex.ssh.exception.InvalidHostKeyException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.exception.RemoteDisconnectException;
import com.meldavex.ssh.identity.IdentityRepository;
import com.meldavex.ssh.log.Logger;
import com.meldavex.ssh.log.PrintStreamLogger;
import com.meldavex.ssh.message.DebugMessage;
import com.meldavex.ssh.message.DisconnectMessage;
import com.meldavex.ssh.message.IgnoreMessage;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.MessageParser;
import com.meldavex.ssh.message.MessageReader;
import com.meldavex.ssh.message.MessageWriter;
import com.meldavex.ssh.message.ServiceRequestMessage;
import com.meldavex.ssh.message.channel.ChannelMessage;
import com.meldavex.ssh.message.channel.ChannelOpenFailureMessage;
import com.meldavex.ssh.message.channel.ChannelOpenMessage;
import com.meldavex.ssh.message.kex.KexInitMessage;
import com.meldavex.ssh.message.kex.NewKeysMessage;
import com.meldavex.ssh.security.AlgorithmFactory;
import com.meldavex.ssh.security.CipherAlgorithm;
import com.meldavex.ssh.security.HMacAlgorithm;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.security.SshCertificate;
import com.meldavex.ssh.security.SshPublicKey;
import com.meldavex.ssh.security.jce.DefaultAlgorithmFactory;
import com.meldavex.ssh.util.BufferUtils;
import com.meldavex.ssh.util.LocalizedMsg;
import com.meldavex.ssh.util.Pk_RXSSH;
import com.meldavex.ssh.util.ResourceUtils;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Session
{
    /**
     * One pool shared by every session in the JVM and by the channels they create, built with 1024
     * * 64 = 65536. The writer borrows from it to hold bytes the socket could not take and returns
     * buffers once they are fully sent.
     */
    private static final ByteBufferPool byteBufferPool = new ByteBufferPool((1024 * 64));
    /**
     * Whitelist that setServerHostKeyAlgorithms checks names against. It is wider than the default
     * offer list below because it also holds the x509v3 names, so those can be enabled but are not
     * offered unless configured.
     */
    private static final String[] ALL_SERVER_HOST_KEY_ALGORITHMS = {
        "ecdsa-sha2-nistp521","ecdsa-sha2-nistp384","ecdsa-sha2-nistp256","rsa-sha2-512",
        "rsa-sha2-256","ssh-rsa-sha2-256@meldavex.com", "ssh-rsa",
        "ssh-dss", "x509v3-rsa2048-sha256", "x509v3-ssh-rsa",
        "x509v3-ssh-dss", "x509v3-sign-rsa","x509v3-sign-dss"
    };
    /**
     * Shared by all instances and only read and advanced inside the synchronized createSessionNum,
     * so each session gets a distinct number starting at 1, used only in log lines and task
     * descriptions.
     */
    private static int nextSessionNum = 1;

    private static synchronized int createSessionNum()
    {
        return nextSessionNum++;
    }

    /**
     * Comma-separated preference list sent as-is in our key-exchange init message for both
     * directions; the setters below replace it only while disconnected, after the algorithm
     * factory has validated the new list.
     */
    private String cipherAlgorithms = "aes128-ctr,aes128-cbc,aes192-ctr,aes192-cbc,aes256-ctr,aes256-cbc,3des-ctr,3des-cbc,blowfish-ctr,blowfish-cbc,arcfour,arcfour128,arcfour256";
    private String compressionAlgorithms = "none";
    /**
     * setMacAlgorithms may rewrite this list so that the hmac-sha256 and hmac-sha512 names always
     * travel with their hmac-sha2 aliases.
     */
    private String macAlgorithms = "hmac-sha256,hmac-sha2-256,hmac-sha1,hmac-ripemd160,hmac-sha1-96,hmac-md5,hmac-md5-96,hmac-sha512,hmac-sha2-512,";
    private String keyExchangeAlgorithms = "diffie-hellman-group-exchange-sha256,diffie-hellman-group-exchange-sha1,diffie-hellman-group14-sha1,diffie-hellman-group1-sha1,ecdh-sha2-nistp256,ecdh-sha2-nistp384,ecdh-sha2-nistp521";
    /**
     * Order here decides the order in which doUserAuth tries methods. The trailing comma adds no
     * empty entry because String.split drops trailing empty strings.
     */
    private String userAuthMethods = "secure-token@meldavex.com,publickey,keyboard-interactive,password,";
    private String serverHostKeyAlgorithms = "ecdsa-sha2-nistp521,ecdsa-sha2-nistp384,ecdsa-sha2-nistp256,rsa-sha2-512,rsa-sha2-256,ssh-rsa-sha2-256@meldavex.com,ssh-rsa,ssh-dss";
    private Logger logger = new PrintStreamLogger(System.err, 0);
    /**
     * A value of -1, or any value that is not positive, leaves the socket's own buffer size
     * untouched; connect applies only positive values.
     */
    private int socketSendBufferSize = -1;
    private int socketReceiveBufferSize = -1;
    /**
     * When the matching verifier is null, doHostAuth rejects every host key or certificate of that
     * kind, so a connection cannot complete without one.
     */
    private HostKeyVerifier hostKeyVerifier;
    private HostCertificateVerifier hostCertVerifier;
    private String host;
    private int port;
    private String username;
    private InetAddress localAddress;

    // One of the Pk_RXSSH SESSION_STATE_ constants
    private int state = Pk_RXSSH.SESSION_STATE_DISCONNECTED;
    private boolean tcpNoDelay = false;
    private String c2sCipherAlgorithm = null;
    private String s2cCipherAlgorithm = null;
    private String c2sMacAlgorithm = null;
    private String s2cMacAlgorithm = null;
    private String c2sCompressionAlgorithm = null;
    private String s2cCompressionAlgorithm = null;
    private String keyExchangeAlgorithm = null;
    private String hostKeyAlgorithm = null;
    /**
     * Counts completed key installations, the first one included, so it is 1 right after connect
     * and grows with each rekey; a full close resets it to 0.
     */
    private int rekeyCount = 0;
    /**
     * Becomes true once delayed zlib compression has been switched on after authentication, and is
     * passed to the algorithm factory on every later key update.
     */
    private boolean afterUserAuth = false;
    /**
     * Version lines without their line ending, V_C built in the constructor and V_S read from the
     * server; both feed KeyExchange.create for the exchange hash.
     */
    private byte[] V_C;
    private byte[] V_S;
    /**
     * Non-null while a disconnect has been requested; setState schedules it on the NIO manager
     * when the session reaches connected, covering a request made while still connecting.
     */
    private DisconnectTaskImpl disconnectTask;

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final List userAuthListeners = new ArrayList();
    /**
     * Never null: setSocketFactory substitutes a DefaultSocketFactory when given null.
     */
    private ISocketFactory mSocketFactory = new DefaultSocketFactory();

    private final int sessionNum = createSessionNum();
    /**
     * Set as soon as either side sends or receives a disconnect, so sendDisconnect writes at most
     * one per connection and close does not add a second one; cleared only in the full reset at
     * the end of close.
     */
    private boolean disconnectSentOrReceived;
    private NioManager nioManager;
    private SocketChannel socketChannel;
    private SocketChannelReader socketChannelReader;
    private SocketChannelWriter socketChannelWriter;
    /**
     * Raw payloads of our and the server's key-exchange init messages, kept because the key
     * exchange must hash both; I_C is refreshed every time sendKeyInit runs.
     */
    private byte[] I_C;
    private byte[] I_S;
    /**
     * True from sending our key-exchange init until the new keys are in place; while it is true
     * and the session is connected, ordinary outgoing messages are parked in pendingMessages.
     */
    private boolean exchangingKeys = false;
    private KeyExchange keyExchange;
    /**
     * Messages held back during a rekey; it exists only while exchangingKeys is true on a
     * connected session and is null otherwise.
     */
    private List pendingMessages;
    /**
     * The last host key that passed verification; doHostAuth compares against it so that a rekey
     * presenting the same key does not consult the verifier again.
     */
    private SshPublicKey hostPublicKey;
    /**
     * Copy of the first exchange hash; updateKeys fills it only when null, so it stays the same
     * across rekeys and is handed to public-key and GSSAPI authentication.
     */
    private byte[] sessionId;
    /**
     * Synchronized because channels are added, removed and looked up both from application threads
     * and from the NIO manager's callbacks.
     */
    private final List channels = Collections.synchronizedList(new ArrayList());
    /**
     * Active X11 forwarding records; an incoming x11 channel is accepted only while this list is
     * non-empty.
     */
    private final List xforwards = new ArrayList();
    private final Locale mLocale;
    private final AlgorithmFactory algorithmFactory;

    /**
     * Handed to KeyExchange and UserAuth objects. Each call reads the reader and writer fields at
     * call time, so it follows whatever objects the session holds then, including null after a
     * disconnect.
     */
    private final SessionIO io = new SessionIO()
    {
        public void writeMessage(Message message) throws LocalDisconnectException
        {
            socketChannelWriter.write(message);
        }

        public Message readMessage() throws DisconnectException
        {
            return socketChannelReader.read();
        }
    };

    /**
     * Uses English messages and a DefaultAlgorithmFactory built with false; the version text is
     * appended to "SSH-2.0-" to form the client version line.
     */
    public Session(String softwareVersion)
    {
        this(softwareVersion, Locale.ENGLISH, new DefaultAlgorithmFactory(false));
    }

    /**
     * The locale is used for resource-based strings such as DisconnectTaskImpl.toString; the
     * client version is fixed here and cannot be changed later because its setter is private.
     */
    public Session(String softwareVersion, Locale locale, AlgorithmFactory algorithmFactory)
    {
        mLocale = locale;
        this.algorithmFactory = algorithmFactory;
        setClientVersion(Message.convertToBytes("SSH-2.0-" + softwareVersion));
    }

    public void addSessionListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removeSessionListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public synchronized String getCipherAlgorithms()
    {
        return cipherAlgorithms;
    }

    /**
     * Validation happens before assignment, so an invalid list throws InvalidAlgorithmException
     * and leaves the previous list in place.
     */
    public synchronized void setCipherAlgorithms(String cipherList) throws InvalidAlgorithmException
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        algorithmFactory.validateCipherAlgorithmList(cipherList);

        cipherAlgorithms = cipherList;
    }

    public boolean isTcpNoDelay()
    {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(boolean value)
    {
        tcpNoDelay = value;
    }

    public synchronized String getMacAlgorithms()
    {
        return macAlgorithms;
    }

    /**
     * Both the state check and the factory validation run before any rewriting, and the stored
     * list may differ from the argument, so getMacAlgorithms can return more names than were
     * passed in.
     */
    public synchronized void setMacAlgorithms(String macList) throws InvalidAlgorithmException
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        algorithmFactory.validateHMacAlgorithmList(macList);

        //make sure that hmac-sha2-256 is offered along with hmac-sha256
        String hmac = macList;
        // Example: "hmac-sha256,hmac-md5" becomes "hmac-sha256,hmac-sha2-256,hmac-md5". A list
        // that already holds hmac-sha2-256 is left as it is, so the alias never appears twice.
        if(hmac.indexOf("hmac-sha256") != -1 && hmac.indexOf("hmac-sha2-256") == -1)
        {
            hmac = hmac.replaceFirst("hmac-sha256", "hmac-sha256,hmac-sha2-256"); 
        }
        //make sure that hmac-sha2-512 is offered along with hmac-sha512
        if(hmac.indexOf("hmac-sha512") != -1 && hmac.indexOf("hmac-sha2-512") == -1)
        {
            hmac = hmac.replaceFirst("hmac-sha512", "hmac-sha512,hmac-sha2-512"); 
        }
        macAlgorithms = hmac;
    }

    public synchronized String getKeyExchangeAlgorithms()
    {
        return keyExchangeAlgorithms;
    }

    /**
     * Validation is delegated to a static KeyExchange method rather than the algorithm factory,
     * because the key exchange class decides which of these names it can run.
     */
    public synchronized void setKeyExchangeAlgorithms(String keyList) throws InvalidAlgorithmException
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        KeyExchange.validateKeyExchangeAlgorithms(keyList);

        keyExchangeAlgorithms = keyList;
    }

    public synchronized String getCompressionAlgorithms()
    {
        return compressionAlgorithms;
    }

    public synchronized void setCompressionAlgorithms(String compressionList) throws InvalidAlgorithmException
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        algorithmFactory.validateCompressionAlgorithmList(compressionList);
        compressionAlgorithms = compressionList;
    }

    public synchronized String getUserAuthMethods()
    {
        return userAuthMethods;
    }

    /**
     * Names are checked by UserAuth before storing; doUserAuth later ignores any name it has no
     * branch for.
     */
    public synchronized void setUserAuthMethods(String list) throws InvalidAlgorithmException
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        UserAuth.validateUserAuthMethods(list);
        userAuthMethods = list;
    }

    public synchronized void addUserAuthListener(UserAuthListener listener)
    {
        userAuthListeners.add(listener);
    }

    public synchronized void removeUserAuthListener(UserAuthListener listener)
    {
        userAuthListeners.remove(listener);
    }

    /**
     * Returns a snapshot array taken under the lock, so listeners added or removed while an
     * authentication is running do not change the set that attempt notifies.
     */
    private synchronized UserAuthListener[] getUserAuthListeners()
    {
        UserAuthListener[] rval = new UserAuthListener[userAuthListeners.size()];
        for(int i = 0; i < rval.length; i++)
        {
            rval[i] = (UserAuthListener)userAuthListeners.get(i);
        }
        return rval;
    }

    /**
     * Get the list of server host key algorithms which may be used.
     * @return the comma separated list of algorithm names
     */
    public synchronized String getServerHostKeyAlgorithms()
    {
        return serverHostKeyAlgorithms;
    }

    /**
     * Set the list of server host key algorithms which may be used to authenticate
     * the server.
     * @param list the comma separated list of algorithm names
     * @throws InvalidAlgorithmException thrown if any of the <code>list</code>
     * contains an unsupported algorithm name
     * @throws IllegalStateException if the session is not disconnected
     */
    public synchronized void setServerHostKeyAlgorithms(String list) throws InvalidAlgorithmException
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        // Splits the list on commas and compares each name with the whitelist; only the first
        // unknown name is reported in the exception.
        List invalidNames = AlgorithmFactory.getInvalidAlgorithmNames(Arrays.asList(list.split(",")),
                                                                      Arrays.asList(ALL_SERVER_HOST_KEY_ALGORITHMS));
        if(!invalidNames.isEmpty())
        {
            String invalidName = invalidNames.get(0).toString();
            throw new InvalidAlgorithmException(invalidName, new LocalizedMsg("com.meldavex.ssh.util.Resources", "a6", new Object[]{invalidName}));
        }
        serverHostKeyAlgorithms = list;
    }

    public synchronized Logger getLogger()
    {
        return logger;
    }

    public synchronized void setLogger(Logger log)
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        logger = log;
    }

    /**
     * Applies one value to both directions; each half checks the state, so calling this while
     * connected throws before either size changes.
     */
    public synchronized void setSocketBufferSize(int socketBufferSize)
    {
        setSocketSendBufferSize(socketBufferSize);
        setSocketReceiveBufferSize(socketBufferSize);
    }

    public synchronized void setSocketSendBufferSize(int socketBufferSize)
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        socketSendBufferSize = socketBufferSize;
    }

    public synchronized void setSocketReceiveBufferSize(int socketBufferSize)
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        socketReceiveBufferSize = socketBufferSize;
    }

    /**
     * Set the verifier used to check the server's host key. Changing
     * the host key verifier on an already connected session has no effect on that
     * session.
     * @param hostKeyVerifier The verifier to use
     * @throws IllegalStateException if the session is not disconnected
     */
    public synchronized void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier)
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        this.hostKeyVerifier = hostKeyVerifier;
    }

    /**
     * Set the verifier used to check the server's host certificate. Changing
     * the host certificate verifier on an already connected session has no effect
     * on that session.
     * @param hostCertificateVerifier The verifier to use
     * @throws IllegalStateException if the session is not disconnected
     */
    public synchronized void setHostCertificateVerifier(HostCertificateVerifier hostCertificateVerifier)
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            throw new IllegalStateException("Session is not disconnected");
        }
        this.hostCertVerifier = hostCertificateVerifier;
    }

    public synchronized String getHost()
    {
        return host;
    }

    private synchronized void setHost(String host)
    {
        this.host = host;
    }

    public synchronized int getPort()
    {
        return port;
    }

    private synchronized void setPort(int port)
    {
        this.port = port;
    }

    public synchronized String getUsername()
    {
        return username;
    }

    private synchronized void setUsername(String username)
    {
        this.username = username;
    }


    public synchronized byte[] getClientVersion()
    {
        return V_C.clone();
    }

    private synchronized void setClientVersion(byte[] clientVersion)
    {
        V_C = clientVersion;
    }

    public synchronized byte[] getServerVersion()
    {
        return V_S.clone();
    }

    private synchronized void setServerVersion(byte[] serverVersion)
    {
        V_S = serverVersion;
    }

    public synchronized String getC2SCipherAlgorithm()
    {
        return c2sCipherAlgorithm;
    }

    private synchronized void setC2SCipherAlgorithm(String c2sCipherAlgorithm)
    {
        this.c2sCipherAlgorithm = c2sCipherAlgorithm;
    }

    public synchronized String getS2CCipherAlgorithm()
    {
        return s2cCipherAlgorithm;
    }

    private synchronized void setS2CCipherAlgorithm(String s2cCipherAlgorithm)
    {
        this.s2cCipherAlgorithm = s2cCipherAlgorithm;
    }

    public synchronized String getC2SMacAlgorithm()
    {
        return c2sMacAlgorithm;
    }

    private synchronized void setC2SMacAlgorithm(String c2sMacAlgorithm)
    {
        this.c2sMacAlgorithm = c2sMacAlgorithm;
    }

    public synchronized String getS2CMacAlgorithm()
    {
        return s2cMacAlgorithm;
    }

    private synchronized void setS2CMacAlgorithm(String s2cMacAlgorithm)
    {
        this.s2cMacAlgorithm = s2cMacAlgorithm;
    }

    public synchronized String getC2SCompressionAlgorithm()
    {
        return c2sCompressionAlgorithm;
    }

    private synchronized void setC2SCompressionAlgorithm(String c2sCompressionAlgorithm)
    {
        this.c2sCompressionAlgorithm = c2sCompressionAlgorithm;
    }

    public synchronized String getS2CCompressionAlgorithm()
    {
        return s2cCompressionAlgorithm;
    }

    private synchronized void setS2CCompressionAlgorithm(String s2cCompressionAlgorithm)
    {
        this.s2cCompressionAlgorithm = s2cCompressionAlgorithm;
    }

    public synchronized String getKeyExchangeAlgorithm()
    {
        return keyExchangeAlgorithm;
    }

    private synchronized void setKeyExchangeAlgorithm(String keyExchangeAlgorithm)
    {
        this.keyExchangeAlgorithm = keyExchangeAlgorithm;
    }

    public synchronized String getHostKeyAlgorithm()
    {
        return hostKeyAlgorithm;
    }

    private synchronized void setHostKeyAlgorithm(String hostKeyAlgorithm)
    {
        this.hostKeyAlgorithm = hostKeyAlgorithm;
    }

    public synchronized int getRekeyCount()
    {
        return rekeyCount;
    }

    private synchronized void incrementRekeyCount()
    {
        rekeyCount++;
    }

    private synchronized void clearRekeyCount()
    {
        rekeyCount = 0;
    }

    /**
     * Port 22 is left out of the text. Example: username "root", host "srv", port 2222 gives
     * "root@srv:2222", and on port 22 just "root@srv".
     */
    public synchronized String getDestination()
    {
        return username + "@" + host + (port == 22 ? "" : ":" + Integer.toString(port));
    }

    public synchronized InetAddress getLocalAddress()
    {
        return localAddress;
    }

    private synchronized void setLocalAddress(InetAddress localAddress)
    {
        this.localAddress = localAddress;
    }

    public synchronized boolean isConnected()
    {
        return state == Pk_RXSSH.SESSION_STATE_CONNECTED;
    }

    public synchronized int getState()
    {
        return state;
    }

    public Locale getLocale()
    {
        return mLocale;
    }

    /**
     * Used to get the current crypto Factory
     * @return Returns the AlgorithmFactory
     */
    public AlgorithmFactory getCryptoFactory()
    {
        return algorithmFactory;
    }

    /**
     * Not synchronized and not state-checked; connect reads the factory when it starts, so a
     * change affects the next connection and later channel creation.
     */
    public void setSocketFactory(ISocketFactory socketFactory)
    {
        if(socketFactory != null)
        {
            mSocketFactory = socketFactory;
        }
        else
        {
            mSocketFactory = new DefaultSocketFactory();
        }
    }

    public ISocketFactory getSocketFactory()
    {
        return mSocketFactory;
    }

    /**
     * Does nothing when the state does not change. Otherwise notifyAll wakes any thread blocked in
     * DisconnectTaskImpl.await, and listeners get a "state" event with the old and new values.
     */
    private synchronized void setState(int state)
    {
        if(this.state != state)
        {
            int temp = this.state;
            this.state = state;
            notifyAll();
            // A disconnect requested while connecting could not be scheduled then because the NIO
            // manager did not yet exist; it is queued here once the session becomes connected.
            if(state == Pk_RXSSH.SESSION_STATE_CONNECTED && disconnectTask != null)
            {
                nioManager.addTask(disconnectTask);
            }
            firePropertyChange("state", new Integer(temp), new Integer(this.state));
        }
    }

    public int getChannelCount()
    {
        return channels.size();
    }

    /**
     * Connects to a SSH server and completes setup up the initial state of the SSH
     * protocol. The session will get user authentication information from the
     * supplied {@link UserInfo}.
     * @param username The name to use to connect to the server
     * @param host The SSH server address
     * @param port The SSH server port. The recommended value to use is 22
     * @param userInfo the object that provides user authentication information to
     * the protocol
     * @param hostKeyVerifier the verifier to use to validate the host key. To avoid
     * a Man in the Middle attack the application should use a HostKeyVerifier that
     * ensures that the host key is authentic
     * @param identityRepository the repository that provides user public and private keys
     * for supporting public key authentication
     * @throws IOException
     * @throws DisconnectException
     * @throws AlreadyConnectedException
     */
    public void connect(String username, String host, int port, UserInfo userInfo, HostKeyVerifier hostKeyVerifier, IdentityRepository identityRepository) throws IOException, DisconnectException, AlreadyConnectedException
    {
        // Setting the verifier first means a call on a session that is not disconnected fails with
        // IllegalStateException rather than AlreadyConnectedException.
        setHostKeyVerifier(hostKeyVerifier);
        connect(username, host, port, userInfo, identityRepository);
    }

    /**
     * Connects to a SSH server and completes setup up the initial state of the SSH
     * protocol. The session will get user authentication information from the
     * supplied {@link UserInfo}.
     * @param username The name to use to connect to the server
     * @param host The SSH server address
     * @param port The SSH server port. The recommended value to use is 22
     * @param userInfo the object that provides user authentication information to
     * the protocol
     * @param identityRepository the repository that provides user public and private keys
     * for supporting public key authentication
     * @throws IOException
     * @throws DisconnectException
     * @throws AlreadyConnectedException
     */
    public void connect(String username, String host, int port, UserInfo userInfo, IdentityRepository identityRepository) throws IOException, DisconnectException, AlreadyConnectedException
    {
        // Checking and claiming the connecting state under one lock stops two threads from both
        // starting a connection on the same session.
        synchronized(this)
        {
            if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED)
            {
                throw new AlreadyConnectedException();
            }
            setState(Pk_RXSSH.SESSION_STATE_CONNECTING);
        }
        try
        {
            setUsername(username);
            setHost(host);
            setPort(port);

            // Everything from here runs on a blocking socket in the caller's thread; the switch to
            // non-blocking NIO happens only after authentication succeeds.
            socketChannel = mSocketFactory.createSocketChannel(host, port);
            Socket s = socketChannel.socket();

            // Socket options go on before any byte is exchanged; a size of zero or below keeps the
            // platform default.
            if(socketSendBufferSize > 0)
            {
                s.setSendBufferSize(socketSendBufferSize);
            }
            if(socketReceiveBufferSize > 0)
            {
                s.setReceiveBufferSize(socketReceiveBufferSize);
            }
            s.setTcpNoDelay(tcpNoDelay);

            setLocalAddress(s.getLocalAddress());
            socketChannelReader = new SocketChannelReader(socketChannel);
            socketChannelWriter = new SocketChannelWriter(socketChannel);

            // The server's version line is read before ours is written, and both are kept because
            // the key exchange hashes them.
            setServerVersion(readServerVersion(s.getInputStream()));
            writeClientVersion(s.getOutputStream(), getClientVersion());
            // The first message after the version lines must be the server's key-exchange init;
            // any other type disconnects. onKexInitMessage answers with our own init and starts
            // the exchange.
            onKexInitMessage((KexInitMessage)socketChannelReader.read(20));

            // Blocking loop that feeds every message to the key exchange until it reports done;
            // the message that follows must be the new-keys message.
            while(!keyExchange.isDone())
            {
                Message message = socketChannelReader.read();
                keyExchange.onMessage(message);
            }
            onNewKeysMessage((NewKeysMessage)socketChannelReader.read(21));

            // Authentication also runs blocking and throws a LocalDisconnectException if no
            // configured method succeeds.
            doUserAuth(userInfo, identityRepository);

            // Non-blocking mode must be set before registering with the selector. From then on
            // SocketChannelReader.read throws, and reads happen only through onReadable.
            socketChannel.configureBlocking(false);
            nioManager = NioManager.create(this, mSocketFactory.createSelector());
            nioManager.registerForReadable(socketChannel, socketChannelReader);
            nioManager.start();
            // Connected is set last, so channel creation methods, which require this state, cannot
            // run against a half-built session.
            setState(Pk_RXSSH.SESSION_STATE_CONNECTED);
        }
        catch(LocalDisconnectException e)
        {
            // A locally detected failure tells the server why before the socket is torn down; a
            // remote disconnect skips that step because the server already sent its own.
            sendDisconnect(e);
            close();
            throw e;
        }
        catch(RemoteDisconnectException e)
        {
            close();
            throw e;
        }
        catch(IOException | DisconnectException e)
        {
            // close here finishes at once in the usual case: no channels exist, the blocking
            // writer has nothing queued and nioManager may still be null, so the session returns
            // to disconnected before the exception leaves.
            close();
            throw e;
        }
    }

    /**
     * Repeated calls return the same task object, so several callers can await one disconnect.
     */
    public synchronized DisconnectTask disconnect()
    {
        if(getState()== Pk_RXSSH.SESSION_STATE_DISCONNECTED)
        {
            // Already disconnected: return a task whose await returns at once, so callers need no
            // special case.
            return new DisconnectTask(){public void await() throws InterruptedException{}};
        }
        if(disconnectTask == null)
        {
            disconnectTask = new DisconnectTaskImpl();
            // While connecting there is no NIO manager to run the task; setState schedules it once
            // the connection completes.
            if(getState() == Pk_RXSSH.SESSION_STATE_CONNECTED)
            {
                nioManager.addTask(disconnectTask);
            }
        }
        return disconnectTask;
    }

    /**
     * Only queues a task; the key-exchange init is sent later from the NIO manager's thread by
     * RekeyTaskImpl. A NotConnectedException from scheduling is logged, not passed on.
     */
    public void rekey()
    {
        try
        {
            RekeyTaskImpl task = new RekeyTaskImpl();
            nioManager.addTask(task);
        }
        catch(NotConnectedException ignore)
        {
            logger.warn("Attempt to rekey when not connected");
        }
    }

    /**
     * Each channel factory method requires the connected state and hands the new channel the
     * shared NIO manager and buffer pool.
     */
    public synchronized ExecChannel createExecChannel() throws NotConnectedException
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_CONNECTED)
        {
            throw new NotConnectedException();
        }
        return new ExecChannel(this, nioManager, byteBufferPool);
    }

    public synchronized ShellChannel createShellChannel() throws NotConnectedException
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_CONNECTED)
        {
            throw new NotConnectedException();
        }
        return mSocketFactory.createShellChannel(this, nioManager, byteBufferPool);
    }

    public synchronized SFTPChannel createSFTPChannel(int maxPacketSize, int maxLocalWindowSize) throws NotConnectedException
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_CONNECTED)
        {
            throw new NotConnectedException();
        }
        return mSocketFactory.createSFTPChannel(this, nioManager, byteBufferPool, maxPacketSize, maxLocalWindowSize);

    }

    /**
     * False once a disconnect has been sent or received, even though the state may still read
     * connected until close runs.
     */
    boolean isRunning()
    {
        return isConnected() && !disconnectSentOrReceived;
    }

    /**
     * Only the first call moves the state to disconnecting and logs; every call then tries to
     * finish the close, so it is safe to call repeatedly.
     */
    void close()
    {
        if(getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTING)
        {
            if(logger.isDebugEnabled())
            {
                logger.debug("Session " + sessionNum + " closing");
            }
            setState(Pk_RXSSH.SESSION_STATE_DISCONNECTING);
        }
        checkIfCloseIsComplete();
    }

    /**
     * Steps through teardown in order and returns early, leaving the state at disconnecting,
     * whenever something is still busy: channels still open, queued output, or queued NIO tasks.
     * Each step can be repeated, so a later call resumes where the previous one stopped.
     */
    void checkIfCloseIsComplete()
    {
        if(getState() == Pk_RXSSH.SESSION_STATE_DISCONNECTING)
        {
            if(!channels.isEmpty())
            {
                // Walks from the end so that, if closing a channel removes it from the list, the
                // remaining indices stay valid.
                for(int channelIndex = channels.size() - 1; channelIndex >= 0; channelIndex--)
                {
                    Channel channel = (Channel)channels.get(channelIndex);
                    if(logger.isDebugEnabled())
                    {
                        logger.debug("Closing channel " + channel.getLocalChannelId()
                            + " due to session disconnect request");
                    }
                    channel.close();
                }
                // Channels that did not close at once keep the session in disconnecting until a
                // later call finds the list empty.
                if(!channels.isEmpty())
                {
                    if(logger.isDebugEnabled())
                    {
                        logger.debug("Deferring session " + sessionNum + " closure due to "
                            + channels.size() + " channels still being open");
                    }
                    return;
                }
            }
            // Sends the application disconnect only when neither side has already sent one;
            // sendDisconnect sets the flag so later calls will not send it again.
            if(!disconnectSentOrReceived)
            {
                sendDisconnect(new DisconnectMessage(11,
                                                     "Application disconnect", "en"));
            }
            // Input is shut down and the reader dropped before output is checked, so a deferred
            // close does not repeat this step.
            if(socketChannelReader != null)
            {
                if(!socketChannelReader.isShutdown())
                {
                    socketChannelReader.shutdownInput();
                    socketChannelReader.clear();
                }
            }
            socketChannelReader = null;
            if(socketChannelWriter != null)
            {
                if(!socketChannelWriter.isShutdown())
                {
                    // The disconnect message just written, or earlier data, may still sit in the
                    // write queue; closing now would lose it, so the close waits for the writer to
                    // drain.
                    if(socketChannelWriter.isDataPending())
                    {
                        if(logger.isDebugEnabled())
                        {
                            logger.debug("Deferring session " + sessionNum
                                + " closure until the output has been closed");
                        }
                        return;
                    }
                    socketChannelWriter.shutdownOutput();
                    socketChannelWriter.clear();
                }
            }
            socketChannelWriter = null;
            // Closing the socket ends the connection even if the half-closes above raised errors;
            // a failure here is only logged.
            if(socketChannel != null)
            {
                if(!socketChannel.socket().isClosed())
                {
                    try
                    {
                        socketChannel.socket().close();
                    }
                    catch(IOException e)
                    {
                        logger.debug("Exception caught attempting to close socket.", e);
                    }
                }
            }
            socketChannel = null;
            synchronized(this) // because nioManager is becoming null
            {
                // Per-connection state is reset only when no NIO tasks remain; otherwise the NIO
                // manager is kept so those tasks can still run, and the close is retried later.
                if(nioManager == null || nioManager.isTaskQueueEmpty())
                {
                    disconnectTask = null;
                    if(nioManager != null)
                    {
                        nioManager.close();
                    }
                    nioManager = null;
                    setExchangingKeys(false);
                    clearRekeyCount();
                    pendingMessages = null;
                    if(keyExchange != null)
                    {
                        keyExchange.clear();
                        keyExchange = null;
                    }
                    hostPublicKey = null;
                    I_C = null;
                    I_S = null;
                    setServerVersion(null);
                    sessionId = null;
                    disconnectSentOrReceived = false;
                    setHost(null);
                    // Port returns to 22 rather than 0, so getDestination after a close shows no
                    // port suffix.
                    setPort(22);
                    setUsername(null);
                    setLocalAddress(null);
                    setS2CCipherAlgorithm(null);
                    setS2CMacAlgorithm(null);
                    setC2SCipherAlgorithm(null);
                    setC2SMacAlgorithm(null);
                    setC2SCompressionAlgorithm(null);
                    setS2CCompressionAlgorithm(null);
                    setState(Pk_RXSSH.SESSION_STATE_DISCONNECTED);
                    // A "serverCipher" event with an empty value tells listeners that no cipher is
                    // in use any more, matching the event updateKeys fires with the negotiated
                    // name.
                    firePropertyChange("serverCipher", null, "");
                    if(logger.isDebugEnabled())
                    {
                        logger.debug("SSH Session " + sessionNum + " closed");
                    }
                }
                else
                {
                    if(logger.isDebugEnabled())
                    {
                        logger.debug("Deferring session " + sessionNum + " closure until the request queue is empty");
                    }
                }
            }
        }
    }

    void writeMessage(Message message) throws LocalDisconnectException
    {
        socketChannelWriter.write(message);
    }

    Message readMessage() throws DisconnectException
    {
        return socketChannelReader.read();
    }

    /**
     * The channelCount event takes the size before the add as size - 1, which holds only if
     * nothing else changed the list between the add and this read.
     */
    void addChannel(Channel newChannel)
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Added channel " + newChannel.getLocalChannelId() + " to session " + sessionNum);
        }
        channels.add(newChannel);
        firePropertyChange("channelCount", new Integer(channels.size() - 1),
                           new Integer(channels.size()));
    }

    /**
     * Events and the NIO notice are sent only when the channel was actually in the list, so
     * removing the same channel twice has no second effect.
     */
    void removeChannel(Channel oldChannel)
    {
        if(channels.remove(oldChannel))
        {
            if(logger.isDebugEnabled())
            {
                logger.debug("Removed channel " + oldChannel.getLocalChannelId()
                   + " from session " + sessionNum);
            }
            nioManager.noMoreChannels();
            firePropertyChange("channelCount",
                               new Integer(channels.size() + 1), new Integer(channels.size()));
        }
    }

    /**
     * Linear search by the local id that the server puts in a channel message's recipient field;
     * returns null when no channel matches.
     */
    private Channel getChannel(int localChannelId)
    {
        for(Iterator it = channels.iterator(); it.hasNext();)
        {
            Channel channel = (Channel)it.next();
            if(channel.getLocalChannelId() == localChannelId)
            {
                return channel;
            }
        }
        return null;
    }

    /**
     * Random bytes of the same length as the real cookie stand in for it, so the real data is kept
     * here; getX11ForwardInfo later maps the random bytes back to this record.
     */
    X11ForwardInfo startX11Forwarding(int displayNumber, int screenNumber,
                                             String authenticationProtocol,
                                             byte[] realAuthenticationData)
    {
        byte[] fakeAuthenticationData = new byte[realAuthenticationData.length];
        SecurityFactory.getInstance().getSecureRandom().nextBytes(fakeAuthenticationData);
        X11ForwardInfo info = new X11ForwardInfo(displayNumber, screenNumber, authenticationProtocol,
                                               realAuthenticationData, fakeAuthenticationData);
        xforwards.add(info);
        return info;
    }

    /**
     * MessageDigest.isEqual compares without stopping at the first differing byte; returns null
     * when no record matches.
     */
    X11ForwardInfo getX11ForwardInfo(byte[] fakeAuthenticationData)
    {
        for(Iterator it = xforwards.iterator(); it.hasNext();)
        {
            X11ForwardInfo info = (X11ForwardInfo)it.next();
            if(MessageDigest.isEqual(info.getFakeAuthorizationData(), fakeAuthenticationData))
            {
                return info;
            }
        }
        return null;
    }

    void stopX11Forwarding(X11ForwardInfo info)
    {
        xforwards.remove(info);
    }

    private boolean isX11Forwarding()
    {
        return xforwards.size() > 0;
    }

    /**
     * Lines that do not begin with "SSH-" are skipped, so a server may send banner text before its
     * version line. Each line is limited by getVersionLine to 255 bytes read.
     */
    private byte[] readServerVersion(InputStream in) throws LocalDisconnectException
    {
        byte[] v;
        do
        {
            v = getVersionLine(in, 255);
        }
        while(!(v.length > 4
            && v[0] == 'S'
            && v[1] == 'S'
            && v[2] == 'H'
            && v[3] == '-'));

        // Accepts versions starting with "2." or exactly "1.99"; for example "SSH-1.5-x" fails
        // with a LocalDisconnectException carrying reason 8.
        if((v[4] == '2' && v[5] == '.') ||
            (v[4] == '1' && v[5] == '.' && v[6] == '9' && v[7] == '9'))
        {
            if(logger.isDebugEnabled())
            {
                logger.debug("Received server version string: " + Message.convertToString(v));
            }
            return v;
        }
        throw new LocalDisconnectException(8,
            new LocalizedMsg("com.meldavex.ssh.util.Resources", "bd", new Object[]{Message.convertToString(v)}));
    }

    /**
     * Appends a single line feed to the stored version bytes, so the line ends in LF without a
     * carriage return; the stored bytes themselves stay without a line ending.
     */
    private void writeClientVersion(OutputStream out, byte[] v) throws IOException
    {
        byte[] clientVersionLine = new byte[v.length + 1];
        System.arraycopy(v, 0, clientVersionLine, 0, v.length);
        clientVersionLine[clientVersionLine.length - 1] = (byte)0x0A; // '\n';
        out.write(clientVersionLine, 0, clientVersionLine.length);
        out.flush();
        if(logger.isDebugEnabled())
        {
            logger.debug("Sent client version string: " + Message.convertToString(v));
        }
    }

    /**
     * Reads one byte at a time from the raw stream and returns the line without its ending, so no
     * bytes after the line are buffered away from the later message reader. End of stream or an
     * I/O error becomes a LocalDisconnectException.
     */
    private byte[] getVersionLine(InputStream in, int maxLength) throws LocalDisconnectException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(maxLength);
        int bytesRead = 0;
        int prev = 0;
        int curr;
        while(true)
        {
            try
            {
                curr = in.read();
            }
            catch(IOException e)
            {
                throw new LocalDisconnectException(10,
                                                   new UnlocalizedMsg(e.getMessage()), e);
            }
            if(curr == -1)
            {
                throw new LocalDisconnectException(2,
                                                   new LocalizedMsg("com.meldavex.ssh.util.Resources", "au"));
            }
            bytesRead++;
            // A carriage return is held back for one byte: CR LF ends the line, while a lone CR is
            // kept. Example: "ab\rc\n" returns "ab\rc".
            if(prev == '\r')
            {
                if(curr == '\n')
                {
                    return buffer.toByteArray();
                }
                buffer.write(prev);
            }
            else if(curr == '\n')
            {
                return buffer.toByteArray();
            }
            // The check runs after the end-of-line tests, so a line ending exactly at byte 255 is
            // accepted. With maxLength 255 that allows 254 content bytes before a bare LF, or 253
            // before CR LF.
            if(bytesRead == maxLength)
            {
                throw new LocalDisconnectException(2,
                                                   new LocalizedMsg("com.meldavex.ssh.util.Resources", "bb"));
            }
            // CR is never written when first seen; it is written on the next byte if that byte is
            // not LF.
            if(curr != '\r')
            {
                buffer.write(curr);
            }
            prev = curr;
        }
    }

    /**
     * Called after each key exchange. A key equal to the one already accepted is taken without
     * asking the verifier again; otherwise certificates go to the certificate verifier and plain
     * keys to the key verifier.
     */
    private void doHostAuth(SshPublicKey publicKey) throws LocalDisconnectException
    {
        if(!publicKey.equals(hostPublicKey))
        {
            if(publicKey instanceof SshCertificate)
            {
                X509Certificate hostCertificate = ((SshCertificate)publicKey).getCertificate();
                boolean verified;
                try
                {
                    // A missing verifier counts as rejection. A verifier that throws is also
                    // wrapped as a rejection, but with a different message and the cause attached.
                    verified = hostCertVerifier != null &&
                        hostCertVerifier.verifyHostCertificate(host, hostCertificate);
                    if(!verified)
                    {
                        throw new InvalidHostCertificateException(
                            new LocalizedMsg("com.meldavex.ssh.util.Resources", "ba"), hostCertificate);
                    }
                }
                catch(HostCertificateVerificationException e)
                {
                    throw new InvalidHostCertificateException(
                        new LocalizedMsg("com.meldavex.ssh.util.Resources", "a9"), hostCertificate, e);
                }
            }
            else
            {
                PublicKey hostKey = publicKey.getPublicKey();
                boolean verified;
                try
                {
                    verified = hostKeyVerifier != null && hostKeyVerifier.verifyHostKey(host, hostKey);
                    if(!verified)
                    {
                        throw new InvalidHostKeyException(new LocalizedMsg("com.meldavex.ssh.util.Resources", "a8"), hostKey);
                    }
                }
                catch(HostKeyVerificationException e)
                {
                    throw new InvalidHostKeyException(new LocalizedMsg("com.meldavex.ssh.util.Resources", "a7"), hostKey, e);
                }
            }
            // Stored only after verification passed, since both failure paths throw before
            // reaching this line.
            hostPublicKey = publicKey;
        }
    }

    /**
     * Requests the user-auth service and requires a reply of message type 6. It then tries "none",
     * which either succeeds or reports which methods the server will accept.
     */
    private void doUserAuth(UserInfo userInfo, IdentityRepository identityRepository)
        throws DisconnectException
    {
        socketChannelWriter.write(new ServiceRequestMessage("ssh-userauth"));
        socketChannelReader.read(6);

        UserAuth userAuth = new UserAuthNone(this, io, userInfo, getUserAuthListeners());
        if(!doUserAuth(userAuth))
        {
            boolean doneAuthentication = false;
            String methods = userAuth.getMethods();
            // Configured methods are tried in configured order, not server order. Each is
            // attempted only if the server's latest reply is null or contains the name in its
            // text.
            String[] userAuthMethods = this.userAuthMethods.split(",");
            for(int i = 0; i < userAuthMethods.length; i++)
            {
                String method = userAuthMethods[i];

                if(methods == null || methods.indexOf(method) != -1)
                {
                    UserAuth newAuth = null;
                    if(method.equals("password"))
                    {
                        newAuth = new UserAuthPassword(this, io, userInfo,
                                                       getUserAuthListeners());
                    }
                    else if(method.equals("publickey"))
                    {
                        newAuth = new UserAuthPublicKey(this, io, userInfo, identityRepository,
                                                        sessionId, getUserAuthListeners());
                    }
                    else if(method.equals("keyboard-interactive"))
                    {
                        newAuth = new UserAuthKeyboardInteractive(this, io,
                                                                  userInfo, getUserAuthListeners());
                    }
                    else if(method.equals("secure-token@meldavex.com"))
                    {
                        newAuth = new UserAuthToken(this, io, userInfo, getUserAuthListeners());
                    }
                    else if(method.equals("gssapi-with-mic"))
                    {
                        newAuth = new UserAuthGssapi(this, io, sessionId, userInfo, getUserAuthListeners());
                    }

                    if(newAuth != null)
                    {
                        if(doUserAuth(newAuth))
                        {
                            doneAuthentication = true;
                            if(getC2SCompressionAlgorithm().equals("zlib@openssh.com")
                                && getS2CCompressionAlgorithm().equals("zlib@openssh.com"))
                            {
                                runDelayedCompression();
                            }
                            break;
                        }
                        else
                        {
                            // A failed attempt can narrow the methods the server still allows; a
                            // null answer keeps the previous list rather than allowing everything.
                            if(newAuth.getMethods() != null)
                            {
                                methods = newAuth.getMethods();
                            }
                        }
                    }
                }
            }
            // Reaching the end of the list without success disconnects with reason 14 and a
            // localized message.
            if(!doneAuthentication)
            {
                throw new LocalDisconnectException(14,
                                                   new LocalizedMsg("com.meldavex.ssh.util.Resources", "be"));
            }
        }
    }

    /**
     * Installs fresh zlib objects on both reader and writer, and sets afterUserAuth so later
     * rekeys tell the algorithm factory that authentication has finished.
     */
    private void runDelayedCompression()
    {
        afterUserAuth = true;
        Compression compressionc2s = new ZlibCompression();
        compressionc2s.init(1, 6);
        socketChannelWriter.setCompression(compressionc2s);
        Compression compressions2c = new ZlibCompression();
        compressions2c.init(0, 0);
        socketChannelReader.setCompression(compressions2c);
    }

    /**
     * The method object is registered as parser for message category 5 only for the duration of
     * its run; the finally block unregisters it even when run throws.
     */
    private boolean doUserAuth(UserAuth userAuth) throws DisconnectException
    {
        boolean success;
        try
        {
            socketChannelReader.setParserForCategory(5, userAuth);
            success = userAuth.run();
        }
        finally
        {
            if(socketChannelReader != null) // it will already be null if it failed with RemoteDisconnectException 
            {
                socketChannelReader.setParserForCategory(5, null);
            }
        }
        return success;
    }

    /**
     * Entry point for every message read on the NIO thread. Unknown types in each category,
     * channel messages for an unknown channel id, and any other category end the session. Local
     * failures send a disconnect first; remote disconnects only log.
     */
    private void dispatchMessage(Message message)
    {
        try
        {
            int messageType = message.getMessageType();
            int messageCategory = message.getMessageCategory();
            switch(messageCategory)
            {
                case 1: // transport
                    if(messageType == 1)
                    {
                        onDisconnectMessage((DisconnectMessage)message);
                    }
                    else if(messageType == 2)
                    {
                        onIgnoreMessage((IgnoreMessage)message);
                    }
                    else if(messageType == 4)
                    {
                        onDebugMessage((DebugMessage)message);
                    }
                    else
                    {
                        throw new LocalDisconnectException(2,
                                                           new LocalizedMsg("com.meldavex.ssh.util.Resources",
                                                                            "ae", new Object[]{message.getMessageName()}));
                    }
                    break;
                case 2: // algorithm negotiation
                    if(messageType == 20)
                    {
                        onKexInitMessage((KexInitMessage)message);
                    }
                    else if(messageType == 21)
                    {
                        onNewKeysMessage((NewKeysMessage)message);
                    }
                    else
                    {
                        throw new LocalDisconnectException(2,
                                                           new LocalizedMsg("com.meldavex.ssh.util.Resources",
                                                                            "ae", new Object[]{message.getMessageName()}));
                    }
                    break;
                case 3: // key exchange
                    // Key-exchange messages are valid only while a KeyExchange object exists, that
                    // is between an init message and the new-keys message.
                    if(keyExchange != null)
                    {
                        keyExchange.onMessage(message);
                    }
                    else
                    {
                        throw new LocalDisconnectException(2,
                                                           new LocalizedMsg("com.meldavex.ssh.util.Resources",
                                                                            "ae", new Object[]{message.getMessageName()}));
                    }
                    break;
                case 6: // global requests
                    // Type 80 is only logged and types 81 and 82 are dropped without any reply.
                    if(messageType == 80)
                    {
                        if(logger.isDebugEnabled())
                        {
                            logger.debug(Message.getMessageName(messageType) + " not implemented");
                        }
                    }
                    else if(messageType == 81 ||
                            messageType == 82)
                    {
                    }
                    else
                    {
                        throw new LocalDisconnectException(2,
                                                           new LocalizedMsg("com.meldavex.ssh.util.Resources",
                                                                            "ae", new Object[]{message.getMessageName()}));
                    }
                    break;
                case 7: // channel
                    if(messageType == 90)
                    {
                        onChannelOpenMessage((ChannelOpenMessage)message);
                    }
                    else
                    {
                        // Every channel message other than an open is routed by recipient channel
                        // id to one of this session's channels.
                        ChannelMessage channelMessage = (ChannelMessage)message;
                        int localChannelId = channelMessage.getRecipientChannelId();
                        Channel channel = getChannel(localChannelId);
                        if(channel != null)
                        {
                            channel.onMessage(channelMessage);
                        }
                        else
                        {
                            throw new LocalDisconnectException(
                                2,
                                new LocalizedMsg("com.meldavex.ssh.util.Resources", "bc", new Object[]{Integer.toString(
                                    localChannelId)}));
                        }
                    }
                    break;
                default:
                    throw new LocalDisconnectException(2,
                                                       new LocalizedMsg("com.meldavex.ssh.util.Resources",
                                                                        "ae", new Object[]{message.getMessageName()}));
            }
        }
        catch(LocalDisconnectException e)
        {
            sendDisconnect(e);
            close();
        }
        catch(RemoteDisconnectException e)
        {
            logger.info("Server disconnected: " + e.getMessage());
            close();
        }
    }

    /**
     * Marks the disconnect as received, so close will not send one of its own, then shuts down
     * both directions and drops the reader and writer. It always ends by throwing, so the caller's
     * path stops here.
     */
    private void onDisconnectMessage(DisconnectMessage message) throws RemoteDisconnectException
    {
        disconnectSentOrReceived = true;
        if(socketChannelWriter != null)
        {
            socketChannelWriter.shutdownOutput();
            socketChannelWriter = null;
        }
        if(socketChannelReader != null)
        {
            socketChannelReader.shutdownInput();
            socketChannelReader = null;
        }
        throw new RemoteDisconnectException(message.getReason(), message.getDescription());
    }

    private void onIgnoreMessage(IgnoreMessage ignore)
    {
    }

    private void onDebugMessage(DebugMessage debug)
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Debug message: " + Message.convertToString(debug.getMessage()));
        }
    }

    /**
     * Runs both for the server's first init message and for a rekey. If we did not start the
     * exchange, our own init is sent first, because KeyExchange.create needs both payloads.
     */
    private void onKexInitMessage(KexInitMessage message) throws LocalDisconnectException
    {
        if(!exchangingKeys)
        {
            sendKeyInit();
        }
        I_S = message.getPayload();
        keyExchange = KeyExchange.create(io, getServerVersion(),
                                         getClientVersion(), I_S, I_C, logger);
        // Registering the exchange as parser for category 3 lets the reader decode the
        // algorithm-specific key-exchange messages it receives next.
        socketChannelReader.setParserForCategory(3, keyExchange);
        keyExchange.start();
    }

    /**
     * Accepted only while a key exchange is under way and complete; a stray new-keys message
     * disconnects.
     */
    private void onNewKeysMessage(NewKeysMessage message) throws LocalDisconnectException
    {
        if(!exchangingKeys || keyExchange == null || !keyExchange.isDone())
        {
            throw new LocalDisconnectException(2,
                                               new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae",
                                                                new Object[]{message.getMessageName()}));
        }
        // Our new-keys message is written under the old keys before updateKeys swaps ciphers, so
        // everything written after it uses the new ones.
        sendNewKeys();
        updateKeys(keyExchange);
        socketChannelReader.setParserForCategory(3, null);
        // The host key is checked only after the new keys are installed; a rejection throws and
        // leaves exchangingKeys true, so held-back messages are never sent.
        doHostAuth(keyExchange.getHostPublicKey());
        keyExchange.clear();
        keyExchange = null;
        // Clearing the flag last flushes held-back messages under the new keys and tells every
        // channel the exchange is over.
        setExchangingKeys(false);
    }

    /**
     * Server-initiated channel opens are refused with reason 2 while closing, accepted for x11
     * only after startX11Forwarding, and refused with reason 3 for every other type.
     */
    private void onChannelOpenMessage(ChannelOpenMessage message) throws LocalDisconnectException
    {
        String channelType = message.getChannelType();
        if(getState()==Pk_RXSSH.SESSION_STATE_DISCONNECTING)
        {
            ChannelOpenFailureMessage response =
                new ChannelOpenFailureMessage(message.getSenderChannelId(),
                                              2,
                                              "Session closing", "en");
            io.writeMessage(response);
        }
        else
        {
            // The X11 channel receives the server's channel id, window size and packet size, plus
            // this session's TCP no-delay setting.
            if(channelType.equals("x11"))
            {
                if(isX11Forwarding())
                {
                X11Channel channel = new X11Channel(this, nioManager, byteBufferPool, message.getSenderChannelId(),
                                                    message.getInitialWindowSize(), message.getMaxPacketSize(), tcpNoDelay);
                channel.connect();
                }
                else
                {
                    ChannelOpenFailureMessage response =
                        new ChannelOpenFailureMessage(message.getSenderChannelId(),
                                                      2,
                                                      "X11 fowarding has not been requested", "en");
                    io.writeMessage(response);
                }
            }
            else
            {
                ChannelOpenFailureMessage response =
                    new ChannelOpenFailureMessage(message.getSenderChannelId(),
                                                  3,
                                                  "Channel type " + message.getChannelType()
                                                                  + " not supported", "en");
                io.writeMessage(response);
            }
        }
    }

    /**
     * Converts the exception's reason code and message into a disconnect message; a null message
     * is sent as an empty description.
     */
    void sendDisconnect(LocalDisconnectException exception)
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Sending disconnect due to exception", exception);
        }

        String description = exception.getMessage();
        if(description == null)
        {
            description = "";
        }
        sendDisconnect(new DisconnectMessage(exception.getReason(), description, "en"));
    }

    /**
     * Marks the flag before writing, so a failed write is only logged and no retry happens. When
     * the writer is already gone, nothing is sent but the flag is still set.
     */
    void sendDisconnect(DisconnectMessage message)
    {
        if(!disconnectSentOrReceived)
        {
            disconnectSentOrReceived = true;
            if(socketChannelWriter != null)
            {
                try
                {
                    socketChannelWriter.write(message);
                }
                catch(LocalDisconnectException e)
                {
                    if(logger.isDebugEnabled())
                    {
                        logger.debug("Failed to send SSH_MSG_DISCONNECT", e);
                    }
                }
            }
        }
    }

    private void sendNewKeys() throws LocalDisconnectException
    {
        socketChannelWriter.write(new NewKeysMessage());
    }

    /**
     * Sets exchangingKeys first, which on a connected session creates the hold-back list and tells
     * the channels; the init message passes the writer's check because it is a key-exchange
     * message.
     */
    private void sendKeyInit() throws LocalDisconnectException
    {
        setExchangingKeys(true);
        byte[] cookie = new byte[16];
        SecurityFactory.getInstance().getSecureRandom().nextBytes(cookie);
        // Sends a 16-byte random cookie, our lists offered the same in both directions, and two
        // empty language lists.
        KexInitMessage kex = new KexInitMessage(cookie,
                                                Message.convertToBytes(keyExchangeAlgorithms),
                                                Message.convertToBytes(serverHostKeyAlgorithms),
                                                Message.convertToBytes(cipherAlgorithms),
                                                Message.convertToBytes(cipherAlgorithms),
                                                Message.convertToBytes(macAlgorithms),
                                                Message.convertToBytes(macAlgorithms),
                                                Message.convertToBytes(compressionAlgorithms),
                                                Message.convertToBytes(compressionAlgorithms),
                                                Message.convertToBytes(""),
                                                Message.convertToBytes(""), false);
        socketChannelWriter.write(kex);
        // The payload is saved after writing so that onKexInitMessage can hash it together with
        // the server's.
        I_C = kex.getPayload();
    }

    /**
     * Does nothing when the flag does not change. Channels are always told of the change, but the
     * hold-back list is managed only while connected, since during connect nothing but
     * key-exchange traffic is written.
     */
    private void setExchangingKeys(boolean exchangingKeys)
    {
        if(this.exchangingKeys != exchangingKeys)
        {
            this.exchangingKeys = exchangingKeys;
            if(state == Pk_RXSSH.SESSION_STATE_CONNECTED)
            {
                if(exchangingKeys)
                {
                    pendingMessages = new ArrayList();
                }
                else
                {
                    // The list is detached and exchangingKeys is already false before the loop, so
                    // each held-back message goes straight to the socket in its original order. A
                    // write failure disconnects and closes.
                    List messages = pendingMessages;
                    pendingMessages = null;
                    try
                    {
                        for(Iterator it = messages.iterator(); it.hasNext();)
                        {
                            Message message = (Message)it.next();
                            socketChannelWriter.write(message);
                        }
                    }
                    catch(LocalDisconnectException e)
                    {
                        sendDisconnect(e);
                        close();
                    }
                }
            }
            for(Iterator it = channels.iterator(); it.hasNext();)
            {
                Channel channel = (Channel)it.next();
                channel.setExchangingKeys(exchangingKeys);
            }
        }
    }

    /**
     * Derives six values by hashing mpint(K), H, one letter A to F and the session id, one digest
     * per letter: client-to-server IV, server-to-client IV, client-to-server cipher key,
     * server-to-client cipher key, client-to-server MAC key, server-to-client MAC key. Each is
     * stretched to the algorithm's key length, the reader and writer get new cipher, MAC and
     * compression, and every temporary array is zeroed in finally.
     */
    private void updateKeys(KeyExchange keyExchange) throws LocalDisconnectException
    {
        byte[] sharedKey = null;
        byte[] iv_c2s = null;
        byte[] iv_s2c = null;
        byte[] ec2s = null;
        byte[] es2c = null;
        byte[] mc2s = null;
        byte[] ms2c = null;
        try
        {
            byte[] K = keyExchange.getK();
            byte[] H = keyExchange.getH();
            MessageDigest hasher = keyExchange.getMessageDigest();
            // The first exchange hash becomes the session id and is never replaced, so every rekey
            // derives keys against the original id.
            if(sessionId == null)
            {
                sessionId = new byte[H.length];
                System.arraycopy(H, 0, sessionId, 0, H.length);
            }
            sharedKey = new byte[SshBuffer.getMPIntSize(K) + H.length + 1 + sessionId.length];
            SshBuffer buffer = new SshBuffer(sharedKey);
            buffer.putMPInt(K);
            buffer.put(H);
            buffer.putByte((byte)('A'));
            buffer.put(sessionId);
            // Index of the letter byte, just before the trailing session id. Example: a 257-byte
            // mpint K, 32-byte H and 32-byte id give a 322-byte array with the letter at index
            // 289, so only that byte changes between digests.
            int pos = sharedKey.length - sessionId.length - 1;
            hasher.update(sharedKey, 0, sharedKey.length);
            iv_c2s = hasher.digest();
            sharedKey[pos] = 'B';
            hasher.update(sharedKey, 0, sharedKey.length);
            iv_s2c = hasher.digest();
            sharedKey[pos] = 'C';
            hasher.update(sharedKey, 0, sharedKey.length);
            ec2s = hasher.digest();
            sharedKey[pos] = 'D';
            hasher.update(sharedKey, 0, sharedKey.length);
            es2c = hasher.digest();
            sharedKey[pos] = 'E';
            hasher.update(sharedKey, 0, sharedKey.length);
            mc2s = hasher.digest();
            sharedKey[pos] = 'F';
            hasher.update(sharedKey, 0, sharedKey.length);
            ms2c = hasher.digest();

            setKeyExchangeAlgorithm(keyExchange.getKexAlgorithm());
            setHostKeyAlgorithm(keyExchange.getServerHostKeyAlgorithm());
            incrementRekeyCount();

            // A null cipher or MAC from the factory is still installed, leaving that direction
            // without one, and the negotiated name is still recorded.
            CipherAlgorithm cipher =
                algorithmFactory.getCipherAlgorithm(keyExchange.getEncryptionAlgorithmS2C());
            if(cipher != null)
            {
                es2c = ensureKeyLength(es2c, cipher.getKeyLength(), K, H, hasher);
                cipher.init(1, es2c, iv_s2c);
            }
            socketChannelReader.setCipher(cipher);
            setS2CCipherAlgorithm(keyExchange.getEncryptionAlgorithmS2C());
            HMacAlgorithm mac = algorithmFactory.getHMacAlgorithm(
                keyExchange.getMacAlgorithmS2C());
            if(mac != null)
            {
                ms2c = ensureKeyLength(ms2c, mac.getKeyLength(), K, H, hasher);
                mac.init(ms2c);
            }
            socketChannelReader.setMac(mac);
            setS2CMacAlgorithm(keyExchange.getMacAlgorithmS2C());
            cipher = algorithmFactory.getCipherAlgorithm(
                keyExchange.getEncryptionAlgorithmC2S());
            if(cipher != null)
            {
                ec2s = ensureKeyLength(ec2s, cipher.getKeyLength(), K, H, hasher);
                cipher.init(0, ec2s, iv_c2s);
            }
            socketChannelWriter.setCipher(cipher);
            setC2SCipherAlgorithm(keyExchange.getEncryptionAlgorithmC2S());
            mac = algorithmFactory.getHMacAlgorithm(keyExchange.getMacAlgorithmC2S());
            if(mac != null)
            {
                mc2s = ensureKeyLength(mc2s, mac.getKeyLength(), K, H, hasher);
                mac.init(mc2s);
            }
            socketChannelWriter.setMac(mac);
            setC2SMacAlgorithm(keyExchange.getMacAlgorithmC2S());
            // Compression objects are built again on every key update, and afterUserAuth lets the
            // factory know whether authentication has finished.
            Compression compression = algorithmFactory.getCompressionAlgorithm(
                keyExchange.getCompressionAlgorithmC2S(), afterUserAuth);
            if(compression != null)
            {
                compression.init(1, 6);
            }
            socketChannelWriter.setCompression(compression);
            setC2SCompressionAlgorithm(keyExchange.getCompressionAlgorithmC2S());
            compression = algorithmFactory.getCompressionAlgorithm(
                keyExchange.getCompressionAlgorithmS2C(), afterUserAuth);
            if(compression != null)
            {
                compression.init(0, 0);
            }
            socketChannelReader.setCompression(compression);
            setS2CCompressionAlgorithm(keyExchange.getCompressionAlgorithmS2C());
            if(logger.isDebugEnabled())
            {
                logger.debug("kex: server->client " + keyExchange.getEncryptionAlgorithmS2C()
                    + " " + keyExchange.getMacAlgorithmS2C() + " "
                    + keyExchange.getCompressionAlgorithmS2C() + "");
                logger.debug("kex: client->server " + keyExchange.getEncryptionAlgorithmC2S()
                    + " " + keyExchange.getMacAlgorithmC2S() + " "
                    + keyExchange.getCompressionAlgorithmC2S() + "");
            }
            firePropertyChange("serverCipher", null, keyExchange.getEncryptionAlgorithmS2C());
        }
        catch(SSHSecurityException e)
        {
            throw new LocalDisconnectException(3, e.getMsg(), e);
        }
        catch(InvalidAlgorithmException e)
        {
            throw new LocalDisconnectException(3, e.getMsg(), e);
        }
        finally
        {
            // Runs on success and failure alike; arrays already replaced by ensureKeyLength were
            // zeroed there, and these are the latest ones.
            BufferUtils.zeroize(sharedKey);
            BufferUtils.zeroize(iv_c2s);
            BufferUtils.zeroize(iv_s2c);
            BufferUtils.zeroize(ec2s);
            BufferUtils.zeroize(es2c);
            BufferUtils.zeroize(mc2s);
            BufferUtils.zeroize(ms2c);
        }
    }

    /**
     * Stretches a derived key by hashing mpint(K), H and the whole key so far, then appending the
     * digest, until the key is long enough. Example with SHA-256: a 32-byte key needing 48 bytes
     * takes one round and returns 64 bytes. Each replaced array is zeroed.
     */
    private  byte[] ensureKeyLength(byte[] key, int keyLength, byte[] K,
                                    byte[] H, MessageDigest hasher)
    {
        while (keyLength > key.length) {
            byte[] K_n = new byte[SshBuffer.getMPIntSize(K) + H.length + key.length];
            SshBuffer buffer = new SshBuffer(K_n);
            buffer.putMPInt(K);
            buffer.put(H);
            buffer.put(key);
            hasher.update(K_n, 0, K_n.length);
            byte[] h = hasher.digest();
            byte[] newkey = new byte[(key.length + h.length)];
            System.arraycopy(key, 0, newkey, 0, key.length);
            System.arraycopy(h, 0, newkey, key.length, h.length);
            BufferUtils.zeroize(K_n);
            BufferUtils.zeroize(h);
            BufferUtils.zeroize(key);
            key = newkey;
        }
        return key;
    }

    protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public boolean isExchangingKeys()
    {
        return exchangingKeys;
    }

    public boolean isChannelsEmpty()
    {
        return channels.isEmpty();
    }

    public int getSessionNumber()
    {
        return sessionNum;
    }

    /**
     * Fails with a NullPointerException before connect completes or after a full close, since
     * nioManager is null then.
     */
    public void addTask(Runnable task)
    {
        nioManager.addTask(task);
    }

    /**
     * Wraps the socket for incoming messages. Its blocking read methods serve connect; onReadable
     * serves the NIO manager afterwards. Parsers, cipher, MAC and compression are forwarded to one
     * MessageReader, so state carries across both modes.
     */
    public class SocketChannelReader implements ChannelReader
    {
        private final MessageReader reader;
        private final SocketChannel channel;
        
        public SocketChannelReader(SocketChannel channel)
        {
            this.channel = channel;
            reader = new MessageReader(Session.this);
        }

        public final boolean isShutdown()
        {
            return channel.socket().isInputShutdown();
        }

        public final Message read(int expectedMessageType) throws DisconnectException
        {
            int[] expectedMessageTypes = new int[]{expectedMessageType};
            return read(expectedMessageTypes);
        }

        /**
         * Ignore and debug messages are skipped before the type check; any other unexpected type
         * disconnects.
         */
        public final Message read(int[] expectedMessageTypes) throws DisconnectException
        {
            Message message = read();
            int messageType = message.getMessageType();
            for(int i = 0; i < expectedMessageTypes.length; ++i)
            {
                if(messageType == expectedMessageTypes[i])
                {
                    return message;
                }
            }
            throw new LocalDisconnectException(2,
                                               new LocalizedMsg("com.meldavex.ssh.util.Resources",
                                                                "ae", new Object[]{message.getMessageName()}));
        }

        public final Message read() throws DisconnectException
        {
            // Guards against blocking calls once the socket is in non-blocking mode; after connect
            // all input must go through onReadable.
            if(!channel.isBlocking())
            {
                throw new IllegalStateException("Read operation can only be executed " +
                                                "when the channel is in blocking mode");
            }
            int messageType;
            Message message;
            for(;;)
            {
                message = reader.read(channel);
                messageType = message.getMessageType();
                // Ignore and debug messages are consumed here so callers only see messages they
                // must act on.
                if(messageType == 2)
                {
                    onIgnoreMessage((IgnoreMessage)message);
                    continue;
                }
                if(messageType == 4)
                {
                    onDebugMessage((DebugMessage)message);
                    continue;
                }
                break;
            }
            // A disconnect never returns to the caller; onDisconnectMessage shuts both directions
            // down and throws.
            if(messageType == 1)
            {
                DisconnectMessage disconnect = (DisconnectMessage)message;
                onDisconnectMessage(disconnect);
                throw new RemoteDisconnectException(disconnect.getReason(), disconnect.getDescription());
            }
            return message;
        }

        /**
         * Reads and dispatches every complete message available until the reader returns null or
         * the channel closes. dispatchMessage handles its own failures, so this catch covers
         * errors raised while reading.
         */
        public final void onReadable()
        {
            try
            {
                Message message;
                while(channel.isOpen() && (message = reader.read(channel)) != null)
                {
                    dispatchMessage(message);
                }
            }
            catch(LocalDisconnectException e)
            {
                sendDisconnect(e);
                shutdownInput();
                Session.this.close();
            }
        }

        public void clear()
        {
            reader.clear();
        }

        protected final void setParserForCategory(int messageCategory, MessageParser newParser)
        {
            reader.setParserForCategory(messageCategory, newParser);
        }

        protected final void setCipher(CipherAlgorithm cipher)
        {
            reader.setCipher(cipher);
        }

        protected final void setMac(HMacAlgorithm mac)
        {
            reader.setMac(mac);
        }

        protected final void setCompression(Compression compression)
        {
            reader.setCompression(compression);
        }

        /**
         * The channel is registered with the selector only in non-blocking mode, so only then is
         * it unregistered. The reader is reset even when the socket shutdown fails.
         */
        protected final void shutdownInput()
        {
            if(!channel.isBlocking())
            {
                nioManager.unregisterForReadable(channel);
            }
            try
            {
                channel.socket().shutdownInput();
            }
            catch(IOException e)
            {
                logger.debug("Caught IOException while attempting to shutdown the " +
                             "socket input", e);
            }
            reader.reset();
        }
    }

    /**
     * Encodes messages and sends them in order. Bytes the socket cannot take at once are copied
     * into pooled buffers in writeQueue; the NIO manager then calls onWritable to drain them.
     */
    public class SocketChannelWriter implements ChannelWriter
    {
        private final MessageWriter writer;
        private final SocketChannel channel;

        private final LinkedList writeQueue = new LinkedList();
        /**
         * The buffer onWritable is currently draining, already flipped for reading; it has left
         * writeQueue, so write never appends to it.
         */
        private ByteBuffer buffer;

        public SocketChannelWriter(SocketChannel channel)
        {
            this.channel = channel;
            writer = new MessageWriter(Session.this);
        }

        public final boolean isShutdown()
        {
            return channel.socket().isOutputShutdown();
        }

        public final void write(Message message) throws LocalDisconnectException
        {
            try
            {
                // During a key exchange, ordinary messages are held back and key-exchange and
                // disconnect messages go through. Types 94 and 95 are refused instead of held,
                // with a warning and a LocalDisconnectException.
                if(exchangingKeys && !message.isKeyExchangeMessage() &&
                    message.getMessageType() != 1)
                {
                    if(message.getMessageType() == 94 ||
                        message.getMessageType() == 95)
                    {
                        logger.warn("Attempt to write " + message.getMessageName() +
                                    " during a key exchange!");
                        throw new LocalDisconnectException(10,
                            new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae",
                                             new Object[]{message.getMessageName()}));
                    }
                    pendingMessages.add(message);
                }
                else
                {
                    // Encoding happens now rather than when queued bytes are sent, so messages get
                    // encrypted in the same order their bytes reach the socket.
                    ByteBuffer buffer = writer.write(message);
                    boolean wasDataPending = isDataPending();
                    if(!wasDataPending)
                    {
                        // Nothing is queued, so try to write the data directly; queued data
                        // must go out first to keep the order of the encrypted stream
                        channel.write(buffer);
                    }
                    if(buffer.remaining() > 0)
                    {
                        // Some or all of the buffer was not written because the socket channel would block
                        // so copy the remaining bytes to the channel's write buffer
                        do
                        {
                            ByteBuffer currBuff = null;
                            if(!writeQueue.isEmpty())
                            {
                                currBuff = (ByteBuffer)writeQueue.getLast();
                            }
                            if(currBuff == null || currBuff.remaining() == 0)
                            {
                                currBuff = byteBufferPool.acquireBuffer();
                                writeQueue.addLast(currBuff);
                            }
                            // Copies only what fits. Example: 1000 bytes free in the tail buffer
                            // and 3000 left means the limit is set to take 1000, restored
                            // afterwards, and the loop then fills a newly acquired buffer with the
                            // other 2000.
                            if(buffer.remaining() > currBuff.remaining())
                            {
                                int originalLimit = buffer.limit();
                                buffer.limit(buffer.position() + currBuff.remaining());
                                currBuff.put(buffer);
                                buffer.limit(originalLimit);
                            }
                            else
                            {
                                currBuff.put(buffer);
                            }
                        }
                        while(buffer.remaining() > 0);

                        // If data was already pending, the writer is already registered for
                        // writable, so it registers only on the move from empty to pending.
                        if(!wasDataPending)
                        {
                            nioManager.registerForWritable(channel, this);
                        }
                    }
                }
            }
            catch(ClosedByInterruptException e)
            {
                throw new LocalDisconnectException(11,
                                                   new LocalizedMsg("com.meldavex.ssh.util.Resources", "ag"), e);
            }
            catch(IOException e)
            {
                throw new LocalDisconnectException(10,
                                                   new UnlocalizedMsg(e.getMessage()), e);
            }
        }

        /**
         * Counts the buffer being drained as well as the queue. Once onWritable takes the last
         * queued buffer, write still sees data pending and appends after it instead of jumping
         * ahead.
         */
        public final boolean isDataPending()
        {
            return buffer != null || !writeQueue.isEmpty();
        }

        /**
         * Sends the current buffer and then queued ones in order, returning each fully sent buffer
         * to the pool. It stops on a partial write or an empty queue; an I/O error shuts output
         * down and closes the session.
         */
        public final void onWritable()
        {
            try
            {
                for(;;)
                {
                    if(buffer != null)
                    {
                        channel.write(buffer);
                        if(buffer.remaining() == 0)
                        {
                            byteBufferPool.releaseBuffer(buffer);
                            buffer = null;
                        }
                    }
                    if(buffer != null)
                    {
                        // the channel took as much as it could - break and await another onWritable() call
                        nioManager.registerForWritable(channel, this);
                        break;
                    }
                    if(writeQueue.isEmpty())
                    {
                        // no more queued data available to write - unregister for writable
                        nioManager.unregisterForWritable(channel);
                        break;
                    }
                    // Queued buffers were filled with put, so each is flipped before its bytes are
                    // written.
                    buffer = (ByteBuffer)writeQueue.removeFirst();
                    buffer.flip();
                }
            }
            catch(IOException e)
            {
                logger.warn("Caught IOException in channel's onWritable()", e);
                shutdownOutput();
                Session.this.close();
            }
        }

        public void clear()
        {
            writer.clear();
        }

        protected final void setCipher(CipherAlgorithm cipher)
        {
            writer.setCipher(cipher);
        }

        protected final void setMac(HMacAlgorithm mac)
        {
            writer.setMac(mac);
        }

        protected final void setCompression(Compression compression)
        {
            writer.setCompression(compression);
        }

        /**
         * Drops any queued bytes that were not yet sent, half-closes the socket's output, ignoring
         * errors beyond a debug log, and resets the message writer.
         */
        protected final void shutdownOutput()
        {
            if(!writeQueue.isEmpty())
            {
                nioManager.unregisterForWritable(channel);
                writeQueue.clear();
            }
            try
            {
                channel.socket().shutdownOutput();
            }
            catch(IOException e)
            {
                logger.debug("Caught IOException while attempting to shutdown the socket output", e);
            }
            while(!writeQueue.isEmpty())
            {
                byteBufferPool.releaseBuffer((ByteBuffer)writeQueue.removeFirst());
            }
            writer.reset();
        }
    }

    /**
     * The same object is run on the NIO thread to start the close and handed to callers to wait
     * on.
     */
    private class DisconnectTaskImpl implements Runnable, DisconnectTask
    {
        public void run()
        {
            Session.this.close();
        }

        /**
         * Waits on the session's monitor, which setState notifies on every change. It returns once
         * the state leaves connected, at disconnecting rather than fully disconnected, and at once
         * if called before the session ever connected.
         */
        public void await() throws InterruptedException
        {
            synchronized(Session.this)
            {
                if(Session.this.logger.isDebugEnabled())
                {
                    Session.this.logger.debug("Enter wait for session " + sessionNum + " disconnect");
                }
                while(isConnected())
                {
                    Session.this.wait();
                }
                if(Session.this.logger.isDebugEnabled())
                {
                    Session.this.logger.debug("Exit wait for session " + sessionNum + " disconnect");
                }
            }
        }
        
        public String toString()
        {
            return ResourceUtils.getResourceString(mLocale, "a5", new Object[]{Integer.toString(sessionNum)});
        }
    }

    /**
     * Runs on the NIO thread and starts a rekey by sending our init message; the server's reply
     * then reaches onKexInitMessage, which skips sending a second init because exchangingKeys is
     * already true.
     */
    private class RekeyTaskImpl implements Runnable
    {
        public void run()
        {
            try
            {
                sendKeyInit();
            }
            catch(LocalDisconnectException e)
            {
                sendDisconnect(e);
                close();
            }
        }
    }
}
