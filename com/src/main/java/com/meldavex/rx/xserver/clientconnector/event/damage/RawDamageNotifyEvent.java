/*
 * Models the DamageNotify event of the X Damage extension. The level rides in the detail byte; the
 * body carries the drawable, the damage object, a timestamp, the damaged area and the drawable's
 * geometry. There is no padding annotation because these fields fill the 32 bytes themselves: 4
 * header bytes, three 4-byte values and two 8-byte rectangles. getDetail returns the level, and
 * the debug hooks print it before the sequence number, then the body fields in wire order.
 */
package com.meldavex.rx.xserver.clientconnector.event.damage;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.DamageNotify)
public class RawDamageNotifyEvent extends RawEventWithSequence {
    /**
     * Printed as a plain decimal rather than an enum name, and getDetail returns it unchanged.
     */
    @DETAIL
    public final int level;

    public final RawDRAWABLE drawable;

    public final RawDAMAGE damage;

    public final RawTIMESTAMP timestamp;

    public final RawRECTANGLE area;

    public final RawRECTANGLE geometry;

    public RawDamageNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int level, RawDRAWABLE drawable, RawDAMAGE damage, RawTIMESTAMP timestamp, RawRECTANGLE area, RawRECTANGLE geometry) {
        super(clientIndex, EventCode.DamageNotify, sendEvent, sequenceNumber);
        this.level = level;
        this.drawable = drawable;
        this.damage = damage;
        this.timestamp = timestamp;
        this.area = area;
        this.geometry = geometry;
    }

    @Override
    public int getDetail() {
        return level;
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("level", level);
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        drawable.debugString(t, "drawable");
        // Unlike the other fields, the damage value is printed with no label passed in, so its own
        // debugString decides how it appears.
        damage.debugString(t);
        timestamp.debugString(t, "timestamp");
        area.debugString(t, "area");
        geometry.debugString(t, "geometry");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawDamageNotifyEvent that = (RawDamageNotifyEvent) o;

        // Every reference field goes through Objects.equals, so null fields compare equal to null
        // here and hash as 0 below.
        return level == that.level
                && Objects.equals(drawable, that.drawable)
                && Objects.equals(damage, that.damage)
                && Objects.equals(timestamp, that.timestamp)
                && Objects.equals(area, that.area)
                && Objects.equals(geometry, that.geometry);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + level;
        result = 31 * result + Objects.hashCode(drawable);
        result = 31 * result + Objects.hashCode(damage);
        result = 31 * result + Objects.hashCode(timestamp);
        result = 31 * result + Objects.hashCode(area);
        result = 31 * result + Objects.hashCode(geometry);
        return result;
    }
}
