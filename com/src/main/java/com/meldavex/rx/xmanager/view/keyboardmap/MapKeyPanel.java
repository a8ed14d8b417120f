/*
 * Builds the keyboard-map panel that edits mapped keys: a table of keys with add and delete
 * actions, and a form for the selected key with its four keysym rows and an optional fixed
 * keycode. The constructor builds and lays out the Swing components first, then attaches help
 * keys, and binds each one to the matching part of MapKeyPresentation last. Each keysym row is a
 * read-only field that follows an EditableComponent<XKeySym> through a property listener. A "..."
 * button opens a ChooseXKeySymDialog through that row's dialog component. The panel itself is the
 * parent for the add-key and keysym dialogs.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.presentation.component.EditableComponent;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.keyboardmap.ChooseXKeySymDialogComponent;
import com.meldavex.rx.xmanager.present.keyboardmap.MapKeyPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Edits the mapped keys of a keyboard map: the table of keys, with a tool bar to add and delete keys, and for the
 * selected key the X keysyms it sends (unshifted, shifted, and both with AltGr), each chosen in a dialog, and an
 * optional fixed keycode.
 */
public class MapKeyPanel extends JPanel {
    /**
     * Shared by the constructor and addKeySymRow for every label and column title.
     */
    private final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
    private final HelpTipManager helpTipManager = HelpTipManager.getInstance();
    /**
     * One CellConstraints is reused for every add; each xy or xyw call sets the cell just before
     * its component is added.
     */
    private final CellConstraints cc = new CellConstraints();

    public MapKeyPanel(MapKeyPresentation presentation) {
        JTable keyTable = new JTable();
        // The columns are added by hand with their own renderer, so a model set later by the
        // binding must not make the table rebuild them.
        keyTable.setAutoCreateColumnsFromModel(false);
        TableColumnFactory.addColumn(keyTable, resources.getString("KeyboardMapDLG_MapKeyP_COLUMN_Key"),
                "XManager.KeyboardMap.MapKey.Column.Key", new VirtualKeyAndLocationRenderer());
        TableColumnFactory.addColumn(keyTable, resources.getString("KeyboardMapDLG_MapKeyP_COLUMN_XKeysym"),
                "XManager.KeyboardMap.MapKey.Column.XKeysym");
        // Starts the key list at 250 by 200 pixels before the layout stretches it.
        keyTable.setPreferredScrollableViewportSize(new Dimension(250, 200));

        Action newAction = new LocalizedCommandAction(presentation.getAddVirtualKeyCommand(), resources, "KeyboardMapDLG_MapKeyP_BTN_New", XManagerIcons.newMiniIcons);
        Action deleteAction = new LocalizedCommandAction(presentation.getDeleteVirtualKeyCommand(), resources, "KeyboardMapDLG_MapKeyP_BTN_Delete", XManagerIcons.deleteMiniIcons);
        FramePanel keysFrame = new FramePanel(resources.getString("KeyboardMapDLG_MapKeyP_TABLE_MappedKeys"),
                new MiniToolBar(newAction, deleteAction), new JScrollPane(keyTable));
        // Ctrl+= adds a key and Ctrl+- deletes one, through the same actions as the tool-bar
        // buttons, so enabled state and behaviour match.
        keysFrame.registerKeyboardAction(newAction, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
        keysFrame.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));

        JLabel mapKeyLabel = new JLabel();
        // Five columns (label, gap, field of at least 120px that grows, gap, button) and eleven
        // rows. Row 1 is the key name, rows 3, 5, 7 and 9 are the keysym rows, and row 11 is the
        // fixed keycode; the even rows are gaps. This is why addKeySymRow is given odd row
        // numbers.
        JPanel keySymPanel = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;120px):grow,left:4dlu:noGrow,fill:d:noGrow",
                "center:d:noGrow,top:8dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        // The key name label spans all five columns.
        keySymPanel.add(mapKeyLabel, cc.xyw(1, 1, 5));
        addKeySymRow(keySymPanel, 3, "KeyboardMapDLG_MapKeyP_EDIT_Unshifted", "XManager.KeyboardMap.MapKey.UnshiftedXKeySym",
                presentation.getUnshiftedXKeySym(), presentation.getUnshiftedDialog());
        addKeySymRow(keySymPanel, 5, "KeyboardMapDLG_MapKeyP_EDIT_Shifted", "XManager.KeyboardMap.MapKey.ShiftedXKeySym",
                presentation.getShiftedXKeySym(), presentation.getShiftedDialog());
        addKeySymRow(keySymPanel, 7, "KeyboardMapDLG_MapKeyP_EDIT_UnshiftedAltGr", "XManager.KeyboardMap.MapKey.UnshiftedAltGrXKeySym",
                presentation.getUnshiftedAltGrXKeySym(), presentation.getUnshiftedAltGrDialog());
        addKeySymRow(keySymPanel, 9, "KeyboardMapDLG_MapKeyP_EDIT_ShiftedAltGr", "XManager.KeyboardMap.MapKey.ShiftedAltGrXKeySym",
                presentation.getShiftedAltGrXKeySym(), presentation.getShiftedAltGrDialog());

        JCheckBox fixedKeycode = new JCheckBox();
        MnemonicString.parse(resources.getString("KeyboardMapDLG_MapKeyP_CHK_FixedKeycode")).imbue(fixedKeycode);
        JTextField fixedKeycodeField = new JTextField(5);
        keySymPanel.add(fixedKeycode, cc.xy(1, 11));
        // Left alignment keeps the field at its five-column width instead of filling the wide
        // third column.
        keySymPanel.add(fixedKeycodeField, cc.xy(3, 11, CellConstraints.LEFT, CellConstraints.DEFAULT));

        // The key table frame takes the spare width; the keysym form keeps its natural width and
        // sits at the top.
        setLayout(new FormLayout("fill:d:grow,left:8dlu:noGrow,fill:d:noGrow", "fill:d:grow"));
        add(keysFrame, cc.xy(1, 1));
        add(keySymPanel, cc.xy(3, 1, CellConstraints.DEFAULT, CellConstraints.TOP));

        helpTipManager.setComponentHelpKey(keysFrame, "XManager.KeyboardMap.MapKey.Table");
        helpTipManager.setTableHeaderHelpEnabled(keyTable.getTableHeader(), true);
        helpTipManager.setComponentHelpKey(mapKeyLabel, "XManager.KeyboardMap.MapKey.Name");
        helpTipManager.setComponentHelpKey(fixedKeycode, "XManager.KeyboardMap.MapKey.FixedKeycode");
        helpTipManager.setComponentHelpKey(fixedKeycodeField, "XManager.KeyboardMap.MapKey.FixedKeycode");

        // Bindings come after the components are built and laid out.
        Bindings.bind(keyTable, presentation.getTable());
        // Ties the add-key dialog component to this panel, with the factory creating the dialog.
        Bindings.bind(this, presentation.getAddVirtualKeyDialogComponent(), AddVirtualKeyDialog.getFactory());
        Bindings.bind(mapKeyLabel, presentation.getMapKeyTextLabel());
        Bindings.bind(fixedKeycode, presentation.getFixedKeycodeCheckBox());
        Bindings.bind(fixedKeycodeField, presentation.getFixedKeycodeField());
    }

    /**
     * Adds a row showing one keysym of the selected key (read only) with a button that opens the dialog choosing it.
     */
    private void addKeySymRow(JPanel panel, int row, String labelKey, String helpKey,
                              final EditableComponent<XKeySym> keySym, ChooseXKeySymDialogComponent dialog) {
        JLabel label = new JLabel();
        MnemonicString.parse(resources.getString(labelKey)).imbue(label);
        // Final so the listener below can set its text.
        final JTextField field = new JTextField();
        // Read only, because the value changes only through the dialog opened by the "..." button.
        field.setEditable(false);
        // The label's mnemonic moves focus to this field.
        label.setLabelFor(field);
        JButton chooseButton = new JButton("...");
        panel.add(label, cc.xy(1, row));
        panel.add(field, cc.xy(3, row));
        panel.add(chooseButton, cc.xy(5, row));

        // The field follows the keysym of the selected key; XK_NoSymbol shows as empty.
        PropertyChangeListener update = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                XKeySym value = keySym.getValue();
                // A null value and XK_NoSymbol both leave the field empty; any other keysym shows
                // its localizedName.
                field.setText(value == null || XKeySym.XK_NoSymbol.equals(value) ? "" : value.localizedName);
                // The field is greyed out whenever the keysym component is disabled.
                field.setEnabled(keySym.isEnabled());
            }
        };
        keySym.addPropertyChangeListener(update);
        // A first call with a null event fills the field with the current value before any change
        // is fired; the listener never reads the event, so null is fine.
        update.propertyChange(null);

        helpTipManager.setComponentHelpKey(label, helpKey);
        helpTipManager.setComponentHelpKey(field, helpKey);
        Bindings.bind(chooseButton, dialog.getOpenCommand());
        // Each row binds its own dialog, so the panel carries four ChooseXKeySymDialog bindings.
        Bindings.bind(this, dialog, ChooseXKeySymDialog.getFactory());
    }
}
