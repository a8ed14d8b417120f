/*
 * Checks PAM logins against the local machine for a user and password that the CI setup creates.
 * One test uses the host node's authentication manager and the other a domain authentication
 * manager configured for PAM. If the user is missing, every test is skipped rather than failed.
 */
package com.meldavex.rx.service.node.authentication;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeAuthenticationError;
import com.meldavex.rx.service.domain.authentication.DomainAuthenticationManager;
import com.meldavex.rx.service.domain.authentication.RecoveryModeFile;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PAM logins as the host node and a domain check them, through the JAAS login module they configure
 * and the machine's PAM (the jpam library of stubs/native over libpam, "login" service), for the
 * local user and password that .ci/run sets.
 */
class PamLoginTest {

    /**
     * Must match the local account and password .ci/run sets up; the tests compare against the
     * real system password.
     */
    private static final String USER = "pamtest";
    private static final String PASSWORD = "pam-test-password";

    @BeforeAll
    static void localUserIsThere() throws Exception {
        // Skips the whole class unless /etc/passwd has a line for this user; the trailing colon
        // stops a longer name that begins with the same letters from matching.
        assumeTrue(Files.readAllLines(Path.of("/etc/passwd")).stream().anyMatch(l -> l.startsWith(USER + ":")),
                "no local user " + USER + ": .ci/run makes it");
    }

    @Test
    void hostNodeLoginTakesTheUsersPasswordAndRefusesAWrongOne() throws Exception {
        NodeAuthenticationManager node = NodeAuthenticationManager.create(null);

        // A successful login returns a result that carries a subject.
        assertTrue(node.authenticate(USER, PASSWORD).getSubject() != null);
        RXException refused = assertThrows(RXException.class, () -> node.authenticate(USER, PASSWORD + "x"));
        // A wrong password is reported as an RXException whose error is a NodeAuthenticationError,
        // not as some other failure.
        assertInstanceOf(NodeAuthenticationError.class, refused.getError());
    }

    @Test
    void newDomainsPamLoginUsesTheDefaultService(@TempDir Path dir) throws Exception {
        // A new domain element with only its login type set to PAM, so configure falls back to the
        // default PAM service.
        DomainElement domain = DomainElement.create();
        domain.setAuthenticationType(AuthSystemType.PAM);
        // The recovery file path does not exist, so recovery mode is off and the PAM login is the
        // one tested.
        DomainAuthenticationManager manager = new DomainAuthenticationManager(null, new RecoveryModeFile(dir.resolve("recovery").toFile()));
        manager.configure(domain);

        assertTrue(manager.authenticate(USER, PASSWORD).getSubject() != null);
    }
}
