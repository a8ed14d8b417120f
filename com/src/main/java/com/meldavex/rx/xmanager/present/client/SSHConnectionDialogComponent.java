/*
 * Dialog component that stores every input an SSH connection presentation needs and builds one
 * when the base class asks for it. Besides the settings bean, the editable flag, the command list,
 * the preferences and the default XAuth command that the other connection dialogs also hold, it
 * keeps the application type, a clients model, commands for the trusted hosts and user key sources
 * dialogs, and a SOCKS proxy dialog builder. The constructor only stores these and passes enabled
 * to the base class.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.ClientsModel;
import com.meldavex.rx.xmanager.model.client.SSHConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsDialogPresentation;
import com.meldavex.rx.xmanager.present.keys.UserKeySourcesDialogPresentation;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsDialogComponentBuilder;

public class SSHConnectionDialogComponent extends AbstractDialogComponent<SSHConnectionPresentation> {
   private final ApplicationType applicationType;
   private final TaskExecutors executors;
   /**
    * The wildcard accepts a bean of any ClientsModel subtype; this class only passes it on and
    * never reads it.
    */
   private final Bean<? extends ClientsModel> clientsModel;
   private final Bean<SSHConnectionSettings> bean;
   private final Value<Boolean> editable;
   private final Bean<ApplicationCommandList> appCommandList;
   private final Bean<ClientPanePreferences> preferences;
   /**
    * This command and the one below are only passed on to the presentation; this class never
    * executes them.
    */
   private final Command<TrustedHostsDialogPresentation> editTrustedHostsCommand;
   private final Command<UserKeySourcesDialogPresentation> editUserKeySourcesCommand;
   /**
    * The builder is passed through unchanged, and no dialog is built here.
    */
   private final SocksProxyConfsDialogComponentBuilder socksProxyDialogBuilder;
   private final Value<String> defaultXAuthCommand;

   public SSHConnectionDialogComponent(ApplicationType applicationType,
                                       TaskExecutors executors,
                                       Bean<? extends ClientsModel> clientsModel,
                                       Bean<SSHConnectionSettings> bean,
                                       Value<Boolean> editable,
                                       Bean<ApplicationCommandList> appCommandList,
                                       Bean<ClientPanePreferences> preferences,
                                       Command<TrustedHostsDialogPresentation> editTrustedHostsCommand,
                                       Command<UserKeySourcesDialogPresentation> editUserKeySourcesCommand,
                                       SocksProxyConfsDialogComponentBuilder socksProxyDialogBuilder,
                                       Value<String> defaultXAuthCommand,
                                       Value<Boolean> enabled) {
      // Only enabled goes to the base class; all other arguments are kept for createPresentation.
      super(enabled);
      this.applicationType = applicationType;
      this.executors = executors;
      this.clientsModel = clientsModel;
      this.bean = bean;
      this.editable = editable;
      this.appCommandList = appCommandList;
      this.preferences = preferences;
      this.editTrustedHostsCommand = editTrustedHostsCommand;
      this.editUserKeySourcesCommand = editUserKeySourcesCommand;
      this.socksProxyDialogBuilder = socksProxyDialogBuilder;
      this.defaultXAuthCommand = defaultXAuthCommand;
   }

   @Override
   protected SSHConnectionPresentation createPresentation() {
      // A new presentation is built on each call. The arguments follow this constructor's order
      // without enabled, with the base class's close command appended last.
      return new SSHConnectionPresentation(applicationType, executors, clientsModel, bean, editable, appCommandList, preferences, editTrustedHostsCommand, editUserKeySourcesCommand, socksProxyDialogBuilder, defaultXAuthCommand, getCloseCommand());
   }
}
