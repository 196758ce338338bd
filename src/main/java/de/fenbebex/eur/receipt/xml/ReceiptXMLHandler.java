package de.fenbebex.eur.receipt.xml;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptFactory;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Helper class which can handle xml tasks for receipts
 */
public class ReceiptXMLHandler {

    private static final Logger log = Logger.getLogger(ReceiptXMLHandler.class.getName());

    public static final String XML_RECEIPTS_RECEIPTS = "receipts";
    public static final String XML_RECEIPTS_ATT_COUNT = "count";
    private static final int DEFAULT_INITIAL_LIST_SIZE = 10;

    private ReceiptXMLHandler() {
    }

    /**
     * Read the receipts from the xml stream.
     *
     * @param reader The xml reader that is currently parsed
     * @param tag The name of the tag that is currently parsed
     * @param bookingAccounts A valid list of booking accounts
     * @param taxAccounts A valid list of tax accounts
     * @return The list with the receipts that were read
     * @throws XMLStreamException If something goes wrong with parsing a parameter
     */
    public static List<AbstractReceipt> readFromXML(XMLStreamReader reader, String tag, AccountList<BookingAccount> bookingAccounts,
            AccountList<TaxAccount> taxAccounts) throws XMLStreamException {
        // This is only the initial capacity of the list, not a limit on how many receipts are
        // read.
        int count = DEFAULT_INITIAL_LIST_SIZE;
        if (XmlTools.isStartElement(reader, tag)) {
            String countAtt = XmlTools.getAttributeValue(reader, XML_RECEIPTS_ATT_COUNT);
            // A missing or unparsable count attribute falls back to the default capacity.
            count = Numbers.getIntFromString(countAtt, DEFAULT_INITIAL_LIST_SIZE);
        }
        List<AbstractReceipt> result = new ArrayList<AbstractReceipt>(count);
        XmlReceiptBuilder<List<AbstractReceipt>> builder
                = new XmlReceiptBuilder<List<AbstractReceipt>>(bookingAccounts,
                        taxAccounts);

        // Elements named "receipt" are handed to the factory. A receipt without a type attribute,
        // or one the factory returns as null, is skipped silently.
        builder.putProcessor("receipt", (xmlreader, list) -> {
            builder.getLogger().finer("-> Found a receipt");
            String type = XmlTools.getAttributeValue(xmlreader, "type");
            if (type != null) {
                AbstractReceipt r = ReceiptFactory.readFromXml(xmlreader, type,
                        builder.getBookingAccounts(), builder.getTaxAccounts());
                if (r != null) {
                    list.add(r);
                }
            }
        });
        // Any receipt element seen by the builder is logged through this class's logger.
        builder.setLogger(log);
        // Reads until the closing element of the given tag and fills result through the processor.
        builder.processReader(reader, result, tag);
        // Called after processing so the builder drops its account lists once reading is done.
        builder.dispose();

        return result;
    }

    /**
     * Store the receipt list into an xml stream
     *
     * @param receipts The receipt list
     * @param writer The xml writer which writes to the output stream
     * @throws XMLStreamException If a problem occurs when writing the xml data
     */
    public static void writeToXML(List<AbstractReceipt> receipts, XMLStreamWriter writer)
            throws XMLStreamException {
        writer.writeStartElement(XML_RECEIPTS_RECEIPTS);
        // The count is written so that a reader can size its list in advance. The reader does not
        // check it against the number of receipts.
        writer.writeAttribute(XML_RECEIPTS_ATT_COUNT, String.valueOf(receipts.size()));
        for (Receipt r : receipts) {
            log.fine("Calling write");
            r.writeToXML(writer);
        }
        writer.writeEndElement();
    }
}
