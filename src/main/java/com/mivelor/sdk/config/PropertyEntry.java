package com.mivelor.sdk.config;

/**
 * Represents a ConfigFile entry, i.e. name and value
 *
 */
final class PropertyEntry {
	
	/**
	 * A file that owns this entry instance.
	 */
    final ConfigFile owner;
    
    /**
     * A name of a value. part 1 of a name value separated pair
     */
    private String key;
    
    /**
     * A value to be associated with a key, may contain a %name% reference
     */
    private String value;
    
    /**
     * User comments to be stored preceding this entry. 
     */
    private String comment;

    
    /**
     * @param owner The file that owns this entry
     * @param key The key under which the value will be stored.
     * @param value The value, may contain a %name% reference expanded on get.
     */
    private PropertyEntry(ConfigFile owner, String key, String value)
    {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }
    
    /**
     * Only the comment goes through ConfigFile.sanitize; the key and value are kept exactly as
     * given.
     */
    public PropertyEntry(ConfigFile owner, String key, String value, String comment)
    {
        this.owner = owner;
        this.key = key;
		this.value = value;
		this.comment = ConfigFile.sanitize(comment);
    }
    

    /**
     * @param key the key to set
     */
    private void setKey(String key)
    {
        this.key = key;
    }

    /**
     * @return the key
     */
    private String getKey()
    {
        return key;
    }

    /**
     * @param value the value to set
     */
    private void setValue(String value)
    {
        this.value = value;
    }

    /**
     * @return the comment
     */
    private String getComment()
    {
        return comment;
    }

    /**
     * @param comment the comment to set
     */
    private void setComment(String comment)
    {
		this.comment = ConfigFile.sanitize(comment);
    }
    

    /**
     * @return the value with its first %name% reference replaced by the owner's property, if defined
     */
    public final String getExpandedValue()
    {
        String localValue = value;
        String valueToGet = null;

        // Only the first %name% pair is expanded, and only one level deep. With a=b, "%a%/x" gives
        // "b/x". An unknown name or a single % leaves the value unchanged.
        int startIndex = localValue.indexOf('%');
        int endIndex = localValue.indexOf('%', startIndex + 1);
        if (startIndex >= 0 && endIndex >= 0) {
            String key = localValue.substring(startIndex + 1, endIndex);
            valueToGet = owner.properties.getProperty(key);
            if (valueToGet != null) {
                localValue = localValue.substring(0, startIndex) + valueToGet +
                    localValue.substring(endIndex + 1);
            }
        }
        return localValue;
    }

    /**
     * @return the comment, if any, followed by "key = value"
     */
    @Override
	public final String toString()
    {
        // The owning file formats the comment, so all entries share one comment style. A null
        // comment adds nothing before "key = value".
        String propertyComments = (comment != null)? owner.formatComment(comment):"";
        return propertyComments + key + " = " + value;
    }

}
