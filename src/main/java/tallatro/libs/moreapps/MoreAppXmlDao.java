/*
 * Each public method only picks a folder. parseMoreApps registers a listener that turns every app
 * element directly under the apps root into a MoreApp, appended in document order, then runs one
 * SAX pass over the file. A list is always returned, and it is empty or partial when the file
 * fails to open or parse.
 */
package tallatro.libs.moreapps;

import android.content.Context;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

import tallatro.libs.bitmap.BitmapUtil;

/**
 * Reads a store's list of apps from moreapps.xml in that store's folder: the app's files
 * directory first, else the assets. Each app element carries icon, title, description, url and
 * tablet attributes.
 */
public class MoreAppXmlDao {
	private static final String FILE_NAME = "moreapps.xml";
	private Context mContext;

	public MoreAppXmlDao(Context context) {
		mContext = context;
	}

	public ArrayList<MoreApp> parseGooglePlayMoreApps() {
		return parseMoreApps("moreapps_gplay");
	}

	public ArrayList<MoreApp> parseNookMoreApps() {
		return parseMoreApps("moreapps_nook");
	}

	public ArrayList<MoreApp> parseNabiMoreApps() {
		return parseMoreApps("moreapps_nabi");
	}

	private ArrayList<MoreApp> parseMoreApps(String folder) {
		final ArrayList<MoreApp> apps = new ArrayList<MoreApp>();
		RootElement root = new RootElement("apps");
		// Only app elements that are direct children of apps are seen; deeper ones are skipped.
		root.getChild("app").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				MoreApp app = new MoreApp();
				// A missing attribute gives null here.
				app.setIcon(attrs.getValue("icon"));
				app.setTittle(attrs.getValue("title"));
				app.setDescription(attrs.getValue("description"));
				app.setUrl(attrs.getValue("url"));
				app.setForTablet(Boolean.parseBoolean(attrs.getValue("tablet")));
				apps.add(app);
			}
		});
		// Errors are printed, not thrown; apps added before a parse error stay in the list.
		try {
			InputStream in = BitmapUtil.getInputStream(mContext, folder + File.separator + FILE_NAME);
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apps;
	}
}
