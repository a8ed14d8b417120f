/*
 * Builds the SOCKS proxy tab as a labelled combo box bound to the presentation's SOCKS proxy
 * model. The resources and both components are protected fields, so a subclass can reuse the texts
 * and the layout after super() returns. Row 3 of the layout stays empty here, which leaves a slot
 * a subclass can fill.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.SSHConnectionPresentation;
import com.meldavex.rx.xmanager.view.reference.NullAllowedNamedReferenceListCellRenderer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * SOCKS proxy tab of the SSH settings dialog: the SOCKS proxy the connection goes through, or none.
 */
public class SSHSimpleSocksProxyPanel extends JPanel {
    /**
     * Field initializers run before the constructor body, so the bundle is loaded before this
     * constructor and any subclass constructor use it.
     */
    protected final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
    protected final JLabel socksProxyLabel = new JLabel();
    protected final JComboBox socksProxy = new JComboBox();

    public SSHSimpleSocksProxyPanel(SSHConnectionPresentation presentation) {
        MnemonicString.parse(resources.getString("AdvancedSshSettingsDLG_SocksProxyP_LIST_SocksProxy")).imbue(socksProxyLabel);
        socksProxyLabel.setLabelFor(socksProxy);
        // A null entry stands for a direct connection.
        socksProxy.setRenderer(new NullAllowedNamedReferenceListCellRenderer("AdvancedSshSettingsDLG_SocksProxyP_LIST_VALUE_None"));

        // Rows 1 and 3 are content rows with a 4dlu gap, and row 4 grows. This class places
        // nothing in row 3.
        setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:grow"));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        CellConstraints cc = new CellConstraints();
        add(socksProxyLabel, cc.xy(1, 1));
        add(socksProxy, cc.xy(3, 1));

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(socksProxyLabel, "XManager.Client.SSH.SocksProxy");
        helpTipManager.setComponentHelpKey(socksProxy, "XManager.Client.SSH.SocksProxy");

        // The combo box's items and selection come only from this binding.
        Bindings.bind(socksProxy, presentation.getSocksProxyCombo());
    }
}
