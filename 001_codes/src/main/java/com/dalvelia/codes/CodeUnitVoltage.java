package com.dalvelia.codes;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * This implements the CodeUnit abstract class for voltage units, reading the
 * SI prefix from the first character of the code.
 */
public class CodeUnitVoltage extends CodeUnit {

	public CodeUnitVoltage(DicomObject dcm) {
		super(dcm);
	}

	@Override
	public double toSIUnit() {
		//Look for the prefix in the code value first
		//Then, if it is too short, use the code meaning
		String codeValue = dcm.getString(Tag.CodeValue);
		// A code value under two characters cannot hold a prefix plus unit, so the code meaning is
		// tried instead.
		if(codeValue.length()< 2) {
			codeValue = dcm.getString(Tag.CodeMeaning);
			// Only a meaning of exactly two characters, such as "mV", counts as prefixed.
			if(codeValue.length()!=2) {
				//not prefixed
				return 1;
			}
		}
		char prefix = codeValue.charAt(0);

		// Matching is case-sensitive: 'm' gives 0.001 but 'M' gives 1000000.
		switch(prefix) {
			case 'd': return 0.1;
			case 'c': return 0.01;
			case 'm': return 0.001;
			case 'u': return 1e-06;
			case 'n': return 1e-09;
			case 'p': return 1e-12;
			case 'k': return 1000;
			case 'M': return 1000000;
			case 'G': return 1000000000;
			default:
				//unknown prefix, treat as unscaled
				return 1;
		}
	}

}
