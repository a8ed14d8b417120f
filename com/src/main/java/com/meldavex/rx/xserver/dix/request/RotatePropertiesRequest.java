/*
 * Rotates a set of a window's properties by renaming them in place. Property i takes the name at
 * position (i + delta) mod n. The constructor wraps the window ID and each listed atom. runRequest
 * first validates every atom, rejects duplicates and checks that each property exists, before it
 * renames anything, so an error leaves all properties untouched. When the rotation is not a no-op,
 * each property raises a PropertyNotify NewValue event carrying its old name and is then renamed.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawRotatePropertiesRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.PropertyNotification;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.PropertyNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class RotatePropertiesRequest extends Request<RawRotatePropertiesRequest>
{
    @NotNull private final WINDOW wid;
    /**
     * One entry per listed property, in request order.
     */
    @NotNull private final ATOM[] propAtoms;

    public RotatePropertiesRequest(Client client, @NotNull RawRotatePropertiesRequest r)
    {
        super(client, r);
        this.wid = new WINDOW(this, r.wid);

        // The array is sized by nProperties and filled from r.properties in the same order.
        propAtoms = new ATOM[raw.nProperties];

        for (int i = 0; i < raw.nProperties; i++)
        {
            // NOTOPTIONAL means validateNotOptional rejects the atom rather than letting it be
            // empty.
            propAtoms[i] = new ATOM(this, r.properties[i], Optional.NOTOPTIONAL);
        }
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // The window is validated even when the list is empty, so a bad window still fails with
        // zero properties.
        Window window = wid.validate();

        // With an empty list nothing is renamed and no events are sent.
        if (raw.nProperties <= 0)
        {
            return;
        }

        Property[] windowProperties = new Property[raw.nProperties];          // The properties being rotated.
        Atom[] nameAtoms = new Atom[raw.nProperties];

        // nameAtoms[] are the object forms of the property atoms.

        for (int i = 0; i < raw.nProperties; i++)
        {
            nameAtoms[i] = propAtoms[i].validateNotOptional();

            // Each pair is compared once by raw value. For the list [A, B, A], the check fails at
            // i = 0 when j = 2.
            for (int j = i + 1; j < propAtoms.length; j++)      // Can't rotate two properties of the same name
            {
                if (propAtoms[j].getValue() == propAtoms[i].getValue())
                {
                    throw new ErrorException("This atom is in the list more than once: " + nameAtoms[i], ErrorCode.BadMatch);
                }
            }

            // A null result means the window has no property by that name, and the next check
            // turns that into BadMatch.
            windowProperties[i] = window.findProperty(nameAtoms[i]);

            if (windowProperties[i] == null)
            {
                throw new ErrorException("No property of this name is defined for the window: " + nameAtoms[i], ErrorCode.BadMatch);
            }
        }

        // With n = 3 and delta = 3 or -6, the remainder is 0, so neither events nor renames
        // happen.
        if (raw.delta % raw.nProperties != 0)       // Rotating by a multiple of the count changes nothing.
        {
            for (int i = 0; i < raw.nProperties; i++)
            {
                Property property = windowProperties[i];

                // The event uses the name the property holds before it is renamed, stamped with
                // the current server time.
                XEvent event = new PropertyNotifyEvent(
                        window.getXID(), property.getPropertyName(),
                        getClient().getXserver().getGlobals().getCurrentTime().getTimestamp(),
                        PropertyNotification.PropertyNewValue);

                window.deliverEvent(event);

                // Java's % keeps the dividend's sign. With n = 3, i = 0 and delta = -1 it gives
                // -1, which the next step turns into 2.
                int toIndex = (i + raw.delta) % raw.nProperties;

                if (toIndex < 0)
                {
                    toIndex += raw.nProperties;
                }

                // Properties are held by reference, and the targets form a permutation of the same
                // names, so no two names clash at the end. With n = 3 and delta = 1, properties 0,
                // 1 and 2 take names 1, 2 and 0.
                property.setPropertyName(nameAtoms[toIndex]);
            }
        }
    }
}
