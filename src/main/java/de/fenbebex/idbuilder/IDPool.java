package de.fenbebex.idbuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple pool to store certain objects and retrieve some ID. On the other hand
 * you may add an ID and retrieve the corresponding object.
 * 
 * @param <T>
 *            Type of object to manage in this pool.
 */
public class IDPool<T> {

	private final Map<Integer, T> idMap = new HashMap<>();

	private final Map<T, Integer> objectMap = new HashMap<>();

	/**
	 * Calculate an ID for an object and store this object at the specific ID.
	 * 
	 * @param obj
	 *            Object to store in this pool.
	 * @return ID of the object.
	 */
	private Integer calculateId(final T obj) {
		if (obj == null)
			return null;
		// Picks the lowest non-negative ID not yet in idMap; with IDs 0, 1 and 3 taken it returns
		// 2. Each pass rescans all keys, so filling n IDs costs quadratic time.
		int newId = 0;

		boolean again;
		do {
			again = false;
			for (Integer i : idMap.keySet())
				if (i == newId) {
					newId++;
					again = true;
					break;
				}
		} while (again);

		Integer id = newId;
		// Both maps are written together so that find and getID stay inverse to each other.
		idMap.put(id, obj);
		objectMap.put(obj, id);
		return id;
	}

	/**
	 * Retrieve the ID of an object, even if no ID has been set for that object.
	 * (!) This method automatically adds that object to the ID pool.
	 * 
	 * @param obj
	 *            Object for that the ID shall be done.
	 * @return ID of the object or null, if the object is null.
	 */
	public Integer getID(final T obj) {
		if (obj == null)
			return null;

		// An object that already has an ID keeps it, so repeated calls never hand out a second ID.
		Integer id = objectMap.get(obj);
		if (id == null)
			id = calculateId(obj);

		return id;
	}

	/**
	 * Find an object related to an ID tag.
	 * 
	 * @param id
	 *            ID value.
	 * @return Related object or null, if no related ID was found in this pool.
	 */
	public T find(final Integer id) {
		return idMap.get(id);
	}

	/**
	 * Add an ID for an object.
	 * 
	 * @param obj
	 *            Object to which the ID shall be added.
	 * @param id
	 *            ID to be added to this pool.
	 */
	public void add(final T obj, final Integer id) {
		if (obj == null || id == null)
			return;

		// Re-adding the same object under its own ID is a no-op, but any other object for a used
		// ID throws. The check is by reference, not equals.
		Object current = idMap.get(id);
		if (current != null && obj != current)
			throw new IllegalArgumentException("ID value " + id.toString() + " already used for object of type "
					+ obj.getClass().getCanonicalName());
		// An object already holding a different ID gets a second entry in idMap, while objectMap
		// keeps only the newer ID.
		if (current == null) {
			idMap.put(id, obj);
			objectMap.put(obj, id);
		}
	}

	/**
	 * Remove an object from this pool.
	 * 
	 * @param obj
	 *            Object to remove.
	 */
	public void remove(final T obj) {
		if (obj == null)
			return;
		// Objects without an ID are ignored, so removing twice is harmless.
		Integer id = objectMap.get(obj);
		if (id != null) {
			idMap.remove(id);
			objectMap.remove(obj);
		}
	}

}
