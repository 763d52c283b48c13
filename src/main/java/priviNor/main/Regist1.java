/*
 * Registers this device to a parent: the user enters a student ID and a phone number, and a worker
 * thread sends them with device identifiers to PhoneWebService for checking. The result code comes
 * back to handler on the main thread, which closes the progress dialog and shows a result dialog.
 * Only code 2 saves the phone number and opens Logo. Both the back button and the back key return
 * to RegistMain and finish this screen.
 */
package priviNor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class Regist1 extends Activity{
	private TelephonyManager telephonyManager;
	private ProgressDialog dialog;
	private Button btn_PhoneListen;//電話聆聽
	private Button btn_Back; 	   //回上頁按鈕
	private EditText m_studentId;
	private EditText m_phoneNumber;
	private LinearLayout rootLayout;	
	/**
	 * studentID and phoneNumber are captured on click and then read by the worker thread in
	 * startinit.
	 */
	private String studentID;
	private String phoneNumber;
	private String tag="Regist1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist1); 
		rootLayout = (LinearLayout) findViewById(R.id.LinearLayout1);   
		rootLayout.setBackgroundColor(Color.rgb(0, 175, 240)); 
		
		m_studentId = (EditText)findViewById(R.id.studentId);
		m_phoneNumber = (EditText)findViewById(R.id.phoneNumber);
		
		btn_PhoneListen = (Button) this.findViewById(R.id.btn_PhoneListen);	
		//回上頁按鈕
		btn_Back = (Button) this.findViewById(R.id.btn_Back);
		//set btnListener
		btn_PhoneListen.setOnClickListener(listener);  
		btn_Back.setOnClickListener(listener);  

	}

 	/** 監聽註冊按鈕*/
    private View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.btn_PhoneListen:
				studentID = m_studentId.getText().toString(); 
				phoneNumber = m_phoneNumber.getText().toString();
				// Empty student ID is reported first, then a phone number under 9 characters; for
				// example 12345678 is rejected and 123456789 proceeds.
				if(studentID.length() ==0){
					new AlertDialog.Builder(Regist1.this).setTitle(R.string.btn_Hit).setMessage(R.string.str_studentIdHint)
					.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 							
							m_studentId.requestFocus();
						} 
					}).show();	
				}else if(phoneNumber.length() <9){
					new AlertDialog.Builder(Regist1.this).setTitle(R.string.btn_Hit).setMessage(R.string.str_phoneHint)
					.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 							
							m_phoneNumber.requestFocus();
						} 
					}).show();	
				}else{		
					startinit();
				}				
				break; 
			case R.id.btn_Back:
				Intent intent = new Intent();
				intent.setClass(Regist1.this, RegistMain.class);
				Regist1.this.startActivity(intent);
				Regist1.this.finish();
				break;  
			}	 
		}   	
    };

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// startinit creates and shows dialog before starting the thread, so it exists by the
			// time a message arrives.
			if (dialog.isShowing())
				dialog.dismiss(); 

			// Code 0 means verification failed, 1 means already registered, 2 means success and -1
			// means the server check failed; any other value only closes the progress dialog.
			if(msg.what==0){ 				
				  AlertDialog.Builder builder = new AlertDialog.Builder(Regist1.this); 
				  builder.setTitle(R.string.btn_Hit).setMessage("注意：家長身份驗證失敗!");
				  		
				  builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {					  
					  public void onClick(DialogInterface dialog, int which) {
					  } 
				  }); 
				  builder.show();	
			}else if(msg.what==1){
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist1.this); 
				builder.setTitle(R.string.btn_Hit).setMessage("注意：家長身份確認已重複!");
					  		
				builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {					  
					public void onClick(DialogInterface dialog, int which) { 		
					} 
				}); 
				builder.show();	
			}else if(msg.what==2){
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist1.this); 
				builder.setTitle(R.string.btn_Hit).setMessage("恭喜您，家長身份確認成功!");
					  		
				builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {					  
					public void onClick(DialogInterface dialog, int which) {
						// The number is read from the field when OK is pressed, not from
						// phoneNumber.
						MyService.setPhoneNumber(Regist1.this, m_phoneNumber.getText().toString());
						Intent intent=new Intent();
						intent.setClass(Regist1.this, Logo.class);
						Regist1.this.startActivity(intent);
						Regist1.this.finish();
					} 
				}); 
				builder.show();	
			}else if(msg.what==-1){ 
				AlertDialog.Builder builder = new AlertDialog.Builder(Regist1.this); 
				builder.setTitle(R.string.btn_Hit).setMessage("注意：伺服主機驗證失敗!");
					  		
				builder.setPositiveButton(R.string.btn_Ok, new DialogInterface.OnClickListener() {					  
					public void onClick(DialogInterface dialog, int which) { 
					} 
				}); 
				builder.show();		
			}
			super.handleMessage(msg);
	    }   
	};

    /**
     * Shows the progress dialog and runs the check on a new thread; each press that passes
     * validation starts another thread.
     */
    public void startinit(){		
		try {
			if(dialog==null) dialog = new ProgressDialog(this);
			dialog.setMessage("家長身份驗證中...");
			dialog.show();
	    	new Thread(new Runnable(){
			  public void run() {
				// Each attempt has its own message, handed to the handler on the main thread.
				Message msg = new Message();
				// Stays 0 if the package lookup fails.
				int versionCode = 0;
				try {
					versionCode = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("tag", e.getMessage());
				}
				String sversionCode = Integer.toString(versionCode);
				String deviceModel = android.os.Build.MODEL;
				
				telephonyManager=((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));	
				String imei="";
				try {
			    	// getImei exists from API 26 and older versions use getDeviceId. A
			    	// SecurityException, for example when phone-state permission is missing,
			    	// leaves the empty string.
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						imei =  telephonyManager.getImei();
					}else{
						imei =  telephonyManager.getDeviceId();
					}				
				} catch (SecurityException e) {}	
				// A null or empty device id falls back to the Android ID, and the subscriber id
				// below falls back to whatever this step produced.
				if(imei==null || imei.length()==0)  
					imei= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
				
		    	String subscriberId="";	
		    	try {
		    		subscriberId = telephonyManager.getSubscriberId();//获取手机國際訂戶識別碼(IMSI)
				} catch (SecurityException e) {}
		    	
		    	if(subscriberId==null || subscriberId.length()==0)  subscriberId= imei;
		    	
		    	String GCM_RegId = MyService.getGCMRegId(Regist1.this);
		    	msg.what = PhoneWebService.CheckParentStudentBarCodeWithGCMFull(studentID, phoneNumber,
		    			imei,subscriberId, deviceModel ,GCM_RegId,sversionCode,"Android");
		    	// A -1 reply triggers one retry, and its result, even another -1, is what handler
		    	// shows.
		    	if(msg.what == -1){
		    		msg.what = PhoneWebService.CheckParentStudentBarCodeWithGCMFull(studentID, phoneNumber,
			    			imei,subscriberId, deviceModel ,GCM_RegId,sversionCode,"Android");
		    	}
		    	handler.sendMessage(msg);
			  }
			}).start();
		} catch(Exception e) {
				Log.e(tag,"Content doesn't find"); 
		}	     
	}

	@Override
	public void onBackPressed() {    
		Intent intent=new Intent();
		intent.setClass(this, RegistMain.class);
		this.startActivity(intent);
		this.finish();
	}
	
}
