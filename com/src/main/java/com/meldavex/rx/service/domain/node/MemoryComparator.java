package com.meldavex.rx.service.domain.node;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * {@inheritDoc}
 * <p/>
 * Compares two {@link LoadBalanceCriteria} by memory usage. This criterion will
 * use the percentage use if both nodes supply it, otherwise the absolute
 * memory usage.
 * <p/>
 * The criterion is normalized for node weight.
 */
public class MemoryComparator implements Comparator<LoadBalanceCriteria>, Serializable
{
    @Override
    public int compare( @NotNull LoadBalanceCriteria o1, LoadBalanceCriteria o2 )
    {
        // Figure out which metric to use. If either of them are zero, use the
        // absolute usage, which may or may not be right but we don't know any better.
        boolean usePercentage = (o1.getMemUsagePct() != 0 &&
                                 o2.getMemUsagePct() != 0);

        // Figure out the usage. Annoying that we have to cast for no arthmetic
        // compatibility between memory and percentage.
        float usage1 = usePercentage ? (float) (o1.getMemUsagePct()) : o1.getMemUsage();
        // Percentages are used only when both nodes report a nonzero value. Otherwise both sides
        // use absolute usage, so the two units are never mixed.
        float usage2 = usePercentage ? (float) (o2.getMemUsagePct()) : o2.getMemUsage();

        // Normalizing memory for weight bias
        usage1 = usage1 / (float) o1.getWeight();
        // For example, 60% at weight 2 gives 30. A weight of 0 gives Infinity, or NaN when usage
        // is also 0. Float.compare places NaN above every other value.
        usage2 = usage2 / (float) o2.getWeight();

        return Float.compare( usage1, usage2 );
    }
}
