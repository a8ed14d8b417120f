/*
 * Reply to InternAtom: one atom followed by 20 pad bytes. It has no detail value, so the base
 * class's zero detail byte applies. The debug text shows the sequence number and then the atom.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.INTERN_ATOM)
public class RawInternAtomReply extends RawReply {
    /**
     * Must be non-null when debug text is built; equals and hashCode handle null through Objects.
     */
    public final RawATOM atom;

    @PAD8(20)
    private static final int pad = 0;

    public RawInternAtomReply(int clientIndex, long sequence, RawATOM atom) {
        super(clientIndex, sequence);
        this.atom = atom;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.INTERN_ATOM;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        atom.debugString(t, "atom");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawInternAtomReply that = (RawInternAtomReply) o;

        // Delegates to RawATOM's own equals; two null atoms are equal.
        return Objects.equals(atom, that.atom);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Objects.hashCode returns 0 for null.
        result = 31 * result + Objects.hashCode(atom);
        return result;
    }
}
