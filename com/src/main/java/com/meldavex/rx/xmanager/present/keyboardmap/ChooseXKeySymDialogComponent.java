/*
 * Dialog component for choosing one keysym. It keeps the constructor arguments and, when asked,
 * builds a ChooseXKeySymDialogPresentation bound to them and to its own close command. The enabled
 * value goes to the superclass.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xserver.dix.device.XKeySym;

public class ChooseXKeySymDialogComponent extends AbstractDialogComponent< ChooseXKeySymDialogPresentation >
{
    public ChooseXKeySymDialogComponent( MutableValue< XKeySym > value, RXMsg actionMessage, TaskExecutors executors, Bean< KeyboardMapsPreferences > preferences, Value< Boolean > enabled )
    {
        super( enabled );
        this.value = value;
        this.actionMessage = actionMessage;
        this.executors = executors;
        this.preferences = preferences;
    }

    protected ChooseXKeySymDialogPresentation createPresentation()
    {
        // OK in this presentation writes the chosen keysym back into value.
        return new ChooseXKeySymDialogPresentation( value, actionMessage, executors, getCloseCommand(), preferences );
    }

    /**
     * Protected so that subclasses such as AddXKeySymDialogComponent can pass the same arguments
     * to a different presentation.
     */
    protected final TaskExecutors executors;
    protected final Bean<KeyboardMapsPreferences> preferences;
    protected final RXMsg actionMessage;
    protected final MutableValue<XKeySym> value;
}
