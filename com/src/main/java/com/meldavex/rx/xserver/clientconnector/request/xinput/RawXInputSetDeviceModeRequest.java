/*
 * Holds an XInput SetDeviceMode request: a device id and a mode byte read through
 * ValuatorReportingMode, then two padding bytes. createRealRequest hands the record and the client
 * to XInputSetDeviceModeRequest. The trace method prints the id, and prints the mode through the
 * builder's enumeration helper.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorReportingMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputSetDeviceModeRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputSetDeviceModeRequest extends RawExtensionRequest<XInputOpCode>
{
  public final @CARD8
  byte id;
  public final @ENUM(ValuatorReportingMode.class)
  byte mode;
  /**
   * Static marker for the two padding bytes after mode; it is not per-request data.
   */
  @PAD8(2) private static final int pad = 0;

  public RawXInputSetDeviceModeRequest(int clientIndex, long clientSequence, byte id, byte mode)
  {
    super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputSetDeviceMode, clientSequence);
    this.id = id;
    this.mode = mode;
  }

  @NotNull
  @Override
  public XInputSetDeviceModeRequest createRealRequest(Client client)
  {
    return new XInputSetDeviceModeRequest(client, this);
  }

  @Override
  public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder b)
  {
    b.decimal("id", id);
    b.enumeration("mode", mode, ValuatorReportingMode.class);
  }

  @Override
  public boolean equals(@Nullable Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    RawXInputSetDeviceModeRequest that = (RawXInputSetDeviceModeRequest) o;

    // After the superclass check, both bytes must match, since these are the only instance fields.
    return id == that.id && mode == that.mode;
  }

  @Override
  public int hashCode()
  {
    // Casting each byte to int sign-extends it, so a byte holding 200 adds -56. Because equals
    // compares the same bytes, equal requests still get equal hashes.
    int result = super.hashCode();
    result = 31 * result + (int) id;
    result = 31 * result + (int) mode;
    return result;
  }
}
