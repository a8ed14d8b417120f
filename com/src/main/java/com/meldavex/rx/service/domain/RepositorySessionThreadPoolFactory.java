/*
 * Sets the CachedThreadPoolFactory values for repository session notification threads: a minimum
 * thread count of 5 and a thread timeout of 30 seconds. Threads come from the given
 * NamedThreadFactory.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.service.state.executor.CachedThreadPoolFactory;
import com.meldavex.rx.util.NamedThreadFactory;

public class RepositorySessionThreadPoolFactory extends CachedThreadPoolFactory
    {
    public RepositorySessionThreadPoolFactory(NamedThreadFactory threadFactory)
        {
        super(threadFactory);
        }

    @Override
    protected int getMinimumThreadCount()
        {
        return 5;
        }

    @Override
    protected long getThreadTimeoutSeconds()
        {
        return 30;
        }
    }
