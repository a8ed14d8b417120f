package com.meldavex.rx.xscope;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientGoneRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CreateClientRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.FlushClientOutputRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientGoneRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateClientRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawFlushClientOutputRequest;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.trace.EnvironmentValueType;
import com.meldavex.rx.xserver.trace.TraceEnvironmentValue;
import com.meldavex.rx.xserver.trace.TraceFileWriter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts a raw XScope data file into a trace file.
 */
public class RawFileReader
{
    private static final Logger logger = LogManager.getLogger();

    /** Empty host address for the created clients, shared */
    private static final byte[] NULL_ADDRESS = new byte[0];

    /**
     * Also used by RawClientReader so the per-block log lines line up.
     */
    public static final String TRACE_INDENT = "    ";

    /**
     * Raw XScope capture
     */
    private final File rawFile;

    /**
     * Resulting agnostic trace file.
     */
    private final File traceFile;

    /**
     * Atom factory filled from the atom definitions of the raw file.
     */
    private final IAtomFactory atomFactory;

    /**
     * Writer for agnostic trace file.
     */
    private TraceFileWriter traceFileWriter;

    /**
     * Relative timing data from XScope raw file is passed on to TraceFileWriter
     * through this supplier.
     */
    private TraceWriterXScopeTimingSupplier timingSupplier;

    /**
     * Input stream for raw XScope data file.
     */
    private DataInputStream inputStream;

    /**
     * Program name from XScope file.
     */
    private String vendor;

    /**
     * Program version from XScope file.
     */
    private int vendorRelease;

    /**
     * Per-client request and response processor suite used while building trace file out of this raw file.
     */
    private final Map<Integer, RawClientReader> clientReaders;

    /**
     * Construct a reader of XScope raw file.
     *
     * @param rawFile       Input raw XScope trace.
     * @param traceFile     Output agnostic trace.
     */
    public RawFileReader(File rawFile, File traceFile)
    {
        this.rawFile = rawFile;
        this.traceFile = traceFile;

        clientReaders = new HashMap<>();

        // Starts empty, so it holds exactly the atoms read from the raw file.
        atomFactory = BareAtomFactory.create();
    }

    /**
     * Convert the raw XScope file to a trace file.
     * <p>
     * The raw file holds, in this order:
     *   - the file version, the current time and the relative start time
     *   - the program name (vendor) and its release number
     *   - the atom definitions, closed by an end-of-atoms block
     *   - blocks for new clients, client and server data, output flushes and gone clients
     */
    public void process()
    {
        long blockByteOffset = 0;

        // 1:  Open raw file, read version number

        try
        {
            inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(rawFile)));
            int version = inputStream.readInt();
            // Only version 3 files are accepted. Any other version aborts before anything else is
            // read.
            if (version != 3)
            {
                logger.warn("outdated raw file version {}", version);
                throw new RuntimeException("outdated raw file version");
            }

            // 2:  Read both current time and relative start time.

            long currentTimeInMillis = inputStream.readLong();
            long relativeStartTime = inputStream.readLong();

            // 3:  Create the timing supplier from those times.

            timingSupplier = new TraceWriterXScopeTimingSupplier(currentTimeInMillis, relativeStartTime);
            // The header is the version int plus two longs, 20 bytes.
            blockByteOffset += 4 + 8 + 8;

            // 4:  Read the program name and release number

            blockByteOffset = readVendorAndVersion(blockByteOffset);

            // 5:  Read the Atom definitions

            blockByteOffset = readAtoms(blockByteOffset);
        }
        catch (FileNotFoundException e)
        {
            logger.warn("Exception occurred trying to open the raw file", e);
            throw new RuntimeException(e);
        }
        catch (IOException e)
        {
            logger.warn("Exception occurred trying to read to the raw file", e);
            throw new RuntimeException(e);
        }

        // 6:  Create the trace file.  If the trace file cannot be created, this phase is aborted.

        if (!createTraceFileWriter()) return;

        // 7:  Process all of the blocks that are communicating the data from the client.

        processBlocks(blockByteOffset);

        // 8:  Close the trace file

        traceFileWriter.close();

        try
        {
            inputStream.close();
        }
        catch (IOException ignore)
        {
            // Quietly ignored
        }
    }

    /**
     * Read the atom definition blocks up to the end-of-atoms block and add each atom to the atom factory.
     * <p>
     * The atom keys must run consecutively from 1.
     *
     * @param blockByteOffset   Initial block byte offset.
     * @return                  Block byte offset after the end-of-atoms block.
     * @throws IOException      File exception.
     */
    private long readAtoms(long blockByteOffset) throws IOException
    {
        // Incremented before each block is read, so the first AtomDefinition must carry key 1, the
        // next key 2, and so on.
        int expectedAtomKey = 0;
        for (;;)
        {
            expectedAtomKey++;

            int blockTypeVal = inputStream.readInt();
            // Block types are stored as BlockType ordinals, so reordering that enum changes how
            // every file is read.
            if (blockTypeVal == RawFileWriter.BlockType.AtomDefinition.ordinal())
            {
                int atomKey = inputStream.readInt();
                int atomNameLength = inputStream.readInt();
                int atomNamePad = XByteBuffer.pad(atomNameLength);

                byte[] bytes = new byte[atomNameLength];
                inputStream.read(bytes);
                String atomName = new String(bytes);

                logger.debug("Atom at 0x{}, key={}, name length={}, pad={}, name={}",
                    Long.toHexString(blockByteOffset),
                    atomKey,
                    atomNameLength,
                    atomNamePad,
                    atomName);

                if (atomKey != expectedAtomKey)
                {
                    throw new RuntimeException("expected AtomDefinition for key=" + expectedAtomKey + ", found key=" + atomKey);
                }
                atomFactory.createAtom(atomName);

                // Type, key and length take 12 bytes, so a 7-byte name with 1 pad byte makes a
                // 20-byte block.
                blockByteOffset += 12 + atomNameLength + atomNamePad;

                // The pad must be consumed so the next readInt lands on the next block type.
                discardInputPadBytes(atomNamePad);
                continue;
            }
            if (blockTypeVal == RawFileWriter.BlockType.EndOfAtomDefinitions.ordinal())
            {
                logger.debug("End of atoms at 0x{}, length=4", Long.toHexString(blockByteOffset));
                // The end block is only its 4-byte type.
                blockByteOffset += 4;
            }
            else
            {
                throw new RuntimeException("expected EndOfAtomDefinitions block, found type " + blockTypeVal);
            }
            break;
        }

        return blockByteOffset;
    }

    /**
     * Used to skip trailing pad bytes.
     *
     * @param padBytes          Pad bytes to discard.
     * @throws IOException      Issues.
     */
    private void discardInputPadBytes(int padBytes) throws IOException
    {
        while (padBytes-- > 0)
        {
            inputStream.readByte();
        }
    }

    /**
     * Read the program name length, the program name and the program release number.
     *
     * @param blockByteOffset   Block byte offset.
     * @return                  Block byte offset after reading program information.
     * @throws IOException      Various exceptions.
     */
    private long readVendorAndVersion(long blockByteOffset) throws IOException
    {
        int vendorLength = inputStream.readInt();
        byte[] bytes = new byte[vendorLength];
        int vendorPad = XByteBuffer.pad(vendorLength);
        inputStream.read(bytes);
        vendor = new String(bytes);
        // RawFileWriter pads the name before it writes the release number.
        discardInputPadBytes(vendorPad);
        vendorRelease = inputStream.readInt();

        logger.debug("Vendor at 0x{}, name length={}, padding={}, name={}, release=0x{}",
            Long.toHexString(blockByteOffset),
            vendorLength,
            vendorPad,
            vendor,
            Integer.toHexString(vendorRelease));

        // 8 covers the length int and the release int. For example, an 11-byte name with 1 pad
        // byte advances the offset by 20.
        blockByteOffset += 8 + vendorLength + vendorPad;

        return blockByteOffset;
    }

    /**
     * Process all of the raw block data from the input stream.
     * <p>
     * This stops at end of file or at the first block that cannot be handled.
     *
     * @param blockByteOffset   Block byte offset for start of block data.
     */
    private void processBlocks(long blockByteOffset)
    {
        boolean done = false;
        int blockNumber = 0;

        try
        {
            while (!done)
            {
                try
                {
                    blockNumber++;

                    // Each data block has a 20-byte header: type 4, data length 4, relative time
                    // 8, connection index 4.
                    int blockTypeVal = inputStream.readInt();
                    int dataLength = inputStream.readInt();
                    int blockPad = XByteBuffer.pad(dataLength);

                    long relativeTime = inputStream.readLong();
                    int connectionIndex = inputStream.readInt();
                    // For example, 10 data bytes with 2 pad bytes make a 32-byte block.
                    int blockLength = 20 + dataLength + blockPad;

                    // Set before the block is handled, so whatever this block writes to the trace
                    // carries its time.
                    timingSupplier.setRelativeProtocolTime(relativeTime);

                    RawFileWriter.BlockType blockType = Enumerations.verifyEnum(RawFileWriter.BlockType.class, blockTypeVal);

                    if (blockType == null)
                    {
                        // An unknown type ends processing. Its data is not read, so nothing after
                        // it could be parsed.
                        done = true;

                        logger.warn("unknown block type value encountered: {}", blockTypeVal);
                    }
                    else
                    {
                        logger.trace("{}Block {} at offset 0x{}, type={} ({}), data length={} (pad={}), connIndex={}, length={}",
                            TRACE_INDENT,
                            blockNumber,
                            Long.toHexString(blockByteOffset),
                            blockTypeVal,
                            blockType,
                            dataLength,
                            blockPad,
                            connectionIndex,
                            blockLength);

                        switch (blockType)
                        {
                        case NewClient:
                            {
                                // A second NewClient for the same index replaces that client's
                                // reader.
                                clientReaders.put(connectionIndex, new RawClientReader(connectionIndex, traceFileWriter));
                                traceFileWriter.write
                                (
                                    new CreateClientRequestEnvelope
                                    (
                                        new RawCreateClientRequest
                                        (
                                            connectionIndex,
                                            new RawHOST(0, 0, NULL_ADDRESS)
                                        )
                                    )
                                );
                                break;
                            }

                        case ClientData:
                        case ServerData:
                            {
                                // Hand the data to the reader of this client

                                RawClientReader clientReader = clientReaders.get(connectionIndex);
                                if (clientReader == null)
                                {
                                    // Data for a client with no NewClient block ends processing.
                                    done = true;

                                    logger.warn("unknown connection index encountered: {}", connectionIndex);
                                }
                                else
                                {
                                    byte[] rawData = new byte[dataLength];
                                    int readLength = inputStream.read(rawData);
                                    if (readLength != rawData.length)
                                    {
                                        done = true;

                                        logger.warn("could not read full block of length {}, only got {}", rawData.length, readLength);
                                    }
                                    else
                                    {
                                        // Adding 20 skips the block header, so the reader's
                                        // offsets point at protocol bytes.
                                        clientReader.handleRawData(blockType, rawData, blockNumber, blockByteOffset + 20);
                                    }
                                }
                                break;
                            }

                        case FlushOutput:
                            {
                                RawClientReader clientReader = clientReaders.get(connectionIndex);
                                if (clientReader == null)
                                {
                                    done = true;

                                    logger.warn("unknown connection index encountered: {}", connectionIndex);
                                }
                                else
                                {
                                    traceFileWriter.write
                                    (
                                        new FlushClientOutputRequestEnvelope
                                        (
                                            new RawFlushClientOutputRequest(connectionIndex, clientReader.getLastSequenceNumberSeen())
                                        )
                                    );
                                }
                                break;
                            }

                        case ClientGone:
                            {
                                traceFileWriter.write(new ClientGoneRequestEnvelope(new RawClientGoneRequest(connectionIndex)));

                                // Removed so a later NewClient can reuse the index with a fresh
                                // reader.
                                RawClientReader clientReader = clientReaders.remove(connectionIndex);
                                if (clientReader != null) clientReader.close();
                                break;
                            }

                        default:
                            {
                                throw new IllegalStateException("Unexpected block type: " + blockType);
                            }
                        }
                    }

                    blockByteOffset += blockLength;

                    // The data pad comes after the data, so it is skipped only once the data has
                    // been read.
                    discardInputPadBytes(blockPad);
                }
                catch (EOFException e)
                {
                    // An end of file during any read, mid-block included, ends processing without
                    // a warning.
                    done = true;
                }
                catch (IOException ioException)
                {
                    done = true;
                    logger.warn("Exception occurred trying to process the raw file at block number " + blockNumber, ioException);
                }
            }
        }
        finally
        {
            // Runs even when a client reader throws, so every remaining reader's buffers are
            // cleared.
            for (RawClientReader reader : clientReaders.values())
            {
                reader.close();
            }
            clientReaders.clear();
        }
    }

    /**
     * Create the trace file writer.
     *
     * @return          True if the file has been created.
     */
    private boolean createTraceFileWriter()
    {
        try
        {
            List<TraceEnvironmentValue> environmentValues = new LinkedList<>();
            environmentValues.add(new TraceEnvironmentValue(EnvironmentValueType.ProgramName, vendor));
            environmentValues.add(new TraceEnvironmentValue(EnvironmentValueType.ProgramVersion, "" + vendorRelease));
            // True only when the vendor string matches exactly and the release is 100 or more.
            boolean isRXA = vendor.equals("Meldavex Corporation") && vendorRelease >= 100;

            traceFileWriter = TraceFileWriter.create
            (
                traceFile,
                atomFactory,
                new LinkedList<>(),
                "",
                "",
                "",
                timingSupplier,
                environmentValues,
                isRXA
            );
            return true;
        }
        catch (IOException e)
        {
            logger.warn("could not create trace file:", e);
            return false;
        }
    }

    public static void main(String[] args)
    {
        // Expects the raw input file first and the trace output file second.
        File rawFile = new File(args[0]);
        File traceFile = new File(args[1]);

        RawFileReader reader = new RawFileReader(rawFile, traceFile);
        reader.process();
    }
}
