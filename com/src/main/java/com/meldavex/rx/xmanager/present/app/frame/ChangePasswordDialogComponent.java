/*
 * Dialog component that builds the change-password presentation. It stores the executors, the user
 * id and name values, the users model bean, the shared dialog size and the old-password flag. It
 * hands these to a new ChangePasswordPresentation together with its own close command.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xadmin.model.UsersModel;

import java.awt.Dimension;
import java.util.UUID;

public class ChangePasswordDialogComponent extends AbstractDialogComponent<ChangePasswordPresentation> {
  private final TaskExecutors executors;
  private final Value<UUID> userId;
  private final Value<String> userName;
  private final Bean<UsersModel> model;
  private final MutableValue<Dimension> dialogSize;
  private final boolean oldPasswordRequired;

  public ChangePasswordDialogComponent(TaskExecutors executors, Value<UUID> userId, Value<String> userName,
                                       Bean<UsersModel> model, MutableValue<Dimension> dialogSize,
                                       boolean oldPasswordRequired, Value<Boolean> enabled) {
    super(enabled);
    this.executors = executors;
    this.userId = userId;
    this.userName = userName;
    this.model = model;
    this.dialogSize = dialogSize;
    this.oldPasswordRequired = oldPasswordRequired;
  }

  @Override
  protected ChangePasswordPresentation createPresentation() {
    // userId and userName are read once, at creation, so later changes to those values do not
    // reach a dialog that is already built. The model bean and dialogSize are passed as live
    // values.
    return new ChangePasswordPresentation(executors, userId.getValue(), userName.getValue(), model, dialogSize,
      oldPasswordRequired, getCloseCommand());
  }
}
