/*
 * Saves each new Firebase Cloud Messaging token into the private HamBaziShoPref preferences under
 * key fb, and getStoredToken reads it back, returning the literal "empty" until a token has been
 * saved. Incoming messages get only the superclass handling.
 */
package ir.galvodex.HamBaziSho;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static String getStoredToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        return prefs.getString("fb", "empty");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    // Keeps the received token in the app preferences
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("newToken", "token updated");
        getSharedPreferences("HamBaziShoPref", MODE_PRIVATE).edit().putString("fb", token).apply();
    }
}
