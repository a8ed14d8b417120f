/*
 * Starts the Java tuning GUI: loads window preferences, builds an EnvironmentReaderWriter, then
 * the model, presentation and controller in that order, blocks until the controller shuts down and
 * finally saves the preferences.
 */
package com.meldavex.rx.javatuner.app;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.javatuner.model.JavaTunerAppModel;
import com.meldavex.rx.javatuner.model.JavaTunerPreferences;
import com.meldavex.rx.javatuner.present.JavaTunerAppPresentation;
import com.meldavex.rx.javatuner.view.JavaTunerResources;
import com.meldavex.rx.launcher.Application;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.GuiApplicationBase;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;

public class JavaTuner extends GuiApplicationBase {
    public static final String PRODUCT_NAME = JavaTunerResources.resources.getString("MainP_CAPTION_JavaTuner");

    /**
     * Returns a new instance on each call.
     */
    public static Application getInstance() {
        return new JavaTuner();
    }

    protected JavaTuner() {
        super(PRODUCT_NAME, LogManager.getLogger());
    }

    @Override
    protected void executeGuiImpl(String[] args, DomainVersionListener dvl, TaskExecutors execs) throws RXException {
        runAsGuiApp(execs);
    }

    private void runAsGuiApp(TaskExecutors execs) throws RXException {
        Preferences root = Preferences.userRoot().node("com/meldavex/rx/ui_prefs/javatuner");
        // Default window bounds of 800 by 600 at position 100,100, given to the preferences
        // together with their node.
        JavaTunerPreferences prefs = new JavaTunerPreferences(root, new Rectangle(100, 100, 800, 600));
        prefs.load();

        EnvironmentReaderWriter envReaderWriter = new EnvironmentReaderWriter();
        // The same object serves as both the environment reader and the environment writer.
        JavaTunerAppModel appModel = JavaTunerAppModel.createOnForegroundExecutor(execs, prefs, envReaderWriter, envReaderWriter);
        JavaTunerAppPresentation appPresent = JavaTunerAppPresentation.createOnForegroundExecutor(appModel, Expression.FALSE);
        JavaTunerController appController = JavaTunerController.createOnForegroundExecutor(appPresent);

        // Blocks until start completes and then until shutdown, so preferences are saved only
        // after the UI has closed.
        appController.start().getResult();
        appController.awaitShutdown();
        logger.trace("Application has shutdown");

        prefs.save();
    }

}
