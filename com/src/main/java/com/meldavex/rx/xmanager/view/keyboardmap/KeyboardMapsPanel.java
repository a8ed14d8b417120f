/*
 * Builds the keyboard map editor view: a name field on top, a tabbed pane of five child panels in
 * the middle, and an error label with Find and Troubleshooting buttons at the bottom. The
 * constructor first runs $$$setupUI$$$ to create and lay out the fixed widgets. It then creates
 * each child panel from the matching sub-presentation of the KeyboardMapsPresentation and adds it
 * as a tab. Finally it binds the name, the first error, the selected tab index and the two dialog
 * commands to that presentation. Ampersand markers in the resource texts become mnemonics through
 * loadLabelText and loadButtonText.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.components.TabbedPane;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapTabEnum;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapsPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**

 Class KeyboardMapsPanel is the main view for the keyboard editor.  It houses five 
 child panel views, one for each of the tabs associated with this view.

 */


public class KeyboardMapsPanel 
extends JPanel
{
    /**
     * Created in $$$setupUI$$$ rather than in the constructor, so these widget fields cannot be
     * final; they are null until that method has run.
     */
    private  JLabel keyboardMapNameLabel;
    private  JTextField keyboardMapName;

    /**
     * The five child panels are built in the constructor, each from its own sub-presentation, and
     * each becomes one tab.
     */
    private final MapKeyPanel mapKeyPanel;    

    /**
     * Holds the KeyboardShortcutsPanel shown on the tab titled by
     * KeyboardMapDLG_PANEL_KeyboardShortcuts.
     */
    private final KeyboardShortcutsPanel macroDefinitionPanel;    

    private final CharactersPanel supportedCharactersPanel;

    private final ReservedKeycodesPanel reservedKeycodesPanel;

    private final MapModifiersPanel mapModifiersPanel;

    /**
     * Created in $$$setupUI$$$: the tab pane fills row 3 of the main form, and the error label
     * sits in the bottom area on row 5.
     */
    private TabbedPane tabbedPane;
    private JLabel keymapErrors;

    /**
     * Both buttons get their text and mnemonic from the resource bundle in $$$setupUI$$$; their
     * actions come from the presentation's dialog commands.
     */
    private JButton findButton;
    private JButton troubleShootingButton;

    /**
     * Creates the panel and binds it to the given presentation.
     */
    public KeyboardMapsPanel(KeyboardMapsPresentation present) 
    {
        // Must run first: it creates the name field, tab pane, error label and buttons that every
        // binding below uses, and sets this panel's layout.
        $$$setupUI$$$();

        ResourceBundle mgr = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        // Links the name text field to the presentation's name model.
        Bindings.bind(this.keyboardMapName, present.getNameField());

        // Each child panel gets the matching sub-presentation from the same
        // KeyboardMapsPresentation.
        this.mapKeyPanel          = new MapKeyPanel(present.getMapKeyPresentation());
        this.supportedCharactersPanel = new CharactersPanel(present.getSupportedCharactersPresentation());
        this.macroDefinitionPanel     = new KeyboardShortcutsPanel(present.getShortcutDefinitionPresentation());
        this.reservedKeycodesPanel = new ReservedKeycodesPanel(present.getReservedKeycodesPresentation());
        this.mapModifiersPanel = new MapModifiersPanel(present.getMapModifiersPresentation());

        // Tab order follows the order of these calls: map keys, characters, shortcut definition,
        // reserved keycodes, map modifiers; each tab is keyed by its KeyboardMapTabEnum value,
        // with a title from the XManager bundle.
        this.tabbedPane.createTab(KeyboardMapTabEnum.MAP_KEYS, this.mapKeyPanel,                  mgr.getString("KeyboardMapDLG_PANEL_MapKey"));
        this.tabbedPane.createTab(KeyboardMapTabEnum.CHARACTERS, this.supportedCharactersPanel,           mgr.getString("KeyboardMapDLG_PANEL_Characters"));
        this.tabbedPane.createTab(KeyboardMapTabEnum.SHORTCUT_DEFINITION, this.macroDefinitionPanel,               mgr.getString("KeyboardMapDLG_PANEL_KeyboardShortcuts"));
        this.tabbedPane.createTab(KeyboardMapTabEnum.RESERVED_KEYCODES, this.reservedKeycodesPanel,        mgr.getString("KeyboardMapDLG_PANEL_ReservedKeycodes"));
        this.tabbedPane.createTab(KeyboardMapTabEnum.MAP_MODIFIERS, this.mapModifiersPanel, mgr.getString("KeyboardMapDLG_PANEL_MapModifiers"));

        // The error label shows only the presentation's first error, drawn in red.
        keymapErrors.setForeground(Color.RED);

        Bindings.bind(this.keymapErrors, present.getFirstError());

        // keep the selected tab in sync with the presentation
        Bindings.bind(tabbedPane, present.getTabbedPaneIndex());

        // The Find button runs the find mapping dialog's open command, and the next call registers
        // that dialog component on this panel with FindMappingDialog's factory; Troubleshooting is
        // wired the same way below.
        Bindings.bind(this.findButton, present.getFindMappingDialogComponent().getOpenCommand());
        Bindings.bind(this,            present.getFindMappingDialogComponent(), FindMappingDialog.getFactory());

        Bindings.bind(troubleShootingButton, present.getTroubleshootingDialogComponent().getOpenCommand());
        Bindings.bind(this,            present.getTroubleshootingDialogComponent(), TroubleshootingDialog.getFactory());

        // The label and the text field share one help key, so both show the same help for the map
        // name.
        HelpTipManager help = HelpTipManager.getInstance();
        help.setComponentHelpKey(keyboardMapNameLabel,       "XManager.KeyboardMap.KeyboardMapName");
        help.setComponentHelpKey(keyboardMapName,            "XManager.KeyboardMap.KeyboardMapName");
        help.setComponentHelpKey(this.troubleShootingButton, "XManager.KeyboardMap.Troubleshooting");
        help.setComponentHelpKey(this.findButton,            "XManager.KeyboardMap.Find");
        help.setComponentHelpKey(this.mapKeyPanel,           "XManager.KeyboardMap.MapKeyPane");
    }


    /**
     * Called at the start of $$$setupUI$$$ so the form is built directly on this panel; afterwards
     * mainPanel and this are the same object.
     */
    private void createUIComponents()
    {
        mainPanel = this;
    }


    /**
     * Strips ampersand markers from text, sets the rest on the label and makes the first marked
     * character its mnemonic. Example: '&Find' gives 'Find' with mnemonic F at index 0; 'A&&B'
     * gives 'A&B' with no mnemonic, since a doubled ampersand keeps one literal ampersand; 'Find&'
     * gives 'Find'.
     */
    private void loadLabelText(JLabel label, String text)
    {
        // Looks through the text for an ampersand and displays the following character as a mnemonic
        StringBuffer short_text = new StringBuffer();
        boolean use_mnemonic = false;
        char mnemonic = '\0';
        // Stays -1 and is not applied unless a mnemonic is found.
        int mnemonic_index = -1;

        for(int char_i = 0; char_i < text.length(); char_i++)
        {
            if(text.charAt(char_i) == '&')
            {
                // A trailing ampersand ends the text
                if(++char_i == text.length())
                    break;

                if(!use_mnemonic && text.charAt(char_i) != '&')
                {
                    // Only the first mnemonic in the string counts
                    use_mnemonic = true;
                    mnemonic = text.charAt(char_i);
                    // Recorded before the character is appended, so it indexes the stripped text,
                    // not the raw text: for 'Save &As' the index is 5.
                    mnemonic_index = short_text.length();
                }
            }
            // The character after an ampersand is appended too, so the mnemonic letter stays
            // visible and the second ampersand of a pair is kept.
            short_text.append(text.charAt(char_i));
        }

        label.setText(short_text.toString());
        if(use_mnemonic)
        {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonic_index);
        }
    }

    /**
     * Same parsing as loadLabelText, but sets the text, mnemonic and underline index on a button;
     * used for the Find and Troubleshooting buttons.
     */
    private void loadButtonText(AbstractButton button, String text)
    {
        // Looks through the text for an ampersand and displays the following character as a mnemonic
        StringBuffer short_text = new StringBuffer();
        boolean use_mnemonic = false;
        char mnemonic = '\0';
        int mnemonic_index = -1;

        for(int char_i = 0; char_i < text.length(); char_i++)
        {
            if(text.charAt(char_i) == '&')
            {
                // A trailing ampersand ends the text
                if(++char_i == text.length())
                    break;

                if(!use_mnemonic && text.charAt(char_i) != '&')
                {
                    // Only the first mnemonic in the string counts
                    use_mnemonic = true;
                    mnemonic = text.charAt(char_i);
                    mnemonic_index = short_text.length();
                }
            }
            short_text.append(text.charAt(char_i));
        }

        button.setText(short_text.toString());
        if(use_mnemonic)
        {
            // The mnemonic and its displayed index are set only when a marker was found, so texts
            // without one keep the button's defaults.
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonic_index);
        }
    }

    /**
     * Builds the form's components and layout.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$()
    {
        // Must precede the layout calls: it points mainPanel at this panel, which would otherwise
        // be null here.
        createUIComponents();
        JPanel mainPanel = this.mainPanel;
        // One growing column; the rows are the name row, a 4dlu gap, the growing tab row, another
        // gap, and the bottom row with the errors and buttons.
        mainPanel.setLayout(new FormLayout("fill:d:grow",
                "center:max(d;4px):noGrow,top:4dlu:noGrow,fill:max(d;4px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // Empty border of 5 pixels at the top and bottom with no title, so it only adds vertical
        // padding.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0), null, 0, 0, null, null));
        Container panel1 = new JPanel();             
        // Label column, a 4dlu gap, then a growing column so the name field takes the remaining
        // width.
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));  
        mainPanel.add(panel1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        keyboardMapNameLabel = new JLabel();                 
        loadLabelText(keyboardMapNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapDLG_EDIT_KeyboardMapName"));      
        panel1.add(keyboardMapNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0))); 
        keyboardMapName = new JTextField();           
        panel1.add(keyboardMapName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        Container panel2 = new JPanel();             
        // Bottom area: a growing first column and a fixed one for the Troubleshooting button, with
        // the error label on row 1 and the buttons on row 3.
        panel2.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));  
        mainPanel.add(panel2, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        keymapErrors = new JLabel();                  
        keymapErrors.setText("");        
        panel2.add(keymapErrors, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        findButton = new JButton();                 
        loadButtonText(findButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapDLG_BTN_Find"));  
        // Right-aligned in the growing column, so Find sits just left of Troubleshooting,
        // separated by the gap column.
        panel2.add(findButton, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        troubleShootingButton = new JButton();                       
        loadButtonText(troubleShootingButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapDLG_BTN_Troubleshooting"));  
        panel2.add(troubleShootingButton, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        tabbedPane = new TabbedPane();             
        // Row 3 is the only growing row, so the tab pane receives any extra height.
        mainPanel.add(tabbedPane, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    } 

    /**
     * Set to this panel by createUIComponents; $$$getRootComponent$$$ returns it.
     */
    private JPanel mainPanel;

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$()
    {
        return mainPanel;  
    }
}
