/*
 * Builds the presentation for a tree of session templates and their running instances. It derives
 * a tree selection from the model's session tree. It wraps the selected node as
 * template-definition and instance beans and hands these to commands that the view reads through
 * getters. A selection listener keeps an integer index into the template node list in step with
 * the selected node, so move up, move down and sort act on the template that owns the selection.
 * Clone, new and delete are also disabled when the application type is in rweb mode. Definitions
 * are removed by name in two calls: getDefinitionsToRemove collects the matching template nodes,
 * and removeDefinitions marks their definitions deleted.
 */
package com.meldavex.rx.xmanager.present.session;

import static com.meldavex.rx.bind.presentation.expression.Expression.and;
import static com.meldavex.rx.bind.presentation.expression.Expression.castBean;
import static com.meldavex.rx.bind.presentation.expression.Expression.constant;
import static com.meldavex.rx.bind.presentation.expression.Expression.equal;
import static com.meldavex.rx.bind.presentation.expression.Expression.not;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableSuperList;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.tree.ObservableTree;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.SortCommand;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.tree.TreeComponent;
import com.meldavex.rx.bind.presentation.tree.TreeSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.factory.ModelFactory;
import com.meldavex.rx.xmanager.model.factory.SessionDefinitionFactory;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.MySessionsModel2;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.session.SessionStatus;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.model.session.XSessionInstanceNode;
import com.meldavex.rx.xmanager.model.session.XSessionTemplate;
import com.meldavex.rx.xmanager.model.session.XSessionTemplateNode;
import com.meldavex.rx.xmanager.model.session.XSessionTree;
import com.meldavex.rx.xmanager.present.IDefinitionRemover;
import com.meldavex.rx.xmanager.present.command.CloneGenericDefinitionAndSelectNameCommand;
import com.meldavex.rx.xmanager.present.command.NamedDefinitionPresentation;
import com.meldavex.rx.xmanager.present.command.NewGenericDefinitionAndSelectNameCommand;
import com.meldavex.rx.xmanager.present.session.command.CreateSessionShortcutCommand;
import com.meldavex.rx.xmanager.present.session.command.DeleteMySessionCommand;
import com.meldavex.rx.xmanager.present.session.command.GrabSessionFocusCommand;
import com.meldavex.rx.xmanager.present.session.command.JoinSessionCommand;
import com.meldavex.rx.xmanager.present.session.command.LeaveSessionCommand;
import com.meldavex.rx.xmanager.present.session.command.LogSessionStateCommand;
import com.meldavex.rx.xmanager.present.session.command.ResetSessionCommand;
import com.meldavex.rx.xmanager.present.session.command.StartSessionTemplateNodeCommand;
import com.meldavex.rx.xmanager.present.session.command.StopSessionCommand;
import com.meldavex.rx.xmanager.present.shortcut.ShortcutFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * All fields are fixed in the constructor; only the value inside selectedSessionIndex changes
 * afterwards, on each selection event.
 */
public class MySessionsTreePresentation implements IStandardToolbarCommands, ISortCommand, IDefinitionRemover {
	
	
	////////////////////
	// Model fields
	
	private final ApplicationType applicationType;
	private final TreeComponent<IdentifiableNode> tree;
	private final TreeSelection<IdentifiableNode> selection;
	/**
	 * Index of the selected template within sessionDefinitionList, or -1 when nothing is selected,
	 * the selection maps to no template node, or the list is absent; up, down and sort all read
	 * it.
	 */
	private final MutableValue<Integer> selectedSessionIndex;
	/**
	 * Template nodes of the model's session tree; up and down reorder this list, and
	 * setSelectedSessionIndex searches it.
	 */
	private final Value<MirroredOrderableSuperList<XSessionTemplate, XSessionTemplateNode>> sessionDefinitionList;
	
	/**
	 * Clone and new produce the template node they create.
	 */
	private final Command<XSessionTemplateNode> cloneCommand;
	private final Command<XSessionTemplateNode> newCommand;
	private final Command<Void> deleteCommand;
	private final Command<Void> upCommand;
	private final Command<Void> downCommand;
	private final Command<Void> sortCommand;
	/**
	 * Lifecycle commands that produce background tasks; start is built on the selected node, and
	 * the others on the selected instance.
	 */
	private final Command<BackgroundTask<Void>> startCommand;
	private final Command<BackgroundTask<Void>> stopCommand;
	private final Command<BackgroundTask<Void>> joinCommand;
	private final Command<BackgroundTask<Void>> leaveCommand;
	private final Command<BackgroundTask<Void>> resetCommand;
	private final Command<BackgroundTask<Void>> grabFocusCommand;
	private final Command<BackgroundTask<Void>> logStateCommand;
	private final Command<Void> createShortcutCommand;
	private final UserPromptManager userPromptManager;


	////////////////////
	// Constructors
	
	public MySessionsTreePresentation(ApplicationType applicationType, Bean<MySessionsModel2> mySessionsModel,
			UserPromptManager userPromptManager, ShortcutFactory shortcutFactory, Value<Boolean> enabled, SimpleSessionDefinitionPresentation sessionDefinitionPresentation,
			TaskExecutors executors) {

		// The model's session tree property is wrapped as a bean so that the selection, the tree
		// component and the root node can all be derived from it.
		Bean<XSessionTree> sessionTree = BeanHolder.create(XSessionTree.class, mySessionsModel.getProperty(MySessionsModel2.SESSION_TREE));;
		
		this.applicationType = applicationType;
		this.userPromptManager = userPromptManager;
		
		// Selection
		selection = TreeSelection.create(sessionTree);
		// Starts at -1 until the listener or the initial call at the end of the constructor sets
		// it.
		selectedSessionIndex = ValueHolder.create(-1);

		// Tree
		tree = TreeComponent.create(sessionTree, selection, enabled);
		
		// Selected model values
		final Value<IdentifiableNode> rootNode = Expression.cast(IdentifiableNode.class, sessionTree.getProperty(ObservableTree.ROOT));
		// Mutable view of the selected node, shared by clone, new, delete and start; clone and new
		// also receive the root node.
		final MutableBean<IdentifiableNode> selectedNode = MutableBeanHolder.create(IdentifiableNode.class, selection.getNodeHolder());
		// Each of these two beans goes through castBean of the selected node to one node type: the
		// shortcut command reads a template node's definition, and the lifecycle commands read an
		// instance node's instance.
		final Bean<SessionDefinition> selectedDefinition = BeanHolder.create(SessionDefinition.class, castBean(XSessionTemplateNode.class, selectedNode).getBeanProperty(XSessionTemplateNode.DEFINITION));
		final Bean<XSessionInstance> selectedInstance = BeanHolder.create(XSessionInstance.class, castBean(XSessionInstanceNode.class, selectedNode).getBeanProperty(XSessionInstanceNode.INSTANCE));
		
		// Values
		sessionDefinitionList = mySessionsModel.getProperty(MySessionsModel2.SESSION_TREE, XSessionTree.SESSION_TEMPLATE_NODE_LIST);
		// Sort is given the model's flat definition list, while up and down get the template node
		// list; all three share selectedSessionIndex.
		Value<MutableList<SessionDefinition>> simpleDefinitionList = mySessionsModel.getProperty(MySessionsModel2.SESSION_DEFINITION_LIST);
		Value<SessionDefinitionFactory> sessionFactory = mySessionsModel.getProperty(MySessionsModel2.SESSION_DEFINITION_FACTORY);
		Value<MutableMap<UUID,SessionDefinition>> sessionDefinitions = mySessionsModel.getProperty(MySessionsModel2.SESSION_DEFINITION_MAP);
		// The rweb flag is read once here, so it stays fixed for this presentation's lifetime;
		// combined with enabled, it gates clone, new and delete.
		Value<Boolean> notRwebMode = not(constant(applicationType.isRwebMode()));
		
		// Define the commands.
		cloneCommand = new CloneSessionCommand(sessionFactory, sessionDefinitions, rootNode, selectedNode, and(enabled, notRwebMode), sessionDefinitionPresentation, executors);
		newCommand = new NewSessionCommand(sessionFactory, sessionDefinitions, rootNode, selectedNode, and(enabled, notRwebMode), sessionDefinitionPresentation, executors);
		deleteCommand = new DeleteMySessionCommand(selectedNode, and(enabled, notRwebMode));
		upCommand = new ListMoveUpCommand(sessionDefinitionList, selectedSessionIndex, enabled);
		downCommand = new ListMoveDownCommand(sessionDefinitionList, selectedSessionIndex, enabled);
		sortCommand = new SortCommand(simpleDefinitionList, selectedSessionIndex, enabled);
		startCommand = new StartSessionTemplateNodeCommand(selectedNode, userPromptManager, enabled);
		stopCommand = StopSessionCommand.createForXManager(selectedInstance, enabled);
		// Join is built with the flag true here, whereas the shared-sessions view passes false.
		joinCommand = new JoinSessionCommand(selectedInstance, true, enabled);
		// Leave needs enabled, and also needs the selected instance's status to refer to a
		// definition whose persistence type is not NONE.
		Value<Boolean> leaveEnabled = and(enabled, not(equal(selectedInstance.getProperty(XSessionInstance.STATUS, SessionStatus.SESSION_DEFINITION, SessionDefinition.SESSION_PERSISTENCE),
						constant(SessionPersistenceType.NONE))));
		leaveCommand = new LeaveSessionCommand(selectedInstance, leaveEnabled);
		resetCommand = new ResetSessionCommand(selectedInstance, enabled);
		grabFocusCommand = new GrabSessionFocusCommand(selectedInstance, enabled);
		logStateCommand = new LogSessionStateCommand(selectedInstance, enabled);
		createShortcutCommand = new CreateSessionShortcutCommand(selectedDefinition, shortcutFactory, enabled);
		
		// Keep the selected index in sync with the tree selection so the up and down commands follow it.
		selection.getNodeHolder().addValueChangeListener(new PropertyChangeListener() {
			
			@Override
			public  void propertyChange(PropertyChangeEvent evt) {
				// Every change of the selected node recomputes the index from the event's new
				// value.
				setSelectedSessionIndex(evt.getNewValue());
			}
		});
		
		// Initial sync, because the listener only reacts to later changes; without it, a selection
		// that exists at construction would leave the index at -1.
		setSelectedSessionIndex(selection.getNodeHolder().getValue());
	}
	
	/**
	 * Sets the selectedSessionIndex from the selected node.
	 * @param newValue the object representing the new selected node 
	 * */
	private void setSelectedSessionIndex(Object newValue) {
		// Example: selecting an instance node whose parent is the third template in the list gives
		// 2, and selecting that template directly also gives 2; clearing the selection gives -1.
		Object value = newValue;
		if (value !=null){
			// An instance node is replaced by its parent; if that parent is not a template node,
			// control falls through to -1.
			if (value instanceof XSessionInstanceNode) {
				XSessionInstanceNode node = (XSessionInstanceNode)value;
				value = node.getParent();
			}
			if (value instanceof XSessionTemplateNode) {
				MirroredOrderableSuperList<XSessionTemplate, XSessionTemplateNode> list = sessionDefinitionList.getValue();
				// A missing list yields -1 instead of searching.
				selectedSessionIndex.setValue(list==null ? -1 : list.indexOf(value));
				return;
			}
		}
		selectedSessionIndex.setValue(-1);
		return;
	}
	
	@Override
	public List<Object> getDefinitionsToRemove(List<String> definitionNames) {
		// Returns null when the tree, the name list or the root is missing, when the name list is
		// empty, or when the tree has no nodes. Otherwise it returns a list, possibly empty, of
		// template nodes whose non-null name appears in definitionNames.
		if (tree!=null && definitionNames!=null && definitionNames.size() >= 1) {
			ObservableTree<?> root = tree.getValue();
			if (root==null)
				return null;
			
			// Scans every node of the tree; instance nodes are skipped by the type check, and
			// several templates sharing one name are all collected.
			ObservableSet<?> nodes = root.getNodes();
			if (nodes!=null && !nodes.isEmpty()) {
				List<Object> nodesToDelete = new ArrayList<Object>();
				for (Iterator<?> iterator = nodes.iterator(); iterator.hasNext();) {
					Object obj = iterator.next();
					if (obj instanceof XSessionTemplateNode) {
						XSessionTemplateNode node = (XSessionTemplateNode)obj;
						String name = node.getName();
						if (name!=null && definitionNames.contains(name)) {
							nodesToDelete.add(node);
						}
					}
				}
				return nodesToDelete;
			}
		}
		return null;
	}
	
	@Override
	public void removeDefinitions(List<Object> definitionsToRemove) {
		// Null or empty input does nothing.
		if (definitionsToRemove==null || definitionsToRemove.size() < 1)
			return;
		
		for (Iterator<Object> iterator = definitionsToRemove.iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			// Entries that are not template nodes are ignored, so a list built by
			// getDefinitionsToRemove passes through unchanged.
			if (obj instanceof XSessionTemplateNode) {
				XSessionTemplateNode node =  (XSessionTemplateNode)obj;
				// The definition is flagged deleted; the node is not taken out of any list in this
				// method.
				node.getDefinition().setDeleted(true);
			}
		}
	}
	
	public Value<MirroredOrderableSuperList<XSessionTemplate, XSessionTemplateNode>> getSessionDefinitionList () {
		return sessionDefinitionList;
	}
	
	
	////////////////////
	// Getters
	
	public ApplicationType getApplicationType() {
		return applicationType;
	}
	
	public TreeComponent<IdentifiableNode> getTree() {
		return tree;
	}
	
	public TreeSelection<IdentifiableNode> getSelection() {
		return selection;
	}
	
	public Command<XSessionTemplateNode> getCloneCommand() {
		return cloneCommand;
	}
	
	@Override
	public Command<XSessionTemplateNode> getNewCommand() {
		return newCommand;
	}

	@Override
	public Command<Void> getDeleteCommand() {
		return deleteCommand;
	}

	@Override
	public Command<Void> getUpCommand() {
		return upCommand;
	}

	@Override
	public Command<Void> getDownCommand() {
		return downCommand;
	}

	@Override
	public Command<Void> getSortCommand() {
		return sortCommand;
	}

	public Command<BackgroundTask<Void>> getStartCommand() {
		return startCommand;
	}
	
	public Command<BackgroundTask<Void>> getStopCommand() {
		return stopCommand;
	}
	
	public Command<BackgroundTask<Void>> getJoinCommand() {
		return joinCommand;
	}
	
	public Command<BackgroundTask<Void>> getLeaveCommand() {
		return leaveCommand;
	}

	public Command<BackgroundTask<Void>> getResetCommand() {
		return resetCommand;
	}
	
	public Command<BackgroundTask<Void>> getGrabFocusCommand() {
		return grabFocusCommand;
	}

	public Command<BackgroundTask<Void>> getLogStateCommand() {
		return logStateCommand;
	}
	
	public Command<Void> getCreateShortcutCommand() {
		return createShortcutCommand;
	}
	public UserPromptManager getUserPromptManager(){
		return userPromptManager;
	}
	
	/**
	 * Clone command that, after the superclass creates the copy, calls waitForIdle on the
	 * foreground executor before returning the new template node, so the caller gets the node only
	 * once that call returns.
	 */
	private static class CloneSessionCommand extends CloneGenericDefinitionAndSelectNameCommand<SessionDefinition,XSessionTemplateNode> {
		private final TaskExecutors executors;
		
		private CloneSessionCommand(Value<? extends ModelFactory<SessionDefinition>> factory, Value<? extends MutableMap<UUID,SessionDefinition>> definitions, Value<IdentifiableNode> rootNode, MutableValue<IdentifiableNode> selectedNode,
				Value<Boolean> enabled, NamedDefinitionPresentation namedDefinitionPresentation, TaskExecutors executors) {
			super(factory, definitions, rootNode, selectedNode, enabled, namedDefinitionPresentation);
			this.executors = executors;
		}
		
		@Override
		protected XSessionTemplateNode executeImpl() {
			XSessionTemplateNode result = super.executeImpl();
			// Runs on whatever thread executes the command, blocking it until waitForIdle returns.
			executors.getForegroundExecutor().waitForIdle();
			return result;
		}
	}
	
	/**
	 * Same pattern as the clone command, applied to creating a new definition: it returns only
	 * after the foreground executor's waitForIdle call completes.
	 */
	private static class NewSessionCommand extends NewGenericDefinitionAndSelectNameCommand<SessionDefinition,XSessionTemplateNode> {
		private final TaskExecutors executors;
		
		private NewSessionCommand(Value<? extends ModelFactory<SessionDefinition>> factory, Value<? extends MutableMap<UUID,SessionDefinition>> definitions, Value<IdentifiableNode> rootNode, MutableValue<IdentifiableNode> selectedNode,
				Value<Boolean> enabled, NamedDefinitionPresentation namedDefinitionPresentation, TaskExecutors executors) {
			super (factory, definitions, rootNode, selectedNode, enabled, namedDefinitionPresentation);
			this.executors = executors;
		}
		
		@Override
		protected XSessionTemplateNode executeImpl() {
			XSessionTemplateNode result =  super.executeImpl();
			executors.getForegroundExecutor().waitForIdle();
			return result;
		}
	}
}
