/*
 * Dialog component that builds a test-logon presentation from the shared domain model and the
 * authorization-pane preferences. The enabled value goes straight to the base class to control
 * whether the dialog is available.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xadmin.model.XAdminDomainModel;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;

public class TestLogonDialogComponent extends AbstractDialogComponent<TestLogonPresentation> {

    private final Bean<XAdminDomainModel> model;
    private final Bean<AuthorizationPanePreferences> preferences;

    public TestLogonDialogComponent(final Bean<XAdminDomainModel> model,
                                    final Bean<AuthorizationPanePreferences> preferences,
                                    final Value<Boolean> enabled) {
        super(enabled);
        this.model = model;
        this.preferences = preferences;
    }

    @Override
    protected TestLogonPresentation createPresentation() {
        // Hands the base class's close command to the presentation, which returns it from
        // getCloseCommand.
        return new TestLogonPresentation(model, preferences, getCloseCommand());
    }
}
