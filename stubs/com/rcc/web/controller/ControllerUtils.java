/* Stand-in for the host shop platform's controller helpers. */
package com.rcc.web.controller;

import javax.servlet.http.HttpServletRequest;

public class ControllerUtils {

    public static int getIntParam(HttpServletRequest request, String name, int defaultValue) {
        try {
            return Integer.parseInt(request.getParameter(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
