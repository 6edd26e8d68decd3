/*
 * Keeps one process-wide list of live Activity objects so they can be finished all at once or by
 * class. Screens register through addActivity, which first drops entries that are already
 * finishing or destroyed. finishActivity and finishAll finish the matching screens and remove them
 * from the list.
 */
package com.zenmetro.kameng;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The open screens, so they can be closed together (logout) or by class.
 */
public class AppManager {

    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized AppManager getInstance() {
        if (instance == null) instance = new AppManager();
        return instance;
    }

    // Screens add themselves and nothing removes them, so closed ones are dropped here.
    public void addActivity(Activity activity) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            if (a.isFinishing() || a.isDestroyed()) it.remove();
        }
        // The contains check means a screen that registers twice is still listed once.
        if (!activities.contains(activity)) activities.add(activity);
    }

    public void finishActivity(Class<?> cls) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            // This is an exact class match, so a subclass of cls is left running.
            if (a.getClass().equals(cls)) {
                a.finish();
                it.remove();
            }
        }
    }

    public void finishAll() {
        for (Activity a : activities) a.finish();
        activities.clear();
    }
}
