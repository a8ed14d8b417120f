/*
 * Chooses, at annotation-processing time, the CompressionEmitter that will generate the encode and
 * decode code for one protocol field. create dispatches on the field's XType, and each helper
 * reads annotations through the ElementStack, from the element and for primitives also from its
 * parent, to pick an encoding and turn annotation strings into Expression and CompressionOptions
 * objects. A helper whose required annotation is absent throws a RuntimeException, so every
 * String8, ListOfStr, GLX render command or array field passed in must carry one. Once the base
 * emitter is chosen, create may wrap it in a request- or reply-side sequence-number cache emitter
 * when the field has SEQ_NUM_CACHE.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.compressor.jdxpc.AutoCacheType;
import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.field.ElementStack;
import com.meldavex.rx.xprotocol.apt.type.GLXRenderCommands;
import com.meldavex.rx.xprotocol.apt.type.ListOfStr;
import com.meldavex.rx.xprotocol.apt.type.Primitive;
import com.meldavex.rx.xprotocol.apt.type.PrimitiveArray;
import com.meldavex.rx.xprotocol.apt.type.String8;
import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.StructArray;
import com.meldavex.rx.xprotocol.apt.type.XType;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.GLX_RENDER_COMMANDS;
import com.meldavex.rx.xserver.clientconnector.annotations.LISTofSTR;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.SEQ_NUM_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.STR;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_ARRAY;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;

/**
 * Extends Environment so getDeclaredType is available for the GLConstants type attached to
 * PNAME_ARRAY length expressions.
 */
public class CompressionEmitterFactory extends Environment {
    public CompressionEmitterFactory(ProcessingEnvironment procEnv) {
        super(procEnv);
    }

    /**
     * Create an emitter that encodes and decodes a specified type.
     *
     * The annotations on the field select the compression used by the generated
     * encode and decode code.
     *
     * @param type Type to encode/decode
     * @param element Field that declared the type
     * @param elementStack Annotation context of the field
     * @return An emitter object for the specified type
     * @throws IllegalArgumentException if no emitter exists for the type
     */
    public CompressionEmitter create(XType type, VariableElement element, ElementStack elementStack) throws IllegalArgumentException {
        CompressionEmitter emitter;

        // The checks form one if/else chain, so the first matching type wins; a type that matches
        // none reaches the IllegalArgumentException below.
        if (type instanceof Primitive) {
            emitter = createPrimitiveEmitter((Primitive)type, elementStack);
        }
        else if (type instanceof String8) {
            // Throws a RuntimeException when the field has neither STRING8 nor STR, as the other
            // annotation-driven helpers below do for their own annotations.
            emitter = createStringEmitter((String8)type, element, elementStack);
        }
        else if (type instanceof ListOfStr) {
            emitter = createListOfStrEmitter((ListOfStr)type, element, elementStack);
        }
        else if (type instanceof GLXRenderCommands) {
            emitter = createGlxRenderCmdsEmitter((GLXRenderCommands)type, element, elementStack);
        }
        else if (type instanceof Struct) {
            //  Structures are composite types and encode each of the member fields separately.
            //
            emitter = new StructEncoding((Struct)type);
        }
        else if (type instanceof PrimitiveArray) {
            // Both array branches need an array annotation on the field; the helpers decide which
            // annotations are accepted and where the length comes from.
            emitter = createPrimitiveArrayEmitter((PrimitiveArray)type, element, elementStack);
        }
        else if (type instanceof StructArray) {
            emitter = createStructArrayEmitter((StructArray)type, element, elementStack);
        }
        else {
            throw new IllegalArgumentException("No encode/decode emitter for type: " + type);
        }

        //  A cache may be specified; wrap the current emitter with a sequence-dependent
        //  cache emitter if so.  Fields of Request classes get the request-side cache,
        //  all others the reply-side one.
        //
        SEQ_NUM_CACHE seqNumCache = elementStack.getElementAnnotation(SEQ_NUM_CACHE.class);

        // Runs after the type chain, so a Struct or array emitter is wrapped the same way as a
        // primitive one.
        if (seqNumCache != null) {
            String cacheName = seqNumCache.value();
            // An empty annotation value names the cache after the field's simple name, so a field
            // named window uses cache window; AUTO_CACHE falls back to the qualified name instead.
            if (cacheName.equals("")) {
                cacheName = element.getSimpleName().toString();
            }
            // The qualified name must be letters or underscores ending in Request, then a dot and
            // at least one more character: FooRequest.bar matches, FooReply.bar does not, and
            // neither does a name with a dot or digit before Request, such as x.FooRequest.bar.
            if (elementStack.getQualifiedName().matches("^[a-zA-Z_]+Request\\..+$")) {
                emitter = new RequestSeqNumCacheEncoding(type, cacheName, emitter);
            }
            else {
                emitter = new ReplySeqNumCacheEncoding(type, cacheName, emitter);
            }
        }

        return emitter;
    }

    /**
     * Public overload for callers that already hold the raw option string and length; it reads no
     * annotations, and a null lengthExpr makes GenericArrayEncoding carry the length in the
     * stream.
     */
    public CompressionEmitter createPrimitiveArrayEmitter(PrimitiveArray type, String compressOptions, Expression lengthExpr) {
        //  Arrays are encoded as a whole by the generic array encoding.
        //
        CompressionOptions options = new CompressionOptions(compressOptions);
        return new GenericArrayEncoding(type, options, lengthExpr);
    }

    private CompressionEmitter createPrimitiveEmitter(Primitive type, ElementStack elementStack) {
        // CACHE and AUTO_CACHE are read separately from the parent and from the element, while
        // BLOCKSIZE and BITSIZE may come from either level.
        CACHE              primitiveCache = elementStack.getParentAnnotation(CACHE.class);
        BLOCKSIZE          blockSizeAnnotation = elementStack.getParentOrElementAnnotation(BLOCKSIZE.class);
        BITSIZE            bitSizeAnnotation = elementStack.getParentOrElementAnnotation(BITSIZE.class);
        AUTO_CACHE         parentAutoCache = elementStack.getParentAnnotation(AUTO_CACHE.class);
        ENUM               enumAnnotation = elementStack.getElementAnnotation(ENUM.class);
        CACHE              elementCache = elementStack.getElementAnnotation(CACHE.class);
        AUTO_CACHE         elementAutoCache = elementStack.getElementAnnotation(AUTO_CACHE.class);

        // False whenever BITSIZE is absent.
        boolean bitSizeIsHint = ((bitSizeAnnotation != null) && bitSizeAnnotation.isHint());

        // -1 means no bit size, e.g. BITSIZE with value 12 gives 12 and no BITSIZE gives -1.
        int bitSize = (bitSizeAnnotation != null) ? bitSizeAnnotation.value() : -1;

        //  The first matching annotation decides the encoding; parent caches take
        //  precedence over the element's own annotations.
        //
        if (primitiveCache != null) {
            // The first matching annotation in this chain returns; a missing BLOCKSIZE is passed
            // as block size 0 here and in the other cache branches.
            return new CacheEncoding(type, primitiveCache.value(), bitSize, bitSizeIsHint, (blockSizeAnnotation != null) ? blockSizeAnnotation.value() : 0);
        }
        else if (parentAutoCache != null) {
            // An empty cacheName falls back to the element's qualified name.
            String cacheName = parentAutoCache.cacheName();
            if (cacheName.equals("")) {
                cacheName = elementStack.getQualifiedName();
            }
            return new AutoCacheEncoding(type, bitSize, bitSizeIsHint, cacheName, parentAutoCache.cacheType(), parentAutoCache.value(), (blockSizeAnnotation != null) ? blockSizeAnnotation.value() : 0);
        }
        else if (enumAnnotation != null) {
            // The enum class is fetched as an annotation value and cast to DeclaredType, so ENUM's
            // value must name a declared type.
            DeclaredType enumClassSpec = (DeclaredType)elementStack.getElementAnnotationValue(ENUM.class, "value");
            return new EnumEncoding(type, enumClassSpec);
        }
        else if (elementCache != null) {
            // An element-level CACHE is used only when there is no parent CACHE, no parent
            // AUTO_CACHE and no ENUM.
            return new CacheEncoding(type, elementCache.value(), bitSize, bitSizeIsHint, (blockSizeAnnotation != null) ? blockSizeAnnotation.value() : 0);
        }
        else if (elementAutoCache != null) {
            String cacheName = elementAutoCache.cacheName();
            if (cacheName.equals("")) {
                cacheName = elementStack.getQualifiedName();
            }
            return new AutoCacheEncoding(type, bitSize, bitSizeIsHint, cacheName, elementAutoCache.cacheType(), elementAutoCache.value(), (blockSizeAnnotation != null) ? blockSizeAnnotation.value() : 0);
        }
        else if (blockSizeAnnotation != null) {
            // Prediction needs a 2- or 4-byte base type: size 2 gives a ShortCache and size 4 an
            // IntCache, with 0 in the AUTO_CACHE value position and the block size passed for both
            // block parameters; a 1-byte type with predictBlockSize still gets BlockEncoding.
            if (blockSizeAnnotation.predictBlockSize() && ((type.getBaseSize() == 2) || (type.getBaseSize() == 4))) {
                return new AutoCacheEncoding(type, bitSize, bitSizeIsHint, elementStack.getQualifiedName(), (type.getBaseSize() == 2) ? AutoCacheType.ShortCache : AutoCacheType.IntCache, 0, blockSizeAnnotation.value(), blockSizeAnnotation.value());
            }
            else {
                return new BlockEncoding(type, bitSize, bitSizeIsHint, blockSizeAnnotation.value());
            }
        }
        else if (bitSizeAnnotation != null) {
            return new SignificantBitEncoding(type, bitSize, bitSizeIsHint);
        }

        // Empty options make the generated calls take no option argument.
        return new GenericEncoding(type, new CompressionOptions(""));
    }

    private CompressionEmitter createStringEmitter(String8 type, VariableElement element, ElementStack elementStack) {
        STRING8 string8annotation = elementStack.getElementAnnotation(STRING8.class);
        STR strAnnotation = elementStack.getElementAnnotation(STR.class);

        // STRING8 is checked first, so it wins when both are present; its value becomes a length
        // expression, while STR supplies only options.
        if (string8annotation != null) {
            Expression lengthExpr = new Expression(string8annotation.value());
            CompressionOptions string8options = new CompressionOptions(string8annotation.compressOptions());
            return new String8Encoding(type, lengthExpr, string8options);
        }
        else if (strAnnotation != null) {
            CompressionOptions strOptions = new CompressionOptions(strAnnotation.compressOptions());
            return new StrEncoding(type, strOptions);
        }
        else {
            throw new RuntimeException("String8 without STRING8 or STR annotation: " + element.getSimpleName());
        }
    }

    private CompressionEmitter createListOfStrEmitter(ListOfStr type, VariableElement element, ElementStack elementStack) {
        LISTofSTR listofStrAnnotation = elementStack.getElementAnnotation(LISTofSTR.class);

        if (listofStrAnnotation != null) {
            Expression lengthExpr = new Expression(listofStrAnnotation.value());
            CompressionOptions options = new CompressionOptions(listofStrAnnotation.compressOptions());
            return new ListOfStrEncoding(type, lengthExpr, options);
        }
        else {
            throw new RuntimeException("ListOfStr without LISTofSTR annotation: " + element.getSimpleName());
        }
    }

    private CompressionEmitter createGlxRenderCmdsEmitter(GLXRenderCommands type, VariableElement element, ElementStack elementStack) {
        GLX_RENDER_COMMANDS glxRenderCmdsAnnotation = elementStack.getElementAnnotation(GLX_RENDER_COMMANDS.class);

        // Only the annotation's presence is checked; none of its values are read.
        if (glxRenderCmdsAnnotation != null) {
            return new GLXRenderCommandsEncoding(type);
        }
        else {
            throw new RuntimeException("GlxRenderCmds without GLX_RENDER_COMMANDS annotation: " + element.getSimpleName());
        }
    }

    private CompressionEmitter createPrimitiveArrayEmitter(PrimitiveArray type, VariableElement element, ElementStack elementStack) {
        OBJECT_ARRAY objectArrayAnnotation = elementStack.getElementAnnotation(OBJECT_ARRAY.class);
        BYTE_ARRAY byteArrayAnnotation = elementStack.getElementAnnotation(BYTE_ARRAY.class);
        PNAME_ARRAY pNameArrayAnnotation  = elementStack.getElementAnnotation(PNAME_ARRAY.class);

        Expression lengthExpr;
        CompressionOptions compressionOptions;

        // OBJECT_ARRAY is checked before BYTE_ARRAY and PNAME_ARRAY, so with several present the
        // first in that order decides the length and options.
        if (objectArrayAnnotation != null) {
            lengthExpr = new Expression(objectArrayAnnotation.value());
            compressionOptions = new CompressionOptions(objectArrayAnnotation.compressOptions());
        }
        else if (byteArrayAnnotation != null) {
            lengthExpr = new Expression(byteArrayAnnotation.value());
            compressionOptions = new CompressionOptions(byteArrayAnnotation.compressOptions());
        }
        else if (pNameArrayAnnotation != null) {
            // The length is computed in the generated code from the annotation value, so value
            // pname yields GLConstants.findSize(pname); GLConstants is attached to the expression
            // so the generated file imports it, and no compression options are used.
            lengthExpr = new Expression("GLConstants.findSize(" + pNameArrayAnnotation.value() + ")", getDeclaredType(GLConstants.class));
            compressionOptions = new CompressionOptions("");
        }
        else {
            throw new RuntimeException("PrimitiveArray without OBJECT_ARRAY or BYTE_ARRAY annotation: " + element.getSimpleName());
        }

        // Each accepted annotation supplies a length expression, so this array's length is never
        // written into the stream.
        return new GenericArrayEncoding(type, compressionOptions, lengthExpr);
    }

    private CompressionEmitter createStructArrayEmitter(StructArray type, VariableElement element, ElementStack elementStack) {
        OBJECT_ARRAY objectArrayAnnotation = elementStack.getElementAnnotation(OBJECT_ARRAY.class);
        VARIABLE_ARRAY variableArrayAnnotation = elementStack.getElementAnnotation(VARIABLE_ARRAY.class);

        // Stays null for VARIABLE_ARRAY, which gives no length; for GenericArrayEncoding a null
        // length means the length is written and read in the stream.
        Expression lengthExpr = null;
        CompressionOptions compressionOptions;

        if (objectArrayAnnotation != null) {
            lengthExpr = new Expression(objectArrayAnnotation.value());
            compressionOptions = new CompressionOptions(objectArrayAnnotation.compressOptions());
        }
        else if (variableArrayAnnotation != null) {
            compressionOptions = new CompressionOptions(variableArrayAnnotation.compressOptions());
        }
        else {
            throw new RuntimeException("StructArray without OBJECT_ARRAY or VARIABLE_ARRAY annotation: " + element.getSimpleName());
        }

        // Empty means compressOptions was exactly the empty string.
        if (compressionOptions.isEmpty()) {
            //  Without array-wide options each struct element is encoded field by field.
            //
            return new StructArrayEncoding(type, new StructEncoding(type.getComponentType()), lengthExpr);
        }
        else {
            //  Array-wide options hand the whole array to the generic array encoding.
            //
            return new GenericArrayEncoding(type, compressionOptions, lengthExpr);
        }
    }
}
