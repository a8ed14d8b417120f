package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConnectionSetupRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.extensions.ServerExtensionMap;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A vector of requests that has been enabled with a set of extensions. This is the class to be used on the server
 * since the extensions are determined by the client and may have different sets per client. This object stores
 * the extension map and enabled vectors on a per-client basis.
 */
public final class XRequestVector implements ITranslatingRequestVector {
   /**
    * Default vector for all core requests.
    */
   public static final IRequestVector defaultCoreVector = CoreRequestVector.instance;

   /**
    * Default vectors for all extensions.
    */
   private static final Map<OpCode,IRequestVector> defaultExtensionVectors;

   private static final XRequestVector instance;

   static {
      @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection"})
      Map<OpCode,IRequestVector> map = new HashMap<OpCode, IRequestVector>();
      // Every key must be an extension opcode, with an ordinal from 128 to 255. A core key gives a
      // negative slot index and fails while the default instance is built.
      map.put(OpCode.BIG_REQUESTS, BigRequestsRequestVector.instance);
      map.put(OpCode.COMPOSITE, CompositeRequestVector.instance);
      map.put(OpCode.DAMAGE, DamageRequestVector.instance);
      map.put(OpCode.GLX, GLXRequestVector.instance);
      map.put(OpCode.GP_MIT_SHM, EmptyRequestVector.instance);
      map.put(OpCode.MIT_SHM, MITSharedMemoryRequestVector.instance);
      map.put(OpCode.MIT_SUNDRY_NONSTANDARD, MITSundryRequestVector.instance);
      map.put(OpCode.PSEUDO_REQUEST, PseudoRequestsRequestVector.instance);
      map.put(OpCode.RENDER, RenderRequestVector.instance);
      map.put(OpCode.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerRequestVector.instance);
      map.put(OpCode.SHAPE, ShapeRequestVector.instance);
      map.put(OpCode.XDIRECTACCESS, XDirectAccessRequestVector.instance);
      map.put(OpCode.XFIXES, XFixesRequestVector.instance);
      map.put(OpCode.XINPUT, XInputRequestVector.instance);
      map.put(OpCode.XTEST, XTestRequestVector.instance);
      map.put(OpCode.REFLECTION_INPUT_METHOD, ReflectionInputMethodRequestVector.instance);
      map.put(OpCode.SYNC, SyncRequestVector.instance);
      map.put(OpCode.BIG_FONT, BigFontRequestVector.instance);
      map.put(OpCode.X_KEYBOARD, XKeyboardRequestVector.instance);
      map.put(OpCode.GENERIC_EVENT, XGenericEventRequestVector.instance);
      map.put(OpCode.RANDR, RandRRequestVector.instance);
      map.put(OpCode.XINERAMA, XineramaRequestVector.instance);
      map.put(OpCode.X_RESOURCE, XResourceRequestVector.instance);
      map.put(OpCode.XC_MISC, XcMiscRequestVector.instance);

      // The map is wrapped unmodifiable because every XRequestVector shares it through
      // addExtension(OpCode).
      defaultExtensionVectors = Collections.unmodifiableMap(map);
      // The instance must be built after the map is assigned, because its constructor calls
      // addExtension, which reads defaultExtensionVectors.
      instance = new XRequestVector(defaultExtensionVectors.keySet());
   }

   /**
    * The shared instance has every default extension enabled, so calling addExtension on it
    * changes it for all callers.
    */
   public static XRequestVector getDefault() {
      return instance;
   }

   private final IExtensionMap extensionMap;
   private final IRequestVector[] extensionVectors;
   private boolean isFaultTolerantSession;

   /**
    * These accessors read the fields at call time, not at creation. That is why the initializer
    * can run before the constructor assigns extensionMap and extensionVectors.
    */
   private final XRequestVectorUtil util = new XRequestVectorUtil() {
      protected IExtensionMap getExtensionMap() {
         return extensionMap;
      }

      protected IRequestVector[] getExtensionVectors() {
         return extensionVectors;
      }
   };

   /**
    * Creates a vector with the specified extensions.
    * @param extensions the extension OpCodes to enable.
    */
   public XRequestVector(Collection<OpCode> extensions) {
      // These constructors always use ServerExtensionMap.instance to map protocol numbers.
      this(ServerExtensionMap.instance);
      for (OpCode opcode : extensions)
         addExtension(opcode);
   }

   /**
    * Creates a vector with the specified extensions.
    * @param extensions the extension OpCodes to enable.
    * @param isFaultTolerantSession specifies whether or not this session is in fault-tolerant mode.
    */
   public XRequestVector(Collection<OpCode> extensions, boolean isFaultTolerantSession) {
      // The flag is set only after the extensions are added, so it stays false while addExtension
      // runs.
      this(extensions);
      this.isFaultTolerantSession = isFaultTolerantSession;
   }

   /**
    * Creates a vector without any extensions. Extensions may be added afterwards.
    * @param extensionMap the extension map to use to map symbolic extension names to protocol OpCodes.
    */
   public XRequestVector(IExtensionMap extensionMap) {
      this.extensionMap = extensionMap;
      // Each slot is an opcode ordinal minus 128, so ordinals 128..255 map to slots 0..127. An
      // ordinal of 256 or more has no slot.
      this.extensionVectors = new IRequestVector[128];
   }

   public IExtensionMap getExtensionMap() {
      return extensionMap;
   }

   public boolean isExtensionDefined(String name) {
      return util.isExtensionDefined(name);
   }

   public boolean isFaultTolerantSession() {
      return isFaultTolerantSession;
   }

   /**
    * Adds an extension to the vector using the default vector for that extension.
    * @param opcode the extension opcode to add.
    */
   public void addExtension(OpCode opcode) {
      // Opcodes not in the default map, including every core opcode, are rejected here.
      final IRequestVector vector = defaultExtensionVectors.get(opcode);
      if (vector == null)
         throw new IllegalArgumentException("No request vector for opcode: " + opcode);
      addExtension(opcode, vector);
   }

   /**
    * Add an extension to the vector.
    * @param opcode     the extension opcode to add.
    * @param vector     the vector to locate corresponding factories.
    */
   public void addExtension(OpCode opcode, IRequestVector vector) {
      // Core opcodes are not checked here; their negative index throws
      // ArrayIndexOutOfBoundsException. Adding the same opcode again replaces its vector, and
      // passing null disables it.
      final int extensionIndex = XRequestVectorUtil.getExtensionIndex(opcode);
      extensionVectors[extensionIndex] = vector;
   }

   public boolean isExtensionEnabled(OpCode opcode) {
      // Core opcodes have no slot, so asking about them is treated as a caller error.
      if (opcode.isCoreOpCode())
         throw new IllegalArgumentException("opcode is not an extension: " + opcode);
      final int extensionIndex = XRequestVectorUtil.getExtensionIndex(opcode);
      return (extensionVectors[extensionIndex] != null);
   }

   @Nullable
   public IRequestFactory getFactory(int opcodeNum, byte detail) {
      return util.getFactory(opcodeNum, detail);
   }

   public IRequestFactory getFactory(OpCode opcode, byte detail) {
      return util.getFactory(opcode, detail);
   }

   /**
    * Creates an envelope of the proper type.
    * @param request the request to create an envelope for.
    * @return        an envelope for the specified request.
    */
   public XRequestEnvelope createEnvelope(RawRequest request) {
      // Connection setup bypasses the factories. A request with this opcode must be a
      // RawConnectionSetupRequest, or the cast fails.
      if ((request.getOpcode() == OpCode.CONNECTION_SETUP))
         return new ConnectionSetupRequestEnvelope((RawConnectionSetupRequest)request);
      else {
         // An unknown minor opcode or a disabled extension gives a null factory, which becomes the
         // IllegalStateException below.
         final IRequestFactory factory = getFactory(request.getOpcode(), (byte)request.getDetail());
         if (factory != null)
            return factory.create(request);
         else
            throw new IllegalStateException("No factory for request: " + request);
      }
   }

   /**
    * Gets the length of the request's envelope measured in 4-byte units.
    * @param request the request to calculate length for.
    * @return        an index specifying the length of the specified request measured in 4-byte increments.
    */
   public int getLength(RawRequest request) {
      final XRequestEnvelope envelope = createEnvelope(request);
      try {
         // Converts the byte size to 4-byte units, e.g. 12 bytes gives 3. The finally block
         // releases the envelope even if getSize throws.
         return envelope.getSize() >> 2;
      } finally {
         envelope.release();
      }
   }

   /**
    * Returns a copy of the vectors for each optional extension in order of opcode. The element for a given opcode may
    * be null if the extension for that opcode is not enabled.
    */
   public IRequestVector[] copyExtensionVectors() {
      //noinspection UnnecessaryLocalVariable,ReuseOfLocalVariable
      IRequestVector[] copy = Arrays.copyOf(extensionVectors, extensionVectors.length);
      // The copy is shallow: callers may change the array without affecting this vector, but the
      // vector objects are shared.
      return copy;
   }
}
