/*
 * Encodes the answer to a virtual connection request as one four-byte int, where ACCEPTED is 0 and
 * REJECTED is 1. read returns null when the input buffer's need call yields no buffer for those
 * four bytes; otherwise it reads the int and builds the reply. write reserves the same four bytes
 * and puts the int there. Equality adds the result to the base message comparison.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConnectReply extends VirtualInterfaceMessage {
  public static final int ACCEPTED = 0;
  public static final int REJECTED = 1;
  private static final int SIZE = Integer.BYTES;

  /**
   * The result can hold any int: read does not check the value, and ConnectionRequester treats
   * anything other than ACCEPTED as a refusal.
   */
  private final int result;

  @Nullable
  public static ConnectReply read(@NotNull final InputBuffer<BasicByteBuffer> inputBuffer) {
    final BasicByteBuffer readBuffer = inputBuffer.need(SIZE);
    // A null here means the message cannot be built yet, so the caller receives null rather than a
    // partial reply.
    if (readBuffer == null) {
      return null;
    }

    final int result = readBuffer.getInt();
    return new ConnectReply(result);
  }

  ConnectReply(final int result) {
    super(MessageType.CONNECT_REPLY);
    this.result = result;
  }

  public int getResult() {
    return this.result;
  }

  @Override
  public void write(final OutputBuffer<BasicByteBuffer> outputBuffer) {
    final BasicByteBuffer writeBuffer = outputBuffer.need(SIZE);
    writeBuffer.putInt(this.result);
  }

  @Override
  public boolean equals(@Nullable final Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (this.getClass() != o.getClass())) {
      return false;
    }

    if (!super.equals(o)) {
      return false;
    }

    final ConnectReply that = (ConnectReply) o;

    if (this.result != that.result) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // For example, a base hash of 7 and a result of 1 give 31*7+1 = 218.
    result = (31 * result) + this.result;
    return result;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[result=" + this.result + "]";
  }
}
