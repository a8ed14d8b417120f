/*
 * Handles the XInput 2 ChangeHierarchy request by walking its list of changes and turning the
 * first change of type 1 to 4 into an XI_BadDevice error. No change is applied.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXIHierarchyChangeInfo;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2ChangeHierarchyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInput2ChangeHierarchyRequest extends ExtensionRequest<XInputOpCode, RawXInput2ChangeHierarchyRequest> {

    public XInput2ChangeHierarchyRequest(Client client, @NotNull RawXInput2ChangeHierarchyRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Hierarchy changes are not supported; every known change type is rejected, unknown ones are skipped.
        for(RawXIHierarchyChangeInfo changeInfo : raw.changes) {
            // Each known type throws, so the loop stops at the first one. Entries of other types
            // before it are passed over, and an empty list returns at once.
            switch(changeInfo.type) {
                case 1: {
                    // Type 1 takes no id from the entry; the error value is the current keyboard's
                    // integer id.
                    DeviceInt device = client.getXserver().getGlobals().getInputInfo().getKeyboard();

                    throw new ErrorException("unsupported hierarchy change", ErrorCode.XI_BadDevice, device.getIntegerID());
                }

                case 2:
                    throw new ErrorException("unsupported hierarchy change", ErrorCode.XI_BadDevice, changeInfo.deviceID);

                case 3:
                    throw new ErrorException("unsupported hierarchy change", ErrorCode.XI_BadDevice, changeInfo.deviceID);

                case 4:
                    // Type 4 reports detachDeviceID rather than deviceID.
                    throw new ErrorException("unsupported hierarchy change", ErrorCode.XI_BadDevice, changeInfo.detachDeviceID);

                default:
                    break;
            }
        }
    }

}
