/*
 * Builds a panel that lists the users allowed to view a running session, with add and delete
 * buttons, keyboard shortcuts and a focus-grab checkbox. setupUI must run first because it creates
 * the frame and checkbox that the constructor then fills and configures. All state lives in the
 * session's property presentation, which supplies the allowed-user collection, its selection, the
 * add and delete commands, the add-users dialog value and the checkbox value; the panel only binds
 * its components to them.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.present.session.RunningSessionPresentation;
import com.meldavex.rx.xmanager.present.session.SessionPropertyPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListCellRenderer;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListModelFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Session sharing panel in the View.  This version supports adding permitted viewer users.
 */
public class DomainSharingPanel extends JPanel {
    /**
     * Always this panel itself, assigned in createUIComponents, so the layout and children below
     * are applied to the DomainSharingPanel that callers add.
     */
    private JPanel mainPanel;
    private JCheckBox focusGrabAllowed;
    private FramePanel viewerFrame;

    private void createUIComponents() {
        // setupUI lays components out on mainPanel, so pointing it at this puts them directly on
        // this panel rather than on a separate child.
        mainPanel = this;
    }

    /**
     * Create the session sharing panel and bind it to the associated Presentation.
     *
     * @param present The presentation to bind to.
     */
    public DomainSharingPanel(RunningSessionPresentation present) {
        // Must come first: it creates viewerFrame and focusGrabAllowed, which the rest of the
        // constructor uses and which are null until then.
        setupUI();

        final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        SessionPropertyPresentation sessionPropPresent = present.getPropertyPresentation();

        // Configure the permitted viewers
        JList userList = new JList<>();
        userList.setCellRenderer(new NamedReferenceListCellRenderer(XManagerIcons.userDefIcon));

        JScrollPane sp = new JScrollPane(userList);
        // An empty border means the scroll pane draws no outline of its own inside viewerFrame.
        sp.setBorder(BorderFactory.createEmptyBorder());

        // Each action wraps a presentation command, taking its text from the given resource key
        // and its icon from a mini icon set, so the toolbar buttons and shortcuts all run the
        // presentation's commands.
        final Action addAction = new LocalizedCommandAction(sessionPropPresent.getAddAllowedUsersCommand(), resources, "UserPickListDLG_BTN_AddAllowedViewer",
                                                            XManagerIcons.newMiniIcons);
        final Action deleteAction = new LocalizedCommandAction(sessionPropPresent.getDeleteAllowedUsersCommand(), resources,
                                                               "UserPickListDLG_BTN_DeleteAllowedViewer", XManagerIcons.deleteMiniIcons);

        viewerFrame.setToolBar(new MiniToolBar(addAction, deleteAction));
        viewerFrame.setContent(sp);
        // Ctrl+= runs add and Ctrl+- runs delete, through the same action objects the toolbar
        // buttons use.
        viewerFrame.registerKeyboardAction(addAction, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.CTRL_DOWN_MASK));
        viewerFrame.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK));

        if (Platform.useCorporateFont()) {
            viewerFrame.setTitleFont(Platform.METRIC_WINDOW_FONT);
        }

        // The list model is built from the presentation's allowed users, and the list's selection
        // is bound to the presentation's selection value, so the two stay in step.
        Bindings.bind(userList, sessionPropPresent.getAllowedUsersComponent(),
                      NamedReferenceListModelFactory.<UserDefinition>getInstance().create(sessionPropPresent.getAllowedUsers()),
                      sessionPropPresent.getAllowedUserSelection());
        // Ties the add-users dialog value to this panel, with UserPickListDialog's factory
        // building the dialog for it.
        Bindings.bind(this, sessionPropPresent.getAddAllowedUsersDialog(), UserPickListDialog.getFactory());
        Bindings.bind(focusGrabAllowed, sessionPropPresent.getFocusGrabAllowedCheckBox());

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(viewerFrame, "XManager.Session.Status.AllowedViewers");
        helpTipManager.setComponentHelpKey(focusGrabAllowed, "XManager.Session.Status.AllowFocusGrab");
    }

    private void setupUI() {
        createUIComponents();

        // One growing column; rows hold the viewer frame, a 4dlu gap, then the checkbox.
        mainPanel.setLayout(new FormLayout(
                "fill:d:grow",
                "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));

        //======== viewerFrame ========
        viewerFrame = new FramePanel();
        viewerFrame.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_GROUP_AllowedViewersTitle"));
        mainPanel.add(viewerFrame, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        //---- focusGrabAllowed ----
        focusGrabAllowed = new JCheckBox();
        focusGrabAllowed.setMinimumSize(new Dimension(20, 23));
        loadButtonText(focusGrabAllowed, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionInstanceDLG_CHK_AllowFocusGrab"));
        mainPanel.add(focusGrabAllowed, new CellConstraints(1, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Splits a resource string into display text and mnemonic: a single '&' marks the next
     * character as mnemonic and is dropped, '&&' yields a literal '&', and only the first marker
     * counts. Example: 'Sa&ve' gives text 'Save', mnemonic 'v' at index 2; 'A&&B' gives 'A&B' with
     * no mnemonic.
     */
    private void loadButtonText(AbstractButton button, String text) {
        StringBuffer textWithoutMnemonic = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = 0;
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A lone '&' at the end has nothing after it, so the loop stops and the '&' is
                // dropped.
                if (i == text.length()) {
                    break;
                }
                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    // Taken before the append, so the index is the mnemonic's position in the
                    // stripped text, not in the original string.
                    mnemonicIndex = textWithoutMnemonic.length();
                }
            }
            textWithoutMnemonic.append(text.charAt(i));
        }
        button.setText(textWithoutMnemonic.toString());

        // With no marker found, no mnemonic is set on the button.
        if (foundMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
