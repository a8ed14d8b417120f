/*
 * Presents a prompt that asks the user to pick one of several key pairs for a user and host. The
 * constructor copies the prompt's key pairs into a list, wraps it in a selection and shows it in a
 * name/type/source table. It also derives the selected pair's X.509 certificate for a
 * view-certificate dialog. The same selection drives the OK command. That command can run only
 * while a key pair is selected, and it stores the choice on the prompt before completing with an
 * OK result. The remember-selection checkbox writes directly into the shared user-key preferences.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;
import com.meldavex.rx.xmanager.model.client.PickUserKeyPrompt;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.KeyPairCertificate;
import com.meldavex.rx.xmanager.present.keys.ViewCertificateDialogPresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairColumn;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairNameColumn;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairRowFactory;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairSourceColumn;
import com.meldavex.rx.xmanager.present.keys.keystore.table.KeyPairTypeColumn;
import com.meldavex.rx.xmanager.present.keys.view.ViewCertificateDialogComponent;

import java.security.cert.X509Certificate;

public class PickUserKeyPresentation
		extends UserPromptPresentation<PickUserKeyPrompt> {
	private final Bean<UserKeyPreferences> preferences;
	private final TextLabel user;
	private final TextLabel host;
	private final ListSelection<KeyPair> selection;
	private final TableComponent<KeyPair> keyPairs;
	private final CheckComponent rememberSelection;
	private final ViewCertificateDialogComponent viewDialog;

	public static PromptPresentationFactory<PickUserKeyPrompt> getFactory(Bean<UserKeyPreferences> preferences) {
		return new Factory(preferences);
	}

	private static class Factory implements PromptPresentationFactory<PickUserKeyPrompt> {
		private final Bean<UserKeyPreferences> preferences;

		private Factory(Bean<UserKeyPreferences> preferences) {
			this.preferences = preferences;
		}

		public UserPromptPresentation<PickUserKeyPrompt> create(
				TaskExecutors executors, PickUserKeyPrompt prompt) {
			return new PickUserKeyPresentation(executors, prompt, preferences);
		}
	}

	/**
	 * The steps run in a fixed order: the selection must exist before the table, the certificate
	 * value and the OK command, because all of them read from it.
	 */
	public PickUserKeyPresentation(
			TaskExecutors executors, PickUserKeyPrompt prompt,
			Bean<UserKeyPreferences> preferences) {
		super(executors, prompt);
		this.preferences = preferences;
		user = TextLabel.create(this.prompt.getProperty(PickUserKeyPrompt.USER));
		host = TextLabel.create(this.prompt.getProperty(PickUserKeyPrompt.HOST));
		// The key pairs are copied into a list the selection can work with, so the table works on
		// this copy and not on the prompt's own list.
		MutableArrayList<KeyPair> keyPairList =
			new MutableIdentityArrayList<>("PickUserKeyPresentation.keyPairList");
		keyPairList.addAll(prompt.getKeyPairList());
		selection = BasicListSelection.create(keyPairList, true);
		// The same column array is given to both the row factory and the table, so the table's
		// column order and the cell values each row produces line up.
		KeyPairColumn[] columns = { new KeyPairNameColumn(), new KeyPairTypeColumn(), new KeyPairSourceColumn() };
		KeyPairRowFactory rowFactory = new KeyPairRowFactory(columns);
		keyPairs = TableComponent.create(columns, rowFactory, selection, Expression.TRUE);
		// The checkbox edits the REMEMBER_SELECTION property of the preferences bean itself, so
		// toggling it changes the shared preferences and not just this prompt.
		rememberSelection = CheckComponent.create(this.preferences.getMutableProperty(UserKeyPreferences.REMEMBER_SELECTION));
		// Views the current selection as a CertificateKeyPair so KeyPairCertificate can derive the
		// certificate shown by the view dialog. The value follows whatever row is selected.
		Value<CertificateKeyPair> selectedCertificateKeyPair = Expression.cast(CertificateKeyPair.class, selection);
		Value<X509Certificate> certificate = KeyPairCertificate.create(selectedCertificateKeyPair);
		viewDialog = new ViewCertificateDialogComponent(certificate, preferences, Expression.TRUE);
		// Replaces the default OK command so that confirming records the chosen key pair.
		setOkCommand(new OkCommand(prompt, selection));
	}

	public Bean<UserKeyPreferences> getPreferences() {
		return preferences;
	}

	public TextLabel getUser() {
		return user;
	}

	public TextLabel getHost() {
		return host;
	}

	public TableComponent<KeyPair> getKeyPairs() {
		return keyPairs;
	}

	public CheckComponent getRememberSelection() {
		return rememberSelection;
	}

	public ViewCertificateDialogComponent getViewDialog() {
		return viewDialog;
	}

	/**
	 * Returns the view dialog's own open command, so opening it shows the certificate of whichever
	 * key pair is selected at that moment.
	 */
	public Command<ViewCertificateDialogPresentation> getViewCertificateCommand() {
		return viewDialog.getOpenCommand();
	}

	// Custom OK handler that saves the selected key to the prompt
	private static class OkCommand extends UserPromptPresentation.ResultCommand {
		private final PickUserKeyPrompt prompt;
		/**
		 * The same selection object that backs the table, read at execute time.
		 */
		private final Value<KeyPair> selection;

		private OkCommand(PickUserKeyPrompt prompt, Value<KeyPair> selection) {
			// The isNotNull expression keeps OK disabled while no key pair is selected.
			super(prompt, PromptResult.OK, Expression.isNotNull(selection));
			this.prompt = prompt;
			this.selection = selection;
		}

		protected void executeImpl() {
			// The key pair is stored before super.executeImpl() completes the prompt with OK, so
			// whatever handles the result already sees the chosen pair.
			prompt.setChosenKeyPair(selection.getValue());
			super.executeImpl();
		}
	}
}
