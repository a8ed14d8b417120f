/*
 * Builds the JavaTuner application's top-level presentation on the foreground thread. The static
 * entry point moves to the foreground executor when needed and then calls create. Around one bean
 * holder of the model, create wires a shared user prompt manager, an exit command, a splash topic
 * that is always enabled, and a main frame topic gated on the model's state being RUNNING. The
 * constructor stores both topics and configures the JavaTuner prompts against the model's
 * preferences.
 */
package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.javatuner.model.JavaTunerAppModel;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;
import com.meldavex.rx.xmanager.present.app.BaseApplicationPresentation;
import com.meldavex.rx.xmanager.present.app.ExitCommand;
import com.meldavex.rx.xmanager.present.app.splash.SplashTopic;

public class JavaTunerAppPresentation extends BaseApplicationPresentation<JavaTunerAppModel> {

    private final SplashTopic splashTopic;
    private final JavaTunerFrameTopic frameTopic;

    /**
     * Creates and assembles all the presentation model objects that are needed to launch the JavaTuner application.
     *
     * @param model        the JavaTuner application model
     * @param trayEnabled  whether the system tray is enabled
     */
    public static JavaTunerAppPresentation createOnForegroundExecutor(
            final JavaTunerAppModel model,
            final Value<Boolean>trayEnabled) {

        // When the caller is already on the foreground thread, the presentation is built directly.
        // Otherwise invokeAndWait blocks the caller and re-enters this method on the foreground
        // thread, where the first branch then applies.
        TaskExecutors executors = model.getExecutors();
        if (executors.isForegroundThread()) {
            return create(model, trayEnabled);
        }
        else {
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<JavaTunerAppPresentation>() {
                @Override
                protected JavaTunerAppPresentation call() {
                    return createOnForegroundExecutor(model, trayEnabled);
                }
            });
        }
    }

    private static JavaTunerAppPresentation create(final JavaTunerAppModel model, Value<Boolean>trayEnabled) {

        // One holder supplies both the STATE and STATUS properties, so the splash and the frame
        // topic observe the same model.
        BeanHolder<JavaTunerAppModel> modelBeanHolder = BeanHolder.create(model);

        final Value<BaseApplicationModel.State> appState = modelBeanHolder.getProperty(BaseApplicationModel.STATE);
        // A single prompt manager, built from the model's executors, is shared by the exit
        // command, both topics and the base presentation.
        final UserPromptManager userPromptManager = new UserPromptManagerImpl(model.getExecutors());

        final ExitCommand exitCommand = new ExitCommand(model, userPromptManager);

        final SplashTopic splashTopic = new SplashTopic(
                modelBeanHolder.getProperty(BaseApplicationModel.STATUS),
                userPromptManager,
                Expression.TRUE,
                appState
        );

        final JavaTunerFrameTopic frameTopic = new JavaTunerFrameTopic(
                model,
                userPromptManager,
                exitCommand,
                Expression.equal(appState, Expression.constant(BaseApplicationModel.State.RUNNING))
        );

        return new JavaTunerAppPresentation(model, userPromptManager, splashTopic, frameTopic);

    }

    public JavaTunerAppPresentation(
            final JavaTunerAppModel model,
            UserPromptManager userPromptManager,
            SplashTopic splashTopic,
            JavaTunerFrameTopic frameTopic) {

        super(model, userPromptManager);

        this.splashTopic = splashTopic;
        this.frameTopic = frameTopic;

        // The prompts get their own BeanHolder over the preferences object returned when this
        // constructor runs.
        JavaTunerPrompts.configure(userPromptManager, BeanHolder.create(model.getPreferences()));

    }

    public JavaTunerFrameTopic getFrameTopic() {
        return this.frameTopic;
    }

    public SplashTopic getSplashTopic() {
        return this.splashTopic;
    }

}
