/*
 * Receives each new Firebase messaging token and, when it is non-empty, stores it through
 * MyService.setGCMRegId before logging a registration line.
 */
package priviNor.firebaseservices;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import priviNor.main.MyService;

public class MyFirebaseIdService extends FirebaseMessagingService {

    String TAG = "MyFirebaseIdService";

    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);

        String msg = "";

        // A null or empty token stores nothing and logs an empty message.
        if (!TextUtils.isEmpty(token)) {
            if (token.length() > 0) {
                MyService.setGCMRegId(this, token);
                msg = "Device registered, registration id=" + token;
            }
        }

        Log.d(TAG, msg);
    }

    private void sendRegistrationToServer(String token) {
    }
}
