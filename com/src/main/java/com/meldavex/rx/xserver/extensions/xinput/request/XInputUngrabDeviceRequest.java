/*
 * Releases an active device grab for the XInput UngrabDevice request. The request returns quietly
 * when the device has no grab or when another client holds the grab. Only the owning client
 * reaches the timestamp check, which releases the grab when the given time lies between the grab
 * time and the current server time. No reply is sent on any path.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputUngrabDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;

import org.jetbrains.annotations.NotNull;

public class XInputUngrabDeviceRequest extends ExtensionRequest<XInputOpCode, RawXInputUngrabDeviceRequest> {
    /**
     * This is built from the raw timestamp in the constructor, but it is validated only on the
     * owner path, so a bad time never raises an error when the grab is absent or held by someone
     * else.
     */
    @NotNull
    private final TIMESTAMP time;

    public XInputUngrabDeviceRequest (Client client, @NotNull RawXInputUngrabDeviceRequest rr) {
        super (client, rr);
        time = new TIMESTAMP(this, rr.timeStamp);
    }



    @Override
    public void runRequest () throws ErrorException {
        DeviceInt dev = InputInfo.verifyDevice(client, raw.id);

        Grab grab = dev.getGrab();

        // it's not grabbed, so we are done
        if (grab == null) {
            return;
        }

        // Ownership is decided by client index, so a grab held by a different client is left as it
        // is without an error.
        if (!client.hasSameClientIndex(grab.getClient())) {
            return;
        }

        // grabbed by our client: release unless the time is later than server time or earlier than the grab time

        TimeStamp stamp = time.validate();
        TimeStamp serverTime = client.getXserver().getGlobals().getCurrentTime();
        // A stamp equal to either bound passes both tests, so a time equal to the grab time or to
        // the server time releases the grab.
        if ((stamp.compareRelativeTo(serverTime) != 1) &&
                (stamp.compareRelativeTo(dev.getGrabTime()) != -1)) {
            dev.deactivateGrab();
        }
    }
}
