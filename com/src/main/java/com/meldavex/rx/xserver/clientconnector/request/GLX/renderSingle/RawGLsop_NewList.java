/*
 * Holds one decoded glNewList single request, which carries a list number and a mode.
 * createRealRequest builds a GLNewListSingleCmd from it. Tracing, equals and hashCode cover the
 * base fields and then both words in wire order.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLNewListSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_NewList request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_NewList extends RawGLXTaggedRequest {

    /**
     * A CARD32 list name in a signed int. The bits are kept exactly, though values of 2^31 or more
     * are negative in Java.
     */
    @CARD32 public final int list;

    /**
     * A CARD32 mode word, traced as a plain decimal rather than as a named value.
     */
    @CARD32 public final int mode;

    public RawGLsop_NewList(int clientIndex, long sequenceNumber, int tag, int list, int mode) {
        // The opcode is fixed to X_GLsop_NewList, and the two words are stored in wire order.
        super(clientIndex, GLXOpCode.X_GLsop_NewList, sequenceNumber, tag);

        this.list = list;
        this.mode = mode;
    }

    @NotNull
    @Override
    public GLNewListSingleCmd createRealRequest(Client client) {
        // Each call returns a new command built around this request.
        return new GLNewListSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // The envelope first, then the label, the list and the mode, in the order they arrive.
        super.traceExtensionRequestData(t);
        t.label("glNewList");
        t.decimal("list", list);
        t.decimal("mode", mode);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_NewList that = (RawGLsop_NewList) o;

        // Both words must match. The same numbers swapped between list and mode give an unequal
        // request.
        return list == that.list
                && mode == that.mode;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + list;
        // The order of folding matters: with base 1, list 2 and mode 3 the result is 31*(31*1+2)+3
        // = 1026, while swapping list and mode gives 1024.
        result = 31 * result + mode;
        return result;
    }
}
