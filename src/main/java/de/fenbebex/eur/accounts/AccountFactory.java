/*
 * Builds an account of a requested Account subclass from a number and a description, using a
 * static map from class to constructor lambda filled once at class load. Only the exact classes
 * registered there are accepted; any other class, even a subclass of a registered one, raises
 * IllegalArgumentException.
 */
package de.fenbebex.eur.accounts;

import de.fenbebex.eur.data.RoundingStrategy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Creates instances of accounts, even if the subclass type is not available at call site.
 */
public final class AccountFactory {

	private AccountFactory() {
		// prevent instantiation.
	}

	private static Map<Class<?>, BiFunction<Integer, String, ? extends Account>> factoryMap = new HashMap<>();

	static {
		// New tax accounts start with a zero BigDecimal and RoundingStrategy NONE.
		factoryMap.put(TaxAccount.class,
				(number, description) -> new TaxAccount(number, description, new BigDecimal(0), RoundingStrategy.NONE));
		factoryMap.put(BookingAccount.class, (number, description) -> new BookingAccount(number, description));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Account> T createAccount(Class<T> type, int number, String description) {
		BiFunction<Integer, String, ? extends Account> factory = factoryMap.get(type);
		if (factory != null) {
			return (T) factory.apply(number, description);
		}
		throw new IllegalArgumentException("Account class not supported by AccountFactory: " + type.getName());
	}

}
