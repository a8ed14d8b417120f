/*
 * Builds the General tab of the SSH settings: a port field, three option check boxes, and a check
 * box that controls a custom xauth command field. Every component is a local variable, so once the
 * constructor returns the panel reaches the SSHConnectionPresentation only through its bindings.
 * The constructor runs in a fixed order: create the components with localized texts, lay them out,
 * set the help keys, and bind each one to its presentation model.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.SSHConnectionPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * General tab of the SSH settings dialog: the port, X11 tunnelling, compression, quiet mode and the alternate
 * xauth command.
 */
public class SSHGeneralPanel extends JPanel {

    public SSHGeneralPanel(SSHConnectionPresentation presentation) {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        JLabel portLabel = new JLabel();
        MnemonicString.parse(resources.getString("AdvancedSshSettingsDLG_GeneralP_EDIT_Port")).imbue(portLabel);
        // Six columns set the port field's preferred width. Its cell below does not stretch it.
        JTextField port = new JTextField(6);
        portLabel.setLabelFor(port);
        JCheckBox x11Forwarding = new JCheckBox();
        MnemonicString.parse(resources.getString("AdvancedSshSettingsDLG_GeneralP_CHK_TunnelX11")).imbue(x11Forwarding);
        JCheckBox compression = new JCheckBox();
        MnemonicString.parse(resources.getString("AdvancedSshSettingsDLG_GeneralP_CHK_Compression")).imbue(compression);
        JCheckBox quietMode = new JCheckBox();
        MnemonicString.parse(resources.getString("AdvancedSshSettingsDLG_GeneralP_CHK_QuietMode")).imbue(quietMode);
        JCheckBox useAlternateXauthCommand = new JCheckBox();
        // These two texts use AdvancedTelnetSettingsDLG keys, not the AdvancedSshSettingsDLG keys
        // used above.
        MnemonicString.parse(resources.getString("AdvancedTelnetSettingsDLG_CHK_CustomizeXauthCommand")).imbue(useAlternateXauthCommand);
        JLabel xauthCommandLabel = new JLabel();
        MnemonicString.parse(resources.getString("AdvancedTelnetSettingsDLG_EDIT_XauthCommand")).imbue(xauthCommandLabel);
        JTextField alternateXauthCommand = new JTextField();
        xauthCommandLabel.setLabelFor(alternateXauthCommand);

        // Column 1 is a fixed 15px indent for the xauth command row under its check box.
        setLayout(new FormLayout("fill:15px:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
                                 "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:grow"));
        // The 5px empty border keeps the controls off the tab's edges.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        CellConstraints cc = new CellConstraints();
        // Content sits in the odd rows 1 to 11, with 4dlu gaps between them. Before row 9 the gap
        // is 8dlu, which sets the xauth group apart. The last row grows, so extra height collects
        // below the controls. The port label spans columns 1 to 3, so it starts at the left edge
        // like the check boxes.
        add(portLabel, cc.xyw(1, 1, 3));
        // The field is left-aligned in the growing column 5 so it keeps its six-column width
        // instead of filling the row.
        add(port, cc.xy(5, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
        // Each check box spans all five columns, starting at the left edge.
        add(x11Forwarding, cc.xyw(1, 3, 5));
        add(compression, cc.xyw(1, 5, 5));
        add(quietMode, cc.xyw(1, 7, 5));
        add(useAlternateXauthCommand, cc.xyw(1, 9, 5));
        // The label goes in column 3, after the 15px column and a 4dlu gap, so it appears indented
        // under the check box on row 9.
        add(xauthCommandLabel, cc.xy(3, 11));
        add(alternateXauthCommand, cc.xy(5, 11));

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(portLabel, "XManager.Client.SSH.Port");
        helpTipManager.setComponentHelpKey(port, "XManager.Client.SSH.Port");
        helpTipManager.setComponentHelpKey(x11Forwarding, "XManager.Client.SSH.TunnelX11");
        helpTipManager.setComponentHelpKey(compression, "XManager.Client.SSH.Compression");
        helpTipManager.setComponentHelpKey(quietMode, "XManager.Client.SSH.QuietMode");
        helpTipManager.setComponentHelpKey(useAlternateXauthCommand, "XManager.Client.UseAlternateXauthCommand");
        helpTipManager.setComponentHelpKey(xauthCommandLabel, "XManager.Client.AlternateXauthCommand");
        helpTipManager.setComponentHelpKey(alternateXauthCommand, "XManager.Client.AlternateXauthCommand");

        Bindings.bind(port, presentation.getPortField());
        Bindings.bind(x11Forwarding, presentation.getX11ForwardingCheckBox());
        Bindings.bind(compression, presentation.getCompressionCheckBox());
        Bindings.bind(quietMode, presentation.getQuietModeCheckBox());
        // The check box and the text field bind to two separate models: the check box to
        // getUseAlternateXauthCommand and the field to getEffectiveXAuthCommand.
        Bindings.bind(useAlternateXauthCommand, presentation.getUseAlternateXauthCommand());
        Bindings.bind(alternateXauthCommand, presentation.getEffectiveXAuthCommand());
    }
}
