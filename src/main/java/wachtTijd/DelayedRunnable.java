package wachtTijd;

import advice.AdviezenUpdateTask;

import app.board.layout.StyledToast;

import nl.telvodex.planner.AdviezenActivity;
import nl.telvodex.planner.R;

/**
 * kind 15: run on the UI thread by AdviezenUpdateTask when a checked ride no longer holds, just
 * before the advice screen closes to plan again.
 */
public final class DelayedRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DelayedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            default:
                AdviezenActivity adviezen = ((AdviezenUpdateTask) target).activity;
                StyledToast.makeToast(0, adviezen, adviezen.getResources().getString(R.string.adviezenaangepast)).show();
                break;
        }
    }
}
