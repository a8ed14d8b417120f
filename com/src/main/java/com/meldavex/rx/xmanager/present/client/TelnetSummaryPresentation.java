/*
 * Compact Telnet summary. The user field comes from the base class; this class adds a password
 * field bound to the bean's PASSWORD property. It also returns the Telnet dialog component it was
 * given as the advanced dialog.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.TelnetConnectionSettings;

public class TelnetSummaryPresentation extends SummaryPresentationWithPassword<TelnetConnectionSettings, TelnetConnectionPresentation> {

    private final TextField password;
    private final DialogComponent<TelnetConnectionPresentation> advancedDialog;

    /**
     * The advanced dialog must be a TelnetConnectionDialogComponent, which guarantees it produces
     * a TelnetConnectionPresentation.
     */
    public TelnetSummaryPresentation(Bean<TelnetConnectionSettings> bean, Value<Boolean> editable,
                                     final TelnetConnectionDialogComponent advancedDialog) {
        super(bean, editable);

        password = TextField.create(bean.getMutableProperty(TelnetConnectionSettings.PASSWORD), editable);

        this.advancedDialog = advancedDialog;
    }

    public TextField getPassword() {
        return password;
    }

    public DialogComponent<TelnetConnectionPresentation> getAdvancedDialog() {
        return advancedDialog;
    }
}
