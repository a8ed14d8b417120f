/*
 * Builds the presentation for the trusted-hosts settings page: a table of trusted hosts, a detail
 * presentation for the selected host, an import dialog, a combo for the untrusted-host action, and
 * delete, move-up and move-down commands. Everything is built once in the constructor around a
 * single list selection over the model's trusted-host list. The table, the detail presentation,
 * the delete command and the move commands all share that selection and its selected index, so
 * they follow the same row. The enabled value passed in is threaded into every component and
 * command.
 */
package com.meldavex.rx.xmanager.present.hostkey;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.UntrustedHostAction;
import com.meldavex.rx.xmanager.bind.presentation.BeanListTrashCommand;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHostsModel;
import com.meldavex.rx.xmanager.model.prefs.HostKeyPreferences;
import com.meldavex.rx.xmanager.present.session.IStandardToolbarCommands;

import java.util.Arrays;

/**
 * Presentation for trusted hosts settings, section host key management
 */
public class TrustedHostsPresentation implements IStandardToolbarCommands
{
    /**
     * Kept only so getPreferences can hand it out; the constructor also passes it to the import
     * dialog.
     */
    private final Bean<HostKeyPreferences> preferences;
    /**
     * Shared selection over the model's trusted-host list; the table, the selected-host beans and
     * the commands all read it.
     */
    private final ListSelection<TrustedHost> selection;
    private final TrustedHostPresentation selectionPresentation;
    private final TableComponent<TrustedHost> trustedHostsTable;
    private final ComboComponent<UntrustedHostAction> untrustedHostActionCombo;
    private final ImportTrustedHostDialogComponent importDialog;
    private final Command<Void> deleteCommand;
    private final Command<Void> upCommand;
    private final Command<Void> downCommand;

    /**
     * Every component and command is created here, so the model's list and properties are bound
     * once for the life of this presentation.
     */
    public TrustedHostsPresentation(TaskExecutors executors, Bean<TrustedHostsModel> bean, Bean<HostKeyPreferences> preferences, Value<Boolean> enabled)
    {
        this.preferences = preferences;

        final Value<MutableList<TrustedHost>> trustedHostList = bean.getProperty(TrustedHostsModel.TRUSTED_HOST_LIST);
        // The list is passed as a value, so the selection reads whatever list the
        // TRUSTED_HOST_LIST property currently holds.
        this.selection = BasicListSelection.create(trustedHostList, true);
        // Wraps the current selection as a bean, so the detail presentation shows whichever host
        // is selected in the table.
        this.selectionPresentation = new TrustedHostPresentation(BeanHolder.create(TrustedHost.class, selection), enabled);

        final PropertyColumn trustedHostColumn = PropertyColumn.create(TrustedHost.HOST, true);
        final PropertyColumn keyTypeColumn = PropertyColumn.create(TrustedHost.TYPE, false);
        final PropertyColumn md5FingerPrintColumn = PropertyColumn.create(TrustedHost.MD5_FINGERPRINT, false);

        // The table uses the same selection object, so picking a row updates the detail
        // presentation and the index the commands act on.
        this.trustedHostsTable = TableComponent.create(TrustedHost.class, new PropertyColumn[] {trustedHostColumn, keyTypeColumn, md5FingerPrintColumn }, selection, enabled);
        this.importDialog = new ImportTrustedHostDialogComponent(executors, bean, preferences, enabled);

        // The combo gets a mutable copy of every UntrustedHostAction constant, in the enum's
        // declaration order.
        final MutableList<UntrustedHostAction> untrustedHostActions = new MutableArrayList<UntrustedHostAction>();
        untrustedHostActions.addAll(Arrays.asList(UntrustedHostAction.values()));

        // The combo writes the chosen action straight into the model's UNTRUSTED_HOST_ACTION
        // property.
        this.untrustedHostActionCombo = ComboComponent.create(bean.getMutableProperty(TrustedHostsModel.UNTRUSTED_HOST_ACTION), untrustedHostActions, enabled);

        // A second, mutable holder over the same selection, used to read the selected host's
        // READONLY flag and to remove it.
        final MutableBean<TrustedHost> selectedItem = MutableBeanHolder.create(TrustedHost.class, this.selection);
        final MutableValue<Integer> selectedIndex = this.selection.getSelectedIndex();
        // Negates READONLY on the selected host, so a read-only entry cannot be deleted even while
        // the page is enabled.
        final Value<Boolean> editable = Expression.not(selectedItem.getProperty(TrustedHost.READONLY));
        // Delete requires both the page to be enabled and the selected host to be editable; it
        // uses the selected item and index shared with the table.
        this.deleteCommand = BeanListTrashCommand.create(trustedHostList, selectedItem, selectedIndex, Expression.and(enabled, editable));
        // The move commands depend only on enabled and act on the shared selected index within the
        // same list.
        this.upCommand = new ListMoveUpCommand(trustedHostList, selectedIndex, enabled);
        this.downCommand = new ListMoveDownCommand(trustedHostList, selectedIndex, enabled);
    }

    public Bean<HostKeyPreferences> getPreferences()
    {
        return preferences;
    }
    
    public MutableValue<Integer> getSelectionIndex()
    {
        return selection.getSelectedIndex();
    }
    
    public ObservableList<TrustedHost> getList() 
    {
        return selection.getList();
    }

    public ListSelection<TrustedHost> getSelection()
    {
        return selection;
    }

    public TrustedHostPresentation getSelectionPresentation()
    {
        return selectionPresentation;
    }

    public TableComponent<TrustedHost> getTrustedHostsTable()
    {
        return trustedHostsTable;
    }

    public ImportTrustedHostDialogComponent getImportDialog()
    {
        return importDialog;
    }

    public Command<ImportHostKeyPresentation> getImportCommand()
    {
        return importDialog.getOpenCommand();
    }

    /**
     * The toolbar's new action is the import command, so adding a trusted host means opening the
     * import dialog.
     */
    public Command<?> getNewCommand()
    {
        return getImportCommand();
    }

    public Command<Void> getDeleteCommand()
    {
        return deleteCommand;
    }

    public Command<Void> getUpCommand()
    {
        return upCommand;
    }

    public Command<Void> getDownCommand()
    {
        return downCommand;
    }

    public ComboComponent<UntrustedHostAction> getUntrustedHostActionCombo()
    {
        return untrustedHostActionCombo;
    }
}
