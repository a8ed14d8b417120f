/*
 * Sets up the Replay GUI. It registers the Replay help bundle with HelpManager, pushes a modal
 * prompt handler onto the presentation's prompt manager, and binds the splash and main-frame
 * topics to windows. The main frame's WindowFactory is wrapped so that each window it creates
 * becomes the prompt owner and the host of a browser help viewer, and both links are cleared
 * before that window is disposed. Like ReplayAutomator, it is built on the foreground thread by
 * createOnForegroundExecutor.
 */
package com.meldavex.rx.replay.aversion3.app;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.dialog.WindowFactoryDecorator;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.help.HelpManager;
import com.meldavex.rx.replay.aversion3.help.ReplayHelp;
import com.meldavex.rx.replay.aversion3.present.ReplayAppPresentation;
import com.meldavex.rx.replay.aversion3.present.ReplayFrameTopic;
import com.meldavex.rx.replay.aversion3.present.ReplayMainFramePresentation;
import com.meldavex.rx.replay.aversion3.present.ReplayPrompts;
import com.meldavex.rx.replay.aversion3.view.ReplayMainFrame;
import com.meldavex.rx.xmanager.BaseApplicationController;
import com.meldavex.rx.xmanager.view.BrowserHelpViewer;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Window;
import java.util.ResourceBundle;

public class ReplayController extends BaseApplicationController
{
    //CONSTRUCTORS
    public static ReplayController createOnForegroundExecutor(final ReplayAppPresentation presentation)
    {
        TaskExecutors executors = presentation.getModel().getExecutors();
        // Same pattern as ReplayAutomator: off the foreground thread, the method re-enters itself
        // through invokeAndWait and blocks until the controller has been constructed.
        if (executors.isForegroundThread())
        {
            return new ReplayController(presentation);
        }
        else
        {
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<ReplayController>()
            {
                @Override
                protected ReplayController call()
                {
                    return createOnForegroundExecutor(presentation);
                }
            });
        }
    }

    public ReplayController(ReplayAppPresentation presentation)
    {
        super(presentation.getModel());

        // HelpManager is a shared singleton, so the help bundle and the help-preference listener
        // set up here apply across the whole application.
        HelpManager helpManager = HelpManager.getInstance();
        helpManager.addHelpBundle(ReplayHelp.getInstance());
        helpManager.setupUserHelpPreferenceListener(presentation.getModel().getPreferences().getHelpPreferences());

        ResourceBundle resources = ReplayMainFrame.resources;
        // The prompt caption uses the same resource key as ReplayV3.PRODUCT_NAME, so dialogs carry
        // the product name.
        ModalPromptHandler promptHandler = new ModalPromptHandler(XManagerIcons.xmgrFrameImageList, resources.getString("MainFrameP_CAPTION_Replay"));
        ReplayPrompts.configure(promptHandler);
        UserPromptManager userPromptManager = presentation.getUserPromptManager();
        // The same handler instance is pushed here and passed to both the frame factory and the
        // decorator, so prompts raised through the presentation use the window that the decorator
        // later sets as owner.
        userPromptManager.pushHandler(promptHandler);
        bindSplashTopic(presentation.getSplashTopic());
        bindFrameTopic(presentation.getFrameTopic(), ReplayMainFrame.getFactory(promptHandler, false), promptHandler);
    }

    //INITIALIZATION
    protected void bindFrameTopic(ReplayFrameTopic mainTopic, WindowFactory<ReplayMainFramePresentation> mainWindowFactory,
                                  final ModalPromptHandler promptHandler)
    {
        mainController = WindowController.create(null, mainTopic, new WindowFactoryDecorator<ReplayMainFramePresentation>(mainWindowFactory)
        {
            @Override
            public Window create(Window parent, ReplayMainFramePresentation presentation)
            {
                // super.create runs first so that the window exists before it becomes the prompt
                // owner and the parent of the help viewer.
                Window window = super.create(parent, presentation);
                promptHandler.setOwnerWindow(window);

                HelpManager helpManager = HelpManager.getInstance();
                helpManager.setHelpViewer(new BrowserHelpViewer(window));

                return window;
            }

            @Override
            public void dispose(Window window, ReplayMainFramePresentation presentation)
            {
                // Both links are cleared before super.dispose, so prompts and help stop targeting
                // the window before it is disposed.
                promptHandler.setOwnerWindow(null);
                HelpManager.getInstance().setHelpViewer(null);
                super.dispose(window, presentation);
            }
        });
    }

    /**
     * Assigned in bindFrameTopic, which the constructor calls.
     */
    private WindowController<ReplayMainFramePresentation> mainController;
}
