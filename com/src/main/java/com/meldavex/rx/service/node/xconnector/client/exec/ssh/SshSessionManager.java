/*
 * Shares SSH sessions among callers whose connection settings match, so several clients can use
 * one connection. getSession finds or builds a SessionHolder under the manager's lock, connects it
 * outside that lock, and counts the caller as a reference. releaseSession and the session's own
 * channel-count events lower the counts, and a holder disconnects and leaves the list once it has
 * no references and no channels. Before connecting, a new session gets its proxy socket factory,
 * algorithm lists and auth methods from the config. Connecting then installs host verifiers,
 * forwards authentication outcomes to the callback and, for one key exchange type, retries certain
 * failures.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.identifiable.definition.HostAuthType;
import com.meldavex.rx.identifiable.definition.KexType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.ssh.SSHCipherAlgorithmNotSupportedError;
import com.meldavex.rx.messages.client.ssh.SSHCompressionAlgorithmNotSupportedError;
import com.meldavex.rx.messages.client.ssh.SSHKeyExchangeAlgorithmNotSupportedError;
import com.meldavex.rx.messages.client.ssh.SSHMacAlgorithmNotSupportedError;
import com.meldavex.rx.messages.client.ssh.SSHNoAuthMethodsError;
import com.meldavex.rx.messages.client.ssh.SSHNoCipherAlgorithmsError;
import com.meldavex.rx.messages.client.ssh.SSHNoHostAuthMethodsError;
import com.meldavex.rx.messages.client.ssh.SSHNoKeyExchangeAlgorithmsError;
import com.meldavex.rx.messages.client.ssh.SSHNoMacAlgorithmsError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.nio.MalformedAddressError;
import com.meldavex.rx.nio.channel.tcp.TcpScheme;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.xmanager.worker.StartClientViaSshWorker;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.client.UserInfo;
import com.meldavex.ssh.client.UserPasswordInfo;
import com.meldavex.ssh.client.proxy.SocksProxySocketFactory;
import com.meldavex.ssh.client.proxy.socks.SocksProxySettings;
import com.meldavex.ssh.client.userauth.UserAuthListener;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.InvalidAlgorithmException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.Identity;
import com.meldavex.ssh.identity.IdentityRepository;
import com.meldavex.ssh.util.Pk_RXSSH;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SshSessionManager
{
    private static final Logger logger = LogManager.getLogger();
    /**
     * Holders join this static set only after a connect call returns, and leave it when
     * checkForDisconnect closes them, so it holds the sessions that are still open across every
     * manager instance.
     */
    private static final Set<SessionHolder> connectedSessionHolders =
            Collections.synchronizedSet(new HashSet<SessionHolder>()); // So that we are able to call logState on them

    /**
     * Copies the set while holding its monitor, because iterating a synchronized set needs manual
     * locking. The logging then runs on the copy outside the monitor, so each holder's logState
     * can take the manager lock without the set monitor held at the same time.
     */
    public static void logStateOfSessions(Level level)
    {
        SessionHolder[] sessionHolders;
        synchronized (connectedSessionHolders)
        {
            sessionHolders =  connectedSessionHolders.toArray(new SessionHolder[connectedSessionHolders.size()]);
        }
        for (SessionHolder sessionHolder : sessionHolders)
        {
            sessionHolder.logState(level);
        }
    }

    /**
     * Mirrors the library's session states, plus INITIAL for a holder whose session has not
     * started connecting yet.
     */
    private enum State { INITIAL, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED }

    /**
     * Wraps one Session with the config it was built from, a count of callers holding it and the
     * session's open channel count. As an inner class it shares the manager's lock and sessions
     * list, so all holders of one manager are guarded by the same lock.
     */
    private class SessionHolder
    {
        private final Session session;
        private final SshStarterConfig config;
        /**
         * Threads waiting in getConnectedSession for a CONNECTING session to finish park on this
         * condition, and setState wakes them.
         */
        private final Condition stateChanged = lock.newCondition();
        /**
         * Starts at 1 for the reference the creating getSession call holds during lookup; that
         * call drops it in its finally block.
         */
        private int references = 1;
        private int channels = 0;
        private State state = State.INITIAL;

        private SessionHolder(Session session, SshStarterConfig config)
        {
            this.session = session;
            this.config = config;
            // Turns session property events into holder state. The new values are cast to Integer,
            // so these events must carry Integer values. An unknown "state" value is only logged
            // and the state stays as it was. A "channelCount" change can close the session through
            // setChannelCount, and any other property name is ignored.
            this.session.addSessionListener(new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent event)
                {
                    String property = event.getPropertyName();
                    if (property.equals("state"))
                    {
                        int value = (Integer) event.getNewValue();
                        if (value == Pk_RXSSH.SESSION_STATE_CONNECTING)
                        {
                            setState(State.CONNECTING);
                        }
                        else if (value == Pk_RXSSH.SESSION_STATE_CONNECTED)
                        {
                            setState(State.CONNECTED);
                        }
                        else if (value == Pk_RXSSH.SESSION_STATE_DISCONNECTING)
                        {
                            setState(State.DISCONNECTING);
                        }
                        else if (value == Pk_RXSSH.SESSION_STATE_DISCONNECTED)
                        {
                            setState(State.DISCONNECTED);
                        }
                        else
                        {
                            logger.warn("Unexpected SSH session state: "+value);
                        }
                    }
                    else if (property.equals("channelCount"))
                    {
                        int value = (Integer) event.getNewValue();
                        setChannelCount(value);
                    }
                }
            });
        }

        public Session getSession()
        {
            return session;
        }

        /**
         * Reads the configs without taking the lock. It calls equals on thatConfig's host and
         * user, so those must not be null. Host, user, port and both proxy configs must agree
         * before any crypto settings are checked.
         */
        public boolean isMatch(SshStarterConfig thatConfig)
        {
            if (!thatConfig.getHost().equals(config.getHost()))
                return false;
            if (!thatConfig.getUser().equals(config.getUser()))
                return false;
            if (thatConfig.getPort() != config.getPort())
                return false;

            if (!AbstractBean.equals(thatConfig.getRwebProxyConfig(), config.getRwebProxyConfig()))
                return false;
            if (!AbstractBean.equals(thatConfig.getSocksProxyConfig(), config.getSocksProxyConfig()))
                return false;

            // Once connected, each negotiated algorithm only has to appear in the new config's
            // list. For example, if both directions negotiated cipher c, a config listing [a, c]
            // matches but [a, b] does not. For compression, a config with isCompress true needs
            // "zlib" to have been negotiated in both directions.
            if (session.isConnected())
            {
                // If the session has already been connected, we should ensure that the same algorithms apply

                if (!containsAlgorithm(thatConfig.getKexMethods(), session.getKeyExchangeAlgorithm()))
                    return false;
                if (!containsAlgorithm(thatConfig.getCiphers(), session.getC2SCipherAlgorithm()))
                    return false;
                if (!containsAlgorithm(thatConfig.getCiphers(), session.getS2CCipherAlgorithm()))
                    return false;
                if (!containsAlgorithm(thatConfig.getMacs(), session.getC2SMacAlgorithm()))
                    return false;
                if (!containsAlgorithm(thatConfig.getMacs(), session.getS2CMacAlgorithm()))
                    return false;
                if (!containsAlgorithm(Collections.singletonList(thatConfig.isCompress() ? "zlib" : "none"), session.getC2SCompressionAlgorithm()))
                    return false;
                if (!containsAlgorithm(Collections.singletonList(thatConfig.isCompress() ? "zlib" : "none"), session.getS2CCompressionAlgorithm()))
                    return false;
            }
            else
            {
                // At minimum the crypto configuration must be exactly the same to use the same session.

                if (!thatConfig.getKexMethods().equals(config.getKexMethods()))
                    return false;
                if (!thatConfig.getCiphers().equals(config.getCiphers()))
                    return false;
                if (!thatConfig.getMacs().equals(config.getMacs()))
                    return false;
                if (thatConfig.isCompress() != config.isCompress())
                    return false;
            }

            return true;
        }

        /**
         * Refuses to add a reference once the session is disconnecting or disconnected, so no new
         * caller joins a dying session. A holder in INITIAL or CONNECTING accepts the reference.
         */
        public boolean addReference()
        {
            lock.lock();
            try
            {
                if (state == State.DISCONNECTING || state == State.DISCONNECTED)
                {
                    // Connecting might throw an exception, so a new connection will be handled via createNewSession
                    return false;
                }

// TODO: Maybe if the session is in CONNECTING state, ask the user for a decision on creating a new connection ... and then a message would have to go through the starter callback that would indicate that the user selected to create a new connection

                references++;
                return true;
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * Never lets the count go negative: an extra release is only logged. Each real decrement
         * re-checks whether the session can now be closed.
         */
        public void removeReference()
        {
            lock.lock();
            try
            {
                if (references > 0)
                {
                    references--;
                    checkForDisconnect();
                }
                else
                {
                    logger.warn("Attempt to remove SSH session reference when reference count is already zero");
                }
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * Returns the session once it is connected, connecting it first if this is the first
         * caller to see INITIAL. Returns null if it has gone to DISCONNECTING or DISCONNECTED, and
         * getSession treats null as a cue to look again.
         */
        @Nullable
        public Session getConnectedSession(IClientStarterCallback callback)
                throws IOException, DisconnectException, RXException
        {
            // The connect step below runs after the lock is released so that other threads and the
            // session's state listener can take the lock meanwhile. A caller that already held the
            // lock would keep holding it for the whole connect.
            if (lock.isHeldByCurrentThread())
            {
                throw new IllegalStateException("Lock shouldn't be held while trying to obtain a connected session");
            }

            // See if a connection already exists

            boolean doConnect;
            lock.lock();
            try
            {
                // The loop re-checks the state after every wake-up, so it returns only once the
                // thread that is connecting has moved the state on. awaitUninterruptibly ignores
                // interrupts while waiting.
                while (state == State.CONNECTING)
                {
                    stateChanged.awaitUninterruptibly();
                }

                if (state == State.INITIAL)
                {
                    state = State.CONNECTING; // Prevent anyone else from attempting to connect the session while we're doing it
                    doConnect = true;
                }
                else if (state == State.CONNECTED)
                {
                    return session; // Success - A connection already exists
                }
                else
                {
                    return null; // Indicate that the connection was unable to be established
                }
            }
            finally
            {
                lock.unlock();
            }

            // The session needs to be connected

            if (doConnect)
            {
                // No connection exists - create a new one
                connectSession(session, config, callback);
                // Reached only if connectSession returned normally. If it throws, the exception
                // propagates and the holder is not registered for shutdown logging.
                connectedSessionHolders.add(this);
                return session; // Success - A connection was just created
            }
            else
            {
                // Unreachable, because every branch except INITIAL returns while still inside the
                // locked block.
                throw new AssertionError("This should not be reached");
            }
        }

        /**
         * Signals waiters only on a real change, so repeated events with the same value wake no
         * one.
         */
        private void setState(State state)
        {
            lock.lock();
            try
            {
                if (this.state != state)
                {
                    this.state = state;
                    stateChanged.signalAll();
                }
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * Fed by the session's channelCount events. When the count drops to 0 and no references
         * remain, checkForDisconnect closes the session.
         */
        private void setChannelCount(int channels)
        {
            lock.lock();
            try
            {
                if (this.channels != channels)
                {
                    this.channels = channels;
                    checkForDisconnect();
                }
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * Runs inside whichever method holds the lock; the reentrant lock lets it lock again. For
         * example, after releaseSession drops references to 0, an open channel keeps the session
         * alive until the channel count event reports 0.
         */
        private void checkForDisconnect()
        {
            lock.lock();
            try
            {
                // Probably too brute force - close any session that has no connections when no more references
                // (e.g. should have been explicitly disconnected)
                if (references == 0 && channels == 0)
                {
                    // Only the call that actually removes the holder from the list goes on to
                    // disconnect. Later calls, such as ones fired by the session's own events,
                    // find it already gone and do nothing.
                    if (sessions.remove(this))
                    {
                        logger.info("Closing SSH connection for "+config.getUser()+"@"+config.getHost());
                        connectedSessionHolders.remove(this);

                        // If we're using rweb, disconnect at the rweb channel level rather than the rweb session level
                        if (session.getSocketFactory() instanceof RwebSocketFactory)
                        {
                            ((RwebSocketFactory)session.getSocketFactory()).disconnect();
                        }

                        // Runs after the rweb channel-level disconnect, so an rweb session shuts
                        // its channel first and then the SSH session.
                        session.disconnect();
                    }
                }
                else
                {
                    logger.debug("Keeping SSH connection for {}@{} (state={}; references={}; channels={};)", config.getUser(), config.getHost(), state, references, channels);
                }
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * Checks the level before taking the lock, so no lock is taken when the message would not
         * be logged.
         */
        private void logState(Level level)
        {
            if (logger.isEnabled(level))
            {
                lock.lock();
                try
                {
                    logger.log(level, "SSH session still exists at shutdown for "+config.getUser()+"@"+config.getHost()+"(state="+state+"; references="+references+"; channels="+channels+";)");
                }
                finally
                {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * Supplies fresh Session objects; createNewSession configures each one before wrapping it in a
     * holder.
     */
    private final SshSessionFactory sessionFactory;

    public SshSessionManager(SshSessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    /**
     * One reentrant lock guards the sessions list and every holder's counts and state, and each
     * holder's condition is made from it. Reentrancy is needed because getExistingSession,
     * createNewSession and checkForDisconnect lock again while their callers already hold it.
     */
    @NotNull
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Holders that can still be found for reuse: added as the last step of createNewSession and
     * removed by checkForDisconnect.
     */
    private final List<SessionHolder> sessions = new ArrayList<SessionHolder>();

    /**
     * Returns a connected session with exactly one reference counted for the caller, who must hand
     * it back through releaseSession. Trace for a new holder: it starts at 1, addReference raises
     * it to 2, and the finally block lowers it to 1, which the caller now owns.
     */
    @NotNull
    public Session getSession(SshStarterConfig config, IClientStarterCallback callback)
            throws InterruptedException, IOException, DisconnectException, RXException
    {
        // Each pass either returns a session or throws. A holder that turned out to be
        // disconnected sends control around to look up or create another one.
        while (true)
        {
            // The session holder should be retrieved inside a lock, but connecting or verifying
            // connection to the session should be left outside the lock, so that other channels may be able to join
            // this session

            SessionHolder sessionHolder = null;
            lock.lock();
            try
            {
                // Try to locate an existing session by matching connection parameters
                sessionHolder = getExistingSession(config);
                if (sessionHolder == null)
                {
                    // No connection exists - create a new one
                    sessionHolder = createNewSession(config, callback);
                }
            }
            finally
            {
                lock.unlock();
            }

            Session session;
            try
            {
                // Called outside the manager lock, so a slow connect does not block other threads
                // from finding or joining this holder.
                Session tempSession = sessionHolder.getConnectedSession(callback);
                // This second reference is the one the caller keeps. If the session died in the
                // meantime, addReference fails and the loop starts over.
                if (tempSession != null && sessionHolder.addReference())
                {
                    session = tempSession;
                }
                else
                {
                    // The previous connection couldn't be joined (probably because the connection attempt failed).
                    // Loop around to try another join.  If the previous connection wasn't removed from the session list,
                    // add reference will return false and another connection attempt will be made (TODO: This could result in an infinite loop ... maybe there should be a counter).
                    continue;
                }
            }
            finally
            {
                // Once a connection has been obtained, the session now belongs to the caller, so this reference no longer needs to exist
                sessionHolder.removeReference();
            }

            assert session != null;

            return session;
        }
    }

    /**
     * Finds the holder by object identity, not equals, so only the exact Session returned by
     * getSession is matched. A session that is no longer listed, for example one already closed,
     * is only logged.
     */
    public void releaseSession(Session session)
    {
        lock.lock();
        try
        {
            for (SessionHolder sessionHolder : sessions)
            {
                if (sessionHolder.getSession() == session)
                {
                    sessionHolder.removeReference();
                    return;
                }
            }

            logger.warn("Attempt to remove SSH session reference for an unknown session");
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Returns the first listed holder that both matches the config and accepts a new reference.
     * That reference belongs to the caller and must be dropped later; a matching but dying holder
     * is skipped.
     */
    @Nullable
    private SessionHolder getExistingSession(SshStarterConfig config)
    {
        // Try to locate an existing session by matching connection parameters

        lock.lock();
        try
        {
            for (SessionHolder sessionHolder : sessions)
            {
                if (sessionHolder.isMatch(config))
                {
                    if (sessionHolder.addReference())
                    {
                        logger.info("Reusing existing SSH connection for " + config.getUser() + "@" + config.getHost());
                        return sessionHolder;
                    }
                }
            }
        }
        finally
        {
            lock.unlock();
        }

        return null;
    }

    /**
     * Builds and configures a session but does not connect it. The holder is added to the list
     * only as the last step, so any exception thrown by validation or the setters leaves the list
     * unchanged.
     */
    private SessionHolder createNewSession(SshStarterConfig config, IClientStarterCallback callback)
            throws RXException
    {
        lock.lock();
        try
        {
            SshLogger sshLogger = new SshLogger();
            // The per-session SSH library logger goes to DEBUG only when the config asks for it.
            if (config.isSshDebug())
            {
                sshLogger.setLevel(Level.DEBUG);
            }

            logger.info("Creating new SSH connection for " + config.getUser() + "@" + config.getHost() + ":" + config.getPort());

            // The port is checked before a session object exists, so a bad port leaves nothing
            // behind.
            if (TcpScheme.isInvalidTcpPort(config.getPort()))
            {
                throw new RXException(new MalformedAddressError(config.getHost() + ":" + config.getPort())); // TODO: Find a better error response
            }

            Session session = sessionFactory.createNewSession();
            // Must come before setSocksProxySettings, which hands session.getLogger() to the SOCKS
            // socket factory.
            session.setLogger(sshLogger);

            // When both proxies are configured, the rweb proxy wins and the SOCKS settings are
            // ignored.
            if (config.getRwebProxyConfig() != null)
            {
                setRWebProxySettings(session, config);
            }
            else if (config.getSocksProxyConfig() != null)
            {
                setSocksProxySettings(session, config, callback);
            }

            // Each setter throws an RXException if its list is empty or holds an algorithm the
            // library rejects, which aborts the whole creation.
            setKeyExchangeAlgorithms(session, config);
            setCipherAlgorithms(session, config);
            setMacAlgorithms(session, config);
            setCompressionAlgorithms(session, config);
            setUserAuthMethods(session, config);
            setHostAuthMethods(session, config);

            // The new holder starts with one reference, which the calling getSession drops in its
            // finally block.
            SessionHolder sessionHolder = new SessionHolder(session, config);
            sessions.add(sessionHolder);
            return sessionHolder;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Routes the SSH connection through an rweb proxy. The factory is given both the SSH target
     * host and port and the proxy host and port, plus an SSL context whose trust comes from the
     * config's PKI settings.
     */
    private void setRWebProxySettings(Session session, SshStarterConfig config)
            throws RXException
    {
        RWebProxyConfig rwebProxyConfig = config.getRwebProxyConfig();
        if (TcpScheme.isInvalidTcpPort(rwebProxyConfig.getProxyPort()))
        {
            throw new RXException(new MalformedAddressError(rwebProxyConfig.getProxyHost() + ":" + rwebProxyConfig.getProxyPort())); // TODO: Find a better error response
        }

        // Server trust for the proxy's TLS connection is built from the same PKI config that the
        // X.509 host verifier uses.
        TrustManager tm = TrustManagerFactory.getInstance().create(config.getPkiConfig());
        SSLContext sslContext = SSLContextFactory.getInstance().create(null, tm);

        RwebSocketFactory rwebSocketFactory = RwebSocketFactory.getInstance(
            config.getHost(),
            config.getPort(),
            rwebProxyConfig.getProxyHost(),
            rwebProxyConfig.getProxyPort(),
            sslContext,
            RXSecurity.isFipsMode(),
            rwebProxyConfig.getToken()
        );

        session.setSocketFactory(rwebSocketFactory);
    }

    /**
     * Identifier handed to SshSessionPasswordInfo as the prompt for the SOCKS proxy password, so
     * the callback can tell this request apart from other password prompts.
     */
    public static final String SOCKS_PROXY_PASSWORD_PROMPT = "PasswordDLG_SOCKS_Proxy_CAPTION";

    /**
     * The port is validated before anything else; the proxy password is not read here but
     * requested through the callback by the SocksProxySettings when needed.
     */
    private static void setSocksProxySettings(Session session, SshStarterConfig config, IClientStarterCallback callback)
            throws RXException
    {
        SocksProxyConfig socksProxyConfig = config.getSocksProxyConfig();
        if (TcpScheme.isInvalidTcpPort(socksProxyConfig.getSocksPort()))
        {
            throw new RXException(new MalformedAddressError(socksProxyConfig.getSocksHost() + ":" + socksProxyConfig.getSocksPort()));
        }

        UserPasswordInfo userPasswordInfo = new SshSessionPasswordInfo(callback, SOCKS_PROXY_PASSWORD_PROMPT);

        // Maps the configured type to the protocol version byte; any type other than SOCKS5 or
        // SOCKS4 is rejected with an IllegalArgumentException rather than an RXException.
        byte socksVersion;
        switch (socksProxyConfig.getSocksType())
        {
            case SOCKS5:    socksVersion = 5; break;
            case SOCKS4:    socksVersion = 4; break;
            default: throw new IllegalArgumentException("Invalid SOCKS proxy version: "+socksProxyConfig.getSocksType());
        }

        SocksProxySettings socksProxySettings = new SocksProxySettings
        (
                socksVersion,
                socksProxyConfig.getSocksHost(),
                socksProxyConfig.getSocksPort(),
                socksProxyConfig.getSocksUser(),
                userPasswordInfo
        );

        SocksProxySocketFactory socketFactory = new SocksProxySocketFactory(socksProxySettings, session.getLogger());

        session.setSocketFactory(socketFactory);
    }

    /**
     * Same pattern as the other algorithm setters: join the config list with commas, reject an
     * empty result with its own error, and turn the library's InvalidAlgorithmException into an
     * error naming the rejected algorithm.
     */
    private static void setKeyExchangeAlgorithms(Session session, SshStarterConfig config)
        throws RXException
    {
        String kexAlgorithms = convertAlgorithmListToString(config.getKexMethods());
        if (kexAlgorithms.equals(""))
        {
            throw new RXException (new SSHNoKeyExchangeAlgorithmsError()); //TODO - find a better response
        }

        try
        {
            session.setKeyExchangeAlgorithms(kexAlgorithms);
        }
        catch (InvalidAlgorithmException e)
        {
            throw new RXException(new SSHKeyExchangeAlgorithmNotSupportedError(e.getAlgorithm()), e);
        }
    }

    private static void setMacAlgorithms(Session session, SshStarterConfig config)
        throws RXException
    {
        String macAlgorithms = convertAlgorithmListToString(config.getMacs());
        if (macAlgorithms.equals(""))
        {
            throw new RXException (new SSHNoMacAlgorithmsError()); //TODO - find a better response
        }

        try
        {
            session.setMacAlgorithms(macAlgorithms);
        }
        catch (InvalidAlgorithmException e)
        {
            throw new RXException(new SSHMacAlgorithmNotSupportedError(e.getAlgorithm()), e);
        }
    }

    /**
     * Only one algorithm is ever offered, "zlib" or "none", so the server must support exactly
     * that choice.
     */
    private static void setCompressionAlgorithms(Session session, SshStarterConfig config)
        throws RXException
    {
        String compressionAlgorithms = config.isCompress() ? "zlib" : "none";
        try
        {
            session.setCompressionAlgorithms(compressionAlgorithms);
        }
        catch (InvalidAlgorithmException e)
        {
            throw new RXException(new SSHCompressionAlgorithmNotSupportedError(e.getAlgorithm()), e);
        }
    }

    private static void setCipherAlgorithms(Session session, SshStarterConfig config)
        throws RXException
    {
        String cipherAlgorithms = convertAlgorithmListToString(config.getCiphers());
        if (cipherAlgorithms.equals(""))
        {
            throw new RXException (new SSHNoCipherAlgorithmsError()); //TODO - find a better response
        }

        try
        {
            session.setCipherAlgorithms(cipherAlgorithms);
        }
        catch (InvalidAlgorithmException e)
        {
            throw new RXException(new SSHCipherAlgorithmNotSupportedError(e.getAlgorithm()), e);
        }
    }

    /**
     * An algorithm the library rejects here is reported as an internal error rather than a
     * specific not-supported error.
     */
    private static void setUserAuthMethods(Session session, SshStarterConfig config) throws RXException
    {
        String authMethods = convertAlgorithmListToString(config.getUserAuthMethods());
        if (authMethods.equals(""))
        {
            throw new RXException (new SSHNoAuthMethodsError()); //TODO - find a better response
        }

        try
        {
            session.setUserAuthMethods(authMethods);
        }
        catch (InvalidAlgorithmException e)
        {
            throw new RXException(new RXInternalError(), e);
        }
    }

    /**
     * The host auth types become the server host key algorithm list, in config order.
     */
    private static void setHostAuthMethods(Session session, SshStarterConfig config) throws RXException
    {
        String authMethods = convertAlgorithmListToString(config.getHostAuthMethods());
        if (authMethods.equals(""))
        {
            throw new RXException (new SSHNoHostAuthMethodsError()); //TODO - find a better response
        }

        try
        {
            session.setServerHostKeyAlgorithms(authMethods);
        }
        catch (InvalidAlgorithmException e)
        {
            throw new RXException(new RXInternalError(), e);
        }
    }

    /**
     * Joins each element's toString value with commas and no spaces; for example, [X, Y] gives
     * "X,Y", and an empty list gives "", which the setters treat as an error.
     */
    private static String convertAlgorithmListToString (List algorithmList) {
        StringBuilder sb = new StringBuilder();
        for (Object algorithmType : algorithmList)
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append(algorithmType);
        }
        return sb.toString();
    }

    /**
     * Installs the verifiers and auth listener, then connects. Exceptions from connect propagate
     * directly, except the retried key exchange failures described below.
     */
    private static void connectSession(Session session, SshStarterConfig config, IClientStarterCallback callback)
            throws IOException, DisconnectException
    {
        UserInfo userInfo = new SshSessionUserInfo(callback);

        List<HostAuthType> hostAuthTypeList = config.getHostAuthMethods();
        // A host key verifier is installed only when the config allows plain public key host auth;
        // without it the session keeps whatever default verifier it has.
        if (hostAuthTypeList.contains(HostAuthType.SSH_PUBLIC_KEY)) //If public key host auth is included in config
        {
            HostKeyVerifierAdapter hkva = new HostKeyVerifierAdapter(callback);
            session.setHostKeyVerifier(hkva);
        }

        // An X.509 host certificate verifier is installed only when certificate host auth is
        // allowed; both verifiers are set when both types are listed.
        if (hostAuthTypeList.contains(HostAuthType.X509_CERTIFICATE)) //If x509 cert host auth is included in config
        {
            HostCertificateVerifierAdapter hcva = HostCertificateVerifierAdapter.getInstance(config.getPkiConfig());
            session.setHostCertificateVerifier(hcva);
        }

        IdentityRepository identityRepository = new RXAIdentityRepository(callback);

        // Forwards each authentication outcome to the callback. An InvocationException from the
        // callback is caught and ignored, so a failed report does not propagate out of the
        // listener.
        UserAuthListener userAuthListener = new UserAuthListener() {
            @Override
            public void succeeded(String authMethod, Identity identity)
            {
                try
                {
                    String storeType = null;
                    if (identity instanceof CertificateKeyPair.IdentityStoreTypeDecorator)
                    {
                        storeType = ((CertificateKeyPair.IdentityStoreTypeDecorator) identity).getStoreType();
                    }

                    // The live session is passed only to the SSH worker's callback type; any other
                    // callback gets null. storeType stays null unless the identity carries a store
                    // type decorator.
                    callback.authSucceeded(authMethod,
                            (identity != null ? identity.getName() : null),
                            storeType,
                            (identity != null ? identity.getPublicKey() : null),
                            (callback instanceof StartClientViaSshWorker.ClientStarterCallbackImpl ? session : null));
                }
                catch (InvocationException ex)
                {
                    // TODO: Do anything? Probably not.
                }
            }

            @Override
            public void failed(String authMethod, Identity identity)
            {
                try
                {
                    callback.authFailed(authMethod,
                            (identity != null ? identity.getName() : null),
                            (identity != null ? identity.getPublicKey() : null));
                }
                catch (InvocationException ex)
                {
                    // TODO: Do anything? Probably not.
                }
            }

            @Override
            public void canceled(String authMethod, Identity identity)
            {
                try
                {
                    callback.authCanceled(authMethod,
                            (identity != null ? identity.getName() : null),
                            (identity != null ? identity.getPublicKey() : null));
                }
                catch (InvocationException ex)
                {
                    // TODO: Do anything? Probably not.
                }
            }
        };
        session.addUserAuthListener(userAuthListener);
        
        //If diffie hellman key exchange is used - 20 retries for connecting should be made
        boolean diffieHellmanGroupSha1Used = false;
        // Without DH group1 SHA1 in the key exchange list, exactly one connect attempt is made.
        int totalConnectionAttempts = 1;

        // Names are compared exactly, so only an entry named like DIFFIE_HELLMAN_GROUP1_SHA1
        // raises the attempt limit to 20; its position in the list does not matter.
        for (KexType keyType : config.getKexMethods())
        {
            if (keyType.getName().compareTo(KexType.DIFFIE_HELLMAN_GROUP1_SHA1.getName()) == 0)
            {
                diffieHellmanGroupSha1Used = true;
                totalConnectionAttempts = 20;
            }
        }

        int i = 0;
        // i is incremented in the test, so the body sees i = 1 to 20. With 20 allowed attempts,
        // attempts 1 to 19 may retry and attempt 20 has i > 19, so its failure is rethrown. With
        // one attempt, i = 1 > 0, so any failure is rethrown at once.
        while (i++ < totalConnectionAttempts)
        {
           try
           {
               session.connect(config.getUser(), config.getHost(), config.getPort(), userInfo, identityRepository);
               break;
           }
           catch (LocalDisconnectException lde)
           {
               //Only retry on signature verification or malformed integer errors, and not after the last attempt
               boolean finishedRetrying =
                       (lde.getMessage().compareTo("Key exchange failed: Signature verification failed") != 0 &&
                               lde.getMessage().compareTo("Key exchange failed: malformed integer") != 0) ||
                               i > totalConnectionAttempts - 1;

               // A retry needs DH group1 SHA1 in the list and one of the two exact messages above.
               // Any other message, or the last attempt, rethrows the original exception.
               if (diffieHellmanGroupSha1Used && !finishedRetrying)
               {
                   logger.info(lde.getMessage());
                   logger.info("Diffie Hellman Group1 SHA1 Signature could not be verified - retrying connection");

                   //Wait 50ms till trying again
                   try { Thread.sleep(50l); }
                   catch (InterruptedException ie)
                   {
                       // An interrupt during the 50 ms pause ends the retries with a new
                       // LocalDisconnectException that keeps the original reason and message and
                       // has the interrupt as its cause.
                       throw new LocalDisconnectException(lde.getReason(), lde.getExceptionMsg(), ie);
                   }
               }
               else throw lde;
           }
        }
    }

    /**
     * Joins the list and splits on commas, then matches whole names; a null negotiated algorithm
     * never matches. For example, [X, Y] contains "Y" but not "Z".
     */
    private static boolean containsAlgorithm(List list, String algorithm)
    {
        String allAlgorithms = convertAlgorithmListToString(list);

        return algorithm != null &&
            Arrays.asList(allAlgorithms.split(",")).contains(algorithm);
    }
}
