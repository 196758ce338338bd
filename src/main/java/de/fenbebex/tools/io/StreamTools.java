package de.fenbebex.tools.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class StreamTools {

	/**
	 * Try to read the last char's of an file, but try to not scan the Whole File.
	 */
	public static String tail(File file, int maxchars) {
		long size = file.length();
		char[] buffer = new char[maxchars];
		try (FileInputStream fis = new FileInputStream(file)) {
			try (InputStreamReader reader = new InputStreamReader(fis,
					StandardCharsets.UTF_8)) {
				// Skipping size-maxchars chars only approximates the tail: size counts bytes, so
				// multi-byte UTF-8 content skips past the real end and can return fewer chars than
				// maxchars.
				if (size>maxchars)
					reader.skip(size-maxchars);
				// A single read may return fewer chars than are available; only the first chunk is
				// returned.
				int numchars = reader.read(buffer);
				if (numchars<0)
					return "";
				return new String(buffer, 0, numchars);
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Try to read the last char's of a Stream. Two alternating char buffers hold the last two blocks read.
	 */
	public static String tail(Reader reader, int maxchars) {
		char[] buffer1 = new char[maxchars];
		char[] buffer2 = new char[maxchars];
		char[] current = buffer1;
		char[] other = buffer2;
		int numchars = 0;
		int lastblocksize = 0;
		int bufferswitch = 0;
		try {
			// Each full or partial block lands in current, then the buffers swap, so after the
			// loop other holds the newest block and current the one before it.
			while ((numchars = reader.read(current, 0, maxchars)) >= 0) {
				int more;
				while (numchars < maxchars
						&& (more = reader.read(current, numchars, maxchars - numchars)) >= 0)
					numchars += more;
				char[] temp = current;
				current = other;
				other = temp;
				lastblocksize = numchars;
				bufferswitch++;
			}
		} catch (IOException e) {
			return "";
		}
		// With two or more blocks, the tail of the older block is shifted to the front and the
		// newest block appended, e.g. maxchars 10, last block 4: older chars 4..9 move to 0..5,
		// newest fill 6..9.
		if (bufferswitch>1) {
			System.arraycopy(current, lastblocksize, current, 0, maxchars-lastblocksize);
			System.arraycopy(other, 0, current, maxchars-lastblocksize, lastblocksize);
			return new String(current);
		}
		else {
			// Zero or one block read: other holds everything read, or nothing when the stream was
			// empty.
			return new String(other, 0, lastblocksize);
		}
	}

}
