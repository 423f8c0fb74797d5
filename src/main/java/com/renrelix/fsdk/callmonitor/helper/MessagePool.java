/*
 * Delivers each posted object, wrapped in one Message, to a single Handler.Callback that runs on a
 * background thread started when the class loads. setCallback must come before any post, and a
 * later setCallback replaces the handler for all following posts.
 */
package com.renrelix.fsdk.callmonitor.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class MessagePool {
    private static MessagePool instance = new MessagePool();
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private MessagePool(){
        mHandlerThread = new HandlerThread("MessagePool");
        mHandlerThread.start();
    }

    public void
    setCallback(Handler.Callback callback) {
        mHandler = new Handler(mHandlerThread.getLooper(), callback);
    }

    /**
     * Throws RuntimeException while no callback is set. Messages reach the callback in the order
     * they were posted.
     */
    public synchronized void post(Object obj) {
        if (null == mHandler) {
            throw new RuntimeException(" setCallback !!!!!!!! ");
        }

        Message message = Message.obtain();
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    public static MessagePool getInstance() {
        return instance;
    }
}
