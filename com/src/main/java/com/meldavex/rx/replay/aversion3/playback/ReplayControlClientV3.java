/*
 * Holds one X connection to the playback server for the replay's own use. connect opens it with
 * the model's authorization and caches the setup reply. The discovery methods then fill the
 * playback context's extension map and record the pointer button count, and later calls take
 * images and inject input. Every request goes through getServer, which throws while no connection
 * is open, and most methods synchronize on this object, so a request and the reply it waits for
 * are handled under one lock. disconnect clears the connection and wakes waitForDisconnect, and
 * trace requests and responses are refused outright.
 */
package com.meldavex.rx.replay.aversion3.playback;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.model.IOldTraceFileModel;
import com.meldavex.rx.replay.aversion2.playback.IOldPlaybackAccessor;
import com.meldavex.rx.replay.aversion2.playback.IPlaybackContext;
import com.meldavex.rx.replay.aversion2.playback.IReplayControlClient;
import com.meldavex.rx.replay.aversion2.playback.SnapshotResult;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.service.node.xconnector.client.ScreenAddress;
import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.connection.XServerClientFactory;
import com.meldavex.rx.xclients.protocol.request.GetGeometryBuilder;
import com.meldavex.rx.xclients.protocol.request.GetInputFocusBuilder;
import com.meldavex.rx.xclients.protocol.request.QueryExtensionBuilder;
import com.meldavex.rx.xclients.protocol.request.WarpPointerBuilder;
import com.meldavex.rx.xclients.protocol.request.xtest.XTestFakeInputBuilder;
import com.meldavex.rx.xclients.protocol.request.xtest.XTestGrabControlBuilder;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUAL;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetFBConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetVisualConfigsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetImageReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetPointerMappingReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryExtensionReply;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictFormatsReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetFBConfigsRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetVisualConfigsRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawGetImageRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawGetPointerMappingRequest;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderQueryPictFormatsRequest;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XtestFakeEventType;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The playback's own connection to the playback server. It replays no trace requests; it learns
 * the server's extensions, atoms, pointer buttons, Render formats and GLX configurations, injects
 * the trace's input through XTEST, and takes the snapshots that image directives compare. It
 * stands for trace client index 0.
 */
public class ReplayControlClientV3 implements IReplayControlClient
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Source of the authorization data and of the playback context, which supplies the display,
     * executor, extension map and grab manager.
     */
    private final IOldPlaybackAccessor model;

    /**
     * Null until connect succeeds and again after disconnect; isConnected and waitForDisconnect
     * test exactly this.
     */
    @Nullable private XServerClient server;
    /**
     * Set by connect and not cleared by disconnect, so getAttemptedSetupReply still answers after
     * the connection is closed.
     */
    @Nullable private RawCONNECTION_SETUP_REPLY connSetupReply;
    /**
     * Zero until discoverNumPointerButtons has run.
     */
    private int numPointerButtons;

    public ReplayControlClientV3(IOldPlaybackAccessor model)
    {
        this.model = model;
    }

    @NotNull
    private synchronized XServerClient getServer()
    {
        // Every request path goes through here, so a call made before connect or after disconnect
        // fails with IllegalStateException rather than a null dereference.
        if (server == null)
        {
            throw new IllegalStateException("The replay control client is not connected");
        }
        return server;
    }

    @Override
    public int getTraceClientIndex()
    {
        return 0;
    }

    @Override
    public synchronized int getClientIndex()
    {
        // The index the server assigned to this connection, distinct from the fixed trace index 0.
        return getServer().getClientIndex();
    }

    @Override
    public synchronized void connect() throws RXException
    {
        final byte[] authName;
        final byte[] authData;
        try
        {
            // The model's lock is held only while both authorization values are read, so they come
            // from one state, and the finally releases it even if a getter throws.
            model.lock();
            authName = model.getAuthName();
            authData = model.getAuthData();
        }
        finally
        {
            model.unlock();
        }

        final IPlaybackContext context = model.getPlaybackContext();
        final DisplayAddress display = context.getDisplay();
        // Screen 0 of the context's display is always used, and the connection uses the JVM's
        // native byte order.
        server = XServerClientFactory.getInstance().connect(context.getExecutor(),
                new ScreenAddress(display.getInetAddress(), display.getDisplayNumber(), 0),
                ByteOrder.nativeOrder(), authName, authData);
        // Kept so getAttemptedSetupReply can answer without another round trip.
        connSetupReply = server.getConnectionSetupReply().reply;
    }

    @Override
    public synchronized boolean isConnected()
    {
        return server != null;
    }

    /**
     * The control client has nothing queued, so it is done as soon as it is asked.
     */
    @Override
    public void setDisconnectWhenDone()
    {
        disconnect();
    }

    /**
     * Waits for a round trip, so the server has handled everything sent before.
     */
    @Override
    public synchronized void syncClient()
    {
        if (server != null)
        {
            // GetInputFocus is used only because it has a reply: send returns with that reply,
            // which is then dropped.
            server.deleteResponse(new GetInputFocusBuilder(server).send());
        }
    }

    @Override
    public synchronized void disconnect()
    {
        // The null check makes a second disconnect do nothing but the notifyAll, so waiters still
        // recheck.
        if (server != null)
        {
            server.shutdown();
            server = null;
        }
        notifyAll();
    }

    @Override
    public synchronized void waitForDisconnect()
    {
        // Looping rather than a single wait copes with spurious wakeups and with notifications
        // that arrive while server is still set; an interrupt ends the wait as an unchecked
        // exception.
        while (server != null)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    @NotNull
    public synchronized RawCONNECTION_SETUP_REPLY getAttemptedSetupReply()
    {
        // Only valid after connect; with assertions off, a call made before connect returns null.
        assert (connSetupReply != null);
        //noinspection ConstantConditions
        return connSetupReply;
    }

    @Override
    public void expect(IRawResponse response)
    {
        // Any trace packet routed to this client is an error in the replay, so it fails loudly
        // instead of being dropped.
        throw new IllegalStateException("The replay control client replays no trace responses: " + response);
    }

    @Override
    public void send(RequestPacket message)
    {
        throw new IllegalStateException("The replay control client replays no trace requests");
    }

    @Override
    public CloseDownMode getCloseDownMode()
    {
        return CloseDownMode.DestroyAll;
    }

    /**
     * Input is injected through XTEST, so its grabs must not hold up the fake input.
     */
    @Override
    public synchronized void configureClient()
    {
        // XTest is in the extension map only after discoverPlaybackExtensions found it on the
        // server, so that call must come first; otherwise no grab control is sent.
        if (model.getPlaybackContext().getExtensionMap().isExtensionDefined(ExtensionDefinition.XTest.name))
        {
            // The true argument makes this client impervious to server grabs; the flush sends the
            // request at once, since nothing waits for a reply.
            new XTestGrabControlBuilder(getServer(), true).send();
            getServer().flush();
        }
    }

    /**
     * Queries the playback server for every extension the trace uses, and for XTEST, which
     * injects the input. Those it has go into the playback context's extension map with the
     * server's opcode, first event and first error.
     */
    @Override
    public synchronized void discoverPlaybackExtensions(IOldTraceFileModel traceFile)
    {
        // A LinkedHashSet keeps the trace's order and drops repeats, so XTest is queried only once
        // even when the trace lists it too.
        final Set<String> names = new LinkedHashSet<>();
        for (String name : traceFile.getTraceFileExtensions())
        {
            names.add(name);
        }
        names.add(ExtensionDefinition.XTest.name);

        for (String name : names)
        {
            final OpCode opCode = OpCode.getOpCodeForExtension(name);
            // Each query is a full round trip to the server.
            final RawQueryExtensionReply reply = new QueryExtensionBuilder(getServer(), name).send();
            getServer().deleteResponse(reply);
            // A name with no known OpCode is skipped even when the server reports it present,
            // because the map is keyed by OpCode.
            if (opCode == null || reply.present == 0)
            {
                logger.info("Extension {} is not available on the playback server", name);
                continue;
            }
            // The server's own major opcode and event and error bases are recorded, since they can
            // differ from those the trace was made with.
            model.getPlaybackContext().getExtensionMap().add(opCode, reply.major, reply.firstEvent, reply.firstError);
        }
    }

    @Override
    public synchronized void discoverNumPointerButtons()
    {
        // A raw request needs the client index and the next sequence number supplied by hand,
        // unlike the builders.
        final RawGetPointerMappingReply reply = (RawGetPointerMappingReply) getServer().sendSynchronousRequest(
                new RawGetPointerMappingRequest(getServer().getClientIndex(), getServer().getNextSequenceNumber()));
        getServer().deleteResponse(reply);
        numPointerButtons = reply.numButtonsOnDevice;
    }

    @Override
    public synchronized int getNumPointerButtons()
    {
        return numPointerButtons;
    }

    /**
     * Takes a ZPixmap image of all planes of the rectangle, or of the whole drawable when it is
     * null.
     */
    @Override
    public synchronized SnapshotResult getSnapshot(int topLevelWindow, @Nullable XRectangle rectangle)
    {
        // The geometry supplies the default area and is also passed on to X11WDFile and
        // SnapshotResult.
        final RawGetGeometryReply geometry = new GetGeometryBuilder(getServer(), topLevelWindow).send();
        getServer().deleteResponse(geometry);

        // With a null rectangle on a 640x480 window, the area is (0, 0, 640, 480).
        final XRectangle area = (rectangle != null) ? rectangle
                : new XRectangle(0, 0, geometry.drawableWidth, geometry.drawableHeight);
        // A plane mask of ~0 has every bit set, so every plane is read.
        final RawGetImageRequest request = new RawGetImageRequest(getServer().getClientIndex(), getServer().getNextSequenceNumber(),
                Imaging.ZPixmap.ordinal(), new RawDRAWABLE(topLevelWindow), area.getX(), area.getY(),
                area.getWidth(), area.getHeight(), ~0);
        final RawGetImageReply reply = (RawGetImageReply) getServer().sendSynchronousRequest(request);
        getServer().deleteResponse(reply);

        // The visual comes from the reply's visual ID with the fallback in findVisual, and no XWD
        // colour items are written.
        final X11WDFile xwd = new X11WDFile(getServer().getImageFormats(), geometry, findVisual(reply.visualID),
                X11WDFile.NO_XWD_COLOR_ITEMS, request, reply);
        return new SnapshotResult(geometry, request, reply, xwd);
    }

    @Override
    public RawGetImageReply getImage(int drawable, int x, int y, int planeMask)
    {
        // The four-argument form always asks for ZPixmap.
        return getImage(drawable, x, y, planeMask, Imaging.ZPixmap.ordinal());
    }

    /**
     * Takes the image from (x, y) to the drawable's far corner.
     */
    @Override
    public synchronized RawGetImageReply getImage(int drawable, int x, int y, int planeMask, int format)
    {
        final RawGetGeometryReply geometry = new GetGeometryBuilder(getServer(), drawable).send();
        getServer().deleteResponse(geometry);

        // Width and height run from the start point to the far edges: x 10 and y 20 on a 100x50
        // drawable give a 90x30 image; x and y are narrowed to short.
        final RawGetImageRequest request = new RawGetImageRequest(getServer().getClientIndex(), getServer().getNextSequenceNumber(),
                format, new RawDRAWABLE(drawable), (short) x, (short) y,
                geometry.drawableWidth - x, geometry.drawableHeight - y, planeMask);
        final RawGetImageReply reply = (RawGetImageReply) getServer().sendSynchronousRequest(request);
        getServer().deleteResponse(reply);
        return reply;
    }

    @Override
    public synchronized int defineAtom(String name)
    {
        // Atoms are interned on the playback server, so the returned ID is that server's, not the
        // trace's.
        return getServer().internAtom(name, false);
    }

    @Override
    public synchronized RawRenderQueryPictFormatsReply getRenderPictureFormats()
    {
        final RawRenderQueryPictFormatsReply reply = (RawRenderQueryPictFormatsReply) getServer().sendSynchronousRequest(
                new RawRenderQueryPictFormatsRequest(getServer().getClientIndex(), getServer().getNextSequenceNumber()));
        getServer().deleteResponse(reply);
        return reply;
    }

    @Override
    public synchronized RawGLXGetVisualConfigsReply getGlxVisuals(int screen)
    {
        final RawGLXGetVisualConfigsReply reply = (RawGLXGetVisualConfigsReply) getServer().sendSynchronousRequest(
                new RawGLXGetVisualConfigsRequest(getServer().getClientIndex(), getServer().getNextSequenceNumber(), screen));
        getServer().deleteResponse(reply);
        return reply;
    }

    @Override
    public synchronized RawGLXGetFBConfigsReply getGlxFBConfigs(int screen)
    {
        final RawGLXGetFBConfigsReply reply = (RawGLXGetFBConfigsReply) getServer().sendSynchronousRequest(
                new RawGLXGetFBConfigsRequest(getServer().getClientIndex(), getServer().getNextSequenceNumber(), screen));
        getServer().deleteResponse(reply);
        return reply;
    }

    @Override
    public void pressButton(int button)
    {
        fakeInput(new XTestFakeInputBuilder(getServer(), XtestFakeEventType.ButtonPress).setButtonNumber(button));
    }

    @Override
    public void releaseButton(int button)
    {
        fakeInput(new XTestFakeInputBuilder(getServer(), XtestFakeEventType.ButtonRelease).setButtonNumber(button));
    }

    @Override
    public void pressKey(int keycode)
    {
        fakeInput(new XTestFakeInputBuilder(getServer(), XtestFakeEventType.KeyPress).setKeyCode(keycode));
    }

    @Override
    public void releaseKey(int keycode)
    {
        fakeInput(new XTestFakeInputBuilder(getServer(), XtestFakeEventType.KeyRelease).setKeyCode(keycode));
    }

    @Override
    public synchronized void movePointer(int rootWindow, int x, int y, boolean showMotion)
    {
        // With showMotion the move is faked through XTEST as device motion at (x, y) relative to
        // rootWindow; otherwise WarpPointer with rootWindow as destination places the pointer
        // there directly. Both paths flush at once.
        if (showMotion)
        {
            fakeInput(new XTestFakeInputBuilder(getServer(), XtestFakeEventType.MotionNotify)
                              .setRootMotionNotify(rootWindow).setXPosition(x).setYPosition(y));
        }
        else
        {
            new WarpPointerBuilder(getServer(), x, y).setDstWindow(rootWindow).send();
            getServer().flush();
        }
    }

    /**
     * The trace client's sequence number is logged; a client that is gone needs no round trip. Nor
     * is one made while a replayed client holds the server grabbed: the server may hold this
     * client back until the grab ends (an X.Org server parks a client, impervious or not, that
     * has requests waiting when the grab starts), and only a later trace packet ends it.
     */
    @Override
    public synchronized void syncClient(int clientIndex, int clientScreen, long newSequenceNumber, boolean redundant)
    {
        logger.debug("Client {} synchronized at sequence {}{}", clientIndex, newSequenceNumber, redundant ? " (disconnected)" : "");
        // The grab check is made for this control client's own trace index 0, not for clientIndex.
        if (!redundant && model.getPlaybackContext().getGrabManager().isClientUnblocked(getTraceClientIndex()))
        {
            syncClient();
        }
    }

    /**
     * Input goes out at once, so it reaches the server in step with the replayed requests.
     */
    private synchronized void fakeInput(XTestFakeInputBuilder builder)
    {
        builder.send();
        getServer().flush();
    }

    private RawVISUAL findVisual(int visualID)
    {
        // An ID of 0 is the X protocol's None; it, and an ID this connection does not know, both
        // fall back to the root visual of the connection's screen.
        final RawVISUAL visual = (visualID != 0) ? getServer().findVisual(visualID) : null;
        return (visual != null) ? visual : getServer().findVisual(getServer().getScreen().rootVisual.xid);
    }
}
