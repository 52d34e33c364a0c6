/*
 * Stores shopping lists (BuyList), their items (Buy), reminders (Remind) and item categories
 * (Categories) in one SQLite database, and offers write, update, delete and read methods over
 * them. getHelper lazily creates a shared instance, and the constructor puts the context in a
 * static field that the nested OpenHelper reads when it seeds the default categories. Writes use
 * execSQL with bound arguments, mostly turned into text by String.valueOf. Reads pull cursor
 * columns by position, so they depend on the column order in the CREATE statements. An upgrade
 * reruns creation, which keeps the list, item and reminder tables but rebuilds Categories.
 */
package com.velbetro.buylist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DataBaseHelper {
    
    /**
     * Created on the first getHelper call; later calls return this same object and ignore the
     * context they pass.
     */
    private static DataBaseHelper instance;
    private static final String DATABASE_NAME = "buyddapp.db";
    /**
     * When this exceeds the version stored in an existing file, SQLiteOpenHelper calls onUpgrade,
     * which reruns onCreate.
     */
    private static final int DATABASE_VERSION = 8;
      
    private final SQLiteDatabase db;
	/**
	 * Static so that OpenHelper.onCreate can load localized default category names; each
	 * constructor call overwrites it.
	 */
	private static Context context;
	
	public DataBaseHelper(Context ctx) {
		// Must be set before the database is opened, because opening may run onCreate, which reads
		// this field.
		this.context = ctx;
		
		OpenHelper openHelper = new OpenHelper(this.context);
		// getWritableDatabase runs onCreate for a new file or onUpgrade for an older version
		// before it returns.
		this.db = openHelper.getWritableDatabase();

	}
	
	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two helpers.
	 */
	public static synchronized DataBaseHelper getHelper(Context context) {
        if (instance == null)
            instance = new DataBaseHelper(context);
        return instance;
    }
	
	public void addBuy(BuyModel m){
		 // Buy declares no key, so REPLACE never conflicts and each call adds a row.
		 // String.valueOf turns a null field into the text "null". The values follow the column
		 // order that getShops reads back.
		 db.execSQL("REPLACE INTO Buy(`listId`, `id`, `name`, `price`, `priceStr`,`quantity`,`quantityStr`,`pos`,`wpos`,`isDone`,`comm`,`added`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);",
				 new Object[]{String.valueOf(m.getListId()), String.valueOf(m.getId()), String.valueOf(m.getName()), String.valueOf(m.getPrice()), String.valueOf(m.getPriceStr()), String.valueOf(m.getQuantity()), String.valueOf(m.getQuantityStr()), String.valueOf(m.getPos()), String.valueOf(m.getwPos()), String.valueOf(m.getisDone()), String.valueOf(m.getComm()), String.valueOf(m.getAdded())});  
	}
	
	public void addBuyList(BuyModel m){
		 // BuyList also has no key, so repeated calls with one listId add duplicate list rows.
		 db.execSQL("REPLACE INTO BuyList(`listId`, `name`,`date`) VALUES (?,?,?);",
				 new Object[]{String.valueOf(m.getListId()), String.valueOf(m.getName()), String.valueOf(m.getDate())});  
	}
	
	public void removeBuy(String id, String name){
		// Deletes every item in the list that has this exact name, not just one.
		db.execSQL("DELETE FROM Buy WHERE listId = ? AND name = ?;", new Object[]{String.valueOf(id), String.valueOf(name)});  	
	}
	
	public void renameBuy(String id, String newname){
		// Renames the list row in BuyList; it does not touch the items.
		db.execSQL("UPDATE BuyList SET `name` = ?  WHERE `listId` = ?;", new Object[]{String.valueOf(newname), String.valueOf(id)});  	
	}
	
	public void removeAllBuy(String id){
		// Empties the list but keeps its BuyList row; removeObject drops both.
		db.execSQL("DELETE FROM Buy WHERE listId = ?;", new Object[]{String.valueOf(id)});  	
	}
	
	public void removeRemind(String name){
		// name is Remind's primary key, so at most one row matches.
		db.execSQL("DELETE FROM Remind WHERE `name` = ?;", new Object[]{name});  	
	}
	
	public void removeCat(String id){
		db.execSQL("DELETE FROM Categories WHERE `catId` = ?;", new Object[]{id});  	
	}
	
	/**
	 * Exchanges the ids of the two models in memory and then writes both back. For example, models
	 * with ids 3 and 5 are saved under ids 5 and 3.
	 */
	public void swapCat(CatModel m1,CatModel m2){
		String id1 = m1.getId();
		String id2 = m2.getId();
		m1.setId(id2);
		m2.setId(id1);
		db.execSQL("DELETE FROM Categories WHERE `catId` = ?;", new Object[]{String.valueOf(m1)});  	
		db.execSQL("DELETE FROM Categories WHERE `catId` = ?;", new Object[]{String.valueOf(m2)});  	
		addCatList(m1); 
		addCatList(m2); 
	}
	
	public void addCatList(CatModel m){
		 // catId is the primary key, so an existing id has its row overwritten and a new id is
		 // inserted.
		 db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`, `color`) VALUES (?,?,?,?)",
				 new Object[]{String.valueOf(m.getId()), String.valueOf(m.getName()), String.valueOf(m.getSystem()), String.valueOf(m.getColor())});
	}	 
	

	public void changeColor(String id,int color){
		// The color int is bound as text; getColor reads it back with getInt.
		db.execSQL("UPDATE Categories SET `color` = ?  WHERE `catId` = ?;", new Object[]{String.valueOf(color), String.valueOf(id)});  	
	}
	
	public void renameCat(String id, String newname){
		db.execSQL("UPDATE Categories SET `name` = ?  WHERE `catId` = ?;", new Object[]{String.valueOf(newname), String.valueOf(id)});  	
	}
	
	/**
	 * Column indexes follow Remind's creation order: whentime, name, date, id. An empty table
	 * yields an empty list.
	 */
	public ArrayList<ObjectModel> getReminds(){
		ArrayList<ObjectModel> result = new ArrayList<ObjectModel>();
		Cursor c = db.rawQuery("SELECT * FROM Remind;",null);
		if (c.moveToFirst()) {
			do {
				ObjectModel m = new ObjectModel();
				m.setWhen(c.getLong(0));
				m.setName(c.getString(1));
				m.setDate(c.getString(2));
				m.setId(c.getString(3));
				result.add(m);	
			} while (c.moveToNext());
			c.close();
			return result;
		} else {
			c.close();
			return result;
		}
	}
	
	public int getColor(String id){
		Cursor c = db.rawQuery("SELECT color FROM Categories WHERE `catId` = ?;", new String[]{String.valueOf(id)});
		// Stays -1 when no category matches. Note that parseColor("#ffffff") is 0xFFFFFFFF, which
		// is also -1, so a missing id reads the same as the white default category.
		int color = -1;
		if (c.moveToFirst()) {
			do {
				color = c.getInt(0);
			} while (c.moveToNext());
			c.close();
		} else {
			c.close();
		}
		return color;
	}
	
	 public ArrayList<CatModel> getCategories(){
		ArrayList<CatModel> result = new ArrayList<CatModel>();
		// catId is varchar, so the query's order is textual: "0", "1", "10", …, "19", "2". The
		// result is sorted by numeric id below, the order items sort by and new ids follow.
		Cursor c = db.rawQuery("SELECT * FROM Categories ORDER BY `catId`;",null);
		if (c.moveToFirst()) {
			do {
				CatModel m = new CatModel();
				m.setId(c.getString(0));
				m.setName(c.getString(1));
				m.setSystem(c.getInt(2));
				m.setColor(c.getInt(3));
				result.add(m);	
			} while (c.moveToNext());
			c.close();
			Collections.sort(result, new Comparator<CatModel>() {
				public int compare(CatModel m1, CatModel m2) {
					// Integer.valueOf throws NumberFormatException if any stored catId is not a
					// decimal number.
					return Integer.valueOf(m1.getId()).compareTo(Integer.valueOf(m2.getId()));
				}
			});
			return result;
		} else {
			c.close();
			return result;
		}
	} 
	
	public void addRemind(ObjectModel m){
		// A reminder with an existing name replaces the old one, because name is the primary key.
		db.execSQL("REPLACE INTO Remind(`whentime`, `name`, `date`, `id`) VALUES (?,?,?,?);",
				new Object[]{String.valueOf(m.getWhen()), m.getName(), String.valueOf(m.getDate()), String.valueOf(m.getId())});   	
	}
	
	/**
	 * Returns 0 or 1, since name is unique in Remind.
	 */
	public int checkName(String name){
		Cursor c = db.rawQuery("SELECT * FROM Remind WHERE `name` = ?;", new String[]{name});
		int count = c.getCount();
		c.close();
	    return count;
	}
	
	public void close() {
		db.close();
	}
	
	/**
	 * Reads all twelve Buy columns by position in creation order; an unknown listId gives an empty
	 * list.
	 */
	public ArrayList<BuyModel> getShops(String id){
		ArrayList<BuyModel> result = new ArrayList<BuyModel>();
		Cursor c = db.rawQuery("SELECT * FROM Buy WHERE listId = ?;", new String[]{String.valueOf(id)});
		if (c.moveToFirst()) {
			do {
				BuyModel m = new BuyModel();
				m.setListId(c.getString(0));
				m.setId(c.getString(1));
				m.setName(c.getString(2));
				m.setPrice(c.getFloat(3));
				m.setPriceStr(c.getString(4));
				m.setQuantity(c.getFloat(5));
				m.setQuantityStr(c.getString(6));
				m.setPos(c.getInt(7));
				m.setwPos(c.getInt(8));
				m.setisDone(c.getInt(9));
				m.setComm(c.getString(10));
				m.setAdded(c.getLong(11));
				result.add(m);	
			} while (c.moveToNext());
			c.close();
			return result;
		} else {
			c.close();
			return result;
		}
	}
	
	/**
	 * Only listId, name and date are filled in; the other BuyModel fields keep their defaults.
	 */
	public ArrayList<BuyModel> getLists(){
		ArrayList<BuyModel> result = new ArrayList<BuyModel>();
		Cursor c = db.rawQuery("SELECT * FROM BuyList;",null);
		if (c.moveToFirst()) {
			do {
				BuyModel m = new BuyModel();
				m.setListId(c.getString(0));
				m.setName(c.getString(1));
				m.setDate(c.getString(2));
				result.add(m);	

			} while (c.moveToNext());
			c.close();
			return result;
		} else {
			c.close();
			return result;
		}
	} 

	public void removeObject(String listId){
        // Removes the list's items first and then the list row itself.
        db.execSQL("DELETE FROM Buy WHERE listId = ?;", new Object[]{String.valueOf(listId)});  
        db.execSQL("DELETE FROM BuyList WHERE listId = ?;", new Object[]{String.valueOf(listId)});  
	}

	private static class OpenHelper extends SQLiteOpenHelper {
		
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS lets onUpgrade call this again without losing lists, items or
			// reminders.
			db.execSQL("CREATE TABLE IF NOT EXISTS BuyList(listId varchar, name varchar, date varchar);" );
			db.execSQL("CREATE TABLE IF NOT EXISTS Buy(listId varchar, id varchar, name varchar, price float, priceStr varchar,  quantity float, quantityStr varchar, pos integer, wpos integer, isDone integer, comm varchar, added bigint);" );
			db.execSQL("CREATE TABLE IF NOT EXISTS Remind(whentime bigint, name varchar PRIMARY KEY, date varchar, id varchar);" );	
			// Categories are always rebuilt from the defaults
			db.execSQL("DROP TABLE IF EXISTS Categories");
			db.execSQL("CREATE TABLE IF NOT EXISTS Categories(catId varchar PRIMARY KEY, name varchar, isdef integer, color bigint);" );	
			// Seeds 23 built-in categories with ids 0 to 22, each with isdef 1 and a color stored
			// as the signed int from parseColor.
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('0','"+DataBaseHelper.context.getString(R.string.cat1)+"','1','"+Color.parseColor("#ffffff")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('1','"+DataBaseHelper.context.getString(R.string.cat2)+"','1','"+Color.parseColor("#cedcfe")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('2','"+DataBaseHelper.context.getString(R.string.cat3)+"','1','"+Color.parseColor("#7d9ce9")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('3','"+DataBaseHelper.context.getString(R.string.cat4)+"','1','"+Color.parseColor("#064bfa")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('4','"+DataBaseHelper.context.getString(R.string.cat5)+"','1','"+Color.parseColor("#bff5d3")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('5','"+DataBaseHelper.context.getString(R.string.cat6)+"','1','"+Color.parseColor("#8ff4b5")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('6','"+DataBaseHelper.context.getString(R.string.cat7)+"','1','"+Color.parseColor("#60db8e")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('7','"+DataBaseHelper.context.getString(R.string.cat8)+"','1','"+Color.parseColor("#07a643")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('8','"+DataBaseHelper.context.getString(R.string.cat9)+"','1','"+Color.parseColor("#a0a607")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('9','"+DataBaseHelper.context.getString(R.string.cat10)+"','1','"+Color.parseColor("#eff155")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('10','"+DataBaseHelper.context.getString(R.string.cat11)+"','1','"+Color.parseColor("#f8fb02")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('11','"+DataBaseHelper.context.getString(R.string.cat12)+"','1','"+Color.parseColor("#fb7102")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('12','"+DataBaseHelper.context.getString(R.string.cat13)+"','1','"+Color.parseColor("#f6adad")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('13','"+DataBaseHelper.context.getString(R.string.cat14)+"','1','"+Color.parseColor("#c76363")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('14','"+DataBaseHelper.context.getString(R.string.cat15)+"','1','"+Color.parseColor("#d34444")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('15','"+DataBaseHelper.context.getString(R.string.cat16)+"','1','"+Color.parseColor("#f90404")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('16','"+DataBaseHelper.context.getString(R.string.cat17)+"','1','"+Color.parseColor("#b10308")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('17','"+DataBaseHelper.context.getString(R.string.cat18)+"','1','"+Color.parseColor("#fb9bd6")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('18','"+DataBaseHelper.context.getString(R.string.cat19)+"','1','"+Color.parseColor("#f35cb9")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('19','"+DataBaseHelper.context.getString(R.string.cat20)+"','1','"+Color.parseColor("#c102f1")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('20','"+DataBaseHelper.context.getString(R.string.cat21)+"','1','"+Color.parseColor("#02f1dd")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('21','"+DataBaseHelper.context.getString(R.string.cat22)+"','1','"+Color.parseColor("#02978b")+"')" );
			db.execSQL("REPLACE INTO Categories (`catId`, `name`, `isdef`,`color`) VALUES ('22','"+DataBaseHelper.context.getString(R.string.cat23)+"','1','"+Color.parseColor("#3df80b")+"')" );		
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Existing Buy, BuyList and Remind rows survive, but every category rename, color
			// change or added category is lost when Categories is rebuilt.
			onCreate(db);
		}
	}
}
