/*
 * Builds the admin application's controller. The constructor registers help bundles, pushes a
 * modal prompt handler onto the presentation's prompt manager, and binds window controllers to the
 * presentation's splash, main frame and login topics. createOnForegroundExecutor makes sure
 * construction happens on the foreground thread, moving there and waiting when it is called from
 * another thread. The main frame's factory is wrapped so that creating the frame makes it the
 * prompt owner and the parent of the browser help viewer, and disposing the frame clears both.
 */
package com.meldavex.rx.xadmin;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.view.dialog.WindowController;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.bind.view.dialog.WindowFactoryDecorator;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.help.HelpManager;
import com.meldavex.rx.xadmin.help.XAdminHelp;
import com.meldavex.rx.xadmin.present.XAdminAppPresentation;
import com.meldavex.rx.xadmin.present.XAdminFramePresentation;
import com.meldavex.rx.xadmin.present.XAdminFrameTopic;
import com.meldavex.rx.xadmin.view.XAdminMainFrame;
import com.meldavex.rx.xmanager.BaseApplicationController;
import com.meldavex.rx.xmanager.help.XManagerHelp;
import com.meldavex.rx.xmanager.present.app.login.DomainLoginDialogPresentation;
import com.meldavex.rx.xmanager.present.app.login.DomainLoginTopic;
import com.meldavex.rx.xmanager.view.BrowserHelpViewer;
import com.meldavex.rx.xmanager.view.DomainLoginDialog;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.Window;
import java.util.ResourceBundle;

public class XAdminAppController extends BaseApplicationController
{

    public static XAdminAppController createOnForegroundExecutor(final XAdminAppPresentation presentation)
    {
        TaskExecutors executors = presentation.getModel().getExecutors();

        // On the foreground thread the controller is built directly. Otherwise the callable
        // re-enters this method through invokeAndWait; once it runs on the foreground thread it
        // takes this branch, and its result is returned to the caller.
        if(executors.isForegroundThread())
            return new XAdminAppController(presentation);
        else
        {
            return executors
                    .getForegroundExecutor()
                    .invokeAndWait(
                            new InfallibleForegroundCallable<XAdminAppController>()
                            {
                                @Override
                                protected XAdminAppController call()
                                {
                                    return createOnForegroundExecutor(presentation);
                                }
                            }
                    );
        }
    }

    /**
     * Set once by bindFrameTopic during construction; the login counterpart below is set by
     * bindLoginTopic.
     */
    private WindowController<XAdminFramePresentation> mainController;
    private WindowController<DomainLoginDialogPresentation> loginController;

    public XAdminAppController(XAdminAppPresentation presentation)
    {
        super(presentation.getModel());

        // Both the admin help bundle and the shared manager help bundle are registered. The
        // preference listener ties the help manager to the user's saved help preferences.
        HelpManager helpManager = HelpManager.getInstance();
        helpManager.addHelpBundle(XAdminHelp.getInstance());
        helpManager.addHelpBundle(XManagerHelp.getInstance());
        helpManager.setupUserHelpPreferenceListener(presentation.getModel().getPreferences().getHelpPreferences());

        // Setup the prompt handler.
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");
        // The handler takes the admin frame icons and the title-bar caption from the XAdmin
        // resource bundle. The same instance is later passed to the frame factory and to
        // bindFrameTopic.
        ModalPromptHandler promptHandler = new ModalPromptHandler(XManagerIcons.adminFrameImageList,
                resources.getString("P_CAPTION_TitleBar"));
        UserPromptManager userPromptManager = presentation.getUserPromptManager();
        // Registers this handler with the presentation's prompt manager before any window is
        // bound.
        userPromptManager.pushHandler(promptHandler);

        // Bind up the splash controller
        bindSplashTopic(presentation.getSplashTopic());

        // Bind up the main controller
        WindowFactory<XAdminFramePresentation> frameFactory = XAdminMainFrame.getFactory(promptHandler);
        bindFrameTopic(presentation.getFrameTopic(), frameFactory, promptHandler);

        // Bind up the login controller
        bindLoginTopic(presentation.getLoginTopic());
    }

    @Override
    protected String getImageIconName()
    {
        // Name of the splash-screen image this application supplies to the base controller.
        return "xadminSplashscreen.png";
    }

    protected void bindFrameTopic(XAdminFrameTopic mainTopic,
                            WindowFactory<XAdminFramePresentation> mainWindowFactory,
                            final ModalPromptHandler promptHandler)
    {
        // The decorator wraps the frame factory so that each frame it creates or disposes also
        // updates the shared prompt handler and the global help viewer.
        mainController = WindowController.create(null, mainTopic,
                new WindowFactoryDecorator<XAdminFramePresentation>(mainWindowFactory)
                {
                    @Override
                    public Window create(Window parent, XAdminFramePresentation presentation)
                    {
                        Window window = super.create(parent, presentation);
                        // The owner can only be set here, after super.create has produced the
                        // window.
                        promptHandler.setOwnerWindow(window);

                        HelpManager.getInstance().setHelpViewer(new BrowserHelpViewer(window));

                        return window;
                    }

                    @Override
                    public void dispose(Window window,
                                        XAdminFramePresentation presentation)
                    {
                        // Clearing the owner and the help viewer before super.dispose leaves
                        // neither of them holding the frame that is being torn down.
                        promptHandler.setOwnerWindow(null);
                        HelpManager.getInstance().setHelpViewer(null);
                        super.dispose(window, presentation);
                    }
        });
    }

    protected void bindLoginTopic(DomainLoginTopic<?> loginTopic)
    {
        // The login dialog uses its factory undecorated, so showing it changes neither the prompt
        // owner nor the help viewer.
        loginController = WindowController.create(null, loginTopic, DomainLoginDialog.getFactory());
    }

}
