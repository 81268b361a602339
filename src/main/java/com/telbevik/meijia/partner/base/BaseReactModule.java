/*
 * Base native module that returns the current activity as an AppCompatActivity, or null when none
 * is attached or it is finishing or destroyed.
 */
package com.telbevik.meijia.partner.base;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class BaseReactModule extends ReactContextBaseJavaModule {

    @Override
    public String getName() {
        return null;
    }

    public BaseReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    //转换成support v7的activity
    public AppCompatActivity getActivity(){
        if(getCurrentActivity() == null){
            return null;
        }

        // isDestroyed only exists from API 17, so older devices skip the liveness check; the cast
        // fails if the activity is not an AppCompatActivity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return (AppCompatActivity) getCurrentActivity();
        }

        if(getCurrentActivity().isFinishing() || getCurrentActivity().isDestroyed()) {
            return null;
        }else{
            return  (AppCompatActivity) getCurrentActivity();
        }
    }
}
