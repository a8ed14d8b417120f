package com.meldavex.rx.service.domain.node;

import com.meldavex.rx.service.node.location.NodeLocation;

/**
 * This class manages data load balancing criteria. See
 * {@link LoadBalanceCriteria} for a list of the supported criteria.
 */
class LoadStatistics implements LoadBalanceCriteria
{
    /**
     * Every field is final, so an instance is a snapshot that later node status changes do not
     * alter. Node builds it under its own lock, passes 0 for ping, and passes the performance
     * factor as the weight.
     */
    private final NodeLocation location;

    private final float        cpu;
    private final long         memory;
    private final int          memoryPct;
    private final long         ping;
    private final int          weight;

    /**
     *
     * @param aLocation      The location of the node
     * @param aCpu           The current CPU load
     * @param aMemory        The current used memory
     * @param aMemoryPct     The percent memory use
     * @param aPing          The ping time for the node
     * @param aWeight        The node load balancing weight
     */
    LoadStatistics( final NodeLocation aLocation, final float aCpu,
                    final long aMemory, final int aMemoryPct,
                    final long aPing,   final int aWeight )
    {
        location = aLocation;
        cpu    = aCpu;
        memory = aMemory;
        memoryPct = aMemoryPct;
        ping   = aPing;
        weight = aWeight;
    }

    public NodeLocation getLocation()
    {
        return location;
    }

    @Override
    public float getCPULoad()
    {
        return cpu;
    }

    @Override
    public long getMemUsage()
    {
        return memory;
    }

    @Override
    public int getMemUsagePct()
    {
        return memoryPct;
    }

    @Override
    public long ping()
    {
        return ping;
    }

    @Override
    public int getWeight()
    {
        return weight;
    }
}
