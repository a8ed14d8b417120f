/*
 * Holds the fields every raw X error shares, the numeric error code and the sequence number, and
 * builds their debug text. The final debugString fixes the output order: the optional description,
 * then code and sequence, the subclass bad-id hook, the minor and major opcodes, and last the pad
 * hook. Subclasses supply the opcodes and decide through debugErrorBadID whether a bad resource id
 * appears. toString runs the same path with a fresh ProtocolDebugContext.
 */
package com.meldavex.rx.xserver.clientconnector.error;

import com.meldavex.rx.xserver.clientconnector.RawResponse;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ErrorProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RawError extends RawResponse implements IRawError {
  public final int errorCode;
  public final long sequence;

  public RawError(int connectionId, int errorCode, long sequence) {
    // Every error passes the ordinal of EventCode.Error to the superclass, whatever its errorCode
    // is.
    super(connectionId, EventCode.Error.ordinal());
    this.errorCode = errorCode;
    this.sequence = sequence;
  }

  @Override
  @Nullable
  public final ErrorCode getErrorCode() {
    return ErrorCode.getErrorCode(errorCode);
  }

  @Override
  public final int getErrorCodeNum() {
    return errorCode;
  }

  @Override
  public long getSequence() {
    return sequence;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so errors of different subclasses never compare equal,
    // even when their shared fields are identical.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawError rawError = (RawError)o;

    return (errorCode == rawError.errorCode) && (sequence == rawError.sequence);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + errorCode;
    // Folds the 64-bit sequence into 32 bits: 0x100000005 gives 5 XOR 1, which is 4.
    result = 31 * result + (int)(sequence ^ (sequence >>> 32));
    return result;
  }

  @Override
  public String debugString(ProtocolDebugContext context) {
    return debugString(context, "");
  }

  @Override
  public final String debugString(ProtocolDebugContext context, @NotNull String description) {
    ProtocolDebugBuilder t = new ErrorProtocolDebugBuilder(context, this);
    // description must be non-null because isEmpty is called on it; an empty string leaves the
    // description line out.
    if (!description.isEmpty()) {
      t.description("error", description);
    }

    t.enumeration("code", getErrorCodeNum(), ErrorCode.class);
    t.decimal("sequence number", getSequence());

    debugErrorBadID(t, getErrorCode());

    t.decimal("minor-opCode", getMinorOpCode());
    t.decimal("major-opCode", getMajorOpCode());

    debugErrorPadBytes(t);

    return t.toString();
  }

  protected abstract void debugErrorBadID(ProtocolDebugBuilder t, ErrorCode errorCodeEnum);
  protected void debugErrorPadBytes(ProtocolDebugBuilder t) {}

  @Override
  public String toString() {
    return debugString(new ProtocolDebugContext());
  }
}
