package com.jb.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns text into the pinyin key that search words are stored under: each Chinese character
 * becomes its first reading without tone, other characters stay as they are.
 */
public class StringConverter {

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public StringConverter() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
	}

	public String convert(String text) {
		StringBuilder key = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			key.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
		}
		return key.toString();
	}
}
