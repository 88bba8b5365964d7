/*
 * Routes push messages to a callback registered for each package name. Messages whose package has
 * no callback are held in a list until that package fetches them. addPushMessage delivers a
 * message at once or queues it, and getPushMessageList takes the queued messages out. The callback
 * map and the list are each guarded by a lock on that object.
 */
package com.quadatec.launcher.sdk.push;

import android.text.TextUtils;

import com.quadatec.launcher.sdk.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushManager {

    private static final String TAG = "PushManager";
    public static final String MODEL = "update";

    private static PushManager sInstance;

    private HashMap<String, PushCallback> mCallbackMap = new HashMap<String, PushCallback>();

    private List<PushMessage> mPushMessageList = new ArrayList<PushMessage>();

    private PushManager(){

    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static PushManager getInstance(){

        if(null == sInstance){
            sInstance = new PushManager();
        }

        return sInstance;
    }


    public boolean registeredCallBack(String pkg, PushCallback callback){

        if(TextUtils.isEmpty(pkg)){
            Logger.getLogger(MODEL, TAG).i("package is empty");

            return false;
        }

        if(callback == null){
            Logger.getLogger(MODEL, TAG).i("push call back is null");

            return false;
        }

        synchronized (mCallbackMap){

            // A second registration for a package keeps the first callback and still returns true.
            // Only an empty package or a null callback returns false.
            if(mCallbackMap.containsKey(pkg)){

                Logger.getLogger(MODEL, TAG).i("push call back has registered");
            }else{
                mCallbackMap.put(pkg, callback);
            }
        }

        return true;
    }

    public void unregisteredCallBack(String pkg){

        if(TextUtils.isEmpty(pkg)){
            Logger.getLogger(MODEL, TAG).i("package is empty");

            return;
        }

        synchronized (mCallbackMap){

            // Removing a package that was never registered changes nothing.
            if(mCallbackMap.size() > 0){
                mCallbackMap.remove(pkg);
            }
        }

    }

    public void addPushMessage(PushMessage message){

        if(message == null){
            Logger.getLogger(MODEL, TAG).i("message is empty");
            return;
        }

        if(TextUtils.isEmpty(message.packagename)){
            Logger.getLogger(MODEL, TAG).i("push message package name is empty");
            return;
        }

        synchronized (mCallbackMap){

            PushCallback callback = mCallbackMap.get(message.packagename);

            if(callback != null){

                // The callback runs while the map lock is held, and a delivered message is not
                // queued.
                callback.onMessage(message);

                return;
            }
        }

        synchronized (mPushMessageList){

            mPushMessageList.add(message);
        }
    }

    public List<PushMessage> getPushMessageList(String pkg){

        List<PushMessage> list = new ArrayList<PushMessage>();

        synchronized (mPushMessageList){

            int size = mPushMessageList.size();

            // Returns null when nothing at all is queued. It returns an empty list when only other
            // packages have messages.
            if(size == 0){
                return null;
            }

            // Walks backwards so that remove(i) doesn't shift entries not yet visited. As a
            // result, the list is newest first: queued A then B gives [B, A]. Names match ignoring
            // case.
            for(int i = size - 1; i >= 0; i--){

                if(mPushMessageList.get(i).packagename.equalsIgnoreCase(pkg)){
                    list.add(mPushMessageList.remove(i));
                }
            }
        }

        return list;
    }
}
