/*
 * Runs the launch screen: it paints the layout, shows a subtitle and the app version, and decides
 * where the user goes next. A Timer ticking every 500 ms posts codes to handlerSubTitle, which
 * does all UI work on the main thread. If a phone number of nine or more characters is already
 * stored, the fourth tick opens MainMenu. Otherwise the handler checks runtime permissions, and
 * check() asks the server in a background thread whether it knows this device's ids, opening
 * MainMenu or Regist2 depending on the answer. Separately, onCreate fetches the FCM token and
 * updateRegId reports the stored token, phone number and version code to the server.
 */
package priviNor.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Logo extends AppCompatActivity {
	private String tag="Logo";
	private RelativeLayout rootLayout;
	/**
	 * Single timer that drives the splash countdown; it is cancelled by the tick that decides the
	 * route.
	 */
	private Timer timer = new Timer();
	/**
	 * Number of timer ticks so far. It is written on the timer thread and reset to 0 in onCreate
	 * and onResume.
	 */
	private int counter;

	/**
	 * Consecutive ids from Menu.FIRST, matched against item ids in onOptionsItemSelected.
	 */
	private final int PHONE_ID = Menu.FIRST;
	private final int DEL_ID = Menu.FIRST + 1;
	private final int TIME_ID = Menu.FIRST + 2;
	private final int ABOUT_ID = Menu.FIRST + 3;
	private final int EXIT_ID = Menu.FIRST + 4;
	private Context context;
	/**
	 * Progress dialog shown while check() waits for the server; it is created on first use and
	 * reused afterwards.
	 */
	private ProgressDialog dialog;
	private TelephonyManager telephonyManager;
	/**
	 * Last FCM token received by setGCM_RegID; it is only set when the token is non-empty.
	 */
	private String strRegId;

	/**
	 * One request code covers both permissions asked for in checkPermissions, so
	 * onRequestPermissionsResult treats them as a single batch.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 100;


	@SuppressLint({"InflateParams", "HandlerLeak"})
	private Handler handlerSubTitle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					// Code 1, sent on the second tick, shows the subtitle and version text.
					TextView txt = findViewById(R.id.subTitle);
					txt.setTextColor(Color.BLACK);
					txt.setText("寶貝安全第一讚");

					// 抓取目前APP的VersionName版本名稱與顯示
					String strVersion = "";
					// If the package lookup fails, the label reads the prefix followed by an empty
					// version.
					try {
						strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException ignored) {
					}
					String strVersionText = "版本：" + strVersion;
					TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
					txtVersion.setTextColor(Color.BLACK);
					txtVersion.setText(strVersionText);
					break;
				case 2:
					// Code 2, sent on the fourth tick when no usable phone number is stored,
					// starts the permission and identity check.
					checkPermissions();
					break;
				case 3:
					// Code 3 is sent from onCreate after the token fetch has only been started, so
					// updateRegId reads whatever token is stored at that moment.
					updateRegId();
					break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);

		// The token fetch and token upload only start when MyService reports a network.
		if (MyService.isNetworkAvailable(this)) {
			setGCM_RegID();
			Message msg = new Message();
			msg.what = 3;
			handlerSubTitle.sendMessage(msg);
		}

		rootLayout = (RelativeLayout) this.findViewById(R.id.RelativeLayout1);
		rootLayout.setBackgroundColor(Color.rgb(0, 175, 240));

		counter = 0;
		// The first tick runs at once with counter 1. Tick 2 comes at 500 ms and shows the
		// subtitle. Tick 4 comes at 1500 ms and chooses the route.
		TimerTask task = new TimerTask() {
			public void run() {
				counter++;
				if (counter == 2) {
					Message m = new Message();
					m.what = 1;
					handlerSubTitle.sendMessage(m);
				}

				// A stored number of nine or more characters counts as signed in. At tick 4 the
				// site URL is copied into PhoneWebService and MainMenu is opened without
				// contacting the server.
				if (MyService.getPhoneNumber(Logo.this).length() >= 9 && counter >= 4) {
					timer.cancel();
					PhoneWebService.URL_PATH = MyService.getSiteUrl(Logo.this);
					Intent intent = new Intent();
					intent.setClass(Logo.this, MainMenu.class);
					startActivity(intent);
					finish();
				} else {
					// With no such number, tick 4 stops the timer and hands over to
					// checkPermissions through code 2. Earlier ticks do nothing here.
					if (counter >= 4) {
						timer.cancel();

						Message m = new Message();
						m.what = 2;
						handlerSubTitle.sendMessage(m);
					}
				}
			}
		};
		// No delay, with a 500 ms period.
		timer.schedule(task, 0, 500);
	}

	/**
	 * Asks Firebase for the registration token. The listener runs later on completion. A failed
	 * task is only logged, and an empty token is not stored.
	 */
	public void setGCM_RegID(){
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							Log.e("Check", "Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();

						if (!TextUtils.isEmpty(token)){
							strRegId = token;
							if (strRegId.length() > 0){

								MyService.setGCMRegId(Logo.this, strRegId);
							}
						}

						// Log whether a token was received, without the token itself
						Log.e("APP 手機權杖", TextUtils.isEmpty(token) ? "empty" : "received");
					}
				});
	}

	/**
	 * Collects only the permissions still missing: READ_PHONE_STATE always, and POST_NOTIFICATIONS
	 * only from API 33. If none are missing, check() runs immediately.
	 */
	private void checkPermissions() {
		List<String> permissionsToRequest = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
			}
		}

		if (!permissionsToRequest.isEmpty()) {
			// The answer arrives in onRequestPermissionsResult under the same request code.
			ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
		} else {
			proceedWithGrantedPermissions();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A single denied entry routes to the denial dialog. An empty grantResults array, as when
		// a request is interrupted, leaves the flag true, so check() still runs.
		if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
			boolean allPermissionsGranted = true;
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					allPermissionsGranted = false;
					break;
				}
			}

			if (allPermissionsGranted) {
				proceedWithGrantedPermissions();
			} else {
				handlePermissionsDenied();
			}
		}
	}

	private void proceedWithGrantedPermissions() {
		check();
	}

	/**
	 * The only button closes the activity, so the flow cannot continue without the permissions.
	 */
	private void handlePermissionsDenied() {
		new AlertDialog.Builder(this).setIcon(R.drawable.boy).setTitle("貼心提醒")
				.setMessage("\n\n請許可HelloQbby應用程式權限!")
				.setPositiveButton("了解", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logo.this.finish();
					}
				}).show();
	}

	/**
	 * Runs the server lookup on a worker thread and routes on its answer in a handler on the UI
	 * thread. The progress dialog is shown first and dismissed when the answer arrives.
	 */
	public void check() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				// "-1" from the server, even after the worker's retry, shows an error and closes
				// the activity.
				if ("-1".equals(msg.obj.toString())) {
					new AlertDialog.Builder(Logo.this)
							.setIcon(R.drawable.information48)
							.setTitle("系統訊息")
							.setMessage(R.string.service_Error)
							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Logo.this.finish();
								}
							}).show();
				} else {
					// An answer of nine or more characters is taken as this device's phone number,
					// stored, and used to open MainMenu. Shorter answers, such as "0", open
					// Regist2.
					if (msg.obj.toString().length() >= 9) {
						MyService.setPhoneNumber(Logo.this, msg.obj.toString());
						Intent intent = new Intent();
						intent.setClass(Logo.this, MainMenu.class);
						startActivity(intent);
						Logo.this.finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(Logo.this, Regist2.class);
						startActivity(intent);
						Logo.this.finish();
					}
				}
				super.handleMessage(msg);
			}
		};


		// The worker thread gathers the identifiers and makes the network call, and it only passes
		// the result back through handler.
		Thread t = new Thread(new Runnable() {
			public void run() {
				String deviceId = "";
				String subscriberId = "";

				telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				try {
					// getImei exists from API 26. Older devices use getDeviceId. Without
					// READ_PHONE_STATE either call throws SecurityException, and deviceId stays
					// empty.
					if (Build.VERSION.SDK_INT >= 26) {
						deviceId = telephonyManager.getImei();
					} else {
						deviceId = telephonyManager.getDeviceId();
					}
				} catch (SecurityException ignored) {
				}

				// When no hardware id can be read, the Settings ANDROID_ID is used as the device
				// id.
				if (deviceId == null || deviceId.length() == 0) {
					deviceId = android.provider.Settings.Secure.getString(
							getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				}

				try {
					subscriberId = telephonyManager.getSubscriberId();
				} catch (SecurityException ignored) {
				}

				// With no subscriber id, the device id is sent in its place.
				if (subscriberId == null || subscriberId.length() == 0) {
					subscriberId = deviceId;
				}

				Message msg = new Message();
				// A device without a stored account is looked up on the server by its ids, which
				// answers with its phone number if it knows them. Otherwise "0" routes to
				// registration.
				if (MyService.getPhoneNumber(Logo.this).length() < 9) {
					PhoneWebService.URL_PATH = MyService.getSiteUrl(Logo.this);
					// The lookup is retried exactly once when the first call returns "-1".
					msg.obj = PhoneWebService.CheckExitsParentCheck(deviceId, subscriberId);
					if ("-1".equals(msg.obj.toString())) {
						msg.obj = PhoneWebService.CheckExitsParentCheck(deviceId, subscriberId);
					}
				} else {
					msg.obj = "0";
				}
				handler.sendMessage(msg);
			}
		});

		// The worker only starts when there is a network. Otherwise the user is offered the Wi-Fi
		// settings.
		if (MyService.isNetworkAvailable(this)) {
			try {
				// Reusing the dialog keeps repeated calls from stacking up several progress
				// dialogs.
				if (dialog == null) {
					dialog = new ProgressDialog(this);
				}

				dialog.setMessage("準備身份認證...");
				dialog.show();

				t.start();
			} catch (Exception e) {
				Log.e(tag, "Content doesn't find " + e.getMessage());
			}
		} else {
			// The prompt only appears when there is no active network or it is not available. Both
			// buttons end this activity.
			ConnectivityManager manager = (ConnectivityManager)
					this.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()) {
				new AlertDialog.Builder(Logo.this).setTitle("注意")
						.setMessage("請先開啟網路以利功能執行!")
						.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_WIFI_SETTINGS);
								startActivityForResult(intent, 0);
								Logo.this.finish();
							}
						}).setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Logo.this.finish();
					}
				}).show();
			}
		}
	}

	/**
	 * Uploads the stored FCM token together with the phone number, the app's version code and the
	 * platform string "Android". It runs on a worker thread, and the call is made only when both
	 * the token and the number are non-empty.
	 */
	public void updateRegId() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				String regId = MyService.getGCMRegId(Logo.this);
				String number = MyService.getPhoneNumber(Logo.this);
				int versionCode = 0;
				try {
					// If the lookup fails, the version code stays 0 and is sent as "0".
					versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("tag", e.getMessage());
				}

				Message msg = new Message();
				if (regId.length() > 0 && number.length() > 0) {
					PhoneWebService.URL_PATH = MyService.getSiteUrl(Logo.this);
					String strVersionCode = Integer.toString(versionCode);
					msg.obj = PhoneWebService.UpdateGCMRegIdWithPhoneType(number, regId, strVersionCode, "Android");
					// As in check(), a "-1" reply is retried exactly once.
					if ("-1".equals(msg.obj.toString())) {
						msg.obj = PhoneWebService.UpdateGCMRegIdWithPhoneType(number, regId, strVersionCode, "Android");
					}
				}
			}
		});

		if (MyService.isNetworkAvailable(this)) {
			try {
				t.start();
			} catch (Exception e) {
				Log.e(tag, "Content doesn't find " + e.getMessage());
			}
		} else {
			ConnectivityManager manager = (ConnectivityManager)
					this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()) {
				new AlertDialog.Builder(Logo.this).setTitle("注意")
						.setMessage("請先開啟網路以利功能執行!")
						.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
								startActivityForResult(intent, 0);
								Logo.this.finish();
							}
						}).setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Logo.this.finish();
					}
				}).show();
			}
		}
	}

	/**
	 * Adds the service-hours, about and exit items, each with its icon.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, TIME_ID, 0, R.string.menu_Service).setIcon(R.drawable.time48);
		menu.add(0, ABOUT_ID, 0, R.string.menu_About).setIcon(R.drawable.information48);
		menu.add(0, EXIT_ID, 0, R.string.btn_Exit).setIcon(R.drawable.exit48);

		return true;
	}

	/**
	 * Each item opens an information or confirmation dialog, and only the exit confirmation closes
	 * the activity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case PHONE_ID:
				new AlertDialog.Builder(Logo.this)
						.setTitle("登入帳號")
						.setMessage(MyService.getPhoneNumber(Logo.this))
						.setIcon(R.drawable.key48)
						.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				break;
			case TIME_ID:
				new AlertDialog.Builder(Logo.this).setTitle("系統服務")
						.setMessage("每週一至週六\n\n早上七點至晚上十一點")
						.setIcon(R.drawable.time48)
						.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				break;
			case ABOUT_ID:
				// The about text includes the versionName, or nothing when the package lookup
				// fails.
				String strServiceVersion = "";
				try {
					strServiceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("tag", e.getMessage());
				}

				String strServiceAbout = "名稱：HelloQbby 來電接送站\\n\n";
				strServiceAbout += "專利：M441278,M499614,M511723字號\n\n";
				strServiceAbout += "版本：" + strServiceVersion + "\n\n";
				strServiceAbout += "官網：http://www.app-site.example\n\n";
				strServiceAbout += "諮詢：0900-000-000";
				new AlertDialog.Builder(Logo.this)
						.setTitle("關　於")
						.setMessage(strServiceAbout)
						.setIcon(R.drawable.information48)
						.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				break;
			case EXIT_ID:
				new AlertDialog.Builder(Logo.this).setTitle("提　示").setMessage("您是否確定要結束?")
						.setIcon(R.drawable.exit48)
						.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Logo.this.finish();
							}
						}).setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resetting the counter restarts the countdown while the timer still runs, so the route is
	 * decided four ticks after the latest resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		counter = 0;
	}
}
