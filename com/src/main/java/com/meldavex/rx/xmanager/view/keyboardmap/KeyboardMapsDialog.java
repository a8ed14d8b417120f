package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapsDialogPresentation;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class KeyboardMapsDialog extends PresentationDialog<KeyboardMapsDialogPresentation>
{
    /**
     * Method used to retrieve a factory for creating instances of KeyboardMapsDialog
     * @return the factory
     */
    public static WindowFactory<KeyboardMapsDialogPresentation> getFactory( )
    {
        return factory;
    }

    private static final Factory factory = new Factory( );

    private static class Factory extends AbstractWindowFactory<KeyboardMapsDialogPresentation>
    {
        public PresentationDialog<KeyboardMapsDialogPresentation> create( Window parent, KeyboardMapsDialogPresentation presentation )
        {
            return new KeyboardMapsDialog( parent, presentation );
        }
    }

    public KeyboardMapsDialog( Window owner, KeyboardMapsDialogPresentation cp )
    {
        // The dialog is modeless, so it does not block its owner window.
        super( owner, cp, Dialog.ModalityType.MODELESS );
        // setupUI creates contentPane, closeButton, helpButton and mapsEditor. It must run before
        // the calls below that use them.
        setupUI();
        ResourceBundle resources = ResourceBundle.getBundle( "com.meldavex.rx.xmanager.view.XManager" );
        setTitle( resources.getString( "KeyboardMapDLG_CAPTION" ) );
        setContentPane( contentPane );
        setDefaultButton( closeButton );
        // The editor fills mapsEditor, which spans all three columns of the growing first row.
        mapsEditor.add( createSelector(cp), BorderLayout.NORTH );
        mapsEditor.add( new KeyboardMapsPanel(cp), BorderLayout.CENTER );
        Bindings.bind( closeButton, getCloseCommand() );
        Bindings.bind( helpButton, new ViewHelpCommand( this, "XManagerPage.KeyboardMapsDialog" ) );
        // The dialog bounds are tied to the KEYBOARD_MAPS_DIALOG_RECTANGLE preference property.
        bindDialogBounds(cp.getPreferences().getMutableProperty( KeyboardMapsPreferences.KEYBOARD_MAPS_DIALOG_RECTANGLE ));
    }

    /**
     * Picks the keyboard map to edit, with a tool bar to clone, delete and reorder maps. A read-only map shows a
     * warning.
     */
    private static JPanel createSelector( KeyboardMapsDialogPresentation cp )
    {
        ResourceBundle resources = ResourceBundle.getBundle( "com.meldavex.rx.xmanager.view.XManager" );
        JLabel mapLabel = new JLabel();
        MnemonicString.parse( resources.getString( "KeyboardMapDLG_LIST_KeyboardMap" ) ).imbue( mapLabel );
        JComboBox mapCombo = new JComboBox();
        mapLabel.setLabelFor( mapCombo );
        MiniToolBar toolBar = new MiniToolBar(
            new LocalizedCommandAction( cp.getCloneCommand(), resources, "KeyboardMapDLG_BTN_CloneKeyboardMap", XManagerIcons.cloneIcons ),
            new LocalizedCommandAction( cp.getDeleteCommand(), resources, "KeyboardMapDLG_BTN_DeleteKeyboardMap", XManagerIcons.deleteIcons ),
            new LocalizedCommandAction( cp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpIcons ),
            new LocalizedCommandAction( cp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownIcons ) );
        JLabel readOnlyWarning = new JLabel();
        readOnlyWarning.setForeground( Color.RED );

        JPanel selector = new JPanel( new FormLayout( "fill:d:noGrow,left:4dlu:noGrow,fill:max(d;150px):grow,left:4dlu:noGrow,fill:d:noGrow",
                                                      "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow" ) );
        CellConstraints cc = new CellConstraints();
        selector.add( mapLabel, cc.xy( 1, 1 ) );
        selector.add( mapCombo, cc.xy( 3, 1 ) );
        selector.add( toolBar, cc.xy( 5, 1 ) );
        selector.add( readOnlyWarning, cc.xyw( 1, 3, 5 ) );

        HelpTipManager.getInstance().setComponentHelpKey( mapLabel, "XManager.KeyboardMap.Selection" );
        HelpTipManager.getInstance().setComponentHelpKey( mapCombo, "XManager.KeyboardMap.Selection" );

        Bindings.bind( mapCombo, cp.getKeyboardMapCombo() );
        Bindings.bind( readOnlyWarning, cp.getReadOnlyDefinitionWarning() );
        return selector;
    }

    private JPanel contentPane;
    private JButton closeButton;
    private JButton helpButton;
    private JPanel mapsEditor;

    private void setupUI()
    {
        contentPane = new JPanel();
        // Row 1 takes all extra height, row 2 is a fixed 10dlu gap, and row 3 holds the buttons.
        FormLayout layout = new FormLayout("fill:d:noGrow,left:4dlu:grow,fill:d:noGrow", "center:max(d;10px):grow,top:10dlu:noGrow,center:d:noGrow");
        // Grouping columns 1 and 3 gives them equal widths.
        layout.setColumnGroups(new int[][]{{1, 3}});

        contentPane.setLayout(layout);
        // A titled border with a null title serves here only as 10 pixels of padding.
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        mapsEditor = new JPanel();
        mapsEditor.setLayout(new BorderLayout(0, 0));
        contentPane.add(mapsEditor, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        FormLayout layout1 = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow","center:d:grow");
        // Grouping columns 1 and 3 makes the Close and Help buttons the same width.
        layout1.setColumnGroups(new int[][]{{1, 3}});

        panel1.setLayout(layout1);

        // The button panel spans all columns but sits at the right and bottom of its cell.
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

    /**
     * This follows the same '&' rules as the label loader but calls setMnemonic on the button. For
     * example, "&Close" shows "Close" with mnemonic 'C' at index 0.
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text)
    {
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
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
