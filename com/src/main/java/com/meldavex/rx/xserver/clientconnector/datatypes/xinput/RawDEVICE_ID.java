/*
 * Wraps one 16-bit device id and gives it value semantics, with two reserved ids that name groups
 * of devices instead of a single one. The constructor passes the id through RawUtil.isCARD16
 * before storing it. Equality and hashing use only the id. debugString prints either reserved id
 * by name and any other id as a decimal.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

@DataTypeProtocol
public class RawDEVICE_ID {

    @CARD16
    public final int deviceID;


    public RawDEVICE_ID(int deviceID) {
        this.deviceID = RawUtil.isCARD16(deviceID);
    }

    /**
     * The reserved ids 0 and 1 are the values that isAllDevices, isMasterDevices and the
     * debugString switch test against.
     */
    public static final int ALL_DEVICES = 0;
    public static final int ALL_MASTER_DEVICES = 1;

    public boolean isAllDevices() {
        return deviceID == ALL_DEVICES;
    }

    public boolean isMasterDevices() {
        return deviceID == ALL_MASTER_DEVICES;
    }


    public void debugString(ProtocolDebugBuilder t, String label) {
        switch (deviceID) {
            case ALL_DEVICES:
                t.description(label, "AllDevices");
                break;
            case ALL_MASTER_DEVICES:
                t.description(label, "AllMasterDevices");
                break;
            default:
                t.decimal(label, deviceID);
        }
    }

    /**
     * Same output as the two-argument form, under the fixed label device-id.
     */
    public void debugString(ProtocolDebugBuilder t) {
        debugString(t, "device-id");
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawDEVICE_ID rawDEVICE_id = (RawDEVICE_ID) o;

        if (deviceID != rawDEVICE_id.deviceID) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, so equal ids always hash alike.
        return deviceID;
    }
}
