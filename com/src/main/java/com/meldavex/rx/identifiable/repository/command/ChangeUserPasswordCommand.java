/*
 * Sets or changes the password of one user inside a repository transaction. Execute reads the user
 * with system rights and takes one of two paths. With no password record yet, only an
 * administrator may go on; a record is created and its id is linked into the user. Otherwise the
 * stored record is loaded and updated, once the old password matches it or, when no old password
 * was given, the session is an administrator. Both passwords are held as SensitiveCharSequence and
 * wiped by clear.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.definition.UserPasswordElement;
import com.meldavex.rx.identifiable.definition.UserPasswordSettings;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.ImpermissibleRepositoryChangeError;
import com.meldavex.rx.messages.domain.OldPasswordIncorrectError;
import com.meldavex.rx.messages.domain.UserNotFoundError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.security.SensitiveCharSequence;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeUserPasswordCommand extends RepositoryCommand {
    private static final Logger logger = LogManager.getLogger();

    @NotNull final private UUID userId;
    /**
     * Null means the caller supplied no old password, which execute treats as an administrator
     * reset rather than a password check.
     */
    @Nullable private SensitiveCharSequence oldPassword;
    @NotNull private SensitiveCharSequence newPassword;

    public ChangeUserPasswordCommand(@NotNull UUID userId, CharSequence oldPassword, @NotNull CharSequence newPassword) {
        this.userId = userId;
        // A null old password stays null rather than being wrapped, since execute branches on it.
        this.oldPassword = oldPassword != null ? new SensitiveCharSequence(oldPassword) : null;
        this.newPassword = new SensitiveCharSequence(newPassword);
    }

    public UUID getId() {
        return this.userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ChangeUserPasswordCommand that = (ChangeUserPasswordCommand) o;

        if (!newPassword.equals(that.newPassword)) {
            return false;
        }
        if (!userId.equals(that.userId)) {
            return false;
        }
        return oldPassword != null ? oldPassword.equals(that.oldPassword) : that.oldPassword == null;
    }

    @Override
    public int hashCode() {
        int result = userId.hashCode();
        result = 31 * result + (oldPassword != null ? oldPassword.hashCode() : 0);
        result = 31 * result + newPassword.hashCode();
        return result;
    }

    @Override
    public void execute(RepositoryTransaction tx) throws RXException {
        // The user is read with getAsSystem, so permission is decided by the explicit checks below
        // rather than by this lookup.
        final UserSettings userSettings = tx.getAsSystem(UserSettings.class, userId);
        if (userSettings == null) {
            throw new RXException(new UserNotFoundError());
        }

        if (userSettings.getElement().getUserPasswordId() == null) {
            // cannot set a first password without admin privileges
            if (!tx.getSession().isAdministrator()) {
                throw new RXException(new ImpermissibleRepositoryChangeError(userSettings.getId()));
            }

            // The password record is added before the user is updated, since the user must store
            // the new record's id.
            final UserPasswordSettings passwordSettings = UserPasswordSettings.create(UserPasswordElement.create(newPassword));

            tx.addAsSystem(passwordSettings);
            userSettings.getElement().setUserPasswordId(passwordSettings.getId());
            tx.update(userSettings);
        } else {
            final UserPasswordSettings passwordSettings = tx.getAsSystem(UserPasswordSettings.class, userSettings.getElement().getUserPasswordId());
            // A user pointing to a missing password record is logged with the user name and
            // reported only as an internal error.
            if (passwordSettings == null) {
                logger.warn("User password " + userSettings.getElement().getUserPasswordId() + " not found for user: " + userSettings.getElement().getName());
                throw new RXException(new RXInternalError());
            }

            // Check the old password against the stored credential. If null is given for the oldPassword instead
            // check that the current account has administrator privilege
            if (oldPassword != null) {
                // For example, a user changing their own password passes the current one; a wrong
                // value stops here with OldPasswordIncorrectError and nothing is updated.
                if (!passwordSettings.getElement().checkPassword(oldPassword)) {
                    throw new RXException(new OldPasswordIncorrectError());
                }
            } else {
                if (!tx.getSession().isAdministrator()) {
                    throw new RXException(new ImpermissibleRepositoryChangeError(userSettings.getId()));
                }
            }
            // The record is changed in place and saved with system rights, so the user's password
            // id stays the same.
            passwordSettings.getElement().setPassword(newPassword);
            tx.updateAsSystem(passwordSettings);
        }
    }

    @Override
    public void clear() {
        if (oldPassword != null) {
            oldPassword.clear();
        }
        newPassword.clear();
    }

    @Override
    public String toString() {
        return "ChangeUserPasswordCommand[" + getId() + "]";
    }
}
