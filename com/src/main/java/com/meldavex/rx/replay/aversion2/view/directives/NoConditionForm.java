/*
 * Builds a one-cell panel holding a label that reads the LABEL_Unconditional text. getForm returns
 * that panel. loadLabelText turns an ampersand marker in the text into the label's displayed
 * mnemonic.
 */
package com.meldavex.rx.replay.aversion2.view.directives;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <PRE>
 *    <B>Title:</B>        NoConditionForm
 *    <BR><B>Description:</B> Panel for a PlaybackDirective that has no conditions
 * </PRE>
 */
public class NoConditionForm
{
    private JPanel panel1;

    public NoConditionForm()
    {
        setupUI();
    }

    public JPanel getForm()
    {
        return this.panel1;
    }

    private void setupUI()
    {
        this.panel1 = new JPanel();
        // The layout has one column and one row, both at default size, so the label fills the only
        // cell.
        this.panel1.setLayout(new FormLayout("fill:d:noGrow", "center:d:noGrow"));
        JLabel label1 = new JLabel();
        loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion2/view/ReplayV2").getString("LABEL_Unconditional"));
        this.panel1.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
                new Insets(0, 0, 0, 0)));
    }

    /**
     * Returns the same panel that getForm returns.
     */
    public JComponent $$$getRootComponent$$$()
    {
        return this.panel1;
    }

    /**
     * Removes ampersand markers from the text and takes the first marked character as the
     * mnemonic. For example, "&Run" becomes "Run" with mnemonic 'R' at index 0. "A&&B" becomes
     * "A&B" with no mnemonic, and a trailing '&' is dropped.
     */
    private void loadLabelText(JLabel label, String text)
    {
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
                // Only the first single '&' sets the mnemonic, and a doubled '&' stays in the text
                // as one literal '&'.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is the character's position in the cleaned text, not in the raw
                    // text.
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
}
