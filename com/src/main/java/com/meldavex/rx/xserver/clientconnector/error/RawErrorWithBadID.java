/*
 * Represents an X error whose packet also carries a bad resource id, alongside the minor and major
 * opcodes and the code and sequence kept by RawError. Equality and hashing cover all three extra
 * fields on top of the base ones. The bad-id hook decides when the id shows in the debug text.
 */
package com.meldavex.rx.xserver.clientconnector.error;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ErrorProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Raw X protocol data for X Errors which include a BadID in the 32-byte packet.
 */
@ErrorProtocol
public class RawErrorWithBadID extends RawError {
  @CARD32 public final int badResourceID;
  @CARD16 public final int minorOpCode;
  @CARD8 public final int majorOpCode;
  /**
   * Static, so it adds no per-instance state and only carries the 21-byte PAD8 count.
   */
  @PAD8(21) private static final int pad = 0;

  public RawErrorWithBadID(int connectionId, int errorCode, long sequence,
                           int badResourceID, int minorOpCode, int majorOpCode) {
    super(connectionId, errorCode, sequence);
    this.badResourceID = badResourceID;
    this.minorOpCode = minorOpCode;
    this.majorOpCode = majorOpCode;
  }

  @Override public int getMajorOpCode() {
    return majorOpCode;
  }

  @Override public int getMinorOpCode() {
    return minorOpCode;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawErrorWithBadID that = (RawErrorWithBadID)o;

    return (badResourceID == that.badResourceID) &&
           (majorOpCode == that.majorOpCode) &&
           (minorOpCode == that.minorOpCode);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + badResourceID;
    result = 31 * result + minorOpCode;
    result = 31 * result + majorOpCode;
    return result;
  }

  @Override
  protected void debugErrorBadID(ProtocolDebugBuilder t, @Nullable ErrorCode errorCodeEnum) {
    // The id is printed as hex when it is nonzero, when the code has no ErrorCode constant, or
    // when that constant reports isBadValueRequired; a zero id on a known code that does not
    // require it is left out.
    if ((badResourceID != 0) || (errorCodeEnum == null) || errorCodeEnum.isBadValueRequired()) {
      t.hexInt("bad resource id", badResourceID);
    }
  }
}
