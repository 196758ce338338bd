package de.fenbebex.eur.output.http;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FileRecordMap extends LinkedHashMap<String, FileRecord> {
	private final int MAX_MAP_SIZE;

	/**
	 * A load factor of 1 with capacity maxSize avoids rehashing before eviction starts.
	 */
	FileRecordMap(int maxSize) {
		super(maxSize, 1f);
		this.MAX_MAP_SIZE = maxSize;
	}

	// Once the map is full, the oldest record is dropped and its file deleted.
	@Override
	protected boolean removeEldestEntry(Map.Entry<String, FileRecord> eldest) {
		// The check runs after insertion, so the map holds at most maxSize entries.
		if (size() > MAX_MAP_SIZE) {
			String filename = eldest.getValue().pathname;
			Path path = Paths.get(filename);
			// The file is deleted even if a later record reuses it under the same key.
			if (Files.exists(path)) {
				try {
					Files.delete(path);
				} catch (IOException e) {
					// just ignore it
				}
			}
			return true;
		} else {
			return false;
		}
	}
}
