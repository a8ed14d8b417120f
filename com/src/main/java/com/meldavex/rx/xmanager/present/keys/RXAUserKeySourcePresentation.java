/*
 * Presents the key pairs held in the user keys model as a table with a selection. The commands and
 * dialogs that act on a single pair are derived from that selection. A MutableBeanHolder follows
 * the selected row, so the public key, name and certificate values track the selection. The delete
 * and move commands work on the list and the selected index. The generate and import dialogs
 * receive the whole model bean, while the export and view dialogs see only values from the
 * selected item. Every command and dialog shares the single enabled value passed in.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.bind.presentation.BeanListTrashCommand;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;
import com.meldavex.rx.xmanager.model.keys.UserKeysModel;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.export.ExportKeyPairDialogPresentation;
import com.meldavex.rx.xmanager.present.keys.export.ExportPublicKeyDialogComponent;
import com.meldavex.rx.xmanager.present.keys.generate.GenerateRepositoryUserKeyDialogComponent;
import com.meldavex.rx.xmanager.present.keys.generate.GenerateUserKeyPresentation;
import com.meldavex.rx.xmanager.present.keys.importkey.ImportRepositoryUserKeyDialogComponent;
import com.meldavex.rx.xmanager.present.keys.importkey.ImportUserKeyPresentation;
import com.meldavex.rx.xmanager.present.keys.view.ViewCertificateDialogComponent;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class RXAUserKeySourcePresentation {
    private final Bean<UserKeyPreferences> preferences;
    /**
     * One selection object is shared by the table, the selected-item bean and the index-based
     * commands, so all of them refer to the same row.
     */
    private final ListSelection<UserKeyPair> selection;

    private final TableComponent<UserKeyPair> userKeyPairList;
    private final GenerateRepositoryUserKeyDialogComponent generateDialog;
    private final ImportRepositoryUserKeyDialogComponent importDialog;
    private final ExportPublicKeyDialogComponent exportDialog;
    private final ViewCertificateDialogComponent viewDialog;
    private final Command<Void> deleteCommand, moveUpCommand, moveDownCommand;

    public RXAUserKeySourcePresentation(TaskExecutors executors, Bean<UserKeysModel> bean,
                                        Bean<UserKeyPreferences> preferences, Value<Boolean> enabled) {
        this.preferences = preferences;
        // The list is taken as a Value from the model bean and passed in that form to the
        // selection and to every list command.
        Value<MutableList<UserKeyPair>> list = bean.getProperty(UserKeysModel.USER_KEY_PAIR_LIST);
        selection = BasicListSelection.create(list);
        // Four columns, in this order: name, type, key length and fingerprint. Only the name
        // column passes true as its second argument.
        userKeyPairList = TableComponent.create(UserKeyPair.class, new PropertyColumn[]{
                PropertyColumn.create(UserKeyPair.NAME, true),
                PropertyColumn.create(UserKeyPair.KEY_PAIR_TYPE, false),
                PropertyColumn.create(UserKeyPair.KEY_LENGTH, false),
                PropertyColumn.create(UserKeyPair.KEY_FINGER_PRINT, false)
        }, selection, enabled);

        // Mirrors the currently selected pair as a bean, so the properties read from it below
        // change whenever the selection moves.
        MutableBean<UserKeyPair> selectedItem = MutableBeanHolder.create(UserKeyPair.class, selection);
        // Shared by delete, move up and move down, so all three act on the row the table shows as
        // selected.
        MutableValue<Integer> selectedIndex = selection.getSelectedIndex();

        Value<PublicKey> publicKey = selectedItem.getProperty(UserKeyPair.PUBLIC_KEY);
        Value<String> publicKeyName = selectedItem.getProperty(UserKeyPair.NAME);
        Value<X509Certificate> certificate = selectedItem.getProperty(UserKeyPair.CERTIFICATE);

        // Delete receives both the selected item and its index, together with the list it removes
        // from.
        deleteCommand = BeanListTrashCommand.create(list, selectedItem, selectedIndex, enabled);
        moveUpCommand = new ListMoveUpCommand(list, selectedIndex, enabled);
        // Move up and move down take the same arguments and differ only in direction.
        moveDownCommand = new ListMoveDownCommand(list, selectedIndex, enabled);

        // Generate and import receive the executors and the whole model bean rather than a
        // selected item, because they do not depend on the current selection.
        generateDialog = new GenerateRepositoryUserKeyDialogComponent(executors, bean, preferences, enabled);
        importDialog = new ImportRepositoryUserKeyDialogComponent(executors, bean, preferences, enabled);
        // Export works only from the selected pair's public key and name, so it follows the table
        // selection.
        exportDialog = new ExportPublicKeyDialogComponent(executors, publicKey, publicKeyName, preferences, enabled);
        // The certificate value comes from the selected pair, so the view dialog always shows the
        // selected row's certificate.
        viewDialog = new ViewCertificateDialogComponent(certificate, preferences, enabled);
    }

    public Bean<UserKeyPreferences> getPreferences() {
        return preferences;
    }

    public TableComponent<UserKeyPair> getUserKeyPairList() {
        return userKeyPairList;
    }

    public GenerateRepositoryUserKeyDialogComponent getGenerateDialog() {
        return generateDialog;
    }

    /**
     * Each open command comes from its dialog component, so running it opens that component's
     * dialog.
     */
    public Command<GenerateUserKeyPresentation> getGenerateCommand() {
        return generateDialog.getOpenCommand();
    }

    public ImportRepositoryUserKeyDialogComponent getImportDialog() {
        return importDialog;
    }

    public Command<ImportUserKeyPresentation> getImportCommand() {
        return importDialog.getOpenCommand();
    }

    public ExportPublicKeyDialogComponent getExportDialog() {
        return exportDialog;
    }

    public Command<ExportKeyPairDialogPresentation> getExportCommand() {
        return exportDialog.getOpenCommand();
    }

    public ViewCertificateDialogComponent getViewDialog() {
        return viewDialog;
    }

    public Command<ViewCertificateDialogPresentation> getViewCommand() {
        return viewDialog.getOpenCommand();
    }

    /**
     * Delete, move up and move down are exposed as the command objects built in the constructor.
     */
    public Command<Void> getDeleteCommand() {
        return deleteCommand;
    }

    public Command<Void> getMoveUpCommand() {
        return moveUpCommand;
    }

    public Command<Void> getMoveDownCommand() {
        return moveDownCommand;
    }

}
