/*
 * Turns a pushed, pipe-separated message into a chat broadcast or a status-bar notification posted
 * through the platform Notification object. notify combines on/off switches from the
 * "client_preferences" store with sound and vibration settings held on the application object,
 * splits the message on '|' and uses the leading integer tag to choose the path. Tags 31 and 11
 * raise the application-wide unread counter before posting. A click receiver is registered once
 * per instance, guarded by a boolean, and forwards notification clicks as a broadcast toward the
 * main screen.
 */
package org.elderen.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lordenix.activity.MainActivity;
import com.lordenix.android.R;
import com.lordenix.config.YXQAapplication;
import com.lordenix.util.NotifyMessageUtil;

import java.util.Random;

/**
 * This class is to notify the user of messages with NotificationManager.
 * 
 */
public class Notifier_bak {

    private static final String LOGTAG = LogUtil.makeLogTag(Notifier_bak.class);
    /**
     * Supplies both PendingIntent request codes and notification ids; random values make separate
     * posts distinct, though a collision can happen by chance.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    private Context context;
    private SharedPreferences sharedPrefs;
    private android.app.NotificationManager notificationManager;
    private YXQAapplication yxq;
    /**
     * Turns true after the first registration, so later notify calls on this instance do not
     * register another click receiver.
     */
    private boolean clickReceiverRegistered = false;
    
    /**
     * Constructor.
     * 
     * @param context
     */
    public Notifier_bak(Context context) {
    	this.context = context;
    	// The cast requires the application class to be YXQAapplication; any other application
    	// throws ClassCastException.
    	yxq = (YXQAapplication) context.getApplicationContext();
    	sharedPrefs = context.getSharedPreferences("client_preferences", 
                Context.MODE_PRIVATE);
        notificationManager = (android.app.NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates a notification and shows it in the OS drag-down status bar
     */
    public void notify(String notificationId, String notificationApiKey, String notificationTitle,
            String notificationMessage, String notificationUri) { 
    	
        Log.d(LOGTAG, "notify()...");
        Log.d(LOGTAG, "notificationId=" + notificationId);
        Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
        Log.d(LOGTAG, "notificationMessage=" + notificationMessage);
        Log.d(LOGTAG, "notificationUri=" + notificationUri);

        // Show a toast when enabled
        	if (isNotificationEnabled()) {
        		 if(isNotificationToastEnabled()){
                     Toast.makeText(context, notificationMessage,
                             Toast.LENGTH_LONG).show(); 
         	   }
         	    //配置通知
         	    Notification notification = new Notification();
         	    notification.icon = R.drawable.ic_launcher;
         	    // Lights are always on, and the sound and vibration bits are ORed in from the
         	    // application settings; for example, sound on with vibration off gives
         	    // DEFAULT_LIGHTS | DEFAULT_SOUND.
         	    notification.defaults = Notification.DEFAULT_LIGHTS;
         	    if(isNotificationSoundEnabled()){
         	    	notification.defaults |= Notification.DEFAULT_SOUND;
         	    }
         	    if(isNotificationVibrateEnabled()){
         	    	notification.defaults |= Notification.DEFAULT_VIBRATE;
         	    }
         	    //设置内容
         	    String[] m = notificationMessage.split("\\|");
        		
         	    // With chat notifications off, a tag 31 message is delivered only as a broadcast
         	    // limited to this package, and no notification is posted.
         	    if((!isNotificationChatEnabled()&&(Integer.parseInt(m[0])==31))||(!isNotificationEnabled())){
         	    	Bundle bundle = new Bundle();
            		Intent myIntent = new Intent();
            		bundle.putInt("targetMemberId", Integer.parseInt(m[1]));
            		bundle.putString("targetMemberName", m[2]);
            		if(m.length>4){
            			bundle.putString("headerUrl", m[4]);
            		}
        			bundle.putString("messageContent", m[3]);
        			myIntent.setAction("com.66yxq.chat");
        			myIntent.setPackage(context.getPackageName());
        			myIntent.putExtras(bundle);
        			context.sendBroadcast(myIntent);
            	 }else{
            		 
            		 int tag = Integer.parseInt(m[0]);
            		 
            		 // Only tags 31 and 11 raise the shared counter, and the static
            		 // updateNoticeCounter call lets the main screen refresh its display.
            		 if(tag== 31||tag== 11){
            			yxq.notification_ReceiveNewMessage_Nums = yxq.notification_ReceiveNewMessage_Nums+1;
            			MainActivity.updateNoticeCounter();
            		 }
            		 if(isNotificationEnabled()){
        	    	    // Auto-cancel removes the entry when it is tapped; the timestamp and
        	    	    // ticker text are set just before posting.
        	    	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
        	    	    notification.when = System.currentTimeMillis();
        	    	    notification.tickerText = NotifyMessageUtil.getTickerText(notificationMessage);
        	 
        				//广播监听
    	    			BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
    	    				 public void onReceive(Context arg0, Intent intent) {
    	    					//检测到Action响应则发广播出去
    	    						if(intent.getAction().equals("com.66yxq.notify.click")){
    	    							Bundle bundle = intent.getExtras();
    	    							Intent myIntent = new Intent();
                   	    				myIntent.setAction("com.66yxq.main");
                   	    				// A click is forwarded with tabhostIndex 2 and
                   	    				// thirdActivity "CommentActivity", plus the clicked
                   	    				// intent's extras.
                   	    				myIntent.putExtra("tabhostIndex", 2);
                   	    			  myIntent.putExtra("thirdActivity", "CommentActivity");
                   	    			  myIntent.putExtras(bundle);
                   	    			  context.sendBroadcast(myIntent);
    	    						}
    	    				   
    	    				 }
    	    			   };
    	    			   IntentFilter filter=new IntentFilter();
    	    			   filter.addAction("com.66yxq.notify.click");
    	    			   if(!clickReceiverRegistered){
    	    				   context.registerReceiver(onClickReceiver, filter);
    	    				   clickReceiverRegistered = true;
    	    			   }
    	    			   Intent itt = NotifyMessageUtil.getIntent(context,notificationMessage );

    	    			   // A fresh request code with FLAG_UPDATE_CURRENT keeps each
    	    			   // notification's PendingIntent and extras apart from those of other
    	    			   // notifications.
    	    			   PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(), itt, PendingIntent.FLAG_UPDATE_CURRENT);
    	    			   // Title and text both come from NotifyMessageUtil, and tapping the
    	    			   // entry opens the intent it built from the same message.
    	    			   notification.setLatestEventInfo(context, NotifyMessageUtil.getTickerTitle(notificationMessage), NotifyMessageUtil.getTickerText(notificationMessage), contentIntent);
    	    			   // The notification id is random, so each post adds an entry instead of
    	    			   // updating the previous one.
    	    			   notificationManager.notify(random.nextInt(), notification);
    	    		   }
            	 }
        	}else{
        		Log.w(LOGTAG, "Notificaitons disabled.");
        	}
    }

    private int getNotificationIcon() {
        return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
    }
    
    private boolean isNotificationEnabled() {
        // Defaults to true, so notifications stay on until the preference is written.
        return sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
    }
    
    private boolean isNotificationToastEnabled() {
        // Defaults to false, so the toast appears only after the user enables it.
        return sharedPrefs.getBoolean("SETTINGS_TOAST_ENABLED", false);
    }
   
    private boolean isNotificationSoundEnabled() {
        // Read live from the application object, so a settings change applies to the next
        // notification posted.
        return yxq.notification_Sound;
    }
    
    private boolean isNotificationVibrateEnabled() {
        return yxq.notification_Shake;
    }

    private boolean isNotificationPushMessageEnabled() {
      return yxq.notification_ReceiveNewMessage;
    }

    private boolean isNotificationDetailsEnabled() {
    	return yxq.notification_DisplaysMessageDetails;
     
    }
    
    private boolean isNotificationChatEnabled() {
    	return yxq.notification_ChatMessages;
    }
    private boolean isNotificationReplyEnabled() {
    	return yxq.notification_WriteBack;
       
    }
    
    

}
