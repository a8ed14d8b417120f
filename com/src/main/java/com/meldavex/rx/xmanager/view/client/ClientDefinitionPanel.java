/*
 * Builds the form for editing a client definition: name, host, host type, a connection-method drop
 * pane, an application-type drop pane, a default-session group and an auto-start check box. The
 * constructor first creates and lays out every component in $$$setupUI$$$, then sets renderers and
 * key selectors, and registers one panel per key in each drop pane, each built from a
 * sub-presentation of the ClientDefinitionPresentation. It then sets help keys and finally hands
 * each component with its presentation value to Bindings.bind. Label and button text come from the
 * XManager resource bundle, with '&' markers turned into mnemonics.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.components.ComboBoxDropPane2;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.xmanager.present.client.ClientDefinitionPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceKeySelector;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListCellRenderer;
import com.meldavex.rx.xmanager.view.reference.NullAllowedNamedReferenceListCellRenderer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own root: mainPanel refers to this same instance, so everything added during
 * setup lands directly on it.
 */
public class ClientDefinitionPanel extends JPanel{
    private JPanel mainPanel;

    private JLabel hostNameLabel;
    private JTextField host;
    private JLabel nameLabel;
    private JTextField name;
    private JLabel hostTypeLabel;
    private JComboBox hostType;
    private ComboBoxDropPane2 connection;
    private ComboBoxDropPane2 commands;
    private JLabel defaultSessionLabel;
    private JComboBox defaultSessionCombo;
    private JCheckBox newSessionInstanceCheckBox;
    private JCheckBox autoStart;

    /**
     * Static so the nested renderer, which has no outer instance, can read it; it is loaded once
     * at class initialization, so a missing bundle makes the class fail to initialize.
     */
    static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    /**
     * Shows a localized label for the Boolean keys of the application-type drop pane instead of
     * "true" or "false".
     */
    private static class CommandTypeListCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Passes the translated string rather than the raw value, so the default renderer
            // draws the text while still applying selection and focus styling.
            return super.getListCellRendererComponent(list, getString(value), index, isSelected, cellHasFocus);
        }

        private String getString(Object value){
            if (Boolean.TRUE.equals(value)){
                return resources.getString("XClientsP_LIST_ClientApplicationType_VALUE_SingleCommand");
            }
            else if (Boolean.FALSE.equals(value)){
                return resources.getString("XClientsP_LIST_ClientApplicationType_VALUE_MultipleCommands");
            }
            // Null or any non-Boolean value renders as an empty cell, for example while nothing is
            // selected.
            return "";
        }
    }

    private void createUIComponents() {
        // Has to run before anything else in setup, because every later add and setLayout call
        // goes through mainPanel and would otherwise hit null.
        mainPanel = this;
    }

    public ClientDefinitionPanel(ClientDefinitionPresentation cp) {
        // Must come first: the renderers, panes, help keys and bindings below all use fields that
        // are only created here.
        $$$setupUI$$$();

        // The host type combo box shows named references, so it needs both a
        // renderer and a key selector.
        hostType.setRenderer(new NamedReferenceListCellRenderer());
        // Lets typing in the combo jump to entries by their named-reference text rather than by
        // the items' toString.
        hostType.setKeySelectionManager(new NamedReferenceKeySelector());

        // Set max row count to 10.
        hostType.setMaximumRowCount(10);

        // Add connection type panes to the combo drop pane
        connection.getCombo().setRenderer(new EnumListCellRenderer(ConnectionTypeStrings.strings));

        // Each ConnectionType constant is added with its own summary panel, keyed by the enum
        // value that the combo's EnumListCellRenderer labels.
        connection.addPane(ConnectionType.REXEC, new RExecSummaryPanel(cp.getRexecPresentation()));
        connection.addPane(ConnectionType.RLOGIN, new RLoginSummaryPanel(cp.getRloginPresentation()));
        connection.addPane(ConnectionType.RSH, new RshSummaryPanel(cp.getRshPresentation()));
        connection.addPane(ConnectionType.TELNET, new TelnetSummaryPanel(cp.getTelnetPresentation()));
        connection.addPane(ConnectionType.SSH, new SSHSummaryPanel(cp.getSshPresentation()));
        connection.addPane(ConnectionType.LOCAL_EXEC, new LocalExecSummaryPanel(cp.getLocalExecPresentation()));

        commands.getCombo().setRenderer(new CommandTypeListCellRenderer());
        // The TRUE key gets the ApplicationCommandPanel and FALSE the CommandResponsePanel,
        // matching the renderer's "single command" and "multiple commands" labels; both panels are
        // built from getAppCommandListPresentation().
        commands.addPane(Boolean.TRUE, new ApplicationCommandPanel(cp.getAppCommandListPresentation()));
        commands.addPane(Boolean.FALSE, new CommandResponsePanel(cp.getAppCommandListPresentation()));

        // The null-allowed renderer takes a resource key rather than literal text for its display
        // string.
        defaultSessionCombo.setRenderer(new NullAllowedNamedReferenceListCellRenderer("XClientsP_DefaultSessionG_SessionLIST_VALUE_PromptForSession"));
        defaultSessionCombo.setKeySelectionManager(new NamedReferenceKeySelector());

        // Enable tool tips
        final HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // Each label and its field share one help key, so either one gives the same help.
        helpTipManager.setComponentHelpKey(nameLabel, "XManager.Client.Name");
        helpTipManager.setComponentHelpKey(name, "XManager.Client.Name");
        helpTipManager.setComponentHelpKey(hostNameLabel, "XManager.Client.Host");
        helpTipManager.setComponentHelpKey(host, "XManager.Client.Host");
        helpTipManager.setComponentHelpKey(hostTypeLabel, "XManager.Client.HostType");
        helpTipManager.setComponentHelpKey(hostType, "XManager.Client.HostType");
        helpTipManager.setComponentHelpKey(connection, "XManager.Client.ConnectionType");
        helpTipManager.setComponentHelpKey(commands, "XManager.Client.ApplicationType");
        helpTipManager.setComponentHelpKey(autoStart, "XManager.Client.AutoStart");
        helpTipManager.setComponentHelpKey(defaultSessionLabel, "XManager.Client.DefaultSession");
        helpTipManager.setComponentHelpKey(defaultSessionCombo, "XManager.Client.DefaultSession");
        helpTipManager.setComponentHelpKey(newSessionInstanceCheckBox, "XManager.Client.StartOnNewInstance");

        // Binding runs last, after the renderers and panes are in place.
        bindComponents(cp);
    }

    /**
     * Binds the various components to the model
     *
     */
    protected void bindComponents(ClientDefinitionPresentation presentation) {
        // Protected and called from the constructor, so a subclass override runs before that
        // subclass's own field initializers; each line pairs a component with the presentation
        // value of the same role.
        Bindings.bind(name,               presentation.getName());
        Bindings.bind(host,               presentation.getHost());
        Bindings.bind(hostType,           presentation.getHostTypeCombo());
        Bindings.bind(connection,         presentation.getConnectionTypeCombo());
        // The application-type pane is bound to the nested command-list presentation's
        // useLastCommandOnly value, whose Boolean values line up with the TRUE and FALSE pane
        // keys.
        Bindings.bind(commands,           presentation.getAppCommandListPresentation().getUseLastCommandOnly());
        Bindings.bind(defaultSessionCombo, presentation.getDefaultSessionCombo());
        Bindings.bind(newSessionInstanceCheckBox, presentation.getStartNewSessionCheckBox());
        Bindings.bind(autoStart,          presentation.getAutoStartCheckBox());
    }

    private void $$$setupUI$$$() {
        createUIComponents();
        // Three columns: labels, a 7dlu gap, then a growing field column. Thirteen rows alternate
        // content and gaps, so content sits at rows 1, 3, 5, 7, 9, 11 and 13: name, host, host
        // type, connection, commands, default-session group, auto-start. The 8dlu gaps at rows 6
        // and 8 set off the two drop panes.
        mainPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:7dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:8dlu:noGrow,center:max(d;4px):noGrow,top:8dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // A titled border with a null title around a 5-pixel empty border, which amounts to 5
        // pixels of padding on every side.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        nameLabel = new JLabel();
        loadLabelText(nameLabel, (ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")).getString("XClientsP_EDIT_ClientName"));
        // One CellConstraints instance is reused for every add in this method.
        CellConstraints cc = new CellConstraints();
        mainPanel.add(nameLabel, cc.xy(1, 1));
        name = new JTextField();
        mainPanel.add(name, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        hostNameLabel = new JLabel();
        loadLabelText(hostNameLabel, (ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")).getString("XClientsP_EDIT_ClientHostName"));
        mainPanel.add(hostNameLabel, cc.xy(1, 3));
        host = new JTextField();
        mainPanel.add(host, cc.xy(3, 3, CellConstraints.FILL, CellConstraints.DEFAULT));
        hostTypeLabel = new JLabel();
        loadLabelText(hostTypeLabel, (ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")).getString("XClientsP_LIST_ClientHostType"));
        mainPanel.add(hostTypeLabel, cc.xy(1, 5));
        hostType = new JComboBox();
        mainPanel.add(hostType, cc.xy(3, 5));
        connection = new ComboBoxDropPane2();
        connection.setText((ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")).getString("XClientsP_LIST_ClientConnectionMethod"));
        // xyw spans all three columns, so the drop pane takes the full width with no separate
        // label cell.
        mainPanel.add(connection, cc.xyw(1, 7, 3));
        commands = new ComboBoxDropPane2();
        commands.setText((ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")).getString("XClientsP_LIST_ClientApplicationType"));
        mainPanel.add(commands, cc.xyw(1, 9, 3));
        // Outer group carrying the titled "default session" border at row 11; the inner panel2
        // adds padding and its own label, gap and field grid.
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        mainPanel.add(panel1, cc.xyw(1, 11, 3));
        panel1.setBorder(BorderFactory.createTitledBorder(null, (ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")).getString("XClientsP_DefaultSessionG_GROUP_DefaultSessionTitle"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        panel1.add(panel2, cc.xy(1, 1));
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        defaultSessionLabel = new JLabel();
        loadLabelText(defaultSessionLabel, (ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")).getString("XClientsP_LIST_DefaultSession"));
        panel2.add(defaultSessionLabel, cc.xy(1, 1));
        defaultSessionCombo = new JComboBox();
        panel2.add(defaultSessionCombo, cc.xy(3, 1));
        newSessionInstanceCheckBox = new JCheckBox();
        loadButtonText(newSessionInstanceCheckBox, (ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")).getString("XClientsP_BTN_AlwaysStartNewInstance"));
        // Column 3 of row 3 puts the check box directly under the combo, with the label column
        // left empty.
        panel2.add(newSessionInstanceCheckBox, cc.xy(3, 3));
        autoStart = new JCheckBox();
        loadButtonText(autoStart, (ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager")).getString("XClientsP_BTN_AutoStart"));
        mainPanel.add(autoStart, cc.xyw(1, 13, 3));
        // Done after every field exists, so a label's mnemonic moves focus to its field.
        nameLabel.setLabelFor(name);
        hostNameLabel.setLabelFor(host);
        hostTypeLabel.setLabelFor(hostType);
        defaultSessionLabel.setLabelFor(defaultSessionCombo);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$( ) { return mainPanel; }

    /**
     * Strips '&' markers and uses the first marked character as the label's mnemonic. For "&Name"
     * the text becomes "Name" with mnemonic 'N' at index 0; for "A&&B" it becomes "A&B" with no
     * mnemonic.
     */
    private void loadLabelText( JLabel component, String text ) {
        StringBuffer realText = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for( int i=0; i<text.length(); i++ ) {
            if( (text.charAt( i ) == '&') ) {
                i++;
                // A trailing '&' ends the loop without appending anything, so "Host&" shows
                // "Host".
                if( i == text.length() ) break;
                // A doubled '&' keeps one literal '&'; after the first mnemonic, any later marker
                // is dropped and its character kept as plain text.
                if( !haveMnemonic && text.charAt( i ) != '&' ) {
                    haveMnemonic = true;
                    mnemonic = text.charAt( i );
                    // The index is taken before the character is appended, so it points at that
                    // character within the cleaned text.
                    mnemonicIndex = realText.length();
                }
            }
            realText.append( text.charAt( i ) );
        }
        component.setText( realText.toString() );
        if( haveMnemonic )
        {
            // A label has no action of its own, so it only displays the mnemonic; pressing it
            // moves focus to the setLabelFor target.
            component.setDisplayedMnemonic( mnemonic );
            component.setDisplayedMnemonicIndex( mnemonicIndex );
        }
    }

    /**
     * Uses the same marker parsing as loadLabelText, but setMnemonic makes the key activate the
     * button itself.
     */
    private void loadButtonText( AbstractButton component, String text ) {
        StringBuffer realText = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for( int i=0; i<text.length(); i++ ) {
            if( (text.charAt( i ) == '&') ) {
                i++;
                if( i == text.length() ) break;
                if( !haveMnemonic && text.charAt( i ) != '&' ) {
                    haveMnemonic = true;
                    mnemonic = text.charAt( i );
                    mnemonicIndex = realText.length();
                }
            }
            realText.append( text.charAt( i ) );
        }
        component.setText( realText.toString() );
        if( haveMnemonic )
        {
            component.setMnemonic( mnemonic );
            component.setDisplayedMnemonicIndex( mnemonicIndex );
        }
    }}
