/*
 * Base class for the WebView bridge objects, holding the activity, the shared handler and the
 * InvokeJsMethod callback that lets a bridge run script in, close or leave the hosting page.
 */
package com.lordenix.android.hybrid;

import android.app.Activity;
import android.os.Handler;

public class JSInterface {

    protected Activity context;

    protected Handler myHandler;

    InvokeJsMethod invoker;

    /**
     * Implemented by the hosting view, such as HybridFragment.
     */
    public interface InvokeJsMethod {
        void callJs(String jscode);

        void disMissWindow();

        void jumptoLogin();

        void updateTitle(String title);
    }

    public JSInterface(Activity activity,InvokeJsMethod jsMethod,Handler handler){
        context = activity;
        myHandler = handler;
        invoker = jsMethod;
    }

    /**
     * Does nothing when no invoker was supplied.
     */
    protected void callJS(String jscode){
        if (invoker != null){
            invoker.callJs(jscode);
        }
    }
}
