package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.DefaultButtonAction;
import com.meldavex.rx.guiutils.FocusNextComponentAction;
import com.meldavex.rx.guiutils.FocusPreviousComponentAction;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.table.NoFocusTableCellRenderer;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.xmanager.model.keys.KeyPairType;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.client.PickUserKeyPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.rx.xmanager.view.keys.ViewCertificateDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PickUserKeyDialog extends UserPromptDialog<PickUserKeyPresentation> {
    private JPanel contentPane;
    private JLabel selectLabel;
    private JTable keyPairsTable;
    private JCheckBox rememberCheckBox;
    private JButton okButton;
    private JButton cancelButton;
    private JButton viewCertificateButton;
    private JButton helpButton;

    private final ResourceBundle resources;

    public static PromptViewFactory<PickUserKeyPresentation> getFactory(){
        return factory;
    }

    public PickUserKeyDialog(Window owner, PickUserKeyPresentation presentation) {
        super (owner,presentation);

        $$$setupUI$$$();

        resources = ResourceBundle.getBundle( "com.meldavex.rx.xmanager.view.XManager" );

        setTitle(resources.getString("PickUserKeyDLG_CAPTION"));

        setContentPane(contentPane);
        setDefaultButton(okButton);

        TableCellRenderer renderer = new NoFocusTableCellRenderer(new DefaultTableCellRenderer());
        keyPairsTable.setDefaultRenderer(String.class, renderer);

        keyPairsTable.setAutoCreateColumnsFromModel(false);

        TableColumnFactory.addColumn(keyPairsTable, resources.getString("PickUserKeyDLG_COLUMN_PickUserKeyName"),   
                "XManager.PickUserKey.ColumnName",   new NoFocusTableCellRenderer(keyPairsTable.getDefaultRenderer(String.class)));
        TableColumnFactory.addColumn(keyPairsTable, resources.getString("PickUserKeyDLG_COLUMN_PickUserKeyType"),   
                "XManager.PickUserKey.ColumnType",   new NoFocusTableCellRenderer(keyPairsTable.getDefaultRenderer(KeyPairType.class)));
        TableColumnFactory.addColumn(keyPairsTable, resources.getString("PickUserKeyDLG_COLUMN_PickUserKeySource"), 
                "XManager.PickUserKey.ColumnSource", new NoFocusTableCellRenderer(keyPairsTable.getDefaultRenderer(String.class)));

        DefaultButtonAction.install( keyPairsTable, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ) );
        FocusNextComponentAction.install(keyPairsTable, KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0 ) );
        FocusPreviousComponentAction.install(keyPairsTable, KeyStroke.getKeyStroke( KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK ) );

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setTableHeaderHelpEnabled(keyPairsTable.getTableHeader(), true);
        helpTipManager.setComponentHelpKey(rememberCheckBox, "XManager.PickUserKey.RememberKey");

        bindComponents( presentation );
    }

    //
    // Private Methods
    //

    private void bindComponents( PickUserKeyPresentation presentation ){


        Bindings.bind(this, presentation.getViewDialog(), ViewCertificateDialog.getFactory());

        String user = presentation.getUser().getValue();
        String host = presentation.getHost().getValue();

        String selectText = MessageFormat.format( ResourceUtils.forMessageFormat(resources.getString("PickUserKeyDLG_GROUP_SelectUserKeyFor")), user + "@" + host );

        selectLabel.setText(selectText);

        String rememberText =  MessageFormat.format( ResourceUtils.forMessageFormat(resources.getString("PickUserKeyDLG_CHK_RememberUserKeyFor")),
                                                     user + "@" + host );

        rememberCheckBox.setText(rememberText );

        Bindings.bind( rememberCheckBox, presentation.getRememberSelection());

        Bindings.bind( keyPairsTable,   presentation.getKeyPairs(), true );


        Bean<UserKeyPreferences> preferences = presentation.getPreferences();

        Bindings.bindColumnWidths(keyPairsTable, preferences.getMutableProperty( UserKeyPreferences.PICK_NAME_WIDTH   ),
                                                 preferences.getMutableProperty( UserKeyPreferences.PICK_TYPE_WIDTH   ),
                                                 preferences.getMutableProperty( UserKeyPreferences.PICK_SOURCE_WIDTH ));

        Bindings.bind( viewCertificateButton,  presentation.getViewCertificateCommand() );

        Bindings.bind( okButton,               presentation.getOkCommand()               );

        Bindings.bind( cancelButton,           presentation.getCancelCommand()           );

        Bindings.bind( helpButton, new ViewHelpCommand( this, "XManagerPage.PickUserKeyDialog" ));

        bindDialogSize(preferences.getMutableProperty( UserKeyPreferences.PICK_USER_KEY_DIALOG_SIZE ) );
    }

    //
    // Nested Types
    //

    private static class Factory implements PromptViewFactory<PickUserKeyPresentation>{

        @Override
        public UserPromptDialog<PickUserKeyPresentation> create(Window owner, PickUserKeyPresentation presentation ){
            return new PickUserKeyDialog(owner,presentation);
        }
    }

    //
    // Fields
    //

    private static final Factory factory = new Factory();

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:10dlu:noGrow,center:max(d;4px):noGrow"));
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setBackground(UIManager.getColor("ScrollPane.background"));
        contentPane.add(scrollPane1, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        keyPairsTable = new JTable();
        keyPairsTable.setAutoCreateRowSorter(false);
        keyPairsTable.setBackground(new Color(-1));
        keyPairsTable.setFillsViewportHeight(true);
        keyPairsTable.setGridColor(UIManager.getColor("Table.background"));
        keyPairsTable.setPreferredScrollableViewportSize(new Dimension(450, 200));
        keyPairsTable.setShowHorizontalLines(false);
        keyPairsTable.setShowVerticalLines(false);
        scrollPane1.setViewportView(keyPairsTable);
        final JPanel panel1 = new JPanel();
        FormLayout panel1Layout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow");
        panel1Layout.setColumnGroups(new int[][]{new int[]{1, 3, 5}});
        panel1.setLayout(panel1Layout);
        contentPane.add(panel1, new CellConstraints(1, 7, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        okButton = new JButton();
        this.$$$loadButtonText$$$(okButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalOK"));
        panel1.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cancelButton = new JButton();
        this.$$$loadButtonText$$$(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
        panel1.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        this.$$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        panel1.add(helpButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        selectLabel = new JLabel();
        selectLabel.setText("Select user key for user@host:");
        contentPane.add(selectLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:40dlu:grow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        contentPane.add(panel2, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        rememberCheckBox = new JCheckBox();
        rememberCheckBox.setSelected(true);
        rememberCheckBox.setText("Remember user key for user@host");
        panel2.add(rememberCheckBox, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        viewCertificateButton = new JButton();
        this.$$$loadButtonText$$$(viewCertificateButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("PickUserKeyDLG_BTN_ViewCertificate"));
        panel2.add(viewCertificateButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for( int i = 0; i < text.length(); i++ ) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
