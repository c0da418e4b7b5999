package app.board.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import nl.telvodex.planner.InstellingenActivity;
import nl.telvodex.planner.OnderwegActivity;
import nl.telvodex.planner.OverDezeAppActivity;
import nl.telvodex.planner.PlannerActivity;

import tasks.TaskCallback;

/**
 * targetScreen picks the target screen: 0 is PlannerActivity, 1 is OnderwegActivity, 2 is
 * OverDezeAppActivity, and any other value is InstellingenActivity.
 */
public final class NavigationClickListener implements View.OnClickListener {

	public final int targetScreen;
	public final TaskCallback callback;
	public final Context context;
	public final Activity activity;

	public NavigationClickListener(TaskCallback callback, Context context, Activity activity, int targetScreen) {
		this.targetScreen = targetScreen;
		this.callback = callback;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (targetScreen) {
			case 0: {
				// Each branch does nothing if callback.activity is already the target, so
				// tapping the current screen does not stack a copy of it.
				if (!PlannerActivity.class.isInstance(callback.activity)) {
					Intent intent = new Intent(context, PlannerActivity.class);
					// beforeNavigate runs only when a screen change really starts, and always
					// before it.
					TaskCallback.beforeNavigate(callback);
					activity.startActivity(intent);
					// A zero transition makes screens swap with no animation.
					activity.overridePendingTransition(0, 0);
				}
				break;
			}
			case 1: {
				if (!OnderwegActivity.class.isInstance(callback.activity)) {
					Intent intent = new Intent(context, OnderwegActivity.class);
					TaskCallback.beforeNavigate(callback);
					// Uses request code 2, and activity's onActivityResult sees this screen's
					// result under that code.
					activity.startActivityForResult(intent, 2);
					activity.overridePendingTransition(0, 0);
				}
				break;
			}
			case 2: {
				if (!OverDezeAppActivity.class.isInstance(callback.activity)) {
					Intent intent = new Intent(context, OverDezeAppActivity.class);
					TaskCallback.beforeNavigate(callback);
					activity.startActivity(intent);
					activity.overridePendingTransition(0, 0);
				}
				break;
			}
			default: {
				if (!InstellingenActivity.class.isInstance(callback.activity)) {
					Intent intent = new Intent(context, InstellingenActivity.class);
					TaskCallback.beforeNavigate(callback);
					activity.startActivity(intent);
					activity.overridePendingTransition(0, 0);
				}
				break;
			}
		}
	}
}
