/*
 * Buffers setting changes in its own current values while reads are delegated to the target
 * manager, so buffered values stay invisible to reads until flushed. flushToTargetManager copies
 * the buffered entries into the target; clearSettings drops them instead.
 */
package de.fenbebex.tools.settings;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Map;

public class CancelableSettingsManager extends AbstractSettingsManager {

	private final AbstractSettingsManager targetManager;
	
	public CancelableSettingsManager(AbstractSettingsManager targetManager) {
		// The super constructor has already called the empty setDefaultValues, so this manager has
		// no defaults of its own.
		this.targetManager = targetManager;
	}

	@Override
	public String getValue(String key) {
		return targetManager.getValue(key);
	}

	@Override
	public String getDefaultValue(String key) {
		return targetManager.getDefaultValue(key);
	}

	@Override
	public boolean getBooleanValue(String key, boolean defaultValue) {
		return targetManager.getBooleanValue(key, defaultValue);
	}

	@Override
	public int getIntValue(String key, int defaultValue) {
		return targetManager.getIntValue(key, defaultValue);
	}

	@Override
	public double getDoubleValue(String key, double defaultValue) {
		return targetManager.getDoubleValue(key, defaultValue);
	}

	@Override
	public Point getPointValue(String key) {
		return targetManager.getPointValue(key);
	}

	@Override
	public Dimension getDimensionValue(String key) {
		return targetManager.getDimensionValue(key);
	}

	@Override
	public String[] getArrayValue(String key) {
		return targetManager.getArrayValue(key);
	}
	
	public void flushToTargetManager() {
		// Each entry goes through the target's putValue, so its validation and listeners run per
		// key; the buffer is kept after flushing.
		for (Map.Entry<String,String> setting : this.getAllSettings().entrySet()) {
			targetManager.putValue(setting.getKey(), setting.getValue());
		}
	}
	
	@Override
	protected void setDefaultValues() {
	}

	@Override
	public void clearSettings() {
		// Made public so callers can discard pending changes.
		super.clearSettings();
	}
	
}
