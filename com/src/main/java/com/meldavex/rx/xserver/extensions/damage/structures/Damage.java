/*
 * Tracks damage on one drawable for one client. The drawable reports damaged boxes and regions,
 * which go into an accumulator chosen by the report level, and damage notify events are written
 * back to the owning client. The accumulator factory receives this object along with the level, so
 * the accumulator can reach its notify and geometry methods. addResource files the object in the
 * client's resource table and then registers it as both a window state listener and a damage
 * listener on the drawable. A destroyed window frees the resource by XID, and
 * DamageResourceDataType's delete step removes both listeners again.
 */
package com.meldavex.rx.xserver.extensions.damage.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.event.damage.RawDamageNotifyEvent;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.drawable.IDamageListener;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.NullWindowStateListener;
import com.meldavex.rx.xserver.extensions.damage.accumulator.DamageAccumulator;
import com.meldavex.rx.xserver.extensions.damage.accumulator.IDamageAccumulator;
import com.meldavex.rx.xserver.extensions.damage.accumulator.IDamageAccumulatorAccessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Damage extends NullWindowStateListener implements IHasXID, IResourceObject, IDamageAccumulatorAccessor, IDamageListener {
    /**
     * Client index and drawable XID are copied at construction so equals and hashCode can compare
     * these plain values while leaving out the client and drawable objects.
     */
    private final int clientIndex;
    @NotNull
    private final XID drawableID;
    @NotNull @OmitFromEqualsAndHashCode
    private final Client        client;
    @NotNull
    private final DamageID      xid;
    @NotNull @OmitFromEqualsAndHashCode
    private final Drawable      drawable;
    @NotNull
    private final DamageReportLevel level;
    @NotNull
    private final IDamageAccumulator accumulator;

    public Damage(@NotNull Client client, @NotNull DamageID xid, @NotNull Drawable drawable, @NotNull DamageReportLevel level) {
        super();
        this.clientIndex = client.getClientIndex();
        this.drawableID = drawable.getXID();
        this.client = client;
        this.xid = xid;
        this.drawable = drawable;
        this.level = level;
        // The factory is handed this object, so this line runs only after every other field is
        // assigned.
        this.accumulator = DamageAccumulator.factory(level, this);
    }

    @NotNull
    public DamageReportLevel getLevel() {
        return level;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Damage that = (Damage) o;
        // Equality needs a matching client index, level, accumulator, drawable XID and damage XID;
        // the client and drawable references themselves are never compared.
        return clientIndex == that.clientIndex
            && level == that.level
            && accumulator.equals(that.accumulator)
            && drawableID.equals(that.drawableID)
            && xid.equals(that.xid);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + clientIndex;
        result = 31 * result + drawableID.hashCode();
        result = 31 * result + xid.hashCode();
        result = 31 * result + level.hashCode();
        result = 31 * result + accumulator.hashCode();
        return result;
    }

    @Override
    public void sendDamageNotify(Box box, boolean more) {
        // The level value is the level's ordinal, with bit 0x80 added when more is true:
        // DeltaRectangles (ordinal 1) gives 0x81 with more and 0x01 without. The event carries the
        // damaged box first and the drawable's current extents second.
        RawDamageNotifyEvent notifyEvent = new RawDamageNotifyEvent(client.getClientIndex(),
                                                                    false,
                                                                    client.getSequence(),
                                                                    more
                                                                    ?   level.ordinal() | 0x80
                                                                    :   level.ordinal(),
                                                                    new RawDRAWABLE(drawable.getXID().value()),
                                                                    new RawDAMAGE(xid.value()),
                                                                    new RawTIMESTAMP(client.getXserver().getGlobals().getCurrentTime().getTimestamp()),
                                                                    new RawRECTANGLE(box),
                                                                    new RawRECTANGLE(getGeometry())
                                                                    );
        client.writeEvent(notifyEvent);
    }

    @Override
    public Box getGeometry() {
        return drawable.getDrawableExtents();
    }

    /**
     * A destroyed window frees this object's resource by XID instead of deregistering its
     * listeners directly.
     */
    @Override
    public void windowDestroyed() {
        freeResource();
    }

    @Override
    public void damageBox(Box box) {
        accumulator.addBox(box);
    }

    @Override
    public void damageRegion(Region region) {
        accumulator.addRegion(region);
    }

    /**
     * Without this call the object gets no damage: it adds a resource of the damage type under
     * this XID to the owning client, then registers with the drawable.
     */
    public void addResource() {
        IResourceType rtDamage = client.getXserver().getGlobals().getResourceTypeManager().rtDamage;
        client.addResource(new Resource(client, getXID(), rtDamage, this));
        registerDrawable();
    }

    @Override
    public XID getXID() {
        return xid;
    }

    /**
     * Both registrations are needed: the window state listener delivers windowDestroyed, and the
     * damage listener delivers damageBox and damageRegion.
     */
    private void registerDrawable() {
        drawable.registerWindowStateListener(this);
        drawable.registerDamageListener(this);
    }

    public void clearDamage() {
        accumulator.clear();
    }

    /**
     * Removes the two listeners in the reverse order of registerDrawable.
     */
    public void deregisterDrawable() {
        drawable.deregisterDamageListener(this);
        drawable.deregisterWindowStateListener(this);
    }

    public void freeResource() {
        ResourceUtil.freeResource(client.getXserver(), getXID());
    }

    /**
     * May return null, so callers must check before using the area.
     */
    @Nullable
    public Region getDamageArea() {
        return accumulator.getDamageArea();
    }

    public void subtractDamage(Region region) {
        accumulator.subtract(region);
    }
}
