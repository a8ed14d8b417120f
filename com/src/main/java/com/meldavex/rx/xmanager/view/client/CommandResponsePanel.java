/*
 * Configures the inherited request-response table for prompt and command pairs: three column
 * headers, with help keys given in the same column order, are passed to RequestResponsePanel.
 * After super returns, it sets help on the inherited commandsFrame and the table header, then
 * binds the three column widths to saved ClientPanePreferences before running the base class's
 * bindings.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.present.client.CommandListPresentation;

public class CommandResponsePanel extends RequestResponsePanel {
    public CommandResponsePanel(CommandListPresentation pres) {
        // Header texts and help keys are parallel arrays: prompt, command, then optional.
        super(pres,
              new String[]{resources.getString("XClientsP_CommandsG_COLUMN_CommandPrompt"),
                           resources.getString("XClientsP_CommandsG_COLUMN_Command"),
                           resources.getString("XClientsP_CommandsG_COLUMN_CommandOptional")},
              new String[]{"XManager.Client.PromptExpression",
                           "XManager.Client.Command",
                           "XManager.Client.PromptOptional"},
              false);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(commandsFrame, "XManager.Client.ApplicationCommands");
        // Enables help tips on the inherited table's column headers.
        helpTipManager.setTableHeaderHelpEnabled(commandTable.getTableHeader(), true);

        bindComponents();
    }

    @Override
    protected void bindComponents() {
        // Preferences bean taken from the inherited presentation; its three properties each hold
        // one column width.
        final Bean<ClientPanePreferences>p = presentation.getPreferences();
        // Widths are passed in the same prompt, command, optional order as the headers above.
        Bindings.bindColumnWidths(commandTable,
                          p.getMutableProperty(ClientPanePreferences.COMMAND_PROMPT_WIDTH),
                          p.getMutableProperty(ClientPanePreferences.COMMAND_RESPONSE_WIDTH),
                          p.getMutableProperty(ClientPanePreferences.COMMAND_OPTIONAL_WIDTH));
        // Column widths are bound first, then the base class's own bindings run.
        super.bindComponents();
    }
}
