package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputCloseDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.InputClient;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Handles CloseDevice. After verifying the device, it releases the device grab if this client
 * holds it, and removes this client's selections and passive grabs for the device.
 */
public class XInputCloseDeviceRequest extends ExtensionRequest<XInputOpCode, RawXInputCloseDeviceRequest> {

    public XInputCloseDeviceRequest(Client client, @NotNull RawXInputCloseDeviceRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        InputInfo info = client.getXserver().getGlobals().getInputInfo();

        DeviceInt dev = InputInfo.verifyDevice(client, raw.id);
        // Grabs held by other clients are left in place.
        if (dev.isGrabbedByClient(client)) {
            dev.deactivateGrab();
        }

        // This client's selections and passive grabs for the device go from every window.
        for (IScreen screen : client.getXserver().getScreenManager().getScreens()) {
            screen.getRootWindow().walkTree(new IVisitWindow() {
                @Override
                @NotNull
                public WalkTree visit(@NotNull Window window, Object data) {
                    deleteDeviceEvents(window, dev);
                    return WalkTree.WalkChildren;
                }
            }, null);
        }
    }

    /**
     * Deletes all event listeners from the given device for the client that requested this request and also deals with
     * grabs.
     *
     * @param window window to search for events
     * @param device device to find
     */
    private void deleteDeviceEvents(@NotNull Window window, @NotNull DeviceInt device) {
        // Only entries for the requesting client lose this device's XI2 mask bits, and other
        // clients keep theirs.
        for (InputClient others : window.getOtherClients()) {
            if (client.isSameClient(others)) {
                others.getMask().xi2Delete(device.getIntegerID());
            }
        }
        // Grabs are removed after the masks are cleared, and only those for this client and
        // device.
        window.getGrabManager().deleteAllGrabsForDevice(client, device);
    }
}
