/*
 * Builds one table row per User with three cells: the definition's name, the history's last logon
 * date and an editable administrator flag. The flag cell is an Administrator value tied to the
 * shared administratorIds list. Reading it returns a cached boolean, and writing it adds or
 * removes the user's definition reference in the list. A list listener then refreshes the cache
 * and fires a change event, so the list stays the single source of truth and a toggle reaches the
 * cell only through the list's events.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.component.TableCellComponent;
import com.meldavex.rx.bind.presentation.table.BeanRow;
import com.meldavex.rx.bind.presentation.table.Column;
import com.meldavex.rx.bind.presentation.table.Row;
import com.meldavex.rx.bind.presentation.table.RowFactory;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.xadmin.model.User;
import com.meldavex.rx.xadmin.model.UserDefinition;
import com.meldavex.rx.xadmin.model.UserHistory;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UserRowFactory implements RowFactory<User> {

    /**
     * Column types in cell order, which create follows when adding components: String name, Date
     * last logon, Boolean admin.
     */
    public static final Column[] COLUMNS = new Column[] {
            new Column(String.class),
            new Column(Date.class),
            new Column(Boolean.class) };

    /**
     * Shared by every row this factory makes, so each row's admin flag reads and edits the same
     * list.
     */
    private final MutableList<ModelReference<UserDefinition>> administratorIds;

    public UserRowFactory(final MutableList<ModelReference<UserDefinition>> administratorIds) {
        this.administratorIds = administratorIds;
    }

    @Override
    public Row<User> create(final User element) {
        // The name and last-logon cells read through nested properties of this bean.
        final Bean<User> bean = BeanHolder.create(element);

        final List<TableCellComponent<?>> components = new ArrayList<>(COLUMNS.length);

        components.add(TableCellComponent.create(
                bean.getProperty(User.DEFINITION, UserDefinition.NAME)));

        components.add(TableCellComponent.create(
                bean.getProperty(User.HISTORY, UserHistory.LAST_LOGON_DATE)));

        // Passes the definition reference, not the User, because the admin list holds references.
        components.add(TableCellComponent.create(new Administrator(element.getDefinitionRef(), administratorIds)));

        return new BeanRow<User>(element, components);
    }

    /**
     * Boolean value backed by whether user is in admins. The admin field caches that membership
     * and changes only through setAdmin, which the list listener calls.
     */
    private static class Administrator extends AbstractValue<Boolean> implements MutableValue<Boolean> {

        private final ModelReference<UserDefinition> user;
        private final MutableList<ModelReference<UserDefinition>> admins;

        /**
         * Held in a field so the listener stays reachable for as long as this value is; it is
         * registered through WeakListListener.
         */
        private final ListListener<ModelReference<UserDefinition>> adminsListener = new AdministratorIdsListener();

        private boolean admin;

        private Administrator(final ModelReference<UserDefinition> user,
                              final MutableList<ModelReference<UserDefinition>> admins) {
            this.user = user;
            this.admins = admins;

            WeakListListener.add(admins, adminsListener);

            // Seeds the cache from the list's current contents.
            admin = admins.contains(user);
        }

        @Override
        public Boolean getValue() {
            return admin;
        }

        /**
         * Null is ignored. The list is edited only when the requested state differs from the
         * cache; for example, true while admin is false adds user. The cache itself is left alone
         * here and updates when the list reports the change.
         */
        @Override
        public void setValue(@Nullable final Boolean value) {
            if (value != null) {
                if (value && !admin) {
                    admins.add(user);
                } else if (!value && admin) {
                    admins.remove(user);
                }
            }
        }

        private void setAdmin(final boolean admin) {
            // Fires only on a real transition and passes the old and new values, for example false
            // then true.
            if (this.admin != admin) {
                final boolean temp = this.admin;
                this.admin = admin;

                fireValueChange(temp, this.admin);
            }
        }

        private class AdministratorIdsListener implements ListListener<ModelReference<UserDefinition>> {

            @Override
            public void added(final int index, final ModelReference<UserDefinition> elementAdded) {
                if (elementAdded.equals(user)) {
                    setAdmin(true);
                }
            }

            @Override
            public void replaced(final int index, final ModelReference<UserDefinition> elementAdded,
                                 final ModelReference<UserDefinition> elementRemoved) {
                // Runs only if user is involved, and rechecks membership instead of assuming,
                // since the list may hold the same reference at another index.
                if (elementAdded.equals(user) || elementRemoved.equals(user)) {
                    setAdmin(admins.contains(user));
                }
            }

            @Override
            public void replaced(final List<ModelReference<UserDefinition>> elementsAdded,
                                 final List<ModelReference<UserDefinition>> elementsRemoved) {
                // Bulk change: membership is recomputed without inspecting the changed lists.
                setAdmin(admins.contains(user));
            }

            @Override
            public void moved(final int oldIndex, final int newIndex) {
                // User role cannot change.
            }

            @Override
            public void removed(final int index, final ModelReference<UserDefinition> elementRemoved) {
                if (elementRemoved.equals(user)) {
                    // Rechecks contains instead of setting false, so a duplicate entry still in
                    // the list keeps the flag true.
                    setAdmin(admins.contains(user));
                }
            }
        }
    }
}
