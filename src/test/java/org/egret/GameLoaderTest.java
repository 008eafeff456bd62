/*
 * Runs GameLoader end to end against a LocalHttp server: startEngine points the loader URL at it,
 * and the JSON from /loader names the zip URL, update URL and version. The test watches the
 * loading view, a zip listener, the engine stub's records and the server's request log. The retry,
 * wait and timeout settings are static, so they are restored after each test.
 */
package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import enginestub.EngineRecord;
import org.egret.android.gameloader.GameLoader;
import org.egret.android.util.FileUtil;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.egret.egretframeworknative.engine.GameOptions;
import org.egret.runtime.net.HttpRequest;
import org.junit.After;
import org.junit.Test;

/** A remote game from the loader URL, its failures, retry, cache and settings. */
public class GameLoaderTest extends RuntimeTestBase {
    private Listeners.LoadingView view;

    @After
    public void restoreSettings() {
        GameLoader.failWaitTime = 2f;
        GameLoader.httpRequestRetryTimes = 3;
        GameLoader.httpRequestTimeout = 30;
    }

    private void load(LocalHttp http) {
        startEngine("egret.runtime.loaderUrl", http.url("/loader"));
        view = new Listeners.LoadingView(activity);
        engine.game_engine_set_loading_view(view, 0.01f);
    }

    private long requestsTo(LocalHttp http, String path) {
        // Counts GET requests whose path starts with the given one, so "/loader" would also match
        // a longer path that begins with it.
        return http.requests.stream().filter(r -> r.startsWith("GET " + path)).count();
    }

    @Test
    public void remoteGameIsDownloadedUnzippedAndStarted() throws Exception {
        try (LocalHttp http = new LocalHttp()) {
            http.answer("/game.zip", 200, Files.readAllBytes(zip(tmp.newFile("g.zip"), "index.js", "game()").toPath()));
            // code_url points at the zip, and update_url is later read back as the
            // egret.runtime.updateUrl option.
            http.answer("/loader", 200, "{\"code_url\":\"" + http.url("/game.zip") + "\",\"update_url\":\"http://localhost/u\",\"version\":\"3\"}");
            load(http);
            Listeners.LoadingView zipListener = new Listeners.LoadingView(activity);
            engine.game_engine_set_game_zip_update_listener(zipListener);
            engineGot("nativeOnDownloadGameZipSuccess");
            // Waits both for success and for the view to be removed from its parent.
            until(() -> view.got.contains("success") && view.getParent() == null);
            assertTrue(EngineRecord.lines().contains("nativeStartGameWithUpdatedUrl()"));
            // The zip is unpacked under root into game/game1.
            File game = new File(root, "game/game1");
            assertEquals("game()", FileUtil.readFile(new File(game, "index.js")));
            assertEquals("http://localhost/u", GameOptions.getInstance().getStringOption("egret.runtime.updateUrl"));
            assertTrue(view.got.get(0).startsWith("progress"));
            assertTrue(zipListener.got.contains("success"));

            EngineRecord.clear();
            // A retry after success reports success again without fetching the zip, since the
            // server still saw only one request for it.
            engine.game_engine_retry_download();
            engineGot("nativeOnDownloadGameZipSuccess");
            assertEquals(1, requestsTo(http, "/game.zip"));
            // Deleting the cache removes the unpacked game folder.
            engine.game_engine_delete_cache();
            assertFalse(game.exists());
        }
    }

    @Test
    public void eachFailureShowsErrorAndTellsEngine() throws Exception {
        // Three failures: no code_url at all, a zip URL that answers 404, and a body that is not a
        // zip. Each must end in the failure call and an error on the view, never a success.
        String[] loaderAnswers = {"{\"version\":\"1\"}", "{\"code_url\":\"/missing.zip\"}", "{\"code_url\":\"/bad.zip\"}"};
        for (String answer : loaderAnswers) {
            try (LocalHttp http = new LocalHttp().answer("/bad.zip", 200, "not a zip").answer("/missing.zip", 404, "")) {
                // Relative paths are rewritten to this round's server URL, because a new server
                // starts for each answer.
                http.answer("/loader", 200, answer.replace("/missing", http.url("/missing")).replace("/bad", http.url("/bad")));
                EngineRecord.clear();
                load(http);
                engineGot("nativeOnDownloadGameZipFailed");
                until(() -> view.got.contains("error") && view.getParent() == null);
                assertFalse(view.got.contains("success"));
            }
        }
    }

    @Test
    public void updateCheckIsRetriedThenFails() throws Exception {
        EgretGameEngineBase settings = new EgretGameEngineBase();
        // The later asserts show 2 retries (3 requests in all) and a 5 s timeout (5000 ms) in
        // effect, so the second values, 11 and 31, were not taken.
        settings.game_engine_set_httpRequest_retry_times(2);
        settings.game_engine_set_httpRequest_retry_times(11);
        settings.game_engine_set_httpRequest_timeout(5);
        settings.game_engine_set_httpRequest_timeout(31);
        // The loader answers 500 every time, so every attempt fails.
        try (LocalHttp http = new LocalHttp().answer("/loader", 500, "")) {
            load(http);
            engineGot("nativeOnDownloadGameZipFailed");
            assertEquals(3, requestsTo(http, "/loader"));
            assertEquals(5000, HttpRequest.timeoutMs);
        }
    }
}
