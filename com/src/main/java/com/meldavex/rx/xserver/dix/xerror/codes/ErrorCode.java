/*
 * Defines the error kinds a request can fail with, one constant per code, and whether each carries
 * a bad value. ErrorException sends a constant's ordinal() as the error code, so a constant's
 * place in the list is its number on the wire. Each constant also holds an ErrorIsBadValued rule,
 * which ErrorException checks in its constructors and uses to choose between the packet forms with
 * and without a bad ID. Constants tied to an extension get a display name that includes the
 * extension name.
 */
package com.meldavex.rx.xserver.dix.xerror.codes;

import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.Enumerations;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public enum ErrorCode {
   /**
    * Ordinals start here at 0, so Success is 0 and BadImplementation is 17. Inserting, removing or
    * reordering any constant shifts the code of every constant after it.
    */
   Success( ErrorIsBadValued.Never ),
   BadRequest( ErrorIsBadValued.Never ),
   BadValue( ErrorIsBadValued.Always ),
   BadWindow( ErrorIsBadValued.Always ),
   BadPixmap( ErrorIsBadValued.Always ),
   BadAtom( ErrorIsBadValued.Always ),
   BadCursor( ErrorIsBadValued.Always ),
   BadFont( ErrorIsBadValued.Always ),
   BadMatch( ErrorIsBadValued.Never ),
   BadDrawable( ErrorIsBadValued.Always ),
   /**
    * BadAccess is the only constant marked Permitted. Both ErrorException constructors accept it;
    * the constructor without an ID stores 0. Because its rule is not Never, it is always sent in
    * the form that carries a bad ID.
    */
   BadAccess( ErrorIsBadValued.Permitted ),
   BadAlloc( ErrorIsBadValued.Never ),
   BadColormap( ErrorIsBadValued.Always ),
   BadGC( ErrorIsBadValued.Always ),
   BadIDChoice( ErrorIsBadValued.Always ),
   BadName( ErrorIsBadValued.Never ),
   BadLength( ErrorIsBadValued.Never ),
   BadImplementation( ErrorIsBadValued.Never ),
   /**
    * RESERVED18 through RESERVED127 fill ordinals 18 to 127. RESERVED127 sits 127 places after
    * Success, so the first extension constant lands on 128.
    */
   RESERVED18( ErrorIsBadValued.Never ),
   RESERVED19( ErrorIsBadValued.Never ),
   RESERVED20( ErrorIsBadValued.Never ),
   RESERVED21( ErrorIsBadValued.Never ),
   RESERVED22( ErrorIsBadValued.Never ),
   RESERVED23( ErrorIsBadValued.Never ),
   RESERVED24( ErrorIsBadValued.Never ),
   RESERVED25( ErrorIsBadValued.Never ),
   RESERVED26( ErrorIsBadValued.Never ),
   RESERVED27( ErrorIsBadValued.Never ),
   RESERVED28( ErrorIsBadValued.Never ),
   RESERVED29( ErrorIsBadValued.Never ),
   RESERVED30( ErrorIsBadValued.Never ),
   RESERVED31( ErrorIsBadValued.Never ),
   RESERVED32( ErrorIsBadValued.Never ),
   RESERVED33( ErrorIsBadValued.Never ),
   RESERVED34( ErrorIsBadValued.Never ),
   RESERVED35( ErrorIsBadValued.Never ),
   RESERVED36( ErrorIsBadValued.Never ),
   RESERVED37( ErrorIsBadValued.Never ),
   RESERVED38( ErrorIsBadValued.Never ),
   RESERVED39( ErrorIsBadValued.Never ),
   RESERVED40( ErrorIsBadValued.Never ),
   RESERVED41( ErrorIsBadValued.Never ),
   RESERVED42( ErrorIsBadValued.Never ),
   RESERVED43( ErrorIsBadValued.Never ),
   RESERVED44( ErrorIsBadValued.Never ),
   RESERVED45( ErrorIsBadValued.Never ),
   RESERVED46( ErrorIsBadValued.Never ),
   RESERVED47( ErrorIsBadValued.Never ),
   RESERVED48( ErrorIsBadValued.Never ),
   RESERVED49( ErrorIsBadValued.Never ),
   RESERVED50( ErrorIsBadValued.Never ),
   RESERVED51( ErrorIsBadValued.Never ),
   RESERVED52( ErrorIsBadValued.Never ),
   RESERVED53( ErrorIsBadValued.Never ),
   RESERVED54( ErrorIsBadValued.Never ),
   RESERVED55( ErrorIsBadValued.Never ),
   RESERVED56( ErrorIsBadValued.Never ),
   RESERVED57( ErrorIsBadValued.Never ),
   RESERVED58( ErrorIsBadValued.Never ),
   RESERVED59( ErrorIsBadValued.Never ),
   RESERVED60( ErrorIsBadValued.Never ),
   RESERVED61( ErrorIsBadValued.Never ),
   RESERVED62( ErrorIsBadValued.Never ),
   RESERVED63( ErrorIsBadValued.Never ),
   RESERVED64( ErrorIsBadValued.Never ),
   RESERVED65( ErrorIsBadValued.Never ),
   RESERVED66( ErrorIsBadValued.Never ),
   RESERVED67( ErrorIsBadValued.Never ),
   RESERVED68( ErrorIsBadValued.Never ),
   RESERVED69( ErrorIsBadValued.Never ),
   RESERVED70( ErrorIsBadValued.Never ),
   RESERVED71( ErrorIsBadValued.Never ),
   RESERVED72( ErrorIsBadValued.Never ),
   RESERVED73( ErrorIsBadValued.Never ),
   RESERVED74( ErrorIsBadValued.Never ),
   RESERVED75( ErrorIsBadValued.Never ),
   RESERVED76( ErrorIsBadValued.Never ),
   RESERVED77( ErrorIsBadValued.Never ),
   RESERVED78( ErrorIsBadValued.Never ),
   RESERVED79( ErrorIsBadValued.Never ),
   RESERVED80( ErrorIsBadValued.Never ),
   RESERVED81( ErrorIsBadValued.Never ),
   RESERVED82( ErrorIsBadValued.Never ),
   RESERVED83( ErrorIsBadValued.Never ),
   RESERVED84( ErrorIsBadValued.Never ),
   RESERVED85( ErrorIsBadValued.Never ),
   RESERVED86( ErrorIsBadValued.Never ),
   RESERVED87( ErrorIsBadValued.Never ),
   RESERVED88( ErrorIsBadValued.Never ),
   RESERVED89( ErrorIsBadValued.Never ),
   RESERVED90( ErrorIsBadValued.Never ),
   RESERVED91( ErrorIsBadValued.Never ),
   RESERVED92( ErrorIsBadValued.Never ),
   RESERVED93( ErrorIsBadValued.Never ),
   RESERVED94( ErrorIsBadValued.Never ),
   RESERVED95( ErrorIsBadValued.Never ),
   RESERVED96( ErrorIsBadValued.Never ),
   RESERVED97( ErrorIsBadValued.Never ),
   RESERVED98( ErrorIsBadValued.Never ),
   RESERVED99( ErrorIsBadValued.Never ),
   RESERVED100( ErrorIsBadValued.Never ),
   RESERVED101( ErrorIsBadValued.Never ),
   RESERVED102( ErrorIsBadValued.Never ),
   RESERVED103( ErrorIsBadValued.Never ),
   RESERVED104( ErrorIsBadValued.Never ),
   RESERVED105( ErrorIsBadValued.Never ),
   RESERVED106( ErrorIsBadValued.Never ),
   RESERVED107( ErrorIsBadValued.Never ),
   RESERVED108( ErrorIsBadValued.Never ),
   RESERVED109( ErrorIsBadValued.Never ),
   RESERVED110( ErrorIsBadValued.Never ),
   RESERVED111( ErrorIsBadValued.Never ),
   RESERVED112( ErrorIsBadValued.Never ),
   RESERVED113( ErrorIsBadValued.Never ),
   RESERVED114( ErrorIsBadValued.Never ),
   RESERVED115( ErrorIsBadValued.Never ),
   RESERVED116( ErrorIsBadValued.Never ),
   RESERVED117( ErrorIsBadValued.Never ),
   RESERVED118( ErrorIsBadValued.Never ),
   RESERVED119( ErrorIsBadValued.Never ),
   RESERVED120( ErrorIsBadValued.Never ),
   RESERVED121( ErrorIsBadValued.Never ),
   RESERVED122( ErrorIsBadValued.Never ),
   RESERVED123( ErrorIsBadValued.Never ),
   RESERVED124( ErrorIsBadValued.Never ),
   RESERVED125( ErrorIsBadValued.Never ),
   RESERVED126( ErrorIsBadValued.Never ),
   RESERVED127( ErrorIsBadValued.Never ),
   /**
    * Each constant from here on names its extension. Their ordinals continue from 128 in
    * declaration order, so GLXBadContext is 128 and GLXBadContextState is 129.
    */
   GLXBadContext( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXBadContextState( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXBadDrawable( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXBadPixmap( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXBadContextTag( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXBadCurrentWindow( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXBadRenderRequest( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXBadLargeRequest( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXUnsupportedPrivateRequest( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXBadFBConfig( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXBadPbuffer( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   /**
    * GLXBadCurrentDrawable is the only extension constant marked Never. ErrorException builds the
    * packet without a bad ID for it, and its constructor that takes a bad ID throws for it.
    */
   GLXBadCurrentDrawable( ErrorIsBadValued.Never, ExtensionDefinition.GLX ),
   GLXBadWindow( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   GLXBadProfileARB( ErrorIsBadValued.Always, ExtensionDefinition.GLX ),
   RenderPictFormat( ErrorIsBadValued.Always, ExtensionDefinition.Render ),
   RenderPicture( ErrorIsBadValued.Always, ExtensionDefinition.Render ),
   RenderPictOp( ErrorIsBadValued.Always, ExtensionDefinition.Render ),
   RenderGlyphSet( ErrorIsBadValued.Always, ExtensionDefinition.Render ),
   RenderGlyph( ErrorIsBadValued.Always, ExtensionDefinition.Render ),
   BadShmSegCode( ErrorIsBadValued.Always, ExtensionDefinition.MITSharedMemory ),
   BadDamage( ErrorIsBadValued.Always, ExtensionDefinition.Damage ),
   BadRegion( ErrorIsBadValued.Always, ExtensionDefinition.XFixes ),
   BadBarrier( ErrorIsBadValued.Always, ExtensionDefinition.XFixes ),
   XI_BadDevice( ErrorIsBadValued.Always, ExtensionDefinition.XInput ),
   XI_BadEvent( ErrorIsBadValued.Always, ExtensionDefinition.XInput ),
   XI_BadMode( ErrorIsBadValued.Always, ExtensionDefinition.XInput ),
   XI_DeviceBusy( ErrorIsBadValued.Always, ExtensionDefinition.XInput ),
   XI_BadClass( ErrorIsBadValued.Always, ExtensionDefinition.XInput ),
   BadCounter( ErrorIsBadValued.Always, ExtensionDefinition.Sync ),
   BadAlarm( ErrorIsBadValued.Always, ExtensionDefinition.Sync ),
   BadFence( ErrorIsBadValued.Always, ExtensionDefinition.Sync ),
   BadKeyboard ( ErrorIsBadValued.Always, ExtensionDefinition.XKeyboard ),
   BadOutput ( ErrorIsBadValued.Always, ExtensionDefinition.RandR ),
   BadCrtc ( ErrorIsBadValued.Always, ExtensionDefinition.RandR ),
   BadMode( ErrorIsBadValued.Always, ExtensionDefinition.RandR );

   /**
    * Despite the name, this field holds a three-way rule (Never, Permitted or Always), not a
    * yes/no flag. The three is... methods below each test one of the three values.
    */
   private final ErrorIsBadValued badValueRequired;
   /**
    * Built once in the constructor and returned unchanged by toString.
    */
   private final String displayName;

   /**
    * Codes without an extension pass null, so their display name is just the constant name.
    */
   ErrorCode( ErrorIsBadValued badValueRequired ) {
      this( badValueRequired, null );
   }

   ErrorCode( ErrorIsBadValued badValueRequired, @Nullable ExtensionDefinition extensionDef ) {
      this.badValueRequired = badValueRequired;
      // super.toString() is Enum's version, which returns the constant name. This class overrides
      // toString to return displayName, and displayName is still unset at this point. For BadMode
      // the result is the RandR definition's name followed by " (BadMode)".
      if ( extensionDef == null ) { displayName = super.toString(); }
      else { displayName = new StringBuilder( extensionDef.name ).append( " (" ).append( super.toString() ).append( ')' ).toString(); }
   }

   /**
    * True only for Always. ErrorException's constructor without a bad ID throws
    * IllegalArgumentException when this holds.
    */
   public boolean isBadValueRequired() {
      return badValueRequired == ErrorIsBadValued.Always;
   }

   /**
    * True only for Permitted. For any constant, exactly one of the three is... methods returns
    * true.
    */
   public boolean isBadValueOptional() {
      return badValueRequired == ErrorIsBadValued.Permitted;
   }

   /**
    * True only for Never. ErrorException's constructor with a bad ID throws for these codes, and
    * both of its packet builders pick the variant without a bad ID for them.
    */
   public boolean isBadValueIllegal() {
      return badValueRequired == ErrorIsBadValued.Never;
   }

   /**
    * ErrorException's constructor messages embed this name, so extension errors show their
    * extension.
    */
   @Override
   public String toString() {  return displayName;   }

   @Nullable
   public static ErrorCode getErrorCode( int value ) {
      // Delegates the lookup to Enumerations.verifyEnum. The result is marked @Nullable, so
      // callers must handle a null for an int that matches no constant.
      return Enumerations.verifyEnum( ErrorCode.class, value );
   }
}
