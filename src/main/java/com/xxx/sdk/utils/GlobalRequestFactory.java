/*
 * Requests Android runtime permissions and reports the outcome for each request code.
 * requestPermission stores the caller's listener in a map keyed by request code and asks the
 * system only for permissions not yet granted. The host activity must forward its own
 * onRequestPermissionsResult call to this singleton, which removes the listener and reports
 * success or failure. Below Android 6.0, or when nothing is denied, success is reported at once
 * without a system dialog.
 */
package com.xxx.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xxx.sdk.core.permission.utils.PermissionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalRequestFactory {
    private static GlobalRequestFactory instance;
    public final static int REQUEST_CODE_STORE = 100001;
    public final static int REQUEST_CODE_READ_PHONE = 100002;
    public final static int REQUEST_CODE_INSTALL_APK = 100003;

    public interface IRequestResultListener{
        public void onSuccess(int requestCode);
        public void onFailed();
    }

    /**
     * Holds one listener per request code; registering again with the same code replaces the
     * earlier listener.
     */
    private Map<Integer , IRequestResultListener> listeners = new HashMap<Integer, IRequestResultListener>();
    private GlobalRequestFactory(){}

    public static GlobalRequestFactory getInstance(){
        if(instance == null)
            instance = new GlobalRequestFactory();
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission(Activity context , int requestCode , IRequestResultListener listener , String ...permissions){
        // If the system version is less than 6.0, return success directly
        if(!PermissionUtils.isOverMarshmallow()){
            if(listener != null)
                listener.onSuccess(requestCode);
            return;
        }
        // The listener is stored before the denied check, so when success is reported at once
        // below, it still stays in the map until a result for this code arrives.
        if(listener != null)
            listeners.put(requestCode, listener);
        List<String> deniedPermissions = PermissionUtils.findDeniedPermissions(PermissionUtils.getActivity(context), permissions);
        // Only the denied subset is requested: for example, asking for storage and phone with
        // storage already granted requests phone alone.
        if(deniedPermissions.size() > 0)
            context.requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
        else{
            if(listener != null)
                listener.onSuccess(requestCode);
        }
    }

    public void onRequestPermissionsResult(Activity context , int requestCode , String[] permissions, int[] grantResults) {
        // One denied entry makes the whole request a failure; so does an empty grantResults array
        // (the system cancelled or interrupted the request).
        boolean suc = grantResults.length > 0;
        for(int i = 0 ; i < grantResults.length ; i ++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                suc = false;
                break;
            }
        }
        // Results for request codes never registered here are ignored. A listener leaves the map
        // once its result is delivered.
        if(listeners.containsKey(requestCode)){
            IRequestResultListener lis = listeners.remove(requestCode);
            if(lis != null){
                if(suc)
                    lis.onSuccess(requestCode);
                else
                    lis.onFailed();
            }
        }
    }
}
