package tasks;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.board.layout.NavigationClickListener;

import nl.telvodex.planner.AdviezenActivity;
import nl.telvodex.planner.PlannerActivity;
import nl.telvodex.planner.R;

/**
 * kind 25: the navigation bar of a screen (attach). kind 23: the Firebase token request of
 * AdviezenActivity (onComplete). kind 26: the clear helper of a ClearableAutoCompleteTextView (run).
 */
public final class TaskCallback implements OnCompleteListener<String>, Runnable {

    public final int kind;
    public final Object target;
    // the screen whose bar this is; NavigationClickListener compares it with the target screen
    public Activity activity;

    public TaskCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs just before the bar starts another screen: every screen but the planner closes, so
     * the planner stays the only one below.
     */
    public static void beforeNavigate(TaskCallback callback) {
        if (!(callback.activity instanceof PlannerActivity)) {
            callback.activity.finish();
        }
    }

    /**
     * Buttons 0 to 3 of the bar go to Planner, Onderweg, OverDezeApp and Instellingen.
     */
    public final void attach(Activity activity, Context context) {
        this.activity = activity;
        int[] knoppen = {R.id.navPlanner, R.id.navOnderweg, R.id.navOverDezeApp, R.id.navInstellingen};
        for (int i = 0; i < knoppen.length; i++) {
            activity.findViewById(knoppen[i]).setOnClickListener(new NavigationClickListener(this, context, activity, i));
        }
    }

    /**
     * Without Play services the request fails; the token then stays null and the screen goes on.
     */
    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            ((AdviezenActivity) target).firebaseToken = task.getResult();
        }
    }

    @Override
    public void run() {
        ((TextView) target).setText("");
    }
}
