/*
 * Exposes an XMLPlugin to a Swing JTree as a hierarchy. The plugin is the root and its snippets
 * form the next level. Each snippet's calculation elements sit below it, and an
 * XMLPluginCalculationElement lists its selected booking account numbers followed by its selected
 * tax account numbers. Account numbers are turned into Account objects through the two account
 * lists passed in, with the bare Integer as fallback. The add and delete methods edit the plugin's
 * lists directly and then tell every registered listener that the structure under the affected
 * path changed, so the tree re-reads that subtree through getChild and getChildCount.
 */
package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.plugins.AbstractXMLPluginCalculationElement;
import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.calculation.plugins.XMLPluginCalculationElement;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class XMLPluginSnippetTreeModel implements TreeModel {
	/**
	 * Registered views; each fire method notifies every one of them with treeStructureChanged.
	 */
	private final ArrayList<TreeModelListener> listener = new ArrayList<TreeModelListener>();
	private final XMLPlugin plugin;
	/**
	 * Used in getChild to show selected booking account numbers as Account objects; a number not
	 * in this list appears as a bare Integer child.
	 */
	private final AccountList<BookingAccount> bookingAccountList;
	/**
	 * Lookup for selected tax account numbers in getChild.
	 */
	private final AccountList<TaxAccount> taxAccountList;
	
	public XMLPluginSnippetTreeModel(XMLPlugin plugin,  AccountList<BookingAccount> bookingAccountList, 
			AccountList<TaxAccount> taxAccountList) {
		this.plugin = plugin;
		this.bookingAccountList = bookingAccountList;
		this.taxAccountList = taxAccountList;
	}
	
	public void addSnippet(XMLPluginSnippet snippet) {
		List<XMLPluginSnippet> snippets = this.plugin.getSnippetsList();
		// Appends by passing the current size as the insertion index.
		this.addSnippet(snippet, snippets.size());
	}
	
	public void addSnippet(XMLPluginSnippet snippet, int index) {
		List<XMLPluginSnippet> snippets = this.plugin.getSnippetsList();
		// Any index outside 0..size, including -1, means append; e.g. with 3 snippets an index of
		// 7 inserts at position 3.
		if (index < 0 || index > snippets.size()) {
			index = snippets.size();
		}
		snippets.add(index, snippet);
		// Signals a structure change from the root rather than a precise insertion, so listeners
		// reload the whole snippet level.
		this.fireElementInserted(new TreePath(getRoot()));
	}
	
	public void addElement(XMLPluginSnippet snippet, AbstractXMLPluginCalculationElement element) {
		List<AbstractXMLPluginCalculationElement> elements = snippet.getXMLPluginCalculationElementList();
		this.addElement(snippet, element, elements.size());
	}
	
	public void addElement(XMLPluginSnippet snippet, AbstractXMLPluginCalculationElement element, int index) {
		List<AbstractXMLPluginCalculationElement> elements = snippet.getXMLPluginCalculationElementList();
		// Same clamping as for snippets: an out-of-range index appends to the snippet's element
		// list.
		if (index < 0 || index > elements.size()) {
			index = elements.size();
		}
		elements.add(index, element);
		// The event path is root then snippet, the parent whose child list grew.
		this.fireElementInserted(new TreePath(getRoot()).pathByAddingChild(snippet));
	}
	
	public void deleteElement(TreePath path) {
		Object objectToBeDeleted = path.getLastPathComponent();
		// A snippet is removed from the plugin's list by equality; an element instead needs its
		// owning snippet, taken from the previous path component, so the path must end root,
		// snippet, element.
		if (objectToBeDeleted instanceof XMLPluginSnippet) {
			this.plugin.getSnippetsList().remove(objectToBeDeleted);
		}
		if (objectToBeDeleted instanceof AbstractXMLPluginCalculationElement) {
			XMLPluginSnippet snippet = (XMLPluginSnippet)path.getParentPath().getLastPathComponent();
			snippet.getXMLPluginCalculationElementList().remove(objectToBeDeleted);
		}
		// The listeners are told about the parent path, since the deleted node is no longer in any
		// list.
		this.fireElementDeleted(path);
	}

	@Override
	public Object getChild(Object parent, int index) {
		// Children come straight from the model lists, so the index must lie within the count the
		// tree got from getChildCount.
		if (parent instanceof XMLPlugin) {
			XMLPlugin plugin = (XMLPlugin) parent;
			return plugin.getSnippetsList().get(index);
		} else if (parent instanceof XMLPluginSnippet) {
			XMLPluginSnippet pluginSnippet = (XMLPluginSnippet)parent;
			return pluginSnippet.getXMLPluginCalculationElementList().get(index);
		} else if (parent instanceof XMLPluginCalculationElement) {
			XMLPluginCalculationElement calculationElement = (XMLPluginCalculationElement) parent;
			List<Integer> bookingAccounts = calculationElement.getSelectedBookingAccounts();
			List<Integer> taxAccounts = calculationElement.getSelectedTaxAccounts();
			Account account = null;
			
			// Element children are ordered booking accounts first, then tax accounts; e.g. booking
			// [10, 11] and tax [20] give index 2, which maps to tax position 0. With catch-all
			// booking the count is 0, so every index maps into the tax list.
			int numBookingAccounts = getNumBookingAccounts(calculationElement);
			if (index < numBookingAccounts) {
				// A booking number unknown to the booking list leaves account null, which selects
				// the Integer fallback below.
				if (bookingAccountList.hasAccountNumber(bookingAccounts.get(index))) {
					account = bookingAccountList.getByAccountNumber(bookingAccounts.get(index));
				}
			} else {
				account = taxAccountList.getByAccountNumber(taxAccounts.get(index - numBookingAccounts));
			}
			
			if (account != null) {
				return account;
			}
			// no account found in booking/tax account list
			if (index < numBookingAccounts) {
				return bookingAccounts.get(index);
			} else {
				return taxAccounts.get(index - numBookingAccounts);
			}
		}
		// Any other node type has no children here.
		return null;
	}
	
	

	@Override
	public int getChildCount(Object parent) {
		if (parent instanceof XMLPlugin) {
			XMLPlugin plugin = (XMLPlugin) parent;
			return plugin.getSnippetsList().size();
		} else if (parent instanceof XMLPluginSnippet) {
			XMLPluginSnippet pluginSnippet = (XMLPluginSnippet)parent;
			return pluginSnippet.getXMLPluginCalculationElementList().size();
		} else if (parent instanceof XMLPluginCalculationElement) {
			XMLPluginCalculationElement calculationElement = (XMLPluginCalculationElement) parent;
			// Each catch-all flag sets its count to 0, so the stored selections of that kind are
			// not shown.
			return getNumBookingAccounts(calculationElement)
					+ getNumTaxAccounts(calculationElement);
		}
		// Returned for any other node type, e.g. account leaves.
		return -1;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof XMLPlugin) {
			XMLPlugin plugin = (XMLPlugin) parent;
			return plugin.getSnippetsList().indexOf(child);
		} else if (parent instanceof XMLPluginSnippet) {
			XMLPluginSnippet pluginSnippet = (XMLPluginSnippet)parent;
			return pluginSnippet.getXMLPluginCalculationElementList().indexOf(child);
		} else if (parent instanceof XMLPluginCalculationElement) {
			XMLPluginCalculationElement calculationElement = (XMLPluginCalculationElement) parent;
			List<Integer> bookingAccounts = calculationElement.getSelectedBookingAccounts();
			
			// An Integer child is looked up only among the booking account numbers.
			if (child instanceof Integer) {
				return bookingAccounts.indexOf(child);
			} 
			
			List<Integer> taxAccounts = calculationElement.getSelectedTaxAccounts();
			// Account children are found by their account number; a tax account's position is
			// offset by the booking count, matching the order used in getChild.
			if (child instanceof BookingAccount) {
				Account account = (Account)child;
				return bookingAccounts.indexOf(account.getAccountNumber());
			} else if (child instanceof TaxAccount) {
				Account account = (Account)child;
				return getNumBookingAccounts(calculationElement)
						+ taxAccounts.indexOf(account.getAccountNumber());
			}
		}
		// Returned for parents of any other type and for children of an unhandled type.
		return 0;
	}

	@Override
	public Object getRoot() {
		return this.plugin;
	}

	@Override
	public boolean isLeaf(Object node) {
		// An element flagged catch-all booking is reported as a leaf; other elements, snippets and
		// the plugin are branches, while Account and Integer nodes are leaves.
		if (node instanceof XMLPluginCalculationElement) {
			XMLPluginCalculationElement element = (XMLPluginCalculationElement)node;
			if (element.isCatchAllBooking()) {
				return true;
			}
		}
		return node instanceof Account || node instanceof Integer;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		this.listener.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		this.listener.remove(l);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}
	
	
	/**
	 * Every fire method sends treeStructureChanged rather than insert or remove events, so
	 * listeners rebuild the subtree below the event path instead of applying a per-node change.
	 */
	public void fireElementInserted(TreePath path) {
		TreeModelEvent event = new TreeModelEvent(this, path);
		for (TreeModelListener l : listener) {
			l.treeStructureChanged(event);
		}
	}

	/**
	 * Here the event path is the node whose subtree is reloaded.
	 */
	public void fireElementChanged(TreePath path) {
		TreeModelEvent event = new TreeModelEvent(this, path);
		for (TreeModelListener l : listener) {
			l.treeStructureChanged(event);
		}
	}
	
	public void fireElementDeleted(TreePath path) {
		// Uses the parent path because the last component has already been removed from its list.
		TreeModelEvent event = new TreeModelEvent(this, path.getParentPath());
		for (TreeModelListener l : listener) {
			l.treeStructureChanged(event);
		}
	}
	
	/**
	 * Returns 0 for catch-all booking elements, which hides their booking children and makes child
	 * index 0 the first tax account.
	 */
	private int getNumBookingAccounts(XMLPluginCalculationElement calculationElement) {
		if (!calculationElement.isCatchAllBooking()) {
			List<Integer> bookingAccounts = calculationElement.getSelectedBookingAccounts();
			return bookingAccounts.size();
		}
		return 0;
	}
	
	/**
	 * Returns 0 for catch-all tax elements, hiding their tax children.
	 */
	private int getNumTaxAccounts(XMLPluginCalculationElement calculationElement) {
		if (!calculationElement.isCatchAllTax()) {
			List<Integer> taxAccounts = calculationElement.getSelectedTaxAccounts();
			return taxAccounts.size();
		}
		return 0;
	}
}
