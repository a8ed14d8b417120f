/*
 * Converts the reply to the XKEYBOARD GetNames request between three forms: the raw X11 byte
 * layout (readBody, writeBody, getSize), the compressed stream (decode, encode), and the
 * RawXkbGetNamesReply object that holds an XKBNames. The factory registers the reply under its
 * major and minor opcode and sends each call to the matching static method. Every section after
 * the fixed header is present only when its bit is set in the names.which mask, and the same bits
 * gate reading, writing, sizing and encoding. Array lengths come from header counts or from bit
 * counts of masks. So the header fields must be read before the lists, and the lists must be
 * handled in one shared order.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGroup;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNameDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawV_MOD_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAlias;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyName;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBNames;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetNamesReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * EXT:XkbGetNames
 */
public final class XkbGetNamesReplyEnvelope extends XReplyEnvelope<RawXkbGetNamesReply> 
{
	//--------------------------------------------------------------------------
	//  XkbGetNames
	//--------------------------------------------------------------------------
	public static final IReplyFactory<RawXkbGetNamesReply> factory = new IReplyFactory<RawXkbGetNamesReply>()
	{
		// The factory holds no state. It reports the opcode pair that selects this reply and
		// forwards each creation, raw read and compressed decode to the static methods of this
		// class.
		@Override
		public OpCode getMajorOpCode() { return OpCode.X_KEYBOARD; }
		@Override
		public Enum getMinorOpCode() { return XKeyboardOpCode.XkbGetNames; }
		
		// Wraps an already built raw reply. The index is passed on as the envelope's sender index.
		@Override
		public XkbGetNamesReplyEnvelope create(int serverIndex, RawXkbGetNamesReply response) { 
			return new XkbGetNamesReplyEnvelope(response, serverIndex); 
		}
		// readBody passes its arguments straight through, so b1 reaches the static method
		// unchanged and becomes the device ID there.
		@Override
		public XkbGetNamesReplyEnvelope readBody(int senderIndex, int clientIndex, byte b1, long sequenceNumber, int bodyRemainingSize, XByteBuffer buffer) {
			return XkbGetNamesReplyEnvelope.readBody(senderIndex, clientIndex, b1, sequenceNumber, bodyRemainingSize, buffer);
		}
		// Delegates so the factory and direct callers share one decoding path.
		@Override
		public XkbGetNamesReplyEnvelope decode(int senderIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XkbGetNamesReplyEnvelope.decode(senderIndex, requestCache, clientCache, buffer);
		}
	};
	
	/**
	 * Returns the full reply size in bytes: a fixed 32 plus every optional section whose bit is
	 * set in names.which. Lengths come from the arrays themselves, not from the count fields in
	 * the header, so the arrays must agree with those counts for readBody on the other side to
	 * parse the result. Example: with only KeycodesName and KeyTypeNames set and three type names,
	 * the size is 32 + 4 + 3*4 = 48.
	 */
	public static int getSize(RawXkbGetNamesReply response)
	{
		// 32 covers the 8 bytes the envelope's writeBody does not write itself plus the 24 bytes
		// of fixed fields and padding that the static writeBody emits.
		int size = 32;
		// Each of these six single-atom names takes one CARD32 only when its bit is present.
		if(response.names.which.hasAny(XkbNameDetail.KeycodesName)) size += 4;
		if(response.names.which.hasAny(XkbNameDetail.GeometryName)) size += 4;
		if(response.names.which.hasAny(XkbNameDetail.SymbolsName)) size += 4;
		if(response.names.which.hasAny(XkbNameDetail.PhysicalSymbolsName)) size += 4;
		if(response.names.which.hasAny(XkbNameDetail.TypesName)) size += 4;
		if(response.names.which.hasAny(XkbNameDetail.CompatibilityName)) size += 4;
		// One 4-byte atom for each element of typeNames.
		if(response.names.which.hasAny(XkbNameDetail.KeyTypeNames)) size += 4 * response.names.typeNames.length;
		// The KeyTypeLevelNames bit adds two sections. The first is one byte per key type for
		// ktNumLevels, plus the padding XByteBuffer.pad reports for that length, so the atoms that
		// follow start on the same offset readBody expects.
		if(response.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) 
		{
			size += response.names.ktNumLevels.length;
			size += XByteBuffer.pad(response.names.ktNumLevels.length);
		}
		// The second section for the same bit is one atom for each level name.
		if(response.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) size += 4 * response.names.ktLevelNames.length;
		// Indicator, virtual modifier and group names are each one atom per array element.
		// readBody sizes these arrays from bit counts, not from stored counts.
		if(response.names.which.hasAny(XkbNameDetail.IndicatorNames)) size += 4 * response.names.indicatorNameAtoms.length;
		if(response.names.which.hasAny(XkbNameDetail.VirtualModifierNames)) size += 4 * response.names.virtualModNameAtoms.length;
		if(response.names.which.hasAny(XkbNameDetail.GroupNames)) size += 4 * response.names.groupNameAtoms.length;
		// Each key name adds its byte length plus its pad. readBody always reads 4 bytes per name,
		// so names of any other length would break the layout.
		if(response.names.which.hasAny(XkbNameDetail.KeyNames)) for(XKBKeyName element : response.names.keyNames) { size += element.name.length; size += XByteBuffer.pad(element.name.length); }
		// Each alias entry holds two byte arrays, the key name and its alias, and each is counted
		// with its own pad.
		if(response.names.which.hasAny(XkbNameDetail.KeyAliases)) for(XKBKeyAlias element : response.names.keyAliases) { size += element.name.length; size += XByteBuffer.pad(element.name.length); size += element.alias.length; size += XByteBuffer.pad(element.alias.length); }
		// Radio group names come last, matching the order writeBody uses.
		if(response.names.which.hasAny(XkbNameDetail.RadioGroupNames)) size += 4 * response.names.radioGroups.length;
		return size;
	}
	
	/**
	 * Builds a reply from already assembled names. No size or consistency check happens here, so
	 * names.which and the arrays must already match.
	 */
	public static XkbGetNamesReplyEnvelope create(int senderIndex, int clientIndex, final long sequenceNumber, byte deviceID, XKBNames names)
	{
		RawXkbGetNamesReply response = new RawXkbGetNamesReply(clientIndex, sequenceNumber, deviceID, names);
		return new XkbGetNamesReplyEnvelope(response, senderIndex);
	}
	
	/**
	 * Parses the reply body from the raw stream that follows the common reply header. The fixed
	 * fields come first, then each optional section in the fixed protocol order, with array sizes
	 * taken from the fixed fields. A section whose bit is clear stays null in the result. The
	 * cursor advances only through sections whose bit is set, so one wrong mask bit shifts every
	 * later field.
	 */
	public static XkbGetNamesReplyEnvelope readBody(int senderIndex, int clientIndex, byte b1, final long sequenceNumber, final int bodyRemainingSize, XByteBuffer buffer)
	{
		// In this reply, the byte carried next to the reply type in the common header is the
		// device ID.
		byte deviceID = b1;
		
		// The which mask is read first because every later optional read tests its bits.
		RawSETofNameDetail which = new RawSETofNameDetail(buffer.getCARD32asInt());
		RawKEYCODE minKeyCode = new RawKEYCODE(buffer.getCARD8asByte());
		RawKEYCODE maxKeyCode = new RawKEYCODE(buffer.getCARD8asByte());
		// nTypes sizes both typeNames and ktNumLevels further down.
		int nTypes = buffer.getCARD8asInt();
		RawSETofGroup groups = new RawSETofGroup(buffer.getCARD8asInt());
		RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(buffer.getCARD16());
		RawKEYCODE firstKey = new RawKEYCODE(buffer.getCARD8asByte());
		int nKeys = buffer.getCARD8asInt();
		// indicators is a bit mask. Its population count, not its value, decides how many
		// indicator name atoms follow.
		int indicators = buffer.getCARD32asInt();
		int nRadioGroups = buffer.getCARD8asInt();
		int nKeyAliases = buffer.getCARD8asInt();
		int nKTLevels = buffer.getCARD16();
		// The fixed fields read above span 20 bytes. These 4 pad bytes bring the fixed part to 24,
		// matching putPAD8(4) in writeBody.
		buffer.skipPAD8(4);
		
		// These six atoms are read in this exact order, each only when its bit is set. A cleared
		// bit yields null and consumes no bytes.
		RawATOM keycodes = which.hasAny(XkbNameDetail.KeycodesName) ? new RawATOM(buffer.getCARD32asInt()) : null;
		RawATOM geometry = which.hasAny(XkbNameDetail.GeometryName) ? new RawATOM(buffer.getCARD32asInt()) : null;
		RawATOM symbols = which.hasAny(XkbNameDetail.SymbolsName) ? new RawATOM(buffer.getCARD32asInt()) : null;
		RawATOM physicalSymbols = which.hasAny(XkbNameDetail.PhysicalSymbolsName) ? new RawATOM(buffer.getCARD32asInt()) : null;
		RawATOM types = which.hasAny(XkbNameDetail.TypesName) ? new RawATOM(buffer.getCARD32asInt()) : null;
		RawATOM compat = which.hasAny(XkbNameDetail.CompatibilityName) ? new RawATOM(buffer.getCARD32asInt()) : null;
		
		RawATOM typeNames[];
		// One atom per key type, using the nTypes header count.
		if(which.hasAny(XkbNameDetail.KeyTypeNames))
		{
			typeNames = new RawATOM[nTypes];
			// Short lists are read atom by atom. Lists of 21 or more are fetched in one bulk get
			// and assembled by hand, which gives the same values in fewer buffer calls.
			if(typeNames.length < 21)
				for(int idx = 0; idx < typeNames.length; idx++) typeNames[idx] = new RawATOM(buffer.getCARD32asInt());
			else
			{
				int idx = 0;
				// The bulk path needs exactly 4 bytes per atom. The get must consume that many
				// bytes, or every later section shifts.
				byte atomData[] = new byte[typeNames.length * 4];
				buffer.get(atomData);
				// The manual assembly must follow the buffer's byte order, because getCARD32asInt
				// on the short path reads in that order too.
				if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
				{
					for(int i = 0; i < typeNames.length; i++) {
						// Little endian puts the lowest byte first. For example, bytes 01 02 03 04
						// form 0x04030201.
						int atom = ((atomData[idx++] & 0xff) | ((atomData[idx++] & 0xff) << 8) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 24));
						typeNames[i] = new RawATOM(atom);
					}
				} else 
				{
					for(int i = 0; i < typeNames.length; i++) {
						// Big endian puts the highest byte first. For example, bytes 01 02 03 04
						// form 0x01020304.
						int atom = (((atomData[idx++] & 0xff) << 24) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 8) | (atomData[idx++] & 0xff) );
						typeNames[i] = new RawATOM(atom);
					}
				}
			}
		}
		else
			typeNames = null;
		
		// This stays null unless KeyTypeLevelNames is set, and it must be read before ktLevelNames
		// because it decides that array's size.
		byte ktNumLevels[] = null;
		// One level count byte is read for each key type. The true argument is the flag that
		// writeBody also passes for this list, and getSize adds a pad term for it.
		if(which.hasAny(XkbNameDetail.KeyTypeLevelNames)) buffer.getLISTofINT8(ktNumLevels = new byte[nTypes], true);
		
		RawATOM ktLevelNames[];
		if(which.hasAny(XkbNameDetail.KeyTypeLevelNames))
		{
			// The level name count is XKBNames.sum over ktNumLevels, not the nKTLevels header
			// field, so ktNumLevels must already be filled in.
			ktLevelNames = new RawATOM[XKBNames.sum(ktNumLevels)];
			if(ktLevelNames.length < 21)
				for(int idx = 0; idx < ktLevelNames.length; idx++) 
					ktLevelNames[idx] = new RawATOM(buffer.getCARD32asInt());
			else
			{
				int idx = 0;
				byte atomData[] = new byte[ktLevelNames.length * 4];
				buffer.get(atomData);
				if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
				{
					for(int i = 0; i < ktLevelNames.length; i++) {
						int atom = ((atomData[idx++] & 0xff) | ((atomData[idx++] & 0xff) << 8) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 24));
						ktLevelNames[i] = new RawATOM(atom);
					}
				} else 
				{
					for(int i = 0; i < ktLevelNames.length; i++) {
						int atom = (((atomData[idx++] & 0xff) << 24) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 8) | (atomData[idx++] & 0xff) );
						ktLevelNames[i] = new RawATOM(atom);
					}
				}
			}
		}
		else
			ktLevelNames = null;
		
		RawATOM indicatorNameAtoms[];
		if(which.hasAny(XkbNameDetail.IndicatorNames))
		{
			// For example, indicators = 0b1011 has three bits set, so three indicator atoms
			// follow. A zero mask gives an empty array and reads nothing.
			indicatorNameAtoms = new RawATOM[Integer.bitCount(indicators)];
			if(indicatorNameAtoms.length < 21)
				for(int idx = 0; idx < indicatorNameAtoms.length; idx++) 
					indicatorNameAtoms[idx] = new RawATOM(buffer.getCARD32asInt());
			else
			{
				int idx = 0;
				byte atomData[] = new byte[indicatorNameAtoms.length * 4];
				buffer.get(atomData);
				if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
				{
					for(int i = 0; i < indicatorNameAtoms.length; i++) {
						int atom = ((atomData[idx++] & 0xff) | ((atomData[idx++] & 0xff) << 8) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 24));
						indicatorNameAtoms[i] = new RawATOM(atom);
					}
				} else 
				{
					for(int i = 0; i < indicatorNameAtoms.length; i++) {
						int atom = (((atomData[idx++] & 0xff) << 24) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 8) | (atomData[idx++] & 0xff) );
						indicatorNameAtoms[i] = new RawATOM(atom);
					}
				}
			}
		}
		else
			indicatorNameAtoms = null;
		
		RawATOM virtualModNameAtoms[];
		if(which.hasAny(XkbNameDetail.VirtualModifierNames))
		{
			// The virtual modifier mask works the same way: one atom per set bit of its 16-bit
			// value.
			virtualModNameAtoms = new RawATOM[Integer.bitCount(virtualMods.getValue())];
			if(virtualModNameAtoms.length < 21)
				for(int idx = 0; idx < virtualModNameAtoms.length; idx++) 
					virtualModNameAtoms[idx] = new RawATOM(buffer.getCARD32asInt());
			else
			{
				int idx = 0;
				byte atomData[] = new byte[virtualModNameAtoms.length * 4];
				buffer.get(atomData);
				if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
				{
					for(int i = 0; i < virtualModNameAtoms.length; i++) {
						int atom = ((atomData[idx++] & 0xff) | ((atomData[idx++] & 0xff) << 8) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 24));
						virtualModNameAtoms[i] = new RawATOM(atom);
					}
				} else 
				{
					for(int i = 0; i < virtualModNameAtoms.length; i++) {
						int atom = (((atomData[idx++] & 0xff) << 24) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 8) | (atomData[idx++] & 0xff) );
						virtualModNameAtoms[i] = new RawATOM(atom);
					}
				}
			}
		}
		else
			virtualModNameAtoms = null;
		
		RawATOM groupNameAtoms[];
		if(which.hasAny(XkbNameDetail.GroupNames))
		{
			// Group names get one atom per set bit in the groups mask.
			groupNameAtoms = new RawATOM[Integer.bitCount(groups.getValue())];
			if(groupNameAtoms.length < 21)
				for(int idx = 0; idx < groupNameAtoms.length; idx++) 
					groupNameAtoms[idx] = new RawATOM(buffer.getCARD32asInt());
			else
			{
				int idx = 0;
				byte atomData[] = new byte[groupNameAtoms.length * 4];
				buffer.get(atomData);
				if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
				{
					for(int i = 0; i < groupNameAtoms.length; i++) {
						int atom = ((atomData[idx++] & 0xff) | ((atomData[idx++] & 0xff) << 8) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 24));
						groupNameAtoms[i] = new RawATOM(atom);
					}
				} else 
				{
					for(int i = 0; i < groupNameAtoms.length; i++) {
						int atom = (((atomData[idx++] & 0xff) << 24) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 8) | (atomData[idx++] & 0xff) );
						groupNameAtoms[i] = new RawATOM(atom);
					}
				}
			}
		}
		else
			groupNameAtoms = null;
		
		XKBKeyName keyNames[];
		if(which.hasAny(XkbNameDetail.KeyNames))
		{
			// nKeys entries follow. Each key name is a fixed 4-byte field, read with the same flag
			// as in writeBody.
			keyNames = new XKBKeyName[nKeys];
			for(int idx = 0; idx < keyNames.length; idx++)
			{	            
				byte name[] = new byte[4];
				buffer.getLISTofINT8(name, true);
				keyNames[idx] = new XKBKeyName(name);
			}
		}
		else
			keyNames = null;
		
		XKBKeyAlias keyAliases[];
		if(which.hasAny(XkbNameDetail.KeyAliases))
		{
			// Each alias entry is two 4-byte fields, the key name first and then the alias, in the
			// order XKBKeyAlias takes them.
			keyAliases = new XKBKeyAlias[nKeyAliases];
			for(int idx = 0; idx < keyAliases.length; idx++)
			{	            
				byte name[] = new byte[4];
				buffer.getLISTofINT8(name, true);
				byte alias[] = new byte[4];
				buffer.getLISTofINT8(alias, true);
				keyAliases[idx] = new XKBKeyAlias(name, alias);
			}
		}
		else
			keyAliases = null;
		
		RawATOM radioGroups[];
		if(which.hasAny(XkbNameDetail.RadioGroupNames))
		{
			// Radio group names are the last section. The nRadioGroups header count sizes them.
			radioGroups = new RawATOM[nRadioGroups];
			if(radioGroups.length < 21)
				for(int idx = 0; idx < radioGroups.length; idx++) 
					radioGroups[idx] = new RawATOM(buffer.getCARD32asInt());
			else
			{
				int idx = 0;
				byte atomData[] = new byte[radioGroups.length * 4];
				buffer.get(atomData);
				if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
				{
					for(int i = 0; i < radioGroups.length; i++) {
						int atom = ((atomData[idx++] & 0xff) | ((atomData[idx++] & 0xff) << 8) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 24));
						radioGroups[i] = new RawATOM(atom);
					}
				} else 
				{
					for(int i = 0; i < radioGroups.length; i++) {
						int atom = (((atomData[idx++] & 0xff) << 24) | ((atomData[idx++] & 0xff) << 16) | ((atomData[idx++] & 0xff) << 8) | (atomData[idx++] & 0xff) );
						radioGroups[i] = new RawATOM(atom);
					}
				}
			}
		}
		else
			radioGroups = null;
		
		// The header counts are kept alongside the arrays, so writeBody can emit the header as
		// read even though getSize uses array lengths.
		XKBNames names = new XKBNames(which, minKeyCode, maxKeyCode, nTypes, groups, virtualMods, firstKey, nKeys, indicators, nRadioGroups, nKeyAliases, nKTLevels, 
                keycodes, geometry, symbols, physicalSymbols, types, compat,
                typeNames, ktNumLevels, ktLevelNames, indicatorNameAtoms, virtualModNameAtoms, groupNameAtoms, keyNames, keyAliases, radioGroups);
		// The parsed client index and sequence number are attached, so the rebuilt reply keeps the
		// identity of the original.
		RawXkbGetNamesReply response = new RawXkbGetNamesReply(clientIndex, sequenceNumber, deviceID, names);
		return new XkbGetNamesReplyEnvelope(response, senderIndex);
	}

	/**
	 * Writes the body in raw X11 layout, mirroring readBody field for field. It emits 24 fixed
	 * bytes, then each section whose bit is set in names.which. Arrays are only dereferenced under
	 * their bit, so null arrays are fine for cleared sections. A set bit with a null array fails
	 * on that access.
	 */
	public static void writeBody(RawXkbGetNamesReply response, XByteBuffer buffer)
	{
		// Header counts are written from the stored fields, not from the array lengths, so the
		// caller must keep them consistent with the lists that follow.
		buffer.putCARD32asInt(response.names.which.value);
		buffer.putCARD8asByte(response.names.minKeyCode.value);
		buffer.putCARD8asByte(response.names.maxKeyCode.value);
		buffer.putCARD8asInt(response.names.nTypes);
		buffer.putCARD8asInt(response.names.groups.value);
		buffer.putCARD16(response.names.virtualMods.value);
		buffer.putCARD8asByte(response.names.firstKey.value);
		buffer.putCARD8asInt(response.names.nKeys);
		buffer.putCARD32asInt(response.names.indicators);
		buffer.putCARD8asInt(response.names.nRadioGroups);
		buffer.putCARD8asInt(response.names.nKeyAliases);
		buffer.putCARD16(response.names.nKTLevels);
	    // These 4 pad bytes bring the fixed part to 24, matching skipPAD8(4) in readBody.
	    buffer.putPAD8(4);
	    
	    // The single-atom names are written in the same order readBody reads them.
	    if(response.names.which.hasAny(XkbNameDetail.KeycodesName)) buffer.putCARD32asInt(response.names.keycodes.value);
		if(response.names.which.hasAny(XkbNameDetail.GeometryName)) buffer.putCARD32asInt(response.names.geometry.value);
		if(response.names.which.hasAny(XkbNameDetail.SymbolsName)) buffer.putCARD32asInt(response.names.symbols.value);
		if(response.names.which.hasAny(XkbNameDetail.PhysicalSymbolsName)) buffer.putCARD32asInt(response.names.physicalSymbols.value);
		if(response.names.which.hasAny(XkbNameDetail.TypesName)) buffer.putCARD32asInt(response.names.types.value);
		if(response.names.which.hasAny(XkbNameDetail.CompatibilityName)) buffer.putCARD32asInt(response.names.compat.value);
		if(response.names.which.hasAny(XkbNameDetail.KeyTypeNames)) 
		{
		    // This uses the same 21-element threshold as readBody. Both paths produce identical
		    // bytes, and the bulk path only cuts the number of buffer calls.
		    if(response.names.typeNames.length < 21)
		        for(int idx = 0; idx < response.names.typeNames.length; idx++) 
		            buffer.putCARD32asInt(response.names.typeNames[idx].value);
		    else
		    {
                int idx = 0;
                // The scratch array holds 4 bytes per atom and is filled in the buffer's byte
                // order before a single put.
                byte atomData[] = new byte[response.names.typeNames.length * 4];
                if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
                {
                    for(int i = 0; i < response.names.typeNames.length; i++) {
                        // Little endian writes the low byte first. For example, 0x04030201 becomes
                        // 01 02 03 04.
                        atomData[idx++] = (byte) (response.names.typeNames[i].value);
                        atomData[idx++] = (byte) (response.names.typeNames[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.typeNames[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.typeNames[i].value >> 24);
                    }
        	    } else 
        	    {
        	        for(int i = 0; i < response.names.typeNames.length; i++) {
                        // Big endian writes the high byte first. For example, 0x01020304 becomes
                        // 01 02 03 04.
                        atomData[idx++] = (byte) (response.names.typeNames[i].value >> 24);
                        atomData[idx++] = (byte) (response.names.typeNames[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.typeNames[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.typeNames[i].value);
                    }
                }
                // The bulk put moves the whole list at once. Its length is exactly 4 times the
                // array length that getSize counted.
                buffer.put(atomData);
		    }
		}
		// Level counts are written before the level names, because readBody needs them to size the
		// name list.
		if(response.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) buffer.putLISTofINT8(response.names.ktNumLevels, true);
		if(response.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) 
		{
            // Level names use the same threshold and byte order handling as the type names.
            if(response.names.ktLevelNames.length < 21)
                for(int idx = 0; idx < response.names.ktLevelNames.length; idx++) 
                    buffer.putCARD32asInt(response.names.ktLevelNames[idx].value);
            else
            {
                int idx = 0;
                byte atomData[] = new byte[response.names.ktLevelNames.length * 4];
                if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
                {
                    for(int i = 0; i < response.names.ktLevelNames.length; i++) {
                        atomData[idx++] = (byte) (response.names.ktLevelNames[i].value);
                        atomData[idx++] = (byte) (response.names.ktLevelNames[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.ktLevelNames[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.ktLevelNames[i].value >> 24);
                    }
                } else 
                {
                    for(int i = 0; i < response.names.ktLevelNames.length; i++) {
                        atomData[idx++] = (byte) (response.names.ktLevelNames[i].value >> 24);
                        atomData[idx++] = (byte) (response.names.ktLevelNames[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.ktLevelNames[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.ktLevelNames[i].value);
                    }
                }
                buffer.put(atomData);
            }
        }
		if(response.names.which.hasAny(XkbNameDetail.IndicatorNames)) 
		{
            // Indicator atoms are written from the array length. A receiver expects
            // bitCount(indicators) atoms, so the two must agree.
            if(response.names.indicatorNameAtoms.length < 21)
                for(int idx = 0; idx < response.names.indicatorNameAtoms.length; idx++)
                    buffer.putCARD32asInt(response.names.indicatorNameAtoms[idx].value);
            else
            {
                int idx = 0;
                byte atomData[] = new byte[response.names.indicatorNameAtoms.length * 4];
                if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
                {
                    for(int i = 0; i < response.names.indicatorNameAtoms.length; i++) {
                        atomData[idx++] = (byte) (response.names.indicatorNameAtoms[i].value);
                        atomData[idx++] = (byte) (response.names.indicatorNameAtoms[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.indicatorNameAtoms[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.indicatorNameAtoms[i].value >> 24);
                    }
                } else 
                {
                    for(int i = 0; i < response.names.indicatorNameAtoms.length; i++) {
                        atomData[idx++] = (byte) (response.names.indicatorNameAtoms[i].value >> 24);
                        atomData[idx++] = (byte) (response.names.indicatorNameAtoms[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.indicatorNameAtoms[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.indicatorNameAtoms[i].value);
                    }
                }
                buffer.put(atomData);
            }
        }
		if(response.names.which.hasAny(XkbNameDetail.VirtualModifierNames)) 
		{
            // The virtual modifier name count must equal the bit count of virtualMods, or a
            // receiver misreads the stream from here on.
            if(response.names.virtualModNameAtoms.length < 21)
                for(int idx = 0; idx < response.names.virtualModNameAtoms.length; idx++)
                    buffer.putCARD32asInt(response.names.virtualModNameAtoms[idx].value);
            else
            {
                int idx = 0;
                byte atomData[] = new byte[response.names.virtualModNameAtoms.length * 4];
                if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
                {
                    for(int i = 0; i < response.names.virtualModNameAtoms.length; i++) {
                        atomData[idx++] = (byte) (response.names.virtualModNameAtoms[i].value);
                        atomData[idx++] = (byte) (response.names.virtualModNameAtoms[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.virtualModNameAtoms[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.virtualModNameAtoms[i].value >> 24);
                    }
                } else 
                {
                    for(int i = 0; i < response.names.virtualModNameAtoms.length; i++) {
                        atomData[idx++] = (byte) (response.names.virtualModNameAtoms[i].value >> 24);
                        atomData[idx++] = (byte) (response.names.virtualModNameAtoms[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.virtualModNameAtoms[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.virtualModNameAtoms[i].value);
                    }
                }
                buffer.put(atomData);
            }
        }
		if(response.names.which.hasAny(XkbNameDetail.GroupNames)) 
		{
            // The group name count must equal the bit count of the groups mask, for the same
            // reason.
            if(response.names.groupNameAtoms.length < 21)
                for(int idx = 0; idx < response.names.groupNameAtoms.length; idx++)
                    buffer.putCARD32asInt(response.names.groupNameAtoms[idx].value);
        	else
            {
                int idx = 0;
                byte atomData[] = new byte[response.names.groupNameAtoms.length * 4];
                if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
                {
                    for(int i = 0; i < response.names.groupNameAtoms.length; i++) {
                        atomData[idx++] = (byte) (response.names.groupNameAtoms[i].value);
                        atomData[idx++] = (byte) (response.names.groupNameAtoms[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.groupNameAtoms[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.groupNameAtoms[i].value >> 24);
                    }
                } else 
                {
                    for(int i = 0; i < response.names.groupNameAtoms.length; i++) {
                        atomData[idx++] = (byte) (response.names.groupNameAtoms[i].value >> 24);
                        atomData[idx++] = (byte) (response.names.groupNameAtoms[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.groupNameAtoms[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.groupNameAtoms[i].value);
                    }
                }
                buffer.put(atomData);
            }
        }
		// Each key name is written with the same flag that readBody uses to read it.
		if(response.names.which.hasAny(XkbNameDetail.KeyNames)) for(int idx = 0; idx< response.names.keyNames.length; idx++) buffer.putLISTofINT8(response.names.keyNames[idx].name, true);
		// For each alias, the name is written before the alias, matching the read order.
		if(response.names.which.hasAny(XkbNameDetail.KeyAliases)) for(int idx = 0; idx < response.names.keyAliases.length; idx++) { buffer.putLISTofINT8(response.names.keyAliases[idx].name, true); buffer.putLISTofINT8(response.names.keyAliases[idx].alias, true); }
		if(response.names.which.hasAny(XkbNameDetail.RadioGroupNames)) 
		{
            // Radio group names are written last, closing the body.
            if(response.names.radioGroups.length < 21)
                for(int idx = 0; idx < response.names.radioGroups.length; idx++)
                	buffer.putCARD32asInt(response.names.radioGroups[idx].value);
            else
            {
            	int idx = 0;
                byte atomData[] = new byte[response.names.radioGroups.length * 4];
                if(buffer.order() == ByteOrder.LITTLE_ENDIAN) 
                {
                    for(int i = 0; i < response.names.radioGroups.length; i++) {
                        atomData[idx++] = (byte) (response.names.radioGroups[i].value);
                        atomData[idx++] = (byte) (response.names.radioGroups[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.radioGroups[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.radioGroups[i].value >> 24);
                    }
                } else 
                {
                    for(int i = 0; i < response.names.radioGroups.length; i++) {
                        atomData[idx++] = (byte) (response.names.radioGroups[i].value >> 24);
                        atomData[idx++] = (byte) (response.names.radioGroups[i].value >> 16);
                        atomData[idx++] = (byte) (response.names.radioGroups[i].value >> 8);
                        atomData[idx++] = (byte) (response.names.radioGroups[i].value);
                    }
                }
                buffer.put(atomData);
            }
        }
	}

	/**
	 * Rebuilds the reply from the compressed stream, and must mirror encode call for call. Most
	 * fields pass through a response cache kept per client and selected by a string key. The key
	 * and numeric arguments must match those in encode exactly, or both sides drift apart. No
	 * padding is present in this form. The client index and sequence number come from the caches,
	 * not from the stream.
	 */
	public static XkbGetNamesReplyEnvelope decode(int senderIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The device ID is the first value in the compressed form, just as encode writes it first.
		byte deviceID = buffer.decodeCARD8asByte();
		
		// The which mask and some keycode and group fields are cached. Counts such as nTypes are
		// coded without a cache.
		RawSETofNameDetail which = new RawSETofNameDetail(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.which.value", 8), 32));
		RawKEYCODE minKeyCode = new RawKEYCODE(buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbGetNamesReply.names.minKeyCode.value", 8), 8));
		RawKEYCODE maxKeyCode = new RawKEYCODE(buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbGetNamesReply.names.maxKeyCode.value", 8), 8));
		int nTypes = buffer.decodeCARD8asInt();
		RawSETofGroup groups = new RawSETofGroup(buffer.decodeCARD8asInt(clientCache.responseCache.getByteCache("RawXkbGetNamesReply.names.groups.value", 8), 8));
		RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(buffer.decodeCARD16());
		RawKEYCODE firstKey = new RawKEYCODE(buffer.decodeCARD8asByte(clientCache.responseCache.getByteCache("RawXkbGetNamesReply.names.firstKey.value", 8), 8));
		int nKeys = buffer.decodeCARD8asInt();
		int indicators = buffer.decodeCARD32asInt();
		int nRadioGroups = buffer.decodeCARD8asInt();
		int nKeyAliases = buffer.decodeCARD8asInt();
		// Unlike readBody, no pad bytes are skipped here, because encode never writes them.
		int nKTLevels = buffer.decodeCARD16();
		
		// Each single-atom name uses its own cache key, so repeated replies with the same names
		// stay in their own history.
		RawATOM keycodes = which.hasAny(XkbNameDetail.KeycodesName) ? new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.keycodes.value", 0, 7), 32, 7)) : null;
		RawATOM geometry = which.hasAny(XkbNameDetail.GeometryName) ? new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.geometry.value", 0, 7), 32, 7)) : null;
		RawATOM symbols = which.hasAny(XkbNameDetail.SymbolsName) ? new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.symbols.value", 0, 7), 32, 7)) : null;
		RawATOM physicalSymbols = which.hasAny(XkbNameDetail.PhysicalSymbolsName) ? new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.physicalSymbols.value", 0, 7), 32, 7)) : null;
		RawATOM types = which.hasAny(XkbNameDetail.TypesName) ? new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.types.value", 0, 7), 32, 7)) : null;
		RawATOM compat = which.hasAny(XkbNameDetail.CompatibilityName) ? new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.compat.value", 0, 7), 32, 7)) : null;
		
		RawATOM typeNames[] = null;
		if(which.hasAny(XkbNameDetail.KeyTypeNames))
		{
			typeNames = new RawATOM[nTypes];
			// Every element of a list shares one cache key, so the elements update that cache one
			// after another in list order.
			for(int idx = 0; idx < typeNames.length; idx++) typeNames[idx] = new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.typeNames.value", 0, 7), 32, 7));
		}
		
		// Level counts are coded as a plain byte list and must come before the level names, which
		// they size.
		byte ktNumLevels[] = null;
		if(which.hasAny(XkbNameDetail.KeyTypeLevelNames))
			ktNumLevels = buffer.decodeLISTofINT8(nTypes);
		
		RawATOM ktLevelNames[] = null;
		if(which.hasAny(XkbNameDetail.KeyTypeLevelNames))
		{
			// Level names are sized by XKBNames.sum over the decoded counts, exactly as in
			// readBody.
			ktLevelNames = new RawATOM[XKBNames.sum(ktNumLevels)];
			for(int idx = 0; idx < ktLevelNames.length; idx++) ktLevelNames[idx] = new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.ktLevelNames.value", 0, 7), 32, 7));
		}
		
		RawATOM indicatorNameAtoms[] = null;
		if(which.hasAny(XkbNameDetail.IndicatorNames))
		{
			// Lengths come from bit counts of the decoded masks, the same rule readBody uses.
			indicatorNameAtoms = new RawATOM[Integer.bitCount(indicators)];
			for(int idx = 0; idx < indicatorNameAtoms.length; idx++) indicatorNameAtoms[idx] = new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.indicatorNameAtoms.value", 0, 7), 32, 7));
		}
		
		RawATOM virtualModNameAtoms[] = null;
		if(which.hasAny(XkbNameDetail.VirtualModifierNames))
		{
			virtualModNameAtoms = new RawATOM[Integer.bitCount(virtualMods.getValue())];
			for(int idx = 0; idx < virtualModNameAtoms.length; idx++) virtualModNameAtoms[idx] = new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.virtualModNameAtoms.value", 0, 7), 32, 7));
		}
		
		RawATOM groupNameAtoms[] = null;
		if(which.hasAny(XkbNameDetail.GroupNames))
		{
			groupNameAtoms = new RawATOM[Integer.bitCount(groups.getValue())];
			for(int idx = 0; idx < groupNameAtoms.length; idx++) groupNameAtoms[idx] = new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.groupNameAtoms.value", 0, 7), 32, 7));
		}
		
		XKBKeyName keyNames[] = null;
		if(which.hasAny(XkbNameDetail.KeyNames))
		{
			keyNames = new XKBKeyName[nKeys];
			for(int idx = 0; idx < keyNames.length; idx++)
			{	            
				// Key names and aliases are coded as 4-byte lists with no cache.
				byte name[] = buffer.decodeLISTofINT8(4);
				keyNames[idx] = new XKBKeyName(name);
			}
		}
		
		XKBKeyAlias keyAliases[] = null;
		if(which.hasAny(XkbNameDetail.KeyAliases))
		{
			keyAliases = new XKBKeyAlias[nKeyAliases];
			for(int idx = 0; idx < keyAliases.length; idx++)
			{	            
				byte name[] = buffer.decodeLISTofINT8(4);
				byte alias[] = buffer.decodeLISTofINT8(4);
				keyAliases[idx] = new XKBKeyAlias(name, alias);
			}
		}
		
		RawATOM radioGroups[] = null;
		if(which.hasAny(XkbNameDetail.RadioGroupNames))
		{
			radioGroups = new RawATOM[nRadioGroups];
			for(int idx = 0; idx < radioGroups.length; idx++) radioGroups[idx] = new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.radioGroups.value", 0, 7), 32, 7));
		}
		XKBNames names = new XKBNames(which, minKeyCode, maxKeyCode, nTypes, groups, virtualMods, firstKey, nKeys, indicators, nRadioGroups, nKeyAliases, nKTLevels, 
		                keycodes, geometry, symbols, physicalSymbols, types, compat,
		                typeNames, ktNumLevels, ktLevelNames, indicatorNameAtoms, virtualModNameAtoms, groupNameAtoms, keyNames, keyAliases, radioGroups);
		// The client index and sequence number come from the forwarding state and the request
		// queue entry, not from the compressed data.
		RawXkbGetNamesReply response = new RawXkbGetNamesReply(clientCache.index, requestCache.sequenceNumber, deviceID, names);
		return new XkbGetNamesReplyEnvelope(response, senderIndex);
	}

	/**
	 * Writes the reply into the compressed stream, in exactly the order decode reads it. The same
	 * string keys and numeric cache arguments update the per-client response cache, so both ends
	 * stay in step. As in writeBody, arrays are only touched under their which bit.
	 */
	public static void encode(RawXkbGetNamesReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		// The device ID is coded plainly and first, because decode reads it before anything else.
		buffer.encodeCARD8asByte(response.deviceID);
		
		// The which mask goes first after the device ID, since decode needs it to know which
		// sections follow.
		buffer.encodeCARD32asInt(response.names.which.value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.which.value", 8), 32);
		buffer.encodeCARD8asByte(response.names.minKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetNamesReply.names.minKeyCode.value", 8), 8);
		buffer.encodeCARD8asByte(response.names.maxKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetNamesReply.names.maxKeyCode.value", 8), 8);
		buffer.encodeCARD8asInt(response.names.nTypes);
		buffer.encodeCARD8asInt(response.names.groups.value, clientCache.responseCache.getByteCache("RawXkbGetNamesReply.names.groups.value", 8), 8);
		buffer.encodeCARD16(response.names.virtualMods.value);
		buffer.encodeCARD8asByte(response.names.firstKey.value, clientCache.responseCache.getByteCache("RawXkbGetNamesReply.names.firstKey.value", 8), 8);
		buffer.encodeCARD8asInt(response.names.nKeys);
		buffer.encodeCARD32asInt(response.names.indicators);
		buffer.encodeCARD8asInt(response.names.nRadioGroups);
		buffer.encodeCARD8asInt(response.names.nKeyAliases);
		// The raw 4-byte pad is not sent here. The compressed layout omits all padding.
		buffer.encodeCARD16(response.names.nKTLevels);
		
		if(response.names.which.hasAny(XkbNameDetail.KeycodesName)) buffer.encodeCARD32asInt(response.names.keycodes.value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.keycodes.value", 0, 7), 32, 7);
		if(response.names.which.hasAny(XkbNameDetail.GeometryName)) buffer.encodeCARD32asInt(response.names.geometry.value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.geometry.value", 0, 7), 32, 7);
		if(response.names.which.hasAny(XkbNameDetail.SymbolsName)) buffer.encodeCARD32asInt(response.names.symbols.value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.symbols.value", 0, 7), 32, 7);
		if(response.names.which.hasAny(XkbNameDetail.PhysicalSymbolsName)) buffer.encodeCARD32asInt(response.names.physicalSymbols.value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.physicalSymbols.value", 0, 7), 32, 7);
		if(response.names.which.hasAny(XkbNameDetail.TypesName)) buffer.encodeCARD32asInt(response.names.types.value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.types.value", 0, 7), 32, 7);
		if(response.names.which.hasAny(XkbNameDetail.CompatibilityName)) buffer.encodeCARD32asInt(response.names.compat.value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.compat.value", 0, 7), 32, 7);
		// Every type name atom goes through the one shared typeNames cache, in array order.
		if(response.names.which.hasAny(XkbNameDetail.KeyTypeNames)) for(int idx = 0; idx < response.names.typeNames.length; idx++) buffer.encodeCARD32asInt(response.names.typeNames[idx].value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.typeNames.value", 0, 7), 32, 7);
		// Level counts come before the level names, so decode can size the name list.
		if(response.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) buffer.encodeLISTofINT8(response.names.ktNumLevels);
		if(response.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) for(int idx = 0; idx < response.names.ktLevelNames.length; idx++) buffer.encodeCARD32asInt(response.names.ktLevelNames[idx].value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.ktLevelNames.value", 0, 7), 32, 7);
		if(response.names.which.hasAny(XkbNameDetail.IndicatorNames)) for(int idx = 0; idx < response.names.indicatorNameAtoms.length; idx++) buffer.encodeCARD32asInt(response.names.indicatorNameAtoms[idx].value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.indicatorNameAtoms.value", 0, 7), 32, 7);
		if(response.names.which.hasAny(XkbNameDetail.VirtualModifierNames)) for(int idx = 0; idx < response.names.virtualModNameAtoms.length; idx++) buffer.encodeCARD32asInt(response.names.virtualModNameAtoms[idx].value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.virtualModNameAtoms.value", 0, 7), 32, 7);
		if(response.names.which.hasAny(XkbNameDetail.GroupNames)) for(int idx = 0; idx < response.names.groupNameAtoms.length; idx++) buffer.encodeCARD32asInt(response.names.groupNameAtoms[idx].value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.groupNameAtoms.value", 0, 7), 32, 7);
		// Key names and aliases go as plain byte lists. Each alias sends the name before the
		// alias.
		if(response.names.which.hasAny(XkbNameDetail.KeyNames)) for(int idx = 0; idx < response.names.keyNames.length; idx++) buffer.encodeLISTofINT8(response.names.keyNames[idx].name);
		if(response.names.which.hasAny(XkbNameDetail.KeyAliases)) for(int idx = 0; idx < response.names.keyAliases.length; idx++) { buffer.encodeLISTofINT8(response.names.keyAliases[idx].name); buffer.encodeLISTofINT8(response.names.keyAliases[idx].alias); }
		if(response.names.which.hasAny(XkbNameDetail.RadioGroupNames)) for(int idx = 0; idx < response.names.radioGroups.length; idx++) buffer.encodeCARD32asInt(response.names.radioGroups[idx].value, clientCache.responseCache.getIntCache("RawXkbGetNamesReply.names.radioGroups.value", 0, 7), 32, 7);
    }

	/**
	 * The response and sender index are held by the base envelope, and the instance methods below
	 * read them from there.
	 */
	public XkbGetNamesReplyEnvelope(RawXkbGetNamesReply response, int senderIndex) { super(response, senderIndex); }
	/**
	 * Delegates to the static size calculation for the held response.
	 */
	@Override
	public int getSize() { return getSize(response); }
	/**
	 * It reserves getSize minus 8 bytes, which is exactly the 24 fixed bytes plus the optional
	 * sections that the static writeBody emits.
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) { XByteBuffer buffer; buffer = output.need(getSize()-8); writeBody(response, buffer); }
	/**
	 * Delegates to the static encoder with the held response.
	 */
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) { encode(response, requestCache, clientCache, buffer); }
}
