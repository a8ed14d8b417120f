/*
 * Holds one decoded XFIXES GetCursorName reply: an atom, a byte count and the name string. The
 * annotations describe the wire layout, and the methods provide the minor opcode, a debug
 * rendering, and value equality over all three fields plus the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XFIXES, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode", minorOpcode = "XFixesGetCursorName")
public class RawXFixesGetCursorNameReply extends RawXFixesReply {
    /**
     * The atom has no width annotation, so its encoding is left to RawATOM itself.
     */
    public final RawATOM atom;

    @CARD16
    public final int nbytes;

    /**
     * Static, never read and outside equals and hashCode. It only carries the PAD8(18) annotation
     * that follows nbytes.
     */
    @PAD8(18)
    private static final int pad = 0;

    public final String name;

    /**
     * The constructor does not check nbytes against the length of name, so callers must keep the
     * two consistent.
     */
    public RawXFixesGetCursorNameReply(int clientIndex, long sequence, RawATOM atom, int nbytes, String name) {
        super(clientIndex, sequence);
        this.atom = atom;
        this.nbytes = nbytes;
        this.name = name;
    }

    @Override
    public XFixesOpCode getMinorOpCode() {
        return XFixesOpCode.XFixesGetCursorName;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // atom is dereferenced without a null check, so a reply built with a null atom throws
        // here.
        atom.debugString(t, "atom");
        t.decimal("nbytes", nbytes);
        t.string("name", name);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXFixesGetCursorNameReply that = (RawXFixesGetCursorNameReply) o;

        // Objects.equals lets atom and name be null on both sides without throwing.
        return Objects.equals(atom, that.atom)
                && nbytes == that.nbytes
                && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(atom);
        result = 31 * result + nbytes;
        result = 31 * result + Objects.hashCode(name);
        return result;
    }
}
