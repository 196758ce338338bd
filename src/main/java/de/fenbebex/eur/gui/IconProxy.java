package de.fenbebex.eur.gui;

import de.fenbebex.guitools.IconProvider;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.accessibility.AccessibleContext;
import javax.swing.ImageIcon;

/**
 * A proxy that stands as an icon in place of a real icon and replaces itself later with a real icon.
 * This allows to postpone icon creation until it is really needed.
 * Therefore startup time is reduced, as icons only need to be loaded if the user really accesses the application
 * (e.g., he accesses a button with an icon) instead of creating all icons at startup even if they're never shown.
 */
public class IconProxy extends ImageIcon {

    /** The provider that will generate the real icon's image. */
    private final IconProvider provider;
    /** The name of the icon. */
    private final String name;
    /** The size of the icon. */
    private final IconProvider.Size size;
    /** The actual icon. */
    private ImageIcon actualIcon;

    /**
     * Constructor with parameters.
     * @param provider the icon provider that will return the icon's image
     * @param name the name of the icon
     * @param size the size of the icon
     */
    IconProxy(final IconProvider provider, final String name, final IconProvider.Size size) {
        this.provider = provider;
        this.name = name;
        this.size = size;
    }

    /**
     * Create the actual icon, if not already done yet.
     */
    private void ensureIconAvailable() {
        // create the icon lazily, i.e. only when it is actually needed.
        if (actualIcon == null) {
            // If the provider returns null, the next call retries, and the size and painting
            // methods fall back to 0 and nothing.
            actualIcon = provider.getIcon(name, size);
        }
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        ensureIconAvailable();
        if (actualIcon != null) {
            actualIcon.paintIcon(c, g, x, y);
        }
    }

    @Override
    public int getIconWidth() {
        ensureIconAvailable();
        if (actualIcon != null) {
            return actualIcon.getIconWidth();
        }
        return 0;
    }

    @Override
    public int getIconHeight() {
        ensureIconAvailable();
        if (actualIcon != null) {
            return actualIcon.getIconHeight();
        }
        return 0;
    }

    // From here on: Delegate to the real icon
    
    @Override
    public int hashCode() {
        // Unlike the methods above, these delegates assume the provider returned an icon and throw
        // a NullPointerException otherwise.
        ensureIconAvailable();
        return actualIcon.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        ensureIconAvailable();
        // Equality and hashing come from the real icon, so a proxy is compared like the icon it
        // stands for.
        return actualIcon.equals(obj);
    }

    @Override
    public int getImageLoadStatus() {
        ensureIconAvailable();
        return actualIcon.getImageLoadStatus();
    }

    @Override
    public Image getImage() {
        ensureIconAvailable();
        return actualIcon.getImage();
    }

    @Override
    public void setImage(final Image image) {
        ensureIconAvailable();
        // Loads the real icon first so the new image replaces its image rather than being
        // overwritten by a later lazy load.
        actualIcon.setImage(image);
    }

    @Override
    public String getDescription() {
        ensureIconAvailable();
        return actualIcon.getDescription();
    }

    @Override
    public void setDescription(final String description) {
        ensureIconAvailable();
        actualIcon.setDescription(description);
    }

    @Override
    public void setImageObserver(final ImageObserver observer) {
        ensureIconAvailable();
        actualIcon.setImageObserver(observer);
    }

    @Override
    public ImageObserver getImageObserver() {
        ensureIconAvailable();
        return actualIcon.getImageObserver();
    }

    @Override
    public String toString() {
        ensureIconAvailable();
        return actualIcon.toString();
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        ensureIconAvailable();
        return actualIcon.getAccessibleContext();
    }
}
