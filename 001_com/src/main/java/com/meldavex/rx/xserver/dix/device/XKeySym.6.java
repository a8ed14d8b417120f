package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.io.Serializable;

/**
 * A keysym specific to X11 output devices.
 * <p>
 * The KeySym constants are from the X11 headers.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals=true, skipHashCode=true)
public class XKeySym implements Serializable {
	
	/**
	 * The Mode_switch key produces no character, so this constant is built from a virtual key and
	 * key location instead of a char. It must stay declared above XK_Arabic_switch. Java forbids a
	 * static initializer from reading a static field declared further down, so moving this line
	 * below the alias would not compile. Each name string is the field name without its "XK_"
	 * prefix, and the trailing comment gives the matching header entry.
	 */
	public static final XKeySym XK_Mode_switch = new XKeySym( 0xFF7E, "Mode_switch", KeySymCategory.MiscellaneousFunctions, new VirtualKeyAndLocation(VirtualKey.VK_MODECHANGE, KeyLocation.KEY_LOCATION_STANDARD) ); // Character set switch
	
	
	/*
	 * ISO 9995 Arabic
	 */

	public static final XKeySym XK_Arabic_hah = new XKeySym( 0x5cd, "Arabic_hah", KeySymCategory.Arabic, '\u062D' ); // U+062D ARABIC LETTER HAH
	/**
	 * In the Arabic block the character is always the keysym code plus 0x60. For example, 0x5ce +
	 * 0x60 = 0x62E. Keep that offset when adding or correcting an entry in this block, or the
	 * character will disagree with its neighbours.
	 */
	public static final XKeySym XK_Arabic_khah = new XKeySym( 0x5ce, "Arabic_khah", KeySymCategory.Arabic, '\u062E' ); // U+062E ARABIC LETTER KHAH
	public static final XKeySym XK_Arabic_dal = new XKeySym( 0x5cf, "Arabic_dal", KeySymCategory.Arabic, '\u062F' ); // U+062F ARABIC LETTER DAL
	public static final XKeySym XK_Arabic_thal = new XKeySym( 0x5d0, "Arabic_thal", KeySymCategory.Arabic, '\u0630' ); // U+0630 ARABIC LETTER THAL
	public static final XKeySym XK_Arabic_ra = new XKeySym( 0x5d1, "Arabic_ra", KeySymCategory.Arabic, '\u0631' ); // U+0631 ARABIC LETTER REH
	public static final XKeySym XK_Arabic_zain = new XKeySym( 0x5d2, "Arabic_zain", KeySymCategory.Arabic, '\u0632' ); // U+0632 ARABIC LETTER ZAIN
	public static final XKeySym XK_Arabic_seen = new XKeySym( 0x5d3, "Arabic_seen", KeySymCategory.Arabic, '\u0633' ); // U+0633 ARABIC LETTER SEEN
	public static final XKeySym XK_Arabic_sheen = new XKeySym( 0x5d4, "Arabic_sheen", KeySymCategory.Arabic, '\u0634' ); // U+0634 ARABIC LETTER SHEEN
	public static final XKeySym XK_Arabic_sad = new XKeySym( 0x5d5, "Arabic_sad", KeySymCategory.Arabic, '\u0635' ); // U+0635 ARABIC LETTER SAD
	public static final XKeySym XK_Arabic_dad = new XKeySym( 0x5d6, "Arabic_dad", KeySymCategory.Arabic, '\u0636' ); // U+0636 ARABIC LETTER DAD
	public static final XKeySym XK_Arabic_tah = new XKeySym( 0x5d7, "Arabic_tah", KeySymCategory.Arabic, '\u0637' ); // U+0637 ARABIC LETTER TAH
	public static final XKeySym XK_Arabic_zah = new XKeySym( 0x5d8, "Arabic_zah", KeySymCategory.Arabic, '\u0638' ); // U+0638 ARABIC LETTER ZAH
	public static final XKeySym XK_Arabic_ain = new XKeySym( 0x5d9, "Arabic_ain", KeySymCategory.Arabic, '\u0639' ); // U+0639 ARABIC LETTER AIN
	public static final XKeySym XK_Arabic_ghain = new XKeySym( 0x5da, "Arabic_ghain", KeySymCategory.Arabic, '\u063A' ); // U+063A ARABIC LETTER GHAIN
	/**
	 * The codes jump from 0x5da to 0x5e0, and the characters jump from U+063A to U+0640 by the
	 * same amount. The +0x60 offset therefore still holds: 0x5e0 + 0x60 = 0x640.
	 */
	public static final XKeySym XK_Arabic_tatweel = new XKeySym( 0x5e0, "Arabic_tatweel", KeySymCategory.Arabic, '\u0640' ); // U+0640 ARABIC TATWEEL
	public static final XKeySym XK_Arabic_feh = new XKeySym( 0x5e1, "Arabic_feh", KeySymCategory.Arabic, '\u0641' ); // U+0641 ARABIC LETTER FEH
	public static final XKeySym XK_Arabic_qaf = new XKeySym( 0x5e2, "Arabic_qaf", KeySymCategory.Arabic, '\u0642' ); // U+0642 ARABIC LETTER QAF
	public static final XKeySym XK_Arabic_kaf = new XKeySym( 0x5e3, "Arabic_kaf", KeySymCategory.Arabic, '\u0643' ); // U+0643 ARABIC LETTER KAF
	public static final XKeySym XK_Arabic_lam = new XKeySym( 0x5e4, "Arabic_lam", KeySymCategory.Arabic, '\u0644' ); // U+0644 ARABIC LETTER LAM
	public static final XKeySym XK_Arabic_meem = new XKeySym( 0x5e5, "Arabic_meem", KeySymCategory.Arabic, '\u0645' ); // U+0645 ARABIC LETTER MEEM
	public static final XKeySym XK_Arabic_noon = new XKeySym( 0x5e6, "Arabic_noon", KeySymCategory.Arabic, '\u0646' ); // U+0646 ARABIC LETTER NOON
	public static final XKeySym XK_Arabic_ha = new XKeySym( 0x5e7, "Arabic_ha", KeySymCategory.Arabic, '\u0647' ); // U+0647 ARABIC LETTER HEH
	public static final XKeySym XK_Arabic_waw = new XKeySym( 0x5e8, "Arabic_waw", KeySymCategory.Arabic, '\u0648' ); // U+0648 ARABIC LETTER WAW
	/**
	 * Here the X11 name and the Unicode name differ ("alefmaksura" against ALEF MAKSURA). Keep the
	 * name string exactly as the X11 spelling.
	 */
	public static final XKeySym XK_Arabic_alefmaksura = new XKeySym( 0x5e9, "Arabic_alefmaksura", KeySymCategory.Arabic, '\u0649' ); // U+0649 ARABIC LETTER ALEF MAKSURA
	public static final XKeySym XK_Arabic_yeh = new XKeySym( 0x5ea, "Arabic_yeh", KeySymCategory.Arabic, '\u064A' ); // U+064A ARABIC LETTER YEH
	/**
	 * These diacritics are combining marks rather than letters. They use the same constructor and
	 * category as the letters, and they still follow the +0x60 offset: 0x5eb + 0x60 = 0x64B.
	 */
	public static final XKeySym XK_Arabic_fathatan = new XKeySym( 0x5eb, "Arabic_fathatan", KeySymCategory.Arabic, '\u064B' ); // U+064B ARABIC FATHATAN
	public static final XKeySym XK_Arabic_dammatan = new XKeySym( 0x5ec, "Arabic_dammatan", KeySymCategory.Arabic, '\u064C' ); // U+064C ARABIC DAMMATAN
	public static final XKeySym XK_Arabic_kasratan = new XKeySym( 0x5ed, "Arabic_kasratan", KeySymCategory.Arabic, '\u064D' ); // U+064D ARABIC KASRATAN
	public static final XKeySym XK_Arabic_fatha = new XKeySym( 0x5ee, "Arabic_fatha", KeySymCategory.Arabic, '\u064E' ); // U+064E ARABIC FATHA
	public static final XKeySym XK_Arabic_damma = new XKeySym( 0x5ef, "Arabic_damma", KeySymCategory.Arabic, '\u064F' ); // U+064F ARABIC DAMMA
	public static final XKeySym XK_Arabic_kasra = new XKeySym( 0x5f0, "Arabic_kasra", KeySymCategory.Arabic, '\u0650' ); // U+0650 ARABIC KASRA
	public static final XKeySym XK_Arabic_shadda = new XKeySym( 0x5f1, "Arabic_shadda", KeySymCategory.Arabic, '\u0651' ); // U+0651 ARABIC SHADDA
	public static final XKeySym XK_Arabic_sukun = new XKeySym( 0x5f2, "Arabic_sukun", KeySymCategory.Arabic, '\u0652' ); // U+0652 ARABIC SUKUN
	/**
	 * This is an alias, not a new keysym. It holds the same instance as XK_Mode_switch, so it has
	 * code 0xFF7E and name "Mode_switch", and the name "Arabic_switch" never appears on any
	 * instance. Identity comparisons against either field match the same object.
	 */
	public static final XKeySym XK_Arabic_switch = XK_Mode_switch;


	/*
	 * Cyrillic
	 * Byte 3 = 6
	 */

	public static final XKeySym XK_Serbian_dje = new XKeySym( 0x6a1, "Serbian_dje", KeySymCategory.Cyrillic, '\u0452' ); // U+0452 CYRILLIC SMALL LETTER DJE
	/**
	 * The "Macedonia_" prefix is kept exactly as given, so the name string matches the keysym name
	 * rather than the language name.
	 */
	public static final XKeySym XK_Macedonia_gje = new XKeySym( 0x6a2, "Macedonia_gje", KeySymCategory.Cyrillic, '\u0453' ); // U+0453 CYRILLIC SMALL LETTER GJE
	/**
	 * Within 0x6a1..0x6af the characters are not in code order. 0x6a2 maps to U+0453 but 0x6a3
	 * maps to U+0451. No formula turns the code into the character here, so each entry has to be
	 * looked up individually.
	 */
	public static final XKeySym XK_Cyrillic_io = new XKeySym( 0x6a3, "Cyrillic_io", KeySymCategory.Cyrillic, '\u0451' ); // U+0451 CYRILLIC SMALL LETTER IO
	public static final XKeySym XK_Ukrainian_ie = new XKeySym( 0x6a4, "Ukrainian_ie", KeySymCategory.Cyrillic, '\u0454' ); // U+0454 CYRILLIC SMALL LETTER UKRAINIAN IE
	public static final XKeySym XK_Macedonia_dse = new XKeySym( 0x6a5, "Macedonia_dse", KeySymCategory.Cyrillic, '\u0455' ); // U+0455 CYRILLIC SMALL LETTER DZE
	public static final XKeySym XK_Ukrainian_i = new XKeySym( 0x6a6, "Ukrainian_i", KeySymCategory.Cyrillic, '\u0456' ); // U+0456 CYRILLIC SMALL LETTER BYELORUSSIAN-UKRAINIAN I
	public static final XKeySym XK_Ukrainian_yi = new XKeySym( 0x6a7, "Ukrainian_yi", KeySymCategory.Cyrillic, '\u0457' ); // U+0457 CYRILLIC SMALL LETTER YI
	public static final XKeySym XK_Cyrillic_je = new XKeySym( 0x6a8, "Cyrillic_je", KeySymCategory.Cyrillic, '\u0458' ); // U+0458 CYRILLIC SMALL LETTER JE
	public static final XKeySym XK_Cyrillic_lje = new XKeySym( 0x6a9, "Cyrillic_lje", KeySymCategory.Cyrillic, '\u0459' ); // U+0459 CYRILLIC SMALL LETTER LJE
	public static final XKeySym XK_Cyrillic_nje = new XKeySym( 0x6aa, "Cyrillic_nje", KeySymCategory.Cyrillic, '\u045A' ); // U+045A CYRILLIC SMALL LETTER NJE
	public static final XKeySym XK_Serbian_tshe = new XKeySym( 0x6ab, "Serbian_tshe", KeySymCategory.Cyrillic, '\u045B' ); // U+045B CYRILLIC SMALL LETTER TSHE
	public static final XKeySym XK_Macedonia_kje = new XKeySym( 0x6ac, "Macedonia_kje", KeySymCategory.Cyrillic, '\u045C' ); // U+045C CYRILLIC SMALL LETTER KJE
	/**
	 * This character lies outside the U+0450 run that its neighbours use. Its capital at 0x6bd
	 * maps to U+0490, which is one below it, not 0x50 below.
	 */
	public static final XKeySym XK_Cyrillic_ghe_upturn = new XKeySym( 0x6ad, "Cyrillic_ghe_upturn", KeySymCategory.Cyrillic, '\u0491' ); // U+0491 CYRILLIC SMALL LETTER GHE WITH UPTURN
	public static final XKeySym XK_Byelorussian_shortu = new XKeySym( 0x6ae, "Byelorussian_shortu", KeySymCategory.Cyrillic, '\u045E' ); // U+045E CYRILLIC SMALL LETTER SHORT U
	public static final XKeySym XK_Cyrillic_dzhe = new XKeySym( 0x6af, "Cyrillic_dzhe", KeySymCategory.Cyrillic, '\u045F' ); // U+045F CYRILLIC SMALL LETTER DZHE
	/**
	 * 0x6b0 sits between the small run at 0x6a1..0x6af and the capital run at 0x6b1..0x6bf, and it
	 * has no case pair. Its character, U+2116, is outside the Cyrillic Unicode range even though
	 * its category is Cyrillic.
	 */
	public static final XKeySym XK_numerosign = new XKeySym( 0x6b0, "numerosign", KeySymCategory.Cyrillic, '\u2116' ); // U+2116 NUMERO SIGN
	/**
	 * Each capital in this run has the code of its small letter plus 0x10. For example, 0x6a1 +
	 * 0x10 = 0x6b1. The Unicode characters here differ by 0x50, as in U+0452 and U+0402.
	 */
	public static final XKeySym XK_Serbian_DJE = new XKeySym( 0x6b1, "Serbian_DJE", KeySymCategory.Cyrillic, '\u0402' ); // U+0402 CYRILLIC CAPITAL LETTER DJE
	public static final XKeySym XK_Macedonia_GJE = new XKeySym( 0x6b2, "Macedonia_GJE", KeySymCategory.Cyrillic, '\u0403' ); // U+0403 CYRILLIC CAPITAL LETTER GJE
	public static final XKeySym XK_Cyrillic_IO = new XKeySym( 0x6b3, "Cyrillic_IO", KeySymCategory.Cyrillic, '\u0401' ); // U+0401 CYRILLIC CAPITAL LETTER IO
	public static final XKeySym XK_Ukrainian_IE = new XKeySym( 0x6b4, "Ukrainian_IE", KeySymCategory.Cyrillic, '\u0404' ); // U+0404 CYRILLIC CAPITAL LETTER UKRAINIAN IE
	public static final XKeySym XK_Macedonia_DSE = new XKeySym( 0x6b5, "Macedonia_DSE", KeySymCategory.Cyrillic, '\u0405' ); // U+0405 CYRILLIC CAPITAL LETTER DZE
	public static final XKeySym XK_Ukrainian_I = new XKeySym( 0x6b6, "Ukrainian_I", KeySymCategory.Cyrillic, '\u0406' ); // U+0406 CYRILLIC CAPITAL LETTER BYELORUSSIAN-UKRAINIAN I
	public static final XKeySym XK_Ukrainian_YI = new XKeySym( 0x6b7, "Ukrainian_YI", KeySymCategory.Cyrillic, '\u0407' ); // U+0407 CYRILLIC CAPITAL LETTER YI
	public static final XKeySym XK_Cyrillic_JE = new XKeySym( 0x6b8, "Cyrillic_JE", KeySymCategory.Cyrillic, '\u0408' ); // U+0408 CYRILLIC CAPITAL LETTER JE
	public static final XKeySym XK_Cyrillic_LJE = new XKeySym( 0x6b9, "Cyrillic_LJE", KeySymCategory.Cyrillic, '\u0409' ); // U+0409 CYRILLIC CAPITAL LETTER LJE
	public static final XKeySym XK_Cyrillic_NJE = new XKeySym( 0x6ba, "Cyrillic_NJE", KeySymCategory.Cyrillic, '\u040A' ); // U+040A CYRILLIC CAPITAL LETTER NJE
	public static final XKeySym XK_Serbian_TSHE = new XKeySym( 0x6bb, "Serbian_TSHE", KeySymCategory.Cyrillic, '\u040B' ); // U+040B CYRILLIC CAPITAL LETTER TSHE
	public static final XKeySym XK_Macedonia_KJE = new XKeySym( 0x6bc, "Macedonia_KJE", KeySymCategory.Cyrillic, '\u040C' ); // U+040C CYRILLIC CAPITAL LETTER KJE
	public static final XKeySym XK_Cyrillic_GHE_upturn = new XKeySym( 0x6bd, "Cyrillic_GHE_upturn", KeySymCategory.Cyrillic, '\u0490' ); // U+0490 CYRILLIC CAPITAL LETTER GHE WITH UPTURN
	public static final XKeySym XK_Byelorussian_SHORTU = new XKeySym( 0x6be, "Byelorussian_SHORTU", KeySymCategory.Cyrillic, '\u040E' ); // U+040E CYRILLIC CAPITAL LETTER SHORT U
	public static final XKeySym XK_Cyrillic_DZHE = new XKeySym( 0x6bf, "Cyrillic_DZHE", KeySymCategory.Cyrillic, '\u040F' ); // U+040F CYRILLIC CAPITAL LETTER DZHE
	/**
	 * The basic Cyrillic letters at 0x6c0..0x6df are not in Unicode alphabetical order. 0x6c0 maps
	 * to U+044E but 0x6c1 maps to U+0430. The character cannot be computed from the code, so every
	 * entry carries its own char.
	 */
	public static final XKeySym XK_Cyrillic_yu = new XKeySym( 0x6c0, "Cyrillic_yu", KeySymCategory.Cyrillic, '\u044E' ); // U+044E CYRILLIC SMALL LETTER YU
	public static final XKeySym XK_Cyrillic_a = new XKeySym( 0x6c1, "Cyrillic_a", KeySymCategory.Cyrillic, '\u0430' ); // U+0430 CYRILLIC SMALL LETTER A
	public static final XKeySym XK_Cyrillic_be = new XKeySym( 0x6c2, "Cyrillic_be", KeySymCategory.Cyrillic, '\u0431' ); // U+0431 CYRILLIC SMALL LETTER BE
	/**
	 * This shows the ordering break inside the run: 0x6c2 maps to U+0431 but 0x6c3 maps to U+0446.
	 */
	public static final XKeySym XK_Cyrillic_tse = new XKeySym( 0x6c3, "Cyrillic_tse", KeySymCategory.Cyrillic, '\u0446' ); // U+0446 CYRILLIC SMALL LETTER TSE
	public static final XKeySym XK_Cyrillic_de = new XKeySym( 0x6c4, "Cyrillic_de", KeySymCategory.Cyrillic, '\u0434' ); // U+0434 CYRILLIC SMALL LETTER DE
	public static final XKeySym XK_Cyrillic_ie = new XKeySym( 0x6c5, "Cyrillic_ie", KeySymCategory.Cyrillic, '\u0435' ); // U+0435 CYRILLIC SMALL LETTER IE
	public static final XKeySym XK_Cyrillic_ef = new XKeySym( 0x6c6, "Cyrillic_ef", KeySymCategory.Cyrillic, '\u0444' ); // U+0444 CYRILLIC SMALL LETTER EF
	public static final XKeySym XK_Cyrillic_ghe = new XKeySym( 0x6c7, "Cyrillic_ghe", KeySymCategory.Cyrillic, '\u0433' ); // U+0433 CYRILLIC SMALL LETTER GHE
	public static final XKeySym XK_Cyrillic_ha = new XKeySym( 0x6c8, "Cyrillic_ha", KeySymCategory.Cyrillic, '\u0445' ); // U+0445 CYRILLIC SMALL LETTER HA
	public static final XKeySym XK_Cyrillic_i = new XKeySym( 0x6c9, "Cyrillic_i", KeySymCategory.Cyrillic, '\u0438' ); // U+0438 CYRILLIC SMALL LETTER I
	public static final XKeySym XK_Cyrillic_shorti = new XKeySym( 0x6ca, "Cyrillic_shorti", KeySymCategory.Cyrillic, '\u0439' ); // U+0439 CYRILLIC SMALL LETTER SHORT I
	public static final XKeySym XK_Cyrillic_ka = new XKeySym( 0x6cb, "Cyrillic_ka", KeySymCategory.Cyrillic, '\u043A' ); // U+043A CYRILLIC SMALL LETTER KA
	public static final XKeySym XK_Cyrillic_el = new XKeySym( 0x6cc, "Cyrillic_el", KeySymCategory.Cyrillic, '\u043B' ); // U+043B CYRILLIC SMALL LETTER EL
	public static final XKeySym XK_Cyrillic_em = new XKeySym( 0x6cd, "Cyrillic_em", KeySymCategory.Cyrillic, '\u043C' ); // U+043C CYRILLIC SMALL LETTER EM
	public static final XKeySym XK_Cyrillic_en = new XKeySym( 0x6ce, "Cyrillic_en", KeySymCategory.Cyrillic, '\u043D' ); // U+043D CYRILLIC SMALL LETTER EN
	public static final XKeySym XK_Cyrillic_o = new XKeySym( 0x6cf, "Cyrillic_o", KeySymCategory.Cyrillic, '\u043E' ); // U+043E CYRILLIC SMALL LETTER O
	public static final XKeySym XK_Cyrillic_pe = new XKeySym( 0x6d0, "Cyrillic_pe", KeySymCategory.Cyrillic, '\u043F' ); // U+043F CYRILLIC SMALL LETTER PE
	public static final XKeySym XK_Cyrillic_ya = new XKeySym( 0x6d1, "Cyrillic_ya", KeySymCategory.Cyrillic, '\u044F' ); // U+044F CYRILLIC SMALL LETTER YA
	public static final XKeySym XK_Cyrillic_er = new XKeySym( 0x6d2, "Cyrillic_er", KeySymCategory.Cyrillic, '\u0440' ); // U+0440 CYRILLIC SMALL LETTER ER
	public static final XKeySym XK_Cyrillic_es = new XKeySym( 0x6d3, "Cyrillic_es", KeySymCategory.Cyrillic, '\u0441' ); // U+0441 CYRILLIC SMALL LETTER ES
	public static final XKeySym XK_Cyrillic_te = new XKeySym( 0x6d4, "Cyrillic_te", KeySymCategory.Cyrillic, '\u0442' ); // U+0442 CYRILLIC SMALL LETTER TE
	public static final XKeySym XK_Cyrillic_u = new XKeySym( 0x6d5, "Cyrillic_u", KeySymCategory.Cyrillic, '\u0443' ); // U+0443 CYRILLIC SMALL LETTER U
	public static final XKeySym XK_Cyrillic_zhe = new XKeySym( 0x6d6, "Cyrillic_zhe", KeySymCategory.Cyrillic, '\u0436' ); // U+0436 CYRILLIC SMALL LETTER ZHE
	public static final XKeySym XK_Cyrillic_ve = new XKeySym( 0x6d7, "Cyrillic_ve", KeySymCategory.Cyrillic, '\u0432' ); // U+0432 CYRILLIC SMALL LETTER VE
	public static final XKeySym XK_Cyrillic_softsign = new XKeySym( 0x6d8, "Cyrillic_softsign", KeySymCategory.Cyrillic, '\u044C' ); // U+044C CYRILLIC SMALL LETTER SOFT SIGN
	public static final XKeySym XK_Cyrillic_yeru = new XKeySym( 0x6d9, "Cyrillic_yeru", KeySymCategory.Cyrillic, '\u044B' ); // U+044B CYRILLIC SMALL LETTER YERU
	public static final XKeySym XK_Cyrillic_ze = new XKeySym( 0x6da, "Cyrillic_ze", KeySymCategory.Cyrillic, '\u0437' ); // U+0437 CYRILLIC SMALL LETTER ZE
	public static final XKeySym XK_Cyrillic_sha = new XKeySym( 0x6db, "Cyrillic_sha", KeySymCategory.Cyrillic, '\u0448' ); // U+0448 CYRILLIC SMALL LETTER SHA
	public static final XKeySym XK_Cyrillic_e = new XKeySym( 0x6dc, "Cyrillic_e", KeySymCategory.Cyrillic, '\u044D' ); // U+044D CYRILLIC SMALL LETTER E
	public static final XKeySym XK_Cyrillic_shcha = new XKeySym( 0x6dd, "Cyrillic_shcha", KeySymCategory.Cyrillic, '\u0449' ); // U+0449 CYRILLIC SMALL LETTER SHCHA
	public static final XKeySym XK_Cyrillic_che = new XKeySym( 0x6de, "Cyrillic_che", KeySymCategory.Cyrillic, '\u0447' ); // U+0447 CYRILLIC SMALL LETTER CHE
	public static final XKeySym XK_Cyrillic_hardsign = new XKeySym( 0x6df, "Cyrillic_hardsign", KeySymCategory.Cyrillic, '\u044A' ); // U+044A CYRILLIC SMALL LETTER HARD SIGN
	/**
	 * Each capital in 0x6e0..0x6ff has the code of its small letter plus 0x20. For example, small
	 * yu is 0x6c0 and capital YU is 0x6e0. The Unicode characters differ by 0x20 as well, as in
	 * U+044E and U+042E.
	 */
	public static final XKeySym XK_Cyrillic_YU = new XKeySym( 0x6e0, "Cyrillic_YU", KeySymCategory.Cyrillic, '\u042E' ); // U+042E CYRILLIC CAPITAL LETTER YU
	public static final XKeySym XK_Cyrillic_A = new XKeySym( 0x6e1, "Cyrillic_A", KeySymCategory.Cyrillic, '\u0410' ); // U+0410 CYRILLIC CAPITAL LETTER A
	public static final XKeySym XK_Cyrillic_BE = new XKeySym( 0x6e2, "Cyrillic_BE", KeySymCategory.Cyrillic, '\u0411' ); // U+0411 CYRILLIC CAPITAL LETTER BE
	public static final XKeySym XK_Cyrillic_TSE = new XKeySym( 0x6e3, "Cyrillic_TSE", KeySymCategory.Cyrillic, '\u0426' ); // U+0426 CYRILLIC CAPITAL LETTER TSE
	public static final XKeySym XK_Cyrillic_DE = new XKeySym( 0x6e4, "Cyrillic_DE", KeySymCategory.Cyrillic, '\u0414' ); // U+0414 CYRILLIC CAPITAL LETTER DE
	public static final XKeySym XK_Cyrillic_IE = new XKeySym( 0x6e5, "Cyrillic_IE", KeySymCategory.Cyrillic, '\u0415' ); // U+0415 CYRILLIC CAPITAL LETTER IE
	public static final XKeySym XK_Cyrillic_EF = new XKeySym( 0x6e6, "Cyrillic_EF", KeySymCategory.Cyrillic, '\u0424' ); // U+0424 CYRILLIC CAPITAL LETTER EF
	public static final XKeySym XK_Cyrillic_GHE = new XKeySym( 0x6e7, "Cyrillic_GHE", KeySymCategory.Cyrillic, '\u0413' ); // U+0413 CYRILLIC CAPITAL LETTER GHE
	public static final XKeySym XK_Cyrillic_HA = new XKeySym( 0x6e8, "Cyrillic_HA", KeySymCategory.Cyrillic, '\u0425' ); // U+0425 CYRILLIC CAPITAL LETTER HA
	public static final XKeySym XK_Cyrillic_I = new XKeySym( 0x6e9, "Cyrillic_I", KeySymCategory.Cyrillic, '\u0418' ); // U+0418 CYRILLIC CAPITAL LETTER I
	public static final XKeySym XK_Cyrillic_SHORTI = new XKeySym( 0x6ea, "Cyrillic_SHORTI", KeySymCategory.Cyrillic, '\u0419' ); // U+0419 CYRILLIC CAPITAL LETTER SHORT I
	public static final XKeySym XK_Cyrillic_KA = new XKeySym( 0x6eb, "Cyrillic_KA", KeySymCategory.Cyrillic, '\u041A' ); // U+041A CYRILLIC CAPITAL LETTER KA
	public static final XKeySym XK_Cyrillic_EL = new XKeySym( 0x6ec, "Cyrillic_EL", KeySymCategory.Cyrillic, '\u041B' ); // U+041B CYRILLIC CAPITAL LETTER EL
	public static final XKeySym XK_Cyrillic_EM = new XKeySym( 0x6ed, "Cyrillic_EM", KeySymCategory.Cyrillic, '\u041C' ); // U+041C CYRILLIC CAPITAL LETTER EM
	public static final XKeySym XK_Cyrillic_EN = new XKeySym( 0x6ee, "Cyrillic_EN", KeySymCategory.Cyrillic, '\u041D' ); // U+041D CYRILLIC CAPITAL LETTER EN
	public static final XKeySym XK_Cyrillic_O = new XKeySym( 0x6ef, "Cyrillic_O", KeySymCategory.Cyrillic, '\u041E' ); // U+041E CYRILLIC CAPITAL LETTER O
	public static final XKeySym XK_Cyrillic_PE = new XKeySym( 0x6f0, "Cyrillic_PE", KeySymCategory.Cyrillic, '\u041F' ); // U+041F CYRILLIC CAPITAL LETTER PE
	public static final XKeySym XK_Cyrillic_YA = new XKeySym( 0x6f1, "Cyrillic_YA", KeySymCategory.Cyrillic, '\u042F' ); // U+042F CYRILLIC CAPITAL LETTER YA
	public static final XKeySym XK_Cyrillic_ER = new XKeySym( 0x6f2, "Cyrillic_ER", KeySymCategory.Cyrillic, '\u0420' ); // U+0420 CYRILLIC CAPITAL LETTER ER
	public static final XKeySym XK_Cyrillic_ES = new XKeySym( 0x6f3, "Cyrillic_ES", KeySymCategory.Cyrillic, '\u0421' ); // U+0421 CYRILLIC CAPITAL LETTER ES
	public static final XKeySym XK_Cyrillic_TE = new XKeySym( 0x6f4, "Cyrillic_TE", KeySymCategory.Cyrillic, '\u0422' ); // U+0422 CYRILLIC CAPITAL LETTER TE
	public static final XKeySym XK_Cyrillic_U = new XKeySym( 0x6f5, "Cyrillic_U", KeySymCategory.Cyrillic, '\u0423' ); // U+0423 CYRILLIC CAPITAL LETTER U
	public static final XKeySym XK_Cyrillic_ZHE = new XKeySym( 0x6f6, "Cyrillic_ZHE", KeySymCategory.Cyrillic, '\u0416' ); // U+0416 CYRILLIC CAPITAL LETTER ZHE
	public static final XKeySym XK_Cyrillic_VE = new XKeySym( 0x6f7, "Cyrillic_VE", KeySymCategory.Cyrillic, '\u0412' ); // U+0412 CYRILLIC CAPITAL LETTER VE
	public static final XKeySym XK_Cyrillic_SOFTSIGN = new XKeySym( 0x6f8, "Cyrillic_SOFTSIGN", KeySymCategory.Cyrillic, '\u042C' ); // U+042C CYRILLIC CAPITAL LETTER SOFT SIGN
	public static final XKeySym XK_Cyrillic_YERU = new XKeySym( 0x6f9, "Cyrillic_YERU", KeySymCategory.Cyrillic, '\u042B' ); // U+042B CYRILLIC CAPITAL LETTER YERU
	public static final XKeySym XK_Cyrillic_ZE = new XKeySym( 0x6fa, "Cyrillic_ZE", KeySymCategory.Cyrillic, '\u0417' ); // U+0417 CYRILLIC CAPITAL LETTER ZE
	public static final XKeySym XK_Cyrillic_SHA = new XKeySym( 0x6fb, "Cyrillic_SHA", KeySymCategory.Cyrillic, '\u0428' ); // U+0428 CYRILLIC CAPITAL LETTER SHA
	public static final XKeySym XK_Cyrillic_E = new XKeySym( 0x6fc, "Cyrillic_E", KeySymCategory.Cyrillic, '\u042D' ); // U+042D CYRILLIC CAPITAL LETTER E
	public static final XKeySym XK_Cyrillic_SHCHA = new XKeySym( 0x6fd, "Cyrillic_SHCHA", KeySymCategory.Cyrillic, '\u0429' ); // U+0429 CYRILLIC CAPITAL LETTER SHCHA
	public static final XKeySym XK_Cyrillic_CHE = new XKeySym( 0x6fe, "Cyrillic_CHE", KeySymCategory.Cyrillic, '\u0427' ); // U+0427 CYRILLIC CAPITAL LETTER CHE
	/**
	 * This entry closes the 0x6xx range. Its code 0x6ff is the small hard sign at 0x6df plus 0x20.
	 * Its character U+042A is the small form U+044A minus 0x20.
	 */
	public static final XKeySym XK_Cyrillic_HARDSIGN = new XKeySym( 0x6ff, "Cyrillic_HARDSIGN", KeySymCategory.Cyrillic, '\u042A' ); // U+042A CYRILLIC CAPITAL LETTER HARD SIGN


	/*
	 * Greek
	 * Byte 3 = 7
	 */

	public static final XKeySym XK_Greek_ALPHAaccent = new XKeySym( 0x7a1, "Greek_ALPHAaccent", KeySymCategory.Greek, '\u0386' ); // U+0386 GREEK CAPITAL LETTER ALPHA WITH TONOS
	/**
	 * The characters skip U+0387 here, so 0x7a2 maps to U+0388. In the Greek block there is no
	 * fixed offset from code to character.
	 */
	public static final XKeySym XK_Greek_EPSILONaccent = new XKeySym( 0x7a2, "Greek_EPSILONaccent", KeySymCategory.Greek, '\u0388' ); // U+0388 GREEK CAPITAL LETTER EPSILON WITH TONOS
	public static final XKeySym XK_Greek_ETAaccent = new XKeySym( 0x7a3, "Greek_ETAaccent", KeySymCategory.Greek, '\u0389' ); // U+0389 GREEK CAPITAL LETTER ETA WITH TONOS
	public static final XKeySym XK_Greek_IOTAaccent = new XKeySym( 0x7a4, "Greek_IOTAaccent", KeySymCategory.Greek, '\u038A' ); // U+038A GREEK CAPITAL LETTER IOTA WITH TONOS
	/**
	 * The X11 name says "diaeresis" where the Unicode name says DIALYTIKA. Keep the name string as
	 * the X11 spelling.
	 */
	public static final XKeySym XK_Greek_IOTAdiaeresis = new XKeySym( 0x7a5, "Greek_IOTAdiaeresis", KeySymCategory.Greek, '\u03AA' ); // U+03AA GREEK CAPITAL LETTER IOTA WITH DIALYTIKA
}
