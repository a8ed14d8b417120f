/*
 * Holds the framebuffer-config id, pbuffer id and attribute list of a create-pbuffer request. Each
 * is an object that prints, compares and hashes itself, so this class only delegates to them in a
 * fixed order.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_CreatePbuffer implements Serializable {
    @NotNull
    public final RawFBCONFIG fbid;
    @NotNull
    public final RawGLX_PBUFFER pbid;
    @NotNull
    public final RawLISTofATTRIBUTE_PAIR attrs;

    public RawGL_CreatePbuffer(@NotNull RawFBCONFIG fbid, @NotNull RawGLX_PBUFFER pbid, @NotNull RawLISTofATTRIBUTE_PAIR attrs) {
        this.fbid = fbid;
        this.pbid = pbid;
        this.attrs = attrs;
    }

    /**
     * Output order is fbid, pbid, attrs, the same as the field declaration order.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        this.fbid.debugString(t);
        this.pbid.debugString(t);
        this.attrs.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_CreatePbuffer that = (RawGL_CreatePbuffer) o;

        // Tests attrs first, unlike the hash order. The order of the && terms only decides which
        // comparison can end the check early, not the result.
        return attrs.equals(that.attrs) &&
                fbid.equals(that.fbid) &&
                pbid.equals(that.pbid);
    }

    @Override
    public int hashCode() {
        // Seeds with fbid's hash and folds in pbid and then attrs by 31, so the same three values
        // placed in other fields give a different hash.
        int result = fbid.hashCode();
        result = 31 * result + pbid.hashCode();
        result = 31 * result + attrs.hashCode();
        return result;
    }
}
