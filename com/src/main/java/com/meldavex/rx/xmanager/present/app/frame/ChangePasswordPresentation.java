/*
 * Presents a change-password dialog: a fixed user-name label, an old-password field built with the
 * oldPasswordRequired flag, and two new-password fields. OkCommand checks that both new passwords
 * match, then starts the users model's changePassword background task and records it in
 * setPasswordTask. That recorded task disables the command until done() clears it. Success runs
 * the close command, failure prompts with the error, and a mismatch prompts
 * PasswordsDoNotMatchError without starting a task. Cancel and close are the same command, and
 * dispose clears all three password holders.
 */
package com.meldavex.rx.xmanager.present.app.frame;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.PasswordHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.domain.PasswordsDoNotMatchError;
import com.meldavex.rx.xadmin.model.UsersModel;

import java.awt.Dimension;
import java.util.ResourceBundle;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class ChangePasswordPresentation extends AbstractDialogPresentation {
  private final MutableValue<Dimension> dialogSize;
  private final TextLabel userNameLabel;
  
  private final PasswordHolder oldPassword;
  private final PasswordField oldPasswordField;
  
  private final PasswordHolder newPassword1;
  private final PasswordField newPassword1Field;
  
  private final PasswordHolder newPassword2;
  private final PasswordField newPassword2Field;
  
  private final MutableValue<BackgroundTask> setPasswordTask;
  
  private final Command<BackgroundTask<Void>> okCommand;
  private final Command<Void> cancelCommand;
  
  public ChangePasswordPresentation(TaskExecutors executors, UUID userId, String userName,
                                    Bean<UsersModel> model, MutableValue<Dimension> dialogSize,
                                    boolean oldPasswordRequired, Command<Void> closeCommand) {
    // The dialog gets its own prompt manager created from the executors; OkCommand reports
    // mismatches and failures through it.
    super(new UserPromptManagerImpl(executors));
    this.dialogSize = dialogSize;
    
    userNameLabel = TextLabel.create(ImmutableValue.create(userName));
    
    oldPassword = PasswordHolder.create();
    oldPasswordField = PasswordField.create(oldPassword, Expression.constant(oldPasswordRequired));
    
    newPassword1 = PasswordHolder.create();
    newPassword1Field = PasswordField.create(newPassword1);
    
    newPassword2 = PasswordHolder.create();
    newPassword2Field = PasswordField.create(newPassword2);
    
    // Holds the running change-password task. While it is non-null, OkCommand stays disabled, so
    // repeated clicks cannot start a second task.
    setPasswordTask = ValueHolder.create(BackgroundTask.class);
    
    // When no old password is required, null is passed in place of the holder, and OkCommand then
    // sends null as the old password.
    okCommand = new OkCommand(
      getUserPromptManager(), userId, model,
      oldPasswordRequired ? oldPassword : null, newPassword1, newPassword2,
      setPasswordTask, closeCommand
    );
    // Cancel reuses the close command, and getCloseCommand returns it as well, so closing the
    // window and pressing cancel run the same command.
    cancelCommand = closeCommand;
  }

  public MutableValue<Dimension> getDialogSize() {
    return dialogSize;
  }

  public TextLabel getUserNameLabel() {
    return userNameLabel;
  }

  public PasswordField getOldPasswordField() {
    return oldPasswordField;
  }

  public PasswordField getNewPassword1Field() {
    return newPassword1Field;
  }

  public PasswordField getNewPassword2Field() {
    return newPassword2Field;
  }

  public Command<BackgroundTask<Void>> getOkCommand() {
    return okCommand;
  }

  public Command<Void> getCancelCommand() {
    return cancelCommand;
  }

  @Override
  public Command<?> getCloseCommand() {
    return cancelCommand;
  }

  @Override
  public void dispose() {
    oldPassword.clear();
    newPassword1.clear();
    newPassword2.clear();
  }

  private static class OkCommand extends BackgroundTaskCommand<Void> {
    private final UserPrompter prompter;
    private final UUID userId;
    private final Value<UsersModel> model;
    private final Value<CharSequence> oldPassword;
    private final Value<CharSequence> newPassword1;
    private final Value<CharSequence> newPassword2;
    private final MutableValue<BackgroundTask> setPasswordTask;
    private final Command<Void> closeCommand;

    private OkCommand(UserPrompter prompter, UUID userId, Value<UsersModel> model, @Nullable Value<CharSequence> oldPassword,
                      Value<CharSequence> newPassword1, Value<CharSequence> newPassword2,
                      MutableValue<BackgroundTask> setPasswordTask, Command<Void> closeCommand) {
      // Enabled only when both new-password values are non-empty and no task is running. For
      // example, once OK starts a task, setPasswordTask becomes non-null and the command stays
      // disabled until done() resets it.
      super(Expression.and(
        Expression.isNotEmptyString(newPassword1),
        Expression.isNotEmptyString(newPassword2),
        Expression.isNull(setPasswordTask)
      ));
      this.prompter = prompter;
      this.userId = userId;
      this.model = model;
      this.oldPassword = oldPassword;
      this.newPassword1 = newPassword1;
      this.newPassword2 = newPassword2;
      this.setPasswordTask = setPasswordTask;
      this.closeCommand = closeCommand;
    }

    @Override
    protected BackgroundTask<Void> executeImpl() {
      BackgroundTask<Void> task = null;
      // Only matching new passwords reach the model. For example, "abc" and "abd" produce the
      // mismatch prompt and a null return, so no task runs.
      if (newPassword1.getValue().equals(newPassword2.getValue())) {
        // The task name comes from the LABEL_ChangePasswordTask key of the XManager resource
        // bundle.
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        String workerName = resources.getString("LABEL_ChangePasswordTask");
        if (oldPassword == null) {
          task = model.getValue().changePassword(userId, null, newPassword1.getValue(), workerName);
        }
        else {
          task = model.getValue().changePassword(userId, oldPassword.getValue(), newPassword1.getValue(), workerName);
        }
        // Recording the task disables OkCommand through its enabling expression.
        setPasswordTask.setValue(task);
      }
      else {
        prompter.prompt(new MessagePrompt(new PasswordsDoNotMatchError()));
      }
      return task;
    }

    @Override
    protected void succeeded(Void result) {
      // A successful change closes the dialog through the close command given to the presentation.
      closeCommand.execute();
    }

    @Override
    protected void failed(RXError error) {
      prompter.prompt(new MessagePrompt(error));
    }

    @Override
    protected void done(@Nullable BackgroundTask<Void> worker) {
      // Resets the task holder after the task ends, which lets the enabling expression turn the
      // command back on.
      setPasswordTask.setValue(null);
    }
  }
}
