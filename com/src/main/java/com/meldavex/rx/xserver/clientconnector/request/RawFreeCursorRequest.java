/*
 * Wraps the cursor identifier of a free-cursor request. createRealRequest builds a
 * FreeCursorRequest from the given Client and this object, and traceRequestData leaves the debug
 * output to the cursor value. equals and hashCode add the cursor to RawRequest's own comparison
 * and hash.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.FreeCursorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawFreeCursorRequest extends RawRequest {
  @NotNull
  public final RawCURSOR cursor;

  public RawFreeCursorRequest(int clientIndex, long sequenceNumber, @NotNull RawCURSOR cursor) {
    super(clientIndex, sequenceNumber, OpCode.FREE_CURSOR);

    this.cursor = cursor;
  }

  @NotNull
  @Override
  public FreeCursorRequest createRealRequest(Client cmi) {
    return
        new FreeCursorRequest(cmi, this);
  }

  @Override
  public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    cursor.debugString(protocolDebugBuilder);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    RawFreeCursorRequest that = (RawFreeCursorRequest) o;

    return cursor.equals(that.cursor);
  }

  @Override
  public int hashCode() {
    // Uses standard chaining with a multiplier of 31: a base hash of 1 and a cursor hash of 5 give
    // 31 * 1 + 5 = 36.
    int result = super.hashCode();
    result = 31 * result + cursor.hashCode();
    return result;
  }
}
