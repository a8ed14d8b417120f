/*
 * Tracks the state of one X client connection: its index and the resource-ID bits derived from it,
 * its sequence number, close-down mode, registered extension versions, byte order and GLX state.
 * Replies, errors and events are logged and then passed to the server's forwardReply. Event codes
 * in the server's critical set are followed by a pseudo flush event. Shutdown is driven by three
 * flags (gone, closed, destroyed) set by setClientGone and closeDownClient, which notify the
 * shared state forwarder's listeners and hand the client to the client manager once it is both
 * gone and destroyed. Resource lookups delegate to ResourceUtil, using types from the server's
 * ResourceTypeManager.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.util.IdentityLinkedList;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawFlushClientOutputEvent;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.dix.client.ClientStateForwarder;
import com.meldavex.rx.xserver.dix.client.IClientStateForwarder;
import com.meldavex.rx.xserver.dix.client.IClientStateListener;
import com.meldavex.rx.xserver.dix.client.SaveSet;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceClass;
import com.meldavex.rx.xserver.dix.resource.ResourceManager;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.IHasClientIndex;
import com.meldavex.rx.xserver.dix.structures.InputClient;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.MotionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.sync.structures.SystemCounter;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a single client connection.
 */
public class Client implements IHasClientIndex, IClientStateForwarder, Serializable {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Joined with the client index to name the per-client sequence counter, e.g. client 3 gets
     * "SEQUENCEFORCLIENT3".
     */
    public static final String SEQUENCE_COUNTER_PREFIX = "SEQUENCEFORCLIENT";
    /**
     * The index shifted left by 22 bits; for index 3 this is 3 << 22 = 12582912 (0xC00000).
     * isSameClient compares resource client bits against this value.
     */
    private final int clientAsMask; /* pre-shifted clientIndex */
    private final int clientIndex; /* index of the client */

    @NotNull
    private final ClientStateForwarder stateForwarder;
    /**
     * Set by writeEventNoFlush for events that isClientEvent counts, and cleared by flushOutput.
     */
    protected boolean eventOutputPending; /* events waiting to be sent */
    private CloseDownMode closeDownMode;
    private final int resourceIDbase;
    /**
     * Only moves forward; setSequence rejects smaller values.
     */
    private long sequence; /* sequence number */
    @NotNull
    private final ResourceManager resourceManager;
    private final boolean local; /* TRUE if connection is local */
    @NotNull
    private final SaveSet saveSet;
    @Nullable
    private Object glxClient; /* GLX client state, if a GLX context has been initialized */
    /**
     * These three lifecycle flags are volatile, so a write is visible to any thread that reads
     * them afterwards.
     */
    protected volatile boolean clientGone;
    protected volatile boolean clientClosed;
    protected volatile boolean clientDestroyed;
    /**
     * Left out of equals and hashCode, which match that annotation by not using xserver.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private final XServer xserver;
    @NotNull
    private final List<Window> shapeWindows; /* client's shape windows */
    @NotNull
    private final Map<String, MajorMinor> registeredExtensions;
    private final RawHOST host;
    private boolean msbByteOrder;
    private boolean shmAttachAllowed;
    /**
     * Set by writeReplyNoLogging for Reply, Error and ConnectionSetupReply codes, and reset only
     * through clearReplyWritten.
     */
    private boolean replyWritten;
    private boolean sessionClient;
    /**
     * Non-null only when registerSequenceNumberCounter created a counter;
     * unregisterSequenceNumberCounter sets it back to null.
     */
    @Nullable
    private SystemCounter counter;

    public Client(int clientIndex, boolean local, @NotNull XServer xserver, @Nullable RawHOST host) {
        logger.debug("Client constructed, index={}, local={}", clientIndex, local);
        this.clientIndex = clientIndex;
        this.xserver = xserver;
        this.host = host;
        sequence = 0;
        clientAsMask = ((clientIndex) << 22);
        // Index 0 is the server client (see isServerClient), which keeps its resources; every
        // other client frees everything on close by default.
        closeDownMode = ((clientIndex == 0) ? CloseDownMode.RetainPermanent : CloseDownMode.DestroyAll);
        // Same value as clientAsMask, so IDs for this client start at index << 22.
        resourceIDbase = clientIndex << 22;
        resourceManager = new ResourceManager(this);
        this.local = local;
        eventOutputPending = false;
        saveSet = new SaveSet(this);
        clientGone = false;
        clientClosed = false;
        clientDestroyed = false;
        glxClient = null;
        shapeWindows = new IdentityLinkedList<Window>();
        registeredExtensions = new HashMap<String, MajorMinor>();
        msbByteOrder = false;
        shmAttachAllowed = true;
        replyWritten = false;
        stateForwarder = new ClientStateForwarder();
        sessionClient = false;
        checkMemoryReserve();

        // Registered after sequence is set to 0, so any counter created here starts from 0.
        counter = registerSequenceNumberCounter();
    }

    @Nullable
    private SystemCounter registerSequenceNumberCounter() {
        // Yields null for the server client or when settings are not configured for replay.
        // Otherwise it creates a counter seeded with the current sequence and named with the
        // prefix plus the index.
        return clientIndex != 0 && xserver.getSettings().isConfigureForReplay() ?
                xserver.createSystemCounter(sequence, SEQUENCE_COUNTER_PREFIX + clientIndex, 1L) :
                null;
    }

    private void unregisterSequenceNumberCounter() {
        // Nulling the field makes a second call a no-op, so the counter is destroyed at most once.
        if (counter != null) {
            xserver.destroySystemCounter(counter);
            counter = null;
        }
    }

    /**
     * Whether this server instance is an RWM replay server.
     */
    public boolean isRWMReplay() {
        return getXserver().getSettings().isRWMReplayServer();
    }
    
    /**
     * Ensures that the server is currently only running in RWM replay mode, throwing an ErrorException if not.
     */
    public void verifyRWMReplayOnly() throws ErrorException {
    	// Throws BadImplementation whenever the server is not an RWM replay server.
    	if (!isRWMReplay()) {
            throw new ErrorException("This request is de-implemented.", ErrorCode.BadImplementation);
        }
    }

    private void checkMemoryReserve() {
        xserver.allocateEmergencyMemory();
    }

    public int getClientAsMask() {
        return clientAsMask;
    }

    @Override
    public final int getClientIndex() {
        return clientIndex;
    }

    public CloseDownMode getCloseDownMode() {
        return closeDownMode;
    }

    public void setCloseDownMode(CloseDownMode mode) {
        this.closeDownMode = mode;
    }

    public boolean isReplyWritten() {
        return replyWritten;
    }

    public void clearReplyWritten() {
        this.replyWritten = false;
    }

    public boolean isSessionClient() {
        return sessionClient;
    }

    public void setSessionClient(boolean sessionClient) {
        this.sessionClient = sessionClient;
    }
    
    public boolean isInternalClient() {
        // A null host counts as not internal; otherwise the host family is compared with the
        // ordinal of RESERVED_INTERNAL.
        return (host != null && host.family == ProtocolFamilyEnum.RESERVED_INTERNAL.ordinal());
    }

    public final int getMask() {
        // Recomputes the same value that clientAsMask holds.
        return clientIndex << 22;
    }

    public final int getResourceIDbase() {
        return resourceIDbase;
    }

    @NotNull
    public final ResourceManager getResourceManager() {
        return resourceManager;
    }

    @NotNull
    public SaveSet getSaveSet() {
        return saveSet;
    }

    public final long getSequence() {
        return sequence;
    }
    
    public void setSequence(long sequence) {
        // Going backwards throws; setting the same value again leaves both the field and the
        // counter untouched.
        if (sequence < this.sequence) {
            throw new IllegalStateException("Sequence number (" + sequence + ") before last sequence number (" + this.sequence + ")");
        }
        if (this.sequence != sequence) {
            this.sequence = sequence;

            // Keeps the replay counter equal to the sequence number.
            if (counter != null) {
                counter.setValue(sequence);
            }
        }
    }

    public final boolean isLocal() {
        return local;
    }

    @NotNull
    public List<Window> getShapeWindows() {
        return shapeWindows;
    }

    public void setRegistered(String extensionName, MajorMinor version) {
        // Registering the same name again replaces the stored version; getRegistered returns null
        // for a name never registered.
        this.registeredExtensions.put(extensionName, version);
    }

    public MajorMinor getRegistered(String extensionName) {
        return this.registeredExtensions.get(extensionName);
    }

    public boolean isShmAttachAllowed() {
        return shmAttachAllowed;
    }

    public void setShmAttachAllowed(boolean shmAttachAllowed) {
        this.shmAttachAllowed = shmAttachAllowed;
    }

    @NotNull
    public String getName() {
        return "client " + clientIndex;
    }

    public final void addResource(@NotNull Resource resource) {
        this.resourceManager.addResource(resource);
    }

    /* Marks the client as gone and closes it down if it has not been closed yet */
    public void setClientGone() {
        // May be called only once per client; a second call throws.
        if (clientGone) {
            throw new IllegalStateException("Client is already gone!");
        }
        clientGone = true;

        // Listeners hear about the loss before any close-down work runs.
        this.notifyGone();

        // An unclosed client is closed now, and closeDownClient frees it if it ends up destroyed,
        // because clientGone is already true. A client closed and destroyed earlier is freed here.
        // A client closed but retained stays allocated.
        if (!clientClosed) {
            this.closeDownClient();
        } else if (clientDestroyed) {
            onGoneAndDestroyed();
        }
    }

    public void closeDownClient() {
        logger.debug("closeDownClient(): index={}", clientIndex);
        // Once destroyed, the client cannot be closed down again.
        if (clientDestroyed) {
            throw new IllegalStateException("Client is already destroyed!");
        }

        // The first close removes the client from selections, frees resources that are never
        // retained, releases its active grabs and drops the sequence counter.
        if (!clientClosed) {
            clientClosed = true;
            xserver.getGlobals().getSelectionManager().deleteClientFromAnySelections(this);
            resourceManager.freeNeverRetainResources();
            xserver.getGlobals().getInputInfo().releaseActiveGrabs(this);
            unregisterSequenceNumberCounter();
        } else {
            // A second close of an already closed (retained) client forces DestroyAll, so its
            // remaining resources are freed below.
            closeDownMode = CloseDownMode.DestroyAll;
        }

        if (closeDownMode == CloseDownMode.DestroyAll) {
            // The destroyed flag is set before listeners are notified, so they see
            // isClientDestroyed() as true.
            clientDestroyed = true;
            this.notifyDestroy();

            resourceManager.freeAllResources();

            // Removes this client from the shape-client list of every window it recorded.
            for (Window w : shapeWindows) {
                w.getShapeClients().remove(this);
            }
        }

        // Runs on every call, whatever the close-down mode.
        if ((glxClient != null) && (glxClient instanceof GLXClient)) {
            ((GLXClient)glxClient).destroy();
        }

        // Only a client that is both gone and destroyed is handed back for freeing.
        if (clientGone && clientDestroyed) {
            onGoneAndDestroyed();
        }

        // Flushes every client's output before the close event is written.
        xserver.getClientManager().flushAllOutput();

        // The last field is 1 when the client was destroyed and 0 otherwise; for example, a
        // RetainPermanent client closing for the first time sends 0.
        IRawEvent event = new PseudoRawCloseClientEvent(clientIndex, sequence, (clientDestroyed ? 1 : 0));

        // writeEvent also flushes if the close event's code is in the critical set.
        writeEvent(event);
    }
    private void onGoneAndDestroyed() {
        // Frees the client, then asks the server to allocate emergency memory again, as the
        // constructor does.
        freeClient();
        checkMemoryReserve();
    }

    @NotNull
    public final XID fakeClientID() {
        return resourceManager.getFakeClientID();
    }

    /* Hands the client to the client manager to be freed */
    private void freeClient() {
        this.xserver.getClientManager().freeClient(this);
    }
    
    public final void freeResourceSkipDelete(@NotNull XID id, @Nullable IResourceType skip) {
        // The skip type is passed to ResourceManager.freeResource unchanged; freeResource passes
        // null.
        resourceManager.freeResource(id, skip);
    }
    
    public final void freeResource(@NotNull XID id) {
        freeResourceSkipDelete(id, null);
    }

    public void handleSaveSet() {
		saveSet.handleSaveSet();
    }

    public final boolean isLegalNewID(int id) {
        return resourceManager.isLegalNewID(id);
    }

    @Nullable
    public final Font lookupFont(@NotNull XID id) {
        // Font, window and pixmap lookups all search by their resource type and cast whatever
        // ResourceUtil returns.
        ResourceTypeManager rtm = this.xserver.getGlobals().getResourceTypeManager();
        return (Font) ResourceUtil.lookupIDByType(xserver, id, rtm.rtFont);
    }

    public final Window lookupWindow(XID id) {
        ResourceTypeManager rtm = this.xserver.getGlobals().getResourceTypeManager();
        return (Window) ResourceUtil.lookupIDByType(xserver, id, rtm.rtWindow);
    }

    @Nullable
    public Pixmap lookupPixmap(@NotNull XID pid) {
        ResourceTypeManager rtm = this.xserver.getGlobals().getResourceTypeManager();
        return (Pixmap) ResourceUtil.lookupIDByType(xserver, pid, rtm.rtPixmap);
    }

    @Nullable
    public final Object lookupIDByClass(@NotNull XID id, ResourceClass classType) {
        return ResourceUtil.lookupIDByClass(xserver, id, classType);
    }

    @Nullable
    public final Object lookupIDByType(@NotNull XID id, @NotNull IResourceType dataType) {
        return ResourceUtil.lookupIDByType(xserver, id, dataType);
    }

    /* Return 1 if event successfully tried,
     * Return -1 if should try again later,
     * Return 0 if event completely ignored
     * */
    public final int tryClientEvents(@NotNull EventDeliveryData pEvent, @NotNull IWindowEventRegistrations mask, @Nullable Grab grab) {
        logger.debug("tryClientEvents(): server={} event([{}, {}], mask={}), client={}", getXserver().getServerIndex(), pEvent.type, pEvent.events[0].getDetail(), mask, clientIndex);

        int result;
        // The server client (index 0) and clients already gone receive nothing.
        if (this.isServerClient() || clientGone) {
            result = 0;
        } else if (!pEvent.filter.isEmpty() && !mask.containsAny(pEvent.filter, pEvent.deviceIndex, pEvent.isMasterDevice)) {
            result = 0;
        } else if (grab != null && !this.hasSameClientIndex(grab)) {
            result = -1;
        } else if (!pEvent.events[0].isSendEvent() && this.isMotionHinting(pEvent, mask)) {
            result = 1;
        } else {
            // XI2 registrations decide whether events are converted with the device-specific XI2
            // form. The assert checks for a device only when assertions are enabled.
            boolean isXI2Event = mask.containsAnyXI2(pEvent.filter, pEvent.deviceIndex, pEvent.isMasterDevice);

            if (isXI2Event) {
                assert pEvent.device != null;
                this.writeXI2EventsToClient(pEvent.events, pEvent.device);
            } else {
                this.writeEventsToClient(pEvent.events);
            }

            result = 1;
        }

        logger.debug("tryClientEvents(): delivered {}", result);
        return result;
    }

    /**
     * Acts only on MotionNotify. It sets the first event's detail mode as a side effect:
     * NotifyHint whenever PointerMotionHint is selected, else Normal. It returns true only when
     * the event window equals the pointer's current motion-hint window.
     */
    private boolean isMotionHinting(@NotNull EventDeliveryData pEvent, @NotNull IWindowEventRegistrations mask) {
        boolean result = false;
        if (pEvent.type == EventCode.MotionNotify) {
            MotionNotifyEvent motionEvent = (MotionNotifyEvent) pEvent.events[0];
            if (mask.contains(Event.PointerMotionHint)) {
                InputInfo inputInfo = this.getXserver().getGlobals().getInputInfo();
                XID motionEventID = motionEvent.getEvent();
                XID hintWindowID = XID.xidFor(inputInfo.getPointer().getValuator().getMotionHintWindow());

                result = (motionEventID != null) && (motionEventID.equals(hintWindowID));
                motionEvent.setDetailMode(NotifyMode.NotifyHint);
            } else {
                motionEvent.setDetailMode(NotifyMode.Normal);
            }
        }

        return result;
    }

    public boolean isSameClient(@NotNull InputClient obj) {
        // Compares the client bits of the resource's XID with this client's pre-shifted mask.
        return Resource.getClientBits(obj.getResource().getXID().value()) == this.clientAsMask;
    }

    public boolean isServerClient() {
        return clientIndex == 0;
    }

    public final boolean hasSameClientIndex(@NotNull IHasClientIndex o) {
        return (o.getClientIndex() == this.clientIndex);
    }

    public void writeEventsToClient(@NotNull XEvent[] events) {
        // Every event is stamped with the current sequence. writeEvents then requires them all to
        // share one event code; an empty array fails at events[0] there.
        IRawEvent[] rawEvents = new IRawEvent[events.length];
        for (int i = 0; i < events.length; i++) {
            rawEvents[i] = events[i].getRawEvent(this.clientIndex, this.getSequence());
        }

        this.writeEvents(rawEvents);
    }

    public void writeXI2EventsToClient(@NotNull XEvent[] events, @NotNull DeviceInt device) {
        IRawEvent[] rawEvents = new IRawEvent[events.length];
        for (int i = 0; i < events.length; i++) {
            rawEvents[i] = events[i].getXI2RawEvent(this.clientIndex, this.getSequence(), device);
        }

        this.writeEvents(rawEvents);
    }

    public void writeError(@NotNull IRawError error, String description) {
        // Errors are logged as errors and then follow the same path as replies, so they also set
        // replyWritten.
        xserver.logError(error, description);
        writeReplyNoLogging(error);
    }

    public void writeReply(@NotNull IRawReply reply, OpCode opCode) {
        xserver.logReply(reply, opCode);
        writeReplyNoLogging(reply);
    }

    public void writeReplyNoLogging(@NotNull IRawResponse reply) {
        // Only these three response codes mark a reply as written; events going through
        // forwardReply elsewhere do not.
        if ((reply.getResponseCode() == EventCode.Reply.ordinal())
                || (reply.getResponseCode() == EventCode.Error.ordinal())
                || (reply.getResponseCode() == EventCode.ConnectionSetupReply.ordinal())) {
            replyWritten = true;
        }

        xserver.forwardReply(reply);
    }

    public void writeEvent(@NotNull IRawEvent event) {
        // The code is read before writing so it can drive the critical-output flush.
        EventCode eventCode = event.getEventCode();

        writeEventNoFlush(event);

        flushIfCriticalOutput(eventCode, event.getSequence());
    }

    public void writeEvents(@NotNull IRawEvent[] events) {
        // All events must share the first event's code. A mismatch throws only after the earlier
        // events have already been forwarded. The flush uses the first event's sequence.
        EventCode firstCode = events[0].getEventCode();
        for (IRawEvent event : events) {
            if (event.getEventCode() != firstCode) {
                throw new IllegalStateException("Array given to writeEvents() contains varying types of events, first=" + firstCode + ", this=" + event.getEventCode());
            }
            writeEventNoFlush(event);
        }

        flushIfCriticalOutput(firstCode, events[0].getSequence());
    }

    private void writeEventNoFlush(@NotNull IRawEvent event) {
        // Logged before forwarding, so the log order matches the output order.
        xserver.logEvent(event);
        xserver.forwardReply(event);

        if (isClientEvent(event)) {
            eventOutputPending = true;
        }
    }

    private void flushIfCriticalOutput(EventCode type, long sequenceNumber) {
        // The set of critical event codes comes from the server globals.
        if (xserver.getGlobals().getCriticalEvents().contains(type)) {
            this.flushOutput(sequenceNumber);
        }
    }

    /**
     * Events for client 0, pseudo events and RWM events never mark output as pending.
     */
    private boolean isClientEvent(@NotNull IRawEvent event) {
        /* Pseudo-events and RWM events are not counted as "event pending output". */
        return (event.getClientIndex() != 0 && !EventCode.isPseudoEvent(event.getEventCodeNum()) && !EventCode.isRwmEvent(event.getEventCodeNum()));
    }

    public boolean isEventOutputPending() {
        return eventOutputPending;
    }

    public final void flushOutput(long sequenceNumber) {
        flushOutput(sequenceNumber, true);
    }

    public final void flushOutput(long sequenceNumber, boolean lastFlush) {
        // The flush event is a pseudo event, so writeEventNoFlush does not mark it as pending, and
        // the flag is then cleared. lastFlush is encoded as 1 or 0; the one-argument form passes
        // true.
        IRawEvent event = new PseudoRawFlushClientOutputEvent(clientIndex, sequenceNumber, (lastFlush ? 1 : 0));
        writeEventNoFlush(event);
        eventOutputPending = false;
    }

    /**
     * @return GLX client state, if a GLX context has been initialized
     */
    @Nullable
    public Object getGlxClient() {
        return glxClient;
    }

    /**
     * Stores the GLX client state.
     *
     * @param client GLX client state
     */
    public void setGlxClient(@Nullable Object client) {
        this.glxClient = client;
    }

    @NotNull
    public XServer getXserver() {
        return xserver;
    }

    public boolean isClientGone() {
        return clientGone;
    }

    public boolean isClientClosed() {
        return clientClosed;
    }

    public boolean isClientDestroyed() {
        return clientDestroyed;
    }

    public void addFontResource(@NotNull Font font) {
        // Registers the font under its own font ID with the font resource type, owned by this
        // client.
        IResourceType fontResourceType = getXserver().getGlobals().getResourceTypeManager().rtFont;
        this.getResourceManager().addResource(new Resource(this, font.getFontID(), fontResourceType, font));
    }     
    
    /****************************************************************************************************************
     * Standard methods
     ****************************************************************************************************************/

    @NotNull
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Requires the exact same runtime class, not a subclass.
        if (obj == null || getClass() != obj.getClass()) return false;

        Client that = (Client) obj;

        // Compares all state except xserver, including mutable fields such as sequence and the
        // lifecycle flags, so two clients stop being equal once either one advances.
        return (clientAsMask == that.clientAsMask)
                && (clientClosed == that.clientClosed)
                && (clientDestroyed == that.clientDestroyed)
                && (clientGone == that.clientGone)
                && (clientIndex == that.clientIndex)
                && (eventOutputPending == that.eventOutputPending)
                && (local == that.local)
                && (msbByteOrder == that.msbByteOrder)
                && (replyWritten == that.replyWritten)
                && (resourceIDbase == that.resourceIDbase)
                && (sequence == that.sequence)
                && (shmAttachAllowed == that.shmAttachAllowed)
                && (closeDownMode == that.closeDownMode)
                && (sessionClient == that.sessionClient)
                && registeredExtensions.equals(that.registeredExtensions)
                && resourceManager.equals(that.resourceManager)
                && saveSet.equals(that.saveSet)
                && shapeWindows.equals(that.shapeWindows)
                && stateForwarder.equals(that.stateForwarder)
                && (glxClient != null ? glxClient.equals(that.glxClient) : that.glxClient == null)
                && (host != null ? host.equals(that.host) : that.host == null)
                && (counter != null ? counter.equals(that.counter) : that.counter == null);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual multiplier of 31; the long sequence is
        // folded by XOR-ing its upper and lower halves. The hash changes whenever sequence or any
        // flag changes.
        int result = clientAsMask;
        result = 31 * result + clientIndex;
        result = 31 * result + stateForwarder.hashCode();
        result = 31 * result + (eventOutputPending ? 1 : 0);
        result = 31 * result + closeDownMode.hashCode();
        result = 31 * result + resourceIDbase;
        result = 31 * result + (int) (sequence ^ (sequence >>> 32));
        result = 31 * result + resourceManager.hashCode();
        result = 31 * result + (local ? 1 : 0);
        result = 31 * result + saveSet.hashCode();
        result = 31 * result + (glxClient != null ? glxClient.hashCode() : 0);
        result = 31 * result + (clientGone ? 1 : 0);
        result = 31 * result + (clientClosed ? 1 : 0);
        result = 31 * result + (clientDestroyed ? 1 : 0);
        result = 31 * result + shapeWindows.hashCode();
        result = 31 * result + registeredExtensions.hashCode();
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (msbByteOrder ? 1 : 0);
        result = 31 * result + (shmAttachAllowed ? 1 : 0);
        result = 31 * result + (replyWritten ? 1 : 0);
        result = 31 * result + (sessionClient ? 1 : 0);
        result = 31 * result + (counter != null ? counter.hashCode() : 0);
        return result;
    }

    public boolean isMsbByteOrder() {
        return msbByteOrder;
    }

    public void setMSBByteOrder(boolean isMsbByteOrder) {
        this.msbByteOrder = isMsbByteOrder;
    }

    public ByteOrder getByteOrder() {
        // True selects big-endian; the default false selects little-endian.
        return msbByteOrder ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    }

    /****************************************************************************************************************
     * Client state listener forwarding methods
     ****************************************************************************************************************/

    @Override
    public void registerClientStateListener(IClientStateListener listener) {
        // Listener registration and the notifications below all go through the single
        // stateForwarder created in the constructor.
        this.stateForwarder.registerClientStateListener(listener);
    }

    @Override
    public void deregisterClientStateListener(IClientStateListener listener) {
        this.stateForwarder.deregisterClientStateListener(listener);
    }

    protected final void notifyGone() {
        this.stateForwarder.notifyGone();
    }

    protected final void notifyDestroy() {
        this.stateForwarder.notifyDestroy();
    }

    public final int getServerAtom(String value) {
        // Looks up the atom by its string value. With assertions off, a missing atom fails with a
        // NullPointerException at getKey instead.
        IAtomTable atomTable = this.getXserver().getGlobals().getAtomFactory();
        Atom result = atomTable.getAtomByValue(value);

        assert result != null;

        return result.getKey();
    }

    public boolean isUsingXInput2() {
        // Null when XInput was never registered; otherwise true for major version 2 or above, e.g.
        // 2.0 gives true and 1.5 gives false.
        MajorMinor xinputVersion = this.getRegistered(ExtensionDefinition.XInput.name);
        return (xinputVersion != null && xinputVersion.major >= 2);
    }

}
