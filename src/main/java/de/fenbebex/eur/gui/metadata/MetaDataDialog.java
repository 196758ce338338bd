/*
 * Builds a metadata panel for each given file, keeps only panels that produce a component, and
 * shows them as tabs when more than one remains. After the user confirms, the amount, receipt id
 * and description getters each return the first non-null value across the panels in file order.
 * Without confirmation they return null.
 */
package de.fenbebex.eur.gui.metadata;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class MetaDataDialog extends StandardDialog {

    private static final String TITLE_META_DATA_IMPORT = "titleMetaDataImport";

    /**
     * Contains only panels that produced a component, so it can be empty, in which case all
     * getters return null.
     */
    private final List<MetaDataPanel> panels = new ArrayList<>();
    private final LocalizationManager localizationManager;

    public MetaDataDialog(JFrame parent, File[] files, LocalizationManager localizationManager) {
        super(parent, TextPool.getString(TITLE_META_DATA_IMPORT));
        this.localizationManager = localizationManager;
        for (File file : files) {
            addPanelFor(file);
        }
        createComponentTree();
    }

    public MetaDataDialog(JFrame parent, File file, LocalizationManager localizationManager) {
        super(parent, TextPool.getString(TITLE_META_DATA_IMPORT));
        this.localizationManager = localizationManager;
        addPanelFor(file);
        createComponentTree();
    }

    public MetaDataDialog(JFrame parent, String filename, LocalizationManager localizationManager) {
        super(parent, TextPool.getString(TITLE_META_DATA_IMPORT));
        this.localizationManager = localizationManager;
        addPanelFor(filename);
        createComponentTree();
    }

    private void createComponentTree() {
        for (StandardDialogPanel panel : panels) {
            // A single panel is added directly, without a tab.
            if (panels.size()>1) {
                startNewTab(panel.getTitle());
            }
            addPanel(panel);
        }
    }

    public BigDecimal getAmount() {
        if (isConfirmed()) {
            // Takes the first non-null value in file order; if the first file has no amount and
            // the second has 12.50, the result is 12.50.
            for (MetaDataPanel panel : panels) {
                if (panel.getAmount()!=null) return panel.getAmount();
            }
            return null;
        } else {
            return null;
        }
    }

    public String getReceiptId() {
        if (isConfirmed()) {
            for (MetaDataPanel panel : panels) {
                if (panel.getReceiptId()!=null) return panel.getReceiptId();
            }
            return null;
        } else {
            return null;
        }
    }

    public String getDescription() {
        if (isConfirmed()) {
            for (MetaDataPanel panel : panels) {
                if (panel.getDescription()!=null) return panel.getDescription();
            }
            return null;
        } else {
            return null;
        }
    }

    private void addPanelFor(File file) {
        addPanelFor(file.getAbsolutePath());
    }

    /**
     * All constructors end here; the File variant passes the absolute path.
     */
    private void addPanelFor(String filename) {
        ZUGFeRDPanel panel = new ZUGFeRDPanel(filename, localizationManager);
        if (panel.getComponent()!=null) {
            panels.add(panel);
        }
    }

}
