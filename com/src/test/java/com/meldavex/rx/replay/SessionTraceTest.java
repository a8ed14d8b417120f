/*
 * Tests that need a server build their own StandaloneNode and XSession on a display from
 * freeDisplay, then shut down the session and the node in finally, session first. startSession
 * limits the session to one misc font directory. connect does X connection setup over loopback
 * TCP, and traceInternAtom records one client between startTrace and stopTrace. The playback tests
 * run a PlaybackWorker on its own thread and read its state from a proxied IPlaybackOwner that
 * queues callback names; the test polls that queue for up to 30 seconds. Two tests start no
 * session: one plays to a display with no server, and one only translates ids.
 */
package com.meldavex.rx.replay;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.DirectoryFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElementImpl;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.replay.aversion2.playback.IOldPlaybackAccessor;
import com.meldavex.rx.replay.aversion2.playback.PlaybackContext;
import com.meldavex.rx.replay.aversion2.playback.SnapshotResult;
import com.meldavex.rx.replay.aversion2.playback.Translator;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.replay.aversion3.model.PlaybackLaunchType;
import com.meldavex.rx.replay.aversion3.model.ProgressUnit;
import com.meldavex.rx.replay.aversion3.model.ReadOnlyPacketList;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesTreeConverter;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;
import com.meldavex.rx.replay.aversion3.playback.IPlaybackOwner;
import com.meldavex.rx.replay.aversion3.playback.PlaybackWorker;
import com.meldavex.rx.replay.aversion3.playback.ReplayControlClientV3;
import com.meldavex.rx.service.node.LocalComponentFactoryImpl;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.StandaloneNode;
import com.meldavex.rx.service.node.font.DomainFontPathElementFactory;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.service.node.xsession.SessionConfig;
import com.meldavex.rx.session.IFontPathOptions;
import com.meldavex.rx.session.SimpleClientConnectorLocator;
import com.meldavex.rx.session.XSession;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncGetPriorityRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.sync.SyncSetPriorityRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabServerRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawInternAtomRequest;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncGetPriorityRequest;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncSetPriorityRequest;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

/**
 * Session tracing: a session started as a node starts a local session traces one client's
 * connection and InternAtom round trip, Replay's reader reads the trace file back, and Replay plays
 * it back to the session. The session needs an AWT display (Xvfb) and Debian's misc fonts.
 */
class SessionTraceTest {
    /**
     * The atom name that traceInternAtom sends, and that the read trace must hold in its last
     * InternAtom request.
     */
    private static final String ATOM = "REPLAY_TEST";

    @Test
    void tracedSessionReadsBack(@TempDir final Path dir) throws Exception {
        final DemoLicenseManager licence = DemoLicenseManager.getInstance();
        // The test fails at once with this message when the licence is a time-limited demo that
        // has expired.
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");
        final File traceFile = dir.resolve("session.trace").toFile();

        // The node is shut down in the finally below, after the session, so both stop even when
        // tracing throws.
        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        XSession session = null;
        final long start;
        // Both are final and assigned only inside the try; they are read only after the try has
        // completed normally.
        final long recording;
        try {
            final XSessionElement definition = XSessionElement.create(false);
            // freeDisplay returns the first display from :70 to :79 whose port 6000 plus n could
            // be bound.
            definition.setDisplayNumber(freeDisplay());
            session = startSession(node, definition);

            // The time is taken around traceInternAtom only, so it spans setup, the round trip,
            // the 500 ms wait and stopTrace.
            start = System.nanoTime();
            traceInternAtom(session, definition.getDisplayNumber(), traceFile);
            recording = System.nanoTime() - start;
        } finally {
            if (session != null) {
                session.shutdown();
            }
            node.shutdown();
        }

        // The trace is read only after the session and the node have been shut down.
        final RecordedTrace read = new RecordedTrace(traceFile);
        read.assertReadAsRecorded(recording);
        // Only the last InternAtom request is checked; earlier ones may carry any name.
        final List<RawInternAtomRequest> internAtoms = read.requests(RawInternAtomRequest.class);
        assertFalse(internAtoms.isEmpty(), "InternAtom requests");
        assertEquals(ATOM, internAtoms.get(internAtoms.size() - 1).value);
    }

    /**
     * Replay plays the traced session back to the session itself. A Pause that reaches the worker
     * once it has paused on its own (on an error or at a stop packet, before the view shows it) is
     * dropped, so the Start that follows plays on to the end.
     */
    @Test
    void startAfterPausePlaysOn(@TempDir final Path dir) throws Exception {
        final File traceFile = dir.resolve("session.trace").toFile();
        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        XSession session = null;
        try {
            final XSessionElement definition = XSessionElement.create(false);
            definition.setDisplayNumber(freeDisplay());
            session = startSession(node, definition);
            traceInternAtom(session, definition.getDisplayNumber(), traceFile);

            // The trace this test just recorded supplies the metadata and packet models for
            // playback.
            final RecordedTrace trace = new RecordedTrace(traceFile);

            final BlockingQueue<String> states = new LinkedBlockingQueue<>();
            // The owner is a dynamic proxy: each callback returns null, and only paused, done and
            // disconnected are queued by name, in call order.
            final IPlaybackOwner owner = (IPlaybackOwner) Proxy.newProxyInstance(IPlaybackOwner.class.getClassLoader(),
                    new Class<?>[] {IPlaybackOwner.class}, (proxy, method, args) -> {
                        if (method.getName().matches("paused|done|disconnected")) {
                            states.add(method.getName());
                        }
                        return null;
                    });
            final PlaybackWorker worker = PlaybackWorker.create(owner, trace.metadata, trace.packetModels, PlaybackLaunchType.Manual,
                    "127.0.0.1:" + definition.getDisplayNumber(), false, true);
            // This configuration matches the refused-client test except for the sixth argument,
            // false here and true there.
            worker.setConfiguration(100, -1, false, -1, -1, false, ProgressUnit.PACKET_INDEX);
            final Thread thread = new Thread(worker, "Playback-test");
            // The worker runs on its own thread; the test drives it by method calls and reads its
            // state only from the queue.
            thread.start();
            try {
                // A manual launch reports paused first; the message ties that to having connected.
                assertEquals("paused", states.poll(30, TimeUnit.SECONDS), "connected to the playback display");
                // The worker is already paused, so this Pause arrives at a paused worker, the case
                // in the method comment.
                worker.manualStop();
                // play with an empty directives model is the Start; a Pause left pending would
                // make the next state paused.
                worker.play(DirectivesTreeConverter.createEmptyModel());
                // done must be the very next state, so an extra paused fails here.
                assertEquals("done", states.poll(30, TimeUnit.SECONDS), "Start after a Pause plays the trace to its end");
            } finally {
                // disconnect runs however the asserts end, and join waits at most 30 seconds so a
                // stuck worker cannot hang the test.
                worker.disconnect();
                thread.join(30000);
            }
        } finally {
            if (session != null) {
                session.shutdown();
            }
            node.shutdown();
        }
    }

    /**
     * A client that the session refused while tracing is refused again on playback, which pauses
     * playback; Start then plays on from the packet after it to the end of the trace.
     */
    @Test
    void startAfterRefusedClientPlaysToEnd(@TempDir final Path dir) throws Exception {
        final File traceFile = dir.resolve("session.trace").toFile();
        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        XSession session = null;
        try {
            final XSessionElement definition = XSessionElement.create(false);
            definition.setDisplayNumber(freeDisplay());
            session = startSession(node, definition);
            // Tracing starts before the first client connects, so every connection below falls
            // inside the trace.
            session.startTrace(traceFile.getPath());
            try (Socket socket = connect(definition.getDisplayNumber())) {
                // SetAccessControl Enable, then GetInputFocus for a round trip that puts it in force.
                socket.getOutputStream().write(new byte[] {111, 1, 1, 0, 43, 0, 1, 0});
                // Only the 32-byte GetInputFocus reply comes back; SetAccessControl has no reply.
                new DataInputStream(socket.getInputStream()).readFully(new byte[32]);
                // A second client tries to connect while access control is on; its setup request
                // matches the one in connect.
                try (Socket refused = new Socket(InetAddress.getLoopbackAddress(), 6000 + definition.getDisplayNumber())) {
                    refused.getOutputStream().write(new byte[] {'l', 0, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                    // The first byte of a setup reply is its status.
                    assertEquals(0, refused.getInputStream().read(), "connection setup status (0 = Failed)");
                }
                // SetAccessControl Disable, mode byte 0, then GetInputFocus again; the reply shows
                // the server has handled both.
                socket.getOutputStream().write(new byte[] {111, 0, 1, 0, 43, 0, 1, 0});
                new DataInputStream(socket.getInputStream()).readFully(new byte[32]);
            }
            // Gives the server time to trace the close of the first client before tracing stops.
            Thread.sleep(500);
            session.stopTrace();

            final RecordedTrace trace = new RecordedTrace(traceFile);
            final BlockingQueue<String> states = new LinkedBlockingQueue<>();
            final IPlaybackOwner owner = (IPlaybackOwner) Proxy.newProxyInstance(IPlaybackOwner.class.getClassLoader(),
                    new Class<?>[] {IPlaybackOwner.class}, (proxy, method, args) -> {
                        if (method.getName().matches("paused|done|disconnected")) {
                            states.add(method.getName());
                        }
                        return null;
                    });
            final PlaybackWorker worker = PlaybackWorker.create(owner, trace.metadata, trace.packetModels, PlaybackLaunchType.Manual,
                    "127.0.0.1:" + definition.getDisplayNumber(), false, true);
            // The sixth argument is true here, the only difference from the configuration in
            // startAfterPausePlaysOn.
            worker.setConfiguration(100, -1, false, -1, -1, true, ProgressUnit.PACKET_INDEX);
            final Thread thread = new Thread(worker, "Playback-test");
            thread.start();
            try {
                // The states must come in this order: paused on connecting, paused at the refused
                // client, then done.
                assertEquals("paused", states.poll(30, TimeUnit.SECONDS), "connected to the playback display");
                worker.play(DirectivesTreeConverter.createEmptyModel());
                // On playback the refused client is refused again, which pauses the worker a
                // second time.
                assertEquals("paused", states.poll(30, TimeUnit.SECONDS), "the refused client pauses playback");
                // A second Start resumes from the packet after the refused client.
                worker.play(DirectivesTreeConverter.createEmptyModel());
                assertEquals("done", states.poll(30, TimeUnit.SECONDS), "Start after the refused client plays the trace to its end");
            } finally {
                worker.disconnect();
                thread.join(30000);
            }
        } finally {
            if (session != null) {
                session.shutdown();
            }
            node.shutdown();
        }
    }

    /**
     * A surface query made once playback has ended, here because no X server answers on the
     * playback display, is answered instead of waiting for a worker that is gone.
     */
    @Test
    void snapshotAfterPlaybackEndedReturns() throws Exception {
        final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        // Only disconnected is queued; this test waits for nothing else.
        final IPlaybackOwner owner = (IPlaybackOwner) Proxy.newProxyInstance(IPlaybackOwner.class.getClassLoader(),
                new Class<?>[] {IPlaybackOwner.class}, (proxy, method, args) -> {
                    if (method.getName().equals("disconnected")) {
                        states.add(method.getName());
                    }
                    return null;
                });
        // No metadata and an empty packet list. The display came from freeDisplay, so its port was
        // free when probed and no X server answers there.
        final PlaybackWorker worker = PlaybackWorker.create(owner, null, new ReadOnlyPacketList(new BasePacketModel[0]),
                PlaybackLaunchType.Manual, "127.0.0.1:" + freeDisplay(), false, true);
        final Thread thread = new Thread(worker, "Playback-test");
        thread.start();
        // disconnected shows the worker failed to reach a server; the join gives its thread up to
        // 30 seconds to end before the query.
        assertEquals("disconnected", states.poll(30, TimeUnit.SECONDS), "no X server on the playback display");
        thread.join(30000);

        // assertTimeoutPreemptively runs the query on another thread and aborts it after 10
        // seconds, so a wait on the ended worker fails the test instead of hanging it.
        final SnapshotResult snapshot = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> worker.getSnapshot(new XID(1), null),
                "the surface query waited on an ended playback");
        // The answer holds no image, since there was no server to take one from.
        assertNull(snapshot.xwdImage);
    }

    /**
     * While a replayed client holds the playback server grabbed, the server may hold back its
     * other clients, Replay's control client among them, until that grab ends; so the control
     * client's sync of a client makes no round trip then.
     */
    @Test
    void controlClientSyncWaitsOnNoReplayedGrab() throws Exception {
        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        XSession session = null;
        try {
            final XSessionElement definition = XSessionElement.create(false);
            definition.setDisplayNumber(freeDisplay());
            session = startSession(node, definition);

            // The context points at the live session's display and owns an executor, which the
            // finally below shuts down.
            final PlaybackContext context = new PlaybackContext(
                    new DisplayAddress(InetAddress.getLoopbackAddress(), definition.getDisplayNumber()), NioExecutor.start("replay-test-executor"));
            // The accessor proxy answers getPlaybackContext with the context and any getAuth
            // method with an empty byte array; every other method returns null.
            final IOldPlaybackAccessor model = (IOldPlaybackAccessor) Proxy.newProxyInstance(IOldPlaybackAccessor.class.getClassLoader(),
                    new Class<?>[] {IOldPlaybackAccessor.class},
                    (proxy, method, args) -> method.getName().equals("getPlaybackContext") ? context
                            : method.getName().startsWith("getAuth") ? new byte[0] : null);
            final ReplayControlClientV3 control = new ReplayControlClientV3(model);
            // The control client connects before the grab, so its connection already exists when
            // the server is grabbed.
            control.connect();
            try (Socket grabbing = connect(definition.getDisplayNumber())) {
                // GrabServer, then GetInputFocus for a round trip that puts the grab in force.
                grabbing.getOutputStream().write(new byte[] {36, 0, 1, 0, 43, 0, 1, 0});
                // All 32 reply bytes are read, so the grab is in force before the grab manager is
                // told of one.
                new DataInputStream(grabbing.getInputStream()).readFully(new byte[32]);
                // The grab manager receives a GrabServer packet as if a replayed client had sent
                // it, while the real grab belongs to the socket above.
                context.getGrabManager().handleRequest(new RequestPacket(null, 1, 1, 0, new RawGrabServerRequest(1, 1), (byte) 0, null, null));

                // A round trip to the grabbed server could be held back until the grab ends, so a
                // sync that makes one would hit the 10-second limit.
                assertTimeoutPreemptively(Duration.ofSeconds(10), () -> control.syncClient(2, 0, 1, false),
                        "the control client's sync waited on the grabbed server");
            } finally {
                // try-with-resources closes the grabbing socket before its finally block, so the
                // grab has already ended when these run.
                control.disconnect();
                context.getExecutor().shutdown();
            }
        } finally {
            if (session != null) {
                session.shutdown();
            }
            node.shutdown();
        }
    }

    /**
     * SYNC GetPriority and SetPriority name a resource of a traced client; played back, they name
     * that resource as the playback client's ids place it.
     */
    @Test
    void priorityRequestsPlayBackForTheMappedResource() {
        // The executor is null; this test only translates ids and opens no connection itself.
        final PlaybackContext context = new PlaybackContext(new DisplayAddress(InetAddress.getLoopbackAddress(), 0), null);
        // With these values the asserts expect traced id 0x200001 to become 0x600001: the low bits
        // 0x000001 stay and the base 0x200000 becomes 0x600000.
        context.mapClient(1, 0x200000, 0x1FFFFF, 0x600000, 0x1FFFFF);
        final Translator translator = new Translator(1, 2, 7, context);

        // Both translated requests must carry 0x600001 in xid; the set request's last argument is
        // not checked.
        assertEquals(0x600001, SyncGetPriorityRequestEnvelope.factory.translate(new RawSyncGetPriorityRequest(1, 3, 0x200001), translator).xid);
        assertEquals(0x600001, SyncSetPriorityRequestEnvelope.factory.translate(new RawSyncSetPriorityRequest(1, 4, 0x200001, 5), translator).xid);
    }

    /**
     * Traces one client's connection and InternAtom round trip.
     */
    private static void traceInternAtom(final XSession session, final int display, final File traceFile) throws Exception {
        session.startTrace(traceFile.getPath());
        try (Socket socket = connect(display)) {
            final OutputStream out = socket.getOutputStream();
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            // ISO-8859-1 gives one byte for each character of the ASCII name.
            final byte[] name = ATOM.getBytes(StandardCharsets.ISO_8859_1);
            // Request length in 4-byte units: 2 header words plus the name padded to a whole word.
            // REPLAY_TEST has 11 bytes, so (11+3)/4 = 3 and words = 5, a 20-byte request.
            final int words = 2 + (name.length + 3) / 4;
            // Little-endian matches the 'l' byte order sent in connection setup; allocate
            // zero-fills the padding after the name.
            final ByteBuffer request = ByteBuffer.allocate(words * 4).order(ByteOrder.LITTLE_ENDIAN);
            // Opcode 16 is InternAtom. Then come only-if-exists false, the length in words, the
            // name length and two unused bytes.
            request.put((byte) 16).put((byte) 0).putShort((short) words).putShort((short) name.length).putShort((short) 0).put(name);
            out.write(request.array());
            out.flush();
            final byte[] reply = new byte[32];
            in.readFully(reply);
            // A reply starts with 1; an X error would start with 0.
            assertEquals(1, reply[0], "InternAtom reply");
        }
        // The connection's close is traced before the trace stops.
        Thread.sleep(500);
        session.stopTrace();
    }

    /**
     * A client connection to the session's display, set up.
     */
    private static Socket connect(final int display) throws IOException {
        // X displays listen on TCP port 6000 plus the display number.
        final Socket socket = new Socket(InetAddress.getLoopbackAddress(), 6000 + display);
        // A 30-second read timeout keeps a silent server from blocking a read forever.
        socket.setSoTimeout(30000);
        final OutputStream out = socket.getOutputStream();
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        // Setup request: 'l' for little-endian, protocol major 11, minor 0, and zero-length
        // authorization name and data.
        out.write(new byte[] {'l', 0, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        out.flush();
        final byte[] header = new byte[8];
        in.readFully(header);
        assertEquals(1, header[0], "connection setup status (1 = Success)");
        // Bytes 6 and 7 of the header give the rest of the reply in 4-byte units, and it is read
        // and dropped so the next read starts at a new reply. For example, 0x0100 there means 1024
        // more bytes.
        in.readFully(new byte[(ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getShort(6) & 0xFFFF) * 4]);
        return socket;
    }

    private static XSession startSession(final StandaloneNode node, final XSessionElement definition) throws Exception {
        // The misc directory collection gets a random id, and the definition's font path is
        // cleared and then refers only to that id.
        final FontCollectionElementImpl misc = FontCollectionElementImpl.createDirectoryCollection();
        misc.setId(UUID.randomUUID());
        misc.setCatalogName("misc");
        misc.setDirectoryConfig(DirectoryFontCollectionElement.create("/usr/share/fonts/X11/misc", 0));
        definition.setRequireDisplayNumberEnabled(true);
        definition.setRemoteIPAllowed(false);
        definition.getFontPathElements().clear();
        definition.getFontPathElements().add(new DefinitionRefElement(misc.getId(), "misc"));

        // The defaults are built from the system metrics and the definition, and they supply the
        // font resolution below and the session itself.
        final OriginatingDefaults originatingDefaults = OriginatingDefaults.build(SystemMetrics.create(), definition);
        // The options object reads the definition on each call, so it sees the definition's
        // current values.
        final DomainFontPathElementFactory fontPathElementFactory = DomainFontPathElementFactory.getInstance(
                node.getFontCollectionManager(), originatingDefaults.getDefaultFontResolution(),
                Collections.<FontCollectionElement>singletonList(misc), new IFontPathOptions() {
                    @Override
                    public boolean isTreatFontServerAsInvalidFPE() {
                        return definition.isTreatFontServerAsInvalidFPE();
                    }

                    @Override
                    public boolean isDiscardInvalidFontPath() {
                        return definition.isDiscardInvalidFontPath();
                    }

                    @Override
                    public boolean isSendErrorOnInvalidFontPath() {
                        return definition.isSendErrorOnInvalidFontPath();
                    }
                }, definition);

        final RxUserPrincipal user = node.getPrincipal();
        final UUID sessionInstanceId = UUID.randomUUID();
        // The node's principal is passed in both user positions.
        final SessionConfig config = new SessionConfig(user, user, "test", sessionInstanceId, definition,
                ColorSchemeElement.createDefault(), KeyboardMapElement.createDefault(), fontPathElementFactory,
                XDMCPConfigElement.createTypeNONE());
        final LocalComponentFactoryImpl componentFactory = new LocalComponentFactoryImpl(node.getLocation(),
                node.getServerManager(), node.getClientConnectorManager(), definition.getId(), sessionInstanceId, user, false);
        final XSession session = new XSession(config, originatingDefaults, componentFactory,
                new SimpleClientConnectorLocator(ClientConnectorFactory.getInstance(componentFactory)));
        // The session is set up in three calls, initCore, initEndPoints and start, made in this
        // order before it is returned.
        session.initCore();
        session.initEndPoints();
        session.start();
        return session;
    }

    private static int freeDisplay() throws IOException {
        for (int display = 70; display < 80; display++) {
            // Binding port 6000 plus the display on loopback shows the port is free; the probe
            // socket is closed on return so the session can bind it.
            try (ServerSocket probe = new ServerSocket(6000 + display, 1, InetAddress.getLoopbackAddress())) {
                return display;
            } catch (IOException inUse) {
                // try the next display
            }
        }
        // All ten displays from :70 to :79 had their ports in use.
        throw new IOException("no free X display between :70 and :79");
    }
}
