/*
 * Holds one filter option: a numeric id, a tag used for selection matching, a display name, an
 * icon resource or icon URLs, and checked, enabled and clickable flags. The constructors fill
 * different subsets and leave the rest at field defaults. FilterAdapter reads the tag, name, id
 * and enabled flag, and cloneArray copies a whole list item by item.
 */
package com.syleria.phone.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterItem implements Serializable,Cloneable{

	private static final long serialVersionUID = 4508972661462139120L;

	/**
	 * Returns a new list of copies, so changing a copy's fields leaves the source items untouched.
	 * A null src yields an empty list, and an item whose clone throws is left out.
	 */
	public static List<FilterItem> cloneArray(List<FilterItem> src){
		List<FilterItem> result = new ArrayList<FilterItem>();
		if(src!=null){
			for(FilterItem item:src){
				try {
					result.add(item.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	@Override
	public FilterItem clone() throws CloneNotSupportedException { 
		return ( FilterItem ) super . clone () ; 
	}
	
	public FilterItem(){}
	
	public FilterItem(String name,boolean isCheck){
		this.name = name;
		this.isCheck = isCheck;
	}
	
	/**
	 * Stays 0 unless set by a constructor that takes an id or by setId; FilterAdapter returns it
	 * as the row id.
	 */
	int id ;
	
	public FilterItem(int id,int iconId,String name,boolean isCheck){
		this.id = id;
		this.iconResId = iconId;
		this.name = name;
		this.isCheck = isCheck;
	}
	
	public FilterItem(int id,String tag,int iconId,String name,boolean isCheck){
		this.id = id;
		this.tag = tag;
		this.iconResId = iconId;
		this.name = name;
		this.isCheck = isCheck;
	}
	
	/**
	 * The name doubles as the tag, so FilterAdapter's tag match selects this item by its name.
	 */
	public FilterItem(String name){
		this.name = name;
		this.tag = name;
	}
	
	public FilterItem(String tag,String name,boolean isCheck){
		this.tag = tag;
		this.name = name;
		this.isCheck = isCheck;
	}
	public FilterItem(String tag,int iconResId,String name,boolean isCheck){
		this.tag = tag;
		this.iconResId =iconResId;
		this.name = name;
		this.isCheck = isCheck;
	}
	int iconResId = 0;
	String name = "";
	String tag = "";
	boolean isCheck;
	
	/**
	 * Read by FilterAdapter.isEnabled to decide whether the row is enabled.
	 */
	boolean isEnable = true;
	
	boolean isDisableButClickable = false;
	
	String iconRightUrl = "";
	/**
	 * Width and height are kept as strings, exactly as given to their setters.
	 */
	String iconRightWidth = "";
	String iconRightHeight = "";
	String iconLeftUrl = "";
	
	public int getIconResId() {
		return iconResId;
	}

	public String getIconRightHeight() {
		return iconRightHeight;
	}

	public String getIconRightUrl() {
		return iconRightUrl;
	}

	public String getIconRightWidth() {
		return iconRightWidth;
	}

	/**
	 * Returns the left icon URL, the value stored by setIconUrl.
	 */
	public String getIconUrl() {
		return iconLeftUrl;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public boolean isDisableButClickable() {
		return isDisableButClickable;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setDisableButClickable(boolean isDisableButClickable) {
		this.isDisableButClickable = isDisableButClickable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public void setIconRightHeight(String iconRightHeight) {
		this.iconRightHeight = iconRightHeight;
	}

	public void setIconRightUrl(String iconRightUrl) {
		this.iconRightUrl = iconRightUrl;
	}

	public void setIconRightWidth(String iconRightWidth) {
		this.iconRightWidth = iconRightWidth;
	}

	public void setIconUrl(String iconLeftUrl) {
		this.iconLeftUrl = iconLeftUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
}
