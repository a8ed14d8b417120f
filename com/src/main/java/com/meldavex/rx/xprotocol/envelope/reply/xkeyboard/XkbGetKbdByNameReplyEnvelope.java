/*
 * Converts the X Keyboard extension GetKbdByName reply among three forms: raw X wire bytes
 * (readBody parses them, writeBody emits them), a compressed stream of cache-assisted values
 * (decode reads it, encode writes it), and the RawXkbGetKbdByNameReply record the envelope holds.
 * The reported bit set decides which of five optional parts follow the fixed header, always in the
 * order map, compatibility map, indicator map, names, geometry, each preceded by its own 8-byte
 * sub-reply header. getSize counts exactly the bytes writeBody emits so the instance writeBody can
 * reserve them, and the factory routes create, readBody and decode for this opcode pair.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM_MAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKTMapEntry;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawMOD_DEF;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawReplyHeader;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGBNDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGroup;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNameDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSYM_INTERPRET_MATCH;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawV_MOD_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBKeyModMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBSymInterpret;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBVirtualModMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBAction;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBColor;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBCompatMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDoodadType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryProperty;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicator;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKey;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAction;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyActionBlock;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAlias;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyBehavior;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyName;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBLogoDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBNames;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOutline;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOverlay;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOverlayKey;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOverlayRow;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBPoint;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBRow;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBSection;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBShape;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBShapeDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBTextDoodad;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetKbdByNameReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/*
 * Reply envelope for the XKB keyboard "get keyboard by name" request.
 */
// Reply for the X Keyboard extension
// X Name:        XkbGetKbdByName
public final class XkbGetKbdByNameReplyEnvelope extends XReplyEnvelope<RawXkbGetKbdByNameReply>
{
	// Reply factory for this envelope.
	public static final IReplyFactory<RawXkbGetKbdByNameReply> factory = new IReplyFactory<RawXkbGetKbdByNameReply>()
	{
		// Reports the core extension opcode X_KEYBOARD; together with the minor opcode returned
		// below it forms the pair this factory answers for, so both must stay in step with the
		// reply layout coded in this class.
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.X_KEYBOARD;
		}
		@Override
		public Enum<?> getMinorOpCode()
		{
			// The minor opcode selects GetKbdByName within the keyboard extension; a different
			// value here would route other keyboard replies into the GetKbdByName parser and
			// misread every byte after the fixed header.
			return XKeyboardOpCode.XkbGetKbdByName;
		}

		@Override
		public XkbGetKbdByNameReplyEnvelope create(int serverIndex, RawXkbGetKbdByNameReply reply)
		{
			// Wraps a record that is already built, without reading any bytes, so the record's
			// part fields must already agree with its reported bits for getSize and writeBody to
			// work later.
			return new XkbGetKbdByNameReplyEnvelope(reply, serverIndex);
		}

		@Override
		public XkbGetKbdByNameReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
		{
			// Forwards every argument unchanged to the static parser; the detail byte of the X
			// reply header carries the device ID, which is why it travels separately from the body
			// buffer.
			return XkbGetKbdByNameReplyEnvelope.readBody(
				serverIndex,
				clientIndex,
				detail,
				sequenceNumber,
				length,
				buffer);
		}

		@Override
		public XkbGetKbdByNameReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			// Forwards to the static decoder, which rebuilds the reply from the compressed stream
			// and takes the client index and sequence number from the two cache objects rather
			// than from the stream.
			return XkbGetKbdByNameReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

	// Get the size of the encoded reply in bytes.
	public static int getSize(RawXkbGetKbdByNameReply rec)
	{
		// The starting 32 bytes cover the whole fixed reply header, but the instance writeBody
		// reserves getSize() minus 8 because the static writeBody starts at minKeyCode and writes
		// only the remaining 24 bytes. With reported equal to zero the result is exactly 32 and
		// none of the part blocks below run.
		int size = 32; // header.

		// Each present part costs an 8-byte sub-reply header (event code, device ID, 16-bit
		// sequence, 32-bit extra length) before its body; the header and the body are counted by
		// two separate tests on the same mask bit, matching the two separate blocks in readBody
		// and writeBody.
		if ((rec.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)
		{
			size += 8;
		}
		if ((rec.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)
		{
			// The 32 fixed map bytes are: 2 pad, min and max key code, 2 for present, the type,
			// keysym, action, behavior, explicit, modmap and vmodmap first/count/total fields
			// (totalSyms and totalActs take 2 bytes each), 1 pad, and 2 for virtualMods, which
			// sums to 32.
			size += 32;
			// Each key type has an 8-byte header: mask, realMods, 2 bytes of virtualMods,
			// numLevels, nMapEntries, preserve and one pad byte.
			size += 8 * rec.map.types.length;

			for (XKBKeyType type : rec.map.types)
			{
				// Each map entry is 8 bytes on the wire: active, mask, level, realMods, 2 bytes of
				// virtual mods and 2 pad bytes, matching the stride of the bulk byte array in
				// readBody and writeBody.
				size += 8 * type.mapEntries.length;

				// Preserve entries exist only when preserve is nonzero, the same test readBody and
				// writeBody use. For a type with 3 map entries and preserve set, this type
				// contributes 8 + 24 + 12 = 44 bytes; with preserve zero it contributes 32 and
				// preserveEntries may be null, which is why the array is not touched in that case.
				if (type.preserve != 0)
				{
					size += 4 * type.preserveEntries.length;
				}
			}
			// Counts the 4 fixed bytes after the kt index of each keysym map: groupInfo, width and
			// the 2-byte nSyms; the 4 kt index bytes are added inside the loop below.
			size += 4 * rec.map.keySyms.length;

			// Count the keysyms array after the sym mapping.
			for (RawKEY_SYM_MAP mapEntry: rec.map.keySyms)
			{
				// One byte per ktIndex entry.
				size += mapEntry.ktIndex.length;
				// With a 4-byte kt index and 2 keysyms, one map contributes 4 + 4 + 8 = 16 bytes,
				// the same total writeBody produces with putLISTofINT8, two single bytes, a CARD16
				// and two CARD32 values.
				size += (4 * mapEntry.keysyms.length);
			}

			// Count the keyActions array after the key actions.
			size += rec.map.keyActionBlock.numDesc.length;
			// The numDesc list is written with the padding argument set to true in writeBody and
			// read the same way in readBody, so its pad bytes must be counted here with the same
			// XByteBuffer.pad rule or the reserved buffer and the written bytes differ.
			size += XByteBuffer.pad(rec.map.keyActionBlock.numDesc.length);
			// Counts every action across all keys, 8 bytes each (six single-byte fields and 2 pad
			// bytes); the action count is the length of keyActions, not the number of numDesc
			// entries.
			size += (8 * rec.map.keyActionBlock.keyActions.length);
			// Each behavior is 4 bytes: key, type, data and one pad byte.
			size += 4 * (rec.map.keyBehaviors.length);
			// One byte per virtual modifier bit entry; the number of entries is the bit count of
			// the virtualMods mask, as readBody sizes the array.
			size += rec.map.virtualModBits.length;
			// Matches the putPad and skipPad calls that follow the virtualModBits list in
			// writeBody and readBody, both given the list length in bytes and a unit of 4.
			size += XByteBuffer.pad(rec.map.virtualModBits.length);
			// The explicits array already holds two ints per explicit key (totalKeyExplicit
			// pairs), and each int is written as one byte, so its length is its byte count.
			size += rec.map.explicits.length;
			size += XByteBuffer.pad(rec.map.explicits.length);
			// Each modifier map entry is 2 bytes, keycode then mods; padding is taken over the
			// whole list, not per entry, matching the single putPad after the list in writeBody.
			size += 2 * rec.map.modifiers.length;
			size += XByteBuffer.pad(2 * rec.map.modifiers.length);
			// Each virtual modifier map entry is 4 bytes: key, one pad byte and the 2-byte vmods
			// mask.
			size += 4 * rec.map.virtualModifiers.length;
		}
		if ((rec.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)
		{
			// The compatibility map, like every part, costs an 8-byte sub-reply header when its
			// mask bit is present.
			size += 8;
		}

		if ((rec.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)
		{
			// The 24 fixed compatibility bytes are groups, one pad byte, firstSI, nSI and totalSI
			// at 2 bytes each, then 16 pad bytes.
			size += 24;
			// Each symbol interpretation is 16 bytes: a 4-byte keysym, mods, match, virtualMod,
			// flags, the action type and seven action data bytes.
			size += 16 * rec.compatibilityMap.symInterprets.length;
			// Each kbMods entry is a 4-byte modifier definition: mask, realMods and 2 bytes of
			// virtual mods; readBody reads one per bit set in groups.
			size += 4 * rec.compatibilityMap.kbMods.length;
		}
		if ((rec.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)
		{
			// The indicator map is preceded by its own 8-byte sub-reply header.
			size += 8;
		}

		if ((rec.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)
		{
			// The 24 fixed indicator bytes are which and realIndicators at 4 bytes each,
			// nIndicators, then 3 and 12 pad bytes.
			size += 24;
			// Each indicator is 12 bytes: six single-byte fields, 2 bytes of virtual mods and 4
			// bytes of controls; readBody allocates one per bit set in which.
			size += 12 * rec.indicatorMap.indicators.length;
		}
		if ((rec.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)
		{
			// The names part is preceded by its own 8-byte sub-reply header.
			size += 8;
		}

		if ((rec.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)
		{
			// The 24 fixed name bytes are which (4), min and max key code, nTypes, groups,
			// virtualMods (2), firstKey, nKeys, indicators (4), nRadioGroups, nKeyAliases,
			// nKTLevels (2) and 4 pad bytes.
			size += 24;

			// Add keycode atom bytes if we have codes.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeycodesName}))
			{
				// Each single-atom name costs 4 bytes only when its bit is set in which; the six
				// checks follow the same order as the atom reads in readBody and the writes in
				// writeBody.
				size += 4;
			}
			// Add geometry name bytes if we have geometry.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.GeometryName}))
			{
				size += 4;
			}
			// Add symbols atom bytes if we have symbols.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.SymbolsName}))
			{
				size += 4;
			}
			// Add physical symbols atom bytes if we have physical symbols.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.PhysicalSymbolsName}))
			{
				size += 4;
			}
			// Add types atom bytes if we have types.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.TypesName}))
			{
				size += 4;
			}
			// Add compatibilty name atom bytes if we have compatibilty.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.CompatibilityName}))
			{
				size += 4;
			}
			// Add the keytype atoms if we have them.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeNames}))
			{
				// One 4-byte atom per key type name; readBody sizes this list from the nTypes
				// field, so typeNames.length is expected to equal names.nTypes.
				size += (rec.names.typeNames.length * 4);
			}
			// Add the level names count if we have keytype level names.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames}))
			{
				// One level count byte per key type, followed by the pad that the padded
				// putLISTofINT8 in writeBody emits.
				size += rec.names.ktNumLevels.length;
				// The same XByteBuffer.pad rule is applied to the level count list as to other
				// padded byte lists in this method.
				size += XByteBuffer.pad(rec.names.ktNumLevels.length);
			}

			// Add the level names if we have keytype level names.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames}))
			{
				// One atom per level across all key types; readBody sizes this list from the level
				// counts, so with counts 2, 1 and 4 it holds 7 atoms, 28 bytes.
				size += 4 * rec.names.ktLevelNames.length;
			}
			// Add the indicator names if we have indicator names.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.IndicatorNames}))
			{
				// One atom per indicator name; readBody reads one per bit set in the indicators
				// field, so a field of 0x5 means two atoms, 8 bytes.
				size += (4 * rec.names.indicatorNameAtoms.length);
			}
			// Add the virtual modifier names if we have any.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.VirtualModifierNames}))
			{
				// One atom per set bit of the names virtualMods mask, matching the bit count
				// readBody uses.
				size += (4 * rec.names.virtualModNameAtoms.length);
			}
			// Add the group names if we have any.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.GroupNames}))
			{
				// One atom per set bit of the names groups value.
				size += 4 * rec.names.groupNameAtoms.length;
			}
			// Add the key names if we have any.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyNames}))
			{
				for (XKBKeyName keyName : rec.names.keyNames)
				{
					// Each key name is counted as its byte array length plus padding, matching
					// writeBody's padded putLISTofINT8; readBody reads key names as 4-byte arrays.
					size += keyName.name.length;
					size += XByteBuffer.pad(keyName.name.length);
				}
			}
			// Add the key aliases if we have any.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyAliases}))
			{
				for (XKBKeyAlias keyAlias : rec.names.keyAliases)
				{
					// An alias entry is two padded byte arrays, name then alias, written and read
					// in that order.
					size += keyAlias.name.length;
					size += XByteBuffer.pad(keyAlias.name.length);
					size += keyAlias.alias.length;
					size += XByteBuffer.pad(keyAlias.alias.length);
				}
			}
			// Add the radio group names if we have any.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.RadioGroupNames}))
			{
				// One atom per radio group, sized from nRadioGroups in readBody.
				size += (4 * rec.names.radioGroups.length);
			}
		}
		if ((rec.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)
		{
			// The geometry part is preceded by its own 8-byte sub-reply header.
			size += 8;
		}

		if ((rec.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)
		{
			// The 26 fixed geometry bytes are atom (4), found, one pad byte, widthMM, heightMM and
			// the six 2-byte counts, the base and label color indexes, and the 2-byte label font
			// length that precedes the label font text.
			size += 26;
			// String lengths use String.length(), so a label font counts one byte per char, the
			// same count putSTRING8 and getSTRING8 receive through the stored length fields.
			size += rec.geometryMap.labelFont.length();
			// Padding is computed over the text plus its 2-byte length field, which was already
			// counted in the 26 above, so the length field and text together end on the padded
			// boundary.
			size += XByteBuffer.pad(rec.geometryMap.labelFont.length() + 2);

			// Add needed space for geometry properties.
			size += (4 * rec.geometryMap.geometryProperties.length);
			// The 4 bytes per property added before this loop are the two 2-byte length fields;
			// each name and value then adds its text bytes and padding over text plus its length
			// field.
			for (XKBGeometryProperty geomProp : rec.geometryMap.geometryProperties)
			{
				size += geomProp.name.length();
				size += XByteBuffer.pad(geomProp.name.length() + 2);

				size += geomProp.value.length();
				size += XByteBuffer.pad(geomProp.value.length() + 2);
			}

			// Add needed space for colors.
			size += (2 * rec.geometryMap.colors.length);
			// The 2 bytes per color added before this loop are each color's length field, and each
			// color string then adds its text plus padding over text plus length.
			for (XKBColor color : rec.geometryMap.colors)
			{
				size += color.color.length();
				size += XByteBuffer.pad(color.color.length() + 2);
			}

			// Add needed space for shapes.
			size += (8 * rec.geometryMap.shapes.length);
			// Shapes cost 8 fixed bytes each (atom, nOutlines, primaryNdx, approxNdx, pad); a
			// shape with one outline of 4 points adds 8 + 4 + 16 = 28 bytes in total.
			for (XKBShape shape : rec.geometryMap.shapes)
			{
				// Each outline header is 4 bytes: nPoints, cornerRadius and 2 pad bytes.
				size += (4 * shape.outlines.length);
				for (XKBOutline outline : shape.outlines)
				{
					// Each point is two signed 16-bit coordinates, 4 bytes.
					size += 4 * outline.points.length;
				}
			}

			// Add needed space for sections.
			size += (20 * rec.geometryMap.sections.length);
			// Sections cost 20 fixed bytes each: atom, top, left, width, height and angle (2 bytes
			// each after the atom), priority, nRows, nDoodads, nOverlays and 2 pad bytes.
			for (XKBSection section : rec.geometryMap.sections)
			{
				// Each row header is 8 bytes: top, left, nKeys, vertical and 2 pad bytes.
				size += 8 * section.rows.length;
				for (XKBRow row : section.rows)
				{
					// Each key has 4 fixed bytes (gap at 2 bytes, shapeNdx, colorNdx) besides its
					// padded name; with a 4-byte name a key totals 8 bytes.
					size += 4 * row.keys.length;
					for (XKBKey key : row.keys)
					{
						size += key.name.name.length;
						size += XByteBuffer.pad(key.name.name.length);
					}
				}
				// Every doodad starts with a 12-byte common header: name (4), type, priority, top,
				// left and angle (2 each); the type then decides the extra bytes added below.
				size += 12 * section.doodads.length;
				for (XKBDoodad doodad : section.doodads)
				{
					// Shape doodads (type 1 or 2) add colorNdx, shapeNdx and 6 pad bytes, 8 in
					// all.
					if (doodad.type == 1 || doodad.type == 2)
					{
						size += 8;
					}
					if (doodad.type == 3)
					{
						// Text doodads add 12 fixed bytes: width, height, colorNdx, 3 pad bytes,
						// and the 2-byte text and font length fields, then both strings with
						// padding taken over text plus length field.
						size += 12;
						size += doodad.textDoodad.text.length();
						size += XByteBuffer.pad(doodad.textDoodad.text.length() + 2);

						size += doodad.textDoodad.font.length();
						size += XByteBuffer.pad(doodad.textDoodad.font.length() + 2);
					}
					// Indicator doodads (type 4) add shapeNdx, onColorNdx, offColorNdx and 5 pad
					// bytes, 8 in all.
					if (doodad.type == 4)
					{
						size += 8;
					}
					// Logo doodads add 10 fixed bytes (colorNdx, shapeNdx, 6 pad bytes and the
					// 2-byte name length) plus the padded logo name. A doodad whose type is none
					// of 1 to 5 adds only its 12-byte header, as in readBody and writeBody.
					if (doodad.type == 5)
					{
						size += 10;
						size += doodad.logoDoodad.logoName.length();
						size += XByteBuffer.pad(doodad.logoDoodad.logoName.length() + 2);
					}
				}
				// Each overlay costs 8 fixed bytes: name (4), nRows and 3 pad bytes.
				size += 8 * section.overlays.length;
				for (XKBOverlay overlay : section.overlays)
				{
					// Each overlay row header is 4 bytes: rowUnder, nKeys and 2 pad bytes.
					size += 4 * overlay.overlayRows.length;
					for (XKBOverlayRow overlayRow : overlay.overlayRows)
					{
						for (XKBOverlayKey overlayKey : overlayRow.overlayKeys)
						{
							// Each overlay key is its over and under byte arrays with no padding;
							// with the 4-byte arrays readBody builds, one key is 8 bytes.
							size += overlayKey.over.length;
							size += overlayKey.under.length;
						}
					}
				}
			}

			// Add needed space for doodads.
			size += 12 * rec.geometryMap.doodads.length;
			// Top-level doodads follow the sections and use the same per-type sizing as section
			// doodads, so changing either layout requires changing both loops here and in
			// readBody, writeBody, decode and encode.
			for (XKBDoodad doodad : rec.geometryMap.doodads)
			{
				if (doodad.type == 1 || doodad.type == 2)
				{
					size += 8;
				}
				if (doodad.type == 3)
				{
					size += 12;
					size += doodad.textDoodad.text.length();
					size += XByteBuffer.pad(doodad.textDoodad.text.length() + 2);

					size += doodad.textDoodad.font.length();
					size += XByteBuffer.pad(doodad.textDoodad.font.length() + 2);
				}
				if (doodad.type == 4)
				{
					size += 8;
				}
				if (doodad.type == 5)
				{
					size += 10;
					size += doodad.logoDoodad.logoName.length();
					size += XByteBuffer.pad(doodad.logoDoodad.logoName.length() + 2);
				}
			}

			// Add needed space for keyAliases.
			for (XKBKeyAlias alias : rec.geometryMap.keyAliases)
			{
				// Geometry key aliases are the last geometry entries written, each two padded byte
				// arrays.
				size += alias.name.length;
				size += XByteBuffer.pad(alias.name.length);
				size += alias.alias.length;
				size += XByteBuffer.pad(alias.alias.length);
			}
		}
		// The total is the full reply length in bytes including the 32-byte header; callers that
		// write only the body subtract the 8 bytes writeBody does not produce.
		return size;
	}

	/**
	 * Builds the record straight from its parts without checking them. Every part named by a bit
	 * in reported must be non-null and every array length must equal its count field, because
	 * getSize, writeBody and encode dereference the parts selected by reported and the decoders
	 * size lists from the counts.
	 */
	public static XkbGetKbdByNameReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte deviceID, RawKEYCODE minKeyCode, RawKEYCODE maxKeyCode, int loaded, int newKeyboard, RawSETofGBNDetail found, RawSETofGBNDetail reported, RawReplyHeader mapReplyHeader, XKBMap map, RawReplyHeader compatibilityMapReplyHeader, XKBCompatMap compatibilityMap, RawReplyHeader indicatorMapReplyHeader, XKBIndicatorMap indicatorMap, RawReplyHeader namesReplyHeader, XKBNames names, RawReplyHeader geometryMapReplyHeader, XKBGeometryMap geometryMap)
	{
		RawXkbGetKbdByNameReply rec = new RawXkbGetKbdByNameReply(clientIndex, sequenceNumber, deviceID, minKeyCode, maxKeyCode, loaded, newKeyboard, found, reported, mapReplyHeader, map, compatibilityMapReplyHeader, compatibilityMap, indicatorMapReplyHeader, indicatorMap, namesReplyHeader, names, geometryMapReplyHeader, geometryMap);
		return new XkbGetKbdByNameReplyEnvelope(rec, serverIndex);
	}

	/**
	 * Decodes the body of a keyboard-by-name reply: the reply header, then the optional map,
	 * compatibility map, indicator map, names and geometry sections, each read from the buffer in turn.
	 */
	public static XkbGetKbdByNameReplyEnvelope readBody(
			final int serverIndex,
			final int clientIndex,
			final byte detail,
			final long sequenceNumber,
			final int length,
			final XByteBuffer buffer) {
		// The device ID arrives in the detail byte of the reply header, so the body starts
		// directly with the minimum key code.
		final byte deviceID = detail;
        // Fields are read strictly in wire order; each getter advances the buffer, so reordering
        // any two reads shifts every later field.
        final byte minKeyCodeByte = buffer.getCARD8asByte();
        final RawKEYCODE minKeyCode = new RawKEYCODE(minKeyCodeByte);
        final byte maxKeyCodeByte = buffer.getCARD8asByte();
        final RawKEYCODE maxKeyCode = new RawKEYCODE(maxKeyCodeByte);
        // loaded and newKeyboard are kept as plain ints read from one byte each; decode and encode
        // treat them as boolean enums instead.
        final int loaded = buffer.getCARD8asInt();
        final int newKeyboard = buffer.getCARD8asInt();
        // found is stored as read; only reported controls which parts are parsed below.
        final int foundValue = buffer.getCARD16();
        final RawSETofGBNDetail found = new RawSETofGBNDetail(foundValue);
        final int reportedValue = buffer.getCARD16();
        final RawSETofGBNDetail reported = new RawSETofGBNDetail(reportedValue);
        // The 16 pad bytes complete the 24-byte fixed body that follows the 8 header bytes the
        // caller consumed.
        buffer.skipPAD8(16);
        final RawReplyHeader mapReplyHeader;
        // Each present part starts with an 8-byte sub-reply header, read before its body; an
        // absent part leaves both header and body fields null.
        if ((reported.value & RawXkbGetKbdByNameReply.MapMask) != 0) {
            final byte eventCode = buffer.getCARD8asByte();
            final byte replyDeviceId = buffer.getCARD8asByte();
            final int sequence = buffer.getCARD16();
            final int extraLength = buffer.getCARD32asInt();
            mapReplyHeader = new RawReplyHeader(eventCode, replyDeviceId, sequence, extraLength);
        } else {
            mapReplyHeader = null;
        }
        final XKBMap map;
        // The map body follows its header; its fields are read in the same order writeBody writes
        // them, including both pad skips.
        if ((reported.value & RawXkbGetKbdByNameReply.MapMask) != 0) {
            // Two pad bytes precede the key code range of the map.
            buffer.skipPAD8(2);
            final byte mapMinKeyCodeByte = buffer.getCARD8asByte();
            final RawKEYCODE mapMinKeyCode = new RawKEYCODE(mapMinKeyCodeByte);
            final byte mapMaxKeyCodeByte = buffer.getCARD8asByte();
            final RawKEYCODE mapMaxKeyCode = new RawKEYCODE(mapMaxKeyCodeByte);
            // present is read as a 16-bit value and stored; the list lengths below come from the
            // count fields, not from this mask.
            final short presentValue = buffer.getCARD16asShort();
            final RawSETofMapPart present = new RawSETofMapPart(presentValue);
            final int firstType = buffer.getCARD8asInt();
            // nTypes sizes the key type list; totalTypes is read and stored alongside it.
            final int nTypes = buffer.getCARD8asInt();
            final int totalTypes = buffer.getCARD8asInt();
            final byte firstKeySymByte = buffer.getCARD8asByte();
            final RawKEYCODE firstKeySym = new RawKEYCODE(firstKeySymByte);
            final int totalSyms = buffer.getCARD16();
            // nKeySyms sizes the keysym map list; totalSyms is stored as read.
            final int nKeySyms = buffer.getCARD8asInt();
            final byte firstKeyActByte = buffer.getCARD8asByte();
            final RawKEYCODE firstKeyAct = new RawKEYCODE(firstKeyActByte);
            final int totalActs = buffer.getCARD16();
            // nKeyActs sizes the numDesc list, whose entries in turn size the action list.
            final int nKeyActs = buffer.getCARD8asInt();
            final byte firstKeyBehaviorByte = buffer.getCARD8asByte();
            final RawKEYCODE firstKeyBehavior = new RawKEYCODE(firstKeyBehaviorByte);
            final int nKeyBehaviors = buffer.getCARD8asInt();
            // The behavior list is sized from totalKeyBehaviors, while nKeyBehaviors is stored as
            // read.
            final int totalKeyBehaviors = buffer.getCARD8asInt();
            final byte firstKeyExplicitByte = buffer.getCARD8asByte();
            final RawKEYCODE firstKeyExplicit = new RawKEYCODE(firstKeyExplicitByte);
            final int nKeyExplicit = buffer.getCARD8asInt();
            // totalKeyExplicit sizes the explicits list as pairs of bytes, two per key.
            final int totalKeyExplicit = buffer.getCARD8asInt();
            final byte firstModMapKeyByte = buffer.getCARD8asByte();
            final RawKEYCODE firstModMapKey = new RawKEYCODE(firstModMapKeyByte);
            final int nModMapKeys = buffer.getCARD8asInt();
            // totalModMapKeys sizes the modifier map list.
            final int totalModMapKeys = buffer.getCARD8asInt();
            final byte firstVModMapKeyByte = buffer.getCARD8asByte();
            final RawKEYCODE firstVModMapKey = new RawKEYCODE(firstVModMapKeyByte);
            final int nVModMapKeys = buffer.getCARD8asInt();
            // totalVModMapKeys sizes the virtual modifier map list.
            final int totalVModMapKeys = buffer.getCARD8asInt();
            // One pad byte separates the counts from the virtual modifier mask.
            buffer.skipPAD8(1);
            // The number of set bits in this mask later sizes virtualModBits; a mask of 0x0005
            // yields two entries.
            final int virtualModsValue = buffer.getCARD16();
            final RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);
            final XKBKeyType[] types = new XKBKeyType[nTypes];
            // Each key type reads an 8-byte header, then its map entries and, when preserve is
            // set, one preserve entry per map entry.
            for (int typeIndex = 0; typeIndex < types.length; typeIndex++) {
                final byte typeMaskByte = buffer.getCARD8asByte();
                final RawKEY_MASK typeMask = new RawKEY_MASK(typeMaskByte);
                final byte typeRealModsByte = buffer.getCARD8asByte();
                final RawKEY_MASK typeRealMods = new RawKEY_MASK(typeRealModsByte);
                final int typeVirtualModsValue = buffer.getCARD16();
                final RawV_MOD_MASK typeVirtualMods = new RawV_MOD_MASK(typeVirtualModsValue);
                final RawMOD_DEF mods = new RawMOD_DEF(typeMask, typeRealMods, typeVirtualMods);
                final int numLevels = buffer.getCARD8asInt();
                final int nMapEntries = buffer.getCARD8asInt();
                final int preserve = buffer.getCARD8asInt();
                // Skips the pad byte that ends the 8-byte type header.
                buffer.skipPAD8(1);
                final RawKTMapEntry[] mapEntries = new RawKTMapEntry[nMapEntries];
                // With five or more entries (40 bytes or more) the whole list is fetched with one
                // bulk get and split by hand; shorter lists use one getter per field. Both paths
                // consume the same bytes and build the same entries.
                if (mapEntries.length >= 5) {
                    int index = 0;
                    final byte[] bytes = new byte[8 * mapEntries.length];
                    buffer.get(bytes);
                    // Only the 2-byte virtual mods field depends on byte order; the single-byte
                    // fields are taken as they are in both branches.
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int mapEntryIndex = 0; mapEntryIndex < mapEntries.length; mapEntryIndex++) {
                            final int active = (bytes[index++] & 0xff);
                            final byte entryMaskByte = bytes[index++];
                            final RawKEY_MASK entryMask = new RawKEY_MASK(entryMaskByte);
                            final int level = (bytes[index++] & 0xff);
                            final byte entryRealModsByte = bytes[index++];
                            final RawKEY_MASK entryRealMods = new RawKEY_MASK(entryRealModsByte);
                            // Little-endian assembly: bytes 0x34 then 0x12 give 0x1234.
                            final int entryVirtualModsValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8;
                            final RawV_MOD_MASK entryVirtualMods = new RawV_MOD_MASK(entryVirtualModsValue);
                            // Skips the 2 pad bytes at the end of each 8-byte entry so the index
                            // stays on the entry stride.
                            index += 2;
                            mapEntries[mapEntryIndex] = new RawKTMapEntry(active, entryMask, level, entryRealMods, entryVirtualMods);
                        }
                    } else {
                        for (int mapEntryIndex = 0; mapEntryIndex < mapEntries.length; mapEntryIndex++) {
                            final int active = (bytes[index++] & 0xff);
                            final byte entryMaskByte = bytes[index++];
                            final RawKEY_MASK entryMask = new RawKEY_MASK(entryMaskByte);
                            final int level = (bytes[index++] & 0xff);
                            final byte entryRealModsByte = bytes[index++];
                            final RawKEY_MASK entryRealMods = new RawKEY_MASK(entryRealModsByte);
                            // Big-endian assembly: bytes 0x12 then 0x34 give 0x1234.
                            final int entryVirtualModsValue = (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            final RawV_MOD_MASK entryVirtualMods = new RawV_MOD_MASK(entryVirtualModsValue);
                            index += 2;
                            mapEntries[mapEntryIndex] = new RawKTMapEntry(active, entryMask, level, entryRealMods, entryVirtualMods);
                        }
                    }
                } else {
                    // Short lists read field by field, letting the buffer apply its own byte order
                    // to the 16-bit field.
                    for (int mapEntryIndex = 0; mapEntryIndex < mapEntries.length; mapEntryIndex++) {
                        final int active = buffer.getCARD8asInt();
                        final byte entryMaskByte = buffer.getCARD8asByte();
                        final RawKEY_MASK entryMask = new RawKEY_MASK(entryMaskByte);
                        final int level = buffer.getCARD8asInt();
                        final byte entryRealModsByte = buffer.getCARD8asByte();
                        final RawKEY_MASK entryRealMods = new RawKEY_MASK(entryRealModsByte);
                        final int entryVirtualModsValue = buffer.getCARD16();
                        final RawV_MOD_MASK entryVirtualMods = new RawV_MOD_MASK(entryVirtualModsValue);
                        // The 2 pad bytes at the end of each entry must be skipped here too, or
                        // the next entry would start mid-entry.
                        buffer.skipPAD8(2);
                        mapEntries[mapEntryIndex] = new RawKTMapEntry(active, entryMask, level, entryRealMods, entryVirtualMods);
                    }
                }
                final RawMOD_DEF[] preserveEntries;
                // Preserve entries are present only when preserve is nonzero; their count equals
                // the map entry count, not a separate field.
                if (preserve != 0) {
                    preserveEntries = new RawMOD_DEF[nMapEntries];
                    // With seven or more entries (28 bytes or more) the preserve list is read in
                    // one bulk get.
                    if (preserveEntries.length >= 7) {
                        int index = 0;
                        final byte[] bytes = new byte[4 * preserveEntries.length];
                        buffer.get(bytes);
                        if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                            for (int preserveIndex = 0; preserveIndex < preserveEntries.length; preserveIndex++) {
                                final byte preserveMaskByte = bytes[index++];
                                final RawKEY_MASK preserveMask = new RawKEY_MASK(preserveMaskByte);
                                final byte preserveRealModsByte = bytes[index++];
                                final RawKEY_MASK preserveRealMods = new RawKEY_MASK(preserveRealModsByte);
                                // Little-endian: the low byte of the virtual mods comes first.
                                final int preserveVirtualModsValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8;
                                final RawV_MOD_MASK preserveVirtualMods = new RawV_MOD_MASK(preserveVirtualModsValue);
                                preserveEntries[preserveIndex] = new RawMOD_DEF(preserveMask, preserveRealMods, preserveVirtualMods);
                            }
                        } else {
                            for (int preserveIndex = 0; preserveIndex < preserveEntries.length; preserveIndex++) {
                                final byte preserveMaskByte = bytes[index++];
                                final RawKEY_MASK preserveMask = new RawKEY_MASK(preserveMaskByte);
                                final byte preserveRealModsByte = bytes[index++];
                                final RawKEY_MASK preserveRealMods = new RawKEY_MASK(preserveRealModsByte);
                                // Big-endian: the high byte of the virtual mods comes first.
                                final int preserveVirtualModsValue = (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                                final RawV_MOD_MASK preserveVirtualMods = new RawV_MOD_MASK(preserveVirtualModsValue);
                                preserveEntries[preserveIndex] = new RawMOD_DEF(preserveMask, preserveRealMods, preserveVirtualMods);
                            }
                        }
                    } else {
                        // Short preserve lists are read field by field with the buffer's own byte
                        // order.
                        for (int preserveIndex = 0; preserveIndex < preserveEntries.length; preserveIndex++) {
                            final byte preserveMaskByte = buffer.getCARD8asByte();
                            final RawKEY_MASK preserveMask = new RawKEY_MASK(preserveMaskByte);
                            final byte preserveRealModsByte = buffer.getCARD8asByte();
                            final RawKEY_MASK preserveRealMods = new RawKEY_MASK(preserveRealModsByte);
                            final int preserveVirtualModsValue = buffer.getCARD16();
                            final RawV_MOD_MASK preserveVirtualMods = new RawV_MOD_MASK(preserveVirtualModsValue);
                            preserveEntries[preserveIndex] = new RawMOD_DEF(preserveMask, preserveRealMods, preserveVirtualMods);
                        }
                    }
                } else {
                    // A null preserve array marks a type without preserve entries; getSize and
                    // writeBody test preserve before touching it.
                    preserveEntries = null;
                }
                types[typeIndex] = new XKBKeyType(mods, numLevels, nMapEntries, preserve, mapEntries, preserveEntries);
            }
            // One keysym map per key in the nKeySyms range, each with a 4-byte kt index,
            // groupInfo, width, nSyms and its keysyms.
            final RawKEY_SYM_MAP[] keySyms = new RawKEY_SYM_MAP[nKeySyms];
            for (int keySymMapIndex = 0; keySymMapIndex < keySyms.length; keySymMapIndex++) {
                // The kt index is always four bytes, read without padding, matching putLISTofINT8
                // in writeBody.
                final byte[] ktIndex = new byte[4];
                buffer.getLISTofINT8(ktIndex);
                final int groupInfo = buffer.getCARD8asInt();
                final int width = buffer.getCARD8asInt();
                // nSyms sizes the keysym list of this map; width and groupInfo are stored as read.
                final int nSyms = buffer.getCARD16();
                final RawKEY_SYM[] keySymEntries = new RawKEY_SYM[nSyms];
                // Lists of 21 or more keysyms (84 bytes or more) are read with one bulk get.
                if (keySymEntries.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * keySymEntries.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int keySymIndex = 0; keySymIndex < keySymEntries.length; keySymIndex++) {
                            // Little-endian: bytes 0x01, 0x02, 0x03, 0x04 assemble to 0x04030201.
                            final int keySymValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            keySymEntries[keySymIndex] = new RawKEY_SYM(keySymValue);
                        }
                    } else {
                        for (int keySymIndex = 0; keySymIndex < keySymEntries.length; keySymIndex++) {
                            // Big-endian: the same bytes assemble to 0x01020304.
                            final int keySymValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            keySymEntries[keySymIndex] = new RawKEY_SYM(keySymValue);
                        }
                    }
                } else {
                    for (int keySymIndex = 0; keySymIndex < keySymEntries.length; keySymIndex++) {
                        // Short keysym lists use the buffer's own 32-bit getter.
                        final int keySymValue = buffer.getCARD32asInt();
                        keySymEntries[keySymIndex] = new RawKEY_SYM(keySymValue);
                    }
                }
                keySyms[keySymMapIndex] = new RawKEY_SYM_MAP(ktIndex, groupInfo, width, nSyms, keySymEntries);
            }
            final int nKeyActions = nKeyActs;
            // numDesc holds one action count per key; its length is nKeyActs.
            final int[] numDesc = new int[nKeyActions];
            // The true argument matches the padded putLISTofCARD8asInt in writeBody and the
            // padding getSize adds after numDesc.
            buffer.getLISTofCARD8asInt(numDesc, true);
            // The action list holds every key's actions back to back, so its length comes from
            // XKBKeyActionBlock.sum over the per-key counts; per-key counts 2, 0 and 1 give three
            // actions.
            final XKBKeyAction[] keyActions = new XKBKeyAction[XKBKeyActionBlock.sum(numDesc)];
            // Four or more actions (32 bytes or more) are read in one bulk get.
            if (keyActions.length >= 4) {
                int index = 0;
                final byte[] bytes = new byte[8 * keyActions.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int actionIndex = 0; actionIndex < keyActions.length; actionIndex++) {
                        // Every action field is a single byte, so the two byte-order branches
                        // assemble the same values.
                        final int type = (bytes[index++] & 0xff);
                        final int flags = (bytes[index++] & 0xff);
                        final int mask = (bytes[index++] & 0xff);
                        final int realMods = (bytes[index++] & 0xff);
                        final int vmods1 = (bytes[index++] & 0xff);
                        final int vmods2 = (bytes[index++] & 0xff);
                        // Two pad bytes end each 8-byte action.
                        index += 2;
                        keyActions[actionIndex] = new XKBKeyAction(type, flags, mask, realMods, vmods1, vmods2);
                    }
                } else {
                    for (int actionIndex = 0; actionIndex < keyActions.length; actionIndex++) {
                        final int type = (bytes[index++] & 0xff);
                        final int flags = (bytes[index++] & 0xff);
                        final int mask = (bytes[index++] & 0xff);
                        final int realMods = (bytes[index++] & 0xff);
                        final int vmods1 = (bytes[index++] & 0xff);
                        final int vmods2 = (bytes[index++] & 0xff);
                        index += 2;
                        keyActions[actionIndex] = new XKBKeyAction(type, flags, mask, realMods, vmods1, vmods2);
                    }
                }
            } else {
                for (int actionIndex = 0; actionIndex < keyActions.length; actionIndex++) {
                    final int type = buffer.getCARD8asInt();
                    final int flags = buffer.getCARD8asInt();
                    final int mask = buffer.getCARD8asInt();
                    final int realMods = buffer.getCARD8asInt();
                    final int vmods1 = buffer.getCARD8asInt();
                    final int vmods2 = buffer.getCARD8asInt();
                    // Skips the 2 pad bytes that end each action on the field-by-field path.
                    buffer.skipPAD8(2);
                    keyActions[actionIndex] = new XKBKeyAction(type, flags, mask, realMods, vmods1, vmods2);
                }
            }
            // Groups the per-key counts with the flat action list so numDesc can later locate each
            // key's actions.
            final XKBKeyActionBlock keyActionBlock = new XKBKeyActionBlock(nKeyActions, numDesc, keyActions);
            // Behaviors are sized from totalKeyBehaviors, as the header reading above notes.
            final XKBKeyBehavior[] keyBehaviors = new XKBKeyBehavior[totalKeyBehaviors];
            // Seven or more behaviors (28 bytes or more) are read in one bulk get; all their
            // fields are single bytes.
            if (keyBehaviors.length >= 7) {
                int index = 0;
                final byte[] bytes = new byte[4 * keyBehaviors.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int behaviorIndex = 0; behaviorIndex < keyBehaviors.length; behaviorIndex++) {
                        final int key = (bytes[index++] & 0xff);
                        final int type = (bytes[index++] & 0xff);
                        final int data = (bytes[index++] & 0xff);
                        // Skips the pad byte that ends each 4-byte behavior.
                        index++;
                        keyBehaviors[behaviorIndex] = new XKBKeyBehavior(key, type, data);
                    }
                } else {
                    for (int behaviorIndex = 0; behaviorIndex < keyBehaviors.length; behaviorIndex++) {
                        final int key = (bytes[index++] & 0xff);
                        final int type = (bytes[index++] & 0xff);
                        final int data = (bytes[index++] & 0xff);
                        index++;
                        keyBehaviors[behaviorIndex] = new XKBKeyBehavior(key, type, data);
                    }
                }
            } else {
                for (int behaviorIndex = 0; behaviorIndex < keyBehaviors.length; behaviorIndex++) {
                    final int key = buffer.getCARD8asInt();
                    final int type = buffer.getCARD8asInt();
                    final int data = buffer.getCARD8asInt();
                    // The field-by-field path skips the same trailing pad byte.
                    buffer.skipPAD8(1);
                    keyBehaviors[behaviorIndex] = new XKBKeyBehavior(key, type, data);
                }
            }
            // One byte per set bit of the map's virtual modifier mask; a mask of 0x0005 gives two
            // bytes here.
            final RawKEY_MASK[] virtualModBits = new RawKEY_MASK[Integer.bitCount(virtualMods.getValue())];
            // Lists of 21 or more bytes are fetched in one bulk get; both byte-order branches copy
            // the bytes unchanged.
            if (virtualModBits.length >= 21) {
                int index = 0;
                final byte[] bytes = new byte[virtualModBits.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int virtualModBitIndex = 0; virtualModBitIndex < virtualModBits.length; virtualModBitIndex++) {
                        final byte virtualModBitByte = bytes[index++];
                        virtualModBits[virtualModBitIndex] = new RawKEY_MASK(virtualModBitByte);
                    }
                } else {
                    for (int virtualModBitIndex = 0; virtualModBitIndex < virtualModBits.length; virtualModBitIndex++) {
                        final byte virtualModBitByte = bytes[index++];
                        virtualModBits[virtualModBitIndex] = new RawKEY_MASK(virtualModBitByte);
                    }
                }
            } else {
                for (int virtualModBitIndex = 0; virtualModBitIndex < virtualModBits.length; virtualModBitIndex++) {
                    final byte virtualModBitByte = buffer.getCARD8asByte();
                    virtualModBits[virtualModBitIndex] = new RawKEY_MASK(virtualModBitByte);
                }
            }
            // Skips the pad after the virtual modifier bytes, computed from the byte count and a
            // unit of 4, as putPad does in writeBody.
            buffer.skipPad(1 * virtualModBits.length, 4);
            // Two bytes per explicit key, so 3 explicit keys give a 6-byte list, read with the
            // same padded flag writeBody uses.
            final int[] explicits = new int[2 * totalKeyExplicit];
            buffer.getLISTofCARD8asInt(explicits, true);
            // Each modifier map entry is a keycode byte followed by a modifier mask byte.
            final RawXKBKeyModMap[] modifiers = new RawXKBKeyModMap[totalModMapKeys];
            // Eleven or more entries (22 bytes or more) are read in one bulk get; both branches
            // are identical because both fields are single bytes.
            if (modifiers.length >= 11) {
                int index = 0;
                final byte[] bytes = new byte[2 * modifiers.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int modifierIndex = 0; modifierIndex < modifiers.length; modifierIndex++) {
                        final byte keycodeByte = bytes[index++];
                        final RawKEYCODE keycode = new RawKEYCODE(keycodeByte);
                        final byte modsByte = bytes[index++];
                        final RawKEY_MASK mods = new RawKEY_MASK(modsByte);
                        modifiers[modifierIndex] = new RawXKBKeyModMap(keycode, mods);
                    }
                } else {
                    for (int modifierIndex = 0; modifierIndex < modifiers.length; modifierIndex++) {
                        final byte keycodeByte = bytes[index++];
                        final RawKEYCODE keycode = new RawKEYCODE(keycodeByte);
                        final byte modsByte = bytes[index++];
                        final RawKEY_MASK mods = new RawKEY_MASK(modsByte);
                        modifiers[modifierIndex] = new RawXKBKeyModMap(keycode, mods);
                    }
                }
            } else {
                for (int modifierIndex = 0; modifierIndex < modifiers.length; modifierIndex++) {
                    final byte keycodeByte = buffer.getCARD8asByte();
                    final RawKEYCODE keycode = new RawKEYCODE(keycodeByte);
                    final byte modsByte = buffer.getCARD8asByte();
                    final RawKEY_MASK mods = new RawKEY_MASK(modsByte);
                    modifiers[modifierIndex] = new RawXKBKeyModMap(keycode, mods);
                }
            }
            // The pad after the modifier map list is computed over the whole list, 2 bytes per
            // entry.
            buffer.skipPad(2 * modifiers.length, 4);
            // Each virtual modifier map entry is 4 bytes: keycode, pad byte and 16-bit vmods mask.
            final RawXKBVirtualModMap[] virtualModifiers = new RawXKBVirtualModMap[totalVModMapKeys];
            // Eleven or more entries (44 bytes or more) are read in one bulk get.
            if (virtualModifiers.length >= 11) {
                int index = 0;
                final byte[] bytes = new byte[4 * virtualModifiers.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int virtualModifierIndex = 0; virtualModifierIndex < virtualModifiers.length; virtualModifierIndex++) {
                        final byte keyByte = bytes[index++];
                        final RawKEYCODE key = new RawKEYCODE(keyByte);
                        // Skips the pad byte between the keycode and the vmods mask.
                        index++;
                        // Little-endian: the low byte of the 16-bit mask comes first.
                        final int vmodsValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8;
                        final RawV_MOD_MASK vmods = new RawV_MOD_MASK(vmodsValue);
                        virtualModifiers[virtualModifierIndex] = new RawXKBVirtualModMap(key, vmods);
                    }
                } else {
                    for (int virtualModifierIndex = 0; virtualModifierIndex < virtualModifiers.length; virtualModifierIndex++) {
                        final byte keyByte = bytes[index++];
                        final RawKEYCODE key = new RawKEYCODE(keyByte);
                        index++;
                        // Big-endian: the high byte of the 16-bit mask comes first.
                        final int vmodsValue = (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                        final RawV_MOD_MASK vmods = new RawV_MOD_MASK(vmodsValue);
                        virtualModifiers[virtualModifierIndex] = new RawXKBVirtualModMap(key, vmods);
                    }
                }
            } else {
                for (int virtualModifierIndex = 0; virtualModifierIndex < virtualModifiers.length; virtualModifierIndex++) {
                    final byte keyByte = buffer.getCARD8asByte();
                    final RawKEYCODE key = new RawKEYCODE(keyByte);
                    // Skips the pad byte on the field-by-field path as well.
                    buffer.skipPAD8(1);
                    final int vmodsValue = buffer.getCARD16();
                    final RawV_MOD_MASK vmods = new RawV_MOD_MASK(vmodsValue);
                    virtualModifiers[virtualModifierIndex] = new RawXKBVirtualModMap(key, vmods);
                }
            }
            // Gathers every count field and list into the map, keeping counts as read even where
            // the list was sized from a different count.
            map = new XKBMap(mapMinKeyCode, mapMaxKeyCode, present, firstType, nTypes, totalTypes, firstKeySym, totalSyms, nKeySyms, firstKeyAct, totalActs, nKeyActs, firstKeyBehavior, nKeyBehaviors, totalKeyBehaviors, firstKeyExplicit, nKeyExplicit, totalKeyExplicit, firstModMapKey, nModMapKeys, totalModMapKeys, firstVModMapKey, nVModMapKeys, totalVModMapKeys, virtualMods, types, keySyms, keyActionBlock, keyBehaviors, virtualModBits, explicits, modifiers, virtualModifiers);
        } else {
            map = null;
        }
        final RawReplyHeader compatibilityMapReplyHeader;
        // The compatibility map header is read only when its bit is set, after the whole map part.
        if ((reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0) {
            final byte eventCode = buffer.getCARD8asByte();
            final byte replyDeviceId = buffer.getCARD8asByte();
            final int sequence = buffer.getCARD16();
            final int extraLength = buffer.getCARD32asInt();
            compatibilityMapReplyHeader = new RawReplyHeader(eventCode, replyDeviceId, sequence, extraLength);
        } else {
            compatibilityMapReplyHeader = null;
        }
        final XKBCompatMap compatibilityMap;
        if ((reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0) {
            // groups is a bit set whose set bits later size the kbMods list.
            final int groupsValue = buffer.getCARD8asInt();
            final RawSETofGroup groups = new RawSETofGroup(groupsValue);
            // One pad byte follows groups.
            buffer.skipPAD8(1);
            final int firstSI = buffer.getCARD16();
            final int nSI = buffer.getCARD16();
            final int totalSI = buffer.getCARD16();
            // Sixteen pad bytes end the 24-byte fixed compatibility block.
            buffer.skipPAD8(16);
            // nSI sizes the symbol interpretation list; firstSI and totalSI are stored as read.
            final RawXKBSymInterpret[] symInterprets = new RawXKBSymInterpret[nSI];
            for (int symInterpretIndex = 0; symInterpretIndex < symInterprets.length; symInterpretIndex++) {
                // Each interpretation is 16 bytes read field by field: keysym, mods, match,
                // virtual mod, flags, then the action.
                final int keysym = buffer.getCARD32asInt();
                final RawKEY_SYM sym = new RawKEY_SYM(keysym);
                final byte symModsByte = buffer.getCARD8asByte();
                final RawKEY_MASK mods = new RawKEY_MASK(symModsByte);
                final int symMatchValue = buffer.getCARD8asInt();
                final RawSYM_INTERPRET_MATCH match = new RawSYM_INTERPRET_MATCH(symMatchValue);
                final int virtualMod = buffer.getCARD8asInt();
                final int flags = buffer.getCARD8asInt();
                final int type = buffer.getCARD8asInt();
                final int data1 = buffer.getCARD8asInt();
                final int data2 = buffer.getCARD8asInt();
                final int data3 = buffer.getCARD8asInt();
                final int data4 = buffer.getCARD8asInt();
                final int data5 = buffer.getCARD8asInt();
                final int data6 = buffer.getCARD8asInt();
                final int data7 = buffer.getCARD8asInt();
                // The action is its type byte followed by seven data bytes, bundled as one value.
                final XKBAction action = new XKBAction(type, data1, data2, data3, data4, data5, data6, data7);
                symInterprets[symInterpretIndex] = new RawXKBSymInterpret(sym, mods, match, virtualMod, flags, action);
            }
            // One modifier definition per set bit of groups; groups 0x03 gives two entries.
            final RawMOD_DEF[] kbMods = new RawMOD_DEF[Integer.bitCount(groups.value)];
            // Seven or more modifier definitions (28 bytes or more) are read in one bulk get.
            if (kbMods.length >= 7) {
                int index = 0;
                final byte[] bytes = new byte[4 * kbMods.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int kbModIndex = 0; kbModIndex < kbMods.length; kbModIndex++) {
                        final byte kbMaskByte = bytes[index++];
                        final RawKEY_MASK mask = new RawKEY_MASK(kbMaskByte);
                        final byte kbRealModsByte = bytes[index++];
                        final RawKEY_MASK realMods = new RawKEY_MASK(kbRealModsByte);
                        // Little-endian: the low byte of the virtual mods comes first.
                        final int kbVirtualModsValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8;
                        final RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(kbVirtualModsValue);
                        kbMods[kbModIndex] = new RawMOD_DEF(mask, realMods, virtualMods);
                    }
                } else {
                    for (int kbModIndex = 0; kbModIndex < kbMods.length; kbModIndex++) {
                        final byte kbMaskByte = bytes[index++];
                        final RawKEY_MASK mask = new RawKEY_MASK(kbMaskByte);
                        final byte kbRealModsByte = bytes[index++];
                        final RawKEY_MASK realMods = new RawKEY_MASK(kbRealModsByte);
                        // Big-endian: the high byte comes first.
                        final int kbVirtualModsValue = (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                        final RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(kbVirtualModsValue);
                        kbMods[kbModIndex] = new RawMOD_DEF(mask, realMods, virtualMods);
                    }
                }
            } else {
                for (int kbModIndex = 0; kbModIndex < kbMods.length; kbModIndex++) {
                    final byte kbMaskByte = buffer.getCARD8asByte();
                    final RawKEY_MASK mask = new RawKEY_MASK(kbMaskByte);
                    final byte kbRealModsByte = buffer.getCARD8asByte();
                    final RawKEY_MASK realMods = new RawKEY_MASK(kbRealModsByte);
                    final int kbVirtualModsValue = buffer.getCARD16();
                    final RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(kbVirtualModsValue);
                    kbMods[kbModIndex] = new RawMOD_DEF(mask, realMods, virtualMods);
                }
            }
            compatibilityMap = new XKBCompatMap(groups, firstSI, nSI, totalSI, symInterprets, kbMods);
        } else {
            compatibilityMap = null;
        }
        final RawReplyHeader indicatorMapReplyHeader;
        // The indicator header is read after the compatibility part when its bit is set.
        if ((reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0) {
            final byte eventCode = buffer.getCARD8asByte();
            final byte replyDeviceId = buffer.getCARD8asByte();
            final int sequence = buffer.getCARD16();
            final int extraLength = buffer.getCARD32asInt();
            indicatorMapReplyHeader = new RawReplyHeader(eventCode, replyDeviceId, sequence, extraLength);
        } else {
            indicatorMapReplyHeader = null;
        }
        final XKBIndicatorMap indicatorMap;
        if ((reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0) {
            // which is a 32-bit mask; its set bits size the indicator list.
            final int which = buffer.getCARD32asInt();
            final int realIndicators = buffer.getCARD32asInt();
            final int nIndicators = buffer.getCARD8asInt();
            // Three pad bytes follow nIndicators, then twelve more, completing the 24-byte fixed
            // block.
            buffer.skipPAD8(3);
            buffer.skipPAD8(12);
            // One indicator per set bit in which; which 0x00000005 gives two indicators, and
            // nIndicators is stored as read.
            final XKBIndicator[] indicators = new XKBIndicator[Integer.bitCount(which)];
            // Three or more indicators (36 bytes or more) are read in one bulk get.
            if (indicators.length >= 3) {
                int index = 0;
                final byte[] bytes = new byte[12 * indicators.length];
                buffer.get(bytes);
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int indicatorIndex = 0; indicatorIndex < indicators.length; indicatorIndex++) {
                        final int flags = (bytes[index++] & 0xff);
                        final int whichGroups = (bytes[index++] & 0xff);
                        final int groups = (bytes[index++] & 0xff);
                        final int whichMods = (bytes[index++] & 0xff);
                        final int mods = (bytes[index++] & 0xff);
                        final int realMods = (bytes[index++] & 0xff);
                        // Little-endian: virtual mods take two bytes low first, and controls take
                        // four bytes low first.
                        final int virtualMods = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8;
                        final int controls = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                        indicators[indicatorIndex] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
                    }
                } else {
                    for (int indicatorIndex = 0; indicatorIndex < indicators.length; indicatorIndex++) {
                        final int flags = (bytes[index++] & 0xff);
                        final int whichGroups = (bytes[index++] & 0xff);
                        final int groups = (bytes[index++] & 0xff);
                        final int whichMods = (bytes[index++] & 0xff);
                        final int mods = (bytes[index++] & 0xff);
                        final int realMods = (bytes[index++] & 0xff);
                        // Big-endian: both multi-byte fields take their high byte first.
                        final int virtualMods = (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                        final int controls = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                        indicators[indicatorIndex] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
                    }
                }
            } else {
                for (int indicatorIndex = 0; indicatorIndex < indicators.length; indicatorIndex++) {
                    final int flags = buffer.getCARD8asInt();
                    final int whichGroups = buffer.getCARD8asInt();
                    final int groups = buffer.getCARD8asInt();
                    final int whichMods = buffer.getCARD8asInt();
                    final int mods = buffer.getCARD8asInt();
                    final int realMods = buffer.getCARD8asInt();
                    final int virtualMods = buffer.getCARD16();
                    // Short lists use the buffer's own 16-bit and 32-bit getters.
                    final int controls = buffer.getCARD32asInt();
                    indicators[indicatorIndex] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
                }
            }
            indicatorMap = new XKBIndicatorMap(which, realIndicators, nIndicators, indicators);
        } else {
            indicatorMap = null;
        }
        final RawReplyHeader namesReplyHeader;
        // The names header is read only when its bit is set, after the indicator part.
        if ((reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0) {
            final byte eventCode = buffer.getCARD8asByte();
            final byte replyDeviceId = buffer.getCARD8asByte();
            final int sequence = buffer.getCARD16();
            final int extraLength = buffer.getCARD32asInt();
            namesReplyHeader = new RawReplyHeader(eventCode, replyDeviceId, sequence, extraLength);
        } else {
            namesReplyHeader = null;
        }
        final XKBNames names;
        if ((reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0) {
            // which selects which of the optional name fields below follow; each hasAny test is
            // checked in a fixed order that writeBody and getSize share.
            final int whichValue = buffer.getCARD32asInt();
            final RawSETofNameDetail which = new RawSETofNameDetail(whichValue);
            final byte namesMinKeyCodeByte = buffer.getCARD8asByte();
            final RawKEYCODE namesMinKeyCode = new RawKEYCODE(namesMinKeyCodeByte);
            final byte namesMaxKeyCodeByte = buffer.getCARD8asByte();
            final RawKEYCODE namesMaxKeyCode = new RawKEYCODE(namesMaxKeyCodeByte);
            final int nTypes = buffer.getCARD8asInt();
            final int groupsValue = buffer.getCARD8asInt();
            final RawSETofGroup groups = new RawSETofGroup(groupsValue);
            final int virtualModsValue = buffer.getCARD16();
            final RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);
            final byte firstKeyByte = buffer.getCARD8asByte();
            final RawKEYCODE firstKey = new RawKEYCODE(firstKeyByte);
            final int nKeys = buffer.getCARD8asInt();
            final int indicators = buffer.getCARD32asInt();
            final int nRadioGroups = buffer.getCARD8asInt();
            final int nKeyAliases = buffer.getCARD8asInt();
            final int nKTLevels = buffer.getCARD16();
            // Four pad bytes end the 24-byte fixed names block.
            buffer.skipPAD8(4);
            final RawATOM keycodes;
            // Each single atom is read only when its bit is set, so missing names leave no gap in
            // the stream and their fields stay null.
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeycodesName})) {
                final int atomValue = buffer.getCARD32asInt();
                keycodes = new RawATOM(atomValue);
            } else {
                keycodes = null;
            }
            final RawATOM geometry;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.GeometryName})) {
                final int atomValue = buffer.getCARD32asInt();
                geometry = new RawATOM(atomValue);
            } else {
                geometry = null;
            }
            final RawATOM symbols;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.SymbolsName})) {
                final int atomValue = buffer.getCARD32asInt();
                symbols = new RawATOM(atomValue);
            } else {
                symbols = null;
            }
            final RawATOM physicalSymbols;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.PhysicalSymbolsName})) {
                final int atomValue = buffer.getCARD32asInt();
                physicalSymbols = new RawATOM(atomValue);
            } else {
                physicalSymbols = null;
            }
            final RawATOM types;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.TypesName})) {
                final int atomValue = buffer.getCARD32asInt();
                types = new RawATOM(atomValue);
            } else {
                types = null;
            }
            final RawATOM compat;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.CompatibilityName})) {
                final int atomValue = buffer.getCARD32asInt();
                compat = new RawATOM(atomValue);
            } else {
                compat = null;
            }
            final RawATOM[] typeNames;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeNames})) {
                // One type name atom per key type, sized by the names nTypes field.
                typeNames = new RawATOM[nTypes];
                // Lists of 21 or more atoms (84 bytes or more) are fetched in one bulk get, then
                // assembled by byte order.
                if (typeNames.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * typeNames.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < typeNames.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            typeNames[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < typeNames.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            typeNames[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < typeNames.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        typeNames[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                typeNames = null;
            }
            final byte[] ktNumLevels;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames})) {
                // One level count byte per key type, read with the padding flag writeBody uses.
                ktNumLevels = new byte[nTypes];
                buffer.getLISTofINT8(ktNumLevels, true);
            } else {
                ktNumLevels = null;
            }
            final RawATOM[] ktLevelNames;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames})) {
                // One level name atom per level across all types; level counts 2, 1 and 4 give 7
                // atoms. This block depends on ktNumLevels from the block above, which shares the
                // same condition.
                ktLevelNames = new RawATOM[XKBNames.sum(ktNumLevels)];
                if (ktLevelNames.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * ktLevelNames.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < ktLevelNames.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            ktLevelNames[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < ktLevelNames.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            ktLevelNames[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < ktLevelNames.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        ktLevelNames[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                ktLevelNames = null;
            }
            final RawATOM[] indicatorNameAtoms;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.IndicatorNames})) {
                // One indicator name atom per set bit of the indicators mask read in the fixed
                // block.
                indicatorNameAtoms = new RawATOM[Integer.bitCount(indicators)];
                if (indicatorNameAtoms.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * indicatorNameAtoms.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < indicatorNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            indicatorNameAtoms[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < indicatorNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            indicatorNameAtoms[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < indicatorNameAtoms.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        indicatorNameAtoms[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                indicatorNameAtoms = null;
            }
            final RawATOM[] virtualModNameAtoms;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.VirtualModifierNames})) {
                // One atom per set bit of the names virtual modifier mask.
                virtualModNameAtoms = new RawATOM[Integer.bitCount(virtualMods.getValue())];
                if (virtualModNameAtoms.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * virtualModNameAtoms.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < virtualModNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            virtualModNameAtoms[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < virtualModNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            virtualModNameAtoms[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < virtualModNameAtoms.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        virtualModNameAtoms[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                virtualModNameAtoms = null;
            }
            final RawATOM[] groupNameAtoms;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.GroupNames})) {
                // One atom per set bit of the names groups value.
                groupNameAtoms = new RawATOM[Integer.bitCount(groups.getValue())];
                if (groupNameAtoms.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * groupNameAtoms.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < groupNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            groupNameAtoms[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < groupNameAtoms.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            groupNameAtoms[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < groupNameAtoms.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        groupNameAtoms[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                groupNameAtoms = null;
            }
            final XKBKeyName[] keyNames;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyNames})) {
                // One 4-byte key name per key in the nKeys range, read with the padding flag.
                keyNames = new XKBKeyName[nKeys];
                for (int i = 0; i < keyNames.length; i++) {
                    final byte[] name = new byte[4];
                    buffer.getLISTofINT8(name, true);
                    keyNames[i] = new XKBKeyName(name);
                }
            } else {
                keyNames = null;
            }
            final XKBKeyAlias[] keyAliases;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyAliases})) {
                // Each alias is two 4-byte names, the key name first, then the alias.
                keyAliases = new XKBKeyAlias[nKeyAliases];
                for (int i = 0; i < keyAliases.length; i++) {
                    final byte[] name = new byte[4];
                    buffer.getLISTofINT8(name, true);
                    final byte[] alias = new byte[4];
                    buffer.getLISTofINT8(alias, true);
                    keyAliases[i] = new XKBKeyAlias(name, alias);
                }
            } else {
                keyAliases = null;
            }
            final RawATOM[] radioGroups;
            if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.RadioGroupNames})) {
                // One atom per radio group, sized by nRadioGroups.
                radioGroups = new RawATOM[nRadioGroups];
                if (radioGroups.length >= 21) {
                    int index = 0;
                    final byte[] bytes = new byte[4 * radioGroups.length];
                    buffer.get(bytes);
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < radioGroups.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 24;
                            radioGroups[i] = new RawATOM(atomValue);
                        }
                    } else {
                        for (int i = 0; i < radioGroups.length; i++) {
                            final int atomValue = (bytes[index++] & 0xff) << 24 | (bytes[index++] & 0xff) << 16 | (bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff);
                            radioGroups[i] = new RawATOM(atomValue);
                        }
                    }
                } else {
                    for (int i = 0; i < radioGroups.length; i++) {
                        final int atomValue = buffer.getCARD32asInt();
                        radioGroups[i] = new RawATOM(atomValue);
                    }
                }
            } else {
                radioGroups = null;
            }
            // Fields whose bit is clear in which are null here, and getSize, writeBody and encode
            // only touch fields whose bit is set.
            names = new XKBNames(which, namesMinKeyCode, namesMaxKeyCode, nTypes, groups, virtualMods, firstKey, nKeys, indicators, nRadioGroups, nKeyAliases, nKTLevels, keycodes, geometry, symbols, physicalSymbols, types, compat, typeNames, ktNumLevels, ktLevelNames, indicatorNameAtoms, virtualModNameAtoms, groupNameAtoms, keyNames, keyAliases, radioGroups);
        } else {
            names = null;
        }
        final RawReplyHeader geometryMapReplyHeader;
        // The geometry header is read last, after the names part.
        if ((reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0) {
            final byte eventCode = buffer.getCARD8asByte();
            final byte replyDeviceId = buffer.getCARD8asByte();
            final int sequence = buffer.getCARD16();
            final int extraLength = buffer.getCARD32asInt();
            geometryMapReplyHeader = new RawReplyHeader(eventCode, replyDeviceId, sequence, extraLength);
        } else {
            geometryMapReplyHeader = null;
        }
        final XKBGeometryMap geometryMap;
        if ((reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0) {
            // The geometry name atom opens the geometry body.
            final int atomValue = buffer.getCARD32asInt();
            final RawATOM atom = new RawATOM(atomValue);
            // found is one byte followed by a pad byte.
            final int geometryFound = buffer.getCARD8asInt();
            buffer.skipPAD8(1);
            final int widthMM = buffer.getCARD16();
            final int heightMM = buffer.getCARD16();
            final int nProperties = buffer.getCARD16();
            final int nColors = buffer.getCARD16();
            final int nShapes = buffer.getCARD16();
            final int nSections = buffer.getCARD16();
            final int nDoodads = buffer.getCARD16();
            final int nKeyAliases = buffer.getCARD16();
            // The base color index and label color index are single bytes before the label font
            // length.
            final int baseColorNxd = buffer.getCARD8asInt();
            final int labelColorNdx = buffer.getCARD8asInt();
            final int labelFontLength = buffer.getCARD16();
            // The label font is read as a string of the given length with the same padding
            // arguments putSTRING8 uses in writeBody.
            final String labelFont = buffer.getSTRING8(labelFontLength, true, 2);
            final XKBGeometryProperty[] geometryProperties = new XKBGeometryProperty[nProperties];
            // Each property is a length-prefixed name then a length-prefixed value, each padded as
            // the label font is.
            for (int propertyIndex = 0; propertyIndex < geometryProperties.length; propertyIndex++) {
                final int nameLength = buffer.getCARD16();
                final String name = buffer.getSTRING8(nameLength, true, 2);
                final int valueLength = buffer.getCARD16();
                final String propertyValue = buffer.getSTRING8(valueLength, true, 2);
                geometryProperties[propertyIndex] = new XKBGeometryProperty(nameLength, name, valueLength, propertyValue);
            }
            final XKBColor[] colors = new XKBColor[nColors];
            // Each color is a length-prefixed padded string.
            for (int colorIndex = 0; colorIndex < colors.length; colorIndex++) {
                final int colorLength = buffer.getCARD16();
                final String color = buffer.getSTRING8(colorLength, true, 2);
                colors[colorIndex] = new XKBColor(colorLength, color);
            }
            final XKBShape[] shapes = new XKBShape[nShapes];
            // Each shape is a 4-byte name atom, nOutlines, primaryNdx, approxNdx and a pad byte,
            // followed by its outlines.
            for (int shapeIndex = 0; shapeIndex < shapes.length; shapeIndex++) {
                final int nameAtomValue = buffer.getCARD32asInt();
                final RawATOM name = new RawATOM(nameAtomValue);
                final int nOutlines = buffer.getCARD8asInt();
                final int primaryNdx = buffer.getCARD8asInt();
                final int approxNdx = buffer.getCARD8asInt();
                buffer.skipPAD8(1);
                // Outlines are read in order, each with its own point list.
                final XKBOutline[] outlines = new XKBOutline[nOutlines];
                for (int outlineIndex = 0; outlineIndex < outlines.length; outlineIndex++) {
                    final int nPoints = buffer.getCARD8asInt();
                    final int cornerRadius = buffer.getCARD8asInt();
                    // Two pad bytes follow nPoints and cornerRadius.
                    buffer.skipPAD8(2);
                    final XKBPoint[] points = new XKBPoint[nPoints];
                    // Eleven or more points (44 bytes or more) are read in one bulk get.
                    if (points.length >= 11) {
                        int index = 0;
                        final byte[] bytes = new byte[4 * points.length];
                        buffer.get(bytes);
                        if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                            for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
                                // Casting to short sign-extends the 16-bit coordinate;
                                // little-endian bytes 0xFE then 0xFF give -2.
                                final int x = (short) ((bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8);
                                final int y = (short) ((bytes[index++] & 0xff) | (bytes[index++] & 0xff) << 8);
                                points[pointIndex] = new XKBPoint(x, y);
                            }
                        } else {
                            for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
                                // Big-endian: bytes 0xFF then 0xFE give -2 after the same cast.
                                final int x = (short) ((bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff));
                                final int y = (short) ((bytes[index++] & 0xff) << 8 | (bytes[index++] & 0xff));
                                points[pointIndex] = new XKBPoint(x, y);
                            }
                        }
                    } else {
                        for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
                            // Short point lists use the signed 16-bit getter, which yields the
                            // same signed values.
                            final int x = buffer.getINT16asInt();
                            final int y = buffer.getINT16asInt();
                            points[pointIndex] = new XKBPoint(x, y);
                        }
                    }
                    outlines[outlineIndex] = new XKBOutline(nPoints, cornerRadius, points);
                }
                shapes[shapeIndex] = new XKBShape(name, nOutlines, primaryNdx, approxNdx, outlines);
            }
            final XKBSection[] sections = new XKBSection[nSections];
            // Each section has a 20-byte header followed by its rows, doodads and overlays in that
            // order.
            for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                final int nameAtomValue = buffer.getCARD32asInt();
                final RawATOM name = new RawATOM(nameAtomValue);
                final int top = buffer.getINT16asInt();
                final int left = buffer.getINT16asInt();
                final int width = buffer.getCARD16();
                final int height = buffer.getCARD16();
                final int angle = buffer.getINT16asInt();
                final int priority = buffer.getCARD8asInt();
                final int nRows = buffer.getCARD8asInt();
                final int nSectionDoodads = buffer.getCARD8asInt();
                final int nOverlays = buffer.getCARD8asInt();
                // Two pad bytes end the section header.
                buffer.skipPAD8(2);
                final XKBRow[] rows = new XKBRow[nRows];
                // Each row is an 8-byte header followed by nKeys keys.
                for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
                    final int rowTop = buffer.getINT16asInt();
                    final int rowLeft = buffer.getINT16asInt();
                    final int nKeys = buffer.getCARD8asInt();
                    final int vertical = buffer.getCARD8asInt();
                    buffer.skipPAD8(2);
                    final XKBKey[] keys = new XKBKey[nKeys];
                    // Each key is a padded 4-byte name, a signed gap, a shape index and a color
                    // index.
                    for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
                        final byte[] keyNameBytes = new byte[4];
                        buffer.getLISTofINT8(keyNameBytes, true);
                        final XKBKeyName keyName = new XKBKeyName(keyNameBytes);
                        final int gap = buffer.getINT16asInt();
                        final int shapeNdx = buffer.getCARD8asInt();
                        final int colorNdx = buffer.getCARD8asInt();
                        keys[keyIndex] = new XKBKey(keyName, gap, shapeNdx, colorNdx);
                    }
                    rows[rowIndex] = new XKBRow(rowTop, rowLeft, nKeys, vertical, keys);
                }
                // Each doodad reads a 12-byte common header, then extra bytes chosen by its type.
                final XKBDoodad[] doodads = new XKBDoodad[nSectionDoodads];
                for (int doodadIndex = 0; doodadIndex < doodads.length; doodadIndex++) {
                    final int doodadName = buffer.getCARD32asInt();
                    final int type = buffer.getCARD8asInt();
                    final int doodadPriority = buffer.getCARD8asInt();
                    final int doodadTop = buffer.getINT16asInt();
                    final int doodadLeft = buffer.getINT16asInt();
                    final int doodadAngle = buffer.getINT16asInt();
                    final XKBShapeDoodad shapeDoodad;
                    // Types 1 and 2 carry shape data: color and shape indexes, then 2 and 4 pad
                    // bytes.
                    if (type == 1 || type == 2) {
                        final int colorNdx = buffer.getCARD8asInt();
                        final int shapeNdx = buffer.getCARD8asInt();
                        buffer.skipPAD8(2);
                        buffer.skipPAD8(4);
                        shapeDoodad = new XKBShapeDoodad(colorNdx, shapeNdx);
                    } else {
                        shapeDoodad = null;
                    }
                    final XKBTextDoodad textDoodad;
                    // Type 3 carries text data: width, height, color index, 3 pad bytes, then two
                    // length-prefixed strings.
                    if (type == 3) {
                        final int textWidth = buffer.getCARD16();
                        final int textHeight = buffer.getCARD16();
                        final int colorNdx = buffer.getCARD8asInt();
                        buffer.skipPAD8(1);
                        buffer.skipPAD8(2);
                        final int textLength = buffer.getCARD16();
                        final String text = buffer.getSTRING8(textLength, true, 2);
                        final int fontLength = buffer.getCARD16();
                        final String font = buffer.getSTRING8(fontLength, true, 2);
                        textDoodad = new XKBTextDoodad(textWidth, textHeight, colorNdx, textLength, text, fontLength, font);
                    } else {
                        textDoodad = null;
                    }
                    final XKBIndicatorDoodad indicatorDoodad;
                    // Type 4 carries indicator data: shape, on-color and off-color indexes, then 1
                    // and 4 pad bytes.
                    if (type == 4) {
                        final int shapeNdx = buffer.getCARD8asInt();
                        final int onColorNdx = buffer.getCARD8asInt();
                        final int offColorNdx = buffer.getCARD8asInt();
                        buffer.skipPAD8(1);
                        buffer.skipPAD8(4);
                        indicatorDoodad = new XKBIndicatorDoodad(shapeNdx, onColorNdx, offColorNdx);
                    } else {
                        indicatorDoodad = null;
                    }
                    final XKBLogoDoodad logoDoodad;
                    // Type 5 carries logo data: color and shape indexes, 6 pad bytes, then a
                    // length-prefixed name.
                    if (type == 5) {
                        final int colorNdx = buffer.getCARD8asInt();
                        final int shapeNdx = buffer.getCARD8asInt();
                        buffer.skipPAD8(2);
                        buffer.skipPAD8(4);
                        final int logoNameLength = buffer.getCARD16();
                        final String logoName = buffer.getSTRING8(logoNameLength, true, 2);
                        logoDoodad = new XKBLogoDoodad(colorNdx, shapeNdx, logoNameLength, logoName);
                    } else {
                        logoDoodad = null;
                    }
                    // A doodad of any other type keeps all four variant fields null and consumes
                    // only its 12-byte header.
                    doodads[doodadIndex] = new XKBDoodad(doodadName, type, doodadPriority, doodadTop, doodadLeft, doodadAngle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
                }
                // Each overlay is a 4-byte name, a row count and 3 pad bytes, followed by its
                // rows.
                final XKBOverlay[] overlays = new XKBOverlay[nOverlays];
                for (int overlayIndex = 0; overlayIndex < overlays.length; overlayIndex++) {
                    final int overlayName = buffer.getCARD32asInt();
                    final int nOverlayRows = buffer.getCARD8asInt();
                    buffer.skipPAD8(1);
                    buffer.skipPAD8(2);
                    final XKBOverlayRow[] overlayRows = new XKBOverlayRow[nOverlayRows];
                    // Each overlay row is rowUnder, a key count and 2 pad bytes, followed by its
                    // keys.
                    for (int overlayRowIndex = 0; overlayRowIndex < overlayRows.length; overlayRowIndex++) {
                        final int rowUnder = buffer.getCARD8asInt();
                        final int nKeys = buffer.getCARD8asInt();
                        buffer.skipPAD8(2);
                        final XKBOverlayKey[] overlayKeys = new XKBOverlayKey[nKeys];
                        // Each overlay key is two 4-byte lists, over then under, read without
                        // padding.
                        for (int overlayKeyIndex = 0; overlayKeyIndex < overlayKeys.length; overlayKeyIndex++) {
                            final int[] over = new int[4];
                            buffer.getLISTofCARD8asInt(over);
                            final int[] under = new int[4];
                            buffer.getLISTofCARD8asInt(under);
                            overlayKeys[overlayKeyIndex] = new XKBOverlayKey(over, under);
                        }
                        overlayRows[overlayRowIndex] = new XKBOverlayRow(rowUnder, nKeys, overlayKeys);
                    }
                    overlays[overlayIndex] = new XKBOverlay(overlayName, nOverlayRows, overlayRows);
                }
                sections[sectionIndex] = new XKBSection(name, top, left, width, height, angle, priority, nRows, nSectionDoodads, nOverlays, rows, doodads, overlays);
            }
            // Top-level doodads follow the last section and use the same per-type layout as
            // section doodads.
            final XKBDoodad[] doodads = new XKBDoodad[nDoodads];
            for (int doodadIndex = 0; doodadIndex < doodads.length; doodadIndex++) {
                final int name = buffer.getCARD32asInt();
                final int type = buffer.getCARD8asInt();
                final int priority = buffer.getCARD8asInt();
                final int top = buffer.getINT16asInt();
                final int left = buffer.getINT16asInt();
                final int angle = buffer.getINT16asInt();
                final XKBShapeDoodad shapeDoodad;
                if (type == 1 || type == 2) {
                    final int colorNdx = buffer.getCARD8asInt();
                    final int shapeNdx = buffer.getCARD8asInt();
                    buffer.skipPAD8(2);
                    buffer.skipPAD8(4);
                    shapeDoodad = new XKBShapeDoodad(colorNdx, shapeNdx);
                } else {
                    shapeDoodad = null;
                }
                final XKBTextDoodad textDoodad;
                if (type == 3) {
                    final int width = buffer.getCARD16();
                    final int height = buffer.getCARD16();
                    final int colorNdx = buffer.getCARD8asInt();
                    buffer.skipPAD8(1);
                    buffer.skipPAD8(2);
                    final int textLength = buffer.getCARD16();
                    final String text = buffer.getSTRING8(textLength, true, 2);
                    final int fontLength = buffer.getCARD16();
                    final String font = buffer.getSTRING8(fontLength, true, 2);
                    textDoodad = new XKBTextDoodad(width, height, colorNdx, textLength, text, fontLength, font);
                } else {
                    textDoodad = null;
                }
                final XKBIndicatorDoodad indicatorDoodad;
                if (type == 4) {
                    final int shapeNdx = buffer.getCARD8asInt();
                    final int onColorNdx = buffer.getCARD8asInt();
                    final int offColorNdx = buffer.getCARD8asInt();
                    buffer.skipPAD8(1);
                    buffer.skipPAD8(4);
                    indicatorDoodad = new XKBIndicatorDoodad(shapeNdx, onColorNdx, offColorNdx);
                } else {
                    indicatorDoodad = null;
                }
                final XKBLogoDoodad logoDoodad;
                if (type == 5) {
                    final int colorNdx = buffer.getCARD8asInt();
                    final int shapeNdx = buffer.getCARD8asInt();
                    buffer.skipPAD8(2);
                    buffer.skipPAD8(4);
                    final int logoNameLength = buffer.getCARD16();
                    final String logoName = buffer.getSTRING8(logoNameLength, true, 2);
                    logoDoodad = new XKBLogoDoodad(colorNdx, shapeNdx, logoNameLength, logoName);
                } else {
                    logoDoodad = null;
                }
                doodads[doodadIndex] = new XKBDoodad(name, type, priority, top, left, angle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
            }
            // Geometry key aliases come last, each two padded 4-byte names.
            final XKBKeyAlias[] keyAliases = new XKBKeyAlias[nKeyAliases];
            for (int aliasIndex = 0; aliasIndex < keyAliases.length; aliasIndex++) {
                final byte[] name = new byte[4];
                buffer.getLISTofINT8(name, true);
                final byte[] alias = new byte[4];
                buffer.getLISTofINT8(alias, true);
                keyAliases[aliasIndex] = new XKBKeyAlias(name, alias);
            }
            // Gathers the geometry fields, keeping each count as read beside the list it sized.
            geometryMap = new XKBGeometryMap(atom, geometryFound, widthMM, heightMM, nProperties, nColors, nShapes, nSections, nDoodads, nKeyAliases, baseColorNxd, labelColorNdx, labelFontLength, labelFont, geometryProperties, colors, shapes, sections, doodads, keyAliases);
        } else {
            geometryMap = null;
        }
        // The client index and sequence number come from the caller rather than from the body,
        // which does not carry them.
        final RawXkbGetKbdByNameReply reply = new RawXkbGetKbdByNameReply(clientIndex, sequenceNumber, deviceID, minKeyCode, maxKeyCode, loaded, newKeyboard, found, reported, mapReplyHeader, map, compatibilityMapReplyHeader, compatibilityMap, indicatorMapReplyHeader, indicatorMap, namesReplyHeader, names, geometryMapReplyHeader, geometryMap);
		return new XkbGetKbdByNameReplyEnvelope(reply, serverIndex);
	}

   // Envelope that writes the reply body of a keyboard-by-name request.
   public static void writeBody(RawXkbGetKbdByNameReply msg, XByteBuffer bb) {
      
      // Writing starts at minKeyCode because the device ID and sequence belong to the 8 header
      // bytes outside this body.
      bb.putCARD8asByte(msg.minKeyCode.value);
      bb.putCARD8asByte(msg.maxKeyCode.value);
      bb.putCARD8asInt(msg.loaded);
      bb.putCARD8asInt(msg.newKeyboard);
      bb.putCARD16(msg.found.value);
      bb.putCARD16(msg.reported.value);
      // Sixteen pad bytes complete the 24-byte fixed body, matching the skip in readBody.
      bb.putPAD8(16); // PAD
      // For each present part the sub-reply header is written first, so the part fields for every
      // set bit in reported must be non-null.
      if ((msg.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0) {
         bb.putCARD8asByte(msg.mapReplyHeader.eventCode);
         bb.putCARD8asByte(msg.mapReplyHeader.deviceID);
         bb.putCARD16(msg.mapReplyHeader.sequence);
         bb.putCARD32asInt(msg.mapReplyHeader.extraLength);
      }
      // The map body is written in the same field order readBody reads it; each list writes its
      // own length, not the count fields, so counts and lengths must agree.
      if ((msg.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0) {
         bb.putPAD8(2); // PAD
         bb.putCARD8asByte(msg.map.minKeyCode.value);
         bb.putCARD8asByte(msg.map.maxKeyCode.value);
         // present is written as a short, pairing with getCARD16asShort in readBody.
         bb.putCARD16asShort(msg.map.present.value);
         bb.putCARD8asInt(msg.map.firstType);
         bb.putCARD8asInt(msg.map.nTypes);
         bb.putCARD8asInt(msg.map.totalTypes);
         bb.putCARD8asByte(msg.map.firstKeySym.value);
         bb.putCARD16(msg.map.totalSyms);
         bb.putCARD8asInt(msg.map.nKeySyms);
         bb.putCARD8asByte(msg.map.firstKeyAct.value);
         bb.putCARD16(msg.map.totalActs);
         bb.putCARD8asInt(msg.map.nKeyActs);
         bb.putCARD8asByte(msg.map.firstKeyBehavior.value);
         bb.putCARD8asInt(msg.map.nKeyBehaviors);
         bb.putCARD8asInt(msg.map.totalKeyBehaviors);
         bb.putCARD8asByte(msg.map.firstKeyExplicit.value);
         bb.putCARD8asInt(msg.map.nKeyExplicit);
         bb.putCARD8asInt(msg.map.totalKeyExplicit);
         bb.putCARD8asByte(msg.map.firstModMapKey.value);
         bb.putCARD8asInt(msg.map.nModMapKeys);
         bb.putCARD8asInt(msg.map.totalModMapKeys);
         bb.putCARD8asByte(msg.map.firstVModMapKey.value);
         bb.putCARD8asInt(msg.map.nVModMapKeys);
         bb.putCARD8asInt(msg.map.totalVModMapKeys);
         bb.putPAD8(1); // PAD
         bb.putCARD16(msg.map.virtualMods.value);
         // Each type writes its 8-byte header, its map entries and, when preserve is nonzero, its
         // preserve entries.
         for (int i = 0; i < msg.map.types.length; i++) {
            bb.putCARD8asByte(msg.map.types[i].mods.mask.value);
            bb.putCARD8asByte(msg.map.types[i].mods.realMods.value);
            bb.putCARD16(msg.map.types[i].mods.virtualMods.value);
            bb.putCARD8asInt(msg.map.types[i].numLevels);
            bb.putCARD8asInt(msg.map.types[i].nMapEntries);
            bb.putCARD8asInt(msg.map.types[i].preserve);
            bb.putPAD8(1); // PAD
            // Five or more map entries are packed into one byte array and written with a single
            // put; the threshold matches readBody's.
            if (msg.map.types[i].mapEntries.length >= 5) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               // The array is zero-filled on creation, so the pad bytes skipped below are written
               // as zeros.
               byte[] pb = new byte[msg.map.types[i].mapEntries.length * 8];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int ii = 0; ii < msg.map.types[i].mapEntries.length; ii++) {
                           pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].active;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].mask.value;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].level;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].realMods.value;
                        // Little-endian: the low byte of the virtual mods is stored first.
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].virtualMods.value;
                        pb[bbIdx++] = (byte)(msg.map.types[i].mapEntries[ii].virtualMods.value >> 8);
                        // Skips the 2 pad bytes so each entry occupies 8 bytes.
                        bbIdx += 2; // PAD
                  }
                  
               } else {
                  for (int ii = 0; ii < msg.map.types[i].mapEntries.length; ii++) {
                           pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].active;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].mask.value;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].level;
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].realMods.value;
                        // Big-endian: the high byte of the virtual mods is stored first.
                        pb[bbIdx++] = (byte)(msg.map.types[i].mapEntries[ii].virtualMods.value >> 8);
                        pb[bbIdx++] = (byte)msg.map.types[i].mapEntries[ii].virtualMods.value;
                        bbIdx += 2; // PAD
                  }
                  
               }
               bb.put(pb);
            } else {
               // Short lists write field by field with the buffer's own byte order.
               for (int ii = 0; ii < msg.map.types[i].mapEntries.length; ii++) {
                        bb.putCARD8asInt(msg.map.types[i].mapEntries[ii].active);
                     bb.putCARD8asByte(msg.map.types[i].mapEntries[ii].mask.value);
                     bb.putCARD8asInt(msg.map.types[i].mapEntries[ii].level);
                     bb.putCARD8asByte(msg.map.types[i].mapEntries[ii].realMods.value);
                     bb.putCARD16(msg.map.types[i].mapEntries[ii].virtualMods.value);
                     // Two pad bytes end each entry on this path too.
                     bb.putPAD8(2); // PAD
               }
            }
            // Preserve entries are written only when preserve is nonzero, so preserveEntries may
            // be null otherwise.
            if (msg.map.types[i].preserve != 0) {
               // Seven or more preserve entries are packed into one array, matching readBody's
               // threshold.
               if (msg.map.types[i].preserveEntries.length >= 7) {
                  // perform a leaf-node-thunking block
                  int bbIdx = 0;
                  byte[] pb = new byte[msg.map.types[i].preserveEntries.length * 4];
                  if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                     for (int ii = 0; ii < msg.map.types[i].preserveEntries.length; ii++) {
                              // mask.value and realMods.value are stored as bytes directly,
                              // without a cast.
                              pb[bbIdx++] = msg.map.types[i].preserveEntries[ii].mask.value;
                           pb[bbIdx++] = msg.map.types[i].preserveEntries[ii].realMods.value;
                           pb[bbIdx++] = (byte)msg.map.types[i].preserveEntries[ii].virtualMods.value;
                           pb[bbIdx++] = (byte)(msg.map.types[i].preserveEntries[ii].virtualMods.value >> 8);
                     }
                     
                  } else {
                     for (int ii = 0; ii < msg.map.types[i].preserveEntries.length; ii++) {
                              pb[bbIdx++] = msg.map.types[i].preserveEntries[ii].mask.value;
                           pb[bbIdx++] = msg.map.types[i].preserveEntries[ii].realMods.value;
                           pb[bbIdx++] = (byte)(msg.map.types[i].preserveEntries[ii].virtualMods.value >> 8);
                           pb[bbIdx++] = (byte)msg.map.types[i].preserveEntries[ii].virtualMods.value;
                     }
                     
                  }
                  bb.put(pb);
               } else {
                  for (int ii = 0; ii < msg.map.types[i].preserveEntries.length; ii++) {
                        bb.putCARD8asByte(msg.map.types[i].preserveEntries[ii].mask.value);
                        bb.putCARD8asByte(msg.map.types[i].preserveEntries[ii].realMods.value);
                        bb.putCARD16(msg.map.types[i].preserveEntries[ii].virtualMods.value);
                  }
               }
            }
         }
         // Each keysym map writes its kt index, groupInfo, width and nSyms, then its keysyms.
         for (int i = 0; i < msg.map.keySyms.length; i++) {
            bb.putLISTofINT8(msg.map.keySyms[i].ktIndex);
            bb.putCARD8asInt(msg.map.keySyms[i].groupInfo);
            bb.putCARD8asInt(msg.map.keySyms[i].width);
            bb.putCARD16(msg.map.keySyms[i].nSyms);
            // Maps with 21 or more keysyms are packed into one array.
            if (msg.map.keySyms[i].keysyms.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.map.keySyms[i].keysyms.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int ii = 0; ii < msg.map.keySyms[i].keysyms.length; ii++) {
                           // Little-endian: 0x04030201 is stored as 0x01, 0x02, 0x03, 0x04.
                           pb[bbIdx++] = (byte)msg.map.keySyms[i].keysyms[ii].keysym;
                        pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 8);
                        pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 16);
                        pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 24);
                  }
                  
               } else {
                  for (int ii = 0; ii < msg.map.keySyms[i].keysyms.length; ii++) {
                           // Big-endian: 0x04030201 is stored as 0x04, 0x03, 0x02, 0x01.
                           pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 24);
                        pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 16);
                        pb[bbIdx++] = (byte)(msg.map.keySyms[i].keysyms[ii].keysym >> 8);
                        pb[bbIdx++] = (byte)msg.map.keySyms[i].keysyms[ii].keysym;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int ii = 0; ii < msg.map.keySyms[i].keysyms.length; ii++) {
                     // Short keysym lists use the buffer's 32-bit writer.
                     bb.putCARD32asInt(msg.map.keySyms[i].keysyms[ii].keysym);
               }
            }
         }
         // numDesc is written padded, matching the padded read and the pad getSize counts.
         bb.putLISTofCARD8asInt(msg.map.keyActionBlock.numDesc, true);
         // Four or more actions are packed into one array; all action fields are single bytes, so
         // both branches store the same bytes.
         if (msg.map.keyActionBlock.keyActions.length >= 4) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            byte[] pb = new byte[msg.map.keyActionBlock.keyActions.length * 8];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.map.keyActionBlock.keyActions.length; ii++) {
                        pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].type;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].flags;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].mask;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].realMods;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].vmods1;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].vmods2;
                     // The 2 skipped bytes stay zero as pad.
                     bbIdx += 2; // PAD
               }
               
            } else {
               for (int ii = 0; ii < msg.map.keyActionBlock.keyActions.length; ii++) {
                        pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].type;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].flags;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].mask;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].realMods;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].vmods1;
                     pb[bbIdx++] = (byte)msg.map.keyActionBlock.keyActions[ii].vmods2;
                     bbIdx += 2; // PAD
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.map.keyActionBlock.keyActions.length; ii++) {
                     bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].type);
                  bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].flags);
                  bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].mask);
                  bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].realMods);
                  bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].vmods1);
                  bb.putCARD8asInt(msg.map.keyActionBlock.keyActions[ii].vmods2);
                  bb.putPAD8(2); // PAD
            }
         }
         // Seven or more behaviors are packed into one array.
         if (msg.map.keyBehaviors.length >= 7) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            byte[] pb = new byte[msg.map.keyBehaviors.length * 4];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.map.keyBehaviors.length; ii++) {
                        pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].key;
                     pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].type;
                     pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].data;
                     // The skipped byte stays zero as pad.
                     bbIdx += 1; // PAD
               }
               
            } else {
               for (int ii = 0; ii < msg.map.keyBehaviors.length; ii++) {
                        pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].key;
                     pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].type;
                     pb[bbIdx++] = (byte)msg.map.keyBehaviors[ii].data;
                     bbIdx += 1; // PAD
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.map.keyBehaviors.length; ii++) {
                     bb.putCARD8asInt(msg.map.keyBehaviors[ii].key);
                  bb.putCARD8asInt(msg.map.keyBehaviors[ii].type);
                  bb.putCARD8asInt(msg.map.keyBehaviors[ii].data);
                  bb.putPAD8(1); // PAD
            }
         }
         // Lists of 21 or more virtual modifier bytes are copied into one array; both branches
         // store the same bytes.
         if (msg.map.virtualModBits.length >= 21) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            byte[] pb = new byte[msg.map.virtualModBits.length * 1];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.map.virtualModBits.length; ii++) {
                        pb[bbIdx++] = msg.map.virtualModBits[ii].value;
                  
               }
               
            } else {
               for (int ii = 0; ii < msg.map.virtualModBits.length; ii++) {
                        pb[bbIdx++] = msg.map.virtualModBits[ii].value;
                  
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.map.virtualModBits.length; ii++) {
                  bb.putCARD8asByte(msg.map.virtualModBits[ii].value);
            }
         }
         // The pad after the virtual modifier bytes mirrors skipPad in readBody, with the same
         // byte count and unit.
         bb.putPad(1 * msg.map.virtualModBits.length, 4);
         // explicits is written as padded single bytes, two per explicit key.
         bb.putLISTofCARD8asInt(msg.map.explicits, true);
         // Eleven or more modifier map entries are packed into one array.
         if (msg.map.modifiers.length >= 11) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            byte[] pb = new byte[msg.map.modifiers.length * 2];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.map.modifiers.length; ii++) {
                        pb[bbIdx++] = msg.map.modifiers[ii].keycode.value;
                     pb[bbIdx++] = msg.map.modifiers[ii].mods.value;
                  
               }
               
            } else {
               for (int ii = 0; ii < msg.map.modifiers.length; ii++) {
                        pb[bbIdx++] = msg.map.modifiers[ii].keycode.value;
                     pb[bbIdx++] = msg.map.modifiers[ii].mods.value;
                  
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.map.modifiers.length; ii++) {
                  bb.putCARD8asByte(msg.map.modifiers[ii].keycode.value);
                  bb.putCARD8asByte(msg.map.modifiers[ii].mods.value);
            }
         }
         // The pad is taken over the whole modifier map list, 2 bytes per entry.
         bb.putPad(2 * msg.map.modifiers.length, 4);
         // Eleven or more virtual modifier map entries are packed into one array.
         if (msg.map.virtualModifiers.length >= 11) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            byte[] pb = new byte[msg.map.virtualModifiers.length * 4];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.map.virtualModifiers.length; ii++) {
                        pb[bbIdx++] = msg.map.virtualModifiers[ii].key.value;
                     // The skipped byte stays zero, the pad between keycode and mask.
                     bbIdx += 1; // PAD
                     pb[bbIdx++] = (byte)msg.map.virtualModifiers[ii].vmods.value;
                     pb[bbIdx++] = (byte)(msg.map.virtualModifiers[ii].vmods.value >> 8);
               }
               
            } else {
               for (int ii = 0; ii < msg.map.virtualModifiers.length; ii++) {
                        pb[bbIdx++] = msg.map.virtualModifiers[ii].key.value;
                     bbIdx += 1; // PAD
                     // Big-endian: the high byte of the vmods mask is stored first.
                     pb[bbIdx++] = (byte)(msg.map.virtualModifiers[ii].vmods.value >> 8);
                     pb[bbIdx++] = (byte)msg.map.virtualModifiers[ii].vmods.value;
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.map.virtualModifiers.length; ii++) {
                  bb.putCARD8asByte(msg.map.virtualModifiers[ii].key.value);
                  // One pad byte separates keycode and vmods on this path too.
                  bb.putPAD8(1); // PAD
                  bb.putCARD16(msg.map.virtualModifiers[ii].vmods.value);
            }
         }
      }
      // The compatibility header follows the whole map part when its bit is set.
      if ((msg.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0) {
         bb.putCARD8asByte(msg.compatibilityMapReplyHeader.eventCode);
         bb.putCARD8asByte(msg.compatibilityMapReplyHeader.deviceID);
         bb.putCARD16(msg.compatibilityMapReplyHeader.sequence);
         bb.putCARD32asInt(msg.compatibilityMapReplyHeader.extraLength);
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0) {
         // groups is written as one byte; readBody uses its set bits to size kbMods, so
         // kbMods.length must equal that bit count.
         bb.putCARD8asInt(msg.compatibilityMap.groups.value);
         bb.putPAD8(1); // PAD
         bb.putCARD16(msg.compatibilityMap.firstSI);
         bb.putCARD16(msg.compatibilityMap.nSI);
         bb.putCARD16(msg.compatibilityMap.totalSI);
         // Sixteen pad bytes end the fixed compatibility block.
         bb.putPAD8(16); // PAD
         // Symbol interpretations are always written field by field, 16 bytes each.
         for (int i = 0; i < msg.compatibilityMap.symInterprets.length; i++) {
            bb.putCARD32asInt(msg.compatibilityMap.symInterprets[i].sym.keysym);
            bb.putCARD8asByte(msg.compatibilityMap.symInterprets[i].mods.value);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].match.value);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].virtualMod);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].flags);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.type);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data1);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data2);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data3);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data4);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data5);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data6);
            bb.putCARD8asInt(msg.compatibilityMap.symInterprets[i].action.data7);
         }
         // Seven or more modifier definitions are packed into one array.
         if (msg.compatibilityMap.kbMods.length >= 7) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            byte[] pb = new byte[msg.compatibilityMap.kbMods.length * 4];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.compatibilityMap.kbMods.length; ii++) {
                        pb[bbIdx++] = msg.compatibilityMap.kbMods[ii].mask.value;
                     pb[bbIdx++] = msg.compatibilityMap.kbMods[ii].realMods.value;
                     pb[bbIdx++] = (byte)msg.compatibilityMap.kbMods[ii].virtualMods.value;
                     pb[bbIdx++] = (byte)(msg.compatibilityMap.kbMods[ii].virtualMods.value >> 8);
               }
               
            } else {
               for (int ii = 0; ii < msg.compatibilityMap.kbMods.length; ii++) {
                        pb[bbIdx++] = msg.compatibilityMap.kbMods[ii].mask.value;
                     pb[bbIdx++] = msg.compatibilityMap.kbMods[ii].realMods.value;
                     pb[bbIdx++] = (byte)(msg.compatibilityMap.kbMods[ii].virtualMods.value >> 8);
                     pb[bbIdx++] = (byte)msg.compatibilityMap.kbMods[ii].virtualMods.value;
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.compatibilityMap.kbMods.length; ii++) {
                  bb.putCARD8asByte(msg.compatibilityMap.kbMods[ii].mask.value);
                  bb.putCARD8asByte(msg.compatibilityMap.kbMods[ii].realMods.value);
                  bb.putCARD16(msg.compatibilityMap.kbMods[ii].virtualMods.value);
            }
         }
      }
      // The indicator header follows the compatibility part when its bit is set.
      if ((msg.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0) {
         bb.putCARD8asByte(msg.indicatorMapReplyHeader.eventCode);
         bb.putCARD8asByte(msg.indicatorMapReplyHeader.deviceID);
         bb.putCARD16(msg.indicatorMapReplyHeader.sequence);
         bb.putCARD32asInt(msg.indicatorMapReplyHeader.extraLength);
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0) {
         // which is written as read; readBody uses its set bits to size the indicator list, so
         // indicators.length must equal that bit count.
         bb.putCARD32asInt(msg.indicatorMap.which);
         bb.putCARD32asInt(msg.indicatorMap.realIndicators);
         bb.putCARD8asInt(msg.indicatorMap.nIndicators);
         // Three and then twelve pad bytes complete the 24-byte fixed block.
         bb.putPAD8(3); // PAD
         bb.putPAD8(12); // PAD
         // Three or more indicators are packed into one 12-byte-per-entry array.
         if (msg.indicatorMap.indicators.length >= 3) {
            // perform a leaf-node-thunking block
            int bbIdx = 0;
            byte[] pb = new byte[msg.indicatorMap.indicators.length * 12];
            if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
               for (int ii = 0; ii < msg.indicatorMap.indicators.length; ii++) {
                        pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].flags;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].whichGroups;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].groups;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].whichMods;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].mods;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].realMods;
                     // Little-endian: virtual mods take two bytes and controls four bytes, each
                     // low byte first.
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].virtualMods;
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].virtualMods >> 8);
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].controls;
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 8);
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 16);
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 24);
               }
               
            } else {
               for (int ii = 0; ii < msg.indicatorMap.indicators.length; ii++) {
                        pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].flags;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].whichGroups;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].groups;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].whichMods;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].mods;
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].realMods;
                     // Big-endian: both multi-byte fields start with their high byte.
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].virtualMods >> 8);
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].virtualMods;
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 24);
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 16);
                     pb[bbIdx++] = (byte)(msg.indicatorMap.indicators[ii].controls >> 8);
                     pb[bbIdx++] = (byte)msg.indicatorMap.indicators[ii].controls;
               }
               
            }
            bb.put(pb);
         } else {
            for (int ii = 0; ii < msg.indicatorMap.indicators.length; ii++) {
                     bb.putCARD8asInt(msg.indicatorMap.indicators[ii].flags);
                  bb.putCARD8asInt(msg.indicatorMap.indicators[ii].whichGroups);
                  bb.putCARD8asInt(msg.indicatorMap.indicators[ii].groups);
                  bb.putCARD8asInt(msg.indicatorMap.indicators[ii].whichMods);
                  bb.putCARD8asInt(msg.indicatorMap.indicators[ii].mods);
                  bb.putCARD8asInt(msg.indicatorMap.indicators[ii].realMods);
                  bb.putCARD16(msg.indicatorMap.indicators[ii].virtualMods);
                  bb.putCARD32asInt(msg.indicatorMap.indicators[ii].controls);
            }
         }
      }
      // The names header follows the indicator part when its bit is set.
      if ((msg.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0) {
         bb.putCARD8asByte(msg.namesReplyHeader.eventCode);
         bb.putCARD8asByte(msg.namesReplyHeader.deviceID);
         bb.putCARD16(msg.namesReplyHeader.sequence);
         bb.putCARD32asInt(msg.namesReplyHeader.extraLength);
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0) {
         // which must name exactly the optional fields that are non-null, since each bit below
         // writes its field and readBody reads one per set bit.
         bb.putCARD32asInt(msg.names.which.value);
         bb.putCARD8asByte(msg.names.minKeyCode.value);
         bb.putCARD8asByte(msg.names.maxKeyCode.value);
         bb.putCARD8asInt(msg.names.nTypes);
         bb.putCARD8asInt(msg.names.groups.value);
         bb.putCARD16(msg.names.virtualMods.value);
         bb.putCARD8asByte(msg.names.firstKey.value);
         bb.putCARD8asInt(msg.names.nKeys);
         bb.putCARD32asInt(msg.names.indicators);
         bb.putCARD8asInt(msg.names.nRadioGroups);
         bb.putCARD8asInt(msg.names.nKeyAliases);
         bb.putCARD16(msg.names.nKTLevels);
         // Four pad bytes end the fixed names block.
         bb.putPAD8(4); // PAD
         // Single atoms are written in the fixed order keycodes, geometry, symbols, physical
         // symbols, types, compat, the order readBody reads them.
         if (msg.names.which.hasAny(XkbNameDetail.KeycodesName)) {
            bb.putCARD32asInt(msg.names.keycodes.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.GeometryName)) {
            bb.putCARD32asInt(msg.names.geometry.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.SymbolsName)) {
            bb.putCARD32asInt(msg.names.symbols.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.PhysicalSymbolsName)) {
            bb.putCARD32asInt(msg.names.physicalSymbols.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.TypesName)) {
            bb.putCARD32asInt(msg.names.types.value);
         }
         if (msg.names.which.hasAny(XkbNameDetail.CompatibilityName)) {
            bb.putCARD32asInt(msg.names.compat.value);
         }
         // Type name atoms are packed into one array when there are 21 or more.
         if (msg.names.which.hasAny(XkbNameDetail.KeyTypeNames)) {
            if (msg.names.typeNames.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.typeNames.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.typeNames.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.typeNames[i].value;
                        pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.typeNames.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.typeNames[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.typeNames[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.typeNames.length; i++) {
                     bb.putCARD32asInt(msg.names.typeNames[i].value);
               }
            }
         }
         // Level counts are written padded, one byte per type.
         if (msg.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) {
            bb.putLISTofINT8(msg.names.ktNumLevels, true);
         }
         // Level name atoms follow the level counts under the same bit.
         if (msg.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) {
            if (msg.names.ktLevelNames.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.ktLevelNames.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.ktLevelNames.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.ktLevelNames[i].value;
                        pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.ktLevelNames.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.ktLevelNames[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.ktLevelNames[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.ktLevelNames.length; i++) {
                     bb.putCARD32asInt(msg.names.ktLevelNames[i].value);
               }
            }
         }
         // Indicator name atoms; readBody expects one per set bit of the indicators mask.
         if (msg.names.which.hasAny(XkbNameDetail.IndicatorNames)) {
            if (msg.names.indicatorNameAtoms.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.indicatorNameAtoms.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.indicatorNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.indicatorNameAtoms[i].value;
                        pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.indicatorNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.indicatorNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.indicatorNameAtoms[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.indicatorNameAtoms.length; i++) {
                     bb.putCARD32asInt(msg.names.indicatorNameAtoms[i].value);
               }
            }
         }
         // Virtual modifier name atoms; readBody expects one per set bit of the names virtual
         // mask.
         if (msg.names.which.hasAny(XkbNameDetail.VirtualModifierNames)) {
            if (msg.names.virtualModNameAtoms.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.virtualModNameAtoms.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.virtualModNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.virtualModNameAtoms[i].value;
                        pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.virtualModNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.virtualModNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.virtualModNameAtoms[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.virtualModNameAtoms.length; i++) {
                     bb.putCARD32asInt(msg.names.virtualModNameAtoms[i].value);
               }
            }
         }
         // Group name atoms; readBody expects one per set bit of the names groups value.
         if (msg.names.which.hasAny(XkbNameDetail.GroupNames)) {
            if (msg.names.groupNameAtoms.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.groupNameAtoms.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.groupNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.groupNameAtoms[i].value;
                        pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.groupNameAtoms.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.groupNameAtoms[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.groupNameAtoms[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.groupNameAtoms.length; i++) {
                     bb.putCARD32asInt(msg.names.groupNameAtoms[i].value);
               }
            }
         }
         // Each key name is written padded, as readBody reads it.
         if (msg.names.which.hasAny(XkbNameDetail.KeyNames)) {
            for (int i = 0; i < msg.names.keyNames.length; i++) {
                  bb.putLISTofINT8(msg.names.keyNames[i].name, true);
            }
         }
         // Each alias writes the key name then the alias, both padded.
         if (msg.names.which.hasAny(XkbNameDetail.KeyAliases)) {
            for (int i = 0; i < msg.names.keyAliases.length; i++) {
                  bb.putLISTofINT8(msg.names.keyAliases[i].name, true);
                  bb.putLISTofINT8(msg.names.keyAliases[i].alias, true);
            }
         }
         // Radio group atoms come last in the names part.
         if (msg.names.which.hasAny(XkbNameDetail.RadioGroupNames)) {
            if (msg.names.radioGroups.length >= 21) {
               // perform a leaf-node-thunking block
               int bbIdx = 0;
               byte[] pb = new byte[msg.names.radioGroups.length * 4];
               if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int i = 0; i < msg.names.radioGroups.length; i++) {
                           pb[bbIdx++] = (byte)msg.names.radioGroups[i].value;
                        pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 8);
                        pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 24);
                  }
                  
               } else {
                  for (int i = 0; i < msg.names.radioGroups.length; i++) {
                           pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 24);
                        pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 16);
                        pb[bbIdx++] = (byte)(msg.names.radioGroups[i].value >> 8);
                        pb[bbIdx++] = (byte)msg.names.radioGroups[i].value;
                  }
                  
               }
               bb.put(pb);
            } else {
               for (int i = 0; i < msg.names.radioGroups.length; i++) {
                     bb.putCARD32asInt(msg.names.radioGroups[i].value);
               }
            }
         }
      }
      // The geometry header is written last among the sub-reply headers.
      if ((msg.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0) {
         bb.putCARD8asByte(msg.geometryMapReplyHeader.eventCode);
         bb.putCARD8asByte(msg.geometryMapReplyHeader.deviceID);
         bb.putCARD16(msg.geometryMapReplyHeader.sequence);
         bb.putCARD32asInt(msg.geometryMapReplyHeader.extraLength);
      }
      if ((msg.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0) {
         // The geometry body starts with its name atom, then found and a pad byte.
         bb.putCARD32asInt(msg.geometryMap.atom.value);
         bb.putCARD8asInt(msg.geometryMap.found);
         bb.putPAD8(1); // PAD
         bb.putCARD16(msg.geometryMap.widthMM);
         bb.putCARD16(msg.geometryMap.heightMM);
         bb.putCARD16(msg.geometryMap.nProperties);
         bb.putCARD16(msg.geometryMap.nColors);
         bb.putCARD16(msg.geometryMap.nShapes);
         bb.putCARD16(msg.geometryMap.nSections);
         bb.putCARD16(msg.geometryMap.nDoodads);
         bb.putCARD16(msg.geometryMap.nKeyAliases);
         bb.putCARD8asInt(msg.geometryMap.baseColorNxd);
         bb.putCARD8asInt(msg.geometryMap.labelColorNdx);
         bb.putCARD16(msg.geometryMap.labelFontLength);
         // The label font follows its length field, with the same padding arguments getSTRING8
         // uses.
         bb.putSTRING8(msg.geometryMap.labelFont, true, 2);
         // Each property writes its name length, name, value length and value, the two strings
         // padded alike.
         for (int i = 0; i < msg.geometryMap.geometryProperties.length; i++) {
            bb.putCARD16(msg.geometryMap.geometryProperties[i].nameLength);
            bb.putSTRING8(msg.geometryMap.geometryProperties[i].name, true, 2);
            bb.putCARD16(msg.geometryMap.geometryProperties[i].valueLength);
            bb.putSTRING8(msg.geometryMap.geometryProperties[i].value, true, 2);
         }
         // Each color writes its length then its padded string.
         for (int i = 0; i < msg.geometryMap.colors.length; i++) {
            bb.putCARD16(msg.geometryMap.colors[i].colorLength);
            bb.putSTRING8(msg.geometryMap.colors[i].color, true, 2);
         }
         // Each shape writes its header and pad, then its outlines and their points.
         for (int i = 0; i < msg.geometryMap.shapes.length; i++) {
            bb.putCARD32asInt(msg.geometryMap.shapes[i].name.value);
            bb.putCARD8asInt(msg.geometryMap.shapes[i].nOutlines);
            bb.putCARD8asInt(msg.geometryMap.shapes[i].primaryNdx);
            bb.putCARD8asInt(msg.geometryMap.shapes[i].approxNdx);
            bb.putPAD8(1); // PAD
            for (int ii = 0; ii < msg.geometryMap.shapes[i].outlines.length; ii++) {
               bb.putCARD8asInt(msg.geometryMap.shapes[i].outlines[ii].nPoints);
               bb.putCARD8asInt(msg.geometryMap.shapes[i].outlines[ii].cornerRadius);
               bb.putPAD8(2); // PAD
               // Eleven or more points are packed into one array of 4-byte entries.
               if (msg.geometryMap.shapes[i].outlines[ii].points.length >= 11) {
                  // perform a leaf-node-thunking block
                  int bbIdx = 0;
                  byte[] pb = new byte[msg.geometryMap.shapes[i].outlines[ii].points.length * 4];
                  if (bb.order() == ByteOrder.LITTLE_ENDIAN) {
                     for (int iii = 0; iii < msg.geometryMap.shapes[i].outlines[ii].points.length; iii++) {
                              // Little-endian: x = -2 is stored as 0xFE then 0xFF; the cast keeps
                              // only the low 8 bits of each shifted value.
                              pb[bbIdx++] = (byte)msg.geometryMap.shapes[i].outlines[ii].points[iii].x;
                           pb[bbIdx++] = (byte)(msg.geometryMap.shapes[i].outlines[ii].points[iii].x >> 8);
                           pb[bbIdx++] = (byte)msg.geometryMap.shapes[i].outlines[ii].points[iii].y;
                           pb[bbIdx++] = (byte)(msg.geometryMap.shapes[i].outlines[ii].points[iii].y >> 8);
                     }
                     
                  } else {
                     for (int iii = 0; iii < msg.geometryMap.shapes[i].outlines[ii].points.length; iii++) {
                              // Big-endian: x = -2 is stored as 0xFF then 0xFE.
                              pb[bbIdx++] = (byte)(msg.geometryMap.shapes[i].outlines[ii].points[iii].x >> 8);
                           pb[bbIdx++] = (byte)msg.geometryMap.shapes[i].outlines[ii].points[iii].x;
                           pb[bbIdx++] = (byte)(msg.geometryMap.shapes[i].outlines[ii].points[iii].y >> 8);
                           pb[bbIdx++] = (byte)msg.geometryMap.shapes[i].outlines[ii].points[iii].y;
                     }
                     
                  }
                  bb.put(pb);
               } else {
                  for (int iii = 0; iii < msg.geometryMap.shapes[i].outlines[ii].points.length; iii++) {
                        // Short point lists use the signed 16-bit writer.
                        bb.putINT16asInt(msg.geometryMap.shapes[i].outlines[ii].points[iii].x);
                        bb.putINT16asInt(msg.geometryMap.shapes[i].outlines[ii].points[iii].y);
                  }
               }
            }
         }
         // Each section writes its 20-byte header, then rows, doodads and overlays.
         for (int i = 0; i < msg.geometryMap.sections.length; i++) {
            bb.putCARD32asInt(msg.geometryMap.sections[i].name.value);
            bb.putINT16asInt(msg.geometryMap.sections[i].top);
            bb.putINT16asInt(msg.geometryMap.sections[i].left);
            bb.putCARD16(msg.geometryMap.sections[i].width);
            bb.putCARD16(msg.geometryMap.sections[i].height);
            bb.putINT16asInt(msg.geometryMap.sections[i].angle);
            bb.putCARD8asInt(msg.geometryMap.sections[i].priority);
            bb.putCARD8asInt(msg.geometryMap.sections[i].nRows);
            bb.putCARD8asInt(msg.geometryMap.sections[i].nDoodads);
            bb.putCARD8asInt(msg.geometryMap.sections[i].nOverlays);
            bb.putPAD8(2); // PAD
            // Each row writes its 8-byte header, then its keys.
            for (int ii = 0; ii < msg.geometryMap.sections[i].rows.length; ii++) {
               bb.putINT16asInt(msg.geometryMap.sections[i].rows[ii].top);
               bb.putINT16asInt(msg.geometryMap.sections[i].rows[ii].left);
               bb.putCARD8asInt(msg.geometryMap.sections[i].rows[ii].nKeys);
               bb.putCARD8asInt(msg.geometryMap.sections[i].rows[ii].vertical);
               bb.putPAD8(2); // PAD
               // Each key writes its padded name, gap, shape index and color index.
               for (int iii = 0; iii < msg.geometryMap.sections[i].rows[ii].keys.length; iii++) {
                  bb.putLISTofINT8(msg.geometryMap.sections[i].rows[ii].keys[iii].name.name, true);
                  bb.putINT16asInt(msg.geometryMap.sections[i].rows[ii].keys[iii].gap);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].rows[ii].keys[iii].shapeNdx);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].rows[ii].keys[iii].colorNdx);
               }
            }
            // Section doodads write the common 12-byte header, then the type-specific bytes; a
            // type outside 1 to 5 writes only the header.
            for (int ii = 0; ii < msg.geometryMap.sections[i].doodads.length; ii++) {
               bb.putCARD32asInt(msg.geometryMap.sections[i].doodads[ii].name);
               bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].type);
               bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].priority);
               bb.putINT16asInt(msg.geometryMap.sections[i].doodads[ii].top);
               bb.putINT16asInt(msg.geometryMap.sections[i].doodads[ii].left);
               bb.putINT16asInt(msg.geometryMap.sections[i].doodads[ii].angle);
               // The variant field tested here must be non-null for the matching type, and its
               // pads bring the shape data to 8 bytes.
               if (msg.geometryMap.sections[i].doodads[ii].type == 1 || msg.geometryMap.sections[i].doodads[ii].type == 2) {
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].shapeDoodad.colorNdx);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].shapeDoodad.shapeNdx);
                  bb.putPAD8(2); // PAD
                  bb.putPAD8(4); // PAD
               }
               // Text doodads write width, height, color index, 3 pad bytes, then two
               // length-prefixed padded strings.
               if (msg.geometryMap.sections[i].doodads[ii].type == 3) {
                  bb.putCARD16(msg.geometryMap.sections[i].doodads[ii].textDoodad.width);
                  bb.putCARD16(msg.geometryMap.sections[i].doodads[ii].textDoodad.height);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].textDoodad.colorNdx);
                  bb.putPAD8(1); // PAD
                  bb.putPAD8(2); // PAD
                  bb.putCARD16(msg.geometryMap.sections[i].doodads[ii].textDoodad.textLength);
                  bb.putSTRING8(msg.geometryMap.sections[i].doodads[ii].textDoodad.text, true, 2);
                  bb.putCARD16(msg.geometryMap.sections[i].doodads[ii].textDoodad.fontLength);
                  bb.putSTRING8(msg.geometryMap.sections[i].doodads[ii].textDoodad.font, true, 2);
               }
               // Indicator doodads write three indexes and 5 pad bytes.
               if (msg.geometryMap.sections[i].doodads[ii].type == 4) {
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].indicatorDoodad.shapeNdx);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].indicatorDoodad.onColorNdx);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].indicatorDoodad.offColorNdx);
                  bb.putPAD8(1); // PAD
                  bb.putPAD8(4); // PAD
               }
               // Logo doodads write two indexes, 6 pad bytes and a length-prefixed padded name.
               if (msg.geometryMap.sections[i].doodads[ii].type == 5) {
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].logoDoodad.colorNdx);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].doodads[ii].logoDoodad.shapeNdx);
                  bb.putPAD8(2); // PAD
                  bb.putPAD8(4); // PAD
                  bb.putCARD16(msg.geometryMap.sections[i].doodads[ii].logoDoodad.logoNameLength);
                  bb.putSTRING8(msg.geometryMap.sections[i].doodads[ii].logoDoodad.logoName, true, 2);
               }
            }
            // Each overlay writes its name, row count and 3 pad bytes, then its rows.
            for (int ii = 0; ii < msg.geometryMap.sections[i].overlays.length; ii++) {
               bb.putCARD32asInt(msg.geometryMap.sections[i].overlays[ii].name);
               bb.putCARD8asInt(msg.geometryMap.sections[i].overlays[ii].nRows);
               bb.putPAD8(1); // PAD
               bb.putPAD8(2); // PAD
               for (int iii = 0; iii < msg.geometryMap.sections[i].overlays[ii].overlayRows.length; iii++) {
                  bb.putCARD8asInt(msg.geometryMap.sections[i].overlays[ii].overlayRows[iii].rowUnder);
                  bb.putCARD8asInt(msg.geometryMap.sections[i].overlays[ii].overlayRows[iii].nKeys);
                  bb.putPAD8(2); // PAD
                  // Overlay keys write their over and under lists without padding.
                  for (int iiii = 0; iiii < msg.geometryMap.sections[i].overlays[ii].overlayRows[iii].overlayKeys.length; iiii++) {
                     bb.putLISTofCARD8asInt(msg.geometryMap.sections[i].overlays[ii].overlayRows[iii].overlayKeys[iiii].over);
                     bb.putLISTofCARD8asInt(msg.geometryMap.sections[i].overlays[ii].overlayRows[iii].overlayKeys[iiii].under);
                  }
               }
            }
         }
         // Top-level doodads follow all sections with the same per-type layout.
         for (int i = 0; i < msg.geometryMap.doodads.length; i++) {
            bb.putCARD32asInt(msg.geometryMap.doodads[i].name);
            bb.putCARD8asInt(msg.geometryMap.doodads[i].type);
            bb.putCARD8asInt(msg.geometryMap.doodads[i].priority);
            bb.putINT16asInt(msg.geometryMap.doodads[i].top);
            bb.putINT16asInt(msg.geometryMap.doodads[i].left);
            bb.putINT16asInt(msg.geometryMap.doodads[i].angle);
            if (msg.geometryMap.doodads[i].type == 1 || msg.geometryMap.doodads[i].type == 2) {
               bb.putCARD8asInt(msg.geometryMap.doodads[i].shapeDoodad.colorNdx);
               bb.putCARD8asInt(msg.geometryMap.doodads[i].shapeDoodad.shapeNdx);
               bb.putPAD8(2); // PAD
               bb.putPAD8(4); // PAD
            }
            if (msg.geometryMap.doodads[i].type == 3) {
               bb.putCARD16(msg.geometryMap.doodads[i].textDoodad.width);
               bb.putCARD16(msg.geometryMap.doodads[i].textDoodad.height);
               bb.putCARD8asInt(msg.geometryMap.doodads[i].textDoodad.colorNdx);
               bb.putPAD8(1); // PAD
               bb.putPAD8(2); // PAD
               bb.putCARD16(msg.geometryMap.doodads[i].textDoodad.textLength);
               bb.putSTRING8(msg.geometryMap.doodads[i].textDoodad.text, true, 2);
               bb.putCARD16(msg.geometryMap.doodads[i].textDoodad.fontLength);
               bb.putSTRING8(msg.geometryMap.doodads[i].textDoodad.font, true, 2);
            }
            if (msg.geometryMap.doodads[i].type == 4) {
               bb.putCARD8asInt(msg.geometryMap.doodads[i].indicatorDoodad.shapeNdx);
               bb.putCARD8asInt(msg.geometryMap.doodads[i].indicatorDoodad.onColorNdx);
               bb.putCARD8asInt(msg.geometryMap.doodads[i].indicatorDoodad.offColorNdx);
               bb.putPAD8(1); // PAD
               bb.putPAD8(4); // PAD
            }
            if (msg.geometryMap.doodads[i].type == 5) {
               bb.putCARD8asInt(msg.geometryMap.doodads[i].logoDoodad.colorNdx);
               bb.putCARD8asInt(msg.geometryMap.doodads[i].logoDoodad.shapeNdx);
               bb.putPAD8(2); // PAD
               bb.putPAD8(4); // PAD
               bb.putCARD16(msg.geometryMap.doodads[i].logoDoodad.logoNameLength);
               bb.putSTRING8(msg.geometryMap.doodads[i].logoDoodad.logoName, true, 2);
            }
         }
         // Geometry key aliases close the reply body.
         for (int i = 0; i < msg.geometryMap.keyAliases.length; i++) {
            bb.putLISTofINT8(msg.geometryMap.keyAliases[i].name, true);
            bb.putLISTofINT8(msg.geometryMap.keyAliases[i].alias, true);
         }
      }
   }

	/**
	 * Envelope for the XKB GetKbdByName reply. Its decode method rebuilds the raw reply from the
	 * compressed stream and pairs it with the server index.
	 */
	// Reads each optional reply part in turn and assembles the reply envelope from them.
	public static XkbGetKbdByNameReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The device ID is the first compressed value; decode reads values in exactly the order
		// encode writes them, with no pad bytes in between.
		byte deviceID = buffer.decodeCARD8asByte();
		
		// Passes the per-client byte cache registered under this key; encode passes the cache with
		// the same key and arguments, and the key string is the only link between the two calls.
		byte minKeyCodeValue = buffer.decodeCARD8asByte(
				clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.minKeyCode.value", 8), 8);
		RawKEYCODE minKeyCode = new RawKEYCODE(minKeyCodeValue);
		
		byte maxKeyCodeValue = buffer.decodeCARD8asByte(
				clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.maxKeyCode.value", 8), 8);
		RawKEYCODE maxKeyCode = new RawKEYCODE(maxKeyCodeValue);
		
		// loaded and newKeyboard are decoded as boolean enum values, mirroring encodeENUMasInt.
		int loaded = buffer.decodeENUMasInt(XBoolean.class);
		
		int newKeyboard = buffer.decodeENUMasInt(XBoolean.class);
		
		// found uses a short cache under its own key.
		int foundValue = buffer.decodeCARD16(
				clientCache.responseCache.getShortCache("RawXkbGetKbdByNameReply.found.value", 8), 16);
		RawSETofGBNDetail found = new RawSETofGBNDetail(foundValue);
		
		// reported must be decoded before any part, because each of its bits decides whether a
		// part's header and body follow.
		int reportedValue = buffer.decodeCARD16(
				clientCache.responseCache.getShortCache("RawXkbGetKbdByNameReply.reported.value", 8), 16);
		RawSETofGBNDetail reported = new RawSETofGBNDetail(reportedValue);
		
		
		RawReplyHeader mapReplyHeader;
		// Sub-reply headers are decoded without caches in the same order encode writes them.
		if ((reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)
		{
			byte eventCode = buffer.decodeCARD8asByte();
			
			byte headerDeviceID = buffer.decodeCARD8asByte();
			
			int sequence = buffer.decodeCARD16();
			
			int extraLength = buffer.decodeCARD32asInt();
			
			mapReplyHeader = new RawReplyHeader(
					eventCode, headerDeviceID, sequence, extraLength);
		}
		else
		{
			mapReplyHeader = null;
		}
		
		XKBMap map;
		// The map body decodes the same fields as readBody but skips no pad bytes, since encode
		// writes none.
		if ((reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)
		{
			byte mapMinKeyCodeValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.minKeyCode.value", 8), 8);
			RawKEYCODE mapMinKeyCode = new RawKEYCODE(mapMinKeyCodeValue);
			
			byte mapMaxKeyCodeValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.maxKeyCode.value", 8), 8);
			RawKEYCODE mapMaxKeyCode = new RawKEYCODE(mapMaxKeyCodeValue);
			
			// present is decoded as a short, pairing with encodeCARD16asShort.
			short presentValue = buffer.decodeCARD16asShort();
			RawSETofMapPart present = new RawSETofMapPart(presentValue);
			
			int firstType = buffer.decodeCARD8asInt();
			
			int nTypes = buffer.decodeCARD8asInt();
			
			int totalTypes = buffer.decodeCARD8asInt();
			
			// The first-key fields each use their own byte cache key.
			byte firstKeySymValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeySym.value", 8), 8);
			RawKEYCODE firstKeySym = new RawKEYCODE(firstKeySymValue);
			
			int totalSyms = buffer.decodeCARD16();
			
			int nKeySyms = buffer.decodeCARD8asInt();
			
			byte firstKeyActValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyAct.value", 8), 8);
			RawKEYCODE firstKeyAct = new RawKEYCODE(firstKeyActValue);
			
			int totalActs = buffer.decodeCARD16();
			
			int nKeyActs = buffer.decodeCARD8asInt();
			
			byte firstKeyBehaviorValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyBehavior.value", 8), 8);
			RawKEYCODE firstKeyBehavior = new RawKEYCODE(firstKeyBehaviorValue);
			
			int nKeyBehaviors = buffer.decodeCARD8asInt();
			
			int totalKeyBehaviors = buffer.decodeCARD8asInt();
			
			byte firstKeyExplicitValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyExplicit.value", 8), 8);
			RawKEYCODE firstKeyExplicit = new RawKEYCODE(firstKeyExplicitValue);
			
			int nKeyExplicit = buffer.decodeCARD8asInt();
			
			int totalKeyExplicit = buffer.decodeCARD8asInt();
			
			byte firstModMapKeyValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstModMapKey.value", 8), 8);
			RawKEYCODE firstModMapKey = new RawKEYCODE(firstModMapKeyValue);
			
			int nModMapKeys = buffer.decodeCARD8asInt();
			
			int totalModMapKeys = buffer.decodeCARD8asInt();
			
			byte firstVModMapKeyValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstVModMapKey.value", 8), 8);
			RawKEYCODE firstVModMapKey = new RawKEYCODE(firstVModMapKeyValue);
			
			int nVModMapKeys = buffer.decodeCARD8asInt();
			
			int totalVModMapKeys = buffer.decodeCARD8asInt();
			
			// The virtual modifier mask sizes virtualModBits further down.
			int virtualModsValue = buffer.decodeCARD16();
			RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);
			
			// The number of types comes from the decoded nTypes, so encode's types array must have
			// exactly nTypes entries.
			XKBKeyType[] types = new XKBKeyType[nTypes];
			for (int typeIndex = 0; typeIndex < types.length; typeIndex++)
			{
				byte typeMaskValue = buffer.decodeCARD8asByte();
				RawKEY_MASK typeMask = new RawKEY_MASK(typeMaskValue);
				
				byte typeRealModsValue = buffer.decodeCARD8asByte();
				RawKEY_MASK typeRealMods = new RawKEY_MASK(typeRealModsValue);
				
				int typeVirtualModsValue = buffer.decodeCARD16();
				RawV_MOD_MASK typeVirtualMods = new RawV_MOD_MASK(typeVirtualModsValue);
				
				RawMOD_DEF mods = new RawMOD_DEF(
						typeMask, typeRealMods, typeVirtualMods);
				
				int numLevels = buffer.decodeCARD8asInt();
				
				int nMapEntries = buffer.decodeCARD8asInt();
				
				// preserve is decoded as a boolean enum; nonzero means the preserve list follows.
				int preserve = buffer.decodeENUMasInt(XBoolean.class);
				
				RawKTMapEntry[] mapEntries = new RawKTMapEntry[nMapEntries];
				// Map entries are decoded field by field, six values each, with no pad.
				for (int entryIndex = 0; entryIndex < mapEntries.length; entryIndex++)
				{
					int active = buffer.decodeENUMasInt(XBoolean.class);
					
					byte entryMaskValue = buffer.decodeCARD8asByte();
					RawKEY_MASK entryMask = new RawKEY_MASK(entryMaskValue);
					
					int level = buffer.decodeCARD8asInt();
					
					byte entryRealModsValue = buffer.decodeCARD8asByte();
					RawKEY_MASK entryRealMods = new RawKEY_MASK(entryRealModsValue);
					
					int entryVirtualModsValue = buffer.decodeCARD16();
					RawV_MOD_MASK entryVirtualMods = new RawV_MOD_MASK(entryVirtualModsValue);
					
					mapEntries[entryIndex] = new RawKTMapEntry(
							active, entryMask, level, entryRealMods, entryVirtualMods);
				}
				
				RawMOD_DEF[] preserveEntries;
				// Preserve entries, one per map entry, follow only when preserve is nonzero.
				if (preserve != 0)
				{
					preserveEntries = new RawMOD_DEF[nMapEntries];
					for (int preserveIndex = 0; preserveIndex < preserveEntries.length; preserveIndex++)
					{
						byte entryMaskValue = buffer.decodeCARD8asByte();
						RawKEY_MASK entryMask = new RawKEY_MASK(entryMaskValue);
						
						byte entryRealModsValue = buffer.decodeCARD8asByte();
						RawKEY_MASK entryRealMods = new RawKEY_MASK(entryRealModsValue);
						
						int entryVirtualModsValue = buffer.decodeCARD16();
						RawV_MOD_MASK entryVirtualMods = new RawV_MOD_MASK(entryVirtualModsValue);
						
						preserveEntries[preserveIndex] = new RawMOD_DEF(
								entryMask, entryRealMods, entryVirtualMods);
					}
				}
				else
				{
					preserveEntries = null;
				}
				
				types[typeIndex] = new XKBKeyType(
						mods, numLevels, nMapEntries, preserve, mapEntries, preserveEntries);
			}
			
			// The number of keysym maps comes from nKeySyms.
			RawKEY_SYM_MAP[] keySyms = new RawKEY_SYM_MAP[nKeySyms];
			for (int keySymIndex = 0; keySymIndex < keySyms.length; keySymIndex++)
			{
				// The kt index is always four bytes.
				byte[] ktIndex = buffer.decodeLISTofINT8(4);
				
				int groupInfo = buffer.decodeCARD8asInt();
				
				int width = buffer.decodeCARD8asInt();
				
				int nSyms = buffer.decodeCARD16();
				
				RawKEY_SYM[] keysyms = new RawKEY_SYM[nSyms];
				for (int keysymIndex = 0; keysymIndex < keysyms.length; keysymIndex++)
				{
					int keysym = buffer.decodeCARD32asInt();
					keysyms[keysymIndex] = new RawKEY_SYM(keysym);
				}
				
				keySyms[keySymIndex] = new RawKEY_SYM_MAP(
						ktIndex, groupInfo, width, nSyms, keysyms);
			}
			
			int nKeyActions = nKeyActs;
			// numDesc length comes from nKeyActs, since encode writes the list without its length.
			int[] numDesc = buffer.decodeLISTofCARD8asInt(nKeyActions);
			
			// One action block per key; the total action count is the sum of numDesc
			XKBKeyAction[] keyActions = new XKBKeyAction[XKBKeyActionBlock.sum(numDesc)];
			for (int actionIndex = 0; actionIndex < keyActions.length; actionIndex++)
			{
				int type = buffer.decodeCARD8asInt();
				
				int flags = buffer.decodeCARD8asInt();
				
				int actionMask = buffer.decodeCARD8asInt();
				
				int actionRealMods = buffer.decodeCARD8asInt();
				
				int actionVirtualMods1 = buffer.decodeCARD8asInt();
				
				int actionVirtualMods2 = buffer.decodeCARD8asInt();
				
				keyActions[actionIndex] = new XKBKeyAction(
						type, flags, actionMask, actionRealMods, actionVirtualMods1, actionVirtualMods2);
			}
			
			XKBKeyActionBlock keyActionBlock 
					= new XKBKeyActionBlock(nKeyActions, numDesc, keyActions);
			
			// Behaviors are sized from totalKeyBehaviors, as in readBody.
			XKBKeyBehavior[] keyBehaviors = new XKBKeyBehavior[totalKeyBehaviors];
			for (int behaviorIndex = 0; behaviorIndex < keyBehaviors.length; behaviorIndex++)
			{
				int key = buffer.decodeCARD8asInt();
				
				int type = buffer.decodeCARD8asInt();
				
				int data = buffer.decodeCARD8asInt();
				
				keyBehaviors[behaviorIndex] = new XKBKeyBehavior(
						key, type, data);
			}
			
			// One byte per set bit of the virtual modifier mask.
			RawKEY_MASK[] virtualModBits = new RawKEY_MASK[Integer.bitCount(virtualMods.getValue())];
			for (int virtualModBitIndex = 0; virtualModBitIndex < virtualModBits.length; virtualModBitIndex++)
			{
				byte virtualModBitValue = buffer.decodeCARD8asByte();
				virtualModBits[virtualModBitIndex] = new RawKEY_MASK(virtualModBitValue);
			}
			
			// Two bytes per explicit key, as in readBody.
			int[] explicits = buffer.decodeLISTofCARD8asInt(2 * totalKeyExplicit);
			
			RawXKBKeyModMap[] modifiers = new RawXKBKeyModMap[totalModMapKeys];
			for (int modifierIndex = 0; modifierIndex < modifiers.length; modifierIndex++)
			{
				// All modifier map keycodes share one cache key across the loop.
				byte keycodeValue = buffer.decodeCARD8asByte(
						clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.modifiers.keycode.value", 8), 8);
				RawKEYCODE keycode = new RawKEYCODE(keycodeValue);
				
				byte modsValue = buffer.decodeCARD8asByte();
				RawKEY_MASK mods = new RawKEY_MASK(modsValue);
				
				modifiers[modifierIndex] = new RawXKBKeyModMap(
						keycode, mods);
			}
			
			RawXKBVirtualModMap[] virtualModifiers = new RawXKBVirtualModMap[totalVModMapKeys];
			for (int virtualModifierIndex = 0; virtualModifierIndex < virtualModifiers.length; virtualModifierIndex++)
			{
				// All virtual modifier map keys share one cache key across the loop.
				byte keyValue = buffer.decodeCARD8asByte(
						clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.virtualModifiers.key.value", 8), 8);
				RawKEYCODE key = new RawKEYCODE(keyValue);
				
				int vmodsValue = buffer.decodeCARD16();
				RawV_MOD_MASK vmods = new RawV_MOD_MASK(vmodsValue);
				
				virtualModifiers[virtualModifierIndex] = new RawXKBVirtualModMap(
						key, vmods);
			}
			
			// Assembles the map with counts as decoded.
			map = new XKBMap(
					mapMinKeyCode, mapMaxKeyCode, present, firstType, nTypes, totalTypes, firstKeySym, totalSyms, nKeySyms, firstKeyAct, totalActs, nKeyActs, firstKeyBehavior, nKeyBehaviors, totalKeyBehaviors, firstKeyExplicit, nKeyExplicit, totalKeyExplicit, firstModMapKey, nModMapKeys, totalModMapKeys, firstVModMapKey, nVModMapKeys, totalVModMapKeys, virtualMods, types, keySyms, keyActionBlock, keyBehaviors, virtualModBits, explicits, modifiers, virtualModifiers);
			
		}
		else
		{
			map = null;
		}
		
		
		RawReplyHeader compatibilityMapReplyHeader;
		// The compatibility header is decoded after the map part when its bit is set.
		if ((reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)
		{
			byte eventCode = buffer.decodeCARD8asByte();
			
			byte headerDeviceID = buffer.decodeCARD8asByte();
			
			int sequence = buffer.decodeCARD16();
			
			int extraLength = buffer.decodeCARD32asInt();
			
			compatibilityMapReplyHeader = new RawReplyHeader(
					eventCode, headerDeviceID, sequence, extraLength);
		}
		else
		{
			compatibilityMapReplyHeader = null;
		}
		
		XKBCompatMap compatibilityMap;
		if ((reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)
		{
			// groups uses a byte cache; its set bits size kbMods below.
			int groupsValue = buffer.decodeCARD8asInt(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.compatibilityMap.groups.value", 8), 8);
			RawSETofGroup groups = new RawSETofGroup(groupsValue);
			
			int firstSI = buffer.decodeCARD16();
			
			int nSI = buffer.decodeCARD16();
			
			int totalSI = buffer.decodeCARD16();
			
			// nSI sizes the interpretation list.
			RawXKBSymInterpret[] symInterprets = new RawXKBSymInterpret[nSI];
			for (int interpretIndex = 0; interpretIndex < symInterprets.length; interpretIndex++)
			{
				int keysym = buffer.decodeCARD32asInt();
				RawKEY_SYM sym = new RawKEY_SYM(keysym);
				
				byte modsValue = buffer.decodeCARD8asByte();
				RawKEY_MASK mods = new RawKEY_MASK(modsValue);
				
				int matchValue = buffer.decodeCARD8asInt();
				RawSYM_INTERPRET_MATCH match = new RawSYM_INTERPRET_MATCH(matchValue);
				
				int virtualMod = buffer.decodeCARD8asInt();
				
				int flags = buffer.decodeCARD8asInt();
				
				int type = buffer.decodeCARD8asInt();
				
				int data1 = buffer.decodeCARD8asInt();
				
				int data2 = buffer.decodeCARD8asInt();
				
				int data3 = buffer.decodeCARD8asInt();
				
				int data4 = buffer.decodeCARD8asInt();
				
				int data5 = buffer.decodeCARD8asInt();
				
				int data6 = buffer.decodeCARD8asInt();
				
				int data7 = buffer.decodeCARD8asInt();
				
				XKBAction action = new XKBAction(
						type, data1, data2, data3, data4, data5, data6, data7);
				
				symInterprets[interpretIndex] = new RawXKBSymInterpret(
						sym, mods, match, virtualMod, flags, action);
			}
			
			// One modifier definition per set bit of groups.
			RawMOD_DEF[] kbMods = new RawMOD_DEF[Integer.bitCount(groups.value)];
			for (int kbModIndex = 0; kbModIndex < kbMods.length; kbModIndex++)
			{
				byte maskValue = buffer.decodeCARD8asByte();
				RawKEY_MASK mask = new RawKEY_MASK(maskValue);
				
				byte realModsValue = buffer.decodeCARD8asByte();
				RawKEY_MASK realMods = new RawKEY_MASK(realModsValue);
				
				int virtualModsValue = buffer.decodeCARD16();
				RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);
				
				kbMods[kbModIndex] = new RawMOD_DEF(
						mask, realMods, virtualMods);
			}
			
			compatibilityMap = new XKBCompatMap(
					groups, firstSI, nSI, totalSI, symInterprets, kbMods);
			
		}
		else
		{
			compatibilityMap = null;
		}
		
		
		RawReplyHeader indicatorMapReplyHeader;
		// The indicator header follows the compatibility part.
		if ((reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)
		{
			byte eventCode = buffer.decodeCARD8asByte();
			
			byte headerDeviceID = buffer.decodeCARD8asByte();
			
			int sequence = buffer.decodeCARD16();
			
			int extraLength = buffer.decodeCARD32asInt();
			
			indicatorMapReplyHeader = new RawReplyHeader(
					eventCode, headerDeviceID, sequence, extraLength);
		}
		else
		{
			indicatorMapReplyHeader = null;
		}
		
		XKBIndicatorMap indicatorMap;
		if ((reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)
		{
			// which is decoded without a cache; its set bits size the indicator list.
			int which = buffer.decodeCARD32asInt();
			
			int realIndicators = buffer.decodeCARD32asInt();
			
			int nIndicators = buffer.decodeCARD8asInt();
			
			// One indicator per set bit of which, each decoded as eight values.
			XKBIndicator[] indicators = new XKBIndicator[Integer.bitCount(which)];
			for (int indicatorIndex = 0; indicatorIndex < indicators.length; indicatorIndex++)
			{
				int flags = buffer.decodeCARD8asInt();
				
				int whichGroups = buffer.decodeCARD8asInt();
				
				int groups = buffer.decodeCARD8asInt();
				
				int whichMods = buffer.decodeCARD8asInt();
				
				int mods = buffer.decodeCARD8asInt();
				
				int realMods = buffer.decodeCARD8asInt();
				
				int virtualMods = buffer.decodeCARD16();
				
				int controls = buffer.decodeCARD32asInt();
				
				indicators[indicatorIndex] = new XKBIndicator(
						flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
			}
			
			indicatorMap = new XKBIndicatorMap(
					which, realIndicators, nIndicators, indicators);
			
		}
		else
		{
			indicatorMap = null;
		}
		
		
		RawReplyHeader namesReplyHeader;
		// The names header follows the indicator part.
		if ((reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)
		{
			byte eventCode = buffer.decodeCARD8asByte();
			
			byte headerDeviceID = buffer.decodeCARD8asByte();
			
			int sequence = buffer.decodeCARD16();
			
			int extraLength = buffer.decodeCARD32asInt();
			
			namesReplyHeader = new RawReplyHeader(
					eventCode, headerDeviceID, sequence, extraLength);
		}
		else
		{
			namesReplyHeader = null;
		}
		
		XKBNames names;
		if ((reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)
		{
			// which uses an int cache; its bits decide which optional fields follow.
			int whichValue = buffer.decodeCARD32asInt(
					clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.which.value", 8), 32);
			RawSETofNameDetail which = new RawSETofNameDetail(whichValue);
			
			byte namesMinKeyCodeValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.minKeyCode.value", 8), 8);
			RawKEYCODE namesMinKeyCode = new RawKEYCODE(namesMinKeyCodeValue);
			
			byte namesMaxKeyCodeValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.maxKeyCode.value", 8), 8);
			RawKEYCODE namesMaxKeyCode = new RawKEYCODE(namesMaxKeyCodeValue);
			
			// nTypes sizes typeNames and ktNumLevels below.
			int nTypes = buffer.decodeCARD8asInt();
			
			int groupsValue = buffer.decodeCARD8asInt(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.groups.value", 8), 8);
			RawSETofGroup groups = new RawSETofGroup(groupsValue);
			
			int virtualModsValue = buffer.decodeCARD16();
			RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(virtualModsValue);
			
			byte firstKeyValue = buffer.decodeCARD8asByte(
					clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.firstKey.value", 8), 8);
			RawKEYCODE firstKey = new RawKEYCODE(firstKeyValue);
			
			int nKeys = buffer.decodeCARD8asInt();
			
			// indicators is a mask whose set bits size the indicator name list.
			int indicators = buffer.decodeCARD32asInt();
			
			int nRadioGroups = buffer.decodeCARD8asInt();
			
			int nKeyAliases = buffer.decodeCARD8asInt();
			
			int nKTLevels = buffer.decodeCARD16();
			
			RawATOM keycodes;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeycodesName}))
			{
				// Atom fields use int caches under per-field keys; encode must pass the same key
				// and extra arguments.
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.keycodes.value", 0, 7), 32, 7);
				keycodes = new RawATOM(atomValue);
			}
			else
			{
				keycodes = null;
			}
			
			RawATOM geometry;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.GeometryName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.geometry.value", 0, 7), 32, 7);
				geometry = new RawATOM(atomValue);
			}
			else
			{
				geometry = null;
			}
			
			RawATOM symbols;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.SymbolsName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.symbols.value", 0, 7), 32, 7);
				symbols = new RawATOM(atomValue);
			}
			else
			{
				symbols = null;
			}
			
			RawATOM physicalSymbols;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.PhysicalSymbolsName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.physicalSymbols.value", 0, 7), 32, 7);
				physicalSymbols = new RawATOM(atomValue);
			}
			else
			{
				physicalSymbols = null;
			}
			
			RawATOM types;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.TypesName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.types.value", 0, 7), 32, 7);
				types = new RawATOM(atomValue);
			}
			else
			{
				types = null;
			}
			
			RawATOM compat;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.CompatibilityName}))
			{
				int atomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.compat.value", 0, 7), 32, 7);
				compat = new RawATOM(atomValue);
			}
			else
			{
				compat = null;
			}
			
			RawATOM[] typeNames;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeNames}))
			{
				// Every type name shares one cache key across the loop.
				typeNames = new RawATOM[nTypes];
				for (int typeNameIndex = 0; typeNameIndex < typeNames.length; typeNameIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.typeNames.value", 0, 7), 32, 7);
					typeNames[typeNameIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				typeNames = null;
			}
			
			byte[] ktNumLevels;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames}))
			{
				// Level counts are decoded as nTypes bytes, so ktNumLevels must have nTypes
				// entries when encoded.
				ktNumLevels = buffer.decodeLISTofINT8(nTypes);
			}
			else
			{
				ktNumLevels = null;
			}
			
			RawATOM[] ktLevelNames;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames}))
			{
				// One level name atom per level across all types, summed from the level counts.
				ktLevelNames = new RawATOM[XKBNames.sum(ktNumLevels)];
				for (int ktLevelIndex = 0; ktLevelIndex < ktLevelNames.length; ktLevelIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.ktLevelNames.value", 0, 7), 32, 7);
					ktLevelNames[ktLevelIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				ktLevelNames = null;
			}
			
			RawATOM[] indicatorNameAtoms;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.IndicatorNames}))
			{
				// One indicator name per set bit of indicators.
				indicatorNameAtoms = new RawATOM[Integer.bitCount(indicators)];
				for (int indicatorNameIndex = 0; indicatorNameIndex < indicatorNameAtoms.length; indicatorNameIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.indicatorNameAtoms.value", 0, 7), 32, 7);
					indicatorNameAtoms[indicatorNameIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				indicatorNameAtoms = null;
			}
			
			RawATOM[] virtualModNameAtoms;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.VirtualModifierNames}))
			{
				// One virtual modifier name per set bit of the names virtual mask.
				virtualModNameAtoms = new RawATOM[Integer.bitCount(virtualMods.getValue())];
				for (int virtualModNameIndex = 0; virtualModNameIndex < virtualModNameAtoms.length; virtualModNameIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.virtualModNameAtoms.value", 0, 7), 32, 7);
					virtualModNameAtoms[virtualModNameIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				virtualModNameAtoms = null;
			}
			
			RawATOM[] groupNameAtoms;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.GroupNames}))
			{
				// One group name per set bit of groups.
				groupNameAtoms = new RawATOM[Integer.bitCount(groups.getValue())];
				for (int groupNameIndex = 0; groupNameIndex < groupNameAtoms.length; groupNameIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.groupNameAtoms.value", 0, 7), 32, 7);
					groupNameAtoms[groupNameIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				groupNameAtoms = null;
			}
			
			XKBKeyName[] keyNames;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyNames}))
			{
				// Key names are decoded as 4-byte lists, one per key.
				keyNames = new XKBKeyName[nKeys];
				for (int keyNameIndex = 0; keyNameIndex < keyNames.length; keyNameIndex++)
				{
					byte[] name = buffer.decodeLISTofINT8(4);
					keyNames[keyNameIndex] = new XKBKeyName(name);
				}
			}
			else
			{
				keyNames = null;
			}
			
			XKBKeyAlias[] keyAliases;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyAliases}))
			{
				// Each alias decodes a 4-byte key name then a 4-byte alias.
				keyAliases = new XKBKeyAlias[nKeyAliases];
				for (int aliasIndex = 0; aliasIndex < keyAliases.length; aliasIndex++)
				{
					byte[] name = buffer.decodeLISTofINT8(4);
					byte[] alias = buffer.decodeLISTofINT8(4);
					keyAliases[aliasIndex] = new XKBKeyAlias(name, alias);
				}
			}
			else
			{
				keyAliases = null;
			}
			
			RawATOM[] radioGroups;
			if (which.hasAny(new XkbNameDetail[]{XkbNameDetail.RadioGroupNames}))
			{
				// Radio group atoms share one cache key.
				radioGroups = new RawATOM[nRadioGroups];
				for (int radioGroupIndex = 0; radioGroupIndex < radioGroups.length; radioGroupIndex++)
				{
					int atomValue = buffer.decodeCARD32asInt(
							clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.radioGroups.value", 0, 7), 32, 7);
					radioGroups[radioGroupIndex] = new RawATOM(atomValue);
				}
			}
			else
			{
				radioGroups = null;
			}
			
			// Assembles the names part; fields whose bit is clear stay null.
			names = new XKBNames(
					which, namesMinKeyCode, namesMaxKeyCode, nTypes, groups, virtualMods, firstKey, nKeys, indicators, nRadioGroups, nKeyAliases, nKTLevels, keycodes, geometry, symbols, physicalSymbols, types, compat, typeNames, ktNumLevels, ktLevelNames, indicatorNameAtoms, virtualModNameAtoms, groupNameAtoms, keyNames, keyAliases, radioGroups);
			
		}
		else
		{
			names = null;
		}
		
		
		RawReplyHeader geometryMapReplyHeader;
		// The geometry header is decoded last.
		if ((reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)
		{
			byte eventCode = buffer.decodeCARD8asByte();
			
			byte headerDeviceID = buffer.decodeCARD8asByte();
			
			int sequence = buffer.decodeCARD16();
			
			int extraLength = buffer.decodeCARD32asInt();
			
			geometryMapReplyHeader = new RawReplyHeader(
					eventCode, headerDeviceID, sequence, extraLength);
		}
		else
		{
			geometryMapReplyHeader = null;
		}
		
		XKBGeometryMap geometryMap;
		if ((reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)
		{
			// The geometry name atom uses an int cache under its own key.
			int atomValue = buffer.decodeCARD32asInt(
					clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.atom.value", 0, 7), 32, 7);
			RawATOM atom = new RawATOM(atomValue);
			
			// found is decoded as a boolean enum.
			int foundFlag = buffer.decodeENUMasInt(XBoolean.class);
			
			int widthMM = buffer.decodeCARD16();
			
			int heightMM = buffer.decodeCARD16();
			
			int nProperties = buffer.decodeCARD16();
			
			int nColors = buffer.decodeCARD16();
			
			int nShapes = buffer.decodeCARD16();
			
			int nSections = buffer.decodeCARD16();
			
			int nDoodads = buffer.decodeCARD16();
			
			int nKeyAliases = buffer.decodeCARD16();
			
			int baseColorNdx = buffer.decodeCARD8asInt();
			
			int labelColorNdx = buffer.decodeCARD8asInt();
			
			int labelFontLength = buffer.decodeCARD16();
			// The string length comes from the value decoded just before it; encode writes the
			// length and the text separately.
			String labelFont = buffer.decodeString(labelFontLength);
			
			XKBGeometryProperty[] geometryProperties = new XKBGeometryProperty[nProperties];
			// Each property decodes a name length, name, value length and value.
			for (int propertyIndex = 0; propertyIndex < geometryProperties.length; propertyIndex++)
			{
				int nameLength = buffer.decodeCARD16();
				String name = buffer.decodeString(nameLength);
				
				int valueLength = buffer.decodeCARD16();
				String propertyValue = buffer.decodeString(valueLength);
				
				geometryProperties[propertyIndex] = new XKBGeometryProperty(
						nameLength, name, valueLength, propertyValue);
			}
			
			XKBColor[] colors = new XKBColor[nColors];
			// Each color decodes its length then its text.
			for (int colorIndex = 0; colorIndex < colors.length; colorIndex++)
			{
				int colorLength = buffer.decodeCARD16();
				String color = buffer.decodeString(colorLength);
				
				colors[colorIndex] = new XKBColor(
						colorLength, color);
			}
			
			XKBShape[] shapes = new XKBShape[nShapes];
			// Each shape decodes its name atom and three indexes, then its outlines.
			for (int shapeIndex = 0; shapeIndex < shapes.length; shapeIndex++)
			{
				// All shape name atoms share one cache key.
				int nameAtomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.shapes.name.value", 0, 7), 32, 7);
				RawATOM name = new RawATOM(nameAtomValue);
				
				int nOutlines = buffer.decodeCARD8asInt();
				
				int primaryNdx = buffer.decodeCARD8asInt();
				
				int approxNdx = buffer.decodeCARD8asInt();
				
				XKBOutline[] outlines = new XKBOutline[nOutlines];
				// Each outline decodes nPoints and cornerRadius, then its points.
				for (int outlineIndex = 0; outlineIndex < outlines.length; outlineIndex++)
				{
					int nPoints = buffer.decodeCARD8asInt();
					
					int cornerRadius = buffer.decodeCARD8asInt();
					
					XKBPoint[] points = new XKBPoint[nPoints];
					// Points are signed 16-bit values.
					for (int pointIndex = 0; pointIndex < points.length; pointIndex++)
					{
						int x = buffer.decodeINT16asInt();
						
						int y = buffer.decodeINT16asInt();
						
						points[pointIndex] = new XKBPoint(
								x, y);
					}
					
					outlines[outlineIndex] = new XKBOutline(
							nPoints, cornerRadius, points);
				}
				
				shapes[shapeIndex] = new XKBShape(
						name, nOutlines, primaryNdx, approxNdx, outlines);
			}
			
			XKBSection[] sections = new XKBSection[nSections];
			// Each section decodes its header, then rows, doodads and overlays.
			for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++)
			{
				// All section name atoms share one cache key.
				int nameAtomValue = buffer.decodeCARD32asInt(
						clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.sections.name.value", 0, 7), 32, 7);
				RawATOM name = new RawATOM(nameAtomValue);
				
				int top = buffer.decodeINT16asInt();
				
				int left = buffer.decodeINT16asInt();
				
				int width = buffer.decodeCARD16();
				
				int height = buffer.decodeCARD16();
				
				int angle = buffer.decodeINT16asInt();
				
				int priority = buffer.decodeCARD8asInt();
				
				int nRows = buffer.decodeCARD8asInt();
				
				int sectionDoodadCount = buffer.decodeCARD8asInt();
				
				int nOverlays = buffer.decodeCARD8asInt();
				
				XKBRow[] rows = new XKBRow[nRows];
				for (int rowIndex = 0; rowIndex < rows.length; rowIndex++)
				{
					int rowTop = buffer.decodeINT16asInt();
					
					int rowLeft = buffer.decodeINT16asInt();
					
					int nKeys = buffer.decodeCARD8asInt();
					
					// vertical is decoded as a boolean enum.
					int vertical = buffer.decodeENUMasInt(XBoolean.class);
					
					XKBKey[] keys = new XKBKey[nKeys];
					// Each key decodes a 4-byte name, gap and two indexes.
					for (int keyIndex = 0; keyIndex < keys.length; keyIndex++)
					{
						byte[] keyNameBytes = buffer.decodeLISTofINT8(4);
						XKBKeyName keyName = new XKBKeyName(keyNameBytes);
						
						int gap = buffer.decodeINT16asInt();
						
						int shapeNdx = buffer.decodeCARD8asInt();
						
						int colorNdx = buffer.decodeCARD8asInt();
						
						keys[keyIndex] = new XKBKey(
								keyName, gap, shapeNdx, colorNdx);
					}
					
					rows[rowIndex] = new XKBRow(
							rowTop, rowLeft, nKeys, vertical, keys);
				}
				
				XKBDoodad[] doodads = new XKBDoodad[sectionDoodadCount];
				// Section doodads decode the common fields, then type-specific fields.
				for (int doodadIndex = 0; doodadIndex < doodads.length; doodadIndex++)
				{
					int doodadName = buffer.decodeCARD32asInt();
					
					// The doodad type is decoded as an XKBDoodadType enum value and compared as an
					// int below.
					int type = buffer.decodeENUMasInt(XKBDoodadType.class);
					
					int doodadPriority = buffer.decodeCARD8asInt();
					
					int doodadTop = buffer.decodeINT16asInt();
					
					int doodadLeft = buffer.decodeINT16asInt();
					
					int doodadAngle = buffer.decodeINT16asInt();
					
					XKBShapeDoodad shapeDoodad;
					// Shape data follows for types 1 and 2.
					if (type == 1 || type == 2)
					{
						int colorNdx = buffer.decodeCARD8asInt();
						int shapeNdx = buffer.decodeCARD8asInt();
						
						shapeDoodad = new XKBShapeDoodad(
								colorNdx, shapeNdx);
					}
					else
						shapeDoodad = null;
					
					XKBTextDoodad textDoodad;
					// Text data with two length-prefixed strings follows for type 3.
					if (type == 3)
					{
						int textWidth = buffer.decodeCARD16();
						int textHeight = buffer.decodeCARD16();
						int colorNdx = buffer.decodeCARD8asInt();
						
						int textLength = buffer.decodeCARD16();
						String text = buffer.decodeString(textLength);
						
						int fontLength = buffer.decodeCARD16();
						String font = buffer.decodeString(fontLength);
						
						textDoodad = new XKBTextDoodad(
								textWidth, textHeight, colorNdx, textLength, text, fontLength, font);
					}
					else
						textDoodad = null;
					
					XKBIndicatorDoodad indicatorDoodad;
					// Indicator data follows for type 4.
					if (type == 4)
					{
						int shapeNdx = buffer.decodeCARD8asInt();
						
						int onColorNdx = buffer.decodeCARD8asInt();
						
						int offColorNdx = buffer.decodeCARD8asInt();
						
						indicatorDoodad = new XKBIndicatorDoodad(
								shapeNdx, onColorNdx, offColorNdx);
					}
					else
						indicatorDoodad = null;
					
					XKBLogoDoodad logoDoodad;
					// Logo data with a length-prefixed name follows for type 5; any other type has
					// no extra values.
					if (type == 5)
					{
						int colorNdx = buffer.decodeCARD8asInt();
						
						int shapeNdx = buffer.decodeCARD8asInt();
						
						int logoNameLength = buffer.decodeCARD16();
						String logoName = buffer.decodeString(logoNameLength);
						
						logoDoodad = new XKBLogoDoodad(
								colorNdx, shapeNdx, logoNameLength, logoName);
					}
					else
						logoDoodad = null;
					
					doodads[doodadIndex] = new XKBDoodad(
							doodadName, type, doodadPriority, doodadTop, doodadLeft, doodadAngle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
				}
				
				XKBOverlay[] overlays = new XKBOverlay[nOverlays];
				// Each overlay decodes its name and row count, then rows and keys.
				for (int overlayIndex = 0; overlayIndex < overlays.length; overlayIndex++)
				{
					int overlayName = buffer.decodeCARD32asInt();
					
					int overlayRowCount = buffer.decodeCARD8asInt();
					
					XKBOverlayRow[] overlayRows = new XKBOverlayRow[overlayRowCount];
					for (int overlayRowIndex = 0; overlayRowIndex < overlayRows.length; overlayRowIndex++)
					{
						int rowUnder = buffer.decodeCARD8asInt();
						
						int nKeys = buffer.decodeCARD8asInt();
						
						XKBOverlayKey[] overlayKeys = new XKBOverlayKey[nKeys];
						// Overlay keys decode two 4-byte lists.
						for (int overlayKeyIndex = 0; overlayKeyIndex < overlayKeys.length; overlayKeyIndex++)
						{
							int[] over = buffer.decodeLISTofCARD8asInt(4);
							int[] under = buffer.decodeLISTofCARD8asInt(4);
							
							overlayKeys[overlayKeyIndex] = new XKBOverlayKey(
									over, under);
						}
						
						overlayRows[overlayRowIndex] = new XKBOverlayRow(
								rowUnder, nKeys, overlayKeys);
					}
					
					overlays[overlayIndex] = new XKBOverlay(
							overlayName, overlayRowCount, overlayRows);
				}
				
				sections[sectionIndex] = new XKBSection(
						name, top, left, width, height, angle, priority, nRows, sectionDoodadCount, nOverlays, rows, doodads, overlays);
			}
			
			XKBDoodad[] doodads = new XKBDoodad[nDoodads];
			// Top-level doodads use the same per-type rules as section doodads.
			for (int doodadIndex = 0; doodadIndex < doodads.length; doodadIndex++)
			{
				int name = buffer.decodeCARD32asInt();
				
				int type = buffer.decodeENUMasInt(XKBDoodadType.class);
				
				int priority = buffer.decodeCARD8asInt();
				
				int top = buffer.decodeINT16asInt();
				
				int left = buffer.decodeINT16asInt();
				
				int angle = buffer.decodeINT16asInt();
				
				XKBShapeDoodad shapeDoodad;
				if (type == 1 || type == 2)
				{
					int colorNdx = buffer.decodeCARD8asInt();
					int shapeNdx = buffer.decodeCARD8asInt();
					
					shapeDoodad = new XKBShapeDoodad(
							colorNdx, shapeNdx);
				}
				else
					shapeDoodad = null;
				
				XKBTextDoodad textDoodad;
				if (type == 3)
				{
					int width = buffer.decodeCARD16();
					int height = buffer.decodeCARD16();
					int colorNdx = buffer.decodeCARD8asInt();
					
					int textLength = buffer.decodeCARD16();
					String text = buffer.decodeString(textLength);
					
					int fontLength = buffer.decodeCARD16();
					String font = buffer.decodeString(fontLength);
					
					textDoodad = new XKBTextDoodad(
							width, height, colorNdx, textLength, text, fontLength, font);
				}
				else
					textDoodad = null;
				
				XKBIndicatorDoodad indicatorDoodad;
				if (type == 4)
				{
					int shapeNdx = buffer.decodeCARD8asInt();
					
					int onColorNdx = buffer.decodeCARD8asInt();
					
					int offColorNdx = buffer.decodeCARD8asInt();
					
					indicatorDoodad = new XKBIndicatorDoodad(
							shapeNdx, onColorNdx, offColorNdx);
				}
				else
					indicatorDoodad = null;
				
				XKBLogoDoodad logoDoodad;
				if (type == 5)
				{
					int colorNdx = buffer.decodeCARD8asInt();
					
					int shapeNdx = buffer.decodeCARD8asInt();
					
					int logoNameLength = buffer.decodeCARD16();
					String logoName = buffer.decodeString(logoNameLength);
					
					logoDoodad = new XKBLogoDoodad(
							colorNdx, shapeNdx, logoNameLength, logoName);
				}
				else
					logoDoodad = null;
				
				doodads[doodadIndex] = new XKBDoodad(
						name, type, priority, top, left, angle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
			}
			
			XKBKeyAlias[] keyAliases = new XKBKeyAlias[nKeyAliases];
			// Geometry key aliases close the stream.
			for (int aliasIndex = 0; aliasIndex < keyAliases.length; aliasIndex++)
			{
				byte[] name = buffer.decodeLISTofINT8(4);
				byte[] alias = buffer.decodeLISTofINT8(4);
				keyAliases[aliasIndex] = new XKBKeyAlias(name, alias);
			}
			
			// Assembles the geometry part with counts as decoded.
			geometryMap = new XKBGeometryMap(
					atom, foundFlag, widthMM, heightMM, nProperties, nColors, nShapes, nSections, nDoodads, nKeyAliases, baseColorNdx, labelColorNdx, labelFontLength, labelFont, geometryProperties, colors, shapes, sections, doodads, keyAliases);
			
		}
		else
		{
			geometryMap = null;
		}
		
		
		// The client index and sequence number come from the caches, not the stream.
		RawXkbGetKbdByNameReply reply = new RawXkbGetKbdByNameReply(clientCache.index, requestCache.sequenceNumber, deviceID, minKeyCode, maxKeyCode, loaded, newKeyboard, found, reported, mapReplyHeader, map, compatibilityMapReplyHeader, compatibilityMap, indicatorMapReplyHeader, indicatorMap, namesReplyHeader, names, geometryMapReplyHeader, geometryMap);
		
		// Pairs the rebuilt reply with the server index.
		return new XkbGetKbdByNameReplyEnvelope(reply, serverIndex);
	}

    /**
     * Writes values in the order decode reads them, with no pad bytes; lists are written without
     * their lengths, so each array length must equal the count field decode uses to size it.
     */
    public static void encode(RawXkbGetKbdByNameReply obj, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache , XEncodeBuffer buf) {
        // The device ID goes first without a cache, as decode expects.
        buf.encodeCARD8asByte(obj.deviceID);
        // CARD8 forReplyTypes CARD8RepliesCache
        buf.encodeCARD8asByte(obj.minKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.minKeyCode.value", 8),8);
        // CARD8 forReplyTypes CARD8RepliesCache
        buf.encodeCARD8asByte(obj.maxKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.maxKeyCode.value", 8),8);
        // BOOL forReplyTypes ENUMasINTCache
        buf.encodeENUMasInt(obj.loaded, XBoolean.class);
        // BOOL forReplyTypes ENUMasINTCache
        buf.encodeENUMasInt(obj.newKeyboard, XBoolean.class);
        // CARD16 forReplyTypes CARD16RepliesCache
        buf.encodeCARD16(obj.found.value, clientCache.responseCache.getShortCache("RawXkbGetKbdByNameReply.found.value", 8),16);
        // CARD16 forReplyTypes CARD16RepliesCache
        buf.encodeCARD16(obj.reported.value, clientCache.responseCache.getShortCache("RawXkbGetKbdByNameReply.reported.value", 8),16);
        // REPLYEVENTHEADER (generated) start
        // The following reply event header is only present if the condition is met at runtime.
        if ((obj.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)  {
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.mapReplyHeader.eventCode);
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.mapReplyHeader.deviceID);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.mapReplyHeader.sequence);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.mapReplyHeader.extraLength);
        }
        // REPLYEVENTHEADER (generated) end
        // KBMAP (generated) start
        // The following object is only present if the condition is met at runtime.
        if ( (obj.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)  {
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.minKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.minKeyCode.value", 8),8);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.maxKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.maxKeyCode.value", 8),8);
            // CARD16 forReplyTypes
            buf.encodeCARD16asShort(obj.map.present.value);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.firstType);
            // CARD8 forReplyTypes
            buf.encodeCARD8asInt(obj.map.nTypes);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.totalTypes);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstKeySym.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeySym.value", 8), 8);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.map.totalSyms);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nKeySyms);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstKeyAct.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyAct.value", 8), 8);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.map.totalActs);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nKeyActs);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstKeyBehavior.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyBehavior.value", 8), 8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nKeyBehaviors);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.totalKeyBehaviors);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstKeyExplicit.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstKeyExplicit.value", 8), 8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nKeyExplicit);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.totalKeyExplicit);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstModMapKey.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstModMapKey.value", 8), 8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nModMapKeys);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.totalModMapKeys);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.map.firstVModMapKey.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.firstVModMapKey.value", 8), 8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.nVModMapKeys);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.map.totalVModMapKeys);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.map.virtualMods.value);
            // KEYMAP (generated) start
            for (int i = 0; i < obj.map.types.length; i++) {
                // CARD8 forReplyTypes
                buf.encodeCARD8asByte(obj.map.types[i].mods.mask.value);
                // CARD8 forReplyTypes
                buf.encodeCARD8asByte(obj.map.types[i].mods.realMods.value);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.map.types[i].mods.virtualMods.value);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.types[i].numLevels);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.types[i].nMapEntries);
                // BOOL forReplyTypes
                buf.encodeENUMasInt(obj.map.types[i].preserve, XBoolean.class);
                // KEYMAPENTRIES (generated) start
                for (int j = 0; j < obj.map.types[i].mapEntries.length; j++) {
                    // BOOL forReplyTypes
                    buf.encodeENUMasInt(obj.map.types[i].mapEntries[j].active, XBoolean.class);
                    // CARD8 forReplyTypes
                    buf.encodeCARD8asByte(obj.map.types[i].mapEntries[j].mask.value);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.map.types[i].mapEntries[j].level);
                    // CARD8 forReplyTypes
                    buf.encodeCARD8asByte(obj.map.types[i].mapEntries[j].realMods.value);
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.map.types[i].mapEntries[j].virtualMods.value);
                }
                // KEYMAPENTRIES (generated) end
                // KEYMAPPRESERVES (generated) start
                // Preserve entries are only present when preserve is set.
                if (obj.map.types[i].preserve != 0) {
                    // Preserve entries must number nMapEntries, the count decode uses.
                    for (int j = 0; j < obj.map.types[i].preserveEntries.length; j++) {
                        // CARD8 forReplyTypes
                        buf.encodeCARD8asByte(obj.map.types[i].preserveEntries[j].mask.value);
                        // CARD8 forReplyTypes
                        buf.encodeCARD8asByte(obj.map.types[i].preserveEntries[j].realMods.value);
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.map.types[i].preserveEntries[j].virtualMods.value);
                    }
                }
                // KEYMAPPRESERVES (generated) end
            }
            // KEYMAP (generated) end
            for (int k = 0; k < obj.map.keySyms.length; k++) {
                // KEYSYMSTEMPLATE (generated) start
                // INT8
                buf.encodeLISTofINT8(obj.map.keySyms[k].ktIndex);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keySyms[k].groupInfo);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keySyms[k].width);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.map.keySyms[k].nSyms);
                // KEYSYMSTEMPLATE (generated) end
                for (int i = 0; i < obj.map.keySyms[k].keysyms.length; i++) {
                    // KEYSYM (generated) start
                    // CARD32 forReplyTypes
                    buf.encodeCARD32asInt(obj.map.keySyms[k].keysyms[i].keysym);
                    // KEYSYM (generated) end
                }
            }
            // LISTofKEYACTION (generated) start
            // LISTofCARD8asInt
            buf.encodeLISTofCARD8asInt(obj.map.keyActionBlock.numDesc);
            // LENGTHBLOCK (generated) start
            // KEYACTION (generated) start
            for (int i = 0; i < obj.map.keyActionBlock.keyActions.length; i++) {
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].type);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].flags);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].mask);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].realMods);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].vmods1);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyActionBlock.keyActions[i].vmods2);
            }
            // KEYACTION (generated) end
            // LENGTHBLOCK (generated) end
            // LISTofKEYACTION (generated) end
            // LISTofKEYBEHAVIOR (generated) start
            for (int i = 0; i < obj.map.keyBehaviors.length; i++) {
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyBehaviors[i].key);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyBehaviors[i].type);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.map.keyBehaviors[i].data);
            }
            // LISTofKEYBEHAVIOR (generated) end
            // LISTofBYTE (generated) start
            for (int i = 0; i < obj.map.virtualModBits.length; i++) {
                // BYTE forReplyTypes
                buf.encodeCARD8asByte(obj.map.virtualModBits[i].value);
            }
            // LISTofBYTE (generated) end
            // LISTofCARD8 (generated) start
            // LISTofCARD8asInt
            buf.encodeLISTofCARD8asInt(obj.map.explicits);
            // LISTofCARD8 (generated) end
            for (int i = 0; i < obj.map.modifiers.length; i++) {
                // KEYMODIFIERMAP (generated) start
                // CARD8 forReplyTypes CARD8RepliesCache
                buf.encodeCARD8asByte(obj.map.modifiers[i].keycode.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.modifiers.keycode.value", 8), 8);
                // CARD8 forReplyTypes
                // KEYMODMAPS (generated) start
                buf.encodeCARD8asByte(obj.map.modifiers[i].mods.value);
                // KEYMODMAPS (generated) end
                // KEYMODIFIERMAP (generated) end
            }
            // Virtual modifier map entries must number totalVModMapKeys.
            for (int i = 0; i < obj.map.virtualModifiers.length; i++) {
                // KEYVMODIFIERMAP (generated) start
                // CARD8 forReplyTypes CARD8RepliesCache
                buf.encodeCARD8asByte(obj.map.virtualModifiers[i].key.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.map.virtualModifiers.key.value", 8), 8);
                // CARD16 forReplyTypes
                // KEYVMODMAPS (generated) start
                buf.encodeCARD16(obj.map.virtualModifiers[i].vmods.value);
                // KEYVMODMAPS (generated) end
                // KEYVMODIFIERMAP (generated) end
            }
        }
        // KBMAP (generated) end
        // REPLYEVENTHEADER (generated) start
        // The following reply event header is only present if the condition is met at runtime.
        if ((obj.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)  {
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.compatibilityMapReplyHeader.eventCode);
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.compatibilityMapReplyHeader.deviceID);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.compatibilityMapReplyHeader.sequence);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.compatibilityMapReplyHeader.extraLength);
        }
        // REPLYEVENTHEADER (generated) end
        // COMPATMAP (generated) start
        // The following object is only present if the condition is met at runtime.
        if ( (obj.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)  {
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asInt(obj.compatibilityMap.groups.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.compatibilityMap.groups.value", 8),8);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.compatibilityMap.firstSI);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.compatibilityMap.nSI);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.compatibilityMap.totalSI);
            // Interpretations must number nSI.
            for (int i = 0; i < obj.compatibilityMap.symInterprets.length; i++) {
                // SYMINFO (generated) start
                // CARD32 forReplyTypes
                buf.encodeCARD32asInt(obj.compatibilityMap.symInterprets[i].sym.keysym);
                // SYMINTERPRET (generated) start
                // CARD8 forReplyTypes
                buf.encodeCARD8asByte(obj.compatibilityMap.symInterprets[i].mods.value);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].match.value);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].virtualMod);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].flags);
                // SYMACTION (generated) start
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.type);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data1);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data2);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data3);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data4);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data5);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data6);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.compatibilityMap.symInterprets[i].action.data7);
                // SYMACTION (generated) end
                // SYMINTERPRET (generated) end
                // SYMINFO (generated) end
            }
            // kbMods must number the set bits of groups.
            for (int i = 0; i < obj.compatibilityMap.kbMods.length; i++) {
                // MODDEF (generated) start
                // CARD8 forReplyTypes
                buf.encodeCARD8asByte(obj.compatibilityMap.kbMods[i].mask.value);
                // CARD8 forReplyTypes
                buf.encodeCARD8asByte(obj.compatibilityMap.kbMods[i].realMods.value);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.compatibilityMap.kbMods[i].virtualMods.value);
                // MODDEF (generated) end
            }
        }
        // COMPATMAP (generated) end
        // REPLYEVENTHEADER (generated) start
        // The following reply event header is only present if the condition is met at runtime.
        if ((obj.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)  {
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.indicatorMapReplyHeader.eventCode);
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.indicatorMapReplyHeader.deviceID);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.indicatorMapReplyHeader.sequence);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.indicatorMapReplyHeader.extraLength);
        }
        // REPLYEVENTHEADER (generated) end
        // INDICATORMAP (generated) start
        // The following object is only present if the condition is met at runtime.
        if ( (obj.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)  {
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.indicatorMap.which);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.indicatorMap.realIndicators);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.indicatorMap.nIndicators);
            // Indicators must number the set bits of which.
            for (int i = 0; i < obj.indicatorMap.indicators.length; i++) {
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].flags);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].whichGroups);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].groups);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].whichMods);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].mods);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.indicatorMap.indicators[i].realMods);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.indicatorMap.indicators[i].virtualMods);
                // CARD32 forReplyTypes
                buf.encodeCARD32asInt(obj.indicatorMap.indicators[i].controls);
            }
        }
        // INDICATORMAP (generated) end
        // REPLYEVENTHEADER (generated) start
        // The following reply event header is only present if the condition is met at runtime.
        if ((obj.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)  {
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.namesReplyHeader.eventCode);
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.namesReplyHeader.deviceID);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.namesReplyHeader.sequence);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.namesReplyHeader.extraLength);
        }
        // REPLYEVENTHEADER (generated) end
        // NAMES (generated) start
        // The following object is only present if the condition is met at runtime.
        if ( (obj.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)  {
            // CARD32 forReplyTypes CARD32RepliesCache
            buf.encodeCARD32asInt(obj.names.which.value, clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.which.value", 8),32);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.names.minKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.minKeyCode.value", 8),8);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.names.maxKeyCode.value, clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.maxKeyCode.value", 8),8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.names.nTypes);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asInt(obj.names.groups.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.groups.value", 8), 8);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.names.virtualMods.value);
            // CARD8 forReplyTypes CARD8RepliesCache
            buf.encodeCARD8asByte(obj.names.firstKey.value,clientCache.responseCache.getByteCache("RawXkbGetKbdByNameReply.names.firstKey.value", 8), 8);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.names.nKeys);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.names.indicators);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.names.nRadioGroups);
            // CARD8 forReplyTypes
            buf.encodeCARD8asInt(obj.names.nKeyAliases);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.names.nKTLevels);
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeycodesName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.keycodes.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.keycodes.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.GeometryName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.geometry.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.geometry.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.SymbolsName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.symbols.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.symbols.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.PhysicalSymbolsName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.physicalSymbols.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.physicalSymbols.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.TypesName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.types.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.types.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.CompatibilityName)) {
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.names.compat.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.compat.value", 0,7), 32,7);
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeyTypeNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.typeNames.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.typeNames[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.typeNames.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) {
                // LISTofCARD8 (generated) start
                // LISTofINT8
                buf.encodeLISTofINT8(obj.names.ktNumLevels);
                // LISTofCARD8 (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeyTypeLevelNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.ktLevelNames.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.ktLevelNames[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.ktLevelNames.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.IndicatorNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.indicatorNameAtoms.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.indicatorNameAtoms[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.indicatorNameAtoms.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.VirtualModifierNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.virtualModNameAtoms.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.virtualModNameAtoms[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.virtualModNameAtoms.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.GroupNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.groupNameAtoms.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.groupNameAtoms[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.groupNameAtoms.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeyNames)) {
                // LISTofKEYNAME (generated) start
                for (int i = 0; i < obj.names.keyNames.length; i++) {
                    // LISTofINT8 (generated) start
                    buf.encodeLISTofINT8(obj.names.keyNames[i].name);
                    // LISTofINT8 (generated) end
                }
                // LISTofKEYNAME (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.KeyAliases)) {
                // LISTofKEYALIAS (generated) start
                for (int i = 0; i < obj.names.keyAliases.length; i++) {
                    // KEYALIAS (generated) start
                    // LISTofINT8 (generated) start
                    buf.encodeLISTofINT8(obj.names.keyAliases[i].name);
                    // LISTofINT8 (generated) end
                    // LISTofINT8 (generated) start
                    buf.encodeLISTofINT8(obj.names.keyAliases[i].alias);
                    // LISTofINT8 (generated) end
                    // KEYALIAS (generated) end
                }
                // LISTofKEYALIAS (generated) end
            }
            // This object is only present when the specified condition evaluates to true.
            if (obj.names.which.hasAny(XkbNameDetail.RadioGroupNames)) {
                // LISTofATOM (generated) start
                for (int i = 0; i < obj.names.radioGroups.length; i++) {
                    // CARD32 forReplyTypes CARD32RepliesCache
                    buf.encodeCARD32asInt(obj.names.radioGroups[i].value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.names.radioGroups.value", 0,7), 32,7);
                }
                // LISTofATOM (generated) end
            }
        }
        // NAMES (generated) end
        // REPLYEVENTHEADER (generated) start
        // The following reply event header is only present if the condition is met at runtime.
        if ((obj.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)  {
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.geometryMapReplyHeader.eventCode);
            // CARD8 forReplyTypes
            buf.encodeCARD8asByte(obj.geometryMapReplyHeader.deviceID);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMapReplyHeader.sequence);
            // CARD32 forReplyTypes
            buf.encodeCARD32asInt(obj.geometryMapReplyHeader.extraLength);
        }
        // REPLYEVENTHEADER (generated) end
        // GEOMETRYMAP (generated) start
        // The following object is only present if the condition is met at runtime.
        if ( (obj.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)  {
            // CARD32 forReplyTypes CARD32RepliesCache
            buf.encodeCARD32asInt(obj.geometryMap.atom.value, clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.atom.value", 0,7), 32,7);
            // BOOL forReplyTypes ENUMasINTCache
            buf.encodeENUMasInt(obj.geometryMap.found, XBoolean.class);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.widthMM);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.heightMM);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nProperties);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nColors);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nShapes);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nSections);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nDoodads);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.nKeyAliases);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.geometryMap.baseColorNxd);
            // CARD8 forReplyTypes
            // CARD8 (represented as an int)
            buf.encodeCARD8asInt(obj.geometryMap.labelColorNdx);
            // CARD16 forReplyTypes
            buf.encodeCARD16(obj.geometryMap.labelFontLength);
            // Only the text is written here; its length was written just before and decode uses it
            // to read the text back.
            buf.encodeString(obj.geometryMap.labelFont);
            // Properties must number nProperties.
            for (int i = 0; i < obj.geometryMap.geometryProperties.length; i++) {
                // GEOMETRYMAPPROPERTYENTRY (generated) start
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.geometryMap.geometryProperties[i].nameLength);
                // STRING8
                buf.encodeString(obj.geometryMap.geometryProperties[i].name);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.geometryMap.geometryProperties[i].valueLength);
                // STRING8
                buf.encodeString(obj.geometryMap.geometryProperties[i].value);
                // GEOMETRYMAPPROPERTYENTRY (generated) end
            }
            // Colors must number nColors.
            for (int i = 0; i < obj.geometryMap.colors.length; i++) {
                // GEOMETRYMAPCOLORENTRY (generated) start
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.geometryMap.colors[i].colorLength);
                // STRING8
                buf.encodeString(obj.geometryMap.colors[i].color);
                // GEOMETRYMAPCOLORENTRY (generated) end
            }
            // Shapes must number nShapes.
            for (int i = 0; i < obj.geometryMap.shapes.length; i++) {
                // GEOMETRYMAPSHAPENTRY (generated) start
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.geometryMap.shapes[i].name.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.shapes.name.value", 0,7), 32,7);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.shapes[i].nOutlines);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.shapes[i].primaryNdx);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.shapes[i].approxNdx);
                // Outlines must number nOutlines.
                for (int j = 0; j < obj.geometryMap.shapes[i].outlines.length; j++) {
                    // GEOMETRYMAPOUTLINEENTRY (generated) start
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.shapes[i].outlines[j].nPoints);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.shapes[i].outlines[j].cornerRadius);
                    // Points must number nPoints.
                    for (int k = 0; k < obj.geometryMap.shapes[i].outlines[j].points.length; k++) {
                        // GEOMETRYMAPPOINTENTRY (generated) start
                        // INT16 forReplyTypes
                        // INT16 (represented as an int)
                        buf.encodeINT16asInt(obj.geometryMap.shapes[i].outlines[j].points[k].x);
                        // INT16 forReplyTypes
                        // INT16 (represented as an int)
                        buf.encodeINT16asInt(obj.geometryMap.shapes[i].outlines[j].points[k].y);
                        // GEOMETRYMAPPOINTENTRY (generated) end
                    }
                    // GEOMETRYMAPOUTLINEENTRY (generated) end
                }
                // GEOMETRYMAPSHAPENTRY (generated) end
            }
            // Sections must number nSections.
            for (int i = 0; i < obj.geometryMap.sections.length; i++) {
                // GEOMETRYMAPSECTIONENTRY (generated) start
                // CARD32 forReplyTypes CARD32RepliesCache
                buf.encodeCARD32asInt(obj.geometryMap.sections[i].name.value,clientCache.responseCache.getIntCache("RawXkbGetKbdByNameReply.geometryMap.sections.name.value", 0,7), 32,7);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.sections[i].top);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.sections[i].left);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.geometryMap.sections[i].width);
                // CARD16 forReplyTypes
                buf.encodeCARD16(obj.geometryMap.sections[i].height);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.sections[i].angle);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.sections[i].priority);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.sections[i].nRows);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.sections[i].nDoodads);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.sections[i].nOverlays);
                // Rows must number nRows.
                for (int j = 0; j < obj.geometryMap.sections[i].rows.length; j++) {
                    // GEOMETRYMAPROWENTRY (generated) start
                    // INT16 forReplyTypes
                    // INT16 (represented as an int)
                    buf.encodeINT16asInt(obj.geometryMap.sections[i].rows[j].top);
                    // INT16 forReplyTypes
                    // INT16 (represented as an int)
                    buf.encodeINT16asInt(obj.geometryMap.sections[i].rows[j].left);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.sections[i].rows[j].nKeys);
                    // BOOL forReplyTypes ENUMasINTCache
                    buf.encodeENUMasInt(obj.geometryMap.sections[i].rows[j].vertical, XBoolean.class);
                    // Keys must number the row's nKeys.
                    for (int k = 0; k < obj.geometryMap.sections[i].rows[j].keys.length; k++) {
                        // GEOMETRYMAPKEYENTRY (generated) start
                        // LISTofINT8 (generated) start
                        buf.encodeLISTofINT8(obj.geometryMap.sections[i].rows[j].keys[k].name.name);
                        // LISTofINT8 (generated) end
                        // INT16 forReplyTypes
                        // INT16 (represented as an int)
                        buf.encodeINT16asInt(obj.geometryMap.sections[i].rows[j].keys[k].gap);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].rows[j].keys[k].shapeNdx);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].rows[j].keys[k].colorNdx);
                        // GEOMETRYMAPKEYENTRY (generated) end
                    }
                    // GEOMETRYMAPROWENTRY (generated) end
                }
                // Section doodads must number the section's nDoodads.
                for (int j = 0; j < obj.geometryMap.sections[i].doodads.length; j++) {
                    // GEOMETRYMAPDOODADENTRY (generated) start
                    // CARD32 forReplyTypes
                    buf.encodeCARD32asInt(obj.geometryMap.sections[i].doodads[j].name);
                    // ENUM forReplyTypes
                    buf.encodeENUMasInt(obj.geometryMap.sections[i].doodads[j].type, XKBDoodadType.class);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].priority);
                    // INT16 forReplyTypes
                    // INT16 (represented as an int)
                    buf.encodeINT16asInt(obj.geometryMap.sections[i].doodads[j].top);
                    // INT16 forReplyTypes
                    // INT16 (represented as an int)
                    buf.encodeINT16asInt(obj.geometryMap.sections[i].doodads[j].left);
                    // INT16 forReplyTypes
                    // INT16 (represented as an int)
                    buf.encodeINT16asInt(obj.geometryMap.sections[i].doodads[j].angle);
                    // Doodad types 1 and 2 carry shape data
                    if (obj.geometryMap.sections[i].doodads[j].type == 1 || obj.geometryMap.sections[i].doodads[j].type == 2) {
                        // SHAPEDOODADTEMPLATE (generated) start
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].shapeDoodad.colorNdx);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].shapeDoodad.shapeNdx);
                        // SHAPEDOODADTEMPLATE (generated) end
                    }
                    // Doodad type 3 carries text data
                    if (obj.geometryMap.sections[i].doodads[j].type == 3) {
                        // TEXTDOODADTEMPLATE (generated) start
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.geometryMap.sections[i].doodads[j].textDoodad.width);
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.geometryMap.sections[i].doodads[j].textDoodad.height);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].textDoodad.colorNdx);
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.geometryMap.sections[i].doodads[j].textDoodad.textLength);
                        // Text is written after its length field, as decode expects.
                        buf.encodeString(obj.geometryMap.sections[i].doodads[j].textDoodad.text);
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.geometryMap.sections[i].doodads[j].textDoodad.fontLength);
                        // The font follows its own length field.
                        buf.encodeString(obj.geometryMap.sections[i].doodads[j].textDoodad.font);
                        // TEXTDOODADTEMPLATE (generated) end
                    }
                    // Doodad type 4 carries indicator data
                    if (obj.geometryMap.sections[i].doodads[j].type == 4) {
                        // INDICATORDOODADTEMPLATE (generated) start
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].indicatorDoodad.shapeNdx);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].indicatorDoodad.onColorNdx);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].indicatorDoodad.offColorNdx);
                        // INDICATORDOODADTEMPLATE (generated) end
                    }
                    // Doodad type 5 carries logo data
                    if (obj.geometryMap.sections[i].doodads[j].type == 5) {
                        // LOGODOODADTEMPLATE (generated) start
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].logoDoodad.colorNdx);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].doodads[j].logoDoodad.shapeNdx);
                        // CARD16 forReplyTypes
                        buf.encodeCARD16(obj.geometryMap.sections[i].doodads[j].logoDoodad.logoNameLength);
                        // The logo name follows its length field.
                        buf.encodeString(obj.geometryMap.sections[i].doodads[j].logoDoodad.logoName);
                        // LOGODOODADTEMPLATE (generated) end
                    }
                    // GEOMETRYMAPDOODADENTRY (generated) end
                }
                // Overlays must number nOverlays.
                for (int j = 0; j < obj.geometryMap.sections[i].overlays.length; j++) {
                    // GEOMETRYMAPOVERLAYENTRY (generated) start
                    // CARD32 forReplyTypes
                    buf.encodeCARD32asInt(obj.geometryMap.sections[i].overlays[j].name);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.sections[i].overlays[j].nRows);
                    // Overlay rows must number the overlay's nRows.
                    for (int k = 0; k < obj.geometryMap.sections[i].overlays[j].overlayRows.length; k++) {
                        // GEOMETRYMAPOVERLAYROWENTRY (generated) start
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].overlays[j].overlayRows[k].rowUnder);
                        // CARD8 forReplyTypes
                        // CARD8 (represented as an int)
                        buf.encodeCARD8asInt(obj.geometryMap.sections[i].overlays[j].overlayRows[k].nKeys);
                        // Overlay keys must number the row's nKeys.
                        for (int l = 0; l < obj.geometryMap.sections[i].overlays[j].overlayRows[k].overlayKeys.length; l++) {
                            // GEOMETRYMAPOVERLAYKEYENTRY (generated) start
                            // LISTofCARD8 (generated) start
                            buf.encodeLISTofCARD8asInt(obj.geometryMap.sections[i].overlays[j].overlayRows[k].overlayKeys[l].over);
                            // LISTofCARD8 (generated) end
                            // LISTofCARD8 (generated) start
                            buf.encodeLISTofCARD8asInt(obj.geometryMap.sections[i].overlays[j].overlayRows[k].overlayKeys[l].under);
                            // LISTofCARD8 (generated) end
                            // GEOMETRYMAPOVERLAYKEYENTRY (generated) end
                        }
                        // GEOMETRYMAPOVERLAYROWENTRY (generated) end
                    }
                    // GEOMETRYMAPOVERLAYENTRY (generated) end
                }
                // GEOMETRYMAPSECTIONENTRY (generated) end
            }
            // Top-level doodads must number nDoodads.
            for (int i = 0; i < obj.geometryMap.doodads.length; i++) {
                // GEOMETRYMAPDOODADENTRY (generated) start
                // CARD32 forReplyTypes
                buf.encodeCARD32asInt(obj.geometryMap.doodads[i].name);
                // ENUM forReplyTypes
                buf.encodeENUMasInt(obj.geometryMap.doodads[i].type, XKBDoodadType.class);
                // CARD8 forReplyTypes
                // CARD8 (represented as an int)
                buf.encodeCARD8asInt(obj.geometryMap.doodads[i].priority);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.doodads[i].top);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.doodads[i].left);
                // INT16 forReplyTypes
                // INT16 (represented as an int)
                buf.encodeINT16asInt(obj.geometryMap.doodads[i].angle);
                // Doodad types 1 and 2 carry shape data
                if (obj.geometryMap.doodads[i].type == 1 || obj.geometryMap.doodads[i].type == 2) {
                    // SHAPEDOODADTEMPLATE (generated) start
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].shapeDoodad.colorNdx);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].shapeDoodad.shapeNdx);
                    // SHAPEDOODADTEMPLATE (generated) end
                }
                // Doodad type 3 carries text data
                if (obj.geometryMap.doodads[i].type == 3) {
                    // TEXTDOODADTEMPLATE (generated) start
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.geometryMap.doodads[i].textDoodad.width);
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.geometryMap.doodads[i].textDoodad.height);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].textDoodad.colorNdx);
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.geometryMap.doodads[i].textDoodad.textLength);
                    // Text is written after its length field.
                    buf.encodeString(obj.geometryMap.doodads[i].textDoodad.text);
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.geometryMap.doodads[i].textDoodad.fontLength);
                    // The font follows its own length field.
                    buf.encodeString(obj.geometryMap.doodads[i].textDoodad.font);
                    // TEXTDOODADTEMPLATE (generated) end
                }
                // Doodad type 4 carries indicator data
                if (obj.geometryMap.doodads[i].type == 4) {
                    // INDICATORDOODADTEMPLATE (generated) start
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].indicatorDoodad.shapeNdx);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].indicatorDoodad.onColorNdx);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].indicatorDoodad.offColorNdx);
                    // INDICATORDOODADTEMPLATE (generated) end
                }
                // Doodad type 5 carries logo data
                if (obj.geometryMap.doodads[i].type == 5) {
                    // LOGODOODADTEMPLATE (generated) start
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].logoDoodad.colorNdx);
                    // CARD8 forReplyTypes
                    // CARD8 (represented as an int)
                    buf.encodeCARD8asInt(obj.geometryMap.doodads[i].logoDoodad.shapeNdx);
                    // CARD16 forReplyTypes
                    buf.encodeCARD16(obj.geometryMap.doodads[i].logoDoodad.logoNameLength);
                    // The logo name follows its length field.
                    buf.encodeString(obj.geometryMap.doodads[i].logoDoodad.logoName);
                    // LOGODOODADTEMPLATE (generated) end
                }
                // GEOMETRYMAPDOODADENTRY (generated) end
            }
            // Geometry key aliases must number nKeyAliases.
            for (int i = 0; i < obj.geometryMap.keyAliases.length; i++) {
                // GEOMETRYMAPKEYALIASENTRY (generated) start
                // LISTofINT8 (generated) start
                buf.encodeLISTofINT8(obj.geometryMap.keyAliases[i].name);
                // LISTofINT8 (generated) end
                // LISTofINT8 (generated) start
                buf.encodeLISTofINT8(obj.geometryMap.keyAliases[i].alias);
                // LISTofINT8 (generated) end
                // GEOMETRYMAPKEYALIASENTRY (generated) end
            }
        }
        // GEOMETRYMAP (generated) end
    }

    /**
     * Stores the record and server index through the base envelope.
     */
    public XkbGetKbdByNameReplyEnvelope(RawXkbGetKbdByNameReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    /**
     * Returns the full reply length, header included, for the held record.
     */
    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buf) {
        // Reserves the total minus the 8 header bytes that writeBody does not write, leaving room
        // for exactly the 24 fixed body bytes and every part.
        XByteBuffer xbuff = buf.need(getSize() - 8);
        // Writes the body into the reserved region.
        writeBody(response, xbuff);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache , XEncodeBuffer buf) {
        // Encodes the held record using the caller's caches.
        encode(response, requestCache, clientCache, buf);
    }
}
