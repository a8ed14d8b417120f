/*
 * A bean filter that accepts a server instance only when it is non-null and its input is enabled.
 * It declares INPUT_ENABLED as its single dependency, so a change to that property is what should
 * cause the filter to be applied again.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.BeanFilter;
import com.meldavex.rx.bind.presentation.value.PropertyPath;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ControllingServerFilter implements BeanFilter<ServerInstance>
{
    private static final List<PropertyPath> DEPENDENCIES =
        Collections.unmodifiableList(Arrays.asList(PropertyPath.property(ServerInstance.INPUT_ENABLED)));

    /**
     * Construction goes only through this factory because the constructor is private.
     */
    public static BeanFilter<ServerInstance> create()
    {
        return new ControllingServerFilter();
    }

    private ControllingServerFilter()
    {
    }

    @Override
    public List<PropertyPath> getDependencies()
    {
        return DEPENDENCIES;
    }

    @Override
    public boolean accept(ServerInstance value)
    {
        return value != null && value.isInputEnabled();
    }
}
