/*
 * Lists the extensions the server knows. Each entry holds a protocol name, an extension type, a
 * minor-opcode class, alias names, an event-name prefix and a table of packed version, event and
 * error counts. getNEvents and getNErrors read that table for a client's version, and getOpCode
 * finds the OpCode whose display name equals the protocol name. The event and error lookups scan
 * EventCode and ErrorCode for names starting with the prefix or the protocol name, and return
 * their ordinals. A null prefix, or a zero error count in the last table entry, makes those
 * lookups return 0.
 */
package com.meldavex.rx.xserver.extensions;

import com.meldavex.rx.xmanager.model.server.XProtocolExtType;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GP_MIT_SHM.protocol.GPMITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;
import com.meldavex.rx.xserver.extensions.bigrequests.protocol.BigRequestsOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rxaim.protocol.ReflectionInputMethodOpCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.xDirectAccess.protocol.XDirectAccessOpCode;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xge.protocol.XGenericEventOpCode;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xresource.protocol.XResourceOpCode;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public enum ExtensionDefinition
{
    BigRequests("BIG-REQUESTS", XProtocolExtType.X_BIG_REQUEST, BigRequestsOpCode.class, new String[]{}, null, new int[]{0x00000000}),

    XTest("XTEST", XProtocolExtType.X_TEST, XTestOpCode.class, new String[]{}, null, new int[]{0x00000000}),

    MITSundry("MIT-SUNDRY-NONSTANDARD", XProtocolExtType.MIT_SUNDRY, MITSundryOpCode.class, new String[]{}, null, new int[]{0x00000000}),

    Shape("SHAPE", XProtocolExtType.SHAPE, ShapeOpCode.class, new String[]{}, "Shape", new int[]{0x00000100}),

    Render("RENDER", XProtocolExtType.RENDER, RenderOpCode.class, new String[]{}, null, new int[]{0x00000005}),

    Composite("Composite", XProtocolExtType.COMPOSITE, CompositeOpCode.class, new String[]{}, null, new int[]{0x00000000}),

    Damage("DAMAGE", XProtocolExtType.DAMAGE, DamageOpCode.class, new String[]{}, "Damage", new int[]{0x00000101}),

    /**
     * Two count entries: a requested version of 5.0 or later gets the second (2 events, 2 errors),
     * and any earlier version gets the first (2 events, 1 error).
     */
    XFixes("XFIXES", XProtocolExtType.X_FIXES, XFixesOpCode.class, new String[]{}, "XFixes", new int[]{0x00000201, 0x05000202}),

    PseudoRequests("PSEUDO-REQUESTS", XProtocolExtType.PSEUDO_REQUESTS, PseudoRequestsOpCode.class, new String[]{}, null, new int[]{0x00001200}),

    //
    // MIT Shared memory
    //
    MITSharedMemory("MIT-SHM", XProtocolExtType.MIT_SHM, MITSharedMemoryOpCode.class, new String[]{}, "MIT_SHM", new int[]{0x00000101}),

    GPMITSharedMemory("GP-MIT-SHM", XProtocolExtType.GP_MIT_SHM, GPMITSharedMemoryOpCode.class, new String[]{}, null, new int[]{0x00000000}),

    /**
     * The alias gives a second name that can be matched against this extension.
     */
    XDirectAccess("xDirectAccessExtension", XProtocolExtType.X_DIRECT_ACCESS, XDirectAccessOpCode.class, new String[]{"xDirectAccess"}, null, new int[]{0x00000000}),

    //
    // X-Input
    //
    XInput("XInputExtension", XProtocolExtType.X_INPUT, XInputOpCode.class, new String[]{}, "XI_", new int[]{0x00000f05}),

    ReflectionWindowManager("REFLECTION-WINDOW-MANAGER", XProtocolExtType.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerOpCode.class, new String[]{}, "RWM", new int[]{0x00000700}),
    ReflectionInputMethod("REFLECTION-INPUT-METHOD", XProtocolExtType.REFLECTION_INPUT_METHOD, ReflectionInputMethodOpCode.class, new String[]{}, "XIM_", new int[]{0x00000300}),

    //
    // Sync
    //
    Sync("SYNC", XProtocolExtType.SYNC, SyncOpCode.class, new String[]{}, "Sync", new int[]{0x00000202, 0x03010203}),

    BigFont("XFree86-Bigfont", XProtocolExtType.BIG_FONT, BigFontOpCode.class, new String[]{}, null, new int[]{0x00000000}),

    //
    // XGenericEvent
    //
    XGenericEvent("XGE", XProtocolExtType.XGE, XGenericEventOpCode.class, new String[]{"Generic Event Extension"}, null, new int[]{0x00000000}),

    //
    // X-Keyboard
    //
    XKeyboard("XKEYBOARD", XProtocolExtType.X_KEYBOARD, XKeyboardOpCode.class, new String[]{}, "XKB_", new int[]{0x00000101}),

    RandR("RANDR", XProtocolExtType.RANDR, RandROpCode.class, new String[]{}, "RANDR_", new int[]{0x00000203}),

    /**
     * The only entry using the seven-argument constructor, so it is the only one with stubOnly set
     * to true.
     */
    Xinerama("XINERAMA", XProtocolExtType.XINERAMA, XineramaOpCode.class, new String[]{}, null, new int[]{0x0}, true),

    XResource("X-Resource", XProtocolExtType.X_RESOURCE, XResourceOpCode.class, new String[]{}, null, new int[]{0x00000000}),

    XcMisc("XC-MISC", XProtocolExtType.XC_MISC, XcMiscOpCode.class, new String[]{}, null, new int[]{0x00000000}),

    GLX("GLX", XProtocolExtType.GLX, GLXOpCode.class, new String[]{"SGI-GLX"}, "GLX", new int[]{0x0000020E});

    @NotNull
    public final static String UNKNOWN_EXTENSION = "UNKNOWN";

    public final String name;

    public final XProtocolExtType extType;

    public final Class minorOpCodeClass;

    public final String[] aliases;  // 0+ more names to match against

    /**
     * Prefix of the EventCode raw names that belong to this extension; null means the extension
     * has no events.
     */
    public final String eventPrefix;

    /**
     * This is a packed int which defines the number of events
     * and errors defined in an extension.
     * It is structured as follows:
     * <p/>
     * version,events,errors
     * AABBCCDD
     * <p/>
     * Where AA is the Major version number
     * <p/>
     * BB is the Minor version number.
     * <p/>
     * CC is the number of events (default: 0)
     * <p/>
     * DD is the number of errors (default: 0)
     */
    protected final int[] counts;

    /**
     * True only for Xinerama among the entries above; every other entry gets false through the
     * six-argument constructor.
     */
    public final boolean stubOnly;

    ExtensionDefinition(String name, XProtocolExtType extType, Class minorOpCodeClass, String[] aliases, String eventPrefix, int[] counts)
    {
        this(name, extType, minorOpCodeClass, aliases, eventPrefix, counts, false);
    }

    ExtensionDefinition(String name, XProtocolExtType extType, Class minorOpCodeClass, String[] aliases, String eventPrefix, int[] counts, boolean stubOnly)
    {
        this.name = name;
        this.extType = extType;
        this.minorOpCodeClass = minorOpCodeClass;
        this.aliases = aliases;
        this.eventPrefix = eventPrefix;
        this.counts = counts;
        this.stubOnly = stubOnly;
    }

    /**
     * Scans the counts from the last entry down, so entries must be listed in ascending version
     * order for the newest qualifying one to be found first. For example, Sync asked for version
     * 3.2 stops at 0x03010203 (3.1 <= 3.2) and returns byte CC (2) for events or DD (3) for
     * errors.
     */
    private int getCount(int major, int minor, boolean isEvents)
    {
        for (int i = counts.length - 1; i >= 0; --i)
        {
            int count = counts[i];
            // returns first version less than or equal to the given version
            int countMajor = (count & 0xFF000000) >>> 24;
            int countMinor = (count & 0x00FF0000) >> 16;
            // Accepts the entry when its version is at or below major.minor: a lower major always
            // qualifies, and an equal major also needs a minor no higher.
            if (countMajor <= major && (countMajor != major || countMinor <= minor))
            {
                return isEvents ? ((count & 0x0000FF00) >> 8) : (count & 0x000000FF);
            }
        }
        // not found
        return 0;
    }

    public int getNEvents(int major, int minor)
    {
        // Returns byte CC of the chosen entry; an entry of 0x00000000 gives 0.
        return getCount(major, minor, true);
    }

    public int getNErrors(int major, int minor)
    {
        return getCount(major, minor, false);
    }

    @NotNull
    public OpCode getOpCode()
    {
        // Linear scan over every OpCode, comparing display name to protocol name exactly, case
        // included. No match throws IllegalStateException, so each entry needs an OpCode spelled
        // the same way.
        for (OpCode op : OpCode.values())
        {
            if (op.getDisplayName().equals(name))
            {
                return op;
            }
        }

        throw new IllegalStateException("No OpCode for extension: " + this);
    }

    private boolean isNoEvents()
    {
        return eventPrefix == null;
    }

    /**
     * Returns the ordinal of the first EventCode, in declaration order, whose raw name starts with
     * eventPrefix; that ordinal is used as the event number. A non-null prefix with no match
     * throws.
     */
    public int getFirstEvent()
    {
        if (isNoEvents())
        {
            return 0;
        }
        for (EventCode event : EventCode.values())
        {
            String rawName = event.getRawName();
            if (rawName.startsWith(eventPrefix))
            {
                return event.ordinal();
            }
        }
        throw new IllegalStateException("No events found for " + this);
    }

    public int getLastEvent()
    {
        if (isNoEvents())
        {
            return 0;
        }
        // Keeps overwriting with each match, so it ends on the last matching ordinal. The span
        // from getFirstEvent to this value covers only this extension's events if its codes sit
        // together in EventCode.
        int lastEvent = 0;
        for (EventCode event : EventCode.values())
        {
            String rawName = event.getRawName();
            if (rawName.startsWith(eventPrefix))
            {
                lastEvent = event.ordinal();
            }
        }
        // A result of 0 is treated as no match and throws.
        if (lastEvent == 0)
        {
            throw new IllegalStateException("No events found for " + this);
        }
        return lastEvent;
    }

    /**
     * Decided by the error byte of the last count entry alone; if that byte is 0, both error
     * lookups return 0 for every version.
     */
    private boolean isNoErrors()
    {
        return (counts[counts.length - 1] & 0x000000FF) == 0;
    }

    public int getFirstError()
    {
        if (isNoErrors())
        {
            return 0;
        }
        for (ErrorCode error : ErrorCode.values())
        {
            // Errors are matched by the protocol name, not eventPrefix, against ErrorCode's
            // toString; XFixes, for example, matches names beginning with "XFIXES".
            if (error.toString().startsWith(name))
            {
                return error.ordinal();
            }
        }

        throw new IllegalStateException("No errors found for " + this);
    }

    public int getLastError()
    {
        if (isNoErrors())
        {
            return 0;
        }
        int lastError = 0;

        for (ErrorCode error : ErrorCode.values())
        {
            if (error.toString().startsWith(name))
            {
                lastError = error.ordinal();
            }
        }
        // As with events, 0 doubles as the not-found marker and throws.
        if (lastError == 0)
        {
            throw new IllegalStateException("No errors found for " + this);
        }

        return lastError;
    }
}
