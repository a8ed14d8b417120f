/*
 * Remaps the pointer's buttons. The map must be exactly as long as the pointer's button count, and
 * no non-zero value may appear twice. The bytes are then masked into ints and handed to the button
 * class, which can refuse the map; a refusal turns the status into Busy. A pointer MappingNotify
 * goes to all clients only when the map was applied, and the reply carries the status ordinal.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawSetPointerMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.RawSetPointerMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.structures.MappingStatus;
import com.meldavex.rx.xserver.dix.structures.MappingType;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.MappingNotifyEvent;

import org.jetbrains.annotations.NotNull;

public class SetPointerMappingRequest extends Request<RawSetPointerMappingRequest> {

    public SetPointerMappingRequest(Client client, @NotNull RawSetPointerMappingRequest raw) {
        super(client, raw);
        // raw is NotNull
    }

    @Override
    public void runRequest() throws ErrorException {
        MappingStatus status = MappingStatus.Success;

        ButtonClass buttonClass  = client.getXserver().getGlobals().getInputInfo().getPointer().getButton();
        int numButtons = buttonClass.getNumButtons();

        // A pointer with 5 buttons and a 3-entry map fails here with BadValue carrying 3.
        if (raw.lengthOfMap != numButtons)
            throw new ErrorException("Length of the map (" +
                    raw.lengthOfMap +
                    ") must match the number of buttons (" +
                    numButtons +
                    ")", ErrorCode.BadValue, raw.lengthOfMap);

        // Pairwise comparison of each non-zero entry with every later one, so zeros may repeat:
        // [1,0,0,2] passes, while [1,2,1] fails on value 1.
        for (int i=0; i<raw.lengthOfMap; ++i) {
            if (0 != raw.getMapByte(i)) {
                for (int j = i+1; j<raw.lengthOfMap; ++j) {
                    if (raw.getMapByte(i) == raw.getMapByte(j)) {
                        throw new ErrorException("No two map elements may have the same non-zero value", ErrorCode.BadValue, raw.getMapByte(i));
                    }
                }
            }
        }

        int[] intMap = new int[raw.lengthOfMap];
        for (int i=0; i<intMap.length; ++i) {
            intMap[i] = (Mask.BYTE_MASK & raw.getMapByte(i));
        }

        // A false result leaves the status Busy and suppresses the notify event.
        if (!buttonClass.didSetMap(intMap)) {
           status = MappingStatus.Busy;
        }
        else {
            MappingNotifyEvent mapChanged = new MappingNotifyEvent(MappingType.Pointer, 0, 0);
            mapChanged.sendToAllClients(getClient().getXserver());
        }
        // The ordinal of MappingStatus is what the client receives, so constant order matters.
        RawSetPointerMappingReply reply = new RawSetPointerMappingReply(client.getClientIndex(), sequenceNumber, (byte) status.ordinal());
        sendReply(reply);
    }
}
