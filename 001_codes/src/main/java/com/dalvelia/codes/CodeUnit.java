package com.dalvelia.codes;

import org.dcm4che2.data.DicomObject;

/**
 * A definition of the units (in terms of the SI system).
 * This follows the DICOM standard in that the units may be prefixed or not, otherwise.
 *
 */
public abstract class CodeUnit {
	protected DicomObject dcm;
	/**
	 * Subclasses read the code value and meaning from this object on each toSIUnit call; the
	 * constructor parses nothing.
	 */
	public CodeUnit(DicomObject dcm){
		this.dcm = dcm;
	}
	
	/**
	 * This returns the multiplier necessary to turn the stored value into the
	 * correct value in SI units.  Mainly applies to systems that need units scaling.
	 * @return multiplier to move to SI unit or ISO unit.
	 */
	public abstract double toSIUnit();
}
