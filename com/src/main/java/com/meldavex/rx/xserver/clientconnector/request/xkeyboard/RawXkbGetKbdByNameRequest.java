/*
 * Holds the decoded fields of an XKB GetKbdByName request: a device spec, need and want component
 * sets, a load flag, six component names each preceded by its own one-byte length, and trailing
 * padding bytes. The constructor stores each value as given, and each length field is kept beside
 * its string rather than derived from it. Equality and hashing use every field except padding, so
 * two requests that differ only in pad bytes compare equal. Tracing prints the sets, the load flag
 * by name, each name and the padding length, and createRealRequest hands the client and this
 * record to XkbGetKbdByNameRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGBNDetail;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbGetKbdByNameRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXkbGetKbdByNameRequest extends RawExtensionRequest<XKeyboardOpCode> {

    @NotNull
    public final RawDEVICE_SPEC deviceSpec;
    @NotNull
    public final RawSETofGBNDetail need;
    @NotNull
    public final RawSETofGBNDetail want;
    /**
     * Kept as a raw int but typed against XBoolean, so the trace can show a name instead of the
     * number.
     */
    @ENUM(XBoolean.class)
    public final int load;
    /**
     * Static, so this PAD8 marker adds no instance field; it marks one padding byte before the
     * first name length in the annotated order.
     */
    @PAD8
    public static final int pad=0;
    @CARD8
    public final int keymapNameLength;
    /**
     * With pad=false, each name is read at exactly the byte count in its preceding length field;
     * the only padding after the six names comes from the padding field below.
     */
    @STRING8(value = "that.keymapNameLength", pad=false)
    @NotNull
    public final String keymapName;
    @CARD8
    public final int keycodesNameLength;
    @STRING8(value = "that.keycodesNameLength", pad=false)
    @NotNull
    public final String keycodesName;
    @CARD8
    public final int typesNameLength;
    @STRING8(value = "that.typesNameLength", pad=false)
    @NotNull
    public final String typesName;
    @CARD8
    public final int compatNameLength;
    @STRING8(value = "that.compatNameLength", pad=false)
    @NotNull
    public final String compatName;
    @CARD8
    public final int symbolNameLength;
    @STRING8(value = "that.symbolNameLength", pad=false)
    @NotNull
    public final String symbolName;
    @CARD8
    public final int geometryNameLength;
    @STRING8(value = "that.geometryNameLength", pad=false)
    @NotNull
    public final String geometryName;
    /**
     * Left out of equality both by this annotation and by the hand-written equals and hashCode.
     * Its size expression adds the six name lengths to 6, one for each CARD8 length byte, and
     * passes the total to XByteBuffer.pad; for names of 4, 3, 5, 0, 7 and 0 bytes the total is
     * 19+6=25.
     */
    @OmitFromEqualsAndHashCode
    @BYTE_ARRAY(value = "XByteBuffer.pad(that.keymapNameLength + that.keycodesNameLength + " +
            "that.typesNameLength + that.compatNameLength + that.symbolNameLength + " +
            "that.geometryNameLength + 6)", pad=false)
    @NotNull
    public final byte[] padding;

    public RawXkbGetKbdByNameRequest(final int clientIndex, final long sequenceNumber,
                                     @NotNull final RawDEVICE_SPEC deviceSpec, @NotNull final RawSETofGBNDetail need,
                                     @NotNull final RawSETofGBNDetail want, final int load, final int keymapNameLength,
                                     @NotNull final String keymapName, final int keycodesNameLength,
                                     @NotNull final String keycodesName, final int typesNameLength,
                                     @NotNull final String typesName, final int compatNameLength,
                                     @NotNull final String compatName, final int symbolNameLength,
                                     @NotNull final String symbolName, final int geometryNameLength,
                                     @NotNull final String geometryName, @NotNull final byte[] padding
    ) {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbGetKbdByName, sequenceNumber);
        this.deviceSpec = deviceSpec;
        this.need = need;
        this.want = want;
        this.load = load;
        this.keymapNameLength = keymapNameLength;
        this.keymapName = keymapName;
        this.keycodesNameLength = keycodesNameLength;
        this.keycodesName = keycodesName;
        this.typesNameLength = typesNameLength;
        this.typesName = typesName;
        this.compatNameLength = compatNameLength;
        this.compatName = compatName;
        this.symbolNameLength = symbolNameLength;
        this.symbolName = symbolName;
        this.geometryNameLength = geometryNameLength;
        this.geometryName = geometryName;
        this.padding = padding;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || this.getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final RawXkbGetKbdByNameRequest that = (RawXkbGetKbdByNameRequest) obj;
        // Compares the int fields first, then the NotNull strings and structures; padding is
        // skipped, matching the annotation on that field.
        return this.compatNameLength==that.compatNameLength && this.geometryNameLength==that.geometryNameLength &&
                this.keycodesNameLength==that.keycodesNameLength && this.keymapNameLength==that.keymapNameLength &&
                this.load==that.load && this.symbolNameLength == that.symbolNameLength &&
                this.typesNameLength==that.typesNameLength && this.compatName.equals(that.compatName) &&
                this.deviceSpec.equals(that.deviceSpec) && this.geometryName.equals(that.geometryName) &&
                this.keycodesName.equals(that.keycodesName) && this.keymapName.equals(that.keymapName) &&
                this.need.equals(that.need) && this.symbolName.equals(that.symbolName) &&
                this.typesName.equals(that.typesName) && this.want.equals(that.want);
    }

    @Override
    public int hashCode() {
        // Folds in the same fields as equals, in declaration order and without padding, so equal
        // requests hash alike.
        int result = super.hashCode();
        result = 31*result + deviceSpec.hashCode();
        result = 31*result + need.hashCode();
        result = 31*result + want.hashCode();
        result = 31*result + load;
        result = 31*result + keymapNameLength;
        result = 31*result + keymapName.hashCode();
        result = 31*result + keycodesNameLength;
        result = 31*result + keycodesName.hashCode();
        result = 31*result + typesNameLength;
        result = 31*result + typesName.hashCode();
        result = 31*result + compatNameLength;
        result = 31*result + compatName.hashCode();
        result = 31*result + symbolNameLength;
        result = 31*result + symbolName.hashCode();
        result = 31*result + geometryNameLength;
        result = 31*result + geometryName.hashCode();
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        deviceSpec.debugString(protocolDebugBuilder);
        need.debugString(protocolDebugBuilder, "need");
        want.debugString(protocolDebugBuilder, "want");
        protocolDebugBuilder.enumeration("load", load, XBoolean.class);
        protocolDebugBuilder.description("keymap", keymapName);
        protocolDebugBuilder.description("keycode", keycodesName);
        protocolDebugBuilder.description("types", typesName);
        protocolDebugBuilder.description("compat", compatName);
        protocolDebugBuilder.description("symbol", symbolName);
        protocolDebugBuilder.description("geometry", geometryName);
        // Only the padding length is traced, in decimal, and none of its bytes.
        protocolDebugBuilder.decimal("pad length", padding.length);
    }

    @Override
    public Request createRealRequest(final Client client) {
        return new XkbGetKbdByNameRequest(client, this);
    }
}
