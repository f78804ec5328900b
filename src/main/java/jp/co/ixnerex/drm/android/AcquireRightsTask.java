/*
 * Downloads a rights document over HTTP and stores it encrypted under a content URI. apply sends a
 * GET to the entry's rights issuer with a composite user agent, pull-parses the XML reply into a
 * RightsInfo, and saves it through EncryptedRightsStore. isCancelled is polled at each parser
 * event; here it returns false, so a subclass must supply real cancellation.
 */
package jp.co.ixnerex.drm.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;

import jp.co.ixnerex.drm.android.pub.utility.ClientIdStore;
import jp.co.ixnerex.drm.android.pub.utility.HttpUserAgent;
import jp.co.ixnerex.toolbox.util.TbLog;

import net.iharder.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.format.ISOPeriodFormat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AcquireRightsTask {
	private final Context context;
	private final TbLog log = TbLog.from("AcquireRightsTask", this);
	
	public static class Entry {
		public final String contentUri;
		public final String rightsIssuer;
		
		public Entry(String contentUri, String rightsIssuer) {
			this.contentUri = contentUri;
			this.rightsIssuer = rightsIssuer;
		}
	}
	
	public AcquireRightsTask(Context context) {
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Null or empty text gives null; otherwise the ISO parser throws IllegalArgumentException on
	 * malformed text, which apply catches.
	 */
	private DateTime parseDateTime2(String text) {
		if (TextUtils.isEmpty(text))
			return null;
		else
			return ISODateTimeFormat.dateTimeParser().parseDateTime(text);
	}
	
	/**
	 * Builds the browser-style agent from the app client ID, then appends a marker carrying the
	 * separate client ID stored under "wsdrm_client_id".
	 */
	public static String appendUserAgent(Context context, String defaultValue) {
		String wsdClientId = ClientIdStore.fromDefault(context, "wsdrm_client_id").getId();
		String appClientId = ClientIdStore.fromDefaultApp(context).getId();
		
		String rv = new HttpUserAgent(context, appClientId).makeStringForBrowser(defaultValue)
				+ String.format(" IxneRex DRM ({%s})", wsdClientId);
		return rv;
	}
	
	/**
	 * mimetype must be non-null; the comparison ignores case.
	 */
	public static boolean isMimetypeWsdrmRights(String mimetype) {
		return mimetype.equalsIgnoreCase("application/x-wsdrm-rights")
				|| mimetype.equalsIgnoreCase("application/vnd.wsdrm-rights");
	}
	
	/** When failure or cancelled, returns <c>false</c>; otherwise <c>true</c>. */
	public boolean apply(Entry entry) {
		EncryptedRightsStore store = new EncryptedRightsStore(context);
		HttpClient client = new DefaultHttpClient();
		String userAgent = appendUserAgent(this.context, null);
		client.getParams().setParameter("http.useragent", userAgent);
		HttpGet get = new HttpGet();
		try {
			get = new HttpGet(entry.rightsIssuer);
			HttpResponse response = client.execute(get);
			EncryptedRightsStore.RightsInfo info = new EncryptedRightsStore.RightsInfo();
			// The acquisition moment is recorded before the body is parsed.
			info.setPeriodStart(new DateTime());
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(response.getEntity().getContent(), "UTF-8");
			int type = parser.getEventType();
			for (;;) {
				if (type == XmlPullParser.END_DOCUMENT) {
					// A document with no KeyValue element counts as failure, and nothing is
					// stored.
					if (info.getContentKey() != null) break;
					return false;
				}
				if (isCancelled()) return false;
				if (type == XmlPullParser.START_TAG) {
					if ("KeyValue".equals(parser.getName())) {
						// The element text is the Base64 content key; a later KeyValue element
						// overwrites an earlier one.
						info.setContentKey(Base64.decode(parser.nextText()));
					} else if ("count".equals(parser.getName())) {
						String temp = parser.nextText();
						// Empty text leaves the count null; non-digits throw
						// NumberFormatException, an IllegalArgumentException, so apply returns
						// false.
						info.setPlayCount(TextUtils.isEmpty(temp) ? null : Integer.valueOf(Integer.parseInt(temp)));
					} else if ("start".equals(parser.getName())) {
						info.setValidFrom(parseDateTime2(parser.nextText()));
					} else if ("end".equals(parser.getName())) {
						info.setValidUntil(parseDateTime2(parser.nextText()));
					} else if ("interval".equals(parser.getName())) {
						String temp = parser.nextText();
						// Interval is an ISO-8601 period such as PT48H; bad text throws
						// IllegalArgumentException.
						info.setPeriod(TextUtils.isEmpty(temp) ? null : ISOPeriodFormat.standard().parsePeriod(temp));
					}
				}
				type = parser.next();
			}
			// A cancel that arrives after the last parser event skips the save.
			if (!isCancelled()) {
				store.saveRights(entry.contentUri, info);
			}
			return true;
		} catch (IOException e) {
			return false;
		} catch (XmlPullParserException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		} finally {
			get.abort();
		}
	}

	public boolean isCancelled() {
		return false;
	}
}
