/*
 * Represents an X error whose packet carries no bad resource id, only minor and major opcodes
 * beside the code and sequence kept by RawError. It hands the opcodes to the base debug output and
 * leaves the bad-id hook empty, so that line never appears for this type. Equality and hashing
 * extend the base versions with the two opcodes.
 */
package com.meldavex.rx.xserver.clientconnector.error;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ErrorProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Raw X protocol data for X Errors that do not include a BadID in the 32-byte packet.
 */
@ErrorProtocol
public class RawErrorNoBadID extends RawError {
  /**
   * Static pad fields hold no instance data; they exist only to carry their PAD8 byte counts, 4
   * declared before the opcodes and 21 after them.
   */
  @PAD8(4) private static final int pad1 = 0;
  @CARD16 public final int minorOpCode;
  @CARD8 public final int majorOpCode;
  @PAD8(21) private static final int pad2 = 0;

  public RawErrorNoBadID(int connectionId, int errorCode, long sequence, int minorOpCode, int majorOpCode) {
    super(connectionId, errorCode, sequence);
    this.minorOpCode = minorOpCode;
    this.majorOpCode = majorOpCode;
  }

  @Override
  public int getMajorOpCode() {
    return majorOpCode;
  }

  @Override
  public int getMinorOpCode() {
    return minorOpCode;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawErrorNoBadID that = (RawErrorNoBadID)o;

    return (majorOpCode == that.majorOpCode) && (minorOpCode == that.minorOpCode);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + minorOpCode;
    result = 31 * result + majorOpCode;
    return result;
  }

  @Override
  protected void debugErrorBadID(ProtocolDebugBuilder t, ErrorCode errorCodeEnum) {
    /* no bad-id */
  }
}
