/*
 * Wraps an alarm id read from a client request and resolves it either as a fresh id for a new
 * alarm or as the existing Alarm resource it names. Both paths first check the raw id through the
 * base class with BadAlarm as the error code.
 */
package com.meldavex.rx.xserver.extensions.sync.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.sync.structures.Alarm;
import com.meldavex.rx.xserver.extensions.sync.structures.AlarmID;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;

public class ALARM extends Base29BitData {
    private final @NotNull AlarmID alarmID;


    public ALARM(Request request, final @NotNull RawALARM raw) {
        super(request, raw.xid);

        alarmID = new AlarmID(raw.xid);
    }

    /**
     * Used when a request creates an alarm: after the base check, the request must accept the
     * value as a legal new resource id before it is returned, and no lookup is done.
     */
    public @NotNull AlarmID validateNewID() throws ErrorException {
        validate29BitValue(ErrorCode.BadAlarm);
        request.assertLegalNewResource(alarmID.value());

        return alarmID;
    }


    /**
     * Validate the ALARM against the currently executing client and lookup the associated object
     * @throws ErrorException In case of a problem
     */
    public Alarm validate() throws ErrorException {
        validate29BitValue(ErrorCode.BadAlarm);
        Client client = request.getClient();
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        Alarm result = (Alarm)client.lookupIDByType(alarmID, rtm.rtAlarm);
        // A null lookup, meaning the client has no Alarm under this id, becomes BadAlarm carrying
        // the id.
        if (result == null) throw new ErrorException("Unknown ALARM resource", ErrorCode.BadAlarm, alarmID.value());
        return result;
    }

}
