package com.meldavex.rx.xserver.extensions.MIT_SHM;

import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.jni.rxnative.RxNative;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.MIT_SHM.structures.ShmDesc;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * MIT SHaRed Memory Extension and Shared pixmaps
 */
public class MIT_SHMExtension extends Extension {
    public static final int MAJOR = 1;
    public static final int MINOR = 1;
    /**
     * Compared with the request's readOnly field; a value equal to this one asks for write access
     * (see findShmDesc).
     */
    public static final int SHM_RDONLY = 0;

    /**
     * Shared across all clients, so a second attach to the same shmid reuses its descriptor
     * instead of adding another.
     */
    @NotNull
    private final List<ShmDesc> shmList = new LinkedList<>();           // list of shm segments

    public MIT_SHMExtension(@NotNull IExtensionMap extMap) {
        super(ExtensionDefinition.MITSharedMemory.getOpCode(), extMap, true);
    }

    /**
     * Equality includes the current segment list, so it and hashCode change as segments are
     * attached.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MIT_SHMExtension that = (MIT_SHMExtension) o;
        return shmList.equals(that.shmList);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + shmList.hashCode();
        return result;
    }

    /**
     * reset the mit_shm extension by clearing the list of shm segments
     */
    @Override
    public void reset() {
        // Empties the list in place; the final list object itself is kept.
        while (!shmList.isEmpty())
            shmList.remove(0);
    }

    /**
     * Looks up the MIT-SHM extension instance of the server
     *
     * @param server the server to find the extension on
     * @return MIT_SHMExtension instance
     */
    @NotNull
    public static MIT_SHMExtension findMitShm(@NotNull XServer server) {
        // The cast assumes the MIT-SHM name is registered with this class.
        MIT_SHMExtension ext = (MIT_SHMExtension) server.getExtensionManager()
                                                .findExtension(ExtensionDefinition.MITSharedMemory.name);

        return ext;
    }

    /**
     * shared memory is only used without session persistence
     * and when the native layer supports it
     *
     * @param server the xserver instance
     * @return true if shared memory should be used
     */
    public static boolean shmAvailable(XServer server){
        return server.getSettings().getSessionPersistence().equals(SessionPersistenceType.NONE)
                && RxNative.isSHMAvailable();
    }

    /**
     * Look up the shm segment resource of the client with the given XID
     *
     * @return ShmDesc on the item
     * @throws ErrorException if no shm segment exists for the id
     */
    @Nullable
    public static ShmDesc verifySHMSeg(@NotNull Client client, @NotNull XID id) throws ErrorException {
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        // The lookup is limited to this client and the shm segment type, so an XID of another type
        // gives BadShmSeg.
        ShmDesc shmDesc = (ShmDesc) client.lookupIDByType(id, rtm.rtShmSegType);

        if (shmDesc == null)
            throw new ErrorException("bad shm segment", ErrorCode.BadShmSegCode, id.value());

        return shmDesc;
    }

    /**
     * Verify a shm segment and an offset into it
     *
     * @param client client trying to verify the id
     * @param id xid of the shm segment
     * @param offset offset into the segment
     * @param needWrite need write permission on the shared segment
     * @return ShmDesc on the item
     * @throws ErrorException if the segment, the offset or the access is not valid
     */
    @Nullable
    public static ShmDesc verifySHMPtr(@NotNull Client client, @NotNull XID id, int offset, boolean needWrite)
            throws ErrorException {
        ShmDesc shmDesc = verifySHMSeg(client, id);

        assert shmDesc != null;

        // The offset must be 4-byte aligned (low two bits clear) and not past the segment end. For
        // example, 6 fails, and 8 in a 16-byte segment passes; offset equal to size is accepted.
        if ((((offset & 3) != 0) || offset < 0 || offset > shmDesc.getSize()))
            throw new ErrorException("bad offset", ErrorCode.BadValue, offset);

        if ((needWrite && !shmDesc.isWritable()))
            throw new ErrorException("segment is read only", ErrorCode.BadAccess);

        return shmDesc;
    }

    //Verify that the segment holds len bytes from offset
    public static void verifySHMSize(@NotNull ShmDesc shmDesc, long offset, long len)
            throws ErrorException {
        // The sum is done in long, so int inputs can't wrap. For example, offset 8 and len 16 need
        // a segment of at least 24 bytes.
        if (offset + len > shmDesc.getSize())
            throw new ErrorException("shared memory segment too small", ErrorCode.BadAccess);
    }

    // shared pixmaps are not supported
    public static boolean getSharedPixmaps(){
        return false;
    }

    ///////////////
    // ShmList //
    ///////////////

    public void add(ShmDesc shmDesc) {
        // Attach adds only newly created descriptors, keeping one entry per shmid.
        shmList.add(shmDesc);
    }

    public void remove(ShmDesc shmDesc) {
        shmList.remove(shmDesc);
    }

    /**
     * Returns the listed descriptor for shmid, or null if none. Only the first match is checked,
     * and it throws BadAccess when that match isn't writable but write access is asked.
     */
    public ShmDesc findShmDesc(int id, int readOnly) throws ErrorException {
        ShmDesc desc = null;

        for (ShmDesc shmDesc : shmList) {
            if (shmDesc.getShmid() == id) {
                //a writable attach of a read-only segment is refused
                if (readOnly != SHM_RDONLY || shmDesc.isWritable()) {
                    desc = shmDesc;
                    break;
                } else throw new ErrorException("memory is readonly", ErrorCode.BadAccess, id);
            }
        }

        return desc;
    }
}
