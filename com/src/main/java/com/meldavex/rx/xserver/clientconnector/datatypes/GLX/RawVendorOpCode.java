/*
 * Wraps the 32-bit vendor code of a GLX vendor request, maps it to a GLXVendorOpCode through
 * lookup, and prints it in hex, in decimal and by name for protocol debugging.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXVendorOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import javax.annotation.Nullable;

@DataTypeProtocol
public class RawVendorOpCode {

    @CARD32
    public final int vendorCode;

    public RawVendorOpCode(int vendorCode) {
        this.vendorCode = vendorCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        RawVendorOpCode that = (RawVendorOpCode) obj;
        return vendorCode == that.vendorCode;
    }

    @Override
    public int hashCode() {
        return vendorCode;
    }

    /**
     * Marked nullable because lookup may give no op code for a value; callers must check the
     * result before use.
     */
    @Nullable
    public GLXVendorOpCode getOpCode() {
        return GLXVendorOpCode.lookup(vendorCode);
    }

    public void debugString(ProtocolDebugBuilder protocolDebugBuilder) {
        GLXVendorOpCode vendorOpCode = GLXVendorOpCode.lookup(vendorCode);
        // The output reads as the hex form, then the decimal value, then the op code name in
        // parentheses, or ** invalid ** when lookup returned null.
        StringBuilder builder = ProtocolDebugBuilder.hexPrefixedValue(vendorCode, 10)
            .append(" = ")
            .append(vendorCode)
            .append(" (")
            .append(vendorOpCode != null ? vendorOpCode.toString() : "** invalid **")
            .append(')');
        protocolDebugBuilder.description("vendorCode", builder.toString());

    }
}
