/*
 * Runs one HTTP GET per task off the main thread: doInBackground registers a new HttpFetcher in
 * the shared pending list, then fetches the first argument and stores the body and any error in
 * public fields. setup must run before execute, since pending is used without a null check.
 */
package app.board.layout;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public abstract class FetchTask extends AsyncTask<String, Void, Void> {

	public String url;
	public ArrayList pending;
	public Semaphore semaphore;
	public Handler handler;
	public String result;
	public String tag;
	public String extraInfo;
	public String errorMessage = null;

	public final void setup(ArrayList pending, Semaphore semaphore, Handler handler) {
		this.pending = pending;
		this.semaphore = semaphore;
		this.handler = handler;
	}

	@Override
	public final Void doInBackground(String... arg0) {
		String[] strings = arg0;

		HttpFetcher httpFetcher = new HttpFetcher();
		// Register the fetcher in the shared list, guarded by the semaphore when one is set
		boolean acquired = false;
		try {
			if (semaphore != null) {
				semaphore.acquire();
				acquired = true;
			}
			pending.add(httpFetcher);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (acquired) {
				semaphore.release();
			}
		}

		// Only the first argument is used; any further strings are ignored.
		url = strings[0];
		result = httpFetcher.fetch(url, handler);
		errorMessage = httpFetcher.errorMessage;

		return null;
	}
}
