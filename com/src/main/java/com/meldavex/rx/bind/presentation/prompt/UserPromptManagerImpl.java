/*
 * Routes each prompt to the presentation factory registered for its class, then hands the
 * presentation to the handler on top of a stack. On the foreground thread a prompt is handled at
 * once. From any other thread it is queued, the shared Prompter is scheduled on the foreground
 * executor, and the caller waits in awaitResult. The stack starts with a fallback handler that
 * closes prompts, and a MessagePrompt factory is registered from the start.
 */
package com.meldavex.rx.bind.presentation.prompt;

import com.meldavex.rx.bind.model.map.ClassHashMap;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserPromptManagerImpl implements UserPromptManager {
    private static final Logger logger = LogManager.getLogger();

    private final TaskExecutors executors;

    private final Map<Class<? extends UserPrompt>, PromptPresentationFactory> factories;
    private final List<UserPrompt> prompts;
    private final Stack<UserPromptHandler> handlers;
    private final Prompter prompter;
    /**
     * Set while Prompter drains the queue, so a nested run during handling returns at once instead
     * of draining the queue again.
     */
    private boolean prompting;

    public UserPromptManagerImpl(TaskExecutors executors) {
        this.executors = executors;

        this.factories = new ClassHashMap<Class<? extends UserPrompt>, PromptPresentationFactory>();
        // Synchronized because background callers add prompts while the foreground Prompter
        // removes them.
        this.prompts = Collections.synchronizedList(new LinkedList<UserPrompt>());
        this.handlers = new Stack<UserPromptHandler>();
        this.prompter = new Prompter();

        // ClosePromptHandler is private, so no caller can pass it to popHandler, and peek in
        // handle always finds at least this handler.
        this.handlers.push(new ClosePromptHandler());
        this.factories.put(MessagePrompt.class, MessagePresentation.getFactory());
    }


    public <PromptType extends UserPrompt> void addFactory(Class<PromptType> promptType, PromptPresentationFactory<? super PromptType> factory) {
        final PromptPresentationFactory oldFactory = this.factories.put(promptType, factory);
        // A warning is logged only when a different factory replaces one; registering the same
        // instance again is silent.
        if (oldFactory != null && oldFactory != factory) {
            logger.warn("Changed prompt presentation factory from " + oldFactory + " to " + factory + " for " + promptType);
        }
    }

    public PromptResult prompt(UserPrompt prompt) {
        if (executors.isForegroundThread()) {
            handle(prompt);
        } else {
            prompts.add(prompt);
            // Each call schedules the shared Prompter. If an earlier run already took this prompt,
            // the later run finds an empty queue and does nothing.
            executors.getForegroundExecutor().invokeLater(prompter);
            prompt.awaitResult(executors.getForegroundExecutor());
        }

        // A null result is logged and then still returned to the caller.
        if (prompt.getResult() == null) {
            logger.warn("Prompt was not handled upon return from handler: " + prompt);
        }

        return prompt.getResult();
    }


    public void pushHandler(UserPromptHandler handler) {
        this.handlers.push(handler);
    }

    public void popHandler(UserPromptHandler handler) {
        this.handlers.remove(handler);
    }


    private void handle(UserPrompt prompt) {
        // Skip the prompt if it's already been responded to
        if (prompt.getResult() == null) {
            // The most recently pushed handler is used; after popHandler removes it, the one below
            // takes over.
            final UserPromptHandler handler = handlers.peek();
            logger.debug("Using handler {} for prompt {}", handler, prompt);

            final PromptPresentationFactory factory = factories.get(prompt.getClass());
            if (factory != null) {
                // Raw types are used when passing the presentation to the handler
                UserPromptPresentation presentation = factory.create(executors, prompt);
                handler.handle(presentation);
            } else {
                logger.warn("No presentation factory for prompt: " + prompt);
                // Without a factory the prompt is closed directly, so a waiting caller still gets
                // a result.
                prompt.setResult(PromptResult.CLOSED);
            }
        } else {
            logger.debug("Skipping prompt {} since it's already handled", prompt);
        }
    }


    private static class ClosePromptHandler implements UserPromptHandler {
        public void handle(UserPromptPresentation presentation) {
            logger.warn("No handler for prompt presentation: " + presentation);
            // Runs the close command, which sets CLOSED on the prompt.
            presentation.getCloseCommand().execute();
        }
    }

    private class Prompter extends InfallibleForegroundRunnable {
        @Override
        public void run() {
            if (!prompting) {
                prompting = true;
                try {
                    while (!prompts.isEmpty()) {
                        handle(prompts.remove(0));
                    }
                } finally {
                    prompting = false;
                }
            }
        }
    }
}
