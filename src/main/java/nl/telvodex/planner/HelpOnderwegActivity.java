package nl.telvodex.planner;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import nl.telvodex.planner.view.KleinsteLettersView;

public class HelpOnderwegActivity extends Activity {
    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492898);
        KleinsteLettersView kleinsteLettersView = (KleinsteLettersView) findViewById(2131296369);
        if (kleinsteLettersView != null) {
            StringBuilder sb = new StringBuilder();
            // Same label format as the other screens: "Rail Planner v125", then the SDK level,
            // then the time code, separated by spaces.
            sb.append(String.valueOf(125));
            sb.append(" " + Build.VERSION.SDK_INT);
            sb.append(" " + TOApplication.getCurrentTimeCode());
            kleinsteLettersView.setTekst("Rail Planner v" + sb.toString());
        }
    }
}
