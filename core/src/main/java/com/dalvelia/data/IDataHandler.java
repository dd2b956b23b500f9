/*
 * The contract that data handlers for each protocol fulfil. Handlers are found through the
 * extension point under their protocol.
 */
package com.dalvelia.data;

import com.dalvelia.dicom.IDicomConvertible;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.event.EventManager;

import java.util.List;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

/**
 * Loads data of one protocol (the text of a load command before its first ':'); registered by the
 * attribute "protocol".
 */
public interface IDataHandler {

	String ExtPt = "com.dalvelia.data.Handler";

	/**
	 * Takes text commands. ChannelDataHandler passes a single command and null for the background,
	 * directive, dump handler and result.
	 */
	void handleLoadRequest(Iterable<String> requests, IRoot dataRoot, String backgroundImage, String hpHandlerDirective,
			String chan, DumpHandler dumpHandler, SubOperationResult sub);

	/**
	 * The same load, with the request given as a DICOM object instead of text commands.
	 */
	void handleLoadRequest(DicomObject requests, IRoot dataRoot, String backgroundImage, String hpHandlerDirective,
			String chan, DumpHandler dumpHandler, SubOperationResult sub);

	/**
	 * ChannelDataHandler asks here for the pixels of every instance in the channel's root.
	 */
	List<IInstance> handleLoadPixels(EventManager man, List<IInstance> requestedInstances, DumpHandler dumpHandler);

	JSONObject handleStoreRequest(JSONObject infJ, IDicomConvertible infD, List<DicomObject> dcms);
}
