/*
 * Holds an XInput SetDeviceValuators request: a device id, a firstValuator index, a count
 * nvaluators, and nvaluators INT32 values, with one padding byte before the list.
 * createRealRequest passes the record and the client to XInputSetDeviceValuatorsRequest. The trace
 * method writes the id. equals and hashCode cover the superclass state and all four instance
 * fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputSetDeviceValuatorsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputSetDeviceValuatorsRequest extends RawExtensionRequest<XInputOpCode>
{
  public final @CARD8
  byte id;
  public final @INT8
  int firstValuator;
  public final @INT8
  int nvaluators;
  /**
   * Static marker for the single padding byte after nvaluators.
   */
  @PAD8 private static final int pad = 0;
  /**
   * One signed INT32 per entry, nvaluators entries in all. Negative values are kept as they are in
   * the int array.
   */
  @OBJECT_ARRAY(value = "that.nvaluators", rawType = WireTypeEnum.INT32)
  public final int[] values;

  /**
   * values is stored by reference, not copied, so the caller's later writes to it show through
   * this record.
   */
  public RawXInputSetDeviceValuatorsRequest(int clientIndex, long clientSequence, byte id, int firstValuator,
                                            int nvaluators, int[] values)
  {
    super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputSetDeviceValuators, clientSequence);
    this.id = id;
    this.firstValuator = firstValuator;
    this.nvaluators = nvaluators;
    this.values = values;
  }

  @NotNull
  @Override
  public XInputSetDeviceValuatorsRequest createRealRequest(Client client)
  {
    return new XInputSetDeviceValuatorsRequest(client, this);
  }

  @Override
  public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder b)
  {
    b.decimal("id", id);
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

    RawXInputSetDeviceValuatorsRequest that = (RawXInputSetDeviceValuatorsRequest) o;

    // firstValuator, id and nvaluators are compared before the element-wise check of values.
    if (firstValuator != that.firstValuator)
      return false;
    if (id != that.id)
      return false;
    if (nvaluators != that.nvaluators)
      return false;
    return Arrays.equals(values, that.values);
  }

  @Override
  public int hashCode()
  {
    // Mixes the four fields that equals compares. A null values array contributes 0, in step with
    // Arrays.equals treating two nulls as equal.
    int result = super.hashCode();
    result = 31 * result + (int) id;
    result = 31 * result + firstValuator;
    result = 31 * result + nvaluators;
    result = 31 * result + (values != null ? Arrays.hashCode(values) : 0);
    return result;
  }

}
