/*
 * Builds the modal dialog that imports a host's public key from a file. It has a host name field,
 * a key file field with a Browse button, and Import, Close and Help buttons. Everything is bound
 * to ImportHostKeyPresentation. The Browse command writes the chosen file into the presentation's
 * file name field. The dialog's size is read from and saved to HostKeyPreferences.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.HostKeyPreferences;
import com.meldavex.rx.xmanager.present.hostkey.ImportHostKeyPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Imports the public key of a host from a file into the trusted hosts: the host name, the key file (typed or
 * browsed for, starting in the key folder of the preferences), and an Import button. The dialog size is kept in the
 * preferences.
 */
public class ImportHostKeyDialog extends PresentationDialog<ImportHostKeyPresentation> {

    /**
     * Holds no state, so one factory is shared by every binding that opens this dialog.
     */
    private static final Factory factory = new Factory();

    private static class Factory extends AbstractWindowFactory<ImportHostKeyPresentation> {
        public PresentationDialog<ImportHostKeyPresentation> create(final Window parent, final ImportHostKeyPresentation presentation) {
            return new ImportHostKeyDialog(parent, presentation);
        }
    }

    /**
     * Handed to Bindings.bind so the presentation's dialog component can create this dialog.
     */
    public static WindowFactory<ImportHostKeyPresentation> getFactory() {
        return factory;
    }

    public ImportHostKeyDialog(Window parent, ImportHostKeyPresentation presentation) {
        // DOCUMENT_MODAL blocks only the windows of the owner's document while the dialog is open,
        // not the whole application.
        super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("ImportHostKeyDLG_CAPTION"));

        JLabel hostNameLabel = new JLabel();
        MnemonicString.parse(resources.getString("ImportHostKeyDLG_EDIT_HostName")).imbue(hostNameLabel);
        JTextField hostName = new JTextField();
        hostNameLabel.setLabelFor(hostName);
        JLabel fileNameLabel = new JLabel();
        MnemonicString.parse(resources.getString("ImportHostKeyDLG_EDIT_KeyFile")).imbue(fileNameLabel);
        JTextField fileName = new JTextField();
        fileNameLabel.setLabelFor(fileName);

        // The chooser writes into the file name field and is given the key folder preference as a
        // mutable property. The file name field's ENABLED property is also passed. The fourth
        // argument is passed as null.
        SelectFileToLoadCommand browseCommand = new SelectFileToLoadCommand(this,
                resources.getString("LABEL_SelectImportFileTitle"),
                resources.getString("DLG_BTN_UniversalOK"),
                null,
                presentation.getPreferences().getMutableProperty(HostKeyPreferences.KEY_DIRECTORY),
                presentation.getFileNameField(),
                BeanHolder.create(presentation.getFileNameField()).getProperty(TextField.ENABLED));
        JButton browseButton = new JButton(new LocalizedCommandAction(browseCommand, resources, "ImportHostKeyDLG_BTN_Browse"));
        JButton importButton = new JButton(new LocalizedCommandAction(presentation.getImportCommand(), resources, "ImportHostKeyDLG_BTN_Import"));
        JButton closeButton = new JButton(new LocalizedCommandAction(presentation.getCloseCommand(), resources, "DLG_BTN_UniversalClose"));
        // Help opens the help page for this dialog through its own command, not through the
        // presentation.
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, "XManagerPage.ImportHostKeyDialog"), resources, "DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5}});
        buttonBar.add(importButton, cc.xy(1, 1));
        buttonBar.add(closeButton, cc.xy(3, 1));
        buttonBar.add(helpButton, cc.xy(5, 1));

        // Row 4 is a gap that grows, so a taller dialog keeps the buttons at the bottom and the
        // fields at the top.
        JPanel contentPane = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;250px):grow,left:4dlu:noGrow,fill:d:noGrow",
                "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:grow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(hostNameLabel, cc.xy(1, 1));
        // The host name spans the field and button columns, so its right edge lines up with the
        // Browse button below.
        contentPane.add(hostName, cc.xyw(3, 1, 3));
        contentPane.add(fileNameLabel, cc.xy(1, 3));
        contentPane.add(fileName, cc.xy(3, 3));
        contentPane.add(browseButton, cc.xy(5, 3));
        // The button bar spans the width and sits right-aligned.
        contentPane.add(buttonBar, cc.xyw(1, 5, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        // Enter in the dialog runs Import.
        setDefaultButton(importButton);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(hostNameLabel, "XManager.HostKeyImport.HostName");
        helpTipManager.setComponentHelpKey(hostName, "XManager.HostKeyImport.HostName");
        helpTipManager.setComponentHelpKey(fileNameLabel, "XManager.HostKeyImport.KeyFileName");
        helpTipManager.setComponentHelpKey(fileName, "XManager.HostKeyImport.KeyFileName");

        Bindings.bind(hostName, presentation.getHostNameField());
        Bindings.bind(fileName, presentation.getFileNameField());
        // The dialog size is restored from and saved to IMPORT_DIALOG_SIZE.
        bindDialogSize(presentation.getPreferences().getMutableProperty(HostKeyPreferences.IMPORT_DIALOG_SIZE));
    }
}
