/*
 * Builds the form for a PKCS#11 user key source and ties each widget to the matching part of a
 * PKCS11UserKeySourcePresentation. The form has a description field, an editable library combo
 * with a browse button, a slot ID field and a framed certificates area. That area is a CardPanel
 * with four cards (progress, PIN prompt, error and certificate table), each registered under a
 * KeyStoreState value. The presentation's key-store state is bound to that card panel. The
 * constructor must call setupUI first, because it creates the fields that the card setup, help
 * keys, slot ID filter and bindComponents then use.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.DefaultButtonAction;
import com.meldavex.rx.guiutils.FocusNextComponentAction;
import com.meldavex.rx.guiutils.FocusPreviousComponentAction;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.EditableComboBox;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.table.NoFocusTableCellRenderer;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.PKCS11UserKeySourcePresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreState;
import com.meldavex.rx.xmanager.view.file.LibraryFileChooserFilter;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.PlainDocument;

/**
 * The panel is its own root: mainPanel refers to this instance, so layout and bindings act on the
 * panel directly.
 */
public class PKCS11UserKeySourcePanel extends JPanel {
    private JPanel mainPanel;
    private final ResourceBundle resources;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    private JLabel libraryLabel;
    private EditableComboBox libraryCombo;
    private JButton browseButton;
    private FramePanel certificatesFrame;
    private final CardPanel certificatesPanel;
    private final JLabel progressLabel;
    private final PinPanel pinPanel;
    private final JPasswordField pinField;
    private final JButton pinOkButton;
    private final JLabel errorLabel;
    private final JTable certificatesTable;
    private JButton viewCertificateButton;
    private JLabel slotIDLabel;
    private JTextField slotIDField;
    /**
     * Supplies every model the widgets are bound to in bindComponents.
     */
    private final PKCS11UserKeySourcePresentation presentation;

    /**
     * Runs first in setupUI so mainPanel is non-null before a layout is set on it.
     */
    private void createUIComponents() {
        mainPanel = this;
    }

    public PKCS11UserKeySourcePanel(PKCS11UserKeySourcePresentation presentation) {
        // Must come first: it assigns descriptionLabel, certificatesFrame, slotIDField and the
        // other layout fields, and the later steps would meet null without them.
        setupUI();
        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        this.presentation = presentation;

        // Fill the certificates frame with a card panel
        certificatesPanel = new CardPanel(); 
        certificatesFrame.setContent(certificatesPanel);

        // Create and add a card for the loading state
        ProgressPanel progressPanel = new ProgressPanel();
        progressLabel = progressPanel.getProgressLabel();
        // Keyed by KeyStoreState.LOADING; the progress label is kept so bindComponents can bind
        // the loading status text to it.
        certificatesPanel.addCard(progressPanel, KeyStoreState.LOADING);

        // Create and add a card for the PIN prompt
        pinPanel = new PinPanel();
        // The password field and OK button are taken from the PinPanel's public fields so they can
        // be bound here to the PIN presentation.
        pinField = pinPanel.pinField;
        pinOkButton = pinPanel.okButton;
        certificatesPanel.addCard(pinPanel, KeyStoreState.PROMPTING);

        // Create and add a card for the error state
        errorLabel = new JLabel();
        errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        certificatesPanel.addCard(errorLabel, KeyStoreState.LOAD_ERROR);

        // Create and add a card for the success state (key pair display)
        certificatesTable = new JTable();
        // Turned off so the four columns added by hand below are not discarded and rebuilt when a
        // bound table model is installed.
        certificatesTable.setAutoCreateColumnsFromModel(false);
        // Columns go Subject, Issuer, Expiration, Alias, the same order in which bindComponents
        // passes the four width preferences. Each renderer wraps the table's stock String renderer
        // in NoFocusTableCellRenderer, except Expiration, which wraps the Date renderer.
        TableColumnFactory.addColumn(certificatesTable, resources.getString("LABEL_Subject"),
                "XManager.Certificate.ColumnIssuedTo", new NoFocusTableCellRenderer(
                certificatesTable.getDefaultRenderer(String.class)));
        TableColumnFactory.addColumn(certificatesTable, resources.getString("LABEL_Issuer"),
                "XManager.Certificate.ColumnIssuedBy", new NoFocusTableCellRenderer(
                certificatesTable.getDefaultRenderer(String.class)));
        TableColumnFactory.addColumn(certificatesTable, resources.getString("LABEL_Expiration"),
                "XManager.Certificate.ColumnExpirationDate", new NoFocusTableCellRenderer(
                certificatesTable.getDefaultRenderer(Date.class)));
        TableColumnFactory.addColumn(certificatesTable, resources.getString("LABEL_Alias"),
                "XManager.Certificate.ColumnAlias", new NoFocusTableCellRenderer(
                certificatesTable.getDefaultRenderer(String.class)));
        certificatesTable.setShowGrid(false);
        // Lets the table cover the whole viewport even when it has fewer rows than fit.
        certificatesTable.setFillsViewportHeight(true);
        certificatesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // The scroll pane's preferred size is derived from this 450 by 150 pixel viewport.
        certificatesTable.setPreferredScrollableViewportSize(new Dimension(450, 150));
        // Enter, Tab and Shift+Tab on the table are bound to the three installed actions;
        // Shift+Tab differs from Tab only by SHIFT_DOWN_MASK.
        DefaultButtonAction.install(certificatesTable, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        FocusNextComponentAction.install(certificatesTable, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        FocusPreviousComponentAction.install(certificatesTable, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
        JScrollPane scroll = new JScrollPane(certificatesTable);
        // The empty border keeps a second border from appearing inside the titled certificates
        // frame.
        scroll.setBorder(BorderFactory.createEmptyBorder());
        certificatesPanel.addCard(scroll, KeyStoreState.LOAD_SUCCESS);

        //
        // Help Keys
        //
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // Each label and its field share one help key, so both give the same tip.
        helpTipManager.setComponentHelpKey(descriptionLabel, "XManager.UserKeyPKCS11.Description");
        helpTipManager.setComponentHelpKey(descriptionField, "XManager.UserKeyPKCS11.Description");
        helpTipManager.setComponentHelpKey(libraryLabel, "XManager.UserKeyPKCS11.Library");
        helpTipManager.setComponentHelpKey(libraryCombo, "XManager.UserKeyPKCS11.Library");
        helpTipManager.setComponentHelpKey(slotIDLabel, "XManager.UserKeyPKCS11.SlotID");
        helpTipManager.setComponentHelpKey(slotIDField, "XManager.UserKeyPKCS11.SlotID");
        helpTipManager.setTableHeaderHelpEnabled(certificatesTable.getTableHeader(), true);

        // The cast holds because a JTextField's default document is a PlainDocument. The filter
        // sits on the document, so it intercepts every insert, typed or pasted, and it is in place
        // before the slot ID binding is made.
        PlainDocument doc = (PlainDocument) slotIDField.getDocument();
        doc.setDocumentFilter(new IntegerFilter(0,100));
        // Comes last because it needs every widget and the card panel to exist.
        bindComponents();
    }

    /**
     * Protected and called from the constructor, so an overriding subclass version would run
     * before that subclass's own fields are initialized.
     */
    protected void bindComponents() {
        // The browse command is built from the chooser title and OK-button text,
        // LibraryFileChooserFilter, the library combo presentation and that combo's ENABLED
        // property, read through a BeanHolder.
        SelectFileToLoadCommand browseCommand = new SelectFileToLoadCommand(
                mainPanel, resources.getString("LABEL_SelectPKCS11LibraryTitle"), resources.getString("DLG_BTN_UniversalOK"),
                LibraryFileChooserFilter.getInstance(), null, presentation.getLibraryCombo(),
                BeanHolder.create(presentation.getLibraryCombo()).getProperty(ComboComponent.ENABLED));

        // Binds the view-certificate dialog model to the panel, with ViewCertificateDialog's
        // factory passed for the dialog.
        Bindings.bind(mainPanel, presentation.getViewDialog(), ViewCertificateDialog.getFactory());
        Bindings.bind(descriptionField, presentation.getDescriptionField());
        Bindings.bind(libraryCombo, presentation.getLibraryCombo());
        Bindings.bind(slotIDField, presentation.getSlotIDField());
        Bindings.bind(browseButton, browseCommand);
        // The key-store state is bound to the card panel whose cards were added under
        // KeyStoreState keys in the constructor.
        Bindings.bind(certificatesPanel, presentation.getKeyStoreState());
        Bindings.bind(pinField, presentation.getKeyStorePinPresentation().getPinField());
        Bindings.bind(pinOkButton, presentation.getKeyStorePinPresentation().getOkCommand());
        Bindings.bind(progressLabel, presentation.getKeyStoreLoadingPresentation().getStatusLabel());
        Bindings.bind(errorLabel, presentation.getKeyStoreErrorPresentation().getErrorLabel());
        Bindings.bind(certificatesTable, presentation.getKeyStoreContentPresentation().getKeyPairsTable());
        Bindings.bind(viewCertificateButton, presentation.getViewCommand());
        // Bind the column widths to preferences
        Bean<UserKeyPreferences> preferences = presentation.getPreferences();
        Bindings.bindColumnWidths(certificatesTable,
                preferences.getMutableProperty(UserKeyPreferences.PKCS11_SUBJECT_WIDTH),
                preferences.getMutableProperty(UserKeyPreferences.PKCS11_ISSUER_WIDTH),
                preferences.getMutableProperty(UserKeyPreferences.PKCS11_EXPIRATION_WIDTH),
                preferences.getMutableProperty(UserKeyPreferences.PKCS11_ALIAS_WIDTH));
    }

    private void setupUI() {
        createUIComponents();
        // Five columns: label, 4dlu gap, growing field, gap, browse button. Nine rows place
        // description, library, slot ID, the certificates frame and the view button at odd rows,
        // with 4dlu gaps between them. Only row 7 grows vertically and only column 3 grows
        // horizontally.
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JLabel label1 = new JLabel();
        descriptionLabel = label1;
        loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_PKCS11Description"));
        mainPanel.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField textField1 = new JTextField();
        descriptionField = textField1;
        // The description field spans columns 3 to 5, reaching under the browse button's column,
        // while the library combo stays in column 3.
        mainPanel.add(textField1, new CellConstraints(3, 1, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label2 = new JLabel();
        libraryLabel = label2;
        loadLabelText(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_PKCS11Library"));
        mainPanel.add(label2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final EditableComboBox comboBox1 = new EditableComboBox();
        libraryCombo = comboBox1;
        comboBox1.setEditable(true);
        mainPanel.add(comboBox1, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final FramePanel framePanel1 = new FramePanel();
        certificatesFrame = framePanel1;
        framePanel1.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_Certificates"));
        // Spans all five columns and fills the growing row 7.
        mainPanel.add(framePanel1, new CellConstraints(1, 7, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow"));
        mainPanel.add(panel1, new CellConstraints(1, 9, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button1 = new JButton();
        viewCertificateButton = button1;
        button1.setEnabled(false);
        loadButtonText(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("PickUserKeyDLG_BTN_ViewCertificate"));
        panel1.add(button1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button2 = new JButton();
        browseButton = button2;
        // Small 3-pixel margins keep the "..." button narrow beside the combo.
        button2.setMargin(new Insets(3, 3, 3, 3));
        button2.setText("...");
        mainPanel.add(button2, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label3 = new JLabel();
        slotIDLabel = label3;
        loadLabelText(label3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_PKCSslotID"));
        mainPanel.add(label3, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField textField2 = new JTextField();
        slotIDField = textField2;
        textField2.setEditable(true);
        mainPanel.add(textField2, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Only the description label is linked to its field, so its mnemonic moves focus to the
        // description field.
        label1.setLabelFor(textField1);
    }

    /**
     * Returns this panel, since createUIComponents set mainPanel to this.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Strips '&' markers and uses the first one as the mnemonic. A doubled '&&' yields a literal
     * '&', a trailing '&' is dropped, and later markers are removed without changing the mnemonic.
     * For "Save && &Load" the text becomes "Save & Load", with mnemonic 'L' at index 7.
     */
    private void loadLabelText(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        // Stays -1 only when no marker is found, and then no mnemonic is set.
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // Indexes the stripped text, not the original, so the underline lands on the
                    // right character.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Same parsing as loadLabelText, but setMnemonic on a button also makes the key activate it
     * rather than only underline it.
     */
    private void loadButtonText(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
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
}
