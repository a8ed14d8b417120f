/*
 * Base for one SSH connection-layer channel that moves bytes between SSH channel messages and
 * local NIO byte channels. Incoming channel messages reach onMessage, which hands data to output
 * adapters; these write into a WritableByteChannel and queue whatever it cannot take yet in pooled
 * buffers until the NIO manager reports it writable. An input adapter reads a ReadableByteChannel
 * and sends data messages while the remote window is positive and no key exchange is running.
 * Closing is staged: close() enters CLOSING and checkIfCloseIsComplete is re-run from adapter
 * shutdowns until input, EOF/CLOSE exchange and both outputs are done, then pending tasks are
 * released and the channel leaves the session. Disconnects and requests are Runnable tasks queued
 * on the session, and callers block in their await methods.
 */
package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.ChannelRequestFailedException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.log.Logger;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.channel.ChannelCloseMessage;
import com.meldavex.ssh.message.channel.ChannelDataMessage;
import com.meldavex.ssh.message.channel.ChannelEOFMessage;
import com.meldavex.ssh.message.channel.ChannelExtendedDataMessage;
import com.meldavex.ssh.message.channel.ChannelFailureMessage;
import com.meldavex.ssh.message.channel.ChannelOpenConfirmationMessage;
import com.meldavex.ssh.message.channel.ChannelOpenFailureMessage;
import com.meldavex.ssh.message.channel.ChannelRequestMessage;
import com.meldavex.ssh.message.channel.ChannelResponseMessage;
import com.meldavex.ssh.message.channel.ChannelSuccessMessage;
import com.meldavex.ssh.message.channel.ChannelWindowAdjustMessage;
import com.meldavex.ssh.util.LocalizedMsg;
import com.meldavex.ssh.util.Pk_RXSSH;
import com.meldavex.ssh.util.ResourceUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Base channel implementation.
 * 
 *
 */
public abstract class Channel {
  /**
   * Supplies the logger, message writing, the task queue and the running flag; the channel removes
   * itself from it when closing completes.
   */
  protected final Session session;
  protected final Logger logger;
	
	// Use 1MB windows, and 16K packets
	private static final int DEFAULT_LOC_WINDOW_SIZE_MAX = 1024*1024;
	
	// The maximum the window size should grow to
	private static final int PROTOCOL_WINDOW_SIZE_MAX = 256*1024*1024;
	
	private static final int DEFAULT_LOC_PACKET_SIZE_MAX = 16*1024;
	
	/**
	 * Shared by every Channel in the process, so local ids start at 1 and are unique across
	 * sessions, not just within one; createChannelId increments it under the class lock.
	 */
	private static int nextChannelId = 1;
	
	private static synchronized int createChannelId(){
		return nextChannelId++;
	}

  /**
   * Source of the buffers used for queued output and for each read; every buffer taken here is
   * handed back with releaseBuffer.
   */
  private final ByteBufferPool pool;

  /**
   * Registers the adapters' byte channels for readable/writable events, which come back as
   * onReadable/onWritable calls.
   */
  private final NioManager nioManager;

	// One of the Pk_RXSSH STATE_ constants
	private int state = Pk_RXSSH.STATE_CLOSED;
	/**
	 * While true the input adapter stays unregistered for reading, so no data messages are
	 * produced during a key exchange.
	 */
	private boolean exchangingKeys = false;
	
	// Local parameters
	private final int localChannelId;
	/**
	 * Doubled by adjustLocalWindowSize each time the window is replenished, up to
	 * PROTOCOL_WINDOW_SIZE_MAX.
	 */
	private int maxLocalWindowSize = DEFAULT_LOC_WINDOW_SIZE_MAX;
	/**
	 * Bytes the remote end may still send us; it drops as received data is written out or
	 * discarded and is topped back up to the max in adjustLocalWindowSize.
	 */
	private int localWindowSize = maxLocalWindowSize;
	private int localMaxPacketSize = DEFAULT_LOC_PACKET_SIZE_MAX;
	private boolean localEOF;
	private boolean localClose;
	
	// Remote parameters
	private int remoteChannelId;
	/**
	 * Bytes we may still send; starting at 0 keeps the input adapter unregistered until the window
	 * is raised through adjustRemoteWindowSize.
	 */
	private int remoteWindowSize = 0;
	private int remoteMaxPacketSize;
	private boolean remoteEOF;
	private boolean remoteClose;
	
	/**
	 * Receives normal data messages; a null or closed adapter makes incoming data be discarded.
	 */
	private MessageToNioChannelAdapter outputChannelAdapter;
	/**
	 * Receives extended data messages under the same rules as the normal output adapter.
	 */
	private MessageToNioChannelAdapter extendedOutputChannelAdapter;
	private NioChannelToMessageAdapater inputChannelAdapter;
	/**
	 * FIFO of request tasks waiting for a reply; each SUCCESS or FAILURE message is handed to the
	 * head, so the order here must match the order requests were sent.
	 */
	private LinkedList pendingRequests = new LinkedList();
	/**
	 * Disconnect tasks that ran before closing finished; they are released only once the state
	 * reaches CLOSED.
	 */
	private List pendingDisconnects = new LinkedList();
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
	/**
	 * Constructor for new channels.
	 */
	public Channel(Session session, NioManager nioManager, ByteBufferPool pool) {
		this.session = session;
		this.pool = pool;
		this.nioManager = nioManager;
		logger = session.getLogger();
		localChannelId = createChannelId();
	}
	
	public int getLocalChannelId(){
		return localChannelId;
	}
	
	public int getRemoteChannelId(){
	  return remoteChannelId;
	}
	
	/**
	 * Listeners receive "state" property change events fired by setState.
	 */
	public void addChannelListener(PropertyChangeListener listener) {
	  propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public void removeChannelListener(PropertyChangeListener listener) {
	  propertyChangeSupport.removePropertyChangeListener(listener);
	}
	
	protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	  propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
	
	/**
	 * The task runs later on the session; if the session is not connected it is released at once,
	 * so its await returns without blocking.
	 */
	public DisconnectTask disconnect(){
		DisconnectTaskImpl task = new DisconnectTaskImpl();
		
		try {
			session.addTask(task);
		} catch (NotConnectedException ignore) {
			task.onClose();
		}
		
		return task;
	}
	
	/**
	 * Sets the id of the channel at the remote end
	 * @param id Id of remote channel
	 */
	protected void setRemoteChannelId(int id){
		remoteChannelId = id;
	}
	
	/**
	 * Sets the max packet size for the remote end
	 * @param size Size in bytes
	 */
	protected void setRemoteMaxPacketSize(int size){
		remoteMaxPacketSize = size;
	}
	
	protected int getRemoteMaxPacketSize(){
		return remoteMaxPacketSize;
	}
	
	/**
	 * Set the max local window size
	 * @param size Size in bytes
	 */
	protected void setMaxLocalWindowSize(int size){
		// Only warns; the new size is still applied whatever the state.
		if(state!=Pk_RXSSH.STATE_CLOSED)
			logger.warn("attempt to set max local window size while connection is not closed.");
		
		maxLocalWindowSize = size;
		// The current window is reset to the new max, so any credit already consumed is forgotten.
		localWindowSize = maxLocalWindowSize;
	}

	/**
	 * The first non-null adapter is kept; passing null afterwards frees its buffered output and
	 * detaches it, while a second non-null adapter is refused with a warning.
	 */
	protected final void setOutputAdapter(MessageToNioChannelAdapter adapter) {
	  if(outputChannelAdapter==null){
	    outputChannelAdapter = adapter;
    }else if(adapter==null){
      outputChannelAdapter.flushOutput();
      outputChannelAdapter = null;
    }
    else{
      logger.warn("Attempt to set the output adapter when its already set!");
    }
  }

  /**
   * Follows the same set-once, null-to-detach rules as setOutputAdapter.
   */
  protected final void setExtendedOutputAdapter(
      MessageToNioChannelAdapter adapter) {
    if(extendedOutputChannelAdapter==null){
      extendedOutputChannelAdapter = adapter;
    }else if(adapter==null){
      extendedOutputChannelAdapter.flushOutput();
      extendedOutputChannelAdapter = null; 
    }
    else{
      logger.warn("Attempt to set the extended output adapter when its already set!");
    }
  }

  /**
   * Registers the new adapter for reading straight away if the current remote window and
   * key-exchange state allow it.
   */
  protected final void setInputAdapter(NioChannelToMessageAdapater adapter) {
    if(inputChannelAdapter==null){
      inputChannelAdapter = adapter;
      inputChannelAdapter.updateReadability(remoteWindowSize, exchangingKeys);
    }else{
      logger.warn("Attempt to set the input adapter when its already set!");
    }
  }
  
  /**
   * Re-evaluating readability here stops reading at the start of a key exchange and resumes it
   * afterwards if the window is still positive.
   */
  void setExchangingKeys(boolean value){
    exchangingKeys = value;
    
    if(inputChannelAdapter!=null)
      inputChannelAdapter.updateReadability(remoteWindowSize, exchangingKeys);
  }
  
  
  
	/**
	 * Called by the connection
	 * @param message
	 * @throws LocalDisconnectException 
	 */
	void onMessage(Message message) throws LocalDisconnectException{
	  // Routes each channel message type to its handler; request responses are matched by order
	  // rather than by any id.
	  switch(message.getMessageType()){
	  case Message.SSH_MSG_CHANNEL_OPEN_CONFIRMATION:
      onChannelOpenConfirmationMessage((ChannelOpenConfirmationMessage)message);
      break;
	  case Message.SSH_MSG_CHANNEL_OPEN_FAILURE:
      onChannelOpenFailureMessage((ChannelOpenFailureMessage)message);
      break;
	  case Message.SSH_MSG_CHANNEL_DATA:
	    onChannelDataMessage((ChannelDataMessage)message);
      break;
	  case Message.SSH_MSG_CHANNEL_EXTENDED_DATA:
      onChannelExtendedDataMessage((ChannelExtendedDataMessage)message);
      break;
	  case Message.SSH_MSG_CHANNEL_WINDOW_ADJUST:
      onChannelWindowAdjustMessage((ChannelWindowAdjustMessage)message);
      break;
	  case Message.SSH_MSG_CHANNEL_EOF:
      onChannelEOFMessage((ChannelEOFMessage)message);
      break;
	  case Message.SSH_MSG_CHANNEL_CLOSE:
	    onChannelCloseMessage((ChannelCloseMessage)message);
      break;
	  // Requests
      case Message.SSH_MSG_CHANNEL_REQUEST:
        onChannelRequestMessage((ChannelRequestMessage)message);
        break;
  
      // Responses
      case Message.SSH_MSG_CHANNEL_SUCCESS:
        onChannelSuccessMessage((ChannelSuccessMessage)message);
        break;
      case Message.SSH_MSG_CHANNEL_FAILURE:
        onChannelFailureMessage((ChannelFailureMessage)message);
        break;
      default:
        // Any message type not handled above ends the session with a local disconnect.
        throw new LocalDisconnectException(2,new LocalizedMsg("com.meldavex.ssh.util.Resources","ae",new Object[]{message.getMessageName()}));
    }
	}

	/**
	 * Called to close this channel
	 */
	void close(){
		// Calling again is harmless: CLOSED does nothing, and while CLOSING it only re-checks
		// whether the close can now finish.
		if(state!=Pk_RXSSH.STATE_CLOSED){
			if(state!=Pk_RXSSH.STATE_CLOSING){
				if(logger.isDebugEnabled())
					logger.debug("Channel "+getLocalChannelId()+" closing");
				setState(Pk_RXSSH.STATE_CLOSING);
      }
      checkIfCloseIsComplete();
		}
	}
	
	/**
	 * Advances the close one stage at a time and returns early at any stage still waiting, so it
	 * must be called again when that stage ends; adapters do this from shutdownOutput and close()
	 * does it after a remote CLOSE. Stages are: shut input, send EOF then CLOSE once each, wait
	 * for the remote CLOSE while the session runs, wait for each output to close, then finish.
	 */
	protected void checkIfCloseIsComplete() {
      if (state == Pk_RXSSH.STATE_CLOSING) {        
        if(inputChannelAdapter!=null && !inputChannelAdapter.isShutdown()){
          if(logger.isDebugEnabled())
            logger.debug("Shutting down channel "+localChannelId+" input due to channel closure");
          inputChannelAdapter.shutdownInput();
        }
        // Dropping the reference stops later window or key-exchange updates from registering the
        // input again.
        inputChannelAdapter = null;

        // Send EOF
        doLocalEOF();
        
        // Send close
        doLocalClose();
        
        // Make sure the remote end has closed the channel
        // If not, remain in the closing state until we receive SSH_MSG_CHANNEL_CLOSE
        if(session.isRunning() && !remoteClose){
            if(logger.isDebugEnabled())
                logger.debug("Deferring channel "+getLocalChannelId()+" closure until an SSH_MSG_CHANNEL_CLOSE is received");
            return;
        }
        
        // Stop output
        if(outputChannelAdapter!=null){
          // With the session gone and no EOF ever delivered, a synthetic EOF starts a graceful
          // output shutdown; its shutdownOutput calls back here once queued data is drained or
          // dropped.
          if(!session.isRunning() &&
              !outputChannelAdapter.isShuttingDown()){
            // Call onChannelEOF() to start a graceful shutdown if we
            // are not shutting down gracefully and
            //. . . the session is already gone
            // . . .we never exchanged EOF
            outputChannelAdapter.onChannelEOFMessage(new ChannelEOFMessage(localChannelId));
            return;
          }
          else if(!outputChannelAdapter.isShutdown()){
            if(logger.isDebugEnabled())
              logger.debug("Deferring channel "+getLocalChannelId()+" closure until the output has been closed");
            return;
          }
        }
        // Reached only when the output adapter is null or its channel is closed.
        outputChannelAdapter = null;
        // Same handling as the main output, done only after the main output has finished.
        if(extendedOutputChannelAdapter!=null){
          if(!session.isRunning() &&
              !extendedOutputChannelAdapter.isShuttingDown()){
            // Call onChannelEOF() to start a graceful shutdown if we
            // are not shutting down gracefully and
            // . . . the session is already gone
            // . . .we never exchanged EOF
            extendedOutputChannelAdapter.onChannelEOFMessage(new ChannelEOFMessage(localChannelId));            
            return;
          }
          else if(!extendedOutputChannelAdapter.isShutdown()){
            if(logger.isDebugEnabled())
              logger.debug("Deferring channel "+getLocalChannelId()+" closure until the extended output has been closed");
            return;
          }
        }
        extendedOutputChannelAdapter = null;
        
        // Listeners see the CLOSED state before any waiting task is released.
        setState(Pk_RXSSH.STATE_CLOSED);
        
        // Fail any pending requests
        for(Iterator it = pendingRequests.iterator(); it.hasNext();){
          ChannelRequestTaskImpl task = (ChannelRequestTaskImpl)it.next();
          task.onClose();
        }
        pendingRequests.clear();
        
        // Releases everyone blocked in a disconnect task's await.
        for(Iterator it = pendingDisconnects.iterator(); it.hasNext();){
          DisconnectTaskImpl task = (DisconnectTaskImpl)it.next();
          task.onClose();
        }
        pendingDisconnects.clear();
        
        if(logger.isDebugEnabled())
          logger.debug("Channel "+getLocalChannelId()+" closed");

        // Remove the channel 
        session.removeChannel(this);
      }
	}


  /**
	 * Gets the state of the channel
	 * 
	 * @return Current state
	 */
	public synchronized final int getState(){
		return state;
	}
	
  /**
   * Set the state value.
   *
   * @param state the state value to set
   */
  protected final synchronized void setState(int state) {
    if (this.state != state) {
      final int temp = this.state;  // Need to store locally in order to use as old value in firePropertyChange
      this.state = state;
      // Notify listeners of the new state
      firePropertyChange( "state", new Integer(temp), new Integer( this.state ) );
    }
  }
  
  
  // Window management
  
  /**
   * Gets the current local window size
   * @return Size in bytes
   */
  protected final int getLocalWindowSize(){
    return localWindowSize;
  }
  
  /**
   * Gets the max length of a packet the remote end may send to us
   * @return Max size in bytes
   */
  protected final int getLocalMaxPacketSize(){
    return localMaxPacketSize;
  }

  /**
   * Sets the maximum packet length (in bytes) for data transmitted on this channel from the remote end.
   * 
   * @param packetsize
   */
	protected final void setLocalMaxPacketSize(int packetsize){
	  localMaxPacketSize = packetsize;
	}
  
  /**
   * Called with negative counts as received bytes are written out or discarded. Example: max
   * 1048576 and window 1048576; consuming 614400 leaves 434176, below half (524288), so max
   * becomes 2097152, an adjust for 1662976 is sent and the window becomes 2097152.
   */
  protected void adjustLocalWindowSize(int bytes) throws LocalDisconnectException{
    localWindowSize += bytes;
    
    if(localWindowSize < (maxLocalWindowSize >> 1)){
      maxLocalWindowSize = Math.min(2*maxLocalWindowSize, PROTOCOL_WINDOW_SIZE_MAX);
      // Grants exactly the difference so the remote end's view of our window equals the new max.
      sendMessage(new ChannelWindowAdjustMessage(remoteChannelId, maxLocalWindowSize - localWindowSize));
      localWindowSize = maxLocalWindowSize;
    }
  }
  
  /**
   * Positive after a window-adjust message and negative after each data message sent; re-checking
   * readability stops reading when the window reaches zero and resumes when credit returns.
   */
  protected void adjustRemoteWindowSize(int bytes){
    remoteWindowSize+=bytes;
    
    if(inputChannelAdapter!=null){
      inputChannelAdapter.updateReadability(remoteWindowSize, exchangingKeys);
    }
  }

  /**
   * The request is only sent when the session runs the task; a NotConnectedException from queuing
   * it reaches the caller, who otherwise waits with await on the returned task.
   */
  protected final ChannelRequestTask sendRequest(ChannelRequestMessage message) throws NotConnectedException {
    ChannelRequestTaskImpl task = new ChannelRequestTaskImpl(message);
    
    session.addTask(task);
    
    return task;
  }

  /**
   * The flag is set before sending, so a failed send is not retried; when the session is not
   * running nothing is sent and localEOF stays false.
   */
  private void doLocalEOF() {
    if(session.isRunning() && !localEOF){
      localEOF = true;
      
      ChannelEOFMessage message = new ChannelEOFMessage(remoteChannelId);
      try {
        sendMessage(message);
      } catch (LocalDisconnectException ignore) {
        if(logger.isDebugEnabled())
          logger.debug("Failed to send "+message.getMessageName());
      }
    }
  }

  /**
   * Same once-only rule as doLocalEOF, for the CLOSE message.
   */
  private void doLocalClose() {
    if(session.isRunning() && !localClose){
      localClose = true;
      
      ChannelCloseMessage message = new ChannelCloseMessage(getRemoteChannelId());
      
      try {
        sendMessage(message);
      } catch (LocalDisconnectException ignore) {
        if(logger.isDebugEnabled())
          logger.debug("Failed to send "+message.getMessageName());
      }
      
    }
    
  }
  

  /**
   * Utility method to send a message
   */
  protected final void sendMessage(Message message) throws LocalDisconnectException {
    session.writeMessage(message);
  }
  
  /**
   * Unless overridden, an open confirmation ends the session with a local disconnect.
   */
  protected void onChannelOpenConfirmationMessage(
      ChannelOpenConfirmationMessage message) throws LocalDisconnectException {
    throw new LocalDisconnectException(2,new LocalizedMsg("com.meldavex.ssh.util.Resources","ae",new Object[]{message.getMessageName()}));
  }

  /**
   * Unless overridden, an open failure ends the session the same way.
   */
  protected void onChannelOpenFailureMessage(ChannelOpenFailureMessage message)
      throws LocalDisconnectException {
    throw new LocalDisconnectException(2,new LocalizedMsg("com.meldavex.ssh.util.Resources","ae",new Object[]{message.getMessageName()}));
  }

  // Data messages
  private void onChannelWindowAdjustMessage(ChannelWindowAdjustMessage message) {
    // Credit from the remote end raises how much we may send and may re-enable reading.
    adjustRemoteWindowSize(message.getBytesToAdd());
  }

  /**
   * With no live output the data is dropped, but its length still comes off the local window so
   * credit keeps being returned to the sender.
   */
  private void onChannelDataMessage(ChannelDataMessage message) throws LocalDisconnectException{
    if(outputChannelAdapter!=null && !outputChannelAdapter.isShutdown()){
      outputChannelAdapter.onChannelDataMessage(message);
    }else{
      adjustLocalWindowSize(-message.getDataLength());
    }
  }

  /**
   * Same drop-and-credit rule as normal data, for the extended output.
   */
  private void onChannelExtendedDataMessage(ChannelExtendedDataMessage message) throws LocalDisconnectException {
    if(extendedOutputChannelAdapter!=null && !extendedOutputChannelAdapter.isShutdown()){
      extendedOutputChannelAdapter.onChannelExtendedDataMessage(message);
    }else{
      adjustLocalWindowSize(-message.getDataLength());
    }
  }

  /**
   * Each live output begins shutting down; one with queued data defers closing until it has
   * drained.
   */
  private void onChannelEOFMessage(ChannelEOFMessage message) {
    remoteEOF = true;
    
    if(outputChannelAdapter!=null && !outputChannelAdapter.isShutdown()){
      outputChannelAdapter.onChannelEOFMessage(message);
    }
    if(extendedOutputChannelAdapter!=null && !extendedOutputChannelAdapter.isShutdown()){
      extendedOutputChannelAdapter.onChannelEOFMessage(message);
    }
  }
  
  /**
   * If no EOF arrived first, a synthetic one shuts the outputs; remoteClose is set before close()
   * so the closing sequence no longer waits for a remote CLOSE.
   */
  private void onChannelCloseMessage(ChannelCloseMessage message){
    if(!remoteEOF)
      onChannelEOFMessage(new ChannelEOFMessage(localChannelId));
    
    remoteClose = true;
    
    if(logger.isDebugEnabled())
      logger.debug("Closing channel "+localChannelId+" due to close message");
    
    // Gracefully close the channel
    close();
  }
  
  
  // Requests
  
  protected void onChannelRequestMessage(
      ChannelRequestMessage message) throws LocalDisconnectException {
    // Unless overridden, every incoming request is rejected, with a failure reply sent only when
    // one is asked for.
    if(message.isWantReply()){
      session.writeMessage(new ChannelFailureMessage(getRemoteChannelId()));
    }
  }
  
  // Responses
  private void onChannelSuccessMessage(ChannelSuccessMessage message) throws LocalDisconnectException{
    // Responses carry no request id, so the oldest pending request receives this one.
    if(!pendingRequests.isEmpty()){
      ChannelRequestTaskImpl future = (ChannelRequestTaskImpl)pendingRequests.removeFirst();
      future.onResponse(message);
    }else
      throw new LocalDisconnectException(2,new LocalizedMsg("com.meldavex.ssh.util.Resources","ae",new Object[]{message.getMessageName()}));
  }
  
  /**
   * Mirrors the success handler; the task turns this response into ChannelRequestFailedException
   * in its await.
   */
  private void onChannelFailureMessage(ChannelFailureMessage message) throws LocalDisconnectException{
    if(!pendingRequests.isEmpty()){
      ChannelRequestTaskImpl task = (ChannelRequestTaskImpl)pendingRequests.removeFirst();
      task.onResponse(message);
    }else
      throw new LocalDisconnectException(2, new LocalizedMsg("com.meldavex.ssh.util.Resources","ae",new Object[]{message.getMessageName()}));
  }
  
  
  
  /**
   * Runs on the session: if the channel is still open it joins pendingDisconnects and starts
   * closing, so it is released when closing completes; if already closed it is released at once.
   */
  public class DisconnectTaskImpl implements Runnable, DisconnectTask {
    private volatile boolean disconnected = false;

    /**
     * Both run and await lock the task, so notifyAll here wakes threads in await.
     */
    public synchronized void run() {
      if (state != Pk_RXSSH.STATE_CLOSED) {
        pendingDisconnects.add(this);
        if (state != Pk_RXSSH.STATE_CLOSING) {
          if (logger.isDebugEnabled())
            logger.debug("Closing channel " + Channel.this.localChannelId
                + " due to channel disconnect request");

          // Initiate closing
          close();
        }
      } else {
        disconnected = true;
        notifyAll();
      }
    }

    /**
     * Loops on the flag so a wake-up before release simply waits again.
     */
    public synchronized void await() throws InterruptedException {
      while (!disconnected) {
        if(logger.isDebugEnabled())
          logger.debug("Enter wait for channel "+getLocalChannelId()+" disconnect");

        wait();

        if(logger.isDebugEnabled())
          logger.debug("Exit wait for channel "+getLocalChannelId()+" disconnect");
      }
    }
    
    protected synchronized void onClose() {
      disconnected = true;
      notifyAll();
    }
    
    public String toString(){
    	return ResourceUtils.getResourceString(session.getLocale(),"aa",new Object[]{Integer.toString(getLocalChannelId())});
    }
  }
  
  
  /**
   * run sends the request only when the channel is OPEN; await then returns normally on success or
   * when no reply is wanted, throws NotConnectedException when disconnected and
   * ChannelRequestFailedException on a failure reply.
   */
  protected class ChannelRequestTaskImpl implements Runnable, ChannelRequestTask {
    protected ChannelRequestMessage request;
    protected boolean disconnected = false;
    protected ChannelResponseMessage response;
    private boolean noReplyExpected = false;
    
    /**
     * Leaves request null; it must be assigned through the protected field before run, await or
     * getRequestName, which all read it.
     */
    public ChannelRequestTaskImpl(){
      this(null);
    }
    
    public ChannelRequestTaskImpl(ChannelRequestMessage request){
      this.request = request;
    }
    
    public String getRequestName(){
      return request.getRequest();
    }
    
    public synchronized void run() {
      if(state==Pk_RXSSH.STATE_OPEN){
        try {
          sendMessage(request);

          // Only want-reply requests are queued, in send order, which the response handlers rely
          // on to match replies.
          if (request.isWantReply())
            pendingRequests.add(this);
          else{
            // Lets await return without a response.
            noReplyExpected = true;
            notifyAll();
          }
        } catch (LocalDisconnectException ignore) {
          logger.warn("Failed to send " + request.getMessageName()
              + " because the session is disconnected");
          disconnected = true;
          notifyAll();
        }
      }else{
        disconnected = true;
        notifyAll();
      }
    }
    
    public synchronized void await() throws InterruptedException, NotConnectedException, ChannelRequestFailedException{
      while (response == null && !disconnected && !noReplyExpected) {
        if(logger.isDebugEnabled())
          logger.debug("Enter wait for response to \"" + request.getRequest() + "\" request");

        wait();

        if(logger.isDebugEnabled())
          logger.debug("Exit wait for response to \"" + request.getRequest() + "\" request");
      }
      
      // Checked before the response, so closing wins over a reply that arrived too.
      if(disconnected)
        throw new NotConnectedException();
      
      if(response instanceof ChannelFailureMessage)
        throw new ChannelRequestFailedException(new LocalizedMsg("com.meldavex.ssh.util.Resources","ac",new Object[]{getRequestName()}));
    }

    /**
     * Called from the channel's response handlers after the task was removed from pendingRequests.
     */
    protected synchronized void onResponse(ChannelResponseMessage response){
      this.response = response;
      notifyAll();
    }
    
    protected synchronized void onClose() {
      disconnected = true;
      notifyAll();
    }
    
    public String toString(){
    	return ResourceUtils.getResourceString(session.getLocale(),"ab",new Object[]{Integer.toString(getLocalChannelId()),getRequestName()});
    }
  }
  
  /**
   * Writes incoming channel data to a byte channel; what the channel cannot take now is copied
   * into pooled buffers queued in order and drained by onWritable. Window credit is returned only
   * for bytes actually written, so a slow consumer throttles the remote sender.
   */
  protected class MessageToNioChannelAdapter implements ChannelWriter{
    private final WritableByteChannel channel;
    
    /**
     * Buffers here are still being filled with put; each is flipped only when taken off the queue.
     */
    private final LinkedList queue = new LinkedList();
    
    /**
     * The queue head currently being drained, already flipped; null when nothing is being drained.
     */
    private ByteBuffer buffer;
    private boolean registeredForWritable = false;
    
    /**
     * Set by an EOF and never cleared; onWritable completes the shutdown once the queue is empty.
     */
    private boolean shuttingDown;
    
	  public MessageToNioChannelAdapter(WritableByteChannel channel){
	    this.channel = channel;
	  }
	  
    /**
     * Narrows the message's buffer to just the payload bytes before writing.
     */
    public void onChannelDataMessage(ChannelDataMessage message) throws LocalDisconnectException {
      ByteBuffer buffer = message.getDataBuffer();
      buffer.position(message.getDataPosition());
      buffer.limit(message.getDataPosition()+message.getDataLength());
      write(buffer);
    }

    public void onChannelExtendedDataMessage(ChannelExtendedDataMessage message) throws LocalDisconnectException {
      ByteBuffer buffer = message.getDataBuffer();
      buffer.position(message.getDataPosition());
      buffer.limit(message.getDataPosition()+message.getDataLength());
      write(buffer);
    }
    
    public void onChannelEOFMessage(ChannelEOFMessage message) {
      shuttingDown = true;
      
      boolean dataPending = isDataPending();

      if(logger.isDebugEnabled()){
        if(dataPending)
          logger.debug("Deferring shutdown of channel "+localChannelId+" output due pending data");
        else
          logger.debug("Shutting down channel "+localChannelId+" output due to EOF message");
      }

      // Defer EOF until any pending output is complete
      if(!dataPending){
        shutdownOutput();
      }
    }
    
    /**
     * @return true if this output is shutting down in response to an EOF
     */
    public boolean isShuttingDown() {
      return shuttingDown;
    }
    
    /**
     * @return true if this channel has been shutdown
     */
    public boolean isShutdown() {
      // True once the underlying channel is closed, whether by closeChannel or otherwise.
      return !channel.isOpen();
    }
    
    /**
     * @return true if there is buffered data that has not yet been written
     */
    public boolean isDataPending() {
      return buffer!=null || !queue.isEmpty();
    }
    
    /**
     * A direct write is tried only when nothing is queued, so bytes cannot overtake earlier queued
     * ones. Example: a 1000-byte payload where the channel takes 400 returns 400 of credit now;
     * the other 600 are queued and credited later in onWritable.
     */
    public void write(ByteBuffer buffer) throws LocalDisconnectException {
      try{
        int start = buffer.position();
        if(!isDataPending())
          channel.write(buffer);

        // We were able to write it all at once
        if(buffer.remaining()==0)
          adjustLocalWindowSize(start-buffer.limit());
        
        // Otherwise, we must buffer some/all of it and wait for the channel to become writable
        else{
          // Bytes written directly come off the window now; queued bytes come off in onWritable
          if(buffer.position()>start)
            adjustLocalWindowSize(start-buffer.position());
          // Copies the remainder into the last queued buffer, taking a new pooled buffer whenever
          // that one is full.
          do{
            ByteBuffer queueBuffer = null;
            if(!queue.isEmpty())
              queueBuffer = (ByteBuffer)queue.getLast();
            
            if(queueBuffer==null || queueBuffer.remaining()==0){
              // Allocate a new buffer
              queueBuffer = pool.acquireBuffer();
              queue.addLast(queueBuffer);
            }
            
            if(buffer.remaining()>queueBuffer.remaining()){
              int limit = buffer.limit();
              // Example: 600 bytes left and 200 free in the queue buffer: the limit is cut to
              // position+200, 200 bytes are copied, the limit is restored and the loop puts the
              // other 400 into a new buffer.
              buffer.limit(buffer.position()+queueBuffer.remaining());
              queueBuffer.put(buffer);
              buffer.limit(limit);
            }
            else
              queueBuffer.put(buffer);
            
          }while(buffer.remaining()>0);

          // Writable events now drive the rest through onWritable.
          registerForWritable();
        }
      }catch(IOException e){
        if(logger.isDebugEnabled())
          logger.warn("Shutting down channel "+localChannelId+" output due to a write exception: ",e);
        else
          logger.warn("Shutting down channel "+localChannelId+" output due to a write exception: "+e);
        // shutdownOutput discards the queued data and closes the channel.
        shutdownOutput();
      }
    }
    
    /**
     * Writes the current buffer; when it is fully written its limit, the byte count after flip, is
     * credited to the window and the buffer is released. A partial write keeps the writable
     * registration and stops; an empty queue unregisters and completes any EOF shutdown.
     */
    public void onWritable() {
      try{
        while(true){
          if(buffer!=null){
            // Write to the channel
            channel.write(buffer);
             
            if(buffer.remaining()==0){
              // Buffer has been written
              
              // Adjust the local window size
              adjustLocalWindowSize(-buffer.limit());
              // Return the buffer
              pool.releaseBuffer(buffer);
              buffer = null;
            }
          }
           
          if(buffer==null){
            if(!queue.isEmpty()){
              // Pop the next buffer and get some more data
              buffer = (ByteBuffer)queue.removeFirst();
              // Switches the buffer from filling to draining; its limit becomes the byte count
              // later credited.
              buffer.flip();
            }else{
              unregisterForWritable();
              
              // No remaining data; complete a pending shutdown if there is one
              if(isShuttingDown()){
                if(logger.isDebugEnabled())
                  logger.debug("Completing shutdown of channel "+localChannelId+" output due no more pending data");
                shutdownOutput();
              }
              break;
            }
          }
          else{
            // data is still pending, so wait until the channel is writable again
            registerForWritable();
            break;
          }
        }

      }catch(IOException e){
        if(logger.isDebugEnabled())
          logger.warn("Shutting down channel "+localChannelId+" output due to a write exception: ",e);
        else
          logger.warn("Shutting down channel "+localChannelId+" output due to a write exception: "+e);
        shutdownOutput();
      } catch (LocalDisconnectException e) {
        if(logger.isDebugEnabled())
          logger.warn("Shutting down channel "+localChannelId+" output due to a write exception: ",e);
        else
          logger.warn("Shutting down channel "+localChannelId+" output due to a write exception: "+e);
        shutdownOutput();
      }
    }
    
    /**
     * The channel must also be a SelectableChannel for this cast; the flag prevents double
     * registration, and a closed channel leaves it unregistered.
     */
    private void registerForWritable() {
      if(!registeredForWritable){
        try {
          nioManager.registerForWritable((SelectableChannel) channel, this);
          registeredForWritable = true;
        } catch (ClosedChannelException ignore) {
          logger.warn("Failed to register for writable because the channel is closed");
        }
      }
    }

    private void unregisterForWritable() {
      if(registeredForWritable){
        registeredForWritable = false;
        nioManager.unregisterForWritable((SelectableChannel) channel);
      }
    }

    /**
     * Events stop first, then buffers are freed and the channel closed, and only then may the
     * owning channel's close proceed.
     */
    protected void shutdownOutput(){
      unregisterForWritable();
      flushOutput();
      closeChannel();
      checkIfCloseIsComplete();
    }
    
    /**
     * Frees any buffered output
     */
    public void flushOutput(){
      if(buffer!=null){
        pool.releaseBuffer(buffer);
        buffer = null;
      }
      while(!queue.isEmpty()){
        buffer = (ByteBuffer)queue.removeFirst();
        pool.releaseBuffer(buffer);
        buffer = null;
      }
    }
    
    protected void closeChannel(){
      if(channel.isOpen()){
        try{
          channel.close();
        }catch(IOException e){
          logger.warn("Caught exception while closing channel", e);
        }
      }
    }
  }
  
  /**
   * Reads local bytes and sends them as data messages while the remote window allows;
   * updateReadability keeps the read registration in step with the window and key exchange.
   */
  protected class NioChannelToMessageAdapater implements ChannelReader{
    private final ReadableByteChannel channel;
    private boolean registeredForReadable = false;
    
    public NioChannelToMessageAdapater(ReadableByteChannel channel){
      this.channel = channel;
    }
    
    public boolean isShutdown() {
      return !channel.isOpen();
    }
    
    public void updateReadability(int remoteWindowSize, boolean exchangingKeys){
      // Reading needs an open channel, no key exchange and a positive remote window.
      boolean readable = !isShutdown() && !exchangingKeys && remoteWindowSize>0;
      if(readable && !registeredForReadable)
        registerForReadable();
      else if(!readable && registeredForReadable)
        unregisterForReadable();
     }
    
    /**
     * Reads until the channel has nothing more, reaches EOF or the remote window is spent; the
     * pooled buffer is returned in every case by the finally block.
     */
    public void onReadable() {
      ByteBuffer buffer = pool.acquireBuffer();
      try{
        boolean reading = true;
        while(reading && remoteWindowSize>0){
          // Set the buffer limit so that we don't read more than provided by the SSH server 
          //(should never be more than remaining())
          int limit = remoteMaxPacketSize;
          // The read is capped by the remote packet size, the remaining window and the buffer
          // capacity. Example: packet size 32768, window 10000 and capacity 16384 give a limit of
          // 10000.
          if(limit>remoteWindowSize)
            limit = remoteWindowSize;
          if(limit>buffer.capacity())
            limit = buffer.capacity();
          
          buffer.limit(limit);
  
          // Try to read some data
          int bytesRead = channel.read(buffer);
          
          if(bytesRead>0){
            buffer.flip();

            // Send out a data message
            ChannelDataMessage message = new ChannelDataMessage(remoteChannelId, buffer, 0, bytesRead);
            sendMessage(message);
            // After flip the limit equals bytesRead; reducing the window can unregister reading
            // when it reaches zero.
            adjustRemoteWindowSize(-buffer.limit());
          }
          else if(bytesRead==-1){
            if(logger.isDebugEnabled())
              logger.debug("Shutting down channel "+localChannelId+" input due to EOF");
            // Signal EOF then initiate shutdown
            shutdownInput();
            reading = false;
          }
          else // No data left to read
            reading = false;
          // Restores limit to capacity before the next limit is computed.
          buffer.clear(); // Prepare for the next read
        }
      }catch(IOException e){
        if(logger.isDebugEnabled())
          logger.warn("Shutting down channel "+localChannelId+" input due to a read exception: ",e);
        else
          logger.warn("Shutting down channel "+localChannelId+" input due to a read exception: "+e);
        shutdownInput();  // Assume this exception is a bad thing
      }catch(LocalDisconnectException e){
        if(logger.isDebugEnabled())
          logger.warn("Shutting down channel "+localChannelId+" input due to a read exception: ",e);
        else
          logger.warn("Shutting down channel "+localChannelId+" input due to a read exception: "+e);
        shutdownInput();  // Assume this is bad too
      }finally{
        pool.releaseBuffer(buffer);
      }
    }

    private void registerForReadable(){
      if(!registeredForReadable){
        try {
          nioManager.registerForReadable((SelectableChannel) channel, this);
          registeredForReadable = true;
        } catch (ClosedChannelException ignore) {
          logger.warn("Failed to register for readable because the channel is closed");
        }
      }
    }
    
    private void unregisterForReadable(){
      if(registeredForReadable){
        registeredForReadable = false;
        nioManager.unregisterForReadable((SelectableChannel)channel);
      }
    }

    /**
     * Stops and closes input, then sends EOF; when EOF has also come from the remote end and the
     * channel is still OPEN, closing of the whole channel begins.
     */
    protected void shutdownInput() {
      unregisterForReadable();
      closeChannel();
      
      // Send EOF
      doLocalEOF();
      
      // Close channel if we have received EOF from the remote end
      if(localEOF && remoteEOF && state==Pk_RXSSH.STATE_OPEN){
        if(logger.isDebugEnabled())
          logger.debug("Closing channel "+localChannelId+" due to local and remote EOF");
        Channel.this.close();
      }
    }
    
    protected void closeChannel(){
      if(channel.isOpen()){
        try{
          channel.close();
        }catch(IOException e){
          logger.warn("Caught exception while closing channel", e);
        }
      }
    }
  }

}
