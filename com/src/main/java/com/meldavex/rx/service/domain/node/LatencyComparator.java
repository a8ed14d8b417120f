package com.meldavex.rx.service.domain.node;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class LatencyComparator implements Comparator<LoadBalanceCriteria>, Serializable
{
    @Override
    public int compare( @NotNull LoadBalanceCriteria o1, LoadBalanceCriteria o2 )
    {
        int o1Weight = o1.getWeight();
        long o1Time = o1.ping();
        // The score is the ping time the node reports divided by weight. For example, 40 ms at
        // weight 2 scores 20. Each comparison calls ping twice.
        float o1Result = (float) o1Time / (float) o1Weight;

        int o2Weight = o2.getWeight();
        long o2Time = o2.ping();
        float o2Result = (float) o2Time / (float) o2Weight;

        return Float.compare( o1Result, o2Result );
    }
}
