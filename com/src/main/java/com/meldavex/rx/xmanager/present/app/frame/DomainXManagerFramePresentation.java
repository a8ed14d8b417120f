/*
 * Frame presentation for the domain variant of the X manager. It fixes the application type to
 * X_MANAGER_DOMAINS and gives the base frame two parts bound through the bean to the model's
 * domain model: a shared-sessions presentation and a DomainShortcutFactory. It also passes on the
 * close and exit commands and the execute-only flag.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.app.DomainXManagerModel;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.present.session.OtherSessionsPresentation;
import com.meldavex.rx.xmanager.present.session.SharedSessionsPresentation;
import com.meldavex.rx.xmanager.present.shortcut.DomainShortcutFactory;

public class DomainXManagerFramePresentation extends XManagerFramePresentation<DomainXManagerModel> {

  /**
   * Static so it can be called inside the super(...) argument list, before this instance exists.
   * It builds an OtherSessionsPresentation from the domain model's SHARED_SESSIONS_MODEL and the
   * preferences' SESSION_STATUS_PREFERENCES, both reached as bean property paths.
   */
  private static SharedSessionsPresentation createSharedSessionsPresentation(ApplicationType applicationType,
                                                                             UserPromptManager userPromptManager,
                                                                             Bean<DomainXManagerModel> bean,
                                                                             Value<Boolean> enabled) {
    return new OtherSessionsPresentation(
      applicationType,
      userPromptManager,
      bean.getBeanProperty(DomainXManagerModel.DOMAIN_MODEL, XManagerDomainModel.SHARED_SESSIONS_MODEL),
      bean.getBeanProperty(DomainXManagerModel.PREFERENCES, XManagerPreferences.SESSION_STATUS_PREFERENCES),
      enabled
    );
  }

  public DomainXManagerFramePresentation(TaskExecutors executors, UserPromptManager userPromptManager,
                                         Bean<DomainXManagerModel> bean, Command<Void> closeCommand,
                                         Command<Void> exitCommand, boolean executeOnly) {
    super(
      ApplicationType.X_MANAGER_DOMAINS,
      executors,
      userPromptManager,
      bean,
      createSharedSessionsPresentation(
        ApplicationType.X_MANAGER_DOMAINS,
        userPromptManager,
        bean,
        bean.getProperty(DomainLinkedAppModel.CONNECTED_TO_DOMAIN)
      ),
      new DomainShortcutFactory(bean.getBeanProperty(DomainXManagerModel.DOMAIN_MODEL)),
      closeCommand,
      exitCommand,
      executeOnly
    );
  }
}
