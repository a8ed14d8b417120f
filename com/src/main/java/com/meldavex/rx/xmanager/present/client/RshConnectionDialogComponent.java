/*
 * Dialog component that stores the inputs of an Rsh connection presentation and builds one when
 * the base class asks. The constructor keeps the references and passes only enabled to the base
 * class. Unlike the RLogin dialog, it has no default login command list. createPresentation
 * appends the base class's close command to the stored values.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.RshConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class RshConnectionDialogComponent extends AbstractDialogComponent<RshConnectionPresentation> {
   private final TaskExecutors executors;
   private final Bean<RshConnectionSettings> bean;
   private final Value<Boolean> editable;
   private final Bean<ApplicationCommandList> appCommandList;
   private final Bean<ClientPanePreferences> preferences;
   private final Value<String> defaultXAuthCommand;

   public RshConnectionDialogComponent(TaskExecutors executors,
                                       Bean<RshConnectionSettings> bean,
                                       Value<Boolean> editable,
                                       Bean<ApplicationCommandList> appCommandList,
                                       Bean<ClientPanePreferences> preferences,
                                       Value<String> defaultXAuthCommand,
                                       Value<Boolean> enabled) {
      // Only the enabled flag is handed to the base class; the other arguments are just kept for
      // createPresentation.
      super(enabled);
      this.executors = executors;
      this.bean = bean;
      this.editable = editable;
      this.appCommandList = appCommandList;
      this.preferences = preferences;
      this.defaultXAuthCommand = defaultXAuthCommand;
   }

   @Override
   protected RshConnectionPresentation createPresentation() {
      // Each call creates a new presentation over the same stored beans and values, with the base
      // class's close command passed last.
      return new RshConnectionPresentation(executors, bean, editable, appCommandList, preferences, defaultXAuthCommand, getCloseCommand());
   }
}
