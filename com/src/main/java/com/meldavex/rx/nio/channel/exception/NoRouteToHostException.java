/*
 * A connect failure for a host that has no route; ConnectException keeps its address, so equality
 * and hash code go by address and exact class.
 */
package com.meldavex.rx.nio.channel.exception;

import com.meldavex.rx.nio.channel.NioChannelAddress;

public class NoRouteToHostException extends ConnectException {
  public NoRouteToHostException(
      final Throwable cause,
      final NioChannelAddress address
 ) {
    super(cause, address);
  }

  public NoRouteToHostException(
      final String message,
      final Throwable cause,
      final NioChannelAddress address
 ) {
    super(message, cause, address);
  }

  /**
   * The override rethrows as the same subtype and keeps the message and address.
   */
  @Override
  public void rethrow(final Throwable causeOfFailure) throws NoRouteToHostException {
    throw new NoRouteToHostException(getMessage(), causeOfFailure, getAddress());
  }
}
