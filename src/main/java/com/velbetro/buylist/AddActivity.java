/*
 * Shows and edits one shopping list, whose id and title come from the launching Intent. Its
 * entries live in the static items list, which the list adapter, the swipe handler and the static
 * helpers down and update all share. onCreate loads the entries from the database helper unless
 * the Intent marks the list as new, sorts them by the mode read from preferences, and wires up the
 * name field, the add/voice button, swipes, the long-press context menu and a popup or options
 * menu. Once the name has three or more characters, the button adds an entry instead of starting
 * voice input. An add either replaces the entry being edited or appends a new one, then re-sorts
 * and recomputes the total. The list is saved by deleting every row for its id and re-adding each
 * entry, on Back and in onStop.
 */
package com.velbetro.buylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The activity registers itself as the list's long-click listener in onCreate, and an anonymous
 * listener set later in onCreate replaces it.
 */
public class AddActivity extends Activity implements AdapterView.OnItemLongClickListener{
    /**
     * Entry form fields: the item name, then the comment, quantity and price, which stay hidden
     * until the name reaches three characters.
     */
    EditText name, comm,count,price;
    /**
     * Static, so down and update can reach it without an instance; onCreate clears it and may
     * replace it with the rows loaded for this list, and the adapter is built on whichever object
     * it holds at that point.
     */
    public static ArrayList<BuyModel> items = new ArrayList<BuyModel>();
    /**
     * Categories shown in the second spinner; spinner position i maps to cats.get(i), whose id is
     * parsed to an int and stored as an entry's pos.
     */
    public static ArrayList<CatModel> cats = new ArrayList<CatModel>();
    Button add;
    /**
     * Static for the same reason as items; onResume replaces it with a fresh adapter on each
     * resume.
     */
    static BoughtArrayAdapter arr;
    DataBaseHelper dh;
    ListView lv;
    TextView title,sum,tv2;
    Spinner spn1,spn2;
    /**
     * id is the list id taken from the "id" extra and used for every database read and write;
     * nameStr is the list title, reused as the reminder name.
     */
    String id, nameStr;
    /**
     * True while the name field has at least three characters; it decides whether the add button
     * adds or starts voice input, and whether Back asks to save.
     */
    boolean addMode = false;
    /**
     * Row index of the last long-pressed entry; the context menu actions and the delete dialog all
     * read items at this index.
     */
    int lastPos = -1;
    /**
     * Id of the entry loaded for editing; the next add replaces the entry with this id and then
     * resets it to the empty string. While it is null, equals never matches, so an add appends.
     */
    String editId;
    /**
     * Currency suffix appended to every total and shown next to the price field; checkPref
     * overwrites it.
     */
    String val = "р.";
    RelativeLayout mbg;
    /**
     * Matched against requestCode in onActivityResult to pick out the speech result.
     */
    final int VOICE_RECOGNITION_REQUEST_CODE = 10;
    /**
     * 0 sorts by category id, 1 by name, 2 by added time newest first, 3 by added time oldest
     * first; set by checkPref from the "sort" preference.
     */
    int sortmode = 0;
    Button set;
    boolean inEdit = false;
    /**
     * Ids passed to showDialog and removeDialog; onCreateDialog builds the matching dialog.
     */
    private static final int IDD_DELETE = 0;
    private static final int IDD_SAVE = 1;
    /**
     * Set from the "ismy" extra; when true, the keyboard layout listener never shows or hides the
     * total.
     */
    boolean isMy = false;
    /**
     * Background choice 1 to 6 read from the "bg" preference in onResume.
     */
    int bg = 6;

    /**
     * Order matters: checkPref needs tv2, which is found just above it, and must run before
     * loading so that sortmode and val are ready when the entries are sorted and totalled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large and xlarge screens get the tablet layout; both layouts must contain every view id
        // looked up below.
        if (isTablet(AddActivity.this)){
            setContentView(R.layout.addnew_tablet);
        }else {
            setContentView(R.layout.addnew);
        }

        // Requests a banner ad for the adView in the layout.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mbg = (RelativeLayout)findViewById(R.id.mbg);
        tv2 = (TextView)findViewById(R.id.value);

        // This button opens a popup menu on Honeycomb and later; older systems fall back to the
        // options menu built by onCreateOptionsMenu.
        set = (Button)findViewById(R.id.button1);
        set.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // Build.VERSION.SDK is a string, so it is parsed before the comparison.
                if(Integer.valueOf(Build.VERSION.SDK)>=Build.VERSION_CODES.HONEYCOMB){
                    PopupMenu popup = new PopupMenu(getBaseContext(), v);
                    popup.getMenu().add(0, 100, 0, getString(R.string.settings));
                    popup.getMenu().add(0, 102, 0, getString(R.string.remind));
                    // The "add from my list" action is left out when this screen already shows the
                    // list stored under the "mylist" preference. id is assigned further down in
                    // onCreate, so it is already set by the time a click reaches this line.
                    if (!id.equals(PreferenceManager.getDefaultSharedPreferences(
                            AddActivity.this).getString("mylist", ""))) {
                        popup.getMenu().add(0, 103, 0, getString(R.string.addfroml));
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Ids 100, 102 and 103 match the ones added to this popup and to
                            // onCreateOptionsMenu.
                            if (item.getItemId() == 100) {
                                Intent intent = new Intent(AddActivity.this, SettingsScreen.class);
                                startActivity(intent);
                            }else if (item.getItemId() == 101) {
                                Intent intent = new Intent(AddActivity.this,
                                        AddActivity.class);
                                intent.putExtra("id", PreferenceManager.getDefaultSharedPreferences(
                                        AddActivity.this).getString("mylist", ""));
                                intent.putExtra("title", getString(R.string.mylist));
                                intent.putExtra("isnew", false);
                                intent.putExtra("ismy", true);
                                startActivity(intent);
                            }else if (item.getItemId() == 103) {
                                Intent intent = new Intent(AddActivity.this, MyListActivity.class);
                                intent.putExtra("id", id);
                                intent.putExtra("title", getString(R.string.mylist));
                                startActivity(intent);
                            }else if (item.getItemId() == 102) {
                                // Reminder dialog: the user picks a date and a 24-hour time, and
                                // Save stores a reminder for this list.
                                final Dialog dialog = new Dialog(AddActivity.this);
                                dialog.setContentView(R.layout.settime);
                                dialog.setTitle(R.string.rchoose);
                                dialog.setCancelable(true);
                                final DatePicker dp = (DatePicker)dialog.findViewById(R.id.datePicker1);
                                final TimePicker tp = (TimePicker)dialog.findViewById(R.id.timePicker1);
                                tp.setIs24HourView(true);
                                final Button save = (Button)dialog.findViewById(R.id.button1);
                                Button cancel = (Button)dialog.findViewById(R.id.button2);

                                save.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // The Calendar starts at the current instant, and only
                                        // day, month, year, hour and minute are overwritten, so
                                        // seconds and milliseconds keep their current values.
                                        // DatePicker months are zero-based like Calendar's.
                                        Calendar c = Calendar.getInstance();
                                        c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                                        c.set(Calendar.MONTH, dp.getMonth());
                                        c.set(Calendar.YEAR, dp.getYear());
                                        c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                                        c.set(Calendar.MINUTE, tp.getCurrentMinute());
                                        // Titles longer than 20 characters are cut to their first
                                        // 20 for the reminder name; a 25-character title keeps
                                        // characters 0 to 19.
                                        String names = nameStr;
                                        String value = "";
                                        if (names.length() > 20){
                                            value = names.substring(0,20);
                                        }else{
                                            value = names;
                                        }
                                        ObjectModel om = new ObjectModel();
                                        om.setName(value);
                                        // date records when the reminder was created, as text
                                        // formatted as hour:minute followed by month-day-year,
                                        // while when holds the chosen moment in epoch
                                        // milliseconds.
                                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
                                        om.setDate(sdf.format(new Date(System.currentTimeMillis())));
                                        om.setWhen(c.getTime().getTime());
                                        // The reminder is tied to this list through its id.
                                        om.setId(id);
                                        dh.addRemind(om);
                                        dialog.dismiss();
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                            return true;
                        }
                    });
                    popup.show();
                }else{
                    openOptionsMenu();
                }
            }
        });

        checkPref();
        dh = DataBaseHelper.getHelper(this);
        lv = (ListView)findViewById(R.id.listView1);
        lv.setOnItemLongClickListener(this);
        title = (TextView)findViewById(R.id.textView1);

        sum = (TextView)findViewById(R.id.textView2);
        // Placeholder total; it is replaced at the end of onCreate.
        sum.setText(getString(R.string.summary) + " " + "0"
                + " " + val);

        // Assumes the Intent carries extras; getExtras returns null otherwise and this call would
        // throw.
        id = getIntent().getExtras().getString("id");

        title.setText(getIntent().getExtras().getString("title"));

        nameStr =getIntent().getExtras()
                .getString("title");
        name = (EditText)findViewById(R.id.editText1);
        name.setBackgroundResource(android.R.drawable.edit_text);
        name.setTextColor(Color.BLACK);


        // items is static and outlives earlier instances of this screen, so it is emptied before
        // this list is loaded.
        items.clear();
        try {
            // getBoolean returns false when "ismy" is absent. The total is hidden from here on
            // until the layout listener shows it.
            isMy = getIntent().getExtras().getBoolean("ismy");
            if (isMy) {
            }

            sum.setVisibility(View.GONE);
        }catch (Exception e){

        }
        // Only existing lists are loaded; a new list starts empty with the name field focused.
        if (!getIntent().getExtras().getBoolean("isnew")){
            items = dh.getShops(id);

            if (sortmode == 0) {
                Collections.sort(items, new Comparator<BuyModel>() {
                    public int compare(BuyModel object1,
                                       BuyModel object2) {

                        // Ascending by pos, which holds the category id, so entries group by
                        // category.
                        return Double.compare(object1.getPos(), object2
                                .getPos());
                    }
                });
            }
            if (sortmode == 1) {
                Collections.sort(items, new Comparator<BuyModel>() {
                    public int compare(BuyModel s1, BuyModel s2) {
                        // String.compareTo is case-sensitive, so uppercase names sort before
                        // lowercase ones.
                        return s1.getName().compareTo(s2.getName());
                    }
                });
            }
            if (sortmode == 2) {
                Collections.sort(items, new Comparator<BuyModel>() {
                    public int compare(BuyModel object1,
                                       BuyModel object2) {

                        return Double.compare(object1.getAdded(), object2
                                .getAdded());
                    }
                });
                // Ascending by added time and then reversed gives newest first.
                Collections.reverse(items);
            }
            if (sortmode == 3) {
                Collections.sort(items, new Comparator<BuyModel>() {
                    public int compare(BuyModel object1,
                                       BuyModel object2) {

                        return Double.compare(object1.getAdded(), object2
                                .getAdded());
                    }
                });

            }

            // This total only adds prices, and the compound add truncates to int at each step:
            // prices 1.5 and 2.5 give 1, then 3. The float total at the end of onCreate overwrites
            // it.
            int sumr = 0;
            for (int i = 0; i < items.size(); i++) {
                sumr += items.get(i).getPrice();
            }
            sum.setText(getString(R.string.summary) + " "
                    + new DecimalFormat("#.##").format(sumr) + " " + val);
        }else{
            // A new list starts with the cursor in the name field.
            name.requestFocus();
        }

        add = (Button) findViewById(R.id.button2);
        price = (EditText) findViewById(R.id.editText2);
        count = (EditText) findViewById(R.id.editText3);
        comm = (EditText) findViewById(R.id.editText4);
        spn1 = (Spinner)findViewById(R.id.spinner1);
        spn2 = (Spinner)findViewById(R.id.spinner2);

        price.setBackgroundResource(android.R.drawable.edit_text);
        price.setTextColor(Color.BLACK);
        count.setBackgroundResource(android.R.drawable.edit_text);
        count.setTextColor(Color.BLACK);
        comm.setBackgroundResource(android.R.drawable.edit_text);
        comm.setTextColor(Color.BLACK);

        // Detail fields stay hidden until the name watcher sees three or more characters.
        price.setVisibility(View.GONE);
        count.setVisibility(View.GONE);
        comm.setVisibility(View.GONE);
        spn1.setVisibility(View.GONE);
        spn2.setVisibility(View.GONE);
        tv2.setVisibility(View.GONE);


        // Fourteen unit labels; the chosen index is stored as wPos and the label is appended to
        // the quantity string.
        String[] counta = {getString(R.string.c1),getString(R.string.c2),getString(R.string.c3),getString(R.string.c4),getString(R.string.c5),
                getString(R.string.c6),getString(R.string.c7),getString(R.string.c8),getString(R.string.c9),getString(R.string.c10),
                getString(R.string.c11),getString(R.string.c12),getString(R.string.c13),getString(R.string.c14)};
        // Forces black text in the closed spinner; the dropdown rows keep their default look.
        ArrayAdapter<String> count_arr = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                counta) {
            public View getView(int position, View convertView,
                                android.view.ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.BLACK);
                return v;
            }

            public View getDropDownView(int position, View convertView,
                                        android.view.ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }
        };
        count_arr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn1.setAdapter(count_arr);


        // Spinner labels are built in cats order so that a spinner position is also a cats index.
        cats = dh.getCategories();
        String[] cata = new String[cats.size()];
        for (int i = 0; i < cats.size(); i++) {
            cata[i] = cats.get(i).getName();
        }
        ArrayAdapter<String> cat_arr = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                cata) {
            public View getView(int position, View convertView,
                                android.view.ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.BLACK);
                return v;
            }

            public View getDropDownView(int position, View convertView,
                                        android.view.ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }
        };
        cat_arr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn2.setAdapter(cat_arr);


        // Must be built after items may have been reassigned by getShops, so the adapter holds the
        // same list that the handlers change.
        arr = new BoughtArrayAdapter(this, items);
        lv.setAdapter(arr);

        // The detector records each touch as it happens; the item click handler below asks it
        // whether that touch was a swipe.
        final SwipeDetector swipeDetector = new SwipeDetector();
        lv.setOnTouchListener(swipeDetector);


        // Replaces the listener registered earlier; it stores the pressed row in lastPos before
        // the context menu reads it.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> av, final View v,
                                           final int pos, long id) {

                lastPos = pos;

                // Registering on every long press is harmless; the menu then opens immediately for
                // the list view.
                registerForContextMenu(findViewById(R.id.listView1));
                openContextMenu(findViewById(R.id.listView1));

                return true;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {
                // Plain taps do nothing. A left-to-right swipe toggles the entry between done (1)
                // and not done (0) and only redraws; the change is written to the database on Back
                // or in onStop.
                if (swipeDetector.swipeDetected()) {
                    if (swipeDetector.getAction() == SwipeDetector.Action.LR) {
                        if (items.get(position).getisDone() == 0) {
                            items.get(position).setisDone(1);
                        }else {
                            items.get(position).setisDone(0);
                        }
                        update();

                    }
                    if (swipeDetector.getAction() == SwipeDetector.Action.RL) {

                    }
                }

            }
        });

        // Treats a height gap above 100 pixels between the window root and this layout as the soft
        // keyboard being open: a 1920 root against 1100 content gives 820 and hides the total,
        // unless isMy is set.
        final View activityRootView = findViewById(R.id.mbg);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView().getHeight()
                                - activityRootView.getHeight();
                        if (heightDiff > 100) {
                            if (!isMy) {
                                sum.setVisibility(View.GONE);
                            }
                        } else {
                            if (!isMy) {
                                sum.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });


        // In add mode this builds an entry from the form; otherwise it starts speech input to fill
        // the name.
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (addMode) {
                    // Each add gets a new id, including an edit, which replaces the old entry and
                    // its id.
                    String idd = generateUniqueId();
                    BuyModel bm = new BuyModel();
                    bm.setisDone(0);
                    bm.setListId(id);
                    bm.setId(idd);
                    bm.setName(name.getText().toString());
                    // Empty or non-numeric price text falls back to price 0 and an empty price
                    // string.
                    try {
                        bm.setPrice(Float.parseFloat(price.getText()
                                .toString()));
                        bm.setPriceStr(price.getText().toString());
                    } catch (Exception e) {
                        bm.setPrice(0);
                        bm.setPriceStr("");
                    }
                    try {
                        // Quantity text such as "2" is stored as a number and as "2" plus a space
                        // plus the selected unit label; bad input gives 0 and an empty string,
                        // which the total treats as no quantity.
                        bm.setQuantity(Float.parseFloat(count.getText()
                                .toString()));
                        bm.setQuantityStr(count.getText()
                                .toString() + " " + spn1.getSelectedItem());
                    } catch (Exception e) {
                        bm.setQuantity(0);
                        bm.setQuantityStr("");
                    }
                    bm.setComm(comm.getText().toString());
                    // pos is the selected category's id parsed as an int, which is what category
                    // sorting compares.
                    bm.setPos(Integer.parseInt(cats.get(spn2.getSelectedItemPosition()).getId()));
                    bm.setwPos(spn1.getSelectedItemPosition());
                    // Added time is always the moment of this click, so an edited entry counts as
                    // newest under the time sorts.
                    bm.setAdded(System.currentTimeMillis());

                    // If an entry has the id being edited, it is replaced in place; otherwise the
                    // new entry is appended.
                    boolean found = false;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getId().equals(editId)) {
                            items.set(i, bm);
                            found = true;
                        }
                    }
                    if (!found) {
                        items.add(bm);
                    }



                    // Re-sorts with the same rules as onCreate, so the new entry lands in its
                    // sorted place.
                    if (sortmode == 0) {
                        Collections.sort(items, new Comparator<BuyModel>() {
                            public int compare(BuyModel object1,
                                               BuyModel object2) {

                                return Double.compare(object1.getPos(), object2
                                        .getPos());
                            }
                        });
                    }
                    if (sortmode == 1) {
                        Collections.sort(items, new Comparator<BuyModel>() {
                            public int compare(BuyModel s1, BuyModel s2) {
                                return s1.getName().compareTo(s2.getName());
                            }
                        });
                    }
                    if (sortmode == 2) {
                        Collections.sort(items, new Comparator<BuyModel>() {
                            public int compare(BuyModel object1,
                                               BuyModel object2) {

                                return Double.compare(object1.getAdded(), object2
                                        .getAdded());
                            }
                        });
                        Collections.reverse(items);
                    }
                    if (sortmode == 3) {
                        Collections.sort(items, new Comparator<BuyModel>() {
                            public int compare(BuyModel object1,
                                               BuyModel object2) {

                                return Double.compare(object1.getAdded(), object2
                                        .getAdded());
                            }
                        });

                    }

                    arr.notifyDataSetChanged();



                    // A row adds quantity times price when it has a quantity string and the bare
                    // price otherwise: price 2.5 with quantity 3 adds 7.5, and price 4 with no
                    // quantity adds 4. "#.##" prints at most two decimals and drops trailing
                    // zeros, so 10.0 shows as 10.
                    float sumr = 0;
                    // Cleared so the next add appends instead of replacing.
                    editId = "";
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getQuantityStr().length() == 0){
                            sumr += items.get(i).getPrice();
                        }else{
                            sumr += items.get(i).getQuantity() * items.get(i).getPrice();
                        }

                    }
                    sum.setText(getString(R.string.summary) + " "
                            + new DecimalFormat("#.##").format(sumr) + " " + val);

                    // Emptying the name runs the watcher, which hides the detail fields and sets
                    // addMode to false.
                    name.setText("");
                    comm.setText("");
                    spn1.setSelection(0);
                    spn2.setSelection(0);
                    count.setText("");
                    price.setText("");
                    // Back to the voice icon, matching the mode the watcher has just set.
                    add.setBackgroundResource(R.drawable.voice);
                }else{
                    inEdit = false;
                    startVoiceRecognitionActivity();
                }
            }
        });

        // Three characters is the threshold between voice mode and add mode; each change re-checks
        // the full text.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int lengthAfter) {
                if (name.getText().toString().length() >= 3) {
                    price.setVisibility(View.VISIBLE);
                    count.setVisibility(View.VISIBLE);
                    comm.setVisibility(View.VISIBLE);
                    spn1.setVisibility(View.VISIBLE);
                    spn2.setVisibility(View.VISIBLE);
                    tv2.setVisibility(View.VISIBLE);
                    add.setBackgroundResource(R.drawable.addn);
                    addMode = true;
                }else{
                    inEdit = false;
                    price.setVisibility(View.GONE);
                    count.setVisibility(View.GONE);
                    comm.setVisibility(View.GONE);
                    spn1.setVisibility(View.GONE);
                    spn2.setVisibility(View.GONE);
                    tv2.setVisibility(View.GONE);
                    add.setBackgroundResource(R.drawable.voice);
                    addMode = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Final total for the loaded entries, using the same quantity-or-price rule as the add
        // handler; it overwrites the earlier integer total.
        float sumr = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getQuantityStr().length() == 0){
                sumr += items.get(i).getPrice();
            }else{
                sumr += items.get(i).getQuantity() * items.get(i).getPrice();
            }
        }
        sum.setText(getString(R.string.summary) + " "
                + new DecimalFormat("#.##").format(sumr) + " " + val);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * The activity caches a dialog per id after building it once. The delete message embeds the
     * name at lastPos, so callers remove the cached dialog before showing it again.
     */
    protected Dialog onCreateDialog(int dialogId) {
        AlertDialog adialog;

        switch (dialogId) {

            case IDD_DELETE:
                Builder adialog_one = new AlertDialog.Builder(AddActivity.this);

                adialog_one.setTitle(getString(R.string.deleting));
                adialog_one.setMessage(getString(R.string.deletingm) + " " +items.get(lastPos).getName() + "?");

                adialog_one.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // The database row is removed by list id and entry name, then the
                                // row at lastPos is removed from items.
                                dh.removeBuy(items.get(lastPos).getListId(), items.get(lastPos).getName());
                                items.remove(lastPos);
                                arr.notifyDataSetChanged();


                                float sumr = 0;
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).getQuantityStr().length() == 0){
                                        sumr += items.get(i).getPrice();
                                    }else{
                                        sumr += items.get(i).getQuantity() * items.get(i).getPrice();
                                    }

                                }
                                sum.setText(getString(R.string.summary) + " "
                                        + new DecimalFormat("#.##").format(sumr) + " " + val);
                                // Drops the cached dialog so the next delete is built for its own
                                // row.
                                removeDialog(IDD_DELETE);

                            }
                        });

                adialog_one.setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                removeDialog(IDD_DELETE);
                                dialog.cancel();

                            }
                        });

                adialog_one.setCancelable(true);
                adialog = adialog_one.create();
                break;

            // Shown when Back is pressed in add mode. Yes first adds the entry still in the form,
            // then saves; No saves without it. Both close the screen.
            case IDD_SAVE:
                Builder adialog_two = new AlertDialog.Builder(AddActivity.this);

                adialog_two.setTitle(getString(R.string.save));
                adialog_two.setMessage(getString(R.string.savegood));

                adialog_two.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // performClick runs the add handler while addMode is still true,
                                // so the form entry joins items before the save loop.
                                add.performClick();

                                // Saving deletes every stored entry of this list and re-inserts
                                // the current items in their current order.
                                dh.removeAllBuy(id);
                                for (int i = 0; i < items.size(); i++) {
                                    dh.addBuy(items.get(i));
                                }
                                finish();

                            }
                        });

                adialog_two.setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dh.removeAllBuy(id);
                                for (int i = 0; i < items.size(); i++) {
                                    dh.addBuy(items.get(i));
                                }
                                finish();
                                dialog.cancel();

                            }
                        });

                adialog_two.setCancelable(true);
                adialog = adialog_two.create();
                break;
            default:
                adialog = null;
        }
        return adialog;
    }
    /**
     * Actions are later matched by title text, so the four titles must differ; "add to my list" is
     * left out for the mylist list itself.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(getString(R.string.copy));
        if (!id.equals(PreferenceManager.getDefaultSharedPreferences(
                this).getString("mylist", ""))) {
            menu.add(getString(R.string.addtoml));
        }
        menu.add(getString(R.string.edit));
        menu.add(getString(R.string.del));
    }

    /**
     * Each action works on items at lastPos, set by the long-press listener just before the menu
     * opened.
     */
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle().equals(getString(R.string.edit))) {
            // Remembers which entry to replace when the user taps add.
            editId = items.get(lastPos).getId();
            try {
                // An item with no price string leaves the field empty; otherwise a float joined
                // to "" prints as, e.g., "2.5" or "3.0".
                price.setText(items.get(lastPos).getPriceStr().length() == 0 ? "" : items.get(lastPos).getPrice()
                        + "");
            } catch (Exception e) {
            }
            price.setVisibility(View.VISIBLE);

            try {
                // Same rule as price: an entry without a quantity string shows an empty field;
                // otherwise the float prints, for example, as "3.0".
                count.setText(items.get(lastPos).getQuantityStr().length() == 0 ? "" : items.get(lastPos).getQuantity()
                        + "");
            } catch (Exception e) {
            }
            count.setVisibility(View.VISIBLE);

            comm.setText(items.get(lastPos).getComm());
            comm.setVisibility(View.VISIBLE);

            spn1.setVisibility(View.VISIBLE);
            spn2.setVisibility(View.VISIBLE);

            // Finds the spinner index whose category id equals the entry's pos; if none matches,
            // the first category is selected.
            int p = 0;
            for (int i = 0; i < cats.size(); i++) {
                if (cats.get(i).getId()
                        .equals(Integer.toString(items.get(lastPos).getPos())))
                    p = i;
            }
            spn2.setSelection(p);

            // wPos is the unit spinner index saved when the entry was added.
            spn1.setSelection(items.get(lastPos).getwPos());
            tv2.setVisibility(View.VISIBLE);

            // Setting the name runs the watcher at once, which sets the add icon; the save icon on
            // the next line must come after it to stay visible.
            name.setText(items.get(lastPos).getName());

            add.setBackgroundResource(R.drawable.save);

            return true;
        } else if (item.getTitle().equals(getString(R.string.copy))) {
            // Lets the user copy the pressed entry into another list chosen from all lists, shown
            // in reverse of the order getLists returns.
            final Dialog dialog = new Dialog(AddActivity.this);
            dialog.setContentView(R.layout.code4);
            dialog.setTitle(R.string.save);
            dialog.setCancelable(true);

            final ListView lv = (ListView) dialog.findViewById(R.id.listView1);

            final ArrayList<BuyModel> objs = dh.getLists();
            Collections.reverse(objs);

            lv.setAdapter(new SimpleArrayAdapter(this, objs));

            lv.setOnItemClickListener(new OnItemClickListener()

            {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long rowId)

                {
                    // bm is the same object held in items, so its list id is pointed at the target
                    // only for the insert and then restored. Otherwise the next save would write
                    // it under the other list.
                    BuyModel bm = items.get(lastPos);
                    bm.setListId(objs.get(position).getListId());

                    dh.addBuy(bm);
                    dialog.dismiss();

                    bm.setListId(id);

                }
            });

            dialog.show();
        } else if (item.getTitle().equals(getString(R.string.addtoml))) {
            // Same borrow-and-restore of the list id, this time targeting the list stored under
            // the "mylist" preference.
            BuyModel bm = items.get(lastPos);
            bm.setListId(PreferenceManager.getDefaultSharedPreferences(
                    this).getString("mylist", ""));

            dh.addBuy(bm);
            bm.setListId(id);
        } else if (item.getTitle().equals(getString(R.string.del))) {
            // A dialog cancelled by Back or an outside touch is still cached with its old row's
            // name; removing it first builds it for lastPos.
            removeDialog(IDD_DELETE);
            showDialog(IDD_DELETE);
        }

        return true;
    }

    /**
     * Handles the same ids as the popup menu, for systems where the options menu is used instead.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 100) {
            Intent intent = new Intent(this, SettingsScreen.class);
            startActivity(intent);
        }else if (item.getItemId() == 101) {
            // Opens ListAddActivity on the mylist list with the same extras this screen reads.
            Intent intent = new Intent(this, ListAddActivity.class);
            intent.putExtra("id", PreferenceManager.getDefaultSharedPreferences(
                    this).getString("mylist", ""));
            intent.putExtra("title", getString(R.string.mylist));
            intent.putExtra("isnew", false);
            intent.putExtra("ismy", true);
            startActivity(intent);
        }else if (item.getItemId() == 103) {
            Intent intent = new Intent(this, MyListActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("title", getString(R.string.mylist));
            startActivity(intent);
        }else if (item.getItemId() == 102) {
            // Same reminder dialog as in the popup menu; see the notes there.
            final Dialog dialog = new Dialog(AddActivity.this);
            dialog.setContentView(R.layout.settime);
            dialog.setTitle(R.string.rchoose);
            dialog.setCancelable(true);
            final DatePicker dp = (DatePicker)dialog.findViewById(R.id.datePicker1);
            final TimePicker tp = (TimePicker)dialog.findViewById(R.id.timePicker1);
            tp.setIs24HourView(true);
            final Button save = (Button)dialog.findViewById(R.id.button1);
            Button cancel = (Button)dialog.findViewById(R.id.button2);

            save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                    c.set(Calendar.MONTH, dp.getMonth());
                    c.set(Calendar.YEAR, dp.getYear());
                    c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                    c.set(Calendar.MINUTE, tp.getCurrentMinute());
                    String names = nameStr;
                    String value = "";
                    if (names.length() > 20){
                        value = names.substring(0,20);
                    }else{
                        value = names;
                    }
                    ObjectModel om = new ObjectModel();
                    om.setName(value);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
                    om.setDate(sdf.format(new Date(System.currentTimeMillis())));
                    om.setWhen(c.getTime().getTime());
                    om.setId(id);
                    dh.addRemind(om);
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        return true;
    }

    /**
     * Builds the options menu with the same ids and the same mylist check as the popup menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 100, 0, getString(R.string.settings));
        menu.add(0, 102, 0, getString(R.string.remind));
        if (!id.equals(PreferenceManager.getDefaultSharedPreferences(
                this).getString("mylist", ""))) {
            menu.add(0, 103, 0, getString(R.string.addfroml));
        }
        return true;
    }


    /**
     * Asks for free-form speech in the default locale, with up to five results. If no app can
     * handle the request, startActivityForResult throws and the alert explains that voice input is
     * unavailable.
     */
    private void startVoiceRecognitionActivity() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    getClass().getPackage().getName());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.getDefault());
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        }catch (Exception e){
            Builder adialog_one = new AlertDialog.Builder(AddActivity.this);

            adialog_one.setTitle(getString(R.string.app_name));
            adialog_one.setMessage(getString(R.string.novoice));
            adialog_one.setNegativeButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();

                        }
                    });

            adialog_one.setCancelable(true);
            adialog_one.create();
            adialog_one.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Put the first recognized phrase into the name field
            case VOICE_RECOGNITION_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Setting the recognized text runs the name watcher, so a phrase of three or
                    // more characters switches straight to add mode. A cancelled recognition
                    // leaves the name unchanged.
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String t = matches.get(0);
                    name.setText(t);
                }
                break;
        }
    }



    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        // Every key-up is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this, SettingsScreen.class);
            startActivity(intent);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In add mode the user is asked whether to keep the entry still in the form; otherwise
            // the list is saved and the screen closes.
            if (addMode){
                showDialog(IDD_SAVE);
            }else{
                dh.removeAllBuy(id);
                for (int i = 0; i < items.size(); i++) {
                    dh.addBuy(items.get(i));
                }
                finish();
                return true;
            }
        }
        return true;
    }
    /**
     * Applies preferences: the currency suffix, keep-screen-on and sort mode. An unknown currency
     * or sort value leaves the current field unchanged.
     */
    public void checkPref() {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
        String valC = prefs.getString("val", "rub");

        if (valC.equals("rub")) {
            val = getString(R.string.val1);
        } else if (valC.equals("doll")) {
            val = getString(R.string.val2);
        } else if (valC.equals("eur")) {
            val = getString(R.string.val3);
        } else if (valC.equals("other")) {
            // A custom currency comes from the "myval" preference and is empty if none is set.
            val = prefs.getString("myval", "");
        }
        tv2.setText(val +"  ");

        // Keep-screen-on defaults to true when the preference has never been set.
        if (prefs.getBoolean("screen", true)) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        String sortMode = prefs.getString("sort", "sortcat");
        if (sortMode.equals("sortcat")) {
            sortmode = 0;
        } else if (sortMode.equals("sortalph")) {
            sortmode = 1;
        } else if (sortMode.equals("sortdir")) {
            sortmode = 2;
        } else if (sortMode.equals("sortrev")) {
            sortmode = 3;
        }
    }


    /**
     * Reapplies orientation, preferences and background on every resume, so changes made in the
     * settings screen take effect on return, then re-sorts and rebuilds the adapter.
     */
    public void onResume() {
        super.onResume();
        if ( PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("auto")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }else if ( PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("horizontal")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if ( PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("vertical")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Rereads sortmode before the sort below, so a sort change made in settings applies here.
        checkPref();
        bg = PreferenceManager.getDefaultSharedPreferences(this).getInt("bg", 6);
        // Values outside 1 to 6 leave the background the layout already had.
        if (bg == 1){
            mbg.setBackgroundResource(R.drawable.list1);
        }else if (bg == 2){
            mbg.setBackgroundResource(R.drawable.list2);
        }else if (bg == 3){
            mbg.setBackgroundResource(R.drawable.list3);
        }else if (bg == 4){
            mbg.setBackgroundResource(R.drawable.list4);
        }else if (bg == 5){
            mbg.setBackgroundResource(R.drawable.list5);
        }else if (bg == 6){
            mbg.setBackgroundResource(R.drawable.bg2);
        }

        // Same four sort rules as in onCreate.
        if (sortmode == 0) {
            Collections.sort(items, new Comparator<BuyModel>() {
                public int compare(BuyModel object1,
                                   BuyModel object2) {

                    return Double.compare(object1.getPos(), object2
                            .getPos());
                }
            });
        }
        if (sortmode == 1) {
            Collections.sort(items, new Comparator<BuyModel>() {
                public int compare(BuyModel s1, BuyModel s2) {
                    return s1.getName().compareTo(s2.getName());
                }
            });
        }
        if (sortmode == 2) {
            Collections.sort(items, new Comparator<BuyModel>() {
                public int compare(BuyModel object1,
                                   BuyModel object2) {

                    return Double.compare(object1.getAdded(), object2
                            .getAdded());
                }
            });
            Collections.reverse(items);
        }
        if (sortmode == 3) {
            Collections.sort(items, new Comparator<BuyModel>() {
                public int compare(BuyModel object1,
                                   BuyModel object2) {

                    return Double.compare(object1.getAdded(), object2
                            .getAdded());
                }
            });

        }
        // With "ldown" set, done entries move below the others in their current relative order.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ldown", false)){
            // Moving row i to the end shifts the next row into index i, so i is looked at again;
            // n stops the loop before the rows already moved.
            for (int i = 0, n = items.size(); i < n; i++){
                // Trace with rows A to D and done flags 1,0,1,0: A moves to the end, giving
                // B,C,D,A with n 3; B is kept; C moves, giving B,D,A,C with n 2; D is kept; the
                // loop ends with B,D,A,C.
                if (items.get(i).getisDone() == 1){
                    down(i--);
                    n--;
                }
            }
        }
        arr.notifyDataSetChanged();
        // A fresh adapter over the current items object is set, so the list shows this resume's
        // order.
        arr = new BoughtArrayAdapter(this, items);
        lv.setAdapter(arr);
    }



    /**
     * Returns the decimal string of a random UUID's String hashCode with the minus sign removed: a
     * hash of -123456789 gives "123456789". Results are at most ten digits, and a hash and its
     * negation give the same string.
     */
    public static String generateUniqueId()
    {
        UUID idOne = UUID.randomUUID();
        String str=""+idOne;
        int uid=str.hashCode();
        String filterStr=""+uid;
        str=filterStr.replaceAll("-", "");
        return str;
    }

    /**
     * Saves on every stop with the same delete-then-reinsert rule as Back, so done toggles and
     * deletions reach the database even when Back is never pressed.
     */
    public void onStop()
    {
        super.onStop();
        dh.removeAllBuy(id);
        for (int i = 0; i < items.size(); i++) {
            dh.addBuy(items.get(i));
        }
    }

    /**
     * Moves the entry at position to the end of items and redraws; onResume's loop relies on the
     * following entries shifting down by one.
     */
    public static void down(int position){
        BuyModel item = items.get(position);
        items.remove(position);
        items.add(item);
        arr.notifyDataSetChanged();
    }
    /**
     * Static so that handlers without an instance reference can redraw the list.
     */
    public static void update(){
        arr.notifyDataSetChanged();
    }

    /**
     * Opens the context menu for the list view and returns false; this is the listener that
     * onCreate later replaces.
     */
    public boolean onItemLongClick(AdapterView<?> av, final View v,
                                   final int pos, long id) {

        openContextMenu(lv);
        return false;
    }

    public boolean isTablet(Context context) {
        // Large or xlarge screens get the tablet layout.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Each test masks only the size bits of screenLayout, so the other flags in that field do
        // not affect the result.
        boolean large = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

}
