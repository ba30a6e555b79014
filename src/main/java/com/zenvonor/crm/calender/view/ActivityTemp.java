package com.zenvonor.crm.calender.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.util.Logger;

import com.zenvonor.crm.login.ActivityLogin;

import java.util.List;

public class ActivityTemp extends Activity {

    String activityTag = "ActivityTemp";

    /**
     * Alarm entry point. It stores the event JSON for a screen to pick up on resume. If this
     * activity is the only one in the top task, the app was not running, so it starts login in a
     * cleared task, and the first screen after login picks the event up. Otherwise it finishes, and
     * the running screen picks it up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("TAG", "in temp activity");
        String eventJSON = getIntent().getStringExtra("CALENDAR_EVENT");
        Logger.log(activityTag, "cal event is :" + eventJSON);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // getRunningTasks is deprecated and may return only the caller's own tasks, and get(0)
        // throws if the list is empty.
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(10);

        if (taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals(ActivityTemp.class.getName())) {
            Intent loginIntent = new Intent(ActivityTemp.this, ActivityLogin.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit().putString("PREF_CALENDAR_EVENT", eventJSON).commit();
            startActivity(loginIntent);
        } else {

            SharedPreferences pref = ActivityTemp.this.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("PREF_CALENDAR_EVENT", eventJSON);
            editor.commit();

            ActivityTemp.this.finish();

        }

        // super.onCreate is called last, after finish() or startActivity.
        super.onCreate(savedInstanceState);
    }
}
