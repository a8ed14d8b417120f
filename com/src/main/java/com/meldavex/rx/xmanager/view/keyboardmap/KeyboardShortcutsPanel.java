/*
 * Builds the keyboard shortcut editor tab as a split pane. On the left is a framed list of
 * shortcut entries drawn by MacroEntryRenderer. On the right, two radio buttons choose between
 * sending a string typed in a text field and sending a framed list of X keysyms. The constructor
 * runs $$$setupUI$$$ first to create the frames, radios and field, then creates the toolbar
 * actions and the two lists, places them in the frames and binds everything to the
 * ShortcutDefinitionPresentation. KeySymListModel adapts the presentation's keysym list to a Swing
 * ListModel by turning its change events into list data events.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.model.list.IndirectMutableList;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.list.SingleListSelection;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.present.keyboardmap.ShortcutDefinitionPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

public class KeyboardShortcutsPanel
extends JPanel
{
    /**
     * The XManager bundle used for action texts and frame titles; it is loaded after
     * $$$setupUI$$$, which reads the same bundle by itself.
     */
    private final ResourceBundle resources;
    private  JPanel mainPanel;
    /**
     * The radios, text field and frames are created in $$$setupUI$$$ and so cannot be final.
     */
    private JRadioButton stringDefinitionButton;    
    private JTextField stringValue;
    private JRadioButton macroDefinitionButton;    
    private  FramePanel keySymFrame;
    private  FramePanel macroFrame;
    /**
     * The lists are created in the constructor, after the frames exist, and then placed in the
     * frames' scroll panes.
     */
    private final JList macroList;
    private final JList keysymList;

    /**
     * Actions for the shortcut list toolbar; each is created with null as its first argument and
     * gets its behaviour from a binding to a presentation command later in the constructor.
     */
    private final LocalizedCommandAction newAction;
    private final LocalizedCommandAction deleteAction;
    /**
     * Actions for the keysym list toolbar: add, delete, move up and move down.
     */
    private final LocalizedCommandAction newMacroKeySymAction;
    private final LocalizedCommandAction deleteMacroKeySymAction;
    private final LocalizedCommandAction moveUpMacroKeySymAction;
    private final LocalizedCommandAction moveDownMacroKeySymAction;

    public KeyboardShortcutsPanel(ShortcutDefinitionPresentation present)
    {
        // Must run first, since macroFrame, keySymFrame, the radios and stringValue used below are
        // created there.
        $$$setupUI$$$();

        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        this.newAction    = new LocalizedCommandAction(null, resources, "KeyboardMapShortcutKeyDLG_BTN_New",    XManagerIcons.newMiniIcons);
        this.deleteAction = new LocalizedCommandAction(null, resources, "KeyboardMapShortcutKeyDLG_BTN_Delete", XManagerIcons.deleteMiniIcons);
        MiniToolBar minibar = new MiniToolBar(this.newAction, this.deleteAction);

        // Reuses the New and Delete resource keys and icons, so both toolbars show the same labels
        // for these actions.
        this.newMacroKeySymAction      = new LocalizedCommandAction(null, resources, "KeyboardMapShortcutKeyDLG_BTN_New",      XManagerIcons.newMiniIcons);
        this.deleteMacroKeySymAction   = new LocalizedCommandAction(null, resources, "KeyboardMapShortcutKeyDLG_BTN_Delete",   XManagerIcons.deleteMiniIcons);
        this.moveUpMacroKeySymAction   = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveUp",   XManagerIcons.moveUpMiniIcons);
        this.moveDownMacroKeySymAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);

        JToolBar macroKeytoolbar = new MiniToolBar(this.newMacroKeySymAction, this.deleteMacroKeySymAction, this.moveUpMacroKeySymAction, this.moveDownMacroKeySymAction);

        this.macroList = new JList<Object>();
        MacroEntryRenderer macroEntryRenderer = new MacroEntryRenderer();
        this.macroList.setCellRenderer(macroEntryRenderer);
        // The shortcut list goes into a scroll pane inside the left frame, with the New and Delete
        // toolbar.
        macroFrame.setContent(new JScrollPane(macroList));
        macroFrame.setToolBar(minibar);
        macroFrame.setTitle(resources.getString("KeyboardMapDLG_KeyboardShortcutsP_TABLE_Shortcut"));

        // Ctrl+= and Ctrl+- on the shortcut frame run the same New and Delete actions as its
        // toolbar.
        macroFrame.registerKeyboardAction(newAction, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
        macroFrame.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));


        this.keysymList = new JList<Object>();
        keySymFrame.setContent(new JScrollPane(keysymList));
        keySymFrame.setToolBar(macroKeytoolbar);
        keySymFrame.setTitle(resources.getString("KeyboardMapDLG_KeyboardShortcutsP_TABLE_XKeysymsToSend"));

        // Only when Platform.useCorporateFont() is true do both frame titles switch to
        // METRIC_WINDOW_FONT.
        if(Platform.useCorporateFont())
        {
            this.macroFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
            this.keySymFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
        }

        // The shortcut entry list is bound straight to the presentation's entry list; its rows are
        // drawn by the MacroEntryRenderer set above.
        Bindings.bind(this.macroList, present.getMacroEntryList());

        // The two radio buttons are bound to separate string and macro models from the
        // presentation.
        Bindings.bind(this.stringDefinitionButton, present.getStringRadio());
        Bindings.bind(this.macroDefinitionButton, present.getMacroRadio());

        Bindings.bind(this.stringValue, present.getStringDefinition());

        // New on the shortcut list opens the add-shortcut-key dialog; SelectShortcutKeyDialog's
        // factory is registered on this panel for that dialog component.
        Bindings.bind(this.newAction, present.getAddShortcutKeyDialogComponent().getOpenCommand());
        Bindings.bind(this,           present.getAddShortcutKeyDialogComponent(), SelectShortcutKeyDialog.getFactory());

        Bindings.bind(this.deleteAction, present.getDeleteMacroEntryCommand());

        // Unlike the shortcut list, the keysym list gets a KeySymListModel built over
        // IndirectMutableList.create of the presentation's keysym list, and its selection is tied
        // through SingleListSelection to the component's selected index value.
        ListModel model = new KeySymListModel(IndirectMutableList.create(present.getMacroXKeySymList()));
        Bindings.bind(this.keysymList, present.getMacroKeySymListComponent(),
                      model, new SingleListSelection(present.getMacroKeySymListComponent().getSelectedIndexValue()));

        // New on the keysym toolbar opens the keysym chooser dialog, built by
        // ChooseXKeySymDialog's factory.
        Bindings.bind(this.newMacroKeySymAction, present.getAddXKeySymDialog().getOpenCommand());
        Bindings.bind(this,                      present.getAddXKeySymDialog(), ChooseXKeySymDialog.getFactory());

        // Delete, move up and move down act on the keysym list through presentation commands.
        Bindings.bind(this.deleteMacroKeySymAction,   present.getDeleteMacroKeySym());
        Bindings.bind(this.moveUpMacroKeySymAction,   present.getMoveUpMacroKeySym());
        Bindings.bind(this.moveDownMacroKeySymAction, present.getMoveDownMacroKeySym());

        HelpTipManager help = HelpTipManager.getInstance();
        // List help is enabled on both lists, and the frames, radios and field get help keys; the
        // string radio and its text field share one key.
        help.setListHelpEnabled(this.macroList,  true);
        help.setListHelpEnabled(this.keysymList, true);

        help.setComponentHelpKey(macroFrame, "XManager.KeyboardMap.Shortcut.Column");
        help.setComponentHelpKey(stringDefinitionButton, "XManager.KeyboardMap.Shortcut.SendString");
        help.setComponentHelpKey(stringValue, "XManager.KeyboardMap.Shortcut.SendString");
        help.setComponentHelpKey(macroDefinitionButton, "XManager.KeyboardMap.Shortcut.SendKeysyms");
        help.setComponentHelpKey(this.keySymFrame, "XManager.KeyboardMap.Shortcut.XKeysymsToSend");
    }


    /**
     * Runs at the start of $$$setupUI$$$ so the form is laid out on this panel itself.
     */
    private void createUIComponents()
    {
        mainPanel = this;
    }


    /**
     * Builds the form's components and layout.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$()
    {
        createUIComponents();
        JPanel mainPanel = this.mainPanel;
        // A single cell that grows both ways and holds the split pane, which fills it vertically.
        mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5,5,5,5), null, 0, 0, null, null));
        JSplitPane splitPane1 = new JSplitPane();             
        mainPanel.add(splitPane1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        FramePanel framePanel1 = new FramePanel();            
        // Kept in macroFrame so the constructor can add the shortcut list and toolbar; it is the
        // split pane's left side.
        macroFrame = framePanel1; 
        splitPane1.setLeftComponent(framePanel1);
        Container panel1 = new JPanel();             
        // Right-side form: a 10dlu indent column, a 4dlu gap and a growing column; its rows hold
        // the string radio, the string field, the keysym radio and the growing keysym frame, with
        // gaps between them.
        panel1.setLayout(new FormLayout("fill:10dlu:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow")); 
        splitPane1.setRightComponent(panel1);
        stringDefinitionButton = new JRadioButton();             
        loadButtonText(stringDefinitionButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapDLG_KeyboardShortcutsP_RADIO_SendString")); 
        // The radios span all three columns, while the field and the keysym frame sit in column 3,
        // so each input appears indented under its radio.
        panel1.add(stringDefinitionButton, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        macroDefinitionButton = new JRadioButton();             
        loadButtonText(macroDefinitionButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("KeyboardMapDLG_KeyboardShortcutsP_RADIO_SendXKeysyms")); 
        panel1.add(macroDefinitionButton, new CellConstraints(1, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        FramePanel framePanel2 = new FramePanel();            
        keySymFrame = framePanel2; 
        // Row 7 is the only growing row, so the keysym frame takes the extra height.
        panel1.add(framePanel2, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        stringValue = new JTextField();           
        panel1.add(stringValue, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    } 

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$()
    {
        return mainPanel; 
    }

    /**
     * Same ampersand parsing as in KeyboardMapsPanel: '&Go' becomes 'Go' with mnemonic G at index
     * 0, '&&' leaves one literal ampersand, and a trailing ampersand is dropped.
     */
    private void loadButtonText(AbstractButton button, String text) {
        // Looks through the text for an ampersand and displays the following character as a mnemonic
        StringBuffer short_text = new StringBuffer();
        boolean use_mnemonic = false;
        char mnemonic = '\0';
        int mnemonic_index = -1;

        for (int char_i = 0; char_i < text.length(); char_i++) {
            if (text.charAt(char_i) == '&') {
                // A trailing ampersand ends the text
                if (++char_i == text.length())
                    break;

                if (!use_mnemonic && text.charAt(char_i) != '&') {
                    // Only the first mnemonic in the string counts
                    use_mnemonic = true;
                    mnemonic = text.charAt(char_i);
                    // Index into the stripped text, taken before the character is appended.
                    mnemonic_index = short_text.length();
                }
            }
            short_text.append(text.charAt(char_i));
        }

        button.setText(short_text.toString());
        if (use_mnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonic_index);
        }
    }

    /**
     * Adapts a MutableList of XKeySym to a Swing ListModel: it reads size and elements from the
     * list on each call and forwards each list change as a list data event so the JList updates.
     */
    private static class KeySymListModel extends AbstractListModel
    {
        private final MutableList<XKeySym> list;
        private final ListListener<XKeySym> listener;

        /**
         * Private: only the enclosing panel creates it, over the list from
         * IndirectMutableList.create.
         */
        private KeySymListModel(final MutableList<XKeySym> listParam)
        {
            this.list = listParam;

            this.listener = new ListListener<XKeySym>()
            {
                public void added(int index, XKeySym value)
                {
                    // A single insert is reported as a one-element interval at its index.
                    fireIntervalAdded(list, index, index);
                }

                public void replaced(int index, XKeySym addedValue, XKeySym removedValue)
                {
                    fireContentsChanged(list, index, index);
                }

                public void replaced(List<XKeySym> addedValues, List<XKeySym> removedValues)
                {
                    // Bulk replacements and moves report the whole list as changed, from 0 to the
                    // current size, rather than exact intervals.
                    fireContentsChanged(list, 0, list.size());
                }

                public void moved(int from, int to)
                {
                    fireContentsChanged(list, 0, list.size());
                }

                public void removed(int index, XKeySym value)
                {
                    // A removal is reported as a one-element interval at the removed index.
                    fireIntervalRemoved(list, index, index);
                }
            };
            // the listener field keeps the weakly registered listener alive
            WeakListListener.add(this.list, this.listener);
        }

        @Override
        public int getSize()
        {
            // Reads the list's current size on every call; the model keeps no copy of the
            // elements.
            return list.size();
        }

        @Override
        public Object getElementAt(int index)
        {
            return list.get(index);
        }
    }
}
