/*
 * Parses enum sets from comma-separated text and builds complement sets holding every constant
 * except the given ones.
 */
package de.fenbebex.tools.enums;

import java.util.EnumSet;
import java.util.regex.Pattern;

public class EnumSetUtils {

	public enum ErrorResult {
		EMPTY_SET, FULL_SET
	}

	private static final Pattern COMMA = Pattern.compile(",");

	/**
	 * One leading "[" and one trailing "]" are stripped, so EnumSet.toString output such as "[A,
	 * B]" parses back. Blank elements are skipped, so "" or "[]" gives an empty set. An unknown
	 * name makes Enum.valueOf throw IllegalArgumentException.
	 */
	public static <T extends Enum<T>> EnumSet<T> parseEnumSet(Class<T> cls, String s) {
		EnumSet<T> result = EnumSet.noneOf(cls);
		if (s.startsWith("[")) s = s.substring(1);
		if (s.endsWith("]")) s = s.substring(0, s.length()-1);
		String[] elements = COMMA.split(s);
		for (String element : elements) {
			String e = element.trim();
			if (!e.isEmpty()) {
				T enumElement = Enum.valueOf(cls, e);
				result.add(enumElement);
			}
		}
		return result;
	}

	/**
	 * Only IllegalArgumentException is caught, so a null s still fails. On a bad name, a null
	 * errorResult returns null.
	 */
	public static <T extends Enum<T>> EnumSet<T> parseEnumSet(Class<T> cls, String s, ErrorResult errorResult) {
		try {
			return parseEnumSet(cls, s);
		} catch (IllegalArgumentException x) {
			if (errorResult == ErrorResult.EMPTY_SET) {
				return EnumSet.noneOf(cls);
			} else if (errorResult == ErrorResult.FULL_SET) {
				return EnumSet.allOf(cls);
			} else {
				return null;
			}
		}
	}

	public static <T extends Enum<T>> EnumSet<T> allExcept(T t) {
		return EnumSet.complementOf(EnumSet.of(t));
	}

	public static <T extends Enum<T>> EnumSet<T> allExcept(T t1, T t2) {
		return EnumSet.complementOf(EnumSet.of(t1, t2));
	}

	/**
	 * EnumSet.of tolerates duplicates, so allExcept(A, A) equals allExcept(A).
	 */
	@SafeVarargs
	public static <T extends Enum<T>> EnumSet<T> allExcept(T first, T... rest) {
		return EnumSet.complementOf(EnumSet.of(first, rest));
	}
}
