/*
 * Keeps ICCCM conventions for managed windows. Map, unmap and withdraw write the matching WM_STATE
 * onto the client window, and activate installs the active window's colormap or the default one.
 * WM_CHANGE_STATE client messages become iconify or deiconify calls on the RWMWindow. Changes to a
 * few predefined properties refresh hints, the transient-for link or cached names. delete() asks a
 * client to close itself with a WM_DELETE_WINDOW message when the client advertises that protocol.
 */
package com.meldavex.rx.xclients.rwm.hints;

import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xclients.rwm.IWindowManager;
import com.meldavex.rx.xclients.rwm.widget.RWMWindow;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawPropertyNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.PropertyNotification;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.windowmgr.WMStateState;
import com.meldavex.rx.xserver.protocol.Enumerations;

import org.jetbrains.annotations.Nullable;

/**
 * ICCCM spec hints implementation
 */
public class ICCCMHintsDecorator extends BaseHintsDecorator {

    /**
     * Interned in initialize(); clientMessage() and delete() compare against these, so initialize()
     * has to run before either is used.
     */
    private int wmChangeState;
    private int wmDeleteWindow;

    public ICCCMHintsDecorator(Xlib aXlib, IWindowManager aWindowManager) {
        super(aXlib, aWindowManager);
    }

    @Override
    public void initialize() {
        wmChangeState = xlib.internAtom("WM_CHANGE_STATE", false);
        wmDeleteWindow = xlib.internAtom("WM_DELETE_WINDOW", false);
    }

    @Override
    public void manage(RWMWindow aWindow) {}

    @Override
    public void map(RWMWindow aWindow) {
        setWMState(aWindow.getClientID(), WMStateState.Normal);
    }

    @Override
    public void unmap(RWMWindow aWindow) {
        setWMState(aWindow.getClientID(), WMStateState.Iconic);
    }

    @Override
    public void withdraw(RWMWindow aWindow) {
        setWMState(aWindow.getClientID(), WMStateState.Withdrawn);
    }

    @Override
    public void activate(@Nullable RWMWindow aWindow) {
        if (aWindow == null) {
            // A null window means nothing is active, so the default colormap is installed rather
            // than leaving the last client's colormap in place.
            xlib.installColormap(xlib.getDefaultColorMapID());
        } else {
            xlib.installColormap(aWindow.getColormapID());
        }
    }

    @Override
    public void deactivate(RWMWindow aWindow) {
    }

    @Override
    public void configure(RWMWindow aWindow, boolean moved, boolean resized, boolean restacked) {

    }

	@Override
	public boolean clientMessage(RWMWindow aWindow,	RawClientMessageEvent aClientMessage) {

		boolean result = false;	// assume ignore
		
		// Only a WM_CHANGE_STATE message in 32-bit format is handled, and the format check is what
		// makes the cast of data to int[] below valid.
		if (aClientMessage.atom.value == wmChangeState && aClientMessage.format == 32) {

			int stateValue = ((int[])aClientMessage.data)[0];
			// An unknown state value yields null here, and the message is then left unhandled.
			WMStateState state = Enumerations.verifyEnum(WMStateState.class, stateValue);

			if (state != null) {
				switch (state) {
				case Iconic: {
					aWindow.handleProgrammaticIconify(aClientMessage);
					result = true;
					break;
				}

				case Normal: {
					aWindow.handleProgrammaticDeiconify(aClientMessage);
					result = true;
					break;
				}

				// Other states, such as Withdrawn, are not acted on, so false is returned.
				default: {
					break;
				}
				}
			}
		}
		return result;
	}

	@Override
	public boolean propertyNotify(RWMWindow aWindow, RawPropertyNotifyEvent aPropertyEvent) {
		
        boolean result;
        
        // This is resolved once before the switch, but only the name cases use it. An unrecognised
        // state is not PropertyDelete, so the name is still fetched.
        PropertyNotification notification = Enumerations.verifyEnum(PropertyNotification.class, aPropertyEvent.state);
        
		// The cases use the fixed ids of X predefined atoms, which need no interning, so they can
		// be compared as constants.
		switch (aPropertyEvent.property.value) {
        case 40: { // WM_NORMAL_HINTS
        	aWindow.refreshNormalHints();
        	result = true;
        	break;
        }
        
        case 35: { // WM_HINTS
        	aWindow.refreshWMHints();
        	result = true;
        	break;
        }

		case 37: { // WM_ICON_NAME
			// On deletion the cached icon name is kept, yet the event still counts as handled.
			if (notification != PropertyNotification.PropertyDelete) {
				String name = xlib.fetchIconName(aWindow.getClientID());
				aWindow.setIconName(name);
			}
			result = true;
			break;
		}

		case 68: { // WM_TRANSIENT_FOR
			aWindow.refreshTransientForHint();
			result = true;
			break;
		}

		case 39: { // WM_NAME
			if (notification != PropertyNotification.PropertyDelete) {
				// Refresh window name
				String name = xlib.fetchName(aWindow.getClientID());
				aWindow.setWindowName(name);
			}
			result = true;
			break;
		}
        
        default: {
        	result = false;
        	break;
        }
        }
        
        return result;
	}

    @Override
    public boolean delete(RWMWindow aWindow, int serverTime) {
        boolean deleted = false;
        // The message is only sent to clients listing WM_DELETE_WINDOW in their WM_PROTOCOLS;
        // otherwise false tells the caller that nothing was sent.
        if (xlib.supportsProtocol(aWindow.getClientID(), xlib.wmProtocolsAtom, wmDeleteWindow)) {
            xlib.sendWMProtocolMessage(aWindow.getClientID(), wmDeleteWindow, serverTime);
            deleted = true;
        }
        return deleted;
    }

    // =========================================================================
    // Private
    // =========================================================================

    private void setWMState(int aWindowID, WMStateState aState) {
        // WM_STATE holds the state followed by an icon window, which is 0 here. The enum ordinal
        // is written as the state, so WMStateState's constant order must match the numeric states.
        int[] data = new int[]{ aState.ordinal(), 0 };
        xlib.changeWindowProperty(aWindowID, xlib.wmStateAtom, xlib.wmStateAtom, PropertyMode.Replace, data);
    }

}
