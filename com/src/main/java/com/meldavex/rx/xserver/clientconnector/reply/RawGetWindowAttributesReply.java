/*
 * Holds the X11 GetWindowAttributes reply: fifteen window attributes, with the backing-store hint
 * in the detail byte and the rest declared in the order the protocol lays out the reply body. Each
 * field is tagged with its wire width and, where it has one, the enum that names its values;
 * several also carry cache annotations. equals and hashCode cover all fifteen fields. getDetail
 * and debugReplyDetail expose the backing-store hint, and debugReplyData prints the rest as enum
 * names, hex values and event-mask sets.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.dix.structures.WindowMappedState;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
@ReplyProtocol(OpCode.GET_WINDOW_ATTRIBUTES)
public class RawGetWindowAttributesReply extends RawReply {
    /**
     * Carried in the reply's detail byte rather than the body, which is why getDetail returns it
     * and debugReplyDetail, not debugReplyData, prints it.
     */
    @DETAIL
    @ENUM(BackingStoreHint.class)
    public final byte backingStore;

    /**
     * Visual ID, annotated with the shared visual cache it names. In the debug output it appears
     * in hex after a "VIS " prefix.
     */
    @CACHE("commonCache.visualCache")
    @CARD32
    public final int visual;

    /**
     * Two bytes wide. With the two one-byte gravity values that follow, it fills bytes 12 to 15,
     * so the next 32-bit field starts on a 4-byte boundary.
     */
    @CARD16
    @ENUM(WindowClass.class)
    public final int windowClass;

    @INT8
    @ENUM(Gravity.class)
    public final byte bitGravity;

    @INT8
    @ENUM(Gravity.class)
    public final byte winGravity;

    /**
     * A plane mask, so the debug output prints it in hex rather than as a count.
     */
    @AUTO_CACHE
    @CARD32
    public final int backingBitPlanes;

    @AUTO_CACHE
    @CARD32
    public final int backingPixel;

    /**
     * Save-under, map-installed, map-state and override-redirect each take one byte in the
     * protocol even though they are stored as int here. Together they fill one 4-byte slot, bytes
     * 24 to 27.
     */
    @ENUM(XBoolean.class)
    public final int saveUnder;

    @ENUM(XBoolean.class)
    public final int colormapInstalled;

    @INT8
    @ENUM(WindowMappedState.class)
    public final int windowMappedState;

    @ENUM(XBoolean.class)
    public final int overrideRedirect;

    /**
     * Colormap ID, annotated with the shared colormap cache. In the debug output it appears in hex
     * after a "CMP " prefix.
     */
    @CACHE("commonCache.colormapCache")
    @CARD32
    public final int colormapID;

    /**
     * In the X11 protocol, this is the union of every client's event selection on the window,
     * while yourEventMask is the requesting client's own selection. Both are 32-bit masks printed
     * against Event.
     */
    @AUTO_CACHE
    @CARD32
    public final int allEventMask;

    @AUTO_CACHE
    @CARD32
    public final int yourEventMask;

    /**
     * Only 16 bits wide, unlike the two masks before it, so it ends the used data at byte 42.
     */
    @AUTO_CACHE
    @CARD16
    public final int doNotPropagateMask;

    /**
     * Pads the 42 bytes used so far to 44, a multiple of four. As a static constant it holds no
     * per-reply data.
     */
    @PAD8(2)
    private static final int pad = 0;

    public RawGetWindowAttributesReply(int clientIndex,
                                       long sequenceNumber,
                                       final byte backingStore,
                                       final int visual,
                                       final int windowClass,
                                       final byte bitGravity,
                                       final byte winGravity,
                                       final int backingBitPlanes,
                                       final int backingPixel,
                                       final int saveUnder,
                                       final int colormapInstalled,
                                       final int windowMappedState,
                                       final int overrideRedirect,
                                       final int colormapID,
                                       final int allEventMask,
                                       final int yourEventMask,
                                       final int doNotPropagateMask) {
        super(clientIndex, sequenceNumber);
        this.backingStore = backingStore;
        this.visual = visual;
        this.windowClass = windowClass;
        this.bitGravity = bitGravity;
        this.winGravity = winGravity;
        this.backingBitPlanes = backingBitPlanes;
        this.backingPixel = backingPixel;
        this.saveUnder = saveUnder;
        this.colormapInstalled = colormapInstalled;
        this.windowMappedState = windowMappedState;
        this.overrideRedirect = overrideRedirect;
        this.colormapID = colormapID;
        this.allEventMask = allEventMask;
        this.yourEventMask = yourEventMask;
        this.doNotPropagateMask = doNotPropagateMask;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_WINDOW_ATTRIBUTES;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final RawGetWindowAttributesReply that = (RawGetWindowAttributesReply) obj;

        return allEventMask == that.allEventMask
                && backingBitPlanes == that.backingBitPlanes
                && backingPixel == that.backingPixel
                && backingStore == that.backingStore
                && bitGravity == that.bitGravity
                && colormapID == that.colormapID
                && colormapInstalled == that.colormapInstalled
                && doNotPropagateMask == that.doNotPropagateMask
                && overrideRedirect == that.overrideRedirect
                && saveUnder == that.saveUnder
                && visual == that.visual
                && winGravity == that.winGravity
                && windowClass == that.windowClass
                && yourEventMask == that.yourEventMask
                && windowMappedState == that.windowMappedState;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Byte fields widen with sign extension, so a byte of 0xFF contributes -1 rather than 255.
        // equals compares the same byte values, so equal replies still hash alike.
        result = 31 * result + backingStore;
        result = 31 * result + visual;
        result = 31 * result + windowClass;
        result = 31 * result + bitGravity;
        result = 31 * result + winGravity;
        result = 31 * result + backingBitPlanes;
        result = 31 * result + backingPixel;
        result = 31 * result + saveUnder;
        result = 31 * result + colormapInstalled;
        result = 31 * result + windowMappedState;
        result = 31 * result + overrideRedirect;
        result = 31 * result + colormapID;
        result = 31 * result + allEventMask;
        result = 31 * result + yourEventMask;
        result = 31 * result + doNotPropagateMask;
        return result;
    }

    @Override
    public byte getDetail() {
        return this.backingStore;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder builder) {
        // Integer.toHexString treats the ID as unsigned: a visual of 0x21 prints as "VIS 21", and
        // a negative int prints as all eight hex digits.
        builder.description("visual", "VIS " + Integer.toHexString(visual));
        builder.enumeration("Class", windowClass, WindowClass.class);
        builder.enumeration("BitGravity", bitGravity, Gravity.class);
        builder.enumeration("WindowGravity", winGravity, Gravity.class);
        builder.hexInt("BackingPlanes", backingBitPlanes);
        builder.hexInt("BackingPixel", backingPixel);
        builder.enumeration("SaveUnders", saveUnder, XBoolean.class);
        builder.enumeration("MapIsInstalled", colormapInstalled, XBoolean.class);
        builder.enumeration("WindowMappedState", windowMappedState, WindowMappedState.class);
        builder.enumeration("OverrideRedirect", overrideRedirect, XBoolean.class);
        builder.description("Colormap", "CMP " + Integer.toHexString(colormapID));
        builder.enumSet("AllEventMask", allEventMask, Event.class);
        builder.enumSet("YourEventMask", yourEventMask, Event.class);
        builder.enumSet("DoNotPropagateMask", doNotPropagateMask, Event.class);
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder builder) {
        builder.enumeration("Backingstore", backingStore, BackingStoreHint.class);
    }
}
