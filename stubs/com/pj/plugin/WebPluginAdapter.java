/* Stand-in for the host shop platform's web plug-in base: the host reads the plug-in's message texts from it. */
package com.pj.plugin;

import org.springframework.context.MessageSource;

public class WebPluginAdapter {
    private final String id;

    public WebPluginAdapter(String id) {
        this.id = id;
    }

    public MessageSource getMessageSource() {
        return null;
    }
}
