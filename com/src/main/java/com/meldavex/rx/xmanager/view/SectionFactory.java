/*
 * Builds the navigation section bars of the XManager frame: session definitions, shared or joined
 * sessions, X clients, XDMCP connections and launch groups. Each tree section follows one recipe.
 * It makes a tree from a popup factory, a node renderer factory and a start command, then adapts
 * the presentation's tree and selection to Swing models. It binds these while adding to a
 * caller-owned excess-height total, installs a drop target, and wraps the tree with
 * createSectionBar. The shared-session section uses a button list of sessions instead of a tree,
 * and dropping items on the session tree can reorder definitions or start a dropped client or
 * XDMCP connection.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.model.tree.ObservableTree;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.tree.TreeComponent;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.list.BeanListModelAdapter;
import com.meldavex.rx.bind.view.list.SingleListSelection;
import com.meldavex.rx.bind.view.tree.SingleTreeSelection;
import com.meldavex.rx.bind.view.tree.Tree;
import com.meldavex.rx.bind.view.tree.TreeModelAdapter;
import com.meldavex.rx.guiutils.components.ButtonList;
import com.meldavex.rx.guiutils.components.SectionBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.app.XManagerModel;
import com.meldavex.rx.xmanager.model.client.XClientTemplateNode;
import com.meldavex.rx.xmanager.model.prefs.NavSectionType;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.model.session.XSessionInstanceNode;
import com.meldavex.rx.xmanager.model.session.XSessionTemplate;
import com.meldavex.rx.xmanager.model.session.XSessionTemplateNode;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplateNode;
import com.meldavex.rx.xmanager.present.app.frame.XManagerFramePresentation;
import com.meldavex.rx.xmanager.present.client.ClientTreePresentation;
import com.meldavex.rx.xmanager.present.client.XDMCPTreePresentation;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupTreePresentation;
import com.meldavex.rx.xmanager.present.session.MySessionsTreePresentation;
import com.meldavex.rx.xmanager.present.session.PeerSessionsPresentation;
import com.meldavex.rx.xmanager.present.session.SharedSessionsPresentation;
import com.meldavex.rx.xmanager.view.client.XClientNodeRenderer;
import com.meldavex.rx.xmanager.view.client.XClientTreePopupFactory;
import com.meldavex.rx.xmanager.view.launchgroup.LaunchGroupNodeRenderer;
import com.meldavex.rx.xmanager.view.launchgroup.LaunchGroupsTreePopupFactory;
import com.meldavex.rx.xmanager.view.session.XSessionNodeRenderer;
import com.meldavex.rx.xmanager.view.xdmcp.XDMCPConnectionNodeRenderer;
import com.meldavex.rx.xmanager.view.xdmcp.XDMCPTreePopupFactory;

import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ListSelectionModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Maps XManagerFramePresentation sub-elements to section bars
 * for parent frame.
 */
public class SectionFactory extends CommonSectionFactory {
    /**
     * Create section used to manage session profiles defined by user.
     * @param mp parent XManager presentation.
     * @return newly defined section.
     */
    public static SectionBar createSessionDefinitionSection(XManagerFramePresentation<? extends XManagerModel> mp, MutableValue<Integer> excessHeight) {
        // The session presentation supplies the tree, selection, start command and definition list
        // used below; the execute-only flag is passed to both the popup factory and
        // createSectionBar.
        MySessionsTreePresentation sp = mp.getMySessionsTreePresentation();
        XSessionTreePopupFactory popupFactory = new XSessionTreePopupFactory(sp, mp.isExecuteOnly());
        NodeRenderer.NodeRendererFactory factory = new NodeRenderer.NodeRendererFactory() {
            public NodeRenderer createTreeCellRenderer(Tree tree) {
                return new XSessionNodeRenderer(tree);
            }
        };
        final Tree tree = createTree(popupFactory, factory ,sp.getStartCommand());
        // The cast expects the renderer installed by createTree to be a NodeRenderer made by the
        // factory above; its getDependencies result is handed to the model adapter along with the
        // presentation's tree.
        TreeModelAdapter treeModel = TreeModelAdapter.create(sp.getTree(), ((NodeRenderer)tree.getCellRenderer()).getDependencies());
        // Only one node can be selected, and the selection mirrors the presentation's tree
        // selection value.
        TreeSelectionModel treeSelectionModel = new SingleTreeSelection(sp.getTree().getSelection());
        // The node count is read once, at build time, from the tree's getNodes(), so the height
        // added here reflects only the nodes present when the section is built.
        bindAndCalculateExcessHeight(tree, sp.getTree(), treeModel, treeSelectionModel,
                ((ObservableTree) sp.getTree().getValue()).getNodes().size(), excessHeight);

        // This drop target reorders session definitions and also accepts client and XDMCP template
        // nodes to start them with a session; see SessionTreeDropTarget.
        new DropTarget(tree, new SessionTreeDropTarget(tree, sp));

        // User created session templates are referred to globally within XManager as 'sessions' 
        return createSectionBar(
                sp,
                sp,
                "NavigationP_CAPTION_SessionListTitle",
                "SessionNavP_COMMAND_NewSession",
                "SessionNavP_COMMAND_DeleteSession",
                NavSectionType.SESSIONS,
                tree,
                mp.isExecuteOnly(),
                "XManager.Navigation.SessionDefinitions");

    }

    /**
     * Create section used to join and view user peer sessions.
     * @param mp parent XManager presentation.
     * @return newly defined section.
     */
    public static SectionBar createSharedSessionSection(XManagerFramePresentation<? extends XManagerModel> mp) {
        final SharedSessionsPresentation ssp = mp.getSharedSessionsPresentation();
        // A PeerSessionsPresentation marks the standalone case: the section gets the
        // joined-sessions title and help key, and its buttons get no double-click join. Otherwise
        // it is titled and help-keyed as offered sessions, and a double-click joins.
        final boolean standalone = ssp instanceof PeerSessionsPresentation;
        String title = resources.getString(standalone ? "NavigationP_CAPTION_JoinedSessionListTitle" : "NavigationP_CAPTION_SharedSessionListTitle");

        // Provided enhancement used to bind button text and icon to user
        // sessions list elements.
        ButtonList sharedList = new ButtonList() {
            // Called for each new button; in the non-standalone case each button gets its own
            // listener holding the join command.
            protected AbstractButton createButtonComponent() {
                AbstractButton button = super.createButtonComponent();

                if (!standalone) {
                    // Allow double-click to join session
                    final Command<?> command = ssp.getJoinCommand();
                    button.addMouseListener(new ExecuteCommandOnDoubleClick(command));
                }
                return button;
            }

            protected void valueToButton(int index) {
                // The element is cast to XSessionInstance, so the list model must hold only
                // sessions; the name and viewing flag read here are the two properties given to
                // the model adapter below.
                XSessionInstance session = (XSessionInstance)getModel().getElementAt(index);
                AbstractButton button = getButtonComponent(index);

                // Use session name for label
                button.setText(session.getName());

                // If we've joined or started viewing the session, then change
                // icon to indicate active status
                if (session.isViewing()) {
                    // A session the user is viewing gets the joined icon; every other session gets
                    // the unjoined icon.
                    button.setIcon(XManagerIcons.sessionRunningJoinedIcon);
                } else {
                    button.setIcon(XManagerIcons.sessionRunningUnjoinedIcon);
                }

            }
        };

        sharedList.setPopupMenu(MenuBuilder.buildSharedSessionPopupMenu(ssp,resources));

        // NAME and VIEWING are passed as the adapter's properties, matching the two values
        // valueToButton reads.
        BeanListModelAdapter<XSessionInstance> listModel = BeanListModelAdapter.create(ssp.getList(), PropertyPath.property(XSessionInstance.NAME), PropertyPath.property(XSessionInstance.VIEWING));
        sharedList.setModel(listModel);
        // Single selection tied to the presentation's selection index value.
        ListSelectionModel selectionModel = new SingleListSelection(ssp.getSelectionIndex());
        sharedList.setSelectionModel(selectionModel);

        NavSectionBar section = new NavSectionBar(
                  NavSectionType.OFFERED_SESSIONS,
                  title,
                  sharedList);

        // The help key follows the same standalone test as the title.
        HelpTipManager.getInstance().setComponentHelpKey(section, standalone ? "XManager.Navigation.JoinedSessions" : "XManager.Navigation.OfferedSessions");

        return section;
    }

    /**
     * Runs its command on a click whose count is exactly 2, so a third rapid click (count 3) does
     * not run it again, and a disabled command is never run.
     */
    private final static class ExecuteCommandOnDoubleClick extends MouseAdapter {
        private final Command<?> command;

        private ExecuteCommandOnDoubleClick(Command<?> command) {
            this.command = command;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 && command.isEnabled()) {
                command.execute();
            }
        }
    }

    /**
     * Create section used to manage client profiles defined by user.
     * @param mp parent XManager presentation.
     * @return newly defined section.
     */
    public static SectionBar createClientSection(XManagerFramePresentation<? extends XManagerModel> mp,  MutableValue<Integer> excessHeight) {
        // Same recipe as the session section, but it uses the start-on command, and its drop
        // target only reorders the client definition list.
        ClientTreePresentation cp = mp.getClientTreePresentation();
        XClientTreePopupFactory popupFactory = new XClientTreePopupFactory(cp, mp.isExecuteOnly());
        NodeRenderer.NodeRendererFactory factory = new NodeRenderer.NodeRendererFactory() {
            public NodeRenderer createTreeCellRenderer(Tree tree) {
                return new XClientNodeRenderer(tree);
            }
        };
        Tree tree = createTree(popupFactory, factory, cp.getStartOnCommand());
        TreeModelAdapter treeModel = TreeModelAdapter.create(cp.getTree(), ((NodeRenderer)tree.getCellRenderer()).getDependencies());
        TreeSelectionModel treeSelectionModel = new SingleTreeSelection(cp.getTree().getSelection());

        bindAndCalculateExcessHeight(tree, cp.getTree(), treeModel, treeSelectionModel,
                ((ObservableTree) cp.getTree().getValue()).getNodes().size(), excessHeight);

        // Allow client templates to be reordered within X-Client tree.
        new DropTarget(tree, new MoveElementDropTarget(tree, cp.getClientDefinitionList()));

        return createSectionBar(
                cp,
                cp,
                "NavigationP_CAPTION_ClientListTitle",
                "ClientNavP_BTN_NewClient",
                "ClientNavP_BTN_DeleteClient",
                NavSectionType.CLIENTS,
                tree,
                mp.isExecuteOnly(),
                "XManager.Navigation.XClients");

    }

    /**
     * Create section used to manage XDMCP connections defined by user.
     * @param mp parent XManager presentation.
     * @return newly defined section.
     */
    public static SectionBar createXDMCPSection(XManagerFramePresentation<? extends XManagerModel> mp, MutableValue<Integer> excessHeight) {
        // Same recipe, with the XDMCP start command, and a drop target that only reorders the
        // XDMCP definition list.
        XDMCPTreePresentation xp = mp.getXdmcpTreePresentation();
        XDMCPTreePopupFactory popupFactory = new XDMCPTreePopupFactory(xp, mp.isExecuteOnly());
        NodeRenderer.NodeRendererFactory factory = new NodeRenderer.NodeRendererFactory() {
            public NodeRenderer createTreeCellRenderer(Tree tree) {
                return new XDMCPConnectionNodeRenderer(tree);
            }
        };
        Tree tree = createTree(popupFactory, factory, xp.getStartCommand());
        TreeModelAdapter treeModel = TreeModelAdapter.create(xp.getTree(), ((NodeRenderer)tree.getCellRenderer()).getDependencies());
        TreeSelectionModel treeSelectionModel = new SingleTreeSelection(xp.getTree().getSelection());

        bindAndCalculateExcessHeight(tree, xp.getTree(), treeModel, treeSelectionModel,
                ((ObservableTree) xp.getTree().getValue()).getNodes().size(), excessHeight);

        // Allow XDMCP templates to be reordered within XDMCP tree.
        new DropTarget(tree, new MoveElementDropTarget(tree, xp.getXdmcpDefinitionList()));

        return createSectionBar(
                xp,
                xp,
                "NavigationP_CAPTION_XDMPConnectionListTitle",
                "XDMCPNavP_BTN_NewXDMCP",
                "XDMCPNavP_BTN_DeleteXDMCP",
                NavSectionType.XDMCP_CONNECTIONS,
                tree,
                mp.isExecuteOnly(),
                "XManager.Navigation.XDMCPConnections");

    }

    /**
     * Create section used to manage launch group profiles defined by user.
     * @param mp parent XManager presentation.
     * @return newly defined section.
     */
    public static SectionBar createLaunchGroupSection(XManagerFramePresentation<? extends XManagerModel> mp, MutableValue<Integer> excessHeight) {
        // Same recipe; only the drop target depends on the execute-only flag.
        LaunchGroupTreePresentation lp = mp.getLaunchGroupTreePresentation();
        LaunchGroupsTreePopupFactory popupFactory = new LaunchGroupsTreePopupFactory(lp, mp.isExecuteOnly());
        NodeRenderer.NodeRendererFactory factory = new NodeRenderer.NodeRendererFactory() {
            public NodeRenderer createTreeCellRenderer(Tree tree) {
                return new LaunchGroupNodeRenderer(tree);
            }
        };
        Tree tree = createTree(popupFactory, factory, lp.getStartCommand());
        TreeModelAdapter treeModel = TreeModelAdapter.create(lp.getTree(), ((NodeRenderer)tree.getCellRenderer()).getDependencies());
        TreeSelectionModel treeSelectionModel = new SingleTreeSelection(lp.getTree().getSelection());

        bindAndCalculateExcessHeight(tree, lp.getTree(), treeModel, treeSelectionModel,
                ((ObservableTree) lp.getTree().getValue()).getNodes().size(),excessHeight);

        // Allow LG templates to be reordered within launch group tree.
        if (mp.isExecuteOnly()) {
            new DropTarget(tree, new MoveElementDropTarget(tree, lp.getLaunchGroupDefinitionList()));
        } else {
            // Otherwise use the launch group tree drop target
            new DropTarget(tree, new LaunchGroupTreeDropTarget(tree, lp));
       }


        return createSectionBar(
                lp,
                lp,
                "NavigationP_CAPTION_LaunchGroupListTitle",
                "LaunchGroupNavP_BTN_NewLaunchGroup",
                "LaunchGroupNavP_BTN_DeleteLaunchGroup",
                NavSectionType.LAUNCH_GROUPS,
                tree,
                mp.isExecuteOnly(),
                "XManager.Navigation.LaunchGroups");

    }

    /**
     * Adds to excessHeight a share of the height that binding adds to the tree. With more than
     * five nodes, (nNodes-5)/nNodes of that growth plus the pre-binding height is added; with five
     * or fewer, nothing is added, which also keeps a zero count out of the divisor. Example: d1 =
     * 20, d2 = 220, nNodes = 10 gives 200*5/10 + 20 = 120. Each section adds to the same total.
     */
    private static void bindAndCalculateExcessHeight(Tree tree,
                                                     TreeComponent<?> treeComponent,
                                                     TreeModelAdapter treeModel,
                                                     TreeSelectionModel treeSelectionModel,
                                                     int nNodes,
                                                     final MutableValue<Integer> excessHeight) {
        // Measured before bind, because it is the baseline that d2 is compared against.
        Dimension d1 = tree.getPreferredSize();
        Bindings.bind(tree, treeComponent, treeModel, treeSelectionModel);

        // Calculate an appropriate empty space size that is based upon the
        // number of nodes currently loaded. The idea is to keep a small
        // content panel when only a few nodes are present however increase
        // the visual space when larger lists are defined.
        Dimension d2 = tree.getPreferredSize();
        if (nNodes > 5) {
            // The multiplication happens before the integer division, so truncation happens only
            // once.
            int excess = (d2.height - d1.height) * (nNodes-5) / nNodes + d1.height;
            excessHeight.setValue(excessHeight.getValue() + excess);
        }
    }

    /**
     * Class used to handle arbitrary objects dropped onto session tree.
     */
    protected static class SessionTreeDropTarget extends MoveElementDropTarget {
        /**
         * Kept for its user prompt manager, which is passed to every client or session start
         * below.
         */
        private final MySessionsTreePresentation sp;
        protected SessionTreeDropTarget(Tree targetTree, MySessionsTreePresentation sp) {
            super(targetTree, sp.getSessionDefinitionList());
            this.sp = sp;
        }

        @Override
        protected void move(Node srcNode, Node dstNode, int srcIndex, int dstIndex) {
            // Reordering happens only between two session template nodes; any other pair of nodes
            // is ignored.
            if (srcNode instanceof XSessionTemplateNode && dstNode instanceof XSessionTemplateNode) {
                super.move(srcNode, dstNode, srcIndex, dstIndex);
            }
        }

        @Override
        public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
            Node node = getNodeForPoint(dropTargetDragEvent.getLocation());
            Object incoming = getObjectForTransferable(dropTargetDragEvent.getTransferable());

            // Because && binds tighter than ||, a client template node is accepted as a copy over
            // any node, while an XDMCP template node is accepted only over a session template
            // node; everything else goes through the base class's reorder checks.
            if (incoming instanceof XClientTemplateNode || (incoming instanceof XDMCPTemplateNode) && node instanceof XSessionTemplateNode) {
                dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                super.dragOver(dropTargetDragEvent);
            }
        }

        @Override
        public void drop(DropTargetDropEvent dropTargetDropEvent) {
            // A client dropped on a session instance starts in that session by id, with 0 as the
            // second argument. Dropped on a session template, it starts with both definitions. An
            // XDMCP node acts only on a session template. A null template does nothing. Client or
            // XDMCP drops on other nodes end here without calling super.drop, so only other
            // objects get reordered.
            Node node = getNodeForPoint(dropTargetDropEvent.getLocation());
            Object incoming = getObjectForTransferable(dropTargetDropEvent.getTransferable());

            if (incoming instanceof XClientTemplateNode) {
                XClientTemplateNode clientTemplateNode = (XClientTemplateNode)incoming;
                // Start the dropped client in the session or with the session
                // definition under the drop point.
                if (node instanceof XSessionInstanceNode) {
                    XSessionInstanceNode sessionInstanceNode = (XSessionInstanceNode)node;
                    XSessionInstance session = sessionInstanceNode.getInstance();
                    // There's always an instance for this code path
                    assert session != null;
                    session.startClient(clientTemplateNode.getId(), 0, sp.getUserPromptManager());
                } else if (node instanceof XSessionTemplateNode) {
                    XSessionTemplateNode sessionTemplateNode = (XSessionTemplateNode)node;
                    XSessionTemplate template = sessionTemplateNode.getTemplate();
                    if (template != null) {
                        template.getXSessionActions().startClientWithSessionDefinition(
                                clientTemplateNode.getDefinition(),
                                sessionTemplateNode.getDefinition(),
                                sp.getUserPromptManager());
                    }
                }
            } else if (incoming instanceof XDMCPTemplateNode) {
                // Start an XDMCP session using the session definition under
                // the drop point.
                XDMCPTemplateNode xdmcpTemplateNode = (XDMCPTemplateNode)incoming;
                if (node instanceof XSessionTemplateNode) {
                    XSessionTemplateNode sessionTemplateNode = (XSessionTemplateNode)node;
                    XSessionTemplate template = sessionTemplateNode.getTemplate();
                    if (template != null) {
                        template.getXSessionActions().startXDMCPSessionWithSessionDefinition(
                                xdmcpTemplateNode.getId(),
                                sessionTemplateNode.getDefinition(),
                                sp.getUserPromptManager());
                    }

                }
            } else{
                super.drop(dropTargetDropEvent);
            }
        }

    }

    /**
     * The class has only static factory methods, so it cannot be instantiated.
     */
    private SectionFactory() {}
}
