package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;
import com.meldavex.rx.xmanager.present.keyboardmap.AddVirtualKeyDialogPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Picks a key for a keyboard map, either by pressing it in the detection field or by choosing the virtual key and
 * its location. The dialog bounds are kept in the preferences.
 *
 * @param <PresentationType> the type of the presentation
 */
public abstract class KeySelectionDialog<PresentationType extends AddVirtualKeyDialogPresentation> extends PresentationDialog<PresentationType> {

    protected final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    /** Holds any rows a subclass adds below the key choice. */
    protected final JPanel extraPanel = new JPanel();

    /**
     * @param owner the owner window
     * @param presentation the presentation
     * @param titleKey resource key of the title
     * @param helpPage help page opened by the Help button
     * @param boundsProperty preference holding the dialog bounds
     */
    protected KeySelectionDialog(Window owner, final PresentationType presentation, String titleKey, String helpPage,
                                  Property<KeyboardMapsPreferences, Rectangle> boundsProperty) {
        super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle(resources.getString(titleKey));

        JLabel detectLabel = new JLabel();
        MnemonicString.parse(resources.getString("KeyboardMapAddKeyDLG_EDIT_PressKey")).imbue(detectLabel);
        JTextField detectField = new JTextField();
        detectLabel.setLabelFor(detectField);
        // Key strokes in the field choose the key; they are not typed into it.
        detectField.setFocusTraversalKeysEnabled(false);
        detectField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                presentation.addKeyEvent(e);
                e.consume();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                presentation.addKeyEvent(e);
                e.consume();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                presentation.addKeyEvent(e);
                e.consume();
            }
        });
        JLabel virtualKeyLabel = new JLabel();
        MnemonicString.parse(resources.getString("KeyboardMapAddKeyDLG_LIST_VirtualKey")).imbue(virtualKeyLabel);
        JComboBox virtualKeyCombo = new JComboBox();
        virtualKeyCombo.setRenderer(new VirtualKeyRenderer());
        virtualKeyLabel.setLabelFor(virtualKeyCombo);
        JLabel keyLocationLabel = new JLabel();
        MnemonicString.parse(resources.getString("KeyboardMapAddKeyDLG_LIST_KeyLocation")).imbue(keyLocationLabel);
        JComboBox keyLocationCombo = new JComboBox();
        keyLocationCombo.setRenderer(new EnumListCellRenderer(KeyLocationStrings.strings));
        keyLocationLabel.setLabelFor(keyLocationCombo);
        extraPanel.setLayout(new BoxLayout(extraPanel, BoxLayout.Y_AXIS));

        JButton okButton = new JButton(new LocalizedCommandAction(presentation.getOkCommand(), resources, "DLG_BTN_UniversalOK"));
        JButton cancelButton = new JButton(new LocalizedCommandAction(presentation.getCancelCommand(), resources, "DLG_BTN_UniversalCancel"));
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, helpPage), resources, "DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5}});
        buttonBar.add(okButton, cc.xy(1, 1));
        buttonBar.add(cancelButton, cc.xy(3, 1));
        buttonBar.add(helpButton, cc.xy(5, 1));

        JPanel contentPane = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;200px):grow",
                "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(detectLabel, cc.xy(1, 1));
        contentPane.add(detectField, cc.xy(3, 1));
        contentPane.add(virtualKeyLabel, cc.xy(1, 3));
        contentPane.add(virtualKeyCombo, cc.xy(3, 3));
        contentPane.add(keyLocationLabel, cc.xy(1, 5));
        contentPane.add(keyLocationCombo, cc.xy(3, 5));
        contentPane.add(extraPanel, cc.xyw(1, 7, 3));
        contentPane.add(buttonBar, cc.xyw(1, 9, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        setDefaultButton(okButton);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(detectField, "XManager.KeyboardMap.SelectKey.PressKey");
        helpTipManager.setComponentHelpKey(virtualKeyCombo, "XManager.KeyboardMap.SelectKey.KeyList");
        helpTipManager.setComponentHelpKey(keyLocationCombo, "XManager.KeyboardMap.SelectKey.LocationList");

        Bindings.bind(detectField, presentation.getDetectKeyPress());
        Bindings.bind(virtualKeyCombo, presentation.getVirtualKeyCombo());
        Bindings.bind(keyLocationCombo, presentation.getKeyLocationCombo());
        bindDialogBounds(presentation.getPreferences().getMutableProperty(boundsProperty));
    }
}
