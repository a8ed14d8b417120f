/*
 * Checked base exception for channel operations. rethrow lets a failure that was stored and
 * delivered later be thrown again with a new cause.
 */
package com.meldavex.rx.nio.channel.exception;

/**
 * Base of the checked failures of channel operations. Subclasses that carry extra information override
 * {@link #rethrow(Throwable)} so that a failure delivered through a future is thrown again with its own type.
 */
public class NioException extends Exception {
  /**
   * Neither message nor cause is set.
   */
  public NioException() {
  }

  public NioException(final String message) {
    super(message);
  }

  public NioException(final Throwable cause) {
    super(cause);
  }

  public NioException(final String message, final Throwable cause) {
    super(message, cause);
  }

  /**
   * Throws a new exception of this type, with this one's details and the given cause.
   */
  public void rethrow(final Throwable causeOfFailure) throws NioException {
    // The message is kept and the cause replaced; it always throws. A subclass that does not
    // override this is rethrown as a plain NioException.
    throw new NioException(getMessage(), causeOfFailure);
  }
}
