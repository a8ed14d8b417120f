/*
 * Handles a client's MIT shared memory Attach request. It checks the new segment XID and the
 * readOnly flag, then reuses or creates a ShmDesc for the system shmid. It attaches the segment
 * natively and records its address, size and owning client index. New descriptors join the
 * extension's segment list, and the descriptor is then registered as a client resource, which
 * Detach later frees.
 */
package com.meldavex.rx.xserver.extensions.MIT_SHM.request;

import com.meldavex.rx.jni.rxnative.RxNative;
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMAttachRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.MIT_SHM.MIT_SHMExtension;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.structures.ShmDesc;

import org.jetbrains.annotations.NotNull;

public class MIT_SHMAttachRequest extends ExtensionRequest<MITSharedMemoryOpCode, RawMIT_SHMAttachRequest> {
    private final int shmSegValue;
    private final int shmid;
    private final int readOnly;

    public MIT_SHMAttachRequest(Client client, @NotNull RawMIT_SHMAttachRequest r) {
        super(client, r);
        shmSegValue = r.shmSeg.xid;
        shmid = r.shmid;
        readOnly = r.readOnly;
    }

    @Override
    public void runRequest() throws ErrorException {
        assertLegalNewResource(shmSegValue);
        verifyEnum(XBoolean.class, readOnly, "readOnly must be 0 or 1");

        // BadAccess is raised only when shared memory is unavailable and the client is also not
        // allowed shm attaches; either one alone lets the attach go on.
        if (!MIT_SHMExtension.shmAvailable(client.getXserver())
                && !client.isShmAttachAllowed())
            throw new ErrorException("bad access", ErrorCode.BadAccess, shmSegValue);

        MIT_SHMExtension ext = MIT_SHMExtension.findMitShm(client.getXserver());
        boolean isNew = false;
        ShmDesc shmDesc;

        ////////////////////////////////////////
        // try to attach to the shared memory //
        ////////////////////////////////////////

        //If not found in the segment list, make new desc
        if ((shmDesc = ext.findShmDesc(shmid, readOnly)) == null) {
            // No listed descriptor has this shmid, so a new one is built under the requested XID;
            // isNew defers adding it to the list until the attach succeeds.
            shmDesc = new ShmDesc(shmSegValue, shmid, readOnly == MIT_SHMExtension.SHM_RDONLY);
            isNew = true;
        }

        int shmFlg = readOnly != MIT_SHMExtension.SHM_RDONLY ? MIT_SHMExtension.SHM_RDONLY : 0;
        long addr = RxNative.shmAttach(shmid, shmFlg);
        long size;

        // A segment that attached but reports a non-positive size is detached again before
        // failing, so no native mapping is left behind.
        if (addr == -1 || (size = RxNative.shmCtrl(shmid)) <= 0) {
            if (addr != -1) RxNative.shmDetach(addr);
            throw new ErrorException("shared memory attach failed", ErrorCode.BadAccess);
        }

        shmDesc.setAddr(addr);
        shmDesc.setSize(size);
        shmDesc.setClientId(client.getClientIndex());

        // A reused descriptor is already in the list, so adding only new ones keeps it free of
        // duplicates.
        if (isNew)
            ext.add(shmDesc);

        // Registration comes after address, size and owner are set, so a failed attach registers
        // nothing.
        shmDesc.addResource(client);
    }
}
