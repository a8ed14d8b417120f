/*
 * Builds the presentation for a key source backed by a directory of key files. It holds a keystore
 * loaded from the bean, a text field bound to the bean's directory property, and loading, error
 * and content views. It also provides dialogs to generate, import, export and view keys, plus a
 * delete command. The content view's selected key pair feeds derived values, public key, name and
 * certificate, which drive the export and view dialogs and the delete command. When the generate,
 * import or export dialog closes, or a delete succeeds, the keystore reloads.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponentListener;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;
import com.meldavex.rx.xmanager.model.keys.DirectoryUserKeySource;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.export.ExportKeyPairDialogPresentation;
import com.meldavex.rx.xmanager.present.keys.export.ExportPublicKeyDialogComponent;
import com.meldavex.rx.xmanager.present.keys.generate.GenerateDirectoryUserKeyDialogComponent;
import com.meldavex.rx.xmanager.present.keys.generate.GenerateUserKeyPresentation;
import com.meldavex.rx.xmanager.present.keys.importkey.ImportDirectoryUserKeyDialogComponent;
import com.meldavex.rx.xmanager.present.keys.importkey.ImportUserKeyPresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.DirectoryKeyStore;
import com.meldavex.rx.xmanager.present.keys.keystore.DirectoryKeyStorePresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreErrorPresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreLoadingPresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreState;
import com.meldavex.rx.xmanager.present.keys.view.ViewCertificateDialogComponent;
import com.meldavex.rx.xmanager.worker.DeleteFileKeyPairWorker;

import java.io.File;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Wires up controllers to the {@code DirectoryUserKeySource} and {@code DirectoryKeyStore}.
 */
public class DirectoryUserKeySourcePresentation {
	private final Bean<UserKeyPreferences> preferences;
	private final TextField directoryField;

	/**
	 * Shared by every view and command here; its load worker, error, key pairs and state back the
	 * loading, error and content presentations and the state getter.
	 */
	private final DirectoryKeyStore keystore;
	private final KeyStoreLoadingPresentation keyStoreLoadingPresentation;
	private final KeyStoreErrorPresentation keyStoreErrorPresentation;
	private final DirectoryKeyStorePresentation keyStoreContentPresentation;

	private final GenerateDirectoryUserKeyDialogComponent generateDialog;
	private final ImportDirectoryUserKeyDialogComponent importDialog;
	private final ExportPublicKeyDialogComponent exportDialog;
	private final ViewCertificateDialogComponent viewDialog;

	private final Command<BackgroundTask<Void>> deleteCommand;

	/**
	 * One instance is registered on several dialogs, so each of them triggers the same reload of
	 * this keystore.
	 */
	private final DialogComponentListener reloadOnCloseListener = new ReloadOnCloseListener();

	public DirectoryUserKeySourcePresentation(TaskExecutors executors, UserPrompter userPrompter, Bean<DirectoryUserKeySource> bean, Bean<UserKeyPreferences> preferences, Value<Boolean> enabled) {
		this.preferences = preferences;
		keystore = new DirectoryKeyStore(bean, executors);
		// Edits go straight to the bean's directory property; generate, import and delete all read
		// the directory from this field.
		directoryField = TextField.create(bean.getMutableProperty(DirectoryUserKeySource.DIRECTORY));
		keyStoreLoadingPresentation = new KeyStoreLoadingPresentation(keystore.getLoadWorker());
		keyStoreErrorPresentation = new KeyStoreErrorPresentation(keystore.getError());
		keyStoreContentPresentation = new DirectoryKeyStorePresentation(keystore.getKeyPairs(), preferences, enabled);

		// Every derived value below follows this selection, so changing the selected row updates
		// export, view and delete together.
		Value<KeyPair> selectedKeyPair = keyStoreContentPresentation.getSelection();
		// Narrows the selection to the certificate-bearing type so a certificate can be read from
		// it.
		Value<CertificateKeyPair> selectedCertificateKeyPair = Expression.cast(CertificateKeyPair.class, selectedKeyPair);
		// Each of these composites yields null while nothing is selected, which leaves the
		// dependent dialogs without a key, name or certificate.
		Value<PublicKey> publicKey = KeyPairPublicKey.create(selectedKeyPair);
		Value<X509Certificate> certificate = KeyPairCertificate.create(selectedCertificateKeyPair);
		Value<String> publicKeyName = KeyPairName.create(selectedKeyPair);

		generateDialog = new GenerateDirectoryUserKeyDialogComponent(executors, directoryField, preferences, enabled);
		importDialog = new ImportDirectoryUserKeyDialogComponent(executors, directoryField, preferences, enabled);
		exportDialog = new ExportPublicKeyDialogComponent(executors, publicKey, publicKeyName, preferences, enabled);
		viewDialog = new ViewCertificateDialogComponent(certificate, preferences, enabled);
		// The directory field doubles as the Value<String> naming the folder that holds the file
		// to delete.
		deleteCommand = new DeleteCommand(executors, userPrompter, keystore, directoryField, selectedKeyPair, enabled);

		// Generate, import and export reload the keystore on close; the view dialog is not
		// registered.
		generateDialog.addDialogListener(reloadOnCloseListener);
		importDialog.addDialogListener(reloadOnCloseListener);
		exportDialog.addDialogListener(reloadOnCloseListener);
	}

	public Bean<UserKeyPreferences> getPreferences() {
		return preferences;
	}

	public TextField getDirectoryField() {
		return directoryField;
	}

	public KeyStoreLoadingPresentation getKeyStoreLoadingPresentation() {
		return keyStoreLoadingPresentation;
	}

	public KeyStoreErrorPresentation getKeyStoreErrorPresentation() {
		return keyStoreErrorPresentation;
	}

	public DirectoryKeyStorePresentation getKeyStoreContentPresentation() {
		return keyStoreContentPresentation;
	}

	/**
	 * Read live from the keystore, not cached, so callers see each state change.
	 */
	public Value<KeyStoreState> getKeyStoreState() {
		return keystore.getState();
	}

	public DialogComponent<GenerateUserKeyPresentation> getGenerateDialog() {
		return generateDialog;
	}

	public Command<GenerateUserKeyPresentation> getGenerateCommand() {
		return generateDialog.getOpenCommand();
	}

	public DialogComponent<ImportUserKeyPresentation> getImportDialog() {
		return importDialog;
	}

	public Command<ImportUserKeyPresentation> getImportCommand() {
		return importDialog.getOpenCommand();
	}

	public DialogComponent<ExportKeyPairDialogPresentation> getExportDialog() {
		return exportDialog;
	}

	public Command<ExportKeyPairDialogPresentation> getExportCommand() {
		return exportDialog.getOpenCommand();
	}

	public ViewCertificateDialogComponent getViewDialog() {
		return viewDialog;
	}

	public Command<ViewCertificateDialogPresentation> getViewCommand() {
		return viewDialog.getOpenCommand();
	}

	public Command<BackgroundTask<Void>> getDeleteCommand() {
		return deleteCommand;
	}

	/**
	 * Deletes the file behind the selected key pair on a background task, then reloads the
	 * keystore on success or shows the error on failure.
	 */
	private static class DeleteCommand extends BackgroundTaskCommand<Void> {
		private final TaskExecutors executors;
		private final UserPrompter userPrompter;
		private final DirectoryKeyStore directoryKeyStore;
		private final Value<String> directory;
		private final Value<KeyPair> keyPair;

		private DeleteCommand(TaskExecutors executors, UserPrompter userPrompter, DirectoryKeyStore directoryKeyStore, Value<String> directory, Value<KeyPair> keyPair, Value<Boolean> enabled) {
			// Enabled only when the outer flag is true, the directory is a non-empty string and a
			// key pair is selected; executeImpl depends on the last two.
			super(Expression.and(enabled, Expression.isNotEmptyString(directory), Expression.isNotNull(keyPair)));
			this.executors = executors;
			this.directory = directory;
			this.keyPair = keyPair;
			this.directoryKeyStore = directoryKeyStore;
			this.userPrompter = userPrompter;
		}

		@Override
		protected BackgroundTask<Void> executeImpl() {
			// The file is the directory joined with the key pair's name; for example, directory
			// "keys" and name "work" give keys/work.
			File file = new File(directory.getValue(), keyPair.getValue().getName());
			return DeleteFileKeyPairWorker.execute(executors, file);
		}

		@Override
		protected void succeeded(Void result) {
			// Reload so the deleted key no longer appears in the content list.
			directoryKeyStore.reload();
		}

		@Override
		protected void failed(RXError error) {
			// The error is shown to the user in a message prompt; the keystore is not reloaded.
			userPrompter.prompt(new MessagePrompt(error));
		}
	}

	/**
	 * Reacts only to closing; opening or reopening a dialog changes nothing on disk, so those
	 * callbacks are left empty.
	 */
	private class ReloadOnCloseListener implements DialogComponentListener {
		@Override
		public void opened(Object presentation) {
		}

		@Override
		public void reopened(Object presentation) {
		}

		@Override
		public void closed(Object presentation) {
			keystore.reload();
		}
	}
}
