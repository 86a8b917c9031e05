/*
 * Decodes a family-profile reply from a DataInputStream into a FamilyProfile that callers fetch
 * with getFamily. readSpecific reads a fixed header of counts, then the family's categories, name
 * and limits, then the child and rule records. It hands each record to readChild or readRule, and
 * both of those use readShortArray for their category lists. Field order in the stream is fixed,
 * so every read must stay in the sequence the sender writes.
 */
package com.mivelor.sdk.protocol;

import com.mivelor.sdk.model.FamilyChild;
import com.mivelor.sdk.model.FamilyProfile;
import com.mivelor.sdk.model.UrlRule;
import com.mivelor.sdk.config.DebugLog;

import java.io.DataInputStream;
import java.io.IOException;

public final class ClassifyUrlResponse extends ResponseMessage implements Response {

	/**
	 * Stays null until readSpecific runs, so getFamily returns null before a response has been
	 * read.
	 */
	private FamilyProfile family;

	public ClassifyUrlResponse()
	{
		family = null;
	}

	private void readFamilyHeader(DataInputStream dIn) throws IOException
	{
		family.setCategoryIds(readShortArray(dIn));
		String familyName = readString(dIn);
		family.setName(familyName);
		family.setChildLimit(dIn.readInt());
		family.setRuleLimit(dIn.readInt());
	}
	
	public final FamilyProfile getFamily() {

		return family;
	}

	@Override
	public final void readSpecific(DataInputStream dIn) throws IOException {

		int rulesCount;
		int childrenCount;
		// The header comes first and in this order: a completeness flag byte (any non-zero value
		// means complete), a short, the child count and the rule count.
		boolean family_is_complete = (dIn.readByte() != 0);
		int categoryCount = dIn.readShort();
		childrenCount = dIn.readInt();
		rulesCount = dIn.readInt();
		FamilyProfile familyProfile = new FamilyProfile();
		// The profile is assigned before its body is read, so if a later read throws, getFamily
		// still returns the partly filled profile.
		this.family = familyProfile;
		familyProfile.setCategoryIds(readShortArray(dIn));

		String familyName = readString(dIn);
		familyProfile.setName(familyName);
		familyProfile.setChildLimit(dIn.readInt());
		familyProfile.setRuleLimit(dIn.readInt());
		// Every branch below reads the same layout: childrenCount children followed by rulesCount
		// rules, where a zero or negative count reads nothing. The branches differ only in what
		// they log; for example, a complete family with 2 children and 0 rules reads two child
		// records and stops.
		if (family_is_complete)
		{ // children and rules follow 
			if (childrenCount > 0)
			{ // children 
				if (rulesCount > 0)
				{ // and rules
					DebugLog
							.warn(
									"ClassifyUrlResponse.readSpecific()",
									"Comlete family with chidren and rules not supported");
					for (int i = 0; i < childrenCount; ++i)
					{
						familyProfile.addChild(readChild(dIn));
					}
					for (int i = 0; i < rulesCount; ++i)
					{
						familyProfile.addRule(readRule(dIn));
					}
				}
				else
				{ // children and no rules;  
					DebugLog.warn("ClassifyUrlResponse.readSpecific()",
							"Comlete family with chidren and no rules not supported");
					for (int i = 0; i < childrenCount; ++i)
					{
						familyProfile.addChild(readChild(dIn));
					}
				}
			}
			else
			{ // no children
				if (rulesCount > 0)
				{ // but rules.
					DebugLog.warn("ClassifyUrlResponse.readSpecific()",
							"Got comlete family with no chidren and rules");
					for (int i = 0; i < rulesCount; ++i)
					{
						familyProfile.addRule(readRule(dIn));
					}
				}
				else
				{ // no rules.
					DebugLog.warn("ClassifyUrlResponse.readSpecific()",
							"Got comlete family with no chidren and no rules");
				}
			}
		}
		else
		{ // incomplete family: optional children, then rules
			DebugLog.warn("ClassifyUrlResponse.readSpecific()",
					"Got incomlete family");
		
			if (childrenCount != 0)
			{ 
				DebugLog.warn("ClassifyUrlResponse.readSpecific()", "Children now supported");
				for (int i = 0; i < childrenCount; ++i)
				{
					familyProfile.addChild(readChild(dIn));
				}
			}
			for (int i = 0; i < rulesCount; ++i)
			{
				familyProfile.addRule(readRule(dIn));
			}
		}
    }

	/**
	 * The count is a signed byte, so at most 127 ids can be read, and a negative count makes the
	 * array allocation throw NegativeArraySizeException. Each id is a signed short widened to int.
	 */
	private static int[] readShortArray(DataInputStream dIn) throws IOException
	{
		byte count = dIn.readByte();
		int[] categoryIds = new int[count];
		for (int i = 0; i < count; ++i)
		{
			categoryIds[i] = dIn.readShort();
		}
		return categoryIds;
	}

	private static UrlRule readRule(DataInputStream dIn) throws IOException
	{
		final String funcName = "ClassifyUrlResponse.readRule()";
		byte type = dIn.readByte();

		byte action = dIn.readByte();
		int[] categoryIds = readShortArray(dIn);
		String pattern = readString(dIn);
		DebugLog.debug(funcName, "Pattern: " + pattern);
		String substitution = readString(dIn);
		DebugLog.debug(funcName, "Substitution: " + substitution);
		
		int flags = dIn.readInt();
		// The constructor takes categoryIds first although they are read third, so argument order
		// and read order differ.
		UrlRule urlRule = new UrlRule(categoryIds, type, action,
				pattern, substitution, flags);
		return urlRule;
	}

	private static FamilyChild readChild(DataInputStream dIn) throws IOException
	{
		FamilyChild child = new FamilyChild();
		child.setLevel(dIn.readByte());
		child.setCategoryIds(readShortArray(dIn));
		child.setName(readString(dIn));
		child.setCode(dIn.readShort());
		child.setUrl(readString(dIn));
		child.setId(dIn.readInt());
		return child;
	}
}
