/*
 * Extends the basic SOCKS proxy tab with a button that opens the SOCKS proxy definitions for
 * editing. It places the button in the free row 3 of the inherited layout.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.SSHConnectionPresentation;
import com.meldavex.rx.xmanager.view.proxies.SocksProxyConfDialog;
import com.jgoodies.forms.layout.CellConstraints;

import javax.swing.JButton;

/**
 * SOCKS proxy tab of the SSH settings dialog, with a button that opens the SOCKS proxy definitions for editing.
 */
public class SSHSocksProxyPanel extends SSHSimpleSocksProxyPanel {

    public SSHSocksProxyPanel(SSHConnectionPresentation presentation) {
        // The superclass builds the full layout and binds the combo box before this button is
        // added.
        super(presentation);
        JButton editButton = new JButton(new LocalizedCommandAction(presentation.getEditSocksProxiesCommand(), resources, "AdvancedSshSettingsDLG_SocksProxyP_BTN_EditSocksProxies"));
        // The button is right-aligned under the combo box, in column 3 of row 3.
        add(editButton, new CellConstraints().xy(3, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        HelpTipManager.getInstance().setComponentHelpKey(editButton, "XManager.Client.SSH.EditSocksProxies");
        // The edit dialog model and SocksProxyConfDialog's factory are passed to Bindings together
        // with this panel.
        Bindings.bind(this, presentation.getEditSocksProxiesDialog(), SocksProxyConfDialog.getFactory());
    }
}
