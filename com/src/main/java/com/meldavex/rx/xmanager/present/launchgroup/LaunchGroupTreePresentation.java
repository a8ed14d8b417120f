/*
 * Builds the Launch Group tree pane: a tree component over the templates model's Launch Group
 * tree, its node selection, and the commands for new, clone, delete, move up, move down, sort,
 * start and create shortcut. The tree-level commands read the selected node directly. Move and
 * sort work on the flat definition list from the Launch Groups model, so they need a list index
 * instead. A listener on the selection's node holder turns each selected node into that index in
 * selectedLaunchGroupIndex, which the three list commands share. The tree and every command
 * receive isSessionTaskIdle as their enabling value.
 */
package com.meldavex.rx.xmanager.present.launchgroup;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.map.MutableMap;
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
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xmanager.model.factory.ModelFactory;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplateNode;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTemplatesModel;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupTree;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupsModel;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XSessionTask;
import com.meldavex.rx.xmanager.present.command.CloneGenericDefinitionAndSelectNameCommand;
import com.meldavex.rx.xmanager.present.command.NewGenericDefinitionAndSelectNameCommand;
import com.meldavex.rx.xmanager.present.launchgroup.command.CreateLaunchGroupShortcutCommand;
import com.meldavex.rx.xmanager.present.launchgroup.command.DeleteLaunchGroupCommand;
import com.meldavex.rx.xmanager.present.launchgroup.command.StartLaunchGroupTemplateNodeCommand;
import com.meldavex.rx.xmanager.present.session.ISortCommand;
import com.meldavex.rx.xmanager.present.session.IStandardToolbarCommands;
import com.meldavex.rx.xmanager.present.shortcut.ShortcutFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

/**
 * Presentation of the Launch Group tree, its selection and the commands that
 * act on the selected Launch Group.
 */
public class LaunchGroupTreePresentation implements IStandardToolbarCommands, ISortCommand {
    private final TreeComponent<IdentifiableNode> tree;
    private final TreeSelection<IdentifiableNode> selection;
    /**
     * Index of the selected node's definition in launchGroupDefinitionList. It is -1 when the node
     * is not a template node, when the list is null, or when indexOf yields -1. It starts at -1.
     */
    private final MutableValue<Integer> selectedLaunchGroupIndex;
    /**
     * Flat definition list on which the move up, move down and sort commands are built, separate
     * from the tree structure.
     */
    private final Value<MutableList<LaunchGroupDefinition>> launchGroupDefinitionList;

    private final Command<LaunchGroupTemplateNode> cloneCommand;
    private final Command<LaunchGroupTemplateNode> newCommand;
    private final Command<Void> deleteCommand;
    private final Command<Void> upCommand;
    private final Command<Void> downCommand;
    private final Command<Void> sortCommand;
    private final Command<XSessionTask> startCommand;
    private final Command<Void> createShortcutCommand;

    /**
     * Constructor.
     *
     * @param launchGroupsModelBean master list of all Launch Group definitions.
     *                              Must not be null.
     * @param templatesModel top-level model that refers to the list of templates
     *                       that are used as the contents of this pane. Must
     *                       not be null.
     * @param isSessionTaskIdle enables the tree and its commands.
     *                          Must not be null.
     * @param userPromptManager Handler containing a reference to a user prompt
     *                          manager. Must not be null.
     * @param shortcutFactory Handler containing a reference to a shortcut factory.
     * @param defaultDefinitionPresentation default Launch Group definition presentation.
     */
    public LaunchGroupTreePresentation(
            final Bean<LaunchGroupsModel> launchGroupsModelBean,
            final Bean<LaunchGroupTemplatesModel> templatesModel,
            final Value<Boolean> isSessionTaskIdle,
            final UserPromptManager userPromptManager,
            final ShortcutFactory shortcutFactory,
            final LaunchGroupDefinitionPresentation defaultDefinitionPresentation) {

        // The tree comes from the templates model's LAUNCH_GROUP_TREE property. The selection and
        // the tree component share this bean.
        Bean<LaunchGroupTree> treeModel = BeanHolder.create(LaunchGroupTree.class,
                templatesModel.getProperty(LaunchGroupTemplatesModel.LAUNCH_GROUP_TREE));
        selection = TreeSelection.create(treeModel);
        selectedLaunchGroupIndex = ValueHolder.create(-1);
        tree = TreeComponent.create(treeModel, selection, isSessionTaskIdle);

        // Casts the selected node to a template node so that the definition of a selected Launch
        // Group can be read. This bean feeds only the shortcut command.
        Bean<LaunchGroupTemplateNode> selectedLaunchGroupDefinitionItem = BeanHolder.create(LaunchGroupTemplateNode.class,
                Expression.cast(LaunchGroupTemplateNode.class, selection.getNodeHolder()));
        Bean<LaunchGroupDefinition> selectedLaunchGroupDefinition =
                selectedLaunchGroupDefinitionItem.getBeanProperty(LaunchGroupTemplateNode.DEFINITION);

        Value<ModelFactory<LaunchGroupDefinition>> launchGroupDefinitionFactory =
                launchGroupsModelBean.getProperty(LaunchGroupsModel.LAUNCH_GROUP_DEFINITION_FACTORY);
        Value<MutableMap<UUID, LaunchGroupDefinition>> launchGroupDefinitions =
                launchGroupsModelBean.getProperty(LaunchGroupsModel.LAUNCH_GROUP_DEFINITIONS);
        // The root is taken once, while the constructor runs, so treeModel must already hold a
        // tree here or getRoot fails with a NullPointerException. The new and clone commands
        // receive this root node.
        Value<IdentifiableNode> baseNode = ImmutableValue.create(treeModel.getValue().getRoot());
        // Writable view of the selected node, shared by the clone, new and delete commands.
        MutableBean<IdentifiableNode> selectedNode = MutableBeanHolder.create(IdentifiableNode.class, 
                selection.getNodeHolder());
        launchGroupDefinitionList = launchGroupsModelBean.getProperty(LaunchGroupsModel.LAUNCH_GROUP_DEFINITION_LIST);
        // New and clone both get the definition factory, the definitions map keyed by UUID, the
        // root node, the selected node, the idle flag and the default definition presentation.
        cloneCommand = new CloneGenericDefinitionAndSelectNameCommand<>(
                launchGroupDefinitionFactory, launchGroupDefinitions, baseNode, selectedNode, isSessionTaskIdle,
                defaultDefinitionPresentation);
        newCommand = new NewGenericDefinitionAndSelectNameCommand<>(
                launchGroupDefinitionFactory, launchGroupDefinitions, baseNode, selectedNode, isSessionTaskIdle,
                defaultDefinitionPresentation);

        deleteCommand = new DeleteLaunchGroupCommand(selectedNode, isSessionTaskIdle);

        // Move up, move down and sort all use selectedLaunchGroupIndex. The listener below keeps
        // that index in step with the tree selection, so these commands act on the definition of
        // the selected tree node.
        upCommand = new ListMoveUpCommand(launchGroupDefinitionList, selectedLaunchGroupIndex, isSessionTaskIdle);
        downCommand = new ListMoveDownCommand(launchGroupDefinitionList, selectedLaunchGroupIndex, isSessionTaskIdle);
        sortCommand = new SortCommand(launchGroupDefinitionList, selectedLaunchGroupIndex, isSessionTaskIdle);
        // Start gets its own MutableBeanHolder over the same node holder rather than the shared
        // selectedNode.
        startCommand = new StartLaunchGroupTemplateNodeCommand(
                MutableBeanHolder.create(IdentifiableNode.class, selection.getNodeHolder()), userPromptManager,
                isSessionTaskIdle);
        createShortcutCommand = new CreateLaunchGroupShortcutCommand(selectedLaunchGroupDefinition, shortcutFactory,
                isSessionTaskIdle);

        // Each change of the selected node recomputes the list index from the event's new value.
        selection.getNodeHolder().addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                setSelectedLaunchGroupIndex(evt.getNewValue());
            }
        });

        // The listener reacts only to later changes, so the index is computed once here for any
        // node already selected. Without this call the index would stay at -1 until the selection
        // changes.
        setSelectedLaunchGroupIndex(selection.getNodeHolder().getValue());
    }

    /**
     * Maps a node to its definition's list index. Example: with the list holding A, B and C and
     * the template node for B selected, the index becomes 1. Selecting the root or any other
     * non-template node gives -1, and so does a null list.
     */
    private void setSelectedLaunchGroupIndex(final Object value) {
        if (value == null || !(value instanceof LaunchGroupTemplateNode)) {
            selectedLaunchGroupIndex.setValue(-1);
        } else {
            // The list is read on each call, so the index always uses the list value current at
            // selection time rather than one captured at construction.
            MutableList<LaunchGroupDefinition> list = launchGroupDefinitionList.getValue();
            selectedLaunchGroupIndex.setValue((list == null ? -1
                    : list.indexOf((((LaunchGroupTemplateNode) value).getDefinition()))));
        }
    }

    public Value<MutableList<LaunchGroupDefinition>> getLaunchGroupDefinitionList() { return launchGroupDefinitionList; }
    public TreeComponent<IdentifiableNode> getTree() { return tree; }
    public TreeSelection<IdentifiableNode> getSelection() { return selection; }
    public Command<LaunchGroupTemplateNode> getCloneCommand() { return cloneCommand; }
    @Override public Command<LaunchGroupTemplateNode> getNewCommand() { return newCommand; }
    @Override public Command<Void> getDeleteCommand() { return deleteCommand; }
    @Override public Command<Void> getUpCommand() { return upCommand; }
    @Override public Command<Void> getDownCommand() { return downCommand; }
    @Override public Command<Void> getSortCommand() { return sortCommand; }
    /**
     * Start and create shortcut are exposed in addition to the standard toolbar commands.
     */
    public Command<XSessionTask> getStartCommand() { return startCommand; }
    public Command<Void> getCreateShortcutCommand() { return createShortcutCommand; }
}
