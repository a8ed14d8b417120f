/*
 * Shows a prompt dialog with a connection URL field and OK and Cancel buttons, used to join a peer
 * session. A stateless factory builds a new dialog per call for a given parent window and
 * JoinPeerPresentation. The constructor builds the components with setupUI, installs the content
 * pane, title, default button and help keys, and binds the field and both buttons last, to the
 * presentation's URL value and OK and Cancel commands. Two helpers strip '&' mnemonic markers from
 * the resource strings.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.session.JoinPeerPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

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
 * Presentation of a join session dialog in the View.  This dialog accepts a URL to join a shared session.
 */
public class JoinPeerSessionDialog extends UserPromptDialog<JoinPeerPresentation> {

    /**
     * A PromptViewFactory implemented with an internal class.
     */
    @SuppressWarnings("InnerClassFieldHidesOuterClassField")
    private static class Factory implements PromptViewFactory<JoinPeerPresentation> {
        /**
         * Overriden method from PromptViewFactory
         *
         * @param parent       The parent window.
         * @param presentation The presentation to bind to.
         * @return The created dialog
         */
        @Override
        public UserPromptDialog<JoinPeerPresentation> create(Window parent, JoinPeerPresentation presentation) {
            // Each call returns a new dialog bound to the given presentation; nothing is cached.
            return new JoinPeerSessionDialog(parent, presentation);
        }
    }

    /**
     * The static instance of the factory class.  The factory holds no state, so the same instance can be used everywhere.
     */
    private static final Factory factory = new Factory();

    /**
     * Static factory method to get an instance of the PromptViewFactory so that the dialog can be launched.
     *
     * @return The static factory implementation.
     */
    public static PromptViewFactory<JoinPeerPresentation> getFactory() {
        // Returns the single shared factory instance held in the static field.
        return factory;
    }

    /**
     * Create and bind the dialog to the passed JoinPeerPresentation implementation.
     *
     * @param parent   The parent window of this dialog.
     * @param present The presentation to bind to this dialog.
     */
    public JoinPeerSessionDialog(Window parent, JoinPeerPresentation present) {
        // The superclass receives the parent and presentation; no components exist yet at this
        // point.
        super(parent, present);

        // Must precede setContentPane and setDefaultButton, which would otherwise receive null
        // because contentPane and okButton are only created here.
        setupUI();

        ResourceBundle resourceBundle = java.util.ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resourceBundle.getString("JoinPeerSessionDLG_CAPTION_JoinPeerSessionTitle"));
        setContentPane(contentPane);
        setDefaultButton(okButton);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // Label and field share one help key, so the same help topic appears whichever of the two
        // is pointed at.
        helpTipManager.setComponentHelpKey(connectUrlLabel, "XManager.Session.Joining.ConnectionUrl");
        helpTipManager.setComponentHelpKey(connectUrl, "XManager.Session.Joining.ConnectionUrl");

        // Binding comes last, once every component it touches exists and the content pane is
        // installed.
        bindComponents(present);
    }

    /**
     * Bind the components of the dialog to the presentation.
     *
     * @param presentation The JoinPeerPresentation to bind to this dialog.
     */
    private void bindComponents(JoinPeerPresentation presentation) {
        // The field follows the presentation's connection URL value; OK and Cancel run the
        // presentation's commands.
        Bindings.bind(connectUrl, presentation.getConnectionUrlField());
        Bindings.bind(okButton, presentation.getOkCommand());
        Bindings.bind(cancelButton, presentation.getCancelCommand());
    }

    /**
     * Builds the dialog's components and layout.
     */
    private void setupUI() {
        contentPane = new JPanel();
        // Columns are label, 4dlu gap and a growing field; rows are the URL row, a 10dlu gap, and
        // a growing row whose bottom-right holds the buttons.
        contentPane.setLayout(new FormLayout(
                "fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
                "center:max(d;4px):noGrow,top:10dlu:noGrow,center:d:grow"));
        // A titled border with a null title plus an empty 10-pixel border, so in effect it only
        // pads each side by 10 pixels.
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

        //======== buttonPanel ========
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FormLayout(
                "fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow",
                "center:d:noGrow"));
        ((FormLayout) buttonPanel.getLayout()).setColumnGroups(new int[][]{{1, 3}});

        //---- okButton ----
        okButton = new JButton();
        loadButtonText(okButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
        buttonPanel.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        //---- cancelButton ----
        cancelButton = new JButton();
        loadButtonText(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
        buttonPanel.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // The button panel spans all three columns of row 3 and sits at its right and bottom
        // edges.
        contentPane.add(buttonPanel, new CellConstraints(1, 3, 3, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));

        //---- connectUrlLabel ----
        connectUrlLabel = new JLabel();
        loadLabelText(connectUrlLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_PeerSharingP_EDIT_ConnectionUrl"));
        contentPane.add(connectUrlLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        //---- connectUrl ----
        connectUrl = new JTextField();
        connectUrl.setColumns(40);
        connectUrl.setEnabled(false);
        contentPane.add(connectUrl, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        //---- connectUrlLabel ----
        connectUrlLabel.setLabelFor(connectUrl);
    }

    /**
     * These components are created in setupUI and are null until it runs.
     */
    private JPanel contentPane;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel connectUrlLabel;
    private JTextField connectUrl;

    /**
     * Returns the content panel built by setupUI, not the dialog window itself.
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Same '&' parsing as loadButtonText, but sets the label's displayed mnemonic; combined with
     * setLabelFor, pressing it focuses the linked component. Example: 'U&RL' shows 'URL' with
     * mnemonic 'R' at index 1.
     */
    private void loadLabelText(JLabel label, String text) {
        StringBuffer textWithoutMnemonic = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = 0;
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing '&' has no character to mark, so parsing stops and it is dropped.
                if (i == text.length()) {
                    break;
                }
                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    // Recorded before the append, so the index points into the stripped text.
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
     * Strips '&' markers and sets the first marked character as the button's mnemonic, with '&&'
     * kept as a literal '&'. Example: '&&G&o' shows '&Go' with mnemonic 'o' at index 2, while
     * '&&Go' shows '&Go' with no mnemonic.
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
                // Only the first marker counts; a later '&x' just appends x without changing the
                // mnemonic.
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
}
