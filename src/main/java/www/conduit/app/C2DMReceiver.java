/*
 * Receives C2DM broadcasts and routes them. Registration results go to a static listener's success
 * or failure callbacks. Each incoming message is passed to the listener and shown as a system
 * notification that opens ConduitMainAct. The listener is static, so it outlives each receiver
 * instance and must be set with setC2DMListener before broadcasts arrive.
 */
package www.conduit.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * A broadcast receiver for C2DM registration and messages
 */
public class C2DMReceiver extends BroadcastReceiver {
	/**
	 * A fixed id, so each new message notification replaces the previous one.
	 */
	private static final int NOTIF_ID = 0;
	private static C2DMListenerItf s_c2dmListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
        	handleMessage(context, intent);
        }
	}
	
	public static void setC2DMListener(C2DMListenerItf listener)
	{
		s_c2dmListener = listener;
	}
	
	private void handleMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if(s_c2dmListener != null)
        	s_c2dmListener.handleNotif(message);
        
        // Notification
        NotificationManager notifMan = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notif = new Notification();
        notif.tickerText = "Got Notification";
        notif.when = System.currentTimeMillis();
        notif.icon = R.drawable.icon;
        notif.defaults |= Notification.DEFAULT_SOUND;
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        // Tapping opens the main activity, and FLAG_AUTO_CANCEL then clears the notification; the
        // app label becomes its title.
        Intent notifIntent = new Intent(context, ConduitMainAct.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifIntent, 0);
        PackageManager pm = context.getPackageManager();
        String appName = (String)pm.getApplicationLabel(context.getApplicationInfo());
        notif.setLatestEventInfo(context, appName, message, contentIntent);
        notifMan.notify(NOTIF_ID, notif);
    }

	private void handleRegistration(Intent intent) {
		// Without a listener, the registration result is dropped entirely.
		if(s_c2dmListener != null)
		{
	        String registrationId = intent.getStringExtra("registration_id");
	        String error = intent.getStringExtra("error");
	        String unregistered = intent.getStringExtra("unregistered");
	
	        // An error takes priority, and the unregistered extra tells whether the failed call
	        // was a registration or an unregistration. A broadcast with none of the three extras
	        // triggers no callback.
	        if (error != null) {
	            // Registration or unregistration failed.
	            if(unregistered == null)
	            	s_c2dmListener.registerFail();
	            else
	            	s_c2dmListener.unregisterFail();
	                
	        } else if (unregistered != null) {
	        	s_c2dmListener.unregisterSuccess();
	        } else if (registrationId != null) {
	        	s_c2dmListener.registerSuccess(registrationId);
	        }
		}
    }
}
