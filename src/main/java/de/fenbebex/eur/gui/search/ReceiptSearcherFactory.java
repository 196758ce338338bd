package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.Numbers;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Factory class for {@link AbstractReceiptSearcher}.
 * <p>
 * Use the static method {@link #createFromAttributes(Map, DataCenter)} to create {@link AbstractReceiptSearcher} objects.
 *
 */
public class ReceiptSearcherFactory
{
	// numerical desired index constants for searching options in the GUI
	static final int SEARCH_OPTION_DATE = 0;
	/**
	 * These indices set the order of the options in the GUI. They must form the gapless sequence
	 * 0..n-1, or isSane returns false.
	 */
	static final int SEARCH_OPTION_BOOKINGACCOUNT = 1;
	static final int SEARCH_OPTION_MULTIBOOKINGACCOUNT = 2;
	static final int SEARCH_OPTION_TAXACCOUNT = 3;
	static final int SEARCH_OPTION_MULTITAXACCOUNT = 4;
	static final int SEARCH_OPTION_ID = 5;
	static final int SEARCH_OPTION_DESCRIPTION = 6;
	static final int SEARCH_OPTION_TAGLIST = 7;
	static final int SEARCH_OPTION_PAID_STATE = 8;
	static final int SEARCH_OPTION_DELETED_STATE = 9;
	static final int SEARCH_OPTION_AMOUNT = 10;
	static final int SEARCH_OPTION_ATTACHMENT = 11;
	static final int SEARCH_OPTION_NONEMPTY_HISTORY = 12;

	/**
	 * Filled once in the static block. After that the maps are only read.
	 */
	private static final Map<String, Class<? extends AbstractReceiptSearcher>> typeToClassMap = new HashMap<>();
	private static final Map<Class<? extends AbstractReceiptSearcher>, Integer> classToIndexMap = new HashMap<>();
	private static final Map<Integer, Class<? extends AbstractReceiptSearcher>> indexToClassMap = new HashMap<>();

	private static boolean indexSequenceIsSane = true; // will stay "true" if the indices of the search options provide an uninterrupted sequence, otherwise becomes "false"

	/*
	 * This block fills the typeToClassMap, the indexToClassMap and the classToIndexMap with the classes of this package that carry
	 * the Searcher annotation.
	 */
	static
	{
		final List<Class<?>> classes;

		// Only classes in this package are scanned, so a searcher placed in another package is
		// never registered.
		try (ScanResult scanResult = new ClassGraph().enableClassInfo()
				.enableAnnotationInfo()
				.acceptPackages(AbstractReceiptSearcher.class.getPackageName())
				.scan())
		{
			// find all classes with accepted annotation
			classes = scanResult.getClassesWithAnnotation(Searcher.class.getName())
					.stream()
					.map(classInfo -> classInfo.loadClass())
					.collect(Collectors.toList());
		}

		// process all classes with the accepted annotation
		for (final Class<?> clazz : classes)
		{
			// The cast is unchecked. A class carrying @Searcher that does not extend
			// AbstractReceiptSearcher would only fail later, when it is instantiated.
			@SuppressWarnings("unchecked")
			final Class<? extends AbstractReceiptSearcher> searcherClazz = (Class<? extends AbstractReceiptSearcher>) clazz;
			if (searcherClazz.isAnnotationPresent(Searcher.class) && !classToIndexMap.containsKey(searcherClazz))
			{
				final Searcher searcherAnnotation = clazz.getDeclaredAnnotation(Searcher.class);
				final String attribute = searcherAnnotation.attribute();

				// make sure that the attribute is a unique key
				if (typeToClassMap.containsKey(attribute))
				{
					final Class<? extends AbstractReceiptSearcher> collidingClass = typeToClassMap.get(attribute);
					throw new IllegalStateException("ReceiptSearcher classes " + searcherClazz.getName() + " and " + collidingClass.getName() + " have the same type attribute value set: " + attribute);
				}
				// add the key-value-pairs to the maps
				typeToClassMap.put(attribute, searcherClazz);
				classToIndexMap.put(searcherClazz, searcherAnnotation.index());
				indexToClassMap.put(searcherAnnotation.index(), searcherClazz);
			}
		}

		checkSanity();
	}

	private static void checkSanity()
	{
		// check consistency of the sequence of numerical indices of the searcher classes
		for (int i = 0; i < classToIndexMap.size(); i++)
		{
			if (!indexToClassMap.containsKey(i))
			{
				indexSequenceIsSane = false;
			}
		}
	}

	/**
	 * Checks if the class is instantiated correctly in terms of having correctly set up the attribute value maps etc.
	 *
	 * @return True if the class is correctly set up, false otherwise.
	 */
	public static boolean isSane()
	{
		return getNumberOfSearcherClasses() > 0 && indexSequenceIsSane;
	}

	/**
	 * Creates a new instance of {@link AbstractReceiptSearcher}, fitting the given attribute values.
	 *
	 * @param attributes Map with keys and values of the attributes of a {@link AbstractReceiptSearcher}.
	 * @param dataCenter Reference to the dataCenter, which shall be passed to the {@link AbstractReceiptSearcher} on construction.
	 * @return A new instance of {@link AbstractReceiptSearcher} or null if none could be created.
	 */
	public static AbstractReceiptSearcher createFromAttributes(final Map<String, String> attributes, final DataCenter dataCenter)
	{
		final String searcherType = attributes.get("type");
		if (searcherType == null)
		{
			return null;
		}

		final Class<? extends AbstractReceiptSearcher> searcherClass = typeToClassMap.get(searcherType);
		if (searcherClass == null)
		{
			return null;
		}

		// The class needs a public constructor taking a DataCenter, otherwise null is returned.
		final AbstractReceiptSearcher result = createFromClass(searcherClass, dataCenter);
		if (result == null)
		{
			return null;
		}

		final String inverted = attributes.get("inverted");
		result.setInverted(Numbers.getBooleanFromString(inverted, false));

		// Settings are applied only after construction, because the searcher's components must
		// already exist.
		result.putSearcherSettings(attributes);

		return result;
	}

	/**
	 * Creates an object of the intended searcher class.
	 *
	 * @param searcherClass Class of the searcher wanted.
	 * @param dataCenter Reference to the dataCenter, which shall be passed to the {@link AbstractReceiptSearcher} on construction.
	 * @return AbstractReceiptSearcher object instantiated from class 'searcherClass'.
	 */
	public static AbstractReceiptSearcher createFromClass(final Class<? extends AbstractReceiptSearcher> searcherClass, final DataCenter dataCenter)
	{
		try
		{
			if (searcherClass != null)
			{
				final Constructor<AbstractReceiptSearcher> constructor = (Constructor<AbstractReceiptSearcher>) searcherClass.getConstructor(DataCenter.class);

				// getConstructor throws instead of returning null, so this branch is never taken.
				if (constructor == null)
				{
					return null;
				}
				final AbstractReceiptSearcher result = constructor.newInstance(dataCenter);

				return result;
			}
		} catch (final Exception e)
		{
			// Any reflection failure, including an exception thrown by the constructor, is logged
			// and turns into null.
			LoggingManager.logException(AbstractReceiptSearcher.class, e);
		}
		return null;
	}

	/**
	 * Returns the index corresponding to a certain searcher class
	 *
	 * @param searcherClass The corresponding searcher class.
	 * @return An index corresponding to the searcher class; or -1 if the class is unknown to the factory.
	 */
	public static int getIndexFromClass(final Class<? extends AbstractReceiptSearcher> searcherClass)
	{
		final Integer result = classToIndexMap.get(searcherClass);
		if (result == null)
		{
			return -1;
		}
		return result;
	}

	/**
	 * Returns the class corresponding to a certain numerical index.
	 *
	 * @param index The numerical index for searching the desired class.
	 * @return A class corresponding to the given index or null, if the given number isn't legal.
	 */
	public static Class<? extends AbstractReceiptSearcher> getClassFromIndex(final int index)
	{
		return indexToClassMap.get(index);
	}

	/**
	 * Return the number of ReceiptSearcher classes that were found during instantiation.
	 *
	 * @return The number of ReceiptSearcher classes that are being supported by the factory.
	 */
	public static int getNumberOfSearcherClasses()
	{
		return classToIndexMap.size();
	}
}
