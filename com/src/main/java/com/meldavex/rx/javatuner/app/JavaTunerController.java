/*
 * Creates the controller for the Java tuning GUI on the foreground thread, registers help bundles
 * and a modal prompt handler, and binds the splash and main-frame topics of the application
 * presentation to windows. The main window factory is wrapped so that, while the frame exists, it
 * owns modal prompts and parents the browser help viewer. Disposing the frame clears both before
 * the window itself is disposed.
 */
package com.meldavex.rx.javatuner.app;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.dialog.WindowFactoryDecorator;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.help.HelpManager;
import com.meldavex.rx.javatuner.help.JavaTunerHelp;
import com.meldavex.rx.javatuner.present.JavaTunerAppPresentation;
import com.meldavex.rx.javatuner.present.JavaTunerFramePresentation;
import com.meldavex.rx.javatuner.present.JavaTunerFrameTopic;
import com.meldavex.rx.javatuner.present.JavaTunerPrompts;
import com.meldavex.rx.javatuner.view.JavaTunerMainFrame;
import com.meldavex.rx.javatuner.view.JavaTunerResources;
import com.meldavex.rx.xmanager.BaseApplicationController;
import com.meldavex.rx.xmanager.help.XManagerHelp;
import com.meldavex.rx.xmanager.view.BrowserHelpViewer;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Window;
import java.util.ResourceBundle;

public class JavaTunerController extends BaseApplicationController {
    private final WindowController<JavaTunerFramePresentation> mainController;

    /**
     * When called off the foreground thread, re-invokes itself on the foreground executor and
     * waits for the result, so construction runs on the foreground thread.
     */
    public static JavaTunerController createOnForegroundExecutor(final JavaTunerAppPresentation presentation) {
        TaskExecutors executors = presentation.getModel().getExecutors();

        if (executors.isForegroundThread()) {
            return new JavaTunerController(presentation);
        }

        //noinspection Convert2Diamond
        return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<JavaTunerController>() {
            @Override
            protected JavaTunerController call() {
                return JavaTunerController.createOnForegroundExecutor(presentation);
            }
        });
    }

    public JavaTunerController(JavaTunerAppPresentation presentation) {
        super(presentation.getModel());

        // Both bundles go to the shared HelpManager, and help settings follow the help preferences
        // stored in the user's preferences.
        HelpManager helpManager = HelpManager.getInstance();
        helpManager.addHelpBundle(JavaTunerHelp.getInstance());
        helpManager.addHelpBundle(XManagerHelp.getInstance());
        helpManager.setupUserHelpPreferenceListener(presentation.getModel().getPreferences().getHelpPreferences());

        ResourceBundle resources = JavaTunerResources.resources;
        ModalPromptHandler promptHandler = new ModalPromptHandler(
            XManagerIcons.xmgrFrameImageList,
            resources.getString("MainP_CAPTION_JavaTuner"));

        JavaTunerPrompts.configure(promptHandler);

        UserPromptManager userPromptManager = presentation.getUserPromptManager();
        // Pushed onto the presentation's prompt manager so prompts raised by the presentation are
        // shown through this handler.
        userPromptManager.pushHandler(promptHandler);

        bindSplashTopic(presentation.getSplashTopic());

        // The frame factory and the decorator share the same prompt handler.
        mainController = bindFrameTopic(
            presentation.getFrameTopic(),
            JavaTunerMainFrame.getFactory(
                promptHandler, false),
            promptHandler);
    }

    protected WindowController<JavaTunerFramePresentation> bindFrameTopic(
        JavaTunerFrameTopic mainTopic,
        WindowFactory<JavaTunerFramePresentation> mainWindowFactory,
        final ModalPromptHandler promptHandler) {
        // A null parent means the main frame has no owner window.
        return WindowController.create(
            null,
            mainTopic,
            new WindowFactoryDecorator<JavaTunerFramePresentation>(mainWindowFactory) {
                @Override
                public Window create(Window parent, JavaTunerFramePresentation presentation) {
                    Window window = super.create(parent, presentation);
                    promptHandler.setOwnerWindow(window);
                    HelpManager.getInstance().setHelpViewer(new BrowserHelpViewer(window));
                    return window;
                }

                @Override
                public void dispose(Window window, JavaTunerFramePresentation presentation) {
                    // Owner and help viewer are cleared before super.dispose so neither keeps a
                    // reference to the window being disposed.
                    promptHandler.setOwnerWindow(null);
                    HelpManager.getInstance().setHelpViewer(null);
                    super.dispose(window, presentation);
                }
            });
    }
}
