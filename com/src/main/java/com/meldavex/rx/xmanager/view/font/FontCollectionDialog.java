package com.meldavex.rx.xmanager.view.font;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.MenuButtonAction;
import com.meldavex.rx.guiutils.components.CardPanel;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MenuButton;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.FontCollectionType;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.model.prefs.FontPreferences;
import com.meldavex.rx.xmanager.present.font.FontDialogPresentation;
import com.meldavex.rx.xmanager.view.TopLevelObjectListCellRenderer;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontCollectionDialog extends PresentationDialog<FontDialogPresentation> {
    private static final Factory factory = new Factory();

    public static WindowFactory<FontDialogPresentation> getFactory() {
        return factory;
    }

    private static class Factory extends AbstractWindowFactory<FontDialogPresentation> {
        @Override
        public PresentationDialog<FontDialogPresentation> create(Window parent, FontDialogPresentation presentation) {
            return new FontCollectionDialog(parent, presentation);
        }
    }

    private JPanel mainPanel;
    private JButton closeButton;
    private CardPanel detailsPanel;
    private FramePanel fontFrame;
    private JButton helpButton;

    private final JList fontList;
    private final ResourceBundle resources;

    public FontCollectionDialog(Window owner, FontDialogPresentation presentation) {
        super(owner, presentation, Dialog.ModalityType.MODELESS);
        $$$setupUI$$$();
        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("LABEL_EditFontCollectionsTitle"));
        setContentPane(mainPanel);
        setDefaultButton(closeButton);

        fontList = new JList();
        fontList.setCellRenderer(new TopLevelObjectListCellRenderer(XManagerIcons.fontCollectionIcon, XManagerIcons.fontCollectionPublicIcon));
        JScrollPane sp = new JScrollPane(fontList);
        sp.setPreferredSize(new Dimension(200, 300));
        sp.setBorder(BorderFactory.createEmptyBorder());
        fontFrame.setContent(sp);
        fontList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    Rectangle rect = fontList.getCellBounds(fontList.getMinSelectionIndex(), fontList.getMaxSelectionIndex());
                    if (rect != null) {
                        fontList.scrollRectToVisible(rect);
                    }
                }
            }
        });

        // Fill in the input panels
        detailsPanel.addCard(new FontFilePanel(presentation.getBuiltInFontCollectionPresentation()), FontCollectionType.DIRECTORY);
        detailsPanel.addCard(new FontServerPanel(presentation.getFontServerCollectionPresentation()), FontCollectionType.SERVER);
        detailsPanel.addCard(new FontDatabasePanel(getModalPromptHandler(), presentation.getFontFileSetCollectionPresentation()), FontCollectionType.DATABASE);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(fontFrame, "XManager.FontCollection.List");

        bindComponents(presentation);
        fontList.requestFocusInWindow();
    }

    private void bindComponents(FontDialogPresentation fp) {
        Bindings.bind(fontList, fp.getFontCollectionList());
        Bindings.bind(detailsPanel, fp.getSelectedType());

        Bean<FontPreferences> preferences = fp.getPreferences();

        MenuButton addMenuButton = new MenuButton(
                new LocalizedCommandAction(fp.getAddCommand(), resources, "COMMAND_NewFontCollection", XManagerIcons.newMiniIcons));
        addMenuButton.addItem(new LocalizedCommandAction(fp.getAddFontFileSetCommand(), resources, "COMMAND_NewFileBundle"));
        addMenuButton.addItem(new LocalizedCommandAction(fp.getAddFontServerCommand(), resources, "COMMAND_NewFontServer"));
        Action deleteAction = new LocalizedCommandAction(fp.getDeleteCommand(), resources, "COMMAND_DeleteFontCollection", XManagerIcons.deleteMiniIcons);
        Action moveUpAction = new LocalizedCommandAction(fp.getUpCommand(), resources, "M_COMMAND_UniversalMoveUp", XManagerIcons.moveUpMiniIcons);
        Action moveDownAction = new LocalizedCommandAction(fp.getDownCommand(), resources, "M_COMMAND_UniversalMoveDown", XManagerIcons.moveDownMiniIcons);

        MiniToolBar tb = new MiniToolBar();
        tb.add(addMenuButton);
        tb.addToolButton(deleteAction);
        tb.addToolButton(moveUpAction);
        tb.addToolButton(moveDownAction);

        fontFrame.setToolBar(tb);

        if (Platform.useCorporateFont()) {
            fontFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
        }

        fontFrame.registerKeyboardAction(new MenuButtonAction(addMenuButton),
                KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.CTRL_DOWN_MASK));
        fontFrame.registerKeyboardAction(deleteAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK));
        fontFrame.registerKeyboardAction(moveUpAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK));
        fontFrame.registerKeyboardAction(moveDownAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK));

        Bindings.bind(closeButton, getCloseCommand());
        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.FontCollectionDialog"));

        bindDialogBounds(preferences.getMutableProperty(FontPreferences.FONT_DIALOG_RECTANGLE));
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new FormLayout("fill:d:grow,left:10dlu:noGrow,fill:d:grow(2.0)", "center:d:noGrow,center:max(d;150dlu):grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        detailsPanel = new CardPanel();
        mainPanel.add(detailsPanel, new CellConstraints(3, 2, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        FormLayout layout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow");
        int[][] columnGroups = new int[1][];
        columnGroups[0] = new int[]{1, 3};
        layout.setColumnGroups(columnGroups);
        panel1.setLayout(layout);
        mainPanel.add(panel1, new CellConstraints(1, 4, 3, 1, CellConstraints.RIGHT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        closeButton = new JButton();
        loadButtonText(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
        panel1.add(closeButton, new CellConstraints(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        loadButtonText(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        panel1.add(helpButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        fontFrame = new FramePanel();
        fontFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("NavigationP_CAPTION_FontCollectionListTitle"));
        mainPanel.add(fontFrame, new CellConstraints(1, 2, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Load the button text and extract mnemonic and index.
     */
    private void loadButtonText(AbstractButton button, String text) {
        StringBuffer bfr = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = bfr.length();
                }
            }
            bfr.append(text.charAt(i));
        }
        button.setText(bfr.toString());
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }


}
