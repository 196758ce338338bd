/*
 * Names the two ways reports reach the browser. Each value is stored in settings as "file" or
 * "http". Parsing passes FILE_ACCESS as the fallback value.
 */
package de.fenbebex.eur.output;

import de.fenbebex.tools.enums.EnumStringMapping;
import de.fenbebex.tools.enums.EnumStringValue;

public enum HtmlAccessType {
	@EnumStringValue("file")
	FILE_ACCESS,

	@EnumStringValue("http")
	HTTP_SERVER;

	private static final EnumStringMapping<HtmlAccessType> mapping = new EnumStringMapping<>(HtmlAccessType.class);

	public String getSettingsValue() {
		return mapping.getStringValue(this);
	}

	public static HtmlAccessType enumValueOf(String  s) {
		return mapping.enumValueOf(s, HtmlAccessType.FILE_ACCESS);
	}

}
