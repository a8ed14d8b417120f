/*
 * A preferences dialog with two combos, for help language and help location, each bound to a
 * nested property under the help preferences. Each combo offers every constant of its enum. The
 * static factory returns a private dialog component, and that component creates the presentation
 * on demand with its own close command, so closing the presentation closes the dialog.
 */
package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.javatuner.model.JavaTunerPreferences;
import com.meldavex.rx.xmanager.model.prefs.HelpPreferences;
import com.meldavex.rx.xmanager.model.prefs.PreferredHelpLocation;
import com.meldavex.rx.xmanager.model.prefs.PreferredLanguage;

public class JavaTunerPreferencesPresentation extends AbstractDialogPresentation
{
    protected final Bean<JavaTunerPreferences> preferences;
    protected final ComboComponent<PreferredLanguage> preferredLanguageCombo;
    protected final ComboComponent<PreferredHelpLocation> preferredHelpLocationCombo;
    protected final Command<Void> closeCommand;

    /**
     * Callers get a DialogComponent, not a presentation. Each creation of the presentation goes
     * through MyDialogComponent.createPresentation.
     */
    public static DialogComponent<JavaTunerPreferencesPresentation> getDialogComponent(
            Bean<JavaTunerPreferences> preferences,
            Value<Boolean> enabled)
    {
        return new MyDialogComponent(preferences, enabled);
    }

    private static class MyDialogComponent extends AbstractDialogComponent<JavaTunerPreferencesPresentation> {
        private final Bean<JavaTunerPreferences> preferences;

        private MyDialogComponent(Bean<JavaTunerPreferences> preferences, Value<Boolean> enabled) {
            super(enabled);

            this.preferences = preferences;
        }

        @Override
        protected JavaTunerPreferencesPresentation createPresentation() {
            // The component's own close command is passed down, so the presentation's getCloseCommand
            // closes this dialog.
            return new JavaTunerPreferencesPresentation(preferences, getCloseCommand());
        }
    }

    protected JavaTunerPreferencesPresentation(Bean<JavaTunerPreferences> preferences, Command<Void> closeCommand)
    {
        // A NullUserPromptManager is passed instead of an outside prompt manager; no prompt
        // manager is taken as an argument here.
        super (new NullUserPromptManager());

        this.preferences = preferences;
        this.closeCommand = closeCommand;

        // The property path is HELP_PREFERENCES, then PREFERRED_LANGUAGE. Because the property is
        // mutable, a choice in the combo is written back into the shared preferences bean.
        preferredLanguageCombo = ComboComponent.create (
            preferences.getMutableProperty (
                    JavaTunerPreferences.HELP_PREFERENCES,
                    HelpPreferences.PREFERRED_LANGUAGE),
            PreferredLanguage.values());

        // This follows the same pattern for PREFERRED_HELP_LOCATION, with all
        // PreferredHelpLocation constants as the choices.
        preferredHelpLocationCombo = ComboComponent.create (
                preferences.getMutableProperty (
                        JavaTunerPreferences.HELP_PREFERENCES,
                        HelpPreferences.PREFERRED_HELP_LOCATION),
                PreferredHelpLocation.values());
    }

    public ComboComponent<PreferredLanguage> getPreferredLanguageCombo() {
        return preferredLanguageCombo;
    }

    public ComboComponent<PreferredHelpLocation> getPreferredHelpLocationCombo() {
        return preferredHelpLocationCombo;
    }

    @Override
    public Command<?> getCloseCommand() {
        // This returns the command supplied by MyDialogComponent rather than one of its own.
        return closeCommand;
    }
}
