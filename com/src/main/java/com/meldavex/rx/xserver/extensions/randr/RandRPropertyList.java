package com.meldavex.rx.xserver.extensions.randr;

import com.meldavex.rx.xserver.dix.structures.AbstractPropertyList;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.PropertyNotification;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation class for RandR Property list
 */
@SuppressWarnings("WeakerAccess")
public class RandRPropertyList extends AbstractPropertyList {

    @Override
    protected void sendPropertyNotifyEvent(@NotNull final Property property,
                                           final PropertyNotification notificationType) {

        //  Do nothing.  No property notify events are sent for RandR output properties.
    }

}
