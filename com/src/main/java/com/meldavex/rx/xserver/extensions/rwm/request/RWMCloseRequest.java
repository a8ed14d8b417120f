/*
 * Handles the RWM close request by first checking the caller with verifyRWMReplayOnly. It then
 * resolves the target window to its top client window. If that window's protocols property lists
 * the matching atom, it sends the window a synthetic client message asking it to close. Otherwise
 * it shuts down the client that owns the window. Output for all clients is flushed at the end.
 */
package com.meldavex.rx.xserver.extensions.rwm.request;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMCloseRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Globals;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.ClientMessageEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;

import org.jetbrains.annotations.NotNull;

@Historical
public class RWMCloseRequest extends ExtensionRequest<ReflectionWindowManagerOpCode,RawRWMCloseRequest> {
	public RWMCloseRequest(Client client, @NotNull RawRWMCloseRequest rr) {
		super(client, rr);
	}

    @Override
	public void runRequest() throws ErrorException {
		client.verifyRWMReplayOnly();
        Globals globals = client.getXserver().getGlobals();
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // A null result means no window has that id, and the request then only flushes output.
        Window window = (Window) client.lookupIDByType(new XID(raw.window.xid), rtm.rtWindow);
        if (window != null) {
			Window child = window.getTopClientWindow();
			if (child!=null) {
				boolean SupportsWM_DELETE_WINDOW = false;
                Atom wmProtoID =  globals.getAtomFactory().getDefinedAtom(96);
                Atom atomID =  globals.getAtomFactory().getDefinedAtom(4); // ATOM
                Atom wmDeleteWindowID =  globals.getAtomFactory().getDefinedAtom(95);
                // The property is read only if its type is the ATOM atom and its format is 32-bit,
                // so that its data can be cast to an int array.
                Property wmProtocols = child.findProperty(wmProtoID);
				if (wmProtocols != null && wmProtocols.getType() == atomID &&
						wmProtocols.getFormat() == DataFormat.Format32) {
                    int[] wdw = (int[]) wmProtocols.getData();
					// The scan stops at the first matching entry, so a repeated entry in the list
					// still sends only one event.
					for (int t : wdw) {
						if (t == wmDeleteWindowID.getKey()) {
							// WM_DELETE_WINDOW is supported
                            int currentTime = globals.getCurrentTime().getTimestamp();
                            // The event data holds the matched atom's key, then the current server
                            // timestamp, then three zeros.
                            XEvent evt = new ClientMessageEvent((short) 32, child.getXID(), wmProtoID.getKey(),
                                    new Integer[]{wmDeleteWindowID.getKey(),  // WM_DELETE_WINDOW
                                            currentTime, 0, 0, 0});
							// The event is flagged as one sent by a request rather than generated
							// by the server.
							evt.setSendEvent(true);
                            EventDeliveryData edd = new EventDeliveryData(evt, WindowEventRegistrations.NO_REGISTRATIONS);
                            child.deliverEventsToWindow(edd, null);
							SupportsWM_DELETE_WINDOW = true;
							break;
						}
					}
				}
				// A missing property, a wrong type or format, or no matching entry all lead here,
				// and the whole owning client is closed rather than just the window.
				if (!SupportsWM_DELETE_WINDOW) {
					child.getClient().closeDownClient();
                }
			}
		}
		// Runs whether or not a window or top client window was found.
		client.getXserver().getClientManager().flushAllOutput();
	}
}
