/*
 * Builds the editing state for a PKCS#11 key source. The description, library and slot fields are
 * bound straight to properties of the source bean. A keystore object built from that same bean and
 * the task executors feeds four sub-presentations: loading, PIN prompt, error and key pair
 * content. The key pair selected in the content presentation becomes a certificate value that
 * drives a view-certificate dialog. Everything is wired once in the constructor; the getters only
 * hand out these shared objects for a view to bind to.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;
import com.meldavex.rx.xmanager.model.keys.PKCS11UserKeySource;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreErrorPresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreLoadingPresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStorePinPresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreState;
import com.meldavex.rx.xmanager.present.keys.keystore.PKCS11KeyStore;
import com.meldavex.rx.xmanager.present.keys.keystore.PKCS11KeyStorePresentation;
import com.meldavex.rx.xmanager.present.keys.view.ViewCertificateDialogComponent;

import java.security.cert.X509Certificate;

public class PKCS11UserKeySourcePresentation {
    private final Bean<UserKeyPreferences> preferences;
    private final TextField descriptionField;
    private final ComboComponent<String> libraryCombo;
    private final TextField slotIDField;
    /**
     * Single keystore shared by the four keystore sub-presentations and by the state getter, so
     * they all observe one loading process.
     */
    private final PKCS11KeyStore keystore;

    private final KeyStoreLoadingPresentation keyStoreLoadingPresentation;
    private final KeyStorePinPresentation keyStorePinPresentation;
    private final KeyStoreErrorPresentation keyStoreErrorPresentation;
    private final PKCS11KeyStorePresentation keyStoreContentPresentation;

    private final ViewCertificateDialogComponent viewDialog;

    public PKCS11UserKeySourcePresentation(TaskExecutors executors, Bean<PKCS11UserKeySource> bean,
                                           Bean<UserKeyPreferences> preferences, Value<Boolean> enabled) {
        this.preferences = preferences;
        // Must be created before the sub-presentations below, which read its load worker, PIN
        // prompt, error and key pair list.
        keystore = new PKCS11KeyStore(bean, executors);

        descriptionField = TextField.create(bean.getMutableProperty(PKCS11UserKeySource.DESCRIPTION));
        // The combo starts with an empty list of choices, while its value is bound to the LIBRARY
        // property of the source bean.
        libraryCombo = ComboComponent.create(bean.getMutableProperty(PKCS11UserKeySource.LIBRARY), new MutableArrayList<String>());
        slotIDField = TextField.create(bean.getMutableProperty(PKCS11UserKeySource.SLOTID));
        keyStoreLoadingPresentation = new KeyStoreLoadingPresentation(keystore.getLoadWorker());
        keyStorePinPresentation = new KeyStorePinPresentation(keystore.getPinPrompt());
        keyStoreErrorPresentation = new KeyStoreErrorPresentation(keystore.getError());
        // Receives the same preferences and enabled values that the view dialog gets further down.
        keyStoreContentPresentation = new PKCS11KeyStorePresentation(keystore.getKeyPairs(), preferences, enabled);

        // Chains selection to certificate: whichever key pair is selected in the content table
        // becomes the certificate that the view dialog shows.
        Value<CertificateKeyPair> selectedCertificateKeyPair = keyStoreContentPresentation.getSelection();
        Value<X509Certificate> certificate = KeyPairCertificate.create(selectedCertificateKeyPair);

        // Built after the certificate value exists because it takes that value as its input.
        viewDialog = new ViewCertificateDialogComponent(certificate, preferences, enabled);
    }

    public TextField getDescriptionField() {
        return descriptionField;
    }

    public ComboComponent<String> getLibraryCombo() {
        return libraryCombo;
    }

    public TextField getSlotIDField() {
        return slotIDField;
    }

    public Bean<UserKeyPreferences> getPreferences() {
        return preferences;
    }

    public KeyStoreLoadingPresentation getKeyStoreLoadingPresentation() {
        return keyStoreLoadingPresentation;
    }

    public KeyStorePinPresentation getKeyStorePinPresentation() {
        return keyStorePinPresentation;
    }

    public KeyStoreErrorPresentation getKeyStoreErrorPresentation() {
        return keyStoreErrorPresentation;
    }

    public PKCS11KeyStorePresentation getKeyStoreContentPresentation() {
        return keyStoreContentPresentation;
    }

    /**
     * Hands out the keystore's own state value rather than a snapshot, so observers see each state
     * change as loading proceeds.
     */
    public Value<KeyStoreState> getKeyStoreState() {
        return keystore.getState();
    }

    public ViewCertificateDialogComponent getViewDialog() {
        return viewDialog;
    }

    /**
     * The open command belongs to the same dialog instance returned by getViewDialog.
     */
    public Command<ViewCertificateDialogPresentation> getViewCommand() {
        return viewDialog.getOpenCommand();
    }

}
