/*
 * Holds the single argument of an import-context request, a context id, as an immutable,
 * serializable value. The annotations tag it as a 32-bit card with 29 significant bits, marked for
 * XID translation. Its debugString first writes a glXImportContext label, so the trace names the
 * request, and then the id in hex. Identity is the int alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLX_ImportContext implements Serializable {

    @CARD32
    @TRANSLATE("XID")
    @BITSIZE(29)
    public final int cid;

    public RawGLX_ImportContext(int val) {
        cid = val;
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t)
    {
        t.label("glXImportContext");
        t.hexInt("context", cid );
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawGLX_ImportContext that = (RawGLX_ImportContext) o;

        return cid == that.cid;

    }

    @Override
    public int hashCode() {
        // The context id is the hash, consistent with equals comparing only cid.
        return cid;
    }

}
