/*
 * Base for MIT-SUNDRY-NONSTANDARD replies; it fixes the major opcode and leaves the minor opcode
 * to each subclass.
 */
package com.meldavex.rx.xserver.clientconnector.reply.mitsundry;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawMITSundryReply extends RawReply {
  protected RawMITSundryReply(final int clientIndex, final long sequence) {
    super(clientIndex, sequence);
  }

  /**
   * Final, so no subclass can report a different major opcode.
   */
  @Override
  public final OpCode getMajorOpCode() {
    return OpCode.MIT_SUNDRY_NONSTANDARD;
  }

  /**
   * Narrows the return type to MITSundryOpCode for subclasses.
   */
  @Override
  @Nullable
  public abstract MITSundryOpCode getMinorOpCode();
}
