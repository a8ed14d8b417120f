package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.io.Serializable;

@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class XKeySym implements Serializable {

    /**
     * Declared first because XK_kana_switch on line 169 reads it through the qualified name
     * XKeySym.XK_Mode_switch. Static fields initialize in textual order, so moving this constant
     * below that alias would still compile but would leave XK_kana_switch null. Unlike the
     * character keysyms, it is given a virtual key and key location instead of a char.
     */
    public static final XKeySym XK_Mode_switch                = new XKeySym(0xff7e,"Mode_switch"               , KeySymCategory.MiscellaneousFunctions            , new VirtualKeyAndLocation(VirtualKey.VK_MODECHANGE, KeyLocation.KEY_LOCATION_STANDARD));

    /**
     * Declared ahead of the Latin 9 block because XK_Ydiaeresis on line 97 names it as its
     * lowercase partner through XKeySym.XK_ydiaeresis. Placed after line 97, it would still
     * compile but would hand that constructor null. Its category stays Latin1 even though its
     * uppercase form is Latin9.
     */
    public static final XKeySym XK_ydiaeresis   = new XKeySym(0x00ff, "ydiaeresis", KeySymCategory.Latin1, 'ÿ');

    /*
     * Latin 4
     * Byte 3 = 3
     */

    public static final XKeySym XK_rcedilla                   = new XKeySym(0x03b3,"rcedilla"                  , KeySymCategory.Latin4            , 'ŗ');
    public static final XKeySym XK_itilde                     = new XKeySym(0x03b5,"itilde"                    , KeySymCategory.Latin4            , 'ĩ');
    public static final XKeySym XK_lcedilla                   = new XKeySym(0x03b6,"lcedilla"                  , KeySymCategory.Latin4            , 'ļ');
    public static final XKeySym XK_emacron                    = new XKeySym(0x03ba,"emacron"                   , KeySymCategory.Latin4            , 'ē');
    public static final XKeySym XK_gcedilla                   = new XKeySym(0x03bb,"gcedilla"                  , KeySymCategory.Latin4            , 'ģ');
    public static final XKeySym XK_tslash                     = new XKeySym(0x03bc,"tslash"                    , KeySymCategory.Latin4            , 'ŧ');
    /**
     * The trailing argument links an uppercase keysym to its lowercase partner, which must be
     * declared on an earlier line. A simple-name forward reference fails to compile, and a
     * qualified one would pass null. Lowercase entries take no such argument. In Latin 4 the
     * uppercase code is usually the lowercase code minus 0x10, as 0x03b3 gives 0x03a3. Nothing
     * derives the partner from that offset, and lines 36 and 47 break it.
     */
    public static final XKeySym XK_Rcedilla                   = new XKeySym(0x03a3,"Rcedilla"                  , KeySymCategory.Latin4            , 'Ŗ', XK_rcedilla);
    public static final XKeySym XK_Itilde                     = new XKeySym(0x03a5,"Itilde"                    , KeySymCategory.Latin4            , 'Ĩ', XK_itilde);
    public static final XKeySym XK_Lcedilla                   = new XKeySym(0x03a6,"Lcedilla"                  , KeySymCategory.Latin4            , 'Ļ', XK_lcedilla);
    public static final XKeySym XK_Emacron                    = new XKeySym(0x03aa,"Emacron"                   , KeySymCategory.Latin4            , 'Ē', XK_emacron);
    public static final XKeySym XK_Gcedilla                   = new XKeySym(0x03ab,"Gcedilla"                  , KeySymCategory.Latin4            , 'Ģ', XK_gcedilla);
    public static final XKeySym XK_Tslash                     = new XKeySym(0x03ac,"Tslash"                    , KeySymCategory.Latin4            , 'Ŧ', XK_tslash);
    public static final XKeySym XK_eng                        = new XKeySym(0x03bf,"eng"                       , KeySymCategory.Latin4            , 'ŋ');
    /**
     * ENG breaks the minus 0x10 pattern: 0x03bd pairs with 0x03bf, two apart. Only the explicit
     * partner argument links them.
     */
    public static final XKeySym XK_ENG                        = new XKeySym(0x03bd,"ENG"                       , KeySymCategory.Latin4            , 'Ŋ', XK_eng);
    public static final XKeySym XK_amacron                    = new XKeySym(0x03e0,"amacron"                   , KeySymCategory.Latin4            , 'ā');
    public static final XKeySym XK_iogonek                    = new XKeySym(0x03e7,"iogonek"                   , KeySymCategory.Latin4            , 'į');
    public static final XKeySym XK_eabovedot                  = new XKeySym(0x03ec,"eabovedot"                 , KeySymCategory.Latin4            , 'ė');
    public static final XKeySym XK_imacron                    = new XKeySym(0x03ef,"imacron"                   , KeySymCategory.Latin4            , 'ī');
    public static final XKeySym XK_ncedilla                   = new XKeySym(0x03f1,"ncedilla"                  , KeySymCategory.Latin4            , 'ņ');
    public static final XKeySym XK_omacron                    = new XKeySym(0x03f2,"omacron"                   , KeySymCategory.Latin4            , 'ō');
    public static final XKeySym XK_kcedilla                   = new XKeySym(0x03f3,"kcedilla"                  , KeySymCategory.Latin4            , 'ķ');
    public static final XKeySym XK_uogonek                    = new XKeySym(0x03f9,"uogonek"                   , KeySymCategory.Latin4            , 'ų');
    public static final XKeySym XK_utilde                     = new XKeySym(0x03fd,"utilde"                    , KeySymCategory.Latin4            , 'ũ');
    public static final XKeySym XK_umacron                    = new XKeySym(0x03fe,"umacron"                   , KeySymCategory.Latin4            , 'ū');
    /**
     * From here on the offset is 0x20, as amacron 0x03e0 pairs with Amacron 0x03c0.
     */
    public static final XKeySym XK_Amacron                    = new XKeySym(0x03c0,"Amacron"                   , KeySymCategory.Latin4            , 'Ā', XK_amacron);
    public static final XKeySym XK_Iogonek                    = new XKeySym(0x03c7,"Iogonek"                   , KeySymCategory.Latin4            , 'Į', XK_iogonek);
    public static final XKeySym XK_Eabovedot                  = new XKeySym(0x03cc,"Eabovedot"                 , KeySymCategory.Latin4            , 'Ė', XK_eabovedot);
    public static final XKeySym XK_Imacron                    = new XKeySym(0x03cf,"Imacron"                   , KeySymCategory.Latin4            , 'Ī', XK_imacron);
    public static final XKeySym XK_Ncedilla                   = new XKeySym(0x03d1,"Ncedilla"                  , KeySymCategory.Latin4            , 'Ņ', XK_ncedilla);
    public static final XKeySym XK_Omacron                    = new XKeySym(0x03d2,"Omacron"                   , KeySymCategory.Latin4            , 'Ō', XK_omacron);
    public static final XKeySym XK_Kcedilla                   = new XKeySym(0x03d3,"Kcedilla"                  , KeySymCategory.Latin4            , 'Ķ', XK_kcedilla);
    public static final XKeySym XK_Uogonek                    = new XKeySym(0x03d9,"Uogonek"                   , KeySymCategory.Latin4            , 'Ų', XK_uogonek);
    public static final XKeySym XK_Utilde                     = new XKeySym(0x03dd,"Utilde"                    , KeySymCategory.Latin4            , 'Ũ', XK_utilde);
    public static final XKeySym XK_Umacron                    = new XKeySym(0x03de,"Umacron"                   , KeySymCategory.Latin4            , 'Ū', XK_umacron);

    /*
     * Latin 8
     */

    public static final XKeySym XK_babovedot                                       = new XKeySym(0x12a2, "babovedot", KeySymCategory.Latin8, '\u1e03');

    /**
     * Latin 8 codes follow no fixed case offset. Babovedot 0x12a1 sits one below babovedot 0x12a2.
     * Wgrave 0x12a8 is 0x10 below 0x12b8, and Wcircumflex 0x12d0 is 0x20 below 0x12f0. Each pair
     * is tied together only by the explicit partner argument, so that argument is the one place to
     * get right when adding a letter.
     */
    public static final XKeySym XK_Babovedot                                       = new XKeySym(0x12a1, "Babovedot", KeySymCategory.Latin8, '\u1e02', XK_babovedot);
    public static final XKeySym XK_dabovedot                                       = new XKeySym(0x12ab, "dabovedot", KeySymCategory.Latin8, '\u1e0b');
    public static final XKeySym XK_Dabovedot                                       = new XKeySym(0x12a6, "Dabovedot", KeySymCategory.Latin8, '\u1e0a', XK_dabovedot);
    public static final XKeySym XK_wgrave                                          = new XKeySym(0x12b8, "wgrave", KeySymCategory.Latin8, '\u1e83');
    public static final XKeySym XK_Wgrave                                          = new XKeySym(0x12a8, "Wgrave", KeySymCategory.Latin8, '\u1e80', XK_wgrave);
    public static final XKeySym XK_wacute                                          = new XKeySym(0x12ba, "wacute", KeySymCategory.Latin8, '\u1e81');
    public static final XKeySym XK_Wacute                                          = new XKeySym(0x12aa, "Wacute", KeySymCategory.Latin8, '\u1e82', XK_wacute);
    public static final XKeySym XK_ygrave                                          = new XKeySym(0x12bc, "ygrave", KeySymCategory.Latin8, '\u1ef3');
    public static final XKeySym XK_Ygrave                                          = new XKeySym(0x12ac, "Ygrave", KeySymCategory.Latin8, '\u1ef2', XK_ygrave);
    public static final XKeySym XK_fabovedot                                       = new XKeySym(0x12b1, "fabovedot", KeySymCategory.Latin8, '\u1e1f');
    public static final XKeySym XK_Fabovedot                                       = new XKeySym(0x12b0, "Fabovedot", KeySymCategory.Latin8, '\u1e1e', XK_fabovedot);
    public static final XKeySym XK_mabovedot                                       = new XKeySym(0x12b5, "mabovedot", KeySymCategory.Latin8, '\u1e41');
    public static final XKeySym XK_Mabovedot                                       = new XKeySym(0x12b4, "Mabovedot", KeySymCategory.Latin8, '\u1e40', XK_mabovedot);
    public static final XKeySym XK_pabovedot                                       = new XKeySym(0x12b9, "pabovedot", KeySymCategory.Latin8, '\u1e57');
    public static final XKeySym XK_Pabovedot                                       = new XKeySym(0x12b7, "Pabovedot", KeySymCategory.Latin8, '\u1e56', XK_pabovedot);
    public static final XKeySym XK_sabovedot                                       = new XKeySym(0x12bf, "sabovedot", KeySymCategory.Latin8, '\u1e61');
    public static final XKeySym XK_Sabovedot                                       = new XKeySym(0x12bb, "Sabovedot", KeySymCategory.Latin8, '\u1e60', XK_sabovedot);
    public static final XKeySym XK_wdiaeresis                                      = new XKeySym(0x12be, "wdiaeresis", KeySymCategory.Latin8, '\u1e85');
    public static final XKeySym XK_Wdiaeresis                                      = new XKeySym(0x12bd, "Wdiaeresis", KeySymCategory.Latin8, '\u1e84', XK_wdiaeresis);
    public static final XKeySym XK_wcircumflex                                     = new XKeySym(0x12f0, "wcircumflex", KeySymCategory.Latin8, '\u0175');
    public static final XKeySym XK_Wcircumflex                                     = new XKeySym(0x12d0, "Wcircumflex", KeySymCategory.Latin8, '\u0174', XK_wcircumflex);
    public static final XKeySym XK_tabovedot                                       = new XKeySym(0x12f7, "tabovedot", KeySymCategory.Latin8, '\u1e6b');
    public static final XKeySym XK_Tabovedot                                       = new XKeySym(0x12d7, "Tabovedot", KeySymCategory.Latin8, '\u1e6a', XK_tabovedot);
    public static final XKeySym XK_ycircumflex                                     = new XKeySym(0x12fe, "ycircumflex", KeySymCategory.Latin8, '\u0177');
    public static final XKeySym XK_Ycircumflex                                     = new XKeySym(0x12de, "Ycircumflex", KeySymCategory.Latin8, '\u0176', XK_ycircumflex);

    /*
     * Latin 9
     * Byte 3 = 0x13
     */

    public static final XKeySym XK_oe                                            = new XKeySym(0x13bd,"oe"                           , KeySymCategory.Latin9            , '\u0153');
    /**
     * Refers to the constant on the line above. As with every partner argument, the lowercase line
     * has to stay first.
     */
    public static final XKeySym XK_OE                                            = new XKeySym(0x13bc,"OE"                           , KeySymCategory.Latin9            , '\u0152', XKeySym.XK_oe);
    /**
     * This pair crosses categories. The Latin 9 uppercase at 0x13be takes as its partner the Latin
     * 1 lowercase at 0x00ff, declared near the top of the class.
     */
    public static final XKeySym XK_Ydiaeresis                                    = new XKeySym(0x13be,"Ydiaeresis"                   , KeySymCategory.Latin9            , 'Ÿ', XKeySym.XK_ydiaeresis);

    /*
     * Katakana
     */

    public static final XKeySym XK_overline                    = new XKeySym(0x047e,"overline"                   , KeySymCategory.Katakana, '\u203e');

    /**
     * Built without a character argument, so this 0x04fe keysym is given no character. Its
     * neighbour XK_overline at 0x047e carries U+203E.
     */
    public static final XKeySym XK_overline_fake               = new XKeySym(0x04fe,"overline_fake"                   , KeySymCategory.Katakana);
    /**
     * Katakana entries take no partner argument. The small forms such as kana_a (0x04a7, U+30A1)
     * are not linked to the full-size kana_A (0x04b1, U+30A2), so the case-like names imply no
     * case mapping between them.
     */
    public static final XKeySym XK_kana_fullstop               = new XKeySym(0x04a1,"kana_fullstop"                   , KeySymCategory.Katakana, '\u3002');
    public static final XKeySym XK_kana_openingbracket         = new XKeySym(0x04a2,"kana_openingbracket"             , KeySymCategory.Katakana, '\u300c');
    public static final XKeySym XK_kana_closingbracket         = new XKeySym(0x04a3,"kana_closingbracket"             , KeySymCategory.Katakana, '\u300d');
    public static final XKeySym XK_kana_comma                  = new XKeySym(0x04a4,"kana_comma"                      , KeySymCategory.Katakana, '\u3001');
    public static final XKeySym XK_kana_conjunctive            = new XKeySym(0x04a5,"kana_conjunctive"                , KeySymCategory.Katakana, '\u30fb');
    public static final XKeySym XK_kana_WO                     = new XKeySym(0x04a6,"kana_WO"                         , KeySymCategory.Katakana, '\u30f2');
    public static final XKeySym XK_kana_a                      = new XKeySym(0x04a7,"kana_a"                          , KeySymCategory.Katakana, '\u30a1');
    public static final XKeySym XK_kana_i                      = new XKeySym(0x04a8,"kana_i"                          , KeySymCategory.Katakana, '\u30a3');
    public static final XKeySym XK_kana_u                      = new XKeySym(0x04a9,"kana_u"                          , KeySymCategory.Katakana, '\u30a5');
    public static final XKeySym XK_kana_e                      = new XKeySym(0x04aa,"kana_e"                          , KeySymCategory.Katakana, '\u30a7');
    public static final XKeySym XK_kana_o                      = new XKeySym(0x04ab,"kana_o"                          , KeySymCategory.Katakana, '\u30a9');
    public static final XKeySym XK_kana_ya                     = new XKeySym(0x04ac,"kana_ya"                         , KeySymCategory.Katakana, '\u30e3');
    public static final XKeySym XK_kana_yu                     = new XKeySym(0x04ad,"kana_yu"                         , KeySymCategory.Katakana, '\u30e5');
    public static final XKeySym XK_kana_yo                     = new XKeySym(0x04ae,"kana_yo"                         , KeySymCategory.Katakana, '\u30e7');
    public static final XKeySym XK_kana_tsu                    = new XKeySym(0x04af,"kana_tsu"                        , KeySymCategory.Katakana, '\u30c3');
    /**
     * prolongedsound at 0x04b0 sits between the small and the full-size kana. With it, the codes
     * from 0x04a1 to 0x04df form an unbroken run of 63 entries.
     */
    public static final XKeySym XK_prolongedsound              = new XKeySym(0x04b0,"prolongedsound"                  , KeySymCategory.Katakana, '\u30fc');
    public static final XKeySym XK_kana_A                      = new XKeySym(0x04b1,"kana_A"                          , KeySymCategory.Katakana, '\u30a2');
    public static final XKeySym XK_kana_I                      = new XKeySym(0x04b2,"kana_I"                          , KeySymCategory.Katakana, '\u30a4');
    public static final XKeySym XK_kana_U                      = new XKeySym(0x04b3,"kana_U"                          , KeySymCategory.Katakana, '\u30a6');
    public static final XKeySym XK_kana_E                      = new XKeySym(0x04b4,"kana_E"                          , KeySymCategory.Katakana, '\u30a8');
    public static final XKeySym XK_kana_O                      = new XKeySym(0x04b5,"kana_O"                          , KeySymCategory.Katakana, '\u30aa');
    public static final XKeySym XK_kana_KA                     = new XKeySym(0x04b6,"kana_KA"                         , KeySymCategory.Katakana, '\u30ab');
    public static final XKeySym XK_kana_KI                     = new XKeySym(0x04b7,"kana_KI"                         , KeySymCategory.Katakana, '\u30ad');
    public static final XKeySym XK_kana_KU                     = new XKeySym(0x04b8,"kana_KU"                         , KeySymCategory.Katakana, '\u30af');
    public static final XKeySym XK_kana_KE                     = new XKeySym(0x04b9,"kana_KE"                         , KeySymCategory.Katakana, '\u30b1');
    public static final XKeySym XK_kana_KO                     = new XKeySym(0x04ba,"kana_KO"                         , KeySymCategory.Katakana, '\u30b3');
    public static final XKeySym XK_kana_SA                     = new XKeySym(0x04bb,"kana_SA"                         , KeySymCategory.Katakana, '\u30b5');
    public static final XKeySym XK_kana_SHI                    = new XKeySym(0x04bc,"kana_SHI"                        , KeySymCategory.Katakana, '\u30b7');
    public static final XKeySym XK_kana_SU                     = new XKeySym(0x04bd,"kana_SU"                         , KeySymCategory.Katakana, '\u30b9');
    public static final XKeySym XK_kana_SE                     = new XKeySym(0x04be,"kana_SE"                         , KeySymCategory.Katakana, '\u30bb');
    public static final XKeySym XK_kana_SO                     = new XKeySym(0x04bf,"kana_SO"                         , KeySymCategory.Katakana, '\u30bd');
    public static final XKeySym XK_kana_TA                     = new XKeySym(0x04c0,"kana_TA"                         , KeySymCategory.Katakana, '\u30bf');
    public static final XKeySym XK_kana_CHI                    = new XKeySym(0x04c1,"kana_CHI"                        , KeySymCategory.Katakana, '\u30c1');
    public static final XKeySym XK_kana_TSU                    = new XKeySym(0x04c2,"kana_TSU"                        , KeySymCategory.Katakana, '\u30c4');
    public static final XKeySym XK_kana_TE                     = new XKeySym(0x04c3,"kana_TE"                         , KeySymCategory.Katakana, '\u30c6');
    public static final XKeySym XK_kana_TO                     = new XKeySym(0x04c4,"kana_TO"                         , KeySymCategory.Katakana, '\u30c8');
    public static final XKeySym XK_kana_NA                     = new XKeySym(0x04c5,"kana_NA"                         , KeySymCategory.Katakana, '\u30ca');
    public static final XKeySym XK_kana_NI                     = new XKeySym(0x04c6,"kana_NI"                         , KeySymCategory.Katakana, '\u30cb');
    public static final XKeySym XK_kana_NU                     = new XKeySym(0x04c7,"kana_NU"                         , KeySymCategory.Katakana, '\u30cc');
    public static final XKeySym XK_kana_NE                     = new XKeySym(0x04c8,"kana_NE"                         , KeySymCategory.Katakana, '\u30cd');
    public static final XKeySym XK_kana_NO                     = new XKeySym(0x04c9,"kana_NO"                         , KeySymCategory.Katakana, '\u30ce');
    public static final XKeySym XK_kana_HA                     = new XKeySym(0x04ca,"kana_HA"                         , KeySymCategory.Katakana, '\u30cf');
    public static final XKeySym XK_kana_HI                     = new XKeySym(0x04cb,"kana_HI"                         , KeySymCategory.Katakana, '\u30d2');
    public static final XKeySym XK_kana_FU                     = new XKeySym(0x04cc,"kana_FU"                         , KeySymCategory.Katakana, '\u30d5');
    public static final XKeySym XK_kana_HE                     = new XKeySym(0x04cd,"kana_HE"                         , KeySymCategory.Katakana, '\u30d8');
    public static final XKeySym XK_kana_HO                     = new XKeySym(0x04ce,"kana_HO"                         , KeySymCategory.Katakana, '\u30db');
    public static final XKeySym XK_kana_MA                     = new XKeySym(0x04cf,"kana_MA"                         , KeySymCategory.Katakana, '\u30de');
    public static final XKeySym XK_kana_MI                     = new XKeySym(0x04d0,"kana_MI"                         , KeySymCategory.Katakana, '\u30df');
    public static final XKeySym XK_kana_MU                     = new XKeySym(0x04d1,"kana_MU"                         , KeySymCategory.Katakana, '\u30e0');
    public static final XKeySym XK_kana_ME                     = new XKeySym(0x04d2,"kana_ME"                         , KeySymCategory.Katakana, '\u30e1');
    public static final XKeySym XK_kana_MO                     = new XKeySym(0x04d3,"kana_MO"                         , KeySymCategory.Katakana, '\u30e2');
    public static final XKeySym XK_kana_YA                     = new XKeySym(0x04d4,"kana_YA"                         , KeySymCategory.Katakana, '\u30e4');
    public static final XKeySym XK_kana_YU                     = new XKeySym(0x04d5,"kana_YU"                         , KeySymCategory.Katakana, '\u30e6');
    public static final XKeySym XK_kana_YO                     = new XKeySym(0x04d6,"kana_YO"                         , KeySymCategory.Katakana, '\u30e8');
    public static final XKeySym XK_kana_RA                     = new XKeySym(0x04d7,"kana_RA"                         , KeySymCategory.Katakana, '\u30e9');
    public static final XKeySym XK_kana_RI                     = new XKeySym(0x04d8,"kana_RI"                         , KeySymCategory.Katakana, '\u30ea');
    public static final XKeySym XK_kana_RU                     = new XKeySym(0x04d9,"kana_RU"                         , KeySymCategory.Katakana, '\u30eb');
    public static final XKeySym XK_kana_RE                     = new XKeySym(0x04da,"kana_RE"                         , KeySymCategory.Katakana, '\u30ec');
    public static final XKeySym XK_kana_RO                     = new XKeySym(0x04db,"kana_RO"                         , KeySymCategory.Katakana, '\u30ed');
    public static final XKeySym XK_kana_WA                     = new XKeySym(0x04dc,"kana_WA"                         , KeySymCategory.Katakana, '\u30ef');
    public static final XKeySym XK_kana_N                      = new XKeySym(0x04dd,"kana_N"                          , KeySymCategory.Katakana, '\u30f3');
    public static final XKeySym XK_voicedsound                 = new XKeySym(0x04de,"voicedsound"                     , KeySymCategory.Katakana, '\u309b');
    public static final XKeySym XK_semivoicedsound             = new XKeySym(0x04df,"semivoicedsound"                 , KeySymCategory.Katakana, '\u309c');
    /**
     * An alias, not a new keysym. It holds the very instance of XK_Mode_switch (0xff7e), so
     * reference comparisons treat the two names as the same key.
     */
    public static final XKeySym XK_kana_switch                 = XKeySym.XK_Mode_switch;

    /**
     * In the Arabic block, each character is U+0600 plus the low byte of the code minus 0xa0. For
     * example, 0x05ac gives 0xac - 0xa0 = 0x0c, so U+060C, and 0x05c8 gives 0x28, so U+0628. The
     * table still spells every value out rather than computing it, and Arabic entries have no case
     * partners.
     */
    public static final XKeySym XK_Arabic_comma           = new XKeySym(0x05ac, "Arabic_comma"          , KeySymCategory.Arabic, '\u060c');
    public static final XKeySym XK_Arabic_semicolon       = new XKeySym(0x05bb, "Arabic_semicolon"      , KeySymCategory.Arabic, '\u061b');
    public static final XKeySym XK_Arabic_question_mark   = new XKeySym(0x05bf, "Arabic_question_mark"  , KeySymCategory.Arabic, '\u061f');
    /**
     * From 0x05c1 the codes run without gaps. Before that, only the three punctuation marks at
     * 0x05ac, 0x05bb and 0x05bf appear.
     */
    public static final XKeySym XK_Arabic_hamza           = new XKeySym(0x05c1, "Arabic_hamza"          , KeySymCategory.Arabic, '\u0621');
    public static final XKeySym XK_Arabic_maddaonalef     = new XKeySym(0x05c2, "Arabic_maddaonalef"    , KeySymCategory.Arabic, '\u0622');
    public static final XKeySym XK_Arabic_hamzaonalef     = new XKeySym(0x05c3, "Arabic_hamzaonalef"    , KeySymCategory.Arabic, '\u0623');
    public static final XKeySym XK_Arabic_hamzaonwaw      = new XKeySym(0x05c4, "Arabic_hamzaonwaw"     , KeySymCategory.Arabic, '\u0624');
    public static final XKeySym XK_Arabic_hamzaunderalef  = new XKeySym(0x05c5, "Arabic_hamzaunderalef" , KeySymCategory.Arabic, '\u0625');
    public static final XKeySym XK_Arabic_hamzaonyeh      = new XKeySym(0x05c6, "Arabic_hamzaonyeh"     , KeySymCategory.Arabic, '\u0626');
    public static final XKeySym XK_Arabic_alef            = new XKeySym(0x05c7, "Arabic_alef"           , KeySymCategory.Arabic, '\u0627');
    public static final XKeySym XK_Arabic_beh             = new XKeySym(0x05c8, "Arabic_beh"            , KeySymCategory.Arabic, '\u0628');
    public static final XKeySym XK_Arabic_tehmarbuta      = new XKeySym(0x05c9, "Arabic_tehmarbuta"     , KeySymCategory.Arabic, '\u0629');
    public static final XKeySym XK_Arabic_teh             = new XKeySym(0x05ca, "Arabic_teh"            , KeySymCategory.Arabic, '\u062a');
    public static final XKeySym XK_Arabic_theh            = new XKeySym(0x05cb, "Arabic_theh"           , KeySymCategory.Arabic, '\u062b');
    public static final XKeySym XK_Arabic_jeem            = new XKeySym(0x05cc, "Arabic_jeem"           , KeySymCategory.Arabic, '\u062c');

}
