/*
 * Property list for input devices that keeps the shared list behaviour but overrides the notify
 * hook with an empty body, so property changes produce no events.
 */
package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.xserver.dix.structures.AbstractPropertyList;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.PropertyNotification;

import org.jetbrains.annotations.NotNull;

public class DevicePropertyList extends AbstractPropertyList {
    @Override
    protected void sendPropertyNotifyEvent(@NotNull Property property, PropertyNotification notificationType) {
        // device properties send no notify events
    }
}
