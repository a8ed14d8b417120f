/*
 * Keeps one thread at a time waiting on repository changes for a component, and makes a stalled
 * waiter give way to a newer one. A caller of waitForRepositoryFutures first claims the
 * runningThread slot through setRunningThread, which uses this object's monitor. It then takes
 * repositoryFuturesWaitLock, moves every queued future out of the shared list, and waits on each
 * one with a per-future timeout. When it finishes, clearRunningThread frees the slot and wakes any
 * thread waiting for it. A thread that cannot claim the slot within SESSION_ACTION_TIMEOUT_MS
 * interrupts the current holder and takes the slot anyway, so the holder stops waiting on its
 * remaining futures.
 */
package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.RMIConstants;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.Logger;

/**
 * A mutual exclusion mechanism for components that apply changes to the repository, ensuring:
 * <ol>
 *     <li> Only one set of changes to the repository is waited on at a time </li>
 *     <li> Only one thread at a time runs an action on this component; a thread that waits too long
 *          interrupts the one currently running </li>
 * </ol>
 */
public class DomainAwareComponent
{
    /**
     * Bounded to at least 1, so setRunningThread always starts with a positive budget and never
     * passes zero to wait(), which would wait with no limit.
     */
    private static final long SESSION_ACTION_TIMEOUT_MS =
            SystemProperties.RMISessionActionTimeout.getIntegerInRange( 1, Integer.MAX_VALUE );

    protected final Logger logger;

    /**
     * Future instances returned by the repository to track when changes to the repository
     * have been applied. This is synchronized so that code can add futures to this list
     * at any time and they are not missed when we process the wait.
     */
    protected final List<Future> repositoryFutures;

    /**
     * Lock that guards draining {@link #repositoryFutures} and waiting on
     * the futures taken from that list.
     */
    protected final Lock repositoryFuturesWaitLock;


    /**
     * Guarded by this object's monitor and null while no thread holds the slot. It only ever names
     * the most recent claimant, because a thread that times out overwrites it.
     */
    private Thread runningThread;

    public DomainAwareComponent(Logger logger )
    {
        this.logger = logger;

        repositoryFuturesWaitLock = new ReentrantLock();

        repositoryFutures = Collections.synchronizedList( new ArrayList<Future>() );

        runningThread = null;
    }


    /**
     * Block until all the repository futures added up to the point of the invocation
     * are complete.
     *
     * @throws  com.meldavex.rx.messages.RXException  if a repository update failed
     */
    protected void waitForRepositoryFutures() throws RXException
    {
        try
        {
            // The claim sits inside the outer try, so clearRunningThread runs on every exit,
            // including when an RXException escapes the loop.
            setRunningThread();
            boolean interrupted = false;
            // setRunningThread can let a second thread in after it interrupts the first, so this
            // lock is what stops two drains from overlapping. lock() ignores interrupts, so the
            // newcomer blocks until the interrupted thread has unlocked.
            repositoryFuturesWaitLock.lock();
            try
            {
                ArrayList<Future> futures = new ArrayList<Future>();
                // The list's own monitor makes the copy and the clear one step. A future added by
                // another thread lands either in this batch or in the next call's batch, never in
                // both and never lost.
                synchronized( repositoryFutures )
                {
                    futures.addAll( repositoryFutures );
                    repositoryFutures.clear();
                }
                logger.debug( "Waiting for {} status publisher future(s) to complete", futures.size() );
                for ( Future future : futures )
                {
                    try
                    {
                        // Once the flag is set, later futures are only logged. They have already
                        // been removed from the list, so no later call waits on them either.
                        if ( interrupted )
                        {
                            logger.warn( "Due to interrupt, skipping wait for Repository future: {}", future );
                        }
                        else
                        {
                            // Each future gets a full RMI_TIMEOUT of its own, so three slow
                            // futures can hold this thread for up to three times that timeout.
                            future.get( RMIConstants.RMI_TIMEOUT, RMIConstants.RMI_TIME_UNIT );
                        }
                    }
                    catch ( InterruptedException e )
                    {
                        logger.warn( "Interrupted while waiting for repository updates to be completed", e );
                        interrupted = true;
                        logger.warn( "Interrupted waiting for Repository future: {}", future );
                    }
                    catch ( TimeoutException e )
                    {
                        logger.warn( "Timed out waiting for a repository update", e );
                        // A timeout sets the same flag as a real interrupt, so after a timeout the
                        // remaining futures are skipped and the thread leaves with its interrupt
                        // status set.
                        interrupted = true;
                        logger.warn( "Interrupted waiting for Repository future: {}", future );
                    }
                    catch ( CancellationException e )
                    {
                        // A cancelled future is not treated as a failure, and the loop goes on to
                        // wait for the rest.
                        logger.warn("Repository future unexpectedly cancelled: {}", future);
                    }
                    catch ( ExecutionException e )
                    {
                        RXException.throwRXException( e );
                    }
                }
            }
            finally
            {
                repositoryFuturesWaitLock.unlock();
                if ( interrupted )
                {
                    // Future.get cleared the interrupt status when it threw, so the status is set
                    // again here, after the lock is released, for the caller to see.
                    Thread.currentThread().interrupt();
                }
            }
        }
        finally
        {
            clearRunningThread();
        }
    }


    private void setRunningThread()
    {
        Thread myThread = Thread.currentThread();
        synchronized( this )
        {
            // The deadline is fixed once and timeLeft is recomputed after every wakeup. A
            // notifyAll or a spurious wakeup therefore never extends the total wait beyond
            // SESSION_ACTION_TIMEOUT_MS.
            long timeLeft = SESSION_ACTION_TIMEOUT_MS;
            long end = Time.milliTime() + timeLeft;
            while ( runningThread != null && timeLeft > 0 )
            {
                try
                {
                    wait( timeLeft );
                }
                catch ( InterruptedException e )
                {
                    logger.warn( "The wait for a normal completion of another RMI invocation on this session was itself interrupted", e );
                    // An interrupted waiter stops waiting but still goes on to interrupt the
                    // holder and take the slot. Its own interrupt status stays cleared by this
                    // catch.
                    break;
                }
                timeLeft = end - Time.milliTime();
            }
            // interrupt the other thread
            if ( runningThread != null )
            {
                // This is reached only after the budget runs out or the waiter was interrupted.
                // The holder's pending Future.get then throws InterruptedException, and it skips
                // its remaining futures.
                runningThread.interrupt();
            }
            runningThread = myThread;
        }
    }

    private void clearRunningThread()
    {
        Thread myThread = Thread.currentThread();
        synchronized( this )
        {
            // A thread that was displaced by a timed-out waiter finds a different thread here and
            // leaves the slot alone. This keeps it from releasing the newcomer's claim.
            if ( runningThread == myThread )
            {
                runningThread = null;
                // Wakes every thread blocked in setRunningThread. Each one rechecks runningThread,
                // and only one of them can win the slot.
                notifyAll();
            }
        }
    }


}
