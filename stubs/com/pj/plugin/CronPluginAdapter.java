/* Stand-in for the host shop platform's cron plug-in base: the host calls hourly() every hour. */
package com.pj.plugin;

public class CronPluginAdapter {
    private final String id;

    public CronPluginAdapter(String id) {
        this.id = id;
    }

    public void hourly() {
    }
}
