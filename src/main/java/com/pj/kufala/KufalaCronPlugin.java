/*
 * Once an hour, through the hourly hook of CronPluginAdapter, submits every order queued in the
 * pending table. The count that submitAllPendingOrders returns is dropped.
 */
package com.pj.kufala;

import com.pj.plugin.CronPluginAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KufalaCronPlugin extends CronPluginAdapter {
    private static final Log log = LogFactory.getLog(KufalaCronPlugin.class);

    /**
     * Passed to the adapter constructor as this plugin's id.
     */
    private static final String ID = "kufala_cron";
    
    private KufalaService kufalaService;

    public void setKufalaService(KufalaService kufalaService) {
        this.kufalaService = kufalaService;
    }
    
    public KufalaCronPlugin() {
        super(ID);
    }
    
    @Override
    public void hourly() {
        kufalaService.submitAllPendingOrders();
    }
    
}
