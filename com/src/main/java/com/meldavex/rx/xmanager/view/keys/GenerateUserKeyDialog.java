/*
 * Builds the modal dialog in which a user generates a key pair. setupUI creates the form, and the
 * constructor adds the caps-lock/progress status strip and the focus and help hooks.
 * bindComponents then ties every widget and button to the GenerateUserKeyPresentation passed in.
 * Input values, the generate and close actions and the saved dialog size all live in that
 * presentation; the dialog keeps only widgets and one listener. Property changes on the generate
 * task switch the status strip between a caps-lock warning and an indeterminate progress bar, and
 * new dialogs are made through the shared Factory that getFactory returns.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.TextSelectionFocusListener;
import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.generate.GenerateUserKeyPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

public class GenerateUserKeyDialog extends PresentationDialog<GenerateUserKeyPresentation> {

    /**
     * Factory declares no fields of its own, so one instance is shared, while each create call
     * builds a new dialog.
     */
    private static final GenerateUserKeyDialog.Factory factory = new GenerateUserKeyDialog.Factory();

    /**
     * Exposes the factory only through the WindowFactory interface, so callers never see the
     * private Factory class.
     */
    public static WindowFactory<GenerateUserKeyPresentation> getFactory() {
        return factory;
    }

    private static class Factory extends AbstractWindowFactory<GenerateUserKeyPresentation> {

        @Override
        public PresentationDialog<GenerateUserKeyPresentation> create(Window parent, GenerateUserKeyPresentation presentation) {
            // The new dialog binds itself to the given presentation inside its constructor, so the
            // result is ready to show.
            return new GenerateUserKeyDialog(parent, presentation);
        }
    }

    private JPanel mainPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel keyNameLabel;
    private JTextField keyName;
    private JLabel typeLabel;
    private JComboBox algorithm;
    private JLabel lengthLabel;
    private JTextField bitLength;
    private JLabel passphraseLabel;
    private JPasswordField passphrase;
    private JLabel verifyPassphraseLabel;
    private JPasswordField retypePassphrase;
    private JCheckBox useEmptyPassphraseCheckBox;
    private JButton helpButton;
    /**
     * setupUI gives this panel a CardLayout, and the constructor adds two cards to it: the
     * caps-lock warning first and the progress bar last.
     */
    private JPanel statusPanel;

    /**
     * Kept so busyListener can switch cards with first/last; those calls depend on capsPanel
     * having been added before progress.
     */
    private final CardLayout statusCards;
    private final JPanel capsPanel;
    private final JProgressBar progress;
    @Nullable
    private final PropertyChangeListener busyListener;

    public GenerateUserKeyDialog(Window owner, final GenerateUserKeyPresentation presentation) {
        // DOCUMENT_MODAL blocks input only to windows sharing the owner's top-level window, not to
        // unrelated top-level windows.
        super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);

        // Must run first, because every widget field used below, including statusPanel and
        // okButton, is null until setupUI creates it.
        setupUI();

        busyListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Any non-null new value counts as busy and shows the progress card, and a null
                // value returns to the warning card. For example, a property going from null to a
                // value shows the progress bar, and going back to null shows the warning again.
                final boolean busy = evt.getNewValue() != null;
                if (busy) {
                    statusCards.last(statusPanel);
                }
                else {
                    statusCards.first(statusPanel);
                }
            }
        };

        // Title and caps-lock message come from this bundle; a missing key throws
        // MissingResourceException here and aborts construction.
        final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        final String title = resources.getString("LABEL_GenerateKeypair");
        setTitle(title);

        setContentPane(mainPanel);
        setDefaultButton(okButton);

        // Warning card shown whenever busyListener has not reported a busy task, with the label
        // centred across the full strip.
        capsPanel = new JPanel(new BorderLayout());
        CapsLockLabel caps = new CapsLockLabel();
        caps.setText(resources.getString("DLG_MSG_UniversalCapsLock"));
        caps.setHorizontalAlignment(SwingConstants.CENTER);
        capsPanel.add(caps);

        progress = new JProgressBar();
        // Indeterminate, so the bar animates without needing a value; nothing in this dialog ever
        // sets one.
        progress.setIndeterminate(true);

        // The cast relies on setupUI having installed a CardLayout on statusPanel; any other
        // layout there throws ClassCastException.
        statusCards = (CardLayout)statusPanel.getLayout();
        statusPanel.add(capsPanel, "first");
        statusPanel.add(progress, "last");
        // Shows the warning card until busyListener reports a busy task.
        statusCards.first(statusPanel);

        // One listener instance serves all four text fields, the two passphrase fields included;
        // the combo box and checkbox get none.
        final FocusListener textListener = new TextSelectionFocusListener();
        keyName.addFocusListener(textListener);
        bitLength.addFocusListener(textListener);
        passphrase.addFocusListener(textListener);
        retypePassphrase.addFocusListener(textListener);

        // A ChangeListener fires on every model change of the checkbox, including press and
        // rollover, so the guard clears the fields only while the box is selected. Unchecking
        // leaves them empty rather than restoring the old text.
        useEmptyPassphraseCheckBox.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (useEmptyPassphraseCheckBox.isSelected()) {
                    passphrase.setText("");
                    retypePassphrase.setText("");
                }
            }
        });

        final HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // Each label and its field get the same help key, so either one maps to the same topic;
        // the checkbox has no separate label and gets one key.
        helpTipManager.setComponentHelpKey(keyNameLabel, "XManager.UserKeyGenerate.KeyName");
        helpTipManager.setComponentHelpKey(keyName, "XManager.UserKeyGenerate.KeyName");

        helpTipManager.setComponentHelpKey(typeLabel, "XManager.UserKeyGenerate.Algorithm");
        helpTipManager.setComponentHelpKey(algorithm, "XManager.UserKeyGenerate.Algorithm");

        helpTipManager.setComponentHelpKey(lengthLabel, "XManager.UserKeyGenerate.BitLength");
        helpTipManager.setComponentHelpKey(bitLength, "XManager.UserKeyGenerate.BitLength");

        helpTipManager.setComponentHelpKey(passphraseLabel, "XManager.UserKeyGenerate.Passphrase");
        helpTipManager.setComponentHelpKey(passphrase, "XManager.UserKeyGenerate.Passphrase");

        helpTipManager.setComponentHelpKey(verifyPassphraseLabel, "XManager.UserKeyGenerate.RetypePassphrase");
        helpTipManager.setComponentHelpKey(retypePassphrase, "XManager.UserKeyGenerate.RetypePassphrase");

        helpTipManager.setComponentHelpKey(useEmptyPassphraseCheckBox, "XManager.UserKeyGenerate.NoPassphrase");

        // Called last, because busyListener and all the widgets must already exist; otherwise a
        // null listener or null fields would reach the binding calls.
        bindComponents(presentation);
    }

    /**
     * Connects each input widget to its value model on the presentation, the three buttons to
     * commands and the dialog size to a stored preference, then subscribes busyListener to the
     * generate task. It is protected and runs inside the constructor, so an override would run
     * before any subclass fields are initialised.
     */
    protected void bindComponents(GenerateUserKeyPresentation presentation) {
        Bindings.bind(keyName, presentation.getNameField());
        Bindings.bind(algorithm, presentation.getAlgorithmCombo());
        Bindings.bind(bitLength, presentation.getLengthField());
        Bindings.bind(passphrase, presentation.getPassphrase1Field());
        Bindings.bind(retypePassphrase, presentation.getPassphrase2Field());
        Bindings.bind(useEmptyPassphraseCheckBox, presentation.getEmptyPassphraseCheckBox());

        Bindings.bind(okButton, presentation.getGenerateCommand());
        Bindings.bind(cancelButton, presentation.getCloseCommand());

        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.UserKeysGenerateDialog"));

        // Uses the mutable GENERATE_DIALOG_SIZE entry of the user-key preferences, so the size is
        // held in those preferences rather than in the dialog.
        bindDialogSize(presentation.getPreferences().getMutableProperty(UserKeyPreferences.GENERATE_DIALOG_SIZE));
        // Subscribes the field-held busyListener to the generate task's property changes, which
        // drive the status card switch.
        WeakPropertyChangeListener.add(presentation.getGenerateTask(), busyListener);
    }

    //------ Generated code --------

    /** Builds the dialog's components and layout.
     */
    private void setupUI() {
        mainPanel = new JPanel();
        // Three columns (label, 4dlu gap, growing field column) and eleven rows whose odd rows
        // hold content: 1 key name, 3 algorithm, 5 bit length, 7 passphrase sub-panel, 9 status
        // strip of at least 10px, and 11 the button bar. Row 11 is the only growing row, so any
        // extra height goes there.
        mainPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;10px):noGrow,top:4dlu:noGrow,center:d:grow"));
        // A titled border with a null title acts only as 10-pixel padding on every side.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, 0, 0, null, null));
        keyNameLabel = new JLabel();
        loadLabelText(keyNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_GenerateKeyName"));
        mainPanel.add(keyNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        keyName = new JTextField();
        keyName.setColumns(20);
        mainPanel.add(keyName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        typeLabel = new JLabel();
        loadLabelText(typeLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("CHOICE_GenerateKeyType"));
        mainPanel.add(typeLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        algorithm = new JComboBox();
        mainPanel.add(algorithm, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lengthLabel = new JLabel();
        loadLabelText(lengthLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_GenerateKeyLength"));
        mainPanel.add(lengthLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "bottom:d:grow");
        // Column group 1, 3, 5 gives OK, Cancel and Help one shared width, that of the widest
        // button.
        formlayout1.setColumnGroups(new int[][] { new int[] { 1, 3, 5 } });
        panel1.setLayout(formlayout1);
        // The button bar spans all three columns and is pinned to the right and bottom of the
        // growing last row.
        mainPanel.add(panel1, new CellConstraints(1, 11, 3, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
        okButton = new JButton();
        loadButtonText(okButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
        panel1.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cancelButton = new JButton();
        loadButtonText(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
        panel1.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        loadButtonText(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        panel1.add(helpButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        statusPanel = new JPanel();
        statusPanel.setLayout(new CardLayout(0, 0));
        // The status strip spans the label and field columns and fills its row's height.
        mainPanel.add(statusPanel, new CellConstraints(1, 9, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        bitLength = new JTextField();
        mainPanel.add(bitLength, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        // Column 1 (at least 16px) stays empty below the checkbox, which indents the passphrase
        // labels in column 3; the fields sit in the growing column 5.
        panel2.setLayout(new FormLayout("fill:max(d;16px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(panel2, new CellConstraints(1, 7, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        passphraseLabel = new JLabel();
        loadLabelText(passphraseLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_GenerateKeyPassphrase"));
        panel2.add(passphraseLabel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        verifyPassphraseLabel = new JLabel();
        loadLabelText(verifyPassphraseLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_GenerateKeyVerifyPassphrase"));
        panel2.add(verifyPassphraseLabel, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        retypePassphrase = new JPasswordField();
        panel2.add(retypePassphrase, new CellConstraints(5, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        passphrase = new JPasswordField();
        panel2.add(passphrase, new CellConstraints(5, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        useEmptyPassphraseCheckBox = new JCheckBox();
        loadButtonText(useEmptyPassphraseCheckBox, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_NoPassphrase"));
        // The checkbox spans all five columns of row 1, above the indented passphrase rows.
        panel2.add(useEmptyPassphraseCheckBox, new CellConstraints(1, 1, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Linking each label to its field makes the label's mnemonic move focus to that field.
        keyNameLabel.setLabelFor(keyName);
        typeLabel.setLabelFor(algorithm);
        lengthLabel.setLabelFor(bitLength);
        passphraseLabel.setLabelFor(passphrase);
        verifyPassphraseLabel.setLabelFor(retypePassphrase);
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Strips '&' markers from text, and the first single '&' chooses the mnemonic. '&&' yields a
     * literal '&', and a lone trailing '&' is dropped. For example, "Set &Size" gives "Set Size"
     * with mnemonic 'S' at index 4, and "A && &B" gives "A & B" with mnemonic 'B' at index 4.
     */
    private void loadLabelText(final JLabel l, final String text) {
        final StringBuffer labelText = new StringBuffer();
        boolean nextMnemonic = false;
        char mnemonic = 0;
        int mnemonicIdx = -1;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);

            // Mnemonic sign
            if (c == '&') {
            	++i;
            	// Nothing follows a lone trailing '&', and break skips the append, so that '&' is
            	// dropped.
            	if (i == text.length()) break;	// end of string

            	// Not yet found and not a '&&'
            	if (!nextMnemonic && text.charAt(i) != '&') {
                    // Only the first marker sets the mnemonic; later single '&'s are removed but
                    // set nothing.
                    nextMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken in the stripped text before the character is appended, so
                    // it points at that character.
                    mnemonicIdx = labelText.length();
            	}
            }
            // Appends the plain character, or the character after an '&', which is why i was
            // advanced above.
            labelText.append(text.charAt(i));
       }
        l.setText(labelText.toString());
        
        // Config mnemonic
        if (nextMnemonic) {
        	// The text is set first because the displayed index must fall inside it.
        	// setDisplayedMnemonic picks the first matching character, so the explicit index set
        	// afterwards moves the underline to the marked one, e.g. the second S in "Set Size".
        	l.setDisplayedMnemonic(mnemonic);
        	l.setDisplayedMnemonicIndex(mnemonicIdx);
        }
    }

    /**
     * Same parsing as loadLabelText, applied to buttons and the checkbox.
     */
    private void loadButtonText(final AbstractButton b, final String text) {
        final StringBuffer buttonText = new StringBuffer();
        boolean nextMnemonic = false;
        char mnemonic = 0;
        int mnemonicIdx = -1;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);

            // Mnemonic sign
            if (c == '&') {
            	++i;
            	if (i == text.length()) break;	// end of string

            	// Not yet found and not a '&&'
            	if (!nextMnemonic && text.charAt(i) != '&') {
                    nextMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIdx = buttonText.length();
            	}
            }
            buttonText.append(text.charAt(i));
       }
        b.setText(buttonText.toString());
        
        // Config mnemonic
        if (nextMnemonic) {
        	// setMnemonic sets the keyboard shortcut and also resets the underline to the first
        	// matching character, so the parsed index is applied after it.
        	b.setMnemonic(mnemonic);
        	b.setDisplayedMnemonicIndex(mnemonicIdx);
        }
    }
}
