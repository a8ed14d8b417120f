/*
 * Builds a Swing panel of trace statistics: a strip of total counts and a scanning indicator sits
 * above four tabbed, sortable tables for requests, replies, events and errors. The constructor
 * first builds the widgets with setupUI, then hands each label and table to Bindings.bind along
 * with a value or table model from the presentation. Table columns are added by hand because
 * automatic column creation is switched off. A listener shows or hides the scanning label to
 * follow the presentation's scanning value, and notifyExpandedState writes the panel's expanded
 * state back into the presentation's visible value.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.replay.aversion3.present.TraceFileStatisticsPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * This panel shows information about the current open trace file.
 */
public class StatisticsPanel extends JPanel {

    /** Presentation for this panel. */
    private final TraceFileStatisticsPresentation presentation;

    /** Resources for labels. */
    private final ResourceBundle resources = ReplayMainFrame.resources;

    /** Used to notify when scanning state changes. */
    private final PropertyChangeListener scanningListener;

    public StatisticsPanel (TraceFileStatisticsPresentation presentation) {
        // Must run first: setupUI assigns every label and table field that the bindings and the
        // listener below use, so any earlier use would dereference null.
        setupUI();

        // The new value is cast to Boolean and unboxed, so the scanning value must hold a non-null
        // Boolean. A null throws NullPointerException and any other type throws
        // ClassCastException. The listener is kept in a final field so it stays reachable for as
        // long as the panel does.
        scanningListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                scanningLabel.setVisible(((Boolean) evt.getNewValue()).booleanValue());
            }
        };

        this.presentation = presentation;

        // Label values

        Bindings.bind(totalRequests, presentation.getRequestCountLabel());
        // Each count label starts with the placeholder text "Label" from setupUI until this
        // binding supplies the presentation's value.
        Bindings.bind(totalReplies, presentation.getReplyCountLabel());
        Bindings.bind(totalEvents, presentation.getEventCountLabel());
        Bindings.bind(totalErrors, presentation.getErrorCountLabel());

        // Setup Request Table Column Types

        requestTable.setAutoCreateColumnsFromModel(false);
        // Columns appear in the order added. The first argument is a resource key for the header
        // text, and the second goes to TableColumnFactory as the header's tooltip reference. They
        // are added before the model is bound because the table no longer creates its own columns.
        addTableColumn(requestTable, "StatisticsP_Table_Name", "Replay.Trace.Statistics.Name");
        addTableColumn(requestTable, "StatisticsP_Table_Count", "Replay.Trace.Statistics.Count");
        addTableColumn(requestTable, "StatisticsP_Table_SizeInBytes", "Replay.Trace.Statistics.SizeInBytes");
        addTableColumn(requestTable, "StatisticsP_Table_TotalTime", "Replay.Trace.Statistics.TotalTime");
        addTableColumn(requestTable, "StatisticsP_Table_AvgTime", "Replay.Trace.Statistics.AvgTime");
        // Only the request table gets the two time columns. The other three tables show name,
        // count and size.
        Bindings.bind(requestTable, presentation.getRequestTable());

        // Setup Reply Table Column Types

        replyTable.setAutoCreateColumnsFromModel(false);
        // The reply, event and error tables share the same three column keys, so renaming one key
        // in the bundle changes all three headers.
        addTableColumn(replyTable, "StatisticsP_Table_Name", "Replay.Trace.Statistics.Name");
        addTableColumn(replyTable, "StatisticsP_Table_Count", "Replay.Trace.Statistics.Count");
        addTableColumn(replyTable, "StatisticsP_Table_SizeInBytes", "Replay.Trace.Statistics.SizeInBytes");
        Bindings.bind(replyTable, presentation.getReplyTable());

        // Setup Event Table Column Types

        eventTable.setAutoCreateColumnsFromModel(false);
        addTableColumn(eventTable, "StatisticsP_Table_Name", "Replay.Trace.Statistics.Name");
        addTableColumn(eventTable, "StatisticsP_Table_Count", "Replay.Trace.Statistics.Count");
        addTableColumn(eventTable, "StatisticsP_Table_SizeInBytes", "Replay.Trace.Statistics.SizeInBytes");
        Bindings.bind(eventTable, presentation.getEventTable());

        // Setup Error Table Column Types

        errorTable.setAutoCreateColumnsFromModel(false);
        addTableColumn(errorTable, "StatisticsP_Table_Name", "Replay.Trace.Statistics.Name");
        addTableColumn(errorTable, "StatisticsP_Table_Count", "Replay.Trace.Statistics.Count");
        addTableColumn(errorTable, "StatisticsP_Table_SizeInBytes", "Replay.Trace.Statistics.SizeInBytes");
        Bindings.bind(errorTable, presentation.getErrorTable());

        // Setup Scanning Label Listener

        WeakPropertyChangeListener.add(presentation.getScanningLabel(), scanningListener);
        // Fires the listener once by hand with the current scanning value, so the label's
        // visibility matches the state at construction rather than waiting for the first change.
        // The old value is null, so the call never looks like a no-change event.
        scanningListener.propertyChange(new PropertyChangeEvent(presentation.getScanningLabel(), "value", null, presentation.getScanningLabel().getValue()));

        // Setup tooltips
        final HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // Turns on header help for all four tables, presumably so the tooltip references passed to
        // addTableColumn can show.
        helpTipManager.setTableHeaderHelpEnabled(requestTable.getTableHeader(), true);
        helpTipManager.setTableHeaderHelpEnabled(replyTable.getTableHeader(), true);
        helpTipManager.setTableHeaderHelpEnabled(eventTable.getTableHeader(), true);
        helpTipManager.setTableHeaderHelpEnabled(errorTable.getTableHeader(), true);
    }

    /**
     * Looks up the header text in the bundle taken from ReplayMainFrame. ResourceBundle.getString
     * throws MissingResourceException when the key is absent, and this would abort the
     * constructor.
     */
    private void addTableColumn (JTable table, String headerProperty, String tooltipReference) {
        TableColumnFactory.addColumn(table, resources.getString(headerProperty), tooltipReference);
    }

    /**
     * Setting mainPanel to this makes $$$getRootComponent$$$ return the panel itself rather than a
     * separate container.
     */
    private void createUIComponents() {
        // When we extend JPanel, make "this" the root component.
        mainPanel = this;
    }

    /**
     * Autoboxes the flag and stores it in the presentation's visible value. No check is made
     * against the current value here.
     */
    public void notifyExpandedState (boolean expanded) {
        presentation.getVisibleRef().setValue(expanded);
    }

    /**
     * The outer layout has two columns and three rows. Row 1 holds the totals strip across both
     * columns, row 2 is a fixed 4dlu gap, and row 3 holds the tabbed pane and takes all extra
     * height.
     */
    private void setupUI() {
        createUIComponents();
        final JPanel mainPanel = this;
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):grow"));
        final JTabbedPane tabbedPane1 = new JTabbedPane();
        // Placed at column 1, row 3, spanning two columns and filling both ways, so the tables
        // grow with the panel.
        mainPanel.add(tabbedPane1, new CellConstraints(1, 3, 2, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        tabbedPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        tabbedPane1.addTab("Requests", null, scrollPane1, null);
        final JTable table1 = new JTable();
        requestTable = table1;
        table1.setAutoCreateRowSorter(true);
        // Each table asks for a 400 by 250 pixel viewport. Together with the row sorter, this is
        // repeated for all four tables.
        table1.setPreferredScrollableViewportSize(new Dimension(400, 250));
        // Only the request table turns on vertical grid lines. The other three keep the JTable
        // default.
        table1.setShowVerticalLines(true);
        scrollPane1.setViewportView(table1);
        final JScrollPane scrollPane2 = new JScrollPane();
        tabbedPane1.addTab("Replies", null, scrollPane2, null);
        final JTable table2 = new JTable();
        replyTable = table2;
        table2.setAutoCreateRowSorter(true);
        table2.setPreferredScrollableViewportSize(new Dimension(400, 250));
        scrollPane2.setViewportView(table2);
        final JScrollPane scrollPane3 = new JScrollPane();
        tabbedPane1.addTab("Events", null, scrollPane3, null);
        final JTable table3 = new JTable();
        eventTable = table3;
        table3.setAutoCreateRowSorter(true);
        table3.setPreferredScrollableViewportSize(new Dimension(400, 250));
        scrollPane3.setViewportView(table3);
        final JScrollPane scrollPane4 = new JScrollPane();
        tabbedPane1.addTab("Errors", null, scrollPane4, null);
        final JTable table4 = new JTable();
        errorTable = table4;
        table4.setAutoCreateRowSorter(true);
        table4.setPreferredScrollableViewportSize(new Dimension(400, 250));
        scrollPane4.setViewportView(table4);
        final JPanel panel1 = new JPanel();
        // There are seventeen columns: the odd ones hold components and the even ones are fixed
        // gaps, 4dlu except the 5dlu gap after column 3. Caption and value pairs take columns 1/3
        // (requests), 5/7 (replies), 9/11 (events) and 13/15 (errors), and the scanning label
        // takes column 17.
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:5dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        mainPanel.add(panel1, new CellConstraints(1, 1, 2, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label1 = new JLabel();
        // Captions come from the older version's ReplayV2 bundle, while the scanning text below
        // comes from ReplayV3. Both bundles must be on the classpath.
        loadLabelText(label1, java.util.ResourceBundle.getBundle("com/meldavex/rx/replay/aversion2/view/ReplayV2").getString("LABEL_TotalReplies"));
        panel1.add(label1, new CellConstraints(5, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label2 = new JLabel();
        totalReplies = label2;
        label2.setText("Label");
        panel1.add(label2, new CellConstraints(7, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label3 = new JLabel();
        loadLabelText(label3, java.util.ResourceBundle.getBundle("com/meldavex/rx/replay/aversion2/view/ReplayV2").getString("LABEL_TotalEvents"));
        panel1.add(label3, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label4 = new JLabel();
        totalEvents = label4;
        label4.setText("Label");
        panel1.add(label4, new CellConstraints(11, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label5 = new JLabel();
        loadLabelText(label5, java.util.ResourceBundle.getBundle("com/meldavex/rx/replay/aversion2/view/ReplayV2").getString("LABEL_TotalErrors"));
        panel1.add(label5, new CellConstraints(13, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label6 = new JLabel();
        totalErrors = label6;
        label6.setText("Label");
        panel1.add(label6, new CellConstraints(15, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label7 = new JLabel();
        loadLabelText(label7, java.util.ResourceBundle.getBundle("com/meldavex/rx/replay/aversion2/view/ReplayV2").getString("LABEL_TotalRequests"));
        // The requests pair is created last but placed at columns 1 and 3, so it still shows first
        // from the left.
        panel1.add(label7, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label8 = new JLabel();
        totalRequests = label8;
        label8.setText("Label");
        panel1.add(label8, new CellConstraints(3, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        final JLabel label9 = new JLabel();
        scanningLabel = label9;
        label9.setForeground(new Color(-65536));
        // This label's visibility is not set here. The constructor's direct listener call sets it
        // straight after setupUI returns.
        loadLabelText(label9, java.util.ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3").getString("StatisticsP_LABEL_Scanning"));
        panel1.add(label9, new CellConstraints(17, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * Returns this, because createUIComponents assigned mainPanel before the layout was built.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Strips '&' markers from the text. The first '&' followed by another character marks that
     * character as the mnemonic, at its index in the stripped text. "&&" gives a literal '&'. For
     * example, "Total &Requests" gives the text "Total Requests" with mnemonic 'R' at index 6, and
     * "A&&B" gives "A&B" with no mnemonic.
     */
    private void loadLabelText(JLabel l, String text) {
        StringBuffer label = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A lone '&' at the end is dropped and adds nothing to the label.
                if (i == text.length()) break;
                // Only the first marker counts. A later "&x" loses its '&' and appends x as plain
                // text.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = label.length();
                }
            }
            label.append(text.charAt(i));
        }
        l.setText(label.toString());
        if (haveMnemonic) {
            l.setDisplayedMnemonic(mnemonic);
            l.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Every field below is assigned inside setupUI, so none may be read before the constructor's
     * first call returns.
     */
    private JPanel mainPanel;
    private JLabel totalRequests;
    private JLabel totalReplies;
    private JLabel totalEvents;
    private JLabel totalErrors;
    private JTable requestTable;
    private JTable replyTable;
    private JTable eventTable;
    private JTable errorTable;
    private JLabel scanningLabel;
}
