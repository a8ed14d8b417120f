package com.meldavex.rx.xserver.clientconnector.error;

import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.jetbrains.annotations.Nullable;

/**
 * The common interface for all X Error implementations.
 */
public interface IRawError extends IRawResponse {
  /**
   * Gets the X Error code as an enum.
   * @return The error code enum value or {@code null} for unsupported X error codes.
   */
  @Nullable
  ErrorCode getErrorCode();

  /**
   * Gets the X Error code as an integer.
   * @return The error code integer value.
   */
  int getErrorCodeNum();

  /**
   * Gets the X protocol operation major-opcode.
   * @return The X operation major-opcode number.
   */
  int getMajorOpCode();

  /**
   * Gets the X protocol operation minor-opcode.
   * @return The X operation minor-opcode number.
   */
  int getMinorOpCode();

  /**
   * Get a formatted string describing this Error in great detail.
   * @param context A debug helper structure that adds interpretation for some X related values.
   * @param description A description to identify this error.
   * @return A debug string.
   */
  String debugString(ProtocolDebugContext context, String description);
}
