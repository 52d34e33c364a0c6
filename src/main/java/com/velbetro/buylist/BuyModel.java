/*
 * Holds one shopping item: its name, its own id and its list's id, price and quantity both as text
 * and as float, a comment, a date, a done flag, two position fields and a selection flag. The
 * constructor starts price and quantity at 0 with empty text, not done and not selected, and
 * leaves the other fields at Java defaults. The empty strings matter because BoughtArrayAdapter
 * calls length() on both texts for every row.
 */
package com.velbetro.buylist;

public class BuyModel
{
	private String name; 
	private long added;
    private String listId;
    private String mId;
    private String priceStr;
    private float price;
    private String quantityStr;
    private float quantity;
    private String comm;
    private String date;
    /**
     * BoughtArrayAdapter treats 0 as not done and any other value as done.
     */
    private int isDone;
    /**
     * Used by BoughtArrayAdapter as the key for the row's colour.
     */
    private int pos;
    private int wpos;
    /**
     * Public, yet also reachable through isSelected and setSelected.
     */
    public boolean selected;
	public BuyModel()
    {
    	price = 0;
    	priceStr = "";
    	quantity = 0;
    	quantityStr = "";
    	isDone = 0;
    	selected = false;
    }
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getListId() {
		return listId;
	}
	public void setListId(String listId) {
		this.listId = listId;
	}
	public String getId() {
		return mId;
	}
	public void setId(String id) {
		this.mId = id;
	}
	public String getPriceStr() {
		return priceStr;
	}
	public void setPriceStr(String priceStr) {
		this.priceStr = priceStr;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public String getQuantityStr() {
		return quantityStr;
	}
	public void setQuantityStr(String quantityStr) {
		this.quantityStr = quantityStr;
	}
	public String getComm() {
		return comm;
	}
	public void setComm(String comm) {
		this.comm = comm;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public float getQuantity() {
		return quantity;
	}
	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}
	public int getisDone() {
		return isDone;
	}
	public void setisDone(int isDone) {
		this.isDone = isDone;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public long getAdded() {
		return added;
	}
	public void setAdded(long added) {
		this.added = added;
	}
	public int getwPos() {
		return wpos;
	}
	public void setwPos(int wpos) {
		this.wpos = wpos;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
