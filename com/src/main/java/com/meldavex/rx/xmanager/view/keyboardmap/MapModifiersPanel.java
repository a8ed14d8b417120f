/*
 * Shows the modifier map as an editable table, with one column naming the modifier and four
 * columns each holding a keysym, bound to the presentation's table model. The constructor first
 * runs the designer setup, which makes the panel its own content pane and creates the table inside
 * a scroll pane. It then fills one shared combo box with the keysyms that can be chosen, adds the
 * five columns by hand, binds the data and sizes the columns. The setup call must come before any
 * use of modifierTable, because the table is only created there.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.table.AdjustableJTable;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.keyboardmap.MapModifiersPresentation;
import com.meldavex.rx.xmanager.view.EnumTableCellRenderer;
import com.meldavex.rx.xserver.dix.device.KeySymCategory;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class MapModifiersPanel extends JPanel {
    private JPanel contentPane;
    private AdjustableJTable modifierTable;

    /**
     * One combo box backs all four keysym editors, so every keysym column offers the same list and
     * the same preferred width is used to size each of them.
     */
    private final JComboBox keysymComboBox;

    private void createUIComponents()
    {
        // The panel itself is the root component, so the layout, border and scroll pane set up
        // below are applied to this panel directly.
        contentPane = this;
    }

    /**
     * Editor that never hands back null: when the combo box has no selection, the cell receives
     * XK_NoSymbol instead.
     */
    private static class XKeySymEditor extends DefaultCellEditor
    {
        private XKeySymEditor(JComboBox comboBox)
        {
            super(comboBox);
        }

        @Override
        public Object getCellEditorValue()
        {
            Object ret = super.getCellEditorValue();
            if (ret == null) ret = XKeySym.XK_NoSymbol;
            return ret;
        }
    }


    public MapModifiersPanel(MapModifiersPresentation presentation)
    {
        // $$$setupUI$$$ is automatically called from the constructors generated for us by the UI Builder.
        // However, having our own constructor means we have to invoke it ourselves
        $$$setupUI$$$();
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        // The list order is the order the combo box shows: XK_NoSymbol first, then keysyms in the
        // Modifiers category, then other keysyms that carry no character, each group in enum
        // order.
        ArrayList<XKeySym> validKeysyms = new ArrayList<XKeySym>();
        validKeysyms.add(XKeySym.XK_NoSymbol);
        for (XKeySym sym : XKeySym.values())
        {
            if (sym.category == KeySymCategory.Modifiers)
                validKeysyms.add(sym);
        }
        for (XKeySym sym : XKeySym.values())
        {
            // XK_NoSymbol is skipped here because it already heads the list, which keeps it from
            // appearing twice.
            if (sym.category != KeySymCategory.Modifiers && !sym.equals(XKeySym.XK_NoSymbol))
            {
                // Keysyms with a nonzero character are left out, so only keysyms whose character
                // is 0 are offered beyond the modifiers.
                if (sym.character != 0)
                    continue;
                else
                    validKeysyms.add(sym);
            }
        }
        XKeySym[] validKeysymArray = validKeysyms.toArray(new XKeySym[validKeysyms.size()]);

        keysymComboBox = new JComboBox(validKeysymArray);
        modifierTable.setAutoCreateColumnsFromModel(false);        // we've got some dynamic columns to add, so do all this manually.
        modifierTable.setCellSelectionEnabled(true);
        // Columns are added in this order, so index 0 is the modifier name and indexes 1 to 4 are
        // the keysym columns; the minimum-width calls below depend on that order.
        TableColumnFactory.addColumn(modifierTable,
                resources.getString("KeyboardMapDLG_ModifierMapP_COLUMN_Modifier"),
                "XManager.KeyboardMap.ModifierMap.Modifier",
                new EnumTableCellRenderer(ModifierTypeStrings.strings));
        TableColumnFactory.addColumn(modifierTable,
                resources.getString("KeyboardMapDLG_ModifierMapP_COLUMN_Keysym_1"),
                "XManager.KeyboardMap.ModifierMap.Keysym",
                new XKeySymRenderer(), new XKeySymEditor(keysymComboBox));
        TableColumnFactory.addColumn(modifierTable,
                resources.getString("KeyboardMapDLG_ModifierMapP_COLUMN_Keysym_2"),
                "XManager.KeyboardMap.ModifierMap.Keysym",
                new XKeySymRenderer(), new XKeySymEditor(keysymComboBox));
        TableColumnFactory.addColumn(modifierTable,
                resources.getString("KeyboardMapDLG_ModifierMapP_COLUMN_Keysym_3"),
                "XManager.KeyboardMap.ModifierMap.Keysym",
                new XKeySymRenderer(), new XKeySymEditor(keysymComboBox));
        TableColumnFactory.addColumn(modifierTable,
                resources.getString("KeyboardMapDLG_ModifierMapP_COLUMN_Keysym_4"),
                "XManager.KeyboardMap.ModifierMap.Keysym",
                new XKeySymRenderer(), new XKeySymEditor(keysymComboBox));


        // Binding is done only once all five columns exist, because automatic column creation was
        // turned off above.
        Bindings.bind(modifierTable, presentation.getTable());

        // Turn off auto-resizing and keep each keysym column at least as wide as the combo box editor
        modifierTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Indexes 1 to 4 are the keysym columns, and each gets room for the full width of the
        // combo box editor.
        modifierTable.getColumnModel().getColumn(1).setMinWidth(keysymComboBox.getPreferredSize().width);
        modifierTable.getColumnModel().getColumn(2).setMinWidth(keysymComboBox.getPreferredSize().width);
        modifierTable.getColumnModel().getColumn(3).setMinWidth(keysymComboBox.getPreferredSize().width);
        modifierTable.getColumnModel().getColumn(4).setMinWidth(keysymComboBox.getPreferredSize().width);
        modifierTable.initializeColumnAdjustment();
        modifierTable.addDividerClickResizesColumnBehavior();
        // The viewport asks for the table's whole preferred size, which is taken after the column
        // widths have been set.
        modifierTable.setPreferredScrollableViewportSize(modifierTable.getPreferredSize());
        HelpTipManager.getInstance().setTableHeaderHelpEnabled(modifierTable.getTableHeader(), true);
    }
    /**
     * Method generated by IntelliJ IDEA GUI Designer
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        // A single growing cell is filled by the scroll pane, and the border only adds a 5-pixel
        // empty margin with no title text.
        contentPane.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        contentPane.add(scrollPane1, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        modifierTable = new AdjustableJTable();
        scrollPane1.setViewportView(modifierTable);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }
}
