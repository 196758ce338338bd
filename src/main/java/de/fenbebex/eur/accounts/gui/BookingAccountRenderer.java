package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.components.JPanelForRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * My ListRenderer for rendering {@link BookingAccount} elements of a JList.<br>
 * Fixed three-column width<br>
 * - left column for icons (width depends on size) <br>
 * - 2nd column = account number <br>
 * - 3rd column = name <br>
 * <br>
 * Base class: {@link JPanelForRenderer}<br>
 * 
 * @see AccountRendererFactory
 * @see TaxAccountRenderer
 * @see AccountNumberRenderer
 * @see AccountListModel
 */
public class BookingAccountRenderer extends JPanelForRenderer implements ListCellRenderer<BookingAccount> {

    // keep static, the icons are the same for all instances
    private static Icon iconEmpty = JesIcons.getIcon("empty.png", IconProvider.Size.MENUSIZE);
    private static Icon iconMoneyIn = JesIcons.getIcon("money_in.png", IconProvider.Size.MENUSIZE);
    private static Icon iconMoneyOut = JesIcons.getIcon("money_out.png", IconProvider.Size.MENUSIZE);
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
    public BookingAccountRenderer(Component owner) {
        // The owner's enabled state, not the list's, decides the greyed-out colours below.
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
        // add all
        leftPanel.add(Box.createHorizontalStrut(16), BorderLayout.WEST); // enough for 16*16px icons
        leftPanel.add(labelPlusMinus, BorderLayout.CENTER);
        leftPanel.add(labelNumber, BorderLayout.EAST);
        add(leftPanel, BorderLayout.WEST);
        add(labelName, BorderLayout.CENTER);
        setOpaque(true); 
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends BookingAccount> list, BookingAccount account, 
                                                  int index, 
                                                  boolean isSelected, 
                                                  boolean cellHasFocus) {

        // Cleared first because this one component is reused for every row.
        labelPlusMinus.setIcon(null);
        
        if (account == null) {
            // unknown account number
            labelPlusMinus.setIcon(iconEmpty);
            // A null element has no number; the text is cleared explicitly so a previous row's
            // number is not shown.
            labelNumber.setText("");
            labelName.setText(TextPool.getString("labelAccountUnknown"));
            
        } else {
            if (account.isIncomingAccount()) {
                labelPlusMinus.setIcon(iconMoneyIn);
            }
            // Checked after incoming, so an account that is both shows the outgoing icon.
            if (account.isOutgoingAccount()) {
                labelPlusMinus.setIcon(iconMoneyOut);
            }
            // Numbers of zero or below are shown with an empty labelNumber.
            if (account.getAccountNumber() > 0) {
                labelNumber.setText(Integer.toString(account.getAccountNumber()));
            } else {
                labelNumber.setText("");
            }
            labelName.setText(account.getAccountName());
        }
        
        // The greyed colour applies while the owner is disabled; selected rows of a disabled owner
        // use the list foreground instead.
        Color forground = owner.isEnabled() ? new Color(list.getForeground().getRGB()) : Color.LIGHT_GRAY;
        Color background = new Color(list.getBackground().getRGB());

        // Check for drop location. 
        JList.DropLocation dropLocation = list.getDropLocation();
        // A drop directly onto this row overrides selection colours; insert drops between rows do
        // not.
        if (dropLocation != null
                && !dropLocation.isInsert()
                && dropLocation.getIndex() == index) {
            background = Color.BLUE;
            forground = Color.WHITE;
            // Check if selected. DropLocation check overrides selection color.
        } else if (isSelected) {
            background = new Color(list.getSelectionBackground().getRGB());
            forground = owner.isEnabled() ? new Color(list.getSelectionForeground().getRGB()) : new Color(list.getForeground().getRGB());
        }
        
        labelPlusMinus.setBackground(background);
        labelPlusMinus.setForeground(forground);
        labelNumber.setBackground(background);
        labelNumber.setForeground(forground);
        labelName.setBackground(background);
        labelName.setForeground(forground);
        setBackground(background);
        setForeground(forground);
        leftPanel.setBackground(background);
        leftPanel.setForeground(forground);
        return this;
    }
}
