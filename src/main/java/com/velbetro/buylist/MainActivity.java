/*
 * Runs the main screen of a shopping-list app. It loads the saved buy lists from the database
 * helper into a list view and lets the user create a list, open one in AddActivity, attach a
 * reminder through a long press, or open settings and the personal list. The list, adapter, list
 * view, context and helper are static so that the static update() can rebuild the screen from
 * outside the activity. onCreate starts two background tasks: infoTask decides needUpdate and
 * bannerTask fills the banner fields. Both are read only later, when the back key builds the exit
 * dialog. onResume reloads the lists and applies the orientation and background preferences each
 * time the screen returns.
 */
package com.velbetro.buylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caching.loader.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends Activity {
	Button set, add;
	EditText name;
	/**
	 * Shared list backing the adapter. onResume and update() replace it with a new list from the
	 * helper rather than refilling it, so a new adapter has to be built each time.
	 */
	static ArrayList<BuyModel> items = new ArrayList<BuyModel>();
	static ListView lv;
	static ListAdapter arr;
	private static final int IDD_EXIT = 1;
	/**
	 * Set in onCreate and used by update() to build the adapter, so update() works only after an
	 * onCreate has run.
	 */
	static Activity ctx;
	static DataBaseHelper dh;
	/**
	 * Id of the list most recently opened or created, written by the row click and the add button
	 * before AddActivity starts.
	 */
	public static String id;

	/**
	 * Row position saved on long press; the reminder's save handler uses it to pick the entry in
	 * items.
	 */
	int lastPos;
	RelativeLayout mbg;
	/**
	 * Theme index from 1 to 6, re-read from the "bg" preference in every onResume with 6 as
	 * default; any other value leaves the background unchanged and the dialog theme at 0.
	 */
	int bg = 6;
	/**
	 * Set only by infoTask.onPostExecute; until it finishes the exit dialog treats the app as
	 * current.
	 */
	boolean needUpdate  = false;
	/**
	 * Banner data written by bannerTask on its background thread; a non-null imageUrl is what
	 * makes the exit dialog show the banner.
	 */
	String imageUrl = null, nameStr, color, link, type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Large and extra-large screens get the tablet layout; both layouts must contain the ids
		// looked up below.
		if (isTablet(this))
			setContentView(R.layout.main_tabled);
		else
			setContentView(R.layout.main);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
		 set = (Button) findViewById(R.id.button1);
		 add = (Button) findViewById(R.id.button2);
		 name = (EditText) findViewById(R.id.editText1);
		 name.setBackgroundResource(android.R.drawable.edit_text);
		 name.setTextColor(Color.BLACK);
		lv = (ListView) findViewById(R.id.listView1);
			mbg = (RelativeLayout) findViewById(R.id.mbg);
		ctx = this;
		dh = DataBaseHelper.getHelper(this);
		// The update service is started on every creation of the activity, not just the first.
		this.startService(new Intent(this, UpdateService.class));
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		// The personal list id is generated once, when the preference is empty, and reused by both
		// "my list" menu paths afterwards.
		String m_str = p.getString("mylist", "");
		if (m_str.length() == 0) {
			String uid = generateUniqueId();

			p.edit().putString("mylist", uid).commit();
		}
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		// Height and width in density-independent pixels; for example, 1920 pixels at density 3.0
		// gives 640. The height is only logged.
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth = outMetrics.widthPixels / density;

		Log.d("Test", dpHeight + "");
		// The "screen" preference decides whether the window keeps the display awake.
		if (p.getBoolean("screen", false)){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position,
					long ids) {
				// Opening an existing row passes its stored list id with isnew false, so
				// AddActivity edits rather than creates.
				Intent intent = new Intent(MainActivity.this, AddActivity.class);
				MainActivity.id = items.get(position).getListId();
			
				intent.putExtra("id", MainActivity.id);
				intent.putExtra("title", items.get(position).getName());
				intent.putExtra("isnew", false);
				startActivity(intent);

			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// The position has to be stored before the menu opens, because
				// onContextItemSelected receives no row information.
				lastPos = pos;
				registerForContextMenu(findViewById(R.id.listView1));

				openContextMenu(findViewById(R.id.listView1));

				return true;
			}
		});
		set.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// SDK is the version as a string, so it is parsed before the comparison. Honeycomb
				// and later get a popup menu, and older versions fall back to the options menu,
				// which uses the same item ids 100 and 101.
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
					PopupMenu popup = new PopupMenu(MainActivity.this.getBaseContext(), v);
					popup.getMenu().add(0, 100, 0, getString(R.string.settings));
					popup.getMenu().add(0, 101, 0, getString(R.string.mylist));
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						
						public boolean onMenuItemClick(MenuItem item) {
							if (item.getItemId() == 100) {
								Intent intent = new Intent(MainActivity.this,
											SettingsScreen.class);
									startActivity(intent);
							}else if (item.getItemId() == 101) {
								// The personal list is opened with the id kept in the "mylist"
								// preference and is flagged with ismy.
								Intent intent = new Intent(MainActivity.this,
										ListAddActivity.class);
								SharedPreferences p = PreferenceManager
										.getDefaultSharedPreferences(MainActivity.this);
								String m_str = p.getString("mylist", "");
								intent.putExtra("id", m_str);
								intent.putExtra("title", getString(R.string.mylist));
								intent.putExtra("isnew", false);
								intent.putExtra("ismy", true);
								startActivity(intent);
							}
							 return true;
							
						}
					});
					popup.show();
				} else
					openOptionsMenu();

			}
		});
		add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Names shorter than three characters are ignored with no message; "Tea" is
				// accepted while "Go" does nothing.
				if (name.getText().toString().length() >= 3) {
					// The creation stamp is hour:minute followed by month.day and a two-digit
					// year.
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm, MM.dd.yy");
					String dateString = sdf.format(new Date(System.currentTimeMillis()));
					String n = name.getText().toString();
					BuyModel bm = new BuyModel();
					bm.setName(n);
					// The new id is stored both in the model and in the static id field; the row
					// is saved before AddActivity starts, so the list already exists when that
					// screen loads it.
					id = generateUniqueId();
					Log.d("Test", id);
					bm.setDate(dateString);
					bm.setListId(id);
					dh.addBuyList(bm);
					Intent intent = new Intent(MainActivity.this, AddActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("title", n);
					intent.putExtra("isnew", true);
					startActivity(intent);
					name.setText("");
				}
			}
		});
		// Both tasks run asynchronously, and their results matter only once the exit dialog is
		// built.
		new infoTask().execute();
		new bannerTask().execute();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The single entry has no id, so onContextItemSelected recognises it by comparing titles.
		menu.add(getString(R.string.remind));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 100 and 101 are the settings and my-list items added in onCreateOptionsMenu and in
		// the popup menu.
		if (item.getItemId() == 100) {
			Intent intent = new Intent(MainActivity.this,
							SettingsScreen.class);
					startActivity(intent);
			
		}else if (item.getItemId() == 101) {
			Intent intent = new Intent(MainActivity.this,
					AddActivity.class);
			SharedPreferences p = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.this);
			String m_str = p.getString("mylist", "");
			intent.putExtra("id", m_str);
			intent.putExtra("title", getString(R.string.mylist));
			intent.putExtra("isnew", false);
			intent.putExtra("ismy", true);
			startActivity(intent);
		}
		return true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 100, 0, getString(R.string.settings));
		menu.add(0, 101, 0, getString(R.string.mylist));
		return true;
	}

	public boolean onContextItemSelected(MenuItem item) {
		// The match is on the localised title string, the only thing that identifies this menu
		// entry.
		if (item.getTitle().equals(getString(R.string.remind))) {
			final Dialog dialog = new Dialog(MainActivity.this);
			dialog.setContentView(R.layout.settime);
			dialog.setTitle(R.string.rchoose);
			dialog.setCancelable(true);
			final DatePicker dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
			final TimePicker tp = (TimePicker) dialog.findViewById(R.id.timePicker1);
			tp.setIs24HourView(true);
			Button save = (Button) dialog.findViewById(R.id.button1);
			Button cancel = (Button) dialog.findViewById(R.id.button2);
			save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The calendar starts at the current time, so only day, month, year, hour and
					// minute are replaced and the current seconds remain. DatePicker months are
					// zero-based like Calendar's, so they pass straight through.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
					c.set(Calendar.MONTH, dp.getMonth());
					c.set(Calendar.YEAR, dp.getYear());
					c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
					c.set(Calendar.MINUTE, tp.getCurrentMinute());
					String names = items.get(lastPos).getName();
					String value;
					// Reminder titles are cut to 20 characters
					if (names.length() > 20) {
						// A 25-character list name is stored as its first 20 characters; shorter
						// names are kept whole.
						value = names.substring(0, 20);
					} else
						value = names;

					ObjectModel om = new ObjectModel();
					om.setName(value);
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd-yyyy");
					String dateString = sdf.format(new Date(System.currentTimeMillis()));
					// The date records when the reminder was made, while setWhen holds the chosen
					// moment in epoch milliseconds.
					om.setDate(dateString);
					om.setWhen(c.getTime().getTime());
					// The reminder carries the list id, which links it back to the row that was
					// long-pressed.
					om.setId(items.get(lastPos).getListId());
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

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key skips the menu entirely and goes straight to settings.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(MainActivity.this,
					SettingsScreen.class);
			startActivity(intent);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key builds the exit dialog with the style that matches the current theme
			// index.
			int m_theme = 0;
			if (bg == 1) {
				m_theme = R.style.cust_dialog1;
			} else if (bg == 2) {
				m_theme = R.style.cust_dialog2;
			} else if (bg == 3) {
				m_theme = R.style.cust_dialog3;
			} else if (bg == 4) {
				m_theme = R.style.cust_dialog4;
			} else if (bg == 5) {
				m_theme = R.style.cust_dialog5;
			} else if (bg == 6) {
				m_theme = R.style.cust_dialog6;
			}
			// If bg is outside 1 to 6, m_theme stays 0 and the dialog uses the default theme.
			final Dialog dialog = new Dialog(MainActivity.this, m_theme);

			dialog.setContentView(R.layout.exit);
			dialog.setTitle(getString(R.string.exit));
			// The dialog cannot be cancelled with back or by touching outside it; only its three
			// buttons close it.
			dialog.setCancelable(false);
			Button btn1 = (Button) dialog.findViewById(R.id.button1);
			ImageButton btn2 = (ImageButton) dialog.findViewById(R.id.imageButton1);
			Button btn3 = (Button) dialog.findViewById(R.id.button2);
			RelativeLayout dbg = (RelativeLayout) dialog.findViewById(R.id.mbg);
			LinearLayout tbg = (LinearLayout) dialog.findViewById(R.id.tbg);
			TextView view1 = (TextView) dialog.findViewById(R.id.textView1);
			LinearLayout banner = (LinearLayout) dialog.findViewById(R.id.banner);
			TextView tv = (TextView) dialog.findViewById(R.id.textView2);
			ImageView iv = (ImageView) dialog.findViewById(R.id.imageView1);
			// Colours and icon follow the same index as the main background, so the dialog matches
			// the screen behind it.
			if (bg == 1) {
				btn2.setImageResource(R.drawable.icon_red);
				dbg.setBackgroundColor(Color.parseColor("#f04243"));
				tbg.setBackgroundColor(Color.parseColor("#f04243"));

			} else if (bg == 2) {
				btn2.setImageResource(R.drawable.icon_blue);
				dbg.setBackgroundColor(Color.parseColor("#0070c2"));
				tbg.setBackgroundColor(Color.parseColor("#0070c2"));
			} else if (bg == 3) {
				btn2.setImageResource(R.drawable.icon_green);
				dbg.setBackgroundColor(Color.parseColor("#98cf04"));
				tbg.setBackgroundColor(Color.parseColor("#98cf04"));
			} else if (bg == 4) {
				btn2.setImageResource(R.drawable.icon_gray);
				dbg.setBackgroundColor(Color.parseColor("#8e8e8e"));
				tbg.setBackgroundColor(Color.parseColor("#8e8e8e"));
			} else if (bg == 5) {
				btn2.setImageResource(R.drawable.like_icon);
				dbg.setBackgroundColor(Color.parseColor("#f5a73a"));
				tbg.setBackgroundColor(Color.parseColor("#f5a73a"));
			} else if (bg == 6) {
				btn2.setImageResource(R.drawable.like_icon);
				dbg.setBackgroundColor(Color.parseColor("#ffb73e"));
				tbg.setBackgroundColor(Color.parseColor("#ffb73e"));
			}
			ImageLoader il = new ImageLoader(this);
			// Show the banner only once bannerTask has loaded it
			if (imageUrl != null) {
				
				banner.setVisibility(View.VISIBLE);
				tv.setText(nameStr);
				// The server's colour is taken as hex digits without the leading '#', which is
				// added here before parsing.
				tv.setTextColor(Color.parseColor("#"+color));
				  tv.setOnClickListener(new View.OnClickListener()
				  {
					  public void onClick(View v) {
					// A tap on the banner text or image records the click in the background and
					// opens the banner link in a viewer at the same time.
					new bannerSendTask().execute();
				    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				            Uri.parse(link));
				    startActivity(browserIntent);              
				  }       
				  });
				  iv.setOnClickListener(new View.OnClickListener()
				  {
					  public void onClick(View v) {
					new bannerSendTask().execute();
				    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				            Uri.parse(link));
				    startActivity(browserIntent);              
				  }       
				  });
				il.DisplayImage(imageUrl, iv);
			}else {
				banner.setVisibility(View.GONE);
			}
			// When infoTask found a different server version, the middle button shows the refresh
			// icon instead of the theme icon.
			if (needUpdate) {
				btn2.setImageResource(R.drawable.refresh_ico);
			}
			// The first button is the real exit: it closes the dialog and finishes the activity.
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					MainActivity.this.finish();
				}
			});
			// The middle button opens the app's store page and then closes the dialog.
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (needUpdate) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://market.android.com/details?id=com.velbetro.buylist"));
						startActivity(browserIntent);

					} else {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://market.android.com/details?id=com.velbetro.buylist"));
						startActivity(browserIntent);
					}
					dialog.dismiss();
				}
			});

			btn3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		}
		// Every key release is reported as handled, including keys other than menu and back.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case IDD_EXIT:
			AlertDialog.Builder builder7 = new AlertDialog.Builder(this);
			builder7.setTitle(getString(R.string.exit));
			builder7.setMessage(getString(R.string.rlyexit));
			builder7.setCancelable(false);
			builder7.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}
			});
			builder7.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(IDD_EXIT);
				}
			});
			dialog = builder7.create();

			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case IDD_EXIT:
			// Fetches the neutral button of the exit dialog so an icon can be placed beside its
			// text.
			Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
			Drawable unwrappedDrawable = getResources().getDrawable(R.drawable.like_icon);
			// Show the icon to the right of the button text.
			button.setCompoundDrawablesWithIntrinsicBounds(null, null, unwrappedDrawable, null);
			break;
				
		}
	}

	// Numeric id built from the hash of a random UUID, with the minus sign stripped.
	public static String generateUniqueId() {
		// The UUID string is hashed to an int, so there are at most 2^32 distinct results.
		// Removing the minus sign makes -123456 and 123456 give the same id "123456", and every
		// result is a decimal string of at most 10 digits.
		final UUID uid = UUID.randomUUID();
		String val = uid+"";
		int uidInt = val.hashCode();
		String st = ""+uidInt;
		return st.replaceAll("-", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// The values "auto", "horizontal" and "vertical" map to sensor, landscape and portrait;
		// any other value keeps whatever orientation was requested before.
		String ori = p.getString("orientation", "auto");
		if (ori.equals("auto"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else if (ori.equals("horizontal"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (ori.equals("vertical"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The lists are reloaded on every resume, so changes made in AddActivity appear when the
		// user comes back.
		items.clear();
		items = dh.getLists();
		arr = new ListAdapter(this, items);
		lv.setAdapter(arr);
		arr.notifyDataSetChanged();
		 // bg is read here rather than in onCreate, so a theme changed in settings takes effect on
		 // return and also applies to the next exit dialog.
		 bg = PreferenceManager.getDefaultSharedPreferences(this).getInt("bg", 6);
		
		 if (bg == 1) {
				mbg.setBackgroundResource(R.drawable.main1);
			} else if (bg == 2) {
				mbg.setBackgroundResource(R.drawable.main2);
			} else if (bg == 3) {
				mbg.setBackgroundResource(R.drawable.main3);
			} else if (bg == 4) {
				mbg.setBackgroundResource(R.drawable.main4);
			} else if (bg == 5) {
				mbg.setBackgroundResource(R.drawable.main5);
			}else if (bg == 6) {
				mbg.setBackgroundResource(R.drawable.main6);
			}
			
		

	}

	/**
	 * Rebuilds the list from outside the activity using the static fields; it needs onCreate to
	 * have set ctx, lv and dh first.
	 */
	public static void update() {
		items.clear();
		items = dh.getLists();
		arr = new ListAdapter(ctx, items);
		lv.setAdapter(arr);
		arr.notifyDataSetChanged();
	}

	public boolean isTablet(Context context) {
		// screenLayout stores the size class in its masked bits; only the large and xlarge classes
		// count as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	/**
	 * Downloads the published version name and compares it with the installed one; its result only
	 * sets needUpdate.
	 */
	public class infoTask extends AsyncTask<String, String, String> {

		String responseBody;

		@Override
		protected void onPreExecute() {
		}

		protected String doInBackground(String... urls) {
			try {

			
				HttpParams httpParameters = new BasicHttpParams();

				HttpClient client = new DefaultHttpClient(httpParameters);
				String urlStr = "http://updates.example/buylist-update/version.txt";
				
				URL url = new URL(urlStr);
				URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
						url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				url = uri.toURL();
				HttpGet get = new HttpGet(urlStr);

				ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
					public String handleResponse(HttpResponse response)
							throws HttpResponseException, IOException {
						StatusLine statusLine = response.getStatusLine();
						// Any status of 300 or higher throws, and the outer catch turns that into
						// "err".
						if (statusLine.getStatusCode() >= 300) {
							throw new HttpResponseException(statusLine.getStatusCode(),
									statusLine.getReasonPhrase());
						}
						HttpEntity entity = response.getEntity();
						// The body is decoded as cp1251. A missing entity returns null, and the
						// equals call below then throws, which also ends in "err".
						return entity == null ? null : EntityUtils.toString(entity,
								"cp1251");
					}
				};
				responseBody = client.execute(get, responseHandler);
				
				// The installed versionName comes from the package manager and is compared exactly
				// with the server text, including any whitespace.
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				String version = pInfo.versionName;
				
				Log.d("Test", responseBody);
				// The server holds the latest version name; any other value means an update exists
				if (responseBody.equals(version))
					return "err";
				else
					return "suc";

			} catch (Exception e) {
				e.printStackTrace();
			
				return "err";
			}
		}

		protected void onPostExecute(String result) {

			Log.d("Test", result);
			// "err" covers both failure and an up-to-date app, so needUpdate is false in both
			// cases and true only on "suc".
			if (result.equals("err")) {
				needUpdate = false;
				
			} else {
				needUpdate = true;
				
			}
		}
	}
	 /**
	  * Reports a banner click to the server; its response and result are not used.
	  */
	 public class bannerSendTask extends AsyncTask<String, String, String>
	 {

	  String responseBody;
	  String text ="";

	  @Override  
	  protected void onPreExecute() 
	  {
	  }



	  protected String doInBackground(String... urls) {
		  
		  try {



			   HttpParams httpParameters = new BasicHttpParams();

			  // Request content and headers are set to ISO-8859-1.
			  HttpProtocolParams.setContentCharset(httpParameters, HTTP.ISO_8859_1);
			  HttpProtocolParams.setHttpElementCharset(httpParameters, HTTP.ISO_8859_1);

			   HttpClient client = new DefaultHttpClient(httpParameters);
			   // The SIM country code and the banner type stored by bannerTask are sent as query
			   // parameters; if bannerTask failed, type is still null.
			   TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			   String countryCode = tm.getSimCountryIso();
			   String urlStr ="";
			   // Registers a click on the banner shown in the exit dialog
			   urlStr = "http://updates.example/api_banner/api/RegisterClick?guid=YOUR_BANNER_GUID&banner="+type+"&iso="+countryCode;
			   
			   
			   URL url = new URL(urlStr);
			   URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
			    url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			   url = uri.toURL();
			   HttpGet get = new HttpGet(urlStr);

			   ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
			    public String handleResponse(HttpResponse response)
			      throws HttpResponseException, IOException {
			     StatusLine statusLine = response.getStatusLine();
			     if (statusLine.getStatusCode() >= 300) {
			      throw new HttpResponseException(statusLine.getStatusCode(),
			        statusLine.getReasonPhrase());
			     }
			     HttpEntity entity = response.getEntity();
			     return entity == null ? null : EntityUtils.toString(entity, "cp1251");
			    }
			   };
			   responseBody = client.execute(get, responseHandler);
			  } catch (Exception e) {
			        e.printStackTrace();  
			    return "err";
			  }
			 
			  
			     return "suc";
	  }

	 protected void onPostExecute(String result) {
		  }
		 }
	  

		 
	 /**
	  * Fetches banner data for the exit dialog and stores it in the activity's fields.
	  */
	 public class bannerTask extends AsyncTask<String, String, String>
	 {

	  String responseBody;
	  String text ="";

	  @Override  
	  protected void onPreExecute() 
	  {
	  }



	  protected String doInBackground(String... urls) {
		  
		  try {



			   HttpParams httpParameters = new BasicHttpParams();

			  HttpProtocolParams.setContentCharset(httpParameters, HTTP.ISO_8859_1);
			  HttpProtocolParams.setHttpElementCharset(httpParameters, HTTP.ISO_8859_1);

			   HttpClient client = new DefaultHttpClient(httpParameters);
			   TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			   String countryCode = tm.getSimCountryIso();
			   String urlStr ="";
			   // The request asks for a JSON reply for banner type 1 and the SIM's country.
			   urlStr = "http://updates.example/api_banner/api/GetData?guid=YOUR_BANNER_GUID&iso="+countryCode+"&bannertype=1&type=json";
			  Log.d("Test", urlStr);
			   URL url = new URL(urlStr);
			   URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
			    url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			   url = uri.toURL();
			   HttpGet get = new HttpGet(urlStr);

			   ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
			    public String handleResponse(HttpResponse response)
			      throws HttpResponseException, IOException {
			     StatusLine statusLine = response.getStatusLine();
			     if (statusLine.getStatusCode() >= 300) {
			      throw new HttpResponseException(statusLine.getStatusCode(),
			        statusLine.getReasonPhrase());
			     }
			     HttpEntity entity = response.getEntity();
			     return entity == null ? null : EntityUtils.toString(entity, "cp1251");
			    }
			   };
			   responseBody = client.execute(get, responseHandler);
			   try {
				
				   
				   // The banner fields are a JSON object stored as a string under "data"
				   JSONObject jobj1 = new JSONObject(responseBody);
					JSONObject jobj = new JSONObject(jobj1.getString("data"));
					// Fields are assigned one after another, so a failure on a later key leaves
					// the earlier ones, such as imageUrl, already set.
					imageUrl = jobj.getString("image");
					color = jobj.getString("color");
					nameStr = jobj.getString("text");
					type = jobj.getString("banner");
					link = jobj.getString("link");
					
				} catch (final Exception e) {
					e.printStackTrace();
					return "err";
					 
				}
			  } catch (Exception e) {
			        e.printStackTrace();  
			    return "err";
			  }
			     // The returned string is ignored, because the fields already hold the result.
			     return "success";
	  }

	 /**
	  * Nothing is done on the UI thread; the banner reaches the screen only when the exit dialog
	  * reads the fields.
	  */
	 protected void onPostExecute(String result) {
		  }
		 }
	 
}
