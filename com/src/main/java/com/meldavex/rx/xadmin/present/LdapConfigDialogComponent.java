/*
 * Dialog component that opens the LDAP settings editor; it is enabled only while the enabled flag
 * is true and a configuration is present.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xadmin.model.LdapConfiguration;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

public class LdapConfigDialogComponent extends AbstractDialogComponent<LdapConfigPresentation> {

    private final Bean<LdapConfiguration> configuration;
    private final Bean<AuthorizationPanePreferences>
            preferences;

    public LdapConfigDialogComponent(Bean<LdapConfiguration> configuration, Bean<AuthorizationPanePreferences> preferences,
                                     Value<Boolean> enabled) {
        // The not-null condition on the configuration bean is part of the enabling expression, so
        // the dialog cannot be opened without a configuration.
        super(Expression.and(enabled, Expression.isNotNull(configuration)));
        this.configuration = configuration;
        this.preferences = preferences;
    }

    @Override
    protected LdapConfigPresentation createPresentation() {
        // The configuration is read when the presentation is made, so the editor works on the
        // object held at that moment.
        return new LdapConfigPresentation(configuration.getValue(), preferences, getCloseCommand());
    }
}
