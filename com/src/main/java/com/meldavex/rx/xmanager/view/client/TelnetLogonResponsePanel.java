/*
 * Telnet variant of the logon response panel that keeps the prompt, response and optional column
 * widths of the command table in the client pane preferences.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.present.client.CommandListPresentation;

public class TelnetLogonResponsePanel extends LogonResponsePanel
{
    public TelnetLogonResponsePanel(CommandListPresentation presentation)
    {
        super(presentation);
        bindComponents();
    }

    protected void bindComponents()
    {
        Bean<ClientPanePreferences> preferences = presentation.getPreferences();
        // The three width properties are given in column order and bound before the base class's
        // bindings run in super.bindComponents.
        Bindings.bindColumnWidths(commandTable,
                preferences.getMutableProperty(ClientPanePreferences.TELNET_PROMPT_WIDTH),
                preferences.getMutableProperty(ClientPanePreferences.TELNET_RESPONSE_WIDTH),
                preferences.getMutableProperty(ClientPanePreferences.TELNET_OPTIONAL_WIDTH));

        super.bindComponents();
    }
}
