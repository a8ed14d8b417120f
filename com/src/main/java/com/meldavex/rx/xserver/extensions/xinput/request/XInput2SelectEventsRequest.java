/*
 * Handles an XInput2 event-selection request for one window. runRequest first validates the window
 * and every per-device mask in the request. It then applies all masks to a copy of the client's
 * current registrations on that window and installs the copy in one call. Because validation
 * finishes before anything is written, one bad mask leaves the window's registrations unchanged.
 * TouchBegin selections are compared with other clients' existing TouchBegin registrations, which
 * findAllRegistrations collects through searchForReg, and devicesOverlap decides whether two
 * device selectors conflict.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_EVENT_MASK;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2SelectEventsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.InputClient;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.extensions.xinput.structures.XInput2Registration;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class XInput2SelectEventsRequest extends XInputExtensionRequest<RawXInput2SelectEventsRequest> {


    /**
     * Wraps the request's window XID; it is built in the constructor but only validated when
     * runRequest calls validate.
     */
    @NotNull
    private final WINDOW wid;

    public XInput2SelectEventsRequest(Client client, @NotNull RawXInput2SelectEventsRequest rr) {
        super(client, rr);
        wid = new WINDOW(this, rr.window);
    }


    @Override
    public void runRequest() throws ErrorException {
        // The window is resolved before any mask is examined, so a bad window id is reported ahead
        // of any mask error.
        Window pWin = wid.validate();
        // An empty request is a BadValue whose value is the mask count, here 0.
        if (raw.numDeviceMasks == 0) {
            throw new ErrorException("At least one device event mask must be specified", ErrorCode.BadValue, raw.numDeviceMasks);
        }

        for (RawXI_EVENT_MASK deviceMask : raw.deviceMasks) {
            // Rejects masks whose lowest set bit is the Reserved code or whose highest set bit is
            // past the last known event code.
            validateXI2EventMask(deviceMask.mask);

            // Device ID 0 is the all-devices selector, so HierarchyChanged may appear only in a
            // mask addressed to device 0.
            if (deviceMask.mask.isBitSet(XInput2EventCode.HierarchyChanged) && !deviceMask.deviceID.isAllDevices()) {
                throw new ErrorException("Hierarchy events are only applicable on deviceID AllDevices", ErrorCode.BadValue, deviceMask.deviceID.deviceID);
            }

            if (deviceMask.mask.isAnyBitSet(XInput2EventCode.RAW_EVENTS) && !pWin.isRoot()) {
                throw new ErrorException("Raw events may only be selected for root windows", ErrorCode.BadValue, raw.window.xid);
            }

            // Any touch bit requires a negotiated version of at least 2.2, and Begin, Update and
            // End must then all be set.
            if (deviceMask.mask.isAnyBitSet(XInput2EventCode.TOUCH_EVENTS)) {
                validateNegotiatedVersion(2, 2);
                // ordinalIfMissing gives -1 for a set bit and the code's ordinal for a clear one,
                // so the maximum is -1 only when all three are set. Example: with Begin and End
                // set, the result is TouchUpdate's ordinal, which becomes the error value.
                int missingOrdinal = ordinalIfMissing(deviceMask.mask, XInput2EventCode.TouchBegin);
                missingOrdinal = Math.max(missingOrdinal, ordinalIfMissing(deviceMask.mask, XInput2EventCode.TouchUpdate));
                missingOrdinal = Math.max(missingOrdinal, ordinalIfMissing(deviceMask.mask, XInput2EventCode.TouchEnd));
                if (missingOrdinal >= 0) {
                    throw new ErrorException("All Touch Begin/Update/End events must be selected as a group", ErrorCode.BadValue, missingOrdinal);
                }
            }

            // Only another client's TouchBegin registration can conflict, so a client may reselect
            // touch on devices it already holds.
            if (deviceMask.mask.isBitSet(XInput2EventCode.TouchBegin)) {
                List<XInput2Registration> registrations = findAllRegistrations(pWin, XInput2EventCode.TouchBegin);
                for (XInput2Registration registration : registrations) {
                    if (registration.clientIndex != client.getClientIndex()) {
                        if (devicesOverlap(deviceMask.deviceID.deviceID, registration.deviceID)) {
                            throw new ErrorException("Touch event selections cannot overlap", ErrorCode.BadAccess);
                        }
                    }
                }
            }

            // Device IDs 0 and 1 are the "all devices" and "all master devices" selectors
            int deviceID = deviceMask.deviceID.deviceID;
            // IDs 0 and 1 skip the lookup. Any other ID must be at most 20 and known to the input
            // info. Example: ID 5 passes only when findDevice returns a device for 5, and ID 21
            // always fails with XI_BadDevice.
            if (deviceID != 0
                    && deviceID != 1)
                if (deviceID > 20
                        || client.getXserver().getGlobals().getInputInfo().findDevice((byte) deviceMask.deviceID.deviceID) == null) {
                    throw new ErrorException("The device ID is invalid", ErrorCode.XI_BadDevice, deviceID);
                }
        }


        // All input is good -- lets do the request
        IWindowEventRegistrationsWriter temp = new WindowEventRegistrations();
        // Staging edits on a copy of the client's current registrations keeps selections for
        // devices this request does not name, and changeEventMask below receives the finished set.
        temp.copy(pWin.eventMaskForClient(client));

        for (RawXI_EVENT_MASK deviceMask : raw.deviceMasks) {
            // A mask length of zero removes this device's XI2 selection entirely; any other length
            // replaces it with the mask's events.
            if (deviceMask.maskLen == 0)
                temp.xi2Delete(deviceMask.deviceID.deviceID);
            else
                temp.xi2Update(deviceMask.deviceID.deviceID, deviceMask.getXIEventMask());
        }

        pWin.changeEventMask(client, temp);

    }

    /**
     * Collects a client-index and device-ID pair for each device that has the given event
     * selected, first from the registrations stored on the window for its owning client, then from
     * each other client. Despite the parameter name, any event code can be searched.
     */
    private List<XInput2Registration> findAllRegistrations(Window pWin, XInput2EventCode XI_TOUCHBEGIN) {
        List<XInput2Registration> result = new ArrayList<>();
        IWindowEventRegistrations registrations = pWin.getEventMask();
        searchForReg(result, pWin.getClient().getClientIndex(), registrations, XI_TOUCHBEGIN);
        for (InputClient other : pWin.getOtherClients()) {
            registrations = other.getMask();
            searchForReg(result, other.getClientIndex(), registrations, XI_TOUCHBEGIN);
        }
        return result;
    }

    private void searchForReg(List<XInput2Registration> result, int clientIndex, IWindowEventRegistrations registrations,
                              XInput2EventCode searchEvent) {
        // Scans device IDs 0 through 20 inclusive, the same upper bound that runRequest accepts
        // for a device ID.
        for (int deviceID = 0; deviceID <= 20; deviceID++) {
            Set<XInput2EventCode> xi2Registrations = registrations.getXI2(deviceID);
            if (xi2Registrations.contains(searchEvent)) {
                result.add(new XInput2Registration(clientIndex, deviceID));
            }
        }
    }

    /**
     * Checks only the lowest and highest set bits. A lowest bit equal to Reserved's ordinal, or a
     * highest bit at or above the number of XInput2EventCode values, raises BadValue carrying that
     * ordinal.
     */
    public static void validateXI2EventMask(RawSETofNUMBER_MASK mask) throws ErrorException {
        int ordinal = mask.firstOrdinal();
        if (ordinal == XInput2EventCode.Reserved.ordinal()) {
            throw getMaskBitError(ordinal);
        }
        ordinal = mask.lastOrdinal();
        if (ordinal >= XInput2EventCode.values().length) {
            throw getMaskBitError(ordinal);
        }
    }

    /**
     * ID 0 overlaps every device, equal IDs overlap, and ID 1 overlaps any master device. Example:
     * (1, 3) is true when device 3 is a master, and (2, 3) is false.
     */
    private boolean devicesOverlap(int deviceA, int deviceB) {
        boolean result;
        if (deviceA == 0 || deviceB == 0) {
            result = true;
        } else {
            if (deviceA == deviceB) {
                result = true;
            } else {
                if (deviceA == 1 && isMasterDevice(deviceB)
                 || (deviceB == 1 && isMasterDevice(deviceA))) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    private boolean isMasterDevice(int deviceID) {
        return getExtension().isMasterDevice(deviceID);
    }

    /**
     * Returns -1 when the event's bit is set, otherwise the event's ordinal, so runRequest can
     * keep a running maximum.
     */
    private int ordinalIfMissing(RawSETofNUMBER_MASK mask, XInput2EventCode value) {
        return mask.isBitSet(value) ? -1 : value.ordinal();
    }

    private static ErrorException getMaskBitError(int ordinal) {
        return new ErrorException("An invalid event mask bit is set", ErrorCode.BadValue, ordinal);
    }
}
