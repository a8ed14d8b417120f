/*
 * Starts a domain controller on a free loopback port, seeds it with two session definitions and
 * one keyboard map under different access lists, then logs in as a domain user through
 * DomainXManagerModel. Every model call and state read goes through onEdt, so it runs on the Swing
 * event thread, while waits and sleeps stay on the test thread. After the connect task returns,
 * the state is still polled until CONNECTED before the session list is read. A second connection
 * as the same user, made directly to the controller, then renames the keyboard map, and the test
 * polls the model until the new name shows.
 */
package com.meldavex.rx.xmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxAclEntryElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.domain.authentication.DomainControllerForUser;
import com.meldavex.rx.service.domain.authentication.DomainControllerForUserFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.service.RXServiceAppTest;
import com.meldavex.rx.xmanager.model.app.DomainXManagerModel;
import com.meldavex.rx.xmanager.model.domain.DomainLogonPrompt;
import com.meldavex.rx.xmanager.model.domain.DomainModel;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

import java.awt.EventQueue;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * X Manager in domain mode: a domain user logs in through its model (which starts the user's node) and its
 * session list shows the session definition the administrator made public, and not one kept private. A shared
 * keyboard map that the user's other login renames meanwhile keeps its reserved keycodes.
 */
@Timeout(120)
class XManagerDomainsTest {

    @Test
    void domainUserSeesPublicSessionDefinition(@TempDir Path dir) throws Exception {
        // Keeps per-user files of the login inside the temporary directory.
        System.setProperty("user.home", dir.resolve("home").toString());
        // The controller listens on this port, and the domain address typed at login is built from
        // it.
        int port = RXServiceAppTest.freePort();
        String domain = "127.0.0.1:" + port;
        // Closing at the end of the try stops the controller even when an assertion fails.
        try (AutoCloseable controller = RXServiceAppTest.startController(dir, port)) {
            // As the administrator's session factory makes them, then with the everyone group's read added for the public one.
            RxAclElement publicAcl = RxAclElement.createAdminRW(RxUserPrincipal.RECOVERY_USER_PRINCIPAL);
            // Both session ACLs start from createAdminRW for the recovery user; only the public
            // one gains the everyone read entry, which is what the visibility assertions turn on.
            publicAcl.getEntries().add(RxAclEntryElement.createEveryoneGroupR());
            XSessionSettings shared = XSessionSettings.create(publicAcl);
            shared.getElement().setName("Shared desktop");
            XSessionSettings kept = XSessionSettings.create(RxAclElement.createAdminRW(RxUserPrincipal.RECOVERY_USER_PRINCIPAL));
            kept.getElement().setName("Administrators only");
            KeyboardMapElement keysElement = KeyboardMapElement.createDefault();
            // A random id lets sharedKeys find the map by id, since its name changes later.
            keysElement.setId(UUID.randomUUID());
            keysElement.setName("Shared keys");
            // Everyone read and write on the map, so the second, non-administrator login can
            // change it.
            RxAclElement sharedRW = RxAclElement.createAdminRW(RxUserPrincipal.RECOVERY_USER_PRINCIPAL);
            sharedRW.getEntries().add(new RxAclEntryElement(RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL, true, true));
            KeyboardMapSettings keys = KeyboardMapSettings.create(sharedRW, keysElement);
            // dave's login and the three definitions are handed to the controller before any
            // client connects.
            RXServiceAppTest.useInternalLogins(domain, "dave", "pa55word", shared, kept, keys);

            TaskExecutors executors = TaskExecutors.createForSwing();
            // The model is created on the event thread with Swing-bound executors.
            DomainXManagerModel model = onEdt(() -> DomainXManagerModel.createOnForegroundExecutor(executors, new XManagerPreferences()));
            // The task is obtained inside onEdt but awaited outside it, so the event thread is not
            // blocked while waiting.
            onEdt(model::start).await();
            // Fills the prompt without any window; a prompt of another type would fail the cast,
            // and OK submits the filled fields.
            UserPrompter login = prompt -> {
                DomainLogonPrompt logon = (DomainLogonPrompt) prompt;
                logon.setDomainURL(domain);
                logon.setUserName("dave");
                logon.setPassword("pa55word");
                return PromptResult.OK;
            };
            BackgroundTask<XManagerDomainModel> connect = onEdt(() -> model.connectToDomain(login));
            // getResult yields the domain model; its state is polled separately below.
            XManagerDomainModel domainModel = connect.getResult();
            // At most 300 polls 100 ms apart, about 30 seconds, within the 120-second class
            // timeout.
            for (int i = 0; i < 300 && onEdt(domainModel::getState) != DomainModel.State.CONNECTED; i++)
                Thread.sleep(100);
            assertEquals(DomainModel.State.CONNECTED, onEdt(domainModel::getState));
            assertEquals("dave", domainModel.getUserName());

            // Names are copied on the event thread, so the assertions read a fixed snapshot.
            List<String> names = onEdt(() -> {
                List<String> list = new ArrayList<>();
                for (SessionDefinition definition : domainModel.getMySessionsModel2().getSessionDefinitionList())
                    list.add(definition.getName());
                return list;
            });
            assertTrue(names.contains("Shared desktop"), names.toString());
            assertTrue(!names.contains("Administrators only"), names.toString());

            // The user's other login renames the shared keyboard map meanwhile.
            Callable<KeyboardMap> sharedKeys = () -> {
                // Searches the model's current list on every call instead of keeping one object;
                // returns null if the map is absent, which callers would hit as a
                // NullPointerException.
                for (KeyboardMap map : domainModel.getKeyboardMapsModel().getKeyboardMapList())
                    if (map.getId().equals(keysElement.getId()))
                        return map;
                return null;
            };
            // Reserved keycodes are copied into a list on the event thread and compared in order.
            assertEquals(List.of(101, 111, 115, 116), onEdt(() -> new ArrayList<>(sharedKeys.call().getReservedKeycodes())));
            // A connection as dave outside the model, acting as the user's other login.
            DomainControllerForUser other = DomainControllerForUserFactory.getInstance(TrustManagerFactory.getInstance().create())
                    .connect(DomainAddress.getInstance(domain), "dave", "pa55word");
            IRepositorySession session = other.getRepositorySession(false, false, null);
            try {
                KeyboardMapSettings stored = session.getObject(KeyboardMapSettings.class, keysElement.getId());
                stored.getElement().setName("Shared keys 2");
                // The rename goes straight to the repository, so the model can only learn of it
                // from the controller.
                session.execute(Arrays.asList(new ChangeObjectCommand(stored)));
            } finally {
                // Both remote handles are released even if the change fails, the session first.
                InvocationCloser.release(session);
                InvocationCloser.release(other);
            }
            // Waits up to about 10 seconds for the new name to reach the model.
            for (int i = 0; i < 100 && !onEdt(() -> sharedKeys.call().getName()).equals("Shared keys 2"); i++)
                Thread.sleep(100);
            assertEquals("Shared keys 2", onEdt(() -> sharedKeys.call().getName()));
            // The rename must leave the reserved keycodes as they were.
            assertEquals(List.of(101, 111, 115, 116), onEdt(() -> new ArrayList<>(sharedKeys.call().getReservedKeycodes())));
            // Disconnect finishes before the controller closes at the end of the try.
            onEdt(model::disconnectFromDomain).await();
        }
    }

    /**
     * Runs callable on the event thread and waits for it; an Exception it throws is caught there
     * and rethrown on the calling thread, so the caller sees the original exception instead of one
     * wrapped by invokeAndWait. A null result comes back as null.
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
