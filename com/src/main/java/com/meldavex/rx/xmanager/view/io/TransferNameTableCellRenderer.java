/*
 * Draws the name column of the pending-transfer table. The cell shows the entry's name, and an
 * icon chosen by the entry's definition kind and whether it is public. Each kind with a public
 * variant has a pair of icons in XManagerIcons, and isPublic picks between them.
 */
package com.meldavex.rx.xmanager.view.io;

import com.meldavex.rx.xmanager.model.transfer.DefinitionTransferEntry;
import com.meldavex.rx.xmanager.present.transfer.DefinitionType;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class TransferNameTableCellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // The cast requires every value in this column to be a DefinitionTransferEntry; any other
        // type throws ClassCastException.
        DefinitionTransferEntry entry = (DefinitionTransferEntry) value;

        // Passing the name instead of the entry makes DefaultTableCellRenderer display the name
        // text, while it still applies the usual selection and focus colors.
        JLabel lbl = (JLabel) super.getTableCellRendererComponent(table,
                                                                  entry.getName(),
                                                                  isSelected,
                                                                  hasFocus,
                                                                  row,
                                                                  column);

        // Read once and shared by every case below to choose between the public and the regular
        // icon.
        boolean isPublic = entry.isPublic();

        DefinitionType kind = entry.getKind();
        switch (kind) {
            case SessionDefinition:
                lbl.setIcon(isPublic ? XManagerIcons.sessionDefPublicIcon
                                     : XManagerIcons.sessionDefIcon);
                break;

            case ClientDefinition:
                lbl.setIcon(isPublic ? XManagerIcons.clientDefPublicIcon
                                     : XManagerIcons.clientDefIcon);
                break;

            case ColorScheme:
                lbl.setIcon(isPublic ? XManagerIcons.colorSchemePublicIcon
                                     : XManagerIcons.colorSchemeIcon);
                break;

            case KeyboardMap:
                lbl.setIcon(isPublic ? XManagerIcons.keyboardMapPublicIcon
                                     : XManagerIcons.keyboardMapIcon);
                break;

            case FontCollection:
                lbl.setIcon(isPublic ? XManagerIcons.fontCollectionPublicIcon
                                     : XManagerIcons.fontCollectionIcon);
                break;

            case SshHostKey:
                lbl.setIcon(isPublic ? XManagerIcons.hostKeyPublicIcon : XManagerIcons.hostKeyIcon);
                break;

            // SSH user keys have a single icon, so isPublic has no effect for this kind.
            case SshUserKey:
                lbl.setIcon(XManagerIcons.userKeyIcon);
                break;

            case SocksProxy:
                lbl.setIcon(isPublic ? XManagerIcons.socksProxyPublicIcon
                                     : XManagerIcons.socksProxyIcon);
                break;

            case LaunchGroupDefinition:
                lbl.setIcon(isPublic ? XManagerIcons.launchGroupDefPublicIcon
                                     : XManagerIcons.launchGroupDefIcon);
                break;

            case XDMCPConnectionDefinition:
                lbl.setIcon(isPublic ? XManagerIcons.xdmcpDefPublicIcon
                                     : XManagerIcons.xdmcpDefIcon);
                break;
        }

        return lbl;
    }
}
