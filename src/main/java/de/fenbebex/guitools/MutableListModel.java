package de.fenbebex.guitools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A ListModel backed by a List which allows inserting and removing elements.
 *
 * @param <E> the type of the list elements
 */
public class MutableListModel<E> extends  AbstractListModel<E> 
{

    /**
     * Backing list, shared with the caller when passed in. Changes made to it directly bypass the
     * data events.
     */
    private final List<E> dataVector;
    
    public MutableListModel()
    {
        dataVector = new ArrayList<>();       
    }
    
    public MutableListModel(List<E> data)
    {
        dataVector = data;        
    }
    
    @Override
    public E getElementAt(int index)
    {
        return dataVector.get(index);
    }

    @Override
    public int getSize()
    {
        return dataVector.size();
    }
    
    /**
     * removes an element from this ListModel
     */
    public void removeElementAt (int index) {
            dataVector.remove(index);
            fireIntervalRemoved(this, index, index);
    }

    /**
     * inserts an element to this ListModel
     */
    public void insertElementAt (E o, int index) {
            dataVector.add(index, o);
            fireIntervalAdded(this, index, index);
    }

    /**
     * inserts an element at the end of this ListModel
     */
    public void addElement (E o) {
            dataVector.add (o);
            // The event covers only the new last row, index size - 1 after the add.
            fireIntervalAdded(this, dataVector.size() - 1, dataVector.size() - 1);
    }
    
    /**
     * allows to read the inner content (but not manipulate) of this ListModel
     * @return an unmodifiable view of the inner list
     */
    public List<E> getList() { return Collections.unmodifiableList(dataVector);}
    

}
