/*
 * Runs a background publish of a post, comment or vote. A start intent is queued to a
 * HandlerThread, whose handler reads the extras, copies the selected photos and compresses them,
 * using a thread pool when there is more than one. It may then compute face crop data, and it
 * uploads each file with UploadManager under a random UUID key. Upload callbacks fill mMediaList
 * by photo index, and the last success calls postRequest, which sends the Retrofit request for the
 * active type and posts the result on EventBus. mCurRequestType admits one publish at a time, a
 * 25-minute timeout cancels uploads, and each ending path calls stopService.
 */
package com.lordenix.android.publish;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.AddDynamicMediaEntity;
import com.lordenix.android.models.AddDynamicResEntity;
import com.lordenix.android.models.AddThemeResEntity;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.Option;
import com.lordenix.android.models.PostComment;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.models.PublishStatusItem;
import com.lordenix.android.models.Review;
import com.lordenix.android.models.ThemeEntity;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.models.request.AddCommentRequest;
import com.lordenix.android.models.request.AddDynamicRequest;
import com.lordenix.android.models.request.AddVoteRequest;
import com.lordenix.android.models.response.AddDynamicResponse;
import com.lordenix.android.models.response.AddVoteResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.FaceCropper;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Works only through started intents; onBind returns null. Callers set the action to one of the
 * ACTION_ constants and pass the EXTRA_ values that action reads. An intent arriving while a
 * publish runs is dropped with a toast and a "publish_is_sending" event.
 */
public class PublishService extends Service{
	public static final String ACTION_ADD_DYNAMIC = "action_add_dynamic";
	public static final String ACTION_ADD_COMMENT = "action_add_comment";
	public static final String ACTION_ADD_VOTE = "action_add_vote";
	public static final String ACTION_STOP_PUBLISH = "action_stop_publish";
	
	public static final String EXTRA_PUBLISH_TYPE = "extra_publish_type";
	public static final String EXTRA_TOPIC_ID = "extra_topic_id";
	public static final String EXTRA_CONTENT = "extra_content";
	public static final String EXTRA_REVIEW = "extra_review";
	public static final String EXTRA_VOTE_LIST = "extra_vote_list";
	public static final String EXTRA_REVIEW_FLOOR = "extra_review_floor";
	public static final String EXTRA_TARGET_MEMBER_ID = "extra_target_member_id";
	public static final String EXTRA_TARGET_MEMBER_NAME = "extra_target_member_name";
	public static final String EXTRA_DYNAMIC_ID = "extra_dynamic_id";
	public static final String EXTRA_PARENT_REVIEW_ID = "extra_parent_review_id";
	
	public static final int PROCESS_TYPE_IDLE = 0;
	public static final int PROCESS_TYPE_ADD_DYNAMIC = 1;
	public static final int PROCESS_TYPE_ADD_COMMENT = 2;
	public static final int PROCESS_TYPE_ADD_VOTE = 3;
	/**
	 * Guard for the single running publish. handleMessage sets it to the action's PROCESS_TYPE_
	 * value, postRequest reads it to pick the request, and the request callbacks and the third
	 * failed upload set it back to PROCESS_TYPE_IDLE.
	 */
	private int mCurRequestType = PROCESS_TYPE_IDLE;
	
	private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    
    /**
     * uploadFinishNum counts successful uploadData2 completions, and the request is sent when it
     * equals uploadTotalNum. uploadFailCount is one budget shared by every photo of a publish, not
     * a per-photo count. resetData zeroes all three.
     */
    private int uploadFinishNum;
    private int uploadFailCount;
    private int uploadTotalNum;
    
    private int mPublishType;
    private int mTopicId;
    private int mDynamicId;
    private int mParentReviewId;
    private String mContent;
    private int mTargetMemberId;
    private String mTargetMemberName;
    private int mReviewFloor;
    private Review mTargetReview;
	/**
	 * Media entries sent with the request, one per photo position. It is synchronized because pool
	 * threads add to it in the comment flow and upload callbacks write to it by index.
	 */
	private List<AddDynamicMediaEntity> mMediaList = Collections.synchronizedList(new ArrayList<AddDynamicMediaEntity>());

	/**
	 * Decoded bitmaps keyed by photo index, written from pool threads and read by FaceCropper in
	 * joinData; unselected photos have no entry.
	 */
	private Map<Integer, Bitmap> mBitmapMap = Collections.synchronizedMap(new HashMap<Integer,Bitmap>());
	
	/**
	 * Progress share of each upload, keyed by its UUID upload key; uploadData2 sums all values so
	 * several parallel uploads give one combined figure.
	 */
	private Map<String,Integer> picUploadProMap = new HashMap<String,Integer>();
	private List<PublishPhotoItem> mSendPhotoList = new ArrayList<PublishPhotoItem>();
	private List<String> mVoteList = new ArrayList<String>();
	
	/**
	 * volatile because the Retrofit callback writes it while the upload methods poll it from the
	 * handler thread; secretKeyFailed ends that wait when the fetch failed.
	 */
	private volatile String secretKey;
	private volatile boolean secretKeyFailed;
	private FaceCropper mFaceCropper;

	/**
	 * Progress scale out of mProgressBarMax = 500. mProgressZip and mProgressFace each take 100
	 * and are posted as fixed steps before uploads, which share the remaining 300. pro holds the
	 * last value computed and is reused in the final status item.
	 */
	private int pro = 0;
	private int mProgressBarMax = 500;
	private int mProgressZip=100;
	private int mProgressFace=100;
	
	/**
	 * Compared against mPublishType from EXTRA_PUBLISH_TYPE; these are separate from the
	 * PROCESS_TYPE_ constants, which track the action.
	 */
	private static final int PUBLISH_TYPE_GEN = 1;
	private static final int PUBLISH_TYPE_COMMENT = 2;
	private static final int PUBLISH_TYPE_VOTE = 3;
	
	/**
	 * Runs on the HandlerThread created in onCreate, so the compression, latch waits and token
	 * polling below block that thread and not the main thread. Intents are handled one after
	 * another.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// An intent arriving mid-publish is dropped, not queued; the caller learns of it only
			// through the toast and the string event.
			if(mCurRequestType != PROCESS_TYPE_IDLE){
				ToastUtil.show(PublishService.this, R.string.publish_is_sending);
				EventBus.getDefault().post("publish_is_sending");
				return;
			}
			
			Intent intent = (Intent) msg.obj;
			if(intent != null){
				// Clears counters and collections left from the previous publish before the new
				// intent's extras are read.
				resetData();
				
				String action = intent.getAction();
				if(action.equals(ACTION_ADD_DYNAMIC)){
					mPublishType = intent.getIntExtra(EXTRA_PUBLISH_TYPE, 0);
					mTopicId = intent.getIntExtra(EXTRA_TOPIC_ID, 0);
					mContent = intent.getStringExtra(EXTRA_CONTENT);
					
					mCurRequestType = PROCESS_TYPE_ADD_DYNAMIC;
					
					prepareAddDynamicMedia();
				} else if(action.equals(ACTION_ADD_COMMENT)){
					mContent = intent.getStringExtra(EXTRA_CONTENT);
					mDynamicId = intent.getIntExtra(EXTRA_DYNAMIC_ID, 0);
					mParentReviewId = intent.getIntExtra(EXTRA_PARENT_REVIEW_ID, 0);
					mTargetMemberId = intent.getIntExtra(EXTRA_TARGET_MEMBER_ID, 0);
					mReviewFloor = intent.getIntExtra(EXTRA_REVIEW_FLOOR, 0);
					mTargetMemberName = intent.getStringExtra(EXTRA_TARGET_MEMBER_NAME);
					
					mCurRequestType = PROCESS_TYPE_ADD_COMMENT;
					
					prepareAddCommentMedia();
				} else if(action.equals(ACTION_ADD_VOTE)){
					mContent = intent.getStringExtra(EXTRA_CONTENT);
					mVoteList = intent.getStringArrayListExtra(EXTRA_VOTE_LIST);
					mTopicId = intent.getIntExtra(EXTRA_TOPIC_ID, 0);
					
					mCurRequestType = PROCESS_TYPE_ADD_VOTE;
					
					prepareAddVoteMedia();
				} 
				
				// Arms a 25 * 60 * 1000 = 1,500,000 ms timeout, only when an action was
				// recognized; stopService removes it when the publish ends first.
				if(mCurRequestType != PROCESS_TYPE_IDLE){
					handler.postDelayed(publishFail, 25 * 60 * 1000L);
				}
			}
		}
	}
	
	@Override
	public void onCreate() {
		// Background-priority thread whose looper serves ServiceHandler until onDestroy quits it.
		HandlerThread thread = new HandlerThread("PublishService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		
		// The upload token is fetched once per service creation. Uploads wait until it arrives;
		// after a failed fetch they go without it, and fail as any refused upload does.
		getQiNiuSecretKey();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is skipped. Returning START_REDELIVER_INTENT asks the system, if the
		// process is killed, to restart the service and deliver the intent again.
		if(intent != null){
			Message msg = mServiceHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = intent;
			mServiceHandler.sendMessage(msg);
		}
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the HandlerThread; messages still queued are not handled.
		mServiceLooper.quit();
		super.onDestroy();
	}

	/**
	 * Requests the upload token. The Object response is read as the Gson map it arrives as, and
	 * its "secretKey" value is stored. A failed call sets secretKeyFailed, which releases the
	 * upload wait loops with a null token.
	 */
	private void getQiNiuSecretKey(){
		RetrofitFactory.getService(this).getQiNiuSecretKey(new retrofit.Callback<Object>(){

			@Override
			public void success(Object object, Response response) {
				@SuppressWarnings("unchecked")
				LinkedTreeMap<String,String> map = (LinkedTreeMap<String, String>) object;
				secretKey = map.get("secretKey");
			}

			@Override
			public void failure(RetrofitError error) {
				secretKeyFailed = true;
			}
			
		});
	}
	
	/**
	 * Runs joinData on the AsyncTask's worker thread, then hands each upload back to the service
	 * handler thread, so the token wait and UploadManager calls happen there.
	 */
	private class GetFaceDataTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Face cropping runs only for these types; for others no entries are added to
			// mMediaList here.
			if(mPublishType == PUBLISH_TYPE_GEN 
					|| mPublishType == PUBLISH_TYPE_VOTE
					|| mCurRequestType == PROCESS_TYPE_ADD_VOTE){
				joinData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Every photo gets a fresh UUID key and a zero progress entry before its upload is
			// queued, so the summed progress counts all photos from the start.
			for (int i = 0; i < mSendPhotoList.size(); i++) {
				final String uploadKey = UUID.randomUUID().toString();
				final PublishPhotoItem photoItem = mSendPhotoList.get(i);
				final int index = i;
				picUploadProMap.put(uploadKey, 0);
				mServiceHandler.post(new Runnable() {
					@Override
					public void run() {
						uploadData2(new File(photoItem.getSendPath()), uploadKey,index);
					}
				});
			}
		}
	}
	
	/**
	 * Copies Bimp.selectedPhotoList and, for each photo with isSelected, reuses its send path or
	 * makes one with Bimp, then decodes it into mBitmapMap for face cropping. With more than one
	 * photo and a type other than PUBLISH_TYPE_COMMENT this runs on a pool with one thread per
	 * photo, and the handler thread waits on a latch until each photo has counted down.
	 * GetFaceDataTask then crops and uploads; with no photos the request goes out at once.
	 */
	private void prepareAddDynamicMedia(){
		mFaceCropper = new FaceCropper(0.1f);
		mFaceCropper.setFaceMinSize(0);
		mFaceCropper.setDebug(true);
		
		// Work on copies of the selected photos
		if(!Bimp.selectedPhotoList.isEmpty()){
			for (PublishPhotoItem item : Bimp.selectedPhotoList) {
				mSendPhotoList.add(item.getClone());
			}
		}
		
		if(!mSendPhotoList.isEmpty()){
			// The total counts every copied photo, selected or not, and uploadData2 compares
			// finished uploads against it.
			uploadTotalNum = mSendPhotoList.size();
			// The PUBLISH_TYPE_COMMENT type skips the progress steps and face cropping; its photos
			// are uploaded from their image paths with uploadData inside the loops below.
			if (mPublishType != PUBLISH_TYPE_COMMENT) {
				EventBus.getDefault().post(new PublishStatusItem(1,mProgressZip));
			}
			
			if (mPublishType != PUBLISH_TYPE_COMMENT && mSendPhotoList.size() > 1) {
		        ExecutorService exec = Executors.newFixedThreadPool(mSendPhotoList.size());  
		        // The latch count equals the photo count, so unselected photos must count down
		        // too, as the else branch does, or the await below would not return.
		        final CountDownLatch latch = new CountDownLatch(mSendPhotoList.size());
				for (int i = 0; i < mSendPhotoList.size(); i++) {
					final int index = i;
					final PublishPhotoItem item = mSendPhotoList.get(i);
					if (mPublishType == PUBLISH_TYPE_COMMENT ) {
						String uploadKey = UUID.randomUUID().toString();
						uploadData(new File(item.getImagePath()), uploadKey,i);
					} else {
						if(item.isSelected){
							Runnable runnable = new Runnable() {  
		                        public void run() {  
		                        	/**
		            				 * Get the original compression path
		            				 */
		            				String sendPath;
		            				// A send path already set on the photo is reused; otherwise
		            				// items whose getImgType() is 4 go through
		            				// getimageWithoutCompress and all others through getimage.
		            				if(!StringUtils.isEmpty(item.getSendPath())) {
		            					sendPath = item.getSendPath();
		            				} else {
		            					if(item.getImgType() == 4){
											sendPath = Bimp.getimageWithoutCompress(item.getImagePath());
										} else {
											sendPath = Bimp.getimage(item.getImagePath());
										}
		            				}
		            				
		            				L.i("setSendPath", "-----------" + sendPath);
		            				
		            				// Written back into the shared list at this photo's index;
		            				// GetFaceDataTask later reads it as the upload file.
		            				mSendPhotoList.get(index).setSendPath(sendPath);
		            				
		            				/**
		            				 * Turn into Bitmap
		            				 */
		            				Bitmap tempBitmap = BitmapFactory.decodeFile(sendPath);
		            				
		            				// Stored under the photo's own index, so joinData's crop
		            				// results line up with mSendPhotoList positions.
		            				mBitmapMap.put(index, tempBitmap);
		            				latch.countDown();
		                        }  
		                    }; 
		                    
		                    exec.execute(runnable);  
						} else {
							latch.countDown();
						}
					}
				}
				try {
					// Blocks the handler thread until every photo is processed; an interrupt only
					// prints the trace and goes on with whatever finished.
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
		        // 关闭线程池  
		        exec.shutdown();  
			} else {
				// With a single photo, or for the comment type, the same per-photo steps run
				// inline on the handler thread.
				for (int i = 0; i < mSendPhotoList.size(); i++) {
					final PublishPhotoItem item = mSendPhotoList.get(i);
					if (mPublishType == PUBLISH_TYPE_COMMENT) {
						String uploadKey = UUID.randomUUID().toString();
						uploadData(new File(item.getImagePath()), uploadKey,i);
					} else {
						if(item.isSelected){
							/**
		    				 * Get the original compression path
		    				 */
		    				String sendPath;
		    				if(!StringUtils.isEmpty(item.getSendPath())) {
		    					sendPath = item.getSendPath();
		    				} else {
		    					if(item.getImgType() == 4){
									sendPath = Bimp.getimageWithoutCompress(item.getImagePath());
								} else {
									sendPath = Bimp.getimage(item.getImagePath());
								}
		    				}
		    				L.i("setSendPath", "-----------" + sendPath);
		    				mSendPhotoList.get(i).setSendPath(sendPath);
		    				
		    				/**
		    				 * Turn into Bitmap
		    				 */
		    				Bitmap tempBitmap = BitmapFactory.decodeFile(sendPath);
		    				mBitmapMap.put(i, tempBitmap);	
						}
					}
				}
			}
			
			if (mPublishType != PUBLISH_TYPE_COMMENT) {
				// Posts 100 + 100 = 200 as progress before cropping starts.
				EventBus.getDefault().post(new PublishStatusItem(1,mProgressZip+mProgressFace));
				new GetFaceDataTask().execute();
			}
		}else{
			postRequest();
		}
	}
	
	/**
	 * Comment flow: like the dynamic flow but without bitmaps or face cropping. Each selected
	 * photo gets an empty placeholder in mMediaList, to be filled by index when its upload
	 * succeeds. Uploads start right here on the handler thread once the pool or inline loop has
	 * finished.
	 */
	private void prepareAddCommentMedia(){
		// Work on copies of the selected photos
		if(!Bimp.selectedPhotoList.isEmpty()){
			for (PublishPhotoItem item : Bimp.selectedPhotoList) {
				mSendPhotoList.add(item.getClone());
			}
		}
		
		if(!mSendPhotoList.isEmpty()){
			EventBus.getDefault().post(new PublishStatusItem(1,mProgressZip+mProgressFace));
			
			uploadTotalNum = mSendPhotoList.size();
			if(uploadTotalNum > 1){
		        // One pool thread per photo; here every task counts down, selected or not.
		        ExecutorService exec = Executors.newFixedThreadPool(uploadTotalNum);  
		        final CountDownLatch latch = new CountDownLatch(uploadTotalNum);
				for (int i = 0; i < mSendPhotoList.size(); i++) {
					final int index = i;
					final PublishPhotoItem item = mSendPhotoList.get(i);
					Runnable runnable = new Runnable() {  
                        public void run() {  
                        	if(item.isSelected){
                        		// All placeholders are empty, so the order in which pool threads
                        		// add them does not matter, only their count.
                        		AddDynamicMediaEntity mediaItem = new AddDynamicMediaEntity();
    	        				mMediaList.add(mediaItem);
    	        				
    	        				/**
    	        				 * Get the original compression path
    	        				 */
    	        				String sendPath;
    	        				if(!StringUtils.isEmpty(item.getSendPath())) {
    	        					sendPath = item.getSendPath();
    	        				} else {
    	        					if(item.getImgType() == 4){
    									sendPath = Bimp.getimageWithoutCompress(item.getImagePath());
    								} else {
    									sendPath = Bimp.getimage(item.getImagePath());
    								}
    	        				}
    	        				
    	        				L.i("setSendPath", "-----------" + sendPath);
    	        				
    	        				mSendPhotoList.get(index).setSendPath(sendPath);
                        	}
                        	latch.countDown();
                        }  
                    }; 
                    
                    exec.execute(runnable);  
				}
				try {
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
		        // 关闭线程池  
		        exec.shutdown();  
			} else {
				for (int i = 0; i < mSendPhotoList.size(); i++) {
					final PublishPhotoItem item = mSendPhotoList.get(i);
					if(item.isSelected){
						 /**
	    				 * Get the original compression path
	    				 */
	    				String sendPath;
	    				if(!StringUtils.isEmpty(item.getSendPath())) {
	    					sendPath = item.getSendPath();
	    				} else {
	    					if(item.getImgType() == 4){
								sendPath = Bimp.getimageWithoutCompress(item.getImagePath());
							} else {
								sendPath = Bimp.getimage(item.getImagePath());
							}		    					
	    				}
	    				L.i("setSendPath", "-----------" + sendPath);
	    				mSendPhotoList.get(i).setSendPath(sendPath);
	    				
	    				AddDynamicMediaEntity mediaItem = new AddDynamicMediaEntity();
	    				mMediaList.add(mediaItem);
					}
				}
			}
			
			// Uploads every photo in mSendPhotoList with a UUID key and a zero progress entry;
			// uploadData2 polls for the token before each put.
			for (int i = 0; i < mSendPhotoList.size(); i++) {
				String uploadKey = UUID.randomUUID().toString();
				PublishPhotoItem photoItem = mSendPhotoList.get(i);
				picUploadProMap.put(uploadKey, 0);
				uploadData2(new File(photoItem.getSendPath()), uploadKey,i);
			}
		}else{
			postRequest();
		}
	}
	
	/**
	 * Vote flow: the same copy, send-path and bitmap steps as the dynamic flow, using the pool
	 * whenever there is more than one photo, followed by GetFaceDataTask. With no photos the vote
	 * request is sent directly.
	 */
	private void prepareAddVoteMedia(){
		mFaceCropper = new FaceCropper(0.1f);
		mFaceCropper.setFaceMinSize(0);
		mFaceCropper.setDebug(true);
		
		// Work on copies of the selected photos
		if(!Bimp.selectedPhotoList.isEmpty()){
			for (PublishPhotoItem item : Bimp.selectedPhotoList) {
				mSendPhotoList.add(item.getClone());
			}
		}
		
		if(!mSendPhotoList.isEmpty()){
			uploadTotalNum = mSendPhotoList.size();
			EventBus.getDefault().post(new PublishStatusItem(1,mProgressZip));
			
			if(mSendPhotoList.size() > 1){
		        ExecutorService exec = Executors.newFixedThreadPool(mSendPhotoList.size());  
		        final CountDownLatch latch = new CountDownLatch(mSendPhotoList.size());
				for (int i = 0; i < mSendPhotoList.size(); i++) {
					final int index = i;
					final PublishPhotoItem item = mSendPhotoList.get(i);
					if(item.isSelected){
						Runnable runnable = new Runnable() {  
	                        public void run() {  
	                        	/**
	            				 * Get the original compression path
	            				 */
	            				String sendPath;
	            				if(!StringUtils.isEmpty(item.getSendPath())) {
	            					sendPath = item.getSendPath();
	            				} else {
	            					if(item.getImgType() == 4){
										sendPath = Bimp.getimageWithoutCompress(item.getImagePath());
									} else {
										sendPath = Bimp.getimage(item.getImagePath());
									}
	            				}
	            				
	            				L.i("setSendPath", "-----------" + sendPath);
	            				
	            				mSendPhotoList.get(index).setSendPath(sendPath);
	            				
	            				/**
	            				 * Turn into Bitmap
	            				 */
	            				Bitmap tempBitmap = BitmapFactory.decodeFile(sendPath);
	            				mBitmapMap.put(index, tempBitmap);
	            				
	            				latch.countDown();
	                        }  
	                    }; 
	                    
	                    exec.execute(runnable);
					} else {
						latch.countDown();
					}
				}
				try {
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
		        // 关闭线程池  
		        exec.shutdown();  
			} else {
				for (int i = 0; i < mSendPhotoList.size(); i++) {
					final PublishPhotoItem item = mSendPhotoList.get(i);
					if(item.isSelected){
						/**
	    				 * Get the original compression path
	    				 */
	    				String sendPath;
	    				if(!StringUtils.isEmpty(item.getSendPath())) {
	    					sendPath = item.getSendPath();
	    				} else {
	    					if(item.getImgType() == 4){
								sendPath = Bimp.getimageWithoutCompress(item.getImagePath());
							} else {
								sendPath = Bimp.getimage(item.getImagePath());
							}	 
	    				}
	    				L.i("setSendPath", "-----------" + sendPath);
	    				mSendPhotoList.get(i).setSendPath(sendPath);
	    				
	    				/**
	    				 * Turn into Bitmap
	    				 */
	    				Bitmap tempBitmap = BitmapFactory.decodeFile(sendPath);	
	    				mBitmapMap.put(i, tempBitmap);
					}
				}
			}
			
			EventBus.getDefault().post(new PublishStatusItem(1,mProgressZip+mProgressFace));
			new GetFaceDataTask().execute();
		}else{
			postRequest();
		}
	}
	
	/**
	 * Asks FaceCropper for crop results keyed by bitmap index and adds one AddDynamicMediaEntity
	 * per result, for keys 0 up to the result count, so entry i pairs with photo i. A missing
	 * result for a key leaves that entry without crop data. Each result supplies crop width and
	 * height, the bitmap size and the start point.
	 */
	private void joinData(){
		try {
			/**
			 * Get head recognition position of each picture
			 */
			Map<Integer, FaceCropper.CropResult> mCropResult = mFaceCropper.getCroppedImage(mBitmapMap);
			if(mCropResult != null && mCropResult.size() > 0){
				for (int i = 0; i < mCropResult.size(); i++) {
					FaceCropper.CropResult mCrop = mCropResult.get(i);
					AddDynamicMediaEntity mediaEntity = new AddDynamicMediaEntity();
					if(mCrop != null){
						mediaEntity.setCropHeight( mCrop.getHeight());
						mediaEntity.setCropWidth(mCrop.getWidth());
						Bitmap mBitmap = mCrop.getBitmap();
						if(mBitmap != null){
							mediaEntity.setHeight(mBitmap.getHeight());
							mediaEntity.setWidth(mBitmap.getWidth());
						}
						Point mPoint = mCrop.getInit();
						if(mPoint != null){
							mediaEntity.setStartX(mPoint.x);
							mediaEntity.setStartY(mPoint.y);
						}
					}
					
					mMediaList.add(mediaEntity);
				}
			}
			
		} catch (Exception e) {
			// Any exception, or running out of memory while cropping, fills the remaining entries
			// without crop data so every photo keeps its place.
			L.e("" + e.getStackTrace());
			// Padding keeps mMediaList.size() above every photo index, which addMediaList requires
			// before it stores an upload's URL.
			while(mMediaList.size() < mSendPhotoList.size()){
				mMediaList.add(new AddDynamicMediaEntity());
			}
		} catch (OutOfMemoryError e) {
			L.e("" + e.getStackTrace());
			while(mMediaList.size() < mSendPhotoList.size()){
				mMediaList.add(new AddDynamicMediaEntity());
			}
		}
	}
	
	/**
	 * Upload used by the dynamic flow when mPublishType is PUBLISH_TYPE_COMMENT. It spins until
	 * the token arrives or its fetch fails, then puts the file. Each success appends an entry via
	 * addMediaList, and the request is sent once mMediaList holds uploadTotalNum entries.
	 */
	private void uploadData(final File mFile, final String strKey,final int index){
		// Wait until the upload token is available
		while(StringUtils.isEmpty(secretKey) && !secretKeyFailed) {
			
		}
				
		String key = strKey;
        String token = secretKey;
        // A new UploadManager is made for every call, retries included, each with a 20-second
        // response timeout.
        UploadManager uploadManager = new UploadManager(new Configuration.Builder().responseTimeout(20).build());
        uploadManager.put(mFile, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A null ResponseInfo returns without counting a success or a failure.
                if (info == null || "".equals(info)) {
                    return ;
                }
                if (info.statusCode == 200) {
                    addMediaList(key,index);
                    // In this path addMediaList appends one entry per success, so the list size
                    // counts finished uploads; with 2 photos the request goes out on the second
                    // success.
                    if(mMediaList.size() == uploadTotalNum) {
                    	postRequest();
                    }
                } else {
                    // Trace of the shared budget: failures 1 and 2 retry and raise the count to 1
                    // and 2; failure 3 starts one more retry, raises it to 3 and then ends the
                    // publish. These failures can come from any photos.
                    if(uploadFailCount < 3){
                        uploadData(mFile, strKey,index);
                        uploadFailCount++;
                    }
                    if(uploadFailCount == 3) {
                    	// Resets the guard and posts the same (3, 0) status the request failure
                    	// callbacks post, then stops the service.
                    	mCurRequestType = PROCESS_TYPE_IDLE;
                    	EventBus.getDefault().post(new PublishStatusItem(3,0));
                    	stopService();
                    }
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler(){
            @Override
            public void progress(String key, double percent){
            	
                // Maps the fraction 0..1 onto 0..500; for example 0.4 gives 200.
                pro = (int) (mProgressBarMax * percent);
            
                EventBus.getDefault().post(new PublishStatusItem(1,pro));
            }
        }, new UpCancellationSignal(){
			@Override
			public boolean isCancelled() {
				// Set by the publishFail timeout, this makes UploadManager cancel the running
				// upload.
				return mUploadCanceled;
			}
        }));
    }
	
	/**
	 * Main upload path for every flow. It waits for the token like uploadData, then puts the file.
	 * Each success fills the entry at index through addMediaList, counts toward uploadFinishNum
	 * and deletes the uploaded file, and the success that brings uploadFinishNum to uploadTotalNum
	 * sends the request. Progress is kept per key and summed.
	 */
	private void uploadData2(final File mFile, final String strKey,final int index){
		//token获取
		while(StringUtils.isEmpty(secretKey) && !secretKeyFailed) {
			
		}
				
		String key = strKey;
        String token = secretKey;
        UploadManager uploadManager = new UploadManager(new Configuration.Builder().responseTimeout(20).build());
        uploadManager.put(mFile, key, token, new UpCompletionHandler() {
            @SuppressWarnings("deprecation")
			@Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info == null || "".equals(info)) {
                    return ;
                }
                if (info.statusCode == 200) {
                    addMediaList(key,index);
                    uploadFinishNum++;
                    //Delete Crop temporary cache path
            		try {
            			// Deletes the uploaded send-path file once it is stored; any exception
            			// from delete is ignored.
            			mFile.delete();
    				} catch (Exception e) {
    				}
                } else {
                    if(uploadFailCount < 3){
                        uploadData2(mFile, strKey,index);
                        uploadFailCount++;
                    }
                    if(uploadFailCount == 3) {
                    	mCurRequestType = PROCESS_TYPE_IDLE;
                    	EventBus.getDefault().post(new PublishStatusItem(3,0));
                    	stopService();
                    }
                }
                // Only the success whose count reaches the total sends the request; with 3 photos
                // the third success calls postRequest, and a failure response never does.
                if(uploadFinishNum == uploadTotalNum && info.statusCode == 200) {
                    postRequest();
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler(){
            @Override
            public void progress(String key, double percent){
            	if(uploadTotalNum > 0) {
	            	// Integer division happens before the double multiply. With 3 uploads, 300 / 3
	            	// = 100, so 60% gives 60; with 7 uploads, 300 / 7 = 42, and the shares top out
	            	// at 294.
	            	pro = (int)((mProgressBarMax - mProgressZip - mProgressFace) / uploadTotalNum * percent);
	            	
	            	// Replacing this key's value and summing all keys gives the combined share;
	            	// three uploads at 60, 100 and 0 post 160 + 200 = 360.
	            	picUploadProMap.put(key, pro);
	            	pro = 0;
	            	for (Integer proTemp : picUploadProMap.values()) {
						pro += proTemp;
					}
	            	
	                EventBus.getDefault().post(new PublishStatusItem(1,pro+mProgressFace+mProgressZip));
            	}
            }
        }, new UpCancellationSignal(){
			@Override
			public boolean isCancelled() {
				return mUploadCanceled;
			}
        }));
    }
	
	/**
	 * Records a finished upload's key as the media URL. When mPublishType is PUBLISH_TYPE_COMMENT
	 * it builds and appends a new entry, reading size and rotation from the file's video metadata.
	 * Otherwise it updates the existing entry at index, which must already exist from joinData or
	 * the comment placeholders.
	 */
	private void addMediaList(String key,int index){
		if(mPublishType == PUBLISH_TYPE_COMMENT){
			AddDynamicMediaEntity mediaEntity = new AddDynamicMediaEntity();
			if(mSendPhotoList.size() > index){
				PublishPhotoItem item = mSendPhotoList.get(index);
				// A duration of 0 is replaced by the photo index, so the third photo gets 2.
				if(item.getDuration() == 0){
					mediaEntity.setDuration(index);
				} else {
					mediaEntity.setDuration(item.getDuration());
				}
				mediaEntity.setUrl(key);
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(item.getImagePath());// videoPath 本地视频的路径
				final int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				final int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				final int rotationDegrees = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
				// At 90 and 270 degrees width and height are swapped; a 1920x1080 video at 90
				// degrees is stored as width 1080 and height 1920. Any other rotation value leaves
				// both unset.
				switch (rotationDegrees) {
				case 0:
					mediaEntity.setHeight(height);
					mediaEntity.setWidth(width);
					break;
				case 90:
					mediaEntity.setHeight(width);
					mediaEntity.setWidth(height);
					break;
				case 180:
					mediaEntity.setHeight(height);
					mediaEntity.setWidth(width);
					break;
				case 270:
					mediaEntity.setHeight(width);
					mediaEntity.setWidth(height);
					break;
				default:
					break;
				}
				try {
					retriever.release();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
				L.i("addMediaList", "Height---" + item.getHeight());
				L.i("addMediaList", "Width---" + item.getWidth());
				
				mediaEntity.setType(item.getImgType());
			}
			
			mMediaList.add(mediaEntity);
		} else {
			if(mSendPhotoList.size() > index && mMediaList.size() > index){
				PublishPhotoItem item = mSendPhotoList.get(index);
				if(item.getDuration() == 0){
					mMediaList.get(index).setDuration(index);
				} else {
					mMediaList.get(index).setDuration(item.getDuration());
				}
				mMediaList.get(index).setUrl(key);
				
				// Crop data from joinData may already have set the size; only a zero width or
				// height is taken from the photo item.
				if(mMediaList.get(index).getWidth() == 0){
					mMediaList.get(index).setWidth(item.getWidth());
				}
				
				if(mMediaList.get(index).getHeight() == 0){
					mMediaList.get(index).setHeight(item.getHeight());
				}
				
				// An image type of 0 is sent as 1; other types pass through unchanged.
				if(item.getImgType() == 0){
					mMediaList.get(index).setType(1);
				} else {
					mMediaList.get(index).setType(item.getImgType());
				}
			}
		}
	}
	
	/**
	 * Dispatches on the action type, not on mPublishType; with PROCESS_TYPE_IDLE nothing is sent.
	 */
	private void postRequest(){
		switch (mCurRequestType) {
		case PROCESS_TYPE_ADD_DYNAMIC:
			postAddDynamicRequest();
			break;
		case PROCESS_TYPE_ADD_COMMENT:
			postAddCommentRequest();
			break;
		case PROCESS_TYPE_ADD_VOTE:
			postAddVoteRequest();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Read by the UpCancellationSignal of each upload; only publishFail sets it.
	 */
	private boolean mUploadCanceled = false;
	/**
	 * Sends the dynamic. It keeps only media with a URL, sorts them by their compareTo, picks the
	 * dynamic type from them and adds topic and member IDs. On every outcome the callback posts a
	 * status item, resets the guard and stops the service.
	 */
	private void postAddDynamicRequest() {
		// 判断网络
		if (!DeviceUtils.CheckNetwork(PublishService.this)) {
			ToastUtil.show(PublishService.this, R.string.publish_network_error);
		}
		final AddDynamicRequest addDynamicRequest = new AddDynamicRequest();
		addDynamicRequest.setCaption(mContent);

		if (mMediaList == null) {
			mMediaList = new ArrayList<AddDynamicMediaEntity>();
		} else {
			// Entries without a URL belong to photos whose upload did not succeed or that were not
			// selected; dropping them keeps empty entries out of the request.
			for(Iterator<AddDynamicMediaEntity> it = mMediaList.iterator(); it.hasNext();){
				AddDynamicMediaEntity item = it.next();
				if(StringUtils.isEmpty(item.getUrl())){
					it.remove();
				}
			}
			Collections.sort(mMediaList);
		}
		if (!mMediaList.isEmpty()) {
			// The first media of type 2 or 4 decides the dynamic type, otherwise the last one does
			for (AddDynamicMediaEntity mediaEntity : mMediaList) {
				addDynamicRequest.setDynamicType(mediaEntity.getType());
				if (mediaEntity.getType() == 2
						|| mediaEntity.getType() == 4) {
					break;
				}
			}
		} else {
			// With no media the dynamic type is set to 3.
			addDynamicRequest.setDynamicType(3);
		}
		addDynamicRequest.setMediaList(mMediaList);
		addDynamicRequest.setTopicIds(mTopicId);
		addDynamicRequest.setMemberId(UserUtil.getUser().getMemberId());

		RetrofitFactory.getService(this).addDynamic(addDynamicRequest,
				new retrofit.Callback<AddDynamicResponse>() {

					@Override
					public void success(AddDynamicResponse dynamicResponse, Response response) {
						// 提交成功
						if (dynamicResponse.getRetCode().equals("100")) {
							AddDynamicResEntity mRes = dynamicResponse.getResult();
							mRes.setTopicId(mTopicId);
							Bimp.saveCaption = "";
							Bimp.clearSelectedPhotoList();
							ToastUtil.show(PublishService.this, dynamicResponse.getRetMessage());
							addDynamicInfo(mRes, addDynamicRequest);
							EventBus.getDefault().post(mRes);
							// pro here is the last progress value computed, posted along with
							// status 2.
							EventBus.getDefault().post(new PublishStatusItem(2,pro));
						} else {
							ToastUtil.show(PublishService.this, dynamicResponse.getRetMessage());
							EventBus.getDefault().post(new PublishStatusItem(3,0));
						}
						mCurRequestType = PROCESS_TYPE_IDLE;
						stopService();
					}

					@Override
					public void failure(RetrofitError error) {
						EventBus.getDefault().post(new PublishStatusItem(3,0));
						mCurRequestType = PROCESS_TYPE_IDLE;
						stopService();
					}
				});

	}
	
	/**
	 * Sends the comment with the same URL filter and sort. The outcome goes out as the Review
	 * object or the "publish_failed" string event, and YXQApplication's comment flag is cleared on
	 * every path.
	 */
	private void postAddCommentRequest() {
		// 判断网络
		if (!DeviceUtils.CheckNetwork(PublishService.this)) {
			ToastUtil.show(PublishService.this, R.string.publish_network_error);
		}

		final AddCommentRequest addCommentRequest = new AddCommentRequest();
		addCommentRequest.setContent(mContent);
		addCommentRequest.setDynamicId(mDynamicId);
		addCommentRequest.setParentReviewId(mParentReviewId);
		addCommentRequest.setTargetMemberid(mTargetMemberId);
		
		for(Iterator<AddDynamicMediaEntity> it = mMediaList.iterator(); it.hasNext();){
			AddDynamicMediaEntity item = it.next();
			if(StringUtils.isEmpty(item.getUrl())){
				it.remove();
			}
		}
		Collections.sort(mMediaList);
		addCommentRequest.setMediaList(mMediaList);

		// 获取当前令牌
		UserUtil.getToken();
		RetrofitFactory.getService(this).addComment(addCommentRequest, new retrofit.Callback<PostComment>() {

					@Override
					public void success(PostComment postComment, Response response) {
						if (postComment.getRetCode().equals("100")) {
							Review review = postComment.getResult();
							Bimp.saveCaption = "";
							Bimp.clearSelectedPhotoList();
							addCommentInfo(review, addCommentRequest);
							EventBus.getDefault().post(review);
							ToastUtil.show(PublishService.this, R.string.dynamic_addreview_success);
							YXQApplication.getInstance().setIsPublishComment(false);
						} else {
							EventBus.getDefault().post("publish_failed");
							ToastUtil.show(PublishService.this, postComment.getRetMessage());
							YXQApplication.getInstance().setIsPublishComment(false);
						}
						mCurRequestType = PROCESS_TYPE_IDLE;
						stopService();
					}

					@Override
					public void failure(RetrofitError error) {
						EventBus.getDefault().post("publish_failed");
						ToastUtil.show(PublishService.this, R.string.dynamic_addreview_fail);
						YXQApplication.getInstance().setIsPublishComment(false);
						
						mCurRequestType = PROCESS_TYPE_IDLE;
						stopService();
					}

				});
	}
	
	/**
	 * Sends the vote. Each string in mVoteList becomes a VoteOption summary in order, media are
	 * filtered and sorted as in the other requests, and the request goes to postTheme.
	 */
	private void postAddVoteRequest() {
		if (!DeviceUtils.CheckNetwork(PublishService.this)) {
			ToastUtil.show(PublishService.this, R.string.publish_network_error);
		}
		final AddVoteRequest addVoteRequest = new AddVoteRequest();
		addVoteRequest.setContent(mContent);
		addVoteRequest.setTopicId(mTopicId);
		List<AddVoteRequest.VoteOption> optionList = new ArrayList<AddVoteRequest.VoteOption>();
		for (String vo : mVoteList) {
			AddVoteRequest.VoteOption mo = new AddVoteRequest.VoteOption();
			mo.setSummary(vo);
			optionList.add(mo);
		}
		addVoteRequest.setOption(optionList);
		
		for(Iterator<AddDynamicMediaEntity> it = mMediaList.iterator(); it.hasNext();){
			AddDynamicMediaEntity item = it.next();
			if(StringUtils.isEmpty(item.getUrl())){
				it.remove();
			}
		}
		Collections.sort(mMediaList);
		addVoteRequest.setMediaList(mMediaList);
		
		RetrofitFactory.getService(this).postTheme(addVoteRequest,
				new retrofit.Callback<AddVoteResponse>() {
					@Override
					public void success(AddVoteResponse voteResponse, Response response) {
						if (voteResponse.getRetCode().equals("100")) {
							AddThemeResEntity mRes = new AddThemeResEntity();
							mRes.setTopicId(mTopicId);
							Bimp.clearSelectedPhotoList();
							
							ToastUtil.show(PublishService.this, voteResponse.getRetMessage());
							
							// The theme entity is built and posted only when the response carries
							// options; the status item is posted either way.
							if (voteResponse.getResult().getOption() != null) {
								addVoteInfo(mRes, addVoteRequest, voteResponse);
								EventBus.getDefault().post(mRes);
							}
							EventBus.getDefault().post(new PublishStatusItem(2,pro));
						} else {
							ToastUtil.show(PublishService.this, voteResponse.getRetMessage());
							EventBus.getDefault().post(new PublishStatusItem(3,0));
						}
						mCurRequestType = PROCESS_TYPE_IDLE;
						stopService();
					}
					@Override
					public void failure(RetrofitError error) {
						EventBus.getDefault().post(new PublishStatusItem(3,0));
						mCurRequestType = PROCESS_TYPE_IDLE;
						stopService();
					}
				});
	}
	
	/**
	 * Clears the state a publish builds up. Intent fields such as mPublishType and mContent are
	 * left as they are and only replaced by the extras the next action reads.
	 */
	private void resetData(){
		uploadFinishNum = 0;
		uploadFailCount = 0;
		uploadTotalNum = 0;
		
		mTargetReview =null;		
		
		mMediaList.clear();
		picUploadProMap.clear();
		
		mBitmapMap.clear();
		mSendPhotoList.clear();
	}
	
	/**
	 * Builds the TopicDynamicEntity posted with the result from the request and the current user,
	 * with review and good counts at 0, both dates set to now and convert_time derived from the
	 * creation date. The media items copy every field of the sent entries plus the topic and
	 * dynamic IDs.
	 */
	private void addDynamicInfo(AddDynamicResEntity mRes, AddDynamicRequest addDynamicRequest){
		mRes.dynamicEntity = new TopicDynamicEntity();
		mRes.dynamicEntity.setID(mRes.getDynamicId());
		mRes.dynamicEntity.setTopicId(addDynamicRequest.getTopicIds());
		mRes.dynamicEntity.setEntityType(1);
		mRes.dynamicEntity.setType(addDynamicRequest.getDynamicType());
		mRes.dynamicEntity.setCaption(addDynamicRequest.getCaption());
		mRes.dynamicEntity.setReviewNum(0);
		mRes.dynamicEntity.setGoodNum(0);
		mRes.dynamicEntity.setCreateDate(System.currentTimeMillis());
		mRes.dynamicEntity.setUpdateDate(System.currentTimeMillis());
		mRes.dynamicEntity.setMemberId(UserUtil.getMemberId());
		mRes.dynamicEntity.setMemberName(UserUtil.getMemberName());
		mRes.dynamicEntity.setHeaderUrl(UserUtil.getHeaderUrl());
		mRes.dynamicEntity.setLaudStatus(0);
		mRes.dynamicEntity.setConvert_time(TimeUtils.convert_before2(mRes.dynamicEntity.getCreateDate()));
		List<MediaItem> mList = new ArrayList<MediaItem>();
		for (AddDynamicMediaEntity addDynamicMediaEntity : addDynamicRequest.getMediaList()) {
			MediaItem mtem = new MediaItem();
			mtem.setTopicId(addDynamicRequest.getTopicIds());
			mtem.setDynamicId(mRes.getDynamicId());
			mtem.setUrl(addDynamicMediaEntity.getUrl());
			mtem.setWidth(addDynamicMediaEntity.getWidth());
			mtem.setHeight(addDynamicMediaEntity.getHeight());
			mtem.setType(addDynamicMediaEntity.getType());
			mtem.setDuration(addDynamicMediaEntity.getDuration());
			mtem.setStartX(addDynamicMediaEntity.getStartX());
			mtem.setStartY(addDynamicMediaEntity.getStartY());
			mtem.setCropWidth(addDynamicMediaEntity.getCropWidth());
			mtem.setCropHeight(addDynamicMediaEntity.getCropHeight());
			mList.add(mtem);
		}
		mRes.dynamicEntity.setMediaList(mList);
	}
	
	/**
	 * Completes the server's Review with the request's content and IDs and the current user. The
	 * floor is one above the EXTRA_REVIEW_FLOOR value, so 4 gives 5, and the cluster is set to the
	 * review's own ID.
	 */
	private void addCommentInfo(Review review, AddCommentRequest addCommentRequest){
		review.setID(review.getReviewId());
		review.setDynamicId(addCommentRequest.getDynamicId());
		review.setContent(addCommentRequest.getContent());
		review.setParentReviewId(addCommentRequest.getParentReviewId());
		review.setMemberId(UserUtil.getMemberId());
		review.setMemberName(UserUtil.getMemberName());
		review.setHeaderUrl(UserUtil.getHeaderUrl());
		review.setReviewDate(System.currentTimeMillis());
		review.setAlikeNumber(0);
		review.setFloor(mReviewFloor + 1);
		review.setCluster(review.getID());
		// When no name was passed, whatever target name the Review already holds is kept.
		if (!StringUtils.isEmpty(mTargetMemberName)) {
			review.setTargetMemberName(mTargetMemberName);
		}
		List<MediaItem> mList = new ArrayList<MediaItem>();
		
		for (AddDynamicMediaEntity addDynamicMediaEntity : addCommentRequest.getMediaList()) {
			MediaItem mtem = new MediaItem();
			mtem.setDynamicId(addCommentRequest.getDynamicId());
			mtem.setUrl(addDynamicMediaEntity.getUrl());
			mtem.setWidth(addDynamicMediaEntity.getWidth());
			mtem.setHeight(addDynamicMediaEntity.getHeight());
			mtem.setType(addDynamicMediaEntity.getType());
			mtem.setDuration(addDynamicMediaEntity.getDuration());
			mtem.setStartX(addDynamicMediaEntity.getStartX());
			mtem.setStartY(addDynamicMediaEntity.getStartY());
			mtem.setCropWidth(addDynamicMediaEntity.getCropWidth());
			mtem.setCropHeight(addDynamicMediaEntity.getCropHeight());
			mList.add(mtem);
		}
		review.setMediaList(mList);
	}
	
	/**
	 * Builds the ThemeEntity from the response's ID and create time, the request content and the
	 * current user, and copies the media entries as for a dynamic.
	 */
	private void addVoteInfo(AddThemeResEntity addThemeResEntity, AddVoteRequest addVoteRequest,AddVoteResponse addVoteResponse){
		ThemeEntity mEntity = new ThemeEntity();
		addThemeResEntity.setThemeEntity(mEntity);
		addThemeResEntity.getThemeEntity().setID(addVoteResponse.getResult().getID());
		addThemeResEntity.getThemeEntity().setContent(addVoteRequest.getContent());
		addThemeResEntity.getThemeEntity().setCreateTime(
				addVoteResponse.getResult().getCreateTime());
		addThemeResEntity.getThemeEntity().setMemberId(UserUtil.getMemberId());
		addThemeResEntity.getThemeEntity().setMemberName(UserUtil.getMemberName());
		addThemeResEntity.getThemeEntity().setHeaderUrl(UserUtil.getHeaderUrl());
		addThemeResEntity.getThemeEntity().setConvert_time(TimeUtils.convert_before2(addThemeResEntity.getThemeEntity().getCreateTime()));
		
		List<MediaItem> mList = new ArrayList<MediaItem>();
		for (AddDynamicMediaEntity addDynamicMediaEntity : addVoteRequest.getMediaList()) {
			MediaItem mtem = new MediaItem();
			mtem.setTopicId(addVoteRequest.getTopicId());
			mtem.setDynamicId(addVoteResponse.getResult().getID());
			mtem.setUrl(addDynamicMediaEntity.getUrl());
			mtem.setWidth(addDynamicMediaEntity.getWidth());
			mtem.setHeight(addDynamicMediaEntity.getHeight());
			mtem.setType(addDynamicMediaEntity.getType());
			mtem.setDuration(addDynamicMediaEntity.getDuration());
			mtem.setStartX(addDynamicMediaEntity.getStartX());
			mtem.setStartY(addDynamicMediaEntity.getStartY());
			mtem.setCropWidth(addDynamicMediaEntity.getCropWidth());
			mtem.setCropHeight(addDynamicMediaEntity.getCropHeight());
			mList.add(mtem);
		}
		addThemeResEntity.getThemeEntity().setMediaList(mList);
		
		List<Option> oList = new ArrayList<Option>();
		if (addVoteResponse.getResult().getOption() != null) {
			// Returned option IDs are paired with local summaries by position; 3 returned options
			// and 2 local strings leave the third option with only its ID.
			for (int i = 0; i < addVoteResponse.getResult().getOption().size(); i++) {
				Option option = new Option();
				option.setID(addVoteResponse.getResult().getOption().get(i).getID());
				if (i < mVoteList.size())
					option.setSummary(mVoteList.get(i));
				oList.add(option);
			}
			addThemeResEntity.getThemeEntity().setOption(oList);
		}
	}
	
	/**
	 * Created during field initialization, which for a Service runs on the main thread, so the
	 * timeout is posted to the main looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Timeout for a publish that runs too long: it cancels uploads through mUploadCanceled, shows
	 * the failure toast, posts the (3, 0) status and stops the service.
	 */
	private Runnable publishFail = new Runnable() {
        @Override
        public void run() {
        	mUploadCanceled = true;
        	
			ToastUtil.show(PublishService.this, R.string.publish_send_fail);
			EventBus.getDefault().post(new PublishStatusItem(3,0));
			stopService();
        }
    };
	
	/**
	 * Every ending path calls this. Removing the timeout first keeps it from firing after the
	 * publish ended, and stopSelf() without a start ID stops the service regardless of how many
	 * intents started it.
	 */
	private void stopService(){
		handler.removeCallbacks(publishFail);
		stopSelf();
	}
}
