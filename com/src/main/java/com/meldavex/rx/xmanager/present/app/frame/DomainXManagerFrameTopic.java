/*
 * Frame topic for the domain variant of the X manager. It passes the model's CONNECTION_STATE
 * property to the base class, whose visibility logic opens and closes the frame. When a
 * presentation is needed, it builds a DomainXManagerFramePresentation from the stored model,
 * prompt manager and exit command.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.app.DomainXManagerModel;
import com.meldavex.rx.xmanager.present.app.XManagerFrameTopic;

public class DomainXManagerFrameTopic extends XManagerFrameTopic<DomainXManagerFramePresentation> {
  private final DomainXManagerModel model;
  private final UserPromptManager userPromptManager;
  private final Command<Void> exitCommand;

  public DomainXManagerFrameTopic(DomainXManagerModel model, UserPromptManager userPromptManager,
                                  Command<Void> exitCommand, Value<Boolean> enabled, boolean isTrayOnly,
                                  boolean isExecuteOnly) {
    // The connection state is read through a bean holder around the model, so the base class
    // receives it as an observable value.
    super(enabled, isTrayOnly, isExecuteOnly, BeanHolder.create(model).getProperty(DomainLinkedAppModel.CONNECTION_STATE));
    this.model = model;
    this.userPromptManager = userPromptManager;
    this.exitCommand = exitCommand;
  }

  @Override
  protected DomainXManagerFramePresentation createPresentation() {
    // Passes this topic's own close command and the execute-only flag kept by the base class.
    return new DomainXManagerFramePresentation(model.getExecutors(), userPromptManager, BeanHolder.create(model),
      getCloseCommand(), exitCommand, isExecuteOnly());
  }
}
