package org.egret.android.gameloader;

import java.io.File;

import org.egret.android.util.FileUtil;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.engine.GameOptions;
import org.egret.runtime.executor.TaskExecutor;
import org.egret.runtime.net.HttpRequest;
import org.egret.runtime.zip.ZipUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a remote game: the loader URL answers JSON whose code_url is the game zip, which is
 * downloaded and unzipped under <egretRoot>/game/<gameId>/. Error codes: 0 update check failed,
 * 1 bad update info, 10 download failed, 20 unzip failed.
 */
public class GameLoader {
    /**
     * Seconds of extra progress shown after the game is ready, before the game starts.
     */
    public static float progress = 0;
    /**
     * Seconds the loading view shows an error before it is removed.
     */
    public static float failWaitTime = 2f;
    /**
     * Seconds, applied to every request the loader makes.
     */
    public static int httpRequestTimeout = 30;
    /**
     * Given to the update check as its retry count. The zip download gets none.
     */
    public static int httpRequestRetryTimes = 3;

    /**
     * Both live in the game folder. The version file holds the version of the last load that
     * reached onZipReady.
     */
    static final String ZIP_NAME = "game.zip";
    static final String VERSION_NAME = "game.version";

    final String TAG = "GameLoader";
    final GameLoaderListener listener;
    File zipFile;
    private String loaderUrl;
    private String version;

    public GameLoader(GameLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * String.valueOf turns a missing gameId into a folder named "null" rather than throwing.
     */
    public static File getGameFolder() {
        GameOptions options = GameOptions.getInstance();
        return new File(new File(options.getStringOption("egret.runtime.egretRoot"), "game"),
                String.valueOf(options.getStringOption("egret.runtime.gameId")));
    }

    private static void startOnExecutor(final HttpRequest request) {
        ((TaskExecutor) EgretContext.get("executor")).execute(new Runnable() {
            @Override
            public void run() {
                request.start();
            }
        });
    }

    /**
     * The URL is kept so retryDownload can repeat the whole load. onStart runs first so the
     * loading view is up before any request.
     */
    public void start(String url) {
        loaderUrl = url;
        listener.onStart();
        checkUpdate(url, getGameFolder().getAbsolutePath(), httpRequestRetryTimes);
    }

    public void retryDownload() {
        if (loaderUrl != null) {
            start(loaderUrl);
        }
    }

    void checkUpdate(String url, String savePath, int retryCount) {
        // timeoutMs is static, so this sets the timeout for every later HttpRequest, not just this
        // one: 30 seconds gives 30000.
        HttpRequest.timeoutMs = httpRequestTimeout * 1000;
        HttpRequest request = new HttpRequest.Builder(url)
                .setListener(new UpdateInfoCallback(this, retryCount, url, savePath))
                .build();
        startOnExecutor(request);
    }

    /**
     * A missing version leaves null, which turns off the up-to-date check: the zip is then always
     * downloaded and no version file is written.
     */
    void parseVersionInfo(JSONObject content) {
        version = content.optString("version", null);
    }

    void parseUpdateInfo(JSONObject content) {
        String updateUrl = content.optString("update_url", null);
        // Listeners hear nothing when the answer has no update_url.
        if (updateUrl != null) {
            GameOptions.getInstance().setOption("egret.runtime.updateUrl", updateUrl);
            listener.updateOptions();
        }
    }

    /**
     * A folder already unzipped at the given version is used as it is; otherwise the zip is
     * downloaded on the executor.
     */
    void parseGameInfo(JSONObject content) throws JSONException {
        String codeUrl = content.getString("code_url");
        File gameFolder = getGameFolder();
        zipFile = new File(gameFolder, ZIP_NAME);
        // The stored version file must match exactly; a missing version in the answer always
        // downloads.
        if (version != null && version.equals(FileUtil.readFile(new File(gameFolder, VERSION_NAME)))) {
            EgretContext.info(TAG, "game is up to date: " + version);
            // Ready at once, on the calling thread, with no download or unzip.
            onZipReady();
            return;
        }
        HttpRequest request = new HttpRequest.Builder(codeUrl)
                .setFilePath(zipFile.getAbsolutePath())
                .setListener(new ZipDownloadCallback(this, gameFolder.getAbsolutePath(), codeUrl))
                .build();
        startOnExecutor(request);
    }

    void unzipGame(String zipPath, String outputPath) {
        ZipUtil.unzip(zipPath, outputPath, new UnzipCallback(this));
    }

    /**
     * False before parseGameInfo has set the path, and while no file exists there.
     */
    boolean isZipReady() {
        return zipFile != null && zipFile.isFile();
    }

    /**
     * The version is written only once the game is ready, so an interrupted download or unzip
     * leaves the old file and the next load downloads again.
     */
    void onZipReady() {
        if (version != null) {
            FileUtil.writeFile(new File(getGameFolder(), VERSION_NAME), version);
        }
        listener.onSuccess();
        new Thread(new ProgressTicker(this)).start();
    }

    void onLoadingProgress(String gameName, int current, int total) {
        listener.onProgress(gameName, current, total);
    }

    void onUnzipProgress(long loaded, long total) {
        listener.onUnzipProgress(loaded, total);
    }

    void onError(int errorCode) {
        EgretContext.error(TAG, "load failed: " + errorCode);
        listener.onError(errorCode);
    }
}
