package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;

import java.awt.Component;

import javax.swing.ListCellRenderer;

/**
 * Since AccountRenderer returns different renderers, depending on the underlying list, we need a factory.
 */
public class AccountRendererFactory {
    
    /**
     * constructor - no one shall instantiate this
     */
    private AccountRendererFactory() {} 
    
    /**
     * 
     * <p>Returns the proper renderer for the given list. If the list is null or no renderer
     * is known for the element type, return null.</p>
     * 
     * @param <T> Either BookingAccount or TaxAccount
     * @param list the list to find a compatible renderer for 
     * @param owner this object's GUI component
     * @return the proper renderer or null, if no proper renderer is known
     */
    public static <T extends Account> ListCellRenderer<T> getRendererFor(final AccountList<T> list, Component owner) {
        // the incoming list determines my renderer for rendering JList<...> element as string
        if (list == null || list.size() == 0) {
            return null;
            
        } else {
            // Assumes all elements share the type of element 0; a mixed list gets the renderer for
            // the first one only.
            Account account = list.get(0);
            if (account instanceof BookingAccount) {  
                // The double cast through the raw type is needed because BookingAccountRenderer is
                // a ListCellRenderer<BookingAccount>, not a ListCellRenderer<T>.
                return (ListCellRenderer<T>)(ListCellRenderer)new BookingAccountRenderer(owner);
            } else
            if (account instanceof TaxAccount) {
                return (ListCellRenderer<T>)(ListCellRenderer)new TaxAccountRenderer(owner);
            } else {
                return null;
            }
        }
    }
}
