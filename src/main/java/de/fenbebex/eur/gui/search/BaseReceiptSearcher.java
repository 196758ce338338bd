package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.gui.TextPool;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Option zum Suchen nach Belegen.
 *
 */
public class BaseReceiptSearcher extends JPanel {

	/**
	 * Auswahl einer Suche:
	 */
	private JComboBox selectSearchOption;

	/**
	 * Reale Suche.
	 */
	private AbstractReceiptSearcher receiptSearcher;

	/**
	 * Konstruktor
	 */
	public BaseReceiptSearcher() {
		super();
		createComponentTree();
		connectListeners();
	}

	/**
	 * Komponenten erstellen.
	 */
    private void createComponentTree() {
		setLayout(new BorderLayout(10, 0));
		selectSearchOption = new JComboBox(TextPool.getArray("SEARCH_OPTIONS"));
		// Called before the listener exists, so the initial searcher is created directly for index
		// 0.
		searchOptionSelected();
		this.add(BorderLayout.WEST, selectSearchOption);
	}

    /**
     * Listener anbinden.
     */
    private void connectListeners() {
		selectSearchOption.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent event) {
				searchOptionSelected();
			}
		});
	}

    /**
     * Suchoption w&auml;hlen.
     */
    private void searchOptionSelected() {
    	// Such-Objekt bereits vorhanden? Das kann man nun wegschmei&szlig;en.
		if(receiptSearcher != null) {
			// The old searcher is dropped along with its input; switching the kind of search
			// starts empty.
			remove(receiptSearcher);
		}

		// Such-Objekt f&uuml;r Belegsuche erzeugen
		switch(selectSearchOption.getSelectedIndex()) {
		// Indexes must follow the order of the SEARCH_OPTIONS text array; an index above 6 keeps
		// the previous searcher.
		case 0:
			receiptSearcher = new DateReceiptSearcher();
			break;
		case 1:
			receiptSearcher = new AccountReceiptSearcher();
			break;
		case 2:
			receiptSearcher = new ReceiptIDReceiptSearcher();
			break;
		case 3:
			receiptSearcher = new DescriptionReceiptSearcher();
			break;
		case 4:
			receiptSearcher = new PaidStateReceiptSearcher();
			break;
		case 5:
			receiptSearcher = new AmountReceiptSearcher();
			break;
		case 6:
			receiptSearcher = new TaxReceiptSearcher();
			break;
		}
		this.add(BorderLayout.CENTER, receiptSearcher);

		// Oberfl&auml;che aktualisieren
		revalidate();
		// revalidate and repaint are needed because components were swapped after the panel was
		// shown.
		repaint();
    }

	/**
	 * Konfigurationsobjekt der aktuellen Suche zur&uuml;ckgeben.
	 * 
	 * @return Die aktuelle Suche.
	 */
	public AbstractReceiptSearcher getSearcher() {
		return receiptSearcher;
	}

    /**
     * Gibt die Daten der Suche als String zur&uuml;ck.
     * 
     * @return Beschreibung der Suche.
     */
    @Override
    public String toString() {
    	if(receiptSearcher != null) {
    		return receiptSearcher.toString();
    	} else {
    		return "";
    	}
    }

}
