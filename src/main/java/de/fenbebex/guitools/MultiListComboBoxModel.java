/*
 * Presents several combo box models as one list by concatenating their elements in the order the
 * models were added. A combined index is turned into a sub-model and a local index by subtracting
 * each earlier model's size in turn. The selection is held by the sub-models: the combined
 * selection is the selected item of the first model that has one. Changes in any sub-model are
 * re-fired to this model's listeners with combined indices, so addList registers this model as a
 * listener of each sub-model it adds.
 */
package de.fenbebex.guitools;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Combines several {@link MutableComboBoxModel}s into one model
 * whose elements are the concatenated elements of all added models.
 */
public class MultiListComboBoxModel extends ThinkingComboBoxModel<Object> implements ListModel<Object>, MutableComboBoxModel<Object>, ListDataListener
{
    /**
     * The order of this list is the order of the elements in the combined model.
     */
    private final List<MutableComboBoxModel> models = new ArrayList<>();
   
    public void addList(MutableComboBoxModel m)
    {
        models.add(m);
        // Clearing the selection on add keeps an added model from taking over the combined
        // selection, which goes to the first model with a non-null selection.
        m.setSelectedItem(null);
        m.addListDataListener(this);
    }
    
    private MutableComboBoxModel getModelWithSelectedItem()
    {
        for (MutableComboBoxModel m : models)
        {
            Object obj = m.getSelectedItem();
            if (obj != null)
            {
                return m;
            }
        }
        return null;
    }
    
    @Override
    public Object getSelectedItem()
    {
        MutableComboBoxModel m = getModelWithSelectedItem();
        if (m != null)
        {
            return m.getSelectedItem();
        }
        return null;
    }

    @Override
    public void setSelectedItem(Object obj)
    {
        if (obj == null)
        {
            MutableComboBoxModel m = getModelWithSelectedItem();
            if (m != null)
            {
                m.setSelectedItem(null);
            }
            return;
        }
        // Read before the loop, because the loop changes the sub-models' selections.
        MutableComboBoxModel formerlySelected = getModelWithSelectedItem();
        MutableComboBoxModel newlySelected = null;
        for (MutableComboBoxModel m : models)
        {
            for (int i = 0; i < m.getSize(); i++)
            {
                // Matched by identity, not equals; if the same object is in several models, each
                // of them selects it and the last one becomes newlySelected.
                if (m.getElementAt(i) == obj)
                {
                    m.setSelectedItem(obj);
                    newlySelected = m;
                }
            }
        }
        // An object found in no model leaves every selection unchanged.
        if (newlySelected != null && formerlySelected != newlySelected)
        {
            if (formerlySelected != null)
            {
                formerlySelected.setSelectedItem(null);
            }
        }
    }

    @Override
    public Object getElementAt(int index)
    {
        for (MutableComboBoxModel m : models)
        {
            // Example with model sizes 2 and 3: index 3 is not below 2, so it becomes 1 and
            // element 1 of the second model is returned; an index past the total size gives null.
            if (index < m.getSize())
            {
                return m.getElementAt(index);
            }
            index = index - m.getSize();
        }
        return null;
    }

    @Override
    public int getSize()
    {
        int res = 0;
        for (MutableComboBoxModel m : models)
        {
            res = res + m.getSize();
        }
        return res;
    }

    @Override
    public void addElement(Object obj)
    {
        // Appends to the most recently added model; with no model added, models.get(-1) throws
        // IndexOutOfBoundsException.
        MutableComboBoxModel model = models.get(models.size() - 1);
        model.addElement(obj);
    }

    @Override
    public void insertElementAt(Object obj, int index)
    {
        for (MutableComboBoxModel m : models)
        {
            // An index equal to a model's size goes on to the next model, so with sizes 2 and 3
            // index 2 inserts at the front of the second model; an index at or past the total size
            // inserts nothing.
            if (index >= m.getSize())
            {
                index = index - m.getSize();
                continue;
            }
            m.insertElementAt(obj, index);
            return;
        }
    }

    @Override
    public void removeElement(Object obj)
    {
        for (MutableComboBoxModel m : models)
        {
            // Each model is asked to remove obj, so it leaves every model that holds it.
            m.removeElement(obj);
        }
    }

    @Override
    public void removeElementAt(int index)
    {
        for (MutableComboBoxModel m : models)
        {
            if (index >= m.getSize())
            {
                index = index - m.getSize();
                continue;
            }
            m.removeElementAt(index);
            return;
        }
    }

    /**
     * Sub-model events reach the listeners of the combined model, which AbstractListModel keeps,
     * with combined indices.
     */
    @Override
    public void intervalAdded(ListDataEvent e)
    {
        fireIntervalAdded(this, combinedIndex(e, e.getIndex0()), combinedIndex(e, e.getIndex1()));
    }

    @Override
    public void intervalRemoved(ListDataEvent e)
    {
        fireIntervalRemoved(this, combinedIndex(e, e.getIndex0()), combinedIndex(e, e.getIndex1()));
    }

    @Override
    public void contentsChanged(ListDataEvent e)
    {
        fireContentsChanged(this, combinedIndex(e, e.getIndex0()), combinedIndex(e, e.getIndex1()));
    }
    
    /**
     * Turns an index of the sub-model that sent the event into an index of the combined model; a
     * negative index stays as it is.
     */
    private int combinedIndex(ListDataEvent e, int index)
    {
        if (index < 0)
        {
            return index;
        }
        // Adds the sizes of the models before the sender, read after the change; example with
        // sizes 2 and 3, index 0 from the second model becomes 2.
        for (MutableComboBoxModel m : models)
        {
            if (m == e.getSource())
            {
                break;
            }
            index = index + m.getSize();
        }
        return index;
    }

    @Override
    public boolean isItemFixed(int index)
    {
        if (index < 0 || index >= getSize())
        {
            return false;
        }
        MutableComboBoxModel m;
        for (MutableComboBoxModel mcbm : models)
        {
            m = mcbm;
            if (index < m.getSize())
            {
                // Only sub-models that are ThinkingComboBoxModel can report a fixed item; items of
                // other models count as not fixed.
                if (m instanceof ThinkingComboBoxModel)
                {
                    ThinkingComboBoxModel<?> model = (ThinkingComboBoxModel) m;
                    return model.isItemFixed(index);
                }
                return false;
            }
            index = index - m.getSize();
        }
        return false;
    }

}
