/*
 * Modal Swing dialog for entering new receipts, with one tab per input panel from
 * ReceiptInputFactory. Attachments, depreciation settings, the pool-receipt flag, tags and
 * recapitulative statement info are gathered through the menu bar, drag-and-drop and a shared tag
 * panel, and held in dialog fields. saveInput asks the selected tab to build its receipt and
 * applies those fields to it before storing it. After a successful save it clears them and resets
 * every panel. SettingsManager drives the layout, the Enter shortcuts, the default button, and the
 * remembered tab, position and size; the template constructor narrows the dialog to one tab.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryServiceMapper;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationType;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.depreciation.gui.DepreciationCreationPanel;
import de.fenbebex.eur.depreciation.gui.DepreciationFactoryFromGui;
import de.fenbebex.eur.gui.AbstractDndHandler;
import de.fenbebex.eur.gui.CollapsibleComponent;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.JesTaglistPanel;
import de.fenbebex.eur.gui.ReceiptDataException;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.ActionEditRecapitulativeStatementInfo;
import de.fenbebex.eur.gui.actions.attachment.AttachmentAdder;
import de.fenbebex.eur.gui.metadata.MetaDataDialog;
import de.fenbebex.eur.gui.metadata.MetaDataItem;
import de.fenbebex.eur.gui.undo.AddReceiptEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DuplicateReceiptIdChecker;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.ComponentEnabler;
import de.fenbebex.guitools.FileTypeIconProvider;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.components.CollapsiblePanel;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.taglist.JTaglistPanel;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * The dialog for inserting a new receipt.
 * The dialog consists of one tab per receipt input.
 *
 */
public class ReceiptInputDialog extends JDialog implements RecapitulativStatementInfoReceiver
{
	/**
	 * Adds files dropped onto the dialog as attachments.
	 */
	private final class DndHandler extends AbstractDndHandler
	{
		/**
		 * No receipt object exists yet while input is pending, so none is returned;
		 * processAttachments below does not use its receipt argument.
		 */
		@Override
		protected AbstractReceipt getDropReceipt(
				TransferHandler.TransferSupport support)
		{
			return null;
		}

		@Override
		protected void processAttachments(AbstractReceipt receipt,
				Collection<String> filenames)
		{
			// The array is sized from the collection so each name fills one slot; addAttachments
			// then drops paths that don't exist and rebuilds the menus.
			File []files = new File[filenames.size()];
			int i = 0;
			for (String filename : filenames)
			{
				files[i++] = new File(filename);
			}
			addAttachments(files);
		}
		
	}

	/**
	 * The action for removing a file name from the list of attachments.
	 */
	private final class RemoveFileAction extends AbstractAction
	{
		private final String filename;
		
		RemoveFileAction(String filename)
		{
			super(TextPool.getString("menuAttachmentDelete"));
			this.filename = filename;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// addFilename keeps the list free of duplicates, so the first index is the only entry
			// for this name; makeMenus then rebuilds the attachment menu without its submenu.
			int index = filenames.indexOf(filename);
			filenames.remove(index);
			makeMenus();
		}
		
	}

	/**
	 * The action for reading out meta-data contained in a file.
	 */
	private final class GetMetaDataAction extends AbstractAction
	{
		private final String filename;
		
		GetMetaDataAction(String filename)
		{
			super(TextPool.getString("menuGetMetaData"));
			this.filename = filename;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			LocalizationManager screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);
			// setMetaData runs once setVisible returns and pushes whatever values the dialog then
			// holds into every input panel, not only the selected one.
			MetaDataDialog dialog = new MetaDataDialog(parent, filename, screenLocalization);
			dialog.setVisible(true);
			setMetaData(dialog);
		}
		
	}

	/**
	 * Edits the pending depreciation settings; they stay in the dialog's fields until saveInput
	 * turns them into a strategy for the new receipt.
	 */
	private final class DepreciationDataAction extends AbstractAction
	{
		public DepreciationDataAction()
		{
			super(TextPool.getString("menuPopupEditDepreciation"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			LocalizationManager screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);
			final DepreciationCreationPanel dcp = new DepreciationCreationPanel(Date.getDate(), dataCenter, screenLocalization);
			// A year count of -1 means no depreciation is set, so the panel's own defaults are
			// kept; values from an earlier confirm are preset.
			if (depreciationNumYears >= 0)
			{
				dcp.setNumYears(depreciationNumYears);
			}
			if (depreciationType != null)
			{
				dcp.setDepreciationType(depreciationType);
			}
			if (depreciationDate != null)
			{
				dcp.setDate(depreciationDate);
			}
			StandardDialog dialog = new StandardDialog((Frame)getParent(), dcp.getTitle(), dcp);
			dialog.setVisible(true);
			if (dialog.isConfirmed())
			{
				depreciationNumYears = dcp.getNumYears();
				depreciationType = dcp.getDepreciationType();
				depreciationDate = dcp.getDate();
				extraDepreciation = dcp.getExtraDepreciation();
				// Confirming depreciation unchecks the pool-receipt option; makeMenus then
				// disables that checkbox while the year count is positive.
				createPoolReceipt.setSelected(false);
				makeMenus();
			}
			dialog.dispose();
		}
		
	}

	/**
	 * Clears the pending depreciation after a yes/no confirmation.
	 */
	private final class DeleteDepreciationDataAction extends AbstractAction
	{
		private final Frame parent;
		
		public DeleteDepreciationDataAction(Frame parent)
		{
			super(TextPool.getString("menuPopupRemoveDepreciation"));
			this.parent = parent;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			int res = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgConfirmRemovalOfDepreciation"), 
					TextPool.getString("titleRemovingDepreciation"), JOptionPane.YES_NO_OPTION);
			if (res == JOptionPane.YES_OPTION)
			{
				// Back to the "nothing set" state, so makeMenus hides this action and renames the
				// edit action to its "add" label.
				depreciationNumYears = -1;
				depreciationType = null;
				depreciationDate = null;
				makeMenus();
			}
		}
		
	}

	/**
	 * The action for adding an attachment.
	 * A new dialog will open for file selection.
	 */
	private final class AddAttachmentAction extends AbstractAction
	{
		public AddAttachmentAction()
		{
			super(TextPool.getString("menuAttachmentAdd"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The chooser is given the attachment directory service type and allows several files;
			// only an approved selection reaches addAttachments.
			JesFileChooser chooser = new JesFileChooser(dataCenter, DirectoryServiceMapper.ServiceType.ATTACHMENT);
			chooser.setMultiSelectionEnabled(true);
			int res = chooser.showOpenDialog(ReceiptInputDialog.this);
			if (res == JFileChooser.APPROVE_OPTION)
			{
				File []files = chooser.getSelectedFiles();
				addAttachments(files);
			}
		}
		
	}

	/**
	 * One panel per tab, created once. Template mode removes tabs but not entries from this list,
	 * so loops over it still reach panels that are not shown.
	 */
	private final List<AbstractReceiptInput> inputPanels;
	private final JFrame parent;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JButton buttonSaveNext = new JButton(TextPool.getString("buttonSaveNext"));
	private final JButton buttonSaveDone = new JButton(TextPool.getString("buttonSaveDone"));
	private final JButton buttonCancel = new JButton(TextPool.getString("buttonCancel"));
	private Action actionSaveNext;
	private Action actionSaveDone;
	
	private final JMenu attachmentsMenu = new JMenu(TextPool.getString("menuAttachment"));
	private final JMenu depreciationMenu = new JMenu(TextPool.getString("menuDepreciation"));
	private JCheckBoxMenuItem createPoolReceipt;
	private Action editDepreciationDataAction;
	private Action deleteDepreciationDataAction;
	private ActionEditRecapitulativeStatementInfo editRecapStmtInfoAction;
	
	/**
	 * Absolute paths of pending attachments, without duplicates; emptied after each successful
	 * save.
	 */
	private final List<String> filenames = new ArrayList<>();
	/**
	 * -1 means no depreciation is set. saveInput only builds a strategy when this is above zero, a
	 * type is set and the pool option is unchecked.
	 */
	private int depreciationNumYears = -1;
	private DepreciationType depreciationType;
	private Date depreciationDate;
	private ExtraDepreciation extraDepreciation;
	private JTaglistPanel taglistPanel;
	private RecapitulativeStatementInfo recapStmtInfo;
	
	/**
	 * Index of the tab selected before the latest tab change, so the change listener can notify
	 * the panel being left; -1 when no tab is selected.
	 */
	private int currentTab;

	private final DataCenter dataCenter;
	/**
	 * Passed to every panel through the factory; saveInput registers each stored receipt here so
	 * later entries in the same session are checked against it.
	 */
	private final DuplicateReceiptIdChecker duplicateReceiptIdChecker;

	/**
	 * Constructor.
	 * 
	 * @param parent The parent frame.
	 * @param dataCenter The current data center.
	 */
	public ReceiptInputDialog(JFrame parent, DataCenter dataCenter)
	{
		super(parent, TextPool.getString("titleReceiptDialog"));
		this.parent = parent;
		this.dataCenter = dataCenter;
		this.duplicateReceiptIdChecker = new DuplicateReceiptIdChecker(dataCenter);
		// The panels must exist before createComponentTree, which adds them as tabs and wires them
		// to each other.
		this.inputPanels = ReceiptInputFactory.getAllReceiptInputs(dataCenter, duplicateReceiptIdChecker);
		setModal(true);
		createComponentTree();
	}

	/**
	 * Constructor as a template dialog.
	 * 
	 * @param parent The parent frame.
	 * @param dataCenter The current data center.
	 * @param editReceipt The template receipt.
	 */
	public ReceiptInputDialog(JFrame parent, DataCenter dataCenter, Receipt editReceipt)
	{
		// The full multi-tab UI is built first; setTemplateReceipt then narrows it to the one
		// matching tab.
		this(parent, dataCenter);
		setTemplateReceipt(editReceipt);
	}
	
	private void createComponentTree()
	{
		// Drag-and-drop of files is only enabled when attachments are allowed, matching the
		// visibility of the attachments menu.
		if (SettingsManager.getInstance().attachmentsAllowed())
		{
			setTransferHandler(new DndHandler());
		}
		// Window closing is routed through closeDialog, which can keep the dialog open when the
		// user declines to drop unsaved input.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent e)
				{
					closeDialog();
				}
			});
		getContentPane().add("Center", tabs);
		JPanel southPanel = new JPanel(new BorderLayout());
		getContentPane().add("South", southPanel);
		buttonCancel.addActionListener(e -> closeDialog());
		String textShortcutSaveNext = null;
		String textShortcutSaveDone = null;
		// The default-button setting decides which save action gets plain Enter and which gets
		// Ctrl+Enter; with NONE both shortcut texts stay null.
		if (SettingsManager.getInstance().getReceiptInputDefaultButton() == SettingsManager.ReceiptInputDefaultButton.SAVE_NEXT)
		{
			textShortcutSaveNext = TextPool.getString("buttonSaveShortcutEnter");			
			textShortcutSaveDone = TextPool.getString("buttonSaveShortcutStrgEnter");			
		}
		if (SettingsManager.getInstance().getReceiptInputDefaultButton() == SettingsManager.ReceiptInputDefaultButton.SAVE_DONE)
		{
			textShortcutSaveNext = TextPool.getString("buttonSaveShortcutStrgEnter");			
			textShortcutSaveDone = TextPool.getString("buttonSaveShortcutEnter");			
		}
		String textButtonSaveNext = TextPool.getString("buttonSaveNext");
		// The pooled label is used as a format pattern with one argument: the shortcut text in
		// parentheses, or an empty string when no shortcut applies.
		if (textShortcutSaveNext != null)
		{
			textButtonSaveNext = String.format(textButtonSaveNext, "("+textShortcutSaveNext+")");			
		}
		else
		{
			textButtonSaveNext = String.format(textButtonSaveNext, "");			
		}
		String textButtonSaveDone = TextPool.getString("buttonSaveDone");
		if (textShortcutSaveDone != null)
		{
			textButtonSaveDone = String.format(textButtonSaveDone, "("+textShortcutSaveDone+")");			
		}
		else
		{
			textButtonSaveDone = String.format(textButtonSaveDone, "");			
		}
			
		this.actionSaveNext = new AbstractAction(textButtonSaveNext)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					saveInput();
				}
			};
		// setAction replaces the button text set in the field initializer with the formatted
		// action name.
		this.buttonSaveNext.setAction(actionSaveNext);
		this.actionSaveDone = new AbstractAction(textButtonSaveDone)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The selected panel is told the dialog is closing before the save. If the
					// save fails the flag is reset, so the panel behaves as in an open dialog
					// again.
					setDialogIsClosing(true);
					if (saveInput())
					{
						closeDialog();
					}
					else
					{
						setDialogIsClosing(false);
					}
				}
			};
		this.buttonSaveDone.setAction(actionSaveDone);
		// Netbook mode stacks the three buttons in a column on the east side; otherwise they form
		// a single row at the bottom of the south panel.
		if (SettingsManager.getInstance().useNetbookMode())
		{
			JPanel buttonPanel = new JPanel(new GridLayout(3,1,4,20));
			buttonPanel.add(buttonSaveNext);
			buttonPanel.add(buttonSaveDone);
			buttonPanel.add(buttonCancel);
			JPanel helperPanel = new JPanel();
			helperPanel.setLayout(new BoxLayout(helperPanel, BoxLayout.Y_AXIS));
			helperPanel.add(Box.createVerticalStrut(20));
			helperPanel.add(buttonPanel);
			helperPanel.setBorder(BorderFactory.createLineBorder(helperPanel.getBackground(), 10));
			JPanel eastPanel = new JPanel(new BorderLayout());
			eastPanel.add("South", helperPanel);
			getContentPane().add("East", eastPanel);
		}
		else
		{
			JPanel buttonPanel = new JPanel(new GridLayout(1,3,4,20));
			buttonPanel.add(buttonSaveNext);
			buttonPanel.add(buttonSaveDone);
			buttonPanel.add(buttonCancel);
			southPanel.add("South", buttonPanel);
		}
		
		// The next receipt number is read once and given to every panel, and each panel is
		// registered as a listener for later number changes.
		int currentNextReceiptNumber = dataCenter.getReceiptNumberManager().getNextReceiptNumber();
		for (int i = 0; i < inputPanels.size(); ++i)
		{
			final AbstractReceiptInput receiptInput = inputPanels.get(i);
			tabs.addTab(receiptInput.toString(), receiptInput);
			dataCenter.getReceiptNumberManager().addReceiptNumberListener(receiptInput);
			receiptInput.setCurrentReceiptNumber(currentNextReceiptNumber);
			// Each panel gets every other panel as a date provider: with three panels, each one
			// receives two.
			for (int j = 0; j < inputPanels.size(); ++j)
			{
				if (i != j)
				{
					receiptInput.addSynchronizedDateInputProvider(inputPanels.get(j));
				}
			}
			receiptInput.setRecapStmtInfoReceiver(this);
		}
		int lastUsedIndex = SettingsManager.getInstance().getLastUsedReceiptInput();
		// The stored tab index is used only when it fits the current panel count; otherwise the
		// tabbed pane keeps its default selection.
		if (lastUsedIndex >= 0 && lastUsedIndex < inputPanels.size())
		{
			tabs.setSelectedIndex(lastUsedIndex);			
		}
		// This must run after actionSaveNext and actionSaveDone are created, because the key
		// bindings put those action objects into the action map.
		addKeyboardShortcuts();
		this.createPoolReceipt = new JCheckBoxMenuItem(TextPool.getString("labelCreatePoolReceipt"));
		// Toggling the pool option rebuilds the menus so the check mark on the depreciation menu
		// label follows the new state.
		this.createPoolReceipt.addActionListener(e -> makeMenus());
		this.editDepreciationDataAction = new DepreciationDataAction();
		this.deleteDepreciationDataAction = new DeleteDepreciationDataAction((Frame) getParent());
		ComponentEnabler enabler = new ComponentEnabler(createPoolReceipt, false);
		enabler.addAction(editDepreciationDataAction);
		enabler.addAction(deleteDepreciationDataAction);
		editRecapStmtInfoAction = new ActionEditRecapitulativeStatementInfo(parent, dataCenter);
		editRecapStmtInfoAction.setReceiver(this);
		JMenuBar menuBar = new JMenuBar();
		// With right-to-left orientation the menus are laid out from the right edge, so the
		// depreciation menu, added first, sits rightmost.
		menuBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		menuBar.add(depreciationMenu);
		if (SettingsManager.getInstance().attachmentsAllowed())
		{
			menuBar.add(attachmentsMenu);
		}
		if (SettingsManager.getInstance().useRecapStatement())
		{
			JMenu recapitulativeStatementMenu = new JMenu(TextPool.getString("menuRecapitulativeStatement"));
			recapitulativeStatementMenu.add(new JMenuItem(editRecapStmtInfoAction));
			menuBar.add(recapitulativeStatementMenu);			
		}
		// The templates menu appears only when templates exist; toggling its checkbox writes the
		// choice to the settings at once.
		if (!dataCenter.getReceiptTemplateList().getReceiptTemplates().isEmpty())
		{
			JCheckBoxMenuItem reuseReceiptTemplates = new JCheckBoxMenuItem("Vorlagen wiederverwenden");
			reuseReceiptTemplates.addActionListener(e -> {
				boolean reuseState = reuseReceiptTemplates.isSelected();
				SettingsManager.getInstance().setReuseReceiptTemplates(reuseState);
			});
			reuseReceiptTemplates.setSelected(SettingsManager.getInstance().doReuseReceiptTemplates());
			JMenu templates = new JMenu("Vorlagen");
			templates.add(reuseReceiptTemplates);
			menuBar.add(templates);			
		}
		setJMenuBar(menuBar);
		// makeMenus reads createPoolReceipt and both depreciation actions, so it can only run
		// after they are created above.
		makeMenus();
		// A single tag panel is shared by all inputs and created even when it is not shown,
		// because saveInput always reads and clears its tags.
		taglistPanel = new JesTaglistPanel(dataCenter);
		for (AbstractReceiptInput inputPanel : inputPanels)
		{
			inputPanel.setTaglistPanel(taglistPanel);
		}
		if (SettingsManager.getInstance().useTaglist())
		{
			CollapsiblePanel cp = new CollapsibleComponent(this, taglistPanel);
			cp.setTitle(TextPool.getString("titleTags"));
			southPanel.add("North", cp);
		}
		// pack runs before the stored size is applied, so a remembered size overrides the packed
		// one.
		pack();
		if (SettingsManager.getInstance().doStoreReceiptInputWindowPos())
		{
			Point pos = SettingsManager.getInstance().getReceiptInputWindowPos();
			if (pos != null)
			{
				setLocation(pos);			
			}
			else
			{
				setLocationRelativeTo(parent);
			}
		}
		else
		{
			setLocationRelativeTo(parent);
		}
		if (SettingsManager.getInstance().doStoreReceiptInputWindowSize())
		{
			Dimension size = SettingsManager.getInstance().getReceiptInputWindowSize();
			if (size != null)
			{
				setSize(size);			
			}
		}
		SettingsManager.ReceiptInputDefaultButton button = SettingsManager.getInstance().getReceiptInputDefaultButton();
		if (SettingsManager.ReceiptInputDefaultButton.SAVE_NEXT.equals(button))
		{
			getRootPane().setDefaultButton(this.buttonSaveNext);			
		}
		if (SettingsManager.ReceiptInputDefaultButton.SAVE_DONE.equals(button))
		{
			getRootPane().setDefaultButton(this.buttonSaveDone);			
		}
		currentTab = tabs.getSelectedIndex();
		// Before currentTab is updated, the panel of the previously selected tab is told it is
		// losing focus; the guard skips the -1 state of an empty pane.
		tabs.addChangeListener(e -> {
			if (currentTab >= 0)
			{
				inputPanels.get(currentTab).dialogLosingFocus();
			}
			currentTab = tabs.getSelectedIndex();
		});
	}

	/**
	 * Uses the first panel whose isEditorFor accepts the receipt. With a null receipt or no
	 * matching panel, the dialog keeps its full multi-tab form.
	 */
	private void setTemplateReceipt(Receipt editReceipt)
	{
		if (editReceipt == null)
		{
			return;
		}
		AbstractReceiptInput receiptInput = null;
		for (AbstractReceiptInput input : inputPanels)
		{
			if (input.isEditorFor(editReceipt))
			{
				receiptInput = input;
				break;
			}
		}
		if (receiptInput == null)
		{
			return;
		}
		tabs.removeAll();
		tabs.addTab(receiptInput.toString(), receiptInput);
		receiptInput.setReceiptContents(editReceipt);
		// Save-next is turned off and its key action removed (putting null into an ActionMap
		// removes the binding), so only save-done can store the template-based receipt.
		buttonSaveNext.setEnabled(false);
		getRootPane().getActionMap().put("SAVE_NEXT_KEY", null);
		int currentNextReceiptNumber =
				dataCenter.getReceiptNumberManager().getNextReceiptNumber();
		receiptInput.setCurrentReceiptNumber(currentNextReceiptNumber);	
	}

	/**
	 * A null array is ignored. Existing files are added by absolute path, duplicates are skipped,
	 * and if any file carries active metadata the user is offered an import.
	 */
	private void addAttachments(File[]files)
	{
		if (files != null)
		{
			for (File f : files)
			{
				Path path = Paths.get(f.getAbsolutePath());
				if (Files.exists(path))
				{
					addFilename(f.getAbsolutePath());
				}
			}
			makeMenus();
			if (AttachmentAdder.containsActiveMetaData(files))
			{
				int result = JOptionPane.showConfirmDialog(this,
						TextPool.getString("msgMetaDataFound"),
						TextPool.getString("titleMetaDataFound"),
						JOptionPane.YES_NO_OPTION);
				if (JOptionPane.YES_OPTION == result)
				{
					LocalizationManager screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);
					MetaDataDialog dialog = new MetaDataDialog(parent, files, screenLocalization);
					dialog.setVisible(true);
					setMetaData(dialog);
				}
			}
		}
	}

	/**
	 * Every MetaDataItem value the dialog yields that is not null is handed to all panels, each
	 * told which item type it is.
	 */
	private void setMetaData(MetaDataDialog dialog)
	{
		for (MetaDataItem type : MetaDataItem.values())
		{
			Object data = type.getFromDialog(dialog);
			if (data != null)
			{
				for (AbstractReceiptInput input : inputPanels)
				{
					input.setMetaData(data, type);
				}
			}
		}
	}

	private void setDialogIsClosing(boolean isClosing)
	{
		// Assumes a tab is selected; each tab component is an AbstractReceiptInput, so the cast
		// holds.
		AbstractReceiptInput sel = (AbstractReceiptInput)tabs.getSelectedComponent();
		sel.setDialogIsClosing(isClosing);
	}

	/**
	 * Returns false when no tab is selected or when a ReceiptDataException is raised. In that case
	 * the error is shown and the pending attachments, depreciation and recap info are kept so the
	 * user can correct the input.
	 */
	private boolean saveInput()
	{
		AbstractReceiptInput sel = (AbstractReceiptInput)tabs.getSelectedComponent();
		if (sel != null)
		{
			try
			{
				AbstractReceipt r = sel.createYourReceiptNow();
				// A receipt dated in a locked month of the current business year is rejected
				// through the same exception path as invalid input.
				if (dataCenter.getMonthLockManager().isLocked(dataCenter.getBusinessYear(),
						r.getDate()))
				{
					throw new ReceiptDataException(TextPool.getString("msgMonthIsLocked"));
				}
				// Example: five years with a type set and the pool option unchecked builds a
				// strategy; a count of 0 or -1, or a checked pool option, builds none.
				if (!createPoolReceipt.isSelected() && depreciationNumYears > 0
						&& depreciationType != null)
				{
					AbstractDepreciationStrategy strategy =
							DepreciationFactoryFromGui
							.createDepreciationStrategy(dataCenter, r, depreciationType, depreciationNumYears,
									depreciationDate, dataCenter.getBusinessYear());
					if (extraDepreciation != null)
					{
						strategy.setExtraDepreciation(extraDepreciation);
					}
					r.setDepreciationStrategy(strategy);
				}
				if (!filenames.isEmpty())
				{
					AttachmentAdder.addAttachments(parent, dataCenter, dataCenter.getFileContext(), r, filenames);
				}
				// The shared tag panel is cleared as soon as its tags are copied, so the next
				// receipt starts without tags.
				List<String> tags = taglistPanel.getTags();
				if (tags != null)
				{
					r.setTags(tags);
				}
				taglistPanel.clear();
				if (recapStmtInfo != null)
				{
					r.setRecapitulativeStatementInfo(recapStmtInfo);
				}
				// Pool receipts go to the pool manager and others to the receipt group manager;
				// both record an AddReceiptEdit so the addition can be undone.
				if (createPoolReceipt.isSelected())
				{
					dataCenter.getPoolManager().add(r);
					dataCenter.getUndoManager().addEdit(new AddReceiptEdit(dataCenter, dataCenter.getFileContext(), r));					
				}
				else
				{
					dataCenter.getReceiptGroupManager().add(r);
					dataCenter.getUndoManager().addEdit(new AddReceiptEdit(dataCenter, dataCenter.getFileContext(), r));
				}
				// Depreciation post-processing runs only after the receipt has been added to its
				// manager.
				if (r.hasDepreciationStrategy())
				{
					DepreciationFactoryFromGui.postProcessDepreciationOnGui(parent, dataCenter, r, depreciationType);
				}
				this.duplicateReceiptIdChecker.addReceiptId(r);
			}
			catch (ReceiptDataException e)
			{
				JOptionPane.showMessageDialog(this, e.getMessage(),
						TextPool.getString("titleReceiptCreationError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Reached only after a successful save: the dialog-level state goes back to its
			// defaults, the menus are rebuilt, and every panel, not only the selected one, clears
			// its inputs.
			filenames.clear();
			this.depreciationNumYears = -1;
			this.depreciationType = null;
			this.depreciationDate = null;
			createPoolReceipt.setSelected(false);
			recapStmtInfo = null;
			makeMenus();
			for (AbstractReceiptInput input : inputPanels)
			{
				input.resetInputs();
			}
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds both menus from the current fields, so it must be called after every change to
	 * filenames, the depreciation fields or the pool option.
	 */
	private void makeMenus()
	{
		attachmentsMenu.removeAll();
		attachmentsMenu.add(new AddAttachmentAction());
		if (!filenames.isEmpty())
		{
			attachmentsMenu.addSeparator();
			for (String filename : filenames)
			{
				// Each attachment gets a submenu with a file-type icon and a remove item; the
				// metadata item is added only for files that contain metadata.
				JMenu menu = new JMenu(filename);
				menu.setIcon(FileTypeIconProvider.getIconForFileType(filename, IconProvider.Size.SMALL));
				menu.add(new RemoveFileAction(filename));
				if (AttachmentAdder.containsMetaData(filename))
				{
					menu.add(new GetMetaDataAction(filename));				
				}
				attachmentsMenu.add(menu);
			}
		}
		makeAttachmentsMenuText();
		depreciationMenu.removeAll();
		depreciationMenu.add(createPoolReceipt);
		// The pool option is enabled only while no positive year count is set.
		createPoolReceipt.setEnabled(depreciationNumYears <= 0);
		depreciationMenu.addSeparator();
		depreciationMenu.add(editDepreciationDataAction);
		// The delete action is shown once any depreciation is set, including a count of 0. The
		// edit action reads "edit" only for counts above zero and "add" otherwise.
		if (depreciationNumYears >= 0)
		{
			depreciationMenu.add(deleteDepreciationDataAction);
		}
		if (depreciationNumYears > 0)
		{
			editDepreciationDataAction.putValue(AbstractAction.NAME, TextPool.getString("menuPopupEditDepreciation"));
		}
		else
		{
			editDepreciationDataAction.putValue(AbstractAction.NAME, TextPool.getString("menuPopupAddDepreciation"));
		}
		makeDepreciationMenuText();
	}
	
	private void makeAttachmentsMenuText()
	{
		if (filenames.isEmpty())
		{
			attachmentsMenu.setText(TextPool.getString("menuAttachment"));
		}
		else
		{
			// Example: two pending files give the attachment label followed by " (2)".
			attachmentsMenu.setText(TextPool.getString("menuAttachment")+" ("+filenames.size()+")");
		}
	}

	private void makeDepreciationMenuText()
	{
		String menuText = TextPool.getString("menuDepreciation");
		// A check mark is appended when depreciation with positive years is set or the pool option
		// is selected.
		if (depreciationNumYears > 0 || createPoolReceipt.isSelected())
		{
			menuText += " (\u2713)";
		}
		depreciationMenu.setText(menuText);
	}

	/**
	 * Package-private entry point: each given tag is added to the shared tag panel.
	 */
	void addTags(List<String> tags)
	{
		tags.forEach(taglistPanel::addTag);		
	}

	private void addFilename(String filename)
	{
		if (!filenames.contains(filename))
		{
			filenames.add(filename);
		}
	}

	/**
	 * Tab index, position and size are stored before the unsaved-input question, so they are saved
	 * even when the user keeps the dialog open. Only the selected panel is asked about unsaved
	 * input.
	 */
	private void closeDialog()
	{
		int index = tabs.getSelectedIndex();
		SettingsManager.getInstance().setLastUsedReceiptInput(index);
		Point pos = getLocation();
		SettingsManager.getInstance().setReceiptInputWindowPos(pos);
		Dimension size = getSize();
		SettingsManager.getInstance().setReceiptInputWindowSize(size);
		AbstractReceiptInput sel = (AbstractReceiptInput)tabs.getSelectedComponent();
		if (sel.hasUnsavedInput())
		{
			int res = JOptionPane.showConfirmDialog(this,
				TextPool.getString("msgDialogInputNotSaved"),
				TextPool.getString("titleDialogClosing"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
			if (res != JOptionPane.YES_OPTION)
			{
				return;
			}
		}
		for (AbstractReceiptInput inputPanel : inputPanels)
		{
			inputPanel.dispose();
		}
		dispose();
	}

	/**
	 * Escape closes through closeDialog. Unless the default button is NONE, plain Enter triggers
	 * the default save action and Ctrl+Enter the other: with SAVE_DONE, save-done gets Enter and
	 * save-next gets Ctrl+Enter.
	 */
	private void addKeyboardShortcuts()
	{
		String actionKey = "CANCEL_ACTION_KEY";
		int noModifiers = 0;
		KeyStroke escapeKey =
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers, false);
		InputMap inputMap =
				getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(escapeKey, actionKey);
        // The binding applies while focus is anywhere inside the root pane, so text fields in the
        // panels also pass Escape to it.
        AbstractAction cancelAction = new ActionForLambda(this::closeDialog);
		getRootPane().getActionMap().put(actionKey, cancelAction);
		SettingsManager.ReceiptInputDefaultButton defaultButton = SettingsManager.getInstance().getReceiptInputDefaultButton();
		if (defaultButton != SettingsManager.ReceiptInputDefaultButton.NONE)
		{
			actionKey = "SAVE_NEXT_KEY";
			KeyStroke strgReturnKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
							defaultButton == SettingsManager.ReceiptInputDefaultButton.SAVE_NEXT ? 0:  KeyEvent.CTRL_DOWN_MASK, false);
			inputMap.put(strgReturnKey, actionKey);
			getRootPane().getActionMap().put(actionKey, actionSaveNext);
			actionKey = "SAVE_DONE_KEY";
			KeyStroke returnKey =
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
							defaultButton == SettingsManager.ReceiptInputDefaultButton.SAVE_DONE ? 0:  KeyEvent.CTRL_DOWN_MASK, false);
			inputMap.put(returnKey, actionKey);
			getRootPane().getActionMap().put(actionKey, actionSaveDone);
		}
	}

	/**
	 * Panels are notified before super.setVisible, because showing a modal dialog blocks until it
	 * closes.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			for (AbstractReceiptInput panel : inputPanels)
			{
				panel.dialogOpens();
			}
		}
		super.setVisible(visible);
	}

	/**
	 * Every input panel is disposed before the window itself.
	 */
	@Override
	public void dispose()
	{
		for (AbstractReceiptInput panel : inputPanels)
		{
			panel.dispose();
		}
		super.dispose();
	}

	/**
	 * Recap statement info reaches this dialog through the panels and the edit action. saveInput
	 * applies it to the next receipt and clears it after a successful save.
	 */
	@Override
	public RecapitulativeStatementInfo getRecapStmtInfo()
	{
		return recapStmtInfo;
	}

	@Override
	public void setRecapStmtInfo(RecapitulativeStatementInfo info)
	{
		this.recapStmtInfo = info;
	}
}
