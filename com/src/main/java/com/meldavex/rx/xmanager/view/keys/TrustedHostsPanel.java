/*
 * Shows the table of trusted host keys with add and delete controls, plus a combo box that picks
 * what happens for untrusted hosts. Everything is bound to a TrustedHostsPresentation. The table's
 * three columns are added by hand, and the host name column shows an icon that follows each host's
 * public flag. An inner factory supplies renderers and editors, so host names are editable only
 * for rows not marked read-only. Column widths are kept in HostKeyPreferences.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.DefaultButtonAction;
import com.meldavex.rx.guiutils.FocusNextComponentAction;
import com.meldavex.rx.guiutils.FocusPreviousComponentAction;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.table.ICellRendererFactory;
import com.meldavex.rx.guiutils.table.NoFocusTableCellRenderer;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.prefs.HostKeyPreferences;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsPresentation;
import com.meldavex.rx.xmanager.view.EditorTable;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TrustedHostsPanel extends JPanel {
  private JPanel mainPanel;
  private FramePanel trustedHostsFrame;
  private JLabel untrustedLabel;
  private JComboBox untrustedCombo;
  private final EditorTable trustedHostsTable;
  private final TrustedHostsPresentation presentation;
  private final ResourceBundle resources;
  private final LocalizedCommandAction addAction;
  private final LocalizedCommandAction deleteAction;

  private void createUIComponents() {
    // Makes the panel itself the root that $$$setupUI$$$ lays out, so mainPanel must be set before
    // the layout and border calls.
    mainPanel = this;
  }

  public TrustedHostsPanel(TrustedHostsPresentation presentation) {
    // This has to come first: trustedHostsFrame, untrustedLabel and untrustedCombo are created
    // here and used further down.
    $$$setupUI$$$();
    resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
    // The actions start with no command; bindComponents later attaches the presentation's import
    // and delete commands to them.
    addAction = new LocalizedCommandAction(null, resources, "COMMAND_AddHostKey", XManagerIcons.newMiniIcons);
    deleteAction = new LocalizedCommandAction(null, resources, "COMMAND_DeleteHostKey", XManagerIcons.deleteMiniIcons);

    this.presentation = presentation;

    this.trustedHostsTable = new EditorTable(null);
    // With automatic column creation off, the model does not replace the three columns added
    // below. Their order (host name, type, fingerprint) is the order the width preferences are
    // bound in.
    trustedHostsTable.setAutoCreateColumnsFromModel(false);

    // One renderer instance is shared by the type and fingerprint columns.
    NoFocusTableCellRenderer renderer = new NoFocusTableCellRenderer( new DefaultTableCellRenderer() );
    TableColumnFactory.addColumn(trustedHostsTable, resources.getString("LABEL_HostKeyHostName"), "XManager.HostKey.ColumnHostName", new NoFocusTableCellRenderer(new HostCellRenderer(presentation)));
    TableColumnFactory.addColumn(trustedHostsTable, resources.getString("LABEL_HostKeyType"), "XManager.HostKey.ColumnType", renderer);
    TableColumnFactory.addColumn(trustedHostsTable, resources.getString("LABEL_HostKeyFingerPrint"), "XManager.HostKey.ColumnFingerprint", renderer);

    trustedHostsTable.setPreferredScrollableViewportSize(new Dimension(450, 150));
    trustedHostsTable.setShowGrid(false);
    // Cell renderers and editors come from this factory, which knows each row's read-only state.
    trustedHostsTable.setFactory(new TrustedHostsTableCellEditorFactory());

    // Enter presses the dialog's default button, and Tab or Shift+Tab move focus out of the table
    // instead of from cell to cell.
    DefaultButtonAction.install(trustedHostsTable, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    FocusNextComponentAction.install(trustedHostsTable, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
    FocusPreviousComponentAction.install(trustedHostsTable, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
    // When a keystroke starts an edit, the editor component takes focus, so typing goes into the
    // text field.
    trustedHostsTable.setSurrendersFocusOnKeystroke(true);

    // Finish UI Construction
    JToolBar toolbar = new MiniToolBar(addAction, deleteAction);
    trustedHostsFrame.setToolBar(toolbar);

    trustedHostsTable.setFillsViewportHeight(true);
    JScrollPane scroll = new JScrollPane(trustedHostsTable);
    scroll.setBorder(BorderFactory.createEmptyBorder());
    trustedHostsFrame.setContent(scroll);

    // Accelerators: Ctrl+= adds, Ctrl+- deletes
    trustedHostsFrame.registerKeyboardAction(addAction, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.CTRL_DOWN_MASK));
    trustedHostsFrame.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK));

    if(Platform.useCorporateFont()){
      trustedHostsFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
    }

    // The renderer and the key selection manager share the same localized strings, so type-ahead
    // matches the labels the user sees.
    untrustedCombo.setRenderer(new EnumListCellRenderer(UntrustedHostActionStrings.strings));
    untrustedCombo.setKeySelectionManager(new EnumStringsKeySelector(UntrustedHostActionStrings.strings));



    // Tool Tips
    HelpTipManager helpTipManager = HelpTipManager.getInstance();
    helpTipManager.setTableHeaderHelpEnabled(trustedHostsTable.getTableHeader(), true);
    helpTipManager.setComponentHelpKey(trustedHostsFrame, "XManager.HostKey.Table");
    helpTipManager.setComponentHelpKey(untrustedLabel, "XManager.HostKey.UntrustedAction");
    helpTipManager.setComponentHelpKey(untrustedCombo, "XManager.HostKey.UntrustedAction");


    // Bound last, once the columns, actions and combo renderer are in place.
    bindComponents();
  }

  public JTable getTrustedHostsTable() {
    return this.trustedHostsTable;
  }

  protected void bindComponents() {
    Bindings.bind(trustedHostsTable, presentation.getTrustedHostsTable(), true);
    Bindings.bind(untrustedCombo, presentation.getUntrustedHostActionCombo());

    Bindings.bind(addAction, presentation.getImportCommand());
    Bindings.bind(deleteAction, presentation.getDeleteCommand());

    Bean<HostKeyPreferences> p = presentation.getPreferences();
    // The three width properties are given in column order: host name, type, fingerprint.
    Bindings.bindColumnWidths(
            trustedHostsTable,
            p.getMutableProperty(HostKeyPreferences.HOST_NAME_WIDTH),
            p.getMutableProperty(HostKeyPreferences.TYPE_WIDTH),
            p.getMutableProperty(HostKeyPreferences.FINGERPRINT_WIDTH));
  }

  private class TrustedHostsTableCellEditorFactory implements ICellRendererFactory {
    /**
     * Uses the column's own renderer, or the table's default renderer for that column's class if
     * none is set.
     */
    public TableCellRenderer getCellRenderer(int modelRow, int modelColumn) {
      TableColumn column = trustedHostsTable.getColumnModel().getColumn(modelColumn);
      TableCellRenderer renderer = column.getCellRenderer();
      if(renderer == null){
        renderer = trustedHostsTable.getDefaultRenderer(trustedHostsTable.getColumnClass(modelColumn));
      }
      return renderer;
    }

    public TableCellEditor getCellEditor(int modelRow, int modelColumn) {
      TableColumn column = trustedHostsTable.getColumnModel().getColumn(modelColumn);
      // Column 0, the host name, gets a new editor on each call, built from that row's read-only
      // flag. modelRow indexes presentation.getList() directly.
      if (modelColumn == 0) {
        TrustedHost host = presentation.getList().get(modelRow);
        return new ReadOnlyAwareCellEditor(host.isReadOnly());
      }
      // Other columns use the column editor if one is set, otherwise the default editor for the
      // column's class.
      TableCellEditor editor = column.getCellEditor();
      if(editor == null) {
        editor = trustedHostsTable.getDefaultEditor(trustedHostsTable.getColumnClass(modelColumn));
      }
      return editor;
    }
  }




  /**
   * A text-field editor that refuses every edit request when its host is read-only.
   */
  private static class ReadOnlyAwareCellEditor extends DefaultCellEditor {
    private final boolean readOnly;

    private ReadOnlyAwareCellEditor(boolean readOnly) {
      super(new JTextField());
      this.readOnly = readOnly;
      // One click starts editing, not the default two for a text field.
      clickCountToStart = 1;
    }

    public boolean isCellEditable(EventObject anEvent) {
      // Ignores the event type, so neither a click nor a keystroke can start an edit on a
      // read-only host.
      return !readOnly;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      JTextField textField = (JTextField) super.getComponent();
      // A black line border marks the cell being edited; it is set before delegating, so the
      // component returned below carries it.
      textField.setBorder(new LineBorder(Color.black));
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
  }


  private static class HostCellRenderer extends DefaultTableCellRenderer {
    private final TrustedHostsPresentation presentation;

    private HostCellRenderer(TrustedHostsPresentation presentation) {
      this.presentation = presentation;
    }


    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
      JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, isSelected,
                                                       hasFocus, row, column);
      // The row that was passed in is a view row. It is converted through the row sorter because
      // the presentation list is in model order: after sorting, view row 0 may be model row 5.
      final int m = table.getRowSorter().convertRowIndexToModel(row);
      // With a null presentation, the host is treated as not public and gets the plain host key
      // icon.
      boolean isPublic = (presentation != null) && presentation.getList().get(m).isPublic();
      c.setIcon(isPublic ? XManagerIcons.hostKeyPublicIcon : XManagerIcons.hostKeyIcon);
      return c;
    }
  }

  private void $$$setupUI$$$() {
    createUIComponents();
    // Same three-row layout as the dialog: the host frame grows, then a 4dlu gap, then the
    // untrusted-host row.
    mainPanel.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    trustedHostsFrame = new FramePanel();
    trustedHostsFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_TrustedHostKeys"));
    mainPanel.add(trustedHostsFrame, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    final JPanel panel1 = new JPanel();
    // The label goes in column 1 and the combo in column 3, with column 2 as a 4dlu gap.
    panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
    mainPanel.add(panel1, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    untrustedLabel = new JLabel();
    this.$$$loadLabelText$$$(untrustedLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("CHOICE_WhenHostIsUntrusted"));
    panel1.add(untrustedLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    untrustedCombo = new JComboBox<>();
    panel1.add(untrustedCombo, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
  }

  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    // Same '&' parsing as the dialog's button helper. Here the mnemonic goes to the label, which
    // passes the key to the component it labels.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
