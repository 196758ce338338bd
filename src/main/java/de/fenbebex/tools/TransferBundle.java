package de.fenbebex.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * String-keyed results that a kernel hands back to its caller; callers cast the values.
 */
public class TransferBundle {

    private final Map<String, Object> data = new HashMap<> ();

    public void putData (String key, Object value) {
        data.put (key, value);
    }

    public Object get (String key) {
        // Null both for a missing key and for a stored null; contains tells them apart.
        return data.get (key);
    }

    public boolean contains (String key) {
        return data.containsKey (key);
    }

}
