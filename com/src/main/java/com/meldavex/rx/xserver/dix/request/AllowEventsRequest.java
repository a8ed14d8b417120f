/*
 * Handles AllowEvents. The mode must be a known AllowEventsMode and the timestamp must validate.
 * Each mode is then mapped to a device from the global input info and to a DeviceState, and
 * inputInfo.allowSome applies that state for this client at the given time.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawAllowEventsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.DeviceState;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.AllowEventsMode;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;

import org.jetbrains.annotations.NotNull;

public class AllowEventsRequest extends Request<RawAllowEventsRequest>
{
  @NotNull private final TIMESTAMP timestamp;

  public AllowEventsRequest(Client client, @NotNull RawAllowEventsRequest r)
  {
    super(client, r);
    timestamp = new TIMESTAMP(this,r.timestamp);
  }

  @Override
  public void runRequest() throws ErrorException
  {
    // The mode is checked before the timestamp, so an unknown mode is reported first.
    AllowEventsMode eMode = verifyEnum(AllowEventsMode.class, raw.mode, "Invalid mode");
    TimeStamp stamp = timestamp.validate();

    InputInfo inputInfo = client.getXserver().getGlobals().getInputInfo();
    DeviceInt device;
    DeviceState mode;
    switch (eMode)
    {
      // Replay modes map to NotGrabbed, Sync modes to a freeze-next-event state and Async modes to
      // a thawed state; the device is the pointer or keyboard the mode names.
      case ReplayPointer:
        device = inputInfo.getPointer();
        mode = DeviceState.NotGrabbed;
        break;

      case SyncPointer:
        device = inputInfo.getPointer();
        mode = DeviceState.FreezeNextEvent;
        break;

      case AsyncPointer:
        device = inputInfo.getPointer();
        mode = DeviceState.Thawed;
        break;

      case ReplayKeyboard:
        device = inputInfo.getKeyboard();
        mode = DeviceState.NotGrabbed;
        break;

      case SyncKeyboard:
        device = inputInfo.getKeyboard();
        mode = DeviceState.FreezeNextEvent;
        break;

      case AsyncKeyboard:
        device = inputInfo.getKeyboard();
        mode = DeviceState.Thawed;
        break;

      // Both-device modes pass the keyboard as the device and carry the both-device meaning in
      // FreezeBothNextEvent and ThawedBoth.
      case SyncBoth:
        device = inputInfo.getKeyboard();
        mode = DeviceState.FreezeBothNextEvent;
        break;

      // default shares the AsyncBoth branch so device and mode are always assigned; verifyEnum has
      // already checked the value.
      default:
      case AsyncBoth:
        device = inputInfo.getKeyboard();
        mode = DeviceState.ThawedBoth;
        break;
    }
    inputInfo.allowSome(client, stamp, device, mode);
  }
}
