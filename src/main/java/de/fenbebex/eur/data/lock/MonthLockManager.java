/*
 * Keeps a lock flag per month of a business year, a log of lock changes, and the listeners told
 * about lock states. Changes made through setLock update the map, notify listeners only on a real
 * change and always append a log entry, whereas putLocks with a bare map overwrites entries
 * without logging and re-announces months 1 to 13. The whole state is written to and read back
 * from a monthlocks XML element holding a lockstate section and a log section. A manager read from
 * XML starts without listeners; moveListenersTo hands an existing manager's listeners over and
 * announces the new state to them.
 */
package de.fenbebex.eur.data.lock;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.Attribute;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class MonthLockManager
	{
	public static final String XML_MONTH_LOCKS = "monthlocks";
	public static final String XML_LOCKSTATE = "lockstate";
	public static final String XML_MONTH_LOCKS_LOCK = "lock";
	public static final String XML_MONTH_LOCKS_LOCK_MONTH_ATT = "month";
	public static final String XML_MONTH_LOCKS_LOCK_LOCKED_ATT = "locked";
	public static final String XML_LOG = "log";

	static enum LockState
		{
		LOCKED, UNLOCKED;
		}

	/**
	 * One log entry: when a lock was set, the calendar year and month it applied to, the new state
	 * and an optional comment.
	 */
	public static class LogItem
		{
		public static final String XML_LOG_ITEM = "logitem";
		public static final String XML_LOG_ITEM_ATT_TIMESTAMP = "timestamp";
		public static final String XML_LOG_ITEM_ATT_YEAR = "year";
		public static final String XML_LOG_ITEM_ATT_MONTH = "month";
		public static final String XML_LOG_ITEM_ATT_LOCK_STATE_LOCKED = "locked";

		private final long timestamp;
		private final int month, year;
		private final LockState newLockState;
		private final String comment;

		public LogItem(final long timestamp, final int year, final int month, final LockState newLockState, final String comment)
			{
			this.timestamp = timestamp;
			this.year = year;
			this.month = month;
			this.newLockState = newLockState;
			this.comment = comment;
			}

		public LogItem(final long timestamp, final int year, final int month, final LockState newLockState)
			{
			this(timestamp, year, month, newLockState, null);
			}

		public void writeToXml(final XMLStreamWriter writer) throws XMLStreamException
			{
			writer.writeStartElement(XML_LOG_ITEM);
			writer.writeAttribute(XML_LOG_ITEM_ATT_TIMESTAMP, String.valueOf(timestamp));
			writer.writeAttribute(XML_LOG_ITEM_ATT_YEAR, String.valueOf(year));
			writer.writeAttribute(XML_LOG_ITEM_ATT_MONTH, String.valueOf(month));
			// The locked attribute holds the Numbers true or false string; the comment, when
			// present, becomes the element's text.
			writer.writeAttribute(XML_LOG_ITEM_ATT_LOCK_STATE_LOCKED,
					newLockState == LockState.LOCKED ? Numbers.BOOLEAN_TRUE_AS_STRING : Numbers.BOOLEAN_FALSE_AS_STRING);
			if (this.comment != null) writer.writeCharacters(this.comment);
			writer.writeEndElement();
			}

		@Override
		public String toString()
			{
			// The timestamp prints in the default time zone, followed by the year and zero-padded
			// month, e.g. month 3 as '03', then the locked or unlocked text from TextPool.
			final StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(this.timestamp)));
			sb.append(' ').append(String.format("%4d-%02d", this.year, this.month)).append(' ');
			if (this.newLockState == LockState.LOCKED)
				sb.append(TextPool.getString("textMonthLocked"));
			else
				sb.append(TextPool.getString("textMonthUnlocked"));
			// Null and empty comments both print nothing, so entries read back from XML, whose
			// comment is never null, look like ones created without a comment.
			if ((this.comment != null) && !this.comment.isEmpty()) sb.append(" (").append(this.comment).append(')');
			return sb.toString();
			}
		}

	/**
	 * Keyed by the month number within the business year; a month without an entry counts as
	 * unlocked.
	 */
	private Map<Integer, Boolean> locks;
	private final Collection<MonthLockListener> listeners;
	/**
	 * Only appended to or cleared here; readFromXml replaces the list object as a whole.
	 */
	private List<LogItem> log;

	public MonthLockManager()
		{
		this.locks = new HashMap<>(12, 1.0f);
		this.listeners = new ArrayList<>();
		this.log = new ArrayList<LogItem>();
		}

	void setLock(final BusinessYear year, final int month, final boolean locked, final String comment)
		{
		// Only a real change updates the map and notifies listeners; the log entry below is
		// written even when the state stays the same.
		final boolean stateChanges = (this.isLocked(month) != locked);
		if (stateChanges)
			{
			this.locks.put(month, locked);
			this.fireListeners(month, locked);
			}

		// advance from the start of the business year to the given month
		Date day = year.getDateStart();
		// Month numbers start at 1, so month 1 needs no step; with a business year starting in
		// July, month 3 steps twice and logs September of that calendar year.
		for (int i = 1; i < month; i++)
			day = day.followingMonth();

		final long timestamp = System.currentTimeMillis();
		final LogItem logitem = new LogItem(timestamp, day.getYear(), day.getMonth(), locked ? LockState.LOCKED : LockState.UNLOCKED, comment);
		this.log.add(logitem);
		}

	public void setLock(final BusinessYear year, final Date d, final boolean locked)
		{
		this.setLock(year, d, locked, null);
		}

	public void setLock(final BusinessYear year, final Date d, final boolean locked, final String comment)
		{
		// The date is turned into its month number within the business year before the shared lock
		// logic runs.
		final int monthNumber = year.getCalendarMonthNumber(d);
		this.setLock(year, monthNumber, locked, comment);
		}

	public boolean isLocked(final int month)
		{
		final Boolean lock = this.locks.get(month);
		if (lock == null) return false;
		return lock.booleanValue();
		}

	public boolean isLocked(final BusinessYear year, final Calendar c)
		{
		final int monthNumber = year.getCalendarMonthNumber(Date.getDate(c));
		return this.isLocked(monthNumber);
		}

	public boolean isLocked(final BusinessYear year, final Date d)
		{
		final int monthNumber = year.getCalendarMonthNumber(d);
		return this.isLocked(monthNumber);
		}

	private void fireListeners(final int month, final boolean newLockState)
		{
		for (final MonthLockListener l : this.listeners)
			l.lockHasChanged(month, newLockState);
		}

	public void addMonthLockListener(final MonthLockListener listener)
		{
		this.listeners.add(listener);
		}

	public void removeMonthLockListener(final MonthLockListener listener)
		{
		this.listeners.remove(listener);
		}

	public void removeAllListeners()
		{
		this.listeners.clear();
		}

	public void resetLocks()
		{
		// Listeners hear 'unlocked' for each stored month, even ones already unlocked, before the
		// map is cleared, so isLocked still reports the old state during the callbacks; the log is
		// wiped too.
		for (final Integer month : this.locks.keySet())
			this.fireListeners(month.intValue(), false);
		this.locks.clear();
		this.log.clear();
		}

	/**
	 * Entries overwrite existing ones without any log entry; a null map changes nothing but still
	 * triggers the full re-announcement.
	 */
	public void putLocks(final Map<Integer, Boolean> map)
		{
		if (map != null)
			for (final Map.Entry<Integer, Boolean> lock : map.entrySet())
				{
				this.locks.put(lock.getKey(), lock.getValue());
				}
		this.fireAllListeners();
		}

	private void fireAllListeners()
		{
		// Months 1 through 13 are announced every time, with missing months reported as unlocked,
		// whether or not anything changed.
		for (int i = 1; i <= 13; i++)
			{
			final Boolean b = this.locks.get(i);
			if (b != null)
				this.fireListeners(i, b.booleanValue());
			else
				this.fireListeners(i, false);
			}

		}

	/**
	 * Each entry goes through setLock, so only changed months are announced but every entry is
	 * logged with the same comment; a null map does nothing.
	 */
	public void putLocks(final BusinessYear year, final Map<Integer, Boolean> map, final String comment)
		{
		if (map != null)
			for (final Map.Entry<Integer, Boolean> lock : map.entrySet())
				this.setLock(year, lock.getKey().intValue(), lock.getValue().booleanValue(), comment);
		}

	/**
	 * The given log is appended after the existing entries rather than replacing them.
	 */
	public void putData(final Map<Integer, Boolean> lockmap, final List<LogItem> log)
		{
		this.putLocks(lockmap);
		this.log.addAll(log);
		}

	public String getLog()
		{
		final StringBuilder sb = new StringBuilder();
		for (final LogItem item : this.log)
			sb.append(item).append('\n');
		return sb.toString();
		}

	public void moveListenersTo(final MonthLockManager newManager)
		{
		// The target's own listeners are dropped, this manager ends with none, and the moved
		// listeners at once receive the target's state for all 13 months.
		newManager.listeners.clear();
		newManager.listeners.addAll(this.listeners);
		this.listeners.clear();
		newManager.fireAllListeners();
		}

	public void writeToXml(final XMLStreamWriter writer) throws XMLStreamException
		{
		final Attribute attrLocked = new Attribute(XML_MONTH_LOCKS_LOCK_LOCKED_ATT, true);
		final Attribute attrUnlocked = new Attribute(XML_MONTH_LOCKS_LOCK_LOCKED_ATT, false);
		writer.writeStartElement(XML_MONTH_LOCKS);
		writer.writeStartElement(XML_LOCKSTATE);
		// Elements follow HashMap iteration order, not month order; the reader stores them in a
		// map, so order does not matter.
		for (final Map.Entry<Integer, Boolean> lock : this.locks.entrySet())
			{
			final Attribute attrMonth = new Attribute(XML_MONTH_LOCKS_LOCK_MONTH_ATT, lock.getKey().intValue());
			XmlTools.writeXmlElement(writer, XML_MONTH_LOCKS_LOCK, null, new Attribute[] { attrMonth,
					lock.getValue().booleanValue() ? attrLocked : attrUnlocked });
			}
		writer.writeEndElement();

		writer.writeStartElement(XML_LOG);
		for (final LogItem item : this.log)
			item.writeToXml(writer);
		writer.writeEndElement();
		writer.writeEndElement();
		}

	public static Map<Integer, Boolean> readMapFromXml(final XMLStreamReader reader) throws XMLStreamException
		{
		final XmlObjectBuilder<Map<Integer, Boolean>> builder = new XmlObjectBuilder<>();
		builder.putProcessor(XML_MONTH_LOCKS_LOCK, (xmlreader, map) -> {
			final Map<String, String> attributes = XmlTools.getAttributes(xmlreader);
			// The month check drops any value outside 1 to 12, including the fallback 0; a missing
			// locked flag counts as unlocked.
			final int month = Numbers.getIntFromString(attributes.get(XML_MONTH_LOCKS_LOCK_MONTH_ATT), 0);
			final boolean locked = Numbers.getBooleanFromString(attributes.get(XML_MONTH_LOCKS_LOCK_LOCKED_ATT), false);
			if ((month >= 1) && (month <= 12)) map.put(month, locked);
		});

		final Map<Integer, Boolean> newmap = new HashMap<>(12, 1.0f);
		builder.processReader(reader, newmap, XML_LOCKSTATE);
		return newmap;
		}

	public static List<LogItem> readLogFromXml(final XMLStreamReader reader) throws XMLStreamException
		{
		final XmlObjectBuilder<List<LogItem>> builder = new XmlObjectBuilder<>();
		builder.putProcessor(LogItem.XML_LOG_ITEM, (xmlreader, list) -> {
			final Map<String, String> attributes = XmlTools.getAttributes(xmlreader);
			// Timestamp, year and month must all come out positive, so an entry missing any of
			// them gets the fallback -1 and is skipped.
			final long timestamp = Numbers.getLongFromString(attributes.get(LogItem.XML_LOG_ITEM_ATT_TIMESTAMP), -1L);
			final int year = Numbers.getIntFromString(attributes.get(LogItem.XML_LOG_ITEM_ATT_YEAR), -1);
			final int month = Numbers.getIntFromString(attributes.get(LogItem.XML_LOG_ITEM_ATT_MONTH), -1);
			final boolean isLocked = Numbers.getBooleanFromString(attributes.get(LogItem.XML_LOG_ITEM_ATT_LOCK_STATE_LOCKED), false);
			// Attributes are read first because getElementText moves the reader past the element's
			// text to its end tag, after which they are no longer available.
			final String comment = reader.getElementText();
			if ((timestamp > 0) && (year > 0) && (month > 0))
				{
				final LogItem item = new LogItem(timestamp, year, month, (isLocked ? LockState.LOCKED : LockState.UNLOCKED), comment);
				list.add(item);
				}
		});

		final List<LogItem> newlist = new ArrayList<>();
		builder.processReader(reader, newlist, XML_LOG);
		return newlist;
		}

	public static MonthLockManager readFromXml(final XMLStreamReader reader) throws XMLStreamException
		{
		final XmlObjectBuilder<MonthLockManager> monthLocksBuilder = new XmlObjectBuilder<>();
		monthLocksBuilder.putProcessor(XML_LOCKSTATE, (lockreader, manager) -> {
			final Map<Integer, Boolean> locks = readMapFromXml(lockreader);
			// The read map and list replace the manager's own objects outright; a section absent
			// from the XML leaves the empty default in place.
			if (locks != null) ((MonthLockManager) manager).locks = locks;
		});
		monthLocksBuilder.putProcessor(XML_LOG, (lockreader, manager) -> {
			final List<LogItem> log = readLogFromXml(lockreader);
			if (log != null) ((MonthLockManager) manager).log = log;
		});
		// The new manager has no listeners, so none are notified while reading.
		final MonthLockManager newManager = new MonthLockManager();

		monthLocksBuilder.processReader(reader, newManager, XML_MONTH_LOCKS);
		return newManager;
		}
	}
