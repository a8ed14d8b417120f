/*
 * Dialog component that stores every input an RLogin connection presentation needs and builds that
 * presentation when the base class asks for one. The constructor only stores references, apart
 * from the enabled flag, which goes to the base class. createPresentation forwards the stored
 * beans and values together with the base class's close command, so the presentation it returns
 * can close its own dialog.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.LoginCommandList;
import com.meldavex.rx.xmanager.model.client.RLoginConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class RLoginConnectionDialogComponent extends AbstractDialogComponent<RLoginConnectionPresentation> {
   private final TaskExecutors executors;
   private final Bean<RLoginConnectionSettings> bean;
   private final Value<Boolean> editable;
   private final Bean<ApplicationCommandList> appCommandList;
   private final Bean<ClientPanePreferences> preferences;
   private final Value<String> defaultXAuthCommand;
   private final Value<LoginCommandList> defaultLoginCommandList;

   public RLoginConnectionDialogComponent(TaskExecutors executors,
                                          Bean<RLoginConnectionSettings> bean,
                                          Value<Boolean> editable,
                                          Bean<ApplicationCommandList> appCommandList,
                                          Bean<ClientPanePreferences> preferences,
                                          Value<String> defaultXAuthCommand,
                                          Value<LoginCommandList> defaultLoginCommandList,
                                          Value<Boolean> enabled) {
      // Only enabled reaches the base class here; every other argument is just kept for
      // createPresentation and is not read in this class.
      super(enabled);
      this.executors = executors;
      this.bean = bean;
      this.editable = editable;
      this.appCommandList = appCommandList;
      this.preferences = preferences;
      this.defaultXAuthCommand = defaultXAuthCommand;
      this.defaultLoginCommandList = defaultLoginCommandList;
   }

   @Override
   protected RLoginConnectionPresentation createPresentation() {
      // Each call builds a new presentation over the same stored beans and values. The base
      // class's close command is appended last, after the default login command list, which
      // matches the presentation constructor's parameter order.
      return new RLoginConnectionPresentation(executors, bean, editable, appCommandList, preferences, defaultXAuthCommand, defaultLoginCommandList, getCloseCommand());
   }
}
