/*
 * Shows a modeless window that lists deleted definitions. Each row shows a definition's name and
 * an icon for its kind and whether it is public. The shared factory creates a dialog per
 * presentation. The constructor builds the list, a Restore/Empty/Close/Help bar and the bindings.
 * The list gets its items from the presentation's trash list through a binding, and each button
 * runs a presentation command. DefinitionRenderer draws every row, and getIcon chooses the icon by
 * testing the definition's type in a fixed order.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.present.trash.TrashcanPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the deleted definitions, which can be restored or removed for good by emptying the trash. The dialog bounds
 * are kept in the preferences.
 */
public class TrashcanDialog extends PresentationDialog<TrashcanPresentation> {

    /**
     * One factory is shared, because it holds no state.
     */
    private static final Factory factory = new Factory();

    private static class Factory extends AbstractWindowFactory<TrashcanPresentation> {
        /**
         * Returns a fresh dialog on every call; nothing is cached.
         */
        public PresentationDialog<TrashcanPresentation> create(final Window parent, final TrashcanPresentation presentation) {
            return new TrashcanDialog(parent, presentation);
        }
    }

    public static WindowFactory<TrashcanPresentation> getFactory() {
        return factory;
    }

    public TrashcanDialog(Window parent, TrashcanPresentation presentation) {
        // Modeless, so the other windows stay usable while the trash is open.
        super(parent, presentation, Dialog.ModalityType.MODELESS);
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("TrashcanDLG_CAPTION"));

        // A raw JList, so it can take any item. The renderer also copes with items that are not
        // definitions.
        JList trashList = new JList();
        trashList.setCellRenderer(new DefinitionRenderer());
        JScrollPane scrollPane = new JScrollPane(trashList);
        JButton restoreButton = new JButton(new LocalizedCommandAction(presentation.getRestoreCommand(), resources, "TrashcanDLG_BTN_Restore"));
        JButton emptyButton = new JButton(new LocalizedCommandAction(presentation.getEmptyCommand(), resources, "TrashcanDLG_BTN_EmptyTrash"));
        JButton closeButton = new JButton(new LocalizedCommandAction(presentation.getCloseCommand(), resources, "DLG_BTN_UniversalClose"));
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.TrashcanDialog"), resources, "DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        // Four buttons sit in odd columns with 4dlu gaps between them, and the column group makes
        // them the same width.
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5, 7}});
        buttonBar.add(restoreButton, cc.xy(1, 1));
        buttonBar.add(emptyButton, cc.xy(3, 1));
        buttonBar.add(closeButton, cc.xy(5, 1));
        buttonBar.add(helpButton, cc.xy(7, 1));

        // A single column at least 300px wide. The list row is at least 200px high and grows, so
        // enlarging the dialog enlarges the list, while the bar row keeps its natural height below
        // an 8dlu gap.
        JPanel contentPane = new JPanel(new FormLayout("fill:max(d;300px):grow", "fill:max(d;200px):grow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(scrollPane, cc.xy(1, 1));
        // Right-aligns the button bar within the full-width column.
        contentPane.add(buttonBar, cc.xy(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        // Close is the default button, rather than Restore or Empty, so confirming the dialog
        // never empties the trash.
        setDefaultButton(closeButton);

        // Hovering over the list shows the tip for this help key.
        HelpTipManager.getInstance().setComponentHelpKey(trashList, "XManager.DefinitionTrashcan.Items");

        // Bound after layout; from here on the list content follows the presentation.
        Bindings.bind(trashList, presentation.getTrashList());
        // The window bounds are stored in, and restored from, this basic preference.
        bindDialogBounds(presentation.getPreferences().getMutableProperty(BasicPreferences.TRASHCAN_DIALOG_RECTANGLE));
    }

    /**
     * Shows a deleted definition by name, with the icon of its kind.
     */
    private static class DefinitionRenderer extends DefaultListCellRenderer {
        /**
         * The value is swapped for the definition's name before the default renderer runs, so the
         * row shows the name and not toString(). The icon is set afterwards, because the default
         * renderer clears the icon of any value that is not itself an Icon. Other values keep
         * their own text and no icon.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Icon icon = null;
            if (value instanceof AbstractIdentifiableModel) {
                icon = getIcon((AbstractIdentifiableModel) value);
                value = ((AbstractIdentifiableModel) value).getName();
            }
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            label.setIcon(icon);
            return label;
        }

        /**
         * The first matching type wins, so order matters only for a class that extends more than
         * one of these. A public SessionDefinition, for example, gets sessionDefPublicIcon. A kind
         * not listed returns null, and its row shows the name without an icon.
         */
        private static Icon getIcon(AbstractIdentifiableModel definition) {
            boolean isPublic = definition.isPublic();
            if (definition instanceof SessionDefinition)
                return isPublic ? XManagerIcons.sessionDefPublicIcon : XManagerIcons.sessionDefIcon;
            if (definition instanceof ClientDefinition)
                return isPublic ? XManagerIcons.clientDefPublicIcon : XManagerIcons.clientDefIcon;
            if (definition instanceof XDMCPDefinition)
                return isPublic ? XManagerIcons.xdmcpDefPublicIcon : XManagerIcons.xdmcpDefIcon;
            if (definition instanceof LaunchGroupDefinition)
                return isPublic ? XManagerIcons.launchGroupDefPublicIcon : XManagerIcons.launchGroupDefIcon;
            if (definition instanceof ColorScheme)
                return isPublic ? XManagerIcons.colorSchemePublicIcon : XManagerIcons.colorSchemeIcon;
            if (definition instanceof KeyboardMap)
                return isPublic ? XManagerIcons.keyboardMapPublicIcon : XManagerIcons.keyboardMapIcon;
            if (definition instanceof FontCollectionDefinition)
                return isPublic ? XManagerIcons.fontCollectionPublicIcon : XManagerIcons.fontCollectionIcon;
            if (definition instanceof TrustedHost)
                return isPublic ? XManagerIcons.hostKeyPublicIcon : XManagerIcons.hostKeyIcon;
            if (definition instanceof SocksProxyDefinition)
                return isPublic ? XManagerIcons.socksProxyPublicIcon : XManagerIcons.socksProxyIcon;
            return null;
        }
    }
}
