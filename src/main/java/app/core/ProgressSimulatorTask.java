/*
 * Produces simulated progress on a background thread for as long as UpdateManager's autoDownload
 * flag stays set. After a two-second pause it raises the value in random steps. Each value is
 * stored in UpdateManager and passed to the listener's onProgress. The task always ends by calling
 * onFinished(null), and it returns early whenever autoDownload is found off.
 */
package app.core;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Random;

public class ProgressSimulatorTask extends AsyncTask<Void, Void, Void> {

    public DownloadListener callback;
    public int maxProgress;

    public ProgressSimulatorTask(DownloadListener callback, int maxProgress){
        this.callback = callback;
        this.maxProgress = maxProgress;
    }

    @Override
    public Void doInBackground(Void... voids) {
        if(!UpdateManager.getInstance().isAutoDownload()){
            if(this.callback != null){
                callback.onFinished(null);
            }
            return null;
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(!UpdateManager.getInstance().isAutoDownload()){
            if(this.callback != null){
                callback.onFinished(null);
            }
            return null;
        }

        // Advance the reported progress in small random steps until the maximum is reached
        int currentProgress = 0;
        // Each step adds 2 plus a random 0 to 4: from 10, a draw of 3 gives 15. A step that would
        // reach maxProgress ends the loop, so the reported value always stays below the maximum.
        // With a maximum of 100, the last value is at most 99.
        while(UpdateManager.getInstance().isAutoDownload() && currentProgress < this.maxProgress){
            int epsilon = new Random().nextInt(5);
            int min = currentProgress + 2;
            int max = min + epsilon;
            if(max >= this.maxProgress){
                break;
            }
            if(max > currentProgress) {
                currentProgress = max;
                UpdateManager.getInstance().setProgress(currentProgress);
                Log.d("ProgressCheckingUpdate", "" + currentProgress);
                if (this.callback != null) {
                    callback.onProgress(currentProgress);
                }
                try {
                    // The pause between steps sets the pace: a run from 0 to near 100 takes
                    // roughly 25 steps, or a few seconds.
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if(this.callback != null){
            callback.onFinished(null);
        }
        return null;
    }

}
