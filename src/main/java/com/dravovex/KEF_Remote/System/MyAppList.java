/*
 * Keeps a lazily created single instance holding activities and services that callers register,
 * and uses those lists to finish screens selectively or to shut everything down. Registration is
 * manual: addActivity and addService append, removedActivity removes, and each exit method acts
 * only on what is registered at that moment.
 */
package com.dravovex.KEF_Remote.System;

import android.app.Activity;
import android.app.Application;
import android.app.Service;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEF_Remote.GUI.IndexPage;

import java.util.LinkedList;
import java.util.List;

public class MyAppList extends Application {

    private final String TAG = MyAppList.class.getSimpleName();
    private static MyAppList instance = null;

    private List<Activity> activityList = new LinkedList<Activity>();
    private List<Service> serviceList = new LinkedList<Service>();

    private List<Activity> resumeActivityList = new LinkedList<Activity>();

    private MyAppList() {
    }

    // 单例模式中获取唯一的MyAppList实例
    public static MyAppList getInstance() {
        if (null == instance) {
            instance = new MyAppList();
        }
        return instance;
    }

    /**
     * Appends without a duplicate check and logs the whole list after each call.
     */
    public void addResumeActivity(Activity activity){
        resumeActivityList.add(activity);
        for (Activity activity1 : resumeActivityList){
            mLog.i(TAG, "resumeActivityList " + activity1);
        }
    }

    public void resumeActivity(){
    }

    // 添加Activity到容器中
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removedActivity(Activity activity) {
        activityList.remove(activity);
    }

    // 添加Service到容器中
    public void addService(Service service) {
        serviceList.add(service);
    }

    // 遍历所有Activity并finish，停止所有Service后退出进程
    public void exit() {
        for (Activity activity : activityList) {
            mLog.i(TAG, "finish activity " + activity.getClass().getSimpleName());
            activity.finish();
        }
        for (Service service : serviceList) {
            mLog.i(TAG, "finish service " + service.getClass().getSimpleName());
            service.stopSelf();
        }
        // Activities and services are finished before System.exit(0) ends the process; the lists
        // are never cleared.
        System.exit(0);
    }

    /**
     * Finishes every registered activity except those whose simple class name matches IndexPage or
     * MainActivity, then drops the finished ones from the list.
     */
    public void exitWithoutIndex() {
        List<Activity> removeActivityList = new LinkedList<Activity>();
        for (Activity activity : activityList) {
            if (activity.getClass().getSimpleName().equals(IndexPage.class.getSimpleName())
                    || activity.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
            } else {
                activity.finish();
                removeActivityList.add(activity);
                mLog.i(TAG, "finish activity " + activity.getClass().getSimpleName());
            }
        }

        // Removal happens after the loop because removing from activityList while iterating it
        // with for-each would throw ConcurrentModificationException.
        for (Activity activity : removeActivityList){
            activityList.remove(activity);
        }
    }

    public void exitOther() {
        for (Activity activity : activityList) {
            // The first registered activity is kept; the list itself is left unchanged, so
            // finished activities stay registered.
            if (activityList.get(0).equals(activity)) {
            } else {
                activity.finish();
            }
        }
    }
}
