/*
 * Decodes images into Android bitmaps and converts raw pixel arrays for the native engine.
 * createWithFile reads a file path or asset, optionally as RGB_565 for opaque images.
 * createWithFileAsync queues that work on a background loader thread, which reports each result
 * through JniShell.nativeLoadTextureCallBack. Pixel arrays become bitmaps, base64 data-URL bytes
 * or saved files. A lazily created singleton holds the load queues and the current texture-upload
 * batch, whose start, progress and completion are forwarded to a listener by reflection;
 * releaaseBitmapTool drops the singleton and stops its loop.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.egret.android.util.ReflectUtil;
import org.egret.egretframeworknative.EgretContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapTool {
	private static final String TAG = "BitmapTool";

	
	public final static String GL_RGBA = "GL_RGBA";
	public final static String GL_ALPHA = "GL_ALPHA";
	public final static String GL_RGB = "GL_RGB";

	/**
	 * Created lazily only by dumpAllTextures and createWithFileAsync. Without it,
	 * uploadAllTextures completes the listener at once and the static callbacks are dropped.
	 */
	private static BitmapTool instance;
		
	/**
	 * Static switch read by every later createWithFile call. When true, each image is analysed for
	 * alpha and opaque ones are decoded as RGB_565.
	 */
	private static boolean is_compress_to_565 = false;
	
	/**
	 * Set when addBitmapLoader starts the loader thread and cleared by dispose. loadingLoop checks
	 * it between tasks and after each sleep, and returns once it is false, leaving queued tasks
	 * unloaded.
	 */
	private boolean isLoadingLoopRun = false;
	
	/**
	 * Double buffer: new tasks go into bitmapLoaderList_Current under its lock, the loader drains
	 * bitmapLoaderList_OnUse, and loadingLoop swaps the two references after each pass.
	 */
	private ArrayList bitmapLoaderList_Current = new ArrayList();
	private ArrayList bitmapLoaderList_OnUse = new ArrayList();	
	
	public static void setCompressImageTo565(boolean isCompress){
		is_compress_to_565 = isCompress;
	}
	
	
	private static void createInstance(){
		instance = new BitmapTool();	
	}
	
	
	private void addBitmapLoader(BitmapLoadTask task){
		synchronized(bitmapLoaderList_Current){
			bitmapLoaderList_Current.add(task);
		}
		
		if(isLoadingLoopRun == false) {
			isLoadingLoopRun = true;
			new Thread(new LoadingLoopRunnable(this)).start();
		}
	}

	
	
	public void dispose(){
		isLoadingLoopRun = false;
	}
	
	/**
	 * Runs on the loader thread. Each pass loads the working list front to back while holding its
	 * lock, then sleeps 10 ms, then swaps lists, so tasks added meanwhile load on the next pass in
	 * the order they were added. Example: A and B added during a pass become the working list [A,
	 * B] after the swap.
	 */
	final void loadingLoop(){
		ArrayList list;
		while(isLoadingLoopRun) {
			synchronized(bitmapLoaderList_OnUse) {
				while(!bitmapLoaderList_OnUse.isEmpty()) {
					if(!isLoadingLoopRun) {
						return;
					}
					
					BitmapLoadTask task = (BitmapLoadTask) bitmapLoaderList_OnUse.get(0);
					task.load();
					bitmapLoaderList_OnUse.remove(0);
				}
			}
			
			try
			  {
			   Thread.sleep(10);  //NOTE 10 毫秒切换一次。
			  }
			 catch(Exception err)
			  {
			   err.printStackTrace();
			  }
	
	
			if(!isLoadingLoopRun) {
				return;
			}
			
			
			// swap the pending list with the emptied working list
			list = bitmapLoaderList_OnUse;
			
			// Locks are taken pending list first, then working list. The working list being
			// swapped out was fully drained, so it becomes the new empty pending list.
			synchronized(bitmapLoaderList_Current) {
				synchronized(bitmapLoaderList_OnUse) {
					bitmapLoaderList_OnUse = bitmapLoaderList_Current;					
					bitmapLoaderList_Current = list;
				}
			}
		}
		
	}



	/**
	 * Increments once per upload request. currentId keeps the newest value, and start, progress
	 * and completion events carrying any other id are ignored.
	 */
	static int idCount = 0;
	int currentId; // 当前上传批次ID。
	Object uploadTextureListener;
	boolean lockDumpTextures = false;
	
	

	
	private void _dumpAllTextures(){
		EgretContext.post(new DumpTexturesRunnable(this));
	}
	
	
	public static void dumpAllTextures() {
		if(instance == null){
			createInstance();
		}
		
		if(instance != null){
			instance._dumpAllTextures();
		}
	}

	/**
	 * Each request starts a new batch and replaces the listener, so events from an earlier batch
	 * are dropped. Example: two calls get ids 1 and 2; a later onUploadTextureComplete(1) is
	 * ignored, and only id 2 reaches the listener.
	 */
	private void _uploadAllTextures(Object listener) {
		uploadTextureListener = listener;
		currentId = ++idCount;
		EgretContext.post(new UploadTexturesRunnable(this));
	}
	
	
	/**
	 * Without a singleton, the listener gets onUploadTextureComplete at once, with no start or
	 * progress events.
	 */
	public static void uploadAllTextures(Object listener) {
		if(instance != null){
			instance._uploadAllTextures(listener);
		}else{
			if(listener != null){
				_uploadTextureComplete(listener);
			}
		}
	}
	
	private void _uploadTextureStart(int id) {
		EgretContext.debug(TAG, "_uploadTextureStart : (" + id + ")");
		if(currentId == id){
			if(uploadTextureListener != null){
				ReflectUtil.invoke( uploadTextureListener, "onUploadTextureStart", null, null);
			}
		}
		
	}

	private void _uploadTextureProgress(int id, String filename, boolean isfinished, int total, int current) {
		EgretContext.debug(TAG, "_uploadTextureCallBack : (" + id + "," + total + "," + current + ")");
		if(currentId == id){
			if(uploadTextureListener != null){
				// The types are primitive boolean and int, matching
				// onUploadTextureProgress(String, boolean, int, int), while argValues holds the
				// autoboxed values.
				Class[] argTypes = {String.class, boolean.class, int.class, int.class};
				Object[] argValues = {filename, isfinished, total, current};
				ReflectUtil.invoke( uploadTextureListener, "onUploadTextureProgress", argTypes, argValues);
			}
		}
	}
	
	/**
	 * Like start and progress, a completion carrying an older id is ignored; clearing the listener
	 * makes later callbacks reach nothing.
	 */
	private void _uploadTextureComplete(int id) {
		EgretContext.debug(TAG, "_uploadTextureStart : (" + id + ")");
		if(currentId != id) return;
		_uploadTextureComplete(uploadTextureListener);
		lockDumpTextures = false;
		uploadTextureListener = null;
	}
	
	private static void _uploadTextureComplete(Object listener){
		if(listener != null)
			ReflectUtil.invoke( listener, "onUploadTextureComplete", null, null );		
	}

	static void onUploadTextureProgress(int id, String filename, boolean isfinished, int total, int current){
		if(instance != null)
			instance._uploadTextureProgress(id, filename, isfinished, total, current);
	}
	
	static void onUploadTextureComplete(int id){
		if(instance != null)
			instance._uploadTextureComplete(id);
	}
	
	
	static void onUploadTextureStart(int id){
		if(instance != null)
			instance._uploadTextureStart(id);
	}

	public static void releaaseBitmapTool()
	{
		// The reference is cleared before dispose, so calls arriving meanwhile see no singleton. A
		// later createWithFileAsync or dumpAllTextures builds a fresh one with its own loader
		// thread.
		BitmapTool tmpInstance = instance;
		instance = null;
		
		if(null != tmpInstance)
		{
			tmpInstance.dispose();
		}
	}
	
    static final String[] imgTypes = 
    	{
    		"image/gif", 
    		"image/png", 
    		"image/jpeg", 
    		"image/x-icon",
    	};

    /**
     * Parallel to imgTypes by index. The null entries make typeToCompressFormat return null for
     * gif and x-icon.
     */
    static final Bitmap.CompressFormat[] compressFormats = 
    	{
    		null, 	//NOTE： android image part，not support gif 
    		Bitmap.CompressFormat.PNG,
    		Bitmap.CompressFormat.JPEG,
    		null,
    	};

	static final String html_img_label_data = "__BASE64_DATA__";
	static final String html_img_label_type = "__IMGTYPE__";
	static final String html_img_data = "data:__IMGTYPE__;base64,__BASE64_DATA__";

	//NOTE: unusd html template
	static final String htmlBase64 = "<html>\r\n" +
	        "<body>\r\n" +
	        "<img src=\"__BASE64_DATA__\">\r\n" +
	        "</body>\r\n" +
	        "</html>\r\n";
    
    /**
     * Removes every whitespace character; the \s* alternative also matches empty spans, which stay
     * empty. Example: "a b" plus a newline becomes "ab", and null gives an empty string.
     */
    public static String replaceBlank(String str) {
    	String dest = "";
    	if (str!=null) {
    		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
    		Matcher m = p.matcher(str);
    		dest = m.replaceAll("");
    	}
    	return dest;
	}
    
    /**
     * Compresses at quality 100 into memory and encodes without line breaks, giving one continuous
     * string. Every failure, including an unsupported type, returns an empty string rather than
     * null.
     */
    public static String bitmapToBase64(String type, Bitmap bitmap) {
		Bitmap.CompressFormat compressFormat = typeToCompressFormat(type);
		if(compressFormat == null) {
			EgretContext.error(TAG, "bitmapToBase64: unkonwn type");
			return "";
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (!bitmap.compress(compressFormat, 100, baos)) {
			EgretContext.error(TAG, "bitmapToBase64: bitmap.compress fail type=" + type);
			return "";
		}
		String str = Base64.encodeToString(baos.toByteArray(),Base64.NO_WRAP);
		if(str == null){
			EgretContext.error(TAG, "bitmapToBase64: encodeToString fail type=" + type);
			return "";
		}
		return  str;
	}

	public static Bitmap.CompressFormat typeToCompressFormat(String type) {
		Bitmap.CompressFormat fmt = null;
		for(int i = 0, count = imgTypes.length; i < count; ++i){
			if(type.compareTo(imgTypes[i]) == 0){
				fmt = compressFormats[i];
				return fmt;
			}
		}
		return fmt;
	}
	
	/**
	 * Returns the UTF-8 bytes of a data URL such as data:image/png;base64,<encoded>. It returns
	 * null when the pixels are empty, the bitmap cannot be made or the type has no encoder; only
	 * image/png and image/jpeg have one.
	 */
	public static byte[] toDataURL(String type, int[] pixelData, int w, int h, String pixelFormat) {
		if(pixelData == null || pixelData.length < 1){
			EgretContext.error(TAG, "upToDataUrl: pixelData is empty");
			return null;
		}
		
		Bitmap bitmap = pixelToBitmap(pixelData, w, h, pixelFormat);
		if(bitmap == null) {
			EgretContext.error(TAG, "upToDataUrl: pixelToBitmap fail type=" + type + ";pixelFormat=" + pixelFormat);
			return null;
		}
		
		String base64 = bitmapToBase64(type, bitmap);
		if(base64 == null || base64.isEmpty()){
			EgretContext.error(TAG, "upToDataUrl: bitmapToBase64 fail type=" + type + ";pixelFormat=" + pixelFormat);
			return null;
		}
		
		String htmlstr = html_img_data;
		htmlstr = htmlstr.replace(html_img_label_type, type);
		htmlstr = htmlstr.replace(html_img_label_data, base64);
		
		try {
		    return htmlstr.getBytes("utf-8");
		} catch (UnsupportedEncodingException e){
			EgretContext.error(TAG, "base64 str getBytes(utf-8) fail");
			e.printStackTrace();
		}
		
		return null;
	}


	/**
	 * GL_RGBA maps to ARGB_8888, GL_ALPHA to ALPHA_8 and GL_RGB to RGB_565. Null, empty or any
	 * other name falls back to ARGB_8888.
	 */
	private static Bitmap.Config pixelFormatStringToConfig(String pixelFormat) {
		if(pixelFormat != null && !pixelFormat.isEmpty()) {
			if(pixelFormat.equals(GL_RGBA))
				return Bitmap.Config.ARGB_8888;
			else if(pixelFormat.equals(GL_ALPHA))
				return Bitmap.Config.ALPHA_8;
			else if(pixelFormat.equals(GL_RGB))
				return Bitmap.Config.RGB_565;
		}
		
		return Bitmap.Config.ARGB_8888;
	}
	/**
	 * 
	 * @param pixelData  pixel data
	 * @param w  width
	 * @param h  height
	 * @param pixelFormat  GL_RGB, GL_RGBA, GL_ALPHA
	 * @return power png bitmap.  null if it failed
	 */
	public static Bitmap pixelToBitmap(int[] pixelData, int w, int h, String pixelFormat) {
		if(pixelData == null || pixelData.length < 1){
			EgretContext.error(TAG, "pixelToBitmap: pixelData is empty");
			return null;
		}
		
		Bitmap.Config config = pixelFormatStringToConfig(pixelFormat);
		// Each int is read as one ARGB colour, row by row from the top left, so the array needs at
		// least w*h entries, e.g. 8 for a 4x2 image.
		Bitmap bitmap = Bitmap.createBitmap(pixelData, w, h, config);
		
		return bitmap;
	}
	
	/**
	 * Synchronized, so saves run one at a time. After the checks, it encodes the bitmap twice:
	 * once to filename and once under FileTool.getSDPath() with the same name. Example:
	 * out/shot.png is also written as <SD path>/shot.png. Failures are only logged.
	 */
	private synchronized static void saveToFile(String type, String filename, int[] pixelData, int w, int h, String pixelFormat) {
		if(pixelData == null || pixelData.length < 1){
			EgretContext.error(TAG, "saveTofile: pixelData is empty");
			return;
		}
		
		if(!presetOutFile(filename)){	//NOTE: 需要提前准备好 filename 的父目录，否则，save 时 会失败
			EgretContext.error(TAG, "saveTofile: presetOutFile fail");
			return;
		}
		
		Bitmap.CompressFormat format = typeToCompressFormat(type);
		
		Bitmap bitmap = pixelToBitmap(pixelData, w, h, pixelFormat);
		if(bitmap == null) {
			EgretContext.error(TAG, "saveTofile: create bitmap fail");
			return;
		}
		

		try{
			//保存文件到指定路径
			File ef = new File(filename);
			FileOutputStream out = new FileOutputStream(ef);
			
			bitmap.compress(format, 100, out);
			out.flush();
			out.close();
			
			//复制
			File tmpFile = new File(FileTool.getSDPath() + "/" + ef.getName());
			out = new FileOutputStream(tmpFile);
			bitmap.compress(format, 100, out);
			out.flush();
			out.close();
			
		}catch(Exception e){
			e.printStackTrace();
			EgretContext.error(TAG, "saveTofile: save file fail");
		}
		
	}
	
	
	/**
	 * Upper-cases the extension, maps JPG to JPEG and compares it with the CompressFormat enum
	 * names. Example: a.jpg gives JPEG, while a.bmp falls back to PNG with a warning.
	 */
	private static Bitmap.CompressFormat getCompressFormatByFileName(String filename) 
	{
		String ext = FileTool.getExtensionName(filename).toUpperCase();
		if(ext.compareTo("JPG") == 0) {
			ext = "JPEG";
		}

		Bitmap.CompressFormat compressFormat = null;
		Bitmap.CompressFormat[] compressFormats = Bitmap.CompressFormat.values();  
		for(int i = 0; i < compressFormats.length; ++i) {
			 if(compressFormats[i].name().compareTo(ext) == 0)
			 {
				 compressFormat = compressFormats[i];
				 break;
			 }
		}
	
		if(compressFormat == null) 
		{
			EgretContext.warn(TAG, "getCompressFormatByFileName : No compressFormat finded, " 
					+ "Use PNG as default. file = " + filename);
			compressFormat = Bitmap.CompressFormat.PNG;	
		}
		return compressFormat;
	}
	
	
	
	
	final static class BitmapLoadTask{
		int id;
		String path;
		boolean cancelled = false;
		
		public BitmapLoadTask(int id, String path) {
			this.id = id;
			this.path = path;
		}
		
		public void load() {
			if(!cancelled) {
				EGTBitmapWrapper wrapper = createWithFile(path);
				// createWithFile always returns a wrapper, so success depends on whether it holds
				// a decoded bitmap.
				JniShell.nativeLoadTextureCallBack(id, wrapper!=null && wrapper.bitmap!=null, path, wrapper);
			}
		}
	}
	
	private static void createWithFileAsync(int id, String path) {
		if(instance == null){
			createInstance();
		}
		instance.addBitmapLoader(new BitmapLoadTask(id, path));
	}
	
	
	/**
	 * Paths starting with "/" are read from the file system, and all others through the asset
	 * manager. RGB_565 is chosen before decoding, only when the switch is on and the analysis
	 * finds no alpha; otherwise ARGB_8888 is used. Errors are printed, not thrown, and a failed
	 * decode yields a wrapper with a null bitmap.
	 */
	public static EGTBitmapWrapper createWithFile(String path) {
		AssetManager assetManager = FileTool.getAssetManager();
		InputStream is = null;
		Bitmap bitmap = null;
		ImageAlphaInfo info = null;

		if(is_compress_to_565){
			info = new ImageAlphaInfo(path);
		}
		
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		if(is_compress_to_565 && info != null && !info.hasAlpha()){
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
		} else {
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		
		try {			
			if (path.startsWith("/")) {
				is = new FileInputStream(new File(path));
			} else {
				is = assetManager.open(path);
			}
			
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			if(bitmap == null) {
				EgretContext.error(TAG, "image createWithFile fail: " + path);
			} else {
				// A bitmap with no reported config is copied into RGB_565 when the switch is on,
				// else into ARGB_8888.
				if (bitmap.getConfig() == null)	{
					bitmap = bitmap.copy(is_compress_to_565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888, false);
				} 
				
				if(info != null){
					if(bitmap.hasAlpha() != info.hasAlpha()){
						EgretContext.error(TAG, "image analize error : image name = " + path);
					}
				}
			}			
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
		
		return new EGTBitmapWrapper(bitmap, opt);
	}
	
	
	/**
	 * Returns false only when FileTool rejects the path or the parent directories cannot be
	 * created. A path with no parent, or one whose parent directory already exists, passes.
	 */
	private static boolean presetOutFile(String file) {
		if(!FileTool.checkFileParentIsValid(file)) {
			//防止某些妖孽在 ../outpath 中输出文件
			EgretContext.error(TAG, "presetOutFile: \"..\" is not allowed. file=" + file);
			return false;
		}
		
		File outFile = new File(file);
		File outParent = outFile.getParentFile();
		if(outParent != null && !outParent.getAbsolutePath().isEmpty()) {
			if(!outParent.exists() || !outParent.isDirectory()) {
				if(!outParent.mkdirs()) {
					EgretContext.error(TAG, "presetOutFile: parent mkdirs fail. file=" + file);
					return false;
				}
			}
		}
		
		return true;
	}
}
