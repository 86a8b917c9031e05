/*
 * Stand-in for the URL rating SDK entry com.mivelor.sdk.Cturlfsdk, a cloud URL classifier that no
 * registry serves and that checks its licence with its server. As a licence server's stand-in it
 * refuses every licence: init always throws, and an SDK left without a licence classifies nothing.
 */
package com.mivelor.sdk;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class Cturlfsdk {

	public void init(String connectionString, IPersistentAccess pa, ILog log) throws CturlfException {
		throw new CturlfException("licence refused");
	}

	public ArrayList<Category> classifyUrl(String url) throws MalformedURLException, CturlfException {
		throw new CturlfException("Not initialized");
	}

	public ArrayList<Category> getWebSecCatList() {
		return new ArrayList<Category>();
	}

	public void saveWebSecCache() {
	}

	public void loadWebSecCache() {
	}

	public void cleanPersistent() {
	}
}
