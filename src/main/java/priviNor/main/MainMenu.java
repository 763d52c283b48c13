/*
 * Hosts six child activities as tabs under one title bar, keeps the title text and icon highlight
 * in step with the selected tab, and shows pending counts on tab badges and the launcher icon.
 * While the screen is resumed a timer runs MyTask every two seconds; when MyService reports a new
 * message it calls check(), which fetches a comma-separated status on a worker thread and hands it
 * to handler on the main thread, and starts newsThread to reload the open tab. The options menu
 * covers account, server site, shake sensitivity, speech, logout, update, share and about actions,
 * with web calls run on worker threads that report back through handlers. The static fields
 * tabHost, old_tab_id and init_flag are shared by every instance in the process.
 */
package priviNor.main;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainMenu extends TabActivity
		{
	/**
	 * Starts true so the first onResume skips onNewIntent; being static, it stays false for any
	 * later instance in the same process.
	 */
	private static boolean init_flag = true;
	private String tag = "MainMenu";
	private Timer timer;
	/**
	 * Latest status reply, written by the worker thread in check() and read by handler on the main
	 * thread.
	 */
	private String rec_msg = "";
	private TextView funName;
	private static TabHost tabHost;
	/**
	 * Index of the highlighted tab; the change listener uses it to clear the previous icon, and
	 * newsThread compares it to decide whether to reload a tab.
	 */
	private static int old_tab_id;
	private final int PHONE_ID = Menu.FIRST;
	private final int SITE_ID = Menu.FIRST + 1;
	private final int DEMO_ID = Menu.FIRST + 2;
	private final int ABOUT_ID = Menu.FIRST + 3;
	private final int DEL_ID = Menu.FIRST + 4;
	private final int SET_ID = Menu.FIRST + 5;
	private final int SPEAK_ID = Menu.FIRST + 6;
	private final int EXIT_ID = Menu.FIRST + 7;
	private final int UPDATE_ID = Menu.FIRST + 8;
	private final int SHARE_ID = Menu.FIRST + 9;
	/**
	 * Holds the row picked in the site dialog between the row click and the OK press.
	 */
	int sitePosition = 0;
	/**
	 * Parallel to icons_news, indexed by tab; setImage picks from icons_news when isVisible is
	 * true, and entries 0, 1 and 5 are the same images in both arrays.
	 */
	int[] icons = { R.drawable.student2, R.drawable.company, R.drawable.bell,R.drawable.phone,R.drawable.hit,R.drawable.parent };
	int[] icons_news={ R.drawable.student2, R.drawable.company, R.drawable.bellnews,R.drawable.phonenews,R.drawable.hitnews,R.drawable.parent };
	@Override
	public void onCreate(Bundle savedInstanceState)
			{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		TabHost.TabSpec spec;
		Intent intent;
		tabHost = getTabHost();
		// The order here fixes the tab tags "tabs_1" to "tabs_6" and the indices used by the
		// change listener, the count handler (i + 2) and newsThread.
		Class[] clazz = new Class[] { ClassRoom.class, PhoneCall.class,CheckListQuery.class,PhoneLogQuery.class,News.class,FamilyRoom.class };
		
		int length = clazz.length; // Icon length。

		for (int i = 0; i < length; i++)
				{
			if (i >= 0)
					{
				// Each indicator is a custom view with an icon and a count badge; the badge starts
				// hidden and only handler makes it visible.
				View selector = LayoutInflater.from(this).inflate(R.layout.tabicon, null);
				ImageView ivIcon=(ImageView)selector.findViewById(R.id.icon);
				TextView txtCount=(TextView)selector.findViewById(R.id.txtCount);

				ivIcon.setImageResource(icons[i]);
				if (i == 0) {
					ivIcon.setBackgroundColor(Color.rgb(50, 50, 50));
				} else {
					ivIcon.setBackgroundColor(Color.rgb(0, 0, 0));
				}
				txtCount.setText(String.valueOf(i));
				txtCount.setVisibility(View.GONE);

				intent = new Intent().setClass(this, clazz[i]);
				// With tags built as "tabs_" + (i + 1), index 2 gets "tabs_3", the name newsThread
				// uses to fetch that child activity.
				spec = tabHost.newTabSpec("tabs_" + (i + 1)).setIndicator(selector).setContent(intent);
				tabHost.addTab(spec);
					}
			else
					{
				intent = new Intent().setClass(this, clazz[i]);
				spec = tabHost.newTabSpec("tabs_" + (i + 1)).setIndicator("",getResources().getDrawable(icons[i])).setContent(intent);
				tabHost.addTab(spec);
					}
				}
		
		// Tab 0 starts selected. This matches the grey background given to icon 0 and the title set
		// below; old_tab_id is static, so it is set back to 0 for this new tab host.
		tabHost.setCurrentTab(0);
		old_tab_id = 0;

		funName = (TextView) findViewById(R.id.funName);
		funName.setBackgroundColor(Color.rgb(0, 175, 240));
		funName.setText("學員就讀班級");
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
				{
			@Override
			public void onTabChanged(String tabId)
					{
				// Starts at 0, so an unknown tag highlights the first tab.
				int i = 0;
				if (tabId.equals("tabs_1")) {
					funName.setText("學員就讀班級");
					i = 0;
				} else if (tabId.equals("tabs_2")) {
					funName.setText("家長接送服務通知");
					i = 1;
				}else if (tabId.equals("tabs_3")) {
					funName.setText("學員上課出席記錄");
					// For tabs 3 to 6, setImage restores the plain icon and hides the badge, so
					// opening a tab clears its count.
					setImage(2,false);
					i = 2;									
				}
				else if (tabId.equals("tabs_4")) {
					funName.setText("家長來電接送記錄");
					setImage(3,false);
					i = 3;
					
				}else if (tabId.equals("tabs_5")) {
					funName.setText("機構貼心提醒");
					setImage(4,false);
					i = 4;
				}
				else if (tabId.equals("tabs_6")) {
					funName.setText("學員家長親友");
					setImage(5,false);
					i = 5;
				}

				ImageView ivIcon=(ImageView)tabHost.getTabWidget().getChildAt(old_tab_id).findViewById(R.id.icon);
				TextView txtCount=(TextView)tabHost.getTabWidget().getChildAt(old_tab_id).findViewById(R.id.txtCount);							
				// Clears the previous tab before highlighting the new one; for example, moving
				// from index 2 to 4 turns icon 2 black, hides its badge, greys icon 4 and stores
				// 4.
				ivIcon.setBackgroundColor(Color.rgb(0, 0, 0));
				txtCount.setVisibility(View.GONE);
				ivIcon=(ImageView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.icon);
				ivIcon.setBackgroundColor(Color.rgb(50, 50, 50));
				System.out.println("OnTabChangeListener old_tab_id:"+old_tab_id+" tab_id:"+i);
				old_tab_id = i;
				// Re-queries the counts, so a badge can reappear on any tab, the current one
				// included, whose server count is still above zero.
				check();
					}
				});
		// Both the listening service and the version check only run when the network is available.
		ReloadService();
		checkAPPVersion();
			}

	/**
	 * Starts myCheckVersionThread on the calling thread, so that thread's handler is bound to the
	 * main looper; the network is tested again inside the thread.
	 */
	public void checkAPPVersion()
			{
		if (MyService.isNetworkAvailable(this))
				{
			try
					{
				myCheckVersionThread thread = new myCheckVersionThread();
				thread.start();
					}
			catch (Exception e)
					{
				Log.e(tag, "Content doesn't find " + e.getMessage());
					}

				}
		
			}

	/**
	 * Called from onCreate and every onResume; starting an already running service only sends it a
	 * new start request.
	 */
	private void ReloadService()
			{
		if (MyService.isNetworkAvailable(this))
			startService(new Intent(this, PhoneListenService.class));
			}

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
			{
		super.onCreateOptionsMenu(menu);
		menu.add(0, PHONE_ID, 0, R.string.menu_Id).setIcon(R.drawable.key48);
		menu.add(0, SITE_ID, 0, R.string.menu_Site).setIcon(R.drawable.key48);
		menu.add(0, DEMO_ID, 0, R.string.menu_Demo).setIcon(R.drawable.youtube48);
		menu.add(0, SET_ID, 0, R.string.menu_Set).setIcon(R.drawable.settings48);
		menu.add(0, SPEAK_ID, 0, R.string.menu_Speak).setIcon(R.drawable.speak48);
		menu.add(0, DEL_ID, 0, R.string.menu_DelID).setIcon(R.drawable.remove48);
		menu.add(0, UPDATE_ID, 0, R.string.menu_Update).setIcon(R.drawable.time48);
		menu.add(0, SHARE_ID, 0, R.string.menu_Share).setIcon(R.drawable.information48);
		menu.add(0, ABOUT_ID, 0, R.string.menu_About).setIcon(R.drawable.information48);
		return true;
			}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
			{
		switch (menuItem.getItemId())
				{
		case PHONE_ID:
			String msg = "已註冊" + MyService.getPhoneNumber(MainMenu.this) + "為該APP專用" + '\n' + '\n' + "若要換機請先登出該註冊帳號!";
			new AlertDialog.Builder(this).setTitle("登入帳號").setMessage(msg).setIcon(R.drawable.key48).setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int which)
						{ // 按下確定鈕時要處理的事

						}
					}).show();
			break;
		
		case  SITE_ID:
			final String siteloc[] = { "伺服主機：幸福第 1 站", "伺服主機：幸福第 2 站","伺服主機：幸福第 3 站", "伺服主機：幸福第 4 站" ,"伺服主機：幸福第 5 站"};
			// Preselects the saved row; clicks only update sitePosition, and nothing is stored
			// until OK.
			sitePosition =MyService.getSiteUrlPosition(this);
			new AlertDialog.Builder(this).setTitle("請選擇您的認證主機").setIcon(R.drawable.key48).setSingleChoiceItems(siteloc, sitePosition, new DialogInterface.OnClickListener()
					{
				@Override
				public void onClick(DialogInterface dialog, int site)
						{
					sitePosition = site;
						}
					}).setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int which)
						{ // 按下確定鈕時要處理的事
					String siteUrl="Https://s1.service.example/BabyCareService/";
					// Maps rows 0 to 4 onto five server base addresses; row 0 keeps the default
					// first address, and row 3, for example, picks the fourth.
					switch (sitePosition) {
					case 1:
						siteUrl="Https://s2.service.example/BabyCareService/";
						break;
					case 2:
						siteUrl="Https://s3.service.example/BabyCareService/";
						break;
					case 3:
						siteUrl="Https://s4.service.example/BabyCareService/";
						break;
					case 4:
						siteUrl="Https://s5.service.example/BabyCareService/";
						break;
					}
					MyService.setSiteUrl(MainMenu.this,siteUrl);
					MyService.setSiteUrlPosition(MainMenu.this,sitePosition);
					dialog.dismiss();
					// Stores both the address and the row, then closes this screen; Cancel leaves
					// the saved values untouched.
					finish();
						}
					}).setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int which)
						{ // 按下取消鈕時要處理的事
					dialog.dismiss();
						}
					}).show();
			
			
			break;
		case DEMO_ID:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://goo.gl/DCMEbi")));
			break;
		case ABOUT_ID:
			// Stays empty in the dialog if the package lookup fails.
			String version = "";
			PackageManager pm = this.getPackageManager();
			try
					{
				PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
				version = info.versionName;
					}
			catch (PackageManager.NameNotFoundException e)
					{
			}
			String msg2 = "名稱：" + "HelloQbby 來電接送站" + "\n" + '\n' + "發明：" + "I575927 字號" + "\n" + '\n' + "專利：" + "M511723 字號" + "\n" + '\n' + "專利：" + "M441278 M499614 字號" + "\n" + '\n';
			msg2 += "官網：" + "Https://www.service.example" + "\n" + '\n';
			msg2 += "諮詢：" + "0900-000-000" + "\n" + '\n';
			msg2 += "版本：" + version;
			new AlertDialog.Builder(this).setTitle("關　於").setMessage(msg2).setIcon(R.drawable.information48).setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int which)
						{ // 按下確定鈕時要處理的事

						}
					}).show();
			break;
		case SET_ID:
			showSettingDialog();
			break;
		case SPEAK_ID:
			showSettingSpeak();
			break;
		case DEL_ID:
			new AlertDialog.Builder(this).setTitle("提　示").setMessage("您是否確定要登出註冊帳號?").setIcon(R.drawable.remove48).setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int which)
						{ // 按下確定鈕時要處理的事
							
					// Gathers the device identifiers sent with the logout request: getImei on API
					// 26 and above, getDeviceId below it, with a SecurityException leaving the
					// value empty.
					String t_IMSI = "";
					String t_phoneNumber = MyService.getPhoneNumber(MainMenu.this);
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String t_IMEI = "";
					try {
						if(Build.VERSION.SDK_INT>=26)
				    	       t_IMEI = tm.getImei() ;	    
				           else{
				    	            t_IMEI = tm.getDeviceId() ;				    		           
				                }
					} catch (SecurityException e) {
						
					}						
					// An empty or null device id falls back to ANDROID_ID, and an empty subscriber
					// id falls back to that device id, so the request always carries some
					// identifier.
					if(t_IMEI==null||t_IMEI.length()==0)
					{	
						t_IMEI = Settings.Secure.getString(MainMenu.this.getContentResolver(), Settings.Secure.ANDROID_ID);	
					}					
		
					try {
						t_IMSI =tm.getSubscriberId();
					} catch (SecurityException e) {
						
					}	
					if(t_IMSI==null||t_IMSI.length()==0)
					{
						t_IMSI=t_IMEI;
					}
					myThread thread = new myThread(t_phoneNumber,t_IMEI,t_IMSI);
					thread.start();
					

						}
					}).setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int which)
						{ // 按下取消鈕時要處理的事

						}
					}).show();

			break;
		case EXIT_ID:
			new AlertDialog.Builder(this).setTitle("提　示").setMessage("您是否確定要結束?").setIcon(R.drawable.exit48).setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int which)
						{ // 按下確定鈕時要處理的事						
					finish();
						}
					}).setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int which)
						{ // 按下取消鈕時要處理的事

						}
					}).show();
			break;
		case UPDATE_ID:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=priviNor.main")));
			break;
		case SHARE_ID:
			Intent intent  = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, "全國唯一智慧型APP手搖 家長接送寶貝放學廣播平台！https://www.service.example");
			startActivity(Intent.createChooser(intent, "您可以分享到以下社群網站平台"));			
			break;
				}
		// The super result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(menuItem);
			}

	/**
	 * The seek bar runs from 0 to 14; the label is chosen in bands of three and the shown level is
	 * 15 minus progress, so progress 7 gives the third label followed by "8", and 0 shows 15.
	 */
	public void showSettingDialog()
			{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.activity_dialog, (ViewGroup) findViewById(R.id.layout_dialog));
		final TextView item1 = (TextView) layout.findViewById(R.id.txtItem1);
		builder.setIcon(android.R.drawable.btn_star_big_on);
		builder.setTitle("選擇手機搖動偵測敏感度");
		builder.setView(layout);

		final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar1);
		seekBar.setMax(14);
		int shakeLevel = MyService.getShakeLevel(this);
		seekBar.setProgress(shakeLevel);

		int tips = 0;

		if (shakeLevel >= 0 && shakeLevel < 3) {
			tips = R.string.txt_l1;
		} else if (shakeLevel >= 3 && shakeLevel < 6) {
			tips = R.string.txt_l2;
		} else if (shakeLevel >= 6 && shakeLevel < 9) {
			tips = R.string.txt_l3;
		} else if (shakeLevel >= 9 && shakeLevel < 12) {
			tips = R.string.txt_l4;
		} else if (shakeLevel >= 12) {
			tips = R.string.txt_l5;
		}
		// The label is set first and the level number appended to it.
		item1.setText(tips);
		String level = String.valueOf(15 - shakeLevel);
		item1.setText(item1.getText().toString() + level);

		// Attached after setProgress, so showing the saved value does not save it again; every
		// later move saves at once, and OK only dismisses.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
				int tips_level = 0;

				if (progress >= 0 && progress < 3) {
					tips_level = R.string.txt_l1;
				} else if (progress >= 3 && progress < 6) {
					tips_level = R.string.txt_l2;
				} else if (progress >= 6 && progress < 9) {
					tips_level = R.string.txt_l3;
				} else if (progress >= 9 && progress < 12) {
					tips_level = R.string.txt_l4;
				} else if (progress >= 12) {
					tips_level = R.string.txt_l5;
				}
				item1.setText(tips_level);
				String level_txt = String.valueOf(15 - progress);
				item1.setText(item1.getText().toString() + level_txt);
				MyService.setShakeLevel(MainMenu.this, progress);
					}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
					{
					}

				});
		builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
				{
			public void onClick(DialogInterface dialog, int whichButton)
					{
				dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
			}

	/**
	 * The radio buttons show the saved speech flag, and each check change writes it at once; the
	 * listener is attached after setChecked, so the initial state is not rewritten.
	 */
	public void showSettingSpeak()
			{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_speak_dialog,(ViewGroup) findViewById(R.id.rgroup));
		builder.setIcon(android.R.drawable.ic_lock_silent_mode_off);
		builder.setTitle("推播訊息語音功能");

		builder.setView(layout);
		RadioGroup rgroup = (RadioGroup) layout.findViewById(R.id.rgroup);
		RadioButton roopen = (RadioButton) layout.findViewById(R.id.open);
		RadioButton rclose = (RadioButton) layout.findViewById(R.id.close);

		boolean speaktype = MyService.getSpeakType(this);

		if (speaktype)
				{
			roopen.setChecked(true);
				}
		else
				{
			rclose.setChecked(true);

				}

		rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
					{
				System.out.print(checkedId);
				switch (checkedId) {

				case R.id.open:
					MyService.setSpeakType(MainMenu.this, true);
					break;
				case R.id.close:
					MyService.setSpeakType(MainMenu.this, false);
					break;
					}
					}
				});

		builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
				{
			public void onClick(DialogInterface dialog, int whichButton)
					{
				dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
			}

	@Override
	public void onNewIntent(Intent intent)
			{
		if(timer!=null)
		{
			timer.cancel();
			timer = null;	
		}	
		// Any earlier timer is cancelled first so only one MyTask schedule runs; the task fires at
		// once and then every 2000 ms.
		timer = new Timer();
		MyTask mTask = new MyTask();	
		timer.schedule(mTask,0,2000);
				
		Bundle bundle = intent.getExtras();
		if (bundle != null)
				{
			if (bundle.containsKey("tab_no"))
					{
				System.out.println("onNewIntent");
				System.out.println("old_tab_id:"+old_tab_id+" tab_no:"+bundle.getInt("tab_no"));
				// The old icon background is cleared by hand because setCurrentTab only fires the
				// change listener when the tab actually changes. "tab_no" must be a valid tab
				// index from 0 to 5.
				ImageView ivIcon=(ImageView)tabHost.getTabWidget().getChildAt(old_tab_id).findViewById(R.id.icon);
				ivIcon.setBackgroundColor(Color.rgb(0, 0, 0));
				tabHost.setCurrentTab(bundle.getInt("tab_no"));
				setImage(bundle.getInt("tab_no"),false);
					}
				}
			}
	
	/**
	 * tab_id must be a tab index from 0 to 5; true swaps in the alternate icon, false restores the
	 * normal icon and hides the badge.
	 */
	public void setImage(int tab_id,boolean isVisible)
	{
		
				ImageView ivIcon=(ImageView)tabHost.getTabWidget().getChildAt(tab_id).findViewById(R.id.icon);
				if(isVisible)
				{				
					ivIcon.setImageResource(icons_news[tab_id]);
				}								
				else {
					ivIcon.setImageResource(icons[tab_id]);

					TextView txtCount=(TextView)tabHost.getTabWidget().getChildAt(tab_id).findViewById(R.id.txtCount);

							txtCount.setVisibility(View.GONE);
					
				}
	}

	@Override
	protected void onStop()
			{
		super.onStop();
		// The timer is cancelled but the field stays non-null; onResume replaces it.
		timer.cancel();
		System.out.println("onStop old_tab_id = " + old_tab_id);
			}

	@Override
	protected void onResume()
			{
		super.onResume();
		if(timer!=null)
		{
			timer.cancel();
			timer = null;	
		}	
		timer = new Timer();
		MyTask mTask = new MyTask();	
		timer.schedule(mTask,0,2000);
		System.out.println("onResume old_tab_id = " + old_tab_id);
		NotificationManager notifyManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification from this app and records the resume time as text in the
		// pattern year/month/day hour:minute:second (24-hour).
		notifyManager.cancelAll();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		MyService.setFinalShutDownTime(this, sdf.format(new Date())); // FinalShutDownTime		
		ReloadService();
		check();
		// After the first resume, reapply the tab requested by the intent
		if (!init_flag)
				{
			onNewIntent(this.getIntent());
				}

		init_flag = false;
			}

	/**
	 * The worker thread only starts when the network is available; otherwise nothing runs and the
	 * badges keep their previous values.
	 */
	public void check()
			{
		Thread t = null;
		try
				{
			t = new Thread(new Runnable()
					{
				public void run()
						{
					String strPhoneNumber = MyService.getPhoneNumber(MainMenu.this);
					rec_msg = PhoneWebService.CheckMainMenuStatus(strPhoneNumber);					
					handler.sendEmptyMessage(0);
						}
					});
			if (MyService.isNetworkAvailable(this))
					{
				t.start();
					}

				}
		catch (Exception e)
				{
			Log.e(tag, "Content doesn't find");
				}
			}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
				{
			
			// Parses the reply as comma-separated integers, with entry i belonging to tab i + 2;
			// for example, "2,0,5" shows 2 on the third tab and 5 on the fifth, and sets the
			// launcher badge to 7. A reply without a comma after its first character is ignored.
			if (rec_msg.indexOf(",") > 0)
					{
				String[] result = rec_msg.split(",");
				int total=0;
				for (int i = 0; i < result.length; i++)
						{
					int value=Integer.parseInt(result[i]);
					
					// A zero count leaves that badge as it was; only positive values show it and
					// add to the total.
					if (value > 0)
							{	
						View selector = tabHost.getTabWidget().getChildAt(i + 2);					
						TextView txtCount = (TextView)selector.findViewById(R.id.txtCount);
						txtCount.setVisibility(View.VISIBLE);
						txtCount.setText(String.valueOf(value));
						total+=value;																					
							}
						}
				ShortcutBadger.applyCount(MainMenu.this, total);
					}

			super.handleMessage(msg);
				}
			};
			/**
			 * Runs on the timer thread; a flag of 1 or more triggers a refresh, and resetting it
			 * to 0 afterwards makes each flag handled only once.
			 */
			private class MyTask extends TimerTask
			{
		@Override
		public void run()
				{
			int tab_id = MyService.getNewMessage(MainMenu.this);				
			if(tab_id>=1)
			{
					check();	
					newsThread thread = new newsThread(tab_id);
					thread.start();
			
				MyService.setNewMessage(MainMenu.this, 0);
			}
				}

			}
			
	class newsThread extends Thread
	{
		private int tab_id;
		public newsThread(int tab_id) {
			this.tab_id=tab_id;
		}
		public void run()
				{
			
			// Reloads a child activity only when the open tab matches the flag, which is one less
			// than the tab index: 1 with index 2, 2 with index 3, 3 with index 4. For example,
			// flag 2 on the fourth tab cancels the phone-log notification and calls startinit on
			// PhoneLogQuery; any other pairing does nothing.
			if(old_tab_id==2&&tab_id==1&&timer!=null)
			{
				NotificationManager notificationManager = (NotificationManager) MainMenu.this.getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(PhoneListenService.NOTIFICATION_CheckList_Event);
				((CheckListQuery)MainMenu.this.getLocalActivityManager().getActivity("tabs_3")).startinit();
			}
			else if(old_tab_id==3&&tab_id==2&&timer!=null)
			{
				NotificationManager notificationManager = (NotificationManager) MainMenu.this.getSystemService(NOTIFICATION_SERVICE);			
				notificationManager.cancel(PhoneListenService.NOTIFICATION_PhoneLog_Event);
				((PhoneLogQuery)MainMenu.this.getLocalActivityManager().getActivity("tabs_4")).startinit();
			}
			else if(old_tab_id==4&&tab_id==3&&timer!=null)
			{
				NotificationManager notificationManager = (NotificationManager) MainMenu.this.getSystemService(NOTIFICATION_SERVICE);			
				notificationManager.cancel(PhoneListenService.NOTIFICATION_News_Event);
				((News)MainMenu.this.getLocalActivityManager().getActivity("tabs_5")).startinit();
			}
				}		
	}

	class myCheckVersionThread extends Thread
	{
		public void run()
				{
			if (MyService.isNetworkAvailable(MainMenu.this))
					{
				// The reply goes to handerVersion on the main thread. A "-1" reply is retried once.
				Message msg = new Message();
				msg.obj = PhoneWebService.QueryAPPVersion("Android");
				if("-1".equals(msg.obj.toString()))
				{
					 msg.obj = PhoneWebService.QueryAPPVersion("Android");
				}
				handerVersion.sendMessage(msg);
					}

				}

		private Handler handerVersion = new Handler()
		{
			public void handleMessage(Message msg)
					{
				// Compares the server's version number with the installed versionCode; nowVer
				// stays 0 if the lookup fails, so any positive reply then brings up the prompt.
				int newVer = Integer.valueOf(msg.obj.toString());
				int nowVer = 0;

				try
						{
					PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
					nowVer = info.versionCode;
						}
				catch (PackageManager.NameNotFoundException e)
						{
					Log.e("tag", e.getMessage());
						}

				if (newVer > nowVer)
						{
					new AlertDialog.Builder(MainMenu.this).setIcon(R.drawable.boy64).setTitle("HelloQbby 提示").setMessage("您目前使用版本過舊 , 是否更新為最新版本?").setPositiveButton(R.string.btn_Ok,
							new DialogInterface.OnClickListener()
									{
								public void onClick(DialogInterface dialog, int which)
										{
									// OK opens the app's store page; Cancel does nothing.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=priviNor.main")));
										}
									}).setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener()
									{
								public void onClick(DialogInterface dialog, int which)
										{

										}
									}).show();

						}
					}
				};
			}

	/**
	 * Built in the logout dialog's click handler on the main thread, so hander posts results back
	 * to the main looper.
	 */
	class myThread extends Thread
	{
		private String t_phoneNumber;
		private String t_IMEI;
		private String t_IMSI;

		public myThread(String phoneNumber, String IMEI,String IMSI)
				{
			this.t_phoneNumber = phoneNumber;
			this.t_IMEI = IMEI;
			this.t_IMSI = IMSI;
				}

		public void run()
				{
			// Sends nothing when offline or when no phone number is stored; a -1 result is retried
			// once, and the final code travels in msg.what.
			if (MyService.isNetworkAvailable(MainMenu.this) && t_phoneNumber.length() > 0)
					{
				Message msg = new Message();
				msg.what = PhoneWebService.DeletePhoneCheckID(t_phoneNumber, t_IMEI,t_IMSI);
				if (msg.what == -1) {
					msg.what = PhoneWebService.DeletePhoneCheckID(t_phoneNumber, t_IMEI,t_IMSI);
				}
				hander.sendMessage(msg);
					}

				}

		private Handler hander = new Handler()
		{
			public void handleMessage(Message msg)
					{
				// Code 1 counts as success: the stored number is cleared, notifications are
				// removed, and the dialog's OK closes the screen; any other code only shows a
				// failure toast.
				if (msg.what == 1)
						{
					MyService.setPhoneNumber(MainMenu.this, "");
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
					new AlertDialog.Builder(MainMenu.this).setTitle("提　示").setMessage("註冊帳號已登出!").setIcon(R.drawable.exit48).setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
							{
						public void onClick(DialogInterface dialog, int which)
								{ // 按下確定鈕時要處理的事						
							finish();
								}
							}).show();

						}
				else
						{
					Toast.makeText(MainMenu.this, "提示：註冊帳號登出失敗!", Toast.LENGTH_SHORT).show();
						}
					}
				};
			}

	@Override
	public void onBackPressed()
			{
		// Back closes this screen directly.
		finish();
			}

		}
