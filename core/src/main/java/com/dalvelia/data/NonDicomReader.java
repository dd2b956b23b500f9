package com.dalvelia.data;

/**
 * The reader of the non-DICOM objects that come with a load; the loaders hand on the one they got.
 */
public class NonDicomReader {
}
