/*
 * Builds the peer-sharing panel of a running session: a connection URL, Share, Unshare and Copy
 * buttons, and a focus-grab checkbox. setupUI builds the layout first; the constructor then fills
 * urlPanel with two cards, a URL text field and an indeterminate progress bar, and binds every
 * control to the running-session presentation. urlPanel switches cards on whether the
 * presentation's share task is non-null, showing the progress bar while one is present. Copy runs
 * a local command that puts the current URL on the system clipboard and is enabled only when that
 * URL is non-empty. The checkbox binds to the same property-presentation getter that
 * DomainSharingPanel's checkbox uses.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.session.RunningSessionPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Peer sharing panel of a running session in the View.
 */
public class PeerSharingPanel extends JPanel {
    /**
     * The Panel that houses the GUI controls.
     */
    private JPanel mainPanel;

    /**
     * Bound in the constructor to the presentation's share and unshare commands.
     */
    private JButton shareButton;
    private JButton unshareButton;

    /**
     * Label for Session Connect URL.
     */
    private JLabel connectionUrlLabel;

    /**
     * Panel for the two different states of the Connection URL.
     */
    private CardPanel urlPanel;

    private JCheckBox focusGrabAllowed;
    private JButton copyUrlButton;

	/**
	 * The command that can be executed to copy the URL to the clipboard
	 */
	private final AbstractVoidCommand copyCommand;

    /**
     * This function is called by the GUI setup to use this panel as the main panel.
     */
    private void createUIComponents() {
        // setupUI lays out on mainPanel, so this makes the controls land directly on this panel.
        mainPanel = this;
    }

    /**
     * Create the peer sharing panel and bind it to the associated Presentation.
     *
     * @param present The presentation to bind to.
     */
    public PeerSharingPanel(RunningSessionPresentation present) {
        // Must run before the addCard calls and bindings, which use urlPanel and the buttons this
        // creates.
        setupUI();

        JTextField connectURL = new JTextField();
        // Cards are keyed by the Boolean values of the expression bound to urlPanel below: FALSE
        // shows this URL field, TRUE the progress bar.
        urlPanel.addCard(connectURL, Boolean.FALSE);

        JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
        // Indeterminate, so the bar shows activity without any progress amount.
        progressBar.setIndeterminate(true);
        urlPanel.addCard(progressBar, Boolean.TRUE);

		// Expression.TRUE leaves the URL's non-empty test as the only enable condition; the same
		// URL value feeds the text field below, so the copied text matches what is shown.
		copyCommand = new CopyUrlCommand(present.getInstancePresentation().getPeerSharingUrlLabel(), Expression.TRUE);
        Bindings.bind(connectURL, present.getInstancePresentation().getPeerSharingUrlLabel());
        Bindings.bind(focusGrabAllowed, present.getPropertyPresentation().getFocusGrabAllowedCheckBox());
        Bindings.bind(shareButton, present.getPeerShareCommand());
        Bindings.bind(unshareButton, present.getPeerUnshareCommand());
		Bindings.bind(copyUrlButton, copyCommand);
		// True while getShareTask() holds a non-null value, selecting the progress-bar card; null
		// selects the URL field.
		Bindings.bind(urlPanel, Expression.isNotNull(present.getShareTask()));

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(connectionUrlLabel, "XManager.Session.Status.ConnectionUrl");
        helpTipManager.setComponentHelpKey(connectURL, "XManager.Session.Status.ConnectionUrl");
        helpTipManager.setComponentHelpKey(focusGrabAllowed, "XManager.Session.Status.AllowFocusGrab");
    }

    private void setupUI() {
        createUIComponents();

        // One growing column; rows hold connectorPanel, a 4dlu gap, and the checkbox.
        mainPanel.setLayout(new FormLayout(
                "fill:d:grow",
                "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));

        //======== connectorPanel ========
        JPanel connectorPanel = new JPanel();
        // Columns are label, 4dlu gap and a growing area; rows are the URL cards, a 4dlu gap, and
        // the button row.
        connectorPanel.setLayout(new FormLayout(
                "fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
                "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(connectorPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));

        //---- connectionUrlLabel ----
        connectionUrlLabel = new JLabel();
        loadLabelText(connectionUrlLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_PeerSharingP_EDIT_ConnectionUrl"));
        connectorPanel.add(connectionUrlLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        //======== sharePanel ========
        JPanel sharePanel = new JPanel();
        sharePanel.setLayout(new FormLayout(
                "fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
                "center:d:noGrow"));
        ((FormLayout) sharePanel.getLayout()).setColumnGroups(new int[][]{{1, 3}});

        //---- shareButton ----
        shareButton = new JButton();
        loadButtonText(shareButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_PeerSharingP_BTN_PeerShare"));
        sharePanel.add(shareButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        //---- unshareButton ----
        unshareButton = new JButton();
        loadButtonText(unshareButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_PeerSharingP_BTN_PeerUnshare"));
        sharePanel.add(unshareButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        //---- copyUrlButton ----
        copyUrlButton = new JButton();
        loadButtonText(copyUrlButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_PeerSharingP_BTN_CopyUrl"));
        sharePanel.add(copyUrlButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // The button row sits in column 3, under the URL and left-aligned, so it lines up with the
        // URL rather than the label.
        connectorPanel.add(sharePanel, new CellConstraints(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        //======== urlPanel ========
        urlPanel = new CardPanel();
        // urlPanel takes the growing column beside the label and fills its row vertically, so
        // either card gets the full row height.
        connectorPanel.add(urlPanel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));

        //---- focusGrabAllowed ----
        focusGrabAllowed = new JCheckBox();
        loadButtonText(focusGrabAllowed, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_CHK_AllowFocusGrab"));
        mainPanel.add(focusGrabAllowed, new CellConstraints(1, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * Returns this panel, which createUIComponents stored in mainPanel.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Label variant of the '&' parser: sets the displayed mnemonic and its index. Example: 'C&opy'
     * shows 'Copy' with mnemonic 'o' at index 1; '&&' stays a literal '&'.
     */
    private void loadLabelText(JLabel label, String text) {
        StringBuffer textWithoutMnemonic = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = 0;
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing '&' is dropped and ends parsing.
                if (i == text.length()) {
                    break;
                }
                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    // Taken before the append, so it is the mnemonic's index in the stripped text.
                    mnemonicIndex = textWithoutMnemonic.length();
                }
            }
            textWithoutMnemonic.append(text.charAt(i));
        }
        label.setText(textWithoutMnemonic.toString());

        if (foundMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Used for the three buttons and the checkbox, since JCheckBox is an AbstractButton. Example:
     * 'Ab&c' shows 'Abc' with mnemonic 'c' at index 2; only the first '&' marker sets the
     * mnemonic.
     */
    private void loadButtonText(AbstractButton button, String text) {
        StringBuffer textWithoutMnemonic = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = 0;
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                // A second marker, or '&&', only appends its character.
                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = textWithoutMnemonic.length();
                }
            }
            textWithoutMnemonic.append(text.charAt(i));
        }
        button.setText(textWithoutMnemonic.toString());

        if (foundMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

	/**
	 * Static, so it holds no reference to the panel, only the URL value. Its enabled state is the
	 * AND of the passed flag and a non-empty test on that URL.
	 */
	private static class CopyUrlCommand extends AbstractVoidCommand {
			private final Value<String> peerSharingUrl;

			private CopyUrlCommand(Value<String> peerSharingUrl, Value<Boolean> enabled) {
			super(Expression.and(enabled, Expression.isNotEmptyString(peerSharingUrl)));
			this.peerSharingUrl = peerSharingUrl;
		}

		@Override
		protected void executeImpl() {
			// Read when the command runs, so the URL copied is the current one, not the one
			// present at construction.
			String url = peerSharingUrl.getValue();
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Rechecks for a null or empty URL and a null clipboard; in any of these cases the
			// command does nothing.
			if (url != null && !url.isEmpty() && clipboard != null) {
				StringSelection selection = new StringSelection(url);
				// A null owner means no notice is requested when other content later replaces this
				// on the clipboard.
				clipboard.setContents(selection, null);
			}
		}
	}
}
