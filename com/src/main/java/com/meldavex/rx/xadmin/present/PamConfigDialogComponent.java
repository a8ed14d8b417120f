/*
 * Opens the PAM configuration dialog, which is enabled only when the supplied flag is true and a
 * configuration is present. Each new presentation gets the configuration object current at that
 * moment, the shared preferences and this component's close command.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xadmin.model.PamConfiguration;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

public class PamConfigDialogComponent extends AbstractDialogComponent<PamConfigPresentation> {
    private final Bean<PamConfiguration> configuration;
    private final Bean<AuthorizationPanePreferences> preferences;

    public PamConfigDialogComponent(Bean<PamConfiguration> configuration, Bean<AuthorizationPanePreferences> preferences, Value<Boolean> enabled) {
        super(Expression.and(enabled, Expression.isNotNull(configuration)));
        this.configuration = configuration;
        this.preferences = preferences;
    }

    @Override
    protected PamConfigPresentation createPresentation() {
        // Reading the configuration here, not in the constructor, picks up the value held when the
        // dialog is opened.
        return new PamConfigPresentation(configuration.getValue(), preferences, getCloseCommand());
    }
}
