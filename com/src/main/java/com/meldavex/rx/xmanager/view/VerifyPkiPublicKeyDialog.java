/*
 * Builds a modal prompt that shows a downloaded PKI public key's MD5 and SHA-1 fingerprints and
 * asks the user to accept it with Yes, No or Help buttons. The constructor must call setupUI
 * before anything else, because it creates every component the later steps use. Only after that
 * can the content pane, default button and bindings be set up. The fingerprint labels and buttons
 * are bound to the presentation's values and commands. The download message is formatted once from
 * the server name. Each caption's '&' marker is turned into a Swing mnemonic.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.xmanager.present.hostkey.VerifyPkiPublicKeyPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Insets;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The <code>VerifyPkiPublicKeyDialog</code> class asks the user whether to accept a downloaded PKI public key.
 *
 */
public class VerifyPkiPublicKeyDialog extends UserPromptDialog<VerifyPkiPublicKeyPresentation> {

    /**
     * One shared, stateless factory instance. getFactory hands it out, and it makes a new dialog
     * on each create call.
     */
    private static final Factory factory = new Factory();

    /**
     * A factory capable of creating an instance of <code>VerifyPkiPublicKeyDialog</code>.
     *
     * @return the factory that creates instances of the view.
     */
    public static PromptViewFactory<VerifyPkiPublicKeyPresentation> getFactory() {
        return (factory);
    }

    /**
     * Builds a new dialog for the given owner and presentation on each call, so no dialog state is
     * shared between prompts.
     */
    private static class Factory implements PromptViewFactory<VerifyPkiPublicKeyPresentation> {
        @Override
        public UserPromptDialog<VerifyPkiPublicKeyPresentation> create(final Window owner, final VerifyPkiPublicKeyPresentation presentation) {
            return new VerifyPkiPublicKeyDialog(owner, presentation);
        }
    }

    /**
     * These component fields stay null until setupUI assigns them, so bindComponents and
     * setDefaultButton depend on setupUI having run first.
     */
    private JPanel _contentPane;
    private JLabel _downloadedMsg;
    private JLabel _md5Fingerprint;
    private JLabel _sha1Fingerprint;
    private JButton _yesButton;
    private JButton _noButton;
    private JButton _helpButton;

    /**
     * Assigned after setupUI returns, so setupUI loads its captions from the bundle directly
     * instead of through this field.
     */
    private final ResourceBundle _resources;

    /**
     * Constructs a new instance of <code>VerifyPkiPublicKeyDialog</code>.
     *  @param owner the owner of this dialog.
     * @param presentation the presentation to be bound to the view.
     */
    public VerifyPkiPublicKeyDialog(final Window owner, final VerifyPkiPublicKeyPresentation presentation) {
        super(owner, presentation);
        setupUI();
        _resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(_resources.getString("LABEL_VerifyPkiPublicKey"));
        setContentPane(_contentPane);
        // Makes Yes the default button of the dialog.
        setDefaultButton(_yesButton);
        bindComponents(presentation);
    }

    /**
     * Binding happens after setupUI, so every target field is already set. Protected, so a
     * subclass that overrides it replaces all of these bindings.
     */
    protected void bindComponents(final VerifyPkiPublicKeyPresentation presentation) {
        Bindings.bind(_md5Fingerprint, presentation.getMd5FingerprintLabel());
        Bindings.bind(_sha1Fingerprint, presentation.getSha1FingerprintLabel());
        // Reads the server name once and formats it into the message, replacing the raw caption
        // setupUI put on the label. A later change of the server name is not reflected, unlike the
        // bound fingerprint labels.
        final String downloadMsgText = MessageFormat.format(ResourceUtils.forMessageFormat(_resources.getString("MSG_DownloadedPkiPublicKey")), presentation.getServerNameLabel().getValue());
        _downloadedMsg.setText(downloadMsgText);
        Bindings.bind(_yesButton, presentation.getOkCommand());
        Bindings.bind(_noButton, presentation.getCancelCommand());
        // Help needs no presentation state, so it gets its own command that opens this dialog's
        // help page, with this dialog as the owner of any error message.
        Bindings.bind(_helpButton, new ViewHelpCommand(this, "XManagerPage.VerifyPkiPublicKeyDialog"));
    }



    /**
     * Lays out a three-column grid: labels in column 1, a 4dlu gap in column 2, and values in
     * column 3, which grows. Odd rows hold content and even rows are spacers. Row 1 is the message
     * and rows 3 and 5 are the fingerprints. Row 7 is the accept question. Row 8 grows to soak up
     * extra height, and row 9 holds the button bar.
     */
    private void setupUI() {
        final JPanel contentPane1 = new JPanel();
        _contentPane = contentPane1;
        contentPane1.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:12dlu:noGrow,center:max(d;4px):noGrow,top:12dlu:grow,center:max(d;4px):noGrow"));
        contentPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label1 = new JLabel();
        _downloadedMsg = label1;
        loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("MSG_DownloadedPkiPublicKey"));
        CellConstraints cc = new CellConstraints();
        contentPane1.add(label1, cc.xywh(1, 1, 3, 1));
        final JLabel label2 = new JLabel();
        loadLabelText(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_MD5Fingerprint"));
        cc = new CellConstraints();
        contentPane1.add(label2, cc.xy(1, 3));
        final JLabel label3 = new JLabel();
        _md5Fingerprint = label3;
        // Blank until bindComponents binds it to the presentation's fingerprint.
        label3.setText("");
        cc = new CellConstraints();
        contentPane1.add(label3, cc.xy(3, 3));
        final JLabel label4 = new JLabel();
        loadLabelText(label4, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_SHA1Fingerprint"));
        cc = new CellConstraints();
        contentPane1.add(label4, cc.xy(1, 5));
        final JLabel label5 = new JLabel();
        _sha1Fingerprint = label5;
        label5.setText("");
        cc = new CellConstraints();
        contentPane1.add(label5, cc.xy(3, 5));
        final JLabel label6 = new JLabel();
        loadLabelText(label6, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_AcceptPkiPublicKey"));
        cc = new CellConstraints();
        contentPane1.add(label6, cc.xywh(1, 7, 3, 1));
        final JPanel panel1 = new JPanel();
        final FormLayout formlayout1 = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow");
        final int[][] colGrpArr1 = new int[1][];
        final int[] intArr1 = new int[3];
        intArr1[0] = 1;
        intArr1[1] = 3;
        intArr1[2] = 5;
        colGrpArr1[0] = intArr1;
        // Grouping columns 1, 3 and 5 gives the three buttons equal width, set by the widest
        // caption.
        formlayout1.setColumnGroups(colGrpArr1);
        panel1.setLayout(formlayout1);
        cc = new CellConstraints();
        // Spans all three columns but aligns right, so the button bar sits in the bottom-right
        // corner instead of stretching.
        contentPane1.add(panel1, cc.xywh(1, 9, 3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        final JButton button1 = new JButton();
        _yesButton = button1;
        loadButtonText(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalYes"));
        cc = new CellConstraints();
        panel1.add(button1, cc.xy(1, 1));
        final JButton button2 = new JButton();
        _noButton = button2;
        loadButtonText(button2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalNo"));
        cc = new CellConstraints();
        panel1.add(button2, cc.xy(3, 1));
        final JButton button3 = new JButton();
        _helpButton = button3;
        loadButtonText(button3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        cc = new CellConstraints();
        panel1.add(button3, cc.xy(5, 1));
    }

    /**
     * @noinspection NonJREEmulationClassesInClientCode
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel that the constructor sets as the content pane.
        return _contentPane;
    }

    /**
     * Strips '&' markers and takes the character after the first single '&' as the mnemonic. For
     * "&Yes" the text becomes "Yes", with mnemonic 'Y' at index 0. For "A&&B", the doubled
     * ampersand becomes a literal one, giving "A&B" with no mnemonic. A trailing lone '&' is
     * dropped.
     */
    private void loadLabelText(final JLabel label, final String text) {
        boolean gotMnemonic = false;
        char mnemonicChar = (char)0;
        int mnemonicIndex = -1;
        // Find the mnemonic and compress the text
        StringBuffer modifiedText = new StringBuffer();
        for( int i = 0; i < text.length(); i++ ) {

            if( text.charAt( i ) == '&' ) {
                // Handle the ampersand
                i++;
                // Make sure we aren't at the end of the string
                if( i == text.length() ) {
                    break;
                }
                // If we can still find a mnemonic, do it.
                if( !gotMnemonic && text.charAt( i ) != '&' ) {
                    gotMnemonic = true;
                    mnemonicChar = text.charAt( i );
                    // This is the index in the stripped text, not in the input. For "Save &As"
                    // that gives 5, the position of 'A' in "Save As".
                    mnemonicIndex = modifiedText.length();
                }
            }
            // Add the current character to the string
            modifiedText.append( text.charAt( i ) );
        }
        // Update the text
        label.setText( modifiedText.toString() );
        // Set up the mnemonic
        if( gotMnemonic ) {
            label.setDisplayedMnemonic( mnemonicChar );
            label.setDisplayedMnemonicIndex( mnemonicIndex );
        }
    }

    /**
     * Uses the same '&' parsing as loadLabelText, but sets the result through setMnemonic, so
     * pressing the mnemonic key activates the button.
     */
    private void loadButtonText(final AbstractButton button, final String text) {
        boolean gotMnemonic = false;
        char mnemonicChar = (char)0;
        int mnemonicIndex = -1;
        // Find the mnemonic and compress the text
        StringBuffer modifiedText = new StringBuffer( );
        for( int i = 0; i < text.length(); i++ ) {

            if( text.charAt( i ) == '&' ) {
                // Handle the ampersand
                i++;
                // Make sure we aren't at the end of the string
                if( i == text.length() ) {
                    break;
                }
                // If we can still find a mnemonic, do it.
                if( !gotMnemonic && text.charAt( i ) != '&' ) {
                    gotMnemonic = true;
                    mnemonicChar = text.charAt( i );
                    mnemonicIndex = modifiedText.length();
                }
            }
            // Add the current character to the string
            modifiedText.append( text.charAt( i ) );
        }
        // Update the text
        button.setText( modifiedText.toString() );
        // Set up the mnemonic
        if( gotMnemonic ) {
            button.setMnemonic( mnemonicChar );
            button.setDisplayedMnemonicIndex( mnemonicIndex );
        }
    }

}
