/*
 * Keeps one process-wide VAT ID list, loaded from vatid.xml in DirectoryManager.JES_DIR when the
 * instance is first requested and written back whenever writeToXml is called. The getter hands out
 * the held list itself, so changes made to it are what a later writeToXml saves; the setter swaps
 * in another list. Read and write failures are logged, not thrown.
 */
package de.fenbebex.eur.data;

import de.fenbebex.tools.LoggingManager;
import de.fenbebex.xmltools.AutoclosingXMLStreamReader;
import de.fenbebex.xmltools.AutoclosingXMLStreamWriter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

/**
 * 
 * This class manages the VatId list across all instances of the program.
 * 
 */
public class VatIdManager {

    private static final Logger log = Logger.getLogger(VatIdManager.class.getName());
    
    /**
     * The holder class is initialised on the first getInstance call, so the file is read once at
     * that point rather than when VatIdManager itself is loaded.
     */
    private static class LazyHolder {
        static VatIdManager instance = new VatIdManager();
        static {
            instance.readFromXml();
        }
    }
    
    private static final String VAT_ID_FILENAME = 
            DirectoryManager.JES_DIR + DirectoryManager.FILE_SEPARATOR +
            "vatid.xml";
    
    private VatIdList vatIdList;
    
    private VatIdManager() {
        vatIdList = new VatIdList();
    }
    
    public static VatIdManager getInstance() {
        return LazyHolder.instance;
    }

    public VatIdList getVatIdList() {
        return vatIdList;
    }

    public void setVatIdList(VatIdList vatIdList) {
        this.vatIdList = vatIdList;
    }
    
    /**
     * Rewrites the whole file from the current list; an I/O or XML error is logged and the method
     * returns normally.
     */
    public void writeToXml() {
        try(FileOutputStream fos = new FileOutputStream(VAT_ID_FILENAME);
                AutoclosingXMLStreamWriter writer =
                        AutoclosingXMLStreamWriter.createWriter(fos)) {
            writer.writeStartDocument("UTF-8", "1.0");
            vatIdList.writeToXml(writer);
            writer.writeEndDocument();
        } catch (IOException | XMLStreamException e) {
            LoggingManager.logException(getClass(), e);
        }
    }
    
    public void readFromXml() {
        log.fine("Trying to open " + VAT_ID_FILENAME);
        try(FileInputStream fis = 
                new FileInputStream(VAT_ID_FILENAME);
                AutoclosingXMLStreamReader reader =
                        AutoclosingXMLStreamReader.createReader(fis)) {
            // Steps from the document start to the next event, which must be the vatidlist start
            // element for readFromXml to return a list.
            reader.next();
            VatIdList list = VatIdList.readFromXml(reader);
            if(list != null)
                vatIdList = list;
        } catch (FileNotFoundException e) {
            // A missing file is logged only at fine level and leaves the current list, at first
            // the empty one from the constructor, unchanged.
            log.fine("VAT file not found");
        } catch (IOException | XMLStreamException e) {
            LoggingManager.logException(getClass(), e);
        }
    }
    
}
