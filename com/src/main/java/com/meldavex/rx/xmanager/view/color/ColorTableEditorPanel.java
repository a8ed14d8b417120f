package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.present.color.ColorEntryPresentation;
import com.meldavex.rx.xmanager.present.color.ColorSchemePresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class ColorTableEditorPanel extends JPanel
{
    private JPanel mainPanel;

    private void createUIComponents()
    {
        mainPanel = this;
    }

    private FramePanel tableFrame;
    private final JColorChooser colorChooser;
    private JLabel schemeNameLabel;
    private JTextField schemeName;
    private CardPanel detailsPanel;
    private final ColorTablePanel colorTablePanel;

    /**
     * Creates a new instance.
     */
    public ColorTableEditorPanel(ColorSchemePresentation csp)
    {
        $$$setupUI$$$();

        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        newAction = new LocalizedCommandAction(null, resources, "ColorSchemeDLG_BTN_NewColorDatabaseColor", XManagerIcons.newMiniIcons);
        deleteAction = new LocalizedCommandAction(null, resources, "ColorSchemeDLG_BTN_DeleteColorDatabaseColor", XManagerIcons.deleteMiniIcons);

        JToolBar tb = new MiniToolBar(newAction, deleteAction);

        colorTablePanel = new ColorTablePanel(csp);
        tableFrame.setContent(colorTablePanel);
        tableFrame.setToolBar(tb);

        tableFrame.registerKeyboardAction(newAction, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
        tableFrame.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));

        if (Platform.useCorporateFont())
        {
            tableFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
        }

        colorChooser = new JColorChooser(Color.white);

        if ( UIManager.getSystemLookAndFeelClassName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")
             && colorChooser.getChooserPanels().length > 1 )
        {
            colorChooser.removeChooserPanel(colorChooser.getChooserPanels()[0]);
        }

        detailsPanel.addCard(colorChooser,Boolean.TRUE);
        detailsPanel.addCard(new ColorEntryPanel(csp.getSelectionPresentation()), Boolean.FALSE);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(tableFrame, "XManager.ColorScheme.ColorTable");
        helpTipManager.setComponentHelpKey(schemeNameLabel, "XManager.ColorScheme.SchemeName");
        helpTipManager.setComponentHelpKey(schemeName, "XManager.ColorScheme.SchemeName");

        bindComponents(csp);
    }

    private final ResourceBundle resources;
    private final LocalizedCommandAction newAction;
    private final LocalizedCommandAction deleteAction;

    private void bindComponents(ColorSchemePresentation csp)
    {
        ColorEntryPresentation cep = csp.getSelectionPresentation();
        Value<Boolean> colorReadOnly = ReadOnlyColor.create(cep.getColorComponent(), csp.getEditable());
        Command<Void> deleteColorCommand = new DeleteColorCommand(colorTablePanel.getColorTable(), csp.getDeleteColorCommand());

        Bindings.bind(schemeName, csp.getNameField());
        Bindings.bind(newAction, csp.getAddColorCommand());
        Bindings.bind(deleteAction, deleteColorCommand);
        Bindings.bind(detailsPanel, colorReadOnly);
        Bindings.bind(colorChooser, cep.getColorComponent());
    }

    private static class DeleteColorCommand extends AbstractVoidCommand
    {
        private final JTable table;
        private final Command<Void> deleteCommand;

        private DeleteColorCommand(JTable table, Command<Void> deleteCommand)
        {
            super(BeanHolder.create(deleteCommand).getProperty(Command.ENABLED));

            this.deleteCommand = deleteCommand;
            this.table = table;
        }

        @Override
        protected void executeImpl()
        {
            int index = table.getSelectedRow();

            deleteCommand.execute();

            if ( index >= table.getRowCount() )
            {
                index = table.getRowCount() - 1;
            }

            table.getSelectionModel().setSelectionInterval(index,index);
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        final Container namePanel;
        mainPanel.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:10dlu:noGrow,center:max(d;4px):grow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0), null, 0, 0, null, null));
        tableFrame = new FramePanel();
        ResourceBundle _r_resourceBundle = ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager");
        tableFrame.setTitle(_r_resourceBundle.getString("ColorSchemeDLG_TABLE_ColorTableTitle"));
        mainPanel.add(tableFrame, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        namePanel = new JPanel();
        namePanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:grow"));
        mainPanel.add(namePanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        schemeNameLabel = new JLabel();
        $$$loadLabelText$$$(schemeNameLabel, _r_resourceBundle.getString("ImportColorsDLG_EDIT_ColorDBName"));
        namePanel.add(schemeNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        schemeName = new JTextField();
        namePanel.add(schemeName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        detailsPanel = new CardPanel();
        mainPanel.add(detailsPanel, new CellConstraints(3, 1, 1, 3, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        schemeNameLabel.setLabelFor(schemeName);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() { return mainPanel; }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer _bldr = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for( int i=0; i<text.length(); i++ ) {
            if( text.charAt(i) == '&' ) {
                i++;
                if( i == text.length() ) break;
                if( !haveMnemonic  &&  text.charAt(i) != '&' ) {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = _bldr.length();
                }
            }
            _bldr.append( text.charAt(i) );
        }
        component.setText( _bldr.toString() );
        if( haveMnemonic ) {
            component.setDisplayedMnemonic( mnemonic );
            component.setDisplayedMnemonicIndex( mnemonicIndex );
        }
    }
}
