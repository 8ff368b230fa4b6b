/*
 * Keeps a static stack of activities so they can be finished together. push adds one, pop removes
 * and finishes a given one, and finishAll finishes them from the most recently pushed back to the
 * first.
 */
package com.fenrivel.util;

import android.app.Activity;

import java.util.ArrayList;

public class GiftActivitiesManager {
	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	public static void push(Activity activity) {
		// Duplicates are allowed, and remove in pop takes out only the first match.
		activities.add(activity);
	}

	public static void pop(Activity activity) {
		activities.remove(activity);
		activity.finish();
	}

	public static void finishAll() {
		while (activities.size() > 0) {
			Activity activity = activities.get(activities.size() - 1);
			activities.remove(activities.size() - 1);
			activity.finish();
		}
	}

}
