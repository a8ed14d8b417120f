/*
 * Builds the presentation objects behind a Windows user key source. A WindowsKeyStore is created
 * from the source bean and executors. Its load worker, error value and key pairs each feed a
 * separate sub-presentation. The selection in the key-pair list is turned into a certificate
 * value, and that value drives the certificate view dialog, so the dialog follows whichever pair
 * is selected. The preferences bean and the enabled value are shared by the list presentation and
 * the dialog, and the getters only hand out objects built here.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;
import com.meldavex.rx.xmanager.model.keys.WindowsUserKeySource;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreErrorPresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreLoadingPresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreState;
import com.meldavex.rx.xmanager.present.keys.keystore.WindowsKeyStore;
import com.meldavex.rx.xmanager.present.keys.keystore.WindowsKeyStorePresentation;
import com.meldavex.rx.xmanager.present.keys.view.ViewCertificateDialogComponent;

import java.security.cert.X509Certificate;

public class WindowsUserKeySourcePresentation
{
   private final Bean<UserKeyPreferences> preferences;
   private final WindowsKeyStore keystore;
   private final KeyStoreLoadingPresentation keyStoreLoadingPresentation;
   private final KeyStoreErrorPresentation keyStoreErrorPresentation;
   private final WindowsKeyStorePresentation keyStoreContentPresentation;
   private final ViewCertificateDialogComponent viewDialog;

   public WindowsUserKeySourcePresentation(TaskExecutors executors,
                                           Bean<WindowsUserKeySource> bean,
                                           Bean<UserKeyPreferences> preferences,
                                           Value<Boolean> enabled)
   {
      this.preferences = preferences;

      // The keystore is the single source the three sub-presentations read from, so it must be
      // created before them.
      keystore = new WindowsKeyStore(bean, executors);
      keyStoreLoadingPresentation = new KeyStoreLoadingPresentation(keystore.getLoadWorker());
      keyStoreErrorPresentation = new KeyStoreErrorPresentation(keystore.getError());
      // The list presentation gets the same enabled value as the dialog, so disabling the source
      // disables both together.
      keyStoreContentPresentation = new WindowsKeyStorePresentation(keystore.getKeyPairs(), preferences, enabled);

      // The selection is read back from the list presentation rather than kept here, so the dialog
      // below always sees the list's current choice.
      Value<CertificateKeyPair> selectedCertificateKeyPair = keyStoreContentPresentation.getSelection();
      // KeyPairCertificate derives a certificate value from the selected pair for the view dialog.
      Value<X509Certificate> certificate = KeyPairCertificate.create(selectedCertificateKeyPair);
      viewDialog = new ViewCertificateDialogComponent(certificate, preferences, enabled);
   }

   public Bean<UserKeyPreferences> getPreferences()
   {
      return preferences;
   }

   public KeyStoreLoadingPresentation getKeyStoreLoadingPresentation()
   {
      return keyStoreLoadingPresentation;
   }

   public KeyStoreErrorPresentation getKeyStoreErrorPresentation()
   {
      return keyStoreErrorPresentation;
   }

   public WindowsKeyStorePresentation getKeyStoreContentPresentation()
   {
      return keyStoreContentPresentation;
   }

   /**
    * The state is not cached in a field; each call reads it from the keystore.
    */
   public Value<KeyStoreState> getKeyStoreState()
   {
      return keystore.getState();
   }

   public ViewCertificateDialogComponent getViewDialog()
   {
      return viewDialog;
   }

   /**
    * This is the dialog's own open command, so it and getViewDialog act on the same dialog
    * instance.
    */
   public Command<ViewCertificateDialogPresentation> getViewCommand()
   {
      return viewDialog.getOpenCommand();
   }
}
