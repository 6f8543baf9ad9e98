/* Stand-in for the host shop platform's flash messages: codes kept in the session for the next page. */
package com.rcc.web;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.DefaultMessageSourceResolvable;

public class FlashUtils {
    public static final String MESSAGES = "flash.messages";
    public static final String WARNINGS = "flash.warnings";

    public static void messageCode(String code, HttpServletRequest request, Object[] args) {
        flash(MESSAGES, code, request, args);
    }

    public static void warningCode(String code, HttpServletRequest request, Object[] args) {
        flash(WARNINGS, code, request, args);
    }

    @SuppressWarnings("unchecked")
    private static void flash(String key, String code, HttpServletRequest request, Object[] args) {
        HttpSession session = request.getSession();
        List<MessageSourceResolvable> codes = (List<MessageSourceResolvable>) session.getAttribute(key);
        if (codes == null) {
            codes = new ArrayList<MessageSourceResolvable>();
            session.setAttribute(key, codes);
        }
        codes.add(new DefaultMessageSourceResolvable(new String[] { code }, args));
    }
}
