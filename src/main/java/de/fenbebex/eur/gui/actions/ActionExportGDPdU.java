/*
 * Writes the program's receipts, together with those of the current depreciation pool, as files
 * into a folder the user picks, using GDPdUFactory. actionPerformed first sets the DirChooser
 * texts from the TextPool. It then builds a StandardDialog around a single anonymous panel that
 * holds an explanatory label and a FolderPanel. Only when that dialog was confirmed are the
 * receipt list and folder name handed to the factory. One message dialog then reports the files
 * the factory lists as generated, followed by a success or failure text.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.gdpdu.GDPdUFactory;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.components.FolderPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.DirChooser;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.tools.ToStringHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Action to export the program data to the standard "GDPdU" that
 * stands for "Grundsätze zum Datenzugriff und zur Prüfbarkeit digitaler
 * Unterlagen", this means "Guidelines for the preparation of tax audits and the
 * assessment of digital documents".
 *
 * @see GDPdUFactory
 * @see AbstractReceipt
 * @see DepreciationPool
 */
public class ActionExportGDPdU extends AbstractAction {

    private final JFrame parent;
    private final DataCenter dataCenter;

    /**
     * Creates an instance of this class.
     */
    public ActionExportGDPdU(final JFrame parent, final DataCenter dataCenter) {
        super(TextPool.getString("menuExportGDPdU"));

        this.parent = parent;
        this.dataCenter = dataCenter;

        this.putValue(Action.SMALL_ICON, JesIcons.getIcon("audicon.png", IconProvider.Size.SMALL));
        this.putValue(Action.LARGE_ICON_KEY, JesIcons.getIcon("audicon.png", IconProvider.Size.LARGE));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Localize the texts of the directory chooser
        DirChooser.setDirectoryText(TextPool.getString("labelFolder"));
        // These texts are set before the folder panel is built, so a chooser opened through its
        // browse button already shows the pooled labels.
        DirChooser.setCancelText(TextPool.getString("buttonCancel"));
        DirChooser.setSelectText(TextPool.getString("buttonSelect"));
        DirChooser.setMyComputerText(TextPool.getString("labelMyComputer"));

        // The folder field starts at the last directory used, as stored in the settings.
        final FolderPanel folderPanel = new FolderPanel(
                new JLabel(TextPool.getString("labelFolder") + ": "),
                new File(SettingsManager.getInstance().getLastDirectoryUsed()),
                TextPool.getString("labelSelectFolder"),
                TextPool.getString("buttonBrowse")
        );

        final JLabel label = new JLabel(TextPool.getString("textExportGDPdU"));
        // The vertical gap of 10 separates the explanation at the top from the folder panel at the
        // bottom. The empty border adds 4 pixels of padding on the top, left and right sides and 1
        // pixel at the bottom.
        final JPanel contentsPanel = new JPanel(new BorderLayout(0, 10));
        contentsPanel.setBorder(new CompoundBorder(
                BorderFactory.createTitledBorder(TextPool.getString("titleExportGDPdU")),
                BorderFactory.createEmptyBorder(4, 4, 1, 4)));
        contentsPanel.add(label, BorderLayout.NORTH);
        contentsPanel.add(folderPanel, BorderLayout.SOUTH);

        // This panel only supplies the component and the title and adds no input check of its own.
        // Any folder name, including an empty one, reaches the factory.
        final StandardDialogPanel dialogPanel = new AbstractStandardDialogPanel() {
            @Override
            public Component getComponent() {
                return contentsPanel;
            }

            @Override
            public String getTitle() {
                return TextPool.getString("titleExportGDPdU");
            }
        };

        // The folder name and the confirmation flag are read after setVisible returns and the
        // dialog is disposed. Cancelling skips the export and shows no message at all.
        final StandardDialog dialog = new StandardDialog(parent, TextPool.getString("titleExportGDPdU"), dialogPanel);
        dialog.setVisible(true);
        dialog.dispose();

        // Both variables are assigned in the success path and in the catch path, so they are
        // definitely set before the summary uses them.
        String message;
        int messageType;
        final GDPdUFactory factory = new GDPdUFactory();

        if (dialog.isConfirmed()) {
            // Do the actual export
            final String foldername = folderPanel.getFolderName();
            try {
                // The pool's receipts are appended to the list obtained from the all-receipts
                // group, and the combined list is passed to writeFiles.
                final List<AbstractReceipt> rl = dataCenter.getReceiptGroupManager().getAllReceiptsGroup().getReceiptList();
                final DepreciationPool pool = dataCenter.getPoolManager().getCurrentDepreciationPool();
                rl.addAll(pool.getReceiptList());
                factory.writeFiles(dataCenter, rl, foldername);
                message = TextPool.getString("msgExportGDPdUSucceeded");
                messageType = JOptionPane.INFORMATION_MESSAGE;
            } catch (final IOException ex) {
                message = TextPool.getString("msgExportGDPdUFailed");
                messageType = JOptionPane.ERROR_MESSAGE;
            }

            /*
            * Create a output information
             */
            // Prepare list of generated files
            final Collection<String> generatedFiles = factory.getGeneratedFiles();
            // The helper gets a newline as its argument and turns the generated file names into a
            // single string.
            final ToStringHelper tsh = new ToStringHelper("\n");
            // String.format inserts that string into the pooled summary template, and the success
            // or failure text is appended. A failed export therefore still lists whatever files
            // the factory reports as generated.
            final String generatedFilesAsString = tsh.toString(generatedFiles);

            // Create summary output
            final String summary = String.format(TextPool.getString("msgExportGDPdUSummary"), generatedFilesAsString);

            // Display summary
            JOptionPane.showMessageDialog(
                    parent,
                    summary + message,
                    TextPool.getString("titleExportGDPdU"),
                    messageType
            );
        }
    }
}
