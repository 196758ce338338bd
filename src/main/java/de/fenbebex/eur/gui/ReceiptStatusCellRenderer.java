/*
 * Draws the status column as one reused panel of four icon labels: paid, deleted, attachment and
 * depreciation. The icons are chosen from the receipt's state and the tooltip comes from
 * TooltipCenter. The cell background follows the table's selection colour, or otherwise whatever
 * the default renderer would paint for that cell.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.gui.ReceiptGroupTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * A {@link ReceiptCellRenderer} for showing the status of a {@link AbstractReceipt}.
 */
public class ReceiptStatusCellRenderer extends ReceiptCellRenderer {

	private JLabel labelAttachment;
	private JLabel labelPaid;
	private JLabel labelDeleted;
	private JLabel labelDepreciation;
	/**
	 * The same panel and labels serve every cell and are changed on each call. If no receipt is
	 * found, the icons from the previous cell remain.
	 */
	private JPanel panel;

	/**
	 * Constructs a new {@link ReceiptStatusCellRenderer} for the corresponding
	 * {@link ReceiptGroupTableModel}.
	 *
	 * @param tableModel the corresponding {@link ReceiptGroupTableModel}
	 */
	public ReceiptStatusCellRenderer(ReceiptGroupTableModel tableModel) {
		super(tableModel);
		// One row of four slots with a 1-pixel horizontal gap; the order of the add calls below
		// sets the left-to-right order.
		panel = new JPanel(new GridLayout(1, 4, 1, 0));
		panel.setOpaque(true);
		labelPaid = new JLabel();
		labelDeleted = new JLabel();
		labelAttachment = new JLabel();
		labelDepreciation = new JLabel();
		// Transparent labels let the panel's background show through.
		labelPaid.setOpaque(false);
		labelDeleted.setOpaque(false);
		labelAttachment.setOpaque(false);
		labelDepreciation.setOpaque(false);
		panel.add(labelPaid);
		panel.add(labelDeleted);
		panel.add(labelAttachment);
		panel.add(labelDepreciation);
	}

	@Override public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Color background;
		if (isSelected) background = table.getSelectionBackground();
		else {
			// Asks the default renderer to render the same cell only to read its background, so
			// the look and feel's row colours carry over. new Color(getRGB()) produces a plain
			// opaque Color with the same RGB.
			Color oldBackground = getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column).getBackground();
			background = new Color(oldBackground.getRGB());
		}
		if (background != null) panel.setBackground(background);
		JPanel outputComponent = panel;
		AbstractReceipt r = getReceipt(table, row);
		// Without a receipt, only the background is updated.
		if (r == null) return outputComponent;
		// Deleted receipts use the deleted variants of the paid and unpaid icons.
		if (r.isDeleted()) {
			labelDeleted.setIcon(JesIcons.iconDeleted);
			if (r.isPaid()) labelPaid.setIcon(JesIcons.iconPaidDeleted);
			else labelPaid.setIcon(JesIcons.iconNotPaidDeleted);
		} else {
			labelDeleted.setIcon(JesIcons.iconEmpty);
			if (r.isPaid()) labelPaid.setIcon(JesIcons.iconPaid);
			else labelPaid.setIcon(JesIcons.iconNotPaid);
		}
		if (r.hasDepreciationStrategy()) labelDepreciation.setIcon(JesIcons.iconDepreciation);
		else labelDepreciation.setIcon(JesIcons.iconEmpty);
		String tooltip = TooltipCenter.getInstance().getStatusTip(r);
		List<Attachment> attachments = r.getAttachments();
		int size = attachments.size();
		if (size > 0) labelAttachment.setIcon(JesIcons.iconAttachment);
		else labelAttachment.setIcon(JesIcons.iconEmpty);
		outputComponent.setToolTipText(tooltip);
		return outputComponent;
	}

}
