/*
 * Builds and sends an XKB SelectEvents request, currently for state-notify and names-notify events
 * on one keyboard device. Each select call marks its event type as affected and adds its affected
 * and selected detail bits. build() then packs those into a request whose other detail pairs are
 * zero. send() hands the request off without waiting for a reply. Selections only accumulate, so
 * one builder describes a single combined request.
 */
package com.meldavex.rx.xclients.protocol.request.xkeyboard;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawIntegerParam;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofAXNDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofBellDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofControls;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofEVENT_TYPE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNKNDetails;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNameDetail16;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofStatePart;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.XkbMinorEventCode;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbSelectEventsRequest;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbStatePart;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.EnumSet;

public class XkbSelectEventsBuilder extends BuilderBase {

   /**
    * Starts as 256 because the constructor calls forCoreKeyboard; it is sent as the
    * RawDEVICE_SPEC.
    */
   private int deviceSpec;
   /**
    * Holds one bit per XKB minor event code that this request changes; selectForEventDetails ORs
    * bits in and nothing removes them.
    */
   private int affectWhich;
   /**
    * clearAll and selectAll start at zero and are only ever masked down, so each affected event is
    * governed by its detail masks rather than cleared or selected wholesale.
    */
   private int clearAll;
   private int selectAll;

   /**
    * Each affected/selected pair grows through addAll on every select call, so repeated calls
    * merge their parts instead of replacing them.
    */
   private final EnumSet<XkbStatePart> stateNotifyAffected = EnumSet.noneOf(XkbStatePart.class);
   private final EnumSet<XkbStatePart> stateNotifySelected = EnumSet.noneOf(XkbStatePart.class);
   private final EnumSet<XkbNameDetail> namesNotifyAffected = EnumSet.noneOf(XkbNameDetail.class);
   private final EnumSet<XkbNameDetail> namesNotifySelected = EnumSet.noneOf(XkbNameDetail.class);

   public XkbSelectEventsBuilder(XServerClient client) {
      super(client);
      forCoreKeyboard();
   }

   public XkbSelectEventsBuilder forCoreKeyboard() {
      // device spec of the core keyboard
      deviceSpec = 256;
      return this;
   }

   public XkbSelectEventsBuilder selectForStateNotify(EnumSet<XkbStatePart> affected, EnumSet<XkbStatePart> selected) {
      selectForEventDetails(XkbMinorEventCode.XkbStateNotify);
      stateNotifyAffected.addAll(affected);
      stateNotifySelected.addAll(selected);
      return this;
   }

   public XkbSelectEventsBuilder selectForNamesNotify(EnumSet<XkbNameDetail> affected, EnumSet<XkbNameDetail> selected) {
      selectForEventDetails(XkbMinorEventCode.XkbNamesNotify);
      namesNotifyAffected.addAll(affected);
      namesNotifySelected.addAll(selected);
      return this;
   }

   /**
    * Turns one event code into its bit with Enumerations.mask, then marks it affected and drops it
    * from both the clear-all and select-all sets.
    */
   private void selectForEventDetails(final XkbMinorEventCode eventType) {
      final int eventCodeMask = Enumerations.mask(new XkbMinorEventCode[]{eventType});
      affectWhich |= eventCodeMask;
      clearAll &= ~eventCodeMask;
      selectAll &= ~eventCodeMask;
   }

   /**
    * Every call takes a fresh sequence number from the client, so call build once per request;
    * send already does this for you.
    */
   public RawXkbSelectEventsRequest build() {
      return new RawXkbSelectEventsRequest(client.getClientIndex(),
              client.getNextSequenceNumber(),
              new RawDEVICE_SPEC(deviceSpec),
              new RawSETofEVENT_TYPE(affectWhich),
              new RawSETofEVENT_TYPE(clearAll),
              new RawSETofEVENT_TYPE(selectAll),
              new RawSETofMapPart((short) 0),
              new RawSETofMapPart((short) 0),
              new RawIntegerParam(affectWhich & ~Enumerations.mask(new XkbMinorEventCode[]{XkbMinorEventCode.XkbMapNotify}) & ~clearAll & ~selectAll),
              new RawSETofNKNDetails(0),
              new RawSETofNKNDetails(0),
              new RawSETofStatePart(Enumerations.mask(stateNotifyAffected)),
              new RawSETofStatePart(Enumerations.mask(stateNotifySelected)),
              new RawSETofControls(0),
              new RawSETofControls(0),
              new RawSETofNameDetail16(Enumerations.mask(namesNotifyAffected)),
              new RawSETofNameDetail16(Enumerations.mask(namesNotifySelected)),
              new RawSETofBellDetail(0),
              new RawSETofBellDetail(0),
              new RawSETofAXNDetail(0),
              new RawSETofAXNDetail(0));
   }

   public void send() {
      client.sendRequest(build());
   }
}
