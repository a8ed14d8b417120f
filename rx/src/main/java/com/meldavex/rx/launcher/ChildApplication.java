package com.meldavex.rx.launcher;

/**
 * Provides an interface for applications that may be launched by another
 * application.
 */
public interface ChildApplication extends Application {
    /**
     * Tells the application to stop gracefully.  This may be called from any
     * thread, including before any constructor has been invoked.  Generally,
     * the application should trigger the application to save state and to
     * stop listening for connections.  The execute method should be triggered
     * from here.
     *
     * It is possible, however, that if this method is called too early, that
     * it will not be able to succeed.  Thus, instead of returning a boolean
     * to indicate whether the method will cause execute to return, this
     * method should throw an Error (VirtualMachineError, AssertionError,
     * LinkageError, or ThreadDeath.  VirtualMachineError is suggested) if
     * there is no way to make sure that execute will return.
     *
     * The caller must be prepared for this method to force the VM to exit.
     */
    void shutdown();
}
