/*
 * Dialog component for editing a Windows configuration. It is enabled only when the outer enabled
 * flag is true and the configuration bean holds a value, and it builds the presentation from the
 * configuration present at that moment.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xadmin.model.WindowsConfiguration;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

public class WindowsConfigDialogComponent extends AbstractDialogComponent<WindowsConfigPresentation> {

    private final Bean<WindowsConfiguration> configuration;
    private final Bean<AuthorizationPanePreferences> preferences;

    public WindowsConfigDialogComponent(final Bean<WindowsConfiguration> configuration,
                                        final Bean<AuthorizationPanePreferences> preferences,
                                        final Value<Boolean> enabled) {
        // The presentation dereferences the configuration straight away, so opening depends on
        // this not-null condition.
        super(Expression.<Boolean>and(enabled, Expression.isNotNull(configuration)));

        this.configuration = configuration;
        this.preferences = preferences;
    }

    @Override
    protected WindowsConfigPresentation createPresentation() {
        // Unwraps the configuration now, so later changes to the bean's value don't reach an open
        // presentation.
        return new WindowsConfigPresentation(configuration.getValue(), preferences, getCloseCommand());
    }
}
