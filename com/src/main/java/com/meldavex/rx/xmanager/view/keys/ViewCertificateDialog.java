/*
 * Shows one X509 certificate in a CertificateDetailsPane inside a document-modal dialog with a
 * Close button. The certificate comes from the presentation's certificate property. The pane is
 * filled once during binding and refilled by a listener, registered through
 * WeakPropertyChangeListener, on each change. Close is bound to the presentation's close command,
 * and the dialog size to a user key preference. Any Throwable thrown while building the components
 * is rethrown without being declared.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.ViewCertificateDialogPresentation;
import com.meldavex.security.cert.ui.CertificateDetailsPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ViewCertificateDialog extends PresentationDialog<ViewCertificateDialogPresentation> {
	private static final Factory factory = new Factory();

	private JPanel mainPanel;
	private CertificateDetailsPane certificateDetailsPane;
	private JButton closeButton;

	private final ViewCertificateDialogPresentation presentation;

	/**
	 * Holding the listener in a final field keeps a strong reference to it for as long as the
	 * dialog lives; the same instance is handed to WeakPropertyChangeListener.add.
	 */
	private final PropertyChangeListener certificateChangeListener;

	public static WindowFactory<ViewCertificateDialogPresentation> getFactory() {
		return factory;
	}

	private static class Factory extends AbstractWindowFactory<ViewCertificateDialogPresentation> {
		@Override
		public PresentationDialog<ViewCertificateDialogPresentation> create(Window parent, ViewCertificateDialogPresentation presentation) {
			return new ViewCertificateDialog(parent, presentation);
		}
	}

	public ViewCertificateDialog(Window parent, final ViewCertificateDialogPresentation presentation) {
		super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
		// Must run first: it creates mainPanel, certificateDetailsPane and closeButton, which
		// setContentPane, setDefaultButton and bindComponents use.
		$$$setupUI$$$();

		// Created before bindComponents, which registers it.
		certificateChangeListener = new CertificateChangeListener();
		this.presentation = presentation;

		final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
		final String title = resources.getString("LABEL_Certificate");
		setTitle(title);
		setContentPane(mainPanel);
		setDefaultButton(closeButton);

		bindComponents();
	}

	protected void bindComponents() {
		WeakPropertyChangeListener.add(presentation.getCertificate(), certificateChangeListener);
		// Fills the pane with the current value now, because the listener reacts only to later
		// changes.
		updateCertificate();

		Bindings.bind(closeButton, presentation.getCloseCommand());

		// The dialog size is tied to the VIEW_CERT_DIALOG_SIZE entry of the presentation's
		// preferences.
		bindDialogSize(presentation.getPreferences().getMutableProperty(UserKeyPreferences.VIEW_CERT_DIALOG_SIZE));
	}

	private void updateCertificate() {
		try {
			// Reads the property's current value on each call; if the pane throws IOException, the
			// trace is printed and the method returns normally, so neither bindComponents nor the
			// listener sees the failure.
			certificateDetailsPane.setCertificate(presentation.getCertificate().getValue());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the dialog's component tree; checked exceptions are rethrown unchecked.
	 */
	private void $$$setupUI$$$() {
		try {
			mainPanel = new JPanel();
			// One column; the rows are the certificate pane (grows), a 4dlu gap and the button
			// row.
			mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
			mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			certificateDetailsPane = new com.meldavex.security.cert.ui.CertificateDetailsPane();
			certificateDetailsPane.setPreferredSize(new Dimension(300, 225));
			// With request-focus disabled, a mouse click on the pane does not move focus to it.
			certificateDetailsPane.setRequestFocusEnabled(false);
			mainPanel.add(certificateDetailsPane, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
			final JPanel panel1 = new JPanel();
			panel1.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow"));
			// The button row sits right-aligned in row 3.
			mainPanel.add(panel1, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
			closeButton = new JButton();
			this.$$$loadButtonText$$$(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
			panel1.add(closeButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		} catch (Throwable thrown) {
			// rethrowUnchecked always throws, so this throw is never reached; it only lets the
			// compiler see that this path ends.
			throw rethrowUnchecked(thrown);
		}
	}

	public JComponent $$$getRootComponent$$$() {
		return mainPanel;
	}

	/**
	 * Sets the button text; the first '&' not followed by another '&' marks the mnemonic.
	 */
	private void $$$loadButtonText$$$(AbstractButton component, String text) {
		// Same scan as the mnemonic rule in the Javadoc: "&Close" becomes "Close" with mnemonic
		// 'C' at index 0, and "&&" becomes a single literal '&'.
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\0';
		int mnemonicIndex = -1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '&') {
				i++;
				if (i == text.length()) break;
				if (!haveMnemonic && text.charAt(i) != '&') {
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		component.setText(result.toString());
		if (haveMnemonic) {
			component.setMnemonic(mnemonic);
			component.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	/**
	 * Throws the given throwable without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is needed; the
		// cast is erased at run time, so the original throwable, checked or not, propagates
		// unchanged.
		throw (T) thrown;
	}

	private class CertificateChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Every change event reloads the pane from the property; the event's old and new
			// values are not used.
			updateCertificate();
		}
	}
}
