package com.welvivex.ipa.bluetooth.util;

import android.Manifest;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cc.livvy.common.util.PermissionUtil;

import com.welvivex.ipa.bluetooth.service.BSNotificationListenerService;

/**
 * Singleton that turns call-state broadcasts, call-log and SMS provider changes, and posted
 * notifications into OnAncsStatusListener callbacks.
 */
public class AncsManager{
	private static final String TAG = "AncsManager";
	/**
	 * Null until initManager succeeds; getManager returns null before that.
	 */
	private static volatile AncsManager mManager = null;
	
	private Context mContext = null;

	private TelephonyManager mTelephonyManager;
	private ComingCallReceiver mComingCallReceiver;
	private CallLogObserver mCallLogObserver;
	private SmsObserver mSmsObserver;
	private BSNotificationListenerService mNotificationService;
	/**
	 * Set only when the binder arrives in onServiceConnected, not when binding is requested.
	 */
	private boolean hasNotificationServiceBinded = false;
	
	private ServiceConnection mNotificationServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes an in-process BSNotificationListenerService binder; any other
			// binder throws ClassCastException.
			BSNotificationListenerService.NotificationServiceBinder binder = (BSNotificationListenerService.NotificationServiceBinder) service;
			mNotificationService = binder.getService();
			if(mNotificationService != null){
				mNotificationService.setOnNotificationServiceCallback(mNotificationServiceCallback);
			}
			// Set even if getService returned null, so no second bind is attempted.
			hasNotificationServiceBinded = true;
		}
	};
	
	private Uri CALL_INBOX_URI = CallLog.Calls.CONTENT_URI;
	/**
	 * Covers every SMS box; checkSmsBox narrows the rows with its own where clause.
	 */
	private Uri SMS_INBOX_URI = Uri.parse("content://sms/");
	private NotificationServiceReceiver mNotificationServiceReceiver = null;
	
	private OnAncsStatusListener mCallback = null;
	private boolean isAllow3rdApp = false;
	private boolean isRegistedCall = false;
	private boolean isRegistedSms = false;
	private Intent mIntentNotification = null;
	
	private AncsManager(Context context, OnAncsStatusListener callback) {
		this.mContext = context;
		this.mCallback = callback;
	}
	
	public synchronized static AncsManager getManager() {
		return mManager;
	}
	
	/**
	 * Returns true for any non-null arguments, even when a manager already exists; the later
	 * context and callback are then ignored.
	 */
	public static boolean initManager(Context context, OnAncsStatusListener callback) {
		boolean res = false;
		if(context != null && callback != null) {
			synchronized(AncsManager.class) {
				if(mManager == null) {
					mManager = new AncsManager(context, callback);
				}
			
			}
			
			res = true;
		}
		
		return res;
	}
	
	/**
	 * Repeat calls do nothing until unregistCallReceiver runs; the handler is where
	 * CallLogObserver callbacks run.
	 */
	public synchronized void registCallReceiver(Handler handler) {
		if(!isRegistedCall) {
			mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);  
	        // 设置一个监听器  
	        mComingCallReceiver = new ComingCallReceiver();
	        IntentFilter filter = new IntentFilter();  
	        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);  
	        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
	        filter.setPriority(Integer.MAX_VALUE);
	        mContext.registerReceiver(mComingCallReceiver, filter);  
	        
	        mCallLogObserver = new CallLogObserver(handler);
	        // true also reports changes to individual call-log rows under this URI.
	        mContext.getContentResolver().registerContentObserver(CALL_INBOX_URI, true, mCallLogObserver);
	        isRegistedCall = true;
		}
	}
	
	public synchronized void registSmsReceiver(Handler handler) {
		if(!isRegistedSms) {
			mSmsObserver = new SmsObserver(handler);
	        mContext.getContentResolver().registerContentObserver(SMS_INBOX_URI, true, mSmsObserver);
	        isRegistedSms = true;
		}
	}
	
	public synchronized void unregistCallReceiver() {
		if(isRegistedCall) {
			mContext.unregisterReceiver(mComingCallReceiver);
			mContext.getContentResolver().unregisterContentObserver(mCallLogObserver);
			isRegistedCall = false;
		}
	}
	
	public synchronized void unregistSmsReceiver() {
		if(isRegistedSms) {
			mContext.getContentResolver().unregisterContentObserver(mSmsObserver);
			isRegistedSms = false;
		}
	}
	
	/**
	 * Enabling starts the service and waits for its start broadcast before binding; the disable
	 * branch runs only once that bind has completed.
	 */
	public void allow3rdAppNotification(boolean allow) {
		isAllow3rdApp = allow;
		if(isAllow3rdApp && !hasNotificationServiceBinded) {
			
			mIntentNotification = new Intent(mContext, BSNotificationListenerService.class);
			mNotificationServiceReceiver = new NotificationServiceReceiver();
			IntentFilter filterNotification = new IntentFilter();
			filterNotification.addAction("com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onStartCommand");
			mContext.registerReceiver(mNotificationServiceReceiver, filterNotification);
			//start service
			mContext.startService(mIntentNotification);
			LogTool.LogE(TAG, "startService--->");
			
		}else if(!isAllow3rdApp && hasNotificationServiceBinded) {
			// The receiver is dropped before the flag is cleared, so a late start broadcast cannot
			// bind again.
			mContext.unregisterReceiver(mNotificationServiceReceiver);
			mContext.unbindService(mNotificationServiceConnection);
			hasNotificationServiceBinded = false;
			mContext.stopService(mIntentNotification);
			LogTool.LogE(TAG, "stopService--->");
		}
	}
	
	
	private class ComingCallReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				String state = intent.getAction();
				if(state != null
						&& mCallback.isAncsSupported()) {
					// SMS_RECEIVED is also in the filter but is ignored here; SMS changes reach
					// SmsObserver instead.
					if(state.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
						doRecvCall(intent);
					}
				}
			}
		}
	}
	
	private class NotificationServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				String state = intent.getAction();
				if(state != null
						&& state.equals("com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onStartCommand")
						&& !hasNotificationServiceBinded) {
					Intent intentService = new Intent(mContext, BSNotificationListenerService.class);
					intentService.setAction("com.caltevan.bsbandsdkdemo.BSNotificationListenerService.ACTION_INNER_APP_BIND");
					mContext.bindService(intentService, mNotificationServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}
	
	private class CallLogObserver extends ContentObserver {

		public CallLogObserver(Handler handler) {
			super(handler);
		}
		
		@Override  
        public void onChange(boolean selfChange) {  
            super.onChange(selfChange);
            if(mCallback.isAncsSupported()) {
            	// -1 means READ_CALL_LOG is not granted, and no callback is sent.
            	int missCount = checkCallRecord();
            	if(missCount > -1) {
            		if(mCallback != null) {
            			mCallback.onCallRecordChanged(missCount);
            		}
            	}
            }
        }  
	}
	
	private class SmsObserver extends ContentObserver {

		public SmsObserver(Handler handler) {
			super(handler);
		}
		
		@Override  
        public void onChange(boolean selfChange) {  
			LogTool.LogD(TAG, "SMS onChange--->");
            super.onChange(false);
            if(mCallback.isAncsSupported()) {
            	// Never null; without READ_SMS both entries are -1, so onSmsBoxChanged(-1) is
            	// reported.
            	int res[] = checkSmsBox();
            	if(res != null) {
	            	int all = res[0];
	        		int newMsg = res[1];
	            	if(mCallback != null) {
	            		// A nonzero newMsg means an unread message dated within the last second,
	            		// taken as a fresh arrival. Anything else is reported as a box change.
	            		if(newMsg > 0) {
	            			mCallback.onRecvNewSms(all);
	            		}else {
	            			mCallback.onSmsBoxChanged(all);
	            		}
	            	}
            	}
            }
        }  
	}
	
	/**
	 * Uses the current state from TelephonyManager, not the state extra of the intent.
	 */
	private void doRecvCall(Intent intent) {
		int state = mTelephonyManager.getCallState();
		// The caller's contact name, else the number; a hidden number shows the app's name.
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		String contacter = TextUtils.isEmpty(number) ? "缘环" : getContactNameByNum(number);
		switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
        	isGetCall = false;
        	if(mCallback != null) {
        		mCallback.onComingCall(contacter);
        	}
            break;  
        case TelephonyManager.CALL_STATE_IDLE:
        	// An answered call already sent onStopCall at OFFHOOK. For ring, answer, hang up:
        	// onComingCall, then one onStopCall. For ring, then reject: onStopCall comes at IDLE.
        	if((!isGetCall) && mCallback != null) {
        		mCallback.onStopCall();
        	}
        	break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
        	isGetCall = true;
        	if(mCallback != null) {
        		mCallback.onStopCall();
        	}
        	break;
        default:  
            break;  
		}
	}
	
	private boolean isGetCall = false;
	
	/**
	 * Returns num unchanged when READ_CONTACTS is missing or no contact matches.
	 */
	private String getContactNameByNum(String num) {
		if(PermissionUtil.checkPermission(mContext, Manifest.permission.READ_CONTACTS)) {
			Cursor cur = null;
			
			Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
			String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
			cur = mContext.getContentResolver().query(personUri, projection, null, null, null);
			if(cur != null) {
				
				if(cur.moveToFirst()) {
					int nameIndex = cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
					String name = cur.getString(nameIndex);
					num = name;
				}
				
				cur.close();
			}
		}
		
		return num;
	}
	
	/**
	 * Counts missed calls still flagged new. Returns 0 if the query gives no cursor, -1 without
	 * READ_CALL_LOG.
	 */
	private int checkCallRecord() {
		int count = 0;
		
		if(PermissionUtil.checkPermission(mContext, Manifest.permission.READ_CALL_LOG)) {
			ContentResolver cr = mContext.getContentResolver();
			Cursor cur = null;
			String where = CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?";
			// Selection args are strings, so MISSED_TYPE is passed as its decimal text.
			cur = cr.query(CALL_INBOX_URI, null, where, new String[]{""+CallLog.Calls.MISSED_TYPE, "1"}, CallLog.Calls.DEFAULT_SORT_ORDER);
			if(cur != null) {
				count = 0;
				while(cur.moveToNext()) {
					count ++;
				}
				
				cur.close();
				
				LogTool.LogD(TAG, "Missed Call = " + count);
			}
		}else {
			count = -1;
		}
		
		return count;
	}
	
	/**
	 * Returns {unread inbox messages, those dated within the last 1000 ms}. Returns {0,0} on a
	 * null cursor and {-1,-1} without READ_SMS.
	 */
	private int[] checkSmsBox() {
		int[] result = new int[2];
		
		if(PermissionUtil.checkPermission(mContext, Manifest.permission.READ_SMS)) {
			ContentResolver cr = mContext.getContentResolver();
			String[] projection = new String[]{"*"};
			String where = " type = 1 AND read = 0";
			Cursor cur = cr.query(SMS_INBOX_URI, projection, where, null, "date desc");
			if(cur == null) {
				result[0] = 0;
				result[1] = 0;
			}else {
				int all = 0, newMsg = 0;
				long now = System.currentTimeMillis();
				while(cur.moveToNext()) {
					all ++;
					long date = cur.getLong(cur.getColumnIndex("date"));
					// With now at 10000, a message dated 9600 counts as new; one dated 8500 does
					// not.
					if(now - date < 1000) {
						newMsg ++;
					}
				}
				
				cur.close();
				
				result[0] = all;
				result[1] = newMsg;
			}
		}else {
			result[0] = -1;
			result[1] = -1;
		}
		
		return result;
	}
	
	public int[] checkCallAndSmsStatus() {
		int call = checkCallRecord();
		int sms = checkSmsBox()[0];
		
		// Missing permissions (-1) are reported as 0.
		call = Math.max(0, call);
		sms = Math.max(0, sms);
		
		return new int[]{call,sms};
	}
	
	private BSNotificationListenerService.OnNotificationServiceCallback mNotificationServiceCallback = new BSNotificationListenerService.OnNotificationServiceCallback() {
		
		@Override
		public void onNotificationRemoved(String pkg, Notification notificaion) {
			LogTool.LogE(TAG, "onNotificationRemoved--->pkg="+pkg+" tickerText="+notificaion.tickerText);
		}
		
		@Override
		public void onNotificationPosted(String pkg, Notification notificaion) {
			LogTool.LogE(TAG, "onNotificationPosted--->pkg="+pkg+" tickerText="+notificaion.tickerText);
			// The listener decides per package whether a notification is forwarded.
			if(mCallback.onCheckAppNoticePackageName(pkg)) {
				// A missing ticker text is sent as an empty string.
				mCallback.onAppNotice(pkg, (notificaion== null|| notificaion.tickerText == null) ? "" : notificaion.tickerText.toString());
			}
		}
	};
	
	public static interface OnAncsStatusListener{
		public abstract void onCallRecordChanged(int missCount);
		public abstract void onRecvNewSms(int count);
		public abstract void onSmsBoxChanged(int count);
		public abstract void onComingCall(String contacter);
		public abstract void onStopCall();
		public abstract boolean onCheckAppNoticePackageName(String packageName);/*是否通知*/
		public abstract void onAppNotice(String packageName, String msgBody);
		public abstract boolean isAncsSupported();/*是否支持ancs通知，需要提供实际情况*/
	}
}
