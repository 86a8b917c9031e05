package com.mivelor.sdk.config;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Represents a section in a config file
 * 
 * 
 */
final class ConfigSection {
	/**
	 * The file that holds this section.
	 */
	final ConfigFile config;
	private String comment;
	private String name;
	/**
	 * Maps entry name to PropertyEntry. Insertion order is kept, so toString writes the entries in
	 * the order each name was first put.
	 */
	private LinkedHashMap entries;

	/**
	 * Creates a configuration section that belongs to a config file with user comment string
	 * 
	 * @param config
	 *            File that a section belongs to
	 * @param name
	 *            Section name
	 * @param comment
	 *            User comment string
	 */
	public ConfigSection(ConfigFile config, String name, String comment) {
		this.config = config;
		this.name = name;
		this.comment = ConfigFile.sanitize(comment);
		entries = new LinkedHashMap();
	}

	/**
	 * Creates a configuration section that belongs to a config file without user comment string
	 * 
	 * @param config
	 *            File that a section belongs to
	 * @param name
	 *            Section name
	 */
	public ConfigSection(ConfigFile config, String name) {
		// Without a comment the field stays null, and toString writes only the header and the
		// entries.
		this.config = config;
		this.name = name;
		entries = new LinkedHashMap();
	}

	/**
	 * @return User comment
	 */
	private String getComment() {
		return comment;
	}

	/**
	 * @return Section name
	 */
	private String getName() {
		return name;
	}

	/**
	 * @param name
	 *            Section name
	 */
	private void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Section entries
	 */
	public final Map getEntries() {
		// This is a read-only view of the live map. Callers see later changes but cannot modify
		// the entries through it.
		return Collections.unmodifiableMap(entries);
	}

	/**
	 * @param comment
	 *            User defined comment
	 */
	public final void setComment(String comment) {
		this.comment = ConfigFile.sanitize(comment);
	}

	/**
	 * @param name
	 * @param value
	 * @param comment
	 */
	public final void putEntry(String name, String value, String comment) {
		// Putting an existing name replaces its entry but keeps its original position in the
		// output.
		entries.put(name, new PropertyEntry(config, name, value, comment));
	}

	/**
	 * @param name
	 */
	public final void removeEntry(String name) {
		if (entries.containsKey(name))
			entries.remove(name);
	}

	/**
	 * @return String[] With all entry names in section, or null if there are none
	 */
	public final String[] getEntryNames() {
		// Returns null rather than an empty array when the section has no entries.
		String[] entryNames = null;
		try {
			if (entries.size() > 0) {
				entryNames = new String[entries.size()];
				Iterator iterator = entries.keySet().iterator();
				for (int i = 0; iterator.hasNext(); i++) {
					entryNames[i] = (String) iterator.next();
				}
			}

		}
		catch (NoSuchElementException e) {
			entryNames = null;
		}
		return entryNames;
	}

	/**
	 * @param name
	 * @return PropertyEntry with requested name. PropertyEntry is a single key-value line in a configuration file
	 */
	public final PropertyEntry getEntry(String name) {

		return (entries.containsKey(name)) ? (PropertyEntry) entries.get(name) : null;
	}

	/**
	 * @return the comment, if any, the section header and one line per entry
	 */
	@Override
	public final String toString() {

		// Output is the comment first, then the header, then one entry per line. Every line ends
		// in CRLF.
		StringBuffer section = new StringBuffer();
		if (comment != null)
			section.append(config.formatComment(comment));
		section.append("[" + name + "]\r\n");
		Set set = entries.keySet();
		if (set != null) {
			Iterator iterator = set.iterator();
			if (iterator != null) {
				while (iterator.hasNext()) {
					Object next = iterator.next();
					PropertyEntry pe = (PropertyEntry) entries.get(next);
					section.append(pe.toString());
					section.append("\r\n");
				}
			}
		}
		return section.toString();
	}

}
