package de.fenbebex.eur.data;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.ExtensionFileFilter;

import javax.swing.filechooser.FileFilter;

/**
 * EUR-Dateinamenserweiterungen und Dateinamenfilter
 */
public class FilenameExtensions
{

  private FilenameExtensions()
  {
    // Do nothing
  }

  /**
   * The plain extension also appears at the start of the gzip one, so endsWith checks on ".eux" do
   * not match ".eux.gz" names.
   */
  public static final String FILE_EXTENSION_EUR_FILES = ".eux";
  public static final String FILE_EXTENSION_GZIPPED_EUR_FILES = ".eux.gz";
  /**
   * Filter, um alle .eux- und .eux.gz-Dateien im Verzeichnis anzuzeigen.
   */
  public static final FileFilter FILE_FILTER_EUR_FILES = new ExtensionFileFilter(
      TextPool.getString("fileTypeDescriptionEurFiles"),
      FILE_EXTENSION_EUR_FILES,
      FILE_EXTENSION_GZIPPED_EUR_FILES);

  /**
   * Each filter below also accepts full data files, because those contain the partial lists too.
   */
  public static final String FILE_EXTENSION_TAXACCOUNT_FILES = ".eut";
  /**
   * Filter, um alle .eut-, .eux- und .eux.gz-Dateien im Verzeichnis anzuzeigen.
   */
  public static final FileFilter FILE_FILTER_TAXACCOUNT_FILES = new ExtensionFileFilter(
      TextPool.getString("fileTypeDescriptionTaxFiles"),
      FILE_EXTENSION_TAXACCOUNT_FILES,
      FILE_EXTENSION_EUR_FILES,
      FILE_EXTENSION_GZIPPED_EUR_FILES);

  public static final String FILE_EXTENSION_BOOKINGACCOUNT_FILES = ".eua";
  /**
   * Filter, um alle .eua-, .eux- und .eux.gz-Dateien im Verzeichnis anzuzeigen.
   */
  public static final FileFilter FILE_FILTER_BOOKINGACCOUNT_FILES = new ExtensionFileFilter(
      TextPool.getString("fileTypeDescriptionAccountFiles"),
      FILE_EXTENSION_BOOKINGACCOUNT_FILES,
      FILE_EXTENSION_EUR_FILES,
      FILE_EXTENSION_GZIPPED_EUR_FILES);

  public static final String FILE_EXTENSION_PLUGIN_FILES = ".eup";
  /**
   * Filter, um alle .eup-, .eux- und .eux.gz-Dateien im Verzeichnis anzuzeigen.
   */
  public static final FileFilter FILE_FILTER_PLUGIN_FILES = new ExtensionFileFilter(
      TextPool.getString("fileTypeDescriptionPluginFiles"),
      FILE_EXTENSION_PLUGIN_FILES,
      FILE_EXTENSION_EUR_FILES,
      FILE_EXTENSION_GZIPPED_EUR_FILES);

  public static final String FILE_EXTENSION_PAYMENT_TEMPLATE_FILES = ".euv";
  /**
   * Filter, um alle .euv-, .eux- und .eux.gz-Dateien im Verzeichnis anzuzeigen.
   */
  public static final FileFilter FILE_FILTER_PAYMENT_TEMPLATE_FILES = new ExtensionFileFilter(
      TextPool.getString("fileTypeDescriptionPaymentTemplateFiles"),
      FILE_EXTENSION_PAYMENT_TEMPLATE_FILES,
      FILE_EXTENSION_EUR_FILES,
      FILE_EXTENSION_GZIPPED_EUR_FILES);

  /**
   * Corrects a filename to contain the .eux extension.
   *
   * @param filename
   * @return
   */
  public static String makeEuxFilename(String filename)
  {
    // if no suffix is present, attach correct one
    if (!filename.endsWith(".eux") && !filename.endsWith(FILE_EXTENSION_GZIPPED_EUR_FILES))
    {
      filename = filename + ".eux";
    }
    return filename;
  }
}
