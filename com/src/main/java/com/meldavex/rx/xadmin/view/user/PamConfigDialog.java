/*
 * Builds a document-modal dialog with a single service-name text field and OK/Cancel buttons,
 * whose state and actions are owned by a PamConfigPresentation. The constructor runs in a fixed
 * order: setupUI creates every component, then the title, content pane and default button are set,
 * help keys are attached, and bindComponents connects the field, both buttons and the persisted
 * dialog size to the presentation. Callers obtain instances through the shared WindowFactory
 * returned by getFactory. Visible texts come from the XAdmin resource bundle, where an '&' marks
 * the mnemonic character.
 */
package com.meldavex.rx.xadmin.view.user;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;
import com.meldavex.rx.xadmin.present.PamConfigPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Dialog for configuring PAM
 */
public class PamConfigDialog extends PresentationDialog<PamConfigPresentation> {
    /**
     * One stateless factory serves every caller; each create call on it builds a fresh dialog.
     */
    private static final Factory factory = new Factory();
    private JPanel contentPane;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel serviceNameLabel;
    private JTextField serviceName;

    public static WindowFactory<PamConfigPresentation> getFactory() {
        return factory;
    }

    private static class Factory extends AbstractWindowFactory<PamConfigPresentation> {
        @Override
        public PresentationDialog<PamConfigPresentation> create(final Window parent, final PamConfigPresentation presentation) {
            return new PamConfigDialog(parent, presentation);
        }
    }

    public PamConfigDialog(final Window parent, final PamConfigPresentation presentation) {
        // DOCUMENT_MODAL blocks input to the other windows of the parent's document while this
        // dialog is shown.
        super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        // Must run before anything below, because every component field stays null until setupUI
        // assigns it.
        setupUI();
        ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");
        setTitle(bundle.getString("LABEL_PamConfigurationTitle"));
        setContentPane(contentPane);
        setDefaultButton(okButton);
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // The same key goes on both the label and the field, so help is reachable from either one.
        helpTipManager.setComponentHelpKey(serviceNameLabel, "XAdmin.PamConfig.ServiceName");
        helpTipManager.setComponentHelpKey(serviceName, "XAdmin.PamConfig.ServiceName");
        bindComponents(presentation);
    }

    /**
     * Called from the constructor, so an overriding subclass runs it before that subclass's own
     * fields are initialised.
     */
    protected void bindComponents(final PamConfigPresentation presentation) {
        Bindings.bind(serviceName, presentation.getServiceNameField());
        Bindings.bind(okButton, presentation.getOkCommand());
        Bindings.bind(cancelButton, presentation.getCancelCommand());
        // Only the size, not the position, is persisted through the PAM_CONFIGURE_DIALOG_SIZE
        // preference, which reapplies it when the dialog is created again.
        bindDialogSize(presentation.getPreferences().getMutableProperty(AuthorizationPanePreferences.PAM_CONFIGURE_DIALOG_SIZE));
    }

    private void setupUI() {
        contentPane = new JPanel();
        // Columns are label, 4dlu gap, growing field; rows are the field row, a 15dlu spacer and a
        // growing row whose bottom holds the buttons.
        contentPane.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:15dlu:noGrow,center:d:grow"));
        // The titled border has no title, so it only adds 10 pixels of padding on every side.
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "bottom:d:noGrow"));
        FormLayout layout = (FormLayout) panel1.getLayout();
        // Grouping columns 1 and 3 makes OK and Cancel equally wide, whatever their translated
        // text lengths are.
        layout.setColumnGroups(new int[][]{{1, 3}});
        // Placed in the growing column and row and aligned right-bottom, so the buttons stay in
        // the lower right corner when the dialog is resized.
        contentPane.add(panel1, new CellConstraints(3, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
        okButton = new JButton();
        this.loadButtonText(okButton, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("DLG_BTN_UniversalOK"));
        panel1.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cancelButton = new JButton();
        this.loadButtonText(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("DLG_BTN_UniversalCancel"));
        panel1.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        serviceNameLabel = new JLabel();
        this.loadLabelText(serviceNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_PamServiceName"));
        contentPane.add(serviceNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        serviceName = new JTextField();
        contentPane.add(serviceName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Links the label to the field, so the label's mnemonic moves focus into the field.
        serviceNameLabel.setLabelFor(serviceName);
    }

    /**
     * Returns the root panel built by setupUI.
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Reads label text and mnemonic using the following rules:
     * <pre>
     * &&amp; - is rendered as '&' with no mnemonic
     * &amp;a - is rendered as 'a' with a as the mnemonic
     * Otherwise it is rendered as is with no mnemonic
     * </pre>
     */
    private void loadLabelText(JLabel label, String text) {
        // Example: "&Service && name" becomes "Service & name" with mnemonic 'S' at index 0.
        StringBuffer textBuffer = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int displayedMnemonic = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A lone trailing '&' ends the scan without appending anything.
                if (i == text.length()) {
                    break;
                }
                // Only the first "&x" sets the mnemonic; a later one loses its '&' but keeps x as
                // plain text, and "&&" always yields a literal '&'.
                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The buffer length before the append is the position of the mnemonic
                    // character in the displayed text, not in the source string.
                    displayedMnemonic = textBuffer.length();
                }
            }
            textBuffer.append(text.charAt(i));
        }
        label.setText(textBuffer.toString());
        if (foundMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(displayedMnemonic);
        }
    }

    /**
     * Reads label text and mnemonic using the following rules:
     * <pre>
     * &&amp; - is rendered as '&' with no mnemonic
     * &amp;a - is rendered as 'a' with a as the mnemonic
     * Otherwise it is rendered as is with no mnemonic
     * </pre>
     */
    private void loadButtonText(AbstractButton button, String text) {
        // Parses text the same way as loadLabelText, but sets a button mnemonic, which activates
        // the button instead of moving focus; "&OK" gives "OK" with 'O' underlined.
        StringBuffer textBuffer = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int displayedMnemonic = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    displayedMnemonic = textBuffer.length();
                }
            }
            textBuffer.append(text.charAt(i));
        }
        button.setText(textBuffer.toString());
        if (foundMnemonic) {
            button.setMnemonic(mnemonic);
            // Pins the underline to the marked occurrence; otherwise Swing would underline the
            // first matching character.
            button.setDisplayedMnemonicIndex(displayedMnemonic);
        }
    }
}
