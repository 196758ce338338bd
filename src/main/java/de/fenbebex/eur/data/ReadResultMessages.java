/*
 * Turns the load-time notices held in a ReadResult into user-facing text. Each item is mapped to a
 * localized string from TextPool, and items without text are dropped. The remaining texts can be
 * returned as a plain collection or wrapped as an HTML paragraph followed by a bullet list.
 */
package de.fenbebex.eur.data;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlList;
import de.fenbebex.htmltools.HtmlSimpleElement;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Utility class to convert {@link ReadResult.ReadResultItem}s to messages shown
 * to the user
 *
 */
public class ReadResultMessages {
    private ReadResultMessages() {}

    public static String getMessageForItem(ReadResult.ReadResultItem item) {
        switch(item) {
            case DEPRECIATION_OLD_LINEAR_CONVERTED_TO_DEFINED_AMOUNTS:
                return TextPool.getString("msgReadResultDefaultDepConvertedToDefinedAmountsDep");
            case DEPRECIATION_OLD_LINEAR_CONVERTED_TO_NEW_LINEAR:
                return TextPool.getString("msgReadResultDefaultDepConvertedToLinearDep");
        }
        // Reached only for an item the switch does not handle; getMessagesFor filters this null
        // out.
        return null;
    }

    public static Collection<String> getMessagesFor(Collection<ReadResult.ReadResultItem> items) {
        return items.stream().map(ReadResultMessages::getMessageForItem).filter(s -> s != null && !s.isEmpty()).collect(Collectors.toList());
    }

    public static HtmlContainer getHtmlMessageFor(Collection<ReadResult.ReadResultItem> items) {
        HtmlContainer container = new HtmlContainer();
        // The intro paragraph is added even when the list ends up empty, for example when the item
        // collection is empty.
        container.addHtmlElement(new HtmlSimpleElement("p", null, null, null, TextPool.getString("msgReadResultIntro")));
        HtmlList list = new HtmlList(HtmlList.ListType.UNORDERED);
        getMessagesFor(items).forEach(msg -> list.addItem(msg));
        container.addHtmlElement(list);

        return container;
    }
}
