/*
 * Builds the utility's main frame from a presentation and gives the superclass the presentation's
 * exit command and the prompt handler. The constructor then wires the preferences dialog, adds the
 * File and Help menus and the tuning panel, packs the frame, and binds its bounds to a preference.
 * Frames are made through a factory whose one-shot flag iconifies only the first frame it creates.
 */
package com.meldavex.rx.javatuner.view;

import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationFrame;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.javatuner.model.JavaTunerPreferences;
import com.meldavex.rx.javatuner.present.JavaTunerFramePresentation;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * The main window of the JavaTuner utility: the File and Help menus above the tuning panel. Closing the window runs
 * the exit command; the window bounds are kept in the preferences.
 */
public class JavaTunerMainFrame extends PresentationFrame<JavaTunerFramePresentation> {

    /**
     * The factory's minimizeOnFirstOpen flag applies only to the first frame it creates.
     */
    public static WindowFactory<JavaTunerFramePresentation> getFactory(ModalPromptHandler modalPromptHandler, boolean minimizeOnFirstOpen) {
        return new Factory(modalPromptHandler, minimizeOnFirstOpen);
    }

    private static class Factory extends AbstractWindowFactory<JavaTunerFramePresentation> {
        private final ModalPromptHandler modalPromptHandler;
        /**
         * Not final because create clears it, so it is true for at most one call. For example,
         * getFactory(handler, true) gives an iconified first frame and normal frames after that.
         */
        private boolean minimize;

        private Factory(ModalPromptHandler modalPromptHandler, boolean minimize) {
            this.modalPromptHandler = modalPromptHandler;
            this.minimize = minimize;
        }

        public JavaTunerMainFrame create(Window parent, JavaTunerFramePresentation presentation) {
            JavaTunerMainFrame frame = new JavaTunerMainFrame(presentation, modalPromptHandler);
            if (minimize) {
                // ICONIFIED is set before the frame is returned, so it already applies when the
                // caller first shows the frame.
                frame.setExtendedState(ICONIFIED);
                minimize = false;
            }
            return frame;
        }
    }

    public JavaTunerMainFrame(JavaTunerFramePresentation presentation, ModalPromptHandler modalPromptHandler) throws HeadlessException {
        super(presentation, presentation.getExitCommand(), modalPromptHandler);
        ResourceBundle resources = JavaTunerResources.resources;
        setTitle(resources.getString("MainP_CAPTION_JavaTuner"));
        setIconImages(JavaTunerIcons.utilityImageList);

        // Opens the preferences dialog over this frame when File > Preferences runs its command.
        WindowController.create(this, presentation.getPreferencesDialog(), JavaTunerPreferencesDialog.getFactory());

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(JavaTunerMenuBuilder.buildFileMenu(presentation, resources));
        menuBar.add(JavaTunerMenuBuilder.buildHelpMenu(presentation, resources, this));
        setJMenuBar(menuBar);

        // BorderLayout.CENTER lets the tuning panel take all the space the frame gives its content
        // pane.
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(new TuningPanel(presentation), BorderLayout.CENTER);
        setContentPane(contentPane);

        // pack runs after the menu bar and content pane are set, so the size it computes covers
        // them. It also runs before the bounds are bound to the FRAME_RECTANGLE preference.
        pack();
        bindDialogBounds(presentation.getPreferencesBean().getMutableProperty(JavaTunerPreferences.FRAME_RECTANGLE));
    }
}
