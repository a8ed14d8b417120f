/*
 * Advertises Motif window-manager support on the root window. initialize() creates a 1x1 InputOnly
 * window, publishes its id in _MOTIF_WM_INFO and also sets WM_ICON_SIZE. shutdown() deletes both
 * properties and destroys that window. Changes to the Motif hints property are reported as handled
 * without further work.
 */
package com.meldavex.rx.xclients.rwm.hints;

import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xclients.rwm.IWindowManager;
import com.meldavex.rx.xclients.rwm.widget.RWMWindow;
import com.meldavex.rx.xserver.clientconnector.event.RawPropertyNotifyEvent;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.dix.windowmgr.MWMInfo;
import com.meldavex.rx.xserver.dix.windowmgr.MWMInfoFlag;

import org.jetbrains.annotations.Nullable;

/**
 * Motif spec hints implementation
 */
public class MotifHintsDecorator extends BaseHintsDecorator {

    private final int rootWindowID;
    private int mwmInfoAtomID;
    private int wmIconSizeID;

    @Nullable
    private MWMInfo mwmInfoData;

    public MotifHintsDecorator(Xlib aXlib, IWindowManager aWindowManager) {
        super(aXlib, aWindowManager);
        // The root id is read at construction, so the window manager must already know its root
        // window when this decorator is built.
        rootWindowID = windowManager.getRootWindowID();
        mwmInfoAtomID = 0;
        wmIconSizeID = 0;
        mwmInfoData = null;
    }

    @Override
    public void initialize() {
        mwmInfoAtomID = xlib.internAtom("_MOTIF_WM_INFO", false);
        int windowID = xlib.createWindow(rootWindowID, 0, 0, 1, 1, 0, WindowClass.CopyFromParent.ordinal(), WindowClass.InputOnly, WindowClass.CopyFromParent.ordinal(), true);
        mwmInfoData = new MWMInfo(MWMInfoFlag.StartupCustom, windowID);

        // Replace mode overwrites any _MOTIF_WM_INFO value already present on the root.
        xlib.changeWindowProperty(rootWindowID, mwmInfoAtomID, mwmInfoAtomID, PropertyMode.Replace, mwmInfoData.asData());

        wmIconSizeID = xlib.internAtom("WM_ICON_SIZE", false);
        // The values follow the WM_ICON_SIZE layout: min width and height, max width and height,
        // then width and height increments. This allows icons from 16x16 to 256x256 in steps of 1.
        xlib.changeWindowProperty(rootWindowID, wmIconSizeID, wmIconSizeID, PropertyMode.Replace,
                new int[] { 16, 16, 256, 256, 1, 1 });
    }

    @Override
    public void shutdown() {
        // Undoes initialize(); mwmInfoData is still null if initialize() never ran, so no window is
        // destroyed then.
        xlib.deleteWindowProperty(rootWindowID, wmIconSizeID);
        xlib.deleteWindowProperty(rootWindowID, mwmInfoAtomID);
        if (mwmInfoData != null) {
            xlib.destroyWindow(mwmInfoData.getWindow());
        }
    }

    @Override
    public void manage(RWMWindow aWindow) {
    }

    @Override
	public boolean propertyNotify(RWMWindow aWindow, RawPropertyNotifyEvent aPropertyEvent) {
        boolean result = false;
		// Nothing is re-read here; returning true only marks the event as handled.
		if(aPropertyEvent.property.value == xlib.wmMotifWMHintsAtom) {
			result = true;
		}
		return result;
	}

}
