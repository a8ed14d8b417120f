/*
 * Builds a modeless Swing dialog that shows a read-only message text area with Clear and Close
 * buttons, and ties those widgets to a ViewMessagesPresentation through Bindings. Callers get the
 * dialog through the shared factory, whose create method only calls the constructor. The
 * constructor builds the component tree first, which fills the widget fields. It then binds those
 * fields to the presentation's text model and commands, and finally sizes and places the window.
 * Binding has to follow setup because every widget field is null until $$$setupUI$$$ has run.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.replay.aversion3.present.ViewMessagesPresentation;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class ViewMessagesDialog extends PresentationDialog<ViewMessagesPresentation>
{


    /**
     * Adapts the constructor to the WindowFactory interface so the dialog can be created from just
     * an owner window and a presentation.
     */
    private static class Factory extends AbstractWindowFactory<ViewMessagesPresentation>
    {
        public Window create( Window owner, ViewMessagesPresentation presentation )
        {
            return new ViewMessagesDialog( owner, presentation );
        }   
    }

    /**
     * Holds no state, so one instance serves every caller of getFactory.
     */
    private static final Factory factory = new Factory(); 

    public static WindowFactory<ViewMessagesPresentation> getFactory()
    {
        return factory;
    }
    
    private JPanel contentPane;
    private JButton closeButton;
    private JTextArea messagesTextArea;
    private JButton clearButton;

    public ViewMessagesDialog( Window owner, ViewMessagesPresentation presentation )
    {        
        // MODELESS keeps the owner window usable while the messages are shown.
        super( owner, presentation, Dialog.ModalityType.MODELESS );

        ResourceBundle resources = ReplayMainFrame.resources;
        
        // Must come before setContentPane and the bindings: it is what assigns contentPane and the
        // three widget fields.
        $$$setupUI$$$();
        setTitle( resources.getString( "PlaybackPViewMessagesDLG_CAPTION_ViewMessages" ) );
        setContentPane( contentPane );
        // Pressing Enter in the dialog fires the Close button.
        setDefaultButton( closeButton );

        Bindings.bind( messagesTextArea, presentation.getMessagesTextArea() );

        Bindings.bind( closeButton, presentation.getCloseCommand() );
        Bindings.bind( clearButton, presentation.getClearCommand() );

        // Packing after setup uses the text area's 80 columns by 3 rows as the preferred size.
        // Packing before setLocationRelativeTo gives that call the final size to centre.
        pack();
        setLocationRelativeTo( owner );
    }

    private void $$$setupUI$$$()
    {
        final JPanel panel = new JPanel();
        contentPane = panel;
        // One growing column. The rows are the growing message area, a fixed 4dlu gap, then the
        // button row.
        panel.setLayout( new FormLayout( "fill:d:grow", "fill:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow" ) );
        // The title is null, so this border only adds 5 pixels of empty padding on each side.
        panel.setBorder( BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder( 5, 5, 5, 5 ), null, TitledBorder.DEFAULT_JUSTIFICATION,
                        TitledBorder.DEFAULT_POSITION, null, null ) );
        final JPanel messagesPanel = new JPanel();
        messagesPanel.setLayout( new FormLayout( "fill:d:grow", "fill:d:grow" ) );
        panel.add( messagesPanel, new CellConstraints( 1, 1, 1, 1, CellConstraints.DEFAULT,
                CellConstraints.DEFAULT, new Insets( 0, 0, 0, 0 ) ) );
        final JScrollPane scrollPane = new JScrollPane();
        messagesPanel.add( scrollPane, new CellConstraints( 1, 1, 1, 1, CellConstraints.FILL,
                CellConstraints.FILL, new Insets( 0, 0, 0, 0 ) ) );
        final JTextArea textArea = new JTextArea();
        messagesTextArea = textArea;
        textArea.setColumns( 80 );
        textArea.setEditable( false );
        textArea.setRows( 3 );
        scrollPane.setViewportView( textArea );
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new FormLayout( "fill:max(d;4px):noGrow,left:4dlu:noGrow,right:p:grow",
                "center:d:noGrow" ) );
        // Row 3 is below the gap row. RIGHT keeps the buttons at the right edge instead of
        // stretching them across the width.
        panel.add( buttonPanel, new CellConstraints( 1, 3, 1, 1, CellConstraints.RIGHT,
                CellConstraints.DEFAULT, new Insets( 0, 0, 0, 0 ) ) );
        final JButton closeBtn = new JButton();
        closeButton = closeBtn;
        $$$loadButtonText$$$( closeBtn, ResourceBundle.getBundle(
                "com/meldavex/rx/replay/aversion3/view/ReplayV3" ).getString(
                        "DLG_BTN_UniversalClose" ) );
        // Column 3 sits after the 4dlu gap, and Clear goes in column 1, so Clear appears to the
        // left of Close.
        buttonPanel.add( closeBtn, new CellConstraints( 3, 1, 1, 1, CellConstraints.RIGHT,
                CellConstraints.CENTER, new Insets( 0, 0, 0, 0 ) ) );
        final JButton clearBtn = new JButton();
        clearButton = clearBtn;
        $$$loadButtonText$$$( clearBtn, ResourceBundle.getBundle(
                "com/meldavex/rx/replay/aversion3/view/ReplayV3" ).getString(
                        "PlaybackPViewMessagesDLG_BTN_Clear" ) );
        buttonPanel.add( clearBtn, new CellConstraints( 1, 1, 1, 1, CellConstraints.DEFAULT,
                CellConstraints.DEFAULT, new Insets( 0, 0, 0, 0 ) ) );
    }

    /**
     * Returns null until $$$setupUI$$$ has run from the constructor.
     */
    public JComponent $$$getRootComponent$$$()
    {
        return contentPane;
    }

    // Sets the button text; the first '&' marks the mnemonic, "&&" yields a literal '&'.
    private void $$$loadButtonText$$$( AbstractButton component, String text )
    {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        // Example: "Cl&ear" gives the text "Clear" with mnemonic 'e' at index 2, and "A&&B" gives
        // "A&B" with no mnemonic.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt( i ) == '&') {
                i++;
                // A lone '&' at the end is dropped and nothing more is appended.
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt( i ) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt( i );
                    // The index is taken from result rather than text because each removed '&'
                    // shifts the later positions left by one.
                    mnemonicIndex = result.length();
                }
            }
            result.append( text.charAt( i ) );
        }
        component.setText( result.toString() );
        if (haveMnemonic) {
            component.setMnemonic( mnemonic );
            component.setDisplayedMnemonicIndex( mnemonicIndex );
        }
    }

}
