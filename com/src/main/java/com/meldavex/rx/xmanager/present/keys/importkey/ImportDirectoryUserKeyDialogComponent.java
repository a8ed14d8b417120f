/*
 * Builds the dialog for importing a user key pair from a key store directory. The base class
 * receives a condition that joins the caller's enabled flag with a directory check on the path.
 * Each presentation it creates works against a DirectoryKeyStoreActions bound to that path.
 */
package com.meldavex.rx.xmanager.present.keys.importkey;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.keystore.DirectoryKeyStoreActions;

public class ImportDirectoryUserKeyDialogComponent
    extends AbstractDialogComponent<ImportUserKeyPresentation> {

  private final TaskExecutors executors;
  private final Value<String> directory;
  private final Bean<UserKeyPreferences> preferences;

  public ImportDirectoryUserKeyDialogComponent(
      TaskExecutors executors,
      Value<String> directory,
      Bean<UserKeyPreferences> preferences,
      Value<Boolean> enabled
  ) {
    super(Expression.and(enabled, Expression.isDirectory(directory)));
    this.executors = executors;
    this.directory = directory;
    this.preferences = preferences;
  }

  @Override
  protected ImportUserKeyPresentation createPresentation() {
    // The path is read once here, so a presentation keeps the directory that was current when it
    // was created, even if the value changes later.
    DirectoryKeyStoreActions actions = new DirectoryKeyStoreActions(executors, directory.getValue());
    return new ImportUserKeyPresentation(executors, getCloseCommand(), actions, preferences);
  }
}
