/*
 * A file chooser that opens in the directory the DataCenter maps for a service type, or else in
 * the last directory from the settings, and records the chosen directory back after an approved
 * dialog. Open dialogs also restore and save the window size when the settings ask for it. The
 * view type picked at construction can switch the chooser to its details view.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryServiceMapper;
import de.fenbebex.eur.data.SettingsManager;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;

public class JesFileChooser extends JFileChooser {

    private final DirectoryServiceMapper.ServiceType serviceType;
    private final DataCenter dataCenter;

    public enum ViewType {
        LIST_VIEW,
        DETAILS_VIEW;
    }

    public JesFileChooser(DataCenter dataCenter) {
        // Uses the OTHER service type and the preferred view type from the settings.
        this(dataCenter, DirectoryServiceMapper.ServiceType.OTHER, SettingsManager.getInstance().getPreferredFileViewType());
    }

    public JesFileChooser(DataCenter dataCenter, DirectoryServiceMapper.ServiceType serviceType) {
        this(dataCenter, serviceType, SettingsManager.getInstance().getPreferredFileViewType());
    }

    public JesFileChooser(DataCenter dataCenter, DirectoryServiceMapper.ServiceType serviceType, ViewType viewType) {
        super();
        this.dataCenter = dataCenter;
        this.serviceType = serviceType;
        // Falls back to the settings' last directory when there is no DataCenter or it maps no
        // directory for this service type.
        if (dataCenter == null || dataCenter.getDirectoryFor(serviceType) == null) {
            File currentDirectory = new File(SettingsManager.getInstance().getLastDirectoryUsed());
            this.setCurrentDirectory(currentDirectory);
        } else {
            File currentDirectory = new File(dataCenter.getDirectoryFor(serviceType));
            this.setCurrentDirectory(currentDirectory);
        }
        this.setViewType(viewType);
    }

    /**
     * LIST_VIEW does nothing; DETAILS_VIEW runs the chooser's "viewTypeDetails" action, and when
     * the action map has no such entry the default view stays.
     */
    private void setViewType(ViewType viewType) {
        if (viewType == ViewType.DETAILS_VIEW) {
            Action details = this.getActionMap().get("viewTypeDetails");
            if (details != null) {
                details.actionPerformed(null);
            }
        }
    }

    @Override
    public int showOpenDialog(Component parent) {
        // The stored size is applied before showing, and the size at closing is saved afterwards
        // even when the user cancels.
        if (SettingsManager.getInstance().doStoreFileChooserWindowSize()) {
            Dimension fileChooserWindowSize = SettingsManager.getInstance().getFileChooserWindowSize();
            this.setPreferredSize(fileChooserWindowSize);
        }
        int res = super.showOpenDialog(parent);
        if (res == JFileChooser.APPROVE_OPTION) {
            putLastDirectoryUsed();
        }
        if (SettingsManager.getInstance().doStoreFileChooserWindowSize()) {
            SettingsManager.getInstance().setFileChooserWindowSize(this.getSize());
        }
        return res;
    }

    @Override
    public int showSaveDialog(Component parent) {
        // Save dialogs only record the directory; the window size is neither restored nor stored
        // here.
        int res = super.showSaveDialog(parent);
        if (res == JFileChooser.APPROVE_OPTION) {
            putLastDirectoryUsed();
        }
        return res;
    }

    /**
     * With multi-selection only the first file counts; a chosen directory is stored itself and a
     * chosen file by its parent. The path goes to the DataCenter under the service type when one
     * exists, otherwise to the settings as the last directory used.
     */
    private void putLastDirectoryUsed() {

        File selected = null;
        if (this.isMultiSelectionEnabled()) {
            File[] files = this.getSelectedFiles();
            if (files.length > 0) {
                selected = files[0];
            }
        } else {
            selected = this.getSelectedFile();
        }
        if (selected != null) {
            String directory;
            if (selected.isDirectory()) {
                directory = selected.getAbsolutePath();
            } else {
                directory = selected.getParent();
            }
            if (this.dataCenter != null) {
                this.dataCenter.putDirectoryToMapper(serviceType, directory);
            } else {
                SettingsManager.getInstance().setLastDirectoryUsed(directory);
            }
        }
    }

}
