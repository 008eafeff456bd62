package example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import org.egret.android.util.Md5Util;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.egret.egretframeworknative.engine.ErrorListener;
import org.egret.egretframeworknative.engine.IGameEngineListener;

/**
 * A game's launcher: it sets the options, a loading view and listeners, starts the engine, shows
 * its view and passes on its lifecycle. A loader URL is taken from the system property loaderUrl.
 */
public class LauncherActivity extends Activity implements IGameEngineListener {
    /**
     * Set in onCreate; every lifecycle method below assumes it is there.
     */
    EgretGameEngineBase engine;

    /**
     * TextView declares none of the onGameZipUpdate methods, so they can only be reached by name,
     * as SplashController does through ReflectUtil. A renamed method is simply never called.
     */
    public static class LoadingView extends TextView {
        public LoadingView(Context context) {
            super(context);
            setText("loading");
        }

        public void onGameZipUpdateProgress(float percent) {
            System.out.println("[launcher] loading " + percent + "%");
        }

        public void onGameZipUpdateSuccess() {
            System.out.println("[launcher] loading done");
        }

        public void onGameZipUpdateError() {
            System.out.println("[launcher] loading failed");
        }
    }

    public static class GameErrors extends ErrorListener {
        @Override
        public void onJsError(String message, int lineNumber, String sourceName) {
            System.out.println("[launcher] script error " + message + ":" + lineNumber + " " + sourceName);
        }

        @Override
        public void onGameCrash(String message) {
            System.out.println("[launcher] game crash " + message);
        }

        public void onRuntimeError(String fileName, int lineNumber, String message) {
            System.out.println("[launcher] runtime error " + fileName + ":" + lineNumber + " " + message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options, loading view and listeners are all handed over before game_engine_init, and the
        // view is fetched only after it.
        engine = new EgretGameEngineBase();
        HashMap<String, Object> options = new HashMap<>();
        // The game folder becomes <filesDir>/egret/game/example, from egretRoot and gameId.
        options.put("egret.runtime.egretRoot", new File(getFilesDir(), "egret").getAbsolutePath());
        options.put("egret.runtime.gameId", "example");
        // The stat report goes to this machine, to the URL in the system property statUrl
        // (RunLauncher answers there), with the key that lets the runtime take it.
        String statUrl = System.getProperty("statUrl", "http://127.0.0.1:9/runtimeStat.php");
        options.put("egret.runtime.egretServerUrl", statUrl);
        // The key is derived from the URL itself, so it has to be computed again from any other
        // statUrl.
        options.put("egret.runtime.egretServerUrlKey", Md5Util.md5(statUrl + "SALT_PLACEHOLDER"));
        // Only an http or https loaderUrl makes SplashController start a remote load. Without one,
        // no load is started.
        if (System.getProperty("loaderUrl") != null) {
            options.put("egret.runtime.loaderUrl", System.getProperty("loaderUrl"));
        }
        engine.game_engine_set_options(options);
        engine.game_engine_set_loading_view(new LoadingView(this));
        engine.game_engine_set_error_listener(new GameErrors());
        engine.game_engine_set_engine_listener(this);
        engine.game_engine_init(this);
        setContentView(engine.game_engine_get_view());
    }

    /**
     * finish makes isFinishing true, so the coming onStop also stops the engine.
     */
    @Override
    public void onEngineExit() {
        System.out.println("[launcher] engine exit");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.game_engine_onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        engine.game_engine_onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the engine ends the game, so only a finishing launcher does it.
        if (isFinishing()) {
            engine.game_engine_onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called whether or not the engine was stopped in onStop.
        engine.game_engine_destory();
    }
}
