package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.MultiLineLabel;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.keyboardmap.FindKeyEnum;
import com.meldavex.rx.xmanager.present.keyboardmap.FindMappingDialogPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.keyboardmap.subpanels.KeyDefinitionSubPanel;
import com.meldavex.rx.xmanager.view.keyboardmap.subpanels.ShortcutDefinitionSubPanel;
import com.meldavex.rx.xmanager.view.keyboardmap.subpanels.SupportedCharacterDefinitionSubPanel;
import com.meldavex.rx.xmanager.view.keyboardmap.subpanels.UndefinedKeySubPanel;
import com.meldavex.rx.xmanager.view.keyboardmap.subpanels.UnsupportedCharacterDefinitionSubPanel;
import com.meldavex.rx.xmanager.view.keyboardmap.subpanels.UnsupportedXKeysymSubPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Finds where a key is mapped in the selected keyboard map: the key is pressed in the test field, or picked as a
 * virtual key and location. The result area shows the panel for what was found, with a button to go to it.
 */
public class FindPanel extends JPanel {
    private final JButton closeButton = new JButton();
    private final JButton helpButton = new JButton();

    public FindPanel(final FindMappingDialogPresentation presentation) {
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        JLabel testKeyLabel = new JLabel();
        MnemonicString.parse(resources.getString("KeyboardMapFindKeyDLG_EDIT_PressKey")).imbue(testKeyLabel);
        JTextField testKeyField = new JTextField();
        testKeyLabel.setLabelFor(testKeyField);
        // Every key stroke typed in the field is analysed by the presentation, and not typed into the field.
        testKeyField.setFocusTraversalKeysEnabled(false);
        testKeyField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                presentation.addRawKeyEvent(e);
                e.consume();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                presentation.addRawKeyEvent(e);
                e.consume();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                presentation.addRawKeyEvent(e);
                e.consume();
            }
        });

        JLabel virtualKeyLabel = new JLabel();
        MnemonicString.parse(resources.getString("KeyboardMapFindKeyDLG_LIST_VirtualKey")).imbue(virtualKeyLabel);
        JComboBox virtualKeyCombo = new JComboBox();
        virtualKeyCombo.setRenderer(new VirtualKeyRenderer());
        virtualKeyLabel.setLabelFor(virtualKeyCombo);
        JLabel keyLocationLabel = new JLabel();
        MnemonicString.parse(resources.getString("KeyboardMapFindKeyDLG_LIST_KeyLocation")).imbue(keyLocationLabel);
        JComboBox keyLocationCombo = new JComboBox();
        keyLocationCombo.setRenderer(new EnumListCellRenderer(KeyLocationStrings.strings));
        keyLocationLabel.setLabelFor(keyLocationCombo);
        JButton resetButton = new JButton();
        loadButtonText(resetButton, resources.getString("KeyboardMapFindKeyDLG_BTN_Reset"));

        // One card per result; the result of the search chooses the visible card.
        CardPanel resultPanel = new CardPanel();
        resultPanel.setBorder(BorderFactory.createEtchedBorder());
        resultPanel.addCard(new MultiLineLabel(resources.getString("KeyboardMapFindKeyDLG_MSG_WaitingForKey")), FindKeyEnum.WaitingForKey);
        resultPanel.addCard(new KeyDefinitionSubPanel(presentation), FindKeyEnum.KeyDefinition);
        resultPanel.addCard(new ShortcutDefinitionSubPanel(presentation), FindKeyEnum.ShortcutDefinition);
        resultPanel.addCard(new SupportedCharacterDefinitionSubPanel(presentation), FindKeyEnum.SupportedCharacterDefinition);
        resultPanel.addCard(new UnsupportedCharacterDefinitionSubPanel(presentation), FindKeyEnum.UnsupportedCharacterDefinition);
        resultPanel.addCard(new UndefinedKeySubPanel(presentation), FindKeyEnum.UndefinedKey);
        resultPanel.addCard(new UnsupportedXKeysymSubPanel(presentation), FindKeyEnum.UnsupportedXKeysym);

        loadButtonText(closeButton, resources.getString("DLG_BTN_UniversalClose"));
        loadButtonText(helpButton, resources.getString("DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3}});
        buttonBar.add(closeButton, cc.xy(1, 1));
        buttonBar.add(helpButton, cc.xy(3, 1));

        setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;200px):grow,left:4dlu:noGrow,fill:d:noGrow",
                "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,fill:max(d;60px):noGrow,top:8dlu:noGrow,center:d:noGrow"));
        add(testKeyLabel, cc.xy(1, 1));
        add(testKeyField, cc.xyw(3, 1, 3));
        add(virtualKeyLabel, cc.xy(1, 3));
        add(virtualKeyCombo, cc.xy(3, 3));
        add(resetButton, cc.xy(5, 3));
        add(keyLocationLabel, cc.xy(1, 5));
        add(keyLocationCombo, cc.xy(3, 5));
        add(resultPanel, cc.xyw(1, 7, 5));
        add(buttonBar, cc.xyw(1, 9, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(testKeyField, "XManager.KeyboardMap.SelectKey.PressKey");
        helpTipManager.setComponentHelpKey(virtualKeyCombo, "XManager.KeyboardMap.SelectKey.KeyList");
        helpTipManager.setComponentHelpKey(keyLocationCombo, "XManager.KeyboardMap.SelectKey.LocationList");

        Bindings.bind(testKeyField, presentation.getTestKeyField());
        Bindings.bind(virtualKeyCombo, presentation.getVirtualKeyCombo());
        Bindings.bind(keyLocationCombo, presentation.getKeyLocationCombo());
        Bindings.bind(resetButton, presentation.getResetCommand());
        Bindings.bind(resultPanel, presentation.getFindKeyResult());
    }

    public JButton getCloseButton() {
        return closeButton;
    }

    public JButton getHelpButton() {
        return helpButton;
    }

    private static void loadButtonText(JButton button, String text) {
        MnemonicString label = MnemonicString.parse(text);
        button.setText(label.getText());
        button.setMnemonic(label.getMnemonicKey());
        button.setDisplayedMnemonicIndex(label.getMnemonicIndex());
    }
}
