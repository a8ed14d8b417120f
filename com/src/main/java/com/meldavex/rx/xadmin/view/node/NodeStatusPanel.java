package com.meldavex.rx.xadmin.view.node;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.table.AdjustableJTable;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xadmin.present.NodeStatusPresentation;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.view.EnumTableCellRenderer;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceTableCellRenderer;
import com.meldavex.rx.xmanager.view.renderer.ObjectListRenderer;
import com.meldavex.rx.xmanager.view.session.SessionStateStrings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class NodeStatusPanel extends JPanel {
    private JPanel mainPanel;
    private JLabel stateLabel;
    private JLabel nodeState;
    private JLabel loadLabel;
    private JLabel nodeLoad;
    private JLabel hostOsLabel;
    private JLabel hostOS;
    private FramePanel sessionFrame;
    private FramePanel connectorFrame;
    private JLabel hostAndPortLabel;
    private JLabel hostAndPort;
    private JLabel memoryUseLabel;
    private JLabel memoryUse;
    private JLabel memoryUsePct;
    private JLabel processIDLabel;
    private JLabel processID;
    private AdjustableJTable sessionTable;
    private AdjustableJTable connectorTable;

    // Called by form during construction
    private void createUIComponents() {
        mainPanel = this;
    }

    public NodeStatusPanel(NodeStatusPresentation presentation) {

        $$$setupUI$$$();

        Dimension labelMin = new Dimension(20, 10);

        hostAndPort.setMinimumSize(labelMin);
        hostOS.setMinimumSize(labelMin);
        nodeState.setMinimumSize(labelMin);

        createTableComponents(presentation);
        bindComponents(presentation);
    }

    private void createTableComponents(NodeStatusPresentation presentation) {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");

        sessionTable = new AdjustableJTable();
        sessionTable.setAutoCreateColumnsFromModel(false);
        sessionTable.setDefaultRenderer(SessionState.class, new EnumTableCellRenderer(SessionStateStrings.strings));
        sessionTable.setDefaultRenderer(ModelReference.class, new NamedReferenceTableCellRenderer());

        TableColumnFactory.addColumn(sessionTable, resources.getString("LABEL_SessionNameColumn"),
            "XAdmin.Node.Status.Session.Column.SessionName", String.class);

        TableColumnFactory.addColumn(sessionTable, resources.getString("LABEL_SessionOwnerColumn"),
            "XAdmin.Node.Status.Session.Column.Owner", ModelReference.class);

        TableColumnFactory.addColumn(sessionTable, resources.getString("LABEL_SessionStateColumn"),
            "XAdmin.Node.Status.Session.Column.State", SessionState.class);

        TableColumnFactory.addColumn(sessionTable, resources.getString("LABEL_SessionClientCountColumn"),
            "XAdmin.Node.Status.Session.Column.ClientCount", Integer.class);

        TableColumnFactory.addColumn(sessionTable, resources.getString("LABEL_SessionServerCountColumn"),
            "XAdmin.Node.Status.Session.Column.ServerCount", Integer.class);

        sessionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sessionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        sessionTable.initializeColumnAdjustment();
        sessionTable.addDividerClickResizesColumnBehavior();

        HelpTipManager.getInstance().setTableHeaderHelpEnabled(sessionTable.getTableHeader(), true);

        JScrollPane sessionScroll = new JScrollPane(sessionTable);
        sessionScroll.setBorder(BorderFactory.createEmptyBorder());

        connectorTable = new AdjustableJTable();
        connectorTable.setAutoCreateColumnsFromModel(false);
        connectorTable.setDefaultRenderer(List.class, new ObjectListRenderer());

        ResourceBundle xMgrRes = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        TableColumnFactory.addColumn(connectorTable, xMgrRes.getString("SessionInstanceDLG_COLUMN_ConnectorSessionNameColumn"),
            "XAdmin.Node.Status.Connector.Column.SessionName", String.class);

        TableColumnFactory.addColumn(connectorTable, xMgrRes.getString("SessionInstanceDLG_COLUMN_ConnectorEndpointColumn"),
            "XAdmin.Node.Status.Connector.Column.Endpoint", List.class);

        TableColumnFactory.addColumn(connectorTable, xMgrRes.getString("SessionInstanceDLG_COLUMN_ConnectorClientCountColumn"),
            "XAdmin.Node.Status.Connector.Column.ClientCount", Integer.class);

        connectorTable.setRowSelectionAllowed( false );
        connectorTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        connectorTable.initializeColumnAdjustment();
        connectorTable.addDividerClickResizesColumnBehavior();

        HelpTipManager.getInstance().setTableHeaderHelpEnabled(connectorTable.getTableHeader(), true);

        JScrollPane connectorScroll = new JScrollPane(connectorTable);
        connectorScroll.setBorder(BorderFactory.createEmptyBorder());

        MiniToolBar tb = new MiniToolBar(new LocalizedCommandAction(presentation.getLinkToSessionCommand(), resources,
            "COMMAND_LinkToSession", XManagerIcons.linkToIconsMini));

        sessionFrame.setToolBar(tb);
        sessionFrame.setContent(sessionScroll);
        connectorFrame.setContent(connectorScroll);

        if (Platform.useCorporateFont()) {
            sessionFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
            connectorFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
        }
    }

    private void bindComponents(NodeStatusPresentation presentation) {
        Bindings.bind(nodeState, presentation.getStateLabel());
        Bindings.bind(nodeLoad, presentation.getLoadLabel());
        Bindings.bind(hostOS, presentation.getOsLabel());
        Bindings.bind(sessionTable, presentation.getSessionTable());
        Bindings.bind(connectorTable, presentation.getClientConnectorTable());
        Bindings.bind(hostAndPort, presentation.getHostAndPortLabel());
        Bindings.bind(memoryUse, presentation.getMemoryLabel());
        Bindings.bind(memoryUsePct, presentation.getMemoryPctLabel());
        Bindings.bind(processID, presentation.getProcessIDLabel());


        HelpTipManager helpTipManager = HelpTipManager.getInstance();

        helpTipManager.setComponentHelpKey(hostAndPortLabel, "XAdmin.Node.Status.HostName");
        helpTipManager.setComponentHelpKey(hostAndPort, "XAdmin.Node.Status.HostName");

        helpTipManager.setComponentHelpKey(stateLabel, "XAdmin.Node.State");
        helpTipManager.setComponentHelpKey(nodeState, "XAdmin.Node.State");

        helpTipManager.setComponentHelpKey(loadLabel, "XAdmin.Node.Load");
        helpTipManager.setComponentHelpKey(nodeLoad, "XAdmin.Node.Load");

        helpTipManager.setComponentHelpKey(memoryUseLabel, "XAdmin.Node.MemoryConsumption");
        helpTipManager.setComponentHelpKey(memoryUse, "XAdmin.Node.MemoryConsumption");
        helpTipManager.setComponentHelpKey(memoryUsePct, "XAdmin.Node.MemoryConsumption");

        helpTipManager.setComponentHelpKey(hostOsLabel, "XAdmin.Node.HostOs");
        helpTipManager.setComponentHelpKey(hostOS, "XAdmin.Node.HostOs");

        helpTipManager.setComponentHelpKey(sessionFrame, "XAdmin.Node.SessionsOnNode");
        helpTipManager.setComponentHelpKey(connectorFrame, "XAdmin.Node.ConnectorsOnNode");

        helpTipManager.setComponentHelpKey(processIDLabel, "XAdmin.Node.ProcessID");
        helpTipManager.setComponentHelpKey(processID, "XAdmin.Node.ProcessID");

    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:d:grow", "top:d:noGrow,top:10dlu:noGrow,center:max(d;4px):grow,top:10dlu:noGrow,center:max(d;4px):grow"));
        final FramePanel framePanel1 = new FramePanel();
        sessionFrame = framePanel1;
        framePanel1.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_NodeSessionsTitle"));
        mainPanel.add(framePanel1, new CellConstraints(2, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final FramePanel framePanel2 = new FramePanel();
        connectorFrame = framePanel2;
        framePanel2.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_NodeClientConnectorTitle"));
        mainPanel.add(framePanel2, new CellConstraints(2, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:10dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(panel1, new CellConstraints(2, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JLabel label1;
        label1 = new JLabel();
        hostAndPortLabel = label1;
        $$$loadLabelText$$$(label1, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_NodeHostAndPort"));
        panel1.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label2;
        label2 = new JLabel();
        hostAndPort = label2;
        label2.setText("");
        panel1.add(label2, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label3;
        label3 = new JLabel();
        hostOsLabel = label3;
        $$$loadLabelText$$$(label3, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_HostOS"));
        panel1.add(label3, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label4;
        label4 = new JLabel();
        hostOS = label4;
        label4.setText("");
        panel1.add(label4, new CellConstraints(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label5;
        label5 = new JLabel();
        stateLabel = label5;
        $$$loadLabelText$$$(label5, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_NodeState"));
        panel1.add(label5, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label6;
        label6 = new JLabel();
        nodeState = label6;
        label6.setText("");
        panel1.add(label6, new CellConstraints(3, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label7;
        label7 = new JLabel();
        memoryUseLabel = label7;
        $$$loadLabelText$$$(label7, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_MemoryConsumption"));
        panel1.add(label7, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label8;
        label8 = new JLabel();
        loadLabel = label8;
        $$$loadLabelText$$$(label8, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_CurrentLoad"));
        panel1.add(label8, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label9;
        label9 = new JLabel();
        processIDLabel = label9;
        $$$loadLabelText$$$(label9, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_ProcessID"));
        panel1.add(label9, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label10;
        label10 = new JLabel();
        nodeLoad = label10;
        label10.setText("");
        panel1.add(label10, new CellConstraints(7, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label11;
        label11 = new JLabel();
        processID = label11;
        label11.setText("");
        panel1.add(label11, new CellConstraints(7, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow"));
        panel1.add(panel2, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label12;
        label12 = new JLabel();
        memoryUse = label12;
        label12.setText("");
        panel2.add(label12, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label13;
        label13 = new JLabel();
        memoryUsePct = label13;
        label13.setText("Label");
        panel2.add(label13, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private void $$$loadLabelText$$$(JLabel component, String text) {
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
