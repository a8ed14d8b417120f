/*
 * Builds the Domains application controller and binds the given presentation's splash, main frame,
 * tray and login topics to their views. A static factory makes sure the constructor always runs on
 * the foreground thread. The constructor creates one modal prompt handler, configures it and
 * pushes it onto the presentation's prompt manager. It then hands that same handler to the main
 * frame binding, so prompts and the frame share it.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.xmanager.present.app.DomainXManagerAppPresentation;
import com.meldavex.rx.xmanager.present.app.frame.DomainXManagerFramePresentation;
import com.meldavex.rx.xmanager.present.app.login.DomainLoginDialogPresentation;
import com.meldavex.rx.xmanager.present.app.login.DomainLoginTopic;
import com.meldavex.rx.xmanager.view.DomainLoginDialog;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.XManagerMainFrame;

import java.util.ResourceBundle;

/**
 * A controller for a Domains app. 
 **/
public class DomainXManagerController extends XManagerAppController 
{
    private WindowController<DomainLoginDialogPresentation> loginController;

    /**
     * If the caller is already on the foreground thread, the controller is built directly.
     * Otherwise the caller blocks in invokeAndWait while this method runs again on the foreground
     * executor, where the isForegroundThread check then takes the direct branch.
     */
    public static DomainXManagerController createOnForegroundExecutor(final DomainXManagerAppPresentation presentation) {
        TaskExecutors executors = presentation.getModel().getExecutors();
        if (executors.isForegroundThread()) {
            return new DomainXManagerController(presentation);
        }
        else {
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<DomainXManagerController>() {
                @Override
                protected DomainXManagerController call() {
                    return createOnForegroundExecutor(presentation);
                }
            });
        }
    }

    public DomainXManagerController (DomainXManagerAppPresentation presentation) {
        super(presentation.getModel());

        // The prompt caption is read from this bundle. A missing key makes getString throw
        // MissingResourceException, and the constructor fails.
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        ModalPromptHandler promptHandler = new ModalPromptHandler(XManagerIcons.xmgrdcFrameImageList, resources.getString("P_CAPTION_XManagerDomainsApplicationName"));
        XManagerPrompts.configure(promptHandler);

        UserPromptManager userPromptManager = presentation.getUserPromptManager();
        // The handler is pushed before any topic is bound, so it is already registered when the
        // frame factory and frame binding receive it below.
        userPromptManager.pushHandler(promptHandler);

        bindSplashTopic(presentation.getSplashTopic());
        WindowFactory<DomainXManagerFramePresentation> frameFactory;
        // The minimize flag from the startup arguments is passed to the frame factory.
        frameFactory = XManagerMainFrame.getFactory(promptHandler, presentation.getArgs().isMinimize());

        bindFrameTopic(presentation.getFrameTopic(), frameFactory, promptHandler);

        bindTrayTopic(presentation.getTrayTopic());

        // The login topic is bound last, after the frame and tray bindings.
        bindLoginTopic(presentation.getLoginTopic());
    }

    @Override
    protected String getImageIconName()
    {
        return "rxmgrdomainsSplashscreen.png";
    }

    /**
     * Stores the login window controller in a field, so it stays referenced as long as this
     * controller does. Calling this again replaces the stored controller.
     */
    protected void bindLoginTopic(DomainLoginTopic<?> loginTopic) {
        loginController = WindowController.create(null, loginTopic, DomainLoginDialog.getFactory());
    }
}
