/*
 * Starts a domain controller on a free loopback port, starts X Administrator's model and connects
 * it with the recovery login. It then switches the domain to internal authentication and drives
 * the new-user and test-logon presentations as their dialogs would. Every model and presentation
 * call runs on the AWT event thread through onEdt. Meanwhile the test thread waits on the returned
 * background tasks and polls for the connection, the dialog's close and the result label.
 * Try-with-resources closes the controller at the end.
 */
package com.meldavex.rx.xadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.rx.bind.presentation.command.AbstractCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.service.RXServiceAppTest;
import com.meldavex.rx.xadmin.model.User;
import com.meldavex.rx.xadmin.model.XAdminDomainModel;
import com.meldavex.rx.xadmin.model.XAdminModel;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;
import com.meldavex.rx.xadmin.model.prefs.XAdminPreferences;
import com.meldavex.rx.xadmin.present.NewInternalUserPresentation;
import com.meldavex.rx.xadmin.present.TestLogonPresentation;
import com.meldavex.rx.xmanager.model.domain.DomainLogonPrompt;
import com.meldavex.rx.xmanager.model.domain.DomainModel;

import java.awt.EventQueue;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * X Administrator's model logged in to a domain controller in recovery mode: the administrator sets the domain to
 * internal logins, creates an internal user with the new-user dialog's OK, and the test-logon dialog accepts that
 * user's password and refuses a wrong one.
 */
@Timeout(120)
class XAdminInternalUserTest {

    @Test
    void createsInternalUserAndTestsItsLogon(@TempDir Path dir) throws Exception {
        // Points user.home into the temporary directory before any model or preferences object is
        // created.
        System.setProperty("user.home", dir.resolve("home").toString());
        int port = RXServiceAppTest.freePort();
        String domain = "127.0.0.1:" + port;
        try (AutoCloseable controller = RXServiceAppTest.startController(dir, port)) {
            TaskExecutors executors = TaskExecutors.createForSwing();
            XAdminPreferences preferences = new XAdminPreferences();
            XAdminModel model = onEdt(() -> XAdminModel.createOnForegroundExecutor(executors, preferences));
            onEdt(model::start).await();
            // Answers the login prompt with the controller's address and the recovery credentials;
            // a prompt of any other type would fail the cast.
            UserPrompter login = prompt -> {
                DomainLogonPrompt logon = (DomainLogonPrompt) prompt;
                logon.setDomainURL(domain);
                logon.setUserName("recovery");
                logon.setPassword("recovery");
                return PromptResult.OK;
            };
            BackgroundTask<XAdminDomainModel> connect = onEdt(() -> model.connectToDomain(login));
            XAdminDomainModel domainModel = connect.getResult();
            // Polls up to 300 times at 100 ms, about 30 s, for the connection; the assertion after
            // it reports a timeout.
            for (int i = 0; i < 300 && onEdt(domainModel::getState) != DomainModel.State.CONNECTED; i++)
                Thread.sleep(100);
            assertEquals(DomainModel.State.CONNECTED, onEdt(domainModel::getState));

            onEdt(() -> {
                // Internal authentication is set before the new-user dialog is built.
                domainModel.getDomainDefinition().setAuthenticationType(AuthSystemType.Internal);
                return null;
            });
            AtomicReference<Boolean> closed = new AtomicReference<>(false);
            // Its close command only sets closed, which the test polls after OK.
            NewInternalUserPresentation newUser = onEdt(() -> new NewInternalUserPresentation(executors,
                    BeanHolder.create(domainModel.getUsersModel()), BeanHolder.create(preferences.getAuthPanePreferences()),
                    ValueHolder.create(User.class), new CloseCommand(closed)));
            BackgroundTask<Void> created = onEdt(() -> {
                newUser.getUserNameField().setValue("carol");
                newUser.getPassword1Field().setValue("s3cret");
                newUser.getPassword2Field().setValue("s3cret");
                // execute returns the background task that creates the user; the null check after
                // it shows OK was enabled.
                return newUser.getOkCommand().execute();
            });
            assertNotNull(created);
            created.await();
            // Waits up to 100 times 50 ms, about 5 s, for the dialog to close itself.
            for (int i = 0; i < 100 && !closed.get(); i++)
                Thread.sleep(50);
            assertTrue(closed.get(), "the dialog closes once the user is created");
            assertNotNull(onEdt(() -> domainModel.getUsersModel().getUserId("carol")));

            assertEquals("Authentication successful", testLogon(domainModel, "carol", "s3cret"));
            assertEquals("The password is incorrect.", testLogon(domainModel, "carol", "wrong"));
        }
    }

    /** The test-logon dialog's result line after a test with the given name and password. */
    private static String testLogon(XAdminDomainModel domainModel, String user, String password) throws Exception {
        TestLogonPresentation dialog = onEdt(() -> new TestLogonPresentation(BeanHolder.create(domainModel),
                BeanHolder.create(new AuthorizationPanePreferences()), new CloseCommand(new AtomicReference<>(false))));
        BackgroundTask<Void> task = onEdt(() -> {
            dialog.getUserNameField().setValue(user);
            dialog.getPasswordField().setValue(password);
            return dialog.getTestLogonCommand().execute();
        });
        assertNotNull(task, "the test-logon command is enabled");
        // A wrong password may make the task itself fail; the exception is swallowed because the
        // result label is what gets checked.
        try {
            task.await();
        } catch (Exception failed) {
            // the dialog shows the failure
        }
        // Polls up to about 5 s for the label to be filled before reading it.
        for (int i = 0; i < 100 && onEdt(() -> dialog.getResultLabel().getValue()) == null; i++)
            Thread.sleep(50);
        return onEdt(() -> dialog.getResultLabel().getValue());
    }

    /** The dialog's close, as its window closes it. */
    private static class CloseCommand extends AbstractCommand<Void> {
        private final AtomicReference<Boolean> closed;

        CloseCommand(AtomicReference<Boolean> closed) {
            super(Expression.TRUE);
            this.closed = closed;
        }

        @Override
        public Void execute() {
            // Records the close for the test thread; the AtomicReference makes the event thread's
            // write visible there.
            closed.set(true);
            return null;
        }
    }

    /**
     * Runs the callable through invokeAndWait and returns its result on the calling thread; an
     * exception it throws, checked or not, is captured and rethrown unwrapped. Must not be called
     * from the event thread itself, since invokeAndWait refuses that.
     */
    private static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }
}
