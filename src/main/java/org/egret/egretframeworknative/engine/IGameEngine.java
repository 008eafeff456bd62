/*
 * Contract for a game engine that a host drives: the host initialises it with an Activity or
 * Context plus game folder and file paths, attaches listeners, options and a loading view, embeds
 * the engine's View, forwards pause, resume and stop, and destroys it.
 */
package org.egret.egretframeworknative.engine;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;

public interface IGameEngine {
	/**
	 * Fixed folder and file names available to every implementing class.
	 */
	String EGRET_ROOT="egret";
	String EGRET_GAME="game";
	String EGRET_JSON = "egret.json";
	String EGRET_SAVES = "saves";
	
	void game_engine_delete_cache();
	
	void game_engine_destory();
	
	IGameExternalInterface game_engine_get_externalInterface();
	
	IGameEngine game_engine_get_new_instance();
	
	View game_engine_get_view();

	void game_engine_init(Activity activity, String gameApkFolder, String gameFolder, String gameFile);
	
	void game_engine_init(Context context, String gameApkFolder, String gameFolder, String gameFile);
	
	void game_engine_onPause();
	
	void game_engine_onResume();
	
	void game_engine_onStop();
	
	void game_engine_set_engine_listener(IGameEngineListener listener);
	
	void game_engine_set_error_listener(ErrorListener listener);
	
	void game_engine_set_game_zip_update_listener(IGameZipUpdateListener listener);
	
	void game_engine_set_library_loader_type(int type);
	
	void game_engine_set_loading_view(View view);
	
	void game_engine_set_options(HashMap options);

}
