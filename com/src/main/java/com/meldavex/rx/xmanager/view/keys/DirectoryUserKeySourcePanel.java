/*
 * Builds the panel for a folder-based user key source. It has a folder row, a framed area whose
 * card follows the key store state, and a row of key-pair buttons. Swing components are built and
 * laid out first, then help keys are set. Finally everything is bound to
 * DirectoryUserKeySourcePresentation and its loading, error and content sub-presentations. The
 * key-pair table's column widths are read from and written to UserKeyPreferences. The four dialogs
 * the buttons open use this panel as their parent.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.DefaultButtonAction;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.table.NoFocusTableCellRenderer;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.DirectoryUserKeySourcePresentation;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreState;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Edits a folder user key source: the folder (typed or browsed for) and the key pairs found in it, whose card
 * follows the bound KeyStoreState (loading, error or key-pair table), with buttons to generate, import, export,
 * view and delete key pairs.
 */
public class DirectoryUserKeySourcePanel extends JPanel {

    public DirectoryUserKeySourcePanel(DirectoryUserKeySourcePresentation presentation) {
        // Looked up once here and used for every label, title and button text.
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        JLabel directoryLabel = new JLabel();
        MnemonicString.parse(resources.getString("LABEL_UserKeyDirectory")).imbue(directoryLabel);
        JTextField directoryField = new JTextField();
        directoryLabel.setLabelFor(directoryField);
        // The command fills the presentation's directory field with the chosen folder. The field's
        // ENABLED property, read through a BeanHolder, is passed to it as well.
        SelectDirectoryCommand browseCommand = new SelectDirectoryCommand(this, resources.getString("LABEL_SelectUserKeyDirectoryTitle"),
                resources.getString("DLG_BTN_UniversalOK"), presentation.getDirectoryField(),
                BeanHolder.create(presentation.getDirectoryField()).getProperty(TextField.ENABLED));
        JButton browseButton = new JButton("...");
        // The "..." button runs the browse command; the command supplies its action and enabled
        // state.
        Bindings.bind(browseButton, browseCommand);

        // One card per key store state; the state chooses the visible card.
        CardPanel keysPanel = new CardPanel();
        // Shown while the key store loads; its label is bound below to the loading status.
        ProgressPanel progressPanel = new ProgressPanel();
        keysPanel.addCard(progressPanel, KeyStoreState.LOADING);
        JLabel errorLabel = new JLabel();
        errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // A centred label shows the load error text.
        keysPanel.addCard(errorLabel, KeyStoreState.LOAD_ERROR);

        JTable keyPairsTable = new JTable();
        // The columns are added by hand, so the model bound later must not replace them or their
        // renderers.
        keyPairsTable.setAutoCreateColumnsFromModel(false);
        // Resizing one column only takes or gives width to the last column, so the fingerprint
        // column absorbs the change.
        keyPairsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Column order name, type, length, fingerprint must match the width preferences bound below.
        TableColumnFactory.addColumn(keyPairsTable, resources.getString("LABEL_UserKeyName"), "XManager.UserKey.ColumnName",
                new NoFocusTableCellRenderer(keyPairsTable.getDefaultRenderer(String.class)));
        TableColumnFactory.addColumn(keyPairsTable, resources.getString("LABEL_UserKeyType"), "XManager.UserKey.ColumnType",
                new NoFocusTableCellRenderer(keyPairsTable.getDefaultRenderer(Object.class)));
        TableColumnFactory.addColumn(keyPairsTable, resources.getString("LABEL_UserKeyLength"), "XManager.UserKey.ColumnLength",
                new NoFocusTableCellRenderer(keyPairsTable.getDefaultRenderer(Object.class)));
        TableColumnFactory.addColumn(keyPairsTable, resources.getString("LABEL_UserKeyFingerPrint"), "XManager.UserKey.ColumnFingerprint",
                new NoFocusTableCellRenderer(keyPairsTable.getDefaultRenderer(String.class)));
        // With no grid lines and the table filling the viewport, the area below the last row looks
        // like the table and not like a blank pane.
        keyPairsTable.setShowGrid(false);
        keyPairsTable.setFillsViewportHeight(true);
        keyPairsTable.setPreferredScrollableViewportSize(new Dimension(450, 150));
        // Enter in the table goes to DefaultButtonAction instead of the table's own Enter
        // handling.
        DefaultButtonAction.install(keyPairsTable, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        JScrollPane scroll = new JScrollPane(keyPairsTable);
        // The scroll pane draws no border of its own inside the frame.
        scroll.setBorder(BorderFactory.createEmptyBorder());
        // The table card is shown only after a successful load.
        keysPanel.addCard(scroll, KeyStoreState.LOAD_SUCCESS);

        FramePanel keysFrame = new FramePanel();
        keysFrame.setTitle(resources.getString("LABEL_UserKeys"));
        keysFrame.setContent(keysPanel);

        // Each button's text, enabled state and action come from the presentation's command
        // through LocalizedCommandAction.
        JButton generateButton = new JButton(new LocalizedCommandAction(presentation.getGenerateCommand(), resources, "COMMAND_GenerateUserKey"));
        JButton importButton = new JButton(new LocalizedCommandAction(presentation.getImportCommand(), resources, "MainFrameP_COMMAND_Import"));
        JButton exportButton = new JButton(new LocalizedCommandAction(presentation.getExportCommand(), resources, "COMMAND_ExportUserKey"));
        JButton deleteButton = new JButton(new LocalizedCommandAction(presentation.getDeleteCommand(), resources, "COMMAND_DeleteUserKey"));
        JButton viewButton = new JButton(new LocalizedCommandAction(presentation.getViewCommand(), resources, "COMMAND_ViewUserKey"));

        CellConstraints cc = new CellConstraints();
        // The five buttons sit in the odd columns, with 4dlu gaps between them.
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        buttonBar.add(generateButton, cc.xy(1, 1));
        buttonBar.add(importButton, cc.xy(3, 1));
        buttonBar.add(exportButton, cc.xy(5, 1));
        buttonBar.add(deleteButton, cc.xy(7, 1));
        buttonBar.add(viewButton, cc.xy(9, 1));

        // Only the key pairs row grows vertically.
        setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:d:noGrow",
                                 "center:d:noGrow,top:4dlu:noGrow,fill:max(d;4px):grow,top:4dlu:noGrow,center:d:noGrow"));
        add(directoryLabel, cc.xy(1, 1));
        add(directoryField, cc.xy(3, 1));
        add(browseButton, cc.xy(5, 1));
        add(keysFrame, cc.xyw(1, 3, 5));
        add(buttonBar, cc.xyw(1, 5, 5, CellConstraints.LEFT, CellConstraints.DEFAULT));

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(directoryLabel, "XManager.UserKeyDirectory.Directory");
        helpTipManager.setComponentHelpKey(directoryField, "XManager.UserKeyDirectory.Directory");
        helpTipManager.setComponentHelpKey(keysFrame, "XManager.UserKey.Table");
        helpTipManager.setTableHeaderHelpEnabled(keyPairsTable.getTableHeader(), true);

        Bindings.bind(this, presentation.getGenerateDialog(), GenerateUserKeyDialog.getFactory());
        Bindings.bind(this, presentation.getImportDialog(), ImportUserKeyDialog.getFactory());
        Bindings.bind(this, presentation.getExportDialog(), ExportUserKeysDialog.getFactory());
        Bindings.bind(this, presentation.getViewDialog(), ViewCertificateDialog.getFactory());
        Bindings.bind(directoryField, presentation.getDirectoryField());
        // The state value chooses the card: LOADING, LOAD_ERROR or LOAD_SUCCESS.
        Bindings.bind(keysPanel, presentation.getKeyStoreState());
        Bindings.bind(progressPanel.getProgressLabel(), presentation.getKeyStoreLoadingPresentation().getStatusLabel());
        Bindings.bind(errorLabel, presentation.getKeyStoreErrorPresentation().getErrorLabel());
        Bindings.bind(keyPairsTable, presentation.getKeyStoreContentPresentation().getKeyPairsTable());

        Bean<UserKeyPreferences> preferences = presentation.getPreferences();
        // The four width properties are matched to the columns in the order they were added above.
        Bindings.bindColumnWidths(keyPairsTable,
                preferences.getMutableProperty(UserKeyPreferences.DIRECTORY_NAME_WIDTH),
                preferences.getMutableProperty(UserKeyPreferences.DIRECTORY_TYPE_WIDTH),
                preferences.getMutableProperty(UserKeyPreferences.DIRECTORY_LENGTH_WIDTH),
                preferences.getMutableProperty(UserKeyPreferences.DIRECTORY_FINGERPRINT_WIDTH));
    }
}
