/*
 * Shows the main window: a tab bar on the west, a task status list on the south, and in the centre
 * either the selected trace file's panel or a placeholder when no valid file is selected. A
 * MirroredList creates one TraceFilePanel for each TraceFilePresentation, and the tab bar shares
 * that list. Changes to the tab component, to the selected index and to the panel list all end in
 * setModeContent, which swaps the centre panel. The constructor also wires the File menu and binds
 * the preferences dialog to the presentation.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.AddRemoveListListener;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationFrame;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.replay.aversion2.model.ReplayPreferences;
import com.meldavex.rx.replay.aversion3.app.ReplayV3;
import com.meldavex.rx.replay.aversion3.present.ReplayMainFramePresentation;
import com.meldavex.rx.replay.aversion3.present.TraceFilePresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.task.TaskDialogManager;
import com.meldavex.rx.xmanager.view.task.TaskListView2;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class ReplayMainFrame extends PresentationFrame<ReplayMainFramePresentation> {
    /**
     * Public so that PreferencesDialog can read its title from the same bundle.
     */
    public static final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.replay.aversion3.view.ReplayV3");

    private final ReplayMainFramePresentation presentation;

    private final TaskDialogManager taskDialogManager;

    /**
     * Panels are made by the factory given in the constructor, one for each trace file
     * presentation, and are indexed the same way as the presentation's selected index.
     */
    private final MirroredList<TraceFilePresentation, TraceFilePanel> filePanels;
    private final TraceFilesTabBar tabBar;

    /**
     * The panel now in the CENTER slot; null until the first setModeContent call.
     */
    private JPanel tabContent;

    private final JPanel noFilesPanel;

    /**
     * Each call returns a new factory, so the minimize-once flag applies separately to each
     * factory.
     */
    public static <PresentationType extends ReplayMainFramePresentation> WindowFactory<PresentationType> getFactory(ModalPromptHandler modalPromptHandler, boolean minimizeOnFirstOpen) {
        return new Factory<PresentationType>(modalPromptHandler, minimizeOnFirstOpen);
    }

    private static class Factory<PresentationType extends ReplayMainFramePresentation> extends AbstractWindowFactory<PresentationType> {
        private final ModalPromptHandler modalPromptHandler;
        /**
         * Not final because it is cleared after the first frame is created.
         */
        private boolean minimize;

        private Factory(ModalPromptHandler modalPromptHandler, boolean minimize) {
            this.modalPromptHandler = modalPromptHandler;
            this.minimize = minimize;
        }

        @Override
        public ReplayMainFrame create(Window parent, PresentationType presentation) {
            ReplayMainFrame mainFrame = new ReplayMainFrame(presentation, modalPromptHandler);
            // Only the first frame this factory creates starts iconified; clearing the flag makes
            // any later frame open normally.
            if (minimize) {
                mainFrame.setExtendedState(Frame.ICONIFIED);
                minimize = false;
            }
            return mainFrame;
        }
    }

    public ReplayMainFrame(final ReplayMainFramePresentation presentation, @Nullable ModalPromptHandler modalPromptHandler) {
        super(presentation, presentation.getExitCommand(), modalPromptHandler);

        this.presentation = presentation;

        taskDialogManager = new TaskDialogManager();

        filePanels = MirroredList.create(
            presentation.getTraceFilePresentations(),
            new MirroredElementFactory<TraceFilePresentation, TraceFilePanel>() {
                public TraceFilePanel create(TraceFilePresentation element) {
                    return new TraceFilePanel(element, presentation.getForegroundExecutor());
                }
            }
        );

        tabBar = new TraceFilesTabBar(presentation, filePanels);

        noFilesPanel = buildNoFilesPanel();

        // Starting from null guarantees that the first setModeContent sees a change and installs a
        // panel.
        tabContent = null;

        setTitle(ReplayV3.PRODUCT_NAME);
        setIconImages(XManagerIcons.xmgrFrameImageList);


        Bindings.bind(this, presentation.getPreferencesDialog(), PreferencesDialog.getFactory());
        bindDialogBounds(presentation.getPreferencesBean().getMutableProperty(ReplayPreferences.MAINFRAME_RECTANGLE));

        final JMenuBar menu = new JMenuBar();
        menu.add(ReplayMenuBuilder.buildFileMenu(presentation, resources));
        setJMenuBar(menu);

        final JPanel content = (JPanel)getContentPane();
        content.add(tabBar, BorderLayout.WEST);
        content.add(createTaskStatusPane(), BorderLayout.SOUTH);

        presentation.getTabComponent().addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                setModeContent();
            }
        });

        presentation.getSelectedIndex().addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                setModeContent();
            }
        });

        filePanels.addListListener(new AddRemoveListListener<TraceFilePanel>() {
            public void added(int index, TraceFilePanel elementAdded) {
                setModeContent();
            }

            public void removed(int index, TraceFilePanel elementRemoved) {
                setModeContent();
            }
        });

        // show the panel for the initially selected file
        setModeContent();
    }

    private JPanel buildNoFilesPanel() {
        // Centres the message: with a 400x300 panel, a text width of 120, a font height of 16 and
        // an ascent of 12, x = 140 and y = 142 + 12 = 154. The ascent is added because drawString
        // takes a baseline, not a top edge.
        JPanel panel = new JPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                Graphics2D g2d = (Graphics2D)g;
                FontMetrics fm = g.getFontMetrics();

                String msg = resources.getString("MainFrameP_MSG_NO_FILES_OPEN");
                int msgWidth = fm.stringWidth(msg);
                int msgHeight = fm.getHeight();
                int x = (getWidth() - msgWidth) / 2;
                int y = (getHeight() - msgHeight) / 2 + fm.getAscent();

                g2d.drawString(msg, x, y);
            }
        };

        return panel;
    }

    private JComponent createTaskStatusPane() {
        final TaskListView2 taskListView = new TaskListView2(
            presentation.getTaskListPresentation().getPresentations(),
            taskDialogManager
        );

        // Caps the task list at a third of the content height on every resize, for example 200
        // pixels when the content is 600 high.
        getContentPane().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                taskListView.setClampedHeight(getContentPane().getSize().height / 3);
            }
        });

        return taskListView;
    }

    /**
     * Picks the panel for the selected index, falling back to the placeholder for -1 or for an
     * index past the end, such as a stale index after a removal. It does nothing when that panel
     * is already shown.
     */
    private void setModeContent() {
        int index = presentation.getSelectedIndex().getValue();
        final JPanel selectionPanel = index < 0 || index >= filePanels.size() ? noFilesPanel : filePanels.get(index);

        if (tabContent != selectionPanel) {
            final Container content = getContentPane();

            if (tabContent != null) {
                // The old panel must be removed explicitly: adding at CENTER would otherwise leave
                // it inside the container.
                content.remove(tabContent);
            }

            tabContent = selectionPanel;
            content.add(tabContent, BorderLayout.CENTER);
            // Needed because the component tree changes after the frame may already be visible;
            // without it the new panel would not be laid out or painted.
            content.revalidate();
            content.repaint();
        }
    }

}
