/*
 * Builds a panel for a TraceFilePresentation holding two checkboxes for hiding header and pseudo
 * packets, a show/hide-all checkbox and a sortable client table with five localized columns. The
 * panel serves as its own layout root: createUIComponents points mainPanel at this, so setupUi
 * lays out directly into the instance. After layout, the constructor binds each checkbox and the
 * table to presentation components through Bindings.bind and turns on header help tips for the
 * table header.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.replay.aversion3.help.ReplayHelp;
import com.meldavex.rx.replay.aversion3.present.TraceFilePresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ClientsPanel extends JPanel {
  private JPanel mainPanel;
  private JCheckBox hideHeaderPacketsCheckbox;
  private JCheckBox hidePseudoPacketsCheckbox;
  private JCheckBox showHideAllCheckbox;
  private JTable clientTable;
  private final ResourceBundle resources;
  private final ResourceBundle tooltipResources;

  /**
   * setupUi must call this first, because it sets the layout on mainPanel, which stays null until
   * this assignment runs.
   */
  private void createUIComponents() {
    this.mainPanel = this;
  }

  public ClientsPanel(TraceFilePresentation pres) {
    // Column titles are looked up in ReplayMainFrame's bundle, while the checkbox labels are read
    // from the ReplayV3 bundle inside setupUi.
    this.resources = ReplayMainFrame.resources;
    this.tooltipResources = ReplayHelp.resources;
    setupUi();

    Bindings.bind(hideHeaderPacketsCheckbox, pres.getHideHeaderPackets());
    Bindings.bind(hidePseudoPacketsCheckbox, pres.getHidePseudoPackets());
    Bindings.bind(showHideAllCheckbox, pres.getShowHideAllComponent());
    // This setup has to follow setupUi, which is where clientTable is created; since the columns
    // are added in the order Show, Instance, StartingIndex, EndingIndex, Name, last-column
    // resizing sends width changes to the Name column.
    clientTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    clientTable.setAutoCreateRowSorter(true);
    // Turned off so that the five columns added by hand are not replaced by model-derived columns
    // when Bindings.bind installs the model.
    clientTable.setAutoCreateColumnsFromModel(false);
    addTableColumn("Clients_Pane_Table_Show", "Replay.Trace.Clients.Show");
    addTableColumn("Clients_Pane_Table_Instance", "Replay.Trace.Clients.ClientInstance");
    addTableColumn("Clients_Pane_Table_StartingIndex", "Replay.Trace.Clients.StartingIndex");
    addTableColumn("Clients_Pane_Table_EndingIndex", "Replay.Trace.Clients.EndingIndex");
    addTableColumn("Clients_Pane_Table_Name", "Replay.Trace.Clients.ClientName");
    clientTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
    Bindings.bind(clientTable, pres.getClientTableComponent());

    pres.getPreferencesBean();
    HelpTipManager tooltipManager = HelpTipManager.getInstance();
    // Asks the shared HelpTipManager to enable help on this table's header, which is the header
    // the tooltip keys above were attached to.
    tooltipManager.setTableHeaderHelpEnabled(clientTable.getTableHeader(), true);
  }


  /**
   * Always works on clientTable, so it depends on setupUi having run; titleKey is resolved through
   * resources, and tooltipKey is passed to TableColumnFactory as is.
   */
  private void addTableColumn(String titleKey, String tooltipKey) {
    TableColumnFactory.addColumn(clientTable, resources.getString(titleKey), tooltipKey);
  }


  /**
   * The outer grid stacks the row of hide checkboxes, a 4dlu gap and a growing third row; that row
   * holds panel3, which stacks show/hide-all above the scrolling table.
   */
  private void setupUi() {
    this.createUIComponents();
    Container panel1 = mainPanel;
    panel1.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):grow"));
    Container panel2 = new JPanel();
    // Uses three columns with a 4dlu gap in the middle, so the two hide checkboxes sit side by
    // side in columns 1 and 3.
    panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
    panel1.add(panel2, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JCheckBox checkBox1 = new JCheckBox();
    hideHeaderPacketsCheckbox = checkBox1;
    loadButtonText(checkBox1, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("Clients_Pane_HideHeaderPackets"));
    panel2.add(checkBox1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JCheckBox checkBox2 = new JCheckBox();
    hidePseudoPacketsCheckbox = checkBox2;
    loadButtonText(checkBox2, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("Clients_Pane_HidePseudoPackets"));
    panel2.add(checkBox2, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    Container panel3 = new JPanel();
    panel3.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:d:grow"));
    // Pinned to the top of the growing third row, so any extra height goes to the space below the
    // panel rather than stretching it.
    panel1.add(panel3, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    JCheckBox checkBox3 = new JCheckBox();
    showHideAllCheckbox = checkBox3;
    loadButtonText(checkBox3, ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("Clients_Pane_ShowHideAll"));
    panel3.add(checkBox3, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    JScrollPane scrollPane1 = new JScrollPane();
    panel3.add(scrollPane1, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    JTable table1 = new JTable();
    clientTable = table1;
    table1.setEnabled(true);
    scrollPane1.setViewportView(table1);
  }


  public JComponent $$$getRootComponent$$$() {
    return this.mainPanel;
  }


  /**
   * Parses the text the same way as the dialog's button helper: the first single '&' marks the
   * mnemonic, "&&" gives a literal '&', and a trailing '&' is dropped. For example, "Hide &Header
   * Packets" becomes "Hide Header Packets" with mnemonic 'H' at index 5.
   */
  private void loadButtonText(AbstractButton button, String text) {
    StringBuffer buffer = new StringBuffer();
    int index = 0;
    boolean haveMnemonic = false;
    char mnemonic = 0;
    int mnemonicIndex = -1;
    while (index < text.length()) {
      if (text.charAt(index) == '&') {
        ++index;
        if (index == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(index) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(index);
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(index));
      ++index;
    }
    button.setText(buffer.toString());
    if (haveMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
