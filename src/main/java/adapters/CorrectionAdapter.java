package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import model.Correction;

/**
 * The list of stretches of HetKloptNietActivity; each row shows Correction.toString().
 */
public class CorrectionAdapter extends ArrayAdapter<Correction> {
    public final int kind;

    public CorrectionAdapter(Context context, int layout, int textViewId, List<Correction> corrections, int kind) {
        super(context, layout, textViewId, corrections);
        this.kind = kind;
    }
}
