/*
 * Shows the compiled keymap as a six-column table inside a scroll pane. The columns are keycode,
 * key, and four X keysym columns: unshifted, shifted, AltGr unshifted and AltGr shifted. The
 * columns are created by hand, each with its own header text, help key and renderer. Only then is
 * the table bound to the presentation's table, sized to its content, and given header help tips.
 * As in the sibling panels, createUIComponents makes the panel its own root.
 */
package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.table.AdjustableJTable;
import com.meldavex.rx.guiutils.table.TableColumnAdjuster;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.keyboardmap.CompiledKeymapPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class ViewCompiledKeymapPanel extends JPanel
{
  private final ResourceBundle resources;
  private JPanel mainPanel;
  private JTable keymapTable;

  private void createUIComponents() {
    mainPanel = this;
  }

  public ViewCompiledKeymapPanel(CompiledKeymapPresentation presentation)
  {
    // setupUI creates keymapTable, which must exist before the configuration below.
    setupUI();
    resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    // With auto-resize off, columns keep the widths the adjuster gives them, and the scroll pane
    // scrolls horizontally when they are wider than the view.
    keymapTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // With this flag off, JTable keeps the hand-built columns below when a model is set, instead
    // of recreating them from the model.
    keymapTable.setAutoCreateColumnsFromModel(false);

    // Columns appear in the order they are added here. Each call passes the header text, a help
    // key string and the renderer for that column.
    TableColumnFactory.addColumn(keymapTable,
        resources.getString("KeyboardViewCompiledKeymapDLG_COLUMN_Keycode"), "XManager.KeyboardMap.CompiledKeymap.Keycode", new KeycodeRenderer());
    TableColumnFactory.addColumn(keymapTable,
        resources.getString("KeyboardMapDLG_MapKeyP_COLUMN_Key"), "XManager.KeyboardMap.CompiledKeymap.Key", new KeyOrReservedRowRenderer());
    TableColumnFactory.addColumn(keymapTable,
        resources.getString("KeyboardViewCompiledKeymapDLG_COLUMN_Unshifted_XKeySym"), "XManager.KeyboardMap.CompiledKeymap.UnshiftedXKeysym", new XKeySymRenderer());
    TableColumnFactory.addColumn(keymapTable,
        resources.getString("KeyboardViewCompiledKeymapDLG_COLUMN_Shifted_XKeySym"), "XManager.KeyboardMap.CompiledKeymap.ShiftedXKeysym", new XKeySymRenderer());
    TableColumnFactory.addColumn(keymapTable,
        resources.getString("KeyboardViewCompiledKeymapDLG_COLUMN_Unshifted_AltGr_XKeySym"), "XManager.KeyboardMap.CompiledKeymap.AltGrXKeysym", new XKeySymRenderer());
    TableColumnFactory.addColumn(keymapTable,
        resources.getString("KeyboardViewCompiledKeymapDLG_COLUMN_Shifted_AltGr_XKeySym"), "XManager.KeyboardMap.CompiledKeymap.ShiftedAltGXKeysym", new XKeySymRenderer());

    // Binding happens after the columns exist, so the custom columns and renderers are in place
    // when data arrives.
    Bindings.bind(keymapTable, presentation.getTable(), true);
    // The adjuster runs after the bind, so it measures the bound rows as well as the headers.
    TableColumnAdjuster tca = new TableColumnAdjuster(keymapTable);
    tca.adjustColumns();

    // Reuses the same adjuster for the divider-click resizing behaviour.
    AdjustableJTable.addDividerClickResizesColumnBehavior(keymapTable, tca);
    HelpTipManager helpTipManager = HelpTipManager.getInstance();
    helpTipManager.setTableHeaderHelpEnabled(keymapTable.getTableHeader(), true);
  }

  private void setupUI() {
    createUIComponents();
    mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
    mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JScrollPane scrollPane1 = new JScrollPane();
    // The scroll pane fills the panel's single growing cell in both directions.
    mainPanel.add(scrollPane1, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    keymapTable = new JTable();
    scrollPane1.setViewportView(keymapTable);
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }
}
