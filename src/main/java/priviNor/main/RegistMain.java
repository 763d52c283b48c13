/*
 * Lets the user pick one of five server sites and then an identity-verification method, before
 * handing off to a separate registration screen. The spinner selection is written to MyService as
 * a base URL, a list index and a contact phone, so onCreate can restore the same entry next time.
 * Each visible check button starts its Regist activity and closes this screen. The Exit button and
 * the back key both ask for confirmation, then clear the stored SMS code and temporary phone
 * number and close. The options menu opens a demo link or an about dialog.
 */
package priviNor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RegistMain extends Activity {

	private LinearLayout rootLayout;
	private TextView txt_CompanyName;
	private Button btn_Check1;
	private Button btn_Check2;
	private Button btn_Check3;
	private Button btn_Check4;
	private Button btn_Exit;
	private Spinner spinner;

	private String tag = "RegistMain";
	private String guide = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_main);

		rootLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
		rootLayout.setBackgroundColor(Color.rgb(0, 175, 240));

		spinner = (Spinner) findViewById(R.id.spinner);
		// The key of each Pair is the base URL that the selection listener stores; ArrayAdapter
		// renders items through toString(), so the dropdown text comes from Pair's toString.
		List<Pair<String, String>> serverList = new ArrayList<Pair<String, String>>();
		serverList.add(new Pair<String, String>("Https://s1.server.example/BabyCareService/", "伺服主機：幸福第 1 站"));
		serverList.add(new Pair<String, String>("Https://s2.server.example/BabyCareService/", "伺服主機：幸福第 2 站"));
		serverList.add(new Pair<String, String>("Https://s3.server.example/BabyCareService/", "伺服主機：幸福第 3 站"));
		serverList.add(new Pair<String, String>("Https://s4.server.example/BabyCareService/", "伺服主機：幸福第 4 站"));
		serverList.add(new Pair<String, String>("Https://s5.server.example/BabyCareService/", "伺服主機：幸福第 5 站"));

		ArrayAdapter<Pair<String, String>> adapter = new ArrayAdapter<Pair<String, String>>(this, android.R.layout.simple_spinner_dropdown_item, serverList);
		spinner.setAdapter(adapter);
		// Restores the stored index, which has to fall within 0 to 4 because the list holds only
		// five entries.
		spinner.setSelection(MyService.getSiteUrlPosition(RegistMain.this));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				String url = ((Pair<String, String>) parent.getSelectedItem()).getKey();
				// URL and index are saved together so that the next onCreate restores the same
				// entry through getSiteUrlPosition.
				MyService.setSiteUrl(RegistMain.this, url);
				MyService.setSiteUrlPosition(RegistMain.this, position);

				// The contact phone is chosen by index; positions 2, 3 and 4 all take the final
				// else branch.
				if (position == 0) {
					MyService.setSitePhone(RegistMain.this, "0900-000-000");
				} else if (position == 1) {
					MyService.setSitePhone(RegistMain.this, "0900-000-000");
				} else
					MyService.setSitePhone(RegistMain.this, "0900-000-000");
			};

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		txt_CompanyName = (TextView) findViewById(R.id.txt_CompanyName);

		btn_Check1 = (Button) findViewById(R.id.btn_Check1);
		btn_Check2 = (Button) findViewById(R.id.btn_Check2);
		btn_Check3 = (Button) findViewById(R.id.btn_Check3);
		btn_Check4 = (Button) findViewById(R.id.btn_Check4);
		// The fourth method is hidden, so its click case below runs only if this visibility is
		// changed.
		btn_Check4.setVisibility(View.GONE);

		btn_Exit = (Button) findViewById(R.id.btn_Exit);

		guide = "請您選擇身份認證方式";
		txt_CompanyName.setText(guide);
		btn_Check1.setOnClickListener(listener);
		btn_Check2.setOnClickListener(listener);
		btn_Check3.setOnClickListener(listener);
		btn_Check4.setOnClickListener(listener);
		btn_Exit.setOnClickListener(listener);
		
	}

	/**
	 * A single listener serves all five buttons and dispatches on the view id; each check button
	 * finishes this activity after starting the next one, so going back from there does not land
	 * here.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_Check1:
				System.out.println("check1學員感應扣");
				Intent intent1 = new Intent();
				intent1.setClass(RegistMain.this, Regist1.class);
				RegistMain.this.startActivity(intent1);
				RegistMain.this.finish();
				break;
			case R.id.btn_Check2:
				System.out.println("check2接送專線");
				Intent intent2 = new Intent();
				intent2.setClass(RegistMain.this, Regist2.class);
				RegistMain.this.startActivity(intent2);
				RegistMain.this.finish();
				break;
			case R.id.btn_Check3:
				System.out.println("check2接送專線");
				Intent intent3 = new Intent();
				intent3.setClass(RegistMain.this, Regist3.class);
				RegistMain.this.startActivity(intent3);
				RegistMain.this.finish();
				break;
			case R.id.btn_Check4:
				System.out.println("check3簡訊");
				Intent intent4 = new Intent();
				intent4.setClass(RegistMain.this, Regist4.class);
				RegistMain.this.startActivity(intent4);
				RegistMain.this.finish();
				break;
			case R.id.btn_Exit:
				new AlertDialog.Builder(RegistMain.this).setTitle("提示").setMessage("您要結束驗證嗎?").setPositiveButton("是的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the pending SMS code and temporary phone number before
						// finishing means a later verification starts without leftover values.
						MyService.setSMSCode(RegistMain.this, "");
						MyService.setTempPhoneNumber(RegistMain.this, "");
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				break;
			}
		}
	};
	

	/**
	 * Item ids start at Menu.FIRST so they do not collide with zero, and onOptionsItemSelected
	 * switches on them.
	 */
	private final int DEMO_ID = Menu.FIRST;
	private final int ABOUT_ID = Menu.FIRST + 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, DEMO_ID, 0, R.string.menu_Demo).setIcon(R.drawable.youtube48);
		menu.add(0, ABOUT_ID, 0, R.string.menu_About).setIcon(R.drawable.information48);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DEMO_ID:
			// The link is handed to whatever app handles ACTION_VIEW for it, usually a browser.
			Uri uri_Demo = Uri.parse("http://demo.example/video");
			Intent intent_Demo = new Intent(Intent.ACTION_VIEW, uri_Demo);
			startActivity(intent_Demo);
			break;
		case ABOUT_ID:
			// Stays empty when the package lookup throws, so the dialog then shows a blank version
			// line.
			String version = "";
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = info.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				Log.e("tag", e1.getMessage());
			}
			String message = "名稱：Sample來電接送站" + "\n\n" + "專利：" + "M441278,M499614字號" + "\n\n" + "官網：" + "http://www.sample.example" + "\n\n" + "諮詢：" + "0900-000-001" + "\n\n" + "版本：" + version;
			new AlertDialog.Builder(this).setTitle("關　於").setMessage(message).setIcon(R.drawable.information48).setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			break;
		}
		// Both handled cases break to here, so the superclass still sees every item, including
		// unhandled ones.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Log.e(tag, "onBackPressed");
		new AlertDialog.Builder(this).setTitle("提示").setMessage("您要取消驗證嗎?").setPositiveButton("是的", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.e(tag, "onBackPressed");
				MyService.setSMSCode(RegistMain.this, "");
				MyService.setTempPhoneNumber(RegistMain.this, "");
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

}
