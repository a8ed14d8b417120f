/*
 * Sets up the inherited request/response command table for logon commands: three column headers
 * from the shared resources, their help keys in the same order, and true as the last superclass
 * argument. After construction it adds a help key for the commands frame and enables help on the
 * table header.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.CommandListPresentation;

public class LogonResponsePanel extends RequestResponsePanel {

   public LogonResponsePanel(final CommandListPresentation presentation) {
      super(presentation,
            new String[] {
                  resources.getString("XClientsP_CommandsG_COLUMN_CommandPrompt"),
                  resources.getString("XClientsP_CommandsG_COLUMN_CommandResponse"),
                  resources.getString("XClientsP_CommandsG_COLUMN_CommandOptional") },
            new String[] {
                  "XManager.Client.LoginPromptExpression",
                  "XManager.Client.PromptResponse",
                  "XManager.Client.PromptOptional" },
            true);

      HelpTipManager helpTipMgr = HelpTipManager.getInstance();
      helpTipMgr.setComponentHelpKey(commandsFrame, "XManager.Client.LoginCommands");
      helpTipMgr.setTableHeaderHelpEnabled(commandTable.getTableHeader(), true);
   }

}
