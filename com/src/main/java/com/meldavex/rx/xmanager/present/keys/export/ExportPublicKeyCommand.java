/*
 * Runs a background command that writes the current public key to the chosen file in the chosen
 * format. executeImpl starts an ExportPublicKeyWorker and stores it in exportWorker. The
 * enablement guard checks that bean, so a second export cannot start while one is running, and
 * done clears it again. On success, the written file's location is recorded in the key directory
 * preference and the dialog's close command runs. On failure, the error is shown as a message
 * prompt and the dialog stays open.
 */
package com.meldavex.rx.xmanager.present.keys.export;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xmanager.model.keys.SSHPublicKeyFormat;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;

import java.io.File;
import java.security.PublicKey;

import org.jetbrains.annotations.Nullable;

public class ExportPublicKeyCommand extends BackgroundTaskCommand<Void>
{
   private final TaskExecutors executors;
   private final Value<PublicKey> key;
   private final Value<String> file;
   private final Value<SSHPublicKeyFormat> format;
   private final Bean<UserKeyPreferences> preferences;
   private final MutableBean<BackgroundTask> exportWorker;
   private final Command<Void> closeCommand;
   private final UserPrompter userPrompter;

   public ExportPublicKeyCommand(TaskExecutors executors,
                                 Value<PublicKey> key,
                                 Value<String> file,
                                 Value<SSHPublicKeyFormat> format,
                                 Bean<UserKeyPreferences> preferences,
                                 MutableBean<BackgroundTask> exportWorker,
                                 Command<Void> closeCommand,
                                 UserPrompter userPrompter)
   {
      // The command is enabled only when a key and a format are set, the file text is not empty
      // and no export is in progress. For example, an empty path "" keeps it disabled.
      super(Expression.and(Expression.isNotNull(key),
                           Expression.isNotEmptyString(file),
                           Expression.isNotNull(format),
                           Expression.isNull(exportWorker)));

      this.executors = executors;
      this.key = key;
      this.file = file;
      this.format = format;
      this.preferences = preferences;
      this.exportWorker = exportWorker;
      this.closeCommand = closeCommand;
      this.userPrompter = userPrompter;
   }

   @Override
   protected BackgroundTask<Void> executeImpl()
   {
      // The path is read when the command runs; a relative name resolves against the process
      // working directory, as File does.
      File outputFile = new File(file.getValue());
      BackgroundTask<Void> worker = ExportPublicKeyWorker.execute(executors, key.getValue(), format.getValue(), outputFile);
      // Storing the worker disables this command and the dialog's guarded close command until done
      // sets it back to null.
      exportWorker.setValue(worker);
      return worker;
   }

   @Override
   protected void succeeded(Void result)
   {
      // Update the key directory preference
      FileChooserUtil.updateDirectoryPathValue(new File(file.getValue()), preferences.getMutableProperty(UserKeyPreferences.KEY_DIRECTORY));
      // Close runs only on success; the failure path leaves the dialog open so the user can change
      // the path and retry.
      closeCommand.execute();
   }

   @Override
   protected void failed(RXError error)
   {
      // The error is shown through the dialog's prompter, and nothing else is undone here.
      userPrompter.prompt(new MessagePrompt(error));
   }

   @Override
   protected void done(@Nullable BackgroundTask<Void> worker)
   {
      // The worker argument may be null, but the bean is cleared either way, which re-enables
      // export and close.
      exportWorker.setValue(null);
   }
}
