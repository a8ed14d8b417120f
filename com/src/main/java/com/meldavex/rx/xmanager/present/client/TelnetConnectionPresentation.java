/*
 * Telnet settings presentation: the shell connection fields plus a numeric port field.
 * restoreDefaults first runs the shell reset, which clears the override flag and the alternate
 * login list. It then takes the port and the never-close flag from a newly created
 * TelnetConfigElement.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.TelnetConfigElement;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.LoginCommandList;
import com.meldavex.rx.xmanager.model.client.TelnetConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class TelnetConnectionPresentation extends ShellConnectionPresentation<TelnetConnectionSettings> {

    private final NumericField portField;

    public TelnetConnectionPresentation(TaskExecutors executors, Bean<TelnetConnectionSettings> bean,
                                        Value<Boolean> editable, Bean<ApplicationCommandList> appCommandList,
                                        Bean<ClientPanePreferences> preferences, Value<String> defaultXAuthCommand,
                                        Value<LoginCommandList> defaultLoginCommandList,
                                        Command<Void> closeCommand) {
        super(executors, bean, editable, appCommandList, preferences, defaultXAuthCommand,
            defaultLoginCommandList, closeCommand);

        // Binds the field to the PORT property. The 65535 argument matches the largest TCP port
        // number.
        portField = NumericField.create(
                bean.getMutableProperty(TelnetConnectionSettings.PORT),
                65535, null, editable
        );
    }

    public NumericField getPortField() {
        return portField;
    }

    /**
     * The superclass reset must run first. The Telnet-specific values are written after it.
     */
    protected void restoreDefaults() {
        super.restoreDefaults();

        // A new config element is created on each reset, and the defaults are read from it.
        final TelnetConfigElement config = TelnetConfigElement.create();

        getPortField().setValue(config.getPort());
        getNeverCloseConnection().setValue(config.isNeverCloseConnection());
    }

}
