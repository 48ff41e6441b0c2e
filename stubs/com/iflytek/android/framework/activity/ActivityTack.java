// Small working replacement for the maker's Android framework: the stack of open activities.
package com.iflytek.android.framework.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTack {

	private static final ActivityTack instance = new ActivityTack();

	private List<Activity> activities = new ArrayList<Activity>();

	public static ActivityTack getInstanse() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every activity held. */
	public void exit() {
		List<Activity> list = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : list) {
			activity.finish();
		}
	}
}
