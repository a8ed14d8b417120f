/*
 * Computes, as a CompositeValue, an include filter over all CipherSuiteType constants, rebuilt
 * from the FIPS-mode flag and the current type. When FIPS mode is off, every type passes.
 * Otherwise only FIPS types pass, plus the current type, so an existing choice stays selectable.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.IncludeFilter;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.Compositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.CipherSuiteType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Returns a Value&lt;Filter&lt;CipherSuiteType&gt;&gt; property which filters the shown
 * items depending on the FIPS mode and the currently selected type (unfiltered because if a user
 * switches between modes, the old values should not change automatically)
 */
class CipherSuiteTypeFilter implements Compositor<Filter<CipherSuiteType>>
{
    private final Value<Boolean> fipsMode;

    private final Value<CipherSuiteType> currentType;

    public static Value<Filter<CipherSuiteType>> getInstance(Value<Boolean> fipsMode,
                Value<CipherSuiteType> currentType)
    {
        CipherSuiteTypeFilter compositor = new CipherSuiteTypeFilter(fipsMode, currentType);
        return CompositeValue.create(compositor);
    }

    CipherSuiteTypeFilter(Value<Boolean> fipsMode, Value<CipherSuiteType> currentType)
    {
        this.fipsMode = fipsMode;
        this.currentType = currentType;
    }

    @Override
    public List<? extends Value> getDependencies()
    {
        // Listing both values as dependencies is what lets CompositeValue recompute the filter
        // when either of them changes.
        return Arrays.asList(fipsMode, currentType);
    }

    @Override
    public Filter<CipherSuiteType> getValue()
    {
        Set<CipherSuiteType> allowedTypes = new HashSet<>();

        for (CipherSuiteType type: CipherSuiteType.values())
        {
            // Only an explicit FALSE counts as FIPS off, so a null mode is treated like FIPS on.
            boolean isAllowedByFIPS = Boolean.FALSE.equals(fipsMode.getValue()) || type.isFips();

            // Example: with FIPS on and a non-FIPS current type, that one type is kept alongside
            // all FIPS types.
            if (isAllowedByFIPS || type == currentType.getValue())
            {
                allowedTypes.add(type);
            }
        }
        return new IncludeFilter<>(allowedTypes);
    }
}
