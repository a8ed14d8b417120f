/*
 * Builds the packet view: a search bar of a text field, two check boxes and Prior, Next and Stop
 * buttons above a scrolling table, all tied to values and commands of the given
 * TraceFilePresentation. The table model, the selection model and the search values all belong to
 * the presentation, so changes made there, including those from a background search, show here.
 * The panel's own work is limited to showing or hiding the search bar and scrolling the selected
 * row into view on the foreground executor.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.InfallibleForegroundTask;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.replay.aversion3.help.ReplayHelp;
import com.meldavex.rx.replay.aversion3.present.TraceFilePresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * The trace's filtered packets in a table, with the packet search bar above it. The table and its
 * selection come from the presentation; a newly selected packet is scrolled into view.
 */
public class PacketsPanel extends JPanel {
  private final JTable packetTable;
  private final JPanel searchPanel;

  public PacketsPanel(TraceFilePresentation pres, final ForegroundExecutor foregroundExecutor) {
    // One column, whose rows are the search bar, a fixed 4dlu gap and the table, which takes all
    // extra height.
    setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,fill:d:grow"));

    // Only the text field in column 1 grows; odd columns 3 to 11 hold the check boxes and buttons,
    // and the even columns are 4dlu gaps.
    searchPanel = new JPanel(new FormLayout(
        "fill:d:grow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow",
        "center:d:noGrow"));
    final JTextField searchText = new JTextField();
    final JCheckBox caseSensitive = new JCheckBox("Match case");
    final JCheckBox headersOnly = new JCheckBox("Headers only");
    final JButton priorButton = new JButton("Prior");
    final JButton nextButton = new JButton("Next");
    final JButton stopButton = new JButton("Stop");
    searchPanel.add(searchText, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    searchPanel.add(caseSensitive, new CellConstraints(3, 1));
    searchPanel.add(headersOnly, new CellConstraints(5, 1));
    searchPanel.add(priorButton, new CellConstraints(7, 1));
    searchPanel.add(nextButton, new CellConstraints(9, 1));
    searchPanel.add(stopButton, new CellConstraints(11, 1));
    add(searchPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

    packetTable = new JTable();
    final JScrollPane scrollPane = new JScrollPane(packetTable);
    add(scrollPane, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));

    // Typing and ticking go straight into the presentation's values, and the buttons run its
    // commands, so the panel keeps no search state of its own.
    Bindings.bind(searchText, pres.getSearchText());
    Bindings.bind(caseSensitive, pres.getSearchCaseSensitive());
    Bindings.bind(headersOnly, pres.getSearchHeadersOnly());
    Bindings.bind(priorButton, pres.getSearchPriorCommand());
    Bindings.bind(nextButton, pres.getSearchNextCommand());
    Bindings.bind(stopButton, pres.getSearchStopCommand());

    // The search bar shows only while the presentation asks for it.
    final MutableValue<Boolean> searchVisible = pres.getSearchVisible();
    // The initial state is applied directly because the listener only fires on later changes; a
    // null value counts as hidden.
    searchPanel.setVisible(Boolean.TRUE.equals(searchVisible.getValue()));
    searchVisible.addValueChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        searchPanel.setVisible(Boolean.TRUE.equals(searchVisible.getValue()));
        // Revalidate so the layout hands the freed or needed height to the table.
        revalidate();
      }
    });

    // Columns are added by hand so each header carries its help tip key; the model's column order
    // is index, type, client index, client instance, timestamp, description.
    final TableModel tableModel = pres.getPacketTableModel();
    // Automatic column creation is turned off before setModel, which would otherwise build default
    // columns alongside the ones added by hand.
    packetTable.setAutoCreateColumnsFromModel(false);
    packetTable.setModel(tableModel);
    TableColumnFactory.addColumn(packetTable, tableModel.getColumnName(0), ReplayHelp.TraceTab_PacketsPanel_PacketIndex);
    TableColumnFactory.addColumn(packetTable, tableModel.getColumnName(1), ReplayHelp.TraceTab_PacketsPanel_PacketType);
    TableColumnFactory.addColumn(packetTable, tableModel.getColumnName(2), ReplayHelp.TraceTab_PacketsPanel_ClientIndex);
    TableColumnFactory.addColumn(packetTable, tableModel.getColumnName(3), ReplayHelp.TraceTab_PacketsPanel_ClientInstance);
    // Timestamps render through ElapsedTimeCellRenderer, told whether the trace's timing is in
    // microseconds.
    TableColumnFactory.addColumn(packetTable, tableModel.getColumnName(4), ReplayHelp.TraceTab_PacketsPanel_Timestamp,
        new ElapsedTimeCellRenderer(pres.getModel().metadata.isMicrosecondTiming()));
    TableColumnFactory.addColumn(packetTable, tableModel.getColumnName(5), ReplayHelp.TraceTab_PacketsPanel_Description);
    // Only the description column absorbs changes in width.
    packetTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    // Sharing the presentation's selection model lets the presentation move the selection that the
    // table shows.
    packetTable.setSelectionModel(pres.getPacketSelectionModel());
    packetTable.setPreferredScrollableViewportSize(new Dimension(500, 200));
    HelpTipManager.getInstance().setTableHeaderHelpEnabled(packetTable.getTableHeader(), true);

    // The selection can move from a search running in the background; the row is scrolled to once
    // the table has taken in the change.
    final ListSelectionModel selectionModel = packetTable.getSelectionModel();
    selectionModel.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        foregroundExecutor.invokeLater(new InfallibleForegroundTask<Void>() {
          @Override
          public Void execute() {
            // An empty selection gives -1, and the row may be gone if the model shrank before this
            // ran; both cases are skipped.
            final int row = selectionModel.getMinSelectionIndex();
            if (row >= 0 && row < packetTable.getRowCount()) {
              // Column 0's cell rectangle is used, so the view also scrolls back to the left edge
              // when needed.
              packetTable.scrollRectToVisible(packetTable.getCellRect(row, 0, true));
            }
            return null;
          }
        });
      }
    });
  }
}
