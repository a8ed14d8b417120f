package com.meldavex.rx.xserver.dix.xevent.codes;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.dix.xevent.sendevent.ButtonPressFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.ButtonReleaseFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.CirculateNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.CirculateRequestFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.ClientMessageFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.ColormapNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.ConfigureNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.ConfigureRequestFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.CreateNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.DestroyNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.EnterNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.ExposeFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.FocusInFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.FocusOutFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.GraphicsExposeFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.GravityNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.IEventFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.InvalidEventFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.KeyPressFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.KeyReleaseFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.KeymapNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.LeaveNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.MapNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.MapRequestFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.MappingNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.MotionNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.NoExposeFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.PropertyNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.ReparentNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.ResizeRequestFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.SelectionClearFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.SelectionNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.SelectionRequestFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.UnmapNotifyFactory;
import com.meldavex.rx.xserver.dix.xevent.sendevent.VisibilityNotifyFactory;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Includes all of the X11 core client events plus equivalent common internal events.
 */
public enum  EventCode {
    /**
     * Ordinals are the event numbers: Error is 0, KeyPress 2, Generic 35, and the last constant,
     * UngrabServer, is 127. Inserting, removing or reordering a constant renumbers everything
     * after it and breaks the ordinal ranges tested below.
     */
    Error,

    Reply,

    /*****************/

    KeyPress(new KeyPressFactory(), Event.KeyPress), //2
    KeyRelease(new KeyReleaseFactory(), Event.KeyRelease),//3
    ButtonPress(new ButtonPressFactory(), Event.ButtonPress),//4
    ButtonRelease(new ButtonReleaseFactory(), Event.ButtonRelease),//5
    MotionNotify(new MotionNotifyFactory(), Event.PointerMotion),//6
    EnterNotify(new EnterNotifyFactory(), Event.EnterWindow), //7
    LeaveNotify(new LeaveNotifyFactory(), Event.LeaveWindow),//8
    FocusIn(new FocusInFactory(), Event.FocusChange),//9
    FocusOut(new FocusOutFactory(), Event.FocusChange),//10
    KeymapNotify(new KeymapNotifyFactory(), Event.KeymapState),//11
    Expose(new ExposeFactory(), Event.Exposure), //12
    /**
     * No mask argument, so the filter is empty, as for the selection, ClientMessage and
     * MappingNotify codes.
     */
    GraphicsExpose(new GraphicsExposeFactory()),//13
    NoExpose (new NoExposeFactory()),//14
    VisibilityNotify(new VisibilityNotifyFactory(), Event.VisibilityChange),//15
    CreateNotify(new CreateNotifyFactory(), Event.SubstructureNotify),//16
    DestroyNotify(new DestroyNotifyFactory(), Event.STRUCTURE_AND_SUB_MASK),//17
    UnmapNotify(new UnmapNotifyFactory(), Event.STRUCTURE_AND_SUB_MASK),//18
    MapNotify(new MapNotifyFactory(), Event.STRUCTURE_AND_SUB_MASK),//19
    MapRequest(new MapRequestFactory(), Event.SubstructureRedirect),//20
    ReparentNotify(new ReparentNotifyFactory(), Event.STRUCTURE_AND_SUB_MASK),//21
    ConfigureNotify(new ConfigureNotifyFactory(), Event.STRUCTURE_AND_SUB_MASK),//22
    ConfigureRequest(new ConfigureRequestFactory(), Event.SubstructureRedirect),//23
    GravityNotify(new GravityNotifyFactory(), Event.STRUCTURE_AND_SUB_MASK),//24
    ResizeRequest(new ResizeRequestFactory(), Event.ResizeRedirect),//25
    CirculateNotify(new CirculateNotifyFactory(), Event.STRUCTURE_AND_SUB_MASK),//26
    CirculateRequest(new CirculateRequestFactory(), Event.SubstructureRedirect),//27
    PropertyNotify(new PropertyNotifyFactory(), Event.PropertyChange),//28
    SelectionClear(new SelectionClearFactory()), //29
    SelectionRequest(new SelectionRequestFactory()), //30
    SelectionNotify(new SelectionNotifyFactory()),//31
    ColormapNotify(new ColormapNotifyFactory(), Event.ColormapChange),//32
    ClientMessage(new ClientMessageFactory()),//33
    MappingNotify(new MappingNotifyFactory()),//34

    /*****************/

    Generic, // 35

    /**
     * Placeholder that keeps the internal events at ordinals 37 to 63.
     */
    RESERVED36,

    /*****************/

    AwakenClient,           // Wakes a client from sleep
    ClientIndex(true),      // The connected client's index, starting at 0
    CloseClient,            // Closes a client
    CopiedServer(true),     // The event representing the server that has been copied
    CreateAtom,             // Creates an X atom
    Exception(true),        // Something went wrong in the session server
    FlushClientOutput,      // Flushes pending output
    GrabServer,             // Grabs the Session Server's internal state, rejecting future grabs
    UpdateImage,            // Schedules a screen update after processing other output
    ReleasePipeline,        // Removes the output event filter
    RawKeyPress,            // A raw key press event that bypasses the X server's keyboard management
    RawKeyRelease,          // A raw key release event that bypasses the X server's keyboard management
    RawButtonPress,         // A raw button press event that bypasses the X server's pointer management
    RawButtonRelease,       // A raw button release event that bypasses the X server's pointer management
    RawMotionNotify,        // A raw motion event that bypasses the X server's mouse management
    ResetClientConnector(true),  // Reset the client connector
    AwakeSessionClient,     // Wakes the representative client of the session
    ResetServer(true),      // Resets everything except the root window and its visual
    SetPriority,            // Sets the priority of a client
    SequenceNumRollover,    // Reset the client-side and server-side sequence numbers to the minimum
    SetHeadState(true),     // Sets the display's transparent window state
    SetInputServer(true),   // Sets the input configuration for headless mode
    SetLatchingKeys,        // Sets the XF86 latching of modifier keys setting
    SleepClient,            // Puts a client to sleep
    StartClientConnector(true),  // Starts the client connector
    SetCompression(true),   // Sets the frame compressor to use
    StartedServer(true),    // The event representing the server that has been started
    /**
     * First code at EXTENSION_EVENT_BASE; the two placeholders push ShapeNotify to 66.
     */
    RESERVED64,

    RESERVED65,

    /*****************/
    ShapeNotify,            // Indicates that the shape of a window has changed
    MIT_SHMCompletion,      // Indicates when a shared image has been composited
    DamageNotify,           // Indicates that a window has been modified in some fashion
    XFixesSelectionNotify,  // Indicates that a selection has changed
    XFixesCursorNotify,     // Indicates that the cursor has changed
    RWMConfigureNotify,     // Indicates that a rootless window has moved or resized
    RWMActivateNotify,      // Indicates that a rootless window has become the 'active' window
    RWMDeactivateNotify,    // Indicates that a rootless window has become 'inactive'
    RWMCloseNotify,         // Indicates that a rootless window has been destroyed
    RWMStateChangeNotify,   // Indicates that a rootless window has changed its iconization state
    RWMIconify,             // Notifies the RWM that the specified top-level window should be iconified
    RWMDeiconify,           // Notifies the RWM that the specified top-level window should be deiconified

    XI_DeviceValuator,          // XInput DeviceValuator Event
    XI_DeviceKeyPress,          // XInput DeviceKeyPress Event
    XI_DeviceKeyRelease,        // XInput DeviceKeyRelease Event
    XI_DeviceButtonPress,       // XInput DeviceButtonPress Event
    XI_DeviceButtonRelease,     // XInput DeviceButtonRelease Event
    XI_DeviceMotionNotify,      // XInput DeviceMotionNotify Event
    XI_DeviceFocusIn,           // XInput DeviceFocusIn Event (NOT USED UNDER XInput 2.0)
    XI_DeviceFocusOut,          // XInput DeviceFocusOut Event (NOT USED UNDER XInput 2.0)
    XI_ProximityIn,             // XInput ProximityIn Event
    XI_ProximityOut,            // XInput ProximityOut Event
    XI_DeviceStateNotify,       // XInput DeviceStateNotify Event (NOT USED UNDER XInput 2.0)
    XI_DeviceMappingNotify,     // XInput DeviceMappingNotify Event (NOT USED UNDER XInput 2.0)
    XI_ChangeDeviceNotify,      // XInput ChangeDeviceNotify Event (NOT USED UNDER XInput 2.0)
    XI_DeviceKeyStateNotify,    // XInput KeyStateNotify Event (NOT USED UNDER XInput 2.0)
    XI_DeviceButtonStateNotify, // XInput ButtonStateNotify Event (NOT USED UNDER XInput 2.0)

    XIM_CommitString,                   // Indicates that the Input Method should commit the specified string
    XIM_InputMethodCaretPositionChanged, // Indicates that the Input Method Caret position has changed
    XIM_InputMethodTextChanged,         // Indicates that the Input Method default session edit text has changed

    SyncCounterNotify,      // Indicates that a SyncCounter has been changed
    SyncAlarmNotify,        // Indicates that a SyncAlarm has been triggered

    XKB_Event,              // The XKEYBOARD major opcode event

    RANDR_ScreenChangeNotify, // The RANDR screen change event
    RANDR_Version1_2,       // The version 1.2 event codes

    GLXPbufferClobberEvent, // A drawable has been clobbered by an operation on a Pbuffer drawable

    GLXBufferSwapComplete,  // A Synchronization event signaling that a buffer swap has occurred

    /**
     * Placeholders up to 109 keep InputIdle at 110, the lower bound of the second pseudo-event
     * range.
     */
    RESERVED103,

    RESERVED104,

    RESERVED105,

    RESERVED106,

    RESERVED107,

    RESERVED108,

    RESERVED109,

    /*****************/

    InputIdle,
    ResourceID,
    CursorTimer,
    Shutdown(true),
    EndRequest,
    RawSetXClipboardData,
    RawGetXSelection,
    StopSession(true),
    ConnectionSetupReply,
    AcknowledgeXDMCPError,
    SelectXDMHost,
    StartXDMCP,
    ServerMetrics(true),
    StopClientConnector(true),
    BandwidthResult(true),
    StoppedServer(true),
    LatencyResult(true),
    UngrabServer,

    /*****************/
    ;

    /**
     * Flag bit above the 7-bit code; every ordinal stays below it because there are exactly 128
     * constants, 0 through 127.
     */
    public static final int SEND_EVENT_BIT=0x80;

    /**
     * Must match the number of constants; one more constant would get ordinal 128, which collides
     * with SEND_EVENT_BIT.
     */
    public static final int MAX_EVENT_TYPES = 128;
    /**
     * Ordinals from here up are extension events; everything below, including Error, Reply and the
     * internal events 36 to 63, counts as core.
     */
    public static final int EXTENSION_EVENT_BASE = 64;
    /**
     * Ordinals up to and including this one are excluded from isPseudoEvent's first range.
     */
    public static final EventCode LAST_CORE_EVENT = Generic;

    private final IEventFactory xEventFactory;
    private final Set<Event> filter;
    private final String displayName;
    private final boolean imperviousToReset;

    /**
     * Codes without a factory or mask get InvalidEventFactory, an empty filter, and are not
     * impervious to reset.
     */
    EventCode() {
        this(InvalidEventFactory.instance);
    }
    EventCode(boolean imperviousToReset) {
        this(InvalidEventFactory.instance, EnumSet.noneOf(Event.class), imperviousToReset);
    }
    EventCode(IEventFactory xEventFactory) {
        this(xEventFactory, EnumSet.noneOf(Event.class), false);
    }
    EventCode(IEventFactory xEventFactory, Event singleEvent) {
        this(xEventFactory, EnumSet.of(singleEvent), false);
    }
    EventCode(IEventFactory xEventFactory, Set<Event> filter) {
        this(xEventFactory, filter, false);
    }
    EventCode(IEventFactory xEventFactory, Set<Event> filter, boolean imperviousToReset){
        this.xEventFactory = xEventFactory;
        // Wrapped read-only so callers of getFilter cannot change the mask.
        this.filter = Collections.unmodifiableSet(filter);
        this.imperviousToReset = imperviousToReset;
        
        // Runs while the enum constants are still being constructed, so getExtensionName may only
        // use this constant's own ordinal and name.
        String extName = getExtensionName();
        if(extName == null) {
            displayName = super.toString();
        }
        else {
            // For example, a reserved code that matches no extension prefix is shown as "UNKNOWN
            // (RESERVED64)".
            displayName = extName+" ("+super.toString()+')';
        }
    }

    public IEventFactory getXEventFactory() {
        return xEventFactory;
    }

    public Set<Event> getFilter() {
        return filter;
    }

    public Set<Event> getCurrentFilter(@Nullable DeviceInt device) {
        // The motion mask depends on the device. The assert only runs when assertions are enabled;
        // otherwise a null device throws NullPointerException on the next line.
        if(this == EventCode.MotionNotify) {
            assert(device != null);
            return device.getMotionNotifyFilter();
        }
        else {
            return filter;
        }
    }
    public boolean isCoreEvent() {
        // Same split as EXTENSION_EVENT_BASE: AwakenClient (37) counts as core, ShapeNotify (66)
        // does not.
        return this.ordinal() <EXTENSION_EVENT_BASE;
    }
    public boolean isExtensionEvent() {
        return !isCoreEvent();
    }

    public boolean isImperviousToReset() {
        return imperviousToReset;
    }

    private @Nullable String getExtensionName() {
        // 35 is the ordinal of Generic; the constants cannot be referenced while they are being constructed
        if(this.ordinal() <=35){
            return null;
        }

        String name = super.toString();
        for (ExtensionDefinition extDef : ExtensionDefinition.values()) {
            if( extDef.eventPrefix != null && name.startsWith(extDef.eventPrefix)) {
                return extDef.name;
            }
        }
        // Checked after the prefix loop, so an extension prefix matching a RESERVED name would
        // take precedence.
        if(name.startsWith("RESERVED")) {
            return "UNKNOWN";
        }
        // Any other name past ordinal 35, such as the internal events AwakenClient or InputIdle,
        // is labelled as a pseudo request.
        return ExtensionDefinition.PseudoRequests.name;
    }

    public String getRawName() {
        return super.toString();
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Builds an event from client-supplied bytes and marks it as sent; returns null when the
     * factory produces no event.
     */
    public @Nullable XEvent getXEvent(int eventDetail, int eventSequence, byte[] eventData, boolean eventDataBigEndian, XServer server){
        ByteBuffer buffer = getOrderedByteBuffer(eventData, eventDataBigEndian);
        XEvent retEvent = xEventFactory.createEvent(server, eventDetail, eventSequence, buffer);
        if(retEvent != null) {
            retEvent.setSendEvent(true);
        }

        return retEvent;
    }

    static ByteBuffer getOrderedByteBuffer(byte[] eventData, boolean eventDataBigEndian) {
        // wrap does not copy, so the buffer reads eventData directly and the array must not change
        // while the event is being built.
        ByteBuffer buffer = ByteBuffer.wrap(eventData);
        buffer.order(eventDataBigEndian?ByteOrder.BIG_ENDIAN:ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    /**
     * True for all internal events except ConnectionSetupReply.
     */
    public static boolean isPseudoEvent(int eventType) {
        // && binds tighter than ||, so the ConnectionSetupReply exclusion applies only to the
        // second range. This is true for 36 to 63 and for 110 upward except 118, and false for 0
        // to 35 and 64 to 109. Values above 127 also return true.
        return (eventType>EventCode.LAST_CORE_EVENT.ordinal() && eventType<EXTENSION_EVENT_BASE) ||
                eventType>EventCode.RESERVED109.ordinal() &&
                        eventType!=ConnectionSetupReply.ordinal();
    }

    public static boolean isRwmEvent(int eventType) {
        // Relies on the seven RWM constants staying contiguous, ordinals 71 to 77.
        return eventType>=EventCode.RWMConfigureNotify.ordinal() &&
                eventType<=EventCode.RWMDeiconify.ordinal();
    }
    public static boolean isGLXEvent(int eventType) {
        return eventType==EventCode.GLXPbufferClobberEvent.ordinal() ||
                eventType==EventCode.GLXBufferSwapComplete.ordinal();
    }
    /**
     * Returns the EventCode matching the given value.
     *
     * @param value the uint8 value of the EventCode being requested
     * @return the EventCode matching the value or null if an unknown/unsupported event code
     */
    public static @Nullable EventCode getEventCode(int value) {
        return Enumerations.verifyEnum(EventCode.class, value);
    }
}
