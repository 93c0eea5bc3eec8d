/*
 * Turns a JSON game event into a Firebase Analytics event. The string under "kind" becomes the
 * event name, and every entry of the nested "mess" object becomes a string parameter. analytics
 * only delegates to analyticsFirebase, which logs through the FirebaseAnalytics instance obtained
 * once in the constructor.
 */
package com.lanterel.analytics.impl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanterel.analytics.GameAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase 日志统计
 */

public class FireBaseAnalyticsLog implements GameAnalytics {


    private FirebaseAnalytics firebaseAnalytics;


    public FireBaseAnalyticsLog(Activity activity){

        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

    }




    @Override
    public void analytics(JSONObject data) {
        analyticsFirebase(data);
    }


    public void analyticsFirebase(JSONObject data) {

        try {
            // A missing "kind", "mess" or "eventLog" key throws JSONException, which is caught
            // below. Because logEvent comes last, nothing is logged for that event.
            String logKind = data.getString("kind");
            JSONObject mess = data.getJSONObject("mess");

            Bundle bundle = new Bundle();

            Iterator<String> iterator = mess.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = mess.getString(key);

                bundle.putString(key, value);
            }

            // Purchase events get two extra parameters copied from "money" and "monetType", which
            // the loop has already copied under their own keys. For example, mess
            // {"money":"4.99","monetType":"USD"} also yields price=4.99 and currency=USD.
            if (data.getString("eventLog").equals("PurchasSucc")) {
                bundle.putString("price", mess.getString("money"));
                bundle.putString("currency", mess.getString("monetType"));
            }

            firebaseAnalytics.logEvent(logKind, bundle);
            Log.i("Firebase Log :", "AnalyticsLog:" + bundle);
        } catch (JSONException e) {
            Log.i("Firebase Log :", "AnalyticsLog异常：" + e.getMessage());
            e.printStackTrace();
        }

    }



    public void analyticsAppsFlyer(JSONObject data) {


    }
}
