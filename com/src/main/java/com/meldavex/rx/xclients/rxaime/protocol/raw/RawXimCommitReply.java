/*
 * Represents a commit message whose flag word chooses which optional parts follow the IDs. Bit 2
 * adds a keysym and bit 1 adds a byte string. read, write and debug all test the same two bits, so
 * the body layout depends on them. write sizes the body from the flags and the string length
 * before emitting fields in the same order read consumes them.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimCommitReply implements IXimReply{

    private final int inputMethodID;
    private final int inputContextID;
    private final int flag;

    private final int keysym;
    /**
     * Null when the object was read without flag bit 1.
     */
    private final byte[] bytes;

    public RawXimCommitReply(int inputMethodID,int inputContextID,int flag,int keysym,byte[] bytes){

        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
        this.flag = flag;
        this.keysym = keysym;
        this.bytes = bytes;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_COMMIT;
    }

    @Override
    public void debug(ProtocolDebugBuilder pdb) {

        pdb.decimal("input-method-ID",this.inputMethodID);
        pdb.decimal("input-context-ID",this.inputContextID);
        // Bit 0 is only reported here; it changes no layout.
        pdb.tboolean("synchronous",(this.flag & 1) != 0);
        pdb.tboolean("XLookupChars",(this.flag & (1 << 1)) != 0);
        pdb.tboolean("XLookupKeySym",(this.flag & (1 << 2)) != 0);

        // Keysym and string are printed only when their bits are set, so a null bytes array is
        // never touched here.
        if((flag & (1<<2)) != 0){
            pdb.hexInt("keysym",this.keysym);
        }
        if((flag & (1<<1)) != 0){
            pdb.decimal("byte length",this.bytes.length);
            pdb.array("committed string",this.bytes);
        }
    }

    public static RawXimCommitReply read(XByteBuffer b) {

        int inputMethodID= b.getCARD16();
        int inputContextID= b.getCARD16();
        int flag = b.getCARD16();

        int keysym = 0;
        byte[] ba = null;

        // With bit 2 set, 2 padding bytes come before the 4-byte keysym. Without it, keysym stays
        // 0.
        if((flag & (1<<2)) != 0){
            b.skipPAD8(2);
            keysym = b.getCARD32asInt();
        }

        // With bit 1 set, a CARD16 length precedes the string, and the padding skip is based on
        // that length. Without the bit, ba stays null.
        if((flag & (1<<1)) != 0){
            int byteLength = b.getCARD16();
            ba  = new byte[byteLength];
            b.get(ba);
            b.skipPad(byteLength,4);
        }

        return new RawXimCommitReply(inputMethodID,inputContextID,flag,keysym,ba);
    }

    /**
     * Requires bytes to be non-null whenever flag bit 1 is set, because its length is taken
     * unconditionally in that case.
     */
    public void write(XByteBuffer b){

        b.putCARD8((short)this.getOpCode().ordinal());
        b.putCARD8((short)0);

        // In 4-byte units, rounded up: three CARD16 fields, the padded keysym when bit 2 is set,
        // and the CARD16 length plus the string when bit 1 is set. A 5-byte string alone gives
        // 2 + 2 = 4.
        boolean hasKeysym = (this.flag & (1 << 2)) != 0;
        boolean hasChars = (this.flag & (1 << 1)) != 0;
        // The size ignores padding. With both bits set and a 3-byte string: 6 + 6 + 5 = 17 bytes,
        // so the length is (17 + 3) >> 2 = 5.
        int byteCount = 6 + (hasKeysym ? 6 : 0) + (hasChars ? 2 + this.bytes.length : 0);
        int length = (byteCount + 3) >> 2;

        b.putCARD16(length); //length
        b.putCARD16(this.inputMethodID);
        b.putCARD16(this.inputContextID);
        b.putCARD16(this.flag);
        // The zero CARD16 mirrors the 2 padding bytes read skips before the keysym.
        if(hasKeysym){
            b.putCARD16(0);
            b.putCARD32(this.keysym);
        }
        if(hasChars){
            b.putCARD16(this.bytes.length);
            b.put(this.bytes);
        }
        // Receives the unpadded byte count, so padding follows only the last field written.
        b.putPad(byteCount,4);
    }
}
