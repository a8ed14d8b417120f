package com.meldavex.rx.xmanager.view.proxies;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.table.NoFocusTableCellRenderer;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.model.prefs.SocksProxyPreferences;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsPresentation;
import com.meldavex.rx.xmanager.view.EditorTable;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Dialog listing the configured SOCKS proxies.
 */
public class SocksProxyConfDialog extends PresentationDialog<SocksProxyConfsPresentation> {

   private final SocksProxyConfsPresentation presentation;

   private static final Factory factory = new Factory();
   private final ResourceBundle resources;
   private FramePanel proxiesFramePanel;
   private JPanel mainPanel;
   private JButton addButton;
   private JButton editButton;
   private JButton deleteButton;
   private JButton helpButton;
   private JButton closeButton;
   private EditorTable proxiesTable;

   public static WindowFactory<SocksProxyConfsPresentation> getFactory() {
      return factory;
   }

   private static class Factory extends AbstractWindowFactory<SocksProxyConfsPresentation> {

      @Override
      public PresentationDialog<SocksProxyConfsPresentation> create(Window parent, SocksProxyConfsPresentation presentation) {
         return new SocksProxyConfDialog(parent, presentation);
      }
   }

   public SocksProxyConfDialog(Window owner, SocksProxyConfsPresentation presentation) {
      super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
      $$$setupUI$$$();
      resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

      this.presentation = presentation;

      String caption = resources.getString("SocksProxyP_TABLE_Title");
      setTitle(caption);
      setContentPane(mainPanel);
      setDefaultButton(closeButton);

      proxiesTable = new EditorTable();
      proxiesTable.setAutoCreateColumnsFromModel(false);
      TableCellRenderer renderer = new NoFocusTableCellRenderer(new DefaultTableCellRenderer());
      TableColumnFactory.addColumn(proxiesTable, resources.getString("SocksProxyP_COLUMN_HostName"), "XManager.SOCKSProxies.ColumnHostName", renderer);
      TableColumnFactory.addColumn(proxiesTable, resources.getString("SocksProxyP_COLUMN_Port"), "XManager.SOCKSProxies.ColumnPortVal", renderer);
      TableColumnFactory.addColumn(proxiesTable, resources.getString("SocksProxyP_COLUMN_UserName"), "XManager.SOCKSProxies.ColumnUserName", renderer);
      TableColumnFactory.addColumn(proxiesTable, resources.getString("SocksProxyP_COLUMN_ProxyType"), "XManager.SOCKSProxies.ColumnTypeName", renderer);
      proxiesTable.setPreferredScrollableViewportSize(new Dimension(450, 150));
      proxiesTable.setShowGrid(false);
      proxiesTable.setSurrendersFocusOnKeystroke(true);

      JToolBar toolbar = new MiniToolBar();
      proxiesFramePanel.setToolBar(toolbar);

      final JScrollPane scrollPane = new JScrollPane(proxiesTable);
      scrollPane.setBorder(BorderFactory.createEmptyBorder());
      proxiesFramePanel.setContent(scrollPane);
      if (Platform.useCorporateFont()) {
         proxiesFramePanel.setTitleFont(Platform.METRIC_WINDOW_FONT);
      }

      final HelpTipManager helpTipManager = HelpTipManager.getInstance();
      helpTipManager.setTableHeaderHelpEnabled(proxiesTable.getTableHeader(), true);
      helpTipManager.setComponentHelpKey(proxiesFramePanel, "XManager.SOCKSProxies.Table");

      bindComponents();
   }

   protected void bindComponents() {
      Bindings.bind(mainPanel, presentation.getEditDialog(), EditSocksProxyDialog.getFactory());

      Bindings.bind(proxiesTable, presentation.getSocksProxiesTable(), true);
      Bindings.bind(closeButton, presentation.getCloseCommand());
      Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.SocksProxiesDialog"));
      Bindings.bind(addButton, presentation.getCreateCommand());
      Bindings.bind(deleteButton, presentation.getDeleteCommand());
      Bindings.bind(editButton, presentation.getEditCommand());

      final Bean<SocksProxyPreferences> preferences = presentation.getPreferences();
      Bindings.bindColumnWidths(proxiesTable,
                                preferences.getMutableProperty(SocksProxyPreferences.HOST_NAME_WIDTH),
                                preferences.getMutableProperty(SocksProxyPreferences.PORT_WIDTH),
                                preferences.getMutableProperty(SocksProxyPreferences.USER_NAME_WIDTH),
                                preferences.getMutableProperty(SocksProxyPreferences.PROXY_TYPE_WIDTH));
      bindDialogBounds(preferences.getMutableProperty(SocksProxyPreferences.SOCKS_PROXY_DIALOG_RECTANGLE));
   }

   /**
    * Method generated by IntelliJ IDEA GUI Designer
    * >>> IMPORTANT!! <<<
    * DO NOT edit this method OR call it in your code!
    *
    * @noinspection ALL
    */
   private void $$$setupUI$$$() {
      mainPanel = new JPanel();
      mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:125px:grow,top:4dlu:noGrow,center:d:noGrow"));
      mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, this.$$$getFont$$$(null, -1, -1, mainPanel.getFont()), new Color(-16777216)));
      final JPanel panel1 = new JPanel();
      final FormLayout formLayout1 = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:60px:noGrow", "center:d:noGrow");
      formLayout1.setColumnGroups(new int[][]{{1, 3}});
      panel1.setLayout(formLayout1);
      mainPanel.add(panel1, new CellConstraints(7, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      closeButton = new JButton();
      this.$$$loadButtonText$$$(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
      panel1.add(closeButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      helpButton = new JButton();
      this.$$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
      panel1.add(helpButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      proxiesFramePanel = new FramePanel();
      proxiesFramePanel.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyP_TABLE_Title"));
      mainPanel.add(proxiesFramePanel, new CellConstraints(1, 1, 7, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      addButton = new JButton();
      this.$$$loadButtonText$$$(addButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyP_BTN_Add"));
      addButton.setToolTipText(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyP_BTN_Add.tip"));
      mainPanel.add(addButton, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      editButton = new JButton();
      this.$$$loadButtonText$$$(editButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyP_BTN_Edit"));
      editButton.setToolTipText(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyP_BTN_Edit.tip"));
      mainPanel.add(editButton, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
      deleteButton = new JButton();
      this.$$$loadButtonText$$$(deleteButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyP_BTN_Delete"));
      deleteButton.setToolTipText(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SocksProxyP_BTN_Delete.tip"));
      mainPanel.add(deleteButton, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
   }

   /**
    * @noinspection ALL
    */
   public JComponent $$$getRootComponent$$$() {
      return mainPanel;
   }

   /**
    * @noinspection ALL
    */
   private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
      if (currentFont == null) return null;
      String resultName;
      if (fontName == null) {
         resultName = currentFont.getName();
      } else {
         Font testFont = new Font(fontName, Font.PLAIN, 10);
         if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
            resultName = fontName;
         } else {
            resultName = currentFont.getName();
         }
      }
      return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
   }

   /**
    * @noinspection ALL
    */
   private void $$$loadButtonText$$$(AbstractButton component, String text) {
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
         component.setMnemonic(mnemonic);
         component.setDisplayedMnemonicIndex(mnemonicIndex);
      }
   }
}
