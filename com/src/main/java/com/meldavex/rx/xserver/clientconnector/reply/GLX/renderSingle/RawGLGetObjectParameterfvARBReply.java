/*
 * Models the server's reply to the GLX GetObjectParameterfvARB single request: one float-typed
 * single payload plus the base reply's message id and sequence number. The annotation and
 * getMinorOpCode name the same minor opcode constant, so they must be kept in step. Debug output
 * writes only the payload. Equality requires the exact class, equal base-class state and an equal
 * payload, and the hash mixes the same parts.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetObjectParameterfvARB")
public class RawGLGetObjectParameterfvARBReply extends RawGLXReply {
  /**
   * Final and required; the methods below call into it without null checks.
   */
  @NotNull
  public final RawGLXNewSingleFloat single;

  public RawGLGetObjectParameterfvARBReply(int msgId, long sequenceNumber,
                                           @NotNull RawGLXNewSingleFloat single) {
    super(msgId, sequenceNumber);
    this.single = single;

  }

  @Override
  public GLXOpCode getMinorOpCode() {
    return GLXOpCode.X_GLsop_GetObjectParameterfvARB;
  }

  // This method should be overridden by derived classes
  // that have data in their responses. If there is no additional data, this should get an empty implementation
  @Override
  public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
    // Declared public here while the sibling replies declare it protected; Java lets an override
    // widen access but not narrow it.
    single.debugString(t);
  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawGLGetObjectParameterfvARBReply that = (RawGLGetObjectParameterfvARBReply) o;

    return single.equals(that.single);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mixes the payload hash into the base hash with 31, matching the fields equals compares.
    result = 31 * result + single.hashCode();
    return result;
  }
}
