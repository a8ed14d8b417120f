package com.meldavex.rx.xserver.protocol;

import com.meldavex.rx.xserver.extensions.ExtensionDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * the list of all possible requests and their opcodes.
 * <p>
 * There are some gaps where the opcode is reserved.
 */
public enum OpCode {

  // Core values.
  RESERVED, CREATE_WINDOW, CHANGE_WINDOW_ATTRIBUTES, GET_WINDOW_ATTRIBUTES, DESTROY_WINDOW, DESTROY_SUBWINDOWS, CHANGE_SAVE_SET, REPARENT_WINDOW, MAP_WINDOW, MAP_SUBWINDOWS, UNMAP_WINDOW, UNMAP_SUBWINDOWS, CONFIGURE_WINDOW, CIRCULATE_WINDOW, GET_GEOMETRY, QUERY_TREE, INTERN_ATOM, GET_ATOM_NAME, CHANGE_PROPERTY, DELETE_PROPERTY, GET_PROPERTY, LIST_PROPERTIES, SET_SELECTION_OWNER, GET_SELECTION_OWNER, CONVERT_SELECTION, SEND_EVENT, GRAB_POINTER, UNGRAB_POINTER, GRAB_BUTTON, UNGRAB_BUTTON, CHANGE_ACTIVE_POINTER_GRAB, GRAB_KEYBOARD, UNGRAB_KEYBOARD, GRAB_KEY, UNGRAB_KEY, ALLOW_EVENTS, GRAB_SERVER, UNGRAB_SERVER, QUERY_POINTER, GET_MOTION_EVENTS, TRANSLATE_COORDINATES, WARP_POINTER, SET_INPUT_FOCUS, GET_INPUT_FOCUS, QUERY_KEYMAP, OPEN_FONT, CLOSE_FONT, QUERY_FONT, QUERY_TEXT_EXTENTS, LIST_FONTS,
  LIST_FONTS_WITH_INFO, SET_FONT_PATH, GET_FONT_PATH, CREATE_PIXMAP, FREE_PIXMAP, CREATE_GC( "CreateGC" ), CHANGE_GC( "ChangeGC" ), COPY_GC( "CopyGC" ), SET_DASHES, SET_CLIP_RECTANGLES, FREE_GC( "FreeGC" ), CLEAR_AREA, COPY_AREA, COPY_PLANE, POLY_POINT, POLY_LINE, POLY_SEGMENT, POLY_RECTANGLE, POLY_ARC, FILL_POLY, POLY_FILL_RECTANGLE, POLY_FILL_ARC, PUT_IMAGE, GET_IMAGE, POLY_TEXT_8, POLY_TEXT_16, IMAGE_TEXT_8, IMAGE_TEXT_16, CREATE_COLORMAP, FREE_COLORMAP, COPY_COLORMAP_AND_FREE, INSTALL_COLORMAP, UNINSTALL_COLORMAP, LIST_INSTALLED_COLORMAPS, ALLOC_COLOR, ALLOC_NAMED_COLOR, ALLOC_COLOR_CELLS, ALLOC_COLOR_PLANES, FREE_COLORS, STORE_COLORS, STORE_NAMED_COLOR, QUERY_COLORS, LOOKUP_COLOR, CREATE_CURSOR, CREATE_GLYPH_CURSOR, FREE_CURSOR, RECOLOR_CURSOR, QUERY_BEST_SIZE, QUERY_EXTENSION, LIST_EXTENSIONS,
  /**
   * U120 to U125 pad the ordinals so that CONNECTION_SETUP is 126 and NO_OPERATION is 127. Each
   * ordinal is the request's opcode byte.
   */
  CHANGE_KEYBOARD_MAPPING, GET_KEYBOARD_MAPPING, CHANGE_KEYBOARD_CONTROL, GET_KEYBOARD_CONTROL, BELL, CHANGE_POINTER_CONTROL, GET_POINTER_CONTROL, SET_SCREEN_SAVER, GET_SCREEN_SAVER, CHANGE_HOSTS, LIST_HOSTS, SET_ACCESS_CONTROL, SET_CLOSE_DOWN_MODE, KILL_CLIENT, ROTATE_PROPERTIES, FORCE_SCREEN_SAVER, SET_POINTER_MAPPING, GET_POINTER_MAPPING, SET_MODIFIER_MAPPING, GET_MODIFIER_MAPPING, U120, U121, U122, U123, U124, U125,

  /**
   * pseudo request for the client connection setup, so that connection setup
   * messages do not need to be treated as a special case.
   */
  CONNECTION_SETUP,

  /**
   * the "no operation" request (opcode 127).
   */
  NO_OPERATION,

  // Extensions.
  BIG_REQUESTS(ExtensionDefinition.BigRequests),

  GLX(ExtensionDefinition.GLX),

  XTEST(ExtensionDefinition.XTest),
  MIT_SUNDRY_NONSTANDARD(ExtensionDefinition.MITSundry),

  SHAPE(ExtensionDefinition.Shape),
  RENDER(ExtensionDefinition.Render),

  /**
   * This is a placeholder for the pseudo requests.
   */
  PSEUDO_REQUEST(ExtensionDefinition.PseudoRequests),
  MIT_SHM(ExtensionDefinition.MITSharedMemory),

  DAMAGE(ExtensionDefinition.Damage),

  XFIXES(ExtensionDefinition.XFixes),
  COMPOSITE(ExtensionDefinition.Composite),
  GP_MIT_SHM(ExtensionDefinition.GPMITSharedMemory),

  XDIRECTACCESS(ExtensionDefinition.XDirectAccess),
  XINPUT(ExtensionDefinition.XInput),
  REFLECTION_WINDOW_MANAGER(ExtensionDefinition.ReflectionWindowManager),
  REFLECTION_INPUT_METHOD(ExtensionDefinition.ReflectionInputMethod),

  SYNC(ExtensionDefinition.Sync),
  BIG_FONT(ExtensionDefinition.BigFont),

  X_KEYBOARD(ExtensionDefinition.XKeyboard),
  GENERIC_EVENT(ExtensionDefinition.XGenericEvent),

  RANDR(ExtensionDefinition.RandR),

  XINERAMA(ExtensionDefinition.Xinerama),

  X_RESOURCE(ExtensionDefinition.XResource),

  /**
   * XC_MISC sits at ordinal 151, so each filler's name matches its ordinal and the enum has 256
   * constants. A new extension must replace a filler to keep both true.
   */
  XC_MISC(ExtensionDefinition.XcMisc),
  
  // Unassigned opcodes, so that the list covers all 256 byte values.
  U152,U153,U154,U155,U156,U157,U158,U159,U160,U161,U162,U163,U164,U165,U166,U167,U168,U169,U170,U171,U172,U173,U174,U175,U176,U177,U178,U179,U180,U181,U182,U183,U184,U185,U186,U187,U188,U189,U190,U191,U192,U193,U194,U195,U196,U197,U198,U199,U200,U201,U202,U203,U204,U205,U206,U207
  ,U208,U209,U210,U211,U212,U213,U214,U215,U216,U217,U218,U219,U220,U221,U222,U223,U224,U225,U226,U227,U228,U229,U230,U231,U232,U233,U234,U235,U236,U237,U238,U239,U240,U241,U242,U243,U244,U245,U246,U247,U248,U249,U250,U251,U252,U253,U254,U255,;

  /**
   * The display name is derived from the constant name, for example CREATE_WINDOW becomes
   * "CreateWindow". Aliases start empty.
   */
  OpCode( ) {
	  this.displayName = camelCase( name( ) );
	  this.aliases = new ArrayList<String>( );
  }

  /**
   * creates an opcode with an explicit display name.
   *
   * @param name
   *          the display name to use instead of the derived one.
   */
  OpCode( String name ){
	  // Used where the derived form is unwanted. For example, camelCase("CREATE_GC") would give
	  // "CreateGc".
	  displayName = name;
	  this.aliases = new ArrayList<String>( );
  }

  OpCode( @NotNull final ExtensionDefinition extDef ){
	  this.displayName = extDef.name;
	  // Arrays.asList returns a fixed-size list backed by the definition's array, so adding
	  // aliases throws.
	  this.aliases = Arrays.asList( extDef.aliases );
  }

  /**
   * convenience method for telling if this opcode enum is a core request or
   * not.
   *
   * @return true if this is a core request.
   */
  public boolean  isCoreOpCode(){
	// Core here means ordinal 127 or below. That includes the CONNECTION_SETUP pseudo request and
	// the U120 to U125 fillers.
	return  isCoreOpCode(ordinal());
  }

  public byte  asByte(){
	// Ordinals above 127 become negative bytes, for example BIG_REQUESTS (128) gives -128. Mask
	// the byte with 0xFF to recover the ordinal.
	return((byte)ordinal());
  }

  private  final String  displayName;

  public String getDisplayName(){
	return displayName;
  }

  private  final  List<String>  aliases;

public  String nameAndNumber(){
	return getDisplayName() + " (" + ordinal() + ")";
}  

public List<String> getAliases(){
	return aliases;
}

	/**
	 * convert a name from ALL_CAPS to CamelCase, dropping the underscores.
	 * 
	 * @param s
	 *            the string to convert from the current ALL CAPS to camelCase.
	 * @return a copy of the passed in string in camelCase.
	 */
  public static  String camelCase( String s ){
	  StringBuilder sb = new StringBuilder( s );
	  boolean capitalize = true;
	  for( int i = 0; i < sb.length( ); i++ ){
		  char c = sb.charAt( i );
		  // Only the first character after the start or after an underscore keeps its case. For
		  // example, NO_OPERATION becomes "NoOperation".
		  if( !capitalize && Character.isUpperCase( c ) ){
			  sb.setCharAt( i, Character.toLowerCase( c ) );
		  }// if
		  if( c == '_' ){
			  capitalize = true;
			  // Step back so that the character shifted into position i is examined next.
			  // Consecutive underscores are all dropped and keep capitalize set.
			  sb.deleteCharAt( i-- ); // notice the back up when we delete the character.
		  }else{
			  capitalize = false;
		  }// if
	  }// for
	  return sb.toString();
  }// camelCase( String )
  
  @Nullable
  public static OpCode getOpCode( int ordinal ){
    // Negative values and values of 256 or more yield null. A signed opcode byte must be masked
    // with 0xFF before being passed in.
    return Enumerations.verifyEnum( OpCode.class, ordinal );
  } // getOpCode

  private static final OpCode[] values = OpCode.values( );

  public static boolean isCoreOpCode( final int ordinal ){
	return( ordinal <= OpCode.NO_OPERATION.ordinal( ) );
  }// isCoreOpCode()

  @Nullable
  public static OpCode getOpCodeForExtension( String name ){
	  // Only non-core constants are searched. The display name is checked before the aliases, and
	  // the first match in declaration order wins.
	  for ( OpCode opCode : values ) {
		  if ( !opCode.isCoreOpCode( ) ) {
			  if ( opCode.getDisplayName( ).equals( name ) ){
				  return opCode;
			  }

			  for ( String alias : opCode.getAliases( ) ) {
				  if ( alias.equals( name ) ) {
					  return opCode;
				  }// if
			  }// for
		  }// if
	  }// for
	  return null;
  }// getOpCodeForExtension( String )

  @Nullable
  public ExtensionDefinition getExtensionDefinition( ){
	  // Matches on display name, so it returns null for constants whose display name equals no
	  // extension's name.
	  for ( ExtensionDefinition extDef : ExtensionDefinition.values( ) ) {
		  if ( extDef.name.equals( displayName ) ) {
			  return extDef;
		  }// if
	  }// for
	  return null;
  }// getExtensionDefinition()
}
