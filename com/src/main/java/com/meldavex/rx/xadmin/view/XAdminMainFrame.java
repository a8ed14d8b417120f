/*
 * Builds the administration console's main window around one presentation object. The constructor
 * wires the dialogs, builds the menu bar and all four work panes up front, and then listens to the
 * presentation's mode value. Each mode change runs setModeView, which swaps both the center pane
 * and the mode-specific action menu. A nested factory lets window-controller code create the frame
 * from a presentation. That factory carries the prompt handler the frame needs.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationFrame;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.xadmin.model.AdminModes;
import com.meldavex.rx.xadmin.present.XAdminFramePresentation;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.present.app.frame.MainFramePresentation;
import com.meldavex.rx.xmanager.view.ChangeMyPasswordDialog;
import com.meldavex.rx.xmanager.view.LogonPropertiesDialog;
import com.meldavex.rx.xmanager.view.TrashcanDialog;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.task.TaskDialogManager;
import com.meldavex.rx.xmanager.view.task.TaskListView2;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * UI for the JRX Administration console.
 */
public class XAdminMainFrame extends PresentationFrame<XAdminFramePresentation> {

    /**
     * Each call returns a new factory that holds the given prompt handler, so every frame it
     * creates shares that handler.
     */
    public static WindowFactory<XAdminFramePresentation> getFactory(ModalPromptHandler modalPromptHandler) {
        return new Factory(modalPromptHandler);
    }

    private static class Factory extends AbstractWindowFactory<XAdminFramePresentation> {
        private final ModalPromptHandler modalPromptHandler;

        private Factory(ModalPromptHandler modalPromptHandler) {
            this.modalPromptHandler = modalPromptHandler;
        }

        @Override
        public XAdminMainFrame create(Window parent, XAdminFramePresentation presentation) {
            // The parent window is ignored, because this frame is a top-level window.
            return new XAdminMainFrame(presentation, modalPromptHandler);
        }
    }

    private final XAdminFramePresentation adminPresentation;
    /**
     * Shared by every task row in the bottom task list, which receives it in createTaskStatusPane.
     */
    private final TaskDialogManager taskDialogManager = new TaskDialogManager();
    private final ResourceBundle resources;
    /**
     * The work pane now in the center region. It is null until the first setModeView call, and
     * setCenterContent uses it to know what to remove.
     */
    private JComponent currentComp;

    private final JComponent compositionPane;
    private final JComponent statusPane;
    private final JComponent definitionPane;
    private final JComponent authPane;

    private final JMenuBar menu;
    private final JMenu compositionActions;
    private final JMenu statusActions;
    private final JMenu definitionActions;
    private final JMenu authenticationActions;

    public XAdminMainFrame(XAdminFramePresentation ap, ModalPromptHandler modalPromptHandler) {
        // The presentation's exit command is handed to the base frame together with the prompt
        // handler.
        super(ap, ap.getExitCommand(), modalPromptHandler);
        this.adminPresentation = ap;

        // The manager bundle is needed only by the shared-definitions action menu. The other menus
        // read the admin bundle.
        ResourceBundle mgrResources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        resources = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");

        // The title is the localized caption, a dash, then the current domain name, for example
        // "Caption - domainName".
        setTitle(resources.getString("P_CAPTION_TitleBar") + " - " + ap.getDomainName().getValue());
        setIconImages(XManagerIcons.adminFrameImageList);

        // Define dialogs
        WindowController.create(this, ap.getPreferencesDialog(), AdminPreferencesDialog.getFactory());
        WindowController.create(this, ap.getLogonPropertiesDialog(), LogonPropertiesDialog.getFactory());
        WindowController.create(this, ap.getChangePasswordDialog(), ChangeMyPasswordDialog.getFactory());
        WindowController.create(this, ap.getTrashcanDialog(), TrashcanDialog.getFactory());

        // One action menu per administration mode.
        compositionActions = MenuBuilder.buildCompositionActionMenu(ap, resources);
        statusActions = MenuBuilder.buildStatusActionMenu(ap, resources);
        // Unlike the other three action menus, this one is built from the manager bundle.
        definitionActions = MenuBuilder.buildDefinitionActionMenu(ap, mgrResources);
        authenticationActions = MenuBuilder.buildAuthenticationActionMenu(ap, resources);

        // Build the menu
        menu = new JMenuBar();
        menu.add(MenuBuilder.buildFileMenu(ap, resources, this));
        menu.add(MenuBuilder.buildGoToMenu(ap, resources));
        // This is the menu at the action slot until the first setModeView call swaps in the menu
        // for the current mode.
        menu.add(statusActions);
        menu.add(MenuBuilder.buildHelpMenu(ap, resources, this));

        setJMenuBar(menu);

        // The content pane is assumed to be a JPanel. The mode bar, task list and border go on it
        // directly, and the center region is left for setCenterContent.
        JPanel centerContent = (JPanel) getContentPane();

        // Pre-generate each work pane, for fast switching of modes.
        compositionPane = AdminPaneFactory.createCompositionPane(getModalPromptHandler(), ap);
        statusPane = AdminPaneFactory.createStatusPane(ap);
        definitionPane = AdminPaneFactory.createSharedDefinitionPane(getModalPromptHandler(), ap);
        authPane = AdminPaneFactory.createAuthenticationPane(ap);

        centerContent.add(new AdminModeBar(ap), BorderLayout.WEST);
        centerContent.add(createTaskStatusPane(ap), BorderLayout.SOUTH);
        centerContent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Each change of the mode value re-runs the pane and menu swap. Every field it reads is
        // assigned above, so registering here is safe to fire.
        ap.getModeComponent().addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                setModeView();
            }
        });

        // The listener reacts only to later changes, so this call puts the initial pane and menu
        // in place. A null mode shows composition.
        setModeView();
        bindDialogBounds( ap.getPreferences().getMutableProperty( BasicPreferences.MAIN_FRAME_RECTANGLE ) );
    }

    /**
     * Attempts to set the correct pane based on the selected administration mode.
     */
    private void setModeView() {
        AdminModes mode = adminPresentation.getModeComponent().getValue();
        // A null mode, such as no selection yet, falls back to domain composition instead of
        // failing in the switch.
        if (mode == null) mode = AdminModes.DOMAIN_COMPOSITION;

        // A mode with no case here leaves the current pane and menu unchanged.
        switch (mode) {
            case DOMAIN_COMPOSITION:
                setCenterContent(compositionPane);
                setActionMenu(compositionActions);
                break;
            case SHARED_DEFINITIONS:
                setCenterContent(definitionPane);
                setActionMenu(definitionActions);
                break;
            case LOAD_AND_DISTRIBUTION:
                setCenterContent(statusPane);
                setActionMenu(statusActions);
                break;
            case USER_ACCOUNTS:
                setCenterContent(authPane);
                setActionMenu(authenticationActions);
                break;
        }
    }

    private void setActionMenu(JMenu actions) {
        // The action menu always sits at index 2, after File and Go To and before Help. The
        // constructor puts a placeholder there, so this removal always has a menu to take out.
        // Adding menus before index 2 would make this swap the wrong menu.
        menu.remove(2); // Remove previous action menu.
        menu.add(actions, 2);   // Replace at well-known index.
    }


    /**
     * Changes the center of the main frame to provide the correct functional pane.
     */
    private void setCenterContent(JComponent comp) {
        JComponent content = (JComponent) getContentPane();
        // On the first call there is nothing to remove. On later calls the old pane must leave the
        // container, because adding the new one does not remove it.
        if (currentComp != null) content.remove(currentComp);
        content.add(comp, BorderLayout.CENTER);
        currentComp = comp;

        // The content changes after the frame may already be showing, so layout and painting must
        // be redone explicitly.
        content.revalidate();
        content.repaint();
    }

    // Creates the task list in the bottom of the main window.
    private JComponent createTaskStatusPane(MainFramePresentation ap) {
        final TaskListView2 taskListView = new TaskListView2(ap.getTaskListPresentation().getPresentations(), taskDialogManager);
        getContentPane().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // On each resize the task list gets a third of the content height, for example 300
                // for a 900-pixel-tall content pane.
                taskListView.setClampedHeight(getContentPane().getSize().height / 3);
            }
        });

        return taskListView;
    }

}
