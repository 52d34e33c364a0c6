package com.velbetro.buylist;

/**
 * Category entry. The id is a numeric string, and new ids are taken from the last one plus 1.
 */
public class CatModel {
	private String name; 
    private String id;
    private int system;
    private int color;
	public CatModel()
    {
		
    }
	public String getName() {
		return name;
	}
	public void setName(String text) {
		this.name = text;
	}
	public String getId() {
		return id;
	}
	public void setId(String text) {
		this.id = text;
	}
	public int getSystem() {
		return system;
	}
	public void setSystem(int text) {
		this.system = text;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int text) {
		this.color = text;
	}
}
