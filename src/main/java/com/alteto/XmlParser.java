/*
 * parse walks the document with a pull parser and looks only at start tags at depth 2, the root's
 * direct children. Unknown names are skipped. exeVector gains the exe commands in document order,
 * for InitHandler to run.
 */
package com.alteto;

import android.util.Xml;

import com.alteto.unit.Parameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the SDK's config XML: each &lt;exe&gt; element is a command "cmd|arg|…" to run, and the
 * other elements set the Parameter values of the same name.
 */
final class XmlParser {
	Vector<String> exeVector = new Vector<String>();

	void parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG || parser.getDepth() != 2)
				continue;
			String name = parser.getName();
			// nextText throws if the element has child elements, which aborts the whole parse. The
			// value is trimmed, so "<vid> 7 </vid>" stores "7".
			String value = parser.nextText().trim();
			// The integer fields throw NumberFormatException on a non-number, which stops the
			// parse after the earlier fields have already been set.
			if (name.equals("exe"))
				exeVector.add(value);
			else if (name.equals("bannerUrl"))
				Parameter.bannerUrl = value;
			else if (name.equals("recvLog"))
				Parameter.recvLog = value;
			else if (name.equals("stayLog"))
				Parameter.stayLog = value;
			else if (name.equals("clickUrl"))
				Parameter.clickUrl = value;
			else if (name.equals("vid"))
				Parameter.vid = value;
			else if (name.equals("MAX_TIME"))
				Parameter.MAX_TIME = Integer.parseInt(value);
			else if (name.equals("MAX_REQUEST_NUM"))
				Parameter.MAX_REQUEST_NUM = Integer.parseInt(value);
			else if (name.equals("REGET_TIME"))
				Parameter.REGET_TIME = Integer.parseInt(value);
		}
	}
}
