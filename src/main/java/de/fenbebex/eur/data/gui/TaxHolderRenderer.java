/*
 * Draws one entry of a tax selection list as a three-part row: account number on the left, account
 * name in the middle and percentage on the right, or just the entry's own text when it holds no
 * tax account. One instance serves every cell, so each call rewrites all three label texts and all
 * colors before returning itself.
 */
package de.fenbebex.eur.data.gui;

import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.guitools.components.JPanelForRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class TaxHolderRenderer extends JPanelForRenderer implements ListCellRenderer<TaxComboBox.TaxHolder>
	{
	private final JLabel westLabel;
	private final JLabel centerLabel;
	private final JLabel eastLabel;

	public TaxHolderRenderer()
		{
		super();
		this.westLabel = new JLabel();
		this.centerLabel = new JLabel();
		this.eastLabel = new JLabel();

		this.setLayout(new BorderLayout());
		this.westLabel.setAlignmentX(1.0f);
		this.westLabel.setOpaque(false);
		this.centerLabel.setAlignmentX(0.0f);
		this.centerLabel.setOpaque(false);
		this.eastLabel.setAlignmentX(1.0f);
		this.eastLabel.setOpaque(false);

		this.add(westLabel, BorderLayout.WEST);
		this.add(centerLabel, BorderLayout.CENTER);
		this.add(eastLabel, BorderLayout.EAST);
		// Only the panel is opaque and the labels stay transparent, so the background set on the
		// panel is what fills the whole row.
		this.setOpaque(true);
		}

	@Override
	public Component getListCellRendererComponent(final JList<? extends TaxComboBox.TaxHolder> list, final TaxComboBox.TaxHolder value, final int index,
			final boolean isSelected, final boolean cellHasFocus)
		{
		// A holder without an account (getTax returns null) shows its toString in the center and
		// blanks both side labels, so no text from a previously drawn row remains.
		final TaxAccount tax = value.getTax();
		if (tax != null)
			{
			this.westLabel.setText(Integer.toString(tax.getAccountNumber()));
			this.centerLabel.setText(tax.getAccountName());
			// For an account numbered 1776 with percent 19, the row reads '1776', the account
			// name, and '19 %'.
			this.eastLabel.setText(tax.getPercent().toPlainString() + " %");
			}
		else
			{
			this.westLabel.setText("");
			this.centerLabel.setText(value.toString());
			this.eastLabel.setText("");
			}

		if (isSelected)
			{
			// new Color(int) builds a plain, fully opaque Color from the RGB bits, so neither the
			// list color's alpha nor a UI resource subclass carries over to the renderer.
			final Color selForeground = new Color(list.getSelectionForeground().getRGB());
			final Color selBackground = new Color(list.getSelectionBackground().getRGB());

			this.westLabel.setForeground(selForeground);
			this.westLabel.setBackground(selBackground);
			this.centerLabel.setForeground(selForeground);
			this.centerLabel.setBackground(selBackground);
			this.eastLabel.setForeground(selForeground);
			this.eastLabel.setBackground(selBackground);
			this.setForeground(selForeground);
			this.setBackground(selBackground);
			}
		else
			{
			final Color foreground = new Color(list.getForeground().getRGB());
			final Color background = new Color(list.getBackground().getRGB());

			this.westLabel.setForeground(foreground);
			this.westLabel.setBackground(background);
			this.centerLabel.setForeground(foreground);
			this.centerLabel.setBackground(background);
			this.eastLabel.setForeground(foreground);
			this.eastLabel.setBackground(background);
			this.setForeground(foreground);
			this.setBackground(background);
			}

		return this;
		}
	}
