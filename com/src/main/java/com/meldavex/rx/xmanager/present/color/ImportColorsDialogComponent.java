/*
 * Opens the color-scheme import dialog. It holds the executors, the schemes model, preferences and
 * the selected-scheme value. Each time the base class asks for a presentation, it builds an
 * ImportColorsPresentation from them. It passes its own close command, so the import presentation
 * can close the dialog.
 */
package com.meldavex.rx.xmanager.present.color;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.color.ColorSchemesModel;
import com.meldavex.rx.xmanager.model.prefs.ColorPreferences;

public class ImportColorsDialogComponent extends AbstractDialogComponent<ImportColorsPresentation>
{
    private final TaskExecutors executors;
    private final Bean<ColorSchemesModel> colorSchemesModel;
    /**
     * The selection's selected-element value, passed on unchanged so the import presentation works
     * against the scheme selected in the combo.
     */
    private final MutableValue<ColorScheme> selectedColorScheme;
    private final Bean<ColorPreferences> preferences;

    public ImportColorsDialogComponent(TaskExecutors executors, Bean<ColorSchemesModel> colorSchemesModel, MutableValue<ColorScheme> selectedColorScheme, Bean<ColorPreferences> preferences, Value<Boolean> enabled)
    {
        // The enabled value goes only to the base class; unlike the editor dialog, the
        // presentation built here does not receive it.
        super(enabled);
        this.executors = executors;
        this.colorSchemesModel = colorSchemesModel;
        this.selectedColorScheme = selectedColorScheme;
        this.preferences = preferences;
    }

    @Override
    protected ImportColorsPresentation createPresentation()
    {
        // A new ImportColorsPresentation is built for each request, using the base class's close
        // command.
        return new ImportColorsPresentation(executors, getCloseCommand(), colorSchemesModel, selectedColorScheme, preferences);
    }
}
