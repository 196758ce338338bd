package de.fenbebex.eur.gui.tooltip;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.tools.LRUCache;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Renders and caches tooltips for a {@link de.fenbebex.eur.receipt.AbstractReceipt}.
 * Cache entries are discarded if {@link #discardCachedTooltips()} is called or
 * an update of the receipt happens.
 */
public class CachedTooltipFactory implements Observer, TooltipFactory {

	/**
	 * Key object for the tooltip cache map.
	 */
	private static class CompoundKey
	{
		/**
		 * The observed receipt.
		 */
		final AbstractReceipt receipt;

		/**
		 * The element which was clicked.
		 */
		final ReceiptTooltip tooltipType;

		/**
		 * Creates a new instance with the given parameters.
		 * @param r The observed receipt.
		 * @param tooltipType The element which was clicked.
		 */
		public CompoundKey(AbstractReceipt r, ReceiptTooltip tooltipType)
		{
			this.receipt = r;
			this.tooltipType = tooltipType;
		}

		@Override
		public int hashCode()
		{
			return receipt.hashCode() ^ tooltipType.hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final CompoundKey other = (CompoundKey) obj;
			// Receipts are compared by identity, so two distinct but equal receipt objects get
			// separate cache entries. hashCode stays consistent because the same object always has
			// the same hash.
			if (this.receipt != other.receipt)
				return false;
			return this.tooltipType == other.tooltipType;
		}
	}

	private static final Logger log = Logger.getLogger(CachedTooltipFactory.class.getName());

	/**
	 * Maximum size of the tooltip cache.
	 */
	private static final int MAX_MAP_SIZE = 4095;

	/**
	 * Cache mapping a {@link CompoundKey} to the corresponding tooltip which
	 * will be shown.
	 */
	private final Map<CompoundKey, String> tooltipMap;

	/**
	 * The central entry point to the base data model.
	 */
	private final DataCenter dataCenter;

	/**
	 * Creates a new instance for the given data.
	 * @param dataCenter The central entry point to the base data model.
	 */
	public CachedTooltipFactory(DataCenter dataCenter)
	{
		this.dataCenter = dataCenter;
		// The cache keeps at most 4095 entries. The least recently used ones are dropped beyond
		// that.
		this.tooltipMap = new LRUCache<>(MAX_MAP_SIZE, log.isLoggable(Level.FINE));
		((LRUCache<?, ?>)this.tooltipMap).setCacheTitle("TooltipCenter.tooltipMap");
	}

	@Override
	public String getTooltip(AbstractReceipt r, ReceiptTooltip tooltipType)
	{
		// When a tooltip is disabled in the settings, null is returned and nothing is cached.
		// Enabling it later renders a fresh tooltip.
		if (r == null || tooltipType == null ||
			!(SettingsManager.getInstance().getShowTooltip(tooltipType)))
		{
			return null;
		}
		CompoundKey key = new CompoundKey(r, tooltipType);
		String result = this.tooltipMap.get(key);
		if (result != null)
			return result;
		result = tooltipType.getTooltip(dataCenter, r);
		this.tooltipMap.put(key, result);
		// The factory observes the receipt so that any change notification drops the receipt's
		// entries in update().
		r.addObserver(this);
		return result;
	}

	@Override
	public void update(Observable o, Object arg)
	{
		// Only receipts are registered in getTooltip, so this cast holds. All tooltip types of the
		// receipt are evicted, not just the one that changed. Observation stops until the next
		// cache miss registers it again.
		AbstractReceipt r = (AbstractReceipt)o;
		for (ReceiptTooltip tooltipType : ReceiptTooltip.values())
		{
			this.tooltipMap.remove(new CompoundKey(r, tooltipType));
		}
		r.deleteObserver(this);
	}

	@Override
	public void discardCachedTooltips()
	{
		// Observers are detached before clearing, because the keys are the only route to the
		// observed receipts.
		for (CompoundKey key : this.tooltipMap.keySet())
		{
			key.receipt.deleteObserver(this);
		}
		this.tooltipMap.clear();
	}
}
