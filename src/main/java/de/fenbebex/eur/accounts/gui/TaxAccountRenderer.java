/*
 * Renders TaxAccount elements of a JList by reusing one panel for every cell. The constructor lays
 * out the flag, direction icon, number, name and tax rate once. Each call to
 * getListCellRendererComponent refills all labels from the given account, picks colors from the
 * list and the owner component, and returns the same panel. Because that panel keeps its labels
 * between calls, every path through the method must set each label it shows. The icons are static
 * and shared by all instances.
 */
package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.components.JPanelForRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * My ListRenderer for rendering TaxAccount elements of a JList
 */
public class TaxAccountRenderer extends JPanelForRenderer implements ListCellRenderer<TaxAccount> {
    
    /**
     * Loaded once when the class loads and shared by every renderer instance.
     */
    private static Icon iconMoneyIn = JesIcons.getIcon("money_in.png", IconProvider.Size.MENUSIZE);
    private static Icon iconMoneyOut = JesIcons.getIcon("money_out.png", IconProvider.Size.MENUSIZE);
    private static Icon iconFlagEU = JesIcons.getFlag("eu");
    private static Icon iconFlagEmpty = JesIcons.ICON_FLAG_EMPTY;
    /**
     * the left most label, displaying a plus, minus or nothing
     */
    private final JLabel labelPlusMinus = new JLabel();
    /**
     * the account number
     */
    private final JLabel labelNumber = new JLabel();
    /**
     * the account name
     */
    private final JLabel labelName = new JLabel();
    /**
     * the tax rate
     */
    private final JLabel labelPercent = new JLabel();
    /**
     * the EU flag label
     */
    private final JLabel labelEU = new JLabel();
    /**
     * the panel that displays the two left columns 
     */
    private final JPanel leftPanel = new JPanel(new BorderLayout(10, 0));
    /**
     * store owner component's GUI so I can track on setEnabled()
     */
    private final Component owner;
    
    /**
     * Constructor
     * 
     * @param owner the owner component
     */
    public TaxAccountRenderer(Component owner) {
        // Kept so each render call can check the owner's enabled state, which decides whether text
        // is greyed.
        this.owner = owner;
        // left to right
        setLayout(new BorderLayout(10, 0));
        // left: in-out
        labelPlusMinus.setAlignmentX(LEFT_ALIGNMENT);
        labelPlusMinus.setOpaque(false);
        // middle: number
        labelNumber.setAlignmentX(LEFT_ALIGNMENT);
        labelNumber.setOpaque(false);
        // middle: name
        labelName.setAlignmentX(LEFT_ALIGNMENT);
        labelName.setOpaque(false);
        // right: tax percent
        labelPercent.setAlignmentX(RIGHT_ALIGNMENT);
        labelPercent.setOpaque(false);
        // add all
        leftPanel.add(labelPlusMinus, BorderLayout.CENTER);
        leftPanel.add(labelEU, BorderLayout.WEST);
        leftPanel.add(labelNumber, BorderLayout.EAST);
        add(leftPanel, BorderLayout.WEST);
        add(labelName, BorderLayout.CENTER);
        add(labelPercent, BorderLayout.EAST);
        setOpaque(true); 
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends TaxAccount> list, TaxAccount account, 
                                                  int index, 
                                                  boolean isSelected, 
                                                  boolean cellHasFocus) {
        // Cleared first because the label still holds the previous cell's icon; an account that is
        // neither incoming nor outgoing would otherwise inherit it.
        labelPlusMinus.setIcon(null);
        
        // A null account or a number of zero or below renders as a blank row, e.g. account number
        // 0 shows no number, name or rate.
        if (account == null || account.getAccountNumber() <= 0) {
            labelPlusMinus.setIcon(iconFlagEmpty);
            labelEU.setIcon(iconFlagEmpty);
            labelNumber.setText("");
            // A single space rather than empty text keeps the label's text line height, so the
            // blank row is not shorter.
            labelName.setText(" ");
            labelPercent.setText("");
            
        } else {
            if (account.isIncomingTax()) {
                labelPlusMinus.setIcon(iconMoneyIn);
            }
            // Checked after incoming, so an account reporting both directions shows the outgoing
            // icon.
            if (account.isOutgoingTax()) {
                labelPlusMinus.setIcon(iconMoneyOut);
            }
            // Accounts allowing double taxes get the EU flag; all others get the empty flag so the
            // previous cell's flag is replaced.
            if (account.isDoubleTaxAllowed()) {
                labelEU.setIcon(iconFlagEU);
            } else {
                labelEU.setIcon(iconFlagEmpty);
            }
            labelNumber.setText(Integer.toString(account.getAccountNumber()));
            labelName.setText(account.getAccountName());
            labelPercent.setText(account.getPercent().toString() + "%");
        }
        
        // new Color(int) takes only the RGB bits, giving an opaque plain Color with the list's
        // color values.
        Color forground = owner.isEnabled() ? new Color(list.getForeground().getRGB()) : Color.LIGHT_GRAY;
        Color background = new Color(list.getBackground().getRGB());

        // Check for drop location. 
        JList.DropLocation dropLocation = list.getDropLocation();
        // Only an on-item drop (not an insert between rows) at this index is highlighted, and it
        // takes precedence over selection.
        if (dropLocation != null
                && !dropLocation.isInsert()
                && dropLocation.getIndex() == index) {
            background = Color.BLUE;
            forground = Color.WHITE;
            // Check if selected. DropLocation check overrides selection color.
        } else if (isSelected) {
            background = new Color(list.getSelectionBackground().getRGB());
            // With the owner disabled, a selected row uses the list's normal foreground instead of
            // light gray.
            forground = owner.isEnabled() ? new Color(list.getSelectionForeground().getRGB()) : new Color(list.getForeground().getRGB());
        }
        
        labelPlusMinus.setBackground(background);
        labelPlusMinus.setForeground(forground);
        labelNumber.setBackground(background);
        labelNumber.setForeground(forground);
        labelName.setBackground(background);
        labelName.setForeground(forground);
        labelPercent.setBackground(background);
        labelPercent.setForeground(forground);
        setBackground(background);
        setForeground(forground);
        leftPanel.setBackground(background);
        leftPanel.setForeground(forground);
        // The same instance is returned for every cell, so its state is only valid until the next
        // call.
        return this;
    }
}
