/*
 * Builds a document-modal dialog in which rsh connections can switch to an alternate xauth command
 * and edit it. $$$setupUI$$$ creates every component and its layout and stores them in the fields.
 * The constructor then sets the title, content pane, default button and help keys. bindComponents
 * connects the check box, text field and buttons to the presentation and ties the dialog size to a
 * preference. The two $$$load…Text$$$ helpers turn resource strings with '&' markers into a text
 * plus a mnemonic.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.present.client.RshConnectionPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Settings dialog for the alternate xauth command used by rsh connections. Its size is kept in
 * ClientPanePreferences under RSH_DIALOG_SIZE.
 */
public class RshConnectionDialog extends PresentationDialog<RshConnectionPresentation> {

    /**
     * Shared, because create keeps no state.
     */
    private static final Factory factory = new Factory();
    /**
     * The component fields are assigned only in $$$setupUI$$$ and read afterwards by the
     * constructor and bindComponents.
     */
    private JPanel contentPane;
    private JCheckBox useAlternateXauthCommand;
    private JLabel xauthCommandLabel;
    private JTextField alternateXauthCommand;
    private JButton closeButton;
    private JButton helpButton;
    private JButton restoreDefaultsButton;

    private static class Factory extends AbstractWindowFactory<RshConnectionPresentation> {
        /**
         * Returns a new dialog per call.
         */
        public PresentationDialog<RshConnectionPresentation> create(final Window parent, final RshConnectionPresentation presentation) {
            return new RshConnectionDialog(parent, presentation);
        }
    }

    public static WindowFactory<RshConnectionPresentation> getFactory() {
        return factory;
    }

    public RshConnectionDialog(Window parent, RshConnectionPresentation presentation) {
        // DOCUMENT_MODAL blocks input only to windows under the same top-level ancestor as parent,
        // not to every window of the application.
        super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        // Creates the components that setContentPane, the help-key calls and bindComponents below
        // use. Moving it later leaves them null.
        $$$setupUI$$$();

        final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        // The title comes from the rsh key; the component texts set in $$$setupUI$$$ come from
        // telnet-settings keys.
        setTitle(resourceBundle.getString("AdvancedRshSettingsDLG_CAPTION"));

        setContentPane(contentPane);
        // Close is the default button, so confirming the dialog closes it.
        setDefaultButton(closeButton);

        final HelpTipManager helpTipManager = HelpTipManager.getInstance();

        helpTipManager.setComponentHelpKey(useAlternateXauthCommand, "XManager.Client.UseAlternateXauthCommand");
        // The label and the field share one help key, so hovering either shows the same tip.
        helpTipManager.setComponentHelpKey(xauthCommandLabel, "XManager.Client.AlternateXauthCommand");
        helpTipManager.setComponentHelpKey(alternateXauthCommand, "XManager.Client.AlternateXauthCommand");

        // Bindings run after the content pane and help keys are in place.
        bindComponents(presentation);
    }

    private void bindComponents(RshConnectionPresentation presentation) {
        // The check box state follows the presentation's use-alternate property in both
        // directions.
        Bindings.bind(useAlternateXauthCommand, presentation.getUseAlternateXauthCommand());

        // Edits in the field go to the presentation's effective xauth command property through
        // this binding.
        Bindings.bind(alternateXauthCommand, presentation.getEffectiveXAuthCommand());

        // Clicking Restore Defaults runs the presentation's restore-defaults command.
        Bindings.bind(restoreDefaultsButton, presentation.getRestoreDefaultsCommand());

        Bindings.bind(closeButton, presentation.getCloseCommand());
        // The help command is made here with this dialog as owner, unlike Close and Restore, which
        // come from the presentation.
        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.RshConnectionDialog"));

        // Ties the window size to a mutable preference property, so the size is stored and
        // reapplied through the preferences.
        bindDialogSize(presentation.getPreferences().getMutableProperty(ClientPanePreferences.RSH_DIALOG_SIZE));
    }

    /**
     * Builds the dialog's components and layout.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel1 = new JPanel();
        this.contentPane = panel1;
        // Column 1 is a fixed 15px, which indents the label/field row under the checkbox. The
        // 15dlu growing row 4 keeps a gap above the button bar and absorbs extra height, so the
        // bar stays at the bottom.
        panel1.setLayout(new FormLayout("fill:15px:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:15dlu:grow,center:max(d;4px):noGrow"));
        // The titled border has a null title, so it shows only its inner 5px empty border, which
        // acts as a margin.
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JCheckBox checkBox1 = new JCheckBox();
        this.useAlternateXauthCommand = checkBox1;
        // The check box text comes from a telnet-settings key; the mnemonic is parsed by the
        // helper below.
        this.$$$loadButtonText$$$(checkBox1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_CHK_CustomizeXauthCommand"));
        CellConstraints cc;
        // Each component gets a fresh CellConstraints object, so settings from one placement never
        // carry over to the next.
        cc = new CellConstraints();
        cc.gridX = 1;
        cc.gridY = 1;
        // Spans all three columns so the checkbox text is not squeezed into the 15px indent
        // column.
        cc.gridWidth = 3;
        cc.gridHeight = 1;
        // Left alignment keeps the check box at its preferred width instead of stretching it
        // across the row.
        cc.hAlign = CellConstraints.LEFT;
        panel1.add(checkBox1, cc);
        final JPanel panel2 = new JPanel();
        // A nested row of label, 4dlu gap and a growing field, so only the field takes extra
        // width.
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));
        cc = new CellConstraints();
        // Placed in column 3 only, so the label and field start past the 15px indent plus the 4dlu
        // gap.
        cc.gridX = 3;
        cc.gridY = 3;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        panel1.add(panel2, cc);
        final JLabel label1 = new JLabel();
        this.xauthCommandLabel = label1;
        // The label text and its mnemonic both come from one telnet-settings key.
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_EDIT_XauthCommand"));
        cc = new CellConstraints();
        cc.gridX = 1;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        panel2.add(label1, cc);
        final JTextField textField1 = new JTextField();
        this.alternateXauthCommand = textField1;
        cc = new CellConstraints();
        cc.gridX = 3;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        // FILL stretches the text field across the growing column 3.
        cc.hAlign = CellConstraints.FILL;
        panel2.add(textField1, cc);
        final JPanel panel3 = new JPanel();
        // Restore Defaults sits in column 1. Column 2 (at least 30dlu, growing) pushes Close and
        // Help to the right edge. Column 4 is the gap between them.
        final FormLayout formLayout3 = new FormLayout("fill:max(d;4px):noGrow,left:30dlu:grow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow");
        // Close and Help buttons share the same width
        formLayout3.setColumnGroups(new int[][]{{3, 5}});
        panel3.setLayout(formLayout3);
        cc = new CellConstraints();
        cc.gridX = 1;
        cc.gridY = 5;
        // Spans columns 1–3 so the bar uses the full dialog width, including the indent column.
        cc.gridWidth = 3;
        cc.gridHeight = 1;
        cc.hAlign = CellConstraints.FILL;
        // FILL stretches the bar across the spanned columns, so the growing column 2 can push
        // Close and Help to the right.
        panel1.add(panel3, cc);
        final JButton button1 = new JButton();
        this.closeButton = button1;
        // The Close and Help texts use the shared dialog keys.
        this.$$$loadButtonText$$$(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
        cc = new CellConstraints();
        cc.gridX = 3;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        panel3.add(button1, cc);
        final JButton button2 = new JButton();
        this.helpButton = button2;
        this.$$$loadButtonText$$$(button2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        cc = new CellConstraints();
        cc.gridX = 5;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        panel3.add(button2, cc);
        final JButton button3 = new JButton();
        this.restoreDefaultsButton = button3;
        this.$$$loadButtonText$$$(button3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_BTN_RestoreClientDefaults"));
        cc = new CellConstraints();
        cc.gridX = 1;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        // Left alignment keeps Restore Defaults at its natural width in column 1.
        cc.hAlign = CellConstraints.LEFT;
        panel3.add(button3, cc);
        // Lets the label's mnemonic move focus into the xauth command field.
        label1.setLabelFor(textField1);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the panel built by $$$setupUI$$$; before that call it is null.
        return this.contentPane;
    }

    /**
     * Sets the label text; the first character after a single '&' becomes the mnemonic.
     *
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(final JLabel component, final String text) {
        // Copies the text without its '&' markers and records the first marked character. For
        // example, "E&xit" gives "Exit" with mnemonic 'x' at index 1, and "A&&B" gives "A&B" with
        // no mnemonic.
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    // A '&' at the very end is dropped and adds nothing.
                    break;
                }
                // A doubled '&' is a literal ampersand. After the first mnemonic, any later marker
                // is simply removed.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index counts positions in the result, not in the source text, because
                    // the '&' characters are left out.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            // This is set after setDisplayedMnemonic, because that call moves the underline to the
            // first occurrence of the character. This line restores the marked position.
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Sets the button text; the first character after a single '&' becomes the mnemonic.
     *
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(final AbstractButton component, final String text) {
        // Follows the same parsing rules as the label version but applies them to a button. For
        // example, "&Close" gives "Close" with mnemonic 'C' at index 0.
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    // Stops on a trailing '&', which leaves no character to append.
                    break;
                }
                // A "&&" pair yields one literal '&', and only the first single marker sets the
                // mnemonic.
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
            // This comes after setMnemonic, because that call underlines the first occurrence of
            // the character. This line puts the underline on the marked one.
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
