/*
 * Lets an enum map each constant to a getter on a metadata source, and collects all getter results
 * into a name-to-value map for ${...} substitution.
 */
package de.fenbebex.eur.gui.metadata;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public interface MetaDataVariablesProvider<T> {

	public Function<T, String> getProviderFunction();



	public default String getValue(T metaDataSource) {
		return getProviderFunction().apply(metaDataSource);
	}



	/**
	 * Keys are constant names, e.g. InvoiceId; null results are left out and others trimmed.
	 * Constants not implementing this interface are skipped.
	 */
	public static <T> Map<String, String> getVariablesMap(T metaDataSource, final Class<? extends Enum<?>> providerClass) {
		Enum<?>[] enumConstants = providerClass.getEnumConstants();
		Map<String, String> result = new HashMap<>(enumConstants.length);
		for (Enum<?> enumConstant : enumConstants) {
			if (enumConstant instanceof MetaDataVariablesProvider) {
				@SuppressWarnings("unchecked")
				MetaDataVariablesProvider<T> provider = (MetaDataVariablesProvider<T>) enumConstant;
				String value = provider.getValue(metaDataSource);
				if (value != null) {
					result.put(enumConstant.name(), value.trim());
				}
			}
		}
		return result;
	}

}
