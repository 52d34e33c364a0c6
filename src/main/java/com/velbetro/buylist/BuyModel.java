package com.velbetro.buylist;

/**
 * One item of a buy list. Price and quantity are kept both as text and as float; the constructor
 * starts them at "" and 0. Name, comment, date and ids stay null until set.
 */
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
     * 0 means not done; the adapter treats every other value as done.
     */
    private int isDone;
    private int pos;
    private int wpos;
    /**
     * Public field, also reachable through isSelected and setSelected.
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
	public void setName(String text) {
		this.name = text;
	}
	public String getListId() {
		return listId;
	}
	public void setListId(String text) {
		this.listId = text;
	}
	public String getId() {
		return mId;
	}
	public void setId(String text) {
		this.mId = text;
	}
	public String getPriceStr() {
		return priceStr;
	}
	public void setPriceStr(String text) {
		this.priceStr = text;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float text) {
		this.price = text;
	}
	public String getQuantityStr() {
		return quantityStr;
	}
	public void setQuantityStr(String text) {
		this.quantityStr = text;
	}
	public String getComm() {
		return comm;
	}
	public void setComm(String text) {
		this.comm = text;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String text) {
		this.date = text;
	}
	public float getQuantity() {
		return quantity;
	}
	public void setQuantity(float text) {
		this.quantity = text;
	}
	public int getisDone() {
		return isDone;
	}
	public void setisDone(int text) {
		this.isDone = text;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int text) {
		this.pos = text;
	}
	public long getAdded() {
		return added;
	}
	public void setAdded(long text) {
		this.added = text;
	}
	public int getwPos() {
		return wpos;
	}
	public void setwPos(int text) {
		this.wpos = text;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean text) {
		this.selected = text;
	}
	
}
