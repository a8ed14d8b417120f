/*
 * Holds the decoded fields of an XInput SetDeviceFocus request: the focus window, a timestamp, a
 * revert-to value read through InputFocusRevertTo, and a device id, followed by two padding bytes.
 * No field here has a variable length. createRealRequest passes the record and the client to
 * XInputSetDeviceFocusRequest. The trace prints the window under the label focus, then the time,
 * revert-to and id. equals and hashCode use the superclass state plus all four fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputSetDeviceFocusRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputSetDeviceFocusRequest extends RawExtensionRequest<XInputOpCode>
{
  @NotNull
  public final RawWINDOW win;
  @NotNull
  public final RawTIMESTAMP time;
  public final @ENUM(InputFocusRevertTo.class)
  int revertTo;
  public final @CARD8
  byte id;
  /**
   * Static padding marker for the two bytes after id; it is shared by all instances and holds no
   * request data.
   */
  @PAD16 private static final int pad = 0;

  public RawXInputSetDeviceFocusRequest(int clientIndex, long clientSequence, @NotNull RawWINDOW win,
                                        @NotNull RawTIMESTAMP time, int revertTo, byte id)
  {
    // Passes the XINPUT major opcode and the SetDeviceFocus minor opcode to the superclass with
    // the client index and sequence.
    super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputSetDeviceFocus, clientSequence);
    this.win = win;
    this.time = time;
    this.revertTo = revertTo;
    this.id = id;
  }

  @NotNull
  @Override
  public XInputSetDeviceFocusRequest createRealRequest(Client client)
  {
    return new XInputSetDeviceFocusRequest(client, this);
  }

  @Override
  public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder b)
  {
    // The window and timestamp write themselves to the builder; the "focus" argument labels the
    // window entry.
    win.debugString(b, "focus");
    time.debugString(b);

    b.enumeration("revert-to", revertTo, InputFocusRevertTo.class);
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

    RawXInputSetDeviceFocusRequest that = (RawXInputSetDeviceFocusRequest) o;

    // The byte and int fields are compared before the time and window equals calls.
    if (id != that.id)
      return false;
    if (revertTo != that.revertTo)
      return false;
    if (!time.equals(that.time))
      return false;
    return win.equals(that.win);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    // Hashes the same four fields that equals compares, so equal requests share a hash code.
    result = 31 * result + win.hashCode();
    result = 31 * result + time.hashCode();
    result = 31 * result + revertTo;
    result = 31 * result + (int) id;
    return result;
  }

}
