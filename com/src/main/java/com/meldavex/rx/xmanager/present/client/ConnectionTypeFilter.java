/*
 * Computes, from three mode flags and the currently chosen connection type, a filter that admits
 * only the connection types usable under those modes. getInstance wraps a new compositor in a
 * CompositeValue. getDependencies names the four input values, and getValue rebuilds the allowed
 * set from scratch over every ConnectionType on each call.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.IncludeFilter;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.Compositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.ConnectionType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A compositor class to return a Filter<ConnectionType> which filter disables any connection type which is not available.
 */
class ConnectionTypeFilter implements Compositor<Filter<ConnectionType>>
{
    static Value<Filter<ConnectionType>> getInstance(Value<Boolean> standaloneMode, Value<Boolean> rwebEditMode,
                                                     Value<Boolean> fipsMode, Value<ConnectionType> currentType)
    {
        ConnectionTypeFilter compositor = new ConnectionTypeFilter(standaloneMode, rwebEditMode, fipsMode, currentType);
        return CompositeValue.create(compositor);
    }

    private final Value<Boolean> standaloneMode;
    private final Value<Boolean> rwebEditMode;
    private final Value<Boolean> fipsMode;
    private final Value<ConnectionType> currentType;

    ConnectionTypeFilter(Value<Boolean> standaloneMode, Value<Boolean> rwebEditMode, Value<Boolean> fipsMode, Value<ConnectionType> currentType)
    {
        this.standaloneMode = standaloneMode;
        this.rwebEditMode = rwebEditMode;
        this.fipsMode = fipsMode;
        this.currentType = currentType;
    }

    public List<? extends Value> getDependencies()
    {
        // Lists every value that getValue reads, so any new input read there must be added here
        // too.
        return Arrays.asList(fipsMode, standaloneMode, rwebEditMode, currentType);
    }

    public Filter<ConnectionType> getValue()
    {
        Set<ConnectionType> allowedTypes = new HashSet<ConnectionType>();
        for (ConnectionType type : ConnectionType.values())
        {
            // The current type always stays allowed; others must pass every mode restriction
            boolean isAllowedByMode = Boolean.TRUE.equals(standaloneMode.getValue()) || (type != ConnectionType.LOCAL_EXEC);
            // Rweb edit mode narrows the choice to SSH. Each flag is tested with
            // Boolean.TRUE.equals, so a null flag counts as off.
            boolean isAllowedByRWeb = !Boolean.TRUE.equals(rwebEditMode.getValue()) || (type == ConnectionType.SSH);
            boolean isAllowedByFIPS = !Boolean.TRUE.equals(fipsMode.getValue()) || type.isFips();
            // Example: with standalone, rweb and FIPS all off, every type except LOCAL_EXEC
            // passes, and LOCAL_EXEC is still allowed when it is the current type.
            boolean allowed = (type == currentType.getValue()) || (isAllowedByMode && isAllowedByRWeb && isAllowedByFIPS);
            if (allowed)
                allowedTypes.add(type);
        }

        // A fresh filter is built over this set on every call, so the result reflects only the
        // inputs as they stand now.
        return new IncludeFilter<ConnectionType>(allowedTypes);
    }
}
