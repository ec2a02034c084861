/*
 * Loads billing configuration: readFile pulls an asset as UTF-8 text, and getfeeIdFromXml walks
 * that text with a pull parser, filling FeeInterface.chargeTable and ZJSDK's static switches. Both
 * targets are static, so parsing another config adds entries to the table and overwrites the
 * switches.
 */
package zj.sdk.charge;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

import zj.sdk.ZJSDK;

/**
 * Reads the billing configs from the assets. A config holds a config element, whose attributes
 * set the ZJSDK switches, and charge elements, whose attributes fill one ChargeInfo each.
 */
public class Util {

	/**
	 * The text of an asset file, or an empty string when it can't be read.
	 */
	public static String readFile(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the asset in 4096-byte chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void getfeeIdFromXml(Context context, String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// Only start tags matter; text, end tags and all other events are skipped.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("charge".equals(parser.getName())) {
				ChargeInfo info = new ChargeInfo();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					info.putValue(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				// A later charge element with the same key replaces the earlier entry.
				FeeInterface.chargeTable.put(info.getKey(), info);
			} else if ("config".equals(parser.getName())) {
				// Each switch is true only for the exact text true, so a missing or differently
				// written attribute turns it off; a missing lt_packageType leaves the type null.
				ZJSDK.useJD = "true".equals(parser.getAttributeValue(null, "useJD"));
				ZJSDK.useMM = "true".equals(parser.getAttributeValue(null, "useMM"));
				ZJSDK.useDX = "true".equals(parser.getAttributeValue(null, "useDX"));
				ZJSDK.useLT = "true".equals(parser.getAttributeValue(null, "useLT"));
				ZJSDK.lt_packageType = parser.getAttributeValue(null, "lt_packageType");
			}
		}
	}
}
