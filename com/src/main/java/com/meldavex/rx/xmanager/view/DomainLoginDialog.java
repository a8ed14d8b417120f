package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.TextSelectionFocusListener;
import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.meldavex.rx.guiutils.components.EditableComboBox;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.present.app.login.DomainLoginDialogPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DomainLoginDialog extends PresentationDialog<DomainLoginDialogPresentation> {
    private static final Logger logger = LogManager.getLogger();
    private JTextField userName;
    private JLabel userNameLabel;
    private JPasswordField password;
    private JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;
    private JLabel passwordLabel;
    private JLabel domainLabel;
    private EditableComboBox domain;
    private JPanel contentPane;
    private JPanel messages;
    private JLabel status;
    private JLabel error;
    private final DomainLoginDialogPresentation presentation;

    public static WindowFactory<DomainLoginDialogPresentation> getFactory() {
        return new Factory();
    }

    private static class Factory extends AbstractWindowFactory<DomainLoginDialogPresentation> {
        @Override
        public PresentationDialog<DomainLoginDialogPresentation> create(Window parent, DomainLoginDialogPresentation presentation) {
            return new DomainLoginDialog(parent, presentation);
        }
    }

    public DomainLoginDialog(Window owner, DomainLoginDialogPresentation presentation) {
        super(owner, presentation, Dialog.ModalityType.MODELESS);
        this.presentation = presentation;

	    $$$setupUI$$$();

	    ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
	    String appName;
	    switch (presentation.getApplicationType()) {
		    case X_ADMIN:
			    appName = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin").getString("P_CAPTION_TitleBar");
			    break;

		    default:
			    appName = resources.getString("P_CAPTION_XManagerDomainsApplicationName");
			    break;
	    }
	    setTitle(appName + " - " + resources.getString("DomainLogonDLG_CAPTION"));

	    if (presentation.getApplicationType().isAdmin())
		    setIconImages(XManagerIcons.adminFrameImageList);
	    else if (presentation.getApplicationType().isXManager())
		    setIconImages(presentation.getApplicationType().isDomainMode()
			                  ? XManagerIcons.xmgrdcFrameImageList
			                  : XManagerIcons.xmgrFrameImageList);
	    else
		    logger.warn("Unexpected application type: " + presentation.getApplicationType());

	    setContentPane(contentPane);
        setDefaultButton(okButton);

        final FocusListener textListener = new TextSelectionFocusListener();
        userName.addFocusListener(textListener);
        password.addFocusListener(textListener);
        domain.getEditor().getEditorComponent().addFocusListener(textListener);

        PropertyChangeListener changeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateMessagesPanel();
            }
        };
        error.addPropertyChangeListener("text", changeListener);
        status.addPropertyChangeListener("text", changeListener);
        updateMessagesPanel();

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                if (userName.getText().isEmpty()) {
                    userName.requestFocusInWindow();
                } else {
                    password.requestFocusInWindow();
                }
            }
        });

        // Bind the help tips
        final HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(userNameLabel, "XManager.DomainLogon.UserName");
        helpTipManager.setComponentHelpKey(userName, "XManager.DomainLogon.UserName");
        helpTipManager.setComponentHelpKey(passwordLabel, "XManager.DomainLogon.Password");
        helpTipManager.setComponentHelpKey(password, "XManager.DomainLogon.Password");
        helpTipManager.setComponentHelpKey(domainLabel, "XManager.DomainLogon.Domain");
        helpTipManager.setComponentHelpKey(domain, "XManager.DomainLogon.Domain");
        
        bindComponents();
    }

    private void bindComponents() {
        final Bean<? extends BasicPreferences> preferences = presentation.getPreferences();

        Bindings.bind(userName, presentation.getUserField());
		Bindings.bind(password, presentation.getPasswordField());
		Bindings.bind(domain, presentation.getDomainCombo());

	    Bindings.bind(status, presentation.getStatusLabel());
	    Bindings.bind(error, presentation.getErrorLabel());

        Bindings.bind(okButton, presentation.getConnectCommand());
        Bindings.bind(cancelButton, presentation.getExitCommand());

	    Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.DomainLogonDialog"));

	    // restore size
	    bindDialogSize(preferences.getMutableProperty(BasicPreferences.DOMAIN_LOGON_DIALOG_SIZE));

        // If the password already has a value, fill the field in with the actual value.
        final CharSequence password = presentation.getPasswordField().getValue();
        if (password != null) {
            this.password.setText(SensitiveCharSequence.getString(password));
        }
    }

	@Override
	public Command<?> getCloseCommand() {
		return presentation.getExitCommand();
	}

	private void updateMessagesPanel() {
        CardLayout layout = (CardLayout) messages.getLayout();
        if (status.getText() != null && !status.getText().isEmpty()) {
            layout.show(messages, "status");
        } else if (error.getText() != null && !error.getText().isEmpty()) {
            layout.show(messages, "error");
        } else {
            layout.show(messages, "caps");
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Grow the dialog if needed so that it accommodates the preferred size of its components,
                // and use the preferred size as the minimum size.
                final Dimension preferredSize = getPreferredSize();

                final Dimension size = DomainLoginDialog.this.getSize();
                if(size.width < preferredSize.width || size.height < preferredSize.height) {
                    size.width = Math.max(preferredSize.width, size.width);
                    size.height = Math.max(preferredSize.height, size.height);
                    DomainLoginDialog.this.setSize(size);
                }
                DomainLoginDialog.this.setMinimumSize(preferredSize);
            }
        });
    }

	/**
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		final JPanel rootPanel;
		rootPanel = new JPanel();
		contentPane = rootPanel;
		rootPanel.setLayout(
			new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
			               "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,bottom:max(d;4px):grow"));
		rootPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel userLabel;
		userLabel = new JLabel();
		userNameLabel = userLabel;
		$$$loadLabelText$$$(userLabel,
		                    ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DomainLoginDLG_EDIT_DomainUserName"));
		rootPanel.add(userLabel,
		       new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel passLabel;
		passLabel = new JLabel();
		passwordLabel = passLabel;
		$$$loadLabelText$$$(passLabel,
		                    ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DomainLoginDLG_EDIT_DomainPassword"));
		rootPanel.add(passLabel,
		       new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel domLabel;
		domLabel = new JLabel();
		domainLabel = domLabel;
		$$$loadLabelText$$$(domLabel,
		                    ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DomainLoginDLG_COMBO_DomainName"));
		rootPanel.add(domLabel,
		       new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField userField;
		userField = new JTextField();
		userName = userField;
		userField.setColumns(20);
		rootPanel.add(userField,
		       new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel buttonPanel;
		buttonPanel = new JPanel();
		final FormLayout buttonLayout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
		                                     "center:d:noGrow");
		int[][] columnGroups = new int[1][];
		int[] buttonColumns = new int[3];
		buttonColumns[0] = 1;
		buttonColumns[1] = 3;
		buttonColumns[2] = 5;
		columnGroups[0] = buttonColumns;
		buttonLayout.setColumnGroups(columnGroups);
		buttonPanel.setLayout(buttonLayout);
		rootPanel.add(buttonPanel,
		       new CellConstraints(1, 9, 3, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
		final JButton ok;
		ok = new JButton();
		okButton = ok;
		$$$loadButtonText$$$(ok,
		                     ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
		buttonPanel.add(ok,
		       new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JButton cancel;
		cancel = new JButton();
		cancelButton = cancel;
		$$$loadButtonText$$$(cancel,
		                     ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
		buttonPanel.add(cancel,
		       new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JButton help;
		help = new JButton();
		helpButton = help;
		$$$loadButtonText$$$(help,
		                     ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
		buttonPanel.add(help,
		       new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPasswordField passField;
		passField = new JPasswordField();
		password = passField;
		passField.setColumns(20);
		rootPanel.add(passField,
		       new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final EditableComboBox domainBox;
		domainBox = new EditableComboBox();
		domain = domainBox;
		domainBox.setEditable(true);
		rootPanel.add(domainBox,
		       new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel messagePanel;
		messagePanel = new JPanel();
		messages = messagePanel;
		messagePanel.setLayout(new CardLayout(0, 0));
		rootPanel.add(messagePanel,
		       new CellConstraints(1, 7, 3, 1, CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final CapsLockLabel capsLabel;
		capsLabel = new CapsLockLabel();
		$$$loadLabelText$$$(capsLabel,
		                    ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_MSG_UniversalCapsLock"));
		messagePanel.add(capsLabel,
		        "caps");
		final JLabel statusLabel;
		statusLabel = new JLabel();
		status = statusLabel;
		statusLabel.setText("");
		messagePanel.add(statusLabel,
		        "status");
		final JLabel errorLabel;
		errorLabel = new JLabel();
		error = errorLabel;
		errorLabel.setForeground(new Color(-65536));
		errorLabel.setText("");
		messagePanel.add(errorLabel,
		        "error");
		userLabel.setLabelFor(userField);
		passLabel.setLabelFor(passField);
		domLabel.setLabelFor(domainBox);
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return contentPane;
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$loadLabelText$$$(final JLabel label,
	                                 final String text) {
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\u0000';
		int mnemonicIndex = -1;
		for (int i = 0;
		     i < text.length(); i++) {
			if (text.charAt(i) == '&') {
				i++;
				if (i == text.length()) { break; }
				if (!haveMnemonic && text.charAt(i) != '&') {
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		label.setText(result.toString());
		if (haveMnemonic) {
			label.setDisplayedMnemonic(mnemonic);
			label.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	/**
	 * @noinspection ALL
	 */
	private void $$$loadButtonText$$$(final AbstractButton button,
	                                  final String text) {
		StringBuffer result = new StringBuffer();
		boolean haveMnemonic = false;
		char mnemonic = '\u0000';
		int mnemonicIndex = -1;
		for (int i = 0;
		     i < text.length(); i++) {
			if (text.charAt(i) == '&') {
				i++;
				if (i == text.length()) { break; }
				if (!haveMnemonic && text.charAt(i) != '&') {
					haveMnemonic = true;
					mnemonic = text.charAt(i);
					mnemonicIndex = result.length();
				}
			}
			result.append(text.charAt(i));
		}
		button.setText(result.toString());
		if (haveMnemonic) {
			button.setMnemonic(mnemonic);
			button.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}
}
