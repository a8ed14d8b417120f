/*
 * Holds the decoded arguments of a bind-tex-image request: the target drawable, a signed buffer
 * selector and a list of attribute pairs. traceExtensionRequestData emits them in that order, with
 * each nested type rendering itself. equals and hashCode cover all three, so two requests carrying
 * equal attribute lists are treated as equal.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGLX_BindTexImageEXT implements Serializable {

    @NotNull
    public final RawGLX_DRAWABLE drawable;

    @INT32
    public final int buffer;

    /**
     * Equality and hashing of the whole request delegate to this list's own equals and hashCode.
     */
    @NotNull
    public final RawLISTofATTRIBUTE_PAIR attributes;


    public RawGLX_BindTexImageEXT(@NotNull final RawGLX_DRAWABLE drawable, final int buffer,
                                  @NotNull final RawLISTofATTRIBUTE_PAIR attributes) {
        this.drawable = drawable;
        this.buffer = buffer;
        this.attributes = attributes;
    }

    public void traceExtensionRequestData( final ProtocolDebugBuilder protocolDebugBuilder ) {
        drawable.debugString( protocolDebugBuilder );
        protocolDebugBuilder.decimal( "buffer", buffer );
        // The attributes come last in the trace, after the drawable id and the decimal buffer
        // value.
        attributes.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawGLX_BindTexImageEXT that = (RawGLX_BindTexImageEXT) o;

        // The int buffer is compared first, so a mismatch there returns before the two object
        // comparisons run.
        return buffer == that.buffer &&
                drawable.equals(that.drawable) &&
                attributes.equals(that.attributes);

    }

    @Override
    public int hashCode() {
        int result = drawable.hashCode();
        result = 31 * result + buffer;
        result = 31 * result + attributes.hashCode();
        return result;
    }
}
