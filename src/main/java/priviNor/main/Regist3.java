/*
 * Confirms a parent by phone number after they dial a verification line, as an alternative to the
 * company code screen. onCreate shows the guide text built from the stored site phone and wires
 * the confirm, info and back buttons to one listener. The confirm button checks the number's
 * length and calls startinit, which shows a ProgressDialog and starts a worker thread. That thread
 * gathers the version and device identifiers, calls
 * PhoneWebService.CheckParentPhoneLogWithGCMFull, retrying once on -1, and posts the result to
 * handler. The handler closes the progress dialog and maps each result code to a dialog; only code
 * 2 stores the number and opens Logo.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Regist3 extends Activity {
	private String tag = "Regist3";
	private ProgressDialog dialog;
	/**
	 * Instruction text shown in txt_CompanyName. It tells the user to call the number held in
	 * MyService and then enter their phone within the stated time.
	 */
	private String guide = "";
	
	private TextView txt_CompanyName;
	private Button btn_PhoneListen;
	private Button btn_Say;
	private Button btn_Back;
	private LinearLayout rootLayout;
	
	private EditText m_phoneNumber;
	private TelephonyManager telephonyManager;
	private String phoneNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist3);
		rootLayout = (LinearLayout)findViewById(R.id.LinearLayout1);
		rootLayout.setBackgroundColor(Color.rgb(0,175,240));
		
		txt_CompanyName = (TextView)findViewById(R.id.txt_CompanyName);
		btn_PhoneListen = (Button)findViewById(R.id.btn_PhoneListen);
		btn_Say = (Button)findViewById(R.id.btn_Say);
		btn_Back = (Button)findViewById(R.id.btn_Back);
		
		// getSitePhone returns whatever was last saved with MyService.setSitePhone, such as by the
		// host spinner in Regist2. It is read once here, so a later change does not show until the
		// screen is recreated.
		guide = "請先撥打認證專線號碼\r\n" + MyService.getSitePhone(this) + "\r\n並於3分鐘內\r\n填寫您的電話號碼按確認";
		txt_CompanyName.setText(guide);
		btn_PhoneListen.setOnClickListener(listener);
		btn_Say.setOnClickListener(listener);
		btn_Back.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			switch(v.getId()){
			case R.id.btn_Back:
				{
					Intent intent = new Intent();
			        intent.setClass(Regist3.this, RegistMain.class);
			        startActivity(intent);
			        Regist3.this.finish();
				}
				break;
				
			case R.id.btn_PhoneListen:
				{
					// The field is looked up on each tap rather than in onCreate, and the handler
					// later reads this same reference.
					m_phoneNumber = (EditText)findViewById(R.id.phoneNumber);
					phoneNumber = m_phoneNumber.getText().toString();
					
					// Only length is checked: fewer than 9 characters shows a prompt and stops
					// here, so startinit is never reached.
					if(phoneNumber.length()<9) {
						new AlertDialog.Builder(Regist3.this).setTitle("提示")
				        .setMessage("請輸入您的電話號碼。")
				        .setPositiveButton("是的",
				            new DialogInterface.OnClickListener()
				            {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                	
				                }
				            })
				            .show();
					}
					else {
						startinit();
					}
				}
				break;
				
			// Shows information about the verification line only. It triggers no request and no
			// navigation.
			case R.id.btn_Say:
				{
					new AlertDialog.Builder(Regist3.this).setTitle("提示")
			        .setMessage("1.撥打認證專線不會有接通情形\r\n2.撥打認證專線不會有費用產生\r\n3.撥打後會自動斷線並提示通話中")
			        .setPositiveButton("了解",
			            new DialogInterface.OnClickListener()
			            {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	
			                }
			            })
			            .show();
				}
				break;
			}
		}
    };
	
    /**
     * Bound to the main looper because the activity is constructed on the main thread. This lets
     * it show dialogs for the result the worker thread posts.
     */
    private Handler handler = new Handler(){
		@Override
	    public void handleMessage(Message msg){
			// The progress dialog exists by this point, since startinit creates it before any
			// message can be sent.
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
			// Uses the same codes as the web call: 0 failed, 1 duplicate, 2 success, -1 server
			// failure. Any other value only closes the progress dialog.
			if(msg.what==0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist3.this);
		        builder.setTitle(R.string.btn_Hit).setMessage("注意：家長身份認證失敗!"); 
		        builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
		   	    {
		   	          public void onClick(DialogInterface dialog, int i)
		   	          {

		   	          }
		   	    });
		        builder.show();
			} else if(msg.what==1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist3.this);
		        builder.setTitle(R.string.btn_Hit).setMessage("注意：家長身份確認已重複!"); 
		        builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
		   	    {
		   	          public void onClick(DialogInterface dialog, int i)
		   	          {

		   	          }
		   	    });
		        builder.show();
			} else if(msg.what==2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist3.this);
		        builder.setTitle(R.string.btn_Hit).setMessage("恭喜您，家長身份認證成功!"); 
		        builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener()
		   	    {
		   	          public void onClick(DialogInterface dialog, int i)
		   	          {
		   	        	// m_phoneNumber was assigned on the confirm tap, so it is not null when
		   	        	// this dialog's button is pressed.
		   	        	MyService.setPhoneNumber(Regist3.this,m_phoneNumber.getText().toString());
		   	        	Intent intent = new Intent();
						intent.setClass(Regist3.this, Logo.class);
						startActivity(intent);
						Regist3.this.finish();
		   	          }
		   	    });
		        builder.show();
			} else if(msg.what==-1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist3.this);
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
     * Reuses a single ProgressDialog across attempts. The request itself runs on a new thread each
     * time the confirm button passes validation.
     */
    public void startinit() { 
		try {
			if(dialog==null) {
				dialog = new ProgressDialog(this);
			}
			
    		dialog.setMessage("家長身份驗證中...");
    		dialog.show();
    		
			Thread thread = new Thread(new Runnable(){
                @Override
                public void run(){
                	// Each attempt has its own message, handed to the handler on the main thread.
                	Message msg = new Message();
                	
                	// Falls back to 0 when package info cannot be read, and is sent as the decimal
                	// string.
                	int version_code = 0;
    		        try {
    		            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
    		            version_code = pi.versionCode;
    		        } catch (PackageManager.NameNotFoundException e) {
    		            Log.e("tag", e.getMessage());
    		        }
    		        String app_ver = Integer.toString(version_code);
    		        
    		        String devInfo = android.os.Build.MODEL;
    		        telephonyManager = (TelephonyManager) Regist3.this.getSystemService(Context.TELEPHONY_SERVICE);
    		        String devId = "";
    		        try {
    		        	// Uses getImei on API 26 and above and getDeviceId below. A
    		        	// SecurityException leaves the empty string, which triggers the Android id
    		        	// fallback just after.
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
    		        // An empty or missing subscriber id is replaced by devId, so both identifiers
    		        // may carry the same value.
    		        if(subscriberId == null || subscriberId.length() == 0) {
    		        	subscriberId = devId;
    		        }
    		        // Reads the number from the field again at call time, overwriting the value
    		        // copied on the confirm tap.
    		        m_phoneNumber = (EditText)findViewById(R.id.phoneNumber);
    		        phoneNumber = m_phoneNumber.getText().toString();
    		        String RegID = MyService.getGCMRegId(Regist3.this);
    		        
    		        // A server failure (-1) is retried once
    		        msg.what = PhoneWebService.CheckParentPhoneLogWithGCMFull(phoneNumber, devId, subscriberId, devInfo, RegID, app_ver, "Android");
    		        if(msg.what == -1) {
    		        	// If the retry also fails, the handler receives -1 and shows the server
    		        	// failure dialog.
    		        	msg.what = PhoneWebService.CheckParentPhoneLogWithGCMFull(phoneNumber, devId, subscriberId, devInfo, RegID, app_ver, "Android");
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
    	Intent intent = new Intent();
        intent.setClass(Regist3.this, RegistMain.class);
        startActivity(intent);
        Regist3.this.finish();
    }
}
