package com.meldavex.rx.xprotocol.envelope.reply.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM_MAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawReplyHeader;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGBNDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBColor;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBCompatMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryProperty;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKey;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAlias;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyName;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBNames;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOutline;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOverlay;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOverlayKey;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBOverlayRow;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBRow;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBSection;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBShape;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetKbdByNameReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;
import com.meldavex.rx.xserver.protocol.OpCode;

/*
 * Reply envelope for the XKB keyboard "get keyboard by name" request.
 */
public final class XkbGetKbdByNameReplyEnvelope extends XReplyEnvelope<RawXkbGetKbdByNameReply>
{
	// Reply factory for this envelope.
	public static final IReplyFactory<RawXkbGetKbdByNameReply> factory = new IReplyFactory<RawXkbGetKbdByNameReply>()
	{
		// The major opcode selects the XKB extension; the minor opcode below picks GetKbdByName
		// within it.
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.X_KEYBOARD;
		}
		@Override
		public Enum<?> getMinorOpCode()
		{
			return XKeyboardOpCode.XkbGetKbdByName;
		}

		// Wraps an already built raw reply; the server index stays on the envelope, not on the
		// record.
		@Override
		public XkbGetKbdByNameReplyEnvelope create(int serverIndex, RawXkbGetKbdByNameReply reply)
		{
			return new XkbGetKbdByNameReplyEnvelope(reply, serverIndex);
		}

		// Delegates to this class's static reader so the factory holds no parsing logic of its
		// own.
		@Override
		public XkbGetKbdByNameReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
		{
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
			return XkbGetKbdByNameReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

	// Get the size of the encoded reply in bytes.
	public static int getSize(RawXkbGetKbdByNameReply rec)
	{
		int size = 32; // header.

		// Each sub-reply carries its own 8-byte header, counted apart from its body in the next
		// test on the same bit.
		if ((rec.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)
		{
			size += 8;
		}
		if ((rec.reported.value & RawXkbGetKbdByNameReply.MapMask) != 0)
		{
			size += 32;
			// Each key type has 8 fixed bytes, so 3 types add 24 before their map entries.
			size += 8 * rec.map.types.length;

			for (XKBKeyType type : rec.map.types)
			{
				size += 8 * type.mapEntries.length;

				// Preserve entries are counted only when preserve is non-zero, even if the array
				// holds entries.
				if (type.preserve != 0)
				{
					size += 4 * type.preserveEntries.length;
				}
			}
			// 4 bytes per sym map, plus its type indices and keysyms counted in the loop.
			size += 4 * rec.map.keySyms.length;

			// Count the keysyms array after the sym mapping.
			for (RawKEY_SYM_MAP mapEntry: rec.map.keySyms)
			{
				// One byte per ktIndex entry.
				size += mapEntry.ktIndex.length;
				size += (4 * mapEntry.keysyms.length);
			}

			// Count the keyActions array after the key actions.
			size += rec.map.keyActionBlock.numDesc.length;
			size += (8 * rec.map.keyActionBlock.keyActions.length);
			size += 4 * (rec.map.keyBehaviors.length);
			// These byte- and short-sized lists are each padded on their own, so changing the
			// order of these additions changes nothing, but dropping a pad does.
			size += rec.map.virtualModBits.length;
			size += XByteBuffer.pad(rec.map.virtualModBits.length);
			size += rec.map.explicits.length;
			size += XByteBuffer.pad(rec.map.explicits.length);
			size += 2 * rec.map.modifiers.length;
			size += XByteBuffer.pad(2 * rec.map.modifiers.length);
			size += 4 * rec.map.virtualModifiers.length;
		}
		if ((rec.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)
		{
			size += 8;
		}

		if ((rec.reported.value & RawXkbGetKbdByNameReply.CompatibilityMapMask) != 0)
		{
			size += 24;
			size += 16 * rec.compatibilityMap.symInterprets.length;
			size += 4 * rec.compatibilityMap.kbMods.length;
		}
		if ((rec.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)
		{
			size += 8;
		}

		if ((rec.reported.value & RawXkbGetKbdByNameReply.IndicatorMapMask) != 0)
		{
			size += 24;
			size += 12 * rec.indicatorMap.indicators.length;
		}
		if ((rec.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)
		{
			size += 8;
		}

		if ((rec.reported.value & RawXkbGetKbdByNameReply.NamesMask) != 0)
		{
			size += 24;

			// Add keycode atom bytes if we have codes.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeycodesName}))
			{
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
				size += (rec.names.typeNames.length * 4);
			}
			// Add the level names count if we have keytype level names.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames}))
			{
				// The level counts are one byte each and padded before the 4-byte level-name atoms
				// that follow.
				size += rec.names.ktNumLevels.length;
				size += XByteBuffer.pad(rec.names.ktNumLevels.length);
			}

			// Add the level names if we have keytype level names.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyTypeLevelNames}))
			{
				size += 4 * rec.names.ktLevelNames.length;
			}
			// Add the indicator names if we have indicator names.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.IndicatorNames}))
			{
				size += (4 * rec.names.indicatorNameAtoms.length);
			}
			// Add the virtual modifier names if we have any.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.VirtualModifierNames}))
			{
				size += (4 * rec.names.virtualModNameAtoms.length);
			}
			// Add the group names if we have any.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.GroupNames}))
			{
				size += 4 * rec.names.groupNameAtoms.length;
			}
			// Add the key names if we have any.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyNames}))
			{
				// Key names and aliases are padded one by one, not as a whole list.
				for (XKBKeyName keyName : rec.names.keyNames)
				{
					size += keyName.name.length;
					size += XByteBuffer.pad(keyName.name.length);
				}
			}
			// Add the key aliases if we have any.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.KeyAliases}))
			{
				for (XKBKeyAlias keyAlias : rec.names.keyAliases)
				{
					size += keyAlias.name.length;
					size += XByteBuffer.pad(keyAlias.name.length);
					size += keyAlias.alias.length;
					size += XByteBuffer.pad(keyAlias.alias.length);
				}
			}
			// Add the radio group names if we have any.
			if (rec.names.which.hasAny(new XkbNameDetail[]{XkbNameDetail.RadioGroupNames}))
			{
				size += (4 * rec.names.radioGroups.length);
			}
		}
		if ((rec.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)
		{
			size += 8;
		}

		if ((rec.reported.value & RawXkbGetKbdByNameReply.GeometryMask) != 0)
		{
			// The 26 fixed bytes include the label font's 2-byte length field. This is why the pad
			// is taken over length + 2.
			size += 26;
			size += rec.geometryMap.labelFont.length();
			size += XByteBuffer.pad(rec.geometryMap.labelFont.length() + 2);

			// Add needed space for geometry properties.
			size += (4 * rec.geometryMap.geometryProperties.length);
			for (XKBGeometryProperty geomProp : rec.geometryMap.geometryProperties)
			{
				size += geomProp.name.length();
				// The pad is taken over length + 2, so each string and its length field together
				// end on the padding boundary.
				size += XByteBuffer.pad(geomProp.name.length() + 2);

				size += geomProp.value.length();
				size += XByteBuffer.pad(geomProp.value.length() + 2);
			}

			// Add needed space for colors.
			size += (2 * rec.geometryMap.colors.length);
			for (XKBColor color : rec.geometryMap.colors)
			{
				size += color.color.length();
				size += XByteBuffer.pad(color.color.length() + 2);
			}

			// Add needed space for shapes.
			size += (8 * rec.geometryMap.shapes.length);
			for (XKBShape shape : rec.geometryMap.shapes)
			{
				size += (4 * shape.outlines.length);
				for (XKBOutline outline : shape.outlines)
				{
					size += 4 * outline.points.length;
				}
			}

			// Add needed space for sections.
			size += (20 * rec.geometryMap.sections.length);
			for (XKBSection section : rec.geometryMap.sections)
			{
				size += 8 * section.rows.length;
				for (XKBRow row : section.rows)
				{
					size += 4 * row.keys.length;
					for (XKBKey key : row.keys)
					{
						size += key.name.name.length;
						size += XByteBuffer.pad(key.name.name.length);
					}
				}
				// Every doodad has 12 common bytes. Types other than 1 to 5 add nothing beyond
				// them.
				size += 12 * section.doodads.length;
				for (XKBDoodad doodad : section.doodads)
				{
					// The type tests are not exclusive in form, but a doodad has one type, so at
					// most one branch adds.
					if (doodad.type == 1 || doodad.type == 2)
					{
						size += 8;
					}
					if (doodad.type == 3)
					{
						// Text and font each carry their own length field, so each is padded over
						// length + 2.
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
						// Only the logo name is variable here, padded together with its length
						// field.
						size += 10;
						size += doodad.logoDoodad.logoName.length();
						size += XByteBuffer.pad(doodad.logoDoodad.logoName.length() + 2);
					}
				}
				size += 8 * section.overlays.length;
				for (XKBOverlay overlay : section.overlays)
				{
					size += 4 * overlay.overlayRows.length;
					for (XKBOverlayRow overlayRow : overlay.overlayRows)
					{
						// Overlay key names are added unpadded, unlike row key names.
						for (XKBOverlayKey overlayKey : overlayRow.overlayKeys)
						{
							size += overlayKey.over.length;
							size += overlayKey.under.length;
						}
					}
				}
			}

			// Add needed space for doodads.
			size += 12 * rec.geometryMap.doodads.length;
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
				size += alias.name.length;
				size += XByteBuffer.pad(alias.name.length);
				size += alias.alias.length;
				size += XByteBuffer.pad(alias.alias.length);
			}
		}
		return size;
	}

	/**
	 * Builds the raw reply from its parts and wraps it. The header and map pairs are expected to
	 * match the bits set in reported.
	 */
	public static XkbGetKbdByNameReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte deviceID, RawKEYCODE minKeyCode, RawKEYCODE maxKeyCode, int loaded, int newKeyboard, RawSETofGBNDetail found, RawSETofGBNDetail reported, RawReplyHeader mapReplyHeader, XKBMap map, RawReplyHeader compatibilityMapReplyHeader, XKBCompatMap compatibilityMap, RawReplyHeader indicatorMapReplyHeader, XKBIndicatorMap indicatorMap, RawReplyHeader namesReplyHeader, XKBNames names, RawReplyHeader geometryMapReplyHeader, XKBGeometryMap geometryMap)
	{
		RawXkbGetKbdByNameReply rec = new RawXkbGetKbdByNameReply(clientIndex, sequenceNumber, deviceID, minKeyCode, maxKeyCode, loaded, newKeyboard, found, reported, mapReplyHeader, map, compatibilityMapReplyHeader, compatibilityMap, indicatorMapReplyHeader, indicatorMap, namesReplyHeader, names, geometryMapReplyHeader, geometryMap);
		return new XkbGetKbdByNameReplyEnvelope(rec, serverIndex);
	}
}
