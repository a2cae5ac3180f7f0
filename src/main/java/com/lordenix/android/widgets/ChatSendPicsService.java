/*
 * Pictures go through a fixed path: uploadData, then the upload token, then the upload, then the
 * chat request, then finish. Binder calls set the target and token before uploadData, because each
 * picture keeps the target it had when it was handed over. Without a token, uploads wait in a
 * queue while one fetch runs, and the fetch result releases or fails all of them. pending counts
 * pictures that are not yet finished, and after startFbService the service stops once that count
 * reaches zero. A failed upload drops the token, so the next picture fetches a fresh one.
 */
package com.lordenix.android.widgets;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.models.ChatSendPicSuccessModel;
import com.lordenix.android.models.request.ChatSendRequest;
import com.lordenix.android.models.response.SendMessageResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends chat pictures in the background, so a send goes on when its chat screen closes. Each
 * picture is uploaded under its key, then sent as a picture message (type 32) whose content is the
 * key. The result is posted as a ChatSendPicSuccessModel keyed by the local file path, which is
 * the content of the chat row showing the picture: sended 0 when it was sent, 2 when it failed.
 * MainActivity starts and binds the service; chat screens bind it to send.
 */
public class ChatSendPicsService extends Service {

    /**
     * The message type the chat request uses for a picture.
     */
    private static final int MESSAGE_TYPE_PICTURE = 32;
    /**
     * The sended values posted in the event: 0 means sent, 2 means failed.
     */
    private static final int SENDED_OK = 0;
    private static final int SENDED_FAILED = 2;

    private final NatureBinder binder = new NatureBinder();
    /**
     * Used only to show the failure toast. It is cleared on exit, so sends that finish later post
     * their event without a toast.
     */
    private Activity mainActivity;
    private int targetMemberId;
    private String targetHeadUrl;
    /**
     * The upload token given to UploadManager. When it is null or empty, the next uploadData
     * fetches a new one.
     */
    private String qiniuSecretKey;
    /**
     * Uploads waiting for the upload token.
     */
    private final List<PendingUpload> waitingForKey = new ArrayList<>();
    /**
     * Keeps a single token request running at a time. Pictures that arrive meanwhile only join
     * waitingForKey.
     */
    private boolean fetchingKey;
    /**
     * Goes up by one in uploadData and down by one in finish. Every path ends in exactly one
     * finish.
     */
    private int pending;
    /**
     * Once set, the service stops itself as soon as pending drops to zero.
     */
    private boolean exiting;

    public class NatureBinder extends Binder {

        public void setMainActivity(Activity activity) {
            mainActivity = activity;
        }

        /**
         * The app is exiting: the service finishes the sends under way, then stops.
         */
        public void startFbService() {
            exiting = true;
            mainActivity = null;
            // With nothing pending, the service stops at once.
            stopIfIdle();
        }

        public void setTargetMemberId(int memberId) {
            targetMemberId = memberId;
        }

        public void setTargetHeadUrl(String headUrl) {
            targetHeadUrl = headUrl;
        }

        public void setQiniuSecretKey(String secretKey) {
            qiniuSecretKey = secretKey;
        }

        /**
         * Uploads the picture under the key and sends it to the current target member.
         */
        public void uploadData(File file, String key, int width, int height) {
            // The count goes up before any work starts, so every later finish has a matching
            // increment.
            pending++;
            PendingUpload upload = new PendingUpload(file, key, width, height, targetMemberId);
            if (qiniuSecretKey == null || qiniuSecretKey.length() == 0) {
                waitingForKey.add(upload);
                // If a fetch is already running, this does nothing, and its result will release
                // this upload too.
                fetchSecretKey();
            } else {
                upload(upload);
            }
        }
    }

    /**
     * A picture to send, with the member it goes to when it was handed over.
     */
    private static class PendingUpload {
        final File file;
        final String key;
        final int width;
        final int height;
        /**
         * The member the picture goes to, taken when it was handed over. A later setTargetMemberId
         * does not redirect it.
         */
        final int target;

        PendingUpload(File file, String key, int width, int height, int target) {
            this.file = file;
            this.key = key;
            this.width = width;
            this.height = height;
            this.target = target;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated after the process is killed, so sends under way are lost
        // then.
        return START_NOT_STICKY;
    }

    private void fetchSecretKey() {
        if (fetchingKey) {
            return;
        }
        fetchingKey = true;
        RetrofitFactory.getService(this).getQiNiuSecretKey(new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                fetchingKey = false;
                @SuppressWarnings("unchecked")
                LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) o;
                qiniuSecretKey = map.get("secretKey");
                // The queue is copied and then cleared, so the loop runs over a fixed list. Once
                // the token is set, new pictures skip the queue.
                List<PendingUpload> uploads = new ArrayList<>(waitingForKey);
                waitingForKey.clear();
                for (PendingUpload upload : uploads) {
                    upload(upload);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                fetchingKey = false;
                L.e("ChatSendPicsService", "upload token failed: " + error.getMessage());
                List<PendingUpload> uploads = new ArrayList<>(waitingForKey);
                waitingForKey.clear();
                for (PendingUpload upload : uploads) {
                    // Every waiting picture fails. Its message id and time are both the current
                    // milliseconds.
                    finish(upload.file, System.currentTimeMillis(), System.currentTimeMillis(), SENDED_FAILED);
                }
            }
        });
    }

    private void upload(final PendingUpload upload) {
        new UploadManager().put(upload.file, upload.key, qiniuSecretKey, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Only status 200 counts as uploaded. A null info fails the picture.
                if (info != null && info.statusCode == 200) {
                    send(upload);
                } else {
                    L.e("ChatSendPicsService", "upload failed: " + info);
                    // The token is dropped so the next picture fetches a new one.
                    qiniuSecretKey = null;
                    finish(upload.file, System.currentTimeMillis(), System.currentTimeMillis(), SENDED_FAILED);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                L.i("ChatSendPicsService", key + ": " + percent);
            }
        }, null));
    }

    private void send(PendingUpload upload) {
        final File file = upload.file;
        ChatSendRequest request = new ChatSendRequest();
        request.setMessageType(MESSAGE_TYPE_PICTURE);
        // The message content is the upload key.
        request.setMessage(upload.key);
        request.setWidth(upload.width);
        request.setHeight(upload.height);
        // The sender is read at send time, and the target is the one kept with the picture.
        request.setMemberId(UserUtil.getMemberId());
        request.setTargetMemberId(upload.target);
        RetrofitFactory.getService(this).chat(request, new Callback<SendMessageResponse>() {
            @Override
            public void success(SendMessageResponse data, Response response) {
                // Success needs retCode "100" and a result. The server's ID and timestamp then
                // replace the local ones.
                if ("100".equals(data.getRetCode()) && data.getResult() != null) {
                    finish(file, data.getResult().getID(), data.getResult().getTimestamp(), SENDED_OK);
                } else {
                    finish(file, System.currentTimeMillis(), System.currentTimeMillis(), SENDED_FAILED);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                finish(file, System.currentTimeMillis(), System.currentTimeMillis(), SENDED_FAILED);
            }
        });
    }

    /**
     * Reports one send. A failed send keeps a local id and time, like a row not yet sent.
     */
    private void finish(File file, long messageId, long time, int sended) {
        // This runs once for each picture counted in uploadData.
        pending--;
        ChatSendPicSuccessModel model = new ChatSendPicSuccessModel();
        // The local path ties the event to the chat row whose content is that path.
        model.setKey(file.getPath());
        model.setMessageId(messageId);
        model.setLastTime(time);
        model.setSended(sended);
        EventBus.getDefault().post(model);
        if (sended == SENDED_FAILED && mainActivity != null) {
            ToastUtil.show(mainActivity, "图片发送失败");
        }
        stopIfIdle();
    }

    private void stopIfIdle() {
        // Without exiting, the service keeps running when idle, because MainActivity started it.
        if (exiting && pending <= 0) {
            stopSelf();
        }
    }
}
