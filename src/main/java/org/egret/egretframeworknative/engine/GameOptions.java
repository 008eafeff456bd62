/*
 * Eagerly created singleton holding a raw HashMap of option values by string key, filled through
 * setOption and read through getOption or getStringOption. The constructor seeds only
 * egret.runtime.egretRoot, while init clears the whole map and puts in the four debug defaults, so
 * that root key is gone once init runs.
 */
package org.egret.egretframeworknative.engine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.egret.egretframeworknative.EgretContext;

public class GameOptions {
	private static final String TAG = GameOptions.class.getSimpleName();
	public static final String DEBUG_NO_CACHE="debug.no_cache";
	public static final String DEBUG_VM_SHOW_LOG="debug.vm_show_log";
	public static final String DEBUG_MAX_VM_MEMORY="debug.max_vm_memory";
	public static final String DEBUG_MAX_GPU_MEMORY="debug.max_gpu_memory";
	
	private static GameOptions instance = new GameOptions();
	
	private HashMap options = new HashMap();
	
	private GameOptions(){
		options.put("egret.runtime.egretRoot", "egret");
	}
	
	public static GameOptions getInstance(){
		return instance;
	}
	
	public void clearOption(){
		if(options != null){
			options.clear();
		}
	}
	
	public void dumpAllInfo(){
		Iterator<Entry<String,Object>> iterator = options.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String,Object> entry = iterator.next();
			EgretContext.debug(TAG, entry.getKey() + ": " + entry.getValue());
		}
	}
	
	public boolean getDebugNoCache(){
		// True only when the stored value's toString is exactly "1"; absent keys and the default
		// "0" both give false.
		return "1".equals(this.getStringOption(GameOptions.DEBUG_NO_CACHE));
	}
	
	public Object getOption(String key) {
		// Returns null both for absent keys and for keys stored with a null value.
		return options.containsKey(key) ? options.get(key) : null;
	}
	
	/**
	 * Returns the map itself, so changes made through it affect every caller.
	 */
	public HashMap getOptions(){
		return options;
	}
	
	public String getStringOption(String key) {
		Object value = getOption(key);
		EgretContext.debug(TAG, "getStringOption: " + key + ",value:" + value);
		return value != null ? value.toString():null;
	}
	
	public void init(){
		options.clear();

		options.put(DEBUG_NO_CACHE, "0");
		options.put(DEBUG_VM_SHOW_LOG, "1");
		options.put(DEBUG_MAX_VM_MEMORY, "0");
		options.put(DEBUG_MAX_GPU_MEMORY, "0");
	}
	
	public void setOption(String key, Object value){
		options.put(key, value);
	}
	
	public void setStringOption(String key, String value){
		EgretContext.debug(TAG, "setStringOption: " + key + "," + value);
		setOption(key, value);
	}

}
