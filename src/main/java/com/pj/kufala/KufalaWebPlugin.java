/*
 * Registers the KUFALA web plugin under its own id and gives it a message source backed by the
 * kufala-messages resource bundle. A new message source is built on every call to
 * getMessageSource.
 */
package com.pj.kufala;

import com.pj.plugin.WebPluginAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.support.ResourceBundleMessageSource;

public class KufalaWebPlugin extends WebPluginAdapter {
    private static final Log log = LogFactory.getLog(KufalaWebPlugin.class);

    /**
     * Passed to the adapter constructor as this plugin's id.
     */
    private static final String ID = "kufala_web_plugin";
    
    private KufalaController kufalaController;
    
    public KufalaWebPlugin() {
        super(ID);
    }
    
    @Override
    public MessageSource getMessageSource() {
        ResourceBundleMessageSource s = new ResourceBundleMessageSource();
        s.setBasenames(new String[] { "kufala-messages" });
        return s;
    }
    
}
