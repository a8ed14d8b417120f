package com.meldavex.ssh.client;

import com.meldavex.ssh.util.Pk_RXSSH;

import java.io.IOException;
import java.nio.channels.Selector;

/**
 * NIO manager running the provided selector in its own thread.
 */
public class NioManagerDefault extends NioManager implements Runnable {	
	
	NioManagerDefault(Session session, Selector selector)
	{
		super(session, selector);
	}
    /**
     * Close the selector
     */
    public void close() {
        try {                        
            // Closing the selector also wakes a thread blocked in select on it.
            selector.close();
        } catch(IOException e) {
            session.getLogger().warn("Caught IOException closing selector", e);
        }
    }

	
    /**
     * Starts the NIO task in a new thread
     */
    public void start() {
        // One thread per session, named with the session number.
        new Thread(this, "SSH Session " + session.getSessionNumber()).start();
    }
    
	@Override
	public void run()
	{

	    // Loops until the session is disconnected. Each pass blocks in select, then runs the queued
	    // tasks.
	    while(session.getState() != Pk_RXSSH.SESSION_STATE_DISCONNECTED) {
            select(selector,session.getLogger());
            housekeeping();
        } 	
		
	}

}
