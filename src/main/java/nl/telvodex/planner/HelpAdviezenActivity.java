package nl.telvodex.planner;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import nl.telvodex.planner.view.KleinsteLettersView;

public class HelpAdviezenActivity extends Activity {
    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492893);
        KleinsteLettersView kleinsteLettersView = (KleinsteLettersView) findViewById(2131296369);
        if (kleinsteLettersView != null) {
            StringBuilder sb = new StringBuilder();
            // The label becomes "Rail Planner v125 <SDK level> <time code>", for example "Rail
            // Planner v125 34 …" on API 34.
            sb.append(String.valueOf(125));
            sb.append(" " + Build.VERSION.SDK_INT);
            sb.append(" " + TOApplication.getCurrentTimeCode());
            kleinsteLettersView.setTekst("Rail Planner v" + sb.toString());
        }
    }
}
