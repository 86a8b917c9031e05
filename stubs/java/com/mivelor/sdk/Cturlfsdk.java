/*
 * Stand-in for the URL rating SDK entry com.mivelor.sdk.Cturlfsdk, a cloud URL classifier that no
 * registry serves. This one classifies from a local rule list: a URL's host matches a rule when
 * it is the rule's host or lies under it (a parent domain); a host no rule matches is General.
 * Answers are kept in a cache of at most WebSecCacheMaxEntries hosts, which saveWebSecCache,
 * loadWebSecCache and cleanPersistent keep in the caller's storage under "websecCache".
 */
package com.mivelor.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Cturlfsdk {

	private static final String TAG = "Cturlfsdk";
	private static final String CACHE_NAME = "websecCache";
	private static final Category GENERAL = new Category(49, "General", "General");

	/**
	 * The categories this classifier knows.
	 */
	private static final Category[] CATEGORIES = {
		new Category(10, "Gambling", "Betting and casinos"),
		new Category(31, "Adult", "Adult content"),
		new Category(40, "Malware", "Sites that spread malicious software"),
		new Category(42, "Phishing", "Sites that steal passwords and accounts"),
		GENERAL,
		new Category(61, "Spyware", "Sites that spread spyware"),
		new Category(20, "News", "News and media"),
		new Category(25, "Search", "Search engines and portals")
	};

	/**
	 * The rule list: a host, then the numbers of its categories. A rule covers its host's subdomains.
	 */
	private static final String[][] RULES = {
		{ "casino.example", "10" },
		{ "bets.example", "10" },
		{ "adult.example", "31" },
		{ "downloads.malware.example", "40,61" },
		{ "malware.example", "40" },
		{ "bank-login.example", "42" },
		{ "spy.example", "61" },
		{ "news.example", "20" },
		{ "search.example", "25" }
	};

	private LinkedHashMap<String, ArrayList<Category>> cache;
	private IPersistentAccess persistent;
	private ILog log;

	/**
	 * @param connectionString "Name=value" settings separated by ';': LicenseKey=key:oemToken,
	 *            ServerAddress and WebSecCacheMaxEntries
	 */
	public synchronized void init(String connectionString, IPersistentAccess pa, ILog log) throws CturlfException {
		HashMap<String, String> settings = new HashMap<String, String>();
		for (String setting : connectionString.split(";")) {
			int eq = setting.indexOf('=');
			if (eq <= 0)
				throw new CturlfException("Bad setting in connection string: " + setting);
			settings.put(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
		}
		if (!settings.containsKey("LicenseKey") || !settings.containsKey("ServerAddress"))
			throw new CturlfException("LicenseKey and ServerAddress are required");
		final int maxEntries;
		try {
			String max = settings.get("WebSecCacheMaxEntries");
			maxEntries = max == null ? 100 : Integer.parseInt(max);
		} catch (NumberFormatException e) {
			throw new CturlfException("Bad WebSecCacheMaxEntries: " + e.getMessage());
		}
		cache = new LinkedHashMap<String, ArrayList<Category>>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, ArrayList<Category>> eldest) {
				return size() > maxEntries;
			}
		};
		persistent = pa;
		this.log = log;
		log.i(TAG, "init(): server " + settings.get("ServerAddress") + ", cache " + maxEntries);
	}

	public synchronized ArrayList<Category> classifyUrl(String url) throws MalformedURLException, CturlfException {
		if (cache == null)
			throw new CturlfException("Not initialized");
		String host = new URL(url).getHost().toLowerCase(Locale.US);
		ArrayList<Category> cats = cache.get(host);
		if (cats == null) {
			cats = match(host);
			cache.put(host, cats);
		}
		return new ArrayList<Category>(cats);
	}

	public ArrayList<Category> getWebSecCatList() {
		return new ArrayList<Category>(Arrays.asList(CATEGORIES));
	}

	/**
	 * Writes the cache, a host and its category numbers a line.
	 */
	public synchronized void saveWebSecCache() {
		try {
			Writer out = new OutputStreamWriter(persistent.openOutput(CACHE_NAME), "UTF-8");
			for (Map.Entry<String, ArrayList<Category>> entry : cache.entrySet()) {
				StringBuilder ids = new StringBuilder();
				for (Category cat : entry.getValue())
					ids.append(ids.length() == 0 ? "" : ",").append(cat.getCategory());
				out.write(entry.getKey() + " " + ids + "\n");
			}
			out.close();
		} catch (IOException e) {
			log.e(TAG, "saveWebSecCache(): " + e.getMessage());
		}
	}

	public synchronized void loadWebSecCache() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(persistent.openInput(CACHE_NAME), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] hostAndIds = line.split(" ");
				if (hostAndIds.length == 2)
					cache.put(hostAndIds[0], categories(hostAndIds[1]));
			}
			in.close();
		} catch (IOException e) {
			log.w(TAG, "loadWebSecCache(): " + e.getMessage());
		}
	}

	public synchronized void cleanPersistent() {
		cache.clear();
		persistent.deleteData(CACHE_NAME);
	}

	/**
	 * @return the categories of the rule for the host or its nearest parent domain, else General
	 */
	private ArrayList<Category> match(String host) {
		String domain = host;
		while (true) {
			for (String[] rule : RULES)
				if (rule[0].equals(domain))
					return categories(rule[1]);
			int dot = domain.indexOf('.');
			if (dot < 0)
				break;
			domain = domain.substring(dot + 1);
		}
		return new ArrayList<Category>(Arrays.asList(GENERAL));
	}

	private ArrayList<Category> categories(String ids) {
		ArrayList<Category> cats = new ArrayList<Category>();
		for (String id : ids.split(","))
			for (Category cat : CATEGORIES)
				if (String.valueOf(cat.getCategory()).equals(id))
					cats.add(cat);
		return cats;
	}
}
