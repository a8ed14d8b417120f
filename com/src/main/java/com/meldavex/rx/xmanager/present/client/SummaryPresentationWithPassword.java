/*
 * Adds a password field to the summary presentation. Subclasses create the field against their own
 * settings property and return it from getPassword.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.ConnectionSettings;

public abstract class SummaryPresentationWithPassword<
    ConnectionSettingsType extends ConnectionSettings,
    PresentationType extends ConnectionSettingsPresentation<ConnectionSettingsType>
> extends SummaryPresentation<ConnectionSettingsType, PresentationType> {

    /**
     * Protected because only subclasses construct it.
     */
    protected SummaryPresentationWithPassword(Bean<ConnectionSettingsType> bean, Value<Boolean> editable) {
        super(bean, editable);
    }

    public abstract TextField getPassword();

}
