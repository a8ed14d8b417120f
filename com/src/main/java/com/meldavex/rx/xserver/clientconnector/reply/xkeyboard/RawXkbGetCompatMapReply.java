package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBCompatMap;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reply to XkbGetCompatMap. The device id travels as the detail value, and the compat map is the
 * body.
 */
@SuppressWarnings({"UnusedDeclaration"})
@ReplyProtocol(value = OpCode.X_KEYBOARD,
               minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbGetCompatMap")
public class RawXkbGetCompatMapReply extends RawXKeyboardReply {
    // Marked @DETAIL and returned by getDetail, so it is not laid out among the body fields.
    @DETAIL
    public final byte deviceID;
    @NotNull
    public final XKBCompatMap compatMap;

    public RawXkbGetCompatMapReply(int clientIndex, long sequence, byte deviceID, @NotNull XKBCompatMap compatMap) {
        super(clientIndex, sequence);
        this.deviceID = deviceID;
        this.compatMap = compatMap;
    }

    @Nullable
    @Override
    public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbGetCompatMap;
    }

    @Override
    public byte getDetail() {
        return deviceID;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Java bytes are signed. Masking prints the id as an unsigned byte, so a stored -1 prints
        // as 255.
        t.decimal("device-id", Mask.BYTE_MASK & deviceID);
        compatMap.debugString(t);
    }

    /**
     * Compare the class type, reply and compatMap object values.
     *
     * @param obj the <code>Object</code> to compare with
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final RawXkbGetCompatMapReply that = (RawXkbGetCompatMapReply) obj;

        // compatMap is @NotNull and is dereferenced without a check, so a null map would throw
        // here.
        return deviceID == that.deviceID && compatMap.equals(that.compatMap);
    }

    /**
     * Calculate the hashCode from reply and compatMap object values.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {

        int result = super.hashCode();
        // The byte is sign-extended before it is added. This stays consistent with equals, which
        // compares the same byte.
        result = 31 * result + deviceID;
        result = 31 * result + compatMap.hashCode();
        return result;
    }

}
