/*
 * Models the reply to XInput ListInputDevices, which carries three parallel structures. There is
 * one RawDEVICEINFO per device, one name per device in a RawLISTofSTR, and a single flat array of
 * RawINPUTINFO entries shared by all devices. The devices array's annotation takes its size from
 * nDevices, while the input-info array's size comes from an expression over the devices. The debug
 * printer walks the devices in order and consumes the flat input-info array nClasses entries at a
 * time, so its output depends on device order.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.LISTofSTR;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICEINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawINPUTINFO;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ALL")
@ReplyProtocol(        value = OpCode.XINPUT,
                 minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
                      minorOpcode = "XInputListInputDevices")
public class RawXInputListInputDevicesReply extends RawXInputReply {
  @CARD8()
  public final int nDevices;

  @PAD8 (23)
  private static final int pad = 0;

  @NotNull
  @OBJECT_ARRAY(value = "that.nDevices")
  public final RawDEVICEINFO[] devices;

  @NotNull
  @OBJECT_ARRAY(value = "RawDEVICEINFO.getInputInfoCount(that.devices)")
  public final RawINPUTINFO[] inputInfos;

  @NotNull
  @LISTofSTR(value = "that.nDevices")
  public final RawLISTofSTR names;

  public RawXInputListInputDevicesReply(       int clientIndex,
                                        long sequence,
                                        int nDevices,
                                        @NotNull RawDEVICEINFO[] devices,
                                        @NotNull RawINPUTINFO[] inputInfos,
                                        @NotNull RawLISTofSTR names) {
    super(clientIndex, sequence);
    // The stored count is the value RawUtil.isCARD8 returns for nDevices, which goes with the
    // field's CARD8 annotation.
    this.nDevices = RawUtil.isCARD8(nDevices);
    this.devices = devices;
    this.inputInfos = inputInfos;
    this.names = names;
  }

  @Override
  public XInputOpCode getMinorOpCode() {
    return XInputOpCode.XInputListInputDevices;
  }

  @Override
  public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
    t.decimal("n-devices", nDevices);
    // input infos of all devices are stored consecutively, nClasses per device
    int inputInfoIndex = 0;
    // Labels count from 1 while array indices use i-1; the loop bound is devices.length, not
    // nDevices, and names.strings must have at least as many entries as devices.
    for (int i=1; i<=devices.length; i++) {
      RawDEVICEINFO device = devices[i-1];
      t.label("-- Device " + i +" --");
      device.debugString(t);
      t.description("name", names.strings[i-1]);
      // Example: if device 1 has nClasses 2 and device 2 has nClasses 1, device 1 prints
      // inputInfos[0] and [1] and device 2 prints inputInfos[2]. inputInfos must therefore hold at
      // least the sum of all nClasses, or the index runs past its end.
      for (int j = 1; j <= device.nClasses; j++) {
        t.label("-- Class " + j + " --");
        inputInfos[inputInfoIndex].debugString(t);
        inputInfoIndex++;
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawXInputListInputDevicesReply that = (RawXInputListInputDevicesReply) o;

    if (nDevices != that.nDevices) return false;
    //noinspection SimplifiableIfStatement
    if (!names.equals(that.names)) return false;
    if (!Arrays.equals(devices, that.devices)) return false;
    return Arrays.equals(inputInfos, that.inputInfos);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + nDevices;
    result = 31 * result + Arrays.hashCode(devices);
    result = 31 * result + Arrays.hashCode(inputInfos);
    result = 31 * result + names.hashCode();
    return result;
  }
}
