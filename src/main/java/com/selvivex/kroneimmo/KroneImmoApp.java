package com.selvivex.kroneimmo;

import android.app.Application;

import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.googlecode.androidannotations.annotations.EApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selvivex.kroneimmo.model.Area;
import com.selvivex.kroneimmo.model.Immos;
import com.selvivex.kroneimmo.model.Type;
import com.selvivex.lib.Log;
import com.selvivex.lib.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@EApplication
public class KroneImmoApp extends Application {


	private static final String FAVORITES_DATA = "favorites.dat";

	private List<Immos> favorites;

	public Map<String, Map<String, String>> attributes;

	public List<Type> types;
	public List<Area> areas;

	Gson gson = new Gson();

    public static final String ALIAS_SUCHE = "Banner_Suche_Android";

    public static final String ALIAS_DETAIL = "Banner_Detailseite_Android";

    public static final String ALIAS_START = "Banner_Startseite_Android";

    @Override
	public void onCreate() {
        // The log tag is set before anything else so all later messages carry it.
        Log.setTAG("WohnKrone");
		super.onCreate();
		Server.setRes(getResources());

		// Create global configuration and initialize ImageLoader with this
		// configuration
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.showStubImage(R.drawable.stub).showImageForEmptyUri(R.drawable.icn_category_immo_2012).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).build();
		// The image loader must be initialised before any screen calls displayImage.
		ImageLoader.getInstance().init(config);
		// Raw resources are parsed once at startup and shared through public fields.
		attributes = createAttributes();
		types = createTypes();
		areas = createAreas();
		// load stored favorites
		getFavorites();
	}

	public List<Type> createTypes() {
		InputStream is = getResources().openRawResource(R.raw.types);
		JsonReader reader = new JsonReader(new InputStreamReader(is));
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Type>>() {
		}.getType();
		// Deserialised as a Collection type token; the result is used as a List.
		return gson.fromJson(reader, collectionType);
	}

	/**
	 * Builds a two-level map from a JSON object of objects, with every inner value read as a
	 * string. A parse error stops reading and the partly filled map is returned.
	 */
	public Map<String, Map<String, String>> createAttributes() {
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		InputStream is = getResources().openRawResource(R.raw.attributes);
		try {
			String data = Utils.convertStreamToString(is);
			JSONObject object = new JSONObject(data);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject attrObject = object.getJSONObject(key);
				Iterator<String> attr_keys = attrObject.keys();
				HashMap<String, String> attributes = new HashMap<String, String>();
				// The inner map is put in before it is filled, so entries read before an error
				// remain.
				result.put(key, attributes);
				while (attr_keys.hasNext()) {
					String attr_key = attr_keys.next();
					String value = attrObject.getString(attr_key);
					attributes.put(attr_key, value);
				}
			}
		} catch (Exception e) {
			Log.w("Reading attributes failed", e);
		}
		return result;
	}

	public List<Area> createAreas() {
		InputStream is = getResources().openRawResource(R.raw.areas);
		JsonReader reader = new JsonReader(new InputStreamReader(is));
		java.lang.reflect.Type collectionType = new TypeToken<Collection<Area>>() {
		}.getType();
		return gson.fromJson(reader, collectionType);
	}

	/**
	 * Adds immo to list of favorites and stores it
	 */
	public void addFav(Immos immo) {
		// Duplicates are skipped by equals, and nothing is written when nothing changed.
		if (!favorites.contains(immo)) {
			favorites.add(immo);
			storeFavorites();
		}
	}

	/**
	 * Gets a list of favorites We return a copy of the list to make it possible to make changes to the returned list
	 * without the caller will notice
	 * 
	 * @return a list of favorites
	 */
	@SuppressWarnings("unchecked")
	public List<Immos> getFavorites() {
		// Lazily loaded once; a missing or unreadable file gives an empty list.
		if (favorites == null) {
			try {
				favorites = (List<Immos>) load(FAVORITES_DATA);
			} catch (Exception e) {
				// ignore all errors
			}
			if (favorites == null) {
				favorites = new ArrayList<Immos>();
			}
		}
		// Returns a copy; changes to it do not reach the stored list.
		return new ArrayList<Immos>(favorites);
	}

	/**
	 * @return true if immo is a favorite
	 */
	public boolean isFavorite(Immos immo) {
		// Relies on the list having been loaded in onCreate.
		return favorites.contains(immo);
	}

	public void deleteFavorites() {
		favorites.clear();
		storeFavorites();
	}

	/**
	 * Stores favorites in a separate thread
	 */
	private void storeFavorites() {
		// Writes a copy from a background thread, so the list may change while the copy is serialised.
		store(FAVORITES_DATA, new ArrayList<Immos>(favorites));
	}

	/**
	 * Stores an object to a private file in a separate thread
	 */
	private void store(final String filename, final Object object) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				ObjectOutputStream oos = null;
				try {
					// Locking on the application keeps concurrent writes to the file from
					// interleaving.
					synchronized (KroneImmoApp.this) {
						oos = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE));
						oos.writeObject(object);
						oos.flush();
					}
				} catch (Exception e) {
					Log.v("Storing favorites failed", e);
				} finally {
					if (oos != null) {
						try {
							oos.close();
						} catch (IOException e) {
							// Nothing to do
						}
					}
				}
			}
		};
		// One new thread per store call; calls made close together may finish in any order.
		new Thread(run).start();
	}

	/**
	 * Loads an object from a private file
	 * 
	 * @param filename
	 * @return loaded object or null
	 */
	private Object load(String filename) {
		ObjectInputStream ois = null;
		Object o = null;
		try {
			// Any error, including a missing file or class mismatch, yields null.
			ois = new ObjectInputStream(openFileInput(filename));
			o = ois.readObject();
		} catch (Exception e) {
			// nothing to do
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
		return o;
	}

	public void deleteFavorite(Immos immo) {
		favorites.remove(immo);
		storeFavorites();
	}

    /**
     * A new configuration is built on each call with the given banner alias.
     */
    public static GarvevoAdConfiguration getGarveVoConfig(String alias) {
		// GarveVo Configuration
		GarvevoAdConfiguration garvevoAdConfiguration = new GarvevoAdConfiguration("KroneImmo");
		garvevoAdConfiguration.setAlias(alias);
		garvevoAdConfiguration.setDomain("a.garvevo.de");
		garvevoAdConfiguration.setNetworkId(659);
		garvevoAdConfiguration.setSubnetworkId(1);
		return garvevoAdConfiguration;
	}
}
