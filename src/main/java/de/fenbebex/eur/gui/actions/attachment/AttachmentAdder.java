/*
 * Static helpers that attach files to a receipt and register the change for undo. The interactive
 * path splits the files by size against the warning limit, lets the user tick which oversized
 * files to keep, then runs the file-context copy and receipt update inside a progress bar, and
 * afterwards reports files still left in the shared filesToAdd list. The non-interactive path adds
 * every file at once with no size check and no dialogs. The String and Collection overloads only
 * convert names to File objects and delegate. The metadata helpers wrap ZUGFeRD detection, either
 * swallowing errors or gating on whether that metadata type is active.
 */
package de.fenbebex.eur.gui.actions.attachment;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.metadata.MetaDataType;
import de.fenbebex.eur.gui.metadata.ZUGFeRD;
import de.fenbebex.eur.gui.undo.AddAttachmentsEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.ProgressBarForRunnable;
import de.fenbebex.guitools.RunnableResultReceiver;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.Numbers;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AttachmentAdder
{
	/**
	 * Names are converted in the collection's iteration order, and that order carries through to
	 * filesToAdd.
	 */
	public static void addAttachments(final JFrame parent, final DataCenter dataCenter, final FileContext fileContext, final AbstractReceipt attachmentContainer, final Collection<String> filenames)
	{
		File[] files = asFileArray(filenames);
		
		addAttachments(parent, dataCenter, fileContext, attachmentContainer, files);
	}
	
	public static void addAttachments(final JFrame parent, final DataCenter dataCenter, final FileContext fileContext, final AbstractReceipt attachmentContainer, final String[] filenames)
	{
		File[] files = asFileArray(filenames);
		
		addAttachments(parent, dataCenter, fileContext, attachmentContainer, files);
	}
	
	public static void addAttachments(final JFrame parent, final DataCenter dataCenter, final FileContext fileContext, final AbstractReceipt attachmentContainer, final File[] files)
	{
		// The limit is compared with File.length(), so it is treated as a byte count.
		final long maxSize = SettingsManager.getInstance().getAttachmentWarningSize();
		
		final List<File> filesToAdd = new ArrayList<File>(files.length);
		final List<File> filesTooLarge = new ArrayList<File>(files.length);
		
		for (File file : files)
		{
			Path path = Paths.get(file.getAbsolutePath());
			// A file counts as too large only if it exists; for example with a limit of 10,485,760
			// bytes a 12,000,000-byte file goes to filesTooLarge, while a missing file has length
			// 0 here and goes to filesToAdd, leaving the failure to the file context.
			if (Files.exists(path) && (file.length() > maxSize))
				filesTooLarge.add(file);
			else
				filesToAdd.add(file);
		}
		
		// Some files too large? => ask user
		if (! filesTooLarge.isEmpty())
		{
			// list for each file a checkbox
			final JPanel panel = new JPanel(new GridLayout(filesTooLarge.size(), 1));
			// Checkbox i stands for filesTooLarge.get(i); the loop after the dialog depends on
			// this index match to find which file was ticked.
			final JCheckBox[] checkBoxes = new JCheckBox[filesTooLarge.size()];
			
			for (int i=0;i<filesTooLarge.size();i++)
			{
				File f = filesTooLarge.get(i);
				checkBoxes[i] = new JCheckBox(f.getAbsolutePath() + " (" + Numbers.getMiBString(f.length(), 1) + ")");
				panel.add(checkBoxes[i]);
			}
			
			final JPanel displayPanel = new JPanel(new BorderLayout(0, 10));
			displayPanel.add(new JLabel(TextPool.getString("msgAttachmentsTooLarge")), BorderLayout.NORTH);
			displayPanel.add(panel, BorderLayout.SOUTH);
			// This is a plain message dialog, so however it is closed the checkboxes are read
			// afterwards; boxes start unticked, so an oversized file is dropped unless the user
			// ticks it.
			JOptionPane.showMessageDialog(parent, displayPanel, TextPool.getString("titleAttachmentsTooLarge"),
					JOptionPane.QUESTION_MESSAGE);
			
			for (int i=0;i<checkBoxes.length;i++)
				if (checkBoxes[i].isSelected())
					filesToAdd.add(filesTooLarge.get(i));
		}
		
		// The runnable and the result receiver share filesToAdd, which is how the receiver learns
		// which files were not added.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				try
				{
					// Attachments are put into the receipt only after the whole context call
					// returns; if it throws, none reach the receipt and no undo edit is recorded.
					final Collection<Attachment> attachments = fileContext.addAttachments(filesToAdd);
					for (Attachment attachment : attachments)
						attachmentContainer.addAttachment(attachment);
					
					// One edit covers the whole batch, so a single undo step removes every
					// attachment added in this call.
					dataCenter.getUndoManager().addEdit(new AddAttachmentsEdit(attachmentContainer, attachments, fileContext));
				}
				catch (IOException e)
				{
					// Errors are logged under AttachmentAddAction's class rather than this
					// helper's, and the user sees only the not-added message from the receiver.
					LoggingManager.logException(AttachmentAddAction.class, e);
				}
			}
		};
		
		RunnableResultReceiver<Runnable> resultReceiver = new RunnableResultReceiver<Runnable>()
		{
			public void processResult(Runnable result)
			{
				// FileContext.addAttachments takes every added file out of filesToAdd, so this
				// branch runs only for files that were not added.
				if (! filesToAdd.isEmpty())
				{
					final StringBuilder message = new StringBuilder();
					message.append(TextPool.getString("msgAttachmentsNotAdded"));
					
					// Each remaining path goes on its own line after the localized message prefix.
					for (final File file : filesToAdd)
						message.append(file.getAbsolutePath()).append('\n');
					
					JOptionPane.showMessageDialog(parent, message.toString(), TextPool.getString("titleAttachments"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		
		// If the user declined every oversized file or the input was empty, no progress bar, no
		// undo edit and no error message appear.
		if (! filesToAdd.isEmpty())
		{
			ProgressBarForRunnable<Runnable> progressBar = new ProgressBarForRunnable<Runnable>(parent, runnable, resultReceiver);
			progressBar.setText(TextPool.getString("msgAddingAttachments"));
			progressBar.start();
		}
	}
	
	public static void addAttachmentsNonInteractive(final DataCenter dataCenter, final FileContext fileContext, final AbstractReceipt attachmentContainer, final Collection<String> filenames)
	{
		File[] files = asFileArray(filenames);
		
		addAttachmentsNonInteractive(dataCenter, fileContext, attachmentContainer, files);
	}
	
	public static void addAttachmentsNonInteractive(final DataCenter dataCenter, final FileContext fileContext, final AbstractReceipt attachmentContainer, final String[] filenames)
	{
		File[] files = asFileArray(filenames);
		
		addAttachmentsNonInteractive(dataCenter, fileContext, attachmentContainer, files);
	}
	
	/**
	 * No size limit and no user prompt apply here; an IOException is only logged, so the caller
	 * gets no signal that nothing was added.
	 */
	public static void addAttachmentsNonInteractive(final DataCenter dataCenter, final FileContext fileContext, final AbstractReceipt attachmentContainer, final File[] files)
	{
		final List<File> filesToAdd = new ArrayList<File>(files.length);
		
		for (File file : files)
			filesToAdd.add(file);
		
		try
		{
			final Collection<Attachment> attachments = fileContext.addAttachments(filesToAdd);
			for (Attachment attachment : attachments)
				attachmentContainer.addAttachment(attachment);
			
			dataCenter.getUndoManager().addEdit(new AddAttachmentsEdit(attachmentContainer, attachments, fileContext));
		}
		catch (IOException e)
		{
			LoggingManager.logException(AttachmentAddAction.class, e);
		}
	}
	
	/**
	 * Both converters only wrap each name in a File; they do not check that the file exists.
	 */
	private static File[] asFileArray(final Collection<String> filenames)
	{
		File[] files = new File[filenames.size()];
		int i = 0;
		for (final String filename : filenames)
			files[i++] = new File(filename);
		
		return files;
	}
	
	private static File[] asFileArray(final String[] filenames)
	{
		File[] files = new File[filenames.length];
		for (int i=0;i<filenames.length;i++)
			files[i] = new File(filenames[i]);
		
		return files;
	}
	
	/**
	 * Any exception from the ZUGFeRD check, including an unreadable file, turns into false, so
	 * callers cannot tell a failed read from a file without metadata. The same holds for the other
	 * three overloads.
	 */
	public static boolean containsMetaData(final String filename)
	{
		try
		{
			return ZUGFeRD.containsZUGFeRD(filename);
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public static boolean containsMetaData(final File file)
	{
		try
		{
			return ZUGFeRD.containsZUGFeRD(file);
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public static boolean containsMetaData(final Collection<File> files)
	{
		try
		{
			return ZUGFeRD.containsZUGFeRD(files);
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public static boolean containsMetaData(final File[] files)
	{
		try
		{
			return ZUGFeRD.containsZUGFeRD(files);
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * When ZUGFeRD metadata is inactive, the && short-circuits and the file is never inspected;
	 * unlike containsMetaData, exceptions from the check are not caught here.
	 */
	public static boolean containsActiveMetaData(final String filename)
	{
		return MetaDataType.ZUGFERD.isActive() && ZUGFeRD.containsZUGFeRD(filename);
	}
	
	public static boolean containsActiveMetaData(final File file)
	{
		return MetaDataType.ZUGFERD.isActive() && ZUGFeRD.containsZUGFeRD(file);
	}
	
	public static boolean containsActiveMetaData(final Collection<File> files)
	{
		return MetaDataType.ZUGFERD.isActive() && ZUGFeRD.containsZUGFeRD(files);
	}
	
	public static boolean containsActiveMetaData(final File[] files)
	{
		return MetaDataType.ZUGFERD.isActive() && ZUGFeRD.containsZUGFeRD(files);
	}
}
