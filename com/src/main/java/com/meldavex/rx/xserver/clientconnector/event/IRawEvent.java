package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

/**
 * The common interface for all X Event implementations.
 */
public interface IRawEvent extends IRawResponse {
  /**
   * Get the X protocol event-detail.
   * @return The X protocol event detail.
   */
  int getDetail();

  /**
   * Gets the X Event code as an enum.
   * @return The event code enum value or {@code null} for unknown events.
   */
  @Nullable
  EventCode getEventCode();

  /**
   * Gets the X Event code as an integer.
   * @return The event code integer value.
   */
  int getEventCodeNum();

  /**
   * Get whether this event was sent with "send-event-request".
   * @return X protocol send-event flag.
   */
  boolean isSendEvent();

  /**
   * Gets the X Event code as an integer.
   * @return The event code integer value.
   */
  int getRawEventCode();

  /**
   * Get the X protocol "event-window" of this event or {@code 0} for non-window events.
   * @return The X protocol XID of the event-window, which may be 0 if not valid or known.
   */
  int getEventWindow();

  /**
   * Gets the extension {@link OpCode} of this event if it is an XGE event.
   * @return The major-opcode for the extension of this event if it is a GenericEvent or null.
   */
  @Nullable
  OpCode getXgeExtension();

  /**
   * Gets the extension specific Enum for the event if it is an XGE event.
   * @return The extension specific event code enum
   */
  @Nullable
  Enum getXgeEventCode();
}
