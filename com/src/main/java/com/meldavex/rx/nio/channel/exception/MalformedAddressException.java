/*
 * Unchecked failure for a bad address, with the usual message, cause, and message-with-cause
 * constructors; NioChannelAddress uses the cause-only one to wrap a URISyntaxException.
 */
package com.meldavex.rx.nio.channel.exception;

/**
 * An address that cannot be parsed or is not valid for its scheme. Unchecked, so address construction
 * needs no checked handling.
 */
public class MalformedAddressException extends RuntimeException {
  public MalformedAddressException(final String message) {
    super(message);
  }

  public MalformedAddressException(final Throwable cause) {
    super(cause);
  }

  public MalformedAddressException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
