package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.client.ClientFailedToConnectError;
import com.meldavex.rx.messages.client.ClientUnableToConnectError;
import com.meldavex.rx.messages.client.ConnectingToHostMsg;
import com.meldavex.rx.messages.client.HostCommunicationFailureError;
import com.meldavex.rx.messages.client.SessionNotConfiguredForRemoteClientsError;
import com.meldavex.rx.messages.client.WaitingForClientMsg;
import com.meldavex.rx.messages.general.CanceledError;
import com.meldavex.rx.messages.general.ConnectionNotAllowedUnderFIPSError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.nio.HostConnectionRefusedError;
import com.meldavex.rx.messages.nio.NoRouteToHostError;
import com.meldavex.rx.messages.nio.UnknownHostError;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.session.ClientConnector;
import com.meldavex.rx.session.ConnectionListener;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.StaticExecutorService;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;
import com.meldavex.rx.xdmcp.authorization.Authorization;
import com.meldavex.rx.xprotocol.envelope.request.KillClientRequestEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * ClientStarters are responsible for the life-cycle of the host connection and
 * for the client connection. ClientStarter subclasses can implement how they
 * connect to their specific hosts and they can specify their own set of commands
 * that need to be executed before the client is expected to connect.
 */
public abstract class ClientStarter {

    private static final Logger logger = LogManager.getLogger();

    /* The number of seconds that we allow the client to take to connect before we give up */
    private static final int CLIENT_CONNECTION_TIMEOUT_IN_SECONDS = 30;

    /*
     * This static thread pool is used to manage host connections.
     *
     * Use a synchronous queue with max threads set very high so that host connections do not block
     * other hosts from connecting.
     */
    protected static StaticExecutorService executor = new StaticExecutorService() {

        protected ExecutorService create() {
            NamedThreadFactory threadFactory = new NamedThreadFactory("HostConnectionWorker", true);
            // Core size 0 with a SynchronousQueue means every submitted task is handed straight to
            // a thread, and a new thread is created when none is idle. So a slow host connection
            // never queues behind another one. Idle threads end after 60 seconds.
            return ThreadPoolExecutorFactory.build(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory, false);
        }
    };

    /** The client connector that is waiting for our client to connect */
    protected final ClientConnector clientConnector;

    /** The list of listeners to notify */
    protected final List<IClientStarterListener> listeners = Collections.synchronizedList(new ArrayList<IClientStarterListener>());

    /** The list of ClientStarterStateListeners to notify */
    protected final List<ClientStarterStateListener> stateListeners = new CopyOnWriteArrayList<>();

    private final ClientStarterConfig config;           // this is what varies by client starter type.
    protected final int screenNumber;

    private final ClientStarterLocation location;
    private Authorization authorization;
    private List<String> commands;                   // an ordered list of connection commands that will be sent to this host to start the application.

    // data relating to our connection to our host.
    private final Lock hostLock = new ReentrantLock();
    private ConnectionState hostConnectionState = ConnectionState.INITIAL;
    private ScreenAddress screenAddressForHost; // The IP address and display for our host. used to determine which clients to attach to.

    // connect-to-client data. What we are waiting for and the status we have so far.
    private final Lock clientLock = new ReentrantLock();                                         // synchronizes the following variables.
    private final Condition clientStatusChanged = clientLock.newCondition();                     // signals that a client event occurred we were waiting for.

    private ConnectionState clientConnectionState = ConnectionState.INITIAL;
    private int clientIndex = -1;                                         // the index of the client that connected.
    private boolean clientAccepted = false;                               // the client connection was accepted.
    private boolean clientRejected = false;                               // the client connection was rejected.
    private String clientRejectedReason = null;                             // if the client is rejected, this holds the reason string
    private boolean waitForClientCanceled = false;                        // waiting for the client was canceled

    /**
     * @param clientConnector the object to request client connections from.
     */
    public ClientStarter(ClientConnector clientConnector, final ClientStarterConfig config, int screenNumber, final ClientStarterLocation location) {
        this.clientConnector = clientConnector;
        this.config = config;
        this.screenNumber = screenNumber;
        this.location = location;
    }

    public UUID getId() {
        return location.getClientStarterId();
    }

    public ClientStarterConfig getConfig() {
        return config;
    }

    public synchronized List<String> getCommands() {
        return commands;
    }

    public void setCommands(List<String> commands) {

        // Wrap the passed in list so that callers of getCommands() cannot modify it.
        List<String> fixedCommands = Collections.unmodifiableList(commands);
        // The change is detected under this object's monitor, but the event fires after the
        // monitor is released. Unchanged content fires nothing. The list passed in must not be
        // null.
        boolean changed = false;

        synchronized(this) {
            if (!AbstractBean.equals(this.commands, fixedCommands)) {
                this.commands = fixedCommands;
                changed = true;
            }
        }

        if (changed) {
            fireCommandsChanged(fixedCommands);
        }
    }

    public ClientStarterLocation getLocation() {
        return location;
    }

    protected final String getRemoteWMCharset() {
        return config.getRemoteWMCharset();
    }

    /**
     * Generated at most once, on the first call with user authorization enabled. While it is
     * disabled this returns null and is checked again on the next call.
     */
    protected final synchronized Authorization getUserAuthorization() {
        if ((authorization == null) && clientConnector.isUserAuthEnabled()) {
            authorization = clientConnector.generateAuthorization();
        }

        return authorization;
    }

    protected abstract ConnectionType getConnectionType();

    /**
     * If the client exists, sends a request to kill it. Otherwise stops listening for the client to connect
     * and sets the client state to DISCONNECTED.
     */
    public final void killClient() {
        clientLock.lock();

        try {
            // clientIndex is -1 unless a client was accepted and has not closed since.
            if (clientIndex != -1) {
                // If the client exists, kill it.
                clientConnector.sendRequest(KillClientRequestEnvelope.create(0, 0L, clientIndex << 22));
            }
            else {

                // stop listening for the client to connect.
                unregisterForClientConnect();

                // set state to DISCONNECTED, no matter what.
                setClientConnectionState(ConnectionState.DISCONNECTED);
            }
        }
        finally {
            clientLock.unlock();
        }
    }

    /**
     * Adds an IClientStarterListener to our list of clientStarterListeners. Use this
     * to listen for progress during the connect process.
     */
    public void addStarterListener(IClientStarterListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes an IClientStarterListener from our list of clientStarterListeners.
     */
    public void removeStarterListener(IClientStarterListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds a ClientStarterStateListener to our list of state listeners. Use this to
     * determine if the host and client connection statuses change.
     */
    public void addConnectionListener(ClientStarterStateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Removes a ClientStarterStateListener from our list of state listeners.
     */
    public void removeConnectionListener(ClientStarterStateListener listener) {
        stateListeners.remove(listener);
    }

    protected abstract InetAddress getLocalAddress();

    /**
     * @return the ScreenAddress (hostIP, displayNum, screenNum) for the session we are connected to.
     */
    protected ScreenAddress getScreenAddressForHost() {
        hostLock.lock();
        try {
            return screenAddressForHost;
        }
        finally {
            hostLock.unlock();
        }
    }

    /**
     * @return true if we are connected to the host.
     */
    public boolean isConnectedToHost() {
        return getHostConnectionState() == ConnectionState.CONNECTED;
    }

    /**
     * @return the connection state for the host.
     */
    public ConnectionState getHostConnectionState() {
        hostLock.lock();
        try {
            return hostConnectionState;
        }
        finally {
            hostLock.unlock();
        }
    }

    /**
     * Sets the connection state for the host without firing an event.
     *
     * @return the new state if it changed, otherwise null.
     */
    @Nullable
    protected final ConnectionState setHostConnectionState(ConnectionState state) {
        // Returns null when the state is unchanged, so callers fire no duplicate event. Callers
        // fire the returned state only after hostLock is released.
        ConnectionState changedState = null;

        hostLock.lock();
        try {

            if (hostConnectionState != state) {

                // make sure our new state follows the old one.
                hostConnectionState.validateTargetState(state);
                hostConnectionState = state;
                changedState = state;
            }
        }
        finally {
            hostLock.unlock();
        }

        return changedState;
    }

    protected void notifyIfChangedHostConnectionState(@Nullable ConnectionState state) {
        if (state != null) {
            fireHostConnectionStateChanged(state);
        }
    }

    /**
     * Gets the connection state for the client being managed.
     */
    public ConnectionState getClientConnectionState() {
        clientLock.lock();
        try {
            return clientConnectionState;
        }
        finally {
            clientLock.unlock();
        }
    }

    /**
     * Sets the client connection state
     */
    protected final void setClientConnectionState(ConnectionState state) {
        clientLock.lock();
        try {
            // Unlike the host state, this fires while clientLock is held, so listeners run under
            // the lock.
            if (clientConnectionState != state) {
                // make sure our new state follows the old one.
                clientConnectionState.validateTargetState(state);
                clientConnectionState = state;
                fireClientConnectionStateChanged(state);
            }
        }
        finally {
            clientLock.unlock();
        }

    }

    /**
     * Connects to this client's host, executes the commands and waits for the client to connect.
     *
     * @param callback used for communicating back to the caller when we are in the process of connecting to the host and sending password when asked. This may be
     * null.
     */
    public void execute(IClientStarterCallback callback) throws InterruptedException, RXException {
        // Checked before any connection attempt. Connection types that are not FIPS-capable are
        // refused while FIPS mode is on.
        if (!config.getConnectionType().isFips() && RXSecurity.isFipsMode()) {
            throw new RXException(new ConnectionNotAllowedUnderFIPSError(config.getConnectionType().getName()));
        }

        try {
            connectToHost(callback);                // may throw RXException containing a RXMsg.

            /*
             * Lock the clientConnector's client starter lock. This ensures that when we
             * start our connection script -- which causes a client to attach -- we are
             * registered to receive it so the client attaching cannot be missed.
             */
            Lock clientStarterLock = clientConnector.getClientStarterLock();
            // Lock order is: host connection first, then the connector's client starter lock, then
            // clientLock inside the listener callbacks.
            clientStarterLock.lock();

            try {
                setClientConnectionState(ConnectionState.CONNECTING);

                // Registration must come before executeCommands(). Commands make the client
                // attach, and an attach that arrived before registering would be lost and end in a
                // timeout.
                registerForClientConnect();

                executeCommands();      // this method may throw RXException.

                /*
                 * At this point, we're waiting for the client connection to be accepted, rejected or
                 * to time out.
                 */
                waitForClientConnect();     // this method may throw a RXException. 
            }
            catch (InterruptedException | RXException e) {
                // we were interrupted or we were unable to connect (ex: timed out) and need to
                // disconnect from our host, now.
                disconnectFromHost();
                // The original exception is rethrown after cleanup. Runtime exceptions below are
                // wrapped as an internal error instead.
                throw e;
            }
            catch (RuntimeException e) {
                disconnectFromHost();
                throw new RXException(new RXInternalError(), e);
            }
            finally {
                // Runs on every exit path, success included, and before the connector lock is
                // released.
                unregisterForClientConnect();
                clientStarterLock.unlock();
            }
        }
        finally {
            // Clear any sensitive data held by the config when we are done executing.
            config.clear();
        }
    }

    /**
     * Connects to our host and records the screen address the host should use.
     */
    private void connectToHost(IClientStarterCallback callback) throws InterruptedException, RXException {

        notifyIfChangedHostConnectionState(setHostConnectionState(ConnectionState.CONNECTING));
        fireProgress(new ConnectingToHostMsg(config.getHost()));

        ConnectionState changedHostState = null;

        try {
            InetAddress address = validateClientHost();
            doConnectToHost(address, callback);
            DisplayAddress displayAddress = clientConnector.getBestDisplayForLocalAddress(getLocalAddress());

            // The screen address and CONNECTED are set together under hostLock. A reader holding
            // hostLock therefore never sees CONNECTED with no address. hostLock is reentrant, so
            // setHostConnectionState can lock it again here.
            hostLock.lock();

            try {
                screenAddressForHost = new ScreenAddress(displayAddress.getInetAddress(), displayAddress.getDisplayNumber(), screenNumber);
                changedHostState = setHostConnectionState(ConnectionState.CONNECTED);
            }
            finally {
                hostLock.unlock();
            }
        }
        catch(IOException e) {
            // translateIOException always throws, so CONNECTED is never reached after an
            // IOException.
            translateIOException(e);
        }

        // Fired outside hostLock so listeners do not run while the lock is held. Null, and so
        // silent, if the state was already CONNECTED.
        notifyIfChangedHostConnectionState(changedHostState);

    }

    protected abstract void doConnectToHost(InetAddress address, IClientStarterCallback callback) throws RXException, IOException, InterruptedException;

    /**
     * Executes the list of commands for the host.
     *
     * @throws RXException if the commands could not be executed.
     * @throws InterruptedException if the command list was interrupted
     * during execution.
     */
    private void executeCommands() throws InterruptedException, RXException {
        try {
            doExecuteCommands();
        }
        catch(IOException e) {
            translateIOException(e);
        }
    }

    protected abstract void doExecuteCommands() throws RXException, IOException, InterruptedException;

    /**
     * Disconnects from the host.
     */
    public final void disconnectFromHost() {

        // Calling this again after the host is DISCONNECTED does nothing.
        ConnectionState oldState = getHostConnectionState();

        if (oldState == ConnectionState.DISCONNECTED) {
            // Nothing to do.
            return;
        }

        notifyIfChangedHostConnectionState(setHostConnectionState(ConnectionState.DISCONNECTING));
        ConnectionState changedHostState = null;

        try {
            // Wakes any thread blocked in waitForClientConnect(), which then throws
            // ClientFailedToConnectError.
            cancelWaitForClientConnect();

            // Only disconnect if we were fully connected.
            if (oldState == ConnectionState.CONNECTED) {
                doDisconnectFromHost();
            }
        }
        catch (IOException e) {
            logger.warn("Disconnect failed due to IOException", e);
        }
        catch (InterruptedException e) {
            logger.warn("Disconnect failed due to InterruptedException", e);
        }
        catch (RuntimeException e) {
            logger.warn("Disconnect failed due to RuntimeException", e);
        }
        finally {
            // Runs even if the disconnect failed. Failures above are only logged, so this method
            // never throws them.
            hostLock.lock();
            try {
                screenAddressForHost = null;
                changedHostState = setHostConnectionState(ConnectionState.DISCONNECTED);
            }
            finally {
                hostLock.unlock();
            }
        }

        notifyIfChangedHostConnectionState(changedHostState);
    }

    protected abstract void doDisconnectFromHost() throws IOException, InterruptedException;

    /**
     * Notifies all registered listeners with the RXMsg describing the progress of
     * our startup of the client and its session.
     */
    protected void fireProgress(final RXMsg message) {
        logger.debug(message);

        // Iterates over a snapshot. That lets a listener that fails with InvocationException be
        // removed during the loop.
        IClientStarterListener[] listenerArray = getListeners();

        if (listenerArray.length > 0) {

            for (IClientStarterListener l : listenerArray) {
                try {
                    l.progress(message);
                }
                catch (InvocationException e) {
                    logger.debug("Caught InvocationException attempting to notify listener", e);
                    removeStarterListener(l);
                }
            }
        }
    }

    /**
     * Notifies all of the state listeners of the new host connection state.
     */
    protected void fireHostConnectionStateChanged(ConnectionState state) {
        
        // CopyOnWriteArrayList iterates a snapshot, so listeners added or removed while notifying
        // do not affect this pass.
        for (ClientStarterStateListener listener : stateListeners) {
            listener.hostConnectionStateChanged(state);
        }
    }

    /**
     * Notifies all of the state listeners of the new client connection state.
     */
    protected void fireClientConnectionStateChanged(ConnectionState state) {

        for (ClientStarterStateListener listener : stateListeners) {
            listener.clientConnectionStateChanged(state);
        }
    }

    /**
     * Notifies all of the state listeners of the new command list.
     */
    protected void fireCommandsChanged(List<String> commandList) {
        for (ClientStarterStateListener listener : stateListeners) {
            listener.commandsChanged(commandList);
        }
    }

    /**
     * Return the current array of listeners. They are returned as an array so that the caller can iterate over it and not have to hold the instance listener list
     * intrinsic lock.
     */
    protected final IClientStarterListener[] getListeners() {
        // toArray on the synchronized list copies under the list's own lock in one step.
        return listeners.toArray(new IClientStarterListener[listeners.size()]);
    }

    /**
     * Starts listening for the client connection events of the client connector.
     */
    protected final void registerForClientConnect() {
        clientConnector.addConnectionListener(clientManagerListener);
    }

    /**
     * Stops listening for the client connection events of the client connector.
     */
    protected final void unregisterForClientConnect() {
        clientConnector.removeConnectionListener(clientManagerListener);
    }

    /**
     * Waits for the client to connect. If the client is accepted, this method returns normally. If the wait is canceled, times out or
     * the client is rejected, the method throws an RXException.
     */
    protected final void waitForClientConnect() throws RXException, InterruptedException {

        clientLock.lock();
        try {

            fireProgress(new WaitingForClientMsg());

            // The loop ends only once accepted or rejected is set. Each time round it first checks
            // cancellation, then waits up to 30 seconds.
            while (!clientAccepted && !clientRejected) {

                // Checked before awaiting, so a cancel that happened before this method took the
                // lock is still seen instead of waiting out the timeout.
                if (waitForClientCanceled) {
                    throw new RXException(new ClientFailedToConnectError());
                }

                // Every wake-up starts a fresh 30-second await. Any signal that leaves both flags
                // false, other than a cancel, therefore extends the total wait.
                if (!clientStatusChanged.await(CLIENT_CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)) {
                    // Our connection attempt timed out.
                    throw new RXException(new ClientFailedToConnectError());
                }

                // If we haven't accepted the client yet -- but somehow got a notification of a rejected connection, then
                // throw an exception. We could have been accepted (if both booleans are true) -- in which case this
                // will fall through at the top of the while loop and exit.
                if (!clientAccepted && clientRejected) {
                    throw new RXException(new ClientUnableToConnectError(clientRejectedReason));
                }
            }

            if (!clientAccepted) {
                throw new RXException(new ClientUnableToConnectError(clientRejectedReason));
            }
        }
        catch (InterruptedException | RXException e) {
            // Any failure leaves the client DISCONNECTED before the exception reaches execute(),
            // which then disconnects the host.
            setClientConnectionState(ConnectionState.DISCONNECTED);
            throw e;
        }
        finally {
            clientLock.unlock();
        }
    }

    /**
     * Call this to tell the method waitForClientConnect() to stop waiting and throw an exception. You can do this if you need to kill the host connection in the
     * middle of connecting.
     */
    protected final void cancelWaitForClientConnect() {
        clientLock.lock();
        try {
            // Has no effect once an outcome is known or a cancel is already pending, so repeated
            // calls are harmless.
            if (!clientAccepted && !clientRejected && !waitForClientCanceled) {
                waitForClientCanceled = true;
                clientStatusChanged.signalAll();
            }
        }
        finally {
            clientLock.unlock();
        }
    }

    /**
     * Tracks the accepting, rejecting and closing of our client.
     */
    private final ConnectionListener clientManagerListener = new ConnectionListener() {

        public void clientAccepted(int clientIndex) {
            clientLock.lock();

            try {
                // Only the first accept counts. The waiter wakes only after clientLock is
                // released, so it sees clientIndex already set.
                if (!ClientStarter.this.clientAccepted) {
                    ClientStarter.this.clientAccepted = true;
                    clientStatusChanged.signalAll();
                    ClientStarter.this.clientIndex = clientIndex;
                    setClientConnectionState(ConnectionState.CONNECTED);
                }
            }
            finally {
                clientLock.unlock();
            }
        }

        public void clientRejected(String reason) {
            clientLock.lock();

            try {
                // Only the first rejection is kept with its reason. The listener is removed
                // because no further events are awaited.
                if (!ClientStarter.this.clientRejected) {
                    ClientStarter.this.clientRejected = true;
                    ClientStarter.this.clientRejectedReason = reason;
                    clientStatusChanged.signalAll();
                    setClientConnectionState(ConnectionState.DISCONNECTED);
                    unregisterForClientConnect();
                }
            }
            finally {
                clientLock.unlock();
            }
        }

        public void clientClosed(int clientIndex) {
            clientLock.lock();

            try {
                // Ignores closes of other clients and closes that come before an accept.
                if (ClientStarter.this.clientAccepted && (ClientStarter.this.clientIndex == clientIndex)) {
                    ClientStarter.this.clientIndex = -1;
                    setClientConnectionState(ConnectionState.DISCONNECTED);
                    unregisterForClientConnect();
                }
            }
            finally {
                clientLock.unlock();
            }
        }
    };

    /**
     * Resolves the initial host and checks that it may be used.
     *
     * @throws RXException with a RXMsg equal to SessionNotConfiguredForRemoteClientsError if remote connections
     * are not allowed and the host is not local.
     * @throws java.net.UnknownHostException if the host cannot be resolved.
     */
    protected final InetAddress validateClientHost() throws UnknownHostException, RXException, SocketException {
        // Resolves the name. An unresolvable host throws UnknownHostException, which is an
        // IOException that connectToHost translates.
        InetAddress address = InetAddress.getByName(config.getInitialHost());

        // If remote connections are not allowed, the host must be at a local network interface address.
        if (!clientConnector.isAllowRemoteConnections() && !isClientHostLocal(address)) {
            throw new RXException(new SessionNotConfiguredForRemoteClientsError());
        }

        return address;
    }

    /**
     * Determines if the given address belongs to a local network interface.
     *
     * @param address the address of the host.
     * @return true if the address is local.
     */
    protected boolean isClientHostLocal(InetAddress address) throws SocketException {
        // True only if some local interface carries exactly this address.
        return NetworkInterface.getByInetAddress(address) != null;
    }

    /**
     * Translates an IOException to an RXException with an RXMsg. This should generally be done
     * when the communication protocol is handled manually rather than being handled by an IO framework
     * that would take care of the mapping.
     * @param e the IOException to translate
     * @throws RXException the RXException equivalent of the IOException
     */
    protected void translateIOException(IOException e) throws RXException {
        // Each of these specific subclasses maps to its own message. Anything else becomes
        // HostCommunicationFailureError.
        if (e instanceof UnknownHostException) {
            throw new RXException(new UnknownHostError(config.getHost()), e);
        }

        if (e instanceof NoRouteToHostException) {
            throw new RXException(new NoRouteToHostError(config.getHost()), e);
        }

        if (e instanceof ConnectException) {
            throw new RXException(new HostConnectionRefusedError(config.getHost(), config.getConnectionType().getName()), e);
        }

        if (e instanceof SSLException) {
            throw RXException.create(e, (SSLException)e);
        }

        if (e instanceof ClosedByInterruptException) {
            // An interrupt during channel IO is reported as a cancel, without the cause attached.
            throw new RXException(new CanceledError());
        }

        // A plain IOException is expected here, so only unmapped subclasses are logged.
        if (!e.getClass().equals(IOException.class)) {
            logger.warn("No mapping from IOException to RXException", e);
        }

        throw new RXException(new HostCommunicationFailureError(e.getMessage()), e);
    }

    protected static Pipe.SourceChannel adaptInputStreamToChannel(final InputStream input) throws IOException {

        // Use a pipe to connect an InputStream to a SelectableChannel
        final Pipe pipe = Pipe.open();

        // Copies the stream into the pipe's sink on its own thread. The thread inherits daemon
        // status from the caller.
        Thread inputThread = new Thread("InputStream to Channel adapter") {

            public void run() {
                Pipe.SinkChannel channel = pipe.sink();
                try {
                    int numread;
                    ByteBuffer buf = ByteBuffer.allocate(1024);

                    while (true) {
                        // Reads into the backing array, so the position stays 0. For example, 300
                        // bytes read sets the limit to 300 and writes bytes 0 to 299. clear() then
                        // restores the full 1024 bytes.
                        numread = input.read(buf.array());
                        if (numread > 0) {
                            buf.limit(numread);
                            channel.write(buf);
                            buf.clear();
                        }
                        else if (numread == -1) {
                            break;
                        }
                    }
                }
                catch(SocketException e) {
                    logger.debug("Caught socket exception: {}", e.getMessage());
                }
                catch (IOException e) {
                    logger.debug("Caught IO exception: {}", e.getMessage());
                }
                catch (Throwable e) {
                    logger.error("Caught unexpected exception", e);
                }
                finally {
                    try {
                        // Closing the sink makes reads on the returned source channel reach end of
                        // stream.
                        channel.close();
                    }
                    catch (IOException e) {
                        logger.debug("Ignoring exception", e);
                    }
                }
            }
        };

        inputThread.start();

        // The caller owns the source channel. The input stream itself is never closed here.
        return pipe.source();
    }
}
