package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;

/**
 * The <code>StringBufferPlugin</code> is a plugin that obtains its content from a string (buffer).
 */
public abstract class StringBufferPlugin extends AbstractEurPlugin {
    private final String title;
    private final StringBuffer contents;

    /**
     * Create a new {@link StringBufferPlugin}.
     *
     * @param title    The title of the plugin.
     * @param contents The content as a {@link StringBuffer}.
     */
    public StringBufferPlugin(String title, StringBuffer contents) {
        this.title = title;
        // The buffer is stored as given, not copied, so changes made by the caller later show up
        // in getPluginContents.
        this.contents = contents;
    }

    /**
     * Create a new {@link StringBufferPlugin}.
     *
     * @param title    The title of the plugin.
     * @param contents The content as a {@link String}.
     */
    public StringBufferPlugin(String title, String contents) {
        // Wrapping the string in a new buffer means this instance owns its contents exclusively.
        this(title, new StringBuffer(contents));
    }

    @Override
    public StringBuffer getPluginContents(DataCenter dataCenter, LocalizationManager localizationManager) {
        // This returns the same mutable buffer every time and ignores both arguments, so anything
        // appended by a caller persists into later calls.
        return contents;
    }

    @Override
    public String getPluginTitle() {
        return title;
    }
}
