/*
 * Holds the reply to a generic-event version query. The constructor passes the client and sequence
 * number to the base class, which fixes the major opcode, and keeps the two 16-bit version numbers
 * here. The IQueryVersionReply getters give callers that only know the interface these same values
 * and the object itself.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xge;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xge.protocol.XGenericEventOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The minorOpcode string here and the constant returned by getMinorOpCode name the same value, so
 * a change to one must be matched in the other.
 */
@ReplyProtocol(value = OpCode.GENERIC_EVENT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xge.protocol.XGenericEventOpCode", minorOpcode = "GEQueryVersion")
public class RawGEQueryVersionReply extends RawXGEReply implements IQueryVersionReply{ 

    public final @CARD16  int major;

    public final @CARD16   int minor;

    /**
     * Static and final, so it adds nothing to any instance; it is annotated as 20 bytes of padding
     * after minor.
     */
    private @PAD8(20) static final int pad = 0;

    public RawGEQueryVersionReply(int client, long sequenceNumber, int major, int minor){
        super(client, sequenceNumber);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public XGenericEventOpCode getMinorOpCode(){
        return XGenericEventOpCode.GEQueryVersion;
    }

    @Override
    public boolean equals(@Nullable final Object o){
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      // Base-class equality must also hold, so replies with equal versions still differ when the
      // inherited state differs.
      if (!super.equals(o)) return false;
      final RawGEQueryVersionReply that = (RawGEQueryVersionReply) o;
      return major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode(){
      int result = super.hashCode();
      // With base hash h, major 2 and minor 0, the result is 31 * (31h + 2) + 0, that is 961h +
      // 62.
      result = 31 * result + major;
      result = 31 * result + minor;
      return result;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t){
        t.decimal("major", major);
        t.decimal("minor", minor);
    }

    @Override
    public final int getMajor(){ return this.major; }

    @Override
    public final int getMinor(){ return this.minor; }

    @Override
    public final RawReply getRawReply(){ return this; }
}
