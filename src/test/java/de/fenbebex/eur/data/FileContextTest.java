/*
 * Exercises a FileContext end to end in one JUnit test. It stores XML data from a byte buffer and
 * reads it back as a character stream. It then runs two threads on the same context while the main
 * thread adds and deletes attachments: one thread repeatedly rewrites and rereads the XML data,
 * and the other repeatedly writes the context to a ZIP file and walks its entries. The main thread
 * joins both threads only after its own attachment and file-writing steps, so all three use the
 * context at the same time, and getFileSelection supplies the attachment files.
 */
package de.fenbebex.eur.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.junit.Test;

/**
 * This class tests the file context.
 * 
 */
public class FileContextTest {

    /**
     * Basic tests which create a file context, add attachments, delete them
     * and write them to a real file. Also, some tests concerning thread safety
     * are applied.
     */
    @Test
    public void test() {
        // The context starts as null so it is definitely assigned after the try; if construction
        // throws, fail() ends the test before the context is used.
        FileContext context = null;

        try {
            context = new FileContext();
        } catch (IOException e) {
            e.printStackTrace();
            fail("Could not create FileContext");
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);

        // Write data to XML file in context
        for (int i = 0; i < 1024; ++i) {
            // Masking with 0x7f keeps every byte in the range 0 to 127, so the pattern 0..127
            // repeats eight times; for example, i = 130 writes 2, and these ASCII values should
            // come back as the same char codes.
            buffer.write(i & 0x7f);
        }

        try {
            context.putXMLData(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            fail("Could not write test buffer");
        }

        try {
            // Closing a ByteArrayOutputStream has no effect, so doing it after putXMLData does not
            // disturb the data already handed over.
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
            fail("Could not close test buffer");
        }

        // Read data back from XML file in context and compare it
        Reader in = null;
        // If opening fails, in stays null, but fail() throws first, so the read loop never runs on
        // null.
        try {
            in = context.getXMLDataStream();
        } catch (ZipException e) {
            e.printStackTrace();
            fail("Error in ZIP file");
        } catch (IOException e) {
            e.printStackTrace();
            fail("Error opening XML data stream");
        }

        int readChar;
        int expected = 0;

        try {
            while ((readChar = in.read()) != -1) {
                assertEquals(expected, readChar);
                // expected follows the write pattern and wraps from 127 back to 0, just as i &
                // 0x7f does.
                expected = (expected + 1) & 0x7f;
            }
        } catch (IOException e) {
            e.printStackTrace();
            fail("Error reading ZIP file");
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            fail("Could not close XML data stream");
        }

        // Write data to XML file in context (again)
        buffer.reset();
        // The second write uses only the byte 99, and the check below then expects nothing but 99;
        // any value left from the first write (0..127) would fail the assertion.
        for (int i = 0; i < 1024; ++i) {
            buffer.write(99);
        }

        try {
            context.putXMLData(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            fail("Could not write test buffer");
        }

        try {
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
            fail("Could not close test buffer");
        }

        // Read data back from XML file in context and compare it
        in = null;
        try {
            in = context.getXMLDataStream();
        } catch (ZipException e) {
            e.printStackTrace();
            fail("Error in ZIP file");
        } catch (IOException e) {
            e.printStackTrace();
            fail("Error opening XML data stream");
        }

        try {
            while ((readChar = in.read()) != -1) {
                // readChar is widened from int to long, so assertEquals(long, long) compares it
                // with 99.
                assertEquals(readChar, 99L);
            }
        } catch (IOException e) {
            e.printStackTrace();
            fail("Error reading ZIP file");
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            fail("Could not close XML data stream");
        }

        // att1 and att2 hold the results of the single-file and multi-file addAttachments calls,
        // which the deletion loops below check.
        Collection<Attachment> att1 = null;
        Collection<Attachment> att2 = null;
        // A final copy is needed so that the anonymous Thread subclasses can capture the context.
        final FileContext threadContext = context;

        Thread t1 = new Thread() {

            @Override
            public void run() {
                // Each of the 128 rounds writes 1024 copies of x and expects to read back only x,
                // while the other thread and the main thread use the same context at the same
                // time.
                for (int x = 0; x < 128; ++x) {
                    System.out.println("XML thread running at stage " + x
                            + " of 127");

                    ByteArrayOutputStream buffer = new ByteArrayOutputStream(
                            1024);

                    // Write data to XML file in context
                    for (int i = 0; i < 1024; ++i) {
                        // x stays between 0 and 127, so the mask leaves it unchanged.
                        buffer.write(x & 0x7f);
                    }

                    try {
                        threadContext.putXMLData(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        fail("Could not write test buffer in thread");
                    }

                    try {
                        buffer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        fail("Could not close test buffer in thread");
                    }

                    // Read data back from XML file in context and compare it
                    Reader in = null;
                    try {
                        in = threadContext.getXMLDataStream();
                    } catch (ZipException e) {
                        e.printStackTrace();
                        fail("Error in ZIP file in thread");
                    } catch (IOException e) {
                        e.printStackTrace();
                        fail("Error opening XML data stream in thread");
                    }

                    int readChar;

                    try {
                        while ((readChar = in.read()) != -1) {
                            assertEquals(x, readChar);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        fail("Error reading ZIP file in thread");
                    }

                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        fail("Could not close XML data stream in thread");
                    }
                }
            }
        };

        Thread t2 = new Thread() {

            @Override
            public void run() {
                for (int x = 0; x < 128; ++x) {
                    // Every round writes to the same path, so one round may see the file left
                    // behind by an earlier one.
                    String filename = "/tmp/junit_test.eux";
                    File file = new File(filename);

                    System.out.println("File writer thread at stage " + x
                            + " of 127");

                    try {
                        threadContext.writeToFile(filename, true);
                    } catch (IOException e) {
                        fail("Could not close write ZIP file in thread");
                    }

                    assertTrue
                        (file.exists());

                    ZipFile zip = null;

                    try {
                        // Opening the file with ZipFile confirms the output is a readable ZIP
                        // archive; walking the entries reads each entry header but no content.
                        zip = new ZipFile(file);
                    } catch (ZipException e) {
                        fail("ZIP format exception in thread");
                    } catch (IOException e) {
                        fail("Could not access ZIP file in thread");
                    }

                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        entries.nextElement();
                    }

                    try {
                        zip.close();
                    } catch (IOException e) {
                        fail("Could not close ZIP file in thread");
                    }

                    // Odd rounds delete the file, so even rounds write a fresh file and odd rounds
                    // overwrite the one from the round before; the last round, 127, is odd, so the
                    // file is gone at the end.
                    if (x % 2 != 0) {
                        assertTrue
                            (file.delete());
                    }
                }
            }
        };

        // Both threads start before any attachment is added, so the attachment work overlaps with
        // their XML and file writing.
        t1.start();
        t2.start();

        System.out.println("Adding single file attachments...");

        try {
            File[] files = getFileSelection(DirectoryManager.HOME_DIR);

            // AssertionError is an Error, not an Exception, so a null selection escapes the catch
            // below and fails the test directly.
            assertNotNull(files);
            
            // Each file is added on its own, and att1 is reassigned each time, so it keeps only
            // the result of the last call.
            for (File f : files)
                if (f.isFile()) {
                	File[] oneFile = {f};
                	System.out.println(f.getAbsolutePath());
                    att1 = context.addAttachments(oneFile);
                }
        } catch (Exception e) {
            e.printStackTrace();
            fail("Could not create attachment");
        }

        System.out.println("Adding multiple file attachment...");

        try {
            File[] files = getFileSelection(DirectoryManager.HOME_DIR);

            assertNotNull(files);
            
            // All the selected files go into one call, which gives the multi-file case checked
            // through att2.
            att2 = context.addAttachments(files);
        } catch (Exception e) {
            e.printStackTrace();
            fail("Could not create attachment");
        }

        try {
            for (Attachment a : att1) {
                // For an attachment added alone, the test expects the storage filename to equal
                // the original filename.
                assertEquals(a.getFilename(), a.getStorageFilename());
                context.deleteAttachment(a);
            }
        } catch (IOException e) {
            e.printStackTrace();
            fail("Could not delete attachment");
        }

        try {
            for (Attachment a : att2) {
                // For attachments added together, the test expects every storage filename to
                // differ from the original filename.
                assertFalse(a.getFilename().equals(a.getStorageFilename()));
                context.deleteAttachment(a);
            }
        } catch (IOException e) {
            e.printStackTrace();
            fail("Could not delete attachment");
        }

        try {
            // This write runs while thread t2 may still be writing the same context to its own
            // file.
            context.writeToFile("/tmp/test.zip", true);
        } catch (IOException e) {
            e.printStackTrace();
            fail("Could not write to real file");
        }
        
        System.out.println("Waiting for XML test thread to die...");

        try {
            // The joins come only after all the main-thread work, so the threads keep running
            // alongside every step above.
            t1.join();
            t2.join();
        } catch (InterruptedException e) {
            fail("Waiting for XML thread has been interrupted!");
        }
    }
    
    /**
     * Selects at most the last 32 readable files of up to 8 MiB from the given
     * directory, or returns null if it is no directory.
     */
    private File[] getFileSelection(String directory) {
    	File f = new File(directory);
    	if (!f.isDirectory())
    		return null;
    	// listFiles can return null even for a directory, for example on an I/O error.
    	File[] files = f.listFiles();
    	if (files == null)
    		return null;
    	List<File> selectedFiles = new LinkedList<File>();
    	// Only regular, readable files of at most 8388608 bytes (8 × 1024 × 1024) are kept.
    	for (File file : files)
    		if (file.isFile() && file.canRead() && (file.length() <= 8388608L)) {
    			selectedFiles.add(file);
    		}
    	// Removing from the front keeps the last 32 files in listFiles order; for example, 40
    	// matches lose their first 8, and on a LinkedList each remove(0) takes constant time.
    	while (selectedFiles.size() > 32)
    		selectedFiles.remove(0);
    	// When no file matches, the result is an empty array, not null.
    	File[] resultFiles = new File[selectedFiles.size()];
    	int i = 0;
    	for (File file : selectedFiles)
    		resultFiles[i++] = file;
    	return resultFiles;
    }
}
