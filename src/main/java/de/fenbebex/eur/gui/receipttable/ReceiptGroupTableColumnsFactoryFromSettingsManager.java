/*
 * Reads the column list from a setting of comma-separated constant names and caches it per
 * SettingsManager in a static map, so factories built for the same SettingsManager after the first
 * share one unmodifiable list. The constructor consults the map first and parses the setting only
 * on a miss. setColumnsList writes both the setting and the map entry. A missing, empty or
 * unparsable setting yields DEFAULT_LIST.
 */
package de.fenbebex.eur.gui.receipttable;

import de.fenbebex.eur.data.SettingsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ReceiptGroupTableColumnsFactoryFromSettingsManager implements ReceiptGroupTableColumnsFactory {
    /**
     * The setting's value looks like NUMBER,DATE,STATUS: enum names in display order.
     */
    private static final String SETTING_COLUMNS_LIST = "de.fenbebex.eur.gui.columnslist";

    private static final List<ReceiptGroupTableColumns> DEFAULT_LIST = 
            Arrays.asList(
                    ReceiptGroupTableColumns.NUMBER, 
                    ReceiptGroupTableColumns.DATE,
                    ReceiptGroupTableColumns.ACCOUNT,
                    ReceiptGroupTableColumns.RECEIPT_ID, 
                    ReceiptGroupTableColumns.RECEIPT_DESCRIPTION, 
                    ReceiptGroupTableColumns.INCOMING_OUTGOING, 
                    ReceiptGroupTableColumns.STATUS, 
                    ReceiptGroupTableColumns.AMOUNT_EXCLUDING_TAX, 
                    ReceiptGroupTableColumns.AMOUNT_INCLUDING_TAX, 
                    ReceiptGroupTableColumns.AMOUNT_TAX_INCOMING, 
                    ReceiptGroupTableColumns.AMOUNT_TAX_OUTGOING, 
                    ReceiptGroupTableColumns.TAX_PERCENT);

    private final SettingsManager settingsManager;

    private final List<ReceiptGroupTableColumns> currentList;

    /**
     * Shared by all instances; the private code never removes an entry.
     */
    private static Map<SettingsManager, List<ReceiptGroupTableColumns>> currentLists = new HashMap<>();

    public ReceiptGroupTableColumnsFactoryFromSettingsManager(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;

        List<ReceiptGroupTableColumns> listFromMap = currentLists.get(settingsManager);
        if (listFromMap == null) {
            String settingsString = this.settingsManager.getValue(SETTING_COLUMNS_LIST);
            // The parsed list is wrapped before it is cached, so callers of getColumnsList cannot
            // change the shared entry.
            currentList = Collections.unmodifiableList(getListFromString(settingsString));
            
            currentLists.put(settingsManager, currentList);
        } else {
            currentList = listFromMap;
        }
    }
    
    /**
     * Writes the setting and the cached list, so factories made afterwards return the new list;
     * getColumnsList of this factory is unchanged.
     */
    public void setColumnsList(List<ReceiptGroupTableColumns> columnsList) {
        String settingsString = columnsList.stream()
                .map(col -> col.name())
                .collect(Collectors.joining(","));
        settingsManager.putValue(SETTING_COLUMNS_LIST, settingsString);
        currentLists.put(settingsManager, Collections.unmodifiableList(columnsList));
    }

    @Override
    public List<ReceiptGroupTableColumns> getColumnsList() {
        return currentList;
    }

    private List<ReceiptGroupTableColumns> getListFromString(String s) {
        if ((s == null) || (s.isEmpty())) {
            return DEFAULT_LIST;
        } else {
            try {
                // Each name must match a constant exactly, spaces included. Duplicates are kept,
                // so DATE,DATE gives two date columns.
                return Stream.of(s.split(","))
                        .map(ReceiptGroupTableColumns::valueOf)
                        .collect(Collectors.toList());
            } catch (Exception e) {
                return DEFAULT_LIST;
            }
        }
    }
}
