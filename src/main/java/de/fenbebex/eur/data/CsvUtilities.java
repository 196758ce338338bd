/*
 * Writes a CSV table to a temporary file and returns an HTML element that links to it. The file is
 * registered with HtmlView and marked for deletion on JVM exit. Any IO failure is logged and
 * yields null instead of a link.
 */
package de.fenbebex.eur.data;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlLink;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.tools.LoggingManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.apache.commons.io.output.FileWriterWithEncoding;

public class CsvUtilities
{
    public static HtmlBodyElement getCsvLink(CsvTable csvTable, String containerTag, String cssClass, String linktext, String basefilename)
    {
        // Defaults to UTF-8 encoding.
        return getCsvLink(csvTable, containerTag, cssClass, linktext, basefilename, StandardCharsets.UTF_8);
    }

    public static HtmlBodyElement getCsvLink(CsvTable csvTable, String containerTag, String cssClass, String linktext, String basefilename, Charset charset)
    {
        File file = null;

        try
        {
            // create empty temporary file and mark it for deletion on JVM exit. The file is also registered in the
            // HtmlView so that it can be deleted earlier than the JVM exit.
            String filename = LocalDate.now().toString() + "_" + basefilename + "_";
            // createTempFile inserts a generated part between the date-and-name prefix and the
            // .csv suffix, so repeated calls with the same base name create separate files.
            file = File.createTempFile(filename, ".csv");
            file.deleteOnExit();
            HtmlView.addLinkedFile(file);
        }
        catch (IOException e)
        {
            LoggingManager.logException(CsvUtilities.class, e);
        }

        // File stays null when the temporary file could not be created, and the method falls
        // through to return null.
        if (file != null)
        {
            try (FileWriterWithEncoding writer = new FileWriterWithEncoding(file, charset))
            {
                writer.write(csvTable.toCsvString().toString());
                writer.flush();
                // The link target is the bare file name, without its directory.
                HtmlLink link = new HtmlLink(file.getName())
                        .addHtmlElement(new HtmlText(linktext));
                return new HtmlContainer(containerTag)
                        .addCssClass(cssClass)
                        .addHtmlElement(link);
            }
            catch (IOException e)
            {
                LoggingManager.logException(CsvUtilities.class, e);
            }
        }

        // Reached after a failure in either try block, so callers must handle a null result.
        return null;
    }
}
