/*
 * Builds a titled frame holding a scrollable five-row text area and binds that text area to the
 * authorized-hosts field of a NetworkSecurityPresentation. The constructor must run setupUi first:
 * it makes this panel the root, gives it a one-column FormLayout and creates the frame. Only then
 * can the text area be created and put in the frame. bindComponents runs last, binding the text
 * area and registering a help key on the frame.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.session.NetworkSecurityPresentation;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class AuthorizedHostsPanel extends JPanel
{
    private JPanel mainPanel;
    private FramePanel authHostsFrame;

    private final JTextArea hostText;

    /**
     * Points mainPanel at this panel, so the layout code in setupUi configures the panel itself;
     * it must run before mainPanel is read.
     */
    private void createUiComponents(){
        mainPanel = this;
    }

    /**
     * Construct
     */
    public AuthorizedHostsPanel(NetworkSecurityPresentation vsp)
    {
        //Create UI structure
        setupUi();

        // Created after setupUi because authHostsFrame, which will hold it, is only assigned
        // there; 5 rows by 30 columns sets its preferred size.
        hostText =  new JTextArea(5, 30);

        //Copy the settings from JTextField
        hostText.setFont(UIManager.getFont("TextField.font"));

        JScrollPane scroll = new JScrollPane(hostText);
        // Removes the scroll pane's default border, so only the frame around it draws an outline.
        scroll.setBorder(BorderFactory.createEmptyBorder());
        authHostsFrame.setContent(scroll);

        bindComponents(vsp);
    }

    /**
     * The help key goes on the frame, not on the text area, so tips are keyed to the whole group.
     */
    public void bindComponents(NetworkSecurityPresentation nsp)
    {
        Bindings.bind(hostText, nsp.getAuthorizedHostsField());

        // set up internal help facility
        HelpTipManager manager = HelpTipManager.getInstance();
        manager.setComponentHelpKey(authHostsFrame, "XManager.Session.NetworkSecurity.AuthorizedHosts");
    }

    /**
     * Creates the UI structure for this class
     */
    private void setupUi()
    {
        createUiComponents();

        // build panel
        JPanel panel1 = mainPanel;
        // One column that fills and grows with the panel's width, and a single row at least 4
        // pixels tall.
        panel1.setLayout(new com.jgoodies.forms.layout.FormLayout(
            "fill:p:grow", // columns
            "center:max(d;4px):noGrow")); // rows
        // The title is null, so this border only adds 5 pixels of empty space above the frame.
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0), null,
            TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final FramePanel framePanel1 = new FramePanel();
        authHostsFrame = framePanel1;
        framePanel1.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_SecurityP_GROUP_AuthorizedHostsTitle"));
        panel1.add(framePanel1, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @return the root component of this class, typically the main panel this class creates.
     */
    public JComponent $$$getRootComponent$$$()
    {
        // Always this panel, because createUiComponents assigned this to mainPanel.
        return mainPanel;
    }
}
