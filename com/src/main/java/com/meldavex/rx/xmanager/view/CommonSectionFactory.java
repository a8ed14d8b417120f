package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.tree.Tree;
import com.meldavex.rx.bind.view.tree.TreeDropTarget;
import com.meldavex.rx.bind.view.tree.TreePopupFactory;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.guiutils.components.SectionBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.HasDefinitionIdentifiableNode;
import com.meldavex.rx.xmanager.model.client.XClientTemplateNode;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplateNode;
import com.meldavex.rx.xmanager.model.prefs.NavSectionType;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.NamedReference;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplateNode;
import com.meldavex.rx.xmanager.present.launchgroup.LaunchGroupTreePresentation;
import com.meldavex.rx.xmanager.present.session.ISortCommand;
import com.meldavex.rx.xmanager.present.session.IStandardToolbarCommands;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

/**
 * The common section factory contains code and resources common to all section factories.
 */
public class CommonSectionFactory {
	/**
	 * Default resource bundle
	 */
	protected static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

	// --------------------------------------------------------------
	/**
	 * Constructs a tree with the specified popup and node renderers.
	 * @param popupFactory  the PopupFactory for the tree
	 * @param cellRendererFactory the renderer factory for the tree
	 * @return the Tree, never null
	 */
	protected static Tree createTree(TreePopupFactory popupFactory,
				  					 NodeRenderer.NodeRendererFactory cellRendererFactory) {
		Tree tree = new Tree();

		tree.setRootVisible(false);
		tree.setShowsRootHandles(false);
		// This leaves double clicks free for the start command that the three-argument createTree
		// attaches.
		tree.setToggleClickCount(Integer.MAX_VALUE);     // don't expand/collapse on double click
		tree.setPopupFactory(popupFactory);
		tree.setCellRenderer(cellRendererFactory.createTreeCellRenderer(tree));
		tree.setDragEnabled(true);
		tree.setTransferHandler(new MyTransferHandler());
		createAndRegisterDragGestureListener(tree);

		return tree;
	}

	/**
	 * Drags start from the tree's current selection rather than the node under the gesture. Only
	 * copy gestures are recognized, and each tree gets its own drag source.
	 */
	private static void createAndRegisterDragGestureListener(final Tree tree) {
		final DragSource ds = new DragSource();

		// no-op drag source listener
		DragSourceListener dsl = new DragSourceAdapter() {
		};
		DragGestureListener dgl = new DragGestureListener() {
			public void dragGestureRecognized(DragGestureEvent dge) {
				 // A null path or a path count of 1 or less starts no drag.
				 TreePath path = tree.getSelectionPath();
				if ((path != null) &&(path.getPathCount()>1)) {
					//selection paths were used here for simplicity
					//A selection is only valid if it has atleast two
					//path components.  Using a tree actually makes it easier
					//to drag objects.  Trees have, by convention, a root node that
					//is invisible.  By not allowing one to select the root, you ensure
					//that every path has at least two components.
					MyTransferable t = new MyTransferable(path.getLastPathComponent());
					//MyTransferable is an implementation of Transferable
					try { ds.startDrag(dge, null, t, dsl);
						} catch (InvalidDnDOperationException e) {e.printStackTrace();}
				}
			}
		};
		ds.createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY, dgl);
	}

	// --------------------------------------------------------------
	/**
	 * Constructs a tree with the specified popup and node renderers.
	 * @param popupFactory  the PopupFactory for the tree
	 * @param cellRendererFactory the renderer factory for the tree
	 * @param startOnCommand the command executed on a double click, if enabled
	 * @return the Tree, never null
	 */
	protected static Tree createTree(TreePopupFactory popupFactory,
				  					 NodeRenderer.NodeRendererFactory cellRendererFactory,
				  					 Command startOnCommand) {
		// Builds on the two-argument tree, so it keeps the hidden root, drag support and renderer
		// set up there.
		Tree result = createTree(popupFactory, cellRendererFactory);

		 result.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Only exactly two clicks count; a third click in the same sequence reports 3
					// and is ignored. While the command is disabled, a double click does nothing.
					if (e.getClickCount() == 2) {	// handle double clicks
						e.consume();
						if (startOnCommand.isEnabled()) {
			                startOnCommand.execute();
			            }
					}
				}
			}
		);

		return result;
	}

	/**
	 * Builds the bar heading a navigator section. The toolbar holds, in order, new, delete, move
	 * up, move down and sort. executeOnly drops new and delete along with their shortcuts, and a
	 * null sortCommand drops sort. titleString and the two action strings are resource keys, and
	 * tooltipString is a help key.
	 */
	protected static SectionBar createSectionBar(IStandardToolbarCommands standardCommands,
												 @Nullable ISortCommand sortCommand,
												 String titleString,
												 String newResourceString,
												 String deleteResourceString,
												 NavSectionType navSectionType,
												 JComponent component,
												 boolean executeOnly,
												 String tooltipString) {
		// create commands
		Action newAction =
			new LocalizedCommandAction(standardCommands.getNewCommand(),
										resources, newResourceString,
										XManagerIcons.newMiniIcons);
		Action deleteAction =
			new LocalizedCommandAction(standardCommands.getDeleteCommand(),
										resources,	deleteResourceString,
										XManagerIcons.deleteMiniIcons);
		Action moveUpAction =
			new LocalizedCommandAction(standardCommands.getUpCommand(),
			                           resources, "M_COMMAND_UniversalMoveUp",
			                           XManagerIcons.moveUpMiniIcons);
		Action moveDownAction =
			new LocalizedCommandAction(standardCommands.getDownCommand(),
			                           resources,
			                           "M_COMMAND_UniversalMoveDown",
				  XManagerIcons.moveDownMiniIcons);
		Action sortAction;

		JToolBar tools;

		if (sortCommand != null) {
			sortAction = new LocalizedCommandAction(sortCommand.getSortCommand(), resources, "M_COMMAND_UniversalSort",
				XManagerIcons.sortMiniIcons);

			if (executeOnly) {
				tools = new MiniToolBar(moveUpAction, moveDownAction, sortAction);
			} else {
				tools = new MiniToolBar(newAction, deleteAction, moveUpAction, moveDownAction, sortAction);
			}

		} else if (executeOnly) {
			tools = new MiniToolBar(moveUpAction, moveDownAction);
		} else {
			tools = new MiniToolBar(newAction, deleteAction, moveUpAction, moveDownAction);
		}

		// A title key absent from the bundle throws MissingResourceException here.
		String title = resources.getString(titleString);

		SectionBar sectionBar = new NavSectionBar(navSectionType, title, component);
		sectionBar.setToolBar(tools);

		// Ctrl+= and Ctrl+- mirror the new and delete buttons, so they exist only when those
		// buttons do.
		if (!executeOnly) {
			sectionBar.registerKeyboardAction(newAction,
								KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
			sectionBar.registerKeyboardAction(deleteAction,
								KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));
		}

		// The reordering shortcuts are registered in every mode; sort has no shortcut.
		sectionBar.registerKeyboardAction(moveUpAction,
							KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK));
		sectionBar.registerKeyboardAction(moveDownAction,
							KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK));

		HelpTipManager.getInstance().setComponentHelpKey(sectionBar, tooltipString);
		return sectionBar;
	}
	///////////////////////////////////////////////////////////////////////////

	// --------------------------------------------------------------
	/**
	 * <i><b>Drop target class providing element-move capabilities</b></i>
	 */
	public static class MoveElementDropTarget extends TreeDropTarget {
		///////////////////////////////////////////////////////////////////////////
		// Life Cycle
		///////////////////////////////////////////////////////////////////////////

		/**
		 * Constructor for the target class.  The tree is the tree and the OrderableList is the list
		 * containing the objects of the tree.
		 *
		 * @param targetTree The tree
		 * @param list The list
		 */
		public MoveElementDropTarget(Tree targetTree, Value<? extends OrderableList> list) {
			// The list is held as a Value and read at each drop, so moves act on whatever list the
			// Value holds at that time.
			super(targetTree);

			this.list = list;
		}
		///////////////////////////////////////////////////////////////////////////

		// --------------------------------------------------------------
		// Overrides TreeDropTarget
		@Override
		protected void move(Node srcNode, Node dstNode, int srcIndex, int dstIndex) {
			// Only the indices are used and the nodes are ignored, so the tree's child order must
			// match the list order for the move to land on the right element.
			list.getValue().move(srcIndex, dstIndex);
		}
		///////////////////////////////////////////////////////////////////////////

		private final Value<? extends OrderableList> list;
	}

	/**
	 * <i><b>DropTarget class for a tree in a LaunchGroupTreePresentation</b></i>
	 */
	protected static class LaunchGroupTreeDropTarget extends MoveElementDropTarget {
		///////////////////////////////////////////////////////////////////////////
		// Life Cycle
		///////////////////////////////////////////////////////////////////////////

		public LaunchGroupTreeDropTarget(Tree targetTree, LaunchGroupTreePresentation presentation) {
			// Reordering within the tree acts on the presentation's launch group definition list.
			super(targetTree, presentation.getLaunchGroupDefinitionList());
			this.presentation = presentation;
		}
		///////////////////////////////////////////////////////////////////////////

		// ----------------------------------------------------------------------
		/**
		 * On drag over
		 *
		 * @param e DropTargetDragEvent
		 */
		@Override
		public void dragOver(DropTargetDragEvent e) {
			Node targetNode = getNodeForPoint(e.getLocation());
			Object object = getObjectForTransferable(e.getTransferable());

			// A client or XDMCP template dragged over a launch group is accepted as a copy;
			// anything else falls back to the reorder handling of the base target.
			if ((object instanceof XClientTemplateNode || object instanceof XDMCPTemplateNode) && targetNode instanceof LaunchGroupTemplateNode) {
				e.acceptDrag(DnDConstants.ACTION_COPY);
			} else {
				super.dragOver(e);
			}
		}
		///////////////////////////////////////////////////////////////////////

		// --------------------------------------------------------------
		/**
		 * On moving (drop)
		 *
		 * @param dropEvent DropTargetDropEvent
		 */
		@Override
		public void drop(DropTargetDropEvent dropEvent) {
			Node targetNode = getNodeForPoint(dropEvent.getLocation());
			Object object = getObjectForTransferable(dropEvent.getTransferable());

			if (object instanceof XClientTemplateNode || object instanceof XDMCPTemplateNode) {
				HasDefinitionIdentifiableNode templateNode = (HasDefinitionIdentifiableNode)object;
				if (targetNode instanceof LaunchGroupTemplateNode) {
					LaunchGroupTemplateNode targetLg = (LaunchGroupTemplateNode)targetNode;
					AbstractIdentifiableModel ti = templateNode.getDefinition();
					// The launch group receives a named reference to the template's definition,
					// not the template node itself.
					ModelReference<AbstractIdentifiableModel> tit =
						new NamedReference<AbstractIdentifiableModel>(ti);
					targetLg.getDefinition().getLaunchItemReferenceList().add(tit);
					// The selection then moves to the group that received the item.
					presentation.getSelection().setNode(targetLg);
				}
			} else {
				super.drop(dropEvent);
			}
		}
		///////////////////////////////////////////////////////////////////////

		private final LaunchGroupTreePresentation presentation;
		///////////////////////////////////////////////////////////////////////

	}

}
