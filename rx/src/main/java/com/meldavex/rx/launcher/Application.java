package com.meldavex.rx.launcher;

/**
 * Interface for RX applications.
 */
public interface Application {



    /**
     * Execute the application.  This method should only return if the
     * application stops for a reason that permits another instance of
     * the application to be started, for example, a session connect step failed.
     * This method should not be called while there is another instance of
     * this application running, and doing so will produce unexpected results.
     *
     * @param programArgs the arguments passed to the program
     *
     * @param listener The listener that must be notified of a domain version mismatch.
     *
     * @exception com.meldavex.rx.launcher.FatalApplicationException If the
     *      application exits on its own, but the process should be terminated.
     *      The specific exit code will determine any behavior of the caller, but
     *      in one example, if a FatalApplicationException is thrown with an exit
     *      code of 3, that may trigger a relaunch.
     */
    void execute(String[] programArgs, DomainVersionListener listener) throws FatalApplicationException;
}
