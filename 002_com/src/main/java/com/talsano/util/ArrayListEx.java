/*
 * An ArrayList subclass whose list constructors copy the source elements one at a time, and whose
 * clone builds a fresh ArrayListEx holding the same element references.
 */
package com.talsano.util;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class ArrayListEx<E> extends ArrayList<E>
{
    public ArrayListEx()
    {
        super();
    }
    
    public ArrayListEx(int size)
    {
        super(size);
    }
    
    @SuppressWarnings("unchecked")
    public ArrayListEx(List<E> list)
    {
        super();
        
        for (Object o : list) {
            add((E)o);
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayListEx(List<E> list, int size)
    {
        // size only sets the initial capacity; every element of list is still copied, in order,
        // whatever size says.
        super(size);
        
        for (Object o : list) {
            add((E)o);
        }
    }
    
    @SuppressWarnings("unchecked")
    public ArrayListEx<E> clone()
    {
        // The copy is shallow, so both lists share their elements.
        ArrayListEx<E> newOne = new ArrayListEx<E>();
        
        for (Object o : this) {
            newOne.add((E)o);
        }
        
        return newOne;
    }
}
