/*
 * A connect failure for a host that refused the connection; the target address is stored by
 * ConnectException.
 */
package com.meldavex.rx.nio.channel.exception;

import com.meldavex.rx.nio.channel.NioChannelAddress;

public class HostConnectionRefusedException extends ConnectException {
  public HostConnectionRefusedException(
      final String message,
      final NioChannelAddress address
 ) {
    super(message, address);
  }

  public HostConnectionRefusedException(
      final Throwable cause,
      final NioChannelAddress address
 ) {
    super(cause, address);
  }

  public HostConnectionRefusedException(
      final String message,
      final Throwable cause,
      final NioChannelAddress address
 ) {
    super(message, cause, address);
  }

  /**
   * The override keeps this subtype, this message and this address, and sets the given throwable
   * as the new cause.
   */
  @Override
  public void rethrow(final Throwable causeOfFailure) throws HostConnectionRefusedException {
    throw new HostConnectionRefusedException(getMessage(), causeOfFailure, getAddress());
  }
}
