/*
 * Computes, as a CompositeValue, an include filter over the two Boolean choices for initiating
 * XDMCP. FALSE always passes. TRUE passes when the current value is already TRUE, or when the
 * application type is not in RWeb edit mode and FIPS mode is explicitly off. This means an
 * existing TRUE is never filtered out.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.IncludeFilter;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.Compositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.ApplicationType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Returns a Value&lt;Filter&lt;Boolean&gt;&gt; property which filters the shown
 * item depending on the FIPS mode and the currently selected value (unfiltered because if a user
 * switches between modes, the old values should not change automatically)
 * Note: it is disallowed in FIPS mode.
 */
class InitiateXdmcpFilter implements Compositor<Filter<Boolean>>
{
    private final Value<ApplicationType> applicationType;
    private final Value<Boolean> fipsMode;

    private final Value<Boolean> currentType;

    public static Value<Filter<Boolean>> getInstance(Value<ApplicationType> applicationType,
                Value<Boolean> fipsMode, Value<Boolean> currentValue)
    {
        InitiateXdmcpFilter compositor = new InitiateXdmcpFilter(applicationType, fipsMode, currentValue);
        return CompositeValue.create(compositor);
    }

    InitiateXdmcpFilter(Value<ApplicationType> applicationType, Value<Boolean> fipsMode, Value<Boolean> currentType)
    {
        this.applicationType = applicationType;
        this.fipsMode = fipsMode;
        this.currentType = currentType;

    }

    @Override
    public List<? extends Value> getDependencies()
    {
        // All three values are dependencies, so a change to any of them produces a new filter.
        return Arrays.asList(applicationType, fipsMode, currentType);
    }

    @Override
    public Filter<Boolean> getValue()
    {
        // The application type's value is dereferenced directly, so it must be non-null whenever
        // the filter is computed.
        boolean isAllowedByRWeb = ! applicationType.getValue().isRwebEditMode();
        // A null FIPS mode counts as on, which disallows TRUE unless it is already current.
        boolean isAllowedByFIPS = Boolean.FALSE.equals(fipsMode.getValue());
        // Example: with RWeb edit mode on and FIPS off, TRUE is allowed only if currentType
        // already holds TRUE; otherwise the filter admits FALSE alone.
        boolean xdmcpAllowed = Boolean.TRUE.equals(currentType.getValue()) || (isAllowedByRWeb && isAllowedByFIPS);
        Set<Boolean> allowedValues = new HashSet<>();

        allowedValues.add(Boolean.FALSE);
        if (xdmcpAllowed)
        {
            allowedValues.add(Boolean.TRUE);
        }
        return new IncludeFilter<>(allowedValues);
    }
}
