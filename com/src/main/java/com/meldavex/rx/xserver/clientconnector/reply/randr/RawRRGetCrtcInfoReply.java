/*
 * Models the RandR GetCrtcInfo reply. The status goes in the detail byte, and the data part
 * carries the CRTC's timestamp, position, size, mode, rotations and two output lists. The fields
 * are declared in wire order. nOutputs and nPossibleOutputs are the counts that the OBJECT_ARRAY
 * annotations name as the lengths of outputs and possibleOutputs. equals and hashCode cover every
 * instance field and compare the arrays element by element. Debug output follows the same field
 * order and prints the status separately in the detail section.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawROTATION;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRGetCrtcInfo")
public class RawRRGetCrtcInfoReply extends RawRandRReply {
  // Carried in the detail byte and interpreted through ConfigStatusType; debugReplyDetail prints
  // it.
  @DETAIL
  @ENUM(ConfigStatusType.class)
  public final int status;

  @NotNull
  public final RawTIMESTAMP timestamp;

  // INT16 makes x and y signed, so a CRTC may sit at a negative offset; width and height below are
  // unsigned CARD16.
  @INT16
  public final int x;

  @INT16
  public final int y;

  @CARD16
  public final int width;

  @CARD16
  public final int height;

  @NotNull
  public final RawMODE mode;

  @NotNull
  public final RawROTATION currentRotation;

  @NotNull
  public final RawROTATION possibleRotations;

  // Length of outputs on the wire; the constructor does not check that it matches outputs.length.
  @CARD16
  public final int nOutputs;

  // Length of possibleOutputs on the wire, and likewise not checked against the array.
  @CARD16
  public final int nPossibleOutputs;

  @NotNull
  @OBJECT_ARRAY("that.nOutputs")
  public final RawOUTPUT[] outputs;

  @NotNull
  @OBJECT_ARRAY("that.nPossibleOutputs")
  public final RawOUTPUT[] possibleOutputs;

  // Stores every argument as given, with no copies and no validation.
  public RawRRGetCrtcInfoReply(final int clientIndex, final long sequence, final int status, @NotNull final RawTIMESTAMP timestamp, final int x, final int y,
      final int width, final int height, @NotNull final RawMODE mode, @NotNull final RawROTATION currentRotation,
      @NotNull final RawROTATION possibleRotations, final int nOutputs, final int nPossibleOutputs, @NotNull final RawOUTPUT[] outputs,
      @NotNull final RawOUTPUT[] possibleOutputs) {
    super(clientIndex, sequence);

    this.status = status;
    this.timestamp = timestamp;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.mode = mode;
    this.currentRotation = currentRotation;
    this.possibleRotations = possibleRotations;
    this.nOutputs = nOutputs;
    this.nPossibleOutputs = nPossibleOutputs;
    this.outputs = outputs;
    this.possibleOutputs = possibleOutputs;
  }

  @Nullable
  @Override
  public RandROpCode getMinorOpCode() {
    return RandROpCode.RRGetCrtcInfo;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    else if ((obj == null) || (this.getClass() != obj.getClass())) {
      return false;
    }
    else if (!super.equals(obj)) {
      return false;
    }

    final RawRRGetCrtcInfoReply that = (RawRRGetCrtcInfoReply)obj;

    // Arrays.equals compares the output arrays element by element using RawOUTPUT.equals, so two
    // replies holding distinct but equal array instances compare equal.
    return this.height == that.height && this.nOutputs == that.nOutputs && this.nPossibleOutputs == that.nPossibleOutputs && this.status == that.status &&
        this.width == that.width && this.x == that.x && this.y == that.y && this.currentRotation.equals(that.currentRotation) &&
        this.mode.equals(that.mode) && this.possibleRotations.equals(that.possibleRotations) && this.timestamp.equals(that.timestamp) &&
        Arrays.equals(this.outputs, that.outputs) && Arrays.equals(this.possibleOutputs, that.possibleOutputs);
  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order with multiplier 31; Arrays.hashCode keeps the array
    // contribution consistent with the Arrays.equals checks above.
    int result = super.hashCode();
    result = (31 * result) + this.status;
    result = (31 * result) + this.timestamp.hashCode();
    result = (31 * result) + this.x;
    result = (31 * result) + this.y;
    result = (31 * result) + this.width;
    result = (31 * result) + this.height;
    result = (31 * result) + this.mode.hashCode();
    result = (31 * result) + this.currentRotation.hashCode();
    result = (31 * result) + this.possibleRotations.hashCode();
    result = (31 * result) + this.nOutputs;
    result = (31 * result) + this.nPossibleOutputs;
    result = (31 * result) + Arrays.hashCode(this.outputs);
    result = (31 * result) + Arrays.hashCode(this.possibleOutputs);
    return result;
  }

  @Override
  protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
    // Printed in wire order, so the debug text lines up with the byte layout.
    this.timestamp.debugString(t, "timestamp");

    t.decimal("x", this.x);

    t.decimal("y", this.y);

    t.decimal("width", this.width);

    t.decimal("height", this.height);

    // RawMODE prints under its own label, so no name is passed here.
    this.mode.debugString(t);

    this.currentRotation.debugString(t, "current-rotation");

    this.possibleRotations.debugString(t, "possible-rotations");

    t.decimal("n-outputs", this.nOutputs);

    t.decimal("n-possible-outputs", this.nPossibleOutputs);

    // Each element is labelled with its index before its own fields are printed, which keeps
    // several outputs apart in the text; an empty array prints no elements.
    t.iteration("outputs", this.outputs, new IArrayElementDebug() {
      @Override
      public void debugElement(final int i, final Object o) {
        // The cast is safe because the iterated array is RawOUTPUT[].
        final RawOUTPUT output = (RawOUTPUT)o;

        t.label("--- output " + i + " ---");

        output.debugString(t);
      }
    });

    // Same pattern as for outputs, with a different label so the two lists can be told apart.
    t.iteration("possible-outputs", this.possibleOutputs, new IArrayElementDebug() {
      @Override
      public void debugElement(final int i, final Object o) {
        final RawOUTPUT output = (RawOUTPUT)o;

        t.label("--- possible output " + i + " ---");

        output.debugString(t);
      }
    });
  }

  @Override
  protected void debugReplyDetail(@NotNull final ProtocolDebugBuilder t) {
    // The status travels in the detail byte, so it is printed here rather than with the data
    // fields.
    t.enumeration("status", this.status, ConfigStatusType.class);
  }
}
