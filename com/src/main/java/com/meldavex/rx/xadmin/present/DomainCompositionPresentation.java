/*
 * Builds the bound controls for a domain's makeup: load-balancing strategy, FIPS flag, the ordered
 * node list, the selected node's definition and the PKI settings. One selection over an orderable
 * view of the node list drives the list control, the move-up and move-down commands, the delete
 * command and the node definition editor, so all of them act on the same selected node. Deleting
 * asks for confirmation, moves the selection to a neighbouring node, and then marks the node's
 * definition deleted rather than removing the node from the list.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectOrderableList;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.Strategy;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.domain.ConfirmNodeDeletionMsg;
import com.meldavex.rx.xadmin.model.DomainDefinition;
import com.meldavex.rx.xadmin.model.Node;
import com.meldavex.rx.xadmin.model.NodeInstance;
import com.meldavex.rx.xadmin.model.NodesModel;
import com.meldavex.rx.xadmin.model.XAdminDomainModel;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHostsModel;
import com.meldavex.rx.xmanager.present.hostkey.PkiConfigurationPresentation;

public class DomainCompositionPresentation {

	private final ComboComponent<Strategy> loadBalancingCombo;
	private final CheckComponent fipsCheckBox;
	private final ListComponent<Node> nodeList;
	private final Command<Void> deleteNodeCommand;
	private final Command<Void> upNodeCommand;
	private final Command<Void> downNodeCommand;
	private final NodeDefinitionPresentation nodeDefinitionPresentation;
	private final PkiConfigurationPresentation pkiConfigurationPresentation;
	
	public DomainCompositionPresentation(UserPromptManager userPromptManager, Bean<XAdminDomainModel> domainModel,
	                                     Value<Boolean> enabled) {
		Bean<DomainDefinition> domainDefinition = domainModel.getBeanProperty(XAdminDomainModel.DOMAIN_DEFINITION);
		// The combo offers every Strategy constant, in declaration order, for the domain's loading
		// scheme.
		loadBalancingCombo = ComboComponent.create(domainDefinition.getMutableProperty(DomainDefinition.LOADING_SCHEME),
		                                           Strategy.values(), enabled);
		fipsCheckBox = CheckComponent.create(domainDefinition.getMutableProperty(DomainDefinition.FIPS), enabled);

		Bean<NodesModel> nodesModel = domainModel.getBeanProperty(XAdminDomainModel.NODES_MODEL);
		// An orderable view of the model's node list, so the move commands can reorder nodes
		// through the selected index.
		OrderableList<Node> nodes = IndirectOrderableList.create(nodesModel.getProperty(NodesModel.NODE_LIST));
		ListSelection<Node> nodeSelection = BasicListSelection.create(nodes, true);
		Bean<Node> selectedNode = BeanHolder.create(Node.class, nodeSelection.getSelectedElement());
		MutableValue<Integer> selectedNodeIndex = nodeSelection.getSelectedIndex();
		nodeList = ListComponent.create(nodeSelection, enabled);
		deleteNodeCommand = new DeleteNodeCommand(userPromptManager, nodes, selectedNode, selectedNodeIndex, enabled);
		upNodeCommand = new ListMoveUpCommand(nodes, selectedNodeIndex, enabled);
		downNodeCommand = new ListMoveDownCommand(nodes, selectedNodeIndex, enabled);

		// The definition editor follows the selected node and is disabled when no node is
		// selected.
		nodeDefinitionPresentation =
			new NodeDefinitionPresentation(selectedNode.getBeanProperty(Node.DEFINITION),
			                               Expression.and(enabled, Expression.isNotNull(selectedNode)));
		Bean<TrustedHostsModel> trustedHosts = domainModel.getBeanProperty(XAdminDomainModel.TRUSTED_HOSTS);
		// The same enabled value is passed for both enabling parameters of the PKI presentation.
		pkiConfigurationPresentation =
			new PkiConfigurationPresentation(userPromptManager, domainDefinition.getBeanProperty(DomainDefinition.PKI_SETTINGS),
			                                 trustedHosts, enabled, enabled);
	}
	
	public ComboComponent<Strategy> getLoadBalancingCombo() { return loadBalancingCombo; }
	public CheckComponent getFipsCheckBox() { return fipsCheckBox; }
	public ListComponent<Node> getNodeList() { return nodeList; }
	public Command<Void> getDeleteNodeCommand() { return deleteNodeCommand; }
	public Command<Void> getUpNodeCommand() { return upNodeCommand; }
	public Command<Void> getDownNodeCommand() { return downNodeCommand; }
	public NodeDefinitionPresentation getNodeDefinitionPresentation() { return nodeDefinitionPresentation; }
	public PkiConfigurationPresentation getPkiConfigurationPresentation() { return pkiConfigurationPresentation; }
	
	/**
	 * Marks the selected node's definition as deleted after the user confirms.
	 */
	private static class DeleteNodeCommand extends AbstractVoidCommand {
		private final UserPrompter prompter;
		private final ObservableList<Node> list;
		private final MutableValue<Integer> selectedIndex;
		
		private DeleteNodeCommand(UserPrompter prompter, ObservableList<Node> list, Bean<Node> selectedItem,
		                          MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
			// Allowed only for a selected node whose instance has no sessions and no connectors.
			super(Expression.and(enabled, Expression.isNotNull(selectedItem),
			                     Expression.isEmptyList(selectedItem.getProperty(Node.INSTANCE, NodeInstance.SESSIONS)),
								 Expression.isEmptyList(selectedItem.getProperty(Node.INSTANCE, NodeInstance.CONNECTORS))));
			
			this.prompter = prompter;
			this.list = list;
			this.selectedIndex = selectedIndex;
		}
		
		@Override
		public void executeImpl() {
			RXMsg msg = new ConfirmNodeDeletionMsg();
			MessagePrompt prompt = new MessagePrompt(msg, MessagePrompt.Type.WARN, MessagePrompt.Choice.YES_NO);
			
			// Only an explicit YES acts; any other result leaves the list and selection untouched.
			if (prompter.prompt(prompt) == PromptResult.YES) {
				// The index is saved before the selection moves, so list.get below still fetches
				// the node that was selected.
				int index = selectedIndex.getValue();
				// Picks the next node if one follows, otherwise the previous one: with 3 nodes,
				// index 1 gives 2 (2 > 1), and index 2 gives 1; with a single node at index 0 the
				// new value is -1.
				selectedIndex.setValue(list.size() - 1 > index ? index + 1 : index - 1);
				Node node = list.get(index);
				// The node stays in the list; only its definition's deleted flag is set.
				node.getDefinition().setDeleted(true);
			}
		}
	}
}
