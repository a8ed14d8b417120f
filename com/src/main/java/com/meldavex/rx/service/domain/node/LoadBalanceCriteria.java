package com.meldavex.rx.service.domain.node;

/**
 * This interface provides a means for exposing the data load balancing engine
 * needs to make those load-based decisions.
 */
public interface LoadBalanceCriteria
{
    /**
     * Return the CPU load percentage for this node
     *
     * @return             The CPU load percentage
     */
    float getCPULoad();

    /**
     * Return the memory usage for this node
     *
     * @return             The memory usage
     */
    long getMemUsage();

    /**
     * Return the memory usage percentage for this node
     *
     * @return int         The percentage of memory in use.
     */
    int getMemUsagePct();

    /**
     * Return the ping time for this node
     *
     * @return long        The ping time
     */
    long ping();

    /**
     * Return the weighted priority for this node
     *
     * @return  int        The weight of the node
     */
    int getWeight();
}
