/*
 * Collects the settings for a message dialog through chained calls. show() then either skips the
 * dialog or displays it. When a settings manager and a non-blank ID are set, it first looks up
 * "suppressableMessageDialog." plus the ID and returns at once if the stored value marks
 * suppression. Otherwise it shows the message with a "don't show again" checkbox in a JOptionPane.
 * After the user closes it, show() stores the checkbox state under the same key.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.tools.settings.AbstractSettingsManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Simple message in text form with "don't show again" checkbox.
 */
public class SuppressableMessageDialogBuilder
{
	/**
	 * Only this exact stored value suppresses the dialog; any other value, including the empty
	 * string, lets it show.
	 */
	private static final String	SUPPRESS_VALUE	= "dontshow";

	private final Window	owner;
	private final String		title;
	private final String		message;
	private Font				font			= UIManager.getFont("OptionPane.font");
	/**
	 * Passed as the message type to JOptionPane.showMessageDialog; the default 0 equals
	 * JOptionPane.ERROR_MESSAGE.
	 */
	private int					options			= 0;
	private String				dialogID;
	private AbstractSettingsManager	settingsManager;
	private Icon				icon;

	public SuppressableMessageDialogBuilder(Window parentWindow, String title, String message)
	{
		owner = parentWindow;
		this.title = Objects.requireNonNull(title);
		this.message = Objects.requireNonNull(message);
	}

	public SuppressableMessageDialogBuilder withOptions(int options)
	{
		this.options = options;
		return this;
	}

	public SuppressableMessageDialogBuilder withID(String dialogID)
	{
		this.dialogID = Objects.requireNonNull(dialogID);
		return this;
	}

	public SuppressableMessageDialogBuilder withIcon(Icon icon)
	{
		this.icon = Objects.requireNonNull(icon);
		return this;
	}

	public SuppressableMessageDialogBuilder withFont(Font font)
	{
		this.font = Objects.requireNonNull(font);
		return this;
	}

	public SuppressableMessageDialogBuilder withSettingsStorage(AbstractSettingsManager settingsManager)
	{
		this.settingsManager = Objects.requireNonNull(settingsManager);
		return this;
	}

	/**
	 * Shows the dialog unless it has been suppressed before by the displayed
	 * checkbox option; suppression needs an ID and
	 * {@code #withSettingsStorage(AbstractSettingsManager)}.
	 */
	public void show()
	{
		// Without a settings manager or a usable ID, the dialog always shows.
		if (isConnectedToSettings())
		{
			String settingsKey = getSettingsKey();
			String value = settingsManager.getValue(settingsKey);
			if (SUPPRESS_VALUE.equals(value))
				return;
		}
		JTextArea textArea = new JTextArea(message);
		textArea.setEditable(false);
		textArea.setBackground(UIManager.getColor("Panel.background"));
		// The UIManager default can be null, and then the text area keeps its own font; withFont
		// never sets null.
		if (font != null)
			textArea.setFont(font);
		JCheckBox checkBox = new JCheckBox(TextPool.getString("labelDontShowAgain"));
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.add(BorderLayout.CENTER, textArea);
		panel.add(BorderLayout.SOUTH, checkBox);
		JOptionPane.showMessageDialog(owner, panel, title, options, icon);
		// showMessageDialog blocks until the dialog closes, so the checkbox state is final here.
		if (isConnectedToSettings())
		{
			String settingsKey = getSettingsKey();
			if (checkBox.isSelected())
			{
				settingsManager.putValue(settingsKey, SUPPRESS_VALUE);
			}
			else
			{
				settingsManager.putValue(settingsKey, "");
			}
		}
	}
	
	private boolean isConnectedToSettings()
	{
		// A blank ID such as "  " counts as no ID, so suppression is neither checked nor stored.
		return settingsManager != null && dialogID != null && !dialogID.isBlank();
	}

	private String getSettingsKey()
	{
		String settingsKey = "suppressableMessageDialog." + dialogID;
		return settingsKey;
	}
}
