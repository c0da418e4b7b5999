/*
 * About screen: sets the small version label, attaches a TaskCallback with code 25, and fills a
 * text view with two string resources around the literal "2.32.3".
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import nl.telvodex.planner.view.KleinsteLettersView;

import tasks.TaskCallback;

public class OverDezeAppActivity extends Activity {
    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492899);
        // The label uses the same "Rail Planner v125 <SDK level> <time code>" format as the
        // other screens.
        KleinsteLettersView kleinsteLettersView = (KleinsteLettersView) findViewById(2131296369);
        if (kleinsteLettersView != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(125));
            sb.append(" " + Build.VERSION.SDK_INT);
            sb.append(" " + TOApplication.getCurrentTimeCode());
            kleinsteLettersView.setTekst("Rail Planner v" + sb.toString());
        }
        new TaskCallback(25, this).attach(this, this);
        TextView textView = (TextView) findViewById(2131296579);
        if (textView != null) {
            String string = getString(2131755303);
            // Single spaces separate the number from the two strings; nothing is shown if the text
            // view is absent.
            textView.setText(string + " 2.32.3 " + getString(2131755299));
        }
    }
}
