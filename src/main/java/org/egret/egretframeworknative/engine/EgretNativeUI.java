/*
 * Static bridge that gives the engine Android services: device and network identifiers, screen
 * size, toasts, alert and edit-box dialogs, and one shared progress dialog. init stores a Context
 * and a Handler, and every UI method posts its work to that Handler, so dialogs and toasts run on
 * the Handler's thread rather than the caller's. The progress dialog is driven by pd and pdStatus,
 * which showLoadingBar and dismissLoadingBar update from posted runnables. Most getters use the
 * stored context without checking it, so they need init to have run, and destory not to have run
 * since.
 */
package org.egret.egretframeworknative.engine;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.ui.EditBoxDialog;
import org.json.JSONException;
import org.json.JSONObject;

public class EgretNativeUI {
    private static final String TAG = "EgretNativeUI";
    /**
     * Created in init on the calling thread's Looper; it is null before init and after destory,
     * and then runOnUIThread drops work.
     */
    private static Handler handler = null;
    static Context context;
    static ProgressDialog pd;
    /**
     * Holds one of the three PROGRESS_DIALOG_ values below: pdGetInstance sets CREATE, a shown
     * dialog sets SHOW, and dismissLoadingBar sets DISSMISS.
     */
    static int pdStatus;

    private final static int PROGRESS_DIALOG_CREATE = 0;
    private final static int PROGRESS_DIALOG_SHOW = 1;
    private final static int PROGRESS_DIALOG_DISSMISS = 2;

    /**
     * Clearing handler makes later UI calls no-ops; clearing context makes pdGetInstance return
     * null and makes the unchecked getters fail.
     */
    public static void destory() {
        handler = null;
        context = null;
    }
    
    /**
     * Drops the reference without dismissing the dialog, so the next pdGetInstance builds a new
     * one.
     */
    public static void destoryLoadingBar() {
    	if (pd != null) {
    		pd = null;
    	}
    }

    public static void dismissLoadingBar() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                EgretContext.info(TAG, "dismiss pd status:" + pdStatus);
                // Only a shown dialog is dismissed; a dialog still at CREATE just has its status
                // moved to DISSMISS, and a status already at DISSMISS is left as it is.
                if (pdStatus == PROGRESS_DIALOG_SHOW) {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    pdStatus = PROGRESS_DIALOG_DISSMISS;
                } else if (pdStatus == PROGRESS_DIALOG_CREATE) {
                    pdStatus = PROGRESS_DIALOG_DISSMISS;
                }
                EgretContext.info(TAG, "pd dismiss");
            }
        });
    }

    /**
     * Returns the literal string "null", not a null reference, when the setting is absent; the
     * other getters below follow the same convention.
     */
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return "null";
        }
        return androidId;
    }

    /**
     * Tries each source in turn: the telephony device id, then the subscriber id (both only when
     * READ_PHONE_STATE is granted), then ANDROID_ID, and last "0", so the result is never null. It
     * uses the context passed in, not the stored one.
     */
    public static String getDeviceId(Context context) {
        if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            if (deviceId != null) {
                return deviceId;
            }
            deviceId = telephonyManager.getSubscriberId();
            if (deviceId != null) {
                return deviceId;
            }
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null ? androidId : "0";
    }

    /**
     * Height comes first, then width: a screen 1080 pixels wide and 1920 tall gives "1920*1080".
     */
    public static String getDisplayMetricsInfo() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return String.valueOf(displayMetrics.heightPixels) + "*" + String.valueOf(displayMetrics.widthPixels);
    }

    /**
     * Appends "egret" to the getDeviceId result, takes the MD5 of its UTF-8 bytes and returns the
     * 16-byte digest as 32 lowercase hex characters. If MD5 or UTF-8 is unavailable, it returns
     * the exception name plus a random double instead, which differs on every call.
     */
    public static String getHashDeviceId() {
        String deviceId = getDeviceId(context);
        deviceId += "egret";
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(deviceId.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "NoSuchAlgorithmException" + Math.random();
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return "UnsupportedEncodingException" + Math.random();
        }
        StringBuilder stringBuilder = new StringBuilder(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            // Masking with 255 turns the signed byte into 0..255, and values under 16 get a
            // leading zero so each byte takes two characters: byte 10 gives "0a" and byte -1 gives
            // "ff".
            if ((digest[i] & 255) < 16) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(digest[i] & 255));
        }
        deviceId = stringBuilder.toString();
        return deviceId;
    }

    /**
     * Requires READ_PHONE_STATE; without it, or when no id is available, returns "null".
     */
    public static String getImeiInfo() {
        if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (deviceId == null) {
                return "null";
            }
            return deviceId;
        }
        return "null";
    }

    /**
     * Follows the same permission rule as getImeiInfo but reads the subscriber id.
     */
    public static String getImsiInfo() {
        if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            String subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            if (subscriberId == null) {
                return "null";
            }
            return subscriberId;
        }
        return "null";
    }

    /**
     * Reads the wlan0 address by running cat as a process and returns the first line trimmed; it
     * returns the string "null" if the output is empty or the process cannot be started or read.
     */
    public static String getMacInfo() {
        String line = "";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ").getInputStream());
            LineNumberReader lineNumberReader = new LineNumberReader(inputStreamReader);
            // line starts as "", so the first pass reads a line; a null read loops back once and
            // then returns "null".
            do {
                if (line == null) {
                    return "null";
                }
                line = lineNumberReader.readLine();
            } while (line == null);
            return line.trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "null";
        }
    }

    /**
     * Asks WifiManager for the current connection's MAC address, which needs ACCESS_WIFI_STATE;
     * without it, returns "null".
     */
    public static String getMacInfoOld() {
        if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            String macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            if (macAddress == null) {
                return "null";
            }
            return macAddress;
        }
        return "null";
    }

    /**
     * The only getter that tolerates a null context and returns false for it; it also returns
     * false when there is no active network.
     */
    public static boolean getNetStatus() {
        if (context != null) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
     * Looper, and that thread then runs every posted UI runnable.
     */
    public static void init(Context context) {
        handler = new Handler();
        EgretNativeUI.context = context;
    }

    /**
     * Reuses the existing dialog if there is one and resets pdStatus to CREATE on every call that
     * has a context; with no context it clears pd, returns null and leaves pdStatus unchanged.
     */
    static ProgressDialog pdGetInstance() {
        if (EgretNativeUI.context == null) {
            EgretNativeUI.pd = null;
        } else {
            if (EgretNativeUI.pd == null) {
                EgretNativeUI.pd = new ProgressDialog(EgretNativeUI.context);
            }
            EgretNativeUI.pdStatus = PROGRESS_DIALOG_CREATE;
        }
        return EgretNativeUI.pd;
        
    }

    /**
     * Synchronized on the class; posts r to the handler's thread, or silently discards it when
     * init has not run or destory has cleared the handler.
     */
    public static synchronized void runOnUIThread(Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }

    /**
     * The OK button has an empty listener, so pressing it only closes the dialog.
     */
    public static void showDialog(final String title, final String message) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(EgretNativeUI.context).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        });
    }

    /**
     * The dialog is built with the context stored by init; all other values pass straight to
     * EditBoxDialog.
     */
    public static void showEditBoxDialog(Context context, final String title, final String text, final int inputMode, final int inputFlag, final int returnType, final int maxLength, final int x, final int y, final int width, final int height, final int fontSize) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                EditBoxDialog dialog = new EditBoxDialog(EgretNativeUI.context,title,text,inputMode,inputFlag,returnType, maxLength, x,y,width,height,fontSize);
                dialog.show();
            }
        });
    }

    /**
     * The JSON is parsed on the caller's thread before posting. title, text, inputMode, inputFlag,
     * returnType and maxLength are required: a missing or mistyped one throws JSONException, which
     * is printed, and no dialog appears. Absent optional keys fall back as follows: x, y and
     * "fount_size" to Integer.MIN_VALUE, and width and height to -1.
     */
    public static void showEditBoxDialog(String config) {
        try {
            JSONObject json = new JSONObject(config);
            final String title = json.getString("title");
            final String text = json.getString("text");
            final int inputMode = json.getInt("inputMode");
            final int inputFlag = json.getInt("inputFlag");
            final int returnType = json.getInt("returnType");
            final int maxLength = json.getInt("maxLength");
            final int x = json.has("x") ? json.getInt("x") : Integer.MIN_VALUE;
            final int y = json.has("y") ? json.getInt("y") : Integer.MIN_VALUE;
            final int width = json.has("width") ? json.getInt("width") : -1;
            final int height = json.has("height") ? json.getInt("height") : -1;
            final int fontSize = json.has("fount_size") ? json.getInt("fount_size") : Integer.MIN_VALUE;
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    new EditBoxDialog(EgretNativeUI.context, title, text, inputMode, inputFlag, returnType, maxLength, x, y, width, height, fontSize).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showErrorTips(final String errorMessage) {
        // A null or empty message is ignored and not logged.
        if (errorMessage != null && !errorMessage.equals("")) {
            // Logged at once on the caller's thread, and again when the toast runnable runs.
            Log.d(TAG, errorMessage);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // context is read only when the runnable runs, so a destory in between skips
                    // the toast but still logs.
                    if (EgretNativeUI.context != null) {
                        Toast.makeText(EgretNativeUI.context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    Log.d(TAG, "showErrorTips errorMessage = " + errorMessage);
                }
            });
        }
    }

    /**
     * Posted to the handler thread, where it fetches or creates the shared dialog, sets its texts,
     * sleeps 500 ms on that thread and then shows the dialog if pdStatus is CREATE or SHOW.
     * pdGetInstance has just set CREATE, so the check passes unless another thread changes
     * pdStatus during the sleep.
     */
    public static void showLoadingBar(final String title, final String message) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog pd = EgretNativeUI.pdGetInstance();
                if (pd != null) {
                    pd.setTitle(title);
                    pd.setMessage(message);
                    try {
                        // An interrupt here skips the show call below, leaving the dialog hidden
                        // and pdStatus at CREATE.
                        Thread.sleep(500);
                        EgretContext.info(TAG, "show pd status:" + pdStatus);
                        if (pdStatus == PROGRESS_DIALOG_CREATE || pdStatus == PROGRESS_DIALOG_SHOW) {
                            EgretNativeUI.pd.show();
                            pdStatus = PROGRESS_DIALOG_SHOW;
                        }
                        EgretContext.info(TAG, "pd show");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Any length other than "long", including "short", gives Toast.LENGTH_SHORT; with no context
     * the message is only logged.
     */
    public static void showToast(final String message, final String length) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (EgretNativeUI.context != null) {
                    Toast.makeText(EgretNativeUI.context, message, length.equals("long") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
                Log.d(TAG, "showToast message = " + message);
            }
        });
    }
}
