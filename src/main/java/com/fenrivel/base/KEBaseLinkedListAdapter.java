/*
 * Holds adapter items in a LinkedList behind add and remove helpers that ignore null items and
 * out-of-range indexes, and leaves row views to subclasses.
 */
package com.fenrivel.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;

public class KEBaseLinkedListAdapter extends BaseAdapter{
    /**
     * Backing store for every method; getList returns this same list, so changes made through it
     * change the adapter's rows.
     */
    LinkedList<Object> linkedList = new LinkedList<Object>();
    
    public KEBaseLinkedListAdapter(){
        
    }
    
    public KEBaseLinkedListAdapter(LinkedList<Object> objs){
        this.setList(objs);
    }
    
    /**
     * Index may equal the size, which appends; a null object or an index outside 0..size is
     * ignored without error.
     */
    public void addObject(int Index, Object obj)
    {
        if(Index >=0 && Index <= linkedList.size() && obj != null)
            linkedList.add(Index, obj);
    }
    
    public void addList(int Index, LinkedList<Object> list)
    {
        if(Index >=0 && Index <= linkedList.size() && list != null && list.size() > 0)
            linkedList.addAll(Index, list);
    }
    
    public void addObject(Object obj)
    {
        if(obj != null)
            linkedList.add(obj);
    }
    
    /**
     * Clears before copying, so the adapter ends with exactly objList's items.
     */
    public void  setList(LinkedList<Object> objList){
        linkedList.clear();
        linkedList.addAll(objList);
    }
    
    public void addList(LinkedList<Object> objList)
    {
        if(objList != null && objList.size() > 0)
            linkedList.addAll(objList);           
    }
    
    public void addFirst(Object obj)
    {
        if(obj != null)
            linkedList.addFirst(obj);
    }
    
    /**
     * Pushes each element to the front in turn, so a, b, c ends up as c, b, a ahead of the
     * existing items.
     */
    public void addFirst(LinkedList<Object> objList)
    {
        if(objList != null && objList.size() > 0)
        {
            for(int i = 0; i < objList.size(); i++)
                this.addFirst(objList.get(i));
        }       
        
    }
    
    public void addLast(Object obj)
    {
        if(obj != null)
            linkedList.addLast(obj);
    }
    
    public void addLast(LinkedList<Object> objList)
    {
        if(objList != null && objList.size() > 0)
        {
            for(int i = 0; i < objList.size(); i++)
                this.addLast(objList.get(i));
        }       
        
    }
    
    /**
     * An index outside 0..size-1 is ignored rather than throwing.
     */
    public void removeObject(int index){
        if(index >= 0 && index < linkedList.size())
            linkedList.remove(index);
    }
    
    public void removeAll(){
        linkedList.clear();
    }
    
    public LinkedList<Object> getList(){
        return linkedList;
    }

    @Override
    public int getCount() {
        return linkedList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than an exception, so callers that cast must
        // handle null.
        if(position >= 0 && position < linkedList.size())
            return linkedList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }    
}
