/*
 * Turns Hangul text into its initial consonants for matching by initials, using the fixed layout
 * of the Unicode Hangul syllables block.
 */
package com.evlaren.util;

public class HangulUtils {

	private static final char[] INITIAL_SOUNDS = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ',
			'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	/** Each Hangul syllable becomes its initial consonant; other characters stay. */
	public static String getHangulInitialSound(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c >= 0xAC00 && c <= 0xD7A3) {
				// Each initial covers 21 vowels times 28 finals, or 588 syllables: '나' (0xB098) is
				// 1176 past 0xAC00, and 1176 / 588 = 2 gives 'ㄴ'.
				sb.append(INITIAL_SOUNDS[(c - 0xAC00) / (21 * 28)]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
