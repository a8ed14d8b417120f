/*
 * Stores a property on a window and triggers follow-up actions tied to particular property atoms.
 * runRequest validates the mode, window, property and type atoms, and format. It checks
 * compatibility with any existing property unless the mode is Replace. The raw request can mark
 * the session for artificial close or the client as a session client. After the property is
 * written, a top client window updates its transient-for link or its presentation title, size
 * constraints or icons. The property may also start a clipboard selection request or be passed on
 * as incremental clipboard data.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.identifiable.definition.XSelectionType;
import com.meldavex.rx.xserver.clientconnector.datatypes.PropertyTools;
import com.meldavex.rx.xserver.clientconnector.request.RawChangePropertyRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

public class ChangePropertyRequest extends Request<RawChangePropertyRequest> {
    private final WINDOW windowID;
    private final ATOM propertyAtom;
    private final ATOM typeAtom;

    public ChangePropertyRequest(Client client, RawChangePropertyRequest r) {
        super(client, r);
        windowID = new WINDOW(this, r.windowID);
        propertyAtom = new ATOM(this, r.propertyAtom, Optional.NOTOPTIONAL);
        typeAtom = new ATOM(this, r.typeAtom, Optional.NOTOPTIONAL);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validate parameters
        PropertyMode mode = verifyEnum(PropertyMode.class, raw.mode & Mask.BYTE_MASK, "Bad mode");
        Window window = windowID.validate();
        Atom aProp = propertyAtom.validateNotOptional();
        Atom aType = typeAtom.validateNotOptional();
        DataFormat format = PropertyTools.validateFormat(raw.rawFormat);
        // Processing
        if (mode != PropertyMode.Replace) {
            // Other modes merge with the stored value, so the existing property's format and type
            // must agree with the new ones.
            PropertyTools.validateCompatibleFormatAndType(window.findProperty(aProp), format, aType);
        }
        IAtomFactory atomFactory = client.getXserver().getGlobals().getAtomFactory();
        // These session flags are set before the property is written, so they stay set even if the
        // write fails.
        if (raw.isSolarisCDEShutdownRequest(atomFactory)) {
            client.getXserver().setCloseXSessionArtificially(true);
        }
        if (raw.isIndicatingGnomeSessionClient(atomFactory)) {
            client.setSessionClient(true);
        }
        window.changeWindowProperty(aProp, aType, format, mode, raw.data, true);
        if (window.isTopClientWindow()) {
            Window top = window.getTopWindow();
            // Each case reads the property as just written by changeWindowProperty.
            switch(aProp.getKey()) {
                case 68: // transient-for hint
                    WindowID transientForID = null;
                    Atom windowAtom = atomFactory.getAtom(33);
                    Property transientForProperty = window.findProperty(aProp);
                    // transientForID stays null unless the stored property exists, has the type of
                    // atom 33 and uses format 32.
                    if (transientForProperty != null && transientForProperty.getType() == windowAtom && transientForProperty.getFormat() == DataFormat.Format32) {
                        int[] value = (int[]) transientForProperty.getData();
                        if (value.length == 1) { // only a single window ID is accepted
                            transientForID = new WindowID(((int[]) transientForProperty.getData())[0]);
                        }
                    }

                    // A null is passed whenever the checks above fail, including when the data
                    // holds more than one ID.
                    window.setTransientForWindow(transientForID);
                    break;

                // Only the top window's presentation is updated, not the window that received the
                // property.
                case 39:
                case 159:
                    top.getDDXWindow().getPresentation().setTitle();
                    break;
                case 40:
                    top.getDDXWindow().getPresentation().constrainSize();
                    break;
                case 35:
                case 140:
                    top.getDDXWindow().getPresentation().setIcons();
                    break;
                default:
                    break;
            }
        }
        // check whether is selection
        XSelectionType xSelType = client.getXserver().getSettings().getBoundClipboardSelection();
        // The clipboard-bound selection atom is looked up by the name of the configured selection
        // type.
        Atom selectionAtomTiedToClipboard = atomFactory.getDefinedAtomByValue(xSelType.toString());

        // Writing the clipboard-bound selection property starts a new selection request.
        if (aProp.getKey() == selectionAtomTiedToClipboard.getKey()) { //clipboard is being set
            client.getXserver().getClipboardManager().initiateSelectionRequest();

        } else if (aProp.getKey() == 117 && aType.getKey() != 118 && client.getXserver().getClipboardManager().isIncrementalMode()) {
            Property property = window.findProperty(aProp);
            // The property was written above by changeWindowProperty, so it is expected to be
            // found.
            assert property != null;
            client.getXserver().getClipboardManager().handleClipboardData(window,property);

        }
    }
}
