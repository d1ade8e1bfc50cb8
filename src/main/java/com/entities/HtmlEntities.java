/*
 * Decodes HTML character references in a string into the characters they name. A static
 * initializer fills one shared map from reference names to characters when the class is
 * initialized, so the table is complete before unescape can run. unescape walks the input once,
 * copying plain characters. At each '&' it scans ahead to try a hexadecimal, decimal or named
 * reference. The small classifier methods at the end decide which ASCII characters may start or
 * extend each kind of reference. The map is the only shared state, and unescape only reads it.
 */
package com.entities;

import java.util.HashMap;

/**
 * All members are static, so the class is used through its name, and every caller shares the one
 * map below.
 */
public class HtmlEntities 
{
    /**
     * Lookup table for named references. Each key is the exact, case-sensitive name without the
     * '&' and ';', and each value is a Character whose code fits in one char. The field is public,
     * mutable and raw-typed, so entries added or removed by other code change what unescape
     * decodes. unescape casts each value it reads to Character, so a value of another type would
     * throw ClassCastException there.
     */
    public static final HashMap entityCodes = new HashMap();
    /**
     * Runs once, when the class is initialized and before any static method of the class can
     * execute, so unescape always sees the full table. The local variable is reused, but each put
     * stores a new Character object, and a repeated name would replace the earlier value because
     * HashMap keeps one value per key.
     */
    static
    {
	// Every code here is cast to char and is below 0x10000, so each named reference decodes to
	// exactly one char, which matches the single append per reference in unescape.
	Character character = new Character((char) 0x22);
	entityCodes.put("quot", character);
	character = new Character((char) 0x26);
	entityCodes.put("amp", character);
	character = new Character((char) 0x27);
	entityCodes.put("apos", character);
	// For example, the input "&lt;" makes unescape look up the key "lt" and emit the char 0x3c
	// stored by the next line.
	character = new Character((char) 0x3c);
	entityCodes.put("lt", character);
	character = new Character((char) 0x3e);
	entityCodes.put("gt", character);
	character = new Character((char) 0xa0);
	entityCodes.put("nbsp", character);
	character = new Character((char) 0xa1);
	entityCodes.put("iexcl", character);
	character = new Character((char) 0xa2);
	entityCodes.put("cent", character);
	character = new Character((char) 0xa3);
	entityCodes.put("pound", character);
	character = new Character((char) 0xa4);
	entityCodes.put("curren", character);
	character = new Character((char) 0xa5);
	entityCodes.put("yen", character);
	character = new Character((char) 0xa6);
	entityCodes.put("brvbar", character);
	character = new Character((char) 0xa7);
	entityCodes.put("sect", character);
	character = new Character((char) 0xa8);
	entityCodes.put("uml", character);
	character = new Character((char) 0xa9);
	entityCodes.put("copy", character);
	character = new Character((char) 0xaa);
	entityCodes.put("ordf", character);
	character = new Character((char) 0xab);
	entityCodes.put("laquo", character);
	character = new Character((char) 0xac);
	entityCodes.put("not", character);
	character = new Character((char) 0xad);
	entityCodes.put("shy", character);
	character = new Character((char) 0xae);
	entityCodes.put("reg", character);
	character = new Character((char) 0xaf);
	entityCodes.put("macr", character);
	character = new Character((char) 0xb0);
	entityCodes.put("deg", character);
	character = new Character((char) 0xb1);
	entityCodes.put("plusmn", character);
	character = new Character((char) 0xb2);
	entityCodes.put("sup2", character);
	character = new Character((char) 0xb3);
	entityCodes.put("sup3", character);
	character = new Character((char) 0xb4);
	entityCodes.put("acute", character);
	character = new Character((char) 0xb5);
	entityCodes.put("micro", character);
	character = new Character((char) 0xb6);
	entityCodes.put("para", character);
	character = new Character((char) 0xb7);
	entityCodes.put("middot", character);
	character = new Character((char) 0xb8);
	entityCodes.put("cedil", character);
	character = new Character((char) 0xb9);
	entityCodes.put("sup1", character);
	character = new Character((char) 0xba);
	entityCodes.put("ordm", character);
	character = new Character((char) 0xbb);
	entityCodes.put("raquo", character);
	character = new Character((char) 0xbc);
	entityCodes.put("frac14", character);
	character = new Character((char) 0xbd);
	entityCodes.put("frac12", character);
	character = new Character((char) 0xbe);
	entityCodes.put("frac34", character);
	character = new Character((char) 0xbf);
	entityCodes.put("iquest", character);
	character = new Character((char) 0xc0);
	entityCodes.put("Agrave", character);
	character = new Character((char) 0xc1);
	entityCodes.put("Aacute", character);
	character = new Character((char) 0xc2);
	entityCodes.put("Acirc", character);
	character = new Character((char) 0xc3);
	entityCodes.put("Atilde", character);
	character = new Character((char) 0xc4);
	entityCodes.put("Auml", character);
	character = new Character((char) 0xc5);
	entityCodes.put("Aring", character);
	character = new Character((char) 0xc6);
	entityCodes.put("AElig", character);
	character = new Character((char) 0xc7);
	entityCodes.put("Ccedil", character);
	character = new Character((char) 0xc8);
	entityCodes.put("Egrave", character);
	character = new Character((char) 0xc9);
	entityCodes.put("Eacute", character);
	character = new Character((char) 0xca);
	entityCodes.put("Ecirc", character);
	character = new Character((char) 0xcb);
	entityCodes.put("Euml", character);
	character = new Character((char) 0xcc);
	entityCodes.put("Igrave", character);
	character = new Character((char) 0xcd);
	entityCodes.put("Iacute", character);
	character = new Character((char) 0xce);
	entityCodes.put("Icirc", character);
	character = new Character((char) 0xcf);
	entityCodes.put("Iuml", character);
	character = new Character((char) 0xd0);
	entityCodes.put("ETH", character);
	character = new Character((char) 0xd1);
	entityCodes.put("Ntilde", character);
	character = new Character((char) 0xd2);
	entityCodes.put("Ograve", character);
	character = new Character((char) 0xd3);
	entityCodes.put("Oacute", character);
	character = new Character((char) 0xd4);
	entityCodes.put("Ocirc", character);
	character = new Character((char) 0xd5);
	entityCodes.put("Otilde", character);
	character = new Character((char) 0xd6);
	entityCodes.put("Ouml", character);
	character = new Character((char) 0xd7);
	entityCodes.put("times", character);
	character = new Character((char) 0xd8);
	entityCodes.put("Oslash", character);
	character = new Character((char) 0xd9);
	entityCodes.put("Ugrave", character);
	character = new Character((char) 0xda);
	entityCodes.put("Uacute", character);
	character = new Character((char) 0xdb);
	entityCodes.put("Ucirc", character);
	character = new Character((char) 0xdc);
	entityCodes.put("Uuml", character);
	character = new Character((char) 0xdd);
	entityCodes.put("Yacute", character);
	character = new Character((char) 0xde);
	entityCodes.put("THORN", character);
	character = new Character((char) 0xdf);
	entityCodes.put("szlig", character);
	character = new Character((char) 0xe0);
	entityCodes.put("agrave", character);
	character = new Character((char) 0xe1);
	entityCodes.put("aacute", character);
	character = new Character((char) 0xe2);
	entityCodes.put("acirc", character);
	character = new Character((char) 0xe3);
	entityCodes.put("atilde", character);
	character = new Character((char) 0xe4);
	entityCodes.put("auml", character);
	character = new Character((char) 0xe5);
	entityCodes.put("aring", character);
	character = new Character((char) 0xe6);
	entityCodes.put("aelig", character);
	character = new Character((char) 0xe7);
	entityCodes.put("ccedil", character);
	character = new Character((char) 0xe8);
	entityCodes.put("egrave", character);
	character = new Character((char) 0xe9);
	entityCodes.put("eacute", character);
	character = new Character((char) 0xea);
	entityCodes.put("ecirc", character);
	character = new Character((char) 0xeb);
	entityCodes.put("euml", character);
	character = new Character((char) 0xec);
	entityCodes.put("igrave", character);
	character = new Character((char) 0xed);
	entityCodes.put("iacute", character);
	character = new Character((char) 0xee);
	entityCodes.put("icirc", character);
	character = new Character((char) 0xef);
	entityCodes.put("iuml", character);
	character = new Character((char) 0xf0);
	entityCodes.put("eth", character);
	character = new Character((char) 0xf1);
	entityCodes.put("ntilde", character);
	character = new Character((char) 0xf2);
	entityCodes.put("ograve", character);
	character = new Character((char) 0xf3);
	entityCodes.put("oacute", character);
	character = new Character((char) 0xf4);
	entityCodes.put("ocirc", character);
	character = new Character((char) 0xf5);
	entityCodes.put("otilde", character);
	character = new Character((char) 0xf6);
	entityCodes.put("ouml", character);
	character = new Character((char) 0xf7);
	entityCodes.put("divide", character);
	character = new Character((char) 0xf8);
	entityCodes.put("oslash", character);
	character = new Character((char) 0xf9);
	entityCodes.put("ugrave", character);
	character = new Character((char) 0xfa);
	entityCodes.put("uacute", character);
	character = new Character((char) 0xfb);
	entityCodes.put("ucirc", character);
	character = new Character((char) 0xfc);
	entityCodes.put("uuml", character);
	character = new Character((char) 0xfd);
	entityCodes.put("yacute", character);
	character = new Character((char) 0xfe);
	entityCodes.put("thorn", character);
	character = new Character((char) 0xff);
	entityCodes.put("yuml", character);
	// Here the codes leave the continuous 0xa0 to 0xff run and jump ahead, so lookups cover only
	// the names listed, not every character in between.
	character = new Character((char) 0x152);
	entityCodes.put("OElig", character);
	character = new Character((char) 0x153);
	entityCodes.put("oelig", character);
	character = new Character((char) 0x160);
	entityCodes.put("Scaron", character);
	character = new Character((char) 0x161);
	entityCodes.put("scaron", character);
	character = new Character((char) 0x192);
	entityCodes.put("fnof", character);
	character = new Character((char) 0x2c6);
	entityCodes.put("circ", character);
	character = new Character((char) 0x2dc);
	entityCodes.put("tilde", character);
	// The capital letters in this run skip 0x3a2, so no name maps to that code, while the
	// lower-case run below includes 0x3c2 under "sigmaf".
	character = new Character((char) 0x391);
	entityCodes.put("Alpha", character);
	character = new Character((char) 0x392);
	entityCodes.put("Beta", character);
	character = new Character((char) 0x393);
	entityCodes.put("Gamma", character);
	character = new Character((char) 0x394);
	entityCodes.put("Delta", character);
	character = new Character((char) 0x395);
	entityCodes.put("Epsilon", character);
	character = new Character((char) 0x396);
	entityCodes.put("Zeta", character);
	character = new Character((char) 0x397);
	entityCodes.put("Eta", character);
	character = new Character((char) 0x398);
	entityCodes.put("Theta", character);
	character = new Character((char) 0x399);
	entityCodes.put("Iota", character);
	character = new Character((char) 0x39a);
	entityCodes.put("Kappa", character);
	character = new Character((char) 0x39b);
	entityCodes.put("Lambda", character);
	character = new Character((char) 0x39c);
	entityCodes.put("Mu", character);
	character = new Character((char) 0x39d);
	entityCodes.put("Nu", character);
	character = new Character((char) 0x39e);
	entityCodes.put("Xi", character);
	character = new Character((char) 0x39f);
	entityCodes.put("Omicron", character);
	character = new Character((char) 0x3a0);
	entityCodes.put("Pi", character);
	character = new Character((char) 0x3a1);
	entityCodes.put("Rho", character);
	character = new Character((char) 0x3a3);
	entityCodes.put("Sigma", character);
	character = new Character((char) 0x3a4);
	entityCodes.put("Tau", character);
	character = new Character((char) 0x3a5);
	entityCodes.put("Upsilon", character);
	character = new Character((char) 0x3a6);
	entityCodes.put("Phi", character);
	character = new Character((char) 0x3a7);
	entityCodes.put("Chi", character);
	character = new Character((char) 0x3a8);
	entityCodes.put("Psi", character);
	character = new Character((char) 0x3a9);
	entityCodes.put("Omega", character);
	character = new Character((char) 0x3b1);
	entityCodes.put("alpha", character);
	character = new Character((char) 0x3b2);
	entityCodes.put("beta", character);
	character = new Character((char) 0x3b3);
	entityCodes.put("gamma", character);
	character = new Character((char) 0x3b4);
	entityCodes.put("delta", character);
	character = new Character((char) 0x3b5);
	entityCodes.put("epsilon", character);
	character = new Character((char) 0x3b6);
	entityCodes.put("zeta", character);
	character = new Character((char) 0x3b7);
	entityCodes.put("eta", character);
	character = new Character((char) 0x3b8);
	entityCodes.put("theta", character);
	character = new Character((char) 0x3b9);
	entityCodes.put("iota", character);
	character = new Character((char) 0x3ba);
	entityCodes.put("kappa", character);
	character = new Character((char) 0x3bb);
	entityCodes.put("lambda", character);
	character = new Character((char) 0x3bc);
	entityCodes.put("mu", character);
	character = new Character((char) 0x3bd);
	entityCodes.put("nu", character);
	character = new Character((char) 0x3be);
	entityCodes.put("xi", character);
	character = new Character((char) 0x3bf);
	entityCodes.put("omicron", character);
	character = new Character((char) 0x3c0);
	entityCodes.put("pi", character);
	character = new Character((char) 0x3c1);
	entityCodes.put("rho", character);
	character = new Character((char) 0x3c2);
	entityCodes.put("sigmaf", character);
	character = new Character((char) 0x3c3);
	entityCodes.put("sigma", character);
	character = new Character((char) 0x3c4);
	entityCodes.put("tau", character);
	character = new Character((char) 0x3c5);
	entityCodes.put("upsilon", character);
	character = new Character((char) 0x3c6);
	entityCodes.put("phi", character);
	character = new Character((char) 0x3c7);
	entityCodes.put("chi", character);
	character = new Character((char) 0x3c8);
	entityCodes.put("psi", character);
	character = new Character((char) 0x3c9);
	entityCodes.put("omega", character);
	character = new Character((char) 0x3d1);
	entityCodes.put("thetasym", character);
	character = new Character((char) 0x3d2);
	entityCodes.put("upsih", character);
	character = new Character((char) 0x3d6);
	entityCodes.put("piv", character);
	character = new Character((char) 0x2002);
	entityCodes.put("ensp", character);
	character = new Character((char) 0x2003);
	entityCodes.put("emsp", character);
	character = new Character((char) 0x2009);
	entityCodes.put("thinsp", character);
	character = new Character((char) 0x200c);
	entityCodes.put("zwnj", character);
	character = new Character((char) 0x200d);
	entityCodes.put("zwj", character);
	character = new Character((char) 0x200e);
	entityCodes.put("lrm", character);
	character = new Character((char) 0x200f);
	entityCodes.put("rlm", character);
	character = new Character((char) 0x2013);
	entityCodes.put("ndash", character);
	character = new Character((char) 0x2014);
	entityCodes.put("mdash", character);
	character = new Character((char) 0x2018);
	entityCodes.put("lsquo", character);
	character = new Character((char) 0x2019);
	entityCodes.put("rsquo", character);
	character = new Character((char) 0x201a);
	entityCodes.put("sbquo", character);
	character = new Character((char) 0x201c);
	entityCodes.put("ldquo", character);
	character = new Character((char) 0x201d);
	entityCodes.put("rdquo", character);
	character = new Character((char) 0x201e);
	entityCodes.put("bdquo", character);
	character = new Character((char) 0x2020);
	entityCodes.put("dagger", character);
	character = new Character((char) 0x2021);
	entityCodes.put("Dagger", character);
	character = new Character((char) 0x2022);
	entityCodes.put("bull", character);
	character = new Character((char) 0x2026);
	entityCodes.put("hellip", character);
	character = new Character((char) 0x2030);
	entityCodes.put("permil", character);
	character = new Character((char) 0x2032);
	entityCodes.put("prime", character);
	character = new Character((char) 0x2033);
	entityCodes.put("Prime", character);
	character = new Character((char) 0x2039);
	entityCodes.put("lsaquo", character);
	character = new Character((char) 0x203a);
	entityCodes.put("rsaquo", character);
	character = new Character((char) 0x203e);
	entityCodes.put("oline", character);
	character = new Character((char) 0x2044);
	entityCodes.put("frasl", character);
	character = new Character((char) 0x20ac);
	entityCodes.put("euro", character);
	character = new Character((char) 0x2111);
	entityCodes.put("image", character);
	character = new Character((char) 0x2118);
	entityCodes.put("weierp", character);
	character = new Character((char) 0x211c);
	entityCodes.put("real", character);
	character = new Character((char) 0x2122);
	entityCodes.put("trade", character);
	character = new Character((char) 0x2135);
	entityCodes.put("alefsym", character);
	character = new Character((char) 0x2190);
	entityCodes.put("larr", character);
	character = new Character((char) 0x2191);
	entityCodes.put("uarr", character);
	character = new Character((char) 0x2192);
	entityCodes.put("rarr", character);
	character = new Character((char) 0x2193);
	entityCodes.put("darr", character);
	character = new Character((char) 0x2194);
	entityCodes.put("harr", character);
	character = new Character((char) 0x21b5);
	entityCodes.put("crarr", character);
	character = new Character((char) 0x21d0);
	entityCodes.put("lArr", character);
	character = new Character((char) 0x21d1);
	entityCodes.put("uArr", character);
	character = new Character((char) 0x21d2);
	entityCodes.put("rArr", character);
	character = new Character((char) 0x21d3);
	entityCodes.put("dArr", character);
	character = new Character((char) 0x21d4);
	entityCodes.put("hArr", character);
	character = new Character((char) 0x2200);
	entityCodes.put("forall", character);
	character = new Character((char) 0x2202);
	entityCodes.put("part", character);
	character = new Character((char) 0x2203);
	entityCodes.put("exist", character);
	character = new Character((char) 0x2205);
	entityCodes.put("empty", character);
	character = new Character((char) 0x2207);
	entityCodes.put("nabla", character);
	character = new Character((char) 0x2208);
	entityCodes.put("isin", character);
	character = new Character((char) 0x2209);
	entityCodes.put("notin", character);
	character = new Character((char) 0x220b);
	entityCodes.put("ni", character);
	character = new Character((char) 0x220f);
	entityCodes.put("prod", character);
	character = new Character((char) 0x2211);
	entityCodes.put("sum", character);
	character = new Character((char) 0x2212);
	entityCodes.put("minus", character);
	character = new Character((char) 0x2217);
	entityCodes.put("lowast", character);
	character = new Character((char) 0x221a);
	entityCodes.put("radic", character);
	character = new Character((char) 0x221d);
	entityCodes.put("prop", character);
	character = new Character((char) 0x221e);
	entityCodes.put("infin", character);
	character = new Character((char) 0x2220);
	entityCodes.put("ang", character);
	character = new Character((char) 0x2227);
	entityCodes.put("and", character);
	character = new Character((char) 0x2228);
	entityCodes.put("or", character);
	character = new Character((char) 0x2229);
	entityCodes.put("cap", character);
	character = new Character((char) 0x222a);
	entityCodes.put("cup", character);
	character = new Character((char) 0x222b);
	entityCodes.put("int", character);
	character = new Character((char) 0x2234);
	entityCodes.put("there4", character);
	character = new Character((char) 0x223c);
	entityCodes.put("sim", character);
	character = new Character((char) 0x2245);
	entityCodes.put("cong", character);
	character = new Character((char) 0x2248);
	entityCodes.put("asymp", character);
	character = new Character((char) 0x2260);
	entityCodes.put("ne", character);
	character = new Character((char) 0x2261);
	entityCodes.put("equiv", character);
	character = new Character((char) 0x2264);
	entityCodes.put("le", character);
	character = new Character((char) 0x2265);
	entityCodes.put("ge", character);
	character = new Character((char) 0x2282);
	entityCodes.put("sub", character);
	character = new Character((char) 0x2283);
	entityCodes.put("sup", character);
	character = new Character((char) 0x2284);
	entityCodes.put("nsub", character);
	character = new Character((char) 0x2286);
	entityCodes.put("sube", character);
	character = new Character((char) 0x2287);
	entityCodes.put("supe", character);
	character = new Character((char) 0x2295);
	entityCodes.put("oplus", character);
	character = new Character((char) 0x2297);
	entityCodes.put("otimes", character);
	character = new Character((char) 0x22a5);
	entityCodes.put("perp", character);
	character = new Character((char) 0x22c5);
	entityCodes.put("sdot", character);
	character = new Character((char) 0x2308);
	entityCodes.put("lceil", character);
	character = new Character((char) 0x2309);
	entityCodes.put("rceil", character);
	character = new Character((char) 0x230a);
	entityCodes.put("lfloor", character);
	character = new Character((char) 0x230b);
	entityCodes.put("rfloor", character);
	character = new Character((char) 0x2329);
	entityCodes.put("lang", character);
	character = new Character((char) 0x232a);
	entityCodes.put("rang", character);
	character = new Character((char) 0x25ca);
	entityCodes.put("loz", character);
	character = new Character((char) 0x2660);
	entityCodes.put("spades", character);
	character = new Character((char) 0x2663);
	entityCodes.put("clubs", character);
	character = new Character((char) 0x2665);
	entityCodes.put("hearts", character);
	// Last entry of the table. A name added after it becomes decodable by unescape with no other
	// change, as long as its code fits in one char.
	character = new Character((char) 0x2666);
	entityCodes.put("diams", character);
    }

    /**
     * Replaces named (&amp;name;), decimal (&amp;#nn;) and hexadecimal (&amp;#xhh;)
     * character references with the characters they stand for; unknown or
     * malformed references are left as they are.
     */
    public static String unescape(String text)
    {
	// A null argument throws NullPointerException here. An empty string skips the loop and yields
	// an empty result.
	int length = text.length();
	// Every accepted reference is at least four characters long ("&lt;", "&#5;") and becomes one
	// char. So the output never exceeds the input length and this capacity never has to grow.
	StringBuffer buffer = new StringBuffer(length);
	// The loop has no increment clause. index moves past one character on the read below and, when
	// a reference is accepted, jumps again past its ';'.
	for (int index = 0; index < length;)
	{
	    // character starts as the raw input char and is overwritten only when a reference is
	    // accepted. The single append at the end of the body therefore emits either the decoded
	    // char or the original character, including an unaccepted '&'.
	    char character = text.charAt(index++);
	    // Requiring index < length stops a '&' that ends the text from reading past the end; such
	    // a '&' is appended unchanged.
	    if (character == '&' && index < length)
	    {
		// index stays just past the '&' while digitIndex scans ahead. Only an accepted reference
		// moves index, so a rejected one emits the '&' alone and the following characters are read
		// again as ordinary text. For example, "&&lt;" gives "&<".
		int digitIndex = index;
		// Despite its name, digit holds whatever character follows the '&', and it is reused for
		// each character the scans below read.
		char digit = text.charAt(digitIndex++);
		// A '#' selects a numeric reference. Any following character that is neither '#' nor an
		// ASCII letter leaves the '&' as plain text.
		if (digit == '#')
		{
		    int charCode;
		    String str;
		    // Text ending right after "&#" fails this test, so both characters are copied as they
		    // are.
		    if (digitIndex < length)
		    {
			digit = text.charAt(digitIndex++);
			// The 'x' marker is accepted in either case, so "&#X41;" and "&#x41;" both give 'A'.
			if (digit == 'x' || digit == 'X')
			{
			    // At least one hex digit must follow the 'x', and this check also steps digitIndex
			    // past that first digit. So "&#x;" is rejected and left unchanged.
			    if (digitIndex < length && isHexDigit(text.charAt(digitIndex++)))
			    {
				// Scans the rest of the hex run. If it stops at a non-hex character, digit holds
				// that character. If it runs off the end, digit still holds a hex digit, or the
				// 'x' when nothing followed the first digit, so an unterminated "&#x41" fails the
				// ';' test.
				for (; digitIndex < length; digitIndex++)
				{
				    digit = text.charAt(digitIndex);
				    if (!isHexDigit(digit))
					break;
				}

				// A run ended by anything but ';' is rejected. For "&#x4G;" the scan stops at 'G',
				// and the whole text is copied unchanged.
				if (digit == ';')
				{
				    // index + 2 skips '#' and 'x'. For "&#x41;" with the '&' at position 0, this
				    // takes "41" from positions 3 to 5, yields 'A', and index moves to 6.
				    str = text.substring(index + 2, digitIndex);
				    try
				    {
					// The substring holds only hex digits with no sign, so parsing can fail only
					// when the value exceeds the int range.
					charCode = Integer.parseInt(str, 16);
					// Only values that fit in one char are taken. A code of 65536 or more, such as
					// "&#x1F600;", is left as written rather than turned into a surrogate pair. A
					// digit run too long for an int makes parseInt throw NumberFormatException,
					// which is swallowed, so that text is also kept unchanged.
					if (charCode >= 0 && charCode < 65536)
					{
					    character = (char)charCode;
					    // Jumping past the ';' means decoded output is never rescanned, so
					    // "&amp;lt;" decodes once to "&lt;", not to "<".
					    index = digitIndex + 1;
					}
				    }
				    catch (NumberFormatException e)
				    {
				    }
				}
			    }
			}
			else
			if (isDecimalDigit(digit))
			{
			    // Reached when the first character after '#' is a decimal digit. digitIndex is
			    // already past that digit, so this loop scans the remaining digits the same way as
			    // the hex loop. Any other character after '#', as in "&#a;", matches neither
			    // branch and is copied unchanged.
			    for (; digitIndex < length; digitIndex++)
			    {
				digit = text.charAt(digitIndex);
				if (!isDecimalDigit(digit))
				    break;
			    }

			    // As with hex, the ';' must directly end the digit run. Leading zeros pass, so
			    // "&#0065;" also gives 'A'.
			    if (digit == ';')
			    {
				// index + 1 skips the '#'. For "&#65;" this takes "65", which becomes 'A'.
				str = text.substring(index + 1, digitIndex);
				try
				{
				    // Values of 65536 and above, such as "&#70000;", are left as written. A run
				    // too long for an int throws here, and the empty catch leaves character and
				    // index untouched, so that text is copied too.
				    charCode = Integer.parseInt(str);
				    // Zero is accepted, so "&#0;" produces U+0000.
				    if (charCode >= 0 && charCode < 65536)
				    {
					character = (char)charCode;
					// Moving index past the ';' consumes the whole reference, so only the one
					// decoded char is appended for it.
					index = digitIndex + 1;
				    }
				}
				catch (NumberFormatException e)
				{
				}
			    }
			}
		    }
		}
		else
		if (isAsciiLetter(digit))
		{
		    // A name must begin with an ASCII letter and may continue with letters and digits,
		    // which lets "sup2" and "frac14" match. Any other character, such as '-' or a
		    // non-ASCII letter, ends the scan, and the ';' test below then fails unless that
		    // character is the ';'.
		    for (; digitIndex < length; digitIndex++)
		    {
			digit = text.charAt(digitIndex);
			if (!isNameChar(digit))
			    break;
		    }

		    // Names are case-sensitive keys. "&Auml;" and "&auml;" map to different characters,
		    // and "&AMP;" finds nothing and stays as written.
		    if (digit == ';')
		    {
			// index still points at the name's first letter and digitIndex at the ';', so for
			// "&copy;" this takes "copy".
			String entityName = text.substring(index, digitIndex);
			Character entity = (Character)entityCodes.get(entityName);
			// A well-formed but unknown name such as "&foo;" gets null from the map and is copied
			// unchanged.
			if (entity != null)
			{
			    character = entity.charValue();
			    index = digitIndex + 1;
			}
		    }
		}
	    }
	    // Exactly one char is appended per iteration: a plain character, an unaccepted '&', or the
	    // decoded character standing for a whole reference.
	    buffer.append(character);
	}

	// StringBuffer.toString builds a new String, so input with no accepted references comes back
	// equal in content but as a separate object.
	return buffer.toString();
    }

    /**
     * Allowed after a name's first letter: ASCII letters and decimal digits only, with no '.', '-'
     * or '_'.
     */
    private static boolean isNameChar(char c)
    {
	return isAsciiLetter(c) || isDecimalDigit(c);
    }

    /**
     * Applied to every character of a hex run; it accepts 0 to 9, a to f and A to F.
     */
    private static boolean isHexDigit(char c)
    {
	return isHexLetter(c) || isDecimalDigit(c);
    }

    private static boolean isAsciiLetter(char c)
    {
	// Compares raw code values. 97 to 122 are 'a' to 'z' and 65 to 90 are 'A' to 'Z', so letters
	// outside ASCII never count.
	return c >= 97 && c <= 122 || c >= 65 && c <= 90;
    }

    private static boolean isHexLetter(char c)
    {
	// 97 to 102 are 'a' to 'f' and 65 to 70 are 'A' to 'F', which limits letters to the six hex
	// digits in either case.
	return c >= 97 && c <= 102 || c >= 65 && c <= 70;
    }

    private static boolean isDecimalDigit(char c)
    {
	// 48 to 57 are '0' to '9'. Unlike Character.isDigit, this rejects digits from other scripts.
	return c >= 48 && c <= 57;
    }

}
