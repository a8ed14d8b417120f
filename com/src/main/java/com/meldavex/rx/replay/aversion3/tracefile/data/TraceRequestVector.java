package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xprotocol.factory.request.IRequestVector;
import com.meldavex.rx.xprotocol.factory.request.ITranslatingRequestVector;
import com.meldavex.rx.xprotocol.factory.request.XRequestVectorUtil;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

/**
 * Request vector for Trace files, providing request factories for core and extension requests.
 */
public class TraceRequestVector implements ITranslatingRequestVector {

    /**
     * Both fields store the caller's objects directly. The delegate below reads them through its
     * getters.
     */
    private final IExtensionMap extensionMap;
    private final IRequestVector[] extensionVectors;

    /**
     * Constructor.
     * @param extensionMap The extension map describing the extensions of the trace file.
     * @param extensionVectors An array of extension request vectors.
     */
    public TraceRequestVector(IExtensionMap extensionMap, IRequestVector[] extensionVectors) {
        this.extensionMap = extensionMap;
        this.extensionVectors = extensionVectors;
    }

    /**
     * Get a request factory for the given opcode.
     * @param opcode the major opcode of the request
     * @param detail the detail byte of the request
     */
    @Override
    public IRequestFactory getFactory(OpCode opcode, byte detail) {
        return util.getFactory(opcode, detail);
    }

    /**
     * Get a request factory for the given opcode number.
     * @param opcodeNum the major opcode number of the request
     * @param detail the detail byte of the request
     */
    @Override
    public IRequestFactory getFactory(int opcodeNum, byte detail) {
        return util.getFactory(opcodeNum, detail);
    }

    /**
     * Extension lookup goes through the delegate, which reads the extension map given to the
     * constructor.
     */
    @Override
    public boolean isExtensionDefined(String name) {
        return util.isExtensionDefined(name);
    }

    /**
     * The delegate Object which performs the calculations of the IRequestVector interface.
     */
    private final XRequestVectorUtil util = new XRequestVectorUtil() {
        @Override
        protected IRequestVector[] getExtensionVectors() {
            return TraceRequestVector.this.extensionVectors;
        }
        @Override
        protected IExtensionMap getExtensionMap() {
            return TraceRequestVector.this.extensionMap;
        }
    };
}
