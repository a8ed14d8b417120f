/*
 * Handles Detach by looking up the client's segment by XID, failing with BadShmSeg when none
 * exists. It then detaches the segment's native address and frees the XID as a client resource.
 */
package com.meldavex.rx.xserver.extensions.MIT_SHM.request;

import com.meldavex.rx.jni.rxnative.RxNative;
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMDetachRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.MIT_SHM.MIT_SHMExtension;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.structures.ShmDesc;

import org.jetbrains.annotations.NotNull;

/**
 * This request is the reverse of MIT_SHMAttachRequest.
 */
public class MIT_SHMDetachRequest extends ExtensionRequest<MITSharedMemoryOpCode, RawMIT_SHMDetachRequest> {
    public MIT_SHMDetachRequest(Client client, @NotNull RawMIT_SHMDetachRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        XID shmSegID = new XID(raw.shmSeg.xid);
        // verifySHMSeg throws instead of returning null, so an unknown XID makes no native or
        // resource change.
        ShmDesc shmDesc = MIT_SHMExtension.verifySHMSeg(client, shmSegID);
        if (shmDesc != null)
            RxNative.shmDetach(shmDesc.getAddr());

        client.freeResource(shmSegID);
    }
}
