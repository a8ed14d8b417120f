/*
 * Builds the editable form for one selected Launch Group definition. The form has a public flag, a
 * name field, an ordered list of launch item references with delete, move up and move down
 * commands, an auto-start flag, and a dialog for picking items from the master reference list.
 * Every component and command is created once in the constructor and follows whichever definition
 * the selectedLaunchGroup bean holds. Editing is tied to that definition's READONLY property being
 * false.
 */
package com.meldavex.rx.xmanager.present.launchgroup;

import com.meldavex.rx.bind.model.list.IndirectMutableList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.DialogComponent;
import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListDeleteCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.prefs.LaunchGroupPanePreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.present.command.BasicNamedDefinitionPresentation;
import com.meldavex.rx.xmanager.present.command.NamedDefinitionPresentation;
import com.meldavex.rx.xmanager.present.command.SelectAndFocusNameStrategy;
import com.meldavex.rx.xmanager.present.session.SelectLaunchItemsDialogComponent;
import com.meldavex.rx.xmanager.present.session.SelectLaunchItemsPresentation;

import java.util.UUID;

/**
 * This class construct the presentation layer representation of a Launch Group definition and provides access
 * to the presentation level components that display and receive user input.
 */
public class LaunchGroupDefinitionPresentation implements NamedDefinitionPresentation {
    private final Value<UUID> id;
    private final CheckComponent isPublic;
    private final TextField name;
    /**
     * Selection over the launch item reference list. Its selected index is passed to the delete
     * and move commands, so they work on the row chosen in launchItemList.
     */
    private final ListSelection<ModelReference<AbstractIdentifiableModel>> launchItemSelection;
    private final ListComponent<ModelReference<AbstractIdentifiableModel>> launchItemList;

    /**
     * Opening this dialog is the add action for references; see getAddClientRefCommand.
     */
    private final DialogComponent<SelectLaunchItemsPresentation> selectClientsDialog;
    private final Command<Void> deleteClientRefCommand;
    private final Command<Void> moveClientRefUpCommand;
    private final Command<Void> moveClientRefDownCommand;

    private final CheckComponent autoStartCheckBox;
    private final NamedDefinitionPresentation namedDefinitionPresentation;

    /**
     * Constructor.
     *
     * @param selectedLaunchGroup current selected Launch Group definition. Must not be null.
     * @param preferences characteristics of presented information. Must not be null.
     * @param launchDefinitionRefList master list of client and session references. Must not be null.
     * @param administrator the public flag is editable only when the current user is administrator.
     */
    public LaunchGroupDefinitionPresentation(final Bean<LaunchGroupDefinition> selectedLaunchGroup,
                                             final Bean<LaunchGroupPanePreferences> preferences,
                                             final IndirectObservableList<ModelReference<AbstractIdentifiableModel>>
                                                     launchDefinitionRefList,
                                             final Value<Boolean> administrator) {
        // Computed once and shared by every component and command below, so a READONLY definition
        // affects the whole form at once.
        Value<Boolean> editable = Expression.not(selectedLaunchGroup.getProperty(LaunchGroupDefinition.READONLY));
        Value<MutableList<ModelReference<AbstractIdentifiableModel>>> launchItemRefs =
                selectedLaunchGroup.getProperty(LaunchGroupDefinition.LAUNCH_ITEM_REFERENCE_LIST);

        // Indirect list over the selected definition's launch item references, edited by the selection dialog.
        MutableList<ModelReference<AbstractIdentifiableModel>> selectedLaunchItemRefList =
                IndirectMutableList.create(launchItemRefs);

        id = selectedLaunchGroup.getProperty(ClientDefinition.ID);
        // The public flag needs both an editable definition and an administrator, so a READONLY
        // definition keeps it disabled even for an administrator.
        isPublic = CheckComponent.create(selectedLaunchGroup.getMutableProperty(LaunchGroupDefinition.PUBLIC),
                Expression.and(editable, administrator));
        name = TextField.create(selectedLaunchGroup.getMutableProperty(LaunchGroupDefinition.NAME), editable);
        // The selection, the list component and the three list commands are all built on
        // launchItemRefs, so they work on one and the same reference list.
        launchItemSelection = BasicListSelection.create(launchItemRefs);
        launchItemList = ListComponent.create(launchItemSelection, editable);

        // The dialog gets the master list to choose from and the indirect list to write into,
        // along with the preferences and the editable flag.
        selectClientsDialog = new SelectLaunchItemsDialogComponent(launchDefinitionRefList, selectedLaunchItemRefList,
                preferences, editable);

        // Delete, move up and move down each take the reference list, the selected index of
        // launchItemSelection and the same editable flag as the components above.
        deleteClientRefCommand = new ListDeleteCommand(launchItemRefs, launchItemSelection.getSelectedIndex(),
                editable);
        moveClientRefUpCommand = new ListMoveUpCommand(launchItemRefs, launchItemSelection.getSelectedIndex(),
                editable);
        moveClientRefDownCommand = new ListMoveDownCommand(launchItemRefs, launchItemSelection.getSelectedIndex(),
                editable);

        autoStartCheckBox = CheckComponent.create(
                selectedLaunchGroup.getMutableProperty(LaunchGroupDefinition.AUTO_START), editable);

        // Wraps the name field so that getFocusNameStrategy can return a strategy bound to it.
        namedDefinitionPresentation = new BasicNamedDefinitionPresentation(name);
    }

    public CheckComponent getPublic() { return isPublic; }
    public TextField getName() { return name; }
    public ListComponent<ModelReference<AbstractIdentifiableModel>> getLaunchItemList() { return launchItemList; }
    public Command<Void> getDeleteClientRefCommand() { return deleteClientRefCommand; }
    public DialogComponent<SelectLaunchItemsPresentation> getSelectClientsDialog() {
        return selectClientsDialog;
    }
    /**
     * There is no separate add command. Adding references means opening the selection dialog, so
     * this returns the dialog's open command.
     */
    public Command<SelectLaunchItemsPresentation> getAddClientRefCommand() {
        return selectClientsDialog.getOpenCommand();
    }
    public Command<Void> getMoveClientRefUpCommand() { return moveClientRefUpCommand; }
    public Command<Void> getMoveClientRefDownCommand() { return moveClientRefDownCommand; }
    public CheckComponent getAutoStartCheckBox() { return autoStartCheckBox; }

    /**
     * Delegates to the wrapper built from the name field in the constructor.
     */
    @Override
    public SelectAndFocusNameStrategy getFocusNameStrategy() {
        return namedDefinitionPresentation.getFocusNameStrategy();
    }
}
