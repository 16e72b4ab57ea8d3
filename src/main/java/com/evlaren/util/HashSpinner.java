package com.evlaren.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Spinner that shows a map's values while callers read and set the selection by key.
 * setHashtable copies the keys and values into two parallel lists, so index i in each list refers
 * to the same entry, and the value list backs the adapter. It must run before any getter or
 * setter, which otherwise fail on null lists.
 */
public class HashSpinner extends Spinner {
	LinkedHashMap<String,String> hashMap;
	List<String> listKey;
	List<String> listValue;
	Context context;
	public HashSpinner(Context context) {
		super(context);
	}
	public HashSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HashSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setHashtable(Context context, LinkedHashMap<String, String> hashMap)
	{
		this.context    = context;
		this.hashMap    = hashMap;
		listKey         = new ArrayList<String>();
		listValue       = new ArrayList<String>();
		
		// LinkedHashMap iterates in insertion order, so entries appear in the order they were put.
		Iterator<Map.Entry<String, String>> e = hashMap.entrySet().iterator();
		while( e.hasNext() ){   // hasNext()는 읽어올 요소가 있으면 true, 없으면 false 
			Map.Entry<String, String> entry = e.next();
			listKey.add(entry.getKey());
			listValue.add(entry.getValue());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,listValue);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.setAdapter(adapter);
	}
	
	public String getSelectedKey()
	{
		// With nothing selected, getSelectedItemPosition returns -1, and get throws.
		return listKey.get(getSelectedItemPosition());
	}
	
	public String getSelectedValue()
	{
		return hashMap.get(listKey.get(getSelectedItemPosition()));
	}

	public void setSelectedKey(String Key)
	{
		// An unknown key gives indexOf -1. In setSelectedValue, a repeated value selects its first
		// occurrence.
		setSelection(listKey.indexOf(Key));
	}

	public void setSelectedValue(String value)
	{
		setSelection(listValue.indexOf(value));
	}
}
