/*
 * Lets the user build and edit one shopping list. Items are typed or dictated into a form and kept
 * in the static items list, which BoughtArrayAdapter displays; the list is sorted by a
 * preference-chosen mode and totalled into a summary line. onCreate reads the list id and title
 * from the launching intent, loads the stored items unless the list is new, and wires up the form,
 * spinners and menus. onResume reapplies preferences, re-sorts, and can move done items to the
 * end. A long press stores the row in lastPos, which the context menu actions and the delete
 * dialog then read. Items are persisted by deleting every stored buy of the list and re-adding the
 * in-memory ones: on stop, on Back, and from the save dialog.
 */
package com.velbetro.buylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

public class ListAddActivity extends Activity implements
		OnItemLongClickListener {

	/**
	 * Static so that down() and update() can reach the rows without an instance. onCreate clears
	 * it, and every save path writes its contents under the current list id.
	 */
	public static ArrayList<BuyModel> items = new ArrayList<BuyModel>();
	/**
	 * Categories in spinner order: index i of spn2 is cats.get(i), and an item's pos holds that
	 * category's id parsed as an int.
	 */
	public static ArrayList<CatModel> cats = new ArrayList<CatModel>();
	EditText name, price, count, comm;
	Button add, set;
	ListView lv;
	TextView title, sum, tv2;
	DataBaseHelper dh;
	/**
	 * List title from the intent; reminders use it as their name.
	 */
	String nameStr;
	/**
	 * Id of the list being edited, taken from the intent extra. New items, reminders and every
	 * bulk rewrite of stored buys use it.
	 */
	String id;

	/**
	 * True while the name field holds at least three characters. It switches the add button
	 * between adding the typed item and starting dictation, and makes Back ask before leaving.
	 */
	boolean addMode = false;
	Spinner spn1, spn2;
	/**
	 * Static adapter over items, so the static helpers can refresh the list view.
	 */
	static BoughtArrayAdapter arr;
	/**
	 * Row index from the last long press, -1 until one happens; the context menu handlers and the
	 * delete dialog index items with it.
	 */
	int lastPos = -1;
	/**
	 * Currency label appended to every total; checkPref replaces it from preferences.
	 */
	String val = "р.";
	final int VOICE_RECOGNITION_REQUEST_CODE = 10;
	private static final int IDD_DELETE = 0;
	private static final int IDD_SAVE = 1;
	/**
	 * 0 sorts by category pos, 1 by name, 2 newest added first, 3 oldest added first; checkPref
	 * sets it.
	 */
	int sortmode = 0;
	boolean inEdit = false;
	boolean isMy = false;
	/**
	 * Id of the row opened through Edit. An add whose loop finds this id replaces that row instead
	 * of appending, and every completed add resets it to empty.
	 */
	String editId;

	@SuppressLint({ "NewApi", "DefaultLocale" })
	@SuppressWarnings({ "UnusedAssignment", "FieldCanBeLocal" })
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Large and extra-large screens get the tablet layout; both layouts must contain every
		// view id looked up below.
		if (isTablet(ListAddActivity.this)) {
			setContentView(R.layout.addnew_tablet);
		} else {
			setContentView(R.layout.addnew);
		}
		mbg = (RelativeLayout) findViewById(R.id.mbg);
		// create the adview
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// tv2 must be found before checkPref runs, because checkPref writes the currency label
		// into it.
		tv2 = (TextView) findViewById(R.id.value);
		set = (Button) findViewById(R.id.button1);
		set.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(final View v) {
				// From Honeycomb on, the button opens a popup whose item ids match those handled
				// by onOptionsItemSelected; older versions fall back to the options menu.
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
					PopupMenu popup = new PopupMenu(getBaseContext(), v);
					popup.getMenu()
							.add(0, 100, 0, getString(R.string.settings));
					popup.getMenu().add(0, 102, 0, getString(R.string.remind));

					// The add-from-list entry is left out when this list is the one stored under
					// the mylist preference.
					if (!id.equals(PreferenceManager
							.getDefaultSharedPreferences(ListAddActivity.this)
							.getString("mylist", ""))) {
						popup.getMenu().add(0, 103, 0,
								getString(R.string.addfroml));
					}
					popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {

						public boolean onMenuItemClick(final MenuItem item) {
							if (item.getItemId() == 100) {
								startActivity(new Intent(ListAddActivity.this,
										SettingsScreen.class));
							} else if (item.getItemId() == 101) {
								Intent intent = new Intent(
										ListAddActivity.this,
										ListAddActivity.class);
								intent.putExtra(
										"id",
										PreferenceManager
												.getDefaultSharedPreferences(
														ListAddActivity.this)
												.getString("mylist", ""));
								intent.putExtra("title",
										getString(R.string.mylist));
								intent.putExtra("isnew", false);
								intent.putExtra("ismy", true);
								startActivity(intent);
							} else if (item.getItemId() == 103) {
								Intent in = new Intent(ListAddActivity.this,
										MyListActivity.class);
								in.putExtra("id", id);
								in.putExtra("title",
										getString(R.string.mylist));
								startActivity(in);
							} else if (item.getItemId() == 102) {
								// Builds a reminder from the picked date and time. Seconds and
								// milliseconds stay those of the moment Save is pressed, because
								// Calendar.getInstance starts from now.
								final Dialog dialog = new Dialog(
										ListAddActivity.this);
								dialog.setContentView(R.layout.settime);
								dialog.setTitle(R.string.rchoose);
								dialog.setCancelable(true);
								final DatePicker dp = (DatePicker) dialog
										.findViewById(R.id.datePicker1);
								final TimePicker tp = (TimePicker) dialog
										.findViewById(R.id.timePicker1);
								tp.setIs24HourView(true);
								Button save = (Button) dialog
										.findViewById(R.id.button1);
								Button cancel = (Button) dialog
										.findViewById(R.id.button2);
								save.setOnClickListener(new OnClickListener() {

									public void onClick(final View v) {
										Calendar c = Calendar.getInstance();
										c.set(Calendar.DAY_OF_MONTH,
												dp.getDayOfMonth());
										c.set(Calendar.MONTH, dp.getMonth());
										c.set(Calendar.YEAR, dp.getYear());

										c.set(Calendar.HOUR_OF_DAY,
												tp.getCurrentHour());
										c.set(Calendar.MINUTE,
												tp.getCurrentMinute());

										// Reminder names keep at most 20 characters, so a
										// 25-character title is cut to its first 20.
										String names = nameStr;
										String value = names;
										if (names.length() > 20) {
											value = names.substring(0, 20);
										}

										ObjectModel om = new ObjectModel();
										om.setName(value);
										final SimpleDateFormat sdf = new SimpleDateFormat(
												"HH:mm MM-dd-yyyy");
										// date records when the reminder was created, as text;
										// when holds the picked moment as epoch milliseconds.
										om.setDate(sdf.format(new Date(System
												.currentTimeMillis())));
										om.setWhen(c.getTime().getTime());
										om.setId(id);
										dh.addRemind(om);
										dialog.dismiss();
									}
								});

								cancel.setOnClickListener(new OnClickListener() {

									public void onClick(final View v) {
										dialog.dismiss();

									}
								});
								dialog.show();

							}
							return true;
						}
					});

					popup.show();
				} else {
					ListAddActivity.this.openOptionsMenu();
				}
			}
		});
		// Loads the currency, the keep-screen-on flag and sortmode; sortmode must be set before
		// the stored list is sorted below.
		checkPref();
		// The helper has to exist before the intent-driven loading below calls getShops and
		// getCategories.
		dh = DataBaseHelper.getHelper(this);
		lv = (ListView) findViewById(R.id.listView1);
		lv.setOnItemLongClickListener(this);
		title = (TextView) findViewById(R.id.textView1);
		sum = (TextView) findViewById(R.id.textView2);
		sum.setText(getString(R.string.summary) + " 0 " + val);
		// getExtras() is used without a null check, so the caller must always supply id and title.
		id = this.getIntent().getExtras().getString("id");
		title.setText(this.getIntent().getExtras().getString("title"));
		nameStr = this.getIntent().getExtras().getString("title");
		name = (EditText) findViewById(R.id.editText1);
		name.setBackgroundResource(android.R.drawable.edit_text);
		name.setTextColor(Color.BLACK);
		// items is static, so rows left from a previously opened list are cleared before anything
		// loads.
		items.clear();
		// The summary starts hidden here. The layout listener below shows it again for lists not
		// flagged ismy once the keyboard is down.
		try {
			isMy = this.getIntent().getExtras().getBoolean("ismy");
			if (isMy) {

			}
			sum.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		// An existing list loads its stored items and sorts them by sortmode; a new list starts
		// empty with focus on the name field.
		if (!this.getIntent().getExtras().getBoolean("isnew")) {
			items = dh.getShops(id);
			if (sortmode == 0) {
				Collections.sort(items, new Comparator<BuyModel>() {
					public int compare(final BuyModel s1, final BuyModel s2) {
						return Double.compare(s1.getPos(), s2.getPos());
					}
				});
			}
			if (sortmode == 1) {
				Collections.sort(items, new Comparator<BuyModel>() {
					public int compare(final BuyModel s1, final BuyModel s2) {
						return s1.getName().compareTo(s2.getName());
					}
				});
			}

			if (sortmode == 2) {
				Collections.sort(items, new Comparator<BuyModel>() {
					public int compare(final BuyModel s1, final BuyModel s2) {
						return Double.compare(s1.getAdded(), s2.getAdded());
					}
				});
				// Reversing the ascending sort on added puts the newest item first.
				Collections.reverse(items);
			}
			if (sortmode == 3) {
				Collections.sort(items, new Comparator<BuyModel>() {
					public int compare(final BuyModel s1, final BuyModel s2) {
						return Double.compare(s1.getAdded(), s2.getAdded());
					}
				});
			}
			// This interim total adds prices only. The end of onCreate replaces the text with the
			// quantity-aware total.
			int sumr = 0;
			for (int i = 0; i < items.size(); i++) {
				sumr += items.get(i).getPrice();
			}

			sum.setText(getString(R.string.summary) + " "
					+ new DecimalFormat("#.##").format(sumr) + " " + val);

		} else {
			name.requestFocus();
		}
		add = (Button) findViewById(R.id.button2);
		price = (EditText) findViewById(R.id.editText2);
		count = (EditText) findViewById(R.id.editText3);
		comm = (EditText) findViewById(R.id.editText4);

		spn1 = (Spinner) findViewById(R.id.spinner1);
		spn2 = (Spinner) findViewById(R.id.spinner2);

		price.setBackgroundResource(android.R.drawable.edit_text);
		price.setTextColor(Color.BLACK);
		count.setBackgroundResource(android.R.drawable.edit_text);
		count.setTextColor(Color.BLACK);
		comm.setBackgroundResource(android.R.drawable.edit_text);
		comm.setTextColor(Color.BLACK);

		price.setVisibility(View.GONE);
		count.setVisibility(View.GONE);
		comm.setVisibility(View.GONE);
		spn1.setVisibility(View.GONE);
		spn2.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);

		// Unit labels for spn1. The selected index is stored as wPos, and its label is appended to
		// the quantity text.
		String[] counta = { getString(R.string.c1), getString(R.string.c2),
				getString(R.string.c3), getString(R.string.c4),
				getString(R.string.c5), getString(R.string.c6),
				getString(R.string.c7), getString(R.string.c8),
				getString(R.string.c9), getString(R.string.c10),
				getString(R.string.c11), getString(R.string.c12),
				getString(R.string.c13), getString(R.string.c14) };

		// getView forces black text on the closed spinner; the dropdown rows keep the default
		// look.
		ArrayAdapter<String> count_arr = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, counta) {

			@Override
			public View getView(final int position, final View convertView,
					final android.view.ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(Color.BLACK);
				return v;
			}

			@Override
			public View getDropDownView(final int position,
					final View convertView, final ViewGroup parent) {
				return super.getDropDownView(position, convertView, parent);
			}
		};
		count_arr
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn1.setAdapter(count_arr);

		// Names are copied in cats order, so a spinner position maps straight back to
		// cats.get(position).
		cats = dh.getCategories();
		String[] cata = new String[cats.size()];
		for (int i = 0; i < cats.size(); i++) {
			cata[i] = cats.get(i).getName();
		}

		ArrayAdapter<String> cat_arr = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cata) {

			@Override
			public View getView(final int position, final View convertView,
					final android.view.ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(Color.BLACK);
				return v;
			}

			@Override
			public View getDropDownView(final int position,
					final View convertView, final ViewGroup parent) {
				return super.getDropDownView(position, convertView, parent);
			}
		};
		cat_arr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn2.setAdapter(cat_arr);

		// Created after items is loaded, so the adapter wraps the very list that later code
		// changes in place before calling notifyDataSetChanged.
		arr = new BoughtArrayAdapter(this, items);
		lv.setAdapter(arr);

		// Set after the listener above, it takes its place. It stores the pressed row in lastPos
		// before opening the context menu, so every menu handler acts on that row.
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(final AdapterView<?> parent,
					final View view, final int pos, final long id) {
				lastPos = pos;
				registerForContextMenu(findViewById(R.id.listView1));
				openContextMenu(findViewById(R.id.listView1));
				return true;
			}

		});

		// Compares the window root's height with mbg's height on every layout pass. A gap above
		// 100 pixels hides the summary while typing.
		final View activityRootView = this.findViewById(R.id.mbg);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						final int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) { // if more than 100 pixels,
												// its probably a keyboard...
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

		add.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				// In addMode the typed fields become a new BuyModel with isDone 0 and the current
				// time as added.
				if (addMode) {

					String idd = generateUniqueId();
					BuyModel bm = new BuyModel();
					bm.setisDone(0);
					bm.setListId(id);
					bm.setId(idd);
					bm.setName(name.getText().toString());
					// A price that fails to parse, such as an empty field or "1,5", is stored as 0
					// with empty text.
					try {
						bm.setPrice(Float
								.parseFloat(price.getText().toString()));
						bm.setPriceStr(price.getText().toString());
					} catch (Exception e) {
						bm.setPrice(0);
						bm.setPriceStr("");
					}
					// quantityStr joins the number and the unit label, for example "3" plus the
					// selected unit. An empty quantityStr makes the totals count the price once.
					try {
						bm.setQuantity(Float.parseFloat(count.getText()
								.toString()));
						bm.setQuantityStr(count.getText().toString() + " "
								+ spn1.getSelectedItem());
					} catch (Exception e) {
						bm.setQuantity(0);
						bm.setQuantityStr("");
					}
					bm.setComm(comm.getText().toString());
					// pos stores the selected category's id parsed as an int, so sort mode 0
					// orders items by category id.
					bm.setPos(Integer.parseInt(cats.get(
							spn2.getSelectedItemPosition()).getId()));
					bm.setwPos(spn1.getSelectedItemPosition());
					bm.setAdded(System.currentTimeMillis());
					boolean found = false;
					// When editId matches a row, that row is replaced by the new object, which
					// carries a fresh id; otherwise the item is appended.
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).getId().equals(editId)) {
							items.set(i, bm);
							found = true;
						}
					}
					if (!found) {
						items.add(bm);
					}

					// Re-sorts so the new or edited row lands where sortmode places it.
					if (sortmode == 0) {
						Collections.sort(items, new Comparator<BuyModel>() {
							public int compare(final BuyModel s1,
									final BuyModel s2) {
								return Double.compare(s1.getPos(), s2.getPos());
							}
						});
					}
					if (sortmode == 1) {
						Collections.sort(items, new Comparator<BuyModel>() {
							public int compare(final BuyModel s1,
									final BuyModel s2) {
								return s1.getName().compareTo(s2.getName());
							}
						});
					}

					if (sortmode == 2) {
						Collections.sort(items, new Comparator<BuyModel>() {
							public int compare(final BuyModel s1,
									final BuyModel s2) {
								return Double.compare(s1.getAdded(),
										s2.getAdded());
							}
						});
						Collections.reverse(items);
					}
					if (sortmode == 3) {
						Collections.sort(items, new Comparator<BuyModel>() {
							public int compare(final BuyModel s1,
									final BuyModel s2) {
								return Double.compare(s1.getAdded(),
										s2.getAdded());
							}
						});
					}

					arr.notifyDataSetChanged();

					float sumr = 0;

					editId = "";

					// Each item adds price times quantity, or just its price when it has no
					// quantity text. An item at 2.5 with quantity 3 plus one at 4 with none gives
					// 11.5, which #.## shows as "11.5".
					for (int i = 0; i < items.size(); i++) {

						if (items.get(i).getQuantityStr().length() == 0) {
							sumr += items.get(i).getPrice();
						} else {
							sumr += items.get(i).getPrice()
									* items.get(i).getQuantity();
						}
					}
					sum.setText(getString(R.string.summary) + " "
							+ new DecimalFormat("#.##").format(sumr) + " "
							+ val);
					// Clearing name fires the watcher, which hides the detail fields and sets
					// addMode to false.
					name.setText("");
					comm.setText("");
					spn1.setSelection(0);
					spn2.setSelection(0);
					count.setText("");
					price.setText("");
					add.setBackgroundResource(R.drawable.voice);
				} else {
					// With fewer than three characters typed, the same button starts dictation
					// instead.
					inEdit = false;
					startVoiceRecognitionActivity();
				}
			}
		});
		// Only onTextChanged acts, on each edit, including text set from code by voice results or
		// Edit.
		name.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				// Three or more characters reveal the detail fields and turn the button into add.
				// Shorter text hides them and clears inEdit.
				if (name.getText().toString().length() >= 3) {
					price.setVisibility(View.VISIBLE);
					ListAddActivity.this.count.setVisibility(View.VISIBLE);
					comm.setVisibility(View.VISIBLE);
					spn1.setVisibility(View.VISIBLE);
					spn2.setVisibility(View.VISIBLE);
					tv2.setVisibility(View.VISIBLE);
					add.setBackgroundResource(R.drawable.addn);
					addMode = true;

				} else {
					inEdit = false;
					price.setVisibility(View.GONE);
					ListAddActivity.this.count.setVisibility(View.GONE);
					comm.setVisibility(View.GONE);
					spn1.setVisibility(View.GONE);
					spn2.setVisibility(View.GONE);
					tv2.setVisibility(View.GONE);
					add.setBackgroundResource(R.drawable.voice);
					addMode = false;
				}
			}

			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {

			}

			public void afterTextChanged(final Editable s) {

			}
		});
		// Recomputes the total for the loaded items, counting quantities, and replaces the
		// price-only text set earlier.
		float sumr = 0;

		for (int i = 0; i < items.size(); i++) {

			if (items.get(i).getQuantityStr().length() == 0) {
				sumr += items.get(i).getPrice();
			} else {
				sumr += items.get(i).getPrice() * items.get(i).getQuantity();
			}
		}
		sum.setText(getString(R.string.summary) + " "
				+ new DecimalFormat("#.##").format(sumr) + " " + val);
	}

	/**
	 * Android calls this only for configuration changes the activity is declared to handle itself.
	 * It toasts the hardware keyboard state.
	 */
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
		Log.d("Test", "ss");
		// процедуры обработки смены конфигурации устройства
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
		} else if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(final int ids) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (ids) {
		case IDD_DELETE:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.deleting));
			builder.setMessage(getString(R.string.deletingm) + " "
					+ items.get(lastPos).getName() + "?");
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@SuppressLint("DefaultLocale")
						public void onClick(final DialogInterface dialog,
								final int which) {
							// The stored row is removed by list id and item name, not by the
							// item's id. The in-memory row at lastPos is then dropped and the
							// total recomputed.
							dh.removeBuy(items.get(lastPos).getListId(), items
									.get(lastPos).getName());
							items.remove(lastPos);
							arr.notifyDataSetChanged();
							float sumr = 0;

							for (int i = 0; i < items.size(); i++) {

								if (items.get(i).getQuantityStr().length() == 0) {
									sumr += items.get(i).getPrice();
								} else {
									sumr += items.get(i).getPrice()
											* items.get(i).getQuantity();
								}
							}
							sum.setText(getString(R.string.summary)
									+ " "
									+ new DecimalFormat("#.##").format(sumr)
									+ " " + val);
							removeDialog(IDD_DELETE);
						}
					});
			builder.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							removeDialog(IDD_DELETE);
							dialog.cancel();
						}
					});
			builder.setCancelable(true);
			dialog = builder.create();
			break;
		// Shown on Back while the name field still holds an entry that has not been added.
		case IDD_SAVE:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.save));
			builder.setMessage(getString(R.string.savegood));
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							// Yes first runs the add button, which in addMode adds or replaces the
							// typed item. It then rewrites the stored list and closes.
							add.performClick();
							dh.removeAllBuy(id);
							for (int i = 0; i < items.size(); i++) {
								dh.addBuy(items.get(i));
							}
							finish();
						}
					});
			builder.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							// No leaves out the typed entry and saves only what items already
							// holds.
							dh.removeAllBuy(id);
							for (int i = 0; i < items.size(); i++) {
								dh.addBuy(items.get(i));
							}
							finish();
							dialog.cancel();
						}
					});
			builder.setCancelable(true);
			dialog = builder.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenuInfo menuInfo) {
		// The menu is rebuilt on every opening, so the mylist check reflects the current
		// preference.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(getString(R.string.copy));
		// Copying into the mylist list is offered only when this list is not that list.
		if (!id.equals(PreferenceManager.getDefaultSharedPreferences(ListAddActivity.this)
				.getString("mylist", ""))) {
			menu.add(getString(R.string.addtoml));
		}
		menu.add(getString(R.string.edit));
		menu.add(getString(R.string.del));
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Actions are matched by their title text, so the four menu strings must differ.
		if (item.getTitle().equals(getString(R.string.edit))) {
			editId = items.get(lastPos).getId();
			try {
				// A blank priceStr gives an empty field; otherwise the float is printed, so a
				// stored 2 appears as "2.0".
				price.setText(items.get(lastPos).getPriceStr().length() == 0 ? "" : "" + items.get(lastPos).getPrice());
			} catch (Exception e) {

			}
			price.setVisibility(View.VISIBLE);

			try {
				count.setText(items.get(lastPos).getQuantityStr().length() == 0 ? "" : "" + items.get(lastPos).getQuantity());
			} catch (Exception e) {

			}
			count.setVisibility(View.VISIBLE);

			comm.setText(items.get(lastPos).getComm());
			comm.setVisibility(View.VISIBLE);

			spn1.setVisibility(View.VISIBLE);
			spn2.setVisibility(View.VISIBLE);
			// Finds the spinner index whose category id equals the item's pos, falling back to 0
			// when none matches.
			int p = 0;
			for (int i = 0; i < cats.size(); i++) {
				if (cats.get(i).getId()
						.equals(Integer.toString(items.get(lastPos).getPos()))) {
					p = i;
				}
			}
			spn2.setSelection(p);
			spn1.setSelection(items.get(lastPos).getwPos());

			tv2.setVisibility(View.VISIBLE);

			// Setting the name fires the watcher, which for three or more characters sets addMode
			// and the add icon. The save icon is set after that so it stays.
			name.setText(items.get(lastPos).getName());

			add.setBackgroundResource(R.drawable.save);
		} else if (item.getTitle().equals(getString(R.string.copy))) {
			final Dialog dialog = new Dialog(ListAddActivity.this);
			dialog.setContentView(R.layout.code4);
			dialog.setTitle(R.string.save);
			dialog.setCancelable(true);
			final ListView lv = (ListView) dialog.findViewById(R.id.listView1);
			// The target lists come from dh.getLists() and are shown in reverse order.
			final ArrayList<BuyModel> objs = dh.getLists();
			Collections.reverse(objs);
			lv.setAdapter(new SimpleArrayAdapter(ListAddActivity.this, objs));

			lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long rowId) {
					// bm is the live object in items. Its list id points at the chosen list only
					// for addBuy and is then set back to id, so the rewrite on stop still stores
					// it here.
					BuyModel bm = items.get(lastPos);
					bm.setListId(objs.get(position).getListId());
					dh.addBuy(bm);
					dialog.dismiss();
					bm.setListId(id);
				}
			});

			dialog.show();
		} else if (item.getTitle().equals(getString(R.string.addtoml))) {

			// Same borrow-and-restore of the list id as the copy dialog, with the mylist
			// preference as the target.
			BuyModel bm = items.get(lastPos);
			bm.setListId(PreferenceManager.getDefaultSharedPreferences(ListAddActivity.this)
					.getString("mylist", ""));
			dh.addBuy(bm);
			bm.setListId(id);

		} else if (item.getTitle().equals(getString(R.string.del))) {
			// A dialog cancelled by Back or an outside touch is still cached with its old item's
			// name; removing it first builds it for lastPos.
			removeDialog(IDD_DELETE);
			showDialog(IDD_DELETE);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handles the ids added by onCreateOptionsMenu and by the popup on the settings button.
		if (item.getItemId() == 100) {
			startActivity(new Intent(ListAddActivity.this,
					SettingsScreen.class));
		} else if (item.getItemId() == 101) {
			Intent intent = new Intent(ListAddActivity.this,
					ListAddActivity.class);
			intent.putExtra("id",
					PreferenceManager.getDefaultSharedPreferences(ListAddActivity.this)
							.getString("mylist", ""));
			intent.putExtra("title", getString(R.string.mylist));
			intent.putExtra("isnew", false);
			intent.putExtra("ismy", true);
			startActivity(intent);
		} else if (item.getItemId() == 103) {
			Intent in = new Intent(ListAddActivity.this, MyListActivity.class);
			in.putExtra("id", id);
			in.putExtra("title", getString(R.string.mylist));
			startActivity(in);
		} else if (item.getItemId() == 102) {
			// Same reminder dialog as the popup path: picked date and time, a title cut to 20
			// characters, and this list's id.
			final Dialog dialog = new Dialog(ListAddActivity.this);
			dialog.setContentView(R.layout.settime);
			dialog.setTitle(R.string.rchoose);
			dialog.setCancelable(true);
			final DatePicker dp = (DatePicker) dialog
					.findViewById(R.id.datePicker1);
			final TimePicker tp = (TimePicker) dialog
					.findViewById(R.id.timePicker1);
			tp.setIs24HourView(true);
			Button save = (Button) dialog.findViewById(R.id.button1);
			Button cancel = (Button) dialog.findViewById(R.id.button2);
			save.setOnClickListener(new OnClickListener() {

				public void onClick(final View v) {
					Calendar c = Calendar.getInstance();
					c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
					c.set(Calendar.MONTH, dp.getMonth());
					c.set(Calendar.YEAR, dp.getYear());

					c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
					c.set(Calendar.MINUTE, tp.getCurrentMinute());

					String names = nameStr;
					String value = names;
					if (names.length() > 20) {
						value = names.substring(0, 20);
					}

					ObjectModel om = new ObjectModel();
					om.setName(value);
					final SimpleDateFormat sdf = new SimpleDateFormat(
							"HH:mm MM-dd-yyyy");
					om.setDate(sdf.format(new Date(System.currentTimeMillis())));
					om.setWhen(c.getTime().getTime());
					om.setId(id);
					dh.addRemind(om);
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new OnClickListener() {

				public void onClick(final View v) {
					dialog.dismiss();

				}
			});
			dialog.show();

		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Ids 100, 102 and 103 must match the branches in onOptionsItemSelected.
		menu.add(0, 100, 0, getString(R.string.settings));
		menu.add(0, 102, 0, getString(R.string.remind));
		if (!id.equals(PreferenceManager.getDefaultSharedPreferences(ListAddActivity.this)
				.getString("mylist", ""))) {
			menu.add(0, 103, 0, getString(R.string.addfroml));
		}
		return true;
	}

	private void startVoiceRecognitionActivity() {

		// Asks a speech recognizer for up to five free-form results; onActivityResult uses only
		// the first.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass()
				.getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "Default");
		this.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (requestCode) {

		case VOICE_RECOGNITION_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// RESULT_OK is taken to carry a non-empty result list, since get(0) is read
				// directly.
				String t = data
						.getStringArrayListExtra(
								RecognizerIntent.EXTRA_RESULTS).get(0);
				// Putting the transcript in name triggers the watcher, so a result of three or
				// more characters opens the detail fields.
				name.setText(t);
			}
			break;
		}
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Returns true for every key. The menu key opens settings here, in place of the options
		// menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			startActivity(new Intent(this, SettingsScreen.class));
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with no pending entry rewrites the stored list and finishes. With one, IDD_SAVE
			// asks whether to add it first.
			if (!addMode) {
				dh.removeAllBuy(id);
				for (int i = 0; i < items.size(); i++) {
					dh.addBuy(items.get(i));
				}
				finish();
				return true;
			} else {
				showDialog(IDD_SAVE);
			}
		}
		return true;
	}

	public void checkPref() {

		// An unknown currency key keeps the current val, and an unknown sort key keeps the current
		// sortmode.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String valC = prefs.getString("val", "rub");
		if (valC.equals("rub")) {
			val = getString(R.string.val1);
		} else if (valC.equals("doll")) {
			val = getString(R.string.val2);
		} else if (valC.equals("eur")) {
			val = getString(R.string.val3);
		} else if (valC.equals("other")) {
			val = prefs.getString("myval", "");
		}
		tv2.setText(val + "  ");
		// The screen-on flag defaults to true, so the window stays lit unless the preference turns
		// it off.
		if (prefs.getBoolean("screen", true)) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
	 * Root layout. Its height is compared with the window's to spot the keyboard, and its
	 * background follows the bg preference.
	 */
	RelativeLayout mbg;
	/**
	 * Background choice 1 to 6, default 6; any other value leaves the current background in place.
	 */
	int bg = 6;

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// Any orientation value other than the three handled leaves the requested orientation
		// unchanged.
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("auto")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("horizontal")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("vertical")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Runs again here so that settings changed in SettingsScreen apply when the user returns.
		checkPref();
		bg = PreferenceManager.getDefaultSharedPreferences(this).getInt("bg", 6);
		if (bg == 1) {
			mbg.setBackgroundResource(R.drawable.list1);
		} else if (bg == 2) {
			mbg.setBackgroundResource(R.drawable.list2);
		} else if (bg == 3) {
			mbg.setBackgroundResource(R.drawable.list3);
		} else if (bg == 4) {
			mbg.setBackgroundResource(R.drawable.list4);
		} else if (bg == 5) {
			mbg.setBackgroundResource(R.drawable.list5);
		} else if (bg == 6) {
			mbg.setBackgroundResource(R.drawable.bg2);
		}

		// Re-sorts on every resume, because sortmode may have changed in settings.
		if (sortmode == 0) {
			Collections.sort(items, new Comparator<BuyModel>() {
				public int compare(final BuyModel s1, final BuyModel s2) {
					return Double.compare(s1.getPos(), s2.getPos());
				}
			});
		}
		if (sortmode == 1) {
			Collections.sort(items, new Comparator<BuyModel>() {
				public int compare(final BuyModel s1, final BuyModel s2) {
					return s1.getName().compareTo(s2.getName());
				}
			});
		}

		if (sortmode == 2) {
			Collections.sort(items, new Comparator<BuyModel>() {
				public int compare(final BuyModel s1, final BuyModel s2) {
					return Double.compare(s1.getAdded(), s2.getAdded());
				}
			});
			Collections.reverse(items);
		}
		if (sortmode == 3) {
			Collections.sort(items, new Comparator<BuyModel>() {
				public int compare(final BuyModel s1, final BuyModel s2) {
					return Double.compare(s1.getAdded(), s2.getAdded());
				}
			});
		}

		// With "ldown" on, done items move to the end. Each down() shifts the next item into index
		// i, so i is looked at again; n stops the loop before the items already moved. For [A
		// done, B done, C] this gives [C, A, B].
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"ldown", false)) {
			for (int i = 0, n = items.size(); i < n; i++) {
				if (items.get(i).getisDone() == 1) {
					down(i--);
					n--;
				}
			}
		}
		// One refresh after sorting and moving; each down() call has already notified as well.
		arr.notifyDataSetChanged();

	}

	/**
	 * Hashes a random UUID's text to a 32-bit int and returns its decimal digits with any minus
	 * sign removed, so a hash of -1234 yields "1234".
	 */
	public static String generateUniqueId() {
		UUID idOne = UUID.randomUUID();
		final String str = "" + idOne;
		int uid = str.hashCode();
		final String filterStr = "" + uid;
		return filterStr.replaceAll("-", "");
	}

	/**
	 * Saves on every stop: all stored buys of the list are removed, then addBuy is called once for
	 * each item in items.
	 */
	@Override
	public void onStop() {
		super.onStop();
		dh.removeAllBuy(id);
		for (int i = 0; i < items.size(); i++) {
			dh.addBuy(items.get(i));
		}
	}

	/**
	 * Moves the item at position to the end of items. A caller walking by index must look at that
	 * position again, as onResume does. arr must already be set by onCreate.
	 */
	public static void down(final int position) {
		BuyModel item = items.get(position);
		items.remove(position);
		items.add(item);
		arr.notifyDataSetChanged();
	}

	/**
	 * Lets code holding no instance refresh the list view after changing rows; arr must already
	 * exist.
	 */
	public static void update() {
		arr.notifyDataSetChanged();
	}

	public boolean onItemLongClick(final AdapterView<?> parent, final View view,
			final int pos, final long id) {
		// Opens the context menu for lv and returns false, leaving the event unconsumed.
		openContextMenu(lv);
		return false;
	}

	public boolean isTablet(final Context context) {
		// Large and extra-large screens both count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
}
