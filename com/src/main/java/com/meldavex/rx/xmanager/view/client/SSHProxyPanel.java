/*
 * Builds the RWeb proxy tab of the SSH settings. A check box turns on the proxy, two combo boxes
 * pick the proxy host and port, and a read-only field shows the cipher suite. The check box binds
 * to the SSHConnectionPresentation itself. The host, port and cipher controls bind to the
 * RWebProxyListPresentation that the connection presentation provides. The constructor creates the
 * components, lays them out, sets the help keys, then binds them.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.RWebProxyListPresentation;
import com.meldavex.rx.xmanager.present.client.SSHConnectionPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * RWeb proxy tab of the SSH settings dialog: whether the connection goes through an RWeb proxy, the proxy host and
 * port offered by RWeb, and the cipher suite of the chosen port (read only).
 */
public class SSHProxyPanel extends JPanel {

    public SSHProxyPanel(SSHConnectionPresentation presentation) {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        // The proxy list presentation is fetched once. The three bindings to it at the end all use
        // this one object.
        RWebProxyListPresentation proxies = presentation.getProxyListPresentation();

        JCheckBox useProxy = new JCheckBox();
        MnemonicString.parse(resources.getString("AdvancedSshSettingsDLG_RWebProxyP_CHK_UseProxy")).imbue(useProxy);
        JLabel hostLabel = new JLabel();
        MnemonicString.parse(resources.getString("AdvancedSshSettingsDLG_RWebProxyP_LIST_ProxyHost")).imbue(hostLabel);
        JComboBox host = new JComboBox();
        hostLabel.setLabelFor(host);
        JLabel portLabel = new JLabel();
        MnemonicString.parse(resources.getString("AdvancedSshSettingsDLG_RWebProxyP_LIST_ProxyPort")).imbue(portLabel);
        JComboBox port = new JComboBox();
        portLabel.setLabelFor(port);
        JLabel ciphersLabel = new JLabel();
        MnemonicString.parse(resources.getString("AdvancedSshSettingsDLG_RWebProxyP_EDIT_CipherSuite")).imbue(ciphersLabel);
        JTextField ciphers = new JTextField();
        // The field cannot be edited, so its text comes only from the bound cipher suite value.
        ciphers.setEditable(false);
        ciphersLabel.setLabelFor(ciphers);

        // The columns match the General tab: a 15px indent, then label and value columns, with
        // only column 5 growing. Rows 1, 3, 5 and 7 hold content, and the last row takes any extra
        // height.
        setLayout(new FormLayout("fill:15px:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
                                 "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:grow"));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        CellConstraints cc = new CellConstraints();
        // The check box spans all five columns. The rows below start at column 3, so they appear
        // indented under it.
        add(useProxy, cc.xyw(1, 1, 5));
        add(hostLabel, cc.xy(3, 3));
        // Both combo boxes and the cipher field fill the growing column 5, so they widen with the
        // dialog.
        add(host, cc.xy(5, 3));
        add(portLabel, cc.xy(3, 5));
        add(port, cc.xy(5, 5));
        add(ciphersLabel, cc.xy(3, 7));
        add(ciphers, cc.xy(5, 7));

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(useProxy, "XManager.Client.SSH.UseProxy");
        helpTipManager.setComponentHelpKey(hostLabel, "XManager.Client.SSH.ProxyHost");
        helpTipManager.setComponentHelpKey(host, "XManager.Client.SSH.ProxyHost");
        helpTipManager.setComponentHelpKey(portLabel, "XManager.Client.SSH.ProxyPort");
        helpTipManager.setComponentHelpKey(port, "XManager.Client.SSH.ProxyPort");
        helpTipManager.setComponentHelpKey(ciphersLabel, "XManager.Client.SSH.ProxyCiphers");
        helpTipManager.setComponentHelpKey(ciphers, "XManager.Client.SSH.ProxyCiphers");

        Bindings.bind(useProxy, presentation.getUseRwebProxyCheckBox());
        Bindings.bind(host, proxies.getProxyHost());
        // Host and port are separate bindings on the same proxy list presentation.
        Bindings.bind(port, proxies.getProxyPort());
        Bindings.bind(ciphers, proxies.getPortCipherSuite());
    }
}
