/*
 * Creates a keysym dialog whose OK command appends the chosen keysym to a list instead of storing
 * it in the value. It reuses the parent component's fields and only swaps the presentation it
 * builds.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xserver.dix.device.XKeySym;

public class AddXKeySymDialogComponent extends ChooseXKeySymDialogComponent
{
    public AddXKeySymDialogComponent( MutableList< XKeySym > keysymList, MutableValue< XKeySym > value, RXMsg actionMessage, TaskExecutors executors, Bean< KeyboardMapsPreferences > preferences, Value< Boolean > enabled )
    {
        super( value, actionMessage, executors, preferences, enabled );
        this.keysymList = keysymList;
    }

    protected ChooseXKeySymDialogPresentation createPresentation()
    {
        // Passes this component's close command, so OK and close in the presentation dismiss this
        // dialog.
        return new AddXKeySymDialogPresentation( keysymList, actionMessage, value, executors, getCloseCommand(), preferences );
    }

    private final MutableList< XKeySym > keysymList;
}
