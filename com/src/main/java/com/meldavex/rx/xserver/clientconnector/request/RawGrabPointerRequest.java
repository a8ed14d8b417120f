/*
 * Holds the decoded fields of a pointer-grab request as immutable public fields and passes them on
 * to the request layer. A decoder supplies every value through the constructor, which fixes the
 * opcode to GRAB_POINTER. createRealRequest then wraps this record and the issuing Client in a
 * GrabPointerRequest, and traceRequestData prints the same fields for protocol debugging. equals
 * and hashCode use exactly the fields declared here, on top of the superclass result.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GrabPointerRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGrabPointerRequest extends RawRequest
{
    /**
     * This field fills the header's detail slot through getDetail and is traced through the
     * XBoolean enumeration.
     */
    @DETAIL
    @ENUM(XBoolean.class)
    public final byte ownerEvents;
    @NotNull
    public final RawWINDOW grabWindow;
    @NotNull
    public final RawSETofPOINTER_EVENT eventMask;
    @NotNull
    public final RawGRAB_MODE pointerMode;
    @NotNull
    public final RawGRAB_MODE keyboardMode;
    @NotNull
    public final RawWINDOW confineWindow;
    @NotNull
    public final RawCURSOR cursor;
    @NotNull
    public final RawTIMESTAMP grabTime;

    /**
     * Values are stored as given, with no range or null checks. A decoder must pass non-null
     * objects, because equals, hashCode and traceRequestData dereference every object field
     * directly.
     */
    public RawGrabPointerRequest(int clientIndex, long sequenceNumber, byte ownerEvents, @NotNull RawWINDOW grabWindow, @NotNull RawSETofPOINTER_EVENT eventMask, @NotNull RawGRAB_MODE pointerMode, @NotNull RawGRAB_MODE keyboardMode, @NotNull RawWINDOW confineWindow, @NotNull RawCURSOR cursor, @NotNull RawTIMESTAMP grabTime) {
        super(clientIndex, sequenceNumber, OpCode.GRAB_POINTER);
        this.ownerEvents = ownerEvents;
        this.grabWindow = grabWindow;
        this.eventMask = eventMask;
        this.pointerMode = pointerMode;
        this.keyboardMode = keyboardMode;
        this.confineWindow = confineWindow;
        this.cursor = cursor;
        this.grabTime = grabTime;
    }

    @Override
    public int getDetail() {
        // The byte is sign-extended when widened to int, so a stored 1 returns 1 and a stored 0
        // returns 0.
        return ownerEvents;
    }

    @Override
    @NotNull
    public GrabPointerRequest createRealRequest(Client client) {
        // The record itself is passed along with the client, so the GrabPointerRequest reads the
        // decoded fields from it.
        return new GrabPointerRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Fields are emitted in declaration order under their protocol names; for example,
        // confineWindow is labelled confine-to. eventMask, cursor and grabTime use their own
        // default labels.
        protocolDebugBuilder.enumeration("owner-events", this.ownerEvents, XBoolean.class);
        this.grabWindow.debugString(protocolDebugBuilder, "grab-window");
        this.eventMask.debugString(protocolDebugBuilder);
        this.pointerMode.debugString(protocolDebugBuilder, "pointer-mode");
        this.keyboardMode.debugString(protocolDebugBuilder, "keyboard-mode");
        this.confineWindow.debugString(protocolDebugBuilder, "confine-to");
        this.cursor.debugString(protocolDebugBuilder);
        this.grabTime.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean hasTime() {
        // This always returns true, because every grab-pointer request carries grabTime.
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean result;
        // The labelled block lets each branch set result once and leave through break done, so
        // there is a single return. The same reference gives true, and null or another class gives
        // false. Otherwise the superclass must agree before the eight fields are compared.
        done: {
            if (this != o) {
                if (o != null && this.getClass() == o.getClass()) {
                    if (!super.equals(o)) {
                        result = false;
                        break done;
                    }

                    RawGrabPointerRequest that = (RawGrabPointerRequest)o;
                    // The primitive ownerEvents is compared first. The object fields rely on their
                    // own equals methods.
                    if (this.ownerEvents == that.ownerEvents && this.confineWindow.equals(that.confineWindow) && this.cursor.equals(that.cursor) && this.eventMask.equals(that.eventMask) && this.grabTime.equals(that.grabTime) && this.grabWindow.equals(that.grabWindow) && this.keyboardMode.equals(that.keyboardMode) && this.pointerMode.equals(that.pointerMode)) {
                        result = true;
                        break done;
                    }
                    result = false;
                    break done;
                }
                
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // The hash starts from the superclass hash and folds in each field with the multiplier 31,
        // in declaration order; int overflow simply wraps. It uses the same fields as equals, so
        // equal records hash alike.
        int result = super.hashCode();
        result = 31 * result + this.ownerEvents;
        result = 31 * result + this.grabWindow.hashCode();
        result = 31 * result + this.eventMask.hashCode();
        result = 31 * result + this.pointerMode.hashCode();
        result = 31 * result + this.keyboardMode.hashCode();
        result = 31 * result + this.confineWindow.hashCode();
        result = 31 * result + this.cursor.hashCode();
        result = 31 * result + this.grabTime.hashCode();
        return result;
    }
}
