/*
 * Holds an inclusive start and end Date and answers containment, merging, intersection and
 * day-count questions, plus reading and writing itself as XML. Every comparison goes through
 * Date.compareTo, and both ends count as inside. Day counts use two static tables of days before
 * each month, and Date.isLeapYear picks the table per year. XML reading creates an empty instance
 * through the private constructor and fills both dates through processors held in a lazily built,
 * shared XmlObjectBuilder.
 */
package de.fenbebex.datetools;

import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Diese Klasse speichert das Start- und das Enddatum eines bestimmten Zeitraums. Sie kann prufen, ob ein bestimmtes
 * Datum in diesem Zeitraum liegt und kann den Zeitraum in Textform ausgeben.
 *
 */
public class Range {

    public static final String XML_RANGE = "daterange";

    private static final String XML_RANGE_START = "start";
    private static final String XML_RANGE_END = "end";

    private static XmlObjectBuilder<Range> objectbuilder;
    /**
     * Indexed by month 1 to 12; index 0 is never read, because getNumberOfDaysPassedInYear indexes
     * by getMonth().
     */
    private static int[] NUMBER_OF_DAYS_IN_PREVIOUS_MONTHS_NORMAL_YEAR;
    private static int[] NUMBER_OF_DAYS_IN_PREVIOUS_MONTHS_LEAP_YEAR;

    static {
        // Index = Monat (1-12), Wert = Anzahl der Tage in den Vormonaten
        int[] normalYear = new int[13];
        // Each entry adds the previous month's length to the one before: March is 31 + 28 = 59
        // here and 31 + 29 = 60 in the leap table, and January stays 0.
        normalYear[2] = 31;
        normalYear[3] = 59;
        normalYear[4] = 90;
        normalYear[5] = 120;
        normalYear[6] = 151;
        normalYear[7] = 181;
        normalYear[8] = 212;
        normalYear[9] = 243;
        normalYear[10] = 273;
        normalYear[11] = 304;
        normalYear[12] = 334;
        NUMBER_OF_DAYS_IN_PREVIOUS_MONTHS_NORMAL_YEAR = normalYear;
        int[] leapYear = new int[13];
        leapYear[2] = 31;
        leapYear[3] = 60;
        leapYear[4] = 91;
        leapYear[5] = 121;
        leapYear[6] = 152;
        leapYear[7] = 182;
        leapYear[8] = 213;
        leapYear[9] = 244;
        leapYear[10] = 274;
        leapYear[11] = 305;
        leapYear[12] = 335;
        NUMBER_OF_DAYS_IN_PREVIOUS_MONTHS_LEAP_YEAR = leapYear;
    }

    /**
     * Leaves both dates null so that readFromXml can fill them through the object builder.
     */
    private Range() {
    }

    /**
     * Konstruktor fur einen neuen Zeitraum-Eintrag
     *
     * @param dateStart
     * @param dateEnd
     */
    public Range(Date dateStart, Date dateEnd) {
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
    }

    /**
     * Inclusive on both ends, so a date equal to dateStart or dateEnd counts as inside.
     */
    public boolean isInTimeFrame(Date date) {
        if ((dateStart.compareTo(date) <= 0) && (dateEnd.compareTo(date) >= 0)) {
            return true;
        }
        return false;
    }

    public String toString(Date.DateFormat format) {
        return new StringBuilder(dateStart.formatDate(format)).append(" - ").append(dateEnd.formatDate(format)).toString();
    }

    /**
     * Uses the same two fields as equals, so equal ranges hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dateEnd == null) ? 0 : dateEnd.hashCode());
        result = prime * result + ((dateStart == null) ? 0 : dateStart.hashCode());
        return result;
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
        Range other = (Range) obj;
        if (dateEnd == null) {
            if (other.dateEnd != null) {
                return false;
            }
        } else if (!dateEnd.equals(other.dateEnd)) {
            return false;
        }
        if (dateStart == null) {
            if (other.dateStart != null) {
                return false;
            }
        } else if (!dateStart.equals(other.dateStart)) {
            return false;
        }
        return true;
    }

    /**
     * True when inside starts no earlier and ends no later than this range, so equal ranges
     * contain each other; null gives false.
     */
    public boolean contains(Range inside) {
        if (inside == null) {
            return false;
        }
        if ((dateStart.compareTo(inside.dateStart) <= 0) && (dateEnd.compareTo(inside.dateEnd) >= 0)) {
            return true;
        }
        return false;
    }

    /**
     * Returns one range covering both when they overlap or touch, and null when a gap lies between
     * them.
     */
    public Range combine(Range second) {
        // this range contains second range, return this
        if ((second == null) || (contains(second))) {
            return this;
        }

        // second range contains this range, return second
        if (second.contains(this)) {
            return second;
        }

        // otherwise swap order and combine ranges
        Range first;
        // Orders the pair so that first starts no later than second. The containment cases are
        // already excluded, so second must end after first.
        if (dateStart.compareTo(second.dateStart) <= 0) {
            first = this;
        } else {
            first = second;
            second = this;
        }
        // Adjacent ranges also merge: January 1–31 and February 1–28 join when second.dateStart
        // equals first.dateEnd.followingDay(), and the result spans first.dateStart to
        // second.dateEnd.
        if ((first.isInTimeFrame(second.dateStart)) || (first.dateEnd.followingDay().equals(second.dateStart))) {
            return new Range(first.dateStart, second.dateEnd);
        }
        return null;
    }

    /**
     * Writes daterange with nested start and end elements, each wrapping Date.writeToXml output;
     * readFromXml expects exactly this layout.
     */
    public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement(XML_RANGE);
        writer.writeStartElement(XML_RANGE_START);
        dateStart.writeToXml(writer);
        writer.writeEndElement();
        writer.writeStartElement(XML_RANGE_END);
        dateEnd.writeToXml(writer);
        writer.writeEndElement();
        writer.writeEndElement();
    }

    /**
     * Returns null unless the reader sits on a daterange start element.
     */
    public static Range readFromXml(XMLStreamReader reader) throws XMLStreamException {
        if (!XmlTools.isStartElement(reader, XML_RANGE)) {
            return null;
        }
        Range result = new Range();
        getObjectBuilder().processReader(reader, result, XML_RANGE);
        // A daterange lacking a start or an end element yields null rather than a half-filled
        // range.
        return (result.dateStart == null) || (result.dateEnd == null) ? null : result;
    }

    /**
     * Built on first use and cached in the static field for every later read. Each processor calls
     * next() to step past its start or end tag before Date.readFromXml reads the nested date.
     */
    private static XmlObjectBuilder<Range> getObjectBuilder() {
        if (objectbuilder == null) {
            XmlObjectBuilder<Range> builder = new XmlObjectBuilder<Range>();
            builder.putProcessor(XML_RANGE_START, (xmlreader, range) -> {
                xmlreader.next();
                range.dateStart = Date.readFromXml(xmlreader);
            });
            builder.putProcessor(XML_RANGE_END, (xmlreader, range) -> {
                xmlreader.next();
                range.dateEnd = Date.readFromXml(xmlreader);
            });
            objectbuilder = builder;
        }
        return objectbuilder;
    }

    /**
     * @return the dateStart
     */
    public Date getDateStart() {
        return dateStart;
    }

    /**
     * @return the dateEnd
     */
    public Date getDateEnd() {
        return dateEnd;
    }

    private Date dateStart;
    private Date dateEnd;

    /**
     * Counts days inclusively. Same year: 2011-01-01 to 2011-01-31 gives 365 − 335 + 1 = 31.
     * Across years: 2011-12-31 to 2012-01-01 gives 1 + 0 + 1 = 2, plus 365 or 366 for each whole
     * year in between. A same-year range ending before it starts gives 0.
     */
    public int getNumberOfDays() {
        int result = getNumberOfDaysLeftInYear(dateStart);
        if (dateStart.getYear() != dateEnd.getYear()) {
            // include the end day itself
            result += getNumberOfDaysPassedInYear(dateEnd) + 1;
            for (int i = dateStart.getYear() + 1; i < dateEnd.getYear(); i++) {
                result += Date.isLeapYear(i) ? 366 : 365;
            }
        } else {
            result -= getNumberOfDaysLeftInYear(dateEnd);
            result++;
        }

        return result > 0 ? result : 0;

    }

    /**
     * Zero-based day of the year: January 1 gives 0, and 2012-03-01 gives 60 + 1 − 1 = 60. The
     * month must lie between 1 and 12 to index the table.
     */
    public static int getNumberOfDaysPassedInYear(Date date) {
        final int NUMBER_OF_DAYS_PASSED[] = Date.isLeapYear(date.getYear()) ? NUMBER_OF_DAYS_IN_PREVIOUS_MONTHS_LEAP_YEAR
                : NUMBER_OF_DAYS_IN_PREVIOUS_MONTHS_NORMAL_YEAR;
        return NUMBER_OF_DAYS_PASSED[date.getMonth()] + date.getDay() - 1;
    }

    /**
     * Counts the date itself: December 31 of a normal year gives 365 − 364 = 1.
     */
    public static int getNumberOfDaysLeftInYear(Date date) {
        final int NUM_DAYS_IN_YEAR = Date.isLeapYear(date.getYear()) ? 366 : 365;
        return NUM_DAYS_IN_YEAR - getNumberOfDaysPassedInYear(date);
    }

    /**
     * Takes the later of the two starts and the earlier of the two ends. For ranges that do not
     * overlap, the start therefore comes out after the end.
     */
    public Range intersection(Range other) {
        Date laterStartYear = dateStart.compareTo(other.dateStart) <= 0 ? other.dateStart : dateStart;
        Date earlierEndYear = dateEnd.compareTo(other.dateEnd) <= 0 ? dateEnd : other.dateEnd;
        return new Range(laterStartYear, earlierEndYear);
    }

    @Override
    public String toString() {
        return new StringBuilder(dateStart.toString()).append(" - ").append(dateEnd.toString()).toString();
    }
}
