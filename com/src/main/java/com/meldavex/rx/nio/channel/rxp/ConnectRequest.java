/*
 * Carries the virtual port that a client wants to reach over an existing physical channel,
 * serialized as a single four-byte int. read returns null when the input buffer's need call yields
 * no buffer; otherwise it builds the message from the int it reads. write reserves four bytes and
 * stores the port. ConnectionRequester sends this message, and ConnectionAcceptor looks the port
 * up among its virtual servers.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConnectRequest extends VirtualInterfaceMessage {
  private static final int SIZE = Integer.BYTES;

  /**
   * The port can be any int, since no range check is done here.
   */
  private final int virtualPort;

  @Nullable
  public static ConnectRequest read(@NotNull final InputBuffer<BasicByteBuffer> inputBuffer) {
    final BasicByteBuffer readBuffer = inputBuffer.need(SIZE);
    if (readBuffer == null) {
      return null;
    }

    final int virtualPort = readBuffer.getInt();
    return new ConnectRequest(virtualPort);
  }

  ConnectRequest(final int virtualPort) {
    super(MessageType.CONNECT_REQUEST);
    this.virtualPort = virtualPort;
  }

  public int getVirtualPort() {
    return this.virtualPort;
  }

  @Override
  public void write(final OutputBuffer<BasicByteBuffer> outputBuffer) {
    final BasicByteBuffer writeBuffer = outputBuffer.need(SIZE);
    writeBuffer.putInt(this.virtualPort);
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

    final ConnectRequest that = (ConnectRequest) o;

    if (this.virtualPort != that.virtualPort) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // For example, a base hash of 5 and port 8080 give 31*5+8080 = 8235.
    result = (31 * result) + this.virtualPort;
    return result;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[virtualPort=" + this.virtualPort + "]";
  }
}
