/*
 * Builds a Swing panel that shows the live status of one running session: name, ID, location,
 * owner, state, time in state, uptime and trace location, plus a sharing panel and two tables of
 * client connectors and joined servers. The constructor first runs $$$setupUI$$$, which creates
 * and places almost every field in a FormLayout on this panel. It then picks the sharing panel by
 * mode, builds both tables' columns and column widths, and wraps each table in a scroll pane or a
 * TablePane. Last, it registers help keys and calls bindComponents, which ties each label and
 * table to the models of the SessionStatusPresentation. Because the layout method assigns the
 * fields, it must run before any other step touches them.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.ElapsedTimeLabel;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.LinkLabel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.components.TablePane;
import com.meldavex.rx.guiutils.table.AdjustableJTable;
import com.meldavex.rx.guiutils.table.TableColumnAdjuster;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.prefs.SessionStatusPreferences;
import com.meldavex.rx.xmanager.model.session.ServerInstance;
import com.meldavex.rx.xmanager.present.session.RunningSessionPresentation;
import com.meldavex.rx.xmanager.present.session.SessionStatusPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The panel is its own form root: createUIComponents points mainPanel at this, so every add in the
 * layout method lands on this panel.
 */
public class SessionInstancePanel extends JPanel {

    /**
     * After createUIComponents this is the same object as this; $$$getRootComponent$$$ returns it.
     */
    private JPanel mainPanel;
    private JLabel sessionNameLabel;
    private JLabel sessionName;
    private JLabel stateLabel;
    private JLabel state;
    private JLabel timeInStateLabel;
    private ElapsedTimeLabel timeInState;
    private JLabel uptimeLabel;
    private ElapsedTimeLabel uptime;
    private JLabel locationLabel;
    /**
     * Empty BorderLayout holder; bindComponents adds either a LinkLabel or a plain JLabel to it,
     * depending on whether the presentation has node selection.
     */
    private JPanel locationPanel;
    private FramePanel connectorFrame;
    private FramePanel serversFrame;
    private JLabel ownerLabel;
    private JLabel ownerName;
    /**
     * Spans column 5 across rows 1 to 13 and receives either the peer or the domain sharing panel
     * in its CENTER slot.
     */
    private JPanel sharingPanel;
    private JLabel traceLocationLabel;
    private JLabel traceLocation;
    private JLabel sessionIdLabel;
    private JLabel sessionID;
    /**
     * Unlike the other component fields, both tables are final and created in the constructor
     * rather than in the layout method, so they get their own columns before the frames receive
     * them.
     */
    private final JTable connectorTable;
    private final JTable serverTable;
    /**
     * One shared minimum size for the name, owner, state and plain location labels; it is never
     * changed here, so sharing the instance across components is harmless.
     */
    private static final Dimension labelMin = new Dimension(20, 10);


    /**
     * Loaded once for the class and used for column titles and command action text; the layout
     * method looks up its label text on its own.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    /**
     * Must be the first call in the layout method, because every later setLayout and add there
     * goes through mainPanel.
     */
    private void createUIComponents() {
        this.mainPanel = this;
    }


    /**
     * applicationType decides three things: peer or domain sharing panel, the admin or non-admin
     * family of help keys, and whether the server table gets a user name column. scrollTables
     * decides whether each table sits in a JScrollPane or a TablePane.
     */
    public SessionInstancePanel(ApplicationType applicationType, RunningSessionPresentation runningSession, boolean scrollTables) {
        super();
        // Runs first because it assigns every non-final component field; touching sessionName or
        // the frames before this would throw a NullPointerException.
        $$$setupUI$$$();

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // The same presentation object gates the link toolbar here and the link label and row
        // selection in bindComponents, so the three agree on hasNodeSelection.
        SessionStatusPresentation sessionInst = runningSession.getInstancePresentation();



        // Make label min dimensions small so they don't throw off layout
        sessionName.setMinimumSize(labelMin);
        ownerName.setMinimumSize(labelMin);
        state.setMinimumSize(labelMin);

        // Both panels get built with the running session, but only the one picked below is added
        // to the layout.
        JPanel peerPanel = new PeerSharingPanel(runningSession);
        JPanel domainPanel = new DomainSharingPanel(runningSession);

        // Standalone mode shows peer sharing and every other mode shows domain sharing; the panel
        // fills the CENTER slot of the BorderLayout.
        if (applicationType.isStandaloneMode()) {
            sharingPanel.add(peerPanel, BorderLayout.CENTER);
        }
        else {
            sharingPanel.add(domainPanel, BorderLayout.CENTER);
        }

        // Client table pane
        connectorTable = new SessionTable();
        // With automatic column creation off, the columns come only from the addColumn calls
        // below, and binding a table model later in bindComponents does not replace them.
        connectorTable.setAutoCreateColumnsFromModel(false);

        // Column order follows call order: node name, endpoint, client count. The second string
        // picks the XAdmin or XManager key family by isAdmin, and the class argument goes with
        // each column.
        TableColumnFactory.addColumn(connectorTable, resources.getString("SessionInstanceDLG_COLUMN_ConnectorNodeNameColumn"), applicationType.isAdmin() ? "XAdmin.Session.Status.Connector.Column.Location" : "XManager.Connector.Column.Location", String.class);
        TableColumnFactory.addColumn(connectorTable, resources.getString("SessionInstanceDLG_COLUMN_ConnectorEndpointColumn"), applicationType.isAdmin() ? "XAdmin.Session.Status.Connector.Column.Endpoint" : "XManager.Connector.Column.Endpoint", List.class);
        TableColumnFactory.addColumn(connectorTable, resources.getString("SessionInstanceDLG_COLUMN_ConnectorClientCountColumn"), applicationType.isAdmin() ? "XAdmin.Session.Status.Connector.Column.ClientCount" : "XManager.Connector.Column.ClientCount", Integer.class);

        // This fixed 400 by 50 viewport is replaced further down by the table's preferred size
        // once the columns have been sized.
        connectorTable.setPreferredScrollableViewportSize(new Dimension(400, 50));
        // Turns on header help for this table; the per-column key strings given to addColumn sit
        // alongside it.
        helpTipManager.setTableHeaderHelpEnabled(connectorTable.getTableHeader(), true);

        // We need to do column size adjustment manually
        connectorTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // With AUTO_RESIZE_OFF the table won't stretch columns to fit, so the adjuster sets the
        // widths. adjustColumns runs here, before bindComponents attaches the model.
        TableColumnAdjuster connectorColumnAdjuster = new TableColumnAdjuster(connectorTable);
        connectorColumnAdjuster.adjustColumns();
        // Clicking a header divider hands the resize to the same adjuster instance, so later
        // resizes use the same sizing logic as the first one.
        AdjustableJTable.addDividerClickResizesColumnBehavior(connectorTable, connectorColumnAdjuster);

        // hides the horizontal scrollbar (but still allows for it)
        connectorTable.setPreferredScrollableViewportSize(connectorTable.getPreferredSize());

        // When set, the corporate font applies to both frame titles together, so the connector and
        // server frames always match.
        if (Platform.useCorporateFont()) {
            connectorFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
            serversFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
        }

        // True gives a borderless JScrollPane; false hands the table to a TablePane. Either way
        // the result becomes the frame's content.
        if (scrollTables) {
            JScrollPane connectorPane = new JScrollPane(connectorTable);
            connectorPane.setBorder(BorderFactory.createEmptyBorder());
            connectorFrame.setContent(connectorPane);
        }
        else {
            TablePane connectorPane = new TablePane(connectorTable);
            connectorFrame.setContent(connectorPane);
        }


        // The link-to-node toolbar appears only when the presentation supports node selection,
        // which is the same condition that enables row selection in bindComponents.
        if (sessionInst.hasNodeSelection()) {
            MiniToolBar toolBar = new MiniToolBar(new LocalizedCommandAction(sessionInst.getLinkToConnectorNodeCommand(), resources, "SessionInstanceDLG_PeerSharingP_BTN_LinkToNode", XManagerIcons.linkToIconsMini));
            connectorFrame.setToolBar(toolBar);
        }

        // Built the same way as the connector table: manual columns, header help, manual column
        // sizing, then wrapped by the scrollTables choice.
        serverTable = new SessionTable();
        serverTable.setAutoCreateColumnsFromModel(false);

        TableColumnFactory.addColumn(serverTable, resources.getString("SessionInstanceDLG_COLUMN_ServerHostNameColumn"), applicationType.isAdmin() ? "XAdmin.Session.Status.Server.Column.Location" : "XManager.Server.Column.Location", String.class);

        // Only modes other than standalone get the user name column, so the server table has five
        // columns in standalone mode and six otherwise.
        if (!applicationType.isStandaloneMode()) {
            TableColumnFactory.addColumn(serverTable, resources.getString("SessionInstanceDLG_COLUMN_ServerUserNameColumn"), applicationType.isAdmin() ? "XAdmin.Session.Status.Server.Column.UserName" : "XManager.Server.Column.UserName", String.class);
        }
        // The input, compression, latency and bandwidth columns pass ServerInstance types as their
        // column class rather than String or a number type.
        TableColumnFactory.addColumn(serverTable, resources.getString("SessionInstanceDLG_COLUMN_ServerInputColumn"), applicationType.isAdmin() ? "XAdmin.Session.Status.Server.Column.InputEnabled" : "XManager.Server.Column.InputEnabled", ServerInstance.KeyboardMouseController.class);
        TableColumnFactory.addColumn(serverTable, resources.getString("SessionInstanceDLG_COLUMN_ServerCompressionColumn"), applicationType.isAdmin() ? "XAdmin.Session.Status.Server.Column.Compression" : "XManager.Server.Column.Compression", ServerInstance.class);
        TableColumnFactory.addColumn(serverTable, resources.getString("SessionInstanceDLG_COLUMN_ServerLatencyColumn"), applicationType.isAdmin() ? "XAdmin.Session.Status.Server.Column.Latency" : "XManager.Server.Column.Latency", ServerInstance.Latency.class);
        TableColumnFactory.addColumn(serverTable, resources.getString("SessionInstanceDLG_COLUMN_ServerBandwidthColumn"), applicationType.isAdmin() ? "XAdmin.Session.Status.Server.Column.Bandwidth" : "XManager.Server.Column.Bandwidth", ServerInstance.Bandwidth.class);

        serverTable.setPreferredScrollableViewportSize(new Dimension(400, 50));
        helpTipManager.setTableHeaderHelpEnabled(serverTable.getTableHeader(), true);

        // We need to do column size adjustment manually
        serverTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumnAdjuster serverColumnAdjuster = new TableColumnAdjuster(serverTable);
        serverColumnAdjuster.adjustColumns();
        AdjustableJTable.addDividerClickResizesColumnBehavior(serverTable, serverColumnAdjuster);

        // hides the horizontal scrollbar (but still allows for it)
        serverTable.setPreferredScrollableViewportSize(serverTable.getPreferredSize());

        // Same wrapping choice as the connector table, so both tables scroll or both use
        // TablePane.
        if (scrollTables) {
            JScrollPane serverPane = new JScrollPane(serverTable);
            serverPane.setBorder(BorderFactory.createEmptyBorder());
            serversFrame.setContent(serverPane);
        }
        else {
            TablePane serverPane = new TablePane(serverTable);
            serversFrame.setContent(serverPane);
        }


        // Each caption label and its value component get the same key, so either one gives the
        // same help; the key family switches between XAdmin and XManager by isAdmin.
        helpTipManager.setComponentHelpKey(sessionNameLabel, applicationType.isAdmin() ? "XAdmin.Session.Column.SessionName" : "XManager.Session.General.SessionName");
        helpTipManager.setComponentHelpKey(sessionName, applicationType.isAdmin() ? "XAdmin.Session.Column.SessionName" : "XManager.Session.General.SessionName");
        helpTipManager.setComponentHelpKey(sessionIdLabel, applicationType.isAdmin() ? "XAdmin.Session.Column.SessionID" : "XManager.Session.General.SessionID");
        helpTipManager.setComponentHelpKey(sessionID, applicationType.isAdmin() ? "XAdmin.Session.Column.SessionID" : "XManager.Session.General.SessionID");
        helpTipManager.setComponentHelpKey(ownerLabel, applicationType.isAdmin() ? "XAdmin.Session.Column.Owner" : "XManager.Session.Status.Owner");
        helpTipManager.setComponentHelpKey(ownerName, applicationType.isAdmin() ? "XAdmin.Session.Column.Owner" : "XManager.Session.Status.Owner");
        helpTipManager.setComponentHelpKey(stateLabel, applicationType.isAdmin() ? "XAdmin.Session.Column.State" : "XManager.Session.Status.State");
        helpTipManager.setComponentHelpKey(state, applicationType.isAdmin() ? "XAdmin.Session.Column.State" : "XManager.Session.Status.State");
        helpTipManager.setComponentHelpKey(timeInStateLabel, applicationType.isAdmin() ? "XAdmin.Session.TimeInState" : "XManager.Session.Status.TimeInState");
        helpTipManager.setComponentHelpKey(timeInState, applicationType.isAdmin() ? "XAdmin.Session.TimeInState" : "XManager.Session.Status.TimeInState");
        helpTipManager.setComponentHelpKey(uptimeLabel, applicationType.isAdmin() ? "XAdmin.Session.Uptime" : "XManager.Session.Status.Uptime");
        helpTipManager.setComponentHelpKey(uptime, applicationType.isAdmin() ? "XAdmin.Session.Uptime" : "XManager.Session.Status.Uptime");
        helpTipManager.setComponentHelpKey(locationLabel, applicationType.isAdmin() ? "XAdmin.Session.Column.Location" : "XManager.Session.Status.SessionLocation");
        // The key goes on the location panel rather than on the label that bindComponents adds to
        // it later.
        helpTipManager.setComponentHelpKey(locationPanel, applicationType.isAdmin() ? "XAdmin.Session.Column.Location" : "XManager.Session.Status.SessionLocation");
        helpTipManager.setComponentHelpKey(connectorFrame, applicationType.isAdmin() ? "XAdmin.Session.ClientConnectors" : "XManager.Session.Status.ClientConnectors");
        helpTipManager.setComponentHelpKey(serversFrame, applicationType.isAdmin() ? "XAdmin.Session.JoinedServers" : "XManager.Session.Status.JoinedServers");

        // The trace location keys are the same in every mode, unlike the keys above.
        helpTipManager.setComponentHelpKey(traceLocationLabel, "XManager.Session.Status.TraceLocation");
        helpTipManager.setComponentHelpKey(traceLocation, "XManager.Session.Status.TraceLocation");



        // Binding comes last, after both tables have their fixed columns, so the bound models fill
        // existing columns instead of creating new ones.
        bindComponents(applicationType, sessionInst, runningSession.getStatusPreferences());

    }


    /**
     * Ties each display component to its model in the presentation. The status preferences bean
     * and applicationType are accepted but not read in this body. The constructor calls it once; a
     * second call would add a second location label to locationPanel.
     */
    private void bindComponents(ApplicationType applicationType, SessionStatusPresentation presentation, Bean<SessionStatusPreferences> preferences) {

        Bindings.bind(sessionName, presentation.getSessionNameLabel());
        Bindings.bind(ownerName, presentation.getOwnerNameLabel());

        // With node selection the location becomes a LinkLabel that runs the link-to-session-node
        // command; otherwise it is a plain JLabel given the same small minimum size as the other
        // value labels.
        if (presentation.hasNodeSelection()) {
            LocalizedCommandAction linkAction = new LocalizedCommandAction(presentation.getLinkToSessionNodeCommand(), resources, "SessionInstanceDLG_PeerSharingP_BTN_LinkToSessionNode", XManagerIcons.linkToIconsMini);
            // Created with empty text; the binding on the next lines supplies the displayed
            // location.
            LinkLabel myLocationLabel = new LinkLabel("", linkAction);
            locationPanel.add(myLocationLabel);
            Bindings.bind(myLocationLabel, presentation.getLocationLabel());
        }
        else {
            JLabel myLocationLabel = new JLabel();
            myLocationLabel.setMinimumSize(labelMin);
            locationPanel.add(myLocationLabel);
            Bindings.bind(myLocationLabel, presentation.getLocationLabel());
        }

        Bindings.bind(sessionID, presentation.getSessionIdLabel());
        Bindings.bind(state, presentation.getStateLabel());
        Bindings.bind(timeInState, presentation.getLastStateChangeTimeComponent());
        Bindings.bind(uptime, presentation.getStartTimeComponent());

        // The caption label is bound too, so its text comes from the presentation and not from the
        // text set in the layout method.
        Bindings.bind(traceLocationLabel, presentation.getTraceLocationLabel());
        Bindings.bind(traceLocation, presentation.getTraceLocation());

        Bindings.bind(connectorTable, presentation.getClientConnectorTable(), true);

        // Rows can be selected only when the presentation has node selection, which matches the
        // toolbar and link label conditions.
        connectorTable.setRowSelectionAllowed(presentation.hasNodeSelection());


        Bindings.bind(serverTable, presentation.getJoinedServerTable(), true);

        serverTable.setRowSelectionAllowed(presentation.hasNodeSelection());

    }



    /**
     * Five columns: captions, a 4dlu gap, values, a 20dlu gap, and a growing column for the
     * sharing panel. Nineteen rows: odd rows 1 to 15 hold fields with 4dlu gaps between them, then
     * gaps of 6dlu and 10dlu separate the two growing table rows 17 and 19.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:20dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:6dlu:noGrow,center:max(p;4px):grow,top:10dlu:noGrow,center:max(p;4px):grow"));
        final JLabel label1 = new JLabel();
        this.sessionNameLabel = label1;
        // Caption text goes through the mnemonic parser, so an ampersand in the bundle string
        // marks the mnemonic instead of being shown.
        $$$loadLabelText$$$(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_EDIT_SessionName"));
        // A fresh CellConstraints is made for each add, so no alignment carries over from one
        // component to the next.
        CellConstraints cc = new CellConstraints();
        // The field rows run: name 1, ID 3, location 5, owner 7, state 9, time in state 11, uptime
        // 13, trace 15.
        mainPanel.add(label1, cc.xy(1, 1));
        final JLabel label2 = new JLabel();
        this.ownerLabel = label2;
        $$$loadLabelText$$$(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_FIELD_SessionOwner"));
        cc = new CellConstraints();
        mainPanel.add(label2, cc.xy(1, 7));
        final JLabel label3 = new JLabel();
        this.stateLabel = label3;
        $$$loadLabelText$$$(label3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_FIELD_SessionState"));
        cc = new CellConstraints();
        mainPanel.add(label3, cc.xy(1, 9));
        final JLabel label4 = new JLabel();
        this.timeInStateLabel = label4;
        $$$loadLabelText$$$(label4, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_FIELD_TimeInState"));
        cc = new CellConstraints();
        mainPanel.add(label4, cc.xy(1, 11));
        final JLabel label5 = new JLabel();
        this.sessionName = label5;
        label5.setText("");
        cc = new CellConstraints();
        mainPanel.add(label5, cc.xy(3, 1));
        final JLabel label6 = new JLabel();
        this.uptimeLabel = label6;
        $$$loadLabelText$$$(label6, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_FIELD_Uptime"));
        cc = new CellConstraints();
        // The uptime caption is centered vertically in its row while its value is bottom-aligned.
        mainPanel.add(label6, cc.xy(1, 13, CellConstraints.DEFAULT, CellConstraints.CENTER));
        final JLabel label7 = new JLabel();
        this.state = label7;
        label7.setText("");
        cc = new CellConstraints();
        mainPanel.add(label7, cc.xy(3, 9));
        final ElapsedTimeLabel elapsedTimeLabel1 = new ElapsedTimeLabel();
        this.timeInState = elapsedTimeLabel1;
        cc = new CellConstraints();
        mainPanel.add(elapsedTimeLabel1, cc.xy(3, 11));
        final ElapsedTimeLabel elapsedTimeLabel2 = new ElapsedTimeLabel();
        this.uptime = elapsedTimeLabel2;
        cc = new CellConstraints();
        mainPanel.add(elapsedTimeLabel2, cc.xy(3, 13, CellConstraints.DEFAULT, CellConstraints.BOTTOM));
        final FramePanel framePanel1 = new FramePanel();
        this.connectorFrame = framePanel1;
        framePanel1.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_TABLE_ClientConnectorsTitle"));
        cc = new CellConstraints();
        // Both table frames span all five columns, sit left-aligned horizontally and fill
        // vertically, so extra height goes to the tables in the growing rows.
        mainPanel.add(framePanel1, cc.xywh(1, 17, 5, 1, CellConstraints.LEFT, CellConstraints.FILL));
        final FramePanel framePanel2 = new FramePanel();
        this.serversFrame = framePanel2;
        framePanel2.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_TABLE_JoinedXServersTitle"));
        cc = new CellConstraints();
        mainPanel.add(framePanel2, cc.xywh(1, 19, 5, 1, CellConstraints.LEFT, CellConstraints.FILL));
        final JLabel label8 = new JLabel();
        this.locationLabel = label8;
        $$$loadLabelText$$$(label8, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_FIELD_SessionLocation"));
        cc = new CellConstraints();
        mainPanel.add(label8, cc.xy(1, 5));
        final JPanel panel1 = new JPanel();
        this.locationPanel = panel1;
        panel1.setLayout(new BorderLayout(0, 0));
        cc = new CellConstraints();
        // The location holder fills its cell vertically, so the label added later gets the full
        // row height.
        mainPanel.add(panel1, cc.xy(3, 5, CellConstraints.DEFAULT, CellConstraints.FILL));
        final JLabel label9 = new JLabel();
        this.ownerName = label9;
        label9.setText("");
        cc = new CellConstraints();
        mainPanel.add(label9, cc.xy(3, 7));
        final JPanel panel2 = new JPanel();
        this.sharingPanel = panel2;
        panel2.setLayout(new BorderLayout(0, 0));
        cc = new CellConstraints();
        // The sharing panel spans rows 1 to 13 in the growing column, beside all the fields from
        // name to uptime.
        mainPanel.add(panel2, cc.xywh(5, 1, 1, 13, CellConstraints.FILL, CellConstraints.FILL));
        final JLabel label10 = new JLabel();
        this.traceLocation = label10;
        label10.setText("Label");
        cc = new CellConstraints();
        // The trace location value spans columns 3 to 5, so it can use the gap and the sharing
        // column width that the other value labels cannot.
        mainPanel.add(label10, cc.xywh(3, 15, 3, 1));
        final JLabel label11 = new JLabel();
        this.traceLocationLabel = label11;
        label11.setText("trace file label");
        cc = new CellConstraints();
        mainPanel.add(label11, cc.xy(1, 15));
        final JLabel label12 = new JLabel();
        this.sessionIdLabel = label12;
        $$$loadLabelText$$$(label12, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_FIELD_SessionID"));
        cc = new CellConstraints();
        mainPanel.add(label12, cc.xy(1, 3));
        final JLabel label13 = new JLabel();
        this.sessionID = label13;
        label13.setText("");
        cc = new CellConstraints();
        mainPanel.add(label13, cc.xy(3, 3));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns this panel, because createUIComponents set mainPanel to this.
        return mainPanel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        // Strips ampersand markers and records the first marked character as the mnemonic. For
        // "Save &As" the text becomes "Save As", the mnemonic is 'A' and the index is 5.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // Skips the ampersand itself; the character after it is still appended below,
                // whether or not it becomes the mnemonic.
                i = i + 1;
                // A lone ampersand at the end is dropped, so "Exit&" shows as "Exit" with no
                // mnemonic.
                if (i == text.length()) break;
                // A doubled ampersand shows one literal ampersand: "A&&B" becomes "A&B" with no
                // mnemonic. Only the first marker counts: "&A&B" becomes "AB" with mnemonic 'A'.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // Taken before the append, so the index points into the stripped text where
                    // the mnemonic character is about to go.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        // Without a marker the label keeps its default mnemonic settings and only the text
        // changes.
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
