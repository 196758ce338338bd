/*
 * Shows a row of removable tag components followed by an entry field in a left-aligned flow
 * layout. It keeps three records in step: the list of tag components, the set of tag texts in use,
 * and a frequency counter that the entry field also receives. Adding or removing a tag updates all
 * three, then lays the panel out again and recomputes a cached size that getPreferredSize reports.
 * Turning editing off removes the entry field and passes the flag to every tag.
 */
package de.fenbebex.guitools.taglist;

import de.fenbebex.tools.ObjectCounter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class JTaglistPanel extends JPanel {

	private final List<JTag> taglistgui = new ArrayList<>();
	/**
	 * Shared with tagEntry at construction, and setFrequencyData replaces both references; a null
	 * counter makes the count updates below do nothing.
	 */
	private ObjectCounter<String> availableTags = new ObjectCounter<>(128);
	private final Set<String> tagsAlreadyUsed = new HashSet<>();
	private final JTagEntry tagEntry = new JTagEntry(
			availableTags,
			tagsAlreadyUsed
	);
	private boolean isEditable = true;
	
	/**
	 * Cached by calculateSize from the component bounds of the last layout.
	 */
	private int height, width;
	
	public JTaglistPanel() {
		super();
		createComponentTree();
	}
	public JTaglistPanel(final List<String> tags) {
		this();
		tags.forEach(this::addTag);
	}
	private void createComponentTree() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 10, 8));
		add(tagEntry);
		doLayout();
		calculateSize();
		// Recomputes the size when an ancestor is added, moved or removed, since component bounds
		// may change then.
		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorRemoved(AncestorEvent event) {
				calculateSize();
			}
			@Override
			public void ancestorMoved(AncestorEvent event) {
				calculateSize();
			}
			@Override
			public void ancestorAdded(AncestorEvent event) {
				calculateSize();
			}
		});
	}
	public void addToAvailableTags(final String text) {
		addTagToAllAvailableTags(text);
	}
	public void addToAvailableTags(final Collection<String> tags) {
		for (String s : tags)
			addTagToAllAvailableTags(s);
	}
	public void setFrequencyData(ObjectCounter<String> frequencyMap) {
		availableTags = frequencyMap;
		tagEntry.setFrequencyData(frequencyMap);
	}
	public void addTag(final String text) {
		JTag tag = new JTag(text);
		tag.setEditable(isEditable);
		taglistgui.add(tag);
		addTagToAllAvailableTags(text);
		tagsAlreadyUsed.add(text);
		// Inserts before the last component, so the entry field stays at the end while it is
		// shown.
		add(tag, getComponentCount() - 1);
		tagEntry.clear();
		doLayout();
		calculateSize();
		repaint();
		revalidate();
	}
	public void removeTag(final JTag tag) {
		taglistgui.remove(tag);
		String text = tag.getText();
		removeTagFromAllAvailableTags(text);
		tagsAlreadyUsed.remove(text);
		remove(tag);
		doLayout();
		calculateSize();
		repaint();
		revalidate();
	}
	public void setEditable(final boolean editable) {
		isEditable = editable;
		// Removing first keeps the field from being added twice; re-adding appends it as the last
		// component.
		remove(tagEntry);
		if (editable)
			add(tagEntry);
		taglistgui.forEach((tag) -> {
			tag.setEditable(editable);
		});
	}
	/** Entfernt alle angezeigten Tags, beginnend mit dem letzten.
	 */
	public void clear() {
		while(!taglistgui.isEmpty()) {
			// Takes the last tag each time because removeTag shrinks the list, so the loop ends
			// once it is empty.
			JTag tag = taglistgui.get(taglistgui.size() - 1);
			removeTag(tag);
		}
	}
	/** Liefert eine Liste aller aktuell angezeigten Tags.
	 * @return List&lt;String&gt; aktuelle Tags
	 */
	public List<String> getTags() {
		List<String> result = new ArrayList<>(taglistgui.size());
		taglistgui.forEach((tag) -> {
			result.add(tag.getText());
		});
		return result;
	}
	
	private void addTagToAllAvailableTags(final String text) {
		if (availableTags != null)
			availableTags.inc(text);
	}
	private void removeTagFromAllAvailableTags(final String text) {
		if (availableTags != null)
			availableTags.dec(text);
	}
	/** Berechnet die Größe des Panels neu und liefert diese. Die Höhe reicht
	 * bis zur Unterkante der untersten Komponente.
	 * @return Dimension des Panels
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		calculateSize();
		d.width = width;
		d.height = height;
		return d;
	}
	/** Ermittelt die tiefste Unterkante und die größte Breite aller
	 * Komponenten.
	 */
	private void calculateSize() {
		int h = 0, w = 0;
		for (Component c : getComponents()) {
			int y = c.getY(), h2 = c.getHeight();
			if (y + h2 > h)
				h = y + h2;
			if (c.getWidth() > w)
				w = c.getWidth();
		}
		// Height is the lowest bottom edge plus the vertical gap: a component at y 8 with height
		// 24 ends at 32, and with gap 8 the result is 40.
		height = h + ((FlowLayout) getLayout()).getVgap();
		width = w + ((FlowLayout) getLayout()).getHgap() << 1;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling the panel also hides the entry field and locks every tag.
		setEditable(enabled);
	}
}
