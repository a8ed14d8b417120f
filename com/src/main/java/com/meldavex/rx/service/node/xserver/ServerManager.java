/*
 * Builds X servers, either new from session definition elements or rebuilt from serialized bytes,
 * and for remote sessions connects each one to a forwarder channel. Every build runs on the
 * server's own executor thread; a caller on any other thread resubmits the build there and waits
 * for it. For a remote session the order is: create an executor and build the server on it, then
 * hookXServerToRemoteSession connects the channel, then connectChannelToXServer links the
 * forwarder, metrics, the optional condenser and the server. The shared componentRegistry holds
 * the forwarder components created during that linking and is shut down before the rest of
 * shutdown. Every server receives the single rootFrameFactory given at construction. When a remote
 * step fails, the channel is closed and the executors created for it are shut down before the
 * exception is rethrown.
 */
package com.meldavex.rx.service.node.xserver;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.session.ServerOutOfMemoryError;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.session.XSession;
import com.meldavex.rx.session.component.ComponentRegistryImpl;
import com.meldavex.rx.session.component.ForwarderComponent;
import com.meldavex.rx.session.factory.ForwarderAddress;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.NioExecutorFactory;
import com.meldavex.rx.session.forwarder.PointerMotionCondenser;
import com.meldavex.rx.session.forwarder.ServerSideForwarder;
import com.meldavex.rx.session.forwarder.ServerSideMetrics;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.session.nio.XExecutorBridge;
import com.meldavex.rx.session.nio.XInputBuffer;
import com.meldavex.rx.session.nio.XOutputBuffer;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.util.Transporter;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.screen.ScreenInfo;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.managers.DeserializationTaskManager;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration")
public class ServerManager extends StatefulObject {
    /**
     * Passed to StatefulObject, and also used here for the executor-choice debug messages and for
     * logging failed rematerialisations.
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * The default factory is RootFrameFactoryImpl; use the other overload to supply a different
     * one.
     */
    @NotNull
    public static ServerManager create() {
        return new ServerManager(new RootFrameFactoryImpl());
    }

    /**
     * The factory given here reaches every server this manager builds, through the XServer
     * constructor or through setSingleModeRootFrameFactory after rematerialisation.
     */
    public static ServerManager create(final SingleModeRootFrameFactory rootFrameFactory) {
        return new ServerManager(rootFrameFactory);
    }

    /**
     * The session part of the name comes from XSession.getSessionThreadSuffix, so server thread
     * names extend the session's own thread names.
     */
    public static String getServerThreadSuffix(final String sessionDefinitionName, final String sessionOwnerName, final UUID sessionId, final int serverIndex) {
        return getServerThreadSuffix(XSession.getSessionThreadSuffix(sessionDefinitionName, sessionOwnerName, sessionId), serverIndex);
    }

    /**
     * Appends the server index to the session suffix. For example, index 2 gives the session
     * suffix followed by " server[2]".
     */
    public static String getServerThreadSuffix(final String sessionThreadSuffix, final int serverIndex) {
        return sessionThreadSuffix + " server[" + serverIndex + "]";
    }

    /**
     * Receives the ForwarderComponent created for each remote server in connectChannelToXServer;
     * beforeShutdown shuts the whole registry down at once.
     */
    private final ComponentRegistryImpl componentRegistry = new ComponentRegistryImpl();

    /**
     * Set once in the constructor and handed to every server, whether built fresh or
     * rematerialised.
     */
    private final SingleModeRootFrameFactory rootFrameFactory;

    public ServerManager(final SingleModeRootFrameFactory rootFrameFactory) {
        super(logger);
        this.rootFrameFactory = rootFrameFactory;
    }

    /**
     * Shuts down the forwarder components registered by connectChannelToXServer before the rest of
     * the shutdown runs.
     */
    @Override
    protected void beforeShutdown() {
        componentRegistry.shutdown();
    }

    /**
     * Builds and initialises a fresh XServer on the given executor and returns it. This method
     * never shuts the executor down, even on failure; the remote-session wrappers do that for the
     * executors they create.
     */
    public XServer createServerForLocalSession(@NotNull final NioExecutor executor, final int serverIndex, @NotNull final UUID serverId, @NotNull final UUID sessionId, @NotNull final XSessionElement sessionDefinition, @NotNull final XDMCPConfigElement xdmcpConfig, @NotNull final ColorSchemeElement colorScheme, @NotNull final KeyboardMapElement keyboardMap, @NotNull final OriginatingDefaults originatingDefaults) throws RXException {
        // Each null check passes its argument position to reportNullArgument, which throws
        // IllegalArgumentException. Positions 0 to 7 follow the order of the checks below.
        if (executor == null) {
            reportNullArgument(0);
        }
        if (serverId == null) {
            reportNullArgument(1);
        }
        if (sessionId == null) {
            reportNullArgument(2);
        }
        if (sessionDefinition == null) {
            reportNullArgument(3);
        }
        if (xdmcpConfig == null) {
            reportNullArgument(4);
        }
        if (colorScheme == null) {
            reportNullArgument(5);
        }
        if (keyboardMap == null) {
            reportNullArgument(6);
        }
        if (originatingDefaults == null) {
            reportNullArgument(7);
        }
        // The server is built, configured and initialised only on its own executor thread. Calls
        // from any other thread resubmit this same method there and block until it returns.
        if (executor.isExecutorThread()) {
            // The screen list, single-window mode, originating defaults and the image formats
            // derived from the definition are combined into the ScreenInfo that the XServer
            // constructor takes.
            final List<ScreenElement> screens = sessionDefinition.getScreens();
            final IImageFormats imageFormats = ServerImageFormats.getImageFormat(sessionDefinition);
            final ScreenInfo screenInfo = new ScreenInfo(screens, sessionDefinition.isSingleWindowMode(), originatingDefaults, imageFormats);
            final XServer server = new XServer(sessionId, sessionDefinition, screenInfo, originatingDefaults, xdmcpConfig, colorScheme, keyboardMap, rootFrameFactory);
            // Index, id and executor are set before init is called, so init runs with them already
            // in place.
            server.setServerIndex(serverIndex);
            server.setServerID(serverId);
            server.setExecutor(executor);
            server.init();
            return server;
        } else {
            try {
                // The resubmitted call re-enters this method on the executor thread, where
                // isExecutorThread is true, so it takes the first branch; get blocks the caller
                // until the server is returned or construction throws.
                return executor.submit(new Callable<XServer>() {
                    @Override
                    public XServer call() throws Exception {
                        return createServerForLocalSession(executor, serverIndex, serverId, sessionId, sessionDefinition, xdmcpConfig, colorScheme, keyboardMap, originatingDefaults);
                    }
                }).get();
            } catch (InterruptedException | ExecutionException e) {
                // An OutOfMemoryError thrown while building the server reaches here as the cause
                // of the ExecutionException and is reported as ServerOutOfMemoryError.
                // Interruption and every other failure become RXInternalError.
                if (e.getCause() instanceof OutOfMemoryError) {
                    throw new RXException(new ServerOutOfMemoryError(), e);
                }
                throw new RXException(new RXInternalError(), e);
            }
        }
    }

    /**
     * Rebuilds a server from bytes that Transporter rematerialises. Whatever index, id, executor
     * and root frame factory the bytes carried are replaced with this manager's and the arguments'
     * values.
     */
    public XServer createServerForLocalSession(final NioExecutor executor, final int serverIndex, final UUID serverId, final byte[] bits) throws RXException {
        // Like the overload above, rematerialisation runs only on the executor thread; other
        // threads resubmit and wait.
        if (executor.isExecutorThread()) {
            try {
                // If the bytes do not hold an XServer, the cast throws ClassCastException, and the
                // catch below turns it into RXInternalError like any other failure.
                final XServer server = (XServer) Transporter.rematerialize(bits);
                assert server != null;
                // Index, id, executor and root frame factory are set before the pending
                // deserialization tasks run, so those tasks see a fully configured server.
                server.setServerIndex(serverIndex);
                server.setServerID(serverId);
                server.setExecutor(executor);
                server.setSingleModeRootFrameFactory(rootFrameFactory);

                DeserializationTaskManager.runDeSerializationTasks();

                return server;
            } catch (Throwable e) {
                // Because Throwable is caught, Errors land here too; the pending deserialization
                // tasks are cleared so they are not kept for a later rematerialisation, then the
                // failure is logged and wrapped.
                DeserializationTaskManager.clear();
                logger.error("Materializing the server for a local session failed", e);

                throw new RXException(new RXInternalError(), e);
            }
        } else {
            try {
                return executor.submit(new Callable<XServer>() {
                    @Override
                    public XServer call() throws Exception {
                        return createServerForLocalSession(executor, serverIndex, serverId, bits);
                    }
                }).get();
            } catch (InterruptedException | ExecutionException e) {
                // The executor-thread branch wraps every Throwable in RXException, so a failure
                // there arrives as an RXException inside the ExecutionException and is wrapped
                // once more; unlike the other overload, OutOfMemoryError is not reported
                // separately.
                throw new RXException(new RXInternalError(), e);
            }
        }
    }

    /**
     * Creates a dedicated executor named after the session and server index and builds the server
     * on it. On success that executor belongs to the returned server; on any failure it is shut
     * down before the exception is rethrown.
     */
    public XServer constructXServerForRemoteSession(final int serverIndex, final UUID serverId, final UUID sessionId, final String sessionOwnerName, final XSessionElement sessionDefinition, final XDMCPConfigElement xdmcpConfig, final ColorSchemeElement colorScheme, final KeyboardMapElement keyboardMap, final OriginatingDefaults originatingDefaults) throws RXException {
        NioExecutor serverExecutor = null;
        try {
            serverExecutor = constructXServerExecutor(getServerThreadSuffix(sessionDefinition.getName(), sessionOwnerName, sessionId, serverIndex));
            return createServerForLocalSession(serverExecutor, serverIndex, serverId, sessionId, sessionDefinition, xdmcpConfig, colorScheme, keyboardMap, originatingDefaults);
        } catch (RXException | RuntimeException | Error e) {
            if (serverExecutor != null) {
                serverExecutor.shutdown();
            }
            throw e;
        }
    }

    /**
     * Same pattern as constructXServerForRemoteSession, but for serialized bytes and with the
     * thread name suffix supplied by the caller.
     */
    private XServer materializeXServerForRemoteSession(final int serverIndex, final UUID serverId, final byte[] bits, final String threadNameSuffix) throws RXException {
        NioExecutor serverExecutor = null;
        try {
            serverExecutor = constructXServerExecutor(threadNameSuffix);
            return createServerForLocalSession(serverExecutor, serverIndex, serverId, bits);
        } catch (RXException | RuntimeException | Error e) {
            if (serverExecutor != null) {
                serverExecutor.shutdown();
            }
            throw e;
        }
    }

    private NioExecutor constructXServerExecutor(final String threadNameSuffix) {
        NioExecutor serverExecutor;
        //noinspection ConstantConditions
        if (Platform.isMultiProcessor()) {
            logger.debug("Creating multi-threaded X remote server");
            serverExecutor = NioExecutorFactory.createXServerTaskExecutor(threadNameSuffix);
        } else {
            logger.debug("Creating single-threaded X remote server");
            serverExecutor = NioExecutorFactory.createXServerNioExecutor(threadNameSuffix);
        }
        return serverExecutor;
    }

    /**
     * Connects a server that is already built to the forwarder at the given address and links the
     * pipeline. On failure it closes the channel, which is still null if connect threw, shuts down
     * the channel executor, and also shuts down the server's executor; on a single processor those
     * two variables refer to one executor.
     */
    public void hookXServerToRemoteSession(final ForwarderChannelFactory forwarderChannelFactory,
                                           final ForwarderAddress forwarderAddress,
                                           final boolean compress,
                                           final XServer xserver, final int serverIndex,
                                           final String threadNameSuffix) throws RXException {
        final NioExecutor serverExecutor = xserver.getExecutor();
        NioExecutor channelExecutor = null;
        NioChannel channel = null;
        try {
            //noinspection ConstantConditions
            if (Platform.isMultiProcessor()) {
                channelExecutor = NioExecutorFactory.createNioExecutor(threadNameSuffix);
            } else {
                //noinspection ConstantValue
                channelExecutor = serverExecutor;
            }
            // Set again here because connectChannelToXServer reads the index for the forwarder,
            // the metrics and the condenser.
            xserver.setServerIndex(serverIndex);

            channel = forwarderChannelFactory.connect(channelExecutor, forwarderAddress);
            connectChannelToXServer(channel, new XInputBuffer(), new XOutputBuffer(), compress, xserver);
        } catch (RXException | RuntimeException | Error e) {
            Closer.close(channel);
            if (channelExecutor != null) {
                channelExecutor.shutdown();
            }
            serverExecutor.shutdown();
            throw e;
        }
    }

    public void createServerForRemoteSession(final ForwarderChannelFactory forwarderChannelFactory,
                                             final ForwarderAddress forwarderAddress,
                                             final int serverIndex, final UUID serverId,
                                             final boolean compress,
                                             final UUID sessionId, final String sessionOwnerName, final XSessionElement sessionDefinition,
                                             final XDMCPConfigElement xdmcpConfig, final ColorSchemeElement colorScheme, final KeyboardMapElement keyboardMap,
                                             final OriginatingDefaults originatingDefaults) throws RXException {
        // The executor created inside this call is owned by the returned server; if hooking fails
        // below, that executor is shut down by hookXServerToRemoteSession.
        final XServer xserver = constructXServerForRemoteSession(serverIndex, serverId, sessionId, sessionOwnerName, sessionDefinition, xdmcpConfig, colorScheme, keyboardMap, originatingDefaults);
        // The thread suffix is computed the same way as in constructXServerForRemoteSession, so
        // the channel threads carry the same server name as the server threads.
        final String threadNameSuffix = getServerThreadSuffix(sessionDefinition.getName(), sessionOwnerName, sessionId, serverIndex);
        hookXServerToRemoteSession(forwarderChannelFactory, forwarderAddress, compress, xserver, serverIndex, threadNameSuffix);
    }

    public void createServerForRemoteSession(final ForwarderChannelFactory forwarderChannelFactory,
                                             final ForwarderAddress forwarderAddress,
                                             final int serverIndex, final UUID serverId, final UUID sessionId,
                                             final String sessionOwnerName, final String sessionDefinitionName,
                                             final boolean compress,
                                             final byte[] bits) throws RXException {
        // The suffix is computed once and used for both the server executor and the channel
        // executor.
        final String threadNameSuffix = getServerThreadSuffix(sessionDefinitionName, sessionOwnerName, sessionId, serverIndex);
        // No session definition is available in this overload, so the suffix is built from the
        // definition name alone, in the same format as the other overload.
        final XServer xserver = materializeXServerForRemoteSession(serverIndex, serverId, bits, threadNameSuffix);
        hookXServerToRemoteSession(forwarderChannelFactory, forwarderAddress, compress, xserver, serverIndex, threadNameSuffix);
    }

    /**
     * Wires the pipeline so requests flow forwarder, then metrics, then the optional pointer
     * motion condenser, then the X server. Responses flow back the same way in reverse. Each sink
     * is set from a task on the executor that owns that end.
     */
    private void connectChannelToXServer(final NioChannel forwarderChannel, final InputBuffer<XByteBuffer> inputBuffer, final OutputBuffer<XByteBuffer> outputBuffer, final boolean compress, final XServer xserver) throws RXException {
        final NioExecutor channelExecutor = forwarderChannel.getExecutor();
        final NioExecutor serverExecutor = xserver.getExecutor();
        // Metrics runs on the channel executor in both branches and is tagged with the server
        // index; it always sits directly behind the forwarder.
        final ServerSideMetrics metrics = new ServerSideMetrics(channelExecutor, xserver.getServerIndex());
        // When both ends share one executor, the handlers are linked directly and everything is
        // wired in one task on that thread.
        if (channelExecutor == serverExecutor) {
            try {
                RXFuture.submitAndWait(channelExecutor, new Runnable() {
                    @Override
                    public void run() {
                        // Created inside the task, so the forwarder is built on the channel
                        // executor's thread; image compression quality comes from the server's
                        // settings.
                        final ServerSideForwarder forwarder = ServerSideForwarder.forwardToSessionFactory.create(xserver.getServerIndex(), forwarderChannel, inputBuffer, outputBuffer, compress, xserver.getSettings().getCompressImageQuality());
                        ForwarderComponent.create(forwarder, componentRegistry, forwarder.getExecutor());
                        // The condenser is inserted between metrics and the server only when the
                        // originating defaults mark it as worthwhile; otherwise metrics talks to
                        // the server directly.
                        if (xserver.getOriginatingDefaults().isPointerMotionCondensingWorthIt()) {
                            // The condenser runs on the channel executor and uses the pointer
                            // motion delay from the same originating defaults that enabled it.
                            final PointerMotionCondenser condenser = new PointerMotionCondenser(channelExecutor, xserver.getServerIndex(), xserver.getOriginatingDefaults().getPointerMotionDelay());
                            condenser.setRequestSink(xserver.getRequestHandler());
                            xserver.setResponseSink(condenser.getResponseHandler());

                            metrics.setRequestSink(condenser.getRequestHandler());
                            condenser.setResponseSink(metrics.getResponseHandler());
                        } else {
                            metrics.setRequestSink(xserver.getRequestHandler());
                            xserver.setResponseSink(metrics.getResponseHandler());
                        }
                        // The forwarder end is linked last, only after the chain behind metrics is
                        // complete in either case above.
                        forwarder.setSink(metrics.getRequestHandler());
                        metrics.setResponseSink(forwarder.getResponseHandler());
                    }
                });
            } catch (RXException e) {
                throw e;
            }
        } else {
            // With separate executors, requests and responses cross threads through an
            // XExecutorBridge. Its server-facing side is wired on the server executor first, and
            // the channel-facing side is wired after that on the channel executor.
            final XExecutorBridge executorBridge = new XExecutorBridge(channelExecutor, serverExecutor);
            try {
                // submitAndWait waits for this task, so the bridge already reaches the server
                // before the channel-side task below creates the forwarder.
                RXFuture.submitAndWait(serverExecutor, new Runnable() {
                    @Override
                    public void run() {
                        executorBridge.setRequestSink(xserver.getRequestHandler());
                        xserver.setResponseSink(executorBridge.getResponseHandler());
                    }
                });
            } catch (RXException e) {
                throw e;
            }
            try {
                RXFuture.submitAndWait(channelExecutor, new Runnable() {
                    @Override
                    public void run() {
                        // As in the shared-executor branch, the forwarder is created inside the
                        // task and so on the channel executor's thread.
                        final ServerSideForwarder forwarder = ServerSideForwarder.forwardToSessionFactory.create(xserver.getServerIndex(), forwarderChannel, inputBuffer, outputBuffer, compress, xserver.getSettings().getCompressImageQuality());
                        // The forwarder component is registered with the server's executor as well
                        // as its own.
                        ForwarderComponent.create(forwarder, componentRegistry, forwarder.getExecutor(), xserver.getExecutor());
                        if (xserver.getOriginatingDefaults().isPointerMotionCondensingWorthIt()) {
                            final PointerMotionCondenser condenser = new PointerMotionCondenser(channelExecutor, xserver.getServerIndex(), xserver.getOriginatingDefaults().getPointerMotionDelay());
                            // In this branch the bridge takes the server's place: the condenser,
                            // or metrics when there is no condenser, sends requests to the bridge
                            // and receives responses from it.
                            condenser.setRequestSink(executorBridge.getRequestHandler());
                            executorBridge.setResponseSink(condenser.getResponseHandler());

                            metrics.setRequestSink(condenser.getRequestHandler());
                            condenser.setResponseSink(metrics.getResponseHandler());
                        } else {
                            metrics.setRequestSink(executorBridge.getRequestHandler());
                            executorBridge.setResponseSink(metrics.getResponseHandler());
                        }
                        forwarder.setSink(metrics.getRequestHandler());
                        metrics.setResponseSink(forwarder.getResponseHandler());
                    }
                });
            } catch (RXException e) {
                throw e;
            }
        }
    }

    private static void reportNullArgument(int argIndex) {Object[] messageArgs = new Object[3];
        switch (argIndex) {
            case 0:
            // Any index outside 1 to 7 is reported as "executor".
            default:
                messageArgs[0] = "executor";
                break;
            case 1:
                messageArgs[0] = "serverId";
                break;
            case 2:
                messageArgs[0] = "sessionId";
                break;
            case 3:
                messageArgs[0] = "sessionDefinition";
                break;
            case 4:
                messageArgs[0] = "xdmcpConfig";
                break;
            case 5:
                messageArgs[0] = "colorScheme";
                break;
            case 6:
                messageArgs[0] = "keyboardMap";
                break;
            case 7:
                messageArgs[0] = "originatingDefaults";
                break;
        }
        messageArgs[1] = "com/meldavex/rx/service/node/xserver/ServerManager";
        messageArgs[2] = "createServerForLocalSession";
        // The array holds exactly three entries, one for each %s in the format, in the order
        // parameter, class, method.
        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", messageArgs);
        throw new IllegalArgumentException(message);
    }
}
