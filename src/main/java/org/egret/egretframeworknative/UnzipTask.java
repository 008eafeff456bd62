/*
 * Runnable that extracts the archive at zipPath into destPath with the default unzip listener; any
 * exception is printed and swallowed, so callers get no failure signal.
 */
package org.egret.egretframeworknative;

final class UnzipTask implements Runnable {
    final String destPath;
    final String zipPath;

    UnzipTask(String zipPath, String destPath) {
        this.zipPath = zipPath;
        this.destPath = destPath;
    }

    @Override
    public void run() {
        EGTZipUtil util = new EGTZipUtil();
        util.setListener(new EGTZipUtil.DefaultUnzipListener());
        try {
            util.unzip(zipPath, destPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
