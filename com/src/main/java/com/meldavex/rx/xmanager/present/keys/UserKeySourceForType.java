/*
 * Exposes, as an observable value, the first user key source in a list whose class is the
 * requested type or a subtype of it. The value is kept current as the list changes. One factory
 * accepts a list held inside a Value and wraps it with IndirectObservableList; the other accepts a
 * plain observable list. Both factories return the value wrapped in a BeanHolder of that type. A
 * list listener rescans only when the tracked element leaves the list or the list is
 * bulk-replaced, and a change event fires only when the tracked instance changes.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.keys.UserKeySource;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class UserKeySourceForType<Type extends UserKeySource> extends AbstractValue<Type> {
    private final ObservableList<UserKeySource> userKeySourceList;

    static <Type extends UserKeySource, ListType extends ObservableList<UserKeySource>> Bean<Type> create(Value<ListType> userKeySourceList,
                                                                                                     Class<Type> type) {
        return BeanHolder.create(type, new UserKeySourceForType<Type>(IndirectObservableList.create(userKeySourceList), type));
    }

    static <Type extends UserKeySource> Bean<Type> create(ObservableList<UserKeySource> userKeySourceList,
                                                                                                     Class<Type> type) {
        return BeanHolder.create(type, new UserKeySourceForType<Type>(userKeySourceList, type));
    }

    /**
     * Kept in a field so that this object holds the listener reachable, because the list receives
     * it only through WeakListListener.
     */
    private final ListListener<UserKeySource> userKeySourceListListener = new UserKeySourceListListener();
    private final Class<Type> type;
    private Type value;

    private UserKeySourceForType(ObservableList<UserKeySource> userKeySourceList, Class<Type> type) {
        this.userKeySourceList = userKeySourceList;
        this.type = type;

        // The listener is registered before the first scan, so that the initial value comes from
        // the list contents at construction time.
        WeakListListener.add(userKeySourceList, userKeySourceListListener);

        setValue(findUserKeySource());
    }

    @Override
    public String toString() {
        return Expression.toString("hostType", type);
    }

    @Override
    public Type getValue() {
        return value;
    }

    /**
     * Fires only when the instance changes. For example, going from null to source A fires (null,
     * A), while setting A again fires nothing.
     */
    private void setValue(@Nullable Type value) {
        if (this.value != value) {
            Type temp = this.value;
            this.value = value;
            fireValueChange(temp, this.value);
        }

        this.value = value;
    }

    /**
     * Returns the first match in list order, or null for an empty list or when nothing matches.
     * For example, with [X, P1, P2] and type P, it returns P1.
     */
    private Type findUserKeySource() {
        for (UserKeySource source : userKeySourceList) {
            if (type.isAssignableFrom(source.getClass())) {
                return (Type) source;
            }
        }
        return null;
    }

    private class UserKeySourceListListener implements ListListener<UserKeySource> {
        public void added(int index, UserKeySource elementAdded) {
            // Fills the value only when nothing is tracked. A later match does not displace the
            // current one, even if it is inserted ahead of it.
            if (value == null && type.isAssignableFrom(elementAdded.getClass())) {
                setValue((Type) elementAdded);
            }
        }

        public void replaced(int index, UserKeySource elementAdded, UserKeySource elementRemoved) {
            // Acts only when the tracked instance itself is replaced. A matching replacement is
            // taken directly; otherwise the list is rescanned.
            if (value == elementRemoved) {
                if (type.isAssignableFrom(elementAdded.getClass())) {
                    setValue((Type) elementAdded);
                } else {
                    setValue(findUserKeySource());
                }
            }
        }

        /**
         * A bulk change may touch any element, so the list is always rescanned.
         */
        public void replaced(List<UserKeySource> elementsAdded, List<UserKeySource> elementsRemoved) {
            setValue(findUserKeySource());
        }

        /**
         * Moves leave the tracked value as it is.
         */
        public void moved(int oldIndex, int newIndex) {

        }

        public void removed(int index, UserKeySource elementRemoved) {
            // Removing any element other than the tracked one leaves the value unchanged.
            if (value == elementRemoved) {
                setValue(findUserKeySource());
            }
        }
    }

}
