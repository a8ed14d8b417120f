/*
 * Decides whether a proposed device grab may be activated for a client, and activates it if so.
 * calcReplyStatus runs its checks in order: a grab held by another client, whether the grab and
 * confine-to windows are viewable, device freezing, then the request time. The first failing check
 * sets the status. attemptGrab changes cursor and device state only on GrabSuccess.
 */
package com.meldavex.rx.xserver.dix.grab.device;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.grab.GrabReplyStatus;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;

import org.jetbrains.annotations.NotNull;

/**
 * A proposal to perform a device grab if possible, failing that - a reason why this is not possible
 */
public class DeviceGrabProposal {
    @NotNull
    private final Client client;
    @NotNull
    private final DeviceInt device;
    @NotNull
    private final Grab proposedGrab;
    @NotNull
    private final TimeStamp requestTime;

    public DeviceGrabProposal(@NotNull Client client, @NotNull DeviceInt device, @NotNull Grab proposedGrab, @NotNull TimeStamp requestTime) {
        this.client = client;
        this.device = device;
        this.proposedGrab = proposedGrab;
        this.requestTime = requestTime;
    }

    /**
     * @return the reason that the grab failed, or {@link GrabReplyStatus#GrabSuccess} if it succeeded
     */
    public GrabReplyStatus attemptGrab() {
        Window pWin = proposedGrab.getWindow();

        final GrabReplyStatus status = calcReplyStatus(pWin, proposedGrab.getConfineTo());

        if (status == GrabReplyStatus.GrabSuccess) {
            // Grab succeeded
            if (device.getGrab() != null && (device.getGrab().getConfineTo() != null) && (proposedGrab.getConfineTo() == null)) {
                client.getXserver().getSprite().confineCursorToWindow(pWin.getScreen().getRootWindow(), false, false);
            }
            device.activateGrab(proposedGrab, requestTime, false);
        }
        return status;
    }

    @NotNull private GrabReplyStatus calcReplyStatus(@NotNull Window pWin, Window confineTo) {
        GrabReplyStatus result;
        TimeStamp serverTime = client.getXserver().getGlobals().getCurrentTime();

        // Checked first, so another client's grab reports AlreadyGrabbed even when the window is
        // not viewable.
        if (device.isGrabbedByClientOtherThan(client)) {
            result = GrabReplyStatus.AlreadyGrabbed;
        } else if (pWin.isMappedAndRealized() && isRealizedAndOverlapsRoot(confineTo)) {
            // Freezing blocks the grab only when the device has another grab whose client index
            // differs from the caller's.
            if (device.isFrozen() && device.hasOtherGrab() && !client.hasSameClientIndex(device.getOther())) {
                result = GrabReplyStatus.GrabFrozen;
            } else if (requestTime.compareRelativeTo(serverTime) != 1 && requestTime.compareRelativeTo(device.getGrabTime()) != -1) {
                result = GrabReplyStatus.GrabSuccess;
            } else {
                result = GrabReplyStatus.GrabInvalidTime;
            }
        } else {
            result = GrabReplyStatus.GrabNotViewable;
        }
        return result;
    }

    /**
     * Null means no confinement. Otherwise the window must be mapped and realized, and its border
     * region must intersect the root's, so a window wholly off screen fails.
     */
    private boolean isRealizedAndOverlapsRoot(Window confineTo) {
        boolean result;
        if (confineTo == null) {
            result = true;
        } else {
            if (confineTo.isMappedAndRealized()) {
                Window root = confineTo.getScreen().getRootWindow();
                RegionWriter region = RegionUtil.intersect(root.getBorderSize(), confineTo.getBorderSize());
                result = region.isNotEmpty();
            } else {
                result = false;
            }
        }
        return result;
    }
}
