package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;

import java.security.cert.X509Certificate;

/**
 * A dialog version of the certificate viewer.
 *
 * @see ViewCertificatePresentation
 */
public class ViewCertificateDialogPresentation extends ViewCertificatePresentation implements DialogPresentation {
	private final Command<Void> closeCommand;

	/**
	 * Creates a certificate viewer dialog.
	 *
	 * @param closeCommand The command to execute to close the dialog.
	 * @param certificate The certificate that will be shown by this dialog.
	 * @param preferences The user preferences.
	 */
	public ViewCertificateDialogPresentation(Command<Void> closeCommand, Value<X509Certificate> certificate,
											 Bean<UserKeyPreferences> preferences) {
		super(certificate, preferences);
		this.closeCommand = closeCommand;
	}

	@Override
	public UserPromptManager getUserPromptManager() {
		// The viewer never prompts the user, so a prompt manager that does nothing is returned. A
		// new one is created on each call.
		return new NullUserPromptManager();
	}

	@Override
	public Command<Void> getCloseCommand() {
		return closeCommand;
	}

	/**
	 * Nothing to release. This dialog holds only the values it was given.
	 */
	@Override
	public void dispose() {
	}
}
