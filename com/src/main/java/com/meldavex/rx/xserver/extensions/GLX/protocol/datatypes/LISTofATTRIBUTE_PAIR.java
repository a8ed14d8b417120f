/*
 * Holds a flat attribute list from a request as alternating name and value entries, and offers
 * static checks for such lists when a context is created with attributes. validate() walks the
 * pairs, rejects unknown values for the names it recognises, and records version, flags, reset
 * strategy and profile. It then checks those recorded values against each other. Both public entry
 * points delegate to it and differ only in whether the indirect-rendering version limit applies.
 * getFilteredData builds a copy of a list without chosen names.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * LISTofATTRIBUTE_PAIR is a protocol datatype which is defined in XGLProto specification.
 */
public class LISTofATTRIBUTE_PAIR extends BaseDataForRequest
{
    /**
     * Alternating name, value entries; getData returns this same array reference.
     */
    private final int[] data;

    public LISTofATTRIBUTE_PAIR(Request req, @NotNull RawLISTofATTRIBUTE_PAIR r)
    {
        super(req);
        data = r.data;

        request.getClient();
    }

    /**
     * Rejects negative parts and caps the minor version for majors 0 to 3: 0.0 only, 1.0 to 1.5,
     * 2.0 to 2.1, 3.0 to 3.3. Any major above 3 passes with any minor, so (3,4) fails but (4,6)
     * passes.
     */
    private static boolean validate_GL_version(int major, int minor)
    {
        if(major < 0 || minor < 0) // Assure signed interpretation of number.
            return false;
        switch(major)
        {
            case 0:
                if(minor != 0)
                    return false;
                break;
            case 1:
                if(minor > 5)
                    return false;
                break;
            case 2:
                if(minor > 1)
                    return false;
                break;
            case 3:
                if(minor > 3)
                    return false;
                break;
        }

        return true;
    }

    /**
     * Validates attribute pairs according to the interface of glXCreateContextAttribsARB function.
     * @param attribs Set to test.
     * @throws ErrorException if an attribute value or combination is invalid
     */
    public static void validateIndirectMode(final int [] attribs,
                                            @Nullable String glxExtensions, final int xid) throws ErrorException
    {
        // Passes false, so the indirect-rendering version limit is skipped here.
        validate(attribs, false, glxExtensions, xid);
    }

    public static void validateDirectMode(final int [] attribs, boolean isContextDirect,
                                          @Nullable String glxExtensions, final int xid) throws ErrorException
    {
        // The indirect-rendering version limit applies only when the context is not direct.
        validate(attribs, !isContextDirect, glxExtensions, xid);
    }

    private static void validate(int[] attribs, boolean validateContextVersionOkForIndirectRendering,
                          @Nullable String glxExtensions, int xid) throws ErrorException
    {
        // With no version attributes the version stays 0.0, which passes validate_GL_version. The
        // reset and profile defaults are values the later combination checks accept.
        int major = 0;
        int minor = 0;
        int flags = 0;
        int reset = 33377; // GLX_NO_RESET_NOTIFICATION_ARB
        int profile = 1; // GLX_CONTEXT_CORE_PROFILE_BIT_ARB

        // attribs must have even length; with odd length, reading the last name's value runs past
        // the array end. When a name repeats, each value is checked and the last one recorded
        // wins.
        for(int i = 0 ; i < attribs.length ; i += 2)
        {
            int val = attribs[i + 1];
            switch(attribs[i])
            {
                case 32: // GLX_CONFIG_CAVEAT
                    if(val != 32769 && val != 32781 && val != 32768)
                        throw new ErrorException("Unknown GLX visual caveat", ErrorCode.BadValue, xid);
                    break;
                case 34: // GLX_X_VISUAL_TYPE
                    if(val != 32770 && val != 32772 && val != 32768)
                        throw new ErrorException("Unknown GLX visual type", ErrorCode.BadValue, xid);
                    break;
                case 8337: // GLX_CONTEXT_MAJOR_VERSION_ARB
                    major = val;
                    break;
                case 8338: // GLX_CONTEXT_MINOR_VERSION_ARB
                    minor = val;
                    break;
                case 8340: // GLX_CONTEXT_FLAGS_ARB
                    // Rejects flags with any bit set outside the valid-flags mask; a value of 0
                    // passes here.
                    if((val & ~ALL_VALID_FLAGS) != 0)
                    {
                        throw new ErrorException("Unknown GLX context flags", ErrorCode.BadValue, xid);
                    }
                    flags = val;
                    break;
                case 32784: // GLX_DRAWABLE_TYPE
                    boolean found = false;
                    // The value is accepted only if it equals the ordinal of some GLXDrawableType
                    // constant, so it is compared with enum positions rather than bit values.
                    for(GLXDrawableType aType :  GLXDrawableType.values())
                    {
                        if(val == aType.ordinal())
                        {
                            found = true;
                            break;
                        }
                    }
                    if(found)
                        break;
                    throw new ErrorException("Unknown GLX drawable type", ErrorCode.BadValue, xid);
                case 32785: // GLX_RENDER_TYPE
                    if(!(val == 32788 || val == 32789 || val == 8377))
                        throw new ErrorException("Unknown GLX render type", ErrorCode.BadValue, xid);
                    break;
                case 33366: // GLX_CONTEXT_RESET_NOTIFICATION_STRATEGY_ARB
                    if(val != 33362 && val != 33377)
                        throw new ErrorException("Unknown GLX context reset notification strategy",
                                                 ErrorCode.BadValue, xid);
                    reset = val;
                    break;
                case 37158: // GLX_CONTEXT_PROFILE_MASK_ARB
                    // Requires the extension string to list the profile extension and at least one
                    // of the low three bits to be set. For example, 8 is rejected here, while 5
                    // passes here but is rejected by the profile switch below.
                    if(glxExtensions == null || !glxExtensions.contains("GLX_ARB_create_context_profile")
                       || (val & 7) == 0)
                        throw new ErrorException("Unknown GLX context compatibility profile",
                                                 ErrorCode.BadValue, xid);
                    profile = val;
                    break;
                // Unrecognised names are ignored and their values are left unchecked.
                default:
                    break;
            }
        }

        // When enabled, any major above 1 or minor above 4 fails on its own, so 1.5 and even 0.5
        // are rejected, as is profile 4.
        if(validateContextVersionOkForIndirectRendering &&
           (major > 1 || minor > 4 || profile == 4))
        {
            throw new ErrorException("FBConfig is illegal", ErrorCode.GLXBadFBConfig, xid);
        }

        if(reset != 33377 && reset != 33362)
        {
            throw new ErrorException("Invalid reset stategy", ErrorCode.BadMatch);
        }

        // Forward-compatible contexts need at least version 3.
        if(major < 3 && (flags & 2) != 0)
        {
            throw new ErrorException("Invalid context compatibility flag", ErrorCode.BadMatch);
        }

        // The checks run in a fixed order, so the first one that fails decides which error code
        // the client sees.
        if(!validate_GL_version(major, minor))
        {
            throw new ErrorException("Invalid context version", ErrorCode.BadMatch);
        }

        if((flags & ~ALL_VALID_FLAGS) != 0)
        {
            throw new ErrorException("Incompatible context flag specified", ErrorCode.BadValue, xid);
        }

        // The profile must be exactly 1, 2, 3 or 4; a combined mask such as 6 falls to the default
        // case. Profile 4 needs version 2.0 exactly, so profile 4 with no version attributes (0.0)
        // is rejected.
        switch(profile)
        {
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                if(major != 2 || minor != 0)
                    throw new ErrorException("Invalid major or minor context version",
                                             ErrorCode.GLXBadProfileARB, xid);
                break;
            default:
                throw new ErrorException("Incompatible profile specified", ErrorCode.GLXBadProfileARB, xid);
        }
    }

    public int[] getData()
    {
        return data;
    }

    /**
     * Returns a copy of data array, ignoring any attributes with names listed in ignore list
     */
    static int[] getFilteredData(int[] data, int[] ignoreAttributeNames)
    {
        int matchingAttributesCount = 0;
        for (int i = 0; i < data.length; i += 2)
        {
            int attributeName = data[i];
            if (isNameInIgnoreList(attributeName, ignoreAttributeNames))
                matchingAttributesCount++;
        }
        int[] result = new int[data.length - matchingAttributesCount * 2];
        int resultIndex = 0;
        for (int i = 0; i < data.length; i += 2)
        {
            int attributeName = data[i];
            if (!isNameInIgnoreList(attributeName, ignoreAttributeNames))
            {
                result[resultIndex++] = attributeName;
                result[resultIndex++] = data[i+1];
            }
        }
        return result;
    }

    /**
     * A linear scan of the list; an empty list matches nothing.
     */
    private static boolean isNameInIgnoreList(int attributeName, int[] ignoreAttributeNames)
    {
        for (int ignoreAttributeName : ignoreAttributeNames)
        {
            if (attributeName == ignoreAttributeName)
                return true;
        }
        return false;
    }

    /**
     * The low three bits. A flags value of 9 fails because 9 & ~7 is 8.
     */
    private static final int ALL_VALID_FLAGS = 7;
}
