package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The class for the operations of manipulating the top-level window list of a {@link Screen}.
 */
public class TopLevelWindowManager implements Serializable {
    private final static Logger logger = LogManager.getLogger();

    /**
     * Sentinel aboveId values; RestackWindow.redo recognises them by XID equality.
     */
    public final static RawWINDOW STACK_AT_BOTTOM = new RawWINDOW(0);
    public final static RawWINDOW STACK_AT_TOP = new RawWINDOW(1);
    public final static XID STACK_AT_BOTTOM_XID = new XID(STACK_AT_BOTTOM.xid);
    public final static XID STACK_AT_TOP_XID = new XID(STACK_AT_TOP.xid);

    @NotNull
    private final List<XID> xidStack;

    @NotNull
    protected final List<Change> changes;

    /**
     * The change number assigned to the last change.
     */
    private int currentChangeNum;

    /**
     * Flag to enable changes recording.
     */
    private boolean recording;

    /**
     * Constructs an {@link TopLevelWindowManager} object.
     */
    public TopLevelWindowManager() {
        xidStack = new ArrayList<>();
        changes = new ArrayList<>();
        currentChangeNum = 0;
        recording = false;

        logger.trace("new object() = {}", this);
    }

    /**
     * Checks if recording mode is on.
     *
     * @return true if in recording mode.
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Resets this object to the initial state.
     */
    public void reset() {
        logger.trace("reset()");

        xidStack.clear();
        resetChangeHistory();
        recording = false;
    }

    private void resetChangeHistory() {
        logger.trace("resetChangeHistory()");

        changes.clear();
        currentChangeNum = 0;
    }

    /**
     * Toggles the recording mode.
     * The recording mode has to be on for recording the changes.
     *
     * @param recording true to turn the recording mode on
     */
    public void setRecording(boolean recording) {
        logger.trace("setRecording({})", recording);

        this.recording = recording;
    }

    /**
     * Returns the change number assigned to the last change.
     *
     * @return the number of the last change
     */
    public int getCurrentChangeNum() {
        logger.trace("getCurrentChangeNum() = {}", currentChangeNum);

        return currentChangeNum;
    }

    /**
     * Returns XIDs stack of the top level windows.
     * The first element of the list is the XID for the top window, the last one corresponds to the bottom window.
     *
     * @return a copy of the XID list
     */
    @NotNull
    public List<XID> getXidStack() {
        logger.trace("getXidStack()");

        // A copy is returned so callers cannot change the stack behind this object's back.
        return new ArrayList<>(xidStack);
    }

    /**
     * Adds the window with the specified id to the top of the stack.
     *
     * @param id the identificator of the window being added
     */
    public void addWindow(XID id) {
        // The number advances even when recording is off. For example, two adds with recording off
        // leave currentChangeNum at 2 and changes empty.
        currentChangeNum++;

        logger.trace("addWindow({}), change-num={}", id, currentChangeNum);

        final Change change = new AddWindow(currentChangeNum, id);
        // redo both applies the change and marks it done, so every change kept in the list is in
        // the done state.
        change.redo(xidStack);
        if (recording) {
            changes.add(change);
        }
    }

    /**
     * Removes the window with the specified id from the stack.
     *
     * @param id the identificator of the window being removed
     */
    public void removeWindow(XID id) {
        currentChangeNum++;

        logger.trace("removeWindow({}), change-num={}", id, currentChangeNum);

        final Change change = new RemoveWindow(currentChangeNum, id);
        change.redo(xidStack);
        if (recording) {
            changes.add(change);
        }
        // An empty stack also resets history and the counter, so the next change is numbered 1
        // again; the recording flag is kept.
        if (xidStack.isEmpty()) {
            resetChangeHistory();
        }
    }

    /**
     * Restacks the top-level window with the specified identificator.
     *
     * @param id the top-level window to restack
     * @param aboveId the top-level window before which the given one will be placed, or the special constatns {@link #STACK_AT_TOP},
     *          {@link #STACK_AT_BOTTOM} indicating the top or the bottom of the stack
     */
    public void restackWindow(XID id, @NotNull XID aboveId) {
        currentChangeNum++;

        logStacking("server", id, aboveId, currentChangeNum);

        final Change change = new RestackWindow(currentChangeNum, id, aboveId);
        change.redo(xidStack);
        if (recording) {
            changes.add(change);
        }
    }

    /**
     * Restacks the top-level window with the specified identificator, using a predefined change number.
     * If the supplied change number is lower than the last recorded one, changes made since targetChangeNum are first undone
     * to proceed with restacking.
     *
     * @param id the top-level window to restack
     * @param aboveId the top-level window before which the given one will be placed, or the special constatns {@link #STACK_AT_TOP},
     *          {@link #STACK_AT_BOTTOM} indicating the top or the bottom of the stack
     * @param targetChangeNum the change number to record
     */
    public void restackWindow(XID id, @NotNull XID aboveId, int targetChangeNum) {
        // Always inserts into the history, even with recording off, and leaves currentChangeNum
        // unchanged. For example, with recorded changes 3, 4, 5 and target 4, change 5 is undone,
        // the new change is applied and inserted after 4, and then 5 is redone, giving 3, 4, 4, 5.
        logStacking("RWM", id, aboveId, targetChangeNum);

        int changeIndex = changes.size();
        // Undoing newest first means each undo sees the stack exactly as its own change left it.
        while (--changeIndex >= 0) {
            final Change change = changes.get(changeIndex);
            if (change.getChangeNum() <= targetChangeNum) {
                break;
            }
            change.undo(xidStack);
        }

        // changeIndex is -1 if every change was undone, otherwise the last kept change; one past
        // that is the insert position. Changes with an equal number stay before the new one.
        changeIndex++;

        final Change change = new RestackWindow(targetChangeNum, id, aboveId);
        change.redo(xidStack);
        changes.add(changeIndex, change);

        // Starts after the inserted change and replays the undone changes in their original order;
        // undo cleared their done flags, so redo is allowed.
        for (changeIndex++; changeIndex < changes.size(); changeIndex++) {
            changes.get(changeIndex).redo(xidStack);
        }
    }

    private static void logStacking(String byWhom, XID id, @NotNull XID aboveId, int changeNum) {
        if (logger.isTraceEnabled()) {
            final StringBuilder sb = new StringBuilder();
            if (aboveId.equals(STACK_AT_BOTTOM_XID)) {
                sb.append("at bottom");
            } else if (aboveId.equals(STACK_AT_TOP_XID)) {
                sb.append("at top");
            } else {
                sb.append("above ").append(aboveId);
            }

            logger.trace("By {}: restackWindow({} {}, change-num={})", byWhom, id, sb.toString(), changeNum);
        }
    }

    /**
     * Deletes information about the changes that were recorded before the given change number.
     *
     * @param changeNum the "clearing point" change
     */
    public void discardOlderChanges(int changeNum) {
        logger.trace("discardOlderChanges({})", changeNum);

        // The list is in ascending change-number order, so the scan stops at the first change to
        // keep; changes numbered exactly changeNum survive.
        while (!changes.isEmpty()) {
            final Change change = changes.get(0);
            if (change.getChangeNum() >= changeNum) {
                break;
            }
            changes.remove(0);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        final TopLevelWindowManager that = (TopLevelWindowManager) obj;

        return currentChangeNum == that.currentChangeNum &&
                recording == that.recording &&
                changes.equals(that.changes) &&
                xidStack.equals(that.xidStack);
    }

    @Override
    public int hashCode() {
        int result = xidStack.hashCode();
        result = 31 * result + changes.hashCode();
        result = 31 * result + currentChangeNum;
        result = 31 * result + (recording ? 1 : 0);
        return result;
    }

    /**
     * The done flag makes a second redo or an undo of an undone change throw
     * IllegalStateException.
     */
    protected static abstract class Change implements Serializable {
        protected final int changeNum;
        protected final XID id;

        protected boolean done;

        protected Change(int changeNum, XID id) {
            this.changeNum = changeNum;
            this.id = id;
        }

        public int getChangeNum() {
            return changeNum;
        }

        public void redo(List<XID> stack) {
            if (done) {
                throw new IllegalStateException("Change already done");
            }
            done = true;
        }

        public void undo(List<XID> stack) {
            if (!done) {
                throw new IllegalStateException("Change not done");
            }
            done = false;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            final Change change = (Change) obj;

            return changeNum == change.changeNum &&
                    done == change.done &&
                    (id != null ? id.equals(change.id) : change.id == null);
        }

        @Override
        public int hashCode() {
            int result = changeNum;
            result = 31 * result + (id != null ? id.hashCode() : 0);
            result = 31 * result + (done ? 1 : 0);
            return result;
        }
    }

    protected static class AddWindow extends Change {
        private AddWindow(int changeNum, XID id) {
            super(changeNum, id);
        }

        public void redo(List<XID> stack) {
            super.redo(stack);

            stack.add(0, id);
        }

        public void undo(List<XID> stack) {
            super.undo(stack);

            // Valid only when changes are undone in reverse order, because only then is the added
            // window still at index 0.
            stack.remove(0);
        }
    }

    /**
     * Remembers the window directly below the target (the stack lists top first), or null if the
     * target was at the bottom. For example, removing B from [A, B, C] records C, and undo inserts
     * B at indexOf(C) = 1, restoring [A, B, C].
     */
    protected static abstract class ChangeWithPriorState extends Change {
        @Nullable
        private XID wasAboveId;

        protected ChangeWithPriorState(int changeNum, XID id) {
            super(changeNum, id);

            clearUndoState();
        }

        private void clearUndoState() {
            wasAboveId = null;
        }

        protected final int setUndoState(List<XID> stack) {
            // Throws if the window is absent; at debug level the whole stack is logged first to
            // help trace the mismatch.
            final int index = stack.indexOf(id);
            if (index < 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Stack({}):", stack.size());

                    for (int i = 0; i < stack.size(); i++) {
                        logger.debug("  [{}] = {}", i, stack.get(i));
                    }
                }

                throw new IllegalStateException("The window for a remove or restack operation does not exist: " + id);
            }

            if (index < stack.size() - 1) {
                wasAboveId = stack.get(index + 1);
            } else {
                wasAboveId = null;
            }

            return index;
        }

        protected final void applyUndoState(List<XID> stack) {
            final int index;
            if (wasAboveId != null) {
                // The remembered neighbour must still be in the stack; if it is not, List.add with
                // index -1 throws IndexOutOfBoundsException.
                index = stack.indexOf(wasAboveId);
            } else {
                index = stack.size();
            }
            stack.add(index, id);

            // Cleared so that a later redo records fresh state; equals and hashCode compare this
            // field.
            clearUndoState();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            if (!super.equals(obj)) return false;

            final ChangeWithPriorState that = (ChangeWithPriorState) obj;

            return wasAboveId != null ? wasAboveId.equals(that.wasAboveId) : that.wasAboveId == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (wasAboveId != null ? wasAboveId.hashCode() : 0);
            return result;
        }
    }

    protected static class RemoveWindow extends ChangeWithPriorState {
        private RemoveWindow(int changeNum, XID id) {
            super(changeNum, id);
        }

        public void redo(List<XID> stack) {
            super.redo(stack);

            final int index = setUndoState(stack);
            stack.remove(index);
        }

        public void undo(List<XID> stack) {
            super.undo(stack);

            applyUndoState(stack);
        }
    }

    protected static class RestackWindow extends ChangeWithPriorState {
        @NotNull
        private final XID aboveId;

        private RestackWindow(int changeNum, XID id, @NotNull XID aboveId) {
            super(changeNum, id);

            this.aboveId = aboveId;
        }

        public void redo(List<XID> stack) {
            super.redo(stack);

            final int index = setUndoState(stack);
            // The window is removed before its new position is found, so indices refer to the
            // stack without it; STACK_AT_BOTTOM then maps to the end of the list.
            stack.remove(index);

            final int newPosition;
            if (aboveId.equals(STACK_AT_TOP_XID)) {
                newPosition = 0;
            } else if (aboveId.equals(STACK_AT_BOTTOM_XID)) {
                newPosition = stack.size();
            } else {
                newPosition = stack.indexOf(aboveId);
            }
            stack.add(newPosition, id);
        }

        public void undo(List<XID> stack) {
            super.undo(stack);

            // The window may have moved since redo, so its current index is looked up before it is
            // reinserted above its former neighbour.
            final int index = stack.indexOf(id);
            stack.remove(index);

            applyUndoState(stack);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            if (!super.equals(obj)) return false;

            final RestackWindow that = (RestackWindow) obj;

            return aboveId.equals(that.aboveId);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + aboveId.hashCode();
            return result;
        }
    }
}
