/*
 * Accepts a packet only when it passes all three tests: the header-hiding rule, the
 * pseudo-packet-hiding rule and the per-client, per-instance visibility table.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.replay.aversion3.model.packetmodel.BasePacketModel;

public class ClientPacketFilter implements Filter<BasePacketModel> {

    private final boolean hideHeaders;
    private final boolean hidePseudo;
    private final boolean[][] showClients;


    public ClientPacketFilter(boolean hideHeaders, boolean hidePseudo, boolean[][] showClients ) {
        this.hideHeaders = hideHeaders;
        this.hidePseudo = hidePseudo;
        this.showClients = showClients;
    }



    @Override
    public boolean accept( BasePacketModel value ) {
        // showClients is indexed [clientIndex][clientInstance] and must cover every index a packet
        // can report, or accept throws ArrayIndexOutOfBoundsException.
        return (!hideHeaders || !value.isInHeader()) &&
                !(hidePseudo && value.isPseudo()) &&
                showClients[value.getClientIndex()][value.getClientInstance()];
    }
}
