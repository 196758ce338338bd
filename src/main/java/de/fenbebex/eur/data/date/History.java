/*
 * Records a dated change log as an ordered chain of items, each a date plus a comment, and saves
 * and loads it as a history element. touch appends an item unless it repeats the last one exactly,
 * stripTo cuts the chain back to a given item, and null-safe getters expose the first and last
 * items. Reading uses one shared element builder, held through a weak reference and rebuilt once
 * collected, whose processor appends each historyitem in document order. Equality compares items
 * pair by pair, while the hash code is the date hash of the latest item added by touch(String) or
 * by reading.
 */
package de.fenbebex.eur.data.date;

import de.fenbebex.datetools.Date;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class History {

    private static final Logger log = Logger.getLogger(History.class.getName());
    
    public static final String XML_HISTORY = "history";
    /**
     * When a read history element lacks this attribute the flag becomes false, whereas the
     * no-argument constructor defaults it to true.
     */
    private static final String XML_HISTORY_ATT_FIRST_DATE_IS_START = "firstdateisstart";
    
    /**
     * Weakly held so the builder can be collected between reads; getXmlBuilder recreates it when
     * the reference is empty.
     */
    private static WeakReference<XmlObjectBuilder<History>> historybuilder;
    
    public static class HistoryItem {
        private static final String XML_HISTORY_ITEM = "historyitem";
        private static final String XML_DATE_ATT_DAY = "day";
        private static final String XML_DATE_ATT_MONTH = "month";
        private static final String XML_DATE_ATT_YEAR = "year";
        Date date;
        String comment;
        HistoryItem() {
            date = Date.getDate();
            comment = "";
        }
        /**
         * A null comment keeps the empty string, so touch and equals can call comment.equals
         * without a null check.
         */
        HistoryItem(String comment) {
            this();
            if(comment != null)
                this.comment = comment;
        }
        HistoryItem(int year, int month, int day) {
            date = Date.getDate(year, month, day);
            comment = "";
        }
        HistoryItem(int year, int month, int day, String comment) {
            this(year, month, day);
            this.comment = comment;
        }
        /**
         * The date goes out as attributes of the historyitem element and the comment as its text,
         * which readFromXml reverses.
         */
        void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
            writer.writeStartElement(XML_HISTORY_ITEM);
            date.writeAttributesToXml(writer);
            writer.writeCharacters(comment);
            writer.writeEndElement();
        }
        @SuppressFBWarnings("SF_SWITCH_NO_DEFAULT")
        public static HistoryItem readFromXml(XMLStreamReader reader) throws XMLStreamException {
            if(XmlTools.isStartElement(reader, XML_HISTORY_ITEM)) {
                // Attributes are matched by local name and unknown ones are ignored. Missing or
                // non-numeric values leave 0, e.g. day="7" month="x" gives day 7 and month 0.
                int attributeCount = reader.getAttributeCount();
                int dateDay = 0, dateMonth = 0, dateYear = 0;
                for (int i = 0; i < attributeCount; i++) {
                    String name = reader.getAttributeName(i).getLocalPart();
                    String attValue = reader.getAttributeValue(i);
                    int intValue = Numbers.getIntFromString(attValue, 0);
                    switch(name) {
                        case XML_DATE_ATT_DAY:
                            dateDay = intValue;
                            break;
                        case XML_DATE_ATT_MONTH:
                            dateMonth = intValue;
                            break;
                        case XML_DATE_ATT_YEAR:
                            dateYear = intValue;
                            break;
                    }
                }
                // getElementText returns the comment text and leaves the reader on the item's end
                // element.
                return new HistoryItem(dateYear, dateMonth, dateDay, reader.getElementText());
            }
            return null;
        }
    }
    
    /**
     * Stays null until the first item is added; the getters treat null like an empty chain and
     * return null.
     */
    private LinkedList<HistoryItem> historyChain;
    private final boolean firstDateIsStart;
    /**
     * Date hash of the most recent item added through touch(String) or XML reading, and 0 for a
     * new history; touch(Date, String) and stripTo leave it unchanged.
     */
    private int hashCode;

    public History() {
        firstDateIsStart = true; // Default
    }
    
    public History(boolean firstDateIsStart) {
        this.firstDateIsStart = firstDateIsStart;
    }

    public boolean firstDateIsStartDate() {
        return firstDateIsStart;
    }

    public void touch() {
        touch(null);
    }
    
    /**
     * Only the last item is checked, so same-day calls touch("a"), touch("b"), touch("a") leave
     * three items, while a repeated touch("a") adds nothing.
     */
    public void touch(String comment) {
        if(historyChain == null)
            historyChain = new LinkedList<>();
        
        HistoryItem newItem;
        
        if(comment == null)
            newItem = new HistoryItem();
        else
            newItem = new HistoryItem(comment);
        
        if(!historyChain.isEmpty()) {
            HistoryItem lastItem = historyChain.getLast();
            if(lastItem.date.equals(newItem.date) && 
                    lastItem.comment.equals(newItem.comment))
                return; // We don't want duplicates
        }
        
        historyChain.add(newItem);
        hashCode = newItem.date.hashCode();
    }
    
    /**
     * Adds an item with the given date and comment. Unlike 
     * {@link #touch(String)}, the hash code is not updated.
     * @param date
     * @param comment 
     */
    void touch(Date date, String comment) {
        if(historyChain == null)
            historyChain = new LinkedList<>();
        
        HistoryItem newItem;
        
        if(comment == null)
            newItem = new HistoryItem();
        else
            newItem = new HistoryItem(comment);
        // The item is built with the default date and then given the passed date, so the duplicate
        // check below compares against the passed date.
        newItem.date = date;
        
        if(!historyChain.isEmpty()) {
            HistoryItem lastItem = historyChain.getLast();
            if(lastItem.date.equals(newItem.date) && 
                    lastItem.comment.equals(newItem.comment))
                return; // We don't want duplicates
        }
        
        historyChain.add(newItem);
    }
    
    public Date getFirstDate() {
        if(historyChain!= null && !historyChain.isEmpty())
            return historyChain.getFirst().date;
        else
            return null;
    }

    public String getFirstComment() {
        if(historyChain!= null && !historyChain.isEmpty())
            return historyChain.getFirst().comment;
        else
            return null;
    }
    
    public Date getLastDate() {
        if(historyChain != null && !historyChain.isEmpty())
            return historyChain.getLast().date;
        else
            return null;
    }

    public String getLastComment() {
        if(historyChain == null || historyChain.isEmpty())
            return null;
        return historyChain.getLast().comment;
    }

    public HistoryItem getLastItem() {
        if(historyChain == null || historyChain.isEmpty())
            return null;
        return historyChain.getLast();
    }
    
    /**
     * HistoryItem does not override equals, so contains and the loop match by identity. With chain
     * A, B, C, stripTo(B) leaves A, B; an item not in the chain changes nothing.
     */
    public void stripTo(HistoryItem item) {
        if(historyChain == null || historyChain.isEmpty())
            return;
        if(historyChain.contains(item)) {
            while(historyChain.getLast() != item) {
                historyChain.removeLast();
            }
        }
    }
    
    public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
        // While the chain is null, nothing at all is written for this history.
        if(historyChain != null) {
            writer.writeStartElement(XML_HISTORY);
            writer.writeAttribute(
                    XML_HISTORY_ATT_FIRST_DATE_IS_START, 
                    Boolean.toString(firstDateIsStart));
            for(HistoryItem item: historyChain) {
                item.writeToXml(writer);
            }
            writer.writeEndElement();
        }
    }
    
    public static History readFromXml(XMLStreamReader reader) 
            throws XMLStreamException {
        
        if(!XmlTools.isStartElement(reader, XML_HISTORY))
            return null;
        
        log.fine("History found");
        boolean firstDateIsStart;
        // A missing attribute gives false; a present value that Numbers cannot read falls back to
        // true.
        String firstDateIsStartAttValue = 
                XmlTools.getAttributeValue(reader, XML_HISTORY_ATT_FIRST_DATE_IS_START);
        if(firstDateIsStartAttValue != null) {
            firstDateIsStart = Numbers.getBooleanFromString(firstDateIsStartAttValue, true);
        }
        else
            firstDateIsStart = false;
        History result = new History(firstDateIsStart);
        // processReader gets the history element name and the result object that the historyitem
        // processor appends to.
        XmlObjectBuilder<History> builder = getXmlBuilder();
        builder.setLogger(log);
        builder.processReader(reader, result, XML_HISTORY);
        builder.release();
        log.fine("History read.");
        return result;
    }
    
    /**
     * Returns the cached builder while the weak reference still holds it; otherwise builds one,
     * registers the historyitem processor and caches it.
     */
    @SuppressWarnings("ResultOfObjectAllocationIgnored")
    private static XmlObjectBuilder<History> getXmlBuilder() {
        XmlObjectBuilder<History> currentbuilder = null;
        if(historybuilder != null)
            currentbuilder = historybuilder.get();
        if(currentbuilder == null) {
            XmlObjectBuilder<History> builder = new XmlObjectBuilder<>();
            // Unlike touch, this appends every item without a duplicate check, creates the chain
            // on the first item and sets hashCode from each item's date, so it ends at the last
            // one.
            builder.putProcessor(HistoryItem.XML_HISTORY_ITEM, (xmlreader, history) -> {
                final HistoryItem item = HistoryItem.readFromXml(xmlreader);
                if(history.historyChain == null)
                    history.historyChain = new LinkedList<>();
                history.historyChain.add(item);
                history.hashCode = item.date.hashCode();
                // The logger comes from the setLogger call in readFromXml.
                builder.getLogger().finer(" -> item for " + item.date.toString());
            });
            historybuilder = new WeakReference<>(builder);
            return builder;
        }
        return currentbuilder;
    }

    @Override
    public String toString() {
        // Gives the item count and then the dates separated by semicolons, e.g. "2: " followed by
        // two dates with ';' between them. Comments are left out, and a null chain gives an empty
        // string.
        StringBuilder result = new StringBuilder();
        if(historyChain != null) {
            result.append(historyChain.size()).append(": ");
            for(HistoryItem item: historyChain) {
                result.append(item.date.toString());
                if(item != historyChain.getLast()) {
                    result.append(';');
                }
            }
        }
        return result.toString();
    }
    
    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Only the items are compared, each pair by date and then comment; firstDateIsStart plays
        // no part.
        final History other = (History) obj;
        if (this.historyChain == null) {
            if (other.historyChain != null) {
                return false;
            }
        }
        else {
            if(other.historyChain == null
                    || this.historyChain.size() != other.historyChain.size())
                return false;
            for(int i = 0; i < historyChain.size(); i++) {
                HistoryItem item1 = historyChain.get(i);
                HistoryItem item2 = other.historyChain.get(i);
                if(!item1.date.equals(item2.date))
                    return false;
                if(!item1.comment.equals(item2.comment))
                    return false;
            }
        }
        return true;
    }
    
}
