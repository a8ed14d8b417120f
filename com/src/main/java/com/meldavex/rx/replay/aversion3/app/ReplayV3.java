/*
 * Starts Replay version 3 by parsing the arguments and then running the GUI path. That path loads
 * preferences and creates the model, presentation, automator and controller, each on the
 * foreground executor. It then starts the controller, queues the file-open task, waits for
 * shutdown and saves preferences.
 */
package com.meldavex.rx.replay.aversion3.app;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.launcher.Application;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.model.ReplayPreferences;
import com.meldavex.rx.replay.aversion3.model.ReplayAppModel;
import com.meldavex.rx.replay.aversion3.present.ReplayAppPresentation;
import com.meldavex.rx.replay.aversion3.view.ReplayMainFrame;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xmanager.GuiApplicationBase;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;

public class ReplayV3 extends GuiApplicationBase
{
    /**
     * Resolved from the main-frame resource bundle during class initialization, so a missing key
     * fails class loading rather than a later lookup.
     */
    public static final String PRODUCT_NAME = ReplayMainFrame.resources.getString("MainFrameP_CAPTION_Replay");

    public static Application getInstance()
    {
        return new ReplayV3();
    }

    protected ReplayV3()
    {
        super(PRODUCT_NAME, LogManager.getLogger());
    }

    @Override
    protected void executeGuiImpl(String[] args, final DomainVersionListener domainVersionListener,
                               final TaskExecutors executors) throws RXException
    {
        ReplayArgs options = ReplayArgs.create(args);
        // isNoUI always returns false, so the command-line branch is never taken.
        if(options.isNoUI())
            runAsCommandLineApp(options);
        else
            runAsGuiApp(executors, args, options);
    }

    private void runAsGuiApp(final TaskExecutors executors, String[] args, ReplayArgs options) throws RXException
    {
        Preferences preferencesNode = Preferences.userRoot().node("com/meldavex/rx/ui_prefs/replay");
        // The rectangle at 100,100 sized 800 by 600 is handed to ReplayPreferences together with
        // the node, and load() runs before the model receives the preferences.
        ReplayPreferences preferences = new ReplayPreferences(preferencesNode, new Rectangle(100, 100, 800, 600));
        preferences.load();

        // The model is created first because the presentation, automator and controller all read
        // it, directly or through the presentation.
        ReplayAppModel appModel = ReplayAppModel.createOnForegroundExecutor(executors, preferences);
        ReplayAppPresentation appPresentation = ReplayAppPresentation.createOnForegroundExecutor(appModel,
                options,
                Expression.constant(Platform.isSystemTraySupported()));
        ReplayAutomator automator = ReplayAutomator.createOnForegroundExecutor(appPresentation);
        ReplayController controller = ReplayController.createOnForegroundExecutor(appPresentation);

        // The controller's start result is fetched before the automator queues the file-open task,
        // and preferences are saved only after awaitShutdown returns.
        controller.start().getResult();
        automator.processCommandArguments(options);
        controller.awaitShutdown();
        logger.trace("Application has shut down");
        preferences.save();
    }

    private void runAsCommandLineApp(ReplayArgs options)
    {
        //DO nothing for now
    }
}
