package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.io.Serializable;

/**
 * Each constant pairs an X keysym value with its name and category, plus either a Unicode
 * character, a virtual key with its location, or neither. The annotation tells the equals and
 * hashCode detector to skip this class for both methods. XK_Hangul_switch is the same object as
 * XK_Mode_switch, not a second instance built with 0xFF7E.
 */
@EqualsAndHashCodeDetectorPragma(skipHashCode = true, skipEquals = true)
public class XKeySym implements Serializable
{
    /*
     * XK_MISCELLANY
     * Miscellaneous functions.
     */
    public static final XKeySym XK_Mode_switch = new
            XKeySym(0xFF7E,"Mode_switch", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_MODECHANGE, KeyLocation.KEY_LOCATION_STANDARD));

    /*
     * XK_THAI
     */
    public static final XKeySym XK_Thai_rorua = new
            XKeySym(0xDC3,"Thai_rorua", KeySymCategory.Thai, '\u0e23'); /* U+0E23 THAI CHARACTER RO RUA */
    /**
     * Every Thai constant that has a character uses code point keysym + 0x60. For example 0xDC4 +
     * 0x60 = 0x0E24, and 0xDDF + 0x60 = 0x0E3F. A new Thai entry whose char breaks this offset is
     * out of step with the rest of the block.
     */
    public static final XKeySym XK_Thai_ru = new
            XKeySym(0xDC4,"Thai_ru", KeySymCategory.Thai, '\u0e24');
    public static final XKeySym XK_Thai_loling = new
            XKeySym(0xDC5,"Thai_loling", KeySymCategory.Thai, '\u0e25'); /* U+0E25 THAI CHARACTER LO LING */
    public static final XKeySym XK_Thai_lu = new
            XKeySym(0xDC6,"Thai_lu", KeySymCategory.Thai, '\u0e26');
    public static final XKeySym XK_Thai_wowaen = new
            XKeySym(0xDC7,"Thai_wowaen", KeySymCategory.Thai, '\u0e27');
    public static final XKeySym XK_Thai_sosala = new
            XKeySym(0xDC8,"Thai_sosala", KeySymCategory.Thai, '\u0e28');
    public static final XKeySym XK_Thai_sorusi = new
            XKeySym(0xDC9,"Thai_sorusi", KeySymCategory.Thai, '\u0e29');
    public static final XKeySym XK_Thai_sosua = new
            XKeySym(0xDCA,"Thai_sosua", KeySymCategory.Thai, '\u0e2a');
    public static final XKeySym XK_Thai_hohip = new
            XKeySym(0xDCB,"Thai_hohip", KeySymCategory.Thai, '\u0e2b');
    public static final XKeySym XK_Thai_lochula = new
            XKeySym(0xDCC,"Thai_lochula", KeySymCategory.Thai, '\u0e2c');
    public static final XKeySym XK_Thai_oang = new
            XKeySym(0xDCD,"Thai_oang", KeySymCategory.Thai, '\u0e2d');
    public static final XKeySym XK_Thai_honokhuk = new
            XKeySym(0xDCE,"Thai_honokhuk", KeySymCategory.Thai, '\u0e2e');
    public static final XKeySym XK_Thai_paiyannoi = new
            XKeySym(0xDCF,"Thai_paiyannoi", KeySymCategory.Thai, '\u0e2f');
    public static final XKeySym XK_Thai_saraa = new
            XKeySym(0xDD0,"Thai_saraa", KeySymCategory.Thai, '\u0e30');
    public static final XKeySym XK_Thai_maihanakat = new
            XKeySym(0xDD1,"Thai_maihanakat", KeySymCategory.Thai, '\u0e31');
    public static final XKeySym XK_Thai_saraaa = new
            XKeySym(0xDD2,"Thai_saraaa", KeySymCategory.Thai, '\u0e32');
    public static final XKeySym XK_Thai_saraam = new
            XKeySym(0xDD3,"Thai_saraam", KeySymCategory.Thai, '\u0e33'); /* U+0E33 THAI CHARACTER SARA AM */
    public static final XKeySym XK_Thai_sarai = new
            XKeySym(0xDD4,"Thai_sarai", KeySymCategory.Thai, '\u0e34');
    public static final XKeySym XK_Thai_saraii = new
            XKeySym(0xDD5,"Thai_saraii", KeySymCategory.Thai, '\u0e35');
    public static final XKeySym XK_Thai_saraue = new
            XKeySym(0xDD6,"Thai_saraue", KeySymCategory.Thai, '\u0e36');
    public static final XKeySym XK_Thai_sarauee = new
            XKeySym(0xDD7,"Thai_sarauee", KeySymCategory.Thai, '\u0e37');
    public static final XKeySym XK_Thai_sarau = new
            XKeySym(0xDD8,"Thai_sarau", KeySymCategory.Thai, '\u0e38');
    public static final XKeySym XK_Thai_sarauu = new
            XKeySym(0xDD9,"Thai_sarauu", KeySymCategory.Thai, '\u0e39');
    public static final XKeySym XK_Thai_phinthu = new
            XKeySym(0xDDA,"Thai_phinthu", KeySymCategory.Thai, '\u0e3a');
    /**
     * Keysyms 0xDDB to 0xDDD are not defined here. This one is built without a character, so
     * unlike its neighbours it has no single char. The keysym + 0x60 rule does not apply to it.
     */
    public static final XKeySym XK_Thai_maihanakat_maitho = new
            XKeySym(0xDDE,"Thai_maihanakat_maitho", KeySymCategory.Thai);
    public static final XKeySym XK_Thai_baht = new
            XKeySym(0xDDF,"Thai_baht", KeySymCategory.Thai, '\u0e3f');
    public static final XKeySym XK_Thai_sarae = new
            XKeySym(0xDE0,"Thai_sarae", KeySymCategory.Thai, '\u0e40');
    public static final XKeySym XK_Thai_saraae = new
            XKeySym(0xDE1,"Thai_saraae", KeySymCategory.Thai, '\u0e41');
    public static final XKeySym XK_Thai_sarao = new
            XKeySym(0xDE2,"Thai_sarao", KeySymCategory.Thai, '\u0e42');
    public static final XKeySym XK_Thai_saraaimaimuan = new
            XKeySym(0xDE3,"Thai_saraaimaimuan", KeySymCategory.Thai, '\u0e43');
    public static final XKeySym XK_Thai_saraaimaimalai = new
            XKeySym(0xDE4,"Thai_saraaimaimalai", KeySymCategory.Thai, '\u0e44');
    public static final XKeySym XK_Thai_lakkhangyao = new
            XKeySym(0xDE5,"Thai_lakkhangyao", KeySymCategory.Thai, '\u0e45');
    public static final XKeySym XK_Thai_maiyamok = new
            XKeySym(0xDE6,"Thai_maiyamok", KeySymCategory.Thai, '\u0e46');
    public static final XKeySym XK_Thai_maitaikhu = new
            XKeySym(0xDE7,"Thai_maitaikhu", KeySymCategory.Thai, '\u0e47');
    public static final XKeySym XK_Thai_maiek = new
            XKeySym(0xDE8,"Thai_maiek", KeySymCategory.Thai, '\u0e48');
    public static final XKeySym XK_Thai_maitho = new
            XKeySym(0xDE9,"Thai_maitho", KeySymCategory.Thai, '\u0e49');
    public static final XKeySym XK_Thai_maitri = new
            XKeySym(0xDEA,"Thai_maitri", KeySymCategory.Thai, '\u0e4a');
    public static final XKeySym XK_Thai_maichattawa = new
            XKeySym(0xDEB,"Thai_maichattawa", KeySymCategory.Thai, '\u0e4b');
    public static final XKeySym XK_Thai_thanthakhat = new
            XKeySym(0xDEC,"Thai_thanthakhat", KeySymCategory.Thai, '\u0e4c');
    public static final XKeySym XK_Thai_nikhahit = new
            XKeySym(0xDED,"Thai_nikhahit", KeySymCategory.Thai, '\u0e4d'); /* U+0E4D THAI CHARACTER NIKHAHIT */
    /**
     * 0xDEE and 0xDEF are skipped. The digits 0xDF0 to 0xDF9 follow the same offset and give
     * U+0E50 to U+0E59; for example 0xDF0 + 0x60 = 0x0E50.
     */
    public static final XKeySym XK_Thai_leksun = new
            XKeySym(0xDF0,"Thai_leksun", KeySymCategory.Thai, '\u0e50');
    public static final XKeySym XK_Thai_leknung = new
            XKeySym(0xDF1,"Thai_leknung", KeySymCategory.Thai, '\u0e51');
    public static final XKeySym XK_Thai_leksong = new
            XKeySym(0xDF2,"Thai_leksong", KeySymCategory.Thai, '\u0e52');
    public static final XKeySym XK_Thai_leksam = new
            XKeySym(0xDF3,"Thai_leksam", KeySymCategory.Thai, '\u0e53');
    public static final XKeySym XK_Thai_leksi = new
            XKeySym(0xDF4,"Thai_leksi", KeySymCategory.Thai, '\u0e54');
    public static final XKeySym XK_Thai_lekha = new
            XKeySym(0xDF5,"Thai_lekha", KeySymCategory.Thai, '\u0e55');
    public static final XKeySym XK_Thai_lekhok = new
            XKeySym(0xDF6,"Thai_lekhok", KeySymCategory.Thai, '\u0e56');
    public static final XKeySym XK_Thai_lekchet = new
            XKeySym(0xDF7,"Thai_lekchet", KeySymCategory.Thai, '\u0e57');
    public static final XKeySym XK_Thai_lekpaet = new
            XKeySym(0xDF8,"Thai_lekpaet", KeySymCategory.Thai, '\u0e58');
    public static final XKeySym XK_Thai_lekkao = new
            XKeySym(0xDF9,"Thai_lekkao", KeySymCategory.Thai, '\u0e59');

    /*
     * XK_Korean
     * Korean character sets
     */
    public static final XKeySym XK_Hangul_switch = XK_Mode_switch;   /* Alias for mode_switch */

    /**
     * The initial consonants follow no single offset, so each char is written out by hand. The
     * compound consonants sit between the simple ones in keysym order, which is why the code
     * points jump. For example, 0xEA4 maps to U+1102 while 0xEA2 maps to U+1101.
     */
    public static final XKeySym XK_Hangul_Kiyeog = new
            XKeySym(0xEA1,"Hangul_Kiyeog", KeySymCategory.Korean, '\u1100');
    public static final XKeySym XK_Hangul_SsangKiyeog = new
            XKeySym(0xEA2,"Hangul_SsangKiyeog", KeySymCategory.Korean, '\u1101');
    /**
     * The compound initials KiyeogSios, NieunJieuj, NieunHieuh and the Rieul pairs are built
     * without a character. Code that reads the char must handle keysyms that have none.
     */
    public static final XKeySym XK_Hangul_KiyeogSios = new
            XKeySym(0xEA3,"Hangul_KiyeogSios", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_Nieun = new
            XKeySym(0xEA4,"Hangul_Nieun", KeySymCategory.Korean, '\u1102');
    public static final XKeySym XK_Hangul_NieunJieuj = new
            XKeySym(0xEA5,"Hangul_NieunJieuj", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_NieunHieuh = new
            XKeySym(0xEA6,"Hangul_NieunHieuh", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_Dikeud = new
            XKeySym(0xEA7,"Hangul_Dikeud", KeySymCategory.Korean, '\u1103');
    public static final XKeySym XK_Hangul_SsangDikeud = new
            XKeySym(0xEA8,"Hangul_SsangDikeud", KeySymCategory.Korean, '\u1104');
    public static final XKeySym XK_Hangul_Rieul = new
            XKeySym(0xEA9,"Hangul_Rieul", KeySymCategory.Korean, '\u1105');
    public static final XKeySym XK_Hangul_RieulKiyeog = new
            XKeySym(0xEAA,"Hangul_RieulKiyeog", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulMieum = new
            XKeySym(0xEAB,"Hangul_RieulMieum", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulPieub = new
            XKeySym(0xEAC,"Hangul_RieulPieub", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulSios = new
            XKeySym(0xEAD,"Hangul_RieulSios", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulTieut = new
            XKeySym(0xEAE,"Hangul_RieulTieut", KeySymCategory.Korean);
    public static final XKeySym XK_Hangul_RieulPhieuf = new
            XKeySym(0xEAF,"Hangul_RieulPhieuf", KeySymCategory.Korean);
    /**
     * Unlike the other Rieul compounds above, RieulHieuh is given a character, U+111A, which lies
     * outside the run used by the simple initials.
     */
    public static final XKeySym XK_Hangul_RieulHieuh = new
            XKeySym(0xEB0,"Hangul_RieulHieuh", KeySymCategory.Korean, '\u111a');
    public static final XKeySym XK_Hangul_Mieum = new
            XKeySym(0xEB1,"Hangul_Mieum", KeySymCategory.Korean, '\u1106');
    public static final XKeySym XK_Hangul_Pieub = new
            XKeySym(0xEB2,"Hangul_Pieub", KeySymCategory.Korean, '\u1107');
    public static final XKeySym XK_Hangul_SsangPieub = new
            XKeySym(0xEB3,"Hangul_SsangPieub", KeySymCategory.Korean, '\u1108');
    /**
     * PieubSios is the other compound initial given a character, U+1121. After it the simple
     * initials resume at U+1109.
     */
    public static final XKeySym XK_Hangul_PieubSios = new
            XKeySym(0xEB4,"Hangul_PieubSios", KeySymCategory.Korean, '\u1121');
    public static final XKeySym XK_Hangul_Sios = new
            XKeySym(0xEB5,"Hangul_Sios", KeySymCategory.Korean, '\u1109');
    public static final XKeySym XK_Hangul_SsangSios = new
            XKeySym(0xEB6,"Hangul_SsangSios", KeySymCategory.Korean, '\u110a');
    public static final XKeySym XK_Hangul_Ieung = new
            XKeySym(0xEB7,"Hangul_Ieung", KeySymCategory.Korean, '\u110b');
    public static final XKeySym XK_Hangul_Jieuj = new
            XKeySym(0xEB8,"Hangul_Jieuj", KeySymCategory.Korean, '\u110c');
    public static final XKeySym XK_Hangul_SsangJieuj = new
            XKeySym(0xEB9,"Hangul_SsangJieuj", KeySymCategory.Korean, '\u110d');
    public static final XKeySym XK_Hangul_Cieuc = new
            XKeySym(0xEBA,"Hangul_Cieuc", KeySymCategory.Korean, '\u110e');
    public static final XKeySym XK_Hangul_Khieuq = new
            XKeySym(0xEBB,"Hangul_Khieuq", KeySymCategory.Korean, '\u110f');
    public static final XKeySym XK_Hangul_Tieut = new
            XKeySym(0xEBC,"Hangul_Tieut", KeySymCategory.Korean, '\u1110');
    public static final XKeySym XK_Hangul_Phieuf = new
            XKeySym(0xEBD,"Hangul_Phieuf", KeySymCategory.Korean, '\u1111');
    public static final XKeySym XK_Hangul_Hieuh = new
            XKeySym(0xEBE,"Hangul_Hieuh", KeySymCategory.Korean, '\u1112');

    /* Hangul Vowel Symbols */
    public static final XKeySym XK_Hangul_A = new
            XKeySym(0xEBF,"Hangul_A", KeySymCategory.Korean, '\u1161');
    /**
     * The vowels run without gaps, with char = keysym + 0x2A2. For example 0xEBF + 0x2A2 = 0x1161
     * and 0xED3 + 0x2A2 = 0x1175. A reordered or inserted vowel has to keep this offset.
     */
    public static final XKeySym XK_Hangul_AE = new
            XKeySym(0xEC0,"Hangul_AE", KeySymCategory.Korean, '\u1162');
    public static final XKeySym XK_Hangul_YA = new
            XKeySym(0xEC1,"Hangul_YA", KeySymCategory.Korean, '\u1163');
    public static final XKeySym XK_Hangul_YAE = new
            XKeySym(0xEC2,"Hangul_YAE", KeySymCategory.Korean, '\u1164');
    public static final XKeySym XK_Hangul_EO = new
            XKeySym(0xEC3,"Hangul_EO", KeySymCategory.Korean, '\u1165');
    public static final XKeySym XK_Hangul_E = new
            XKeySym(0xEC4,"Hangul_E", KeySymCategory.Korean, '\u1166');
    public static final XKeySym XK_Hangul_YEO = new
            XKeySym(0xEC5,"Hangul_YEO", KeySymCategory.Korean, '\u1167');
    public static final XKeySym XK_Hangul_YE = new
            XKeySym(0xEC6,"Hangul_YE", KeySymCategory.Korean, '\u1168');
    public static final XKeySym XK_Hangul_O = new
            XKeySym(0xEC7,"Hangul_O", KeySymCategory.Korean, '\u1169');
    public static final XKeySym XK_Hangul_WA = new
            XKeySym(0xEC8,"Hangul_WA", KeySymCategory.Korean, '\u116a');
    public static final XKeySym XK_Hangul_WAE = new
            XKeySym(0xEC9,"Hangul_WAE", KeySymCategory.Korean, '\u116b');
    public static final XKeySym XK_Hangul_OE = new
            XKeySym(0xECA,"Hangul_OE", KeySymCategory.Korean, '\u116c');
    public static final XKeySym XK_Hangul_YO = new
            XKeySym(0xECB,"Hangul_YO", KeySymCategory.Korean, '\u116d');
    public static final XKeySym XK_Hangul_U = new
            XKeySym(0xECC,"Hangul_U", KeySymCategory.Korean, '\u116e');
    public static final XKeySym XK_Hangul_WEO = new
            XKeySym(0xECD,"Hangul_WEO", KeySymCategory.Korean, '\u116f');
    public static final XKeySym XK_Hangul_WE = new
            XKeySym(0xECE,"Hangul_WE", KeySymCategory.Korean, '\u1170');
    public static final XKeySym XK_Hangul_WI = new
            XKeySym(0xECF,"Hangul_WI", KeySymCategory.Korean, '\u1171');
    public static final XKeySym XK_Hangul_YU = new
            XKeySym(0xED0,"Hangul_YU", KeySymCategory.Korean, '\u1172');
    public static final XKeySym XK_Hangul_EU = new
            XKeySym(0xED1,"Hangul_EU", KeySymCategory.Korean, '\u1173');
    public static final XKeySym XK_Hangul_YI = new
            XKeySym(0xED2,"Hangul_YI", KeySymCategory.Korean, '\u1174');
    public static final XKeySym XK_Hangul_I = new
            XKeySym(0xED3,"Hangul_I", KeySymCategory.Korean, '\u1175');

    /* Hangul syllable-final (JongSeong) Characters */
    public static final XKeySym XK_Hangul_J_Kiyeog = new
            XKeySym(0xED4,"Hangul_J_Kiyeog", KeySymCategory.Korean, '\u11a8');
    /**
     * Every final consonant, compound ones included, has a character, with char = keysym + 0x2D4.
     * For example 0xED4 + 0x2D4 = 0x11A8 and 0xEEE + 0x2D4 = 0x11C2. Finals and initials with the
     * same name therefore map to different code points.
     */
    public static final XKeySym XK_Hangul_J_SsangKiyeog = new
            XKeySym(0xED5,"Hangul_J_SsangKiyeog", KeySymCategory.Korean, '\u11a9');
    public static final XKeySym XK_Hangul_J_KiyeogSios = new
            XKeySym(0xED6,"Hangul_J_KiyeogSios", KeySymCategory.Korean, '\u11aa');
    public static final XKeySym XK_Hangul_J_Nieun = new
            XKeySym(0xED7,"Hangul_J_Nieun", KeySymCategory.Korean, '\u11ab');
    public static final XKeySym XK_Hangul_J_NieunJieuj = new
            XKeySym(0xED8,"Hangul_J_NieunJieuj", KeySymCategory.Korean,'\u11ac');
    public static final XKeySym XK_Hangul_J_NieunHieuh = new
            XKeySym(0xED9,"Hangul_J_NieunHieuh", KeySymCategory.Korean, '\u11ad');
    public static final XKeySym XK_Hangul_J_Dikeud = new
            XKeySym(0xEDA,"Hangul_J_Dikeud", KeySymCategory.Korean, '\u11ae');
    public static final XKeySym XK_Hangul_J_Rieul = new
            XKeySym(0xEDB,"Hangul_J_Rieul", KeySymCategory.Korean, '\u11af');
    public static final XKeySym XK_Hangul_J_RieulKiyeog = new
            XKeySym(0xEDC,"Hangul_J_RieulKiyeog", KeySymCategory.Korean,'\u11b0');
    public static final XKeySym XK_Hangul_J_RieulMieum = new
            XKeySym(0xEDD,"Hangul_J_RieulMieum", KeySymCategory.Korean, '\u11b1');
    public static final XKeySym XK_Hangul_J_RieulPieub = new
            XKeySym(0xEDE,"Hangul_J_RieulPieub", KeySymCategory.Korean, '\u11b2');
    public static final XKeySym XK_Hangul_J_RieulSios = new
            XKeySym(0xEDF,"Hangul_J_RieulSios", KeySymCategory.Korean, '\u11b3');
    public static final XKeySym XK_Hangul_J_RieulTieut = new
            XKeySym(0xEE0,"Hangul_J_RieulTieut", KeySymCategory.Korean,'\u11b4');
    public static final XKeySym XK_Hangul_J_RieulPhieuf = new
            XKeySym(0xEE1,"Hangul_J_RieulPhieuf", KeySymCategory.Korean, '\u11b5');
    public static final XKeySym XK_Hangul_J_RieulHieuh = new
            XKeySym(0xEE2,"Hangul_J_RieulHieuh", KeySymCategory.Korean,'\u11b6');
    public static final XKeySym XK_Hangul_J_Mieum = new
            XKeySym(0xEE3,"Hangul_J_Mieum", KeySymCategory.Korean, '\u11b7');
    public static final XKeySym XK_Hangul_J_Pieub = new
            XKeySym(0xEE4,"Hangul_J_Pieub", KeySymCategory.Korean, '\u11b8');
    public static final XKeySym XK_Hangul_J_PieubSios = new
            XKeySym(0xEE5,"Hangul_J_PieubSios", KeySymCategory.Korean,'\u11b9');
    public static final XKeySym XK_Hangul_J_Sios = new
            XKeySym(0xEE6,"Hangul_J_Sios", KeySymCategory.Korean, '\u11ba');
    public static final XKeySym XK_Hangul_J_SsangSios = new
            XKeySym(0xEE7,"Hangul_J_SsangSios", KeySymCategory.Korean, '\u11bb');
    public static final XKeySym XK_Hangul_J_Ieung = new
            XKeySym(0xEE8,"Hangul_J_Ieung", KeySymCategory.Korean, '\u11bc');
    public static final XKeySym XK_Hangul_J_Jieuj = new
            XKeySym(0xEE9,"Hangul_J_Jieuj", KeySymCategory.Korean, '\u11bd');
    public static final XKeySym XK_Hangul_J_Cieuc = new
            XKeySym(0xEEA,"Hangul_J_Cieuc", KeySymCategory.Korean, '\u11be');
    public static final XKeySym XK_Hangul_J_Khieuq = new
            XKeySym(0xEEB,"Hangul_J_Khieuq", KeySymCategory.Korean, '\u11bf');
    public static final XKeySym XK_Hangul_J_Tieut = new
            XKeySym(0xEEC,"Hangul_J_Tieut", KeySymCategory.Korean, '\u11c0');
    public static final XKeySym XK_Hangul_J_Phieuf = new
            XKeySym(0xEED,"Hangul_J_Phieuf", KeySymCategory.Korean, '\u11c1');
    public static final XKeySym XK_Hangul_J_Hieuh = new
            XKeySym(0xEEE,"Hangul_J_Hieuh", KeySymCategory.Korean, '\u11c2');

    /* Ancient Hangul Consonant Characters */
    public static final XKeySym XK_Hangul_RieulYeorinHieuh = new
            XKeySym(0xEEF,"Hangul_RieulYeorinHieuh", KeySymCategory.Korean);
    /**
     * The ancient consonants follow no common offset. RieulYeorinHieuh, just above, has no
     * character at all, while the others each name their own code point, starting here with 0xEF0
     * mapping to U+111D.
     */
    public static final XKeySym XK_Hangul_SunkyeongeumMieum = new
            XKeySym(0xEF0,"Hangul_SunkyeongeumMieum", KeySymCategory.Korean, '\u111d');
    public static final XKeySym XK_Hangul_SunkyeongeumPieub = new
            XKeySym(0xEF1,"Hangul_SunkyeongeumPieub", KeySymCategory.Korean, '\u112b');
    public static final XKeySym XK_Hangul_PanSios = new
            XKeySym(0xEF2,"Hangul_PanSios", KeySymCategory.Korean, '\u1140');
    public static final XKeySym XK_Hangul_KkogjiDalrinIeung = new
            XKeySym(0xEF3,"Hangul_KkogjiDalrinIeung", KeySymCategory.Korean, '\u114c');
    public static final XKeySym XK_Hangul_SunkyeongeumPhieuf = new
            XKeySym(0xEF4,"Hangul_SunkyeongeumPhieuf", KeySymCategory.Korean, '\u1157');
}
