package com.meldavex.rx.xclients;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.node.xconnector.client.ScreenAddress;
import com.meldavex.rx.session.XClientEndPoint;
import com.meldavex.rx.xclients.connection.ErrorReplyException;
import com.meldavex.rx.xclients.connection.ReplyTimeoutException;
import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.connection.XServerClientFactory;
import com.meldavex.rx.xclients.connection.XServerIdentity;
import com.meldavex.rx.xclients.protocol.request.AllocNamedColorBuilder;
import com.meldavex.rx.xclients.protocol.request.GetInputFocusBuilder;
import com.meldavex.rx.xclients.protocol.request.ListExtensionsBuilder;
import com.meldavex.rx.xclients.protocol.request.QueryExtensionBuilder;
import com.meldavex.rx.xclients.settings.ClientSettings;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDEPTH;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSCREEN;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUAL;
import com.meldavex.rx.xserver.clientconnector.reply.RawAllocNamedColorReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawListExtensionsReply;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A base XClient with support for basic X server functionality.  This provides
 * accessors to the server data, and basic requests.
 */
public class BaseClient
{
    private static final Logger logger = LogManager.getLogger();

    public final static String COMPANY_MELDAVEX = "Meldavex";
    private final static String COMPANY_WRQ = "WRQ";
    private final static String COMPANY_HUMMINGBIRD = "Hummingbird";
    /**
     * The trailing space is part of the substring matched against the vendor string, here and in
     * COMPANY_X_ORG.
     */
    private final static String COMPANY_SUN = "Sun ";
    private final static String COMPANY_X_ORG = "X.Org ";
    private final static String COMPANY_RED_HAT = "Red Hat";
    private final static String COMPANY_CHOUNG = "Choung Networks";
    private final static String COMPANY_CYGWIN = "The Cygwin/X Project";
    private final static String COMPANY_VCXSRV = "HC-Consult";
    private final static String COMPANY_XMING = "Jordan Ellery";

    protected final ClientSettings settings = new ClientSettings();

    @Nullable
    private XClientEndPoint endPoint;
    @Nullable
    private NioExecutor executor;
    /**
     * True only when setUpClient started the executor. closeDownClient shuts the executor down
     * only in that case, so an executor supplied by an end point keeps running.
     */
    private boolean ownExecutor;
    @Nullable
    private XServerClient server = null;
    // Cached information about server
    @Nullable private XServerIdentity serverIdentity;

    public IImageFormats getImageFormats()
    {
        return getXServerClient().getImageFormats();
    }

    @NotNull
    public XServerClient getXServerClient()
    {
        // Throws before a connection exists and again after closeDownClient has cleared the field.
        if (server == null)
            throw new IllegalStateException("The server client is unexpectedly null");

        return server;
    }

    public ProtocolDebugContext getDebugContext()
    {
        return getXServerClient().getDebugContext();
    }

    public ClientSettings getSettings()
    {
        return settings;
    }

    public ByteOrder getByteOrder()
    {
        return settings.byteOrder;
    }

    /**
     * Indicates whether the underlying connection should thrown an exception if
     * an error is received without a prior request.
     *
     * @return <code>true</code> to ignore the error,
     *         <code>false</code> to generate an exception
     */
    public boolean isIgnorePriorErrors()
    {
        return getXServerClient().isIgnorePriorErrors();
    }

    /**
     * Sets the behavior of exceptions when errors are received without a prior request.
     *
     * @param ignorePriorErrors <code>true</code> to ignore the error,
     *                          <code>false</code> to generate an exception
     */
    public void setIgnorePriorErrors(boolean ignorePriorErrors)
    {
        getXServerClient().setIgnorePriorErrors(ignorePriorErrors);
    }

    /**
     * The black pixel value.
     *
     * @return the black pixel value
     */
    public int getBlackPixel()
    {
        return getXServerClient().getBlackPixel();
    }

    /**
     * The white pixel value.
     *
     * @return the white pixel value
     */
    public int getWhitePixel()
    {
        return getXServerClient().getWhitePixel();
    }

    /**
     * Deletes one reply owned by this client.
     *
     * @param response reply to delete
     */
    public void deleteReply(IRawResponse response)
    {
        getXServerClient().deleteResponse(response);
    }

    /**
     * Deletes all replies up to and including the requested one.
     *
     * @param response reply to delete
     */
    public void deleteRepliesThrough(IRawResponse response)
    {
        getXServerClient().deleteThrough(response);
    }

    /**
     * Syncs up with the server, and confirms that it is running (and
     * does not care about any prior problems).  We're going to ignore all errors
     * anyway, so there's no sense of messing with pending or receiving X replies.
     *
     * @return the reply from the GetInputFocus request
     */
    @Nullable
    public IRawResponse syncUpForEvents()
    {
        // Prior errors are ignored only for the length of this call. The connection's own setting
        // is restored afterwards.
        return sync(true, false );
    }


    /**
     * Call a GetInputFocus request, and check for an error.
     */
    @Nullable
    public IRawResponse syncUpForEventsAndVerifyNoErrors()
    {
        return sync(false, false);
    }

    /**
     * Send a GetInputFocus as a sync request, to flush all replies, and optionally verify that there are no
     * hanging errors.
     *
     * @param requestAlreadySent <code>true</code> if the calling code should
     * have sent the request
     * @param ignorePriorErrors <code>true</code> to ignore the error,
     *                          <code>false</code> to generate an exception
     * @return a GetInputFocus reply
     */
    protected IRawResponse sync(boolean ignorePriorErrors, boolean requestAlreadySent)
    {
        IRawResponse reply;
        XServerClient myServer = getXServerClient();

        // The caller's setting is saved here and put back in the finally block. A timeout or error
        // reply therefore cannot leave the connection in the temporary mode.
        boolean oldIgnore = myServer.isIgnorePriorErrors();
        try
        {
            myServer.setIgnorePriorErrors(ignorePriorErrors);

            try
            {
                if ( requestAlreadySent ) {
                    // Only waits for a GetInputFocus reply, using the connection's default
                    // timeout, read as milliseconds. Nothing is sent on this path.
                    reply = myServer.waitForReply(OpCode.GET_INPUT_FOCUS, null, myServer.getDefaultReplyTimeout(),
                            TimeUnit.MILLISECONDS);
                }
                else {
                    reply = new GetInputFocusBuilder(myServer).send();
                }
            }
            catch (ReplyTimeoutException e)
            {
                // Rethrown with a sync-specific message; the original timeout is kept as the
                // cause.
                throw new ReplyTimeoutException("Failed to get a sync reply", e);
            }
        }
        finally
        {
            myServer.setIgnorePriorErrors(oldIgnore);
        }

        return reply;
    }

    /**
     * Synchronize with the server, by issuing a GetInputFocus request and enforcing prior errors.
     *
     * @throws ErrorReplyException if the error queue had a prior error
     */
    public void syncAndVerifyNoErrors()
            throws ErrorReplyException
    {
        // The sync reply is deleted at once, so a successful check leaves no reply queued. Any
        // pending error surfaces from sync as ErrorReplyException.
        deleteReply(sync(false, false));
    }

    /**
     * Retrieve a color pixel value that looks like the given color.
     *
     * @param color the color that the pixel should look like
     * @return the pixel value matching that color
     */
    public int getColorPixel(String color)
    {
        RawAllocNamedColorReply colorReply;

        colorReply = new AllocNamedColorBuilder(server, color).send();

        int result;

        // With no reply, the pixel is random in [0, 2^rootDepth). For example, a root depth of 8
        // gives a value from 0 to 255.
        if (colorReply == null)
        {
            // No reply: fall back to a random pixel value for the root depth
            result = (int) (Math.random() * (1 << getScreen().rootDepth));
        }
        else
        {
            result = colorReply.pixel;
            // Removes this reply and every earlier reply held for this client.
            deleteRepliesThrough(colorReply);
        }

        return result;
    }

    /**
     * Exposes the connected screen directly.
     *
     * @return the information about the connected screen
     */
    public RawSCREEN getScreen()
    {
        return getXServerClient().getScreen();
    }

    // Information about the screen
    public VisualClass getRootVisualClass()
    {
        // Searches every allowed depth for the visual whose ID equals the root visual. An unknown
        // class number throws IllegalArgumentException. A root visual that is absent from the list
        // throws IllegalStateException.
        for (RawDEPTH depth : getScreen().allowedDepths)
        {
            for (RawVISUAL vis : depth.visuals)
            {
                if (vis.visualID.xid == getScreen().rootVisual.xid)
                {
                    VisualClass result = Enumerations.verifyEnum(VisualClass.class, vis.visualClass);

                    if (result == null)
                        throw new IllegalArgumentException("The RawVISUAL.visualClass value is invalid: " + vis.visualClass);

                    return result;
                }
            }
        }

        throw new IllegalStateException("The root window visual ID was not in the list of visuals for the screen");
    }

    public boolean isIndexedRootVisual()
    {
        return getRootVisualClass().isIndexed();
    }

    /**
     * Returns the identity of the connected server.
     *
     * @return the enum value indicating the server
     */
    @NotNull
    public XServerIdentity getServerIdentity()
    {
        assert serverIdentity != null;
        return serverIdentity;
    }

    /**
     * @return <code>true</code> if the connected server is one of
     * our products - "Meldavex" or "WRQ" in the vendor string
     */
    public boolean isServerOurProduct()
    {
        return isServerRX() || isServerRXA();
    }

    /**
     * @return <code>true</code> if the connected server is RX
     */
    public boolean isServerRX()
    {
        // Compares against the cached identity, so this is false whenever no identity has been
        // built.
        return serverIdentity == XServerIdentity.RX;
    }

    /**
     * @return <code>true</code> if the connected server is RXA
     */
    public boolean isServerRXA()
    {
        return serverIdentity == XServerIdentity.RXA;
    }

    /**
     * @return <code>true</code> if the connected server is Hummingbird
     */
    public boolean isServerBird()
    {
        return serverIdentity == XServerIdentity.BIRD;
    }

    /**
     * @return <code>true</code> if the connected server is Red Hat's Xorg server
     */
    public boolean isServerRedHat()
    {
        assert server != null;
        // Reads the vendor string from the setup reply directly, not the cached identity, so it
        // does not depend on buildServerIdentity's range checks.
        return server.getConnectionSetupReply().reply.vendor.contains(COMPANY_RED_HAT);
    }

    /**
     * @return <code>true</code> if the connected server supports backing store
     */
    public boolean isBackingStoreEnabled()
    {
        return getXServerClient().isBackingStoreEnabled();
    }

    /**
     * @return a new resource ID, for windows, pixmaps, and such
     */
    public int newResourceID()
    {
        return getXServerClient().newResourceID();
    }

    /**
     * Call the client version of <code>clientActions()</code> for an extending class.
     */
    public void run()
    {
        // setUpClient closes the connection itself and rethrows on failure, so clientActions is
        // never reached without a connection.
        setUpClient();

        try
        {
            clientActions();
        }
        finally
        {
            // Runs even when clientActions throws, releasing the connection and any executor this
            // client started.
            closeDownClient();
        }
    }

    /**
     * Call the client version of <code>clientActions()</code> for an extending class.
     *
     * @param clientEndPoint the end point supplying the executor and connection
     */
    public void run(XClientEndPoint clientEndPoint)
    {
        try
        {
            endPoint = clientEndPoint;
            // The executor belongs to the end point, so closeDownClient must leave it running.
            executor = clientEndPoint.getExecutor();
            // We didn't start this, so we won't stop it
            ownExecutor = false;

            // Connect to the server, and adjust settings for it
            server = XServerClientFactory.getInstance().connect(0, clientEndPoint);
            // Only the default reset delay is replaced. A value the caller set explicitly is kept.
            if ( isServerRXA() && settings.resetDelay == ClientSettings.DEFAULT_RESET_DELAY ) {
                settings.resetDelay = 0;
            }
            // Extensions are queried before clientActions, so the client code runs with them
            // already known to the connection.
            discoverSupportedExtensions();
            clientActions();
        }
        finally
        {
            closeDownClient();
        }
    }

    public void setClientReady()
    {
        if (endPoint != null)
            endPoint.setClientReady();
    }

    public void setUpClient()
    {
        try
        {
            ScreenAddress address;
            try {
                // A host name that cannot be resolved is rethrown unchecked. The outer catch then
                // still runs cleanup.
                address = new ScreenAddress(
                        InetAddress.getByName(settings.displayMachine),
                        settings.displaySession,
                        settings.displayScreen);
            } catch (UnknownHostException e) {
                throw new RuntimeException(e);
            }
            try {
                // The executor is started before connecting. If the connect fails, ownExecutor is
                // already true and cleanup stops the executor.
                executor = NioExecutor.start("XClient");
                // We started this, so we will stop it
                ownExecutor = true;
                server = XServerClientFactory.getInstance().connect(
                        executor,
                        address,
                        settings.byteOrder,
                        settings.authorizationName.getBytes(),
                        settings.authorizationData.getBytes());

                // The identity must be built before the isServerRXA check below, which reads it.
                serverIdentity = buildServerIdentity(server.getConnectionSetupReply().reply);
            } catch (RXException e) {
                throw new RuntimeException(e);
            }

            if ( isServerRXA() && settings.resetDelay == ClientSettings.DEFAULT_RESET_DELAY ) {
                settings.resetDelay = 0;
            }
            discoverSupportedExtensions();
        }
        catch (RuntimeException e)
        {
            // Any unchecked failure is logged, the server and owned executor are released, and the
            // same exception is rethrown to the caller.
            logger.error("setUpClient failed", e);
            closeDownClient();
            throw e;
        }
    }

    /**
     * Every extension named in the list is queried once. Each reply is deleted straight away so no
     * replies pile up. The list reply's strings are still read after it is deleted.
     */
    private void discoverSupportedExtensions() {
        // Discover which extensions are supported
        RawListExtensionsReply listExtensions = new ListExtensionsBuilder(server).send();
        deleteReply(listExtensions);
        for (String name : listExtensions.strings.strings) {
            deleteReply(new QueryExtensionBuilder(server, name).send());
        }
    }

    public boolean isConnected()
    {
        return server != null;
    }

    protected void clientActions()
    {
    }

    /**
     * Safe to call repeatedly: each field is nulled after shutdown, so later calls do nothing.
     * After this, isConnected returns false.
     */
    public void closeDownClient()
    {
        if (server != null)
        {
            server.shutdown();
            server = null;
        }

        if (executor != null && ownExecutor )
        {
            executor.shutdown();
            executor = null;
        }
    }

    public int getTrueColor24VisualID()
    {
        return findVisualID(24, VisualClass.TrueColor);
    }

    /**
     * Returns the first visual with both the depth and the class. The class is matched against the
     * enum ordinal, so VisualClass order must follow the protocol's class numbers. Throws when no
     * visual matches.
     */
    public int findVisualID(int depth, VisualClass visualClass)
    {
        RawSCREEN screen = getScreen();
        for (RawDEPTH allowedDepth : screen.allowedDepths)
        {
            if (allowedDepth.depth == depth)
            {
                for (RawVISUAL visual : allowedDepth.visuals)
                {
                    if (visual.visualClass == visualClass.ordinal())
                    {
                        return visual.visualID.xid;
                    }
                }
            }
        }

        throw new IllegalStateException("Visual (" + depth + "-bit " + visualClass + ") is not supported on the client's screen");
    }

    public int getClientIndex()
    {
        return getXServerClient().getClientIndex();
    }

    public long getNextSequenceNumber()
    {
        return getXServerClient().getNextSequenceNumber();
    }

    public RawKEYCODE getMinKeycode()
    {
        return getXServerClient().getMinKeycode();
    }

    public RawKEYCODE getMaxKeycode()
    {
        return getXServerClient().getMaxKeycode();
    }

    // Atoms
    public int internAtom(String aStringValue, boolean aOnlyIfExistsFlag)
    {
        return getXServerClient().internAtom(aStringValue, aOnlyIfExistsFlag);
    }

    /**
     * Build a server identity based on the connection setup reply.
     *
     * @param reply an already-received connection reply
     * @return an enum identifying the server
     */
    public static XServerIdentity buildServerIdentity(RawCONNECTION_SETUP_REPLY reply)
    {
        XServerIdentity result;

        // Checks run in order and the first vendor substring that matches wins. A reply with
        // success 0 is a failed setup and always maps to UNKNOWN.
        if (reply.success == 0)
        // No identity can be assigned without a valid reply
            result = XServerIdentity.UNKNOWN;
        else if (reply.vendor.contains(COMPANY_MELDAVEX)
                || reply.vendor.contains(COMPANY_WRQ))
        {
            // Basic sanity check for RX (8.x); anything else is RXA
            if (reply.releaseNumber >= 8
                    && reply.releaseNumber < 16)
                result = XServerIdentity.RX;
            else
                result = XServerIdentity.RXA;
        }
        else if (reply.vendor.contains(COMPANY_HUMMINGBIRD))
            result = XServerIdentity.BIRD;
        else if (reply.vendor.contains(COMPANY_SUN))
        {
            // Release numbers below 60000000 map to SOLARIS_SPARC, and all others to SOLARIS_XORG.
            if (reply.releaseNumber < 60000000)
                result = XServerIdentity.SOLARIS_SPARC;
            else
                result = XServerIdentity.SOLARIS_XORG;
        }
        else if (reply.vendor.contains(COMPANY_X_ORG))
        {
            // Ranges are half-open. For example, 10700999 maps to XORG_7_4 and 10701000 to
            // XORG_7_5. Values outside every range map to UNKNOWN.
            if (reply.releaseNumber >= 60800000 &&
                    reply.releaseNumber < 60900000)
                result = XServerIdentity.XORG_6_8;
            else if (reply.releaseNumber >= 70100000 &&
                        reply.releaseNumber < 70200000)
                result = XServerIdentity.XORG_7_1;
            else if (reply.releaseNumber >= 10500000 &&
                        reply.releaseNumber < 10701000)
                result = XServerIdentity.XORG_7_4;
            else if (reply.releaseNumber >= 10701000
                        && reply.releaseNumber < 20000000)
                result = XServerIdentity.XORG_7_5;
            else
                result = XServerIdentity.UNKNOWN;
        }
        else if (reply.vendor.contains(COMPANY_RED_HAT))
        {
            // Currently, only Xorg 7.4 is expected from Red Hat
            if (reply.releaseNumber < 11006000
                    || reply.releaseNumber > 11500000)
                result = XServerIdentity.UNKNOWN;
            else
                // Same family as normal Xorg
                result = XServerIdentity.XORG_7_4;
        }
        else if (reply.vendor.contains(COMPANY_XMING))
        {
            // Only 70500000 through 70699999 map to XORG_7_5. Any release outside that band maps
            // to XORG_7_7.
            if (reply.releaseNumber < 70500000 || reply.releaseNumber >= 70700000)
                result = XServerIdentity.XORG_7_7;
            else
                // Same family as normal Xorg
                result = XServerIdentity.XORG_7_5;
        }
        else if (reply.vendor.contains(COMPANY_CYGWIN) || reply.vendor.contains(COMPANY_VCXSRV))
        {
            // Release numbers below 12000000 map to XORG_7_5, and all others to XORG_7_7.
            if (reply.releaseNumber < 12000000)
                result = XServerIdentity.XORG_7_5;
            else
                result = XServerIdentity.XORG_7_7;
        }
        else if (reply.vendor.contains(COMPANY_CHOUNG))
        {
            result = XServerIdentity.XORG_7_7;
        }
        else
            result = XServerIdentity.UNKNOWN;

        return result;
    }
}
