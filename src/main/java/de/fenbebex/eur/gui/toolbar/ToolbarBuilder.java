/*
 * Maps each constant of an enum either to a Swing Action or to a callback that edits the toolbar
 * directly, then fills a JToolBar from an ordered list of constants. Every constant must be mapped
 * through one of the putActionForElement overloads before buildToolbar runs. The builder tracks
 * the constants still unmapped in a set that becomes null once none remain.
 */
package de.fenbebex.eur.gui.toolbar;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JToolBar;

public class ToolbarBuilder<T extends Enum<T>> {
	private final Map<T, Action> actionMap;
	private final Map<T, Consumer<JToolBar>> separatorMap;
	private Set<T> toolbarElementSet;

	public ToolbarBuilder(Class<T> toolbarElementClass) {
		actionMap = new EnumMap<>(toolbarElementClass);
		separatorMap = new EnumMap<>(toolbarElementClass);
		toolbarElementSet = EnumSet.allOf(toolbarElementClass);
	}

	public void putActionForElement(T element, Action action) {
		actionMap.put(element, action);
		elementUsed(element);
	}

	public void putActionForElement(T element, Consumer<JToolBar> toolbarAction) {
		separatorMap.put(element, toolbarAction);
		elementUsed(element);
	}

	private void elementUsed(T element) {
		// Once the set is null every constant has a mapping. Later puts only replace mappings and
		// skip this check.
		if (toolbarElementSet != null) {
			toolbarElementSet.remove(element);
			if (toolbarElementSet.isEmpty()) {
				toolbarElementSet = null;
			}
		}
	}

	public void buildToolbar(JToolBar toolbar, List<T> elements) {
		if (toolbarElementSet != null) {
			throw new IllegalStateException("ToolbarBuilder is missing mapping for " + toolbarElementSet.toString());
		}

		for (T element : elements) {
			// A callback mapping takes precedence over an Action for the same element, and an
			// element with neither is skipped silently. Because the completeness check passed,
			// neither case arises unless a put stored null.
			Consumer<JToolBar> separatorAction = separatorMap.get(element);
			if (separatorAction != null) {
				separatorAction.accept(toolbar);
			} else {
				Action action = actionMap.get(element);
				if (action != null) {
					toolbar.add(action);
				}
			}
		}
	}
}
