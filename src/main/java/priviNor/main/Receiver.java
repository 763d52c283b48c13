/*
 * Acts on a broadcast only after a phone number has been stored. If the network is then reported
 * unavailable, it saves the current time, formatted yyyy/MM/dd HH:mm:ss, as the final shutdown
 * time through MyService. A boot broadcast also triggers one extra network check whose result is
 * not used.
 */
package priviNor.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { 	
    	String phoneNumber = MyService.getPhoneNumber(context);
    	if(phoneNumber.length() >0){
    		//開機成功訊息
    		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) { 			
    			MyService.isNetworkAvailable(context);
    		}

    		//關閉
    		if(!MyService.isNetworkAvailable(context)){ 
    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");     	
    			String createdate = dateFormat.format(new Date());
    			MyService.setFinalShutDownTime(context, createdate);
    			System.out.println("shutDown Time "+createdate);
    		}

    	}
    } 

}
