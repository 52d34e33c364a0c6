/*
 * Holds one category: its name, its string id, a system flag and a colour. CatListActivity sets
 * system to 0 for categories the user creates and needs ids that parse as integers.
 */
package com.velbetro.buylist;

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
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getSystem() {
		return system;
	}
	public void setSystem(int system) {
		this.system = system;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
}
