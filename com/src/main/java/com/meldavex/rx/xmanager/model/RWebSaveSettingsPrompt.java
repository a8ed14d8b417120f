/*
 * An OK/Cancel prompt with one bindable boolean, saveSettings, exposed as SAVE_SETTINGS and
 * starting false.
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

/**
 * Prompt for saving RWeb settings
 *
 */
public class RWebSaveSettingsPrompt extends UserPrompt {
    public static final Property<RWebSaveSettingsPrompt,Boolean> SAVE_SETTINGS = Property.get(RWebSaveSettingsPrompt.class, Boolean.class, "saveSettings");

    private boolean saveSettings = false;

    public RWebSaveSettingsPrompt() {
        super(new PromptResult[] {PromptResult.OK, PromptResult.CANCEL});
    }

    public final boolean isSaveSettings() {
        return saveSettings;
    }

    public final void setSaveSettings(boolean saveSettings) {
        // The guard keeps listeners from getting events for unchanged values; the old value is
        // saved in temp before the overwrite so the event carries both values.
        if (this.saveSettings != saveSettings) {
            boolean temp = this.saveSettings;
            this.saveSettings = saveSettings;
            firePropertyChange(SAVE_SETTINGS, temp, this.saveSettings);
        }
    }
}
