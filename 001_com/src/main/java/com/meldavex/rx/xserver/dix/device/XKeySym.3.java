package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;

import java.io.Serializable;

/**
 * Each constant pairs an X keysym value with its name, a KeySymCategory, a char, and optionally
 * either a VirtualKey or another XKeySym. In every constant here the keysym value equals the
 * char's code: 0x0041 is 'A' (65), and 0x00e9 is (char) 0x00e9. The constants are static finals
 * built during class initialization in the order written, so that order matters.
 */
@EqualsAndHashCodeDetectorPragma(
		skipEquals = true,
		skipHashCode = true
)
public class XKeySym implements Serializable 
{
	/**
	 * Digits and lowercase letters come first because they take a VirtualKey directly, and later
	 * constants pass them as their fifth argument. Java rejects a forward reference to a static
	 * field by simple name in an initializer, so moving a referenced constant below its user will
	 * not compile. For example, XK_exclam needs XK_1 and XK_A needs XK_a.
	 */
	public static final XKeySym XK_0 = new XKeySym(0x0030, "0", KeySymCategory.Latin1, '0', VirtualKey.VK_0);
	public static final XKeySym XK_1 = new XKeySym(0x0031, "1", KeySymCategory.Latin1, '1', VirtualKey.VK_1);
	public static final XKeySym XK_2 = new XKeySym(0x0032, "2", KeySymCategory.Latin1, '2', VirtualKey.VK_2);
	public static final XKeySym XK_3 = new XKeySym(0x0033, "3", KeySymCategory.Latin1, '3', VirtualKey.VK_3);
	public static final XKeySym XK_4 = new XKeySym(0x0034, "4", KeySymCategory.Latin1, '4', VirtualKey.VK_4);
	public static final XKeySym XK_5 = new XKeySym(0x0035, "5", KeySymCategory.Latin1, '5', VirtualKey.VK_5);
	public static final XKeySym XK_6 = new XKeySym(0x0036, "6", KeySymCategory.Latin1, '6', VirtualKey.VK_6);
	public static final XKeySym XK_7 = new XKeySym(0x0037, "7", KeySymCategory.Latin1, '7', VirtualKey.VK_7);
	public static final XKeySym XK_8 = new XKeySym(0x0038, "8", KeySymCategory.Latin1, '8', VirtualKey.VK_8);
	public static final XKeySym XK_9 = new XKeySym(0x0039, "9", KeySymCategory.Latin1, '9', VirtualKey.VK_9);
	/**
	 * Each lowercase letter carries the VirtualKey named by the same letter in upper case, such as
	 * VK_A for 'a'. Only the lowercase keysym takes the VirtualKey directly.
	 */
	public static final XKeySym XK_a = new XKeySym(0x0061, "a", KeySymCategory.Latin1, 'a', VirtualKey.VK_A);
	public static final XKeySym XK_b = new XKeySym(0x0062, "b", KeySymCategory.Latin1, 'b', VirtualKey.VK_B);
	public static final XKeySym XK_c = new XKeySym(0x0063, "c", KeySymCategory.Latin1, 'c', VirtualKey.VK_C);
	public static final XKeySym XK_d = new XKeySym(0x0064, "d", KeySymCategory.Latin1, 'd', VirtualKey.VK_D);
	public static final XKeySym XK_e = new XKeySym(0x0065, "e", KeySymCategory.Latin1, 'e', VirtualKey.VK_E);
	public static final XKeySym XK_f = new XKeySym(0x0066, "f", KeySymCategory.Latin1, 'f', VirtualKey.VK_F);
	public static final XKeySym XK_g = new XKeySym(0x0067, "g", KeySymCategory.Latin1, 'g', VirtualKey.VK_G);
	public static final XKeySym XK_h = new XKeySym(0x0068, "h", KeySymCategory.Latin1, 'h', VirtualKey.VK_H);
	public static final XKeySym XK_i = new XKeySym(0x0069, "i", KeySymCategory.Latin1, 'i', VirtualKey.VK_I);
	public static final XKeySym XK_j = new XKeySym(0x006a, "j", KeySymCategory.Latin1, 'j', VirtualKey.VK_J);
	public static final XKeySym XK_k = new XKeySym(0x006b, "k", KeySymCategory.Latin1, 'k', VirtualKey.VK_K);
	public static final XKeySym XK_l = new XKeySym(0x006c, "l", KeySymCategory.Latin1, 'l', VirtualKey.VK_L);
	public static final XKeySym XK_m = new XKeySym(0x006d, "m", KeySymCategory.Latin1, 'm', VirtualKey.VK_M);
	public static final XKeySym XK_n = new XKeySym(0x006e, "n", KeySymCategory.Latin1, 'n', VirtualKey.VK_N);
	public static final XKeySym XK_o = new XKeySym(0x006f, "o", KeySymCategory.Latin1, 'o', VirtualKey.VK_O);
	public static final XKeySym XK_p = new XKeySym(0x0070, "p", KeySymCategory.Latin1, 'p', VirtualKey.VK_P);
	public static final XKeySym XK_q = new XKeySym(0x0071, "q", KeySymCategory.Latin1, 'q', VirtualKey.VK_Q);
	public static final XKeySym XK_r = new XKeySym(0x0072, "r", KeySymCategory.Latin1, 'r', VirtualKey.VK_R);
	public static final XKeySym XK_s = new XKeySym(0x0073, "s", KeySymCategory.Latin1, 's', VirtualKey.VK_S);
	public static final XKeySym XK_t = new XKeySym(0x0074, "t", KeySymCategory.Latin1, 't', VirtualKey.VK_T);
	public static final XKeySym XK_u = new XKeySym(0x0075, "u", KeySymCategory.Latin1, 'u', VirtualKey.VK_U);
	public static final XKeySym XK_v = new XKeySym(0x0076, "v", KeySymCategory.Latin1, 'v', VirtualKey.VK_V);
	public static final XKeySym XK_w = new XKeySym(0x0077, "w", KeySymCategory.Latin1, 'w', VirtualKey.VK_W);
	public static final XKeySym XK_x = new XKeySym(0x0078, "x", KeySymCategory.Latin1, 'x', VirtualKey.VK_X);
	public static final XKeySym XK_y = new XKeySym(0x0079, "y", KeySymCategory.Latin1, 'y', VirtualKey.VK_Y);
	public static final XKeySym XK_z = new XKeySym(0x007a, "z", KeySymCategory.Latin1, 'z', VirtualKey.VK_Z);
	/**
	 * Each capital passes its lowercase constant instead of a VirtualKey, so 'A' reaches VK_A only
	 * through XK_a. The two keysym values differ by 0x20: 0x0041 against 0x0061.
	 */
	public static final XKeySym XK_A = new XKeySym(0x0041, "A", KeySymCategory.Latin1, 'A', XK_a);
	public static final XKeySym XK_B = new XKeySym(0x0042, "B", KeySymCategory.Latin1, 'B', XK_b);
	public static final XKeySym XK_C = new XKeySym(0x0043, "C", KeySymCategory.Latin1, 'C', XK_c);
	public static final XKeySym XK_D = new XKeySym(0x0044, "D", KeySymCategory.Latin1, 'D', XK_d);
	public static final XKeySym XK_E = new XKeySym(0x0045, "E", KeySymCategory.Latin1, 'E', XK_e);
	public static final XKeySym XK_F = new XKeySym(0x0046, "F", KeySymCategory.Latin1, 'F', XK_f);
	public static final XKeySym XK_G = new XKeySym(0x0047, "G", KeySymCategory.Latin1, 'G', XK_g);
	public static final XKeySym XK_H = new XKeySym(0x0048, "H", KeySymCategory.Latin1, 'H', XK_h);
	public static final XKeySym XK_I = new XKeySym(0x0049, "I", KeySymCategory.Latin1, 'I', XK_i);
	public static final XKeySym XK_J = new XKeySym(0x004a, "J", KeySymCategory.Latin1, 'J', XK_j);
	public static final XKeySym XK_K = new XKeySym(0x004b, "K", KeySymCategory.Latin1, 'K', XK_k);
	public static final XKeySym XK_L = new XKeySym(0x004c, "L", KeySymCategory.Latin1, 'L', XK_l);
	public static final XKeySym XK_M = new XKeySym(0x004d, "M", KeySymCategory.Latin1, 'M', XK_m);
	public static final XKeySym XK_N = new XKeySym(0x004e, "N", KeySymCategory.Latin1, 'N', XK_n);
	public static final XKeySym XK_O = new XKeySym(0x004f, "O", KeySymCategory.Latin1, 'O', XK_o);
	public static final XKeySym XK_P = new XKeySym(0x0050, "P", KeySymCategory.Latin1, 'P', XK_p);
	public static final XKeySym XK_Q = new XKeySym(0x0051, "Q", KeySymCategory.Latin1, 'Q', XK_q);
	public static final XKeySym XK_R = new XKeySym(0x0052, "R", KeySymCategory.Latin1, 'R', XK_r);
	public static final XKeySym XK_S = new XKeySym(0x0053, "S", KeySymCategory.Latin1, 'S', XK_s);
	public static final XKeySym XK_T = new XKeySym(0x0054, "T", KeySymCategory.Latin1, 'T', XK_t);
	public static final XKeySym XK_U = new XKeySym(0x0055, "U", KeySymCategory.Latin1, 'U', XK_u);
	public static final XKeySym XK_V = new XKeySym(0x0056, "V", KeySymCategory.Latin1, 'V', XK_v);
	public static final XKeySym XK_W = new XKeySym(0x0057, "W", KeySymCategory.Latin1, 'W', XK_w);
	public static final XKeySym XK_X = new XKeySym(0x0058, "X", KeySymCategory.Latin1, 'X', XK_x);
	public static final XKeySym XK_Y = new XKeySym(0x0059, "Y", KeySymCategory.Latin1, 'Y', XK_y);
	public static final XKeySym XK_Z = new XKeySym(0x005a, "Z", KeySymCategory.Latin1, 'Z', XK_z);
	/**
	 * Several symbols pass an earlier digit constant instead of a VirtualKey. '!' pairs with XK_1,
	 * '@' with XK_2, '#' with XK_3, '$' with XK_4, '%' with XK_5, '^' with XK_6, '&' with XK_7,
	 * '*' with XK_8, '(' with XK_9 and ')' with XK_0.
	 */
	public static final XKeySym XK_exclam = new XKeySym(0x0021, "exclam", KeySymCategory.Latin1, '!', XK_1);
	/**
	 * XK_apostrophe uses the four-argument form, with neither a VirtualKey nor a partner keysym.
	 * It must stay above XK_quotedbl, which passes it as its partner.
	 */
	public static final XKeySym XK_apostrophe = new XKeySym(0x0027, "apostrophe", KeySymCategory.Latin1, '\'');
	public static final XKeySym XK_quotedbl = new XKeySym(0x0022, "quotedbl", KeySymCategory.Latin1, '"', XK_apostrophe);
	public static final XKeySym XK_numbersign = new XKeySym(0x0023, "numbersign", KeySymCategory.Latin1, '#', XK_3);
	public static final XKeySym XK_dollar = new XKeySym(0x0024, "dollar", KeySymCategory.Latin1, '$', XK_4);
	public static final XKeySym XK_percent = new XKeySym(0x0025, "percent", KeySymCategory.Latin1, '%', XK_5);
	public static final XKeySym XK_ampersand = new XKeySym(0x0026, "ampersand", KeySymCategory.Latin1, '&', XK_7);
	public static final XKeySym XK_parenleft = new XKeySym(0x0028, "parenleft", KeySymCategory.Latin1, '(', XK_9);
	public static final XKeySym XK_parenright = new XKeySym(0x0029, "parenright", KeySymCategory.Latin1, ')', XK_0);
	public static final XKeySym XK_asterisk = new XKeySym(0x002a, "asterisk", KeySymCategory.Latin1, '*', XK_8);
	/**
	 * XK_equal is declared ahead of XK_plus so that XK_plus on the next line can reference it.
	 */
	public static final XKeySym XK_equal = new XKeySym(0x003d, "equal", KeySymCategory.Latin1, '=', VirtualKey.VK_EQUALS);
	public static final XKeySym XK_plus = new XKeySym(0x002b, "plus", KeySymCategory.Latin1, '+', XK_equal);
	/**
	 * XK_comma, XK_minus, XK_period and XK_slash take VirtualKeys and are referenced below by
	 * XK_less, XK_underscore, XK_greater and XK_question. Keep them above those lines.
	 */
	public static final XKeySym XK_comma = new XKeySym(0x002c, "comma", KeySymCategory.Latin1, ',', VirtualKey.VK_COMMA);
	public static final XKeySym XK_minus = new XKeySym(0x002d, "minus", KeySymCategory.Latin1, '-', VirtualKey.VK_MINUS);
	public static final XKeySym XK_period = new XKeySym(0x002e, "period", KeySymCategory.Latin1, '.', VirtualKey.VK_PERIOD);
	public static final XKeySym XK_slash = new XKeySym(0x002f, "slash", KeySymCategory.Latin1, '/', VirtualKey.VK_SLASH);
	/**
	 * XK_semicolon precedes XK_colon because XK_colon passes it as its partner.
	 */
	public static final XKeySym XK_semicolon = new XKeySym(0x003b, "semicolon", KeySymCategory.Latin1, ';', VirtualKey.VK_SEMICOLON);
	public static final XKeySym XK_colon = new XKeySym(0x003a, "colon", KeySymCategory.Latin1, ':', XK_semicolon);
	public static final XKeySym XK_less = new XKeySym(0x003c, "less", KeySymCategory.Latin1, '<', XK_comma);
	public static final XKeySym XK_greater = new XKeySym(0x003e, "greater", KeySymCategory.Latin1, '>', XK_period);
	public static final XKeySym XK_question = new XKeySym(0x003f, "question", KeySymCategory.Latin1, '?', XK_slash);
	public static final XKeySym XK_at = new XKeySym(0x0040, "at", KeySymCategory.Latin1, '@', XK_2);
	/**
	 * The bracket, backslash and grave constants take VirtualKeys and are referenced below by the
	 * brace, bar and tilde constants, so they must stay above those lines.
	 */
	public static final XKeySym XK_bracketleft = new XKeySym(0x005b, "bracketleft", KeySymCategory.Latin1, '[', VirtualKey.VK_OPEN_BRACKET);
	public static final XKeySym XK_backslash = new XKeySym(0x005c, "backslash", KeySymCategory.Latin1, '\\', VirtualKey.VK_BACK_SLASH);
	public static final XKeySym XK_bracketright = new XKeySym(0x005d, "bracketright", KeySymCategory.Latin1, ']', VirtualKey.VK_CLOSE_BRACKET);
	public static final XKeySym XK_asciicircum = new XKeySym(0x005e, "asciicircum", KeySymCategory.Latin1, '^', XK_6);
	/**
	 * XK_underscore pairs with XK_minus rather than with a VirtualKey of its own.
	 */
	public static final XKeySym XK_underscore = new XKeySym(0x005f, "underscore", KeySymCategory.Latin1, '_', XK_minus);
	public static final XKeySym XK_grave = new XKeySym(0x0060, "grave", KeySymCategory.Latin1, '`', VirtualKey.VK_BACK_QUOTE);
	/**
	 * '{', '|', '}' and '~' pair with '[', '\\', ']' and '`' respectively, all declared above.
	 */
	public static final XKeySym XK_braceleft = new XKeySym(0x007b, "braceleft", KeySymCategory.Latin1, '{', XK_bracketleft);
	public static final XKeySym XK_bar = new XKeySym(0x007c, "bar", KeySymCategory.Latin1, '|', XK_backslash);
	public static final XKeySym XK_braceright = new XKeySym(0x007d, "braceright", KeySymCategory.Latin1, '}', XK_bracketright);
	public static final XKeySym XK_asciitilde = new XKeySym(0x007e, "asciitilde", KeySymCategory.Latin1, '~', XK_grave);
	/**
	 * The Latin-1 supplement from 0x00a0 on uses the four-argument form, with no VirtualKey and no
	 * partner keysym. Each char is cast from the same number as the keysym value, so editing one
	 * without the other makes them disagree.
	 */
	public static final XKeySym XK_nobreakspace = new XKeySym(0x00a0, "nobreakspace", KeySymCategory.Latin1, (char) 0x00a0);
	public static final XKeySym XK_exclamdown = new XKeySym(0x00a1, "exclamdown", KeySymCategory.Latin1, (char) 0x00a1);
	public static final XKeySym XK_cent = new XKeySym(0x00a2, "cent", KeySymCategory.Latin1, (char) 0x00a2);
	public static final XKeySym XK_sterling = new XKeySym(0x00a3, "sterling", KeySymCategory.Latin1, (char) 0x00a3);
	public static final XKeySym XK_currency = new XKeySym(0x00a4, "currency", KeySymCategory.Latin1, (char) 0x00a4);
	public static final XKeySym XK_yen = new XKeySym(0x00a5, "yen", KeySymCategory.Latin1, (char) 0x00a5);
	public static final XKeySym XK_brokenbar = new XKeySym(0x00a6, "brokenbar", KeySymCategory.Latin1, (char) 0x00a6);
	public static final XKeySym XK_section = new XKeySym(0x00a7, "section", KeySymCategory.Latin1, (char) 0x00a7);
	public static final XKeySym XK_diaeresis = new XKeySym(0x00a8, "diaeresis", KeySymCategory.Latin1, (char) 0x00a8);
	public static final XKeySym XK_copyright = new XKeySym(0x00a9, "copyright", KeySymCategory.Latin1, (char) 0x00a9);
	public static final XKeySym XK_ordfeminine = new XKeySym(0x00aa, "ordfeminine", KeySymCategory.Latin1, (char) 0x00aa);
	public static final XKeySym XK_guillemotleft = new XKeySym(0x00ab, "guillemotleft", KeySymCategory.Latin1, (char) 0x00ab);
	public static final XKeySym XK_notsign = new XKeySym(0x00ac, "notsign", KeySymCategory.Latin1, (char) 0x00ac);
	public static final XKeySym XK_hyphen = new XKeySym(0x00ad, "hyphen", KeySymCategory.Latin1, (char) 0x00ad);
	public static final XKeySym XK_registered = new XKeySym(0x00ae, "registered", KeySymCategory.Latin1, (char) 0x00ae);
	public static final XKeySym XK_macron = new XKeySym(0x00af, "macron", KeySymCategory.Latin1, (char) 0x00af);
	public static final XKeySym XK_degree = new XKeySym(0x00b0, "degree", KeySymCategory.Latin1, (char) 0x00b0);
	public static final XKeySym XK_plusminus = new XKeySym(0x00b1, "plusminus", KeySymCategory.Latin1, (char) 0x00b1);
	public static final XKeySym XK_twosuperior = new XKeySym(0x00b2, "twosuperior", KeySymCategory.Latin1, (char) 0x00b2);
	public static final XKeySym XK_threesuperior = new XKeySym(0x00b3, "threesuperior", KeySymCategory.Latin1, (char) 0x00b3);
	public static final XKeySym XK_acute = new XKeySym(0x00b4, "acute", KeySymCategory.Latin1, (char) 0x00b4);
	public static final XKeySym XK_mu = new XKeySym(0x00b5, "mu", KeySymCategory.Latin1, (char) 0x00b5);
	public static final XKeySym XK_paragraph = new XKeySym(0x00b6, "paragraph", KeySymCategory.Latin1, (char) 0x00b6);
	public static final XKeySym XK_periodcentered = new XKeySym(0x00b7, "periodcentered", KeySymCategory.Latin1, (char) 0x00b7);
	public static final XKeySym XK_cedilla = new XKeySym(0x00b8, "cedilla", KeySymCategory.Latin1, (char) 0x00b8);
	public static final XKeySym XK_onesuperior = new XKeySym(0x00b9, "onesuperior", KeySymCategory.Latin1, (char) 0x00b9);
	public static final XKeySym XK_masculine = new XKeySym(0x00ba, "masculine", KeySymCategory.Latin1, (char) 0x00ba);
	public static final XKeySym XK_guillemotright = new XKeySym(0x00bb, "guillemotright", KeySymCategory.Latin1, (char) 0x00bb);
	public static final XKeySym XK_onequarter = new XKeySym(0x00bc, "onequarter", KeySymCategory.Latin1, (char) 0x00bc);
	public static final XKeySym XK_onehalf = new XKeySym(0x00bd, "onehalf", KeySymCategory.Latin1, (char) 0x00bd);
	public static final XKeySym XK_threequarters = new XKeySym(0x00be, "threequarters", KeySymCategory.Latin1, (char) 0x00be);
	public static final XKeySym XK_questiondown = new XKeySym(0x00bf, "questiondown", KeySymCategory.Latin1, (char) 0x00bf);
	/**
	 * The lowercase accented letters from 0x00e0 to 0x00ff come before XK_Agrave so that it can
	 * reference XK_agrave.
	 */
	public static final XKeySym XK_agrave = new XKeySym(0x00e0, "agrave", KeySymCategory.Latin1, (char) 0x00e0);
	public static final XKeySym XK_aacute = new XKeySym(0x00e1, "aacute", KeySymCategory.Latin1, (char) 0x00e1);
	public static final XKeySym XK_acircumflex = new XKeySym(0x00e2, "acircumflex", KeySymCategory.Latin1, (char) 0x00e2);
	public static final XKeySym XK_atilde = new XKeySym(0x00e3, "atilde", KeySymCategory.Latin1, (char) 0x00e3);
	public static final XKeySym XK_adiaeresis = new XKeySym(0x00e4, "adiaeresis", KeySymCategory.Latin1, (char) 0x00e4);
	public static final XKeySym XK_aring = new XKeySym(0x00e5, "aring", KeySymCategory.Latin1, (char) 0x00e5);
	public static final XKeySym XK_ae = new XKeySym(0x00e6, "ae", KeySymCategory.Latin1, (char) 0x00e6);
	public static final XKeySym XK_ccedilla = new XKeySym(0x00e7, "ccedilla", KeySymCategory.Latin1, (char) 0x00e7);
	public static final XKeySym XK_egrave = new XKeySym(0x00e8, "egrave", KeySymCategory.Latin1, (char) 0x00e8);
	public static final XKeySym XK_eacute = new XKeySym(0x00e9, "eacute", KeySymCategory.Latin1, (char) 0x00e9);
	public static final XKeySym XK_ecircumflex = new XKeySym(0x00ea, "ecircumflex", KeySymCategory.Latin1, (char) 0x00ea);
	public static final XKeySym XK_ediaeresis = new XKeySym(0x00eb, "ediaeresis", KeySymCategory.Latin1, (char) 0x00eb);
	public static final XKeySym XK_igrave = new XKeySym(0x00ec, "igrave", KeySymCategory.Latin1, (char) 0x00ec);
	public static final XKeySym XK_iacute = new XKeySym(0x00ed, "iacute", KeySymCategory.Latin1, (char) 0x00ed);
	public static final XKeySym XK_icircumflex = new XKeySym(0x00ee, "icircumflex", KeySymCategory.Latin1, (char) 0x00ee);
	public static final XKeySym XK_idiaeresis = new XKeySym(0x00ef, "idiaeresis", KeySymCategory.Latin1, (char) 0x00ef);
	public static final XKeySym XK_eth = new XKeySym(0x00f0, "eth", KeySymCategory.Latin1, (char) 0x00f0);
	public static final XKeySym XK_ntilde = new XKeySym(0x00f1, "ntilde", KeySymCategory.Latin1, (char) 0x00f1);
	public static final XKeySym XK_ograve = new XKeySym(0x00f2, "ograve", KeySymCategory.Latin1, (char) 0x00f2);
	public static final XKeySym XK_oacute = new XKeySym(0x00f3, "oacute", KeySymCategory.Latin1, (char) 0x00f3);
	public static final XKeySym XK_ocircumflex = new XKeySym(0x00f4, "ocircumflex", KeySymCategory.Latin1, (char) 0x00f4);
	public static final XKeySym XK_otilde = new XKeySym(0x00f5, "otilde", KeySymCategory.Latin1, (char) 0x00f5);
	public static final XKeySym XK_odiaeresis = new XKeySym(0x00f6, "odiaeresis", KeySymCategory.Latin1, (char) 0x00f6);
	/**
	 * XK_division sits among the lowercase letters only because its value 0x00f7 falls in that
	 * range. No capital refers to it.
	 */
	public static final XKeySym XK_division = new XKeySym(0x00f7, "division", KeySymCategory.Latin1, (char) 0x00f7);
	public static final XKeySym XK_oslash = new XKeySym(0x00f8, "oslash", KeySymCategory.Latin1, (char) 0x00f8);
	public static final XKeySym XK_ugrave = new XKeySym(0x00f9, "ugrave", KeySymCategory.Latin1, (char) 0x00f9);
	public static final XKeySym XK_uacute = new XKeySym(0x00fa, "uacute", KeySymCategory.Latin1, (char) 0x00fa);
	public static final XKeySym XK_ucircumflex = new XKeySym(0x00fb, "ucircumflex", KeySymCategory.Latin1, (char) 0x00fb);
	public static final XKeySym XK_udiaeresis = new XKeySym(0x00fc, "udiaeresis", KeySymCategory.Latin1, (char) 0x00fc);
	public static final XKeySym XK_yacute = new XKeySym(0x00fd, "yacute", KeySymCategory.Latin1, (char) 0x00fd);
	public static final XKeySym XK_thorn = new XKeySym(0x00fe, "thorn", KeySymCategory.Latin1, (char) 0x00fe);
	public static final XKeySym XK_ydiaeresis = new XKeySym(0x00ff, "ydiaeresis", KeySymCategory.Latin1, (char) 0x00ff);
	/**
	 * XK_Agrave follows the same pattern as 'A' to 'Z': its value 0x00c0 is 0x20 below XK_agrave's
	 * 0x00e0, and it passes XK_agrave as its fifth argument.
	 */
	public static final XKeySym XK_Agrave = new XKeySym(0x00c0, "Agrave", KeySymCategory.Latin1, (char) 0x00c0, XK_agrave);

}
