/*
 * Builds and wires a Swing panel for editing a domain: a list of registered nodes with delete and
 * move commands, the selected node's details, a load-balancing choice, a FIPS mode toggle and the
 * PKI server's public key. The constructor first calls $$$setupUI$$$ to create every widget and
 * place it on FormLayout grids. It then passes each widget and its presentation model to
 * Bindings.bind, attaches command actions, registers prompt factories and assigns help keys. The
 * FIPS checkbox label is recomputed on each toggle. Two helpers strip '&' markers from resource
 * strings and turn the first one into a mnemonic.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.components.TitledSeparator;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xadmin.present.DomainCompositionPresentation;
import com.meldavex.rx.xadmin.present.NodeDefinitionPresentation;
import com.meldavex.rx.xmanager.present.file.PublicKeyFileChooserPresentation;
import com.meldavex.rx.xmanager.present.hostkey.PkiConfigurationPresentation;
import com.meldavex.rx.xmanager.present.hostkey.VerifyPkiPublicKeyPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.meldavex.rx.xmanager.view.VerifyPkiPublicKeyDialog;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.keys.PublicKeyFileChooser;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own layout root: createUIComponents points mainPanel at this instance, so the
 * grid built in $$$setupUI$$$ is applied directly to the panel the caller adds to a window.
 */
public class DomainCompositionPanel extends JPanel {
    /**
     * After createUIComponents this is the same object as this; $$$getRootComponent$$$ returns it.
     */
    private JPanel mainPanel;
    private JLabel lowLabel;
    private JLabel highLabel;
    private JLabel relativeCapacityLabel;
    /**
     * Set up as a 0 to 20 slider with ticks every 2 and snapping on, so the user can only pick
     * even values; the constructor then binds it to the performance factor model.
     */
    private JSlider perfSlider;
    private JCheckBox participatesInDomain;

    /**
     * Hosts the registered-node list; the constructor gives it its toolbar, scroll pane, title and
     * keyboard shortcuts.
     */
    private FramePanel nodeFrame;
    private JLabel loadBalancingLabel;
    private JComboBox loadingScheme;

    private JLabel nodeLabel;
    /**
     * Shows the selected node's host and port; the "Label" text set in setup is only a placeholder
     * until the constructor binds it.
     */
    private JLabel node;

    private JLabel alternateAddressesLabel;
    private JTextField alternateAddresses;
    /**
     * Its text is rewritten by updateFipsModeText on every toggle, so the resource text applied
     * during setup is overwritten in the constructor.
     */
    private JCheckBox fipsMode;

    private JLabel pkiServerLabel;
    private JTextField pkiServer;
    private JButton importButton;
    private JButton downloadButton;
    private JButton deleteButton;
    private JLabel publicKeyLabel;
    /**
     * These three value labels start with placeholder text and are filled by bindings to the PKI
     * presentation.
     */
    private JLabel keyType;
    private JLabel md5FingerprintLabel;
    private JLabel keyMD5Fingerprint;
    private JLabel sha1FingerprintLabel;
    private JLabel keySHA1Fingerprint;

    /**
     * Holds the XAdmin bundle. It is assigned only after $$$setupUI$$$ returns, and
     * updateFipsModeText reads it, so that method must not run before the assignment below.
     */
    private final ResourceBundle resources;

    /**
     * $$$setupUI$$$ calls this before its first use of mainPanel; without it the setLayout call on
     * mainPanel would throw a NullPointerException.
     */
    private void createUIComponents() {
        mainPanel = this;
    }

    /**
     * Order matters: every widget field is null until $$$setupUI$$$ runs, so it must come first,
     * and resources must be set before the FIPS listener and the first updateFipsModeText call.
     */
    public DomainCompositionPanel(ModalPromptHandler promptHandler, DomainCompositionPresentation presentation) {
        $$$setupUI$$$();

        // XManager strings cover the shared PKI, move-up and move-down commands; XAdmin strings
        // cover this panel's own labels, the delete-node command and the FIPS option text.
        ResourceBundle mgrResources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        resources = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");

        // The node detail widgets are bound to this nested presentation further down, not to the
        // domain presentation itself.
        NodeDefinitionPresentation nodeDefPresent = presentation.getNodeDefinitionPresentation();

        // The renderer and the key selection manager use the same string table, so what the combo
        // shows and what typed keys match come from one source.
        loadingScheme.setRenderer(new EnumListCellRenderer(LoadBalancingStrategyStrings.strings));
        loadingScheme.setKeySelectionManager(new EnumStringsKeySelector(LoadBalancingStrategyStrings.strings));
        Bindings.bind(loadingScheme, presentation.getLoadBalancingCombo());

        Bindings.bind(fipsMode, presentation.getFipsCheckBox());
        // Each toggle recomputes the label, because whether a restart note is needed depends on
        // the new selection.
        fipsMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateFipsModeText();
            }
        });
        // Sets the label once for the state the binding just applied, before any user action fires
        // the listener.
        updateFipsModeText();

        // The PKI host field and the three key-description labels are bound to this presentation;
        // the import, download and delete buttons below run its commands.
        PkiConfigurationPresentation pkiPresentation = presentation.getPkiConfigurationPresentation(); 
        Bindings.bind(pkiServer, pkiPresentation.getHost());
        Bindings.bind(keyType, pkiPresentation.getKeyType());
        Bindings.bind(keyMD5Fingerprint, pkiPresentation.getKeyMD5Fingerprint());
        Bindings.bind(keySHA1Fingerprint, pkiPresentation.getKeySHA1Fingerprint());

        // These PKI actions are built with no command and get it afterwards through setCommand,
        // unlike the node actions below, which take the command in their constructor.
        LocalizedCommandAction importKeyAction = new LocalizedCommandAction(null, mgrResources, "COMMAND_ImportPkiPublicKey");
        importKeyAction.setCommand(pkiPresentation.getImportCommand());
        importButton.setAction(importKeyAction);

        LocalizedCommandAction downloadKeyAction = new LocalizedCommandAction(null, mgrResources, "COMMAND_DownloadPkiPublicKey");
        downloadKeyAction.setCommand(pkiPresentation.getDownloadCommand());
        downloadButton.setAction(downloadKeyAction);

        LocalizedCommandAction deleteKeyAction = new LocalizedCommandAction(null, mgrResources, "COMMAND_DeletePkiPublicKey");
        deleteKeyAction.setCommand(pkiPresentation.getDeleteCommand());
        deleteButton.setAction(deleteKeyAction);

        // Maps each prompt presentation class to the factory that builds its view, so the handler
        // can show a key file chooser or a key verification dialog for those presentations.
        promptHandler.addFactory(PublicKeyFileChooserPresentation.class, PublicKeyFileChooser.getFactory());
        promptHandler.addFactory(VerifyPkiPublicKeyPresentation.class, VerifyPkiPublicKeyDialog.getFactory());

        // The node list is created here rather than in the layout code; NodeListModelFactory is
        // passed to Bindings.bind alongside the list and its model.
        JList nodeList = new JList();
        nodeList.setCellRenderer(new NodeListCellRenderer());
        Bindings.bind(nodeList, presentation.getNodeList(), NodeListModelFactory.getInstance());

        // Each of these three actions is used twice: once as a toolbar button and once as a
        // keyboard shortcut on the frame.
        Action deleteAction = new LocalizedCommandAction(presentation.getDeleteNodeCommand(), resources,
                "COMMAND_DeleteNode", XManagerIcons.deleteMiniIcons);
        Action moveUpAction = new LocalizedCommandAction(presentation.getUpNodeCommand(), mgrResources,
                "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
        Action moveDownAction = new LocalizedCommandAction(presentation.getDownNodeCommand(), mgrResources,
                "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);

        JToolBar nodeTools = new MiniToolBar(deleteAction, moveUpAction, moveDownAction);
        nodeFrame.setToolBar(nodeTools);
        JScrollPane nodeListScrollPane = new JScrollPane(nodeList);
        nodeListScrollPane.setBorder(BorderFactory.createEmptyBorder());
        nodeFrame.setContent(nodeListScrollPane);
        nodeFrame.setTitle(resources.getString("LABEL_RegisteredNodesTitle"));
        // The shortcuts reuse the toolbar actions, so Ctrl+Minus, Ctrl+Up and Ctrl+Down run the
        // same commands as the delete, move-up and move-down buttons.
        nodeFrame.registerKeyboardAction(deleteAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));
        nodeFrame.registerKeyboardAction(moveUpAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK));
        nodeFrame.registerKeyboardAction(moveDownAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK));

        // The frame title font changes only when Platform.useCorporateFont() returns true;
        // otherwise FramePanel keeps its own font.
        if (Platform.useCorporateFont()) {
            nodeFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
        }

        // These four widgets are bound to the node definition presentation, not the domain
        // presentation, so they follow whichever node that presentation describes.
        Bindings.bind(node, nodeDefPresent.getHostAndPortField());
        Bindings.bind(alternateAddresses, nodeDefPresent.getAlternateAddressesField());
        Bindings.bind(participatesInDomain, nodeDefPresent.getParticipationCheckBox());
        Bindings.bind(perfSlider, nodeDefPresent.getPerformanceFactorSlider());

        // Each label gets the same help key as the field it describes. The public key and
        // fingerprint labels reuse the PKI server key.
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(loadBalancingLabel, "XAdmin.Domain.LoadScheme");
        helpTipManager.setComponentHelpKey(loadingScheme, "XAdmin.Domain.LoadScheme");
        helpTipManager.setComponentHelpKey(fipsMode, "XAdmin.Domain.FipsMode");
        helpTipManager.setComponentHelpKey(nodeFrame, "XAdmin.Domain.RegisteredNodes");
        helpTipManager.setComponentHelpKey(nodeLabel, "XAdmin.Node.HostName");
        helpTipManager.setComponentHelpKey(node, "XAdmin.Node.HostName");
        helpTipManager.setComponentHelpKey(alternateAddressesLabel, "XAdmin.Node.AlternateAddresses");
        helpTipManager.setComponentHelpKey(alternateAddresses, "XAdmin.Node.AlternateAddresses");
        helpTipManager.setComponentHelpKey(lowLabel, "XAdmin.Node.PerformanceFactor");
        helpTipManager.setComponentHelpKey(highLabel, "XAdmin.Node.PerformanceFactor");
        helpTipManager.setComponentHelpKey(relativeCapacityLabel, "XAdmin.Node.PerformanceFactor");
        helpTipManager.setComponentHelpKey(perfSlider, "XAdmin.Node.PerformanceFactor");
        helpTipManager.setComponentHelpKey(participatesInDomain, "XAdmin.Node.Participate");
        helpTipManager.setComponentHelpKey(pkiServerLabel, "XAdmin.Domain.PkiServer");
        helpTipManager.setComponentHelpKey(pkiServer, "XAdmin.Domain.PkiServer");
        helpTipManager.setComponentHelpKey(nodeList, "XAdmin.Node.NodeListEntry");
        helpTipManager.setComponentHelpKey(publicKeyLabel, "XAdmin.Domain.PkiServer");
        helpTipManager.setComponentHelpKey(md5FingerprintLabel, "XAdmin.Domain.PkiServer");
        helpTipManager.setComponentHelpKey(sha1FingerprintLabel, "XAdmin.Domain.PkiServer");
    }

    // Shows the restart variant of the label when the selection differs from the running FIPS mode.
    private void updateFipsModeText() {
        // The label depends on two inputs: the checkbox state and the mode the process is running
        // in. For example, if RXSecurity.isFipsMode() is false and the user ticks the box, true !=
        // false selects OPTION_FipsModeRestart; unticking it again makes them equal and restores
        // OPTION_FipsMode.
        boolean optionMode = fipsMode.getModel().isSelected();
        boolean inFipsMode = RXSecurity.isFipsMode();
        String label = (optionMode == inFipsMode) ? resources.getString("OPTION_FipsMode")
                : resources.getString("OPTION_FipsModeRestart");
        // The parsed string is applied to the checkbox, including any mnemonic it carries.
        MnemonicString.parse(label).imbue(fipsMode);
    }

    /**
     * Builds the component tree and layout of this panel.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Must come first, because mainPanel is null until createUIComponents assigns it.
        createUIComponents();
        // Three columns: two growing fill columns with a 10dlu gap between them. Thirteen rows
        // alternate content and spacing: 1 nodes separator, 3 node frame and node details, 5
        // load-balancing row, 7 security separator, 9 FIPS checkbox, 11 PKI separator, 13 PKI
        // panel. Row 3 is the only growing row, so extra height goes to the node list.
        mainPanel.setLayout(new FormLayout("fill:d:grow,left:10dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:8dlu:noGrow,top:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:12dlu:noGrow,center:max(d;4px):noGrow,top:8dlu:noGrow,center:max(d;4px):noGrow,top:12dlu:noGrow,center:max(d;4px):noGrow,top:8dlu:noGrow,center:max(d;4px):noGrow"));
        // A titled border with a null title acts here as padding of 15, 10, 10 and 10 pixels
        // around the whole panel.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final FramePanel nodeFramePanel;
        nodeFramePanel = new FramePanel();
        nodeFrame = nodeFramePanel;
        // Column 1, row 3, filled vertically so the node list takes the growing row's full height.
        mainPanel.add(nodeFramePanel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel nodeDetailsPanel;
        nodeDetailsPanel = new JPanel();
        nodeDetailsPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        // Column 3, spanning rows 3 to 5, aligned to the top, so the details sit beside both the
        // node list and the load-balancing row.
        mainPanel.add(nodeDetailsPanel, new CellConstraints(3, 3, 1, 3, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        nodeDetailsPanel.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("GROUP_NodeDetails"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel nodeDetailsContent;
        nodeDetailsContent = new JPanel();
        // Label column, 4dlu gap, growing field column. Rows 1 host and port, 3 alternate
        // addresses, 5 performance factor and 7 participation checkbox, with 4dlu gaps between
        // them.
        nodeDetailsContent.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        nodeDetailsPanel.add(nodeDetailsContent, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        nodeDetailsContent.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel performanceLabel;
        performanceLabel = new JLabel();
        relativeCapacityLabel = performanceLabel;
        $$$loadLabelText$$$(performanceLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_PerformanceFactor"));
        nodeDetailsContent.add(performanceLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        final JPanel sliderPanel;
        sliderPanel = new JPanel();
        // Low label in column 1, slider in the growing column 3, high label in column 5, so the
        // slider stretches between the two end labels.
        sliderPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow"));
        nodeDetailsContent.add(sliderPanel, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JLabel lowTextLabel;
        lowTextLabel = new JLabel();
        lowLabel = lowTextLabel;
        $$$loadLabelText$$$(lowTextLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_Low"));
        sliderPanel.add(lowTextLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        final JLabel highTextLabel;
        highTextLabel = new JLabel();
        highLabel = highTextLabel;
        $$$loadLabelText$$$(highTextLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_High"));
        sliderPanel.add(highTextLabel, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        final JSlider slider;
        slider = new JSlider();
        perfSlider = slider;
        // With minimum 0, maximum 20, major ticks every 10 and minor ticks every 2, snapping
        // limits values to 0, 2, 4 up to 20; 10 is the midpoint start before the binding applies
        // the model's value.
        slider.setMajorTickSpacing(10);
        slider.setMaximum(20);
        slider.setMinimum(0);
        slider.setMinorTickSpacing(2);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setSnapToTicks(true);
        slider.setValue(10);
        slider.setVisible(true);
        sliderPanel.add(slider, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        final JCheckBox participateBox;
        participateBox = new JCheckBox();
        participatesInDomain = participateBox;
        $$$loadButtonText$$$(participateBox, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("OPTION_ParticipateInDomain"));
        // Spans all three columns of row 7 and is left-aligned, so the checkbox text is not
        // squeezed into the label column.
        nodeDetailsContent.add(participateBox, new CellConstraints(1, 7, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel alternateLabel;
        alternateLabel = new JLabel();
        alternateAddressesLabel = alternateLabel;
        $$$loadLabelText$$$(alternateLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_NodeAlternateAddresses"));
        nodeDetailsContent.add(alternateLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField alternateField;
        alternateField = new JTextField();
        alternateAddresses = alternateField;
        nodeDetailsContent.add(alternateField, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel hostLabel;
        hostLabel = new JLabel();
        nodeLabel = hostLabel;
        $$$loadLabelText$$$(hostLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_NodeHostAndPort"));
        nodeDetailsContent.add(hostLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel hostValueLabel;
        hostValueLabel = new JLabel();
        node = hostValueLabel;
        // Placeholder text only; the constructor binds this label to the host-and-port model.
        hostValueLabel.setText("Label");
        nodeDetailsContent.add(hostValueLabel, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final TitledSeparator nodesSeparator;
        nodesSeparator = new TitledSeparator();
        nodesSeparator.setText(ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("GROUP_DomainNodes"));
        // Spans all three main columns in row 1, above both the node list and the node details.
        mainPanel.add(nodesSeparator, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final TitledSeparator securitySeparator;
        securitySeparator = new TitledSeparator();
        securitySeparator.setText(ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("GROUP_DomainSecurity"));
        mainPanel.add(securitySeparator, new CellConstraints(1, 7, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel loadBalancingPanel;
        loadBalancingPanel = new JPanel();
        // Label in column 1 and combo in column 3; neither column grows, so the combo keeps its
        // preferred width.
        loadBalancingPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow"));
        mainPanel.add(loadBalancingPanel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JLabel schemeLabel;
        schemeLabel = new JLabel();
        loadBalancingLabel = schemeLabel;
        $$$loadLabelText$$$(schemeLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("CHOICE_LoadBalancingScheme"));
        loadBalancingPanel.add(schemeLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JComboBox schemeCombo;
        schemeCombo = new JComboBox();
        loadingScheme = schemeCombo;
        loadBalancingPanel.add(schemeCombo, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JCheckBox fipsBox;
        fipsBox = new JCheckBox();
        fipsMode = fipsBox;
        $$$loadButtonText$$$(fipsBox, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("OPTION_FipsMode"));
        // Row 9, spanning all columns. This initial text is replaced by updateFipsModeText during
        // construction.
        mainPanel.add(fipsBox, new CellConstraints(1, 9, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final TitledSeparator pkiSeparator;
        pkiSeparator = new TitledSeparator();
        pkiSeparator.setText(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("GROUP_PKIConfiguration"));
        mainPanel.add(pkiSeparator, new CellConstraints(1, 11, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pkiPanel;
        pkiPanel = new JPanel();
        // Rows 1 server, 3 key type, 5 MD5 fingerprint, 7 SHA-1 fingerprint and 9 button row, with
        // labels in column 1 and values in the growing column 3.
        pkiPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(pkiPanel, new CellConstraints(1, 13, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pkiPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel serverLabel;
        serverLabel = new JLabel();
        pkiServerLabel = serverLabel;
        $$$loadLabelText$$$(serverLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_PkiServer"));
        pkiPanel.add(serverLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel keyLabel;
        keyLabel = new JLabel();
        publicKeyLabel = keyLabel;
        $$$loadLabelText$$$(keyLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_PkiPublicKey"));
        pkiPanel.add(keyLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel keyTypeLabel;
        keyTypeLabel = new JLabel();
        keyType = keyTypeLabel;
        keyTypeLabel.setText("Label");
        pkiPanel.add(keyTypeLabel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField serverField;
        serverField = new JTextField();
        pkiServer = serverField;
        pkiPanel.add(serverField, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel md5Label;
        md5Label = new JLabel();
        md5FingerprintLabel = md5Label;
        $$$loadLabelText$$$(md5Label, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_MD5Fingerprint"));
        pkiPanel.add(md5Label, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel md5ValueLabel;
        md5ValueLabel = new JLabel();
        keyMD5Fingerprint = md5ValueLabel;
        md5ValueLabel.setText("Label");
        pkiPanel.add(md5ValueLabel, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel sha1Label;
        sha1Label = new JLabel();
        sha1FingerprintLabel = sha1Label;
        $$$loadLabelText$$$(sha1Label, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_SHA1Fingerprint"));
        pkiPanel.add(sha1Label, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel sha1ValueLabel;
        sha1ValueLabel = new JLabel();
        keySHA1Fingerprint = sha1ValueLabel;
        sha1ValueLabel.setText("Label");
        pkiPanel.add(sha1ValueLabel, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel keyButtonPanel;
        keyButtonPanel = new JPanel();
        final FormLayout keyButtonLayout;
        // Five columns: three button columns separated by 4dlu gaps. Buttons are placed by column,
        // not by the order they are added: import in 1, download in 3, delete in 5.
        keyButtonLayout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow");
        // Grouping columns 1, 3 and 5 makes FormLayout give all three the same width, so the
        // buttons match the widest of them.
        int[][] columnGroups = new int[1][];
        int[] columnGroup = new int[3];
        columnGroup[0] = 1;
        columnGroup[1] = 3;
        columnGroup[2] = 5;
        columnGroups[0] = columnGroup;
        keyButtonLayout.setColumnGroups(columnGroups);
        keyButtonPanel.setLayout(keyButtonLayout);
        // The button row sits in column 3 of row 9, right-aligned under the fingerprint values.
        pkiPanel.add(keyButtonPanel, new CellConstraints(3, 9, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton importKeyButton;
        importKeyButton = new JButton();
        importButton = importKeyButton;
        $$$loadButtonText$$$(importKeyButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_ImportPkiPublicKey"));
        keyButtonPanel.add(importKeyButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton deleteKeyButton;
        deleteKeyButton = new JButton();
        deleteButton = deleteKeyButton;
        $$$loadButtonText$$$(deleteKeyButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_DeletePkiPublicKey"));
        keyButtonPanel.add(deleteKeyButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton downloadKeyButton;
        downloadKeyButton = new JButton();
        downloadButton = downloadKeyButton;
        $$$loadButtonText$$$(downloadKeyButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_DownloadPkiPublicKey"));
        keyButtonPanel.add(downloadKeyButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Only these three labels are linked to a field, so only their mnemonics move focus to a
        // component; the other labels show text alone.
        alternateAddressesLabel.setLabelFor(alternateField);
        loadBalancingLabel.setLabelFor(schemeCombo);
        pkiServerLabel.setLabelFor(serverField);
    }

/**
 * @noinspection ALL
 */
public JComponent $$$getRootComponent$$$() { return mainPanel; }

/**
 * Copies text while dropping '&' markers. The first '&' followed by another character marks that
 * character as the mnemonic, and its index in the stripped text is recorded. For example, "Save
 * &As" becomes "Save As" with mnemonic 'A' at index 5.
 */
private void $$$loadLabelText$$$(JLabel component, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
            // Skips the marker itself; the character after it is still appended below.
            i++;
            // A lone '&' at the end is dropped, so "Ok&" yields "Ok" with no mnemonic.
            if (i == text.length()) break;
            // "&&" yields one literal '&' and no mnemonic. After the first mnemonic, later markers
            // are still removed but their characters are appended plainly, so "&a&b" gives "ab"
            // with 'a' at index 0.
            if (!haveMnemonic && text.charAt(i) != '&') {
                haveMnemonic = true;
                mnemonic = text.charAt(i);
                // The index is taken before the append, so it points at the mnemonic character's
                // position in the stripped result.
                mnemonicIndex = result.length();
            }
        }
        result.append(text.charAt(i));
    }
    component.setText(result.toString());
    // An empty string or one without a marker only sets the text and leaves the mnemonic
    // untouched.
    if (haveMnemonic) {
        component.setDisplayedMnemonic(mnemonic);
        component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
}

/**
 * Same parsing as $$$loadLabelText$$$, and a change to one should be mirrored in the other. Only
 * the calls after the loop differ: a button takes the mnemonic through setMnemonic, which lets the
 * key activate the button itself.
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
