/*
 * Dialog component that creates a logon properties presentation over the given app model and
 * preferences beans when asked. It hands that presentation its own close command. The enabled
 * value goes unchanged to the base dialog component.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;

public class LogonPropertiesDialogComponent extends AbstractDialogComponent<LogonPropertiesPresentation> {
    private final Bean<? extends DomainLinkedAppModel> appModel;
    private final Bean<? extends BasicPreferences> preferences;

    public LogonPropertiesDialogComponent(Bean<? extends DomainLinkedAppModel> appModel, Bean<? extends BasicPreferences> preferences, Value<Boolean> enabled) {
        super(enabled);
        this.appModel = appModel;
        this.preferences = preferences;
    }

    /**
     * The same bean references are passed on, so the presentation binds its labels to them rather
     * than to copied values.
     */
    @Override
    protected LogonPropertiesPresentation createPresentation() {
        return new LogonPropertiesPresentation(
            appModel,
            preferences,
            getCloseCommand()
        );
    }
}
