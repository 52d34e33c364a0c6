/*
 * Plain holder for an object's name, date, id and a numeric "when" value.
 */
package com.velbetro.buylist;

public class ObjectModel {
private String name, date, id;
/**
 * when is boxed, so getWhen() throws a NullPointerException if it is called before setWhen().
 */
private Long when;

public String getName() {
return name;
}

public void setName(String name) {
this.name = name;
}

public String getDate() {
return date;
}

public void setDate(String date) {
this.date = date;
}

public String getId() {
return id;
}

public void setId(String id) {
this.id = id;
}

public long getWhen() {
	return when;
}

public void setWhen(long when) {
	this.when = when;
}

}
