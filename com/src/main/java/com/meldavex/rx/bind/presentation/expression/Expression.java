/*
 * Static factory for reactive expressions. Most methods wrap their inputs in a compositor inside a
 * CompositeValue, so the result is recomputed when an input's value changes. The list, set and map
 * queries instead return dedicated values that listen to the collection itself. Overloads that
 * take a Value holding a collection first adapt it with IndirectObservableList.create or
 * IndirectObservableSet.create, then delegate to the collection overload.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.set.indirect.IndirectObservableSet;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Arrays;
import java.util.HashSet;

public class Expression {
    public static final Value<Boolean> TRUE = ImmutableValue.create(true);
    public static final Value<Boolean> FALSE = ImmutableValue.create(false);

    /**
     * Builds the debug text used by the compositors' toString methods. toString("and", a, b) gives
     * "and(a, b)" using each argument's own toString, a null argument prints as <null>, and no
     * arguments gives "and()".
     */
    public static String toString(String function, Object...params) {
        StringBuilder buffer = new StringBuilder(function);
        buffer.append('(');
        boolean first = true;
        for (Object value : params) {
            if (first) {
                first = false;
            } else {
                buffer.append(", ");
            }
            if (value == null)
                buffer.append("<null>");
            else
                buffer.append(value.toString());
        }
        buffer.append(')');
        return buffer.toString();
    }

    public static <Type> Value<Type> constant(Type value) {
        return ImmutableValue.create(value);
    }

    public static <Type> Value<Boolean> equal(Value<Type> value1, Value<Type> value2) {
        return CompositeValue.create(new Equal(value1, value2));
    }

    /**
     * Chains two CompositeValues: the inner one holds the equality and the outer one negates it
     * through not().
     */
    public static <Type> Value<Boolean> notEqual(Value<Type> value1, Value<Type> value2) {
        return Expression.not(CompositeValue.create(new Equal(value1, value2)));
    }

    /**
     * Gives null when either integer is null, as described in LessThan; greaterThan follows the
     * same rule.
     */
    public static Value<Boolean> lessThan(Value<Integer> value1, Value<Integer> value2) {
        return CompositeValue.create(new LessThan(value1, value2));
    }

    public static Value<Boolean> greaterThan(Value<Integer> value1, Value<Integer> value2) {
        return CompositeValue.create(new GreaterThan(value1, value2));
    }

    /**
     * The overloads for two to seven operands each build one And over their arguments in order.
     * And returns false if any operand is false, otherwise null if any is null, otherwise true, so
     * operand order only changes how far the scan goes, not the result.
     */
    public static Value<Boolean> and(Value<Boolean> value1, Value<Boolean> value2) {
        return CompositeValue.create(new And(value1, value2));
    }

    public static Value<Boolean> and(Value<Boolean> value1, Value<Boolean> value2, Value<Boolean> value3) {
        return CompositeValue.create(new And(value1, value2, value3));
    }

    public static Value<Boolean> and(Value<Boolean> value1, Value<Boolean> value2, Value<Boolean> value3, Value<Boolean> value4) {
        return CompositeValue.create(new And(value1, value2, value3, value4));
    }

    public static Value<Boolean> and(Value<Boolean> value1, Value<Boolean> value2, Value<Boolean> value3, Value<Boolean> value4, Value<Boolean> value5) {
        return CompositeValue.create(new And(value1, value2, value3, value4, value5));
    }

    public static Value<Boolean> and(Value<Boolean> value1, Value<Boolean> value2, Value<Boolean> value3, Value<Boolean> value4, Value<Boolean> value5, Value<Boolean>value6) {
        return CompositeValue.create(new And(value1, value2, value3, value4, value5, value6));
    }

    public static Value<Boolean> and(Value<Boolean> value1, Value<Boolean> value2, Value<Boolean> value3, Value<Boolean> value4, Value<Boolean> value5, Value<Boolean>value6, Value<Boolean>value7) {
        return CompositeValue.create(new And(value1, value2, value3, value4, value5, value6, value7));
    }

    public static Value<Boolean> or(Value<Boolean> value1, Value<Boolean> value2) {
        return CompositeValue.create(new Or(value1, value2));
    }

    public static Value<Boolean> or(Value<Boolean> value1, Value<Boolean> value2, Value<Boolean> value3) {
        return CompositeValue.create(new Or(value1, value2, value3));
    }

    /**
     * The candidates are copied into a HashSet when the expression is built, so membership uses
     * equals and hashCode, and later changes to the passed array are not seen. HashSet accepts
     * null, so passing null as a candidate makes a null value match.
     */
    public static <T> Value<Boolean> in(Value<T> value, T...valuesArray) {
        return CompositeValue.create(new In<>(value, new HashSet<>(Arrays.asList(valuesArray))));
    }

    public static Value<Boolean> not(Value<Boolean> value) {
        return CompositeValue.create(new Not(value));
    }

    public static Value<Boolean> isNull(Value value) {
        return CompositeValue.create(new Null(value));
    }

    public static Value<Boolean> isNotNull(Value value) {
        return CompositeValue.create(new NotNull(value));
    }

    /**
     * first, last, size and lastIndex return values that register list listeners directly rather
     * than CompositeValues, because they react to list structure changes, not to a "value"
     * property.
     */
    public static <Type> Value<Type> first(ObservableList<Type> list) {
        return new FirstElement<>(list);
    }

    /**
     * Adapts the list-holding value with IndirectObservableList.create, then tracks element 0 of
     * the adapted list.
     */
    public static <Type> Value<Type> first(Value<ObservableList<Type>> list) {
        return new FirstElement<>(IndirectObservableList.create(list));
    }

    public static <Type> Value<Type> last(ObservableList<Type> list) {
        return new LastElement<Type>(list);
    }

    /**
     * The ListType bound lets a Value of any ObservableList subtype be passed; the adapted list
     * goes to the list overload.
     */
    public static <ElementType, ListType extends ObservableList<ElementType>> Value<Integer> size(Value<ListType> list) {
        return size(IndirectObservableList.create(list));
    }

    public static <ElementType> Value<Integer> size(ObservableList<ElementType> list) {
        return new ListSize(list);
    }

    public static <Type extends CharSequence> Value<Boolean> isEmptyString(Value<Type> text) {
        return CompositeValue.create(new StringEmpty(text));
    }

    /**
     * Built as not(isEmptyString(text)), which gives two chained CompositeValues.
     */
    public static <Type extends CharSequence> Value<Boolean> isNotEmptyString(Value<Type> text) {
        return Expression.not(Expression.<Type>isEmptyString(text));
    }

    public static <ElementType, ListType extends ObservableList<ElementType>> Value<Boolean> isNotEmptyList(Value<ListType> list) {
        return isNotEmptyList(IndirectObservableList.create(list));
    }

    /**
     * Compares the list size with constant 0: a list of size 3 gives notEqual(3, 0), which is
     * true.
     */
    public static <ElementType> Value<Boolean> isNotEmptyList(ObservableList<ElementType> list) {
        return notEqual(size(list), constant(0));
    }

    public static <ElementType, ListType extends ObservableList<ElementType>> Value<Boolean> isEmptyList(Value<ListType> list) {
        return isEmptyList(IndirectObservableList.create(list));
    }

    /**
     * An empty list gives equal(0, 0), which is true; any added element turns the result false.
     */
    public static <ElementType> Value<Boolean> isEmptyList(ObservableList<ElementType> list) {
        return equal(size(list), Expression.<Integer>constant(0));
    }

    /**
     * Size minus one, or -1 for an empty list, as computed in LastIndex.
     */
    public static <Type> Value<Integer> lastIndex(ObservableList<Type> list) {
        return new LastIndex(list);
    }

    public static <ElementType, SetType extends ObservableSet<ElementType>> Value<Boolean> isEmptySet(Value<SetType> set) {
        // Unlike the list overloads, the set adapter also receives this method's name as a string
        // argument.
        return isEmptySet(IndirectObservableSet.create(set, "Expression.isEmptySet"));
    }

    public static <ElementType> Value<Boolean> isEmptySet(ObservableSet<ElementType> set) {
        // Empty when the set size equals 0, through the same equal() path as isEmptyList.
        return equal(size(set), constant(0));
    }

    public static <ElementType> Value<Integer> size(ObservableSet<ElementType> set) {
        return new SetSize(set);
    }

    /**
     * MapValue's constructor takes the key first and then the map, the reverse of this method's
     * parameters.
     */
    public static <KeyType, ValueType> Value<ValueType> value(ObservableMap<KeyType, ValueType> map, Value<KeyType> key) {
        return new MapValue<>(key,  map);
    }

    /**
     * The Cast sits inside a CompositeValue, which is handed to BeanHolder.create with the same
     * class. The Value given to BeanHolder is therefore null whenever the source value is not of
     * that type.
     */
    public static <ArgType extends ObservableBean, ResultType extends ArgType> Bean<ResultType> castBean(Class<ResultType> type, Value<ArgType> value) {
        return BeanHolder.create(type, CompositeValue.create(new Cast<ArgType, ResultType>(type, value)));
    }

    public static <ArgType, ResultType extends ArgType> Value<ResultType> cast(Class<ResultType> type, Value<ArgType> value) {
        return CompositeValue.create(new Cast<>(type, value));
    }

    /**
     * Null or empty paths give false; see IsDirectory.
     */
    public static Value<Boolean> isDirectory(Value<String> directory) {
        return CompositeValue.create(new IsDirectory(directory));
    }

    /**
     * The private constructor prevents instances, so only the static members can be used.
     */
    private Expression() {}
}
