package com.dalvelia.dicom;

/**
 * An instance of a waveform object (SOP classes under 1.2.840.10008.5.1.4.1.1.9.).
 */
public interface IEegInstance extends IInstance {
}
