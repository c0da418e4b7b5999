/*
 * Settings screen that mirrors the default SharedPreferences in its widgets. onCreate looks up
 * each spinner, check box and text field and attaches a listener chosen by a mode number. onResume
 * then loads every stored value into those widgets each time the screen comes forward. onResume
 * also decides whether notifications may be posted, asks for the POST_NOTIFICATIONS permission at
 * most once, and enables the eight notification boxes only when posting is allowed;
 * onRequestPermissionsResult updates the same widgets for request code 8. prefs is set in onCreate
 * and must exist before onResume or saveBoolean runs.
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import advice.InstellingenCheckListener;
import advice.InstellingenItemSelectedListener;
import advice.InstellingenTextWatcher;

import app.compat.PermissionCompat;

import java.util.Arrays;

import app.board.layout.TrackLayout;

import nl.telvodex.planner.view.KleinsteLettersView;

import permission.PermissionRequester;

import tasks.TaskCallback;

public class InstellingenActivity extends Activity {
    public Spinner bewaarStationsnaamSpinner;
    /**
     * Stored values parallel to the spinner entries; onResume selects the spinner position equal
     * to the stored value's index in this array.
     */
    public String[] bewaarStationsnaamWaarden;
    public CheckBox checkUpdateBox;
    public EditText delayEdit;
    /**
     * Set in onCreate and read by every other method of this screen.
     */
    public SharedPreferences prefs;
    public Spinner stationSuggestie;
    public String[] stationSuggestieWaarden;
    public String[] abonnementWaarden = null;
    public Spinner abonnement = null;
    public CheckBox slechtTerBeenCheck = null;
    public InstellingenActivity self = null;
    /**
     * Set to true in onResume and in onRequestPermissionsResult when notifications may be posted;
     * neither method sets it back to false, so once true it stays true for this instance.
     */
    public boolean notificatierechtGegeven = false;
    /**
     * True when at least one of the eight notification types is switched on; rebuilt from scratch
     * in each onResume.
     */
    public boolean notificaties = false;
    public CheckBox notificatierechtCheckBox = null;
    public CheckBox berichtNietMeerMogelijkCheckBox = null;
    public CheckBox berichtKanBeterCheckBox = null;
    public CheckBox berichtTreinWordtIngekortCheckBox = null;
    public CheckBox berichtAnderePlekCheckBox = null;
    public CheckBox berichtSpoorwijzigingCheckBox = null;
    public CheckBox berichtVertrekVertragingCheckBox = null;
    public EditText berichtVertrekVertragingEdit = null;
    public CheckBox berichtAankomstVertragingCheckBox = null;
    public EditText berichtAankomstVertragingEdit = null;
    public CheckBox berichtUitstappenCheckBox = null;
    public EditText berichtUitstappenEdit = null;

    /**
     * Each text field has its own watcher instance, told apart only by the number passed to the
     * shared class.
     */
    public final InstellingenTextWatcher spelingWatcher = new InstellingenTextWatcher(this, 3);

    public final InstellingenTextWatcher vertrekVertragingWatcher = new InstellingenTextWatcher(this, 0);

    public final InstellingenTextWatcher aankomstVertragingWatcher = new InstellingenTextWatcher(this, 1);

    public final InstellingenTextWatcher uitstappenWatcher = new InstellingenTextWatcher(this, 2);

    /**
     * Writes one boolean under key; apply() updates memory at once and writes to disk in the
     * background, so no result or error reaches the caller.
     */
    public final void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492895);
        KleinsteLettersView kleinsteLettersView = (KleinsteLettersView) findViewById(2131296369);
        if (kleinsteLettersView != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(125));
            sb.append(" " + Build.VERSION.SDK_INT);
            kleinsteLettersView.setTekst("Rail Planner v" + sb.toString());
        }
        new TrackLayout();
        // The time code is appended in a second step, which gives the same final label as the
        // other screens.
        if (kleinsteLettersView != null) {
            kleinsteLettersView.setTekst(kleinsteLettersView.getTekst() + " " + TOApplication.getCurrentTimeCode());
        }
        this.self = this;
        // These are the application context's default preferences, the same store
        // HuidigeTreinActivity reads for speling, abonnement and slechtTerBeen.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.abonnementWaarden = getResources().getStringArray(2130903040);
        // Listeners are attached here, before onResume fills the widgets, so the setChecked,
        // setText and setSelection calls there can fire them with the values just loaded.
        Spinner spinner = (Spinner) findViewById(2131296268);
        this.abonnement = spinner;
        spinner.setOnItemSelectedListener(new InstellingenItemSelectedListener(this, 0));
        EditText editText = (EditText) findViewById(2131296539);
        this.delayEdit = editText;
        editText.addTextChangedListener(this.spelingWatcher);
        CheckBox checkBox = (CheckBox) findViewById(2131296365);
        this.checkUpdateBox = checkBox;
        checkBox.setOnCheckedChangeListener(new InstellingenCheckListener(this, 3));
        CheckBox checkBox2 = (CheckBox) findViewById(2131296549);
        this.slechtTerBeenCheck = checkBox2;
        checkBox2.setOnCheckedChangeListener(new InstellingenCheckListener(this, 4));
        this.stationSuggestieWaarden = getResources().getStringArray(2130903046);
        Spinner spinner2 = (Spinner) findViewById(2131296548);
        this.stationSuggestie = spinner2;
        spinner2.setOnItemSelectedListener(new InstellingenItemSelectedListener(this, 1));
        this.bewaarStationsnaamWaarden = getResources().getStringArray(2130903044);
        Spinner spinner3 = (Spinner) findViewById(2131296329);
        this.bewaarStationsnaamSpinner = spinner3;
        spinner3.setOnItemSelectedListener(new InstellingenItemSelectedListener(this, 2));
        CheckBox checkBox3 = (CheckBox) findViewById(2131296459);
        this.notificatierechtCheckBox = checkBox3;
        checkBox3.setOnCheckedChangeListener(new InstellingenCheckListener(this, 5));
        CheckBox checkBox4 = (CheckBox) findViewById(2131296453);
        this.berichtNietMeerMogelijkCheckBox = checkBox4;
        checkBox4.setOnCheckedChangeListener(new InstellingenCheckListener(this, 6));
        CheckBox checkBox5 = (CheckBox) findViewById(2131296436);
        this.berichtKanBeterCheckBox = checkBox5;
        checkBox5.setOnCheckedChangeListener(new InstellingenCheckListener(this, 7));
        CheckBox checkBox6 = (CheckBox) findViewById(2131296615);
        this.berichtTreinWordtIngekortCheckBox = checkBox6;
        checkBox6.setOnCheckedChangeListener(new InstellingenCheckListener(this, 8));
        CheckBox checkBox7 = (CheckBox) findViewById(2131296338);
        this.berichtAnderePlekCheckBox = checkBox7;
        checkBox7.setOnCheckedChangeListener(new InstellingenCheckListener(this, 9));
        CheckBox checkBox8 = (CheckBox) findViewById(2131296541);
        this.berichtSpoorwijzigingCheckBox = checkBox8;
        checkBox8.setOnCheckedChangeListener(new InstellingenCheckListener(this, 10));
        EditText editText2 = (EditText) findViewById(2131296642);
        this.berichtVertrekVertragingEdit = editText2;
        editText2.addTextChangedListener(this.vertrekVertragingWatcher);
        CheckBox checkBox9 = (CheckBox) findViewById(2131296641);
        this.berichtVertrekVertragingCheckBox = checkBox9;
        checkBox9.setOnCheckedChangeListener(new InstellingenCheckListener(this, 0));
        EditText editText3 = (EditText) findViewById(2131296267);
        this.berichtAankomstVertragingEdit = editText3;
        editText3.addTextChangedListener(this.aankomstVertragingWatcher);
        CheckBox checkBox10 = (CheckBox) findViewById(2131296266);
        this.berichtAankomstVertragingCheckBox = checkBox10;
        checkBox10.setOnCheckedChangeListener(new InstellingenCheckListener(this, 1));
        EditText editText4 = (EditText) findViewById(2131296621);
        this.berichtUitstappenEdit = editText4;
        editText4.addTextChangedListener(this.uitstappenWatcher);
        CheckBox checkBox11 = (CheckBox) findViewById(2131296620);
        this.berichtUitstappenCheckBox = checkBox11;
        checkBox11.setOnCheckedChangeListener(new InstellingenCheckListener(this, 2));
        new TaskCallback(25, this).attach(this, this.self);
    }

    @Override // android.app.Activity
    public final void onRequestPermissionsResult(int requestCode, String[] permissionNames, int[] grantResults) {
        // Request code 8 is the only one handled. A grant (first result 0, PERMISSION_GRANTED)
        // hides the request box and enables the notification boxes. An empty result array, as when
        // the dialog is cancelled, counts as a refusal and shows the request box again unchecked.
        if (requestCode == 8) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                // The flag is set first because it is then used as the enabled state for all eight
                // boxes.
                this.notificatierechtGegeven = true;
                this.notificatierechtCheckBox.setVisibility(View.GONE);
                this.berichtNietMeerMogelijkCheckBox.setEnabled(this.notificatierechtGegeven);
                this.berichtKanBeterCheckBox.setEnabled(this.notificatierechtGegeven);
                this.berichtTreinWordtIngekortCheckBox.setEnabled(this.notificatierechtGegeven);
                this.berichtAnderePlekCheckBox.setEnabled(this.notificatierechtGegeven);
                this.berichtSpoorwijzigingCheckBox.setEnabled(this.notificatierechtGegeven);
                this.berichtVertrekVertragingCheckBox.setEnabled(this.notificatierechtGegeven);
                this.berichtAankomstVertragingCheckBox.setEnabled(this.notificatierechtGegeven);
                this.berichtUitstappenCheckBox.setEnabled(this.notificatierechtGegeven);
            } else {
                this.notificatierechtCheckBox.setVisibility(View.VISIBLE);
                this.notificatierechtCheckBox.setChecked(false);
            }
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        String string = this.prefs.getString("abonnement", "");
        int indexOf = Arrays.asList(this.abonnementWaarden).indexOf(string);
        // A stored subscription that is not in abonnementWaarden falls back to position 0.
        if (indexOf < 0) {
            indexOf = 0;
        }
        this.abonnement.setSelection(indexOf);
        int speling = this.prefs.getInt("speling", 0);
        // A slack of zero or less is shown as an empty field rather than 0.
        if (speling <= 0) {
            this.delayEdit.setText("");
        } else {
            this.delayEdit.setText(String.valueOf(speling));
        }
        // Checking for a new version defaults to on when nothing is stored.
        boolean checkUpdate = this.prefs.getBoolean("controlerenNieuweVersie", true);
        this.checkUpdateBox.setChecked(checkUpdate);
        boolean slechtTerBeen = this.prefs.getBoolean("slechtTerBeen", false);
        this.slechtTerBeenCheck.setChecked(slechtTerBeen);
        int stationSuggestieIndex = Arrays.asList(this.stationSuggestieWaarden).indexOf(this.prefs.getString("station_suggesties", "2"));
        // If neither the stored string nor the default string is found in the array, position 2 is
        // used; the abbreviation spinner below does the same with position 1.
        if (stationSuggestieIndex < 0) {
            stationSuggestieIndex = 2;
        }
        this.stationSuggestie.setSelection(stationSuggestieIndex);
        int afkortingenIndex = Arrays.asList(this.bewaarStationsnaamWaarden).indexOf(this.prefs.getString("station_afkortingen", "1"));
        if (afkortingenIndex < 0) {
            afkortingenIndex = 1;
        }
        this.bewaarStationsnaamSpinner.setSelection(afkortingenIndex);
        int sdkVersion = Build.VERSION.SDK_INT;
        // Below API 33 posting notifications needs no runtime permission, so it counts as allowed;
        // from API 33 on, a check result of 0 (PERMISSION_GRANTED) is needed.
        if (sdkVersion < 33 || PermissionCompat.checkPermissionGranted(this, "android.permission.POST_NOTIFICATIONS") == 0) {
            this.notificatierechtGegeven = true;
        }
        this.notificaties = false;
        // The request box is shown unchecked while posting is not allowed and hidden once it is.
        if (!this.notificatierechtGegeven) {
            this.notificatierechtCheckBox.setVisibility(View.VISIBLE);
            this.notificatierechtCheckBox.setChecked(false);
        } else {
            this.notificatierechtCheckBox.setVisibility(View.GONE);
        }
        // The first five notification types default to on and the three timed ones to off; each
        // value read is ORed into notificaties.
        boolean nietMeerMogelijk = this.prefs.getBoolean("berichtNietMeerMogelijk", true);
        this.berichtNietMeerMogelijkCheckBox.setChecked(nietMeerMogelijk);
        this.notificaties = this.notificaties || nietMeerMogelijk;
        boolean kanBeter = this.prefs.getBoolean("berichtKanBeter", true);
        this.berichtKanBeterCheckBox.setChecked(kanBeter);
        this.notificaties = this.notificaties || kanBeter;
        boolean ingekort = this.prefs.getBoolean("berichtTreinWordtIngekort", true);
        this.berichtTreinWordtIngekortCheckBox.setChecked(ingekort);
        this.notificaties = this.notificaties || ingekort;
        boolean anderePlek = this.prefs.getBoolean("berichtAnderePlek", true);
        this.berichtAnderePlekCheckBox.setChecked(anderePlek);
        this.notificaties = this.notificaties || anderePlek;
        boolean spoorwijziging = this.prefs.getBoolean("berichtSpoorwijziging", true);
        this.berichtSpoorwijzigingCheckBox.setChecked(spoorwijziging);
        this.notificaties = this.notificaties || spoorwijziging;
        boolean vertrekVertraging = this.prefs.getBoolean("berichtVertrekVertraging", false);
        this.berichtVertrekVertragingCheckBox.setChecked(vertrekVertraging);
        this.notificaties = this.notificaties || vertrekVertraging;
        // The minute thresholds default to 5, 5 and 3. Like the slack, a threshold of zero or less
        // shows as an empty field.
        int vertrekMinuten = this.prefs.getInt("minutenVertrekVertraging", 5);
        if (vertrekMinuten <= 0) {
            this.berichtVertrekVertragingEdit.setText("");
        } else {
            this.berichtVertrekVertragingEdit.setText(String.valueOf(vertrekMinuten));
        }
        boolean aankomstVertraging = this.prefs.getBoolean("berichtAankomstVertraging", false);
        this.berichtAankomstVertragingCheckBox.setChecked(aankomstVertraging);
        this.notificaties = this.notificaties || aankomstVertraging;
        int aankomstMinuten = this.prefs.getInt("minutenAankomstVertraging", 5);
        if (aankomstMinuten <= 0) {
            this.berichtAankomstVertragingEdit.setText("");
        } else {
            this.berichtAankomstVertragingEdit.setText(String.valueOf(aankomstMinuten));
        }
        boolean uitstappen = this.prefs.getBoolean("berichtUitstappen", false);
        this.berichtUitstappenCheckBox.setChecked(uitstappen);
        this.notificaties = this.notificaties || uitstappen;
        int uitstapMinuten = this.prefs.getInt("minutenUitstappen", 3);
        if (uitstapMinuten <= 0) {
            this.berichtUitstappenEdit.setText("");
        } else {
            this.berichtUitstappenEdit.setText(String.valueOf(uitstapMinuten));
        }
        // The permission is asked for at most once while these preferences are kept. This happens
        // only on API 33 or later, only if some notification type is on and posting is not yet
        // allowed. The permissieNotificatiesGevraagd flag is saved straight after asking, so later
        // resumes skip the request; the answer arrives in onRequestPermissionsResult.
        if (this.notificaties && !this.notificatierechtGegeven && !this.prefs.getBoolean("permissieNotificatiesGevraagd", false) && sdkVersion >= 33) {
            PermissionRequester.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"});
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putBoolean("permissieNotificatiesGevraagd", true);
            edit.apply();
        }
        // The eight notification boxes can only be changed while posting is allowed; their checked
        // state is still shown while they are disabled.
        this.berichtNietMeerMogelijkCheckBox.setEnabled(this.notificatierechtGegeven);
        this.berichtKanBeterCheckBox.setEnabled(this.notificatierechtGegeven);
        this.berichtTreinWordtIngekortCheckBox.setEnabled(this.notificatierechtGegeven);
        this.berichtAnderePlekCheckBox.setEnabled(this.notificatierechtGegeven);
        this.berichtSpoorwijzigingCheckBox.setEnabled(this.notificatierechtGegeven);
        this.berichtVertrekVertragingCheckBox.setEnabled(this.notificatierechtGegeven);
        this.berichtAankomstVertragingCheckBox.setEnabled(this.notificatierechtGegeven);
        this.berichtUitstappenCheckBox.setEnabled(this.notificatierechtGegeven);
    }
}
