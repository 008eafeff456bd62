/*
 * Gathers device, SIM, hardware, storage and app details into a JSON report, can add the runtime
 * log, encrypts the report with an RSA public key and posts it over HTTP. collectDeviceInfo and
 * putRuntimeVersion fill the shared deviceInfo object. That object is already nested under
 * "device" in report, so later puts appear in the report without being added again. reportStat
 * builds the encrypted payload field and starts StatUploadTask on a new thread, which reads
 * payload and statUrl from this instance. setServerUrl replaces the default endpoint only when the
 * supplied key matches an MD5 hash of the URL plus a fixed suffix.
 */
package org.egret.egretframeworknative;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.egret.android.util.CryptoUtil;
import org.egret.android.util.Md5Util;
import org.egret.egretframeworknative.engine.EgretNativeUI;
import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeStatReporter {

    static final String TAG = RuntimeStatReporter.class.getSimpleName();

    /**
     * Compared by ordinal: buildPayload adds the log for ERROR and VERBOSE but not for DEVICE.
     */
    public enum ReportLevel {
        DEVICE,
        ERROR,
        VERBOSE
    }

    /**
     * Top-level report that is serialized and encrypted into payload.
     */
    private JSONObject report = new JSONObject();
    /**
     * The same instance as report's "device" entry, so fields put here are filled in place.
     */
    private JSONObject deviceInfo = new JSONObject();

    /**
     * Form-encoded body "runtime=<cipher>". It stays null until a build succeeds, and it keeps the
     * last good value if a later encryption fails.
     */
    String payload;
    String statUrl = "http://runtime.statistics.heron.example/runtimeStat.php";

    public RuntimeStatReporter() {
        try {
            // Links deviceInfo into the report once. The key is a fixed non-null string, so the
            // empty catch is not expected to run.
            report.put("device", deviceInfo);
        } catch (JSONException e) {
        }
    }

    /**
     * Encrypts the payload's UTF-8 bytes with the embedded public key through CryptoUtil and
     * returns URL-safe Base64, or null when encryption throws.
     */
    private String encryptPayload(String payload) {

        // hex-encoded RSA public key used to encrypt the report
        final String publicKeyHex = "30819f300d06092a864886f70d010101050003818d0030818902818100e518220c9f14c096ffbce299a54550ab099563f054e5278c283131aa28f5bfc14b6fc03b00b68b279c5264ed91690f161e4bdededa4478502f538d5fa0e0963ca8af1eee6d66b2993d697accec01fadc2dbebc0ca922b18f856da0f1b12da19f6e174057a7e349f1ed552fd5c8ee9730c42b475be0d17c1f35d6a9cc3e3f801f0203010001";
        byte[] publicKey = CryptoUtil.hexToBytes(publicKeyHex);
        byte[] data;

        try {
            data = CryptoUtil.encryptRsa(payload.getBytes("UTF-8"), publicKey);
        } catch (Exception e1) {
            return null;
        }

        return CryptoUtil.toUrlSafeBase64(data);
    }

    private void buildPayload(ReportLevel level) {

        // Example: ERROR has ordinal 1, which is greater than 0, so the log is included; DEVICE
        // has ordinal 0 and skips it.
        if (level.ordinal() > ReportLevel.DEVICE.ordinal()) {

            String logContent = EgretContext.getLogContent();
            if (logContent != null) {

                try {
                    // The "log" key stays in report, so a later DEVICE report still carries the
                    // last log that was added.
                    report.put("log", logContent);
                } catch (JSONException e) {
                    // A failed put abandons the build and leaves payload at its previous value.
                    return;
                }
            }
        }

        // The whole report, including the nested device object, is encrypted as one string.
        String cipher = encryptPayload(report.toString());

        if (cipher != null) {
            this.payload = "runtime=" + cipher;
        }
    }

    /**
     * Returns {operator, subscriber id}. It returns the strings "null" and "0" when there is no
     * context or READ_PHONE_STATE isn't granted.
     */
    public static String[] getSimInfo(Context context) {

        String[] info = {"null", "0"};

        if (context == null)
            return info;

        int result = context.getPackageManager()
                .checkPermission(android.Manifest.permission.READ_PHONE_STATE,
                        context.getPackageName());

        if (result != PackageManager.PERMISSION_GRANTED)
            return info;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The operator is read only when the SIM is ready, but the subscriber id is read
        // regardless of SIM state.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            info[0] = tm.getSimOperator();
        }

        info[1] = tm.getSubscriberId();

        return info;

    }

    private String currentTimeString() {
        SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
        return date.format(new Date(System.currentTimeMillis()));

    }

    /**
     * Reads the phone_end_time millis from default shared preferences, using the app_context
     * registered in EgretContext, and formats them with the same pattern as currentTimeString.
     * Returns an empty string when there is no context or the stored value is the -1 default.
     */
    private String getPhoneEndTime() {
        String time = "";

        Context context = (Context) EgretContext.get("app_context");

        if (context != null) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
            long egretTime = sharedPreferences.getLong("phone_end_time", -1);
            if (egretTime != -1L) {
                time = date.format(new Date(egretTime));
            }
        }

        return time;
    }

    /**
     * Requires a non-null context, because it is dereferenced at once and only JSONException is
     * caught. A JSONException stops collection at that field, and the fields put before it stay in
     * place.
     */
    public void collectDeviceInfo(Context context, String gameId) {

        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();

            String deviceId = EgretNativeUI.getDeviceId(context);

            deviceInfo.put("id", deviceId);

            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("android", Build.VERSION.RELEASE);
            deviceInfo.put("package", packageName);

            deviceInfo.put("gameId", gameId);

            String ip = org.egret.runtime.net.NetworkUtil.getLocalIpAddress(context);

            // Falls back to the alternate address when the first lookup gives null or an empty
            // string.
            if (ip == null || ip.isEmpty())
                ip = org.egret.runtime.net.NetworkUtil.getAlternateIpAddress(context);

            deviceInfo.put("ip", ip);

            deviceInfo.put("phone_time", currentTimeString());

            deviceInfo.put("phone_end_time", getPhoneEndTime());

            String[] simInfo = getSimInfo(context);

            deviceInfo.put("sim_operator", simInfo[0]);
            // A null subscriber id makes JSONObject.put remove the key, so the field is then
            // absent.
            deviceInfo.put("imsi", simInfo[1]);

            deviceInfo.put("imei", EgretNativeUI.getImeiInfo());
            // Comes from the same call as the "id" field above.
            deviceInfo.put("android_id", EgretNativeUI.getDeviceId(context));
            deviceInfo.put("mac", EgretNativeUI.getMacInfo());

            deviceInfo.put("cpu", getCpuInfo());

            Point pt = getScreenResolution(context);

            // Written as "width,height" in pixels, for example "1080,1920".
            deviceInfo.put("screen_resolution", pt.x + "," + pt.y);

            double[] ds = getScreenSize(context);
            deviceInfo.put("screen_size", ds[0] + "," + ds[1]);

            long[] ram = getRamSize(context);
            // Each storage pair is written as "total,available" in bytes.
            deviceInfo.put("ram", ram[0] + "," + ram[1]);

            long[] rom = getRomSize();
            deviceInfo.put("rom", rom[0] + "," + rom[1]);

            long[] sdcard = getSdcardSize();
            deviceInfo.put("sdcard", sdcard[0] + "," + sdcard[1]);

            deviceInfo.put("net_type", org.egret.runtime.net.NetworkUtil.getNetType(context));

            deviceInfo.put("sdk_int", Build.VERSION.SDK_INT);

            deviceInfo.put("cpu_abi", Build.CPU_ABI);

            // Package lookups have their own catch, so a failure only blanks version and label
            // instead of ending collection.
            try {
                PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);

                deviceInfo.put("version", packageInfo.versionName);

                ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 0);

                CharSequence label = manager.getApplicationLabel(applicationInfo);

                deviceInfo.put("label", label);

            } catch (Exception e) {
                deviceInfo.put("version", "");
                deviceInfo.put("label", "");
            }

        } catch (JSONException e) {
        }

    }

    /**
     * Logs the version and stores it as deviceInfo "runtime". It reaches a report only if called
     * before reportStat builds the payload.
     */
    public void putRuntimeVersion(String version) {

        try {
            EgretContext.info(TAG, String.format("Heron %s", version));
            deviceInfo.put("runtime", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Accepts url only when md5(url + fixed suffix) equals key. Any mismatch resets statUrl to the
     * default endpoint instead of keeping an earlier custom one.
     */
    public void setServerUrl(String url, String key) {

        String hash = Md5Util.md5(url + "SALT_PLACEHOLDER");

        if (hash.equals(key)) {
            statUrl = url;
        } else {
            statUrl = "http://runtime.statistics.heron.example/runtimeStat.php";
        }

    }

    /**
     * Nothing is uploaded when no payload has ever been built or the URL is null or empty.
     */
    public void reportStat(ReportLevel level) {

        buildPayload(level);

        if (payload == null)
            return;

        // The flush happens even when the URL check below then skips the upload.
        EgretContext.flush();

        if (statUrl == null || statUrl.isEmpty())
            return;

        // Each call starts a new thread. StatUploadTask reads payload and statUrl when it runs, so
        // a later call can change what an earlier thread sends.
        new Thread(new StatUploadTask(this)).start();

    }

    /**
     * Returns {total, available} bytes of the data partition as block size times block count. For
     * example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000.
     */
    public long[] getRomSize() {

        long romSize[] = new long[2];
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        romSize[0] = blockSize * totalBlocks;
        romSize[1] = blockSize * availableBlocks;

        return romSize;
    }

    /**
     * Returns {total, available} RAM in bytes from ActivityManager.MemoryInfo.
     */
    public long[] getRamSize(final Context context) {

        ActivityManager myActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        myActivityManager.getMemoryInfo(mi);

        return new long[]{mi.totalMem, mi.availMem};
    }

    /**
     * Gives the real display size in pixels, including system decoration areas, and stays 0,0 for
     * a null context.
     */
    public Point getScreenResolution(Context context) {

        Point pt = new Point();

        if (context != null) {

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            wm.getDefaultDisplay().getRealSize(pt);
        }

        return pt;
    }

    /**
     * Returns {total, available} external storage bytes, or {0, 0} when storage isn't mounted.
     */
    public long[] getSdcardSize() {

        long[] sd = new long[2];
        // 判断sdcard上的空间
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();

            sd[0] = blockCount * blockSize;// SD卡的总空间
            sd[1] = availCount * blockSize;// SD卡的剩余空间
        }

        return sd;
    }

    /**
     * Joins the non-empty lines of /proc/cpuinfo, each followed by "|", so lines A and B become
     * "A|B|". Returns the string "null" if reading fails.
     */
    public String getCpuInfo() {

        FileReader fr = null;
        BufferedReader reader = null;
        String result = "null";

        try {

            fr = new FileReader("/proc/cpuinfo");

            if (fr != null) {

                reader = new BufferedReader(fr);
                StringBuffer stringBuffer = new StringBuffer();

                String line = reader.readLine();

                while (line != null) {

                    if (!line.isEmpty()) {
                        stringBuffer.append(line).append("|");
                    }

                    line = reader.readLine();
                }

                result = stringBuffer.toString();

                fr.close();

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (fr != null) {

                try {
                    fr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return result;

    }

    /**
     * Computes width and height in inches as pixels divided by the per-axis dpi. For example, 1080
     * px at 420 xdpi gives about 2.57. Returns {0, 0} for a null context.
     */
    public double[] getScreenSize(Context context) {

        double[] ret = new double[2];

        if (context == null)
            return ret;

        Point pt = getScreenResolution(context);

        if (pt == null)
            return ret;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        ret[0] = pt.x / dm.xdpi;
        ret[1] = pt.y / dm.ydpi;

        return ret;
    }

    /**
     * Returns the unencrypted report JSON.
     */
    public String toJsonString() {
        return report.toString();
    }
}
