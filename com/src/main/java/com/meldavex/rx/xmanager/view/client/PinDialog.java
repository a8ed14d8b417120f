/*
 * Prompts for a PIN: it lays out a password field, a caps-lock notice and OK/Cancel buttons, then
 * binds them to a PinPresentation that supplies the password model and both commands. Callers get
 * dialogs through one shared factory, which the prompt framework calls with an owner window and a
 * presentation. Inside the constructor, $$$setupUI$$$ must finish before the content pane, default
 * button and bindings are set, because those steps read the fields it assigns.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.meldavex.rx.xmanager.present.client.PinPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.TitledBorder;

public class PinDialog extends UserPromptDialog<PinPresentation> {

    /**
     * This factory holds no state, so one instance is shared by all callers, and each create call
     * still builds a new dialog.
     */
    private static final Factory factory = new Factory();

    private JPanel contentPane;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel pinLabel;
    private JPasswordField pin;

    /**
     * Wraps the constructor in PromptViewFactory so code that holds only a PromptViewFactory can
     * build a PinDialog.
     */
    private static class Factory implements PromptViewFactory<PinPresentation> {
        public UserPromptDialog<PinPresentation> create(final Window owner, final PinPresentation presentation) {
            return new PinDialog(owner, presentation);
        }
    }

    public static PromptViewFactory<PinPresentation> getFactory() {
        return factory;
    }

    public PinDialog(final Window owner, final PinPresentation presentation) {
        super(owner, presentation);
        // Runs first because it assigns contentPane, okButton and pin, which the next calls use;
        // if it ran later they would still be null.
        $$$setupUI$$$();

        final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        setTitle(resources.getString("PinDLG_CAPTION"));

        setContentPane(contentPane);
        setDefaultButton(okButton);
        bindComponents(presentation);
    }

    private void bindComponents(final PinPresentation presentation) {
        // The field, OK and Cancel are tied to the presentation's password model and commands, so
        // accepting or cancelling is handled there and not in this class.
        Bindings.bind(pin, presentation.getPasswordField());

        Bindings.bind(okButton, presentation.getOkCommand());
        Bindings.bind(cancelButton, presentation.getCancelCommand());
    }

    /**
     * Builds the dialog's components and layout.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel1 = new JPanel();
        this.contentPane = panel1;
        // Columns are the label, a 4dlu gap, and the field, which is at least 200px wide and takes
        // the extra width. Rows are the PIN row, a gap, the caps-lock row, a gap that grows to
        // take extra height, and the button row 5.
        panel1.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;200px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:grow,center:d:noGrow"));
        // The title is null, so the border only adds a 10-pixel margin on each side.
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel2 = new JPanel();
        // The button bar has two columns around a 4dlu gap: OK goes in column 1 and Cancel in
        // column 3.
        final FormLayout formLayout2 = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow");
        // OK and Cancel buttons share the same width
        formLayout2.setColumnGroups(new int[][]{{1, 3}});
        panel2.setLayout(formLayout2);
        CellConstraints cc;
        cc = new CellConstraints();
        cc.gridX = 3;
        cc.gridY = 5;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        // Right alignment keeps the button bar at the right edge while column 3 stretches.
        cc.hAlign = CellConstraints.RIGHT;
        panel1.add(panel2, cc);
        final JButton button1 = new JButton();
        this.okButton = button1;
        this.$$$loadButtonText$$$(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
        cc = new CellConstraints();
        cc.gridX = 1;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        panel2.add(button1, cc);
        final JButton button2 = new JButton();
        this.cancelButton = button2;
        this.$$$loadButtonText$$$(button2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
        cc = new CellConstraints();
        cc.gridX = 3;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        panel2.add(button2, cc);
        final JLabel label1 = new JLabel();
        this.pinLabel = label1;
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("PinDLG_EDIT_Pin"));
        cc = new CellConstraints();
        cc.gridX = 1;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        panel1.add(label1, cc);
        final JPasswordField passwordField1 = new JPasswordField();
        this.pin = passwordField1;
        cc = new CellConstraints();
        cc.gridX = 3;
        cc.gridY = 1;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        cc.hAlign = CellConstraints.FILL;
        panel1.add(passwordField1, cc);
        // This label is kept in no field and never bound. It sits in row 3 under the password
        // field, centred in column 3.
        final CapsLockLabel capsLockLabel1 = new CapsLockLabel();
        this.$$$loadLabelText$$$(capsLockLabel1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_MSG_UniversalCapsLock"));
        cc = new CellConstraints();
        cc.gridX = 3;
        cc.gridY = 3;
        cc.gridWidth = 1;
        cc.gridHeight = 1;
        cc.hAlign = CellConstraints.CENTER;
        panel1.add(capsLockLabel1, cc);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel that the constructor installs as the content pane.
        return this.contentPane;
    }

    /**
     * Sets the label text; the first character after a single '&' becomes the mnemonic.
     *
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(final JLabel component, final String text) {
        // Example: "&OK" gives the text "OK" with mnemonic 'O' at index 0. "A&&B" gives "A&B" and
        // no mnemonic, because a doubled '&' keeps one literal '&'. A lone '&' at the end is
        // dropped.
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // Steps past the '&'. The character after it is appended below whether or not it
                // becomes the mnemonic.
                i++;
                if (i == text.length()) {
                    break;
                }
                // Only the first qualifying character counts. Any later '&x' pair just loses its
                // '&'.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken in the output text, not the input, because the removed
                    // '&' characters shift positions.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        // If no mnemonic was found, only the text is replaced and any earlier mnemonic stays as it
        // was.
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Sets the button text; the first character after a single '&' becomes the mnemonic.
     *
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(final AbstractButton component, final String text) {
        // Parses the text the same way as the label version. For a button, setMnemonic sets the
        // key that activates it, and the index picks which occurrence of that letter is
        // underlined.
        final StringBuffer result = new StringBuffer();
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
