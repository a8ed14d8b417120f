/*
 * Base for the compact summary view of connection settings. It binds a user-name text field to the
 * bean's USER property, gated by the editable flag. Each subclass supplies the dialog that opens
 * the full settings presentation of the matching type.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.ConnectionSettings;

public abstract class SummaryPresentation<
    ConnectionSettingsType extends ConnectionSettings,
    PresentationType extends ConnectionSettingsPresentation<ConnectionSettingsType>
> {

    private final TextField user;

    public SummaryPresentation(Bean<ConnectionSettingsType> bean, Value<Boolean> editable) {
        user = TextField.create(
                bean.getMutableProperty(ConnectionSettings.USER),
                editable
        );
    }

    public TextField getUser() {
        return user;
    }

    /**
     * The PresentationType parameter ties the advanced dialog to the presentation class for these
     * settings.
     */
    public abstract DialogComponent<PresentationType> getAdvancedDialog();
}
