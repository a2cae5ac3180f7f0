/*
 * Gives page script simple storage: string pairs in shared preferences, files in the external
 * cache, and files in app-private storage. Every method posts its work to the shared handler and
 * returns nothing. Reads answer later by calling returnSharePref or returnReadFile in the page
 * with the value JSON-quoted. I/O errors are printed and otherwise ignored, so the page gets no
 * reply when a read fails.
 */
package com.lordenix.android.hybrid;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.lordenix.android.utils.SPUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class JSInterfaceFile extends JSInterface {

    public JSInterfaceFile(Activity activity, InvokeJsMethod jsMethod, Handler handler) {
        super(activity, jsMethod, handler);
    }

    // 使用简单键值对本地化
    @Deprecated
    @JavascriptInterface
    public void saveToSharePref(final String key, final String value){

        myHandler.post(new Runnable() {
            @Override
            public void run() {

                SPUtils.put(context, key, value);
            }
        });
    }

    @Deprecated
    @JavascriptInterface
    public void getValueFromSharePref(final String key){
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cast to String, with the empty string as the default for a missing key.
                String value = (String) SPUtils.get(context, key, "");
                // JSONObject.quote wraps the value in double quotes and escapes quotes and
                // backslashes, so a"b reaches the page as the literal "a\"b".
                callJS("javascript:returnSharePref("+JSONObject.quote(value)+")");
            }
        });
    }

    // 保存文件到sd卡
    @JavascriptInterface
    public void saveFileToSDCard(final String filename, final String content){
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Writes only when external storage is mounted and the external cache directory
                // exists.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        && context.getExternalCacheDir().exists()){
                    File file = new File(context.getExternalCacheDir(), new File(filename).getName());
                    try {
                        FileOutputStream outStream = new FileOutputStream(file);
                        // Uses the platform default charset; the stream replaces any existing file
                        // rather than appending.
                        outStream.write(content.getBytes());
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 本地保存文件
     * @param filename 需要保存的文件名
     * @param content 文件内容
     */
    @JavascriptInterface
    public void saveFile(final String filename, final String content){
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                FileOutputStream outStream;
                try {
                    // MODE_PRIVATE creates or overwrites the file in app-private storage.
                    outStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                    outStream.write(content.getBytes());
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 读取本地保存文件
     * @param filename 读取的文件文件名
     */
    @JavascriptInterface
    public void readFile(final String filename){
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                FileInputStream inStream;
                try {
                    inStream = context.openFileInput(filename);
                    // Reads the whole file into memory and returns it to the page as a quoted
                    // string decoded with the default charset.
                    final byte[] data = readData(inStream);

                    callJS("javascript:returnReadFile("+JSONObject.quote(new String(data))+")");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 读取inputStream内容
    private byte[] readData(FileInputStream inStream) throws Exception {
        // Copies in chunks of up to 1024 bytes until read returns -1, then closes both streams;
        // e.g. a 2500-byte file typically takes reads of 1024, 1024 and 452.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while((len = inStream.read(buffer)) != -1){
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
}
