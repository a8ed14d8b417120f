/*
 * Converts one XKB GetGeometry reply between three forms: raw X wire bytes (readBody and
 * writeBody), a compressed stream (decode and encode), and an in-memory RawXkbGetGeometryReply
 * held by this envelope. getSize adds up the wire length from the nested arrays, so the instance
 * writeBody can reserve a buffer before the static writer fills it. Both byte forms walk the
 * geometry in one fixed order: header fields, label font, properties, colours, shapes with
 * outlines and points, sections with rows, keys, doodads and overlays, then top-level doodads and
 * key aliases. Each reader must mirror its writer step for step. The shared factory ties this
 * reply to its major and minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBColor;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBDoodadType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryMap;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryProperty;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorDoodad;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKey;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyAlias;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyName;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBLogoDoodad;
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
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetGeometryReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Envelope for one geometry reply. It hands the reply to the superclass as response, and routes
 * size, wire writing and compressed encoding to the static methods below, which all walk the same
 * nested structure.
 */
public final class XkbGetGeometryReplyEnvelope extends XReplyEnvelope<RawXkbGetGeometryReply> {
   /**
    * Handler object for this reply type. It reports the opcodes of the request being answered and
    * forwards construction, wire reading and compressed decoding to this class's static methods,
    * keeping no state of its own.
    */
   public static final IReplyFactory<RawXkbGetGeometryReply> factory = new IReplyFactory<RawXkbGetGeometryReply>() {

      @Override
      public OpCode getMajorOpCode() {
         // Paired with the minor code below, this identifies the request whose reply this factory
         // parses.
         return OpCode.X_KEYBOARD;
      }

      @Override
      public Enum getMinorOpCode() {
         // Together with the major code, this selects the layout that readBody and decode
         // implement.
         return XKeyboardOpCode.XkbGetGeometry;
      }

      @Override
      public XkbGetGeometryReplyEnvelope create(final int recordIndex, final RawXkbGetGeometryReply response) {
         // Wraps an already built reply without reading any bytes; recordIndex passes through to
         // the envelope unchanged.
         return new XkbGetGeometryReplyEnvelope(response, recordIndex);
      }

      @Override
      public XkbGetGeometryReplyEnvelope readBody(final int recordIndex, final int clientIndex, final byte data1, final long sequenceNumber, final int remaining, final XByteBuffer in) {
         // Delegates to the static reader; data1 is the header byte that readBody takes as the
         // device id.
         return XkbGetGeometryReplyEnvelope.readBody(recordIndex, clientIndex, data1, sequenceNumber, remaining, in);

      }

      @Override
      public XkbGetGeometryReplyEnvelope decode(final int recordIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer in) {
         // Compressed counterpart of readBody. The request and client caches supply the sequence
         // number and client index, which the compressed form does not carry, and also the value
         // caches used for name fields.
         return XkbGetGeometryReplyEnvelope.decode(recordIndex, requestCache, clientCache, in);
      }
   };

   /**
    * Computes the reply's byte length from the in-memory arrays, counting eight leading header
    * bytes that writeBody does not emit. Each fixed block below matches a run of put calls in
    * writeBody. Adding or removing a field there means changing the matching constant here as
    * well.
    */
   public static int getSize(final RawXkbGetGeometryReply value) {
      // 34 is 8 header bytes plus 26 fixed body bytes: atom 4, found 1, pad 1, widthMM 2, heightMM
      // 2, six counts at 2 each, two colour indices at 1 each, and the label font length 2.
      int length = 34;
      length += value.geometryMap.labelFont.length();
      // A counted string is padded so that its two-byte length field plus the text ends on an
      // alignment boundary, which is why the pad is taken of length + 2. With four-byte alignment,
      // a five-character font adds 5 + pad(7) = 6 bytes here, or 8 counting its length field.
      length += XByteBuffer.pad(value.geometryMap.labelFont.length() + 2);
      // Each property carries two two-byte length fields, one before its name and one before its
      // value; the strings and their padding are added in the loop.
      length += 4 * value.geometryMap.geometryProperties.length;
      for (XKBGeometryProperty property : value.geometryMap.geometryProperties) {
         length += property.name.length();
         // Name and value are padded separately, each together with its own length field, matching
         // the two putSTRING8 calls in writeBody.
         length += XByteBuffer.pad(property.name.length() + 2);
         length += property.value.length();
         length += XByteBuffer.pad(property.value.length() + 2);
      }
      // Two bytes per colour for its length field; the colour text and its padding are added in
      // the loop.
      length += 2 * value.geometryMap.colors.length;
      for (XKBColor color : value.geometryMap.colors) {
         length += color.color.length();
         length += XByteBuffer.pad(color.color.length() + 2);
      }
      // Eight bytes per shape: name atom 4, outline count 1, primaryNdx 1, approxNdx 1 and one pad
      // byte.
      length += 8 * value.geometryMap.shapes.length;
      for (XKBShape shape : value.geometryMap.shapes) {
         // Four bytes per outline header: point count, corner radius and two pad bytes.
         length += 4 * shape.outlines.length;
         for (XKBOutline outline : shape.outlines) {
            // Each point is two signed 16-bit coordinates, 4 bytes in all. An outline of 11 points
            // adds 44 bytes, whichever write path writeBody takes for it.
            length += 4 * outline.points.length;
         }
      }
      // Twenty bytes per section header: name 4; top, left, width, height and angle at 2 each;
      // four one-byte fields (priority and the row, doodad and overlay counts); and 2 pad bytes.
      length += 20 * value.geometryMap.sections.length;
      for (XKBSection section : value.geometryMap.sections) {
         // Eight bytes per row header: top 2, left 2, key count 1, vertical flag 1, and 2 pad
         // bytes.
         length += 8 * section.rows.length;
         for (XKBRow row : section.rows) {
            // Four bytes per key besides its name: gap 2, shape index 1, colour index 1.
            length += 4 * row.keys.length;
            for (XKBKey key : row.keys) {
               // The key name is counted by its array length. A four-byte name, as readBody
               // builds, needs no padding under four-byte alignment, so each key totals 8 bytes. A
               // section with one row of two keys and nothing else therefore costs 20 + 8 + 16 =
               // 44 bytes.
               length += key.name.name.length;
               length += XByteBuffer.pad(key.name.name.length);
            }
         }
         // Twelve bytes are shared by every doodad: name 4, type 1, priority 1, and top, left and
         // angle at 2 each. The branches add the part specific to each type, and a type outside 1
         // to 5 contributes only these 12.
         length += 12 * section.doodads.length;
         for (XKBDoodad doodad : section.doodads) {
            // Types 1 and 2 share one variant layout of 8 bytes: colour index, shape index and six
            // pad bytes.
            if (doodad.type == 1 || doodad.type == 2) {
               length += 8;
            }
            if (doodad.type == 3) {
               // The fixed part of type 3 is 12 bytes: width 2, height 2, colour index 1, three
               // pad bytes and two length fields. For a 3-character text and a 4-character font,
               // the doodad totals 12 + 12 + (3 + pad(5)) + (4 + pad(6)), which is 36 bytes with
               // four-byte alignment.
               length += 12;
               length += doodad.textDoodad.text.length();
               length += XByteBuffer.pad(doodad.textDoodad.text.length() + 2);
               length += doodad.textDoodad.font.length();
               length += XByteBuffer.pad(doodad.textDoodad.font.length() + 2);
            }
            // Type 4 is three one-byte indices plus five pad bytes, 8 in all.
            if (doodad.type == 4) {
               length += 8;
            }
            if (doodad.type == 5) {
               // Type 5 is a colour index and a shape index, six pad bytes, and the two-byte name
               // length: 10 bytes before the padded name.
               length += 10;
               length += doodad.logoDoodad.logoName.length();
               length += XByteBuffer.pad(doodad.logoDoodad.logoName.length() + 2);
            }
         }
         // Eight bytes per overlay header: name 4, row count 1 and three pad bytes.
         length += 8 * section.overlays.length;
         for (XKBOverlay overlay : section.overlays) {
            // Four bytes per overlay row header: rowUnder, key count and two pad bytes.
            length += 4 * overlay.overlayRows.length;
            for (XKBOverlayRow overlayRow : overlay.overlayRows) {
               for (XKBOverlayKey overlayKey : overlayRow.overlayKeys) {
                  // Overlay keys have no fixed part. Their size is the sum of the over and under
                  // array lengths, 8 bytes for the 4 + 4 arrays readBody builds, with no padding
                  // added.
                  length += overlayKey.over.length;
                  length += overlayKey.under.length;
               }
            }
         }
      }
      // Top-level doodads use exactly the same layout and sizes as the section doodads above.
      length += 12 * value.geometryMap.doodads.length;
      for (XKBDoodad doodad : value.geometryMap.doodads) {
         if (doodad.type == 1 || doodad.type == 2) {
            length += 8;
         }
         if (doodad.type == 3) {
            length += 12;
            length += doodad.textDoodad.text.length();
            length += XByteBuffer.pad(doodad.textDoodad.text.length() + 2);
            length += doodad.textDoodad.font.length();
            length += XByteBuffer.pad(doodad.textDoodad.font.length() + 2);
         }
         if (doodad.type == 4) {
            length += 8;
         }
         if (doodad.type == 5) {
            length += 10;
            length += doodad.logoDoodad.logoName.length();
            length += XByteBuffer.pad(doodad.logoDoodad.logoName.length() + 2);
         }
      }
      // Key aliases have no length field. Each alias is two fixed byte arrays, each padded by its
      // own length, giving 8 bytes for the four-byte arrays readBody builds.
      for (XKBKeyAlias keyAlias : value.geometryMap.keyAliases) {
         length += keyAlias.name.length;
         length += XByteBuffer.pad(keyAlias.name.length);
         length += keyAlias.alias.length;
         length += XByteBuffer.pad(keyAlias.alias.length);
      }
      // The loops here and in writeBody follow array lengths, whereas readBody and decode follow
      // the stored counts. Each count must therefore equal its array's length for the output to
      // read back correctly.
      return length;
   }

   /**
    * Builds the raw reply from its parts and wraps it. The geometry map is passed along as given,
    * and nothing is read or encoded.
    */
   public static XkbGetGeometryReplyEnvelope create(final int recordIndex, final int clientIndex, final long sequenceNumber, final byte deviceID, final XKBGeometryMap geometryMap) {
      final RawXkbGetGeometryReply value = new RawXkbGetGeometryReply(clientIndex, sequenceNumber, deviceID, geometryMap);
      return new XkbGetGeometryReplyEnvelope(value, recordIndex);
   }

   /**
    * Parses the reply body from the X byte stream, starting just after the header, whose data1
    * byte holds the device id. Reads happen strictly in wire order, and each nested array is sized
    * from the count read just before it. The result must match what writeBody emits for the same
    * value. The buffer's byte order is consulted directly only in the bulk point path below.
    */
   public static XkbGetGeometryReplyEnvelope readBody(final int recordIndex, final int clientIndex, final byte data1, final long sequenceNumber, final int remaining, final XByteBuffer in) {
      final byte deviceID = data1;
      // The atom is kept as a raw 32-bit value in a RawATOM; it is not resolved to a name here.
      final int atomValue = in.getCARD32asInt();
      final RawATOM atom = new RawATOM(atomValue);
      final int found = in.getCARD8asInt();
      // The single byte after found is padding. It is skipped rather than stored, and writeBody
      // writes a pad byte back in its place.
      final int foundPadding = 1;
      in.skipPAD8(foundPadding);
      final int widthMM = in.getCARD16();
      final int heightMM = in.getCARD16();
      final int nProperties = in.getCARD16();
      final int nColors = in.getCARD16();
      final int nShapes = in.getCARD16();
      final int nSections = in.getCARD16();
      final int nDoodads = in.getCARD16();
      final int nKeyAliases = in.getCARD16();
      // Both colour indices are single bytes read as unsigned ints, so each ranges from 0 to 255.
      final int baseColorNxd = in.getCARD8asInt();
      final int labelColorNdx = in.getCARD8asInt();
      final int labelFontLength = in.getCARD16();
      // The true and 2 arguments match those of putSTRING8 in writeBody and line up with getSize's
      // pad(length + 2), which includes the preceding two-byte length in the alignment. Every
      // counted string in this reply is read with the same call form.
      final String labelFont = in.getSTRING8(labelFontLength, true, 2);
      // Arrays are sized from the counts just read, so a count of zero gives an empty array and
      // its loop reads nothing.
      final XKBGeometryProperty[] geometryProperties = new XKBGeometryProperty[nProperties];
      for (int index = 0; index < geometryProperties.length; index++) {
         final int nameLength = in.getCARD16();
         final String name = in.getSTRING8(nameLength, true, 2);
         final int valueLength = in.getCARD16();
         final String propertyValue = in.getSTRING8(valueLength, true, 2);
         // The length is kept alongside the string because writeBody and encode emit the stored
         // length, not the string's current length.
         geometryProperties[index] = new XKBGeometryProperty(nameLength, name, valueLength, propertyValue);
      }
      final XKBColor[] colors = new XKBColor[nColors];
      for (int index = 0; index < colors.length; index++) {
         final int colorLength = in.getCARD16();
         final String color = in.getSTRING8(colorLength, true, 2);
         colors[index] = new XKBColor(colorLength, color);
      }
      final XKBShape[] shapes = new XKBShape[nShapes];
      for (int index = 0; index < shapes.length; index++) {
         // Each shape starts with its atom name, then the counts and indices, then one pad byte
         // before its outlines.
         final int shapeNameValue = in.getCARD32asInt();
         final RawATOM shapeName = new RawATOM(shapeNameValue);
         final int nOutlines = in.getCARD8asInt();
         final int primaryNdx = in.getCARD8asInt();
         final int approxNdx = in.getCARD8asInt();
         final int shapePadding = 1;
         in.skipPAD8(shapePadding);
         // Outlines follow their shape directly. The point count of each is a single unsigned
         // byte, so an outline holds at most 255 points.
         final XKBOutline[] outlines = new XKBOutline[nOutlines];
         for (int index2 = 0; index2 < outlines.length; index2++) {
            final int nPoints = in.getCARD8asInt();
            final int cornerRadius = in.getCARD8asInt();
            final int outlinePadding = 2;
            in.skipPAD8(outlinePadding);
            final XKBPoint[] points = new XKBPoint[nPoints];
            // Larger point lists are read in one bulk transfer and decoded by hand
            if (points.length >= 11) {
               // The whole point list is 4 * nPoints bytes, so 11 points pull 44 bytes in one get.
               // This consumes exactly what the per-point path below would read.
               int nIndex = 0;
               final byte[] bytes = new byte[4 * points.length];
               in.get(bytes);
               // Coordinates are assembled here from single bytes, so the buffer's byte order must
               // be checked to put the low and high bytes in the right places.
               if (in.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int index3 = 0; index3 < points.length; index3++) {
                     // Little-endian: the low byte comes first. The short cast restores the sign,
                     // so bytes 0xFE, 0xFF give 0xFFFE, which becomes -2 rather than 65534.
                     final int x = (short) ((bytes[nIndex++] & 0xFF) | ((bytes[nIndex++] & 0xFF) << 8));
                     final int y = (short) ((bytes[nIndex++] & 0xFF) | ((bytes[nIndex++] & 0xFF) << 8));
                     points[index3] = new XKBPoint(x, y);
                  }
               }
               else {
                  for (int index3 = 0; index3 < points.length; index3++) {
                     // Big-endian: the high byte comes first, so bytes 0x12, 0x34 give 0x1234 =
                     // 4660. The short cast again supplies the sign.
                     final int x = (short) (((bytes[nIndex++] & 0xFF) << 8) | (bytes[nIndex++] & 0xFF));
                     final int y = (short) (((bytes[nIndex++] & 0xFF) << 8) | (bytes[nIndex++] & 0xFF));
                     points[index3] = new XKBPoint(x, y);
                  }
               }
            }
            else {
               // Short lists of up to 10 points read each coordinate through the buffer's signed
               // 16-bit reader.
               for (int index3 = 0; index3 < points.length; index3++) {
                  final int x = in.getINT16asInt();
                  final int y = in.getINT16asInt();
                  points[index3] = new XKBPoint(x, y);
               }
            }
            // nPoints is stored together with the array it sized, so the two stay equal after a
            // read.
            outlines[index2] = new XKBOutline(nPoints, cornerRadius, points);
         }
         shapes[index] = new XKBShape(shapeName, nOutlines, primaryNdx, approxNdx, outlines);
      }
      final XKBSection[] sections = new XKBSection[nSections];
      for (int index = 0; index < sections.length; index++) {
         // Section header: atom name, signed position and angle, unsigned size, then four one-byte
         // fields and two pad bytes before the rows.
         final int sectionNameValue = in.getCARD32asInt();
         final RawATOM sectionName = new RawATOM(sectionNameValue);
         final int top = in.getINT16asInt();
         final int left = in.getINT16asInt();
         final int width = in.getCARD16();
         final int height = in.getCARD16();
         final int angle = in.getINT16asInt();
         final int priority = in.getCARD8asInt();
         final int nRows = in.getCARD8asInt();
         // Section doodad and overlay counts are single bytes, unlike the two-byte top-level
         // doodad count, so a section holds at most 255 of each.
         final int nSectionDoodads = in.getCARD8asInt();
         final int nOverlays = in.getCARD8asInt();
         final int sectionPadding = 2;
         in.skipPAD8(sectionPadding);
         final XKBRow[] rows = new XKBRow[nRows];
         for (int index2 = 0; index2 < rows.length; index2++) {
            final int rowTop = in.getINT16asInt();
            final int rowLeft = in.getINT16asInt();
            final int nKeys = in.getCARD8asInt();
            final int vertical = in.getCARD8asInt();
            final int rowPadding = 2;
            // Each row has two pad bytes after the vertical flag and before its keys.
            in.skipPAD8(rowPadding);
            final XKBKey[] keys = new XKBKey[nKeys];
            for (int index3 = 0; index3 < keys.length; index3++) {
               final byte[] keyNameBytes = new byte[4];
               // The four name bytes are read as a fixed list, not as a counted string, so no
               // length field or padding surrounds them.
               in.getLISTofINT8(keyNameBytes, true);
               final XKBKeyName keyName = new XKBKeyName(keyNameBytes);
               // gap is signed, while the shape and colour indices are unsigned bytes.
               final int gap = in.getINT16asInt();
               final int shapeNdx = in.getCARD8asInt();
               final int colorNdx = in.getCARD8asInt();
               keys[index3] = new XKBKey(keyName, gap, shapeNdx, colorNdx);
            }
            rows[index2] = new XKBRow(rowTop, rowLeft, nKeys, vertical, keys);
         }
         final XKBDoodad[] sectionDoodads = new XKBDoodad[nSectionDoodads];
         for (int indexd = 0; indexd < sectionDoodads.length; indexd++) {
            final int doodadName = in.getCARD32asInt();
            // The type byte decides which variant block follows. The comparisons below are
            // mutually exclusive, so at most one variant object is set.
            final int type = in.getCARD8asInt();
            final int doodadPriority = in.getCARD8asInt();
            final int doodadTop = in.getINT16asInt();
            final int doodadLeft = in.getINT16asInt();
            final int doodadAngle = in.getINT16asInt();
            XKBShapeDoodad shapeDoodad = null;
            // (byte) 0x1 and (byte) 0x2 are plain 1 and 2 here. Types 1 and 2 share the shape
            // layout: two indices, then six pad bytes, skipped as 2 and then 4.
            if (type == (byte) 0x1 || type == (byte) 0x2) {
               final int colorNdx = in.getCARD8asInt();
               final int shapeNdx = in.getCARD8asInt();
               final int shapeDoodadPadding = 2;
               in.skipPAD8(shapeDoodadPadding);
               final int shapeDoodadTrailingPadding = 4;
               in.skipPAD8(shapeDoodadTrailingPadding);
               shapeDoodad = new XKBShapeDoodad(colorNdx, shapeNdx);
            }
            XKBTextDoodad textDoodad = null;
            // Text doodads: size, colour index and three pad bytes, then two counted strings, each
            // padded like the label font.
            if (type == (byte) 0x03) {
               final int textWidth = in.getCARD16();
               final int textHeight = in.getCARD16();
               final int colorNdx = in.getCARD8asInt();
               final int textDoodadPadding = 1;
               in.skipPAD8(textDoodadPadding);
               final int textDoodadTrailingPadding = 2;
               in.skipPAD8(textDoodadTrailingPadding);
               final int textLength = in.getCARD16();
               final String text = in.getSTRING8(textLength, true, 2);
               final int fontLength = in.getCARD16();
               final String font = in.getSTRING8(fontLength, true, 2);

               textDoodad = new XKBTextDoodad(textWidth, textHeight, colorNdx, textLength, text, fontLength, font);
            }
            XKBIndicatorDoodad indicatorDoodad = null;
            // Indicator doodads: a shape index and on and off colour indices, then five pad bytes.
            if (type == (byte) 0x04) {
               final int shapeNdx = in.getCARD8asInt();
               final int onColorNdx = in.getCARD8asInt();
               final int offColorNdx = in.getCARD8asInt();
               final int indicatorDoodadPadding = 1;
               in.skipPAD8(indicatorDoodadPadding);
               final int indicatorDoodadTrailingPadding = 4;
               in.skipPAD8(indicatorDoodadTrailingPadding);
               indicatorDoodad = new XKBIndicatorDoodad(shapeNdx, onColorNdx, offColorNdx);
            }
            XKBLogoDoodad logoDoodad = null;
            // Logo doodads: the same two indices and six pad bytes as the shape layout, followed
            // by a counted name string.
            if (type == (byte) 0x05) {
               final int colorNdx = in.getCARD8asInt();
               final int shapeNdx = in.getCARD8asInt();
               final int logoDoodadPadding = 2;
               in.skipPAD8(logoDoodadPadding);
               final int logoDoodadTrailingPadding = 4;
               in.skipPAD8(logoDoodadTrailingPadding);
               final int logoNameLength = in.getCARD16();
               final String logoName = in.getSTRING8(logoNameLength, true, 2);
               logoDoodad = new XKBLogoDoodad(colorNdx, shapeNdx, logoNameLength, logoName);
            }
            // A type outside 1 to 5 arrives here with all four variant objects null, having
            // consumed only the 12 shared bytes.
            sectionDoodads[indexd] = new XKBDoodad(doodadName, type, doodadPriority, doodadTop, doodadLeft, doodadAngle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
         }
         final XKBOverlay[] overlays = new XKBOverlay[nOverlays];
         for (int indexo = 0; indexo < overlays.length; indexo++) {
            // Overlay names stay plain ints, unlike shape and section names, which are wrapped in
            // RawATOM.
            final int overlayName = in.getCARD32asInt();
            final int nOverlayRows = in.getCARD8asInt();
            final int overlayPadding = 1;
            // One pad byte here and two after it make three pad bytes in total before the overlay
            // rows.
            in.skipPAD8(overlayPadding);
            final int overlayTrailingPadding = 2;
            in.skipPAD8(overlayTrailingPadding);
            final XKBOverlayRow[] overlayRows = new XKBOverlayRow[nOverlayRows];
            for (int index3 = 0; index3 < overlayRows.length; index3++) {
               final int rowUnder = in.getCARD8asInt();
               final int nOverlayKeys = in.getCARD8asInt();
               final int overlayRowPadding = 2;
               in.skipPAD8(overlayRowPadding);
               // Each overlay key is two four-entry arrays of unsigned bytes, over first and under
               // second, with no length or padding between them.
               final XKBOverlayKey[] overlayKeys = new XKBOverlayKey[nOverlayKeys];
               for (int index4 = 0; index4 < overlayKeys.length; index4++) {
                  final int[] over = new int[4];
                  in.getLISTofCARD8asInt(over);
                  final int[] under = new int[4];
                  in.getLISTofCARD8asInt(under);
                  overlayKeys[index4] = new XKBOverlayKey(over, under);
               }
               overlayRows[index3] = new XKBOverlayRow(rowUnder, nOverlayKeys, overlayKeys);
            }
            overlays[indexo] = new XKBOverlay(overlayName, nOverlayRows, overlayRows);
         }
         sections[index] = new XKBSection(sectionName, top, left, width, height, angle, priority, nRows, nSectionDoodads, nOverlays, rows, sectionDoodads, overlays);
      }
      // Top-level doodads repeat the section doodad parsing exactly. A change to one copy must
      // also be made to the other, and to the matching copies in writeBody, decode, encode and
      // getSize.
      final XKBDoodad[] doodads = new XKBDoodad[nDoodads];
      for (int indexd = 0; indexd < doodads.length; indexd++) {
         final int doodadName = in.getCARD32asInt();
         final int type = in.getCARD8asInt();
         final int doodadPriority = in.getCARD8asInt();
         final int doodadTop = in.getINT16asInt();
         final int doodadLeft = in.getINT16asInt();
         final int doodadAngle = in.getINT16asInt();
         XKBShapeDoodad shapeDoodad = null;
         if (type == (byte) 0x1 || type == (byte) 0x2) {
            final int colorNdx = in.getCARD8asInt();
            final int shapeNdx = in.getCARD8asInt();
            final int shapeDoodadPadding = 2;
            in.skipPAD8(shapeDoodadPadding);
            final int shapeDoodadTrailingPadding = 4;
            in.skipPAD8(shapeDoodadTrailingPadding);
            shapeDoodad = new XKBShapeDoodad(colorNdx, shapeNdx);
         }
         XKBTextDoodad textDoodad = null;
         if (type == (byte) 0x03) {
            final int textWidth = in.getCARD16();
            final int textHeight = in.getCARD16();
            final int colorNdx = in.getCARD8asInt();
            final int textDoodadPadding = 1;
            in.skipPAD8(textDoodadPadding);
            final int textDoodadTrailingPadding = 2;
            in.skipPAD8(textDoodadTrailingPadding);
            final int textLength = in.getCARD16();
            final String text = in.getSTRING8(textLength, true, 2);
            final int fontLength = in.getCARD16();
            final String font = in.getSTRING8(fontLength, true, 2);
            textDoodad = new XKBTextDoodad(textWidth, textHeight, colorNdx, textLength, text, fontLength, font);
         }
         XKBIndicatorDoodad indicatorDoodad = null;
         if (type == (byte) 0x04) {
            final int shapeNdx = in.getCARD8asInt();
            final int onColorNdx = in.getCARD8asInt();
            final int offColorNdx = in.getCARD8asInt();
            final int indicatorDoodadPadding = 1;
            in.skipPAD8(indicatorDoodadPadding);
            final int indicatorDoodadTrailingPadding = 4;
            in.skipPAD8(indicatorDoodadTrailingPadding);
            indicatorDoodad = new XKBIndicatorDoodad(shapeNdx, onColorNdx, offColorNdx);
         }
         XKBLogoDoodad logoDoodad = null;
         if (type == (byte) 0x05) {
            final int colorNdx = in.getCARD8asInt();
            final int shapeNdx = in.getCARD8asInt();
            final int logoDoodadPadding = 2;
            in.skipPAD8(logoDoodadPadding);
            final int logoDoodadTrailingPadding = 4;
            in.skipPAD8(logoDoodadTrailingPadding);
            final int logoNameLength = in.getCARD16();
            final String logoName = in.getSTRING8(logoNameLength, true, 2);
            logoDoodad = new XKBLogoDoodad(colorNdx, shapeNdx, logoNameLength, logoName);
         }
         doodads[indexd] = new XKBDoodad(doodadName, type, doodadPriority, doodadTop, doodadLeft, doodadAngle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
      }
      // Each alias is a pair of four-byte arrays; nKeyAliases alone decides how many are read.
      final XKBKeyAlias[] keyAliases = new XKBKeyAlias[nKeyAliases];
      for (int index = 0; index < keyAliases.length; index++) {
         final byte[] aliasName = new byte[4];
         in.getLISTofINT8(aliasName, true);
         final byte[] alias = new byte[4];
         in.getLISTofINT8(alias, true);
         keyAliases[index] = new XKBKeyAlias(aliasName, alias);
      }
      // Each count is stored with the array it sized, so a freshly read map keeps the rule that
      // counts equal lengths, which writeBody relies on.
      final XKBGeometryMap geometryMap = new XKBGeometryMap(atom, found, widthMM, heightMM, nProperties, nColors, nShapes, nSections, nDoodads, nKeyAliases, baseColorNxd, labelColorNdx, labelFontLength, labelFont, geometryProperties, colors, shapes, sections, doodads, keyAliases);
      // The client index and sequence number come from the caller's parameters, not from bytes
      // read in this method.
      final RawXkbGetGeometryReply value = new RawXkbGetGeometryReply(clientIndex, sequenceNumber, deviceID, geometryMap);
      return new XkbGetGeometryReplyEnvelope(value, recordIndex);
   }

   /**
    * Writes the body in the order readBody reads it, starting at the atom. The eight header bytes,
    * including the device id, are not written here. Padding is written out explicitly wherever
    * readBody skips it.
    */
   public static void writeBody(final RawXkbGetGeometryReply value, final XByteBuffer out) {
      out.putCARD32asInt(value.geometryMap.atom.value);
      out.putCARD8asInt(value.geometryMap.found);
      final int foundPadding = 1;
      out.putPAD8(foundPadding);
      out.putCARD16(value.geometryMap.widthMM);
      out.putCARD16(value.geometryMap.heightMM);
      // These stored counts, not the array lengths, are what readBody will loop on when it parses
      // this output.
      out.putCARD16(value.geometryMap.nProperties);
      out.putCARD16(value.geometryMap.nColors);
      out.putCARD16(value.geometryMap.nShapes);
      out.putCARD16(value.geometryMap.nSections);
      out.putCARD16(value.geometryMap.nDoodads);
      out.putCARD16(value.geometryMap.nKeyAliases);
      out.putCARD8asInt(value.geometryMap.baseColorNxd);
      out.putCARD8asInt(value.geometryMap.labelColorNdx);
      out.putCARD16(value.geometryMap.labelFontLength);
      // The string is written with the same arguments readBody uses to read it back, alignment
      // padding included.
      out.putSTRING8(value.geometryMap.labelFont, true, 2);
      for (int indexvaluegeometryMapgeometryProperties = 0; indexvaluegeometryMapgeometryProperties < value.geometryMap.geometryProperties.length; indexvaluegeometryMapgeometryProperties++) {
         out.putCARD16(value.geometryMap.geometryProperties[indexvaluegeometryMapgeometryProperties].nameLength);
         out.putSTRING8(value.geometryMap.geometryProperties[indexvaluegeometryMapgeometryProperties].name, true, 2);
         out.putCARD16(value.geometryMap.geometryProperties[indexvaluegeometryMapgeometryProperties].valueLength);
         out.putSTRING8(value.geometryMap.geometryProperties[indexvaluegeometryMapgeometryProperties].value, true, 2);
      }
      for (int indexvaluegeometryMapcolors = 0; indexvaluegeometryMapcolors < value.geometryMap.colors.length; indexvaluegeometryMapcolors++) {
         out.putCARD16(value.geometryMap.colors[indexvaluegeometryMapcolors].colorLength);
         out.putSTRING8(value.geometryMap.colors[indexvaluegeometryMapcolors].color, true, 2);
      }
      // Shape loop: the name atom value, counts and indices, one pad byte, then each outline with
      // its points.
      for (int indexvaluegeometryMapshapes = 0; indexvaluegeometryMapshapes < value.geometryMap.shapes.length; indexvaluegeometryMapshapes++) {
         out.putCARD32asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].name.value);
         out.putCARD8asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].nOutlines);
         out.putCARD8asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].primaryNdx);
         out.putCARD8asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].approxNdx);
         final int shapePadding = 1;
         out.putPAD8(shapePadding);
         for (int indexvaluegeometryMapshapesoutlines = 0; indexvaluegeometryMapshapesoutlines < value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines.length; indexvaluegeometryMapshapesoutlines++) {
            out.putCARD8asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].nPoints);
            out.putCARD8asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].cornerRadius);
            final int outlinePadding = 2;
            out.putPAD8(outlinePadding);
            // Larger point lists are encoded by hand and written in one bulk transfer
            if (value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points.length >= 11) {
               int nIndex = 0;
               // The array holds 4 bytes per point, filled in the buffer's own byte order and then
               // copied with a single put.
               final byte[] bytes = new byte[4 * value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points.length];
               if (out.order() == ByteOrder.LITTLE_ENDIAN) {
                  for (int indexvaluegeometryMapshapesoutlinespoints = 0; indexvaluegeometryMapshapesoutlinespoints < value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points.length; indexvaluegeometryMapshapesoutlinespoints++) {
                     // Little-endian: the low byte comes first. For x = -2, (byte) x gives 0xFE
                     // and (byte) (x >> 8) gives 0xFF, the pair that readBody decodes back to -2.
                     bytes[nIndex++] = (byte) (value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].x);
                     bytes[nIndex++] = (byte) (value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].x >> 8);
                     bytes[nIndex++] = (byte) (value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].y);
                     bytes[nIndex++] = (byte) (value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].y >> 8);
                  }
               }
               else {
                  for (int indexvaluegeometryMapshapesoutlinespoints = 0; indexvaluegeometryMapshapesoutlinespoints < value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points.length; indexvaluegeometryMapshapesoutlinespoints++) {
                     // Big-endian: the high byte comes first, the reverse of the branch above; for
                     // x = 4660 the bytes are 0x12 then 0x34.
                     bytes[nIndex++] = (byte) (value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].x >> 8);
                     bytes[nIndex++] = (byte) (value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].x);
                     bytes[nIndex++] = (byte) (value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].y >> 8);
                     bytes[nIndex++] = (byte) (value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].y);
                  }
               }
               // A single put sends all 4 * nPoints bytes, the same total the per-point path would
               // write.
               out.put(bytes);
            }
            else {
               // Lists of up to 10 points write each coordinate through the buffer's signed 16-bit
               // writer.
               for (int indexvaluegeometryMapshapesoutlinespoints = 0; indexvaluegeometryMapshapesoutlinespoints < value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points.length; indexvaluegeometryMapshapesoutlinespoints++) {
                  out.putINT16asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].x);
                  out.putINT16asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].y);
               }
            }
         }
      }
      for (int indexvaluegeometryMapsections = 0; indexvaluegeometryMapsections < value.geometryMap.sections.length; indexvaluegeometryMapsections++) {
         // Section name atom, then geometry, then the four one-byte fields. nDoodads here is the
         // section's own count field, not the top-level one.
         out.putCARD32asInt(value.geometryMap.sections[indexvaluegeometryMapsections].name.value);
         out.putINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].top);
         out.putINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].left);
         out.putCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].width);
         out.putCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].height);
         out.putINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].angle);
         out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].priority);
         out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].nRows);
         out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].nDoodads);
         out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].nOverlays);
         final int sectionPadding = 2;
         // These two pad bytes match the two that readBody skips after the overlay count.
         out.putPAD8(sectionPadding);
         for (int indexvaluegeometryMapsectionsrows = 0; indexvaluegeometryMapsectionsrows < value.geometryMap.sections[indexvaluegeometryMapsections].rows.length; indexvaluegeometryMapsectionsrows++) {
            out.putINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].top);
            out.putINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].left);
            out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].nKeys);
            out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].vertical);
            final int rowPadding = 2;
            out.putPAD8(rowPadding);
            for (int indexvaluegeometryMapsectionsrowskeys = 0; indexvaluegeometryMapsectionsrowskeys < value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].keys.length; indexvaluegeometryMapsectionsrowskeys++) {
               // The key name array is written as is, without a length prefix. readBody reads
               // exactly four bytes per key name, so the array must hold four.
               out.putLISTofINT8(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].keys[indexvaluegeometryMapsectionsrowskeys].name.name, true);
               out.putINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].keys[indexvaluegeometryMapsectionsrowskeys].gap);
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].keys[indexvaluegeometryMapsectionsrowskeys].shapeNdx);
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].keys[indexvaluegeometryMapsectionsrowskeys].colorNdx);
            }
         }
         // Section doodads: the 12 shared bytes, then the variant block that the type selects.
         for (int indexvaluegeometryMapsectionsdoodads = 0; indexvaluegeometryMapsectionsdoodads < value.geometryMap.sections[indexvaluegeometryMapsections].doodads.length; indexvaluegeometryMapsectionsdoodads++) {
            out.putCARD32asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].name);
            out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type);
            out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].priority);
            out.putINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].top);
            out.putINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].left);
            out.putINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].angle);
            // For types 1 and 2 the shapeDoodad object must be set. Each branch reads only the
            // variant that matches the type, so the other variant objects may be null.
            if (value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type == (byte) 0x1 || value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type == (byte) 0x2) {
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].shapeDoodad.colorNdx);
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].shapeDoodad.shapeNdx);
               final int shapeDoodadPadding = 2;
               out.putPAD8(shapeDoodadPadding);
               // Two pad bytes and then four more make eight bytes for the whole shape variant, as
               // getSize counts it.
               final int shapeDoodadTrailingPadding = 4;
               out.putPAD8(shapeDoodadTrailingPadding);
            }
            // Text variant: the stored lengths go before each string, so textLength and fontLength
            // must match their strings for readBody to stay aligned.
            if (value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type == (byte) 0x03) {
               out.putCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.width);
               out.putCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.height);
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.colorNdx);
               final int textDoodadPadding = 1;
               out.putPAD8(textDoodadPadding);
               final int textDoodadTrailingPadding = 2;
               out.putPAD8(textDoodadTrailingPadding);
               out.putCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.textLength);
               out.putSTRING8(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.text, true, 2);
               out.putCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.fontLength);
               out.putSTRING8(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.font, true, 2);
            }
            // The indicator variant needs indicatorDoodad to be set when the type is 4.
            if (value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type == (byte) 0x04) {
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].indicatorDoodad.shapeNdx);
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].indicatorDoodad.onColorNdx);
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].indicatorDoodad.offColorNdx);
               final int indicatorDoodadPadding = 1;
               out.putPAD8(indicatorDoodadPadding);
               final int indicatorDoodadTrailingPadding = 4;
               out.putPAD8(indicatorDoodadTrailingPadding);
            }
            // The logo variant needs logoDoodad to be set when the type is 5; the name follows its
            // stored length.
            if (value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type == (byte) 0x05) {
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].logoDoodad.colorNdx);
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].logoDoodad.shapeNdx);
               final int logoDoodadPadding = 2;
               out.putPAD8(logoDoodadPadding);
               final int logoDoodadTrailingPadding = 4;
               out.putPAD8(logoDoodadTrailingPadding);
               out.putCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].logoDoodad.logoNameLength);
               out.putSTRING8(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].logoDoodad.logoName, true, 2);
            }
         }
         // Overlays: a plain int name, the row count, three pad bytes, then the rows.
         for (int indexvaluegeometryMapsectionsoverlays = 0; indexvaluegeometryMapsectionsoverlays < value.geometryMap.sections[indexvaluegeometryMapsections].overlays.length; indexvaluegeometryMapsectionsoverlays++) {
            out.putCARD32asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].name);
            out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].nRows);
            final int overlayPadding = 1;
            out.putPAD8(overlayPadding);
            final int overlayTrailingPadding = 2;
            out.putPAD8(overlayTrailingPadding);
            for (int indexvaluegeometryMapsectionsoverlaysoverlayRows = 0; indexvaluegeometryMapsectionsoverlaysoverlayRows < value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows.length; indexvaluegeometryMapsectionsoverlaysoverlayRows++) {
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows[indexvaluegeometryMapsectionsoverlaysoverlayRows].rowUnder);
               out.putCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows[indexvaluegeometryMapsectionsoverlaysoverlayRows].nKeys);
               final int overlayRowPadding = 2;
               out.putPAD8(overlayRowPadding);
               for (int indexvaluegeometryMapsectionsoverlaysoverlayRowsoverlayKeys = 0; indexvaluegeometryMapsectionsoverlaysoverlayRowsoverlayKeys < value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows[indexvaluegeometryMapsectionsoverlaysoverlayRows].overlayKeys.length; indexvaluegeometryMapsectionsoverlaysoverlayRowsoverlayKeys++) {
                  // over and under are written as unsigned byte lists without a length, and
                  // readBody expects four entries in each.
                  out.putLISTofCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows[indexvaluegeometryMapsectionsoverlaysoverlayRows].overlayKeys[indexvaluegeometryMapsectionsoverlaysoverlayRowsoverlayKeys].over);
                  out.putLISTofCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows[indexvaluegeometryMapsectionsoverlaysoverlayRows].overlayKeys[indexvaluegeometryMapsectionsoverlaysoverlayRowsoverlayKeys].under);
               }
            }
         }
      }
      // Top-level doodads, using the same layout as the section doodads above.
      for (int indexvaluegeometryMapdoodads = 0; indexvaluegeometryMapdoodads < value.geometryMap.doodads.length; indexvaluegeometryMapdoodads++) {
         out.putCARD32asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].name);
         out.putCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].type);
         out.putCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].priority);
         out.putINT16asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].top);
         out.putINT16asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].left);
         out.putINT16asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].angle);
         if (value.geometryMap.doodads[indexvaluegeometryMapdoodads].type == (byte) 0x1 || value.geometryMap.doodads[indexvaluegeometryMapdoodads].type == (byte) 0x2) {
            out.putCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].shapeDoodad.colorNdx);
            out.putCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].shapeDoodad.shapeNdx);
            final int shapeDoodadPadding = 2;
            out.putPAD8(shapeDoodadPadding);
            final int shapeDoodadTrailingPadding = 4;
            out.putPAD8(shapeDoodadTrailingPadding);
         }
         if (value.geometryMap.doodads[indexvaluegeometryMapdoodads].type == (byte) 0x03) {
            out.putCARD16(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.width);
            out.putCARD16(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.height);
            out.putCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.colorNdx);
            final int textDoodadPadding = 1;
            out.putPAD8(textDoodadPadding);
            final int textDoodadTrailingPadding = 2;
            out.putPAD8(textDoodadTrailingPadding);
            out.putCARD16(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.textLength);
            out.putSTRING8(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.text, true, 2);
            out.putCARD16(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.fontLength);
            out.putSTRING8(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.font, true, 2);
         }
         if (value.geometryMap.doodads[indexvaluegeometryMapdoodads].type == (byte) 0x04) {
            out.putCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].indicatorDoodad.shapeNdx);
            out.putCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].indicatorDoodad.onColorNdx);
            out.putCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].indicatorDoodad.offColorNdx);
            final int indicatorDoodadPadding = 1;
            out.putPAD8(indicatorDoodadPadding);
            final int indicatorDoodadTrailingPadding = 4;
            out.putPAD8(indicatorDoodadTrailingPadding);
         }
         if (value.geometryMap.doodads[indexvaluegeometryMapdoodads].type == (byte) 0x05) {
            out.putCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].logoDoodad.colorNdx);
            out.putCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].logoDoodad.shapeNdx);
            final int logoDoodadPadding = 2;
            out.putPAD8(logoDoodadPadding);
            final int logoDoodadTrailingPadding = 4;
            out.putPAD8(logoDoodadTrailingPadding);
            out.putCARD16(value.geometryMap.doodads[indexvaluegeometryMapdoodads].logoDoodad.logoNameLength);
            out.putSTRING8(value.geometryMap.doodads[indexvaluegeometryMapdoodads].logoDoodad.logoName, true, 2);
         }
      }
      // Aliases end the body. Each is two byte arrays written without a length or padding, and
      // readBody reads four bytes for each.
      for (int indexvaluegeometryMapkeyAliases = 0; indexvaluegeometryMapkeyAliases < value.geometryMap.keyAliases.length; indexvaluegeometryMapkeyAliases++) {
         out.putLISTofINT8(value.geometryMap.keyAliases[indexvaluegeometryMapkeyAliases].name, true);
         out.putLISTofINT8(value.geometryMap.keyAliases[indexvaluegeometryMapkeyAliases].alias, true);
      }
   }

   /**
    * Rebuilds the reply from the compressed stream, in exactly the order encode writes it. Padding
    * is absent in this form. Booleans and doodad types go through enum coding, and the atom, shape
    * name and section name fields use value caches fetched by name from the client's response
    * cache. The client index and sequence number come from the caches rather than from the stream.
    */
   public static XkbGetGeometryReplyEnvelope decode(final int recordIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer in) {
      // Here the device id is part of the compressed body, whereas readBody receives it through
      // the header's data1 byte.
      final byte deviceID = in.decodeCARD8asByte();
      // The atom is decoded against a cache fetched by name, and encode fetches its cache under
      // the same name. Decoding stays correct only while both sides handle the same values in the
      // same order.
      final int atomValue = in.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetGeometryReply.geometryMap.atom.value", 0, 7), 32, 7);
      final RawATOM atom = new RawATOM(atomValue);
      // found is coded as an XBoolean enum value rather than as a raw byte.
      final int found = in.decodeENUMasInt(XBoolean.class);
      final int widthMM = in.decodeCARD16();
      final int heightMM = in.decodeCARD16();
      final int nProperties = in.decodeCARD16();
      final int nColors = in.decodeCARD16();
      final int nShapes = in.decodeCARD16();
      final int nSections = in.decodeCARD16();
      final int nDoodads = in.decodeCARD16();
      final int nKeyAliases = in.decodeCARD16();
      final int baseColorNxd = in.decodeCARD8asInt();
      final int labelColorNdx = in.decodeCARD8asInt();
      final int labelFontLength = in.decodeCARD16();
      // Strings are decoded from their length alone; no padding is skipped here, and encode writes
      // none.
      final String labelFont = in.decodeString(labelFontLength);
      final XKBGeometryProperty[] geometryProperties = new XKBGeometryProperty[nProperties];
      for (int index = 0; index < geometryProperties.length; index++) {
         final int nameLength = in.decodeCARD16();
         final String name = in.decodeString(nameLength);
         final int valueLength = in.decodeCARD16();
         final String propertyValue = in.decodeString(valueLength);
         geometryProperties[index] = new XKBGeometryProperty(nameLength, name, valueLength, propertyValue);
      }
      final XKBColor[] colors = new XKBColor[nColors];
      for (int index = 0; index < colors.length; index++) {
         final int colorLength = in.decodeCARD16();
         final String color = in.decodeString(colorLength);
         colors[index] = new XKBColor(colorLength, color);
      }
      final XKBShape[] shapes = new XKBShape[nShapes];
      for (int index = 0; index < shapes.length; index++) {
         // Shape names have their own named cache, separate from the atom field and from section
         // names, so values of one kind update only that kind's cache.
         final int shapeNameValue = in.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetGeometryReply.geometryMap.shapes.name.value", 0, 7), 32, 7);
         final RawATOM shapeName = new RawATOM(shapeNameValue);
         final int nOutlines = in.decodeCARD8asInt();
         final int primaryNdx = in.decodeCARD8asInt();
         final int approxNdx = in.decodeCARD8asInt();
         // Outline headers carry no pad bytes in this form.
         final XKBOutline[] outlines = new XKBOutline[nOutlines];
         for (int index2 = 0; index2 < outlines.length; index2++) {
            final int nPoints = in.decodeCARD8asInt();
            final int cornerRadius = in.decodeCARD8asInt();
            final XKBPoint[] points = new XKBPoint[nPoints];
            // Points are decoded one coordinate at a time; readBody's bulk path has no counterpart
            // here.
            for (int index3 = 0; index3 < points.length; index3++) {
               final int x = in.decodeINT16asInt();
               final int y = in.decodeINT16asInt();
               points[index3] = new XKBPoint(x, y);
            }
            outlines[index2] = new XKBOutline(nPoints, cornerRadius, points);
         }
         shapes[index] = new XKBShape(shapeName, nOutlines, primaryNdx, approxNdx, outlines);
      }
      final XKBSection[] sections = new XKBSection[nSections];
      for (int index = 0; index < sections.length; index++) {
         // Section names have a third named cache, which encode uses for the same field.
         final int sectionNameValue = in.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXkbGetGeometryReply.geometryMap.sections.name.value", 0, 7), 32, 7);
         final RawATOM sectionName = new RawATOM(sectionNameValue);
         final int top = in.decodeINT16asInt();
         final int left = in.decodeINT16asInt();
         final int width = in.decodeCARD16();
         final int height = in.decodeCARD16();
         final int angle = in.decodeINT16asInt();
         final int priority = in.decodeCARD8asInt();
         final int nRows = in.decodeCARD8asInt();
         final int nSectionDoodads = in.decodeCARD8asInt();
         final int nOverlays = in.decodeCARD8asInt();
         final XKBRow[] rows = new XKBRow[nRows];
         for (int index2 = 0; index2 < rows.length; index2++) {
            final int rowTop = in.decodeINT16asInt();
            final int rowLeft = in.decodeINT16asInt();
            final int nKeys = in.decodeCARD8asInt();
            // The vertical flag is coded as an XBoolean enum here, while readBody and writeBody
            // treat it as a plain byte.
            final int vertical = in.decodeENUMasInt(XBoolean.class);
            final XKBKey[] keys = new XKBKey[nKeys];
            for (int index3 = 0; index3 < keys.length; index3++) {
               // Four bytes per key name, matching the fixed size readBody uses.
               final byte[] keyNameBytes = in.decodeLISTofINT8(4);
               final XKBKeyName keyName = new XKBKeyName(keyNameBytes);
               final int gap = in.decodeINT16asInt();
               final int shapeNdx = in.decodeCARD8asInt();
               final int colorNdx = in.decodeCARD8asInt();
               keys[index3] = new XKBKey(keyName, gap, shapeNdx, colorNdx);
            }
            rows[index2] = new XKBRow(rowTop, rowLeft, nKeys, vertical, keys);
         }
         final XKBDoodad[] sectionDoodads = new XKBDoodad[nSectionDoodads];
         for (int indexd = 0; indexd < sectionDoodads.length; indexd++) {
            // Doodad names are decoded without a value cache, unlike shape and section names.
            final int doodadName = in.decodeCARD32asInt();
            // The type is coded through XKBDoodadType. It then selects the variant exactly as in
            // readBody, but with no pad bytes.
            final int type = in.decodeENUMasInt(XKBDoodadType.class);
            final int doodadPriority = in.decodeCARD8asInt();
            final int doodadTop = in.decodeINT16asInt();
            final int doodadLeft = in.decodeINT16asInt();
            final int doodadAngle = in.decodeINT16asInt();
            XKBShapeDoodad shapeDoodad = null;
            if (type == 1 || type == 2) {
               final int colorNdx = in.decodeCARD8asInt();
               final int shapeNdx = in.decodeCARD8asInt();
               shapeDoodad = new XKBShapeDoodad(colorNdx, shapeNdx);
            }
            XKBTextDoodad textDoodad = null;
            if (type == 3) {
               final int textWidth = in.decodeCARD16();
               final int textHeight = in.decodeCARD16();
               final int colorNdx = in.decodeCARD8asInt();
               final int textLength = in.decodeCARD16();
               final String text = in.decodeString(textLength);
               final int fontLength = in.decodeCARD16();
               final String font = in.decodeString(fontLength);
               textDoodad = new XKBTextDoodad(textWidth, textHeight, colorNdx, textLength, text, fontLength, font);
            }
            XKBIndicatorDoodad indicatorDoodad = null;
            if (type == 4) {
               final int shapeNdx = in.decodeCARD8asInt();
               final int onColorNdx = in.decodeCARD8asInt();
               final int offColorNdx = in.decodeCARD8asInt();
               indicatorDoodad = new XKBIndicatorDoodad(shapeNdx, onColorNdx, offColorNdx);
            }
            XKBLogoDoodad logoDoodad = null;
            if (type == 5) {
               final int colorNdx = in.decodeCARD8asInt();
               final int shapeNdx = in.decodeCARD8asInt();
               final int logoNameLength = in.decodeCARD16();
               final String logoName = in.decodeString(logoNameLength);
               logoDoodad = new XKBLogoDoodad(colorNdx, shapeNdx, logoNameLength, logoName);
            }
            sectionDoodads[indexd] = new XKBDoodad(doodadName, type, doodadPriority, doodadTop, doodadLeft, doodadAngle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
         }
         final XKBOverlay[] overlays = new XKBOverlay[nOverlays];
         for (int indexo = 0; indexo < overlays.length; indexo++) {
            // Overlay names, like doodad names, are plain 32-bit values with no cache.
            final int overlayName = in.decodeCARD32asInt();
            final int nOverlayRows = in.decodeCARD8asInt();
            final XKBOverlayRow[] overlayRows = new XKBOverlayRow[nOverlayRows];
            for (int index3 = 0; index3 < overlayRows.length; index3++) {
               final int rowUnder = in.decodeCARD8asInt();
               final int nOverlayKeys = in.decodeCARD8asInt();
               final XKBOverlayKey[] overlayKeys = new XKBOverlayKey[nOverlayKeys];
               for (int index4 = 0; index4 < overlayKeys.length; index4++) {
                  // Each overlay key decodes two four-entry lists, over first and then under.
                  final int[] over = in.decodeLISTofCARD8asInt(4);
                  final int[] under = in.decodeLISTofCARD8asInt(4);
                  overlayKeys[index4] = new XKBOverlayKey(over, under);
               }
               overlayRows[index3] = new XKBOverlayRow(rowUnder, nOverlayKeys, overlayKeys);
            }
            overlays[indexo] = new XKBOverlay(overlayName, nOverlayRows, overlayRows);
         }
         sections[index] = new XKBSection(sectionName, top, left, width, height, angle, priority, nRows, nSectionDoodads, nOverlays, rows, sectionDoodads, overlays);
      }
      final XKBDoodad[] doodads = new XKBDoodad[nDoodads];
      for (int indexd = 0; indexd < doodads.length; indexd++) {
         final int doodadName = in.decodeCARD32asInt();
         final int type = in.decodeENUMasInt(XKBDoodadType.class);
         final int doodadPriority = in.decodeCARD8asInt();
         final int doodadTop = in.decodeINT16asInt();
         final int doodadLeft = in.decodeINT16asInt();
         final int doodadAngle = in.decodeINT16asInt();
         XKBShapeDoodad shapeDoodad = null;
         if (type == 1 || type == 2) {
            final int colorNdx = in.decodeCARD8asInt();
            final int shapeNdx = in.decodeCARD8asInt();
            shapeDoodad = new XKBShapeDoodad(colorNdx, shapeNdx);
         }
         XKBTextDoodad textDoodad = null;
         if (type == 3) {
            final int textWidth = in.decodeCARD16();
            final int textHeight = in.decodeCARD16();
            final int colorNdx = in.decodeCARD8asInt();
            final int textLength = in.decodeCARD16();
            final String text = in.decodeString(textLength);
            final int fontLength = in.decodeCARD16();
            final String font = in.decodeString(fontLength);
            textDoodad = new XKBTextDoodad(textWidth, textHeight, colorNdx, textLength, text, fontLength, font);
         }
         XKBIndicatorDoodad indicatorDoodad = null;
         if (type == 4) {
            final int shapeNdx = in.decodeCARD8asInt();
            final int onColorNdx = in.decodeCARD8asInt();
            final int offColorNdx = in.decodeCARD8asInt();
            indicatorDoodad = new XKBIndicatorDoodad(shapeNdx, onColorNdx, offColorNdx);
         }
         XKBLogoDoodad logoDoodad = null;
         if (type == 5) {
            final int colorNdx = in.decodeCARD8asInt();
            final int shapeNdx = in.decodeCARD8asInt();
            final int logoNameLength = in.decodeCARD16();
            final String logoName = in.decodeString(logoNameLength);
            logoDoodad = new XKBLogoDoodad(colorNdx, shapeNdx, logoNameLength, logoName);
         }
         doodads[indexd] = new XKBDoodad(doodadName, type, doodadPriority, doodadTop, doodadLeft, doodadAngle, shapeDoodad, textDoodad, indicatorDoodad, logoDoodad);
      }
      final XKBKeyAlias[] keyAliases = new XKBKeyAlias[nKeyAliases];
      for (int index = 0; index < keyAliases.length; index++) {
         // Each alias is decoded as two four-byte lists.
         final byte[] aliasName = in.decodeLISTofINT8(4);
         final byte[] alias = in.decodeLISTofINT8(4);
         keyAliases[index] = new XKBKeyAlias(aliasName, alias);
      }
      final XKBGeometryMap geometryMap = new XKBGeometryMap(atom, found, widthMM, heightMM, nProperties, nColors, nShapes, nSections, nDoodads, nKeyAliases, baseColorNxd, labelColorNdx, labelFontLength, labelFont, geometryProperties, colors, shapes, sections, doodads, keyAliases);
      // The client index and sequence number come from the client state and the queued request
      // entry rather than from the stream.
      final RawXkbGetGeometryReply value = new RawXkbGetGeometryReply(clientCache.index, requestCache.sequenceNumber, deviceID, geometryMap);
      return new XkbGetGeometryReplyEnvelope(value, recordIndex);
   }

   /**
    * Writes the compressed form in the same field order that decode reads it, leaving out every
    * pad byte. Each loop here runs over array lengths, while decode loops on the counts written
    * here, so counts must equal lengths. Cache names must stay identical to the ones decode uses.
    */
   public static void encode(final RawXkbGetGeometryReply value, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer out) {
      // The device id goes first, as decode expects.
      out.encodeCARD8asByte(value.deviceID);
      out.encodeCARD32asInt(value.geometryMap.atom.value, clientCache.responseCache.getIntCache("RawXkbGetGeometryReply.geometryMap.atom.value", 0, 7), 32, 7);
      // found is coded through the XBoolean enum, matching decodeENUMasInt in decode.
      out.encodeENUMasInt(value.geometryMap.found, XBoolean.class);
      out.encodeCARD16(value.geometryMap.widthMM);
      out.encodeCARD16(value.geometryMap.heightMM);
      out.encodeCARD16(value.geometryMap.nProperties);
      out.encodeCARD16(value.geometryMap.nColors);
      out.encodeCARD16(value.geometryMap.nShapes);
      out.encodeCARD16(value.geometryMap.nSections);
      out.encodeCARD16(value.geometryMap.nDoodads);
      out.encodeCARD16(value.geometryMap.nKeyAliases);
      out.encodeCARD8asInt(value.geometryMap.baseColorNxd);
      out.encodeCARD8asInt(value.geometryMap.labelColorNdx);
      out.encodeCARD16(value.geometryMap.labelFontLength);
      // The label font string is written with no padding and is paired with
      // decodeString(labelFontLength) in decode.
      out.encodeString(value.geometryMap.labelFont);
      for (int indexvaluegeometryMapgeometryProperties = 0; indexvaluegeometryMapgeometryProperties < value.geometryMap.geometryProperties.length; indexvaluegeometryMapgeometryProperties++) {
         out.encodeCARD16(value.geometryMap.geometryProperties[indexvaluegeometryMapgeometryProperties].nameLength);
         out.encodeString(value.geometryMap.geometryProperties[indexvaluegeometryMapgeometryProperties].name);
         out.encodeCARD16(value.geometryMap.geometryProperties[indexvaluegeometryMapgeometryProperties].valueLength);
         out.encodeString(value.geometryMap.geometryProperties[indexvaluegeometryMapgeometryProperties].value);
      }
      for (int indexvaluegeometryMapcolors = 0; indexvaluegeometryMapcolors < value.geometryMap.colors.length; indexvaluegeometryMapcolors++) {
         out.encodeCARD16(value.geometryMap.colors[indexvaluegeometryMapcolors].colorLength);
         out.encodeString(value.geometryMap.colors[indexvaluegeometryMapcolors].color);
      }
      for (int indexvaluegeometryMapshapes = 0; indexvaluegeometryMapshapes < value.geometryMap.shapes.length; indexvaluegeometryMapshapes++) {
         // Uses the same cache name that decode uses for shape names.
         out.encodeCARD32asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].name.value, clientCache.responseCache.getIntCache("RawXkbGetGeometryReply.geometryMap.shapes.name.value", 0, 7), 32, 7);
         out.encodeCARD8asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].nOutlines);
         out.encodeCARD8asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].primaryNdx);
         out.encodeCARD8asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].approxNdx);
         for (int indexvaluegeometryMapshapesoutlines = 0; indexvaluegeometryMapshapesoutlines < value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines.length; indexvaluegeometryMapshapesoutlines++) {
            out.encodeCARD8asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].nPoints);
            out.encodeCARD8asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].cornerRadius);
            // Points are encoded one coordinate pair at a time whatever their count; there is no
            // bulk path here.
            for (int indexvaluegeometryMapshapesoutlinespoints = 0; indexvaluegeometryMapshapesoutlinespoints < value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points.length; indexvaluegeometryMapshapesoutlinespoints++) {
               out.encodeINT16asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].x);
               out.encodeINT16asInt(value.geometryMap.shapes[indexvaluegeometryMapshapes].outlines[indexvaluegeometryMapshapesoutlines].points[indexvaluegeometryMapshapesoutlinespoints].y);
            }
         }
      }
      for (int indexvaluegeometryMapsections = 0; indexvaluegeometryMapsections < value.geometryMap.sections.length; indexvaluegeometryMapsections++) {
         // Section names use the section cache, matching decode.
         out.encodeCARD32asInt(value.geometryMap.sections[indexvaluegeometryMapsections].name.value, clientCache.responseCache.getIntCache("RawXkbGetGeometryReply.geometryMap.sections.name.value", 0, 7), 32, 7);
         out.encodeINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].top);
         out.encodeINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].left);
         out.encodeCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].width);
         out.encodeCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].height);
         out.encodeINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].angle);
         out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].priority);
         out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].nRows);
         out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].nDoodads);
         out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].nOverlays);
         for (int indexvaluegeometryMapsectionsrows = 0; indexvaluegeometryMapsectionsrows < value.geometryMap.sections[indexvaluegeometryMapsections].rows.length; indexvaluegeometryMapsectionsrows++) {
            out.encodeINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].top);
            out.encodeINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].left);
            out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].nKeys);
            // vertical is coded as XBoolean, mirroring decode.
            out.encodeENUMasInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].vertical, XBoolean.class);
            for (int indexvaluegeometryMapsectionsrowskeys = 0; indexvaluegeometryMapsectionsrowskeys < value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].keys.length; indexvaluegeometryMapsectionsrowskeys++) {
               out.encodeLISTofINT8(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].keys[indexvaluegeometryMapsectionsrowskeys].name.name);
               out.encodeINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].keys[indexvaluegeometryMapsectionsrowskeys].gap);
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].keys[indexvaluegeometryMapsectionsrowskeys].shapeNdx);
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].rows[indexvaluegeometryMapsectionsrows].keys[indexvaluegeometryMapsectionsrowskeys].colorNdx);
            }
         }
         for (int indexvaluegeometryMapsectionsdoodads = 0; indexvaluegeometryMapsectionsdoodads < value.geometryMap.sections[indexvaluegeometryMapsections].doodads.length; indexvaluegeometryMapsectionsdoodads++) {
            // Doodad names are encoded without a value cache.
            out.encodeCARD32asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].name);
            // type is coded through XKBDoodadType, and it also selects the variant fields below.
            out.encodeENUMasInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type, XKBDoodadType.class);
            out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].priority);
            out.encodeINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].top);
            out.encodeINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].left);
            out.encodeINT16asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].angle);
            // The variant fields follow writeBody's choice but without pads; the variant object
            // that matches the type must be set.
            if (value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type == 1 || value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type == 2) {
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].shapeDoodad.colorNdx);
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].shapeDoodad.shapeNdx);
            }
            if (value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type == 3) {
               out.encodeCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.width);
               out.encodeCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.height);
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.colorNdx);
               out.encodeCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.textLength);
               out.encodeString(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.text);
               out.encodeCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.fontLength);
               out.encodeString(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].textDoodad.font);
            }
            if (value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type == 4) {
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].indicatorDoodad.shapeNdx);
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].indicatorDoodad.onColorNdx);
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].indicatorDoodad.offColorNdx);
            }
            if (value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].type == 5) {
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].logoDoodad.colorNdx);
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].logoDoodad.shapeNdx);
               out.encodeCARD16(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].logoDoodad.logoNameLength);
               out.encodeString(value.geometryMap.sections[indexvaluegeometryMapsections].doodads[indexvaluegeometryMapsectionsdoodads].logoDoodad.logoName);
            }
         }
         // Overlay names are written plain, then the rows and keys follow with no pads.
         for (int indexvaluegeometryMapsectionsoverlays = 0; indexvaluegeometryMapsectionsoverlays < value.geometryMap.sections[indexvaluegeometryMapsections].overlays.length; indexvaluegeometryMapsectionsoverlays++) {
            out.encodeCARD32asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].name);
            out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].nRows);
            for (int indexvaluegeometryMapsectionsoverlaysoverlayRows = 0; indexvaluegeometryMapsectionsoverlaysoverlayRows < value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows.length; indexvaluegeometryMapsectionsoverlaysoverlayRows++) {
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows[indexvaluegeometryMapsectionsoverlaysoverlayRows].rowUnder);
               out.encodeCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows[indexvaluegeometryMapsectionsoverlaysoverlayRows].nKeys);
               for (int indexvaluegeometryMapsectionsoverlaysoverlayRowsoverlayKeys = 0; indexvaluegeometryMapsectionsoverlaysoverlayRowsoverlayKeys < value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows[indexvaluegeometryMapsectionsoverlaysoverlayRows].overlayKeys.length; indexvaluegeometryMapsectionsoverlaysoverlayRowsoverlayKeys++) {
                  out.encodeLISTofCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows[indexvaluegeometryMapsectionsoverlaysoverlayRows].overlayKeys[indexvaluegeometryMapsectionsoverlaysoverlayRowsoverlayKeys].over);
                  out.encodeLISTofCARD8asInt(value.geometryMap.sections[indexvaluegeometryMapsections].overlays[indexvaluegeometryMapsectionsoverlays].overlayRows[indexvaluegeometryMapsectionsoverlaysoverlayRows].overlayKeys[indexvaluegeometryMapsectionsoverlaysoverlayRowsoverlayKeys].under);
               }
            }
         }
      }
      for (int indexvaluegeometryMapdoodads = 0; indexvaluegeometryMapdoodads < value.geometryMap.doodads.length; indexvaluegeometryMapdoodads++) {
         out.encodeCARD32asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].name);
         out.encodeENUMasInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].type, XKBDoodadType.class);
         out.encodeCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].priority);
         out.encodeINT16asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].top);
         out.encodeINT16asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].left);
         out.encodeINT16asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].angle);
         if (value.geometryMap.doodads[indexvaluegeometryMapdoodads].type == 1 || value.geometryMap.doodads[indexvaluegeometryMapdoodads].type == 2) {
            out.encodeCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].shapeDoodad.colorNdx);
            out.encodeCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].shapeDoodad.shapeNdx);
         }
         if (value.geometryMap.doodads[indexvaluegeometryMapdoodads].type == 3) {
            out.encodeCARD16(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.width);
            out.encodeCARD16(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.height);
            out.encodeCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.colorNdx);
            out.encodeCARD16(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.textLength);
            out.encodeString(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.text);
            out.encodeCARD16(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.fontLength);
            out.encodeString(value.geometryMap.doodads[indexvaluegeometryMapdoodads].textDoodad.font);
         }
         if (value.geometryMap.doodads[indexvaluegeometryMapdoodads].type == 4) {
            out.encodeCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].indicatorDoodad.shapeNdx);
            out.encodeCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].indicatorDoodad.onColorNdx);
            out.encodeCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].indicatorDoodad.offColorNdx);
         }
         if (value.geometryMap.doodads[indexvaluegeometryMapdoodads].type == 5) {
            out.encodeCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].logoDoodad.colorNdx);
            out.encodeCARD8asInt(value.geometryMap.doodads[indexvaluegeometryMapdoodads].logoDoodad.shapeNdx);
            out.encodeCARD16(value.geometryMap.doodads[indexvaluegeometryMapdoodads].logoDoodad.logoNameLength);
            out.encodeString(value.geometryMap.doodads[indexvaluegeometryMapdoodads].logoDoodad.logoName);
         }
      }
      // Key aliases come last, as decode expects.
      for (int indexvaluegeometryMapkeyAliases = 0; indexvaluegeometryMapkeyAliases < value.geometryMap.keyAliases.length; indexvaluegeometryMapkeyAliases++) {
         out.encodeLISTofINT8(value.geometryMap.keyAliases[indexvaluegeometryMapkeyAliases].name);
         out.encodeLISTofINT8(value.geometryMap.keyAliases[indexvaluegeometryMapkeyAliases].alias);
      }
   }

   /**
    * Passes the reply and record index to the superclass; the other instance methods read the
    * reply back as response.
    */
   public XkbGetGeometryReplyEnvelope(final RawXkbGetGeometryReply response, final int recordIndex) {
      super(response, recordIndex);
   }

   @Override
   public int getSize() {
      // Delegates to the static size computation for the held reply.
      return getSize(response);
   }

   @Override
   public void writeBody(final OutputBuffer<XByteBuffer> output) {
      XByteBuffer out = null;
      // getSize counts eight header bytes that the static writer does not emit, so only getSize()
      // - 8 bytes are reserved for the body.
      out = output.need(getSize() - 8);
      // The static writer fills the buffer obtained just above.
      writeBody(this.response, out);
   }

   @Override
   public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer bufferedData) {
      // Delegates to the static encoder for the held reply.
      encode(response, requestCache, clientCache, bufferedData);
   }
}
