/*
 * Presentation for Rsh connection settings with no behaviour beyond its constructor. It passes its
 * arguments to the connection settings base class and adds Expression.TRUE between preferences and
 * defaultXAuthCommand, so that base class argument is fixed to true for every Rsh presentation.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.RshConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class RshConnectionPresentation extends ConnectionSettingsPresentation<RshConnectionSettings> {
   public RshConnectionPresentation(TaskExecutors executors,
                                    Bean<RshConnectionSettings> bean,
                                    Value<Boolean> editable,
                                    Bean<ApplicationCommandList> appCommandList,
                                    Bean<ClientPanePreferences> preferences,
                                    Value<String> defaultXAuthCommand,
                                    Command<Void> closeCommand) {
      // Expression.TRUE is a constant here, not a caller value, so this base class argument cannot
      // be switched off for Rsh.
      super(executors, bean, editable, appCommandList, preferences, Expression.TRUE, defaultXAuthCommand, closeCommand);
   }
}
