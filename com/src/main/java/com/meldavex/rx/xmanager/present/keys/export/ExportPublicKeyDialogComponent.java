package com.meldavex.rx.xmanager.present.keys.export;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;

import java.io.File;
import java.security.PublicKey;

/**
 * Opens the export dialog for a public key. It is available only while enabled and a key is
 * present.
 */
public class ExportPublicKeyDialogComponent extends AbstractDialogComponent<ExportKeyPairDialogPresentation>
{
   private final TaskExecutors executors;
   private final Value<PublicKey> publicKey;
   private final Value<String> publicKeyName;
   private final Bean<UserKeyPreferences> preferences;

   public ExportPublicKeyDialogComponent(TaskExecutors executors,
                                         Value<PublicKey> publicKey,
                                         Value<String> publicKeyName,
                                         Bean<UserKeyPreferences> preferences,
                                         Value<Boolean> enabled)
   {
      super(Expression.and(enabled, Expression.isNotNull(publicKey)));

      this.executors = executors;

      this.publicKey = publicKey;
      this.publicKeyName = publicKeyName;
      this.preferences = preferences;
   }

   @Override
   protected ExportKeyPairDialogPresentation createPresentation()
   {
      // Path choice: the last key directory if it still exists, otherwise the user's home,
      // otherwise empty. For example, lastPath "/keys" and name "id" give "/keys/id.pub".
      String defaultFile = "";
      String homePath = System.getProperty("user.home");

      // The cast assumes the preference holds a String.
      String lastPath = preferences.getProperty(UserKeyPreferences.KEY_DIRECTORY).getValue();
      if (lastPath != null && !lastPath.isEmpty() && new File(lastPath).exists())
      {
         defaultFile = getDefaultKeyFileName(lastPath, publicKeyName.getValue());
      }
      else if (homePath != null && !homePath.isEmpty())
      {
         defaultFile = getDefaultKeyFileName(homePath, publicKeyName.getValue());
      }

      return new ExportKeyPairDialogPresentation(executors, getCloseCommand(), publicKey, defaultFile, preferences);
   }

   private static String getDefaultKeyFileName(String basePath, String publicKeyName)
   {
      // A null or empty name falls back to "Key". ".pub" is added only when missing, so "a"
      // becomes "a.pub" and "a.pub" stays unchanged.
      String fileName = (publicKeyName != null && !publicKeyName.isEmpty() ? publicKeyName : "Key");
      if (!fileName.endsWith(".pub"))
      {
         fileName += ".pub";
      }

      return basePath + File.separator + fileName;
   }
}
