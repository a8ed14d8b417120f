/*
 * Holds the state of a dialog that exports a public key to a file. It offers a file path field
 * seeded with a default name, a format combo listing every SSHPublicKeyFormat with OPENSSH
 * preselected, and an export command. The export command and the close command share one mutable
 * exportWorker bean. The command sets the bean while an export task runs, and close is enabled
 * only while the bean is null, so the dialog cannot be closed mid-export. The prompt manager is
 * created here and handed to the command, so export failures appear through this dialog's prompts.
 */
package com.meldavex.rx.xmanager.present.keys.export;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.command.VoidCommandDecorator;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keys.SSHPublicKeyFormat;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;

import java.security.PublicKey;
import java.util.Arrays;

public class ExportKeyPairDialogPresentation extends AbstractDialogPresentation
{
   private final Bean<UserKeyPreferences> preferences;
   private final TextField fileField;
   private final ComboComponent<SSHPublicKeyFormat> formatCombo;
   private final Command<BackgroundTask<Void>> exportCommand;
   private final Command<Void> closeCommand;

   public ExportKeyPairDialogPresentation(TaskExecutors executors,
                                          Command<Void> closeCommand,
                                          Value<PublicKey> key,
                                          String defaultFile,
                                          Bean<UserKeyPreferences> preferences)
   {
      // The prompt manager built here is reached later through getUserPromptManager and passed to
      // the export command.
      super(new UserPromptManagerImpl(executors));

      this.preferences = preferences;

      // The field starts with defaultFile; an empty or null default leaves export disabled until
      // the user enters a path.
      this.fileField = TextField.create(ValueHolder.create(defaultFile));

      MutableList<SSHPublicKeyFormat> formats = new MutableArrayList<SSHPublicKeyFormat>();
      // All enum constants are copied in declaration order, so a newly added format shows up in
      // the combo without changes here.
      formats.addAll(Arrays.asList(SSHPublicKeyFormat.values()));
      formatCombo = ComboComponent.create(ValueHolder.create(SSHPublicKeyFormat.OPENSSH), formats);

      // The bean starts empty and holds the running export task; it is the only link between the
      // export and close commands.
      MutableBean<BackgroundTask> exportWorker = MutableBeanHolder.create(BackgroundTask.class);
      // The command receives the original closeCommand, not the guarded one built below, and calls
      // it itself after a successful export.
      exportCommand = new ExportPublicKeyCommand(executors, key, fileField, formatCombo, preferences, exportWorker,
                                                 closeCommand, getUserPromptManager());

      // Close is enabled only while exportWorker is null. For example, it is enabled before
      // export, disabled once executeImpl stores a task, and enabled again when done clears it.
      this.closeCommand = new VoidCommandDecorator(closeCommand, Expression.isNull(exportWorker));
   }

   public Bean<UserKeyPreferences> getPreferences()
   {
      return preferences;
   }

   public TextField getFileField()
   {
      return fileField;
   }

   public ComboComponent<SSHPublicKeyFormat> getFormatCombo()
   {
      return formatCombo;
   }

   public Command<BackgroundTask<Void>> getExportCommand()
   {
      return exportCommand;
   }

   /**
    * The override makes the dialog's close action go through the guarded command instead of the
    * raw one passed in.
    */
   @Override
   public Command<Void> getCloseCommand()
   {
      return closeCommand;
   }
}
