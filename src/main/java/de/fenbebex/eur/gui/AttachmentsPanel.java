/*
 * Shows the attachments of one receipt as a sorted, single-selection list beside a column of add,
 * delete, open and save-as buttons, and accepts dropped files as new attachments. The constructor
 * builds the components, fills the list from the receipt and sets the button states, in that
 * order. Each selection change rebuilds the delete, save-as and open actions around the selected
 * attachment. As an observer, the panel rereads the list on each notification and restores the
 * earlier selection by value or, failing that, by position. A double click runs the open action.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.gui.actions.attachment.AttachmentAddAction;
import de.fenbebex.eur.gui.actions.attachment.AttachmentAdder;
import de.fenbebex.eur.gui.actions.attachment.AttachmentDeleteAction;
import de.fenbebex.eur.gui.actions.attachment.AttachmentOpenAction;
import de.fenbebex.eur.gui.actions.attachment.AttachmentSaveAsAction;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.components.PushUpPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.renderer.FileTypeListCellRenderer;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A GUI component to list, add, delete, save and open receipt attachments.
 */
public class AttachmentsPanel extends AbstractStandardDialogPanel
        implements ListSelectionListener, MouseListener, Observer
{
    private JList<Attachment> attachmentsList;
    private JButton buttonAddAttachment;
    private JButton buttonDeleteAttachment;
    private JButton buttonViewAttachment;
    private JButton buttonSaveAttachment;
    /**
     * Owner window, passed to every attachment action and to the drop handler.
     */
    private final JFrame parent;
    private final FileContext fileContext;
    /**
     * The receipt whose attachments are listed. Adding, deleting and dropping files all act on
     * this one receipt.
     */
    private final AbstractReceipt attachmentContainer;
    /**
     * Both permission flags are fixed at construction: allowAddAttachment controls the add button
     * and allowEdit controls the delete button.
     */
    private final boolean allowAddAttachment;
    private final boolean allowEdit;
    private DefaultListModel<Attachment> listModel;
    /**
     * Selection memory used by update(), where -1 and null mean nothing is recorded. enableButtons
     * fills these only while they are unset, so once a selection is recorded, later selections
     * leave them unchanged.
     */
    private int lastSelectedIndex = -1;
    private Attachment lastSelectedItem = null;
    private final DataCenter dataCenter;

    /**
     * Constructor. Creates all GUI elements.
     *
     * @param parent parent of all owned windows
     * @param dataCenter currently open data center
     * @param context file context used for the user data
     * @param attachmentContainer attachment container instance to use
     * @param allowAddAttachment setting, whether user is allowed to add an attachment
     * @param allowEdit setting, whether user is allowed to delete attachments
     */
    public AttachmentsPanel(JFrame parent,
            DataCenter dataCenter,
            FileContext context,
            AbstractReceipt attachmentContainer,
            boolean allowAddAttachment,
            boolean allowEdit)
    {
        this.parent = parent;
        this.dataCenter = dataCenter;
        this.fileContext = context;
        this.attachmentContainer = attachmentContainer;
        this.allowAddAttachment = allowAddAttachment;
        this.allowEdit = allowEdit;
        // populateAttachmentsList and enableButtons use listModel and the buttons, which stay null
        // until createComponentTree has run, so this order must be kept.
        createComponentTree();
        populateAttachmentsList();
        enableButtons();
    }

    /**
     * Creates all GUI elements.
     */
    private void createComponentTree()
    {
        listModel = new DefaultListModel<>();

        attachmentsList = new JList<>(listModel);
        // The renderer is given a function that turns a list value into its display file name,
        // here the attachment's filename.
        attachmentsList.setCellRenderer(new FileTypeListCellRenderer(attachment -> ((Attachment)attachment).getFilename()));
        attachmentsList.addListSelectionListener(this);
        attachmentsList.addMouseListener(this);
        // Single selection means getSelectedValue always refers to the one attachment that the
        // per-item actions are bound to.
        attachmentsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Adding does not depend on the selection, so this button gets its action once, here. The
        // other three buttons start with only text and an icon and get their actions in
        // enableButtons.
        buttonAddAttachment = new JButton(new AttachmentAddAction(parent, dataCenter, fileContext, attachmentContainer));
        buttonAddAttachment.setHorizontalAlignment(SwingConstants.LEFT);

        buttonDeleteAttachment = new JButton(TextPool.getString("menuAttachmentDelete"), JesIcons.ICON_POPUP_RED_CROSS);
        buttonDeleteAttachment.setHorizontalAlignment(SwingConstants.LEFT);

        buttonViewAttachment = new JButton(TextPool.getString("menuAttachmentOpen"), JesIcons.ICON_POPUP_EYE);
        buttonViewAttachment.setHorizontalAlignment(SwingConstants.LEFT);

        buttonSaveAttachment = new JButton(TextPool.getString("menuAttachmentSaveAs"), JesIcons.ICON_POPUP_FLOPPY);
        buttonSaveAttachment.setHorizontalAlignment(SwingConstants.LEFT);

        // Four rows in one column, with a 10 pixel vertical gap between the buttons.
        JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 0, 10));
        buttonPanel.add(buttonAddAttachment);
        buttonPanel.add(buttonDeleteAttachment);
        buttonPanel.add(buttonViewAttachment);
        buttonPanel.add(buttonSaveAttachment);

        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, new JScrollPane(attachmentsList));
        add(BorderLayout.EAST, new PushUpPanel(buttonPanel));

        // register as attachment drop target
        setTransferHandler(new AbstractDndHandler()
                {
                    @Override
                    protected AbstractReceipt getDropReceipt(TransferHandler.TransferSupport support)
                    {
                        // Every drop goes to this panel's receipt, wherever in the panel it lands.
                        return attachmentContainer;
                    }

                    @Override
                    protected void processAttachments(AbstractReceipt receipt, Collection<String> filenames)
                    {
                        // Dropped file names are passed to AttachmentAdder together with this
                        // panel's owner window, data center and file context.
                        AttachmentAdder.addAttachments(parent, dataCenter, fileContext, receipt, filenames);
                    }
                });

        // set title border
        setBorder(BorderFactory.createTitledBorder(getTitle()));
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        enableButtons();
    }


    /**
     * Enables the buttons "delete", "save as" and "open" depending on whether a
     * list element is selected or not.
     */
    private void enableButtons()
    {
        // allow adding attachments only if permitted
        buttonAddAttachment.setEnabled(allowAddAttachment);

        if (lastSelectedIndex < 0)
        {
            lastSelectedIndex = attachmentsList.getSelectedIndex();
        }

        Attachment checkedItem = attachmentsList.getSelectedValue();

        if (lastSelectedItem == null)
        {
            lastSelectedItem = checkedItem;
        }

        // New actions are built for each selection, so delete, save-as and open always act on the
        // attachment selected now.
        if (checkedItem != null)
        {
            buttonDeleteAttachment.setAction(new AttachmentDeleteAction(parent, fileContext, attachmentContainer, checkedItem));
            buttonSaveAttachment.setAction(new AttachmentSaveAsAction(parent, dataCenter, fileContext, checkedItem));
            buttonViewAttachment.setAction(new AttachmentOpenAction(parent, fileContext, checkedItem));

            // setEnabled must follow setAction, because setAction copies the new action's enabled
            // state onto the button. Delete then stays disabled unless allowEdit is set.
            buttonDeleteAttachment.setEnabled(allowEdit);
            buttonSaveAttachment.setEnabled(true);
            buttonViewAttachment.setEnabled(true);
        }
        else
        {
            // With no selection the buttons keep their last actions but are disabled, so they
            // can't act on an attachment that is no longer selected.
            buttonDeleteAttachment.setEnabled(false);
            buttonSaveAttachment.setEnabled(false);
            buttonViewAttachment.setEnabled(false);
        }
    }

    @Override
    public Component getComponent()
    {
        // The panel itself serves as the dialog content.
        return this;
    }

    @Override
    public String getTitle()
    {
        return TextPool.getString("textAttachments");
    }

    /**
     * Clears and reads current attachment list.
     */
    private void populateAttachmentsList()
    {
        // Clearing first makes the model match the receipt's current attachments exactly, with no
        // leftovers from an earlier fill.
        listModel.removeAllElements();

        // sorted() uses the attachments' natural ordering, so the displayed order doesn't depend
        // on how the receipt's collection orders them.
        attachmentContainer.getAttachments()
                .stream()
                .sorted()
                .forEach(listModel::addElement);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void update(Observable o, Object arg)
    {
        // The observable and the argument are ignored: any notification triggers a full reread.
        populateAttachmentsList();

        // restore selection of list element
        if (listModel.contains(lastSelectedItem))
        {
            // contains and setSelectedValue compare by equals, so an attachment still present
            // after the reread is selected again and scrolled into view, even if its position
            // changed.
            attachmentsList.setSelectedValue(lastSelectedItem, true);
            return;
        }

        // if last selected element has been removed set selection to its former position in the list
        //  if possible
        if (lastSelectedIndex >= 0 && lastSelectedIndex < listModel.getSize())
        {
            // Example: with three attachments and lastSelectedIndex 1, removing that item leaves
            // two, and index 1 now selects the former third one. With lastSelectedIndex 2, only
            // indices 0 and 1 remain, so nothing is selected.
            attachmentsList.setSelectedIndex(lastSelectedIndex);
            return;
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // The open button is enabled only after enableButtons has given it an action for a
        // selected item, so getAction is non-null whenever this branch runs. The action is invoked
        // with a null event.
        if (e.getClickCount() >= 2
                && buttonViewAttachment.isEnabled())
        {
            buttonViewAttachment.getAction().actionPerformed(null);
        }
    }

    /**
     * No implementation.
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    /**
     * No implementation.
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * No implementation.
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * No implementation.
     */
    @Override
    public void mouseExited(MouseEvent e)
    {
    }

}
