/*
 * Contract for a runnable command: execute yields the process exit status, and the constants are
 * the statuses that commands return.
 */
package com.meldavex.rx.service.command;

public interface Command {
	/**
	 * Executes the command and returns its exit status.
	 * @return exit status
	 */
    int execute();

    // Exit status.
    int SUCCESS                                = 0;
    /**
     * Each error status has its own value, so an exit code maps back to exactly one cause. SUCCESS
     * alone is 0.
     */
    int INVALID_DOMAIN_ADDRESS_ERROR           = 3;
    int INVALID_DOMAIN_LISTENING_ADDRESS_ERROR = 4;
    int INVALID_NODE_LISTENING_ADDRESS_ERROR   = 5;
    int DOMAINS_FILE_READ_ERROR                = 6;
    int DOMAIN_NOT_FOUND_ERROR                 = 7;
    int DOMAIN_NODES_FILE_READ_ERROR           = 8;
    int DOMAIN_NODES_FILE_WRITE_ERROR          = 9;
    int RECOVERY_MODE_FILE_CREATE_ERROR        = 10;
    int SERVICE_NOT_RUNNING_ERROR              = 11;
    int SERVICE_ADDRESS_FILE_READ_ERROR        = 12;
    int SERVICE_IDENTITY_FILE_READ_ERROR       = 13;
    int SERVICE_CONNECTION_ERROR               = 14;
    int SERVICE_START_ERROR                    = 15;
    int JOIN_DOMAIN_ERROR                      = 16;
    int SECURITY_INIT_ERROR                    = 17;
    int INVALID_ALTERNATE_ADDRESS_LIST_ERROR   = 18;
    int HOST_NODES_FILE_READ_ERROR             = 19;
    int DOMAIN_NODES_FILE_NOT_WRITABLE         = 20;
    int SERVICE_ADDRESS_FILE_NOT_READABLE      = 21;
    int DOMAIN_CONNECTION_ERROR                = 22;
}
