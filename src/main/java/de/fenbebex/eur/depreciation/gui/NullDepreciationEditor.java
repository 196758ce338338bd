/*
 * Editor for a NullDepreciationStrategy that offers no inputs and only shows a "no settings"
 * label. The constructor accepts only that exact class, and getDepreciationStrategy hands back the
 * same strategy unchanged.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.NullDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Depreciation strategy editor panel for {@link NullDepreciationStrategy}.
 * Shows 'no settings' message.
 * @see NullDepreciationStrategy
 * @see DepreciationStrategy
 */
public class NullDepreciationEditor extends AbstractDepreciationEditor {
    private final NullDepreciationStrategy strategy;

    public NullDepreciationEditor(DepreciationStrategy strategy) {
        // The exact class comparison rejects subclasses as well, and a null strategy fails here
        // with NullPointerException.
        if (strategy.getClass() != NullDepreciationStrategy.class) {
            throw new IllegalArgumentException("NullDepreciationEditor created for " + strategy.getClass().getName());
        }

        this.strategy = (NullDepreciationStrategy) strategy;
    }

    @Override
    public void setupPanel()
    {
        this.add(BorderLayout.CENTER, new JLabel(TextPool.getString("labelNoSettings")));
    }

    @Override
    public AbstractDepreciationStrategy getDepreciationStrategy() {
        return strategy;
    }
}
