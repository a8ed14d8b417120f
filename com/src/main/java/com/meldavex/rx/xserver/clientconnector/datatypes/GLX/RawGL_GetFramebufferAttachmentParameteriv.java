/*
 * Models a glGetFramebufferAttachmentParameteriv request with three final ints, target, attachment
 * and pname, printed in hex for debugging and compared field by field.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetFramebufferAttachmentParameteriv implements Serializable
{

    @CARD32
    public final int target;

    @CARD32
    public final int attachment;

    @CARD32
    public final int pname;

    /**
     * Argument order matches both the field order and the order debugString prints them.
     */
    public RawGL_GetFramebufferAttachmentParameteriv(int target, int attachment, int pname) {
        this.target = target;
        this.attachment = attachment;
        this.pname = pname;
    }

    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetFramebufferAttachmentParameteriv");
        t.hexInt( "target", target );
        t.hexInt( "attachment", attachment );
        t.hexInt( "pname", pname );
    }

    /**
     * Two instances are equal only when the exact class matches and all three ints agree; the
     * checks run attachment, pname, target, but that order does not change the answer.
     */
    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetFramebufferAttachmentParameteriv that = (RawGL_GetFramebufferAttachmentParameteriv) o;

        if (attachment != that.attachment) return false;
        if (pname != that.pname) return false;
        if (target != that.target) return false;

        return true;
    }

    /**
     * Mixes target, attachment and pname with factor 31: values 1, 2, 3 give (31*1+2)*31+3 = 1026.
     */
    @Override
    public int hashCode() {
        int result = target;
        result = 31 * result + attachment;
        result = 31 * result + pname;
        return result;
    }
}
