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
 * trainNumber picks the target screen: 0 is PlannerActivity, 1 is OnderwegActivity, 2 is
 * OverDezeAppActivity, and any other value is InstellingenActivity.
 */
public final class NavigationClickListener implements View.OnClickListener {

	public final int trainNumber;
	public final TaskCallback layoutClass;
	public final Context layoutTuple;
	public final Activity textOrigin;

	public NavigationClickListener(TaskCallback layoutUnit, Context layoutTuple, Activity textOrigin, int trainNumber) {
		this.trainNumber = trainNumber;
		layoutClass = layoutUnit;
		this.layoutTuple = layoutTuple;
		this.textOrigin = textOrigin;
	}

	@Override
	public final void onClick(View v) {
		switch (trainNumber) {
			case 0: {
				// Each branch does nothing if layoutClass.activity is already the target, so
				// tapping the current screen does not stack a copy of it.
				if (!PlannerActivity.class.isInstance(layoutClass.activity)) {
					Intent intent = new Intent(layoutTuple, PlannerActivity.class);
					// beforeNavigate runs only when a screen change really starts, and always
					// before it.
					TaskCallback.beforeNavigate(layoutClass);
					textOrigin.startActivity(intent);
					// A zero transition makes screens swap with no animation.
					textOrigin.overridePendingTransition(0, 0);
				}
				break;
			}
			case 1: {
				if (!OnderwegActivity.class.isInstance(layoutClass.activity)) {
					Intent intent = new Intent(layoutTuple, OnderwegActivity.class);
					TaskCallback.beforeNavigate(layoutClass);
					// Uses request code 2, and textOrigin's onActivityResult sees this screen's
					// result under that code.
					textOrigin.startActivityForResult(intent, 2);
					textOrigin.overridePendingTransition(0, 0);
				}
				break;
			}
			case 2: {
				if (!OverDezeAppActivity.class.isInstance(layoutClass.activity)) {
					Intent intent = new Intent(layoutTuple, OverDezeAppActivity.class);
					TaskCallback.beforeNavigate(layoutClass);
					textOrigin.startActivity(intent);
					textOrigin.overridePendingTransition(0, 0);
				}
				break;
			}
			default: {
				if (!InstellingenActivity.class.isInstance(layoutClass.activity)) {
					Intent intent = new Intent(layoutTuple, InstellingenActivity.class);
					TaskCallback.beforeNavigate(layoutClass);
					textOrigin.startActivity(intent);
					textOrigin.overridePendingTransition(0, 0);
				}
				break;
			}
		}
	}
}
