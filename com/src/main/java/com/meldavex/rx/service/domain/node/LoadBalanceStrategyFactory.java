package com.meldavex.rx.service.domain.node;

import com.meldavex.rx.identifiable.definition.Strategy;

import org.jetbrains.annotations.NotNull;

/**
 * This factory is responsible for returning the appropriate load balancing
 * algorithm based on the {@link Strategy} passed to {@link #create(Strategy)}
 * method.
 */
public class LoadBalanceStrategyFactory
{
    // The factory is a singleton, and should be accessed through the
    // #getInstance() method only.
    @NotNull
    private static final LoadBalanceStrategyFactory instance;

    static
    {
        // The class initializer creates the instance once, and JVM class loading makes that safe
        // across threads.
        instance = new LoadBalanceStrategyFactory();
    }

    @NotNull
    public static LoadBalanceStrategyFactory getInstance()
    {
        return instance;
    }

    // Since the instance is a singleton, no constructor for you.
    private LoadBalanceStrategyFactory() {}

    /**
     * Return the appropriate {@link SelectionStrategy} for the {@link Strategy}
     * passed. Returns RoundRobin if the strategy isn't recognized.
     *
     * @param aBalancingStrategy    The {@link Strategy} for which to supply
     *                              a {@link SelectionStrategy}
     * @return                      The {@link SelectionStrategy}
     */
    public SelectionStrategy<LoadBalanceCriteria> create( Strategy aBalancingStrategy )
    {
        // Each call builds a new strategy object, so callers that replace their strategy start
        // again with a fresh one.
        SelectionStrategy<LoadBalanceCriteria> balancingStrategy;

        // Send back the appropriate SelectionStrategy for the type of
        // arbitration requested.
        switch (aBalancingStrategy)
        {
            case CPULoad:
                balancingStrategy = new SortedStrategy<LoadBalanceCriteria>( new LoadComparator(), -1 );
                break;
            case MemUsage:
                balancingStrategy = new SortedStrategy<LoadBalanceCriteria>( new MemoryComparator(), -1 );
                break;
            // The RoundRobin value maps to the weighted variant. Only values not listed above fall
            // to the plain round robin.
            case RoundRobin:
                balancingStrategy = new WeightedRoundRobinStrategy( 0, 20 );
                break;
            default:
                balancingStrategy = new RoundRobinStrategy<LoadBalanceCriteria>();
        }

        return balancingStrategy;
    }
}
