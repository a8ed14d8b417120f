/*
 * Records a user's last logon time in that user's status settings, inside the given repository
 * transaction. The command queries for an existing record by user id; if one exists, its last
 * logon is overwritten and the record is updated. Otherwise it creates a default record, fills in
 * the user id and last logon, and adds it. Equality and hashing cover both the user id and the
 * time.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.definition.UserStatusSettings;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.identifiable.repository.query.UserStatusQuery;
import com.meldavex.rx.messages.RXException;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Sets the last logon time in the UserStatusSettings associated with the specified user id, creating one if needed.
 */
public class UpdateUserStatusCommand extends RepositoryCommand {
    @NotNull
    private final UUID userId;

    private final long lastLogin;

    public UpdateUserStatusCommand(@NotNull UUID userId, long lastLogin) {
        this.userId = userId;
        this.lastLogin = lastLogin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateUserStatusCommand that = (UpdateUserStatusCommand) o;

        return lastLogin == that.lastLogin && userId.equals(that.userId);

    }

    @Override
    public int hashCode() {
        int result = userId.hashCode();
        // Folds the 64-bit time into an int by XOR-ing its high and low halves; for example, a
        // lastLogin of 2^32 gives 1 ^ 0 = 1.
        result = 31 * result + (int) (lastLogin ^ (lastLogin >>> 32));
        return result;
    }

    @Override
    public void execute(@NotNull RepositoryTransaction transaction) throws RXException {
        // A null query result is the only case that makes the command create and add a new record.
        UserStatusSettings userStatus = transaction.getSession().query(new UserStatusQuery(userId));
        if (userStatus != null) {
            userStatus.getElement().setLastLogon(lastLogin);
            transaction.update(userStatus);
        } else {
            // The user id must be set on the default record before it is added, otherwise the
            // record would not be tied to the user.
            userStatus = UserStatusSettings.createDefault();
            userStatus.getElement().setUserId(userId);
            userStatus.getElement().setLastLogon(lastLogin);
            transaction.add(userStatus);
        }
    }

    @Override
    public String toString() {
        return "UpdateUserStatusCommand[" + userId + "]";
    }
}
