/*
 * Draws a VAT identification entry as a row of country flag, company name and bracketed ID number,
 * colored like the list's normal or selected cells. The country code is lowercased and passed
 * through a small mapping table before the flag lookup, so prefixes that differ from the flag's
 * code still find a flag. One instance serves every cell and overwrites all of its texts, icon and
 * colors on each call.
 */
package de.fenbebex.eur.data.gui;

import de.fenbebex.eur.data.VatId;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.guitools.components.JPanelForRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class VatIdRenderer extends JPanelForRenderer implements ListCellRenderer<VatId>
	{
	/**
	 * Keys are lowercase VAT prefixes and values the lowercase code handed to the flag lookup; any
	 * code not listed passes through unchanged.
	 */
	private static Map<String, String> IRREGULAR_PREFIXES = new HashMap<>();
	private final JLabel flagLabel;
	private final JLabel companyLabel;
	private final JLabel idLabel;

	static
		{
		IRREGULAR_PREFIXES.put("el", "gr");
		IRREGULAR_PREFIXES.put("xi", "gb");
		}

	public VatIdRenderer()
		{
		super();
		this.flagLabel = new JLabel();
		this.companyLabel = new JLabel();
		this.idLabel = new JLabel();

		this.flagLabel.setOpaque(false);
		this.companyLabel.setOpaque(false);
		this.idLabel.setOpaque(false);

		final JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setOpaque(false);
		centerPanel.add(companyLabel, BorderLayout.WEST);
		// Added without a constraint, the strut goes to the BorderLayout center, so the company
		// name sits left-aligned with a 50-pixel strut beside it.
		centerPanel.add(Box.createHorizontalStrut(50));

		// The 4-pixel horizontal gap separates flag, name panel and ID.
		this.setLayout(new BorderLayout(4, 0));
		this.add(flagLabel, BorderLayout.WEST);
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(idLabel, BorderLayout.EAST);
		this.setOpaque(true);
		}

	@Override
	public Component getListCellRendererComponent(final JList<? extends VatId> list, final VatId value, final int index,
			final boolean isSelected, final boolean cellHasFocus)
		{
		// Example: a code 'EL' is lowercased to 'el' and mapped to 'gr', while 'DE' becomes 'de'
		// and is used as it is.
		this.flagLabel.setIcon(JesIcons.getFlag(getISOCode(value.getCountryCode().toLowerCase())));
		this.companyLabel.setText(value.getCompanyName());
		// An ID of 123456789 shows as '(123456789) ', the trailing space keeping it off the right
		// edge.
		this.idLabel.setText("(" + value.getIdNumber() + ") ");

		if (isSelected)
			{
			// Colors are rebuilt from their RGB value into plain opaque Color objects, so the list
			// color's alpha and subclass are not carried over.
			final Color selForeground = new Color(list.getSelectionForeground().getRGB());
			final Color selBackground = new Color(list.getSelectionBackground().getRGB());

			this.flagLabel.setForeground(selForeground);
			this.flagLabel.setBackground(selBackground);
			this.companyLabel.setForeground(selForeground);
			this.companyLabel.setBackground(selBackground);
			this.idLabel.setForeground(selForeground);
			this.idLabel.setBackground(selBackground);
			this.setForeground(selForeground);
			this.setBackground(selBackground);
			}
		else
			{
			final Color foreground = new Color(list.getForeground().getRGB());
			final Color background = new Color(list.getBackground().getRGB());

			this.flagLabel.setForeground(foreground);
			this.flagLabel.setBackground(background);
			this.companyLabel.setForeground(foreground);
			this.companyLabel.setBackground(background);
			this.idLabel.setForeground(foreground);
			this.idLabel.setBackground(background);
			this.setForeground(foreground);
			this.setBackground(background);
			}

		return this;
		}

	private String getISOCode(final String countryCode)
		{
		return IRREGULAR_PREFIXES.getOrDefault(countryCode, countryCode);
		}
	}
