/*
 * Builds a two-way lookup between enum constants and the strings in their EnumStringValue
 * annotations. Both maps are filled and checked once in the constructor and never change
 * afterwards.
 */
package de.fenbebex.tools.enums;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class EnumStringMapping<T extends Enum<T>> {

	private final Map<T,String> enumToString;
	private final Map<String,T> stringToEnum;

	/**
	 * Walks the public fields of the enum type. Any constant without the annotation fails
	 * construction, and so does a string already claimed by an earlier constant. This keeps both
	 * maps exact inverses: for an enum {RED "r", BLUE "r"}, BLUE throws.
	 */
	public EnumStringMapping(Class<T> enumType) {
		enumToString = new EnumMap<>(enumType);
		stringToEnum = new HashMap<>();
		for (Field field : enumType.getFields()) {
			if (field.isEnumConstant()) {
				if (!field.isAnnotationPresent(EnumStringValue.class)) {
					String msg = String.format("Value %s of enum %s not mapped", field.getName(), enumType.getName());
					throw new EnumConstantNotMappedException(msg);
				}
				EnumStringValue annotation = field.getAnnotation(EnumStringValue.class);
				String stringValue = annotation.value();
				if (stringToEnum.containsKey(stringValue)) {
					String msg = String.format("String \"%s\" mapped to multiple constants in enum %s",
							stringValue, enumType.getName());
					throw new AmbiguousEnumMappingException(msg);
				}
				try {
					T e = Enum.valueOf(enumType, field.getName());
					enumToString.put(e, stringValue);
					stringToEnum.put(stringValue, e);
				} catch (Exception x) {
					// unexpected exception
					x.printStackTrace();
				}
			}
		}
	}

	public String getStringValue(T enumValue) {
		return enumToString.get(enumValue);
	}

	/**
	 * Returns null for a string no constant carries.
	 */
	public T enumValueOf(String stringValue) {
		return stringToEnum.get(stringValue);
	}

	/**
	 * No null values are stored, so defaultValue comes back exactly when the string is unmapped.
	 */
	public T enumValueOf(String stringValue, T defaultValue) {
		return stringToEnum.getOrDefault(stringValue, defaultValue);
	}
}
