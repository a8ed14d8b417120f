/*
 * Keeps an AWT window at the bounds, iconified state and stacking order that the stack asked for,
 * and reverts changes the stack did not announce first. The stack calls the expect methods before
 * it changes the window, which queues ExpectedAWTEvent entries. When configured, iconified or
 * deiconified later report a change, isExpected consumes a matching entry; otherwise the blocker
 * restores its remembered value. The z-order snapshot and the ignoringOwnEvents flag are static,
 * so all blockers share them. While a blocker applies its own correction the flag is set, and
 * expectations that arrive during it are not queued.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents;

import com.meldavex.rx.jni.awt.ZOrderManager;
import com.meldavex.rx.xserver.ddx.javami.presentation.IXClientWindow;
import com.meldavex.rx.xserver.ddx.javami.presentation.XClientWindowListener;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RwmEventBlocker implements XClientWindowListener {
   private static final Logger logger = LogManager.getLogger(); // initialized with the containing class name
   /**
    * Last accepted stacking order, shared by every instance; each new blocker and each accepted
    * z-order change overwrites it.
    */
   @NotNull private static final List<Window> currentZOrder = new ArrayList<>();
   /**
    * Set only around this class's corrective calls so that expect calls during them queue nothing;
    * because it is static, it silences every instance at once.
    */
   private static boolean ignoringOwnEvents = false;
   @NotNull private final IXClientWindow window;
   /**
    * Pending expectations in arrival order; isExpected relies on that order to stop its expiry
    * check at the first live entry.
    */
   @NotNull private final LinkedList<ExpectedAWTEvent> expectedEvents;
   /**
    * Last accepted location and size; handleMoveSize reverts to these when a change was not
    * expected.
    */
   private Point currentLocation;
   private Dimension currentSize;

   public RwmEventBlocker(@NotNull IXClientWindow window) {
      logger.debug("Init blocker for {}", window);
      this.window = window;
      expectedEvents = new LinkedList<>();
      currentLocation = this.window.getWindowLocation();
      currentSize = this.window.getWindowSize();
      // Refreshes the shared snapshot, so any stacking change made before this blocker existed
      // counts as accepted.
      copyZOrder();
   }

   private static void copyZOrder() {
      currentZOrder.clear();
      // The snapshot holds its own list of elements, so handleZOrder can compare it against the
      // manager's current order.
      currentZOrder.addAll(ZOrderManager.getInstance().getZOrder());
      debugZOrder();
   }

   private static void debugZOrder() {
      if (logger.isDebugEnabled()) {
         logger.debug("-- ZOrder in blocker is now: --");
         int i = 0;
         for (Window w : currentZOrder) {
            logger.debug("[{}] {}", i, w.getName());
            i++;
         }
         logger.debug("-------------------------------");
      }
   }

   // ################################## Expected notifications from stack ###################################

   @Override
   public void expectLocation(Point location) {
      // Skipped while a correction is in progress, so a write made by the blocker itself queues no
      // expectation.
      if (!ignoringOwnEvents) {
         logger.debug("Expecting Location");
         expectedEvents.add(new ExpectedAWTLocationEvent(location));
      }
   }

   @Override
   public void expectSize(Dimension size) {
      if (!ignoringOwnEvents) {
         logger.debug("Expecting Size");
         expectedEvents.add(new ExpectedAWTSizeEvent(size));
      }
   }

   @Override
   public void expectIconified() {
      if (!ignoringOwnEvents) {
         logger.debug("Expecting Iconified");
         expectedEvents.add(new ExpectedAWTIconifyEvent());
      }
   }

   @Override
   public void expectDeiconified() {
      if (!ignoringOwnEvents) {
         logger.debug("Expecting Deiconified");
         expectedEvents.add(new ExpectedAWTDeiconifyEvent());
      }
   }

   @Override
   public void expectZOrder() {
      if (!ignoringOwnEvents) {
         logger.debug("Expecting ZOrder");
         expectedEvents.add(new ExpectedAWTZOrderEvent());
      }
   }

   // ################################## End Expected notifications from stack ###################################

   @Override
   public void configured(ConfigType type, boolean forceRWMConfigure) {
      // Only moves, resizes and z-order changes are checked; other configure types, and the
      // forceRWMConfigure flag, are ignored.
      switch (type) {
         case Move:
         case Resize:
            handleMoveSize();
            break;

         case ZOrder:
            handleZOrder();
            break;

         default:
            break;
      }
   }

   private void handleMoveSize() {
      Point location = window.getWindowLocation();
      Dimension size = window.getWindowSize();
      // A window going from an empty size to a real one is being realized; accept its new bounds.
      boolean isRealizing = isSizeEmpty(currentSize) && !isSizeEmpty(size);

      // Location and size are checked separately, so an unexpected move is undone even when a
      // resize in the same call was expected. Example: with currentSize 0x0 and a new size of
      // 800x600, isRealizing is true, and both the new location and the new size are kept without
      // any expectation.
      if (!currentLocation.equals(location)) {
         if (isExpected(ExpectedAWTEvent.ExpectedAWTEventType.Location, location) || isRealizing) {
            currentLocation = location;
         } else {
            // Reverts with the flag set; currentLocation stays unchanged, so a later unexpected
            // move is undone as well.
            ignoringOwnEvents = true;
            window.setWindowLocation(currentLocation.x, currentLocation.y);
            ignoringOwnEvents = false;
         }
      }

      if (!currentSize.equals(size)) {
         if (isExpected(ExpectedAWTEvent.ExpectedAWTEventType.Size, size) || isRealizing) {
            currentSize = size;
         } else {
            ignoringOwnEvents = true;
            // Same revert for size; the flag is cleared right after so that later expectations are
            // queued again.
            window.setWindowSize(currentSize);
            ignoringOwnEvents = false;
         }
      }
   }

   private void handleZOrder() {
      // Acts only when the manager's order differs from the snapshot; equal lists consume no
      // expectation.
      if (!currentZOrder.equals(ZOrderManager.getInstance().getZOrder())) {
         // An expected change is adopted, and so is any change while this window is absent from
         // the snapshot; otherwise the snapshot order is reapplied through the manager.
         if (isExpected(ExpectedAWTEvent.ExpectedAWTEventType.ZOrder, null) || !isInCurrentList()) {
            logger.debug("copyZOrder()");
            copyZOrder();
         } else {
            logger.debug("Reordering");
            debugZOrder();
            ignoringOwnEvents = true;
            ZOrderManager.getInstance().setZOrder(currentZOrder.toArray(new Window[currentZOrder.size()]));
            ignoringOwnEvents = false;
         }
      }
   }

   /**
    * Compares by identity, so only the same Window object counts as present.
    */
   private boolean isInCurrentList() {
      Window myWindow = window.getWindow();
      for (Window current : currentZOrder) {
         if (current == myWindow) {
            return true;
         }
      }

      return false;
   }

   @Override
   public void activated(@Nullable Window oppositeAwtWindow) {
      // Nothing to do
   }

   @Override
   public void deactivated(@Nullable Window oppositeAwtWindow) {
      // Nothing to do
   }

   @Override
   public void iconified() {
      // An unannounced iconify is undone by restoring the window; deiconified mirrors this for an
      // unannounced restore.
      if (!isExpected(ExpectedAWTEvent.ExpectedAWTEventType.Iconify, null)) {
         window.setIconified(false);
      }
   }

   @Override
   public void deiconified() {
      if (!isExpected(ExpectedAWTEvent.ExpectedAWTEventType.Deiconify, null)) {
         window.setIconified(true);
      }
   }

   @Override
   public void stateChanged(int oldState, int newState) {
      // Nothing to do
   }

   @Override
   public void closing() {
      // Nothing to do
   }

   /**
    * Remove expired events and also remove the first matching
    * expected event, if one is found.
    *
    * @param type the type of the received event
    * @return true if this is one more thing on my list
    */
   private boolean isExpected(ExpectedAWTEvent.ExpectedAWTEventType type, @Nullable Object data) {
      // Expiry is checked only up to the first live entry, because entries behind it were added
      // later and so are newer.
      long timeNow = System.currentTimeMillis();
      boolean checkingTime = true;

      Iterator<ExpectedAWTEvent> iter = expectedEvents.iterator();
      while (iter.hasNext()) {
         ExpectedAWTEvent event = iter.next();

         //
         // The list is chronological, so after the first one that is still
         // alive, we can stop checking time.
         //
         if (checkingTime) {
            if (event.isExpired(timeNow)) {
               iter.remove();
               logger.debug("Discarding expired event: {}", event);
               continue;
            }

            checkingTime = false;
         }

         // Only the first match is consumed, so two identical expectations absorb two reported
         // changes. Iconify, Deiconify and ZOrder entries match on type alone, because their data
         // check always returns true.
         if (event.matches(type, data)) {
            iter.remove();
            logger.debug("Expected: {}", event);
            return true;
         }
      }

      logger.debug("Not expected: {} (there are {} expected events)", type, expectedEvents.size());
      return false;
   }

   /**
    * A size counts as empty only when both width and height are zero, so 0x600 is not empty.
    */
   private boolean isSizeEmpty(Dimension size) {
      return size.width == 0 && size.height == 0;
   }
}
