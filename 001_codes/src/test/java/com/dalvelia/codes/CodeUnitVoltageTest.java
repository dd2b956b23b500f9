package com.dalvelia.codes;

import static org.junit.Assert.assertEquals;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.junit.Test;

public class CodeUnitVoltageTest {

	/**
	 * Builds a code item from value and meaning alone and answers the factor that converts its
	 * unit to volts.
	 */
	static double si(String value, String meaning) {
		DicomObject dcm = new BasicDicomObject();
		dcm.putString(Tag.CodeValue, VR.SH, value);
		dcm.putString(Tag.CodeMeaning, VR.LO, meaning);
		return new CodeUnitVoltage(dcm).toSIUnit();
	}

	@Test
	public void prefixesOfValueThenMeaning() {
		// The assertions use a zero delta, so each factor must equal the double literal exactly,
		// e.g. 0.001 for mV.
		assertEquals(0.001, si("mV", "millivolt"), 0);
		assertEquals(1e-06, si("uV", "microvolt"), 0);
		assertEquals(1000000, si("MV", "megavolt"), 0);
		// a one-character value falls back to a two-character meaning
		assertEquals(1000, si("V", "kV"), 0);
		// unprefixed: plain volt, a meaning not of two characters, an unknown prefix
		assertEquals(1, si("V", "V"), 0);
		assertEquals(1, si("V", "volt"), 0);
		assertEquals(1, si("xV", "volt"), 0);
	}
}
