/*
 * Wraps the keysym chooser form under a heading, with an indented label that shows the
 * presentation's action message when there is one. The constructor lays out the heading, the
 * message label and a BorderLayout holder on the panel itself. It then puts a new
 * ChooseXKeySym2Panel, bound to the same presentation, in the holder's center.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xmanager.present.keyboardmap.ChooseXKeySymDialogPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChooseXKeySymPanel extends JPanel
{
    /**
     * Set to this panel by createUIComponents, so the layout and the components are applied to
     * this JPanel.
     */
    private JPanel contentPane;
    private JLabel lbKeysymIdentifier;
    private JPanel panelKeysymChooser;


    public ChooseXKeySymPanel(ChooseXKeySymDialogPresentation presentation)
    {
        setupUI();

        // With no action message, the label keeps the empty text that setupUI gave it.
        if( presentation.getActionMessage() != null )
            lbKeysymIdentifier.setText(presentation.getActionMessage().getMessage());

        panelKeysymChooser.add(new ChooseXKeySym2Panel(presentation), BorderLayout.CENTER);
    }

    private void createUIComponents()
    {
        contentPane = this;
    }

    private void setupUI() {
        createUIComponents();
        final Container contentPane1 = contentPane;
        // Three content rows separated by 12dlu gaps; only the last row, which holds the chooser,
        // grows.
        contentPane1.setLayout(new FormLayout("fill:d:grow",
                                              "center:d:noGrow,top:12dlu:noGrow,center:max(d;4px):noGrow,top:12dlu:noGrow,center:max(d;4px):grow"));
        final JLabel label0 = new JLabel();
        loadLabelText(label0, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapChangeXKeysymDLG_GROUP_selectKeysymThatCorrespondsTo"));
        contentPane1.add(label0, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label1 = new JLabel();
        lbKeysymIdentifier = label1;
        label1.setText("");
        // The 20-pixel left inset indents the message under the heading.
        contentPane1.add(label1, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 20, 0, 0)));
        final JPanel panel0 = new JPanel();
        panelKeysymChooser = panel0;
        panel0.setLayout(new BorderLayout(0, 0));
        contentPane1.add(panel0, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }


    /**
     * Turns an ampersand-marked caption into label text plus a displayed mnemonic. "&Select" gives
     * "Select" with 'S' at index 0, "&&" gives a literal ampersand, and a final lone ampersand is
     * dropped. Only the first marked character is used, and without a marker no mnemonic is set.
     */
    private void loadLabelText( JLabel button, String text )
    {	
        StringBuffer textBuffer = new StringBuffer();
        boolean mnemonicFound = false;
        char mnemonicChar = 0;
        int mnemonicPos = -1;

        for ( int pos = 0; pos < text.length(); pos++ )
        {
            if ( text.charAt( pos ) == '&' )
            {
                pos ++;

                if ( pos == text.length() )
                    break;

                if ( !mnemonicFound )
                {
                    if ( text.charAt( pos ) != '&' )
                    {
                        mnemonicFound = true;
                        mnemonicChar = text.charAt( pos );
                        mnemonicPos = textBuffer.length();
                    }
                }
            }

            textBuffer.append( text.charAt( pos ) );
        }

        button.setText( textBuffer.toString() );
        if ( mnemonicFound )
        {
            button.setDisplayedMnemonic( mnemonicChar );
            button.setDisplayedMnemonicIndex( mnemonicPos );
        }
    }

}
