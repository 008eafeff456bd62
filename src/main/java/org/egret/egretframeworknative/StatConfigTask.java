/*
 * Runs the device-level stats report. It fetches the reporter registered under "data" in
 * EgretContext and fills its device info with the configured game id. It applies a custom server
 * URL only when both the URL and key options are set, then records the runtime version and sends a
 * DEVICE report. Nothing happens when either the reporter or the GameOptions instance is missing.
 */
package org.egret.egretframeworknative;

import android.content.Context;

import org.egret.egretframeworknative.engine.GameOptions;

class StatConfigTask implements Runnable {
    final EgretRuntime owner;
    final Context context;

    StatConfigTask(EgretRuntime owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {

        RuntimeStatReporter stat = (RuntimeStatReporter) EgretContext.get("data");

        if (stat != null) {

            GameOptions option = GameOptions.getInstance();
            if (option != null) {

                String gameId = option.getStringOption("egret.runtime.gameId");
                // A missing game id is stored as an empty string.
                gameId = gameId == null ? "" : gameId;
                stat.collectDeviceInfo(context, gameId);

                String egretServerUrl = option.getStringOption("egret.runtime.egretServerUrl");
                String egretServerUrlKey = option.getStringOption("egret.runtime.egretServerUrlKey");

                if (egretServerUrl != null && egretServerUrlKey != null) {
                    stat.setServerUrl(egretServerUrl, egretServerUrlKey);
                }

                stat.putRuntimeVersion(EgretRuntime.getRuntimeVersion());

                stat.reportStat(RuntimeStatReporter.ReportLevel.DEVICE);
            }

        }
    }
}
