/*
 * Keeps per-key statistics for a trace's packet list in four keyed lists: requests, replies,
 * events and errors. Each list feeds a table and a count label. Setting the visible value to true
 * attaches a list listener and starts a full rescan. The rescan is a state machine that clears all
 * four lists and then walks the packet list in time slices on the foreground executor. While the
 * machine is idle, the listener turns each single-element add, remove or replace into a delta
 * against the lists. During a scan, such a change instead restarts the scan from Reset. Setting
 * visible to false cancels the scan and detaches the listener.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.component.BooleanLabel;
import com.meldavex.rx.bind.presentation.component.NumericLabel;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.replay.aversion2.model.ProtocolStatRequestKey;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EndRequestEventPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EndRequestPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ErrorPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EventPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ReplyPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;
import com.meldavex.rx.replay.aversion3.model.statistics.StatisticsAddRemove;
import com.meldavex.rx.replay.aversion3.model.statistics.StatisticsData;
import com.meldavex.rx.replay.aversion3.model.statistics.StatisticsList;
import com.meldavex.rx.replay.aversion3.model.statistics.StatisticsListEntry;
import com.meldavex.rx.replay.aversion3.model.statistics.StatisticsListEntryFactory;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xprotocol.factory.reply.XReplyVector;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callers take the tables and labels through the getters and drive all accumulation only by
 * setting the value returned from getVisibleRef.
 */
public class TraceFileStatisticsPresentation {

   /**
    * Chooses the unit that getTimingValue reports when request timings are accumulated.
    */
   private final boolean isMicrosecondTiming;
   private final ObservableList<BasePacketModel> packetList;
   /**
    * requestStats gets both request sizes and per-request timing through accumTime, while
    * replyStats only gets sizes. Both are keyed by a ProtocolStatRequestKey built from the
    * originating request packet.
    */
   private final StatisticsListKeyedByRequest requestStats, replyStats;
   private final StatisticsListKeyedByEventCode eventStats;
   private final StatisticsListKeyedByErrorCode errorStats;
   private final StatisticsListener statisticsListener;
   /**
    * Performs the full rescan, and is also restarted by the listener whenever a change arrives
    * while a scan is in progress.
    */
   private final AccumulationStateMachine stateMachine;

   private final NumericLabel requestCountLabel, replyCountLabel, eventCountLabel, errorCountLabel;

   private final TableComponent<StatisticsListEntryForRequests> requestTable;
   private final TableComponent<StatisticsListEntryForRequests> replyTable;
   private final TableComponent<StatisticsListEntryForEvents> eventTable;
   private final TableComponent<StatisticsListEntryForErrors> errorTable;

   /**
    * Starts false, so nothing is attached or accumulated until the view is first shown.
    */
   private final MutableValue<Boolean> visibleRef;

   /**
    * Set true by the Reset step and false by cancel, so scanningLabel shows whether a rescan is in
    * progress.
    */
   private final MutableValue<Boolean> scanningRef;
   private final BooleanLabel scanningLabel;


   public TraceFileStatisticsPresentation(boolean isMicrosecondTiming, ObservableList<BasePacketModel> packetList, ForegroundExecutor foregroundExecutor) {
      this.isMicrosecondTiming = isMicrosecondTiming;
      this.packetList = packetList;

      requestStats = new StatisticsListKeyedByRequest();
      replyStats = new StatisticsListKeyedByRequest();
      eventStats = new StatisticsListKeyedByEventCode();
      errorStats = new StatisticsListKeyedByErrorCode();

      statisticsListener = new StatisticsListener();

      // Tables.
      ListSelection<StatisticsListEntryForRequests> requestSelection = BasicListSelection.create(requestStats.getList());
      // Only the request table has the TIME and AVERAGE_TIME columns, because every timing is
      // accumulated against request keys in requestStats.
      requestTable = TableComponent.create(StatisticsListEntryForRequests.class,
            new PropertyColumn[]{PropertyColumn.create(StatisticsListEntryForRequests.KEY_NAME, false),
            PropertyColumn.create(StatisticsListEntryForRequests.COUNT, false),
            PropertyColumn.create(StatisticsListEntryForRequests.PACKET_SIZE, false),
            PropertyColumn.create(StatisticsListEntryForRequests.TIME, false),
            PropertyColumn.create(StatisticsListEntryForRequests.AVERAGE_TIME, false)},
            requestSelection, Expression.TRUE);

      ListSelection<StatisticsListEntryForRequests> replySelection = BasicListSelection.create(replyStats.getList());
      // Uses the same entry type as the request table but shows no time columns, since replyStats
      // never receives accumTime.
      replyTable = TableComponent.create(StatisticsListEntryForRequests.class,
            new PropertyColumn[]{PropertyColumn.create(StatisticsListEntryForRequests.KEY_NAME, false),
            PropertyColumn.create(StatisticsListEntryForRequests.COUNT, false),
            PropertyColumn.create(StatisticsListEntryForRequests.PACKET_SIZE, false)},
            replySelection, Expression.TRUE);

      ListSelection<StatisticsListEntryForEvents> eventsSelection = BasicListSelection.create(eventStats.getList());
      eventTable = TableComponent.create(StatisticsListEntryForEvents.class,
            new PropertyColumn[]{PropertyColumn.create(StatisticsListEntryForEvents.KEY_NAME, false),
            PropertyColumn.create(StatisticsListEntryForEvents.COUNT, false),
            PropertyColumn.create(StatisticsListEntryForEvents.PACKET_SIZE, false)},
            eventsSelection, Expression.TRUE);

      ListSelection<StatisticsListEntryForErrors> errorsSelection = BasicListSelection.create(errorStats.getList());
      errorTable = TableComponent.create(StatisticsListEntryForErrors.class,
            new PropertyColumn[]{PropertyColumn.create(StatisticsListEntryForErrors.KEY_NAME, false),
            PropertyColumn.create(StatisticsListEntryForErrors.COUNT, false),
            PropertyColumn.create(StatisticsListEntryForErrors.PACKET_SIZE, false)},
            errorsSelection, Expression.TRUE);

      // Labels.

      Bean<StatisticsListKeyedByRequest> requestBean = BeanHolder.create(requestStats);
      // Each count label binds to COUNT on the list's SUMMARY, so it shows the total for that list
      // rather than one key's count.
      requestCountLabel = NumericLabel.create(requestBean.getProperty(StatisticsList.SUMMARY, StatisticsData.COUNT));

      Bean<StatisticsListKeyedByRequest> replyBean = BeanHolder.create(replyStats);
      replyCountLabel = NumericLabel.create(replyBean.getProperty(StatisticsList.SUMMARY, StatisticsData.COUNT));

      Bean<StatisticsListKeyedByEventCode> eventBean = BeanHolder.create(eventStats);
      eventCountLabel = NumericLabel.create(eventBean.getProperty(StatisticsList.SUMMARY, StatisticsData.COUNT));

      Bean<StatisticsListKeyedByErrorCode> errorBean = BeanHolder.create(errorStats);
      errorCountLabel = NumericLabel.create(errorBean.getProperty(StatisticsList.SUMMARY, StatisticsData.COUNT));

      // Scanning.

      scanningRef = ValueHolder.create(false);
      scanningLabel = BooleanLabel.create(scanningRef);
      // The constructor calls cancel, so the machine starts Idle and scanningRef starts false.
      stateMachine = new AccumulationStateMachine(foregroundExecutor, scanningRef);

      // Visible.

      visibleRef = ValueHolder.create(false);
      visibleRef.addValueChangeListener(new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            // The listener is attached before the restart, so every list change from now on
            // reaches it; until the scan finishes, such changes only restart the scan.
            if ((Boolean)evt.getNewValue())
            {
               packetList.addListListener(statisticsListener);
               stateMachine.restart();
            }
            else
            {
               // cancel sets the state to Idle, so a run that is already queued on the executor
               // matches no case in the switch and does nothing. Only after that is the listener
               // removed.
               stateMachine.cancel();
               packetList.removeListListener(statisticsListener);
            }
         }
      });
   }

   public NumericLabel getErrorCountLabel() {
      return errorCountLabel;
   }

   public TableComponent<StatisticsListEntryForErrors> getErrorTable() {
      return errorTable;
   }

   public NumericLabel getEventCountLabel() {
      return eventCountLabel;
   }

   public TableComponent<StatisticsListEntryForEvents> getEventTable() {
      return eventTable;
   }

   public NumericLabel getReplyCountLabel() {
      return replyCountLabel;
   }

   public TableComponent<StatisticsListEntryForRequests> getReplyTable() {
      return replyTable;
   }

   public NumericLabel getRequestCountLabel() {
      return requestCountLabel;
   }

   public TableComponent<StatisticsListEntryForRequests> getRequestTable() {
      return requestTable;
   }

   public BooleanLabel getScanningLabel() {
      return scanningLabel;
   }

   public MutableValue<Boolean> getVisibleRef() {
      return visibleRef;
   }

   /**
    * Concrete entry types, one per key type, give TableComponent a class to bind columns against.
    */
   private static class StatisticsListEntryForRequests extends StatisticsListEntry<ProtocolStatRequestKey>
   {
      private StatisticsListEntryForRequests(@NotNull ProtocolStatRequestKey key) {
         super(key);
      }
   }

   private static class StatisticsListEntryForEvents extends StatisticsListEntry<EventCode>
   {
      private StatisticsListEntryForEvents(@NotNull EventCode key) {
         super(key);
      }
   }

   private static class StatisticsListEntryForErrors extends StatisticsListEntry<ErrorCode>
   {
      private StatisticsListEntryForErrors(@NotNull ErrorCode key) {
         super(key);
      }
   }

   /**
    * Supplies a factory that wraps a request key in a StatisticsListEntryForRequests; both
    * requestStats and replyStats use this type.
    */
   private static class StatisticsListKeyedByRequest extends StatisticsList<ProtocolStatRequestKey, StatisticsListEntryForRequests>
   {
      private StatisticsListKeyedByRequest() {
         super(new StatisticsListEntryFactory<ProtocolStatRequestKey, StatisticsListEntryForRequests>() {
            public StatisticsListEntryForRequests build(ProtocolStatRequestKey key) {
               return new StatisticsListEntryForRequests(key);
            }
         });
      }
   }

   private static class StatisticsListKeyedByEventCode extends StatisticsList<EventCode, StatisticsListEntryForEvents>
   {
      private StatisticsListKeyedByEventCode() {
         super(new StatisticsListEntryFactory<EventCode, StatisticsListEntryForEvents>() {
            public StatisticsListEntryForEvents build(EventCode key) {
               return new StatisticsListEntryForEvents(key);
            }
         });
      }
   }

   private static class StatisticsListKeyedByErrorCode extends StatisticsList<ErrorCode, StatisticsListEntryForErrors>
   {
      private StatisticsListKeyedByErrorCode() {
         super(new StatisticsListEntryFactory<ErrorCode, StatisticsListEntryForErrors>() {
            public StatisticsListEntryForErrors build(ErrorCode key) {
               return new StatisticsListEntryForErrors(key);
            }
         });
      }
   }

   /**
    * Translates list changes into Add or Remove deltas. It also serves as the per-packet
    * accounting for the state machine's rescan.
    */
   private class StatisticsListener implements ListListener<BasePacketModel> {

      /**
       * Returns null for any packet type outside the cases listed, and such packets are ignored.
       * Error packets and end-request event packets arrive with the EventPacket type and are told
       * apart by instanceof further down.
       */
      @Nullable private BasePacket getPacketIfForStats(BasePacketModel packetModel)
      {
         BasePacket ret = null;

         switch (packetModel.getPacketType())
         {
            case RequestPacket:
            case GLXRequest:
            case ReplyPacket:
            case GLXReply:
            case EventPacket:
            case EndRequestPacket:
               ret = packetModel.getPacket();
               break;
         }
         return ret;
      }

      /**
       * If a scan is running, the delta is not applied here; the restarted scan will read this
       * element from the list instead.
       */
      public void added(int index, BasePacketModel elementAdded) {

         if (isStateMachineRunning()) {
            return;
         }

         handlePacket(elementAdded, StatisticsAddRemove.Add);
      }

      private void handlePacket(BasePacketModel elementAdded, StatisticsAddRemove action) {

         BasePacket packet = getPacketIfForStats(elementAdded);
         if (packet == null) {
            return;
         }

         // The packet is cast according to the model's packet type, so the type must match the
         // packet's class.
         switch (elementAdded.getPacketType()) {

            case RequestPacket:
            case GLXRequest:
               RequestPacket requestPacket = (RequestPacket)packet;
               ProtocolStatRequestKey requestKey = ProtocolStatRequestKey.build(requestPacket);
               // The request length is in 4-byte units, which the shift turns into bytes. For
               // example, a length of 3 gives 3<<2 = 12 bytes.
               int lengthInBytes = XRequestVector.getDefault().getLength(requestPacket.request)<<2;
               requestStats.accum(action, requestKey, lengthInBytes, lengthInBytes);
               break;

            case ReplyPacket:
            case GLXReply:
               ReplyPacket reply = (ReplyPacket)packet;
               requestKey = ProtocolStatRequestKey.build(reply.requestPacket);
               long length;
               // A missing reply body counts as the 32-byte header only.
               try {
                  // The 32-byte header is added to the additional length in 4-byte units. For
                  // example, an additional length of 2 gives 32 + 8 = 40 bytes.
                  length = 32L + (XReplyVector.getDefault().getLength((RawReply)reply.reply)<<2);
               }
               catch (NullPointerException ignore) {
                  length = 32L;
               }
               replyStats.accum(action, requestKey, length, length);
               // The reply's timing is added to the entry of the request that produced it in
               // requestStats, not to replyStats.
               addRequestTime(action, packet, requestKey);
               break;

            case EventPacket:

               // An error is counted in errorStats under its error code, with a fixed size of 32
               // bytes, and its timing is charged to the originating request.
               if (packet instanceof ErrorPacket) {
                  ErrorPacket err = (ErrorPacket)packet;
                  requestKey = ProtocolStatRequestKey.build(err.requestPacket);
                  length = 32L;
                  errorStats.accum(action, Enumerations.verifyEnum(ErrorCode.class, err.error.getErrorCodeNum()), length, length);
                  addRequestTime(action, packet, requestKey);
               }
               else if (packet instanceof EndRequestEventPacket) {
                  EndRequestEventPacket endRequest = (EndRequestEventPacket)packet;
                  // An end-request event whose request was not found has no request to time.
                  if (endRequest.requestPacket != null) {
                     requestKey = ProtocolStatRequestKey.build(endRequest.requestPacket);
                     addRequestTime(action, packet, requestKey);
                  }
               }
               else {
                  // A plain event is counted under its event code, using the packet's own byte
                  // length.
                  EventPacket event = (EventPacket)packet;
                  eventStats.accum(action, event.event.getEventCode(), event.lengthInBytes, event.lengthInBytes);
               }
               break;

            // End-request packets add only timing to their request and contribute no size or
            // count.
            case EndRequestPacket:
               EndRequestPacket endRequestPacket = (EndRequestPacket)packet;
               requestKey = ProtocolStatRequestKey.build(endRequestPacket.requestPacket);
               addRequestTime(action, packet, requestKey);
               break;
         }
      }

      /**
       * Every timing lands in the requestStats entry for the originating request. Replies, errors
       * and end-request packets therefore all feed the request table's time columns, using the
       * value in the unit chosen by isMicrosecondTiming.
       */
      private void addRequestTime(StatisticsAddRemove action, BasePacket packet, ProtocolStatRequestKey requestKey) {
         requestStats.accumTime(action, requestKey, packet.getTimingValue(isMicrosecondTiming));
      }

      /**
       * The check comes first so that a single restart covers both halves. When the machine is
       * idle, removing the old element then adding the new one at the same index leaves only the
       * new packet counted.
       */
      public void replaced(int index, BasePacketModel elementAdded, BasePacketModel elementRemoved) {

         if (isStateMachineRunning()) {
            return;
         }

         removed(index, elementRemoved);
         added(index, elementAdded);
      }

      /**
       * A bulk replacement is never applied as deltas; it always triggers a full rescan, whatever
       * the current state.
       */
      public void replaced(List<BasePacketModel> elementsAdded, List<BasePacketModel> elementsRemoved) {
         stateMachine.restart();
      }

      /**
       * Any move throws, because packet order in a trace is expected to be fixed.
       */
      public void moved(int oldIndex, int newIndex) {
         throw new IllegalStateException("Not expecting trace packets to be rearranged");
      }

      public void removed(int index, BasePacketModel elementRemoved) {

         if (isStateMachineRunning()) {
            return;
         }

         handlePacket(elementRemoved, StatisticsAddRemove.Remove);
      }

      /**
       * This check has a side effect: when the machine is not idle, it restarts the machine and
       * returns true so that the caller skips its delta. The rescan clears all lists and re-reads
       * the current list, so the skipped change is counted exactly once.
       */
      private boolean isStateMachineRunning() {

         if (!stateMachine.isIdle()) {
            stateMachine.restart();
            return true;
         }

         return false;
      }
   }

   /**
    * Reset clears the lists and opens an iterator, Scanning consumes packets in time slices, and
    * Idle means no scan is active.
    */
   private enum State { Reset, Scanning, Idle }

   /**
    * Each executor run performs one step of the state machine and, unless it finishes, schedules
    * the next run through scheduleMe.
    */
   private class AccumulationStateMachine extends InfallibleForegroundRunnable {

      /**
       * Each Scanning run works for about YIELD_TIME_MS before yielding, and every scheduled run
       * waits YIELD_DELAY_MS first.
       */
      private static final long YIELD_TIME_MS = 100;
      private static final long YIELD_DELAY_MS = 10;

      @NotNull private final ForegroundExecutor foregroundExecutor;
      @NotNull private State state;

      /**
       * Counts the packets taken from the iterator since the last Reset, and is used to space out
       * the clock checks.
       */
      private int filteredIndex;
      private final MutableValue<Boolean> myScanningRef;
      @Nullable private Iterator<BasePacketModel> iterator;

      private AccumulationStateMachine(@NotNull ForegroundExecutor foregroundExecutor, MutableValue<Boolean> pScanningRef) {
         this.foregroundExecutor = foregroundExecutor;
         myScanningRef = pScanningRef;
         cancel();
      }

      public final void cancel() {
         state = State.Idle;
         filteredIndex = 0;
         iterator = null;
         myScanningRef.setValue(false);
      }

      /**
       * The scan always starts over at the next run: Reset replaces any iterator and progress left
       * over from an earlier scan.
       */
      public final void restart() {
         state = State.Reset;
         scheduleMe();
      }

      @Override
      protected void run() {

         switch (state) {

            // Clearing all four lists before taking a new iterator means the rescan rebuilds every
            // count from the current list contents.
            case Reset:
               myScanningRef.setValue(true);
               requestStats.clear();
               replyStats.clear();
               errorStats.clear();
               eventStats.clear();

               iterator = packetList.iterator();
               filteredIndex = 0;
               state = State.Scanning;
               // Rather than scanning in the same run, the Reset step schedules a separate run,
               // which gives other foreground work a turn first.
               scheduleMe();
               break;

            case Scanning:

               assert iterator != null;

               // Marks the end of this run's time slice.
               long endTime = Time.milliTime() + YIELD_TIME_MS;

               final int startIndex = filteredIndex;

               try {

                  int count;
                  while (iterator.hasNext()) {

                     // Check the clock only every 1024 packets; yield once the time slice is used up.
                     count = filteredIndex-startIndex;
                     // The first pass of each run has count 0, so the clock is checked at the
                     // start of the slice and then after every 1024 packets, for example at 1024
                     // and 2048. When the slice has expired, one more packet is handled before
                     // yielding, so each run consumes at least one packet.
                     if ((count % 1024) == 0) {
                        if (Time.milliTime() >= endTime) {
                           handleNextPacket();
                           scheduleMe();
                           return;
                        }
                     }

                     handleNextPacket();
                  }
               }
               catch (Throwable ignore) {
               }

               // This point is reached when the iterator is exhausted or when anything thrown
               // during the scan has been swallowed above. Either way, the stats accumulated so
               // far are kept, the state returns to Idle and scanningRef becomes false.
               cancel();
               break;
         }
      }

      /**
       * Uses the listener's handlePacket with Add, so the rescan and the incremental updates share
       * the same accounting.
       */
      private void handleNextPacket() {
         assert iterator != null;

         BasePacketModel element = iterator.next();
         statisticsListener.handlePacket(element, StatisticsAddRemove.Add);
         filteredIndex++;
      }

      /**
       * Every run is queued with a delay of YIELD_DELAY_MS, including the run that moves from
       * Reset to the first Scanning slice.
       */
      private void scheduleMe()
      {
         foregroundExecutor.invokeLater(this, YIELD_DELAY_MS, TimeUnit.MILLISECONDS);
      }

      /**
       * Only Idle counts as idle, so a scan that has been requested but has not yet started its
       * Reset step still makes the listener restart instead of applying deltas.
       */
      public boolean isIdle() {
         return state == State.Idle;
      }
   }
}
