package com.meldavex.ssh.exception;

/**
 * The SSHClient throws this exception when the SSH server explicitly disconnects from an
 * SSH client.
 */
public class RemoteDisconnectException extends DisconnectException {

    public RemoteDisconnectException(int reason, String message) {
        // The message is a plain string here, not a catalog Msg.
        super(reason, message);
    }

}
