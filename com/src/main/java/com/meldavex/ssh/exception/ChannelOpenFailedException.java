package com.meldavex.ssh.exception;

/**
 * The SSHClient throws a subclass of this exception when a channel open attempt fails.
 */
public class ChannelOpenFailedException extends Exception {

    /**
     * Values for the reason codes for channel open failure.
     */
    final public static int SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = 1;
 
    /**
     * The server's reason is stored without a range check, so getReason can return a value outside
     * these four constants.
     */
    final public static int SSH_OPEN_CONNECT_FAILED = 2;
 
    final public static int SSH_OPEN_UNKNOWN_CHANNEL_TYPE = 3;
 
    final public static int SSH_OPEN_RESOURCE_SHORTAGE = 4;

    /**
     * The string code for the type of channel request.
     */
    private String type;
  
    /**
     * The reason code from the remote server why the channel open request failed.
     */
    private final int code;

    /**
     * Constructor used internally by the SshClient to construct this type of exception.
     *
     * @param type The string type of the channel request (such as x11).
     * @param code The code from the remote server describing why the channel request failed.
     * @param description A string description of the reason why the channel request failed.
     */
    public ChannelOpenFailedException(String type, int code,
	    String description) {
	// The description becomes the exception message, so getDescription and getMessage always
	// return the same text.
	super(description);
	this.type = type;
	this.code = code;
    }

    /**
     * Returns the type of channel request.
     *
     * @return The string name of the type of channel request.
     */
    public String getType() {
	return type;
    }

    /**
     * Returns the reason code from the remote server describing why the channel request failed.
     *
     * @return The reason code (see the SSH_OPEN constants defined in this class).
     */
    public int getReason() {
	// This is the raw value given to the constructor and need not match any SSH_OPEN constant.
	return code;
    }
    
    /**
     * Returns a human-readable description of the reason why the channel request failed.
     *
     * @return A human readable description (same as getMessage).
     */
    public String getDescription() {
	return this.getMessage();
    }

}
