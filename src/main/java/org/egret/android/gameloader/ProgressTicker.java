/*
 * Plays a timed unzip progress sequence scaled from the shared static GameLoader.progress, then
 * resets that value and starts the game through the loader's listener.
 */
package org.egret.android.gameloader;

class ProgressTicker implements Runnable {
    final GameLoader loader;
    ProgressTicker(GameLoader loader) {
        this.loader = loader;
    }
    
    @Override
	public void run() {
		try {
			int curProgress = 0;
			// Example: progress 1.5 gives 1500, reported as 0, 200, … 1400 at 200 ms steps, which
			// is eight calls. Zero or a negative value skips the loop.
			int progressTotal = (int) (GameLoader.progress * 1000);
			while (curProgress < progressTotal) {
				try {
					loader.onUnzipProgress(Math.min(progressTotal, curProgress), progressTotal);
	                Thread.sleep(200);
	                curProgress += 200;
	            } catch (Exception ex) {
	            	ex.printStackTrace();
	                break;
	            }
			}
		} finally {
			// Because this runs in finally, progress is reset and onGameStart fires even when the
			// loop breaks on an exception.
			GameLoader.progress = 0;
			loader.listener.onGameStart();
		}
	}
}
