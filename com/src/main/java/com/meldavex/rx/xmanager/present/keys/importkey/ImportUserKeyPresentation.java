/*
 * Presentation model for the import key dialog: it creates the file, passphrase and key name
 * inputs, wires them into an ImportUserKeyCommand, and wraps the caller's close command. A single
 * importTask bean links them, and while it holds a running task every input, the import command
 * and close are disabled. Checking the empty passphrase box disables both key passphrase fields
 * and overwrites them with the empty password. dispose clears the three passphrase holders.
 */
package com.meldavex.rx.xmanager.present.keys.importkey;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.command.VoidCommandDecorator;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.PasswordHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreActions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ImportUserKeyPresentation
    extends AbstractDialogPresentation {

  private final Bean<UserKeyPreferences> preferences;
  /**
   * This is null when idle; ImportUserKeyCommand sets it to the running task and resets it in
   * done.
   */
  private final MutableBean<BackgroundTask> importTask;

  private final TextField fileNameField;
  private final PasswordHolder filePassphrase;
  private final PasswordField filePassphraseField;
  private final TextField keyNameField;
  private final CheckComponent emptyPassphraseCheckBox;
  private final PasswordHolder keyPassphrase1;
  private final PasswordField keyPassphrase1Field;
  private final PasswordHolder keyPassphrase2;
  private final PasswordField keyPassphrase2Field;
  private final Command<BackgroundTask<Void>> importCommand;
  private final Command<Void> closeCommand;

  public ImportUserKeyPresentation(
      TaskExecutors executors,
      Command<Void> closeCommand,
      KeyStoreActions actions,
      Bean<UserKeyPreferences> preferences
  ) {
    super(new UserPromptManagerImpl(executors));
    this.preferences = preferences;

    importTask = MutableBeanHolder.create(BackgroundTask.class);
    // One derived flag is shared by all inputs, so every field locks while an import runs.
    Value<Boolean> notBusy = Expression.isNull(importTask);

    fileNameField = TextField.create(ValueHolder.create(""), notBusy);

    filePassphrase = PasswordHolder.create();
    filePassphraseField = PasswordField.create(filePassphrase, notBusy);

    keyNameField = TextField.create(ValueHolder.create(""), notBusy);

    // It starts unchecked, so the key passphrase fields begin enabled.
    emptyPassphraseCheckBox = CheckComponent.create(ValueHolder.create(false), notBusy);

    keyPassphrase1 = PasswordHolder.create();
    // Each key passphrase field needs both an idle dialog and an unchecked empty-passphrase box to
    // be enabled.
    keyPassphrase1Field = PasswordField.create(keyPassphrase1, Expression.and(
        notBusy,
        Expression.not(emptyPassphraseCheckBox)
    ));

    keyPassphrase2 = PasswordHolder.create();
    keyPassphrase2Field = PasswordField.create(keyPassphrase2, Expression.and(
        notBusy,
        Expression.not(emptyPassphraseCheckBox)
    ));

    // The fields themselves are passed as the command's values, so the command reads their live
    // contents when it executes.
    importCommand = new ImportUserKeyCommand(
        fileNameField,
        filePassphraseField,
        keyNameField,
        emptyPassphraseCheckBox,
        keyPassphrase1Field,
        keyPassphrase2Field,
        preferences,
        actions,
        importTask,
        closeCommand,
        getUserPromptManager()
    );
    // Decorating close with the same null check makes closing depend on no import running; the
    // undecorated closeCommand is the one the import command calls on success.
    this.closeCommand = new VoidCommandDecorator(closeCommand, Expression.isNull(importTask));

    emptyPassphraseCheckBox.addValueChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Only the checked transition writes the fields. Unchecking leaves them holding the empty
        // password until new text is entered, and a null new value is ignored.
        if (Boolean.TRUE.equals(evt.getNewValue())) {
          keyPassphrase1Field.setValue(SensitiveCharSequence.EMPTY_PASSWORD);
          keyPassphrase2Field.setValue(SensitiveCharSequence.EMPTY_PASSWORD);
        }
      }
    });
  }

  public Bean<UserKeyPreferences> getPreferences() {
    return preferences;
  }

  public TextField getFileNameField() {
    return fileNameField;
  }

  public PasswordField getFilePassphraseField() {
    return filePassphraseField;
  }

  public TextField getKeyNameField() {
    return keyNameField;
  }

  public CheckComponent getEmptyPassphraseCheckBox() {
    return emptyPassphraseCheckBox;
  }

  public PasswordField getKeyPassphrase1Field() {
    return keyPassphrase1Field;
  }

  public PasswordField getKeyPassphrase2Field() {
    return keyPassphrase2Field;
  }

  public Command<BackgroundTask<Void>> getImportCommand() {
    return importCommand;
  }

  @Override
  public Command<Void> getCloseCommand() {
    return closeCommand;
  }

  @Override
  public void dispose() {
    // Clears the passphrase holders created in the constructor, which back the three password
    // fields.
    filePassphrase.clear();
    keyPassphrase1.clear();
    keyPassphrase2.clear();
  }
}
