/*
 * Builds the dialog for importing a user key pair into the store supplied by the current
 * UserKeysModel. The dialog's condition joins the enabled flag with a non-null check on that
 * model, and each created presentation uses the model's repository key actions.
 */
package com.meldavex.rx.xmanager.present.keys.importkey;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keys.UserKeysModel;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreActions;

public class ImportRepositoryUserKeyDialogComponent
    extends AbstractDialogComponent<ImportUserKeyPresentation> {

  private final TaskExecutors executors;
  private final Bean<UserKeysModel> userKeysModel;
  private final Bean<UserKeyPreferences> preferences;

  public ImportRepositoryUserKeyDialogComponent(
      TaskExecutors executors,
      Bean<UserKeysModel> userKeysModel,
      Bean<UserKeyPreferences> preferences,
      Value<Boolean> enabled
  ) {
    super(Expression.and(enabled, Expression.isNotNull(userKeysModel)));
    this.executors = executors;
    this.userKeysModel = userKeysModel;
    this.preferences = preferences;
  }

  @Override
  protected ImportUserKeyPresentation createPresentation() {
    // The model is dereferenced without a null check, so this relies on it being set, which the
    // isNotNull term of the constructor's condition tests.
    UserKeysModel model = userKeysModel.getValue();
    KeyStoreActions actions = model.getRepositoryUserKeyActions();
    return new ImportUserKeyPresentation(executors, getCloseCommand(), actions, preferences);
  }
}
