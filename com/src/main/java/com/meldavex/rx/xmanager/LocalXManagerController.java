/*
 * Builds the local application controller and binds the presentation's splash, main frame and tray
 * topics to their views. A static factory makes sure construction always runs on the foreground
 * thread. A modal prompt handler captioned with the local application name is configured, pushed
 * onto the presentation's prompt manager, and shared with the main frame. Unlike the Domains
 * controller, it binds no login topic and uses its own icon list and splash image.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.xmanager.present.app.LocalXManagerAppPresentation;
import com.meldavex.rx.xmanager.present.app.frame.LocalXManagerFramePresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.XManagerMainFrame;

import java.util.ResourceBundle;

public class LocalXManagerController extends XManagerAppController {

    /**
     * On the foreground thread the controller is built directly. Otherwise invokeAndWait blocks
     * the caller while this method runs again on the foreground executor.
     */
    public static LocalXManagerController createOnForegroundExecutor(final LocalXManagerAppPresentation presentation) {
        TaskExecutors executors = presentation.getModel().getExecutors();
        if (executors.isForegroundThread()) {
            return new LocalXManagerController(presentation);
        }
        else {
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<LocalXManagerController>() {
                @Override
                protected LocalXManagerController call() {
                    return createOnForegroundExecutor(presentation);
                }
            });
        }
    }
    
    public LocalXManagerController (LocalXManagerAppPresentation presentation) {
        super(presentation.getModel());
        
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
                
        // A missing caption key makes getString throw MissingResourceException, and construction
        // fails.
        ModalPromptHandler promptHandler = new ModalPromptHandler(XManagerIcons.xmgrFrameImageList, resources.getString("P_CAPTION_XManagerApplicationName"));
        XManagerPrompts.configure(promptHandler);
        
        UserPromptManager userPromptManager = presentation.getUserPromptManager();
        userPromptManager.pushHandler(promptHandler);
        
        
        bindSplashTopic(presentation.getSplashTopic());
        WindowFactory<LocalXManagerFramePresentation> frameFactory;
        // The startup minimize flag is passed to the frame factory, and the same prompt handler is
        // given to the frame binding.
        frameFactory = XManagerMainFrame.getFactory(promptHandler, presentation.getArgs().isMinimize());
        bindFrameTopic(presentation.getFrameTopic(), frameFactory, promptHandler);

        bindTrayTopic(presentation.getTrayTopic());
    }
    
    @Override
    protected String getImageIconName()
    {
        // Returned to the base controller as the splash image name for the local application.
        return "rxmgrSplashscreen.png";
    }
    
    
}
