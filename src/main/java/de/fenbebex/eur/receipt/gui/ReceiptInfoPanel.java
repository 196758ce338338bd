/*
 * Displays a receipt's number and its four amounts (excluding tax, including tax, incoming tax,
 * outgoing tax) in a titled grid: five caption labels form the top row and five bold output labels
 * the bottom row. The constructor styles the outputs and adds everything. It then gives each
 * output a clipboard popup menu, a light gray line border and a shared preferred size. Other code
 * writes the values through the getters.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.ClipboardTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ReceiptInfoPanel extends JPanel {
	
	private final JLabel infoReceiptNumberLabel = new JLabel(TextPool.getString("labelInfoReceiptNo"));
	private final JLabel infoIncludingTaxLabel = new JLabel(TextPool.getString("labelInfoAmountIncludingTax"));
	private final JLabel infoExcludingTaxLabel = new JLabel(TextPool.getString("labelInfoAmountExcludingTax"));
	private final JLabel infoTaxIncomingAmountLabel = new JLabel(TextPool.getString("labelInfoTaxAmountIncoming"));
	private final JLabel infoTaxOutgoingAmountLabel = new JLabel(TextPool.getString("labelInfoTaxAmountOutgoing"));
	private final JLabel infoReceiptNoOutput = new JLabel();
	private final JLabel infoIncludingTaxOutput = new JLabel();
	private final JLabel infoExcludingTaxOutput = new JLabel();
	private final JLabel infoTaxIncomingAmountOutput = new JLabel();
	private final JLabel infoTaxOutgoingAmountOutput = new JLabel();

	public ReceiptInfoPanel() {
		super();
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelInformation")));
		infoReceiptNoOutput.setFont(infoReceiptNoOutput.getFont().deriveFont(Font.BOLD));
		infoIncludingTaxOutput.setFont(infoIncludingTaxOutput.getFont().deriveFont(Font.BOLD));
		infoExcludingTaxOutput.setFont(infoExcludingTaxOutput.getFont().deriveFont(Font.BOLD));
		infoTaxIncomingAmountOutput.setFont(infoTaxIncomingAmountOutput.getFont().deriveFont(Font.BOLD));
		infoTaxOutgoingAmountOutput.setFont(infoTaxOutgoingAmountOutput.getFont().deriveFont(Font.BOLD));
		// GridLayout fills row by row, so the five captions added first make the top row and the
		// outputs the bottom row. An output stays under its caption only while both add sequences
		// keep the same order: receipt number, excluding tax, including tax, incoming tax,
		// outgoing tax.
		setLayout(new GridLayout(2, 5, 8, 2));
		add(infoReceiptNumberLabel);
		add(infoExcludingTaxLabel);
		add(infoIncludingTaxLabel);
		add(infoTaxIncomingAmountLabel);
		add(infoTaxOutgoingAmountLabel);
		add(infoReceiptNoOutput);
		add(infoExcludingTaxOutput);
		add(infoIncludingTaxOutput);
		add(infoTaxIncomingAmountOutput);
		add(infoTaxOutgoingAmountOutput);
		addClipboardPopups();
		// Borders are set before setSizes, so the measured preferred size already includes the
		// border insets.
		setBorders();
		setSizes();
	}
	
	private void addClipboardPopups() {
		ClipboardTools.addClipboardToPopupMenu(infoReceiptNoOutput);
		ClipboardTools.addClipboardToPopupMenu(infoExcludingTaxOutput);
		ClipboardTools.addClipboardToPopupMenu(infoIncludingTaxOutput);
		ClipboardTools.addClipboardToPopupMenu(infoTaxIncomingAmountOutput);
		ClipboardTools.addClipboardToPopupMenu(infoTaxOutgoingAmountOutput);
	}

	private void setBorders() {
		Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1);
		infoReceiptNoOutput.setBorder(border);
		infoTaxIncomingAmountOutput.setBorder(border);
		infoTaxOutgoingAmountOutput.setBorder(border);
		infoIncludingTaxOutput.setBorder(border);
		infoExcludingTaxOutput.setBorder(border);
	}

	private void setSizes() {
		// The size is measured with a wide sample amount, and then the text is cleared. Fixing
		// that size on all five outputs keeps the panel's preferred size the same whether they
		// show nothing or long values.
		infoExcludingTaxOutput.setText("888.888.888,88 EUR");
		Dimension size = infoExcludingTaxOutput.getPreferredSize();
		infoExcludingTaxOutput.setText("");
		infoReceiptNoOutput.setPreferredSize(size);
		infoIncludingTaxOutput.setPreferredSize(size);
		infoExcludingTaxOutput.setPreferredSize(size);
		infoTaxIncomingAmountOutput.setPreferredSize(size);
		infoTaxOutgoingAmountOutput.setPreferredSize(size);
	}

	/**
	 * The getters return the output labels themselves, and callers set the displayed text on them
	 * directly.
	 */
	public JLabel getInfoReceiptNoOutput() { return infoReceiptNoOutput; }
	
	public JLabel getInfoIncludingTaxOutput() {	return infoIncludingTaxOutput; }
	
	public JLabel getInfoExcludingTaxOutput() { return infoExcludingTaxOutput; }
	
	public JLabel getInfoTaxIncomingAmountOutput() { return infoTaxIncomingAmountOutput; }
	
	public JLabel getInfoTaxOutgoingAmountOutput() { return infoTaxOutgoingAmountOutput; }
}
