/*
 * Decodes _MOTIF_DRAG_ATOMS byte data into a header and a list of atom and timestamp pairs for
 * protocol debug output. MotifDragHeader picks the byte order from the first byte and reads the
 * header. Each element is then two CARD32 values read in sequence from the same buffer. Parse
 * failures are logged rather than thrown.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MotifDragAtoms implements IPropertyTypeDebugger {


    public MotifDragAtoms(byte[] data) {

        MotifDragHeader tempHeader = null;
        MotifDragAtom[] tempAtoms = NO_DATA;


        // Catches any exception, such as an unknown byte-order byte or data shorter than the
        // header claims. The finally block then assigns both final fields: the header falls back
        // to all zeros if none was read, and atoms keeps the last array assigned.
        try {
            XByteBuffer buffer = MotifDragHeader.buildBuffer(data);
            tempHeader = MotifDragHeader.build(buffer);
            tempAtoms = new MotifDragAtom[ tempHeader.nElements ];
            for (int i = 0; i < tempHeader.nElements; i++) {
                tempAtoms[i] = new MotifDragAtom( buffer.getCARD32asInt(), buffer.getCARD32asInt() );
            }
        } catch (Exception e) {
            LOGGER.warn("Invalid _MOTIF_DRAG_ATOMS data", e);
        }  finally {
            header = tempHeader != null ? tempHeader : new MotifDragHeader( 0, 0, 0, 0);
            atoms = tempAtoms;
        }

    }

    @Override
    public void debug(ProtocolDebugBuilder builder, String label) {
        header.debug(builder, "N atoms" );

        builder.iteration( "atoms", "atom", atoms, new IArrayElementDebug() {
            @Override public void debugElement(int i, Object ele ) {
                MotifDragAtom atom = (MotifDragAtom) ele;
                // Turns the atom id into its name through the debug context's atom factory.
                builder.atom( "atom "+i, builder.getContext().atomFactory.getAtom(atom.atom), atom.atom);
                builder.decimal("timestamp", atom.timestamp);
            }
        } );
    }

    private final MotifDragHeader header;
    private final MotifDragAtom[] atoms;

    public static final Logger LOGGER = LogManager.getLogger();

    private static final MotifDragAtom[] NO_DATA = new MotifDragAtom[0];

    public static class MotifDragAtom {
        public MotifDragAtom(int atom, int timestamp) {
            this.atom = atom;
            this.timestamp = timestamp;
        }

        public final int atom;
        public final int timestamp;
    }

}
