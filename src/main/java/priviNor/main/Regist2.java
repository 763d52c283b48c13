/*
 * Lets a parent pick a service host and confirm their identity with a company code and a phone
 * number. onCreate fills a spinner of host URLs, and each choice is saved through MyService
 * together with its position and a site phone. The confirm button checks input lengths and then
 * calls startinit, which shows a shared ProgressDialog and starts a worker thread. That thread
 * gathers the app version, device model, device and subscriber ids and a stored registration id,
 * calls PhoneWebService.CheckParentCompanyCodeWithGCMFull, and posts the integer result to
 * handler. The handler runs on the main thread, closes the progress dialog and shows one dialog
 * per result code; only code 2 stores the phone number and opens Logo.
 */
package priviNor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Regist2 extends Activity {
	private String tag = "Regist2";
	private ProgressDialog dialog;
	
	private EditText m_companyCode;
	private EditText m_phoneNumber;
	/**
	 * Copied from the two text fields on the confirm tap, before the worker thread starts, and
	 * read by that thread when it calls the web service.
	 */
	private String companyCode;
	private String phoneNumber;
	
	private TextView txt_CompanyName;
	private Button btn_PhoneListen;
	private Spinner spinner;
	private LinearLayout rootLayout;
	
	private TelephonyManager telephonyManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist2);
		rootLayout = (LinearLayout)findViewById(R.id.LinearLayout1);
		rootLayout.setBackgroundColor(Color.rgb(0,175,240));
		
		spinner = (Spinner)findViewById(R.id.spinner);
		// Each Pair holds a host base URL as its key. The spinner position indexes this list, so
		// reordering it changes which host a saved position from setSiteUrlPosition refers to.
		List<Pair> items = new ArrayList<Pair>();
		items.add(new Pair("Https://s1.service.example/BabyCareService/", "伺服主機：幸福第 1 站"));
		items.add(new Pair("Https://s2.service.example/BabyCareService/", "伺服主機：幸福第 2 站"));
		items.add(new Pair("Https://s3.service.example/BabyCareService/", "伺服主機：幸福第 3 站"));
		items.add(new Pair("Https://s4.service.example/BabyCareService/", "伺服主機：幸福第 4 站"));
		items.add(new Pair("Https://s5.service.example/BabyCareService/", "伺服主機：幸福第 5 站"));
		
		ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(this, android.R.layout.simple_spinner_dropdown_item, items);
		spinner.setAdapter(adapter);
		// Restores the saved position so the host picked earlier is preselected when the screen
		// opens again.
		spinner.setSelection(MyService.getSiteUrlPosition(this));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// URL, position and site phone are written together, so that the stored position
				// and the stored URL keep naming the same list entry.
				MyService.setSiteUrl(Regist2.this, ((Pair)parent.getSelectedItem()).getKey());
				MyService.setSiteUrlPosition(Regist2.this, position);
				if(position == 0) {
					MyService.setSitePhone(Regist2.this, "0900-000-000");
				} else if(position == 1) {
					MyService.setSitePhone(Regist2.this, "0900-000-000");
				} else {
					MyService.setSitePhone(Regist2.this, "0900-000-000");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
	
			}
		});
		

		txt_CompanyName = (TextView)findViewById(R.id.txt_CompanyName);
		txt_CompanyName.setText("請進行身份認證");
		m_companyCode = (EditText)findViewById(R.id.companyCode);
		m_phoneNumber = (EditText)findViewById(R.id.phoneNumber);
		
		btn_PhoneListen = (Button)findViewById(R.id.btn_PhoneListen);
		btn_PhoneListen.setOnClickListener(listener);
		findViewById(R.id.btn_Back).setOnClickListener(listener);
		
	}
	
	/**
	 * Shared by the back and confirm buttons and dispatched on the view id; any other id falls
	 * through the switch and does nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			switch(v.getId()){
			case R.id.btn_Back:
				{
					Intent intent = new Intent();
			        intent.setClass(Regist2.this, RegistMain.class);
			        startActivity(intent);
			        // Finishing here keeps this screen off the back stack once RegistMain is
			        // opened.
			        Regist2.this.finish();
				}
				break;
				
			case R.id.btn_PhoneListen:
				{
					companyCode = m_companyCode.getText().toString();
					phoneNumber = m_phoneNumber.getText().toString();
					
					// Checks length only, not content: a company code under 10 characters or a
					// phone number under 9 shows a hint and focuses that field. For example, an
					// 8-digit phone number is rejected here before any network call is made.
					if(companyCode.length()<10) {
						new AlertDialog.Builder(Regist2.this).setTitle(R.string.btn_Hit)
				        .setMessage(R.string.str_companyCodeHint)
				        .setPositiveButton(R.string.btn_Ok,
				            new DialogInterface.OnClickListener()
				            {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                	m_companyCode.requestFocus();
				                }
				            })
				            .show();
					} else if(phoneNumber.length()<9) {
						new AlertDialog.Builder(Regist2.this).setTitle(R.string.btn_Hit)
				        .setMessage(R.string.str_phoneHint)
				        .setPositiveButton(R.string.btn_Ok,
				            new DialogInterface.OnClickListener()
				            {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                	m_phoneNumber.requestFocus();
				                }
				            })
				            .show();
					}
					else {
						startinit();
					}
				}
				break;
			}
		}
    };
	
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage can touch views and show dialogs.
     */
    private Handler handler = new Handler(){
		@Override
	    public void handleMessage(Message msg){
			// The progress dialog is not null here, because messages arrive only from the thread
			// that startinit starts after creating it.
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
			// Result codes: 0 means identity check failed, 1 means already confirmed, 2 means
			// success and -1 means server failure. Any other value only closes the progress
			// dialog.
			if(msg.what==0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist2.this);
		        builder.setTitle(R.string.btn_Hit).setMessage("注意：家長身份驗證失敗!"); 
		        builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
		   	    {
		   	          public void onClick(DialogInterface dialog, int i)
		   	          {

		   	          }
		   	    });
		        builder.show();
			} else if(msg.what==1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist2.this);
		        builder.setTitle(R.string.btn_Hit).setMessage("注意：家長身份確認已重複!"); 
		        builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
		   	    {
		   	          public void onClick(DialogInterface dialog, int i)
		   	          {

		   	          }
		   	    });
		        builder.show();
			} else if(msg.what==2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist2.this);
		        builder.setTitle(R.string.btn_Hit).setMessage("恭喜您，家長身份確認成功!"); 
		        builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
		   	    {
		   	          public void onClick(DialogInterface dialog, int i)
		   	          {
		   	        	// The phone number is read from the field again at tap time, so an edit
		   	        	// made while the request was running is the one that gets stored.
		   	        	MyService.setPhoneNumber(Regist2.this,m_phoneNumber.getText().toString());
		   	        	Intent intent = new Intent();
						intent.setClass(Regist2.this, Logo.class);
						startActivity(intent);
						Regist2.this.finish();
		   	          }
		   	    });
		        builder.show();
			} else if(msg.what==-1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist2.this);
		        builder.setTitle(R.string.btn_Hit).setMessage("注意：伺服主機驗證失敗!"); 
		        builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
		   	    {
		   	          public void onClick(DialogInterface dialog, int i)
		   	          {

		   	          }
		   	    });
		        builder.show();
			}
			super.handleMessage(msg);
		}
    };
    
    /**
     * The progress dialog is built once and reused, so repeated confirm taps show the same dialog
     * with a new message.
     */
    public void startinit() { 
		try {
			if(dialog==null) {
				dialog = new ProgressDialog(this);
			}
			
    		dialog.setMessage("家長身份驗證中...");
    		dialog.show();
    		
			// The web call runs off the main thread. Its only way back to the UI is the Message
			// sent to handler.
			Thread thread = new Thread(new Runnable(){
                @Override
                public void run(){
                	// Each attempt has its own message, handed to the handler on the main thread.
                	Message msg = new Message();
                	
                	// Stays 0 if the package lookup fails, so the server then receives "0" as the
                	// version.
                	int version_code = 0;
    		        try {
    		            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
    		            version_code = pi.versionCode;
    		        } catch (PackageManager.NameNotFoundException e) {
    		            Log.e("tag", e.getMessage());
    		        }
    		        String app_ver = Integer.toString(version_code);
    		        
    		        String devInfo = android.os.Build.MODEL;
    		        telephonyManager = (TelephonyManager) Regist2.this.getSystemService(Context.TELEPHONY_SERVICE);
    		        String devId = "";
    		        try {
    		        	// API 26 and above use getImei, older versions use getDeviceId. A
    		        	// SecurityException leaves devId as the empty string, which the check
    		        	// below then replaces.
    		        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		        		devId = telephonyManager.getImei();
    		        	} else {
    		        		devId = telephonyManager.getDeviceId();
    		        	}
    		        } catch (SecurityException e) {
    		        	
    		        }
    		        // Without a readable device id, fall back to the Android id
    		        if(devId == null || devId.length() == 0) {
    		        	devId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    		        }
    		        String subscriberId = "";
    		        try {
    		        	subscriberId = telephonyManager.getSubscriberId();
    		        } catch (SecurityException e) {
    		        	
    		        }
    		        // With no readable subscriber id, the device id is sent in its place, so the
    		        // field is not left empty unless devId itself ended up empty.
    		        if(subscriberId == null || subscriberId.length() == 0) {
    		        	subscriberId = devId;
    		        }
    		        String RegID = MyService.getGCMRegId(Regist2.this);
    		        
    		        // A server failure (-1) is retried once
    		        msg.what = PhoneWebService.CheckParentCompanyCodeWithGCMFull(companyCode, phoneNumber, devId, subscriberId, devInfo, RegID, app_ver, "android");
    		        if(msg.what == -1) {
    		        	// If the second attempt also returns -1, that -1 is what the handler
    		        	// reports.
    		        	msg.what = PhoneWebService.CheckParentCompanyCodeWithGCMFull(companyCode, phoneNumber, devId, subscriberId, devInfo, RegID, app_ver, "android");
    		        }
                    handler.sendMessage(msg);
                }
            });
            thread.start();
		} catch(Exception e) {
			Log.e(tag, "Content doesn't find");
		}
	}
    
    @Override
    public void onBackPressed() {
		Log.e(tag, "onBackPressed");
		new AlertDialog.Builder(this).setTitle("提示").setMessage("您要取消認證嗎?")
				.setPositiveButton("是的", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e(tag, "onBackPressed");
						MyService.setSMSCode(Regist2.this,"");
						MyService.setTempPhoneNumber(Regist2.this,"");
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
    }
}
