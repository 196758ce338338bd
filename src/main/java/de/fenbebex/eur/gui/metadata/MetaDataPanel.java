/*
 * Dialog panel that exposes the amount, receipt id and description it read; MetaDataDialog treats
 * null as not found.
 */
package de.fenbebex.eur.gui.metadata;

import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.math.BigDecimal;

public interface MetaDataPanel extends StandardDialogPanel {

    BigDecimal getAmount();

    String getReceiptId();

    String getDescription();

}
