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
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.RXAUserKeySourcePresentation;
import com.meldavex.rx.xmanager.view.EditorTable;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class RXAUserKeySourcePanel extends JPanel
{
  private JPanel mainPanel;
  private final ResourceBundle       resources;
  private final LocalizedCommandAction moveUpAction;
  private final LocalizedCommandAction moveDownAction;
  private FramePanel                 userKeyPairsFrame;
  private JButton                generateButton;
  private JButton                importButton;
  private JButton                exportButton;
  private JButton                deleteButton;
  private JButton                viewButton;
  private final JTable               userKeyPairsTable;

  private void createUIComponents()
  {
    mainPanel = this;
  }

  public RXAUserKeySourcePanel(RXAUserKeySourcePresentation presentation)
  {
    $$$setupUI$$$();

    resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    moveUpAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
    moveDownAction = new LocalizedCommandAction(null, resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);

    userKeyPairsTable = new UserKeyTable();
    userKeyPairsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    userKeyPairsTable.setAutoCreateColumnsFromModel(false);
    TableColumnFactory.addColumn(userKeyPairsTable, resources.getString("LABEL_UserKeyName"), "XManager.UserKey.ColumnName",
                                 new UserKeyNameCellRender(), new OutlineCellEditor());
    TableColumnFactory.addColumn(userKeyPairsTable, resources.getString("LABEL_UserKeyType"), "XManager.UserKey.ColumnType");
    TableColumnFactory.addColumn(userKeyPairsTable, resources.getString("LABEL_UserKeyLength"), "XManager.UserKey.ColumnLength");
    TableColumnFactory.addColumn(userKeyPairsTable, resources.getString("LABEL_UserKeyFingerPrint"), "XManager.UserKey.ColumnFingerprint");
    userKeyPairsTable.setPreferredScrollableViewportSize(new Dimension(450, 150));
    DefaultButtonAction.install(userKeyPairsTable, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    FocusNextComponentAction.install(userKeyPairsTable, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
    FocusPreviousComponentAction.install(userKeyPairsTable, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
    userKeyPairsTable.setSurrendersFocusOnKeystroke(true);

    JToolBar toolbar = new MiniToolBar(moveUpAction, moveDownAction);
    userKeyPairsFrame.setToolBar(toolbar);

    final JScrollPane scrollPane = new JScrollPane(userKeyPairsTable);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    userKeyPairsFrame.setContent(scrollPane);

    userKeyPairsFrame.registerKeyboardAction(moveUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK));
    userKeyPairsFrame.registerKeyboardAction(moveDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK));

    // set the help keys
    HelpTipManager helpTipManager = HelpTipManager.getInstance();
    helpTipManager.setTableHeaderHelpEnabled(userKeyPairsTable.getTableHeader(), true);
    helpTipManager.setComponentHelpKey(userKeyPairsFrame, "XManager.UserKey.Table");

    bindComponents(presentation);
  }

  protected void bindComponents(RXAUserKeySourcePresentation presentation)
  {
    Bindings.bind(mainPanel, presentation.getGenerateDialog(), GenerateUserKeyDialog.getFactory());
    Bindings.bind(mainPanel, presentation.getImportDialog(), ImportUserKeyDialog.getFactory());
    Bindings.bind(mainPanel, presentation.getExportDialog(), ExportUserKeysDialog.getFactory());
    Bindings.bind(mainPanel, presentation.getViewDialog(), ViewCertificateDialog.getFactory());

    Bindings.bind(userKeyPairsTable, presentation.getUserKeyPairList());
    Bindings.bind(generateButton, presentation.getGenerateCommand());
    Bindings.bind(importButton, presentation.getImportCommand());
    Bindings.bind(exportButton, presentation.getExportCommand());
    Bindings.bind(viewButton, presentation.getViewCommand());
    Bindings.bind(deleteButton, presentation.getDeleteCommand());

    Bindings.bind(moveUpAction, presentation.getMoveUpCommand());
    Bindings.bind(moveDownAction, presentation.getMoveDownCommand());

    final Bean<UserKeyPreferences> preferences = presentation.getPreferences();
    Bindings.bindColumnWidths(userKeyPairsTable,
            preferences.getMutableProperty(UserKeyPreferences.NAME_WIDTH),
            preferences.getMutableProperty(UserKeyPreferences.TYPE_WIDTH),
            preferences.getMutableProperty(UserKeyPreferences.LENGTH_WIDTH),
            preferences.getMutableProperty(UserKeyPreferences.FINGERPRINT_WIDTH));

  }
  
  /** Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    mainPanel.setLayout(new FormLayout("fill:d:grow","center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
    final FramePanel framePanel;
    framePanel = new FramePanel();
    this.userKeyPairsFrame = framePanel;
    framePanel.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_UserKeys"));
    mainPanel.add(framePanel, new CellConstraints(1,1,1,1,CellConstraints.DEFAULT,CellConstraints.FILL,new Insets(0,0,0,0)));
    final JPanel buttonPanel;
    buttonPanel = new JPanel();
    final FormLayout buttonLayout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow","center:d:noGrow");
    buttonLayout.setColumnGroups(new int[][]{{1,3,5,7,9}});
    buttonPanel.setLayout(buttonLayout);
    mainPanel.add(buttonPanel, new CellConstraints(1,3,1,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
    final JButton generate;
    generate = new JButton();
    this.generateButton = generate;
    $$$loadButtonText$$$(generate, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_GenerateUserKey"));
    buttonPanel.add(generate, new CellConstraints(1,1,1,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
    final JButton importBtn;
    importBtn = new JButton();
    this.importButton = importBtn;
    $$$loadButtonText$$$(importBtn, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("MainFrameP_COMMAND_Import"));
    buttonPanel.add(importBtn, new CellConstraints(3,1,1,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
    final JButton export;
    export = new JButton();
    this.exportButton = export;
    $$$loadButtonText$$$(export, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_ExportUserKey"));
    buttonPanel.add(export, new CellConstraints(5,1,1,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
    final JButton delete;
    delete = new JButton();
    this.deleteButton = delete;
    $$$loadButtonText$$$(delete, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_DeleteUserKey"));
    buttonPanel.add(delete, new CellConstraints(9,1,1,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
    final JButton view;
    view = new JButton();
    this.viewButton = view;
    $$$loadButtonText$$$(view, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_ViewUserKey"));
    buttonPanel.add(view, new CellConstraints(7,1,1,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() { return mainPanel; }

  /** @noinspection ALL */
  private void $$$loadButtonText$$$(AbstractButton component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for(int i=0; i<text.length(); i++) {
      if(text.charAt(i) == '&') {
        i++;
        if(i == text.length()) break;
        if(!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    if (haveMnemonic) {
      component.setMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * Extend EditorTable to handle one-column selection
   */
  private static class UserKeyTable extends EditorTable
  {
    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
    {
      // Always anchor the selection on the first model column
      super.changeSelection(rowIndex, convertColumnIndexToView(0), toggle, extend);
    }
  }

  private static class UserKeyNameCellRender extends DefaultTableCellRenderer
  {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      final JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      label.setIcon(XManagerIcons.sshUserKeyIcons.getNormalIcon());
      return label;
    }
  }
  
  public static class OutlineCellEditor extends DefaultCellEditor
  {
    public OutlineCellEditor()
    {
      super(new JTextField());
      clickCountToStart = 1;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      JTextField field = (JTextField)getComponent();
      field.setBorder(new LineBorder(Color.black));
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
  }

}
