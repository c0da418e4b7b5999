package ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import app.board.layout.HttpFetcher;

import nl.telvodex.planner.AdviezenActivity;
import nl.telvodex.planner.HuidigeTreinActivity;
import nl.telvodex.planner.OnderwegActivity;
import nl.telvodex.planner.PlannerActivity;
import nl.telvodex.planner.WijzigBestemmingActivity;

/**
 * HttpFetcher sends message 1 before and after each fetch. kind names the screen: 1
 * AdviezenActivity, 2 HuidigeTreinActivity, 3 OnderwegActivity, 4 PlannerActivity, otherwise
 * WijzigBestemmingActivity.
 */
public final class UiHandler extends Handler {

    public final Activity activity;
    public final int kind;

    public UiHandler(Activity activity, Looper looper, int kind) {
        super(looper);
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * The icon is shown while any fetcher in the screen's task list is loading. The list only
     * grows, from other threads too, so it is read by index.
     */
    private static void showLoading(ImageView icon, ArrayList tasks) {
        boolean loading = false;
        for (int i = 0; i < tasks.size(); i++) {
            if (((HttpFetcher) tasks.get(i)).loading) {
                loading = true;
            }
        }
        icon.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != 1) {
            return;
        }
        switch (kind) {
            case 1:
                showLoading(((AdviezenActivity) activity).laadIcoon, ((AdviezenActivity) activity).taakWachtrij);
                break;
            case 2:
                showLoading(((HuidigeTreinActivity) activity).placeholderImage, ((HuidigeTreinActivity) activity).results);
                break;
            case 3:
                showLoading(((OnderwegActivity) activity).laadBeeld, ((OnderwegActivity) activity).taken);
                break;
            case 4:
                showLoading(((PlannerActivity) activity).loadingView, ((PlannerActivity) activity).taskList);
                break;
            default:
                showLoading(((WijzigBestemmingActivity) activity).statusIcon, ((WijzigBestemmingActivity) activity).resultaten);
                break;
        }
    }
}
