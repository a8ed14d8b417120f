/*
 * Runs the service inside the current process and blocks until it shuts down. executeImpl creates
 * and starts the service, then registers a state listener that opens a one-count latch on the
 * SHUTDOWN state. It waits on that latch and returns 0, while a startup failure returns 15.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.RXService;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.service.state.State;
import com.meldavex.rx.service.state.StateListener;

import java.util.concurrent.CountDownLatch;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RunCommand extends ServiceCommand
{
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    public static final String COMMAND = "run";

    public static RunCommand create(CallbackHandler callbackHandler, ServicePathManager servicePathManager)
    {
        return new RunCommand(callbackHandler, servicePathManager);
    }

    RunCommand(CallbackHandler callbackHandler, ServicePathManager servicePathManager)
    {
        // Among these commands, only this one passes true, so execute prints the initializing
        // message and initializes crypto in FIPS-required mode.
        super(callbackHandler, servicePathManager, new NullDomainVersionListener(), true);
    }

    @Override
    protected int executeImpl()
    {
        RXService service;
        try {
            service = RXService.create(servicePathManager);
            service.start();
        } catch (RXException e) {
            // A startup error is only logged as fatal, with no user message, before returning 15.
            logger.fatal("Service startup failed: ", e);
            return 15;
        }

        // Set up a shutdown listener for the service.

        final CountDownLatch latch = new CountDownLatch(1);
        service.addListener(new StateListener()
        {
            @Override
            public void stateChanged(State state)
            {
                // If the service has been shutdown, release the main thread
                if (state == State.SHUTDOWN) {
                    latch.countDown();
                }
            }
        });

        // Now wait for shutdown
        boolean interrupted = false;
        // Interrupts do not end the wait: the loop retries await until the latch opens and records
        // that an interrupt happened.
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }

        // If the thread was interrupted, restore the status
        if (interrupted) {
            // Restores the interrupt flag that the loop swallowed, so the caller can still see it.
            Thread.currentThread().interrupt();
        }

        return 0;
    }
}
