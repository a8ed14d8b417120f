/*
 * Pairs a mutable selected value with an observable list of choices. The factories bring the three
 * ways of giving choices into one ObservableList: an array is wrapped with Arrays.asList into a
 * MutableArrayList, an ObservableList is used as given, and a value holding a list is wrapped by
 * IndirectObservableList. The selection is not checked against the list, and the list is exposed
 * read-only through getList.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Combo boxes have a selected item (stored in a Value) and a list of items
 * available to select.
 */
public final class ComboComponent<ElementType> extends MutableComponent<ElementType> {
    private final ObservableList<ElementType> list;

    public static <ElementType> ComboComponent<ElementType> create(MutableValue<ElementType> value, ElementType[] list) {
        // Delegates with a null enabled value.
        return create(value, list, null);
    }

    public static <ElementType> ComboComponent<ElementType> create(MutableValue<ElementType> value, ElementType[] list, @Nullable Value<Boolean> enabled) {
        return new ComboComponent<>(value, new MutableArrayList<>(Arrays.asList(list), null), enabled);
    }

    public static <ElementType, ListType extends ObservableList<ElementType>> ComboComponent<ElementType> create(MutableValue<ElementType> value, ListType list) {
        return create(value, list, null);
    }

    public static <ElementType, ListType extends ObservableList<ElementType>> ComboComponent<ElementType> create(MutableValue<ElementType> value, ListType list, @Nullable Value<Boolean> enabled) {
        return new ComboComponent<>(value, list, enabled);
    }

    public static <ElementType, ListType extends ObservableList<ElementType>> ComboComponent<ElementType> create(MutableValue<ElementType> value, Value<ListType> list, @Nullable Value<Boolean> enabled) {
        // The Value-based form has no overload without enabled, so pass null for enabled
        // explicitly.
        return new ComboComponent<>(value, IndirectObservableList.create(list), enabled);
    }

    private <ListType extends ObservableList<ElementType>> ComboComponent(MutableValue<ElementType> value, ListType list, @Nullable Value<Boolean> enabled) {
        super(value, enabled);

        this.list = list;
    }

    public ObservableList<ElementType> getList() {
        return list;
    }
}
