package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runnable used to cause the server to forward a single event reply.
 */
public class ForwardInputEventRunnable implements Runnable {
  /**
   * The server is excluded from equality, so runnables holding equal events compare equal even for
   * different servers.
   */
  @OmitFromEqualsAndHashCode
  @NotNull
  private final XServer server;
  @NotNull
  private final IRawResponse event;

  public ForwardInputEventRunnable(@NotNull final XServer server, @NotNull final IRawResponse event) {
    this.server = server;
    this.event = event;
  }

  public void run() {
    // Only forward while the server is still an input event server.
    if (server.isInputEventServer()) {
      server.forwardReply(event);
    }
  }

  public boolean equals(@Nullable final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    ForwardInputEventRunnable that = (ForwardInputEventRunnable)obj;
    return event.equals(that.event);
  }

  public int hashCode() {
    return event.hashCode();
  }
}
