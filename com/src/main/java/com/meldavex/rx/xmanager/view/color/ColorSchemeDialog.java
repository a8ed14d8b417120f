/*
 * Shows a modeless dialog that holds a color scheme editor panel, with Close and Help buttons
 * below it. One shared factory builds these dialogs from a parent window and a
 * ColorDialogPresentation. The constructor first builds the layout, then sets the title, content
 * pane and default button. It then inserts the editor, binds the buttons to the close command and
 * a help page, and ties the dialog bounds to a rectangle stored in the color preferences. Button
 * texts come from the XManager resource bundle, where an ampersand marks the mnemonic.
 */
package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.ColorPreferences;
import com.meldavex.rx.xmanager.present.color.ColorDialogPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ColorSchemeDialog extends PresentationDialog<ColorDialogPresentation>
{
    /**
     * Method used to retrieve a factory for creating instances of ColorSchemeDialog
     * @return the factory
     */
    public static WindowFactory<ColorDialogPresentation> getFactory( )
    {
        return factory;
    }

    /**
     * Created once with the class and returned by every call to getFactory.
     */
    private static final Factory factory = new Factory( );

    private static class Factory extends AbstractWindowFactory<ColorDialogPresentation>
    {
        public PresentationDialog<ColorDialogPresentation> create( Window parent, ColorDialogPresentation presentation )
        {
            return new ColorSchemeDialog( parent, presentation );
        }
    }

    public ColorSchemeDialog( Window owner, ColorDialogPresentation cp )
    {
        super( owner, cp, Dialog.ModalityType.MODELESS );
        // Must run before the lines below, which read contentPane, closeButton, helpButton and
        // colorEditor; all of these are null until it has run.
        setupUI();
        ResourceBundle resources = ResourceBundle.getBundle( "com.meldavex.rx.xmanager.view.XManager" );
        setTitle( resources.getString( "ColorSchemeDLG_CAPTION_EditColorDatabaseTitle" ) );
        setContentPane( contentPane );
        setDefaultButton( closeButton );
        // The editor fills the center of colorEditor, which in turn spans the growing top row of
        // the content pane.
        colorEditor.add( new ColorSchemeEditorPanel(cp), BorderLayout.CENTER );
        Bindings.bind( closeButton, getCloseCommand() );
        Bindings.bind( helpButton, new ViewHelpCommand( this, "XManagerPage.ColorSchemeDialog" ) );
        // Position and size follow the COLOR_DIALOG_RECTANGLE preference property rather than
        // fixed values.
        bindDialogBounds(cp.getPreferences().getMutableProperty( ColorPreferences.COLOR_DIALOG_RECTANGLE ));
    }

    private JPanel contentPane;
    private JButton closeButton;
    private JButton helpButton;
    private JPanel colorEditor;

    private void setupUI()
    {
        contentPane = new JPanel();
        // The middle 4dlu column grows to take spare width. The rows are a growing top row for the
        // editor, a 10dlu gap, then the button row. Grouping columns 1 and 3 gives them equal
        // width.
        FormLayout layout = new FormLayout("fill:d:noGrow,left:4dlu:grow,fill:d:noGrow", "center:max(d;10px):grow,top:10dlu:noGrow,center:d:noGrow");
        layout.setColumnGroups(new int[][]{{1, 3}});

        contentPane.setLayout(layout);
        // The titled border has a null title, so it only adds 10 pixels of padding on every side.
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        colorEditor = new JPanel();
        colorEditor.setLayout(new BorderLayout(0, 0));
        contentPane.add(colorEditor, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        FormLayout layout1 = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow","center:d:grow");
        // Grouping columns 1 and 3 gives Close and Help the same width.
        layout1.setColumnGroups(new int[][]{{1, 3}});

        panel1.setLayout(layout1);

        // The button strip spans all three columns but is aligned right and bottom, so the buttons
        // sit in the lower right corner.
        contentPane.add(panel1, new CellConstraints(1, 3, 3, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));

        closeButton = new JButton();
        $$$loadButtonText$$$(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
        panel1.add(closeButton, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));

        helpButton = new JButton();
        $$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        panel1.add(helpButton, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
    }

    /**
     * IDE generated methods returning the form root and setting button texts with mnemonics
     */
    public JComponent $$$getRootComponent$$$()
    {
        return contentPane;
    }

    private void $$$loadButtonText$$$(AbstractButton component, String text)
    {
        // Parses ampersands as the label loader in ColorEntryPanel does. The first ampersand
        // before a non-ampersand marks the mnemonic and is removed, a doubled ampersand yields one
        // literal ampersand, and a trailing one is dropped.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '&')
            {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&')
                {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic)
        {
            // On a button, setMnemonic sets its keyboard activation key, and the index chooses
            // which occurrence of that character is underlined.
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
