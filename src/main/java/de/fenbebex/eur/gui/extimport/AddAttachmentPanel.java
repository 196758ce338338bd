/*
 * Titled panel that keeps a list of attachment file paths, with buttons to add and remove entries.
 * Add opens a multi-select file chooser and appends the absolute path of each chosen file. Remove
 * deletes the selected entry and moves the selection to a neighbouring row. A selection listener
 * enables Remove only while a row is selected. Callers fill, clear and read the list through the
 * public methods, which all work on the same list model.
 */
package de.fenbebex.eur.gui.extimport;

import de.fenbebex.eur.data.DirectoryManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.MutableListModel;
import de.fenbebex.guitools.renderer.FileTypeListCellRenderer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AddAttachmentPanel extends JPanel
{   
    private static final int FILENAME_LIST_ROWS = 2;
    
    /**
     * The list, the buttons and the model are created in createComponentTree and must exist before
     * attachListeners runs.
     */
    private JList<String> filenamesList;
    private MutableListModel<String> model;
    private JButton addButton;
    private JButton removeButton;
    /**
     * Remembers the parent folder of the last pick, for this panel instance only.
     */
    private String lastDirectory;
    
    public AddAttachmentPanel()
    {
        createComponentTree();
        attachListeners();
    }
    
    /**
     * A null collection leaves the list empty, because addFilenames skips null.
     */
    public AddAttachmentPanel(Collection<String> filenames)
    {
        // Components and listeners are built first so that the model exists before filenames are
        // added.
        this();
        addFilenames(filenames);
    }
    
    private void createComponentTree()
    {
        setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAttachments")));
        model = new MutableListModel<>();
        filenamesList = new JList<>(model);
        filenamesList.setCellRenderer(new FileTypeListCellRenderer(true));
        filenamesList.setVisibleRowCount(FILENAME_LIST_ROWS);
        addButton = new JButton(TextPool.getString("buttonAdd"));
        removeButton = new JButton(TextPool.getString("buttonRemove"));
        
        final JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 2, 2));
        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        final JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(BorderLayout.NORTH, buttonPanel);
        eastPanel.add(BorderLayout.CENTER, Box.createVerticalGlue());
       
        setLayout(new BorderLayout(10, 0));
        add(BorderLayout.CENTER, new JScrollPane(filenamesList));
        add(BorderLayout.EAST, eastPanel);
    }
    
    private void attachListeners()
    {
        filenamesList.addListSelectionListener(e -> updateButtons());
        addButton.addActionListener(e -> addFilename());
        removeButton.addActionListener(e -> removeFilename());
        // The initial call disables Remove, since a fresh list has no selection.
        updateButtons();
    }
    
    private void addFilename()
    {
        // On the first Add the chooser starts in the home directory.
        if(lastDirectory == null)
            lastDirectory = DirectoryManager.HOME_DIR;
        
        final JFileChooser dialog = new JFileChooser(lastDirectory);
        dialog.setMultiSelectionEnabled(true);
        final int res = dialog.showOpenDialog(this);
        
        if(res == JFileChooser.APPROVE_OPTION)
        {
            final File[] selectedFiles = dialog.getSelectedFiles();
            
            for(File f : selectedFiles)
                model.addElement(f.getAbsolutePath());
            
            // Only the first selected file sets lastDirectory; the length guard covers an approved
            // dialog that returns no files.
            if(selectedFiles.length > 0)
                lastDirectory = selectedFiles[0].getParent();
        }
    }
    
    private void removeFilename()
    {
        int selectedIndex = filenamesList.getSelectedIndex();
        
        if(selectedIndex >= 0)
        {
            model.removeElementAt(selectedIndex);
            
            // The selection moves to the row that took the removed one's place, or to the new last
            // row. Example: removing index 2 of 3 leaves size 2, so index 1 is selected.
            if(selectedIndex < model.getSize())
                filenamesList.setSelectedIndex(selectedIndex);
            else
                filenamesList.setSelectedIndex(model.getSize() - 1);
        }
    }
    
    private void updateButtons()
    {
        removeButton.setEnabled(filenamesList.getSelectedIndex() >= 0);
    }
    
    public void addFilenames(Collection<String> filenames)
    {
        if(filenames != null)
            filenames.forEach(model::addElement);
    }
    
    public void clearFilenames()
    {
        // Entries are removed one at a time from the front until the model is empty.
        while(model.getSize() > 0)
            model.removeElementAt(0);
    }
    
    public Collection<String> getFilenames()
    {
        // Returns the collection from the model's getList rather than building a new one here.
        return model.getList();
    }
}
