/*
 * Holds the reply to XInput ListDeviceProperties: a property count and the array of RawATOM values
 * that the count's annotation ties to it. Both are stored as given. The debug printer, equals and
 * hashCode all read the count first and then the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ALL")
@ReplyProtocol(        value = OpCode.XINPUT,
                 minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
                      minorOpcode = "XInputListDeviceProperties")
public class RawXInputListDevicePropertiesReply extends RawXInputReply {
  @CARD16
  public final int numProperties;

  @PAD8 (22)
  private static final int pad = 0;

  /**
   * Within this class the array may be null: hashCode guards against null, and Arrays.equals
   * treats two nulls as equal.
   */
  @OBJECT_ARRAY(value = "that.numProperties")
  public final RawATOM[] properties;

  public RawXInputListDevicePropertiesReply(int clientIndex, long sequence, int numProperties, RawATOM[] properties) {
    super(clientIndex, sequence);
    this.numProperties = numProperties;
    this.properties = properties;
  }

  @Override
  @Nullable
  public XInputOpCode getMinorOpCode() {
    return XInputOpCode.XInputListDeviceProperties;
  }

  @Override
  protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
    // The count is printed under the label "length of data", and then each atom is printed through
    // its own debugString with the label "value"; the loop runs over the array, not over the
    // count.
    t.decimal("length of data", numProperties);
    t.iteration("properties", properties, new IArrayElementDebug() {
      @Override
      public void debugElement(int index, Object element) {
        RawATOM rawAtom = (RawATOM) element;
        rawAtom.debugString(t, "value");
      }
    });
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawXInputListDevicePropertiesReply that = (RawXInputListDevicePropertiesReply) o;

    // The count is compared first, so differing counts return false before the element-by-element
    // array comparison.
    if (numProperties != that.numProperties) return false;

    return Arrays.equals(properties, that.properties);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + numProperties;
    // A null array contributes 0, which keeps the hash consistent with equals.
    result = 31 * result + (properties != null ? Arrays.hashCode(properties) : 0);
    return result;
  }
}
