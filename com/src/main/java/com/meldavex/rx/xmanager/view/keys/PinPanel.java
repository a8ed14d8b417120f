/*
 * Lays out a PIN prompt with a label, a password field, a caps lock notice and an OK button,
 * exposed through the public pinField and okButton fields so an owning panel can bind them. While
 * the password field has focus, the OK button is the root pane's default button, so Enter acts on
 * it. When focus leaves, the default button that was there before is put back.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.guiutils.components.CapsLockLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.Nullable;

/**
 * Lays itself out directly, since mainPanel refers to this panel.
 */
public class PinPanel extends JPanel {
    private JPanel mainPanel;
    private JLabel pinLabel;
    /**
     * Public so the owner can read and bind it; assigned in setupUI, which the constructor runs
     * first.
     */
    public JPasswordField pinField;
    public JButton okButton;

    private void createUIComponents() {
        mainPanel = this;
    }

    public PinPanel() {
        setupUI();
        // Added after setupUI because pinField and okButton are assigned there.
        pinField.addFocusListener(new FocusListener() {
            // Holds the default button found when focus arrived, restored on focus loss; it is
            // null when the root pane had none.
            @Nullable private JButton oldDefaultButton = null;
            @Override public void focusGained(FocusEvent e) {
                // The root pane is looked up at each focus event rather than stored, so it
                // reflects whichever window holds the panel at that moment.
                JRootPane root = SwingUtilities.getRootPane(pinField);
                oldDefaultButton = root.getDefaultButton();
                root.setDefaultButton(okButton);
            }
            @Override public void focusLost(FocusEvent e) {
                JRootPane root = SwingUtilities.getRootPane(pinField);
                root.setDefaultButton(oldDefaultButton);
            }
        });
    }

    private void setupUI() {
        createUIComponents();
        final JPanel panel1 = mainPanel;
        panel1.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):grow"));
        // A titled border with a null title around a 10-pixel empty border, giving padding on all
        // sides.
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel2 = new JPanel();
        // Columns hold the label, a 4dlu gap, the field (at least 80 pixels), a growing 10dlu gap
        // and the OK button. The password field spans columns 3 to 5 on row 1, and the caps lock
        // label and OK button share row 3.
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;80px):noGrow,left:10dlu:grow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // Centered horizontally inside the outer panel, whose single cell grows.
        panel1.add(panel2, new CellConstraints(1, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label1 = new JLabel();
        pinLabel = label1;
        loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("PinDLG_EDIT_Pin"));
        panel2.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPasswordField passwordField1 = new JPasswordField();
        pinField = passwordField1;
        panel2.add(passwordField1, new CellConstraints(3, 1, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final CapsLockLabel capsLockLabel1 = new CapsLockLabel();
        // CapsLockLabel is passed as a JLabel, so its text gets the same '&' mnemonic handling.
        loadLabelText(capsLockLabel1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_MSG_UniversalCapsLock"));
        panel2.add(capsLockLabel1, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button1 = new JButton();
        okButton = button1;
        loadButtonText(button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
        panel2.add(button1, new CellConstraints(5, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Ties the label's mnemonic to the password field, so pressing it focuses the PIN entry.
        label1.setLabelFor(passwordField1);
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * "&PIN" becomes "PIN" with mnemonic 'P' at index 0, "&&" yields a literal '&', and only the
     * first marker sets the mnemonic.
     */
    private void loadLabelText(JLabel component, String text) {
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
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * The button variant: setMnemonic makes the key activate the OK button instead of only
     * underlining it.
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
