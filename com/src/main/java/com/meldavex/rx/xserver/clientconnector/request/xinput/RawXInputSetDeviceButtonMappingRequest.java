/*
 * Holds the decoded fields of an XInput SetDeviceButtonMapping request: a device id and a list of
 * maplen button entries, each a CARD8 on the wire kept in an int. createRealRequest passes the
 * record and the client to XInputSetDeviceButtonMappingRequest. The trace method prints the id,
 * the length and the map. equals and hashCode cover the superclass state and all three instance
 * fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputSetDeviceButtonMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputSetDeviceButtonMappingRequest extends RawExtensionRequest<XInputOpCode>
{
  public final @CARD8
  byte id;
  public final @INT8
  int maplen;
  /**
   * Static marker for the two padding bytes that follow maplen; it carries no per-request data.
   */
  @PAD16 private static final int pad = 0;
  @OBJECT_ARRAY(value = "that.maplen", pad = true, rawType = WireTypeEnum.CARD8)
  public final int[] map;

  /**
   * map is stored by reference, not copied. Later changes to the caller's array therefore show
   * through this record, its equals and its hashCode.
   */
  public RawXInputSetDeviceButtonMappingRequest(int clientIndex, long clientSequence, byte id, int maplen, int[] map)
  {
    super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputSetDeviceButtonMapping, clientSequence);
    this.id = id;
    this.maplen = maplen;
    this.map = map;
  }

  @NotNull
  @Override
  public XInputSetDeviceButtonMappingRequest createRealRequest(Client client)
  {
    return new XInputSetDeviceButtonMappingRequest(client, this);
  }

  @Override
  public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder b)
  {
    b.decimal("id", id);
    b.decimal("map length", maplen);
    b.array("map", map);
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

    RawXInputSetDeviceButtonMappingRequest that = (RawXInputSetDeviceButtonMappingRequest) o;

    if (id != that.id)
      return false;
    if (maplen != that.maplen)
      return false;
    // Arrays.equals compares map element by element, so two records holding distinct arrays with
    // the same contents are equal.
    return Arrays.equals(map, that.map);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + (int) id;
    result = 31 * result + maplen;
    result = 31 * result + Arrays.hashCode(map);
    return result;
  }

}
