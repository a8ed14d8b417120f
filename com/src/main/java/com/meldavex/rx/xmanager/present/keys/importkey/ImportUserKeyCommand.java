/*
 * Runs a key pair import in the background from the dialog's bound values. It is enabled only
 * while the file and key names are non-empty, the empty-passphrase flag is non-null and
 * importWorker is null. executeImpl stores the started task there, which blocks reruns until done
 * resets it. On success the key directory preference is updated from the chosen file and the
 * dialog closes; on failure the error is shown through the prompter.
 */
package com.meldavex.rx.xmanager.present.keys.importkey;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreActions;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class ImportUserKeyCommand extends BackgroundTaskCommand<Void> {

  private final Value<String> fileName;
  private final Value<CharSequence> filePassphrase;
  private final Value<String> keyName;
  private final Value<CharSequence> keyPassphrase1;
  private final Value<CharSequence> keyPassphrase2;
  private final Value<Boolean> useEmptyKeyPassphrase;
  private final Bean<UserKeyPreferences> preferences;
  private final KeyStoreActions userKeyActions;
  /**
   * Shared with the presentation: it is non-null while an import runs, and its null state is part
   * of this command's enabled condition.
   */
  private final MutableBean<BackgroundTask> importWorker;
  private final Command<Void> closeCommand;
  private final UserPrompter userPrompter;

  public ImportUserKeyCommand(
      Value<String> fileName,
      Value<CharSequence> filePassphrase,
      Value<String> keyName,
      Value<Boolean> useEmptyKeyPassphrase,
      Value<CharSequence> keyPassphrase1,
      Value<CharSequence> keyPassphrase2,
      Bean<UserKeyPreferences> preferences,
      KeyStoreActions userKeyActions,
      MutableBean<BackgroundTask> importWorker,
      Command<Void> closeCommand,
      UserPrompter userPrompter
  ) {
    // The flag only has to be non-null, not true, and no passphrase appears in the condition, so a
    // mismatched or empty pair still reaches importKeyPair.
    super(
        Expression.and(
            Expression.isNotEmptyString(fileName),
            Expression.isNotEmptyString(keyName),
            Expression.isNotNull(useEmptyKeyPassphrase),
            Expression.isNull(importWorker)
        )
    );
    this.fileName = fileName;
    this.filePassphrase = filePassphrase;
    this.keyName = keyName;
    this.useEmptyKeyPassphrase = useEmptyKeyPassphrase;
    this.keyPassphrase1 = keyPassphrase1;
    this.keyPassphrase2 = keyPassphrase2;
    this.userKeyActions = userKeyActions;
    this.importWorker = importWorker;
    this.preferences = preferences;
    this.closeCommand = closeCommand;
    this.userPrompter = userPrompter;
  }

  @Override
  protected BackgroundTask<Void> executeImpl() {
    // All six values are read at the moment the command runs, so the import uses whatever the
    // fields hold then.
    BackgroundTask<Void> worker = userKeyActions.importKeyPair(
        fileName.getValue(),
        filePassphrase.getValue(),
        keyName.getValue(),
        useEmptyKeyPassphrase.getValue(),
        keyPassphrase1.getValue(),
        keyPassphrase2.getValue()
    );
    importWorker.setValue(worker);
    return worker;
  }

  @Override
  protected void succeeded(Void result) {
    // Hands the imported file and the KEY_DIRECTORY preference to FileChooserUtil so the chosen
    // file's directory can be kept, then closes the dialog.
    FileChooserUtil.updateDirectoryPathValue(
        new File(fileName.getValue()),
        preferences.getMutableProperty(UserKeyPreferences.KEY_DIRECTORY)
    );
    closeCommand.execute();
  }

  @Override
  protected void failed(final RXError error) {
    userPrompter.prompt(new MessagePrompt(error));
  }

  @Override
  protected void done(@Nullable BackgroundTask<Void> worker) {
    // Clearing the bean re-enables this command and, in the presentation, every input.
    importWorker.setValue(null);
  }
}
