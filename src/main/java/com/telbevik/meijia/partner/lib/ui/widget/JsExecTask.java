/*
 * Builds a javascript: URL that calls a named page function with literal arguments and loads it
 * into the widget's web view. Strings are single-quoted and escaped, and integers, longs and
 * booleans are written as they are. Values of other types are logged and dropped.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import com.telbevik.meijia.partner.logging.Logger;

class JsExecTask implements Runnable {
    final WebViewWidget widget;
    final Object[] param;
    final String functionName;

    JsExecTask(WebViewWidget widget, Object[] param, String functionName) {
        this.widget = widget;
        this.param = param;
        this.functionName = functionName;
    }

    @Override
    public void run() {
        // Arguments are joined with commas; for example, {"f", 5L, true} yields 'f',5,true.
        String args = "";
        if (param != null && param.length > 0) {
            for (int i = 0; i < param.length; i++) {
                if (param[i] instanceof CharSequence) {
                    args += "'" + escapeJsString(param[i].toString()) + "'";
                } else if (param[i] instanceof Integer || param[i] instanceof Long) {
                    args += param[i];
                } else if (param[i] instanceof Boolean) {
                    args += param[i];
                } else {
                    Logger.log("along Unsupport datatype " + param[i]);
                    continue;
                }
                if (i != param.length - 1) {
                    args += ",";
                }
            }
        }

        String script;
        if (!args.equals("") && !args.equals(",")) {
            script = String.format("javascript:%s(%s)", functionName, args);
        } else {
            script = String.format("javascript:%s()", functionName);
        }

        Logger.log("along execute js " + script);
        widget.webView.loadUrl(script);
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
