/*
 * Presents the client template tree held by the templates model, together with the commands that
 * act on it. The tree and its selection are built over the model's client tree, and most commands
 * work directly from the selected node. Move up, move down and sort instead act on the clients
 * model's definition list, using an index that a selection listener keeps in step with the
 * selected template node. The class also implements definition removal by looking up template
 * nodes by name and marking their definitions deleted.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.BeanFilter;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.FilteredBeanList;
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
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.client.ClientsModel;
import com.meldavex.rx.xmanager.model.client.XClientTemplateNode;
import com.meldavex.rx.xmanager.model.client.XClientTemplatesModel;
import com.meldavex.rx.xmanager.model.client.XClientTree;
import com.meldavex.rx.xmanager.model.factory.ClientDefinitionFactory;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.present.IDefinitionRemover;
import com.meldavex.rx.xmanager.present.client.command.CreateClientShortcutCommand;
import com.meldavex.rx.xmanager.present.client.command.DeleteClientCommand2;
import com.meldavex.rx.xmanager.present.client.command.StartClientTemplateNodeCommand;
import com.meldavex.rx.xmanager.present.client.command.StartOnCommand;
import com.meldavex.rx.xmanager.present.command.CloneGenericDefinitionAndSelectNameCommand;
import com.meldavex.rx.xmanager.present.command.NewGenericDefinitionAndSelectNameCommand;
import com.meldavex.rx.xmanager.present.session.ISortCommand;
import com.meldavex.rx.xmanager.present.session.IStandardToolbarCommands;
import com.meldavex.rx.xmanager.present.shortcut.ShortcutFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Provides a presentation for {@link com.meldavex.rx.xmanager.model.client.ClientsModel} root type.
 */
public class ClientTreePresentation implements IStandardToolbarCommands, ISortCommand, IDefinitionRemover
{
    private final TreeComponent<IdentifiableNode> tree;

    private final TreeSelection<IdentifiableNode> selection;

    /**
     * An index into clientDefinitionList for the definition of the selected template node. It is
     * -1 when no template node is selected or the list is null, and it is shared by the up, down
     * and sort commands.
     */
    private final MutableValue<Integer> selectedClientIndex;
    /**
     * Read once from the clients model in the constructor; the same Value backs the move and sort
     * commands and is returned by its getter.
     */
    @NotNull
    private final Value<MutableList<ClientDefinition>> clientDefinitionList;

    private final Command<XClientTemplateNode> cloneCommand;
    private final Command<XClientTemplateNode> newCommand;
    private final Command<Void> deleteCommand;
    private final Command<Void> upCommand;
    private final Command<Void> downCommand;
    private final Command<Void> sortCommand;
    private final StartOnCommand startOnCommand;
    private final Command<Void> createShortcutCommand;

    public ClientTreePresentation(
            Bean<ClientsModel> clientsModel,
            Bean<XClientTemplatesModel> templatesModel,
            ObservableList<XSessionInstance> sessionInstanceList,
            Value<Boolean> enabled,
            UserPromptManager userPromptManager,
            ShortcutFactory shortcutFactory,
            ClientDefinitionPresentation clientDefinitionPresentation)
    {
        // The tree model comes from the templates model's CLIENT_TREE property, and the tree
        // component and its selection are both built over it.
        Bean<XClientTree> treeModel = BeanHolder.create(XClientTree.class,
                templatesModel.getProperty(XClientTemplatesModel.CLIENT_TREE));

        selection = TreeSelection.create(treeModel);
        // Starts at -1 and is set for the first time at the end of the constructor, once the
        // listener is in place.
        selectedClientIndex = ValueHolder.create(-1);
        tree = TreeComponent.create(treeModel, selection, enabled);

        // The selected node is cast to a template node so that its DEFINITION property can feed
        // the shortcut command.
        Bean<XClientTemplateNode> templateNode = BeanHolder.create(XClientTemplateNode.class,
                Expression.cast(XClientTemplateNode.class, selection.getNodeHolder()));
        Bean<ClientDefinition> definition = templateNode.getBeanProperty(XClientTemplateNode.DEFINITION);
        Value<ClientDefinitionFactory> factory = clientsModel.getProperty(ClientsModel.CLIENT_DEFINITION_FACTORY);
        Value<MutableMap<UUID, ClientDefinition>> clientDefinitions = clientsModel.getProperty(ClientsModel.CLIENT_DEFINITIONS);
        // The root is read from the tree model once, at construction, and is not looked up again.
        Value<IdentifiableNode> rootNode = ImmutableValue.create(treeModel.getValue().getRoot());
        MutableBean<IdentifiableNode> selectedNode = MutableBeanHolder.create(IdentifiableNode.class, selection.getNodeHolder());

        // Only sessions accepted by RunningSessionFilter, those running or resetting, are offered
        // to the start command.
        ObservableList<XSessionInstance> runningSessionList =
                FilteredBeanList.create(sessionInstanceList, new RunningSessionFilter());

        clientDefinitionList = clientsModel.getProperty(ClientsModel.CLIENT_DEFINITION_LIST);

        // The clone and new commands share the factory, the definitions map, the root, the
        // selected node and the definition presentation. They differ only in whether the selected
        // node is cloned or a new definition is made.
        cloneCommand = new CloneGenericDefinitionAndSelectNameCommand<>(
                factory,
                clientDefinitions,
                rootNode,
                selectedNode,
                enabled,
                clientDefinitionPresentation);
        newCommand = new NewGenericDefinitionAndSelectNameCommand<>(
                factory,
                clientDefinitions,
                rootNode,
                selectedNode,
                enabled,
                clientDefinitionPresentation);
        deleteCommand = new DeleteClientCommand2(selectedNode, enabled);
        // Up, down and sort receive the flat definition list and the synced index rather than the
        // tree selection, so they stay correct only while setSelectedClientIndex keeps the index
        // current.
        upCommand = new ListMoveUpCommand(clientDefinitionList, selectedClientIndex, enabled);
        downCommand = new ListMoveDownCommand(clientDefinitionList, selectedClientIndex, enabled);
        sortCommand = new SortCommand(clientDefinitionList, selectedClientIndex, enabled);

        // Gets its own mutable bean holder over the same selection node holder used for
        // selectedNode.
        startOnCommand = new StartClientTemplateNodeCommand(runningSessionList,
                MutableBeanHolder.create(IdentifiableNode.class, selection.getNodeHolder()), userPromptManager, enabled);
        createShortcutCommand = new CreateClientShortcutCommand(definition, shortcutFactory, enabled);

        // Keeps selectedClientIndex in step with every later selection change.
        selection.getNodeHolder().addValueChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                setSelectedClientIndex(evt.getNewValue());
            }
        });
        // The listener only reacts to changes, so the current selection is applied once by hand to
        // set the starting index.
        setSelectedClientIndex(selection.getNodeHolder().getValue());
    }

    /**
     * Sets the index to the list's indexOf for the node's definition when the value is a template
     * node and the list exists. For example, a node whose definition is third in the list gives 2.
     * Any other node, a null value or a null list gives -1.
     */
    private void setSelectedClientIndex(Object value)
    {
        if(value != null && value instanceof XClientTemplateNode)
        {
            MutableList<ClientDefinition> list = clientDefinitionList.getValue();
            selectedClientIndex.setValue(list == null ? -1 : list.indexOf(((XClientTemplateNode)value).getDefinition()));
        }
        else
        {
            selectedClientIndex.setValue(-1);
        }
    }

    /**
     * Filter accepting session instances that are running or resetting.
     */
    public static class RunningSessionFilter implements BeanFilter<XSessionInstance>
    {
        /**
         * The state property is declared as the only dependency of accept, matching the single
         * property that accept reads.
         */
        private static final List<PropertyPath> PROPERTIES =
                Collections.unmodifiableList(Arrays.asList(PropertyPath.property(XSessionInstance.STATE)));

        @Override
        public List<PropertyPath> getDependencies()
        {
            return PROPERTIES;
        }

        @Override
        public boolean accept(XSessionInstance value)
        {
            final SessionState state = value.getState();
            return state == SessionState.RUNNING || state == SessionState.RESETTING;
        }
    }

    /**
     * Returns null, not an empty list, when the tree, the names, the tree value or its node set is
     * missing or empty. Otherwise it returns the template nodes whose name is in definitionNames.
     * For example, names ["a"] over nodes named "a", "b" and null yields just the "a" node, and no
     * match yields an empty list.
     */
    @Override
    public List<Object> getDefinitionsToRemove(List<String> definitionNames)
    {
        if (tree == null || definitionNames == null || definitionNames.size() < 1)
            return null;

        ObservableTree<?> root = tree.getValue();
        if (root == null)
            return null;

        ObservableSet<?> nodes = root.getNodes();
        if (nodes == null || nodes.isEmpty())
            return null;

        List<Object> nodesToDelete = new ArrayList<>();
        for (Object obj : nodes)
        {
            // Nodes that are not template nodes are skipped, as are template nodes without a name.
            if (obj instanceof XClientTemplateNode)
            {
                XClientTemplateNode node = (XClientTemplateNode)obj;
                String name = node.getName();
                if (name != null && definitionNames.contains(name))
                    nodesToDelete.add(node);
            }
        }
        return nodesToDelete;
    }

    /**
     * Meant for the list from getDefinitionsToRemove. Instead of taking nodes out of the tree, it
     * sets the deleted flag on each template node's definition. Entries that are not template
     * nodes are ignored, and a null or empty list does nothing.
     */
    @Override
    public void removeDefinitions(List<Object> definitionsToRemove)
    {
        if (definitionsToRemove == null || definitionsToRemove.size() < 1)
            return;

        for (Object obj : definitionsToRemove)
        {
            if (obj instanceof XClientTemplateNode)
            {
                XClientTemplateNode node = (XClientTemplateNode)obj;
                node.getDefinition().setDeleted(true);
            }
        }
    }

    /**
     * @return the ClientDefinition list Value hooked up to the client tree and
     * is used to track updates on the list of client templates
     * used by the move up/down and sort buttons
     **/
    @NotNull
    public Value<MutableList<ClientDefinition>> getClientDefinitionList()
    {
        return clientDefinitionList;
    }
    
    /**
     * Client tree item component.
     */
    public TreeComponent<IdentifiableNode> getTree()
    {
        return tree;
    }

    /**
     * Client tree selection.
     */
    public TreeSelection<IdentifiableNode> getSelection()
    {
        return selection;
    }

    /**
     * Clone selected tree node command.
     */
    public Command<XClientTemplateNode> getCloneCommand()
    {
        return cloneCommand;
    }

    /**
     * Create new tree node command.
     */
    @Override
    public Command<XClientTemplateNode> getNewCommand()
    {
        return newCommand;
    }

    /**
     * Delete selected tree node command.
     */
    @Override
    public Command<Void> getDeleteCommand()
    {
        return deleteCommand;
    }

    @Override
    public Command<Void> getUpCommand()
    {
        // Moves the selected definition one place up in clientDefinitionList, using
        // selectedClientIndex as its position.
        return upCommand;
    }

    @Override
    public Command<Void> getDownCommand()
    {
        // Moves the selected definition one place down in clientDefinitionList, using
        // selectedClientIndex as its position.
        return downCommand;
    }

    /**
     * Sort tree nodes command.
     */
    @Override
    public Command<Void> getSortCommand()
    {
        return sortCommand;
    }

    /**
     * Start selected client tree node command.
     */
    public StartOnCommand getStartOnCommand()
    {
        // Offers only the running or resetting sessions from the filtered list built in the
        // constructor.
        return startOnCommand;
    }

    /**
     * Create shortcut for the selected tree node command.
     */
    public Command<Void> getCreateShortcutCommand()
    {
        return createShortcutCommand;
    }
}
