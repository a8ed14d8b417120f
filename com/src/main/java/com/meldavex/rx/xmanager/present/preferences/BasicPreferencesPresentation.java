package com.meldavex.rx.xmanager.present.preferences;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.prefs.HelpPreferences;
import com.meldavex.rx.xmanager.model.prefs.PreferredHelpLocation;
import com.meldavex.rx.xmanager.model.prefs.PreferredLanguage;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;

/**
 * Presentation layer class for the Preferences dialog.
 *
 */
public class BasicPreferencesPresentation extends AbstractDialogPresentation {
    /**
     * Wildcard type so subclasses can pass a more specific preferences bean.
     */
    protected final Bean<? extends BasicPreferences> preferences;

    protected final CheckComponent autoHideTasksCheckBox;
    protected final NumericField autoHideDelayField;
    protected final CheckComponent autoEmptyTrashCheckBox;
    protected final ComboComponent<PreferredLanguage> preferredLanguageCombo;
    protected final ComboComponent<PreferredHelpLocation> preferredHelpLocationCombo;
    protected final Command<Void> closeCommand;

    /**
     * Construct a new set of preferences.
     *
     * @param preferences Bean representing the preferences properties as a bean.
     * @param closeCommand Command used to close the dialog using the prefs dialog component.
     */
    public BasicPreferencesPresentation(final Bean<? extends BasicPreferences> preferences,
            final Command<Void> closeCommand) {
        // A NullUserPromptManager is passed, so this dialog gets no real prompt manager of its
        // own.
        super(new NullUserPromptManager());

        this.preferences = preferences;

        // Each control is bound to a mutable property of the preferences bean rather than holding
        // its own copy of the value.
        autoEmptyTrashCheckBox =
                CheckComponent.create(preferences.getMutableProperty(XManagerPreferences.AUTO_EMPTY_TRASH));
        // The language and help-location settings sit one level down, under HELP_PREFERENCES.
        // Every enum value is offered as a choice.
        preferredLanguageCombo = ComboComponent.create(
                preferences.getMutableProperty(XManagerPreferences.HELP_PREFERENCES,
                HelpPreferences.PREFERRED_LANGUAGE),
                PreferredLanguage.values());
        preferredHelpLocationCombo = ComboComponent.create(
                preferences.getMutableProperty(XManagerPreferences.HELP_PREFERENCES,
                HelpPreferences.PREFERRED_HELP_LOCATION),
                PreferredHelpLocation.values());
        // No range limit is applied to the delay here.
        autoHideDelayField = NumericField.create(preferences.getMutableProperty(XManagerPreferences.AUTO_HIDE_DELAY));
        autoHideTasksCheckBox = CheckComponent.create(preferences.getMutableProperty(XManagerPreferences.AUTO_HIDE_TASKS));

        // The close command comes from the owning dialog component; getCloseCommand hands it back
        // unchanged.
        this.closeCommand = closeCommand;
    }

    /**
     * Returns the preferences bean.
     * @return The preferences bean.
     */
    public Bean<? extends BasicPreferences> getPreferences() {
        return preferences;
    }

    /**
     * Returns a checkbox to enable or disable the tasks auto-hide behavior.
     * @return Checkbox to enable or disable the tasks auto-hide behavior.
     */
    public CheckComponent getAutoHideTasksCheckBox() {
        return autoHideTasksCheckBox;
    }

    /**
     * Returns the NumericField for configuring the auto-hide delay.
     * @return NumericField for configuring the auto-hide delay.
     */
    public NumericField getAutoHideDelayField() {
        return autoHideDelayField;
    }

    /**
     * Returns a checkbox to enable or disable the auto-empty trash behavior.
     * @return Checkbox to enable or disable the auto-empty trash behavior.
     */
    public CheckComponent getAutoEmptyTrashCheckBox() {
        return autoEmptyTrashCheckBox;
    }

    /**
     * Returns the PreferredLanguage dropdown list.
     * @return the PreferredLanguage dropdown list.
     */
    public ComboComponent<PreferredLanguage> getPreferredLanguageCombo() {
        return preferredLanguageCombo;
    }

    /**
     * Returns the PreferredHelpLocation dropdown list.
     * @return The PreferredHelpLocation dropdown list.
     */
    public ComboComponent<PreferredHelpLocation> getPreferredHelpCombo() {
        return preferredHelpLocationCombo;
    }

    @Override
    public Command<?> getCloseCommand() {
        return closeCommand;
    }
}
