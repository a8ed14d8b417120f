/*
 * Opens the color-scheme editor as a dialog. It keeps the inputs needed for a
 * ColorDialogPresentation and passes them on when the base class asks for a presentation. It also
 * passes its own close command, so closing from inside the editor closes this dialog.
 */
package com.meldavex.rx.xmanager.present.color;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.color.ColorSchemesModel;
import com.meldavex.rx.xmanager.model.prefs.ColorPreferences;

public class ColorSchemesDialogComponent extends AbstractDialogComponent<ColorDialogPresentation>
{
    private final TaskExecutors executors;
    private final Bean<ColorSchemesModel> colorSchemesModel;
    private final Bean<ColorPreferences> preferences;
    private final Value<Boolean> enabled;

    public ColorSchemesDialogComponent(TaskExecutors executors, Bean<ColorSchemesModel> colorSchemesModel, Bean<ColorPreferences> preferences, Value<Boolean> enabled)
    {
        // The same enabled value is given to the base class and, through createPresentation, to
        // the editor presentation.
        super(enabled);
        this.executors = executors;
        this.colorSchemesModel = colorSchemesModel;
        this.preferences = preferences;
        this.enabled = enabled;
    }

    @Override
    protected ColorDialogPresentation createPresentation()
    {
        // Each call builds a fresh ColorDialogPresentation from the stored inputs and the base
        // class's close command.
        return new ColorDialogPresentation(executors, getCloseCommand(), colorSchemesModel, preferences, enabled);
    }
}
