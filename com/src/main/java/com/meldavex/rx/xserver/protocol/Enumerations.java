package com.meldavex.rx.xserver.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic helper functions for working with enumeration constants and as a
 * general class for hosting handy code for handling enumerations. This is a
 * great place to put code for working with enumerations in general.
 *
 */
public class Enumerations {

  private Enumerations( ){
    // no instantiations
  }

  /**
   * Return the constants of the given enumeration as a list indexed by
   * ordinal. The list is cached per enumeration class.
   *
   * @param elementType
   *          The class for the elements we are trying to deal with.
   * @return an ArrayList of enum elements.
   */
  @NotNull
  private static synchronized <T extends Enum<T>> List obtainEnumConstants( @NotNull final Class<T> elementType ){
	  // Built on first use and then reused. Index i of the list holds the constant with ordinal i.
	  List enumConstants = enumConstantMap.get( elementType );

    if (enumConstants == null) {
      // getEnumConstants returns the constants in declaration order, so list position equals
      // ordinal.
      enumConstants = new ArrayList<T>( Arrays.asList( elementType.getEnumConstants( ) ) );
      enumConstantMap.put( elementType, enumConstants );
    }

    return enumConstants;
  }

  /**
   * convert an integer value into an EnumSet of appropriate type.
   *
   * @param elementType
   *          a class for the type of the enumerated elements.
   * @param value
   *          an integer value whose bits represent the elements of the
   *          EnumSet.
   * @return an EnumSet representing the passed in value.
   */
  @NotNull
  public static <T extends Enum<T>> EnumSet<T> toEnumSet( @NotNull final Class<T> elementType, int value ){
    final EnumSet<T> result = EnumSet.<T>noneOf( elementType );
    final List list = obtainEnumConstants( elementType );

    // Bit i selects the constant with ordinal i. For example, value 5 (binary 101) yields ordinals
    // 0 and 2.
    for( int i = 0; i < Integer.SIZE; ++i ){
      boolean isSet = (value & (1 << i)) > 0;
      // Every set bit must name an existing ordinal. A bit at or past the constant count makes
      // list.get throw.
      if (isSet) {
        result.add( elementType.cast( list.get( i) ) );
      }
    }

    return result;
  }

  /**
   * convert an bitset value into an EnumSet of appropriate type.
   *
   * Bit set elements represent the entries in order of the enumeration. Bits
   * beyond the last constant of the enumeration are ignored.
   *
   * @param elementType a class for the type of the enumerated elements.
   * @param value a java.util.BitSet whose bits represent the elements of the
   *        EnumSet.
   * @return an EnumSet representing the passed in value.
   */
  public static <T extends Enum<T>> EnumSet<T> toEnumSet( @NotNull final Class<T> elementType, final BitSet value ){
    final EnumSet<T> result = EnumSet.noneOf( elementType );
    final List list = obtainEnumConstants( elementType );

    // nextSetBit returns -1 when no bits remain. The size test stops at the first bit past the
    // last constant, so such bits are ignored rather than thrown on.
    for( int i = value.nextSetBit( 0 ); i >= 0 && i < list.size( ); i = value.nextSetBit( i + 1 ) ){
      result.add( elementType.cast( list.get( i ) ) );
    }
    return result;
  }

  /**
   * Convert a raw value into an enum constant.
   *
   * @param enumType
   *          The type of enum value we are checking.
   * @param rawValue
   *          The ordinal we use to look up the enum constant.
   * @return An enum constant from the enum or null if the value does not exist
   *         in the enum.
   */
  @Nullable
  public synchronized static <T extends Enum<T>> T verifyEnum( @NotNull final Class<T> enumType, int rawValue ){
	// Negative and out of range values yield null.
	List list = obtainEnumConstants( enumType );
    return ( 0 <= rawValue && rawValue < list.size( ) )? enumType.cast( list.get( rawValue ) ): null;
  }

  /**
   * return the mask that results from taking the given Elements and performing
   * an OR operation on 1 shifted by the appropriate amount for the given
   * element. For example, Event.KeyPress returns 1, Event.KeyRelease = 2,
   * Event.ButtonPress = 4 etc.
   *
   * @param elements
   *          the enum constants to mask. This must not be null, but may indeed
   *          be empty to indicate that no flags have been requested.
   * @return an integer mask based on the passed in elements.
   */
  @SafeVarargs
public static <T extends Enum<T>> int  mask(  T... elements  ){
    // we use an enum set here because that way we get type and null checking for free. Otherwise we would have to do that ourselves.
    return elements.length == 0  ?0  : mask(EnumSet.<T>of( elements[ 0 ],  elements ));
    }

  /**
   * Replacement for shared code in the other mask() methods.
   *
   * @return the mask to return.
   */
public static <T extends Enum<T>> int  mask(  Set<T> elms  ){
    int result = 0;
    for ( T elm : elms ) {
      // This check runs only when assertions are enabled. Java masks an int shift count to five
      // bits, so ordinal 33 would silently set bit 1.
      assert ( elm.ordinal( ) < Integer.SIZE );
      // Each constant contributes 1 << ordinal. For example, {KeyPress, ButtonPress} gives 1 | 4 =
      // 5. Duplicates cannot occur because the input is a Set.
      result |= ( 1 << elm.ordinal( ) );
      }
    return result;
    }

  /**
   * fetch a copy of the passed in collection or create a new empty one if
   * null or empty. The returned EnumSet will always be newly created so that
   * the caller is free to modify it.
   *
   * @param collection
   *          a collection of enum elements. This may be null, in which case an
   *          empty EnumSet will be returned.
   * @param elementType
   *          the type of the elements contained in the returned EnumSet and
   *          for which empty EnumSet will be returned.
   * @return a new EnumSet from the passed in collection or an empty EnumSet if
   *         null is passed in.
   */
  public static <T extends Enum<T>> EnumSet<T> copyOf( @Nullable final Collection<T> collection, Class<T> elementType ){
	// copy the enums into a new enum set so that the client can have their own entry that they are free to modify.
	return (collection == null || collection.isEmpty( ))? EnumSet.noneOf( elementType ): EnumSet.copyOf( collection );
  }

  /**
   * check to see if two sets have any members in common.
   *
   * @return true if and only if the first set contains any element in the
   *         second set. The two sets will generally be of some sort of enum,
   *         but this is not enforced by the type system.
   */
  public static boolean containsAny( @NotNull final Set set1, @NotNull final Collection<?> set2 ){
    // An empty second collection always yields false.
    for( Object o : set2 ){
      if (set1.contains( o )) {
        return true;
      }
    }

    return false;
  }

  /**
   * Per-class lists indexed by ordinal, filled lazily by obtainEnumConstants. Keys are held
   * weakly.
   */
  @NotNull
protected static final Map<Class<? extends Enum>, List> enumConstantMap = new WeakHashMap<Class<? extends Enum>, List>( );
}
