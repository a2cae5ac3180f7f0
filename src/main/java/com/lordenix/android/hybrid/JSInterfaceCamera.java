/*
 * Lets page script start the system camera or image picker. Both calls post to the shared handler,
 * so the intents start on the handler's thread rather than the JavaScript bridge thread. Results
 * reach the activity's onActivityResult with TAKE_PHOTO or OPEN_ALBUM, and the host reads the
 * capture path back through getPhotoPath.
 */
package com.lordenix.android.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import java.io.File;

public class JSInterfaceCamera extends JSInterface {

    // 拍照请求码
    public static final int TAKE_PHOTO = 10003;

    // 打开相册请求码
    public static final int OPEN_ALBUM = 10004;

    /**
     * Set by takePhoto just before the camera starts and null until the first capture; a later
     * capture overwrites it.
     */
    public String fileFullName;

    public JSInterfaceCamera(Activity activity, InvokeJsMethod jsMethod, Handler handler) {
        super(activity, jsMethod, handler);
    }

    @JavascriptInterface
    public void capturePhoto(){
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Names the file after the current time in milliseconds, e.g. a clock reading of
                // 12345 gives 12345.jpg.
                String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                takePhoto(fileName);
            }
        });
    }

    @JavascriptInterface
    public void openAlbum(){
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                openDeviceAlbum();
            }
        });
    }

    private void openDeviceAlbum(){
        // 跳转到系统相册
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Started from the activity, so the result arrives in the activity's onActivityResult with
        // OPEN_ALBUM.
        context.startActivityForResult(intent, OPEN_ALBUM);
    }

    public void takePhoto(String filename) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extra.title", "TakePhoto");
        //判断sd卡是否存在
        boolean isSDcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String sdcardDir;
        // Falls back to the system root directory when external storage is not mounted.
        if (isSDcardExist) {
            sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sdcardDir = Environment.getRootDirectory().getAbsolutePath();
        }

        //在指定路径下创建文件夹
        String dirPath = sdcardDir + "/webview_camera";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Stored so the host can pass this exact path to the page once the camera returns.
        fileFullName = dirPath + "/" + filename;
        intent.putExtra("mime_type", "image/jpeg");
        // EXTRA_OUTPUT asks the camera app to write the full image to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileFullName)));
        context.startActivityForResult(intent, TAKE_PHOTO);
    }

    public String getPhotoPath(){
        return  fileFullName;
    }

}
