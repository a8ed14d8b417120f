/*
 * Ties a property list to one window and supplies the notification hook that AbstractPropertyList
 * calls. The hook stamps the server's current time and builds a PropertyNotifyEvent from the
 * window's XID, the property name and the notification type. It then hands the event to the window
 * for delivery.
 */
package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.AbstractPropertyList;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.PropertyNotification;
import com.meldavex.rx.xserver.dix.xevent.PropertyNotifyEvent;

import org.jetbrains.annotations.NotNull;

/**
 * The properties of a window. Every change or deletion sends PropertyNotify to the clients that
 * selected PropertyChange on the window.
 */
public class PropertyList extends AbstractPropertyList {

    /**
     * Kept out of equals and hashCode, so two lists compare by their content without regard to the
     * owning window.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private final Window window;

    public PropertyList(@NotNull final Window window) {
        this.window = window;
    }

    @Override
    protected void sendPropertyNotifyEvent(@NotNull final Property property,
                                           final PropertyNotification notificationType) {
        // The time is read when the notification is sent, so each event carries the time of that
        // change.
        final int time = window.getServer().getGlobals().getCurrentTime().getTimestamp();
        window.deliverEvent(new PropertyNotifyEvent(window.getXID(), property.getPropertyName(), time, notificationType));
    }
}
