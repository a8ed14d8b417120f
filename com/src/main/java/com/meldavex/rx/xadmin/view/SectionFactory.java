/*
 * Builds the navigation section bars of the admin frame. Each one binds a Swing component to a
 * presentation taken from the frame presentation's shared definition presentation. The session,
 * client, XDMCP and launch group sections use a tree with a fixed popup menu, a node renderer for
 * its type, single selection and a drop target. The color scheme, keyboard map, font collection,
 * trusted host key and SOCKS proxy sections use a ButtonList fed by a BeanListModelAdapter. Most
 * sections end in the inherited createSectionBar, but keyboard maps and font collections build
 * their NavSectionBar, toolbar and Ctrl shortcuts here.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.list.BeanListModelAdapter;
import com.meldavex.rx.bind.view.list.SingleListSelection;
import com.meldavex.rx.bind.view.tree.SingleTreeSelection;
import com.meldavex.rx.bind.view.tree.Tree;
import com.meldavex.rx.bind.view.tree.TreeModelAdapter;
import com.meldavex.rx.bind.view.tree.TreePopupFactory;
import com.meldavex.rx.guiutils.MenuButtonAction;
import com.meldavex.rx.guiutils.components.ButtonList;
import com.meldavex.rx.guiutils.components.MenuButton;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.components.SectionBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xadmin.present.XAdminFramePresentation;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.prefs.NavSectionType;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.present.client.ClientTreePresentation;
import com.meldavex.rx.xmanager.present.client.XDMCPTreePresentation;
import com.meldavex.rx.xmanager.present.color.ColorPresentation;
import com.meldavex.rx.xmanager.present.font.FontPresentation;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostsPresentation;
import com.meldavex.rx.xmanager.present.keyboardmap.KeyboardMapsPresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupTreePresentation;
import com.meldavex.rx.xmanager.present.proxies.SocksProxyConfsPresentation;
import com.meldavex.rx.xmanager.present.session.MySessionsTreePresentation;
import com.meldavex.rx.xmanager.view.CommonSectionFactory;
import com.meldavex.rx.xmanager.view.NavSectionBar;
import com.meldavex.rx.xmanager.view.NodeRenderer;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.client.XClientNodeRenderer;
import com.meldavex.rx.xmanager.view.keys.ImportHostKeyDialog;
import com.meldavex.rx.xmanager.view.launchgroup.LaunchGroupNodeRenderer;
import com.meldavex.rx.xmanager.view.session.XSessionNodeRenderer;
import com.meldavex.rx.xmanager.view.xdmcp.XDMCPConnectionNodeRenderer;

import java.awt.dnd.DropTarget;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.tree.TreeSelectionModel;

public class SectionFactory extends CommonSectionFactory {
    /**
     * The class offers only static factory methods, and the private constructor prevents
     * instances.
     */
    private SectionFactory() {}

    /**
     * Builds the session definitions tree section. The client, XDMCP and launch group methods
     * below follow the same steps and differ only in presentation, menu, renderer, drop target and
     * keys.
     */
    public static SectionBar createSessionDefinitionSection(final XAdminFramePresentation ap) {
        final MySessionsTreePresentation sp = ap.getSharedDefinitionPresentation().getMySessionsTreePresentation();

        // The session popup menu is built once here, and the same JPopupMenu instance is shown for
        // every node the user clicks.
        final TreePopupFactory popupFactory = new StaticPopupFactory(
                DefinitionMenuBuilder.buildSessionPopupMenu(ap.getSharedDefinitionPresentation(), resources));
        // Supplies the renderer for the tree. TreeModelAdapter.create later reads that renderer's
        // dependencies, so the renderer must exist before the model is made.
        final NodeRenderer.NodeRendererFactory factory = new NodeRenderer.NodeRendererFactory() {
            @Override
            public NodeRenderer createTreeCellRenderer(Tree tree) {
                return new XSessionNodeRenderer(tree);
            }
        };

        // The tree is created before the model because the model needs the tree's renderer. The
        // cast assumes that the installed cell renderer is the NodeRenderer supplied through
        // factory.
        final Tree tree = createTree(popupFactory, factory);
        final TreeModelAdapter treeModel = TreeModelAdapter.create(sp.getTree(),
                ((NodeRenderer)tree.getCellRenderer()).getDependencies());
        // Adapts the presentation tree's selection to Swing's TreeSelectionModel, allowing only
        // one selected node.
        final TreeSelectionModel treeSelectionModel = new SingleTreeSelection(sp.getTree().getSelection());
        Bindings.bind(tree, sp.getTree(), treeModel, treeSelectionModel);
        // The DropTarget constructor registers itself on the tree component, so the new object
        // does not need to be kept. Drops go to a MoveElementDropTarget that works on the session
        // definition list.
        new DropTarget(tree, new MoveElementDropTarget(tree, sp.getSessionDefinitionList()));

        // The arguments are resource keys for the caption and for the new and delete commands,
        // then the section type, the tree, a false flag and the help key. The same presentation is
        // passed in both presentation positions.
        return createSectionBar(sp, sp, "NavigationP_CAPTION_SessionListTitle", "SessionNavP_COMMAND_NewSession",
                "SessionNavP_COMMAND_DeleteSession", NavSectionType.SESSIONS,
                tree, false, "XAdmin.Navigation.SessionDefinitions");
    }

    /**
     * A TreePopupFactory that ignores the node and returns the menu given at construction. If that
     * menu is null, null is returned for every node.
     */
    private static class StaticPopupFactory implements TreePopupFactory {
        private final JPopupMenu staticMenu;

        private StaticPopupFactory(JPopupMenu staticMenu) {
            this.staticMenu = staticMenu;
        }

        @Override
        public JPopupMenu create(Object node) {
            return staticMenu;
        }
    }


    /**
     * Client definitions tree section, built with the same steps as the session section but using
     * the client presentation, client menu and XClientNodeRenderer.
     */
    public static SectionBar createClientDefinitionSection(final XAdminFramePresentation ap) {
        final ClientTreePresentation cp = ap.getSharedDefinitionPresentation().getClientTreePresentation();

        final TreePopupFactory popupFactory = new StaticPopupFactory(
                DefinitionMenuBuilder.buildClientPopupMenu(ap.getSharedDefinitionPresentation(), resources));
        final NodeRenderer.NodeRendererFactory factory = new NodeRenderer.NodeRendererFactory() {
            @Override
            public NodeRenderer createTreeCellRenderer(Tree tree) {
                return new XClientNodeRenderer(tree);
            }
        };

        final Tree tree = createTree(popupFactory, factory);
        final TreeModelAdapter treeModel = TreeModelAdapter.create(cp.getTree(),
                ((NodeRenderer)tree.getCellRenderer()).getDependencies());
        final TreeSelectionModel treeSelectionModel = new SingleTreeSelection(cp.getTree().getSelection());
        Bindings.bind(tree, cp.getTree(), treeModel, treeSelectionModel);
        // Drops are handled against the client definition list.
        new DropTarget(tree, new MoveElementDropTarget(tree, cp.getClientDefinitionList()));

        return createSectionBar(cp, cp, "NavigationP_CAPTION_ClientListTitle", "ClientNavP_BTN_NewClient",
                "ClientNavP_BTN_DeleteClient", NavSectionType.CLIENTS,
                tree, false, "XAdmin.Navigation.XClients");
    }

    /**
     * XDMCP connections tree section, built like the session section, with
     * XDMCPConnectionNodeRenderer and the XDMCP menu.
     */
    public static SectionBar createXDMCPDefinitionSection(final XAdminFramePresentation ap) {
        final XDMCPTreePresentation xp = ap.getSharedDefinitionPresentation().getXdmcpTreePresentation();

        final TreePopupFactory popupFactory = new StaticPopupFactory(
                DefinitionMenuBuilder.buildXDMCPPopupMenu(ap.getSharedDefinitionPresentation(), resources));
        final NodeRenderer.NodeRendererFactory factory = new NodeRenderer.NodeRendererFactory() {
            @Override
            public NodeRenderer createTreeCellRenderer(Tree tree) {
                return new XDMCPConnectionNodeRenderer(tree);
            }
        };

        final Tree tree = createTree(popupFactory, factory);
        final TreeModelAdapter treeModel = TreeModelAdapter.create(xp.getTree(),
                ((NodeRenderer)tree.getCellRenderer()).getDependencies());
        final TreeSelectionModel treeSelectionModel = new SingleTreeSelection(xp.getTree().getSelection());
        Bindings.bind(tree, xp.getTree(), treeModel, treeSelectionModel);
        // Drops are handled against the XDMCP definition list.
        new DropTarget(tree, new MoveElementDropTarget(tree, xp.getXdmcpDefinitionList()));

        return createSectionBar(xp, xp, "NavigationP_CAPTION_XDMPConnectionListTitle", "XDMCPNavP_BTN_NewXDMCP",
                "XDMCPNavP_BTN_DeleteXDMCP", NavSectionType.XDMCP_CONNECTIONS,
                tree, false, "XAdmin.Navigation.XDMCPConnections");
    }

    /**
     * Launch group tree section. It differs from the other tree sections only in its drop
     * handling.
     */
    public static SectionBar createLaunchGroupDefinitionSection(final XAdminFramePresentation ap) {
        final LaunchGroupTreePresentation cp = ap.getSharedDefinitionPresentation().getLaunchGroupTreePresentation();

        final  TreePopupFactory popupFactory = new StaticPopupFactory(
                DefinitionMenuBuilder.buildLaunchGroupPopupMenu(ap.getSharedDefinitionPresentation(), resources));
        final NodeRenderer.NodeRendererFactory factory = new NodeRenderer.NodeRendererFactory() {
            @Override
            public NodeRenderer createTreeCellRenderer(Tree tree) {
                return new LaunchGroupNodeRenderer(tree);
            }
        };

        final Tree tree = createTree(popupFactory, factory);
        final TreeModelAdapter treeModel = TreeModelAdapter.create(cp.getTree(),
                ((NodeRenderer)tree.getCellRenderer()).getDependencies());
        final TreeSelectionModel treeSelectionModel = new SingleTreeSelection(cp.getTree().getSelection());
        Bindings.bind(tree, cp.getTree(), treeModel, treeSelectionModel);
        // Instead of a definition list, this drop target receives the whole launch group
        // presentation.
        new DropTarget(tree, new LaunchGroupTreeDropTarget(tree, cp));

        return createSectionBar(cp, cp, "NavigationP_CAPTION_LaunchGroupListTitle", "LaunchGroupNavP_BTN_NewLaunchGroup",
                "LaunchGroupNavP_BTN_DeleteLaunchGroup", NavSectionType.LAUNCH_GROUPS,
                tree, false, "XAdmin.Navigation.LaunchGroups");
    }

    /**
     * Color scheme list section. It uses a ButtonList, and the adapter supplies its elements as
     * ColorScheme beans.
     */
    public static SectionBar createColorSchemeSection(final XAdminFramePresentation ap) {
        // valueToButton fills the button at index. The cast assumes every model element is a
        // ColorScheme. The public icon is chosen when isPublic() is true and the plain icon
        // otherwise.
        final ButtonList colorList = new ButtonList() {
            @Override
            protected void valueToButton(int index) {
                ColorScheme scheme = (ColorScheme) getModel().getElementAt(index);
                AbstractButton button = getButtonComponent(index);
                button.setText(scheme.getName());
                button.setIcon(scheme.isPublic() ? XManagerIcons.colorSchemePublicIcon : XManagerIcons.colorSchemeIcon);
            }
        };
        final ColorPresentation cp = ap.getSharedDefinitionPresentation().getColorSchemesPresentation();
        // NAME and PUBLIC are the two properties that valueToButton reads for the button text and
        // icon.
        BeanListModelAdapter<ColorScheme> listModel = BeanListModelAdapter.create(cp.getList(),
                PropertyPath.property(ColorScheme.NAME), PropertyPath.property(ColorScheme.PUBLIC));
        colorList.setModel(listModel);
        // Wraps the presentation's selection index as a single-selection ListSelectionModel.
        ListSelectionModel selectionModel = new SingleListSelection(cp.getSelectionIndex());
        colorList.setSelectionModel(selectionModel);
        colorList.setPopupMenu(DefinitionMenuBuilder.buildColorSchemePopupMenu(ap.getSharedDefinitionPresentation(), resources));

        // Unlike the tree sections, the second presentation argument is null. The new-command slot
        // is filled with the import color scheme menu key.
        return createSectionBar(cp, null, "NavigationP_CAPTION_ColorSchemeListTitle",
                "ColorSchemeDLG_BTN_ImportColorSchemeMenu", "MainFrameP_COMMAND_DeleteColorSchemeMenu",
                NavSectionType.COLOR_SCHEMES, colorList, false, "XAdmin.Navigation.ColorSchemes");
    }

    /**
     * Keyboard map list section. Its toolbar, title and shortcuts are assembled here instead of
     * through createSectionBar, and it has no new command.
     */
    public static SectionBar createKeyboardMapSection(final XAdminFramePresentation ap) {
        // The cast assumes every element is a KeyboardMap. The icon follows isPublic() in the same
        // way as for color schemes.
        final ButtonList keyboardMapList = new ButtonList() {
            @Override
            protected void valueToButton(int index) {
                KeyboardMap keyboardMap = (KeyboardMap) getModel().getElementAt(index);
                AbstractButton button = getButtonComponent(index);
                button.setText(keyboardMap.getName());
                button.setIcon(keyboardMap.isPublic() ? XManagerIcons.keyboardMapPublicIcon : XManagerIcons.keyboardMapIcon);
            }
        };

        final KeyboardMapsPresentation kp = ap.getSharedDefinitionPresentation().getKeyboardMapsPresentation();
        BeanListModelAdapter<KeyboardMap> listModel = BeanListModelAdapter.create(kp.getList(),
                PropertyPath.property(KeyboardMap.NAME), PropertyPath.property(KeyboardMap.PUBLIC));
        keyboardMapList.setModel(listModel);
        ListSelectionModel selectionModel = new SingleListSelection(kp.getSelectionIndex());
        keyboardMapList.setSelectionModel(selectionModel);
        keyboardMapList.setPopupMenu(DefinitionMenuBuilder.buildKeyboardMapsPopupMenu(ap.getSharedDefinitionPresentation(),
                resources));

        // Each LocalizedCommandAction wraps a presentation command and takes its label from the
        // given resource key and the given mini icons.
        final Action deleteAction = new LocalizedCommandAction(kp.getDeleteCommand(), resources,
                "AdminConsoleDLG_KeyboardMapG_COMMAND_Delete", XManagerIcons.deleteMiniIcons);
        final Action moveUpAction = new LocalizedCommandAction(kp.getUpCommand(), resources,
                "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
        final Action moveDownAction = new LocalizedCommandAction(kp.getDownCommand(), resources,
                "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);
        // The toolbar buttons appear in the order given: delete, move up, move down.
        final JToolBar colorTools = new MiniToolBar(deleteAction, moveUpAction, moveDownAction);

        final String title = resources.getString("NavigationP_CAPTION_KeyboardMapListTitle");
        // The section type, the localized title and the list component form the section. The
        // toolbar is attached on the next line.
        final SectionBar keyboardMapSection = new NavSectionBar(NavSectionType.KEYBOARD_MAPS, title, keyboardMapList);
        keyboardMapSection.setToolBar(colorTools);
        // Ctrl+Minus deletes, and Ctrl+Up and Ctrl+Down move the selected map. These are the same
        // Action objects as on the toolbar, so both share one command each.
        keyboardMapSection.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK));
        keyboardMapSection.registerKeyboardAction(moveUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK));
        keyboardMapSection.registerKeyboardAction(moveDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK));

        // Links the section to its help tip key.
        HelpTipManager.getInstance().setComponentHelpKey(keyboardMapSection, "XAdmin.Navigation.KeyboardMaps");
        return keyboardMapSection;
    }

    /**
     * Font collection list section. It adds a MenuButton for creating entries and builds its
     * toolbar and shortcuts by hand.
     */
    public static SectionBar createFontCollectionSection(final XAdminFramePresentation ap) {
        final ButtonList fontCollectionList = new ButtonList() {
            @Override
            protected void valueToButton(int index) {
                // The cast assumes every element is a FontCollectionDefinition, and the icon
                // follows isPublic().
                FontCollectionDefinition collection = (FontCollectionDefinition) getModel().getElementAt(index);
                AbstractButton button = getButtonComponent(index);
                button.setText(collection.getName());
                button.setIcon(collection.isPublic() ? XManagerIcons.fontCollectionPublicIcon : XManagerIcons.fontCollectionIcon);
            }
        };

        final FontPresentation fcp = ap.getSharedDefinitionPresentation().getFontCollectionsPresentation();
        BeanListModelAdapter<FontCollectionDefinition> listModel = BeanListModelAdapter.create(
                fcp.getFontCollectionList(),
                PropertyPath.property(FontCollectionDefinition.NAME),
                PropertyPath.property(FontCollectionDefinition.PUBLIC));
        fontCollectionList.setModel(listModel);
        ListSelectionModel selectionModel = new SingleListSelection(fcp.getSelectionIndex());
        fontCollectionList.setSelectionModel(selectionModel);
        fontCollectionList.setPopupMenu(DefinitionMenuBuilder.buildFontCollectionPopupMenu(ap.getSharedDefinitionPresentation(),
                resources));

        // The menu button's main action adds a font collection. Its two extra items add a font
        // file set and a font server.
        final MenuButton newMenuButton = new MenuButton(new LocalizedCommandAction(fcp.getAddCommand(), resources,
                "COMMAND_NewFontCollection", XManagerIcons.newMiniIcons));
        newMenuButton.addItem(new LocalizedCommandAction(fcp.getAddFontFileSetCommand(), resources, "COMMAND_NewFileBundle"));
        newMenuButton.addItem(new LocalizedCommandAction(fcp.getAddFontServerCommand(), resources, "COMMAND_NewFontServer"));

        final Action deleteAction = new LocalizedCommandAction(fcp.getDeleteCommand(), resources,
                "COMMAND_DeleteFontCollection", XManagerIcons.deleteMiniIcons);
        final Action moveUpAction = new LocalizedCommandAction(fcp.getUpCommand(), resources,
                "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
        final Action moveDownAction = new LocalizedCommandAction(fcp.getDownCommand(), resources,
                "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);
        // The toolbar starts empty. The menu button is added as a component, and the other three
        // are added as tool buttons in delete, up, down order.
        final MiniToolBar fontTools = new MiniToolBar();
        fontTools.add(newMenuButton);
        fontTools.addToolButton(deleteAction);
        fontTools.addToolButton(moveUpAction);
        fontTools.addToolButton(moveDownAction);

        final String title = resources.getString("NavigationP_CAPTION_FontCollectionListTitle");
        final SectionBar fontSection = new NavSectionBar(NavSectionType.FONT_COLLECTIONS, title, fontCollectionList);
        fontSection.setToolBar(fontTools);
        // Ctrl+Equals is routed to the menu button through a MenuButtonAction. Ctrl+Minus, Ctrl+Up
        // and Ctrl+Down use the same actions as the toolbar.
        fontSection.registerKeyboardAction(new MenuButtonAction(newMenuButton),  KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.CTRL_DOWN_MASK));
        fontSection.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK));
        fontSection.registerKeyboardAction(moveUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK));
        fontSection.registerKeyboardAction(moveDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK));

        HelpTipManager.getInstance().setComponentHelpKey(fontSection, "XAdmin.Navigation.FontCollections");
        return fontSection;
    }

    /**
     * Trusted host key list section. It also connects the presentation's import dialog to a
     * window.
     */
    public static SectionBar createTrustedHostKeySection(final XAdminFramePresentation ap) {
        final ButtonList hostKeyList = new ButtonList() {
            @Override
            protected void valueToButton(int index) {
                TrustedHost host = (TrustedHost) getModel().getElementAt(index);
                AbstractButton button = getButtonComponent(index);
                // The button text comes from getHost(), and the icon follows isPublic().
                button.setText(host.getHost());
                button.setIcon(host.isPublic() ? XManagerIcons.hostKeyPublicIcon : XManagerIcons.hostKeyIcon);
            }
        };

        final TrustedHostsPresentation thp = ap.getSharedDefinitionPresentation().getTrustedHostsPresentation();
        BeanListModelAdapter<TrustedHost> listModel = BeanListModelAdapter.create(thp.getList(),
                PropertyPath.property(TrustedHost.NAME), PropertyPath.property(TrustedHost.PUBLIC));
        hostKeyList.setModel(listModel);
        ListSelectionModel selectionModel = new SingleListSelection(thp.getSelectionIndex());
        hostKeyList.setSelectionModel(selectionModel);
        hostKeyList.setPopupMenu(DefinitionMenuBuilder.buildHostKeyPopupMenu(
                ap.getSharedDefinitionPresentation(), resources));

        // The second presentation argument is null here, as it is for the other list sections that
        // use createSectionBar.
        SectionBar hostKeySection = createSectionBar(thp,  null,
                "NavigationP_CAPTION_SshHostKeyListTitle", "COMMAND_AddHostKey", "COMMAND_DeleteHostKey",
                NavSectionType.SSH_HOST_KEYS, hostKeyList, false, "XAdmin.Navigation.TrustedHostKeys");
        // Connects the presentation's import dialog to a window built by ImportHostKeyDialog's
        // factory and anchored on hostKeySection. The created controller is not kept here.
        WindowController.create(hostKeySection, thp.getImportDialog(), ImportHostKeyDialog.getFactory());
        return hostKeySection;
    }
    
    /**
     * SOCKS proxy list section, built with the same list pattern as the color schemes.
     */
    public static SectionBar createSocksProxySection(final XAdminFramePresentation adminPresentation) {
        final ButtonList socksProxyList = new ButtonList() {
            @Override
            protected void valueToButton(int index) {
                // The cast assumes every element is a SocksProxyDefinition, and the icon follows
                // isPublic().
                SocksProxyDefinition socksProxy = (SocksProxyDefinition) getModel().getElementAt(index);
                AbstractButton button = getButtonComponent(index);
                button.setText(socksProxy.getName());
                button.setIcon(socksProxy.isPublic() ? XManagerIcons.socksProxyPublicIcon : XManagerIcons.socksProxyIcon);
            }
        };
    
        final SocksProxyConfsPresentation spcP = adminPresentation.getSharedDefinitionPresentation().getSocksProxyPresentation();
        BeanListModelAdapter<SocksProxyDefinition> listModel = BeanListModelAdapter.create(spcP.getList(),
                PropertyPath.property(SocksProxyDefinition.NAME), PropertyPath.property(SocksProxyDefinition.PUBLIC));
        socksProxyList.setModel(listModel);
        ListSelectionModel selectionModel = new SingleListSelection(spcP.getSelectionIndex());
        socksProxyList.setSelectionModel(selectionModel);
        socksProxyList.setPopupMenu(DefinitionMenuBuilder.buildSocksProxyPopupMenu(
                adminPresentation.getSharedDefinitionPresentation(), resources));
        
        // Creates the section through createSectionBar with a null second presentation argument
        // and the SOCKS proxy new and delete keys.
        return createSectionBar(spcP, null,
                "NavigationP_CAPTION_SocksProxyListTitle", "SocksProxyNavP_BTN_NewSocksProxy", "SocksProxyNavP_BTN_DeleteSocksProxy",
                NavSectionType.SOCKS_PROXIES, socksProxyList, false, "XAdmin.Navigation.SocksProxies");
    }

}
