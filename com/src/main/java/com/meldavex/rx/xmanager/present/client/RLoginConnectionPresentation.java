/*
 * Presentation for RLogin connection settings that reuses the shell connection presentation and
 * adds only RLogin-specific default restoration. Every constructor argument goes to the superclass
 * unchanged. restoreDefaults lets the superclass reset its fields first, then copies the
 * never-close-connection setting from a freshly created RloginConfigElement into the matching
 * field.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.RloginConfigElement;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.LoginCommandList;
import com.meldavex.rx.xmanager.model.client.RLoginConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class RLoginConnectionPresentation extends ShellConnectionPresentation<RLoginConnectionSettings> {
   public RLoginConnectionPresentation(TaskExecutors executors,
                                       Bean<RLoginConnectionSettings> bean,
                                       Value<Boolean> editable,
                                       Bean<ApplicationCommandList> appCommandList,
                                       Bean<ClientPanePreferences> preferences,
                                       Value<String> defaultXAuthCommand,
                                       Value<LoginCommandList> defaultLoginCommandList,
                                       Command<Void> closeCommand) {
      super(executors, bean, editable, appCommandList, preferences, defaultXAuthCommand, defaultLoginCommandList, closeCommand);
   }

   @Override
   protected void restoreDefaults() {
      // The superclass reset runs first, so the RLogin value written below is the one left in
      // place even if the superclass also sets that field.
      super.restoreDefaults();

      // A new config element is created on every call, and its isNeverCloseConnection value is
      // taken as the RLogin default.
      RloginConfigElement config = RloginConfigElement.create();
      getNeverCloseConnection().setValue(config.isNeverCloseConnection());
   }
}
