/*
 * Holds an XInput SetDeviceModifierMapping request: a device id, a keycodesPerModifier count, and
 * a flat list of CARD8 keycodes whose annotated length is keycodesPerModifier << 3.
 * createRealRequest passes the record and the client to XInputSetDeviceModifierMappingRequest. The
 * trace method prints the id, the count and the keycode list. equals and hashCode cover the
 * superclass state and all three instance fields.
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
import com.meldavex.rx.xserver.extensions.xinput.request.XInputSetDeviceModifierMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputSetDeviceModifierMappingRequest extends RawExtensionRequest<XInputOpCode>
{
  public final @CARD8
  byte id;
  public final @INT8
  int keycodesPerModifier;
  /**
   * Static marker for the two padding bytes after keycodesPerModifier.
   */
  @PAD16 private static final int pad = 0;
  /**
   * The list is eight groups of keycodesPerModifier keycodes. With keycodesPerModifier 2 the
   * length is 2 << 3 = 16 entries, and with 0 the list is empty.
   */
  @OBJECT_ARRAY(value = "that.keycodesPerModifier << 3", rawType = WireTypeEnum.CARD8)
  public final int[] values;

  /**
   * values is stored by reference, not copied, so later changes to the caller's array affect this
   * record and its hash.
   */
  public RawXInputSetDeviceModifierMappingRequest(int clientIndex, long clientSequence, byte id,
                                                  int keycodesPerModifier, int[] values)
  {
    super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputSetDeviceModifierMapping, clientSequence);
    this.id = id;
    this.keycodesPerModifier = keycodesPerModifier;
    this.values = values;
  }

  @NotNull
  @Override
  public XInputSetDeviceModifierMappingRequest createRealRequest(Client client)
  {
    return new XInputSetDeviceModifierMappingRequest(client, this);
  }

  @Override
  public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder b)
  {
    b.decimal("id", id);
    b.decimal("keycodes-per-modifier", keycodesPerModifier);
    b.array("list of KeyCodes", values);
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

    RawXInputSetDeviceModifierMappingRequest that = (RawXInputSetDeviceModifierMappingRequest) o;

    if (id != that.id)
      return false;
    if (keycodesPerModifier != that.keycodesPerModifier)
      return false;
    // The keycode lists are compared element by element, so equal contents in separate arrays
    // count as equal.
    return Arrays.equals(values, that.values);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + (int) id;
    result = 31 * result + keycodesPerModifier;
    result = 31 * result + Arrays.hashCode(values);
    return result;
  }

}
