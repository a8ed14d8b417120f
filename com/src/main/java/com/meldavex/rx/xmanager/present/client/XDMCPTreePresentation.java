/*
 * Builds the XDMCP template tree and its toolbar commands from the connections and templates
 * models. The tree, the selection and every command are driven by one tree selection. Each command
 * reads that selection either directly or through selectedXDMCPIndex. A listener keeps that index
 * equal to the position of the selected template's definition in the definition list, and the move
 * up, move down and sort commands act on the list at that index. Clone and new are also turned off
 * in rweb mode. The other commands depend on the enabled flag and on their own selection checks.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.map.MutableMap;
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
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.factory.XDMCPDefinitionFactory;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XSessionTask;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPConnectionsModel;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplateNode;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTemplatesModel;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPTree;
import com.meldavex.rx.xmanager.present.command.CloneGenericDefinitionAndSelectNameCommand;
import com.meldavex.rx.xmanager.present.command.NewGenericDefinitionAndSelectNameCommand;
import com.meldavex.rx.xmanager.present.session.ISortCommand;
import com.meldavex.rx.xmanager.present.session.IStandardToolbarCommands;
import com.meldavex.rx.xmanager.present.shortcut.ShortcutFactory;
import com.meldavex.rx.xmanager.present.xdmcp.XDMCPDefinitionPresentation;
import com.meldavex.rx.xmanager.present.xdmcp.command.CreateXDMCPShortcutCommand;
import com.meldavex.rx.xmanager.present.xdmcp.command.DeleteXDMCPCommand;
import com.meldavex.rx.xmanager.present.xdmcp.command.StartXDMCPTemplateNodeCommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

public class XDMCPTreePresentation implements IStandardToolbarCommands, ISortCommand {
	private final TreeComponent<IdentifiableNode> tree;
	private final TreeSelection<IdentifiableNode> selection;
	/**
	 * Position of the selected template's definition within xdmcpDefinitionList, or -1 when
	 * nothing usable is selected; the up, down and sort commands share it.
	 */
	private final MutableValue<Integer> selectedXDMCPIndex;
	private final Value<MutableList<XDMCPDefinition>> xdmcpDefinitionList;

	private final Command<XDMCPTemplateNode> cloneCommand;
	private final Command<XDMCPTemplateNode> newCommand;
	private final Command<Void> deleteCommand;
	private final Command<Void> upCommand;
	private final Command<Void> downCommand;
	private final Command<Void> sortCommand;
	private final Command<XSessionTask> startCommand;
	private final Command<Void> createShortcutCommand;

	public XDMCPTreePresentation(
			ApplicationType applicationType,
			Bean<XDMCPConnectionsModel> xdmcpConnectionsModel,
			Bean<XDMCPTemplatesModel> templatesModel,
			Value<Boolean> enabled,
			UserPromptManager userPromptManager,
			ShortcutFactory shortcutFactory,
			XDMCPDefinitionPresentation xdmcpDefinitionPresentation)
	{
		Bean<XDMCPTree> xdmcpTree = BeanHolder.create(XDMCPTree.class, templatesModel.getProperty(XDMCPTemplatesModel.XDMCP_TREE));
		this.selection = TreeSelection.create(xdmcpTree);
		// Starts at -1 until the sync at the end of the constructor runs.
		this.selectedXDMCPIndex = ValueHolder.create(-1);
		this.tree = TreeComponent.create(xdmcpTree, selection, enabled);

		// The tree root is given to the clone and new commands.
		Value<IdentifiableNode> rootNode = Expression.cast(IdentifiableNode.class, xdmcpTree.getProperty(ObservableTree.ROOT));
		// Wraps the selection's node holder so commands can both read and set the selected node.
		MutableBean<IdentifiableNode> selectedNode = MutableBeanHolder.create(IdentifiableNode.class, selection.getNodeHolder());

		// Follows the DEFINITION property of the selected node seen as an XDMCPTemplateNode; only
		// the shortcut command reads it.
		Bean<XDMCPDefinition> definition = BeanHolder.create(XDMCPDefinition.class, Expression.castBean(XDMCPTemplateNode.class,
				selectedNode).getBeanProperty(XDMCPTemplateNode.DEFINITION));

		Value<XDMCPDefinitionFactory> factory =
				xdmcpConnectionsModel.getProperty(XDMCPConnectionsModel.XDMCP_DEFINITION_FACTORY);
		Value<MutableMap<UUID, XDMCPDefinition>> xdmcpDefinitions =
				xdmcpConnectionsModel.getProperty(XDMCPConnectionsModel.XDMCP_DEFINITIONS);
		// The application type fixes rweb mode, so this condition is a constant that keeps clone
		// and new disabled in rweb mode.
		Value<Boolean> notRwebMode = Expression.not(Expression.constant(applicationType.isRwebMode()));
		this.xdmcpDefinitionList =
				xdmcpConnectionsModel.getProperty(XDMCPConnectionsModel.XDMCP_DEFINITION_LIST);

		this.cloneCommand =
				new CloneGenericDefinitionAndSelectNameCommand<XDMCPDefinition, XDMCPTemplateNode>(
						factory, xdmcpDefinitions, rootNode, selectedNode, Expression.and(enabled, notRwebMode), xdmcpDefinitionPresentation);


		this.newCommand =
				new NewGenericDefinitionAndSelectNameCommand<XDMCPDefinition, XDMCPTemplateNode>(
						factory, xdmcpDefinitions, rootNode, selectedNode, Expression.and(enabled, notRwebMode), xdmcpDefinitionPresentation);

		this.deleteCommand =
				new DeleteXDMCPCommand(selectedNode, enabled);
		this.upCommand =
				new ListMoveUpCommand(xdmcpDefinitionList, selectedXDMCPIndex, enabled);
		this.downCommand =
				new ListMoveDownCommand(xdmcpDefinitionList, selectedXDMCPIndex, enabled);
		this.sortCommand =
				new SortCommand(xdmcpDefinitionList, selectedXDMCPIndex, enabled);
		this.startCommand =
				new StartXDMCPTemplateNodeCommand(MutableBeanHolder.create(IdentifiableNode.class, selection.getNodeHolder()), userPromptManager, enabled);
		this.createShortcutCommand =
				new CreateXDMCPShortcutCommand(definition, shortcutFactory, enabled);

		// The index is recomputed on each selection change; a change to the definition list alone
		// does not recompute it.
		selection.getNodeHolder().addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				setSelectedXDMCPIndex(evt.getNewValue());
			}
		});
		// Syncs once with whatever is already selected; the listener handles the changes that come
		// later.
		setSelectedXDMCPIndex(selection.getNodeHolder().getValue());
	}

	/**
	 * Maps a selected node to its definition's place in the list. For example, a template whose
	 * definition is third in the list gives 2. A non-template node, null, or a null list gives -1.
	 */
	private void setSelectedXDMCPIndex(Object value) {
		if (value != null && value instanceof XDMCPTemplateNode) {
			MutableList<XDMCPDefinition> list = xdmcpDefinitionList.getValue();
			selectedXDMCPIndex.setValue(list == null ? -1 : list.indexOf(((XDMCPTemplateNode) value).getDefinition()));
		} else {
			selectedXDMCPIndex.setValue(-1);
		}
	}

	public Value<MutableList<XDMCPDefinition>> getXdmcpDefinitionList() {
		return xdmcpDefinitionList;
	}

	public TreeComponent<IdentifiableNode> getTree() {
		return tree;
	}

	public TreeSelection<IdentifiableNode> getSelection() {
		return selection;
	}

	public Command<XDMCPTemplateNode> getCloneCommand() {
		return cloneCommand;
	}

	@Override
	public Command<XDMCPTemplateNode> getNewCommand() {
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

	public Command<XSessionTask> getStartCommand() {
		return startCommand;
	}

	public Command<Void> getCreateShortcutCommand() {
		return createShortcutCommand;
	}
}
