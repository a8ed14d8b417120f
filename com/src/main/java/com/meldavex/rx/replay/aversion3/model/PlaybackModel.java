/*
 * Holds the observable state of one trace playback session and relays user settings to the
 * playback thread. Each setter stores a value and fires a property change only when the value
 * actually differs. Listeners set up in the constructor react to those changes: entering
 * Connecting clears the message queue, and any state other than Connecting or Playing resets
 * stop-after to -1. Reaching Disconnected drops the thread, zeroes the packet status and empties
 * the surface tree. Changes to the playback options or to either preference call
 * forwardPlaybackOptions. A tree of surfaces, grouped by trace client, feeds a snapshot inspector
 * that asks the thread for the image of a chosen XID.
 */
package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.queue.MutableArrayQueue;
import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.bind.model.queue.QueueListener;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.replay.aversion2.playback.SnapshotResult;
import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;
import com.meldavex.rx.replay.aversion3.model.playback.AbstractXIDNode;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurface;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesClientNode;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesDrawableNode;
import com.meldavex.rx.replay.aversion3.model.playback.PlaybackSurfacesTree;
import com.meldavex.rx.replay.aversion3.model.playback.SurfaceData;
import com.meldavex.rx.replay.aversion3.playback.IPlaybackThread;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.util.StringUtils;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlaybackModel extends AbstractBean {

  //region Properties
  public static final Property<PlaybackModel, TraceFileModel3> TRACE_FILE = Property.get(PlaybackModel.class, TraceFileModel3.class, "traceFile");
  /**
   * Firing this property drives the constructor's state listener, so every setState call can reset
   * other properties as a side effect.
   */
  public static final Property<PlaybackModel, PlaybackState> STATE = Property.get(PlaybackModel.class, PlaybackState.class, "state");
  public static final Property<PlaybackModel, PlaybackLaunchType> LAUNCH_TYPE = Property.get(PlaybackModel.class, PlaybackLaunchType.class, "launchType");

  public static final Property<PlaybackModel, String> DISPLAY = Property.get(PlaybackModel.class, String.class, "display");
  public static final Property<PlaybackModel, Integer> PROGRESS = Property.get(PlaybackModel.class, Integer.class, "progress");
  public static final Property<PlaybackModel, Integer> LAST_PACKET_INDEX = Property.get(PlaybackModel.class, Integer.class, "lastPacketIndex");
  public static final Property<PlaybackModel, Long> LAST_PACKET_BYTES = Property.get(PlaybackModel.class, Long.class, "lastPacketBytes");
  public static final Property<PlaybackModel, Long> LAST_PACKET_TIME = Property.get(PlaybackModel.class, Long.class, "lastPacketTime");
  public static final Property<PlaybackModel, Long> ELAPSED_TIME = Property.get(PlaybackModel.class, Long.class, "elapsedTime");
  public static final Property<PlaybackModel, Integer> STEP_COUNT = Property.get(PlaybackModel.class, Integer.class, "stepCount");
  /**
   * setSpeed stores any int it is given; it does not check the value against SPEED_MIN or
   * SPEED_MAX.
   */
  public static final Property<PlaybackModel, Integer> SPEED = Property.get(PlaybackModel.class, Integer.class, "speed");
  public static final Property<PlaybackModel, Integer> STOP_BEFORE_PACKET = Property.get(PlaybackModel.class, Integer.class, "stopBeforePacket");
  /**
   * The value -1 is the initial value and the one restored by the state listener whenever the
   * state is neither Connecting nor Playing.
   */
  public static final Property<PlaybackModel, Integer> STOP_AFTER_PACKET = Property.get(PlaybackModel.class, Integer.class, "stopAfterPacket");
  public static final Property<PlaybackModel, Boolean> SHOW_POINTER_MOTION = Property.get(PlaybackModel.class, Boolean.class, "showPointerMotion");
  public static final Property<PlaybackModel, Boolean> STOP_ON_ERROR = Property.get(PlaybackModel.class, Boolean.class, "stopOnError");
  /**
   * The property name here is "playbackThread", which matches the field and getter rather than the
   * constant's name THREAD.
   */
  @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
  public static final Property<PlaybackModel, IPlaybackThread> THREAD = Property.get(PlaybackModel.class, IPlaybackThread.class, "playbackThread");

  /**
   * The class literal cannot carry the String type argument, so the raw ObservableQueue class is
   * passed for a queue of strings.
   */
  public static final Property<PlaybackModel, ObservableQueue<String>> MESSAGES = Property.get(PlaybackModel.class, ObservableQueue.class, "messages");
  /**
   * This is derived from the messages queue and recomputed by the queue listener; it has no public
   * setter.
   */
  public static final Property<PlaybackModel, Boolean> HAS_MESSAGES = Property.get(PlaybackModel.class, Boolean.class, "hasMessages");
  public static final Property<PlaybackModel, String> LAST_MESSAGE = Property.get(PlaybackModel.class, String.class, "lastMessage");

  public static final Property<PlaybackModel, PlaybackSurfacesTree> SURFACE_TREE_MODEL = Property.get(PlaybackModel.class, PlaybackSurfacesTree.class, "surfaceTreeModel");
  public static final Property<PlaybackModel, String> SURFACE_GET_IMAGE_REPLY = Property.get(PlaybackModel.class, String.class, "surfaceGetImageReply");
  public static final Property<PlaybackModel, X11WDFile> SURFACE_IMAGE = Property.get(PlaybackModel.class, X11WDFile.class, "surfaceImage");
  /**
   * The command object is created once in the constructor and never replaced, so binding to it
   * only needs the initial value.
   */
  public static final Property<PlaybackModel, SurfaceQueryRunnable> SURFACE_QUERY_COMMAND = Property.get(PlaybackModel.class, SurfaceQueryRunnable.class, "surfaceQueryCommand");
  //endregion

  //region Constants
  private static final Logger logger = LogManager.getLogger();

  /**
   * The model does not enforce these bounds itself; setProgress accepts any int.
   */
  public static final int PROGRESS_MIN = 0;
  public static final int PROGRESS_MAX = 100;
  public static final int SPEED_MIN = -100;
  public static final int SPEED_MAX = 100;
  //endregion

  //region Members
  private final TraceFileModel3 traceFile;
  private final PlaybackLaunchType launchType;
  /**
   * Both preferences are read fresh on every forward, and a change to either one triggers a
   * forward through the shared listener.
   */
  private final MutableValue<ProgressUnit> progressUnitPreference;
  private final MutableValue<Integer> maxPacketDelayPreference;
  private final boolean isAutomatedTest;

  /**
   * The state starts at Disconnected, meaning no thread is attached.
   */
  private PlaybackState state;
  private String display;
  private int progress;
  private int lastPacketIndex;
  private long lastPacketBytes;
  private long lastPacketTime;
  private long elapsedTime;
  private int stepCount;
  private int speed;
  private int stopBeforePacket;
  private int stopAfterPacket;
  private boolean showPointerMotion;
  private boolean stopOnError;
  /**
   * This is null whenever no thread is attached, and every use below checks for null or asserts
   * first. setPlaybackThread will not swap one non-null thread directly for another.
   */
  @Nullable private IPlaybackThread playbackThread;
  /**
   * The queue is final, so the listeners attached in the constructor stay valid for the model's
   * whole life.
   */
  private final MutableArrayQueue<String> messages;

  //--- Cached, "derived" properties ---
  private boolean hasMessages;
  /**
   * This holds the first line of the newest message, or "" when the queue is empty.
   */
  private String lastMessage;
  //--- End derived properties ---

  //--- ‟Snapshot” inspector properties ---
  private final PlaybackSurfacesTree surfaceTreeModel;
  private String surfaceGetImageReply;
  private X11WDFile surfaceImage;
  /**
   * This points at the inner SurfaceQueryCommand, which routes to doSurfaceQuery on this model.
   */
  private final SurfaceQueryRunnable surfaceQueryCommand;
  //--- End snapshot properties ---
  //endregion

  public PlaybackModel(TraceFileModel3 traceFile, PlaybackLaunchType launchType, MutableValue<ProgressUnit> progressUnitPreference, MutableValue<Integer> maxPacketDelayPreference, boolean isAutomatedTest) {
    super();

    this.traceFile = traceFile;
    this.launchType = launchType;
    this.progressUnitPreference = progressUnitPreference;
    this.maxPacketDelayPreference = maxPacketDelayPreference;
    this.isAutomatedTest = isAutomatedTest;

    //--- Initialize properties ---
    state = PlaybackState.Disconnected;
    display = "";
    progress = 0;
    // A value of -1 means no packet has been played yet, and it is the same value restored on
    // disconnect.
    lastPacketIndex = -1;
    lastPacketBytes = 0;
    lastPacketTime = 0;
    elapsedTime = 0;
    stepCount = 1;
    speed = 0;
    stopBeforePacket = 0;
    // The value -1 matches what the state listener sets outside Connecting and Playing.
    stopAfterPacket = -1;
    showPointerMotion = false;
    stopOnError = true;
    playbackThread = null;
    messages = new MutableArrayQueue<>();

    hasMessages = false;
    lastMessage = "";

    surfaceTreeModel = new PlaybackSurfacesTree();
    surfaceGetImageReply = "";
    surfaceImage = null;
    surfaceQueryCommand = new SurfaceQueryCommand();
    //--- End properties ---

    //--- Update derived properties when messages change ---
    messages.addQueueListener(new QueueListener<String>() {
      // Each queue event recomputes both cached values. Each update fires only if its value really
      // changed, so repeated events stay quiet.
      @Override public void added(String elementAdded) {
        updateHasMessages();
        updateLastMessage();
      }
      @Override public void replaced(List<String> elementsAdded, List<String> elementsRemoved) {
        updateHasMessages();
        updateLastMessage();
      }
      @Override public void removed(String elementRemoved) {
        updateHasMessages();
        updateLastMessage();
      }
    });

    //--- Clear messages when connecting. ---
    addPropertyChangeListener(STATE.getName(), new PropertyChangeListener() {
      @Override public void propertyChange(PropertyChangeEvent evt) {
        // This uses identity comparison on the enum value. The clear only runs on the transition
        // into Connecting, because setState fires only on a real change.
        if (evt.getNewValue() == PlaybackState.Connecting) {
          messages.clear();
        }

        // Clear "stop-after" packet index when not playing.
        if (evt.getNewValue() != PlaybackState.Connecting  &&  evt.getNewValue() != PlaybackState.Playing) {
          // This setter fires STOP_AFTER_PACKET, which the options listener turns into a forward
          // to the thread if one is still attached.
          setStopAfterPacket(-1);
        }

        // setPlaybackThread(null) runs before the resets below. It calls disconnect on the old
        // thread and fires THREAD, so listeners see the thread gone before the status values are
        // zeroed.
        if (evt.getNewValue() == PlaybackState.Disconnected) {
          // Clear status, since we're disconnected from the playback thread.
          setPlaybackThread(null);
          setLastPacketIndex(-1);
          setLastPacketBytes(0);
          setLastPacketTime(0);
          setElapsedTime(0);
          setProgress(0);

          setSurfaceGetImageReply("");
          setSurfaceImage(null);

          // This empties the root's children list directly, which removes every client node and
          // its drawables in one step.
          surfaceTreeModel.getRoot().getChildren().clear();
        }
      }
    });
    //--- End clear messages ---

    //--- Forward canonical playback values when they change ---
    PropertyChangeListener optionsListener = new PropertyChangeListener() {
      // A single listener instance is shared by all seven sources. Any of them causes the whole
      // configuration to be resent, not just the changed value.
      @Override public void propertyChange(PropertyChangeEvent evt) { forwardPlaybackOptions(); }
    };

    progressUnitPreference.addValueChangeListener(optionsListener);
    addPropertyChangeListener(SPEED.getName(), optionsListener);
    maxPacketDelayPreference.addValueChangeListener(optionsListener);
    addPropertyChangeListener(SHOW_POINTER_MOTION.getName(), optionsListener);
    addPropertyChangeListener(STOP_BEFORE_PACKET.getName(), optionsListener);
    addPropertyChangeListener(STOP_AFTER_PACKET.getName(), optionsListener);
    addPropertyChangeListener(STOP_ON_ERROR.getName(), optionsListener);
    //--- End forwarding values ---
  }

  //region API to PlaybackThread
  /**
   * Forward canonical current values to the associated PlaybackThread
   */
  public void forwardPlaybackOptions() {
    // This sends the full set of options in one call, using the preference values current at the
    // time of the call. Without an attached thread it does nothing, and play forwards again before
    // starting.
    if (playbackThread != null) {
      playbackThread.setConfiguration(speed, maxPacketDelayPreference.getValue(), showPointerMotion, stopBeforePacket, stopAfterPacket, stopOnError, progressUnitPreference.getValue());
    }
  }

  /**
   * Forward a manual stop signal to the associated PlaybackThread
   */
  public void forwardManualStop() {
    // This is a no-op when no thread is attached.
    if (playbackThread != null) {
      playbackThread.manualStop();
    }
  }
  //endregion

  //region Getters
  public final String getDisplay() {
    return display;
  }

  public boolean isAutomatedTest() {
    return isAutomatedTest;
  }

  public final int getLastPacketIndex() {
    return lastPacketIndex;
  }

  public final long getLastPacketBytes() {
    return lastPacketBytes;
  }

  public final long getLastPacketTime() {
    return lastPacketTime;
  }

  public final long getElapsedTime() {
    return elapsedTime;
  }

  public final PlaybackLaunchType getLaunchType() {
    return launchType;
  }

  /**
   * The live queue is returned, so adds or clears by callers still trigger the listener that
   * updates hasMessages and lastMessage.
   */
  public final ObservableQueue<String> getMessages() {
    return messages;
  }

  @Nullable
  public final IPlaybackThread getPlaybackThread() {
    return playbackThread;
  }

  public final int getProgress() {
    return progress;
  }

  public final int getSpeed() {
    return speed;
  }

  public final PlaybackState getState() {
    return state;
  }

  public final int getStepCount() {
    return stepCount;
  }

  public final int getStopBeforePacket() {
    return stopBeforePacket;
  }

  public final int getStopAfterPacket() {
    return stopAfterPacket;
  }

  public final TraceFileModel3 getTraceFile() {
    return traceFile;
  }

  public final boolean isShowPointerMotion() {
    return showPointerMotion;
  }

  public final boolean isStopOnError() {
    return stopOnError;
  }

  public final boolean isHasMessages() {
    return hasMessages;
  }

  public final String getLastMessage() {
    return lastMessage;
  }

  public final PlaybackSurfacesTree getSurfaceTreeModel() {
    return surfaceTreeModel;
  }

  public final String getSurfaceGetImageReply() {
    return surfaceGetImageReply;
  }

  public final X11WDFile getSurfaceImage() {
    return surfaceImage;
  }

  public final SurfaceQueryRunnable getSurfaceQueryCommand() {
    return surfaceQueryCommand;
  }
  //endregion

  //region Accessors
  public void play() {
    // Playback only starts from Paused; in any other state the call does nothing. Setting Playing
    // first keeps stop-after intact, because the state listener only resets it outside Connecting
    // and Playing.
    if (state == PlaybackState.Paused) {
      setState(PlaybackState.Playing);
      assert playbackThread != null;

      // Make sure playback thread has latest configuration
      forwardPlaybackOptions();

      // The thread is given the trace file's directives only after the latest configuration has
      // been forwarded.
      playbackThread.play(traceFile.getDirectives());
    }
  }

  public final void setState(PlaybackState state) {
    // This is an identity comparison, which is enough for enum constants. Passing the current
    // state fires nothing and runs no listener.
    if (this.state != state) {
      PlaybackState temp = this.state;
      this.state = state;
      firePropertyChange(STATE, temp, this.state);
    }
  }

  public final void setDisplay(String display) {
    // Strings are compared with the inherited equals helper rather than ==, so an equal but
    // distinct string does not fire a change.
    if (!equals(this.display, display)) {
      String temp = this.display;
      this.display = display;
      firePropertyChange(DISPLAY, temp, this.display);
    }
  }

  private void updateHasMessages() {
    // The flag fires only on a flip between empty and non-empty, not on every add.
    boolean nowHasMessages = !messages.isEmpty();
    if (hasMessages != nowHasMessages) {
      boolean temp = hasMessages;
      hasMessages = nowHasMessages;
      firePropertyChange(HAS_MESSAGES, temp, hasMessages);
    }
  }

  private void updateLastMessage() {
    // The newest message is the one at index size-1; for an empty queue, "" is passed to
    // firstLineOf instead of indexing.
    String nowLastMessage = StringUtils.firstLineOf(messages.isEmpty() ? "" : messages.get(messages.size() - 1));
    if (!equals(lastMessage, nowLastMessage)) {
      String temp = lastMessage;
      lastMessage = nowLastMessage;
      firePropertyChange(LAST_MESSAGE, temp, lastMessage);
    }
  }

  public final void setLastPacketIndex(int lastPacketIndex) {
    if (this.lastPacketIndex != lastPacketIndex) {
      int temp = this.lastPacketIndex;
      this.lastPacketIndex = lastPacketIndex;
      firePropertyChange(LAST_PACKET_INDEX, temp, this.lastPacketIndex);
    }
  }

  public final void setLastPacketBytes(long lastPacketBytes) {
    if (this.lastPacketBytes != lastPacketBytes) {
      long temp = this.lastPacketBytes;
      this.lastPacketBytes = lastPacketBytes;
      firePropertyChange(LAST_PACKET_BYTES, temp, this.lastPacketBytes);
    }
  }

  public final void setLastPacketTime(long lastPacketTime) {
    if (this.lastPacketTime != lastPacketTime) {
      long temp = this.lastPacketTime;
      this.lastPacketTime = lastPacketTime;
      firePropertyChange(LAST_PACKET_TIME, temp, this.lastPacketTime);
    }
  }

  public final void setElapsedTime(long elapsedTime) {
    if (this.elapsedTime != elapsedTime) {
      long temp = this.elapsedTime;
      this.elapsedTime = elapsedTime;
      firePropertyChange(ELAPSED_TIME, temp, this.elapsedTime);
    }
  }

  public final void setPlaybackThread(@Nullable IPlaybackThread playbackThread) {
    // A change fires only when the reference changes; passing the thread that is already attached
    // does nothing.
    if (this.playbackThread != playbackThread) {
      // This forces a swap to go through null. For example, with thread A attached,
      // setPlaybackThread(B) throws, while setPlaybackThread(null) followed by
      // setPlaybackThread(B) succeeds.
      if (this.playbackThread != null  &&  playbackThread != null) {
        throw new IllegalArgumentException("It is illegal to replace the playback thread; the old must be stopped (deleted) first");
      }

      //--- disconnect old thread ---
      IPlaybackThread temp = this.playbackThread;
      if (temp != null) {
        // The outgoing thread is told to disconnect before the field changes and before listeners
        // hear of the change.
        temp.disconnect();
      }
      //--- end ---

      this.playbackThread = playbackThread;

      //--- Set and fire property value change ---
      firePropertyChange(THREAD, temp, this.playbackThread);
      //--- end ---
    }
  }

  public final void setProgress(int progress) {
    if (this.progress != progress) {
      int temp = this.progress;
      this.progress = progress;
      firePropertyChange(PROGRESS, temp, this.progress);
    }
  }

  public final void setShowPointerMotion(boolean showPointerMotion) {
    if (this.showPointerMotion != showPointerMotion) {
      boolean temp = this.showPointerMotion;
      this.showPointerMotion = showPointerMotion;
      firePropertyChange(SHOW_POINTER_MOTION, temp, this.showPointerMotion);
    }
  }

  public final void setSpeed(int speed) {
    if (this.speed != speed) {
      int temp = this.speed;
      this.speed = speed;
      firePropertyChange(SPEED, temp, this.speed);
    }
  }

  /**
   * The step count is not part of the configuration that forwardPlaybackOptions sends, so changing
   * it does not trigger a forward.
   */
  public final void setStepCount(int stepCount) {
    if (this.stepCount != stepCount) {
      int temp = this.stepCount;
      this.stepCount = stepCount;
      firePropertyChange(STEP_COUNT, temp, this.stepCount);
    }
  }

  public final void setStopOnError(boolean stopOnError) {
    if (this.stopOnError != stopOnError) {
      boolean temp = this.stopOnError;
      this.stopOnError = stopOnError;
      firePropertyChange(STOP_ON_ERROR, temp, this.stopOnError);
    }
  }

  public final void setStopBeforePacket(int stopBeforePacket) {
    if (this.stopBeforePacket != stopBeforePacket) {
      int temp = this.stopBeforePacket;
      this.stopBeforePacket = stopBeforePacket;
      firePropertyChange(STOP_BEFORE_PACKET, temp, this.stopBeforePacket);
    }
  }

  /**
   * A change here is forwarded to the thread through the options listener registered in the
   * constructor.
   */
  public final void setStopAfterPacket(int stopAfterPacket) {
    if (this.stopAfterPacket != stopAfterPacket) {
      int temp = this.stopAfterPacket;
      this.stopAfterPacket = stopAfterPacket;
      firePropertyChange(STOP_AFTER_PACKET, temp, this.stopAfterPacket);
    }
  }

  public final void setSurfaceGetImageReply(String surfaceGetImageReply) {
    if (!equals(this.surfaceGetImageReply, surfaceGetImageReply)) {
      String temp = this.surfaceGetImageReply;
      this.surfaceGetImageReply = surfaceGetImageReply;
      firePropertyChange(SURFACE_GET_IMAGE_REPLY, temp, this.surfaceGetImageReply);
    }
  }

  /**
   * The value can be null; it is set to null on disconnect.
   */
  public final void setSurfaceImage(X11WDFile surfaceImage) {
    if (!equals(this.surfaceImage, surfaceImage)) {
      X11WDFile temp = this.surfaceImage;
      this.surfaceImage = surfaceImage;
      firePropertyChange(SURFACE_IMAGE, temp, this.surfaceImage);
    }
  }
  //endregion

  //region Commands
  public void disconnect() {
    // When no thread is attached the state stays as it is. Otherwise the model moves to
    // Disconnecting before asking the thread to disconnect; only a later move to Disconnected runs
    // the reset in the state listener.
    if (playbackThread != null) {
      setState(PlaybackState.Disconnecting);
      playbackThread.disconnect();
    }
  }

  /**
   * Runs a snapshot query for a drawable on the playback thread
   */
  public interface SurfaceQueryRunnable {
    /**
     * Implemented by the inner SurfaceQueryCommand, which fetches a snapshot and updates the reply
     * text and image properties.
     */
    void run(XID traceXID);
  }
  //endregion

  //region Message command implementation
  public void addMessage(String message) {
    // Adding a message fires the queue's added event, which refreshes hasMessages and lastMessage.
    messages.add(message);
  }

  public void clearMessages() {
    messages.clear();
  }
  //endregion

  //region ActiveDrawable manager implementation
  public void addActivePixmap(int clientIndex, SurfaceData data) {
    // The client node is created on the first drawable for this trace client index and reused for
    // later ones.
    PlaybackSurfacesClientNode clientNode = findOrAddClientNode(clientIndex);

    PixmapID traceID = new PixmapID(data.traceXID);
    PixmapID playbackID = new PixmapID(data.playbackXID);
    // The playback-side client index is taken from the playback PixmapID rather than from
    // clientIndex. The false flag and the real width, height and depth mark this surface as a
    // pixmap, in contrast with addActiveWindow.
    PlaybackSurface surface = new PlaybackSurface(clientIndex, traceID, playbackID.getClientIndex(), playbackID, false, data.width, data.height, data.depth);
    PlaybackSurfacesDrawableNode drawableNode = new PlaybackSurfacesDrawableNode(surface, clientNode);

    clientNode.getChildren().add(drawableNode);
  }

  @NotNull private PlaybackSurfacesClientNode findOrAddClientNode(int clientIndex) {
    // Reusing an existing node keeps at most one client node per index under the root.
    PlaybackSurfacesClientNode result = findClientNode(clientIndex);

    if (result == null) {
      result = new PlaybackSurfacesClientNode(clientIndex, surfaceTreeModel.getRoot());
      surfaceTreeModel.getRoot().getChildren().add(result);
    }

    return result;
  }

  /**
   * This does a linear scan of the root's children and returns the first node whose client index
   * matches, or null when there is none.
   */
  @Nullable private PlaybackSurfacesClientNode findClientNode(int clientIndex) {
    PlaybackSurfacesClientNode result = null;
    for (AbstractXIDNode node : surfaceTreeModel.getRoot().getChildren()) {
      if (node.getClientIndex() == clientIndex) {
        // The cast relies on the root's children all being client nodes, which findOrAddClientNode
        // maintains.
        result = (PlaybackSurfacesClientNode)node;
        break;
      }
    }

    return result;
  }

  public void removeActivePixmap(int clientIndex, int traceXID) {
    PlaybackSurfacesClientNode clientNode = findClientNode(clientIndex);
    // The client node is expected to have been added along with the drawable.
    assert clientNode != null;

    // Matching is done with XID equals against a PixmapID built from the trace XID.
    PixmapID traceID = new PixmapID(traceXID);
    // An explicit iterator is used so that the matching node can be removed during the loop; only
    // the first match is removed.
    for (Iterator<AbstractXIDNode> iterator = clientNode.getChildren().iterator(); iterator.hasNext(); ) {
      AbstractXIDNode node = iterator.next();
      if (node.getXID().equals(traceID)) {
        iterator.remove();
        return;
      }
    }

    // No drawable with the given XID was found.
    assert false;
  }

  public void addActiveWindow(int clientIndex, SurfaceData data) {
    PlaybackSurfacesClientNode clientNode = findOrAddClientNode(clientIndex);

    WindowID traceID = new WindowID(data.traceXID);
    WindowID playbackID = new WindowID(data.playbackXID);
    // Windows are flagged true and stored with zero width, height and depth, since SurfaceData's
    // size fields are not used here.
    PlaybackSurface surface = new PlaybackSurface(clientIndex, traceID, playbackID.getClientIndex(), playbackID, true, 0, 0, 0);
    PlaybackSurfacesDrawableNode drawableNode = new PlaybackSurfacesDrawableNode(surface, clientNode);

    clientNode.getChildren().add(drawableNode);
  }

  public void removeActiveWindow(int clientIndex, int traceXID) {
    // Windows and pixmaps are stored alike, so the same removal applies
    removeActivePixmap(clientIndex, traceXID);
  }

  /**
   * This removes the whole client node for the index, dropping all of its drawables at once. The
   * loop stops at the first match because each index has at most one node.
   */
  public void removeAllActiveDrawables(int traceClientIndex) {
    for (Iterator<AbstractXIDNode> iterator = surfaceTreeModel.getRoot().getChildren().iterator(); iterator.hasNext(); ) {
      AbstractXIDNode node = iterator.next();
      if (node.getClientIndex() == traceClientIndex) {
        iterator.remove();
        break;
      }
    }
  }
  //endregion

  //region Image inspector
  private void doSurfaceQuery(XID xid) {
    if (playbackThread != null) {
      // The snapshot is requested synchronously on the caller's thread, and then both inspector
      // properties are updated from the result.
      SnapshotResult snapshot = playbackThread.getSnapshot(xid, null);
      setSurfaceGetImageReply(snapshot.imageReplyText);
      setSurfaceImage(snapshot.xwdImage);
    }
  }

  /**
   * This is a non-static inner class, so each instance is tied to its model and calls that model's
   * doSurfaceQuery.
   */
  private class SurfaceQueryCommand implements SurfaceQueryRunnable {
    @Override public void run(XID xid) {
      doSurfaceQuery(xid);
    }
  }
  //endregion
}
