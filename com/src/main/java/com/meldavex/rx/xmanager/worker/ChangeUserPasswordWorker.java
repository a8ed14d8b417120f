/*
 * Changes one user's password as a background task. The static execute builds the worker, submits
 * it to the background executor and returns it at once, so the caller can follow the task. run
 * sends a ChangeUserPasswordCommand through the editor and waits for it. It then clears both
 * password holders whether the command succeeded or failed.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.repository.command.ChangeUserPasswordCommand;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.Nullable;

public class ChangeUserPasswordWorker extends BackgroundRunnable {
    private final AWTBeanEditor editor;
    private final UUID userId;
    private final SensitiveCharSequence oldPassword;
    private final SensitiveCharSequence newPassword;

    public static ChangeUserPasswordWorker execute(String name, TaskExecutors executors, AWTBeanEditor editor, UUID userId, @Nullable CharSequence oldPassword, CharSequence newPassword) {
        ChangeUserPasswordWorker worker = new ChangeUserPasswordWorker(name, executors, editor, userId, oldPassword, newPassword);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    public ChangeUserPasswordWorker(String name, TaskExecutors executors, AWTBeanEditor editor, UUID userId, @Nullable CharSequence oldPassword, CharSequence newPassword) {
        super(name, executors);
        this.editor = editor;
        this.userId = userId;
        // A null old password stays null and goes into the command as null. Both values are
        // wrapped in SensitiveCharSequence so they can be cleared after the run.
        this.oldPassword = oldPassword != null ? new SensitiveCharSequence(oldPassword) : null;
        this.newPassword = new SensitiveCharSequence(newPassword);
    }

    @Override
    protected void run() throws RXException, InterruptedException {
        try {
            // get() blocks this background thread until the editor has finished the command. A
            // failure inside the command arrives as an ExecutionException and is turned into an
            // RXException by throwRXException.
            editor.execute(new ChangeUserPasswordCommand(userId, oldPassword, newPassword)).get();
        } catch (ExecutionException e) {
            RXException.throwRXException(e);
        } finally {
            // The clearing is in finally, so the password values are wiped on success, on an
            // RXException and on interruption alike.
            if (oldPassword != null) {
                oldPassword.clear();
            }
            newPassword.clear();
        }
    }

}
