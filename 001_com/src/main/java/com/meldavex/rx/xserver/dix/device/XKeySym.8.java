package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.io.Serializable;

/**
 * Each constant pairs an X keysym code, its keysym name and a KeySymCategory, plus an optional
 * Unicode char. The char argument is a single Java char, so only characters in the Basic
 * Multilingual Plane can be given this way.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class XKeySym implements Serializable {
    /**
     * This constant must stay above XK_Hebrew_switch. Static fields initialise in textual order,
     * and naming it by its simple name in an earlier initializer is an illegal forward reference
     * that will not compile. It is the only constant here built with a VirtualKeyAndLocation
     * instead of a character, binding it to VK_MODECHANGE at the standard key location.
     */
    public static final XKeySym XK_Mode_switch = new XKeySym(
            0xFF7E, "Mode_switch", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_MODECHANGE, KeyLocation.KEY_LOCATION_STANDARD)
    );

    // publishing

    public static final XKeySym XK_ellipsis = new XKeySym(0x0aae, "ellipsis", KeySymCategory.Publishing, '\u2026'); // ellipsis (three dot leader)
    public static final XKeySym XK_doubbaselinedot = new XKeySym(0x0aaf, "doubbaselinedot", KeySymCategory.Publishing, '\u2025'); // double baseline dot (two dot leader)
    public static final XKeySym XK_onethird = new XKeySym(0x0ab0, "onethird", KeySymCategory.Publishing, '\u2153'); // 1/3
    public static final XKeySym XK_twothirds = new XKeySym(0x0ab1, "twothirds", KeySymCategory.Publishing, '\u2154'); // 2/3
    public static final XKeySym XK_onefifth = new XKeySym(0x0ab2, "onefifth", KeySymCategory.Publishing, '\u2155'); // 1/5
    public static final XKeySym XK_twofifths = new XKeySym(0x0ab3, "twofifths", KeySymCategory.Publishing, '\u2156'); // 2/5
    public static final XKeySym XK_threefifths = new XKeySym(0x0ab4, "threefifths", KeySymCategory.Publishing, '\u2157'); // 3/5
    public static final XKeySym XK_fourfifths = new XKeySym(0x0ab5, "fourfifths", KeySymCategory.Publishing, '\u2158'); // 4/5
    public static final XKeySym XK_onesixth = new XKeySym(0x0ab6, "onesixth", KeySymCategory.Publishing, '\u2159'); // 1/6
    public static final XKeySym XK_fivesixths = new XKeySym(0x0ab7, "fivesixths", KeySymCategory.Publishing, '\u215a'); // 5/6
    public static final XKeySym XK_careof = new XKeySym(0x0ab8, "careof", KeySymCategory.Publishing, '\u2105'); // care of
    /**
     * The codes are not contiguous: 0x0ab9 and 0x0aba are skipped between careof and figdash. Code
     * that walks a numeric range must expect holes rather than an entry for every value.
     */
    public static final XKeySym XK_figdash = new XKeySym(0x0abb, "figdash", KeySymCategory.Publishing, '\u2012'); // figure dash
    /**
     * From here, several Publishing keysyms are built with the three-argument constructor, so they
     * carry no Unicode character. Only entries given a char literal have a character to report.
     */
    public static final XKeySym XK_leftanglebracket = new XKeySym(0x0abc, "leftanglebracket", KeySymCategory.Publishing); // left angle bracket (decorative)
    public static final XKeySym XK_decimalpoint = new XKeySym(0x0abd, "decimalpoint", KeySymCategory.Publishing); // decimal point (decorative)
    public static final XKeySym XK_rightanglebracket = new XKeySym(0x0abe, "rightanglebracket", KeySymCategory.Publishing); // right angle
    public static final XKeySym XK_marker = new XKeySym(0x0abf, "marker", KeySymCategory.Publishing);
    /**
     * The code jumps from 0x0abf to 0x0ac3 here, and the four eighths fractions then run 0x0ac3 to
     * 0x0ac6 with characters U+215B to U+215E.
     */
    public static final XKeySym XK_oneeighth = new XKeySym(0x0ac3, "oneeighth", KeySymCategory.Publishing, '\u215b'); // 1/8

    public static final XKeySym XK_threeeighths = new XKeySym(0x0ac4, "threeeighths", KeySymCategory.Publishing, '\u215c'); // 3/8

    public static final XKeySym XK_fiveeighths = new XKeySym(0x0ac5, "fiveeighths", KeySymCategory.Publishing, '\u215d'); // 5/8

    public static final XKeySym XK_seveneighths = new XKeySym(0x0ac6, "seveneighths", KeySymCategory.Publishing, '\u215e'); // 7/8

    /**
     * 0x0ac7 and 0x0ac8 are skipped before trademark.
     */
    public static final XKeySym XK_trademark = new XKeySym(0x0ac9, "trademark", KeySymCategory.Publishing, '\u2122'); // trademark

    public static final XKeySym XK_signaturemark = new XKeySym(0x0aca, "signaturemark", KeySymCategory.Publishing); // signature mark

    public static final XKeySym XK_trademarkincircle = new XKeySym(0x0acb, "trademarkincircle", KeySymCategory.Publishing); // trademark in circle sign
    public static final XKeySym XK_leftopentriangle = new XKeySym(0x0acc, "leftopentriangle", KeySymCategory.Publishing); // left triangle (pointing left, open)
    public static final XKeySym XK_rightopentriangle = new XKeySym(0x0acd, "rightopentriangle", KeySymCategory.Publishing); // right triangle

    public static final XKeySym XK_emopencircle = new XKeySym(0x0ace, "emopencircle", KeySymCategory.Publishing); // em open circle

    public static final XKeySym XK_emopenrectangle = new XKeySym(0x0acf, "emopenrectangle", KeySymCategory.Publishing); // em open rectangle
    public static final XKeySym XK_leftsinglequotemark = new XKeySym(0x0ad0, "leftsinglequotemark", KeySymCategory.Publishing, '\u2018'); // left single quote mark
    public static final XKeySym XK_rightsinglequotemark = new XKeySym(0x0ad1, "rightsinglequotemark", KeySymCategory.Publishing, '\u2019'); // right single quote mark
    public static final XKeySym XK_leftdoublequotemark = new XKeySym(0x0ad2, "leftdoublequotemark", KeySymCategory.Publishing, '\u201c'); // left double qoute mark

    public static final XKeySym XK_rightdoublequotemark = new XKeySym(0x0ad3, "rightdoublequotemark", KeySymCategory.Publishing, '\u201d'); // right double qoute mark

    public static final XKeySym XK_prescription = new XKeySym(0x0ad4, "prescription", KeySymCategory.Publishing, '\u211e'); // prescription
    /**
     * 0x0ad5 is skipped between prescription and minutes.
     */
    public static final XKeySym XK_minutes = new XKeySym(0x0ad6, "minutes", KeySymCategory.Publishing, '\u2032'); // minutes
    public static final XKeySym XK_seconds = new XKeySym(0x0ad7, "seconds", KeySymCategory.Publishing, '\u2033'); // seconds

    /**
     * 0x0ad8 is skipped between seconds and latincross.
     */
    public static final XKeySym XK_latincross = new XKeySym(0x0ad9, "latincross", KeySymCategory.Publishing, '\u271d'); // latin cross

    public static final XKeySym XK_hexagram = new XKeySym(0x0ada, "hexagram", KeySymCategory.Publishing); // hexagram
    public static final XKeySym XK_filledrectbullet = new XKeySym(0x0adb, "filledrectbullet", KeySymCategory.Publishing); // filled rectangular bullet

    public static final XKeySym XK_filledlefttribullet = new XKeySym(0x0adc, "filledlefttribullet", KeySymCategory.Publishing); // filled left triangular bullet

    public static final XKeySym XK_filledrighttribullet = new XKeySym(0x0add, "filledrighttribullet", KeySymCategory.Publishing); // filled right triangular bullet
    public static final XKeySym XK_emfilledcircle = new XKeySym(0x0ade, "emfilledcircle", KeySymCategory.Publishing); // filled circle

    public static final XKeySym XK_emfilledrect = new XKeySym(0x0adf, "emfilledrect", KeySymCategory.Publishing); // em filled rectangle
    public static final XKeySym XK_enopencircbullet = new XKeySym(0x0ae0, "enopencircbullet", KeySymCategory.Publishing); // en open circle bullet
    public static final XKeySym XK_enopensquarebullet = new XKeySym(0x0ae1, "enopensquarebullet", KeySymCategory.Publishing); // en open square bullet
    public static final XKeySym XK_openrectbullet = new XKeySym(0x0ae2, "openrectbullet", KeySymCategory.Publishing); // open rectangular bullet
    public static final XKeySym XK_opentribulletup = new XKeySym(0x0ae3, "opentribulletup", KeySymCategory.Publishing); // open triangular bullet up

    public static final XKeySym XK_opentribulletdown = new XKeySym(0x0ae4, "opentribulletdown", KeySymCategory.Publishing); // open triangular bullet down

    public static final XKeySym XK_openstar = new XKeySym(0x0ae5, "openstar", KeySymCategory.Publishing); // open star

    public static final XKeySym XK_enfilledcircbullet = new XKeySym(0x0ae6, "enfilledcircbullet", KeySymCategory.Publishing); // en filled circle bullet

    public static final XKeySym XK_enfilledsqbullet = new XKeySym(0x0ae7, "enfilledsqbullet", KeySymCategory.Publishing); // en filled square bullet

    public static final XKeySym XK_filledtribulletup = new XKeySym(0x0ae8, "filledtribulletup", KeySymCategory.Publishing); // filled triangular bullet up

    public static final XKeySym XK_filledtribulletdown = new XKeySym(0x0ae9, "filledtribulletdown", KeySymCategory.Publishing); // filled triangular bullet down

    public static final XKeySym XK_leftpointer = new XKeySym(0x0aea, "leftpointer", KeySymCategory.Publishing); // left pointer
    public static final XKeySym XK_rightpointer = new XKeySym(0x0aeb, "rightpointer", KeySymCategory.Publishing); // right pointer

    public static final XKeySym XK_club = new XKeySym(0x0aec, "club", KeySymCategory.Publishing, '\u2663'); // club

    public static final XKeySym XK_diamond = new XKeySym(0x0aed, "diamond", KeySymCategory.Publishing, '\u2666'); // diamond

    public static final XKeySym XK_heart = new XKeySym(0x0aee, "heart", KeySymCategory.Publishing, '\u2665'); // heart

    /**
     * 0x0aef is skipped between heart and maltesecross.
     */
    public static final XKeySym XK_maltesecross = new XKeySym(0x0af0, "maltesecross", KeySymCategory.Publishing, '\u2720'); // maltese cross

    public static final XKeySym XK_dagger = new XKeySym(0x0af1, "dagger", KeySymCategory.Publishing, '\u2020'); // dagger

    public static final XKeySym XK_doubledagger = new XKeySym(0x0af2, "doubledagger", KeySymCategory.Publishing, '\u2021'); // double dagger

    public static final XKeySym XK_checkmark = new XKeySym(0x0af3, "checkmark", KeySymCategory.Publishing, '\u2713'); // check mark

    public static final XKeySym XK_ballotcross = new XKeySym(0x0af4, "ballotcross", KeySymCategory.Publishing, '\u2717'); // ballot cross

    public static final XKeySym XK_musicalsharp = new XKeySym(0x0af5, "musicalsharp", KeySymCategory.Publishing, '\u266f'); // musical sharp

    public static final XKeySym XK_musicalflat = new XKeySym(0x0af6, "musicalflat", KeySymCategory.Publishing, '\u266d'); // musical flat

    public static final XKeySym XK_malesymbol = new XKeySym(0x0af7, "malesymbol", KeySymCategory.Publishing, '\u2642'); // male symbol

    public static final XKeySym XK_femalesymbol = new XKeySym(0x0af8, "femalesymbol", KeySymCategory.Publishing, '\u2640'); // female symbol

    public static final XKeySym XK_telephone = new XKeySym(0x0af9, "telephone", KeySymCategory.Publishing, '\u260e'); // telephone

    public static final XKeySym XK_telephonerecorder = new XKeySym(0x0afa, "telephonerecorder", KeySymCategory.Publishing, '\u2315'); // telephone recorder
    public static final XKeySym XK_phonographcopyright = new XKeySym(0x0afb, "phonographcopyright", KeySymCategory.Publishing, '\u2117'); // phonograph copyright
    public static final XKeySym XK_caret = new XKeySym(0x0afc, "caret", KeySymCategory.Publishing, '\u2038'); // caret

    public static final XKeySym XK_singlelowquotemark = new XKeySym(0x0afd, "singlelowquotemark", KeySymCategory.Publishing, '\u201a'); // single low qoute mark

    public static final XKeySym XK_doublelowquotemark = new XKeySym(0x0afe, "doublelowquotemark", KeySymCategory.Publishing, '\u201e'); // double low qoute mark
    /**
     * This is the last Publishing code, 0x0aff. The next block starts at 0x0ba3.
     */
    public static final XKeySym XK_cursor = new XKeySym(0x0aff, "cursor", KeySymCategory.Publishing); // cursor

    // APL

    public static final XKeySym XK_leftcaret = new XKeySym(0x0ba3, "leftcaret", KeySymCategory.APL); // <
    /**
     * APL codes in this block are sparse, with gaps of one or more values between most neighbours.
     * Neither leftcaret nor rightcaret is given a character.
     */
    public static final XKeySym XK_rightcaret = new XKeySym(0x0ba6, "rightcaret", KeySymCategory.APL); // >

    public static final XKeySym XK_downcaret = new XKeySym(0x0ba8, "downcaret", KeySymCategory.APL, '\u234c');

    public static final XKeySym XK_upcaret = new XKeySym(0x0ba9, "upcaret", KeySymCategory.APL, '\u2353');

    /**
     * The code jumps from 0x0ba9 to 0x0bc0 here.
     */
    public static final XKeySym XK_overbar = new XKeySym(0x0bc0, "overbar", KeySymCategory.APL, '\u2351');
    public static final XKeySym XK_downtack = new XKeySym(0x0bc2, "downtack", KeySymCategory.APL, '\u22a5');

    /**
     * upshoe, underbar and the three shoes below are built without a character, unlike the tacks
     * and stiles around them.
     */
    public static final XKeySym XK_upshoe = new XKeySym(0x0bc3, "upshoe", KeySymCategory.APL);
    public static final XKeySym XK_downstile = new XKeySym(0x0bc4, "downstile", KeySymCategory.APL, '\u230a');

    public static final XKeySym XK_underbar = new XKeySym(0x0bc6, "underbar", KeySymCategory.APL);

    public static final XKeySym XK_jot = new XKeySym(0x0bca, "jot", KeySymCategory.APL, '\u2218'); // jot

    public static final XKeySym XK_quad = new XKeySym(0x0bcc, "quad", KeySymCategory.APL, '\u2395');

    public static final XKeySym XK_uptack = new XKeySym(0x0bce, "uptack", KeySymCategory.APL, '\u22a4');

    public static final XKeySym XK_circle = new XKeySym(0x0bcf, "circle", KeySymCategory.APL, '\u25cb'); // o

    public static final XKeySym XK_upstile = new XKeySym(0x0bd3, "upstile", KeySymCategory.APL, '\u2308');
    public static final XKeySym XK_downshoe = new XKeySym(0x0bd6, "downshoe", KeySymCategory.APL);
    public static final XKeySym XK_rightshoe = new XKeySym(0x0bd8, "rightshoe", KeySymCategory.APL);
    public static final XKeySym XK_leftshoe = new XKeySym(0x0bda, "leftshoe", KeySymCategory.APL);
    public static final XKeySym XK_lefttack = new XKeySym(0x0bdc, "lefttack", KeySymCategory.APL, '\u22a2');
    /**
     * righttack sits at 0x0bfc, far past lefttack at 0x0bdc, so the APL range is not filled in
     * between.
     */
    public static final XKeySym XK_righttack = new XKeySym(0x0bfc, "righttack", KeySymCategory.APL, '\u22a3');

    // Hebrew
    public static final XKeySym XK_hebrew_doublelowline = new XKeySym(0x0cdf, "hebrew_doublelowline", KeySymCategory.Hebrew, '\u2017'); // double low line
    /**
     * From here to hebrew_taw, each character equals the keysym code minus 0x0710. For example,
     * 0x0ce0 - 0x0710 = 0x05d0 and 0x0cfa - 0x0710 = 0x05ea. hebrew_doublelowline at 0x0cdf sits
     * just below this run and does not follow the offset, since it maps to U+2017. Any new letter
     * in the run should keep the same difference.
     */
    public static final XKeySym XK_hebrew_aleph = new XKeySym(0x0ce0, "hebrew_aleph", KeySymCategory.Hebrew, '\u05d0');

    public static final XKeySym XK_hebrew_bet = new XKeySym(0x0ce1, "hebrew_bet", KeySymCategory.Hebrew, '\u05d1');
    public static final XKeySym XK_hebrew_gimel = new XKeySym(0x0ce2, "hebrew_gimel", KeySymCategory.Hebrew, '\u05d2');
    public static final XKeySym XK_hebrew_dalet = new XKeySym(0x0ce3, "hebrew_dalet", KeySymCategory.Hebrew, '\u05d3');
    public static final XKeySym XK_hebrew_he = new XKeySym(0x0ce4, "hebrew_he", KeySymCategory.Hebrew, '\u05d4');
    public static final XKeySym XK_hebrew_waw = new XKeySym(0x0ce5, "hebrew_waw", KeySymCategory.Hebrew, '\u05d5');
    public static final XKeySym XK_hebrew_zain = new XKeySym(0x0ce6, "hebrew_zain", KeySymCategory.Hebrew, '\u05d6');
    public static final XKeySym XK_hebrew_chet = new XKeySym(0x0ce7, "hebrew_chet", KeySymCategory.Hebrew, '\u05d7');
    public static final XKeySym XK_hebrew_tet = new XKeySym(0x0ce8, "hebrew_tet", KeySymCategory.Hebrew, '\u05d8');
    public static final XKeySym XK_hebrew_yod = new XKeySym(0x0ce9, "hebrew_yod", KeySymCategory.Hebrew, '\u05d9');
    public static final XKeySym XK_hebrew_finalkaph = new XKeySym(0x0cea, "hebrew_finalkaph", KeySymCategory.Hebrew, '\u05da');
    public static final XKeySym XK_hebrew_kaph = new XKeySym(0x0ceb, "hebrew_kaph", KeySymCategory.Hebrew, '\u05db');
    public static final XKeySym XK_hebrew_lamed = new XKeySym(0x0cec, "hebrew_lamed", KeySymCategory.Hebrew, '\u05dc');
    public static final XKeySym XK_hebrew_finalmem = new XKeySym(0x0ced, "hebrew_finalmem", KeySymCategory.Hebrew, '\u05dd');
    public static final XKeySym XK_hebrew_mem = new XKeySym(0x0cee, "hebrew_mem", KeySymCategory.Hebrew, '\u05de');
    public static final XKeySym XK_hebrew_finalnun = new XKeySym(0x0cef, "hebrew_finalnun", KeySymCategory.Hebrew, '\u05df');
    public static final XKeySym XK_hebrew_nun = new XKeySym(0x0cf0, "hebrew_nun", KeySymCategory.Hebrew, '\u05e0');
    public static final XKeySym XK_hebrew_samech = new XKeySym(0x0cf1, "hebrew_samech", KeySymCategory.Hebrew, '\u05e1');
    public static final XKeySym XK_hebrew_ayin = new XKeySym(0x0cf2, "hebrew_ayin", KeySymCategory.Hebrew, '\u05e2');
    public static final XKeySym XK_hebrew_finalpe = new XKeySym(0x0cf3, "hebrew_finalpe", KeySymCategory.Hebrew, '\u05e3');
    public static final XKeySym XK_hebrew_pe = new XKeySym(0x0cf4, "hebrew_pe", KeySymCategory.Hebrew, '\u05e4');
    public static final XKeySym XK_hebrew_finalzade = new XKeySym(0x0cf5, "hebrew_finalzade", KeySymCategory.Hebrew, '\u05e5');
    public static final XKeySym XK_hebrew_zade = new XKeySym(0x0cf6, "hebrew_zade", KeySymCategory.Hebrew, '\u05e6');
    public static final XKeySym XK_hebrew_qoph = new XKeySym(0x0cf7, "hebrew_qoph", KeySymCategory.Hebrew, '\u05e7');
    public static final XKeySym XK_hebrew_resh = new XKeySym(0x0cf8, "hebrew_resh", KeySymCategory.Hebrew, '\u05e8');
    public static final XKeySym XK_hebrew_shin = new XKeySym(0x0cf9, "hebrew_shin", KeySymCategory.Hebrew, '\u05e9');
    public static final XKeySym XK_hebrew_taw = new XKeySym(0x0cfa, "hebrew_taw", KeySymCategory.Hebrew, '\u05ea');
    /**
     * This reuses the XK_Mode_switch instance rather than constructing a second one. Both names
     * hold the same object with code 0xFF7E, so a reference comparison against either constant
     * matches the other.
     */
    public static final XKeySym XK_Hebrew_switch = XK_Mode_switch;

    // Thai
    public static final XKeySym XK_Thai_kokai = new XKeySym(0x0da1, "Thai_kokai", KeySymCategory.Thai, '\u0e01');
    /**
     * Each Thai character equals the keysym code plus 0x60. For example, 0x0da1 + 0x60 = 0x0e01
     * and 0x0dc2 + 0x60 = 0x0e22. Every entry through Thai_yoyak keeps this fixed step, so the
     * codes and characters stay contiguous together.
     */
    public static final XKeySym XK_Thai_khokhai = new XKeySym(0x0da2, "Thai_khokhai", KeySymCategory.Thai, '\u0e02');
    public static final XKeySym XK_Thai_khokhuat = new XKeySym(0x0da3, "Thai_khokhuat", KeySymCategory.Thai, '\u0e03');
    public static final XKeySym XK_Thai_khokhwai = new XKeySym(0x0da4, "Thai_khokhwai", KeySymCategory.Thai, '\u0e04');
    public static final XKeySym XK_Thai_khokhon = new XKeySym(0x0da5, "Thai_khokhon", KeySymCategory.Thai, '\u0e05');
    public static final XKeySym XK_Thai_khorakhang = new XKeySym(0x0da6, "Thai_khorakhang", KeySymCategory.Thai, '\u0e06');
    public static final XKeySym XK_Thai_ngongu = new XKeySym(0x0da7, "Thai_ngongu", KeySymCategory.Thai, '\u0e07');
    public static final XKeySym XK_Thai_chochan = new XKeySym(0x0da8, "Thai_chochan", KeySymCategory.Thai, '\u0e08');
    public static final XKeySym XK_Thai_choching = new XKeySym(0x0da9, "Thai_choching", KeySymCategory.Thai, '\u0e09');
    public static final XKeySym XK_Thai_chochang = new XKeySym(0x0daa, "Thai_chochang", KeySymCategory.Thai, '\u0e0a');
    public static final XKeySym XK_Thai_soso = new XKeySym(0x0dab, "Thai_soso", KeySymCategory.Thai, '\u0e0b');
    public static final XKeySym XK_Thai_chochoe = new XKeySym(0x0dac, "Thai_chochoe", KeySymCategory.Thai, '\u0e0c');
    public static final XKeySym XK_Thai_yoying = new XKeySym(0x0dad, "Thai_yoying", KeySymCategory.Thai, '\u0e0d');
    public static final XKeySym XK_Thai_dochada = new XKeySym(0x0dae, "Thai_dochada", KeySymCategory.Thai, '\u0e0e');
    public static final XKeySym XK_Thai_topatak = new XKeySym(0x0daf, "Thai_topatak", KeySymCategory.Thai, '\u0e0f');
    public static final XKeySym XK_Thai_thothan = new XKeySym(0x0db0, "Thai_thothan", KeySymCategory.Thai, '\u0e10');
    public static final XKeySym XK_Thai_thonangmontho = new XKeySym(0x0db1, "Thai_thonangmontho", KeySymCategory.Thai, '\u0e11');
    public static final XKeySym XK_Thai_thophuthao = new XKeySym(0x0db2, "Thai_thophuthao", KeySymCategory.Thai, '\u0e12');
    public static final XKeySym XK_Thai_nonen = new XKeySym(0x0db3, "Thai_nonen", KeySymCategory.Thai, '\u0e13');
    public static final XKeySym XK_Thai_dodek = new XKeySym(0x0db4, "Thai_dodek", KeySymCategory.Thai, '\u0e14');
    public static final XKeySym XK_Thai_totao = new XKeySym(0x0db5, "Thai_totao", KeySymCategory.Thai, '\u0e15');
    public static final XKeySym XK_Thai_thothung = new XKeySym(0x0db6, "Thai_thothung", KeySymCategory.Thai, '\u0e16');
    public static final XKeySym XK_Thai_thothahan = new XKeySym(0x0db7, "Thai_thothahan", KeySymCategory.Thai, '\u0e17');
    public static final XKeySym XK_Thai_thothong = new XKeySym(0x0db8, "Thai_thothong", KeySymCategory.Thai, '\u0e18');
    public static final XKeySym XK_Thai_nonu = new XKeySym(0x0db9, "Thai_nonu", KeySymCategory.Thai, '\u0e19');
    public static final XKeySym XK_Thai_bobaimai = new XKeySym(0x0dba, "Thai_bobaimai", KeySymCategory.Thai, '\u0e1a');
    public static final XKeySym XK_Thai_popla = new XKeySym(0x0dbb, "Thai_popla", KeySymCategory.Thai, '\u0e1b');
    public static final XKeySym XK_Thai_phophung = new XKeySym(0x0dbc, "Thai_phophung", KeySymCategory.Thai, '\u0e1c');
    public static final XKeySym XK_Thai_fofa = new XKeySym(0x0dbd, "Thai_fofa", KeySymCategory.Thai, '\u0e1d');
    public static final XKeySym XK_Thai_phophan = new XKeySym(0x0dbe, "Thai_phophan", KeySymCategory.Thai, '\u0e1e');
    public static final XKeySym XK_Thai_fofan = new XKeySym(0x0dbf, "Thai_fofan", KeySymCategory.Thai, '\u0e1f');
    public static final XKeySym XK_Thai_phosamphao = new XKeySym(0x0dc0, "Thai_phosamphao", KeySymCategory.Thai, '\u0e20');
    public static final XKeySym XK_Thai_moma = new XKeySym(0x0dc1, "Thai_moma", KeySymCategory.Thai, '\u0e21');
    public static final XKeySym XK_Thai_yoyak = new XKeySym(0x0dc2, "Thai_yoyak", KeySymCategory.Thai, '\u0e22');
}
