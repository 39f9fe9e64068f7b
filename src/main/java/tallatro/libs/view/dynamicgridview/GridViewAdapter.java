/*
 * Base adapter for a grid whose items can be swapped or moved, giving each item a stable id equal
 * to its position in the constructor's list, looked up by the item's toString. Reordering edits
 * mItems in place and calls notifyDataSetChanged, so an item keeps its id after it moves.
 * Subclasses supply manageDragDrop.
 */
package tallatro.libs.view.dynamicgridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public abstract class GridViewAdapter<T> extends ArrayAdapter<T> {
	protected List<T> mItems;	
	protected List<T> mAllItems;
	
	final int INVALID_ID = -1;
	/**
	 * Keys are toString values, so items with the same string share one entry and the later
	 * position wins. Items passed later through setItems have an id only if their string matches a
	 * key.
	 */
	private HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();	

	public GridViewAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		mItems = objects;
		mAllItems = objects;
		for (int i = 0; i < objects.size(); ++i) {			
		    mIdMap.put(objects.get(i).toString(), i);
		}
	}	

	public int getCount() {
		return mItems.size();
	}

	public T getItem(int position) {
		return mItems.get(position);
	}	

	public long getItemId(int position) {		
		if ((position < 0 || position >= mItems.size())) {
			return INVALID_ID;
		}

		T item = getItem(position);
		
		if (item != null &&  mIdMap != null) {
	   		Integer id = mIdMap.get(item.toString());			   		
	   		if (id != null) {			   			
	   			return id;
	   		}
			return INVALID_ID;
		}
		
		return INVALID_ID;
	}

	public boolean hasStableIds() {
		  return true;
	}
	
	public void setItems(List<T> items) {
		mItems = items;
		mAllItems = items;
	}
	
	public List<T> getItems() {
		return mItems;
	}
	
	public void swapItems(int indexOne, int indexTwo) {
		//first, keep the item at the first index
		T temp = getItem(indexOne);
		
		//now, put the second item in the first index
		mItems.set(indexOne, getItem(indexTwo));
		//now, put the first item in the second index
		mItems.set(indexTwo, temp);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the item at oldPosition, then inserts it at newPosition in the shortened list,
	 * shifting the items between them; for example, [A,B,C,D] moved from 0 to 2 gives [B,C,A,D].
	 */
	public void reshuffle(int oldPosition, int newPosition) {
		T temp = getItem(oldPosition);
        mItems.remove(oldPosition);
        mItems.add(newPosition, temp);
        notifyDataSetChanged();
	}
	
	public abstract View manageDragDrop(View v);
}
