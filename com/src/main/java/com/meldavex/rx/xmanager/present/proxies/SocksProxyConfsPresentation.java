/*
 * Drives the SOCKS proxy list dialog: a table of definitions with a shared selection, move up and
 * down, delete, and three ways to open the edit dialog. The list comes from the model's
 * `SOCKS_PROXY_LIST` property, and one `selectedIndex` value is shared by the selection, the
 * delete command and the move commands. All edit paths go through `definitionForEdit`, the bean
 * the edit dialog binds its fields to. A caller must place the target definition in
 * `definitionForEdit` before running the edit dialog's open command, then read `isCanceled()` on
 * the returned presentation. The three paths differ in whether they edit a clone, a new default,
 * or an item already added to the list.
 */
package com.meldavex.rx.xmanager.present.proxies;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.bind.presentation.BeanListTrashCommand;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.factory.SocksProxyDefinitionFactory;
import com.meldavex.rx.xmanager.model.prefs.SocksProxyPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyConfsModel;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.present.session.IStandardToolbarCommands;

public class SocksProxyConfsPresentation extends AbstractDialogPresentation implements IStandardToolbarCommands {

    private final Bean<SocksProxyPreferences> preferences;
    private final TableComponent<SocksProxyDefinition> socksProxiesTable;
    private final ListSelection<SocksProxyDefinition> selection;
    /**
     * Shared with `editDialog`; whatever definition is stored here is what the edit form's fields
     * read and write.
     */
    private final MutableBeanHolder<SocksProxyDefinition> definitionForEdit;
    private final SocksProxyPresentation selectionPresentation;
    private final EditSocksProxyDialogComponent editDialog;
    private final Bean<SocksProxyConfsModel> socksProxyModel;
    private final Command<Void> deleteCommand;
    private final Command<Void> upCommand;
    private final Command<Void> downCommand;
    private final Command<Void> closeCommand;
    private final Command<EditSocksProxyPresentation> createCommand;
    private final Command<EditSocksProxyPresentation> editCommand;
    private final Command<EditSocksProxyPresentation> newCommand;

    public SocksProxyConfsPresentation(TaskExecutors executors, Command<Void> closeCommand, Bean<SocksProxyConfsModel> socksProxyModel, Bean<SocksProxyPreferences> preferences, Value<ModelReference<SocksProxyDefinition>> selectedProxy, Value<Boolean> enabled) {
        super(new UserPromptManagerImpl(executors));


        Value<MutableList<SocksProxyDefinition>> socksProxyList = socksProxyModel.getProperty(SocksProxyConfsModel.SOCKS_PROXY_LIST);
        // Seeded from `selectedProxy` by matching ids, or -1 when there is no match; the table,
        // delete and move commands all track this one value.
        MutableValue<Integer> selectedIndex = ValueHolder.create(findSelectedIndex(socksProxyList, selectedProxy));
        this.preferences = preferences;
        this.closeCommand = closeCommand;
        this.socksProxyModel = socksProxyModel;

        this.selection = BasicListSelection.create(socksProxyList, selectedIndex, true);
        this.socksProxiesTable = TableComponent.create(SocksProxyDefinition.class, new PropertyColumn[]{
                PropertyColumn.create(SocksProxyDefinition.SOCKS_HOST, false),
                PropertyColumn.create(SocksProxyDefinition.SOCKS_PORT, false),
                PropertyColumn.create(SocksProxyDefinition.SOCKS_USER, false),
                PropertyColumn.create(SocksProxyDefinition.SOCKS_TYPE, false)
        }, selection, enabled);


        // Follows the current selection, so `EditCommand` and the delete command always act on the
        // highlighted row.
        MutableBean<SocksProxyDefinition> selectedItem = MutableBeanHolder.create(SocksProxyDefinition.class, selection);
        this.definitionForEdit = MutableBeanHolder.create(SocksProxyDefinition.class);
        // The model bean is passed in so the edit dialog is disabled whenever the model is null.
        this.editDialog = new EditSocksProxyDialogComponent(definitionForEdit, executors, socksProxyModel, enabled, preferences);
        this.deleteCommand = BeanListTrashCommand.create(socksProxyList, selectedItem, selectedIndex, enabled);
        this.upCommand = new ListMoveUpCommand(socksProxyList, selectedIndex, enabled);
        this.downCommand = new ListMoveDownCommand(socksProxyList, selectedIndex, enabled);
        this.createCommand = new CreateCommand(enabled);
        this.editCommand = new EditCommand(selectedItem, enabled);
        this.newCommand = new NewCommand(editDialog, enabled);

        // A second read-only view of the selected row, with field components bound to the selected
        // definition and gated by `enabled`.
        this.selectionPresentation = new SocksProxyPresentation(BeanHolder.create(SocksProxyDefinition.class, selection), enabled);
    }

    /**
     * Returns the position of the first definition whose id equals the reference's id. For
     * example, ids [a, b, c] with a reference to b give 1. A null list, a null reference, a
     * reference with no value, or no match all give -1. It reads only its arguments, so it is safe
     * to call from the constructor before any fields are assigned.
     */
    private int findSelectedIndex(Value<MutableList<SocksProxyDefinition>> socksProxyList, Value<ModelReference<SocksProxyDefinition>> selectedProxy) {
        MutableList<SocksProxyDefinition> socksList = socksProxyList.getValue();
        if (socksList != null && selectedProxy != null && selectedProxy.getValue() != null) {
            for (int i = 0; i < socksList.size(); i++) {
                if (socksList.get(i).getId().equals(selectedProxy.getValue().getId()))
                    return i;
            }
        }
        return -1;


    }

    public Bean<SocksProxyPreferences> getPreferences() {
        return preferences;
    }

    /**
     * Returns the selection's index value, which table or dialog code can read or set to move the
     * selection.
     */
    public MutableValue<Integer> getSelectionIndex() {
        return selection.getSelectedIndex();
    }


    public Command<?> getNewCommand() {
        return newCommand;
    }

    public Command<EditSocksProxyPresentation> getCreateCommand() {
        return createCommand;
    }

    public Command<EditSocksProxyPresentation> getEditCommand() {
        return editCommand;
    }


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

    public EditSocksProxyDialogComponent getEditDialog() {
        return editDialog;
    }

    public ListSelection<SocksProxyDefinition> getSelection() {
        return selection;
    }

    public SocksProxyPresentation getSelectionPresentation() {
        return selectionPresentation;
    }

    /**
     * Returns the list the selection is built over, which is the model's proxy list.
     */
    public ObservableList<SocksProxyDefinition> getList() {
        return selection.getList();
    }

    public TableComponent<SocksProxyDefinition> getSocksProxiesTable() {
        return socksProxiesTable;
    }

    public Command<?> getCloseCommand() {
        return closeCommand;
    }

    /**
     * Reads the list from the model at call time, appends `conf`, then selects it so the table
     * highlights the new row.
     */
    public void addSocksProxyDefinition(SocksProxyDefinition conf) {
        MutableList<SocksProxyDefinition> socksProxyList = socksProxyModel.getProperty
                (SocksProxyConfsModel.SOCKS_PROXY_LIST).getValue();
        socksProxyList.add(conf);
        selection.setValue(conf);
    }

    /**
     * Edits a clone of the selected definition, so canceling leaves the original untouched.
     * Enabled only when a row is selected and that row is not marked read-only.
     */
    private class EditCommand extends AbstractResultCommand<EditSocksProxyPresentation> {
        protected EditCommand(Bean<SocksProxyDefinition> selectedItem, Value<Boolean> enabled) {
            super(Expression.and(enabled, Expression.isNotNull(selectedItem), Expression.not(selectedItem.getProperty(AbstractIdentifiableModel.READONLY))));
        }

        @Override
        protected EditSocksProxyPresentation executeImpl() {
            SocksProxyDefinitionFactory factory = socksProxyModel.getValue().getSocksProxyConfFactory();
            SocksProxyDefinition conf = selection.getValue();
            // The dialog's fields write into this clone, not into `conf`.
            SocksProxyDefinition clone = factory.clone(conf);
            definitionForEdit.setValue(clone);
            EditSocksProxyPresentation result = getEditDialog().getOpenCommand().execute();
            // On OK, only host, port, user and type are copied from the form's field values back
            // onto the original `conf`.
            if (!result.isCanceled()) {
                conf.setSocksHost(result.getHost().getValue());
                conf.setSocksPort(result.getPort().getValue());
                conf.setSocksUser(result.getUserName().getValue());
                conf.setSocksType(result.getProxyTypeCombo().getValue());
            }
            return result;
        }
    }

    /**
     * Opens the edit dialog on a new default definition that is not yet in the list. The edit form
     * writes directly into `conf`, and `conf` is appended and selected only if OK is pressed.
     */
    private class CreateCommand extends AbstractResultCommand<EditSocksProxyPresentation> {
        protected CreateCommand(Value<Boolean> enabled) {
            super(enabled);
        }

        @Override
        protected EditSocksProxyPresentation executeImpl() {
            SocksProxyDefinitionFactory factory = socksProxyModel.getValue().getSocksProxyConfFactory();
            SocksProxyDefinition conf = factory.createDefault();
            definitionForEdit.setValue(conf);
            EditSocksProxyPresentation result = getEditDialog().getOpenCommand().execute();
            if (!result.isCanceled()) {
                addSocksProxyDefinition(conf);
            }
            return result;
        }
    }

    /**
     * Appends a new default definition and selects it before the edit dialog opens, then returns
     * the dialog's presentation without checking `isCanceled()`. The new entry stays in the list
     * whatever the user chooses.
     */
    private class NewCommand extends AbstractResultCommand<EditSocksProxyPresentation> {
        final private Command<EditSocksProxyPresentation> openEditCommand;

        protected NewCommand(EditSocksProxyDialogComponent editDialog, Value<Boolean> enabled) {
            super(enabled);
            // The open command is captured once here rather than looked up on each run.
            openEditCommand = editDialog.getOpenCommand();
        }

        @Override
        protected EditSocksProxyPresentation executeImpl() {
            SocksProxyDefinitionFactory factory = socksProxyModel.getValue().getSocksProxyConfFactory();
            SocksProxyDefinition conf = factory.createDefault();
            MutableList<SocksProxyDefinition> socksProxyList = socksProxyModel.getValue().getSocksProxyList();
            // The edit form edits this same instance, which is already in the list, so field
            // changes show up in the table immediately.
            socksProxyList.add(conf);
            selection.setValue(conf);
            definitionForEdit.setValue(conf);
            return openEditCommand.execute();
        }
    }
}
