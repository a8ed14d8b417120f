/*
 * Keeps one sync alarm: the SyncTrigger it listens to, the delta used to move the trigger's test
 * value after each firing, a state of Active, Inactive or Destroyed, and the clients that asked
 * for notify events. The trigger calls onTriggered, which either advances the test value or
 * deactivates the alarm, then sends an alarm-notify event to every listed client. Each event
 * client is wrapped in a ClientAlarmListener registered with that client, so a client going away
 * removes itself from the list. destroy ends the cycle: it reports the Destroyed state, releases
 * the trigger and deregisters every listener.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.event.sync.RawSyncAlarmNotifyEvent;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.client.IClientStateListener;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Alarm implements IResourceObject, IHasXID, ISyncTriggerListener
   {
   @OmitFromEqualsAndHashCode
   private final Client owningClient;
   @NotNull
   private final AlarmID xid;
   @NotNull
   private SyncTrigger trigger;
   private long delta; // in units of trigger.counter, or raw values if trigger.counter is null
   /**
    * Holds at most one entry per client, because setEvents looks the client up before adding it;
    * generateEvents reads the timestamp through the first entry.
    */
   @NotNull
   private final List<ClientAlarmListener> eventClients;
   /**
    * Starts Inactive when the trigger has no counter; onTriggered and destroy change it, and only
    * resetState makes it Active again after construction.
    */
   private SyncAlarmState state;

   /**
    * The state is decided before internalSetTrigger is called, so it reflects the trigger passed
    * in; no event clients are registered at first.
    */
   public Alarm(Client owningClient, @NotNull AlarmID xid, @NotNull SyncTrigger trigger, long delta)
      {
      this.owningClient = owningClient;
      this.xid = xid;
      this.delta = delta;
      eventClients = new ArrayList<>();
      state = trigger.getCounter() == null ? SyncAlarmState.Inactive : SyncAlarmState.Active;
      internalSetTrigger(trigger);
      }

   /**
    * Stores the trigger and subscribes this alarm to it, so that firings reach onTriggered; both
    * the constructor and setTrigger go through here.
    */
   private void internalSetTrigger(SyncTrigger pTrigger)
      {
      trigger = pTrigger;
      trigger.addListener(this);
      }

   /**
    * Destroys the current trigger before attaching the new one; the state is left as it is, so an
    * inactive alarm stays inactive until resetState is called.
    */
   public final void setTrigger(@NotNull SyncTrigger trigger)
      {
      this.trigger.destroy();
      internalSetTrigger(trigger);
      }

   public long getDelta()
      {
      return delta;
      }

   public void setDelta(long delta)
      {
      this.delta = delta;
      }

   public SyncAlarmState getState()
      {
      return state;
      }

   @NotNull
   public SyncTrigger getTrigger()
      {return trigger;}

   /**
    * Compares every field except the owning client, which is marked to be left out; hashCode mixes
    * the same fields.
    */
   @Override
   public boolean equals(@Nullable Object o)
      {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Alarm that = (Alarm)o;

      if (delta != that.delta) return false;
      if (state != that.state) return false;
      if (!eventClients.equals(that.eventClients)) return false;
      if (!trigger.equals(that.trigger)) return false;
      return xid.equals(that.xid);

      }

   @Override
   public int hashCode()
      {
      int result = xid.hashCode();
      result = 31 * result + trigger.hashCode();
      result = 31 * result + (int)(delta ^ (delta >>> 32));
      result = 31 * result + eventClients.hashCode();
      result = 31 * result + state.hashCode();
      return result;
      }

   @Override
   public XID getXID()
      {
      return xid;
      }

   /**
    * Runs when the trigger fires. wasInactive is captured before any change, so an alarm that
    * turns inactive during this call still sends its events, reporting the Inactive state, while
    * an alarm that was already inactive sends none. The new test value is written back only if the
    * alarm is still active at the end.
    */
   @Override
   public void onTriggered()
      {
      boolean wasInactive = !isActive();
      long newTestValue = trigger.getTestValue();
      // The advance loop runs only when the trigger has a counter and either delta is nonzero or
      // the test type is neither PositiveComparison nor NegativeComparison; in every other case
      // the alarm becomes Inactive.
      if (!trigger.isNoCounter() && (delta != 0 || (trigger.getTestType() != SyncTestType.PositiveComparison
            && trigger.getTestType() != SyncTestType.NegativeComparison)))
         {
         try
            {
            // Example: with test value 10 and delta 5, the values 15, 20, 25 and so on are tried
            // until isTriggeredForValue returns false. If addValues reports an overflow, the alarm
            // turns Inactive and no value is stored.
            do // repeatedly add delta until the trigger no longer fires for the new value
               newTestValue = Counter.addValues(newTestValue,delta);
            while (trigger.isTriggeredForValue(newTestValue));
            }
         catch (ErrorException ignored)
            { state = SyncAlarmState.Inactive; }
         }
      else
         {
         // prevent a plain alarm (triggered by counter?>=value, testtype==positivecomparison, delta==0) or one
         // with testtype==positivecomparson and counter==never from re-triggering.
         state = SyncAlarmState.Inactive;
         }

      // send events unless the alarm was already inactive
      if (!wasInactive)
         generateEvents();

      // update triggers test value (unless inactive/dead)
      if (isActive())
         trigger.setTestValue(newTestValue);
      }

   /**
    * Destroyed is set first so the final events carry that state. The listeners are deregistered
    * and the list is cleared afterwards, so any later generateEvents call returns at once.
    */
   public void destroy()
      {
      state = SyncAlarmState.Destroyed;
      generateEvents();
      trigger.removeListener(this);
      trigger.destroy();
      for (ClientAlarmListener entry : eventClients)
         entry.listenerClient.deregisterClientStateListener(entry);
      eventClients.clear();
      }

   /**
    * The counter value, alarm test value and timestamp are built once and shared by every event,
    * so all clients see the same time. The early return matters because the timestamp is read
    * through the first listed client.
    */
   private void generateEvents()
      {
      if (eventClients.isEmpty())
         return;

      // Pre-fill common values and timestamp
      RawALARM rawAlarm = new RawALARM(xid.value());
      // An alarm whose trigger has no counter reports a counter value of 0.
      RawINT64 rawCounterValue = new RawINT64(trigger.getCounter() == null ? 0 : trigger.getCounter().getValue());
      RawINT64 rawAlarmValue = new RawINT64(trigger.getTestValue());
      RawTIMESTAMP rawStamp = new RawTIMESTAMP(eventClients.get(0).listenerClient.getXserver().getGlobals().getCurrentTime().getTimestamp());

      // Send them to all clients
      for (ClientAlarmListener entry : eventClients)
         {
         // Each event carries the receiving client's index and sequence number. The alarm state is
         // sent as its ordinal, so the order of the SyncAlarmState constants sets the value sent.
         Client eventClient = entry.listenerClient;
         // event subcode 1: alarm notify
         RawSyncAlarmNotifyEvent event = new RawSyncAlarmNotifyEvent(eventClient.getClientIndex(),false,
               eventClient.getSequence(),1,rawAlarm,rawCounterValue,rawAlarmValue,rawStamp,state.ordinal());
         eventClient.writeEvent(event);
         }
      }

   private boolean isActive()
      {
      return state == SyncAlarmState.Active;
      }

   public boolean isEventsForOwner()
      {
      return isEvents(owningClient);
      }

   public boolean isEvents(Client eventClient)
      {
      return findEventClient(eventClient) != null;
      }

   /**
    * Matches by object identity, not by the client-index equality that ClientAlarmListener
    * defines.
    */
   @Nullable
   private ClientAlarmListener findEventClient(Client eventClient)
      {
      for (ClientAlarmListener entry : eventClients)
         if (entry.listenerClient == eventClient)
            return entry;
      return null;
      }

   /**
    * Makes the alarm Active whether or not its trigger has a counter, so onTriggered will send
    * events again.
    */
   public void resetState()
      {
      state = SyncAlarmState.Active;
      }

   /**
    * Enabling a client that is already listed, or disabling one that is not, does nothing. Each
    * added entry is registered with its client so that clientGone can remove it later.
    */
   public void setEvents(Client eventClient, boolean enabled)
      {
      ClientAlarmListener entry = findEventClient(eventClient);
      if (enabled)
         {
         if (entry == null)
            {
            entry = new ClientAlarmListener(eventClient);
            eventClients.add(entry);
            entry.listenerClient.registerClientStateListener(entry);
            }
         }
      else
         {
         if (entry != null)
            {
            entry.listenerClient.deregisterClientStateListener(entry);
            eventClients.remove(entry);
            }
         }
      }

   /**
    * An inner, not static, class, so clientGone can call the enclosing alarm's setEvents; equality
    * and hash use only the client index.
    */
   @EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
   private class ClientAlarmListener implements IClientStateListener
      {
      private final Client listenerClient;

      private ClientAlarmListener(Client client)
         {listenerClient = client;}

      @Override
      public void clientGone()
         {
         setEvents(listenerClient,false);
         }

      @Override
      public void clientDestroyed()
         {
         // do nothing
         }

      @Override
      public boolean equals(@Nullable Object o)
         {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;
         ClientAlarmListener that = (ClientAlarmListener)o;
            return listenerClient.getClientIndex() == that.listenerClient.getClientIndex();
         }

      @Override
      public int hashCode()
         {
         return listenerClient.getClientIndex();
         }

      }
   }
