/*
 * Rewrites ad HTML before display. Both public entry points copy the HTML into a buffer and point
 * an mraid.js script tag at a local asset. They then check for and complete the html/head/body
 * skeleton, and insert a viewport meta tag plus a style block after every head tag. They differ
 * only in the viewport content, and both return null when the structure check fails.
 */
package com.ixmebex.sdk.mraid.internal;

import com.ixmebex.sdk.utils.common.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that takes provided ad HTML and injects any code necessary to properly
 * load the MRAID library.
 */
public class MraidHtmlProcessor {

    /**
     * Rules: if "<html" is present, "<body" must be too; without "<html", neither head nor body
     * may appear. For example, "<div>x</div>" gets wrapped, while "<body>x</body>" alone returns
     * false.
     */
    private static Boolean ensureHtmlStructure(String html, StringBuffer sb, String linesep) {
        // Detection reads the original string, not the buffer; the script swap adds no html, head
        // or body tags, so the result is the same.
        boolean foundHtml = (html.toLowerCase().indexOf("<html") != -1);
        // "<head" followed by a space or ">", so an HTML5 <header> is not taken for it
        boolean foundHead = Pattern.compile("<head[\\s>]", Pattern.CASE_INSENSITIVE).matcher(html).find();
        boolean foundBody = (html.toLowerCase().indexOf("<body") != -1);

        // Return false if HTML structure is invalid.
        if (foundHtml) {
            if (!foundBody) {
                return false;
            }
        } else {
            if (foundHead || foundBody) {
                return false;
            }
        }

        // Insert opening and closing HTML tags.
        if (!foundHtml) {
            // An empty head is added so that insertHeadContent later finds a head tag to insert
            // after.
            sb.insert(
                0,
                "<html>"
                + linesep
                + "<head>"
                + linesep
                + "</head>"
                + linesep
                + "<body>"
                + linesep);
            sb.append("</body>" + linesep + "</html>");
        } else if (!foundHead) {
            // The html tag exists but head does not, so an empty head goes right after each
            // opening html tag.
            Matcher matcher = Pattern
                .compile("<html[^>]*>", Pattern.CASE_INSENSITIVE)
                .matcher(sb);
            int start = 0;
            while (matcher.find(start)) {
                sb.insert(matcher.end(), linesep + "<head>" + linesep + "</head>");
                // The next search starts just past the html tag; the inserted text holds no
                // "<html", so the loop ends.
                start = matcher.end();
            }
        }
        return true;
    }

    public static String processHtml(String html) {
        StringBuffer sb = new StringBuffer(html);
        replaceMraidScript(sb);

        // The platform line separator is used in all inserted markup.
        String linesep = System.getProperty("line.separator");

        // Invalid structure yields null, so callers must handle a missing result.
        if (!ensureHtmlStructure(html, sb, linesep)) {
            return null;
        }

        // Insert meta viewport tag.
        insertHeadContent(sb, linesep,
                "<meta name='viewport' content='width=device-width, minimum-scale=0.1, maximum-scale=10, user-scalable=yes' />");

        return sb.toString();
    }

    /**
     * The width string goes into the viewport verbatim; "320" gives
     * "width=320,target-densitydpi=device-dpi, ...".
     */
    public static String processHtmlWithWidth(String html,String width) {
        StringBuffer sb = new StringBuffer(html);
        replaceMraidScript(sb);

        String linesep = System.getProperty("line.separator");

        if (!ensureHtmlStructure(html, sb, linesep)) {
            return null;
        }

        // Insert meta viewport tag.
        insertHeadContent(sb, linesep,
                "<meta name='viewport' content='width=" + width
                        + ",target-densitydpi=device-dpi, minimum-scale=0.1, maximum-scale=10, user-scalable=yes' />");

        return sb.toString();
    }


    private static void replaceMraidScript(StringBuffer html) {
        // Matches a script tag whose src is exactly mraid.js in matching single or double quotes
        // (the \1 backreference), with an empty body and trailing newlines. Only the first match
        // is replaced.
        Matcher matcher = Pattern.compile(
                "<script\\s+[^>]*\\bsrc\\s*=\\s*([\\\"\\'])mraid\\.js\\1[^>]*>\\s*</script>\\n*",
                Pattern.CASE_INSENSITIVE
        ).matcher(html);
        if (matcher.find()) {
            html.replace(
                    matcher.start(),
                    matcher.end(),
                    "<script src=\"file:///android_asset/com.adchina.assets/mraid.js\" type=\"text/javascript\"></script>"
            );
        }
        // Logs the whole buffer at debug level on every call.
        LogUtil.LOG_D("MRAIDHtmlProcessor", html);
    }

    /**
     * Inserts given content, followed by a style block, after every head tag of html.
     */
    private static void insertHeadContent(StringBuffer html, String linesep, String content) {
        String scriptBlock = "<style>"
                             + linesep
                             + "body {margin:0; padding:0;}"
                             + linesep
                             +
                             "*:not(input) { -webkit-touch-callout:none; -webkit-user-select:none; -webkit-text-size-adjust:none; }"
                             + linesep
                             + "</style>";
        // "<head" must be followed by ">" or whitespace and attributes, so "<header>" is not
        // matched.
        Matcher matcher = Pattern
            .compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE)
            .matcher(html);
        int start = 0;
        while (matcher.find(start)) {
            html
                .insert(matcher.end(), linesep + content + linesep + scriptBlock);
            // Resuming past the head tag skips the inserted meta and style text, which contains no
            // head tag.
            start = matcher.end();
        }
    }

}
