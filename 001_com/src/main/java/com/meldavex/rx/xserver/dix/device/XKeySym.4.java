package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;

import java.io.Serializable;

/**
 * Keysym constants, each built from a numeric keysym value, a name, a category and a char. Some
 * also take a fifth argument naming another constant of this class. That cross-reference fixes the
 * order of the declarations below.
 */
@EqualsAndHashCodeDetectorPragma(
  skipEquals = true,
  skipHashCode = true
)
public class XKeySym implements Serializable {

    public static final XKeySym XK_aacute = new XKeySym(0x00e1, "aacute", KeySymCategory.Latin1, '\u00e1');
    public static final XKeySym XK_acircumflex = new XKeySym(0x00e2, "acircumflex", KeySymCategory.Latin1, '\u00e2');
    public static final XKeySym XK_atilde = new XKeySym(0x00e3, "atilde", KeySymCategory.Latin1, '\u00e3');
    public static final XKeySym XK_adiaeresis = new XKeySym(0x00e4, "adiaeresis", KeySymCategory.Latin1, '\u00e4');
    public static final XKeySym XK_aring = new XKeySym(0x00e5, "aring", KeySymCategory.Latin1, '\u00e5');
    public static final XKeySym XK_ae = new XKeySym(0x00e6, "ae", KeySymCategory.Latin1, '\u00e6');
    public static final XKeySym XK_ccedilla = new XKeySym(0x00e7, "ccedilla", KeySymCategory.Latin1, '\u00e7');
    public static final XKeySym XK_egrave = new XKeySym(0x00e8, "egrave", KeySymCategory.Latin1, '\u00e8');
    public static final XKeySym XK_eacute = new XKeySym(0x00e9, "eacute", KeySymCategory.Latin1, '\u00e9');
    public static final XKeySym XK_ecircumflex = new XKeySym(0x00ea, "ecircumflex", KeySymCategory.Latin1, '\u00ea');
    public static final XKeySym XK_ediaeresis = new XKeySym(0x00eb, "ediaeresis", KeySymCategory.Latin1, '\u00eb');
    public static final XKeySym XK_igrave = new XKeySym(0x00ec, "igrave", KeySymCategory.Latin1, '\u00ec');
    public static final XKeySym XK_iacute = new XKeySym(0x00ed, "iacute", KeySymCategory.Latin1, '\u00ed');
    public static final XKeySym XK_icircumflex = new XKeySym(0x00ee, "icircumflex", KeySymCategory.Latin1, '\u00ee');
    public static final XKeySym XK_idiaeresis = new XKeySym(0x00ef, "idiaeresis", KeySymCategory.Latin1, '\u00ef');
    public static final XKeySym XK_eth = new XKeySym(0x00f0, "eth", KeySymCategory.Latin1, '\u00f0');
    public static final XKeySym XK_ntilde = new XKeySym(0x00f1, "ntilde", KeySymCategory.Latin1, '\u00f1');
    public static final XKeySym XK_ograve = new XKeySym(0x00f2, "ograve", KeySymCategory.Latin1, '\u00f2');
    public static final XKeySym XK_oacute = new XKeySym(0x00f3, "oacute", KeySymCategory.Latin1, '\u00f3');
    public static final XKeySym XK_ocircumflex = new XKeySym(0x00f4, "ocircumflex", KeySymCategory.Latin1, '\u00f4');
    public static final XKeySym XK_otilde = new XKeySym(0x00f5, "otilde", KeySymCategory.Latin1, '\u00f5');
    public static final XKeySym XK_odiaeresis = new XKeySym(0x00f6, "odiaeresis", KeySymCategory.Latin1, '\u00f6');
    public static final XKeySym XK_division = new XKeySym(0x00f7, "division", KeySymCategory.Latin1, '\u00f7');
    public static final XKeySym XK_oslash = new XKeySym(0x00f8, "oslash", KeySymCategory.Latin1, '\u00f8');
    public static final XKeySym XK_ugrave = new XKeySym(0x00f9, "ugrave", KeySymCategory.Latin1, '\u00f9');
    public static final XKeySym XK_uacute = new XKeySym(0x00fa, "uacute", KeySymCategory.Latin1, '\u00fa');
    public static final XKeySym XK_ucircumflex = new XKeySym(0x00fb, "ucircumflex", KeySymCategory.Latin1, '\u00fb');
    public static final XKeySym XK_udiaeresis = new XKeySym(0x00fc, "udiaeresis", KeySymCategory.Latin1, '\u00fc');
    public static final XKeySym XK_yacute = new XKeySym(0x00fd, "yacute", KeySymCategory.Latin1, '\u00fd');
    public static final XKeySym XK_thorn = new XKeySym(0x00fe, "thorn", KeySymCategory.Latin1, '\u00fe');


    /**
     * Each capital letter passes its small-letter constant as the fifth argument, so every small
     * letter must be declared above its capital. Static fields initialize in textual order, and
     * naming a static field by its simple name in an initializer above its declaration will not
     * compile. Moving a small letter below its capital therefore breaks the build rather than
     * passing null. In Latin 1 the capital keysym sits 0x20 below the small one: 0x00c1 for Aacute
     * against 0x00e1 for aacute.
     */
    public static final XKeySym XK_Aacute = new XKeySym(0x00c1, "Aacute", KeySymCategory.Latin1, '\u00c1', XK_aacute);
    public static final XKeySym XK_Acircumflex = new XKeySym(0x00c2, "Acircumflex", KeySymCategory.Latin1, '\u00c2', XK_acircumflex);
    public static final XKeySym XK_Atilde = new XKeySym(0x00c3, "Atilde", KeySymCategory.Latin1, '\u00c3', XK_atilde);
    public static final XKeySym XK_Adiaeresis = new XKeySym(0x00c4, "Adiaeresis", KeySymCategory.Latin1, '\u00c4', XK_adiaeresis);
    public static final XKeySym XK_Aring = new XKeySym(0x00c5, "Aring", KeySymCategory.Latin1, '\u00c5', XK_aring);
    public static final XKeySym XK_AE = new XKeySym(0x00c6, "AE", KeySymCategory.Latin1, '\u00c6', XK_ae);
    public static final XKeySym XK_Ccedilla = new XKeySym(0x00c7, "Ccedilla", KeySymCategory.Latin1, '\u00c7', XK_ccedilla);
    public static final XKeySym XK_Egrave = new XKeySym(0x00c8, "Egrave", KeySymCategory.Latin1, '\u00c8', XK_egrave);
    public static final XKeySym XK_Eacute = new XKeySym(0x00c9, "Eacute", KeySymCategory.Latin1, '\u00c9', XK_eacute);
    public static final XKeySym XK_Ecircumflex = new XKeySym(0x00ca, "Ecircumflex", KeySymCategory.Latin1, '\u00ca', XK_ecircumflex);
    public static final XKeySym XK_Ediaeresis = new XKeySym(0x00cb, "Ediaeresis", KeySymCategory.Latin1, '\u00cb', XK_ediaeresis);
    public static final XKeySym XK_Igrave = new XKeySym(0x00cc, "Igrave", KeySymCategory.Latin1, '\u00cc', XK_igrave);
    public static final XKeySym XK_Iacute = new XKeySym(0x00cd, "Iacute", KeySymCategory.Latin1, '\u00cd', XK_iacute);
    public static final XKeySym XK_Icircumflex = new XKeySym(0x00ce, "Icircumflex", KeySymCategory.Latin1, '\u00ce', XK_icircumflex);
    public static final XKeySym XK_Idiaeresis = new XKeySym(0x00cf, "Idiaeresis", KeySymCategory.Latin1, '\u00cf', XK_idiaeresis);
    public static final XKeySym XK_ETH = new XKeySym(0x00d0, "ETH", KeySymCategory.Latin1, '\u00d0', XK_eth);
    public static final XKeySym XK_Ntilde = new XKeySym(0x00d1, "Ntilde", KeySymCategory.Latin1, '\u00d1', XK_ntilde);
    public static final XKeySym XK_Ograve = new XKeySym(0x00d2, "Ograve", KeySymCategory.Latin1, '\u00d2', XK_ograve);
    public static final XKeySym XK_Oacute = new XKeySym(0x00d3, "Oacute", KeySymCategory.Latin1, '\u00d3', XK_oacute);
    public static final XKeySym XK_Ocircumflex = new XKeySym(0x00d4, "Ocircumflex", KeySymCategory.Latin1, '\u00d4', XK_ocircumflex);
    public static final XKeySym XK_Otilde = new XKeySym(0x00d5, "Otilde", KeySymCategory.Latin1, '\u00d5', XK_otilde);
    public static final XKeySym XK_Odiaeresis = new XKeySym(0x00d6, "Odiaeresis", KeySymCategory.Latin1, '\u00d6', XK_odiaeresis);
    public static final XKeySym XK_multiply = new XKeySym(0x00d7, "multiply", KeySymCategory.Latin1, '\u00d7', XK_division);
    public static final XKeySym XK_Ooblique = new XKeySym(0x00d8, "Ooblique", KeySymCategory.Latin1, '\u00d8', XK_oslash);
    public static final XKeySym XK_Ugrave = new XKeySym(0x00d9, "Ugrave", KeySymCategory.Latin1, '\u00d9', XK_ugrave);
    public static final XKeySym XK_Uacute = new XKeySym(0x00da, "Uacute", KeySymCategory.Latin1, '\u00da', XK_uacute);
    public static final XKeySym XK_Ucircumflex = new XKeySym(0x00db, "Ucircumflex", KeySymCategory.Latin1, '\u00db', XK_ucircumflex);
    public static final XKeySym XK_Udiaeresis = new XKeySym(0x00dc, "Udiaeresis", KeySymCategory.Latin1, '\u00dc', XK_udiaeresis);
    public static final XKeySym XK_Yacute = new XKeySym(0x00dd, "Yacute", KeySymCategory.Latin1, '\u00dd', XK_yacute);
    public static final XKeySym XK_THORN = new XKeySym(0x00de, "THORN", KeySymCategory.Latin1, '\u00de', XK_thorn);
    /**
     * ssharp has no capital partner here, so it uses the four-argument form.
     */
    public static final XKeySym XK_ssharp = new XKeySym(0x00df, "ssharp", KeySymCategory.Latin1, '\u00df');

    // Latin 2

    public static final XKeySym XK_aogonek = new XKeySym(0x01b1, "aogonek", KeySymCategory.Latin2, '\u0105');
    /**
     * Latin 2 keysyms carry 0x01 in the high byte. In the 0x01a0 to 0x01bf range, a capital sits
     * 0x10 below its small letter: Aogonek 0x01a1 against aogonek 0x01b1. The step in Latin 1 is
     * 0x20. Each pair here declares the small letter on the line just above.
     */
    public static final XKeySym XK_Aogonek = new XKeySym(0x01a1, "Aogonek", KeySymCategory.Latin2, '\u0104', XK_aogonek);
    /**
     * Accent marks such as breve, ogonek, caron, doubleacute and abovedot have no case partner.
     * They take no fifth argument. Their char is a spacing accent in the U+02xx range, not a
     * letter.
     */
    public static final XKeySym XK_breve = new XKeySym(0x01a2, "breve", KeySymCategory.Latin2, '\u02d8');
    public static final XKeySym XK_lstroke = new XKeySym(0x01b3, "lstroke", KeySymCategory.Latin2, '\u0142');
    public static final XKeySym XK_Lstroke = new XKeySym(0x01a3, "Lstroke", KeySymCategory.Latin2, '\u0141', XK_lstroke);
    public static final XKeySym XK_lcaron = new XKeySym(0x01b5, "lcaron", KeySymCategory.Latin2, '\u013e');
    public static final XKeySym XK_Lcaron = new XKeySym(0x01a5, "Lcaron", KeySymCategory.Latin2, '\u013d', XK_lcaron);
    public static final XKeySym XK_sacute = new XKeySym(0x01b6, "sacute", KeySymCategory.Latin2, '\u015b');
    public static final XKeySym XK_Sacute = new XKeySym(0x01a6, "Sacute", KeySymCategory.Latin2, '\u015a', XK_sacute);
    public static final XKeySym XK_scaron = new XKeySym(0x01b9, "scaron", KeySymCategory.Latin2, '\u0161');
    public static final XKeySym XK_Scaron = new XKeySym(0x01a9, "Scaron", KeySymCategory.Latin2, '\u0160', XK_scaron);
    public static final XKeySym XK_scedilla = new XKeySym(0x01ba, "scedilla", KeySymCategory.Latin2, '\u015f');
    public static final XKeySym XK_Scedilla = new XKeySym(0x01aa, "Scedilla", KeySymCategory.Latin2, '\u015e', XK_scedilla);
    public static final XKeySym XK_tcaron = new XKeySym(0x01bb, "tcaron", KeySymCategory.Latin2, '\u0165');
    public static final XKeySym XK_Tcaron = new XKeySym(0x01ab, "Tcaron", KeySymCategory.Latin2, '\u0164', XK_tcaron);
    public static final XKeySym XK_zacute = new XKeySym(0x01bc, "zacute", KeySymCategory.Latin2, '\u017a');
    public static final XKeySym XK_Zacute = new XKeySym(0x01ac, "Zacute", KeySymCategory.Latin2, '\u0179', XK_zacute);
    public static final XKeySym XK_zcaron = new XKeySym(0x01be, "zcaron", KeySymCategory.Latin2, '\u017e');
    public static final XKeySym XK_Zcaron = new XKeySym(0x01ae, "Zcaron", KeySymCategory.Latin2, '\u017d', XK_zcaron);
    public static final XKeySym XK_zabovedot = new XKeySym(0x01bf, "zabovedot", KeySymCategory.Latin2, '\u017c');
    public static final XKeySym XK_Zabovedot = new XKeySym(0x01af, "Zabovedot", KeySymCategory.Latin2, '\u017b', XK_zabovedot);

    /**
     * These marks stand on their own and may be declared anywhere in this class. No constant in
     * this class passes them as a partner.
     */
    public static final XKeySym XK_ogonek = new XKeySym(0x01b2, "ogonek", KeySymCategory.Latin2, '\u02db');
    public static final XKeySym XK_caron = new XKeySym(0x01b7, "caron", KeySymCategory.Latin2, '\u02c7');
    public static final XKeySym XK_doubleacute = new XKeySym(0x01bd, "doubleacute", KeySymCategory.Latin2, '\u02dd');

    public static final XKeySym XK_racute = new XKeySym(0x01e0, "racute", KeySymCategory.Latin2, '\u0155');

    public static final XKeySym XK_abreve = new XKeySym(0x01e3, "abreve", KeySymCategory.Latin2, '\u0103');

    public static final XKeySym XK_lacute = new XKeySym(0x01e5, "lacute", KeySymCategory.Latin2, '\u013a');

    public static final XKeySym XK_cacute = new XKeySym(0x01e6, "cacute", KeySymCategory.Latin2, '\u0107');

    public static final XKeySym XK_ccaron = new XKeySym(0x01e8, "ccaron", KeySymCategory.Latin2, '\u010d');

    public static final XKeySym XK_eogonek = new XKeySym(0x01ea, "eogonek", KeySymCategory.Latin2, '\u0119');

    public static final XKeySym XK_ecaron = new XKeySym(0x01ec, "ecaron", KeySymCategory.Latin2, '\u011b');

    public static final XKeySym XK_dcaron = new XKeySym(0x01ef, "dcaron", KeySymCategory.Latin2, '\u010f');
    /**
     * dstroke must stay above Dstroke. The same holds for every small letter in this run.
     */
    public static final XKeySym XK_dstroke = new XKeySym(0x01f0, "dstroke", KeySymCategory.Latin2, '\u0111');

    public static final XKeySym XK_nacute = new XKeySym(0x01f1, "nacute", KeySymCategory.Latin2, '\u0144');

    public static final XKeySym XK_ncaron = new XKeySym(0x01f2, "ncaron", KeySymCategory.Latin2, '\u0148');

    public static final XKeySym XK_odoubleacute = new XKeySym(0x01f5, "odoubleacute", KeySymCategory.Latin2, '\u0151');

    public static final XKeySym XK_rcaron = new XKeySym(0x01f8, "rcaron", KeySymCategory.Latin2, '\u0159');
    public static final XKeySym XK_uring = new XKeySym(0x01f9, "uring", KeySymCategory.Latin2, '\u016f');
    public static final XKeySym XK_udoubleacute = new XKeySym(0x01fb, "udoubleacute", KeySymCategory.Latin2, '\u0171');

    /**
     * tcedilla is referred to by Tcedilla below and must stay above it.
     */
    public static final XKeySym XK_tcedilla = new XKeySym(0x01fe, "tcedilla", KeySymCategory.Latin2, '\u0163');
    public static final XKeySym XK_abovedot = new XKeySym(0x01ff, "abovedot", KeySymCategory.Latin2, '\u02d9');


    /**
     * These capitals sit 0x20 below their small keysyms: Racute 0x01c0 against racute 0x01e0, and
     * Tcedilla 0x01de against tcedilla 0x01fe. They are declared after the whole small-letter run,
     * so any of them may be reordered within this block.
     */
    public static final XKeySym XK_Racute = new XKeySym(0x01c0, "Racute", KeySymCategory.Latin2, '\u0154', XK_racute);
    public static final XKeySym XK_Abreve = new XKeySym(0x01c3, "Abreve", KeySymCategory.Latin2, '\u0102', XK_abreve);
    public static final XKeySym XK_Lacute = new XKeySym(0x01c5, "Lacute", KeySymCategory.Latin2, '\u0139', XK_lacute);
    public static final XKeySym XK_Cacute = new XKeySym(0x01c6, "Cacute", KeySymCategory.Latin2, '\u0106', XK_cacute);
    public static final XKeySym XK_Ccaron = new XKeySym(0x01c8, "Ccaron", KeySymCategory.Latin2, '\u010c', XK_ccaron);
    public static final XKeySym XK_Eogonek = new XKeySym(0x01ca, "Eogonek", KeySymCategory.Latin2, '\u0118', XK_eogonek);
    public static final XKeySym XK_Ecaron = new XKeySym(0x01cc, "Ecaron", KeySymCategory.Latin2, '\u011a', XK_ecaron);
    public static final XKeySym XK_Dcaron = new XKeySym(0x01cf, "Dcaron", KeySymCategory.Latin2, '\u010e', XK_dcaron);
    public static final XKeySym XK_Dstroke = new XKeySym(0x01d0, "Dstroke", KeySymCategory.Latin2, '\u0110', XK_dstroke);
    public static final XKeySym XK_Nacute = new XKeySym(0x01d1, "Nacute", KeySymCategory.Latin2, '\u0143', XK_nacute);
    public static final XKeySym XK_Ncaron = new XKeySym(0x01d2, "Ncaron", KeySymCategory.Latin2, '\u0147', XK_ncaron);
    public static final XKeySym XK_Odoubleacute = new XKeySym(0x01d5, "Odoubleacute", KeySymCategory.Latin2, '\u0150', XK_odoubleacute);
    public static final XKeySym XK_Rcaron = new XKeySym(0x01d8, "Rcaron", KeySymCategory.Latin2, '\u0158', XK_rcaron);
    public static final XKeySym XK_Uring = new XKeySym(0x01d9, "Uring", KeySymCategory.Latin2, '\u016e', XK_uring);
    public static final XKeySym XK_Udoubleacute = new XKeySym(0x01db, "Udoubleacute", KeySymCategory.Latin2, '\u0170', XK_udoubleacute);
    public static final XKeySym XK_Tcedilla = new XKeySym(0x01de, "Tcedilla", KeySymCategory.Latin2, '\u0162', XK_tcedilla);


    // Latin 3

    public static final XKeySym XK_hstroke = new XKeySym(0x02b1, "hstroke", KeySymCategory.Latin3, '\u0127');

    /**
     * Latin 3 keysyms carry 0x02 in the high byte. As in Latin 2, the small letters are declared
     * first because the capitals below refer to them.
     */
    public static final XKeySym XK_hcircumflex = new XKeySym(0x02b6, "hcircumflex", KeySymCategory.Latin3, '\u0125');

    public static final XKeySym XK_idotless = new XKeySym(0x02b9, "idotless", KeySymCategory.Latin3, '\u0131');

    public static final XKeySym XK_gbreve = new XKeySym(0x02bb, "gbreve", KeySymCategory.Latin3, '\u011f');

    public static final XKeySym XK_jcircumflex = new XKeySym(0x02bc, "jcircumflex", KeySymCategory.Latin3, '\u0135');

    /**
     * The small letters from 0x02e5 upward pair with capitals 0x20 lower. The letters from 0x02b1
     * to 0x02bc pair with capitals 0x10 lower.
     */
    public static final XKeySym XK_cabovedot = new XKeySym(0x02e5, "cabovedot", KeySymCategory.Latin3, '\u010b');
    public static final XKeySym XK_ccircumflex = new XKeySym(0x02e6, "ccircumflex", KeySymCategory.Latin3, '\u0109');

    public static final XKeySym XK_gabovedot = new XKeySym(0x02f5, "gabovedot", KeySymCategory.Latin3, '\u0121');

    public static final XKeySym XK_gcircumflex = new XKeySym(0x02f8, "gcircumflex", KeySymCategory.Latin3, '\u011d');
    public static final XKeySym XK_ubreve = new XKeySym(0x02fd, "ubreve", KeySymCategory.Latin3, '\u016d');
    public static final XKeySym XK_scircumflex = new XKeySym(0x02fe, "scircumflex", KeySymCategory.Latin3, '\u015d');


    /**
     * The 0x10 step applies here: Hstroke 0x02a1 against hstroke 0x02b1. Each of these lines
     * passes a small-letter constant declared earlier in the Latin 3 block.
     */
    public static final XKeySym XK_Hstroke = new XKeySym(0x02a1, "Hstroke", KeySymCategory.Latin3, '\u0126', XK_hstroke);
    public static final XKeySym XK_Hcircumflex = new XKeySym(0x02a6, "Hcircumflex", KeySymCategory.Latin3, '\u0124', XK_hcircumflex);
    public static final XKeySym XK_Iabovedot = new XKeySym(0x02a9, "Iabovedot", KeySymCategory.Latin3, '\u0130', XK_idotless);
    public static final XKeySym XK_Gbreve = new XKeySym(0x02ab, "Gbreve", KeySymCategory.Latin3, '\u011e', XK_gbreve);
    public static final XKeySym XK_Jcircumflex = new XKeySym(0x02ac, "Jcircumflex", KeySymCategory.Latin3, '\u0134', XK_jcircumflex);
    /**
     * The 0x20 step applies from here on: Cabovedot 0x02c5 against cabovedot 0x02e5, and
     * Scircumflex 0x02de against scircumflex 0x02fe.
     */
    public static final XKeySym XK_Cabovedot = new XKeySym(0x02c5, "Cabovedot", KeySymCategory.Latin3, '\u010a', XK_cabovedot);
    public static final XKeySym XK_Ccircumflex = new XKeySym(0x02c6, "Ccircumflex", KeySymCategory.Latin3, '\u0108', XK_ccircumflex);
    public static final XKeySym XK_Gabovedot = new XKeySym(0x02d5, "Gabovedot", KeySymCategory.Latin3, '\u0120', XK_gabovedot);
    public static final XKeySym XK_Gcircumflex = new XKeySym(0x02d8, "Gcircumflex", KeySymCategory.Latin3, '\u011c', XK_gcircumflex);
    public static final XKeySym XK_Ubreve = new XKeySym(0x02dd, "Ubreve", KeySymCategory.Latin3, '\u016c', XK_ubreve);
    public static final XKeySym XK_Scircumflex = new XKeySym(0x02de, "Scircumflex", KeySymCategory.Latin3, '\u015c', XK_scircumflex);

    // Latin 4

    public static final XKeySym XK_kra = new XKeySym(0x03a2, "kra", KeySymCategory.Latin4, '\u0138');

    /**
     * Latin 4 keysyms carry 0x03 in the high byte. Every Latin 4 constant here is built with the
     * four-argument form and names no partner. A capital added later must go below the small
     * letter it names.
     */
    public static final XKeySym XK_rcedilla = new XKeySym(0x03b3, "rcedilla", KeySymCategory.Latin4, '\u0157');
    public static final XKeySym XK_itilde = new XKeySym(0x03b5, "itilde", KeySymCategory.Latin4, '\u0129');
    public static final XKeySym XK_lcedilla = new XKeySym(0x03b6, "lcedilla", KeySymCategory.Latin4, '\u013c');

    public static final XKeySym XK_emacron = new XKeySym(0x03ba, "emacron", KeySymCategory.Latin4, '\u0113');

    /**
     * Further small Latin 4 letters belong above any capital that would refer to them. This keeps
     * the textual order that the static initializers depend on.
     */
    public static final XKeySym XK_gcedilla = new XKeySym(0x03bb, "gcedilla", KeySymCategory.Latin4, '\u0123');
}
