/*
 * Makes Coding objects from "SCHEME^VALUE" keys, taking the meaning from a fixed table built once
 * in the singleton's constructor. A key missing from the table uses its own value as the meaning.
 */
package com.dalvelia.sr.builder.meaning;

import java.util.HashMap;
import java.util.Map;

/**
 * Codings by "SCHEME^VALUE", with the meanings of the codes the program uses.
 */
public class MeaningFactory {

	protected static final MeaningFactory instance = new MeaningFactory();

	protected final Map<String, String> meanings = new HashMap<String, String>();

	public static MeaningFactory getInstance() {
		return instance;
	}

	protected MeaningFactory() {
		// Pairs laid out flat: a key, then its meaning.
		String[] table = {
			"DCM^111017", "CAD Processing and Findings Summary",
			"DCM^111063", "Successful Detections",
			"DCM^111064", "Summary of Detections",
			"UCUM^ms", "millisecond",
			"VA^100001", "Automated sleep analysis",
			"VA^100002", "Description",
			"VA^100010", "Seizure detections",
			"VA^100011", "Sleep stages",
			"VA^100020", "Marker",
			"VA^100021", "Marker type",
			"VA^100022", "Begin",
			"VA^100023", "End",
			"VA^100024", "Source",
			"VA^100030", "Detection",
		};
		// Steps by two so that each key is followed by its meaning.
		for (int i = 0; i < table.length; i += 2) {
			meanings.put(table[i], table[i + 1]);
		}
	}

	/** The coding of "SCHEME^VALUE"; a code outside the table means its value. */
	public Coding getCoding(String schemeAndValue) {
		// Splits at the first '^': "VA^100010" gives scheme VA, value 100010, meaning "Seizure
		// detections", and "VA^100099" gets meaning "100099". A key with no '^' gives index -1,
		// and substring(0, -1) then throws.
		int idx = schemeAndValue.indexOf('^');
		String value = schemeAndValue.substring(idx + 1);
		return new Coding(schemeAndValue.substring(0, idx), value, meanings.getOrDefault(schemeAndValue, value));
	}
}
