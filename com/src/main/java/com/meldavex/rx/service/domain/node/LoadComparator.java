package com.meldavex.rx.service.domain.node;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * {@inheritDoc}
 * <p/>
 * Compares two {@link LoadBalanceCriteria} by current CPU load
 */
public class LoadComparator implements Comparator<LoadBalanceCriteria>, Serializable
{
    @Override
    public int compare( @NotNull LoadBalanceCriteria o1, LoadBalanceCriteria o2 )
    {
        // To somewhat equalize all nodes, we subtract the weight from the CPU
        // load to bias the comparison by node weight.
        float load1 = o1.getCPULoad()-(o1.getWeight()-1);
        // The weight lowers the effective load. For example, 50% load at weight 5 gives 46, and at
        // weight 1 stays 50. The lower value orders first.
        float load2 = o2.getCPULoad()-(o2.getWeight()-1);

        return Float.compare( load1, load2 );
    }
}
