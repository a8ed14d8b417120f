/*
 * Opens an application-modal dialog for choosing an X keysym, with OK, Cancel and Help buttons
 * under an editing area. The presentation's action message decides the content. Without one, the
 * dialog shows the bare chooser form with the select title and help page; with one, it shows a
 * wrapper panel that also displays that message, with the change title and help page. OK and
 * Cancel run the presentation's commands, and the dialog's bounds are tied to a rectangle kept in
 * the keyboard-map preferences.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.present.keyboardmap.ChooseXKeySymDialogPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A Swing dialog for choosing an X Windows keysym.  The keysym is chosen one of two ways -- pressing the
 * physical keyboard key that corresponds to the keysym, or selecting the keysym from a list box.
 * <p>
 * This Swing dialog is bound to the {@link ChooseXKeySymDialogPresentation} presentation.
 */
public class ChooseXKeySymDialog extends PresentationDialog<ChooseXKeySymDialogPresentation> {
    /**
     * One shared factory, which holds no state, serves every caller of getFactory.
     */
    private static final Factory factory = new Factory();
    private JPanel contentPane;
    private JButton btOK;
    private JButton btCancel;
    private JPanel editPanel;
    private JButton btHelp;

    private static class Factory extends AbstractWindowFactory<ChooseXKeySymDialogPresentation> {
        @Override
        public PresentationDialog<ChooseXKeySymDialogPresentation> create(Window owner, ChooseXKeySymDialogPresentation object)
        {
            return new ChooseXKeySymDialog(owner, object);
        }
    }

    public static WindowFactory<ChooseXKeySymDialogPresentation> getFactory()
    {
        return factory;
    }


    /**
     * setupUI has to run before setContentPane and the bindings, since it creates contentPane,
     * editPanel and the three buttons.
     */
    public ChooseXKeySymDialog(Window owner, final ChooseXKeySymDialogPresentation presentation) {
        super(owner, presentation, Dialog.ModalityType.APPLICATION_MODAL);

        setupUI();

        ResourceBundle res = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        setContentPane(contentPane);

        // Cancel, not OK, is passed as the default button.
        setDefaultButton(btCancel);

        // A null message selects the plain chooser; a non-null message selects the wrapper panel,
        // which shows the message text above the same chooser.
        if (presentation.getActionMessage() == null) {
            setTitle(res.getString("KeyboardMapChangeXKeysymDLG_CAPTION_SelectXKeySym"));
            editPanel.add(new ChooseXKeySym2Panel(presentation));
            Bindings.bind(btHelp, new ViewHelpCommand(this, "XManagerPage.Kbd.SelectXKeysym"));
        }else {
            setTitle(res.getString("KeyboardMapChangeXKeysymDLG_CAPTION_ChangeXKeySym"));
            editPanel.add( new ChooseXKeySymPanel(presentation) );
            Bindings.bind(btHelp, new ViewHelpCommand(this, "XManagerPage.Kbd.ChangedMappedKeysym"));
        }

        Bindings.bind( btOK, presentation.getOkCommand() );
        Bindings.bind( btCancel, presentation.getCloseCommand() );

        // Ties the dialog's bounds to the mutable CHOOSE_X_KEY_SYM_DIALOG_RECTANGLE preference.
        bindDialogBounds( presentation.getPreferences().getMutableProperty(KeyboardMapsPreferences.CHOOSE_X_KEY_SYM_DIALOG_RECTANGLE) );
    }

    private void setupUI() {
        final JPanel dialogPane0 = new JPanel();
        contentPane = dialogPane0;
        // Row 1 grows for the editing area, row 2 is a 4dlu gap and row 3 holds the button bar.
        dialogPane0.setLayout(new FormLayout("fill:d:grow",
                                             "top:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // A titled border with no title, wrapped around an empty border, which leaves 10 pixels of
        // padding on every side.
        dialogPane0.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, 0, 0, null, null));
        final JPanel panel0 = new JPanel();
        editPanel = panel0;
        panel0.setLayout(new BorderLayout(0, 0));
        dialogPane0.add(panel0, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final Container panel1 = new JPanel();
        // Buttons sit in columns 1, 3 and 5 with 4dlu gaps between them, and the column group set
        // on the next line makes all three the same width.
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
                                        "center:d:noGrow"));
        ((FormLayout)panel1.getLayout()).setColumnGroups(new int[][]{{1, 3, 5}});
        // RIGHT alignment pushes the button bar to the right edge of the dialog.
        dialogPane0.add(panel1, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button0 = new JButton();
        btOK = button0;
        loadButtonText( button0, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString( "DLG_BTN_UniversalOK" ) );
        panel1.add(button0, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button1 = new JButton();
        btCancel = button1;
        loadButtonText( button1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString( "DLG_BTN_UniversalCancel" ) );
        panel1.add(button1, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton button2 = new JButton();
        btHelp = button2;
        loadButtonText( button2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString( "DLG_BTN_UniversalHelp" ) );
        panel1.add(button2, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));

    }

    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Uses the same ampersand parsing as the label helpers: "&OK" becomes "OK" with 'O' at index
     * 0, and a doubled ampersand stays as one literal ampersand. setMnemonic on a button also lets
     * the Alt key combination press it, not just underline the letter.
     */
    private void loadButtonText( AbstractButton button, String text )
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
						// Only the first marked character counts; its index is the length of the
						// stripped text before that character is appended.
						mnemonicPos = textBuffer.length();
					}
				}
			}
			
			textBuffer.append( text.charAt( pos ) );
		}
		
		button.setText( textBuffer.toString() );
		if ( mnemonicFound )
		{
			button.setMnemonic( mnemonicChar );
			button.setDisplayedMnemonicIndex( mnemonicPos );
		}
    }

}
