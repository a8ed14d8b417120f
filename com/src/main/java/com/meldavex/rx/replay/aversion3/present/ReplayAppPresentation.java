/*
 * Builds the replay application's presentation layer on the foreground thread, with one prompt
 * manager shared by the exit command, file open command, splash topic and main frame topic.
 * createOnForegroundExecutor checks the current thread and, when it is not the foreground thread,
 * runs itself again through the foreground executor, so create itself only runs on the foreground
 * thread. create reads the application state property from a bean holder over the model. The
 * splash topic and the frame topic's enabled expression both use that property. The constructor
 * then registers the replay prompt factories on the shared prompt manager.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.replay.aversion3.app.ReplayArgs;
import com.meldavex.rx.replay.aversion3.model.ReplayAppModel;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;
import com.meldavex.rx.xmanager.present.app.BaseApplicationPresentation;
import com.meldavex.rx.xmanager.present.app.ExitCommand;
import com.meldavex.rx.xmanager.present.app.splash.SplashTopic;

public class ReplayAppPresentation extends BaseApplicationPresentation<ReplayAppModel> {
    private final FileOpenCommand fileOpenCommand;
    private final ReplayArgs args;
    private final SplashTopic splashTopic;
    private final ReplayFrameTopic frameTopic;

    public static ReplayAppPresentation createOnForegroundExecutor(final ReplayAppModel model, final ReplayArgs args, final Value<Boolean> trayEnabled) {
        TaskExecutors executors = model.getExecutors();
        if (executors.isForegroundThread()) {
            return create(model, args, trayEnabled);
        } else {
            // The callable calls this method again rather than create; on the foreground thread
            // the isForegroundThread check takes the first branch, and invokeAndWait hands the
            // created presentation back to the caller.
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<ReplayAppPresentation>() {
                @Override
                protected ReplayAppPresentation call() {
                    return createOnForegroundExecutor(model, args, trayEnabled);
                }
            });
        }
    }

    private static ReplayAppPresentation create(ReplayAppModel model, ReplayArgs args, Value<Boolean> trayEnabled) {
        BeanHolder<ReplayAppModel> modelBeanHolder;

        modelBeanHolder = BeanHolder.create(model);

        // One state property feeds both the splash topic and the frame topic, so both follow the
        // same model state.
        Value<BaseApplicationModel.State> appState = modelBeanHolder.getProperty(BaseApplicationModel.STATE);

        // The same manager instance reaches every command, topic and the presentation itself, so
        // the factories registered in the constructor serve prompts from all of them.
        final UserPromptManager userPromptManager = new UserPromptManagerImpl(model.getExecutors());
        final ExitCommand exitCommand;
        final FileOpenCommand fileOpenCommand;
        final SplashTopic splashTopic;
        final ReplayFrameTopic frameTopic;

        exitCommand = new ReplayExitCommand(model, userPromptManager);
        fileOpenCommand = FileOpenCommand.create(modelBeanHolder, userPromptManager);
        // The splash enabled value is fixed when the presentation is created: with the no-splash
        // argument set, isNoSplash is true and the constant is false.
        splashTopic = new SplashTopic(modelBeanHolder.getProperty(BaseApplicationModel.STATUS), userPromptManager, Expression.constant(!args.isNoSplash()), appState);
        // The frame topic is enabled only while the state equals RUNNING; the topic opens or
        // closes the frame as this expression changes.
        frameTopic = new ReplayFrameTopic(model, userPromptManager, exitCommand, Expression.equal(appState, Expression.constant(BaseApplicationModel.State.RUNNING)), fileOpenCommand);

        return new ReplayAppPresentation(model, args, userPromptManager, splashTopic, frameTopic, fileOpenCommand);
    }

    public ReplayAppPresentation(ReplayAppModel model, ReplayArgs args, UserPromptManager userPromptManager, SplashTopic splashTopic, ReplayFrameTopic frameTopic, FileOpenCommand fileOpenCommand) {
        super(model, userPromptManager);
        this.args = args;
        this.splashTopic = splashTopic;
        this.frameTopic = frameTopic;
        this.fileOpenCommand = fileOpenCommand;
        // Prompt factories are registered here with a separate bean holder over the model's
        // preferences, so any instance built through this constructor gets them.
        ReplayPrompts.configure(userPromptManager, BeanHolder.create(model.getPreferences()));
    }

    public ReplayArgs getArgs() {
        return args;
    }

    public SplashTopic getSplashTopic() {
        return splashTopic;
    }

    public ReplayFrameTopic getFrameTopic() {
        return frameTopic;
    }

    public FileOpenCommand getFileOpenCommand() {
        return fileOpenCommand;
    }
}
