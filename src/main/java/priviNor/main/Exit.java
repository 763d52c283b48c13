/*
 * Asks the user to confirm leaving each time this screen resumes. OK removes every notification
 * the app has posted and closes the screen; Cancel only closes the dialog and leaves the screen
 * open.
 */
package priviNor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

public class Exit extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		new AlertDialog.Builder(this)
	    .setTitle("提　示")
	    .setMessage("您是否確定要結束?")
	    .setIcon(R.drawable.exit48)
	    .setPositiveButton(R.string.btn_Ok, 
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton){
	            	final NotificationManager nm = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	            	nm.cancelAll();
	            	Exit.this.finish();	        		
	            }
	        }) .setNegativeButton(R.string.btn_Cancel, 
        new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton){
             	//什麼都不做
            }
	    }).show();			
	}
}
