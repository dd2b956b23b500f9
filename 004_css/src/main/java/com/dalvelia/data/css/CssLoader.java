package com.dalvelia.data.css;

import com.dalvelia.data.DumpHandler;
import com.dalvelia.data.css.internal.AETFormatsConverter;
import com.dalvelia.data.css.internal.IAnalyticsSource;
import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.IEegInstance;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.renderer.tail.neuro.internal.marker.MarkerSRUtils;
import com.dalvelia.renderer.tail.neuro.internal.marker.Markers;
import com.dalvelia.sr.builder.meaning.MeaningFactory;
import com.dalvelia.sr.tree.Code;
import com.dalvelia.sr.tree.Container;
import com.dalvelia.sr.tree.Node;
import com.dalvelia.sr.tree.Root;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads data from CSS into the archive.
 * 
 */
public class CssLoader {
    
	protected IRoot dataRoot;
	protected CssProgress progr;
	
    public CssLoader(final IRoot dataRoot) {
    	this.dataRoot = dataRoot;
    	// The constructor starts a progress thread that runs until finish(). With a 60 000 ms
    	// timeout and 1000 ms ticks, the estimate advances about 0.017 instance per second.
    	this.progr = new CssProgress(60*1000);
    }

    /**
     * Loads an instance into the archive (and select it to update the UI).
     * While downloading, a thread sends progress updates to the front-end.
     */
    public List<IInstance> loadData(final IAnalyticsSource src, final DumpHandler dumpHandler, 
    		final int progrCurr, final int progrTotal) 
    throws Exception {
    	JSONArray results = src.getResults();
    	DicomObject acq = src.getAcquisitionContext();
    	// Markers are stored relative to this instance and acquisition time, so the acquisition
    	// context needs an AcquisitionDateTime; the converter reads its time directly.
    	String insUid = acq.getString(Tag.SOPInstanceUID);
    	Date acqDate = acq.getDate(Tag.AcquisitionDateTime);
    	
    	//convert results to unified object model
    	AETFormatsConverter conv = new AETFormatsConverter(insUid, acqDate);
    	JSONObject converted = new JSONObject();
    	for (int i=0; i< results.length(); ++i) {
    		JSONObject res = results.getJSONObject(i);
    		// The result list carries only ids and types; each full result is fetched separately
    		// by id.
    		final JSONObject result = src.getResult(res.getString("id"));
    		conv.append(converted, result);
		}
    	
    	//convert results to markers
    	Markers markers = new Markers();
    	markers.appendResults(converted);

    	//insert markers into fresh SR
		List<IInstance> eegInsts = DataBuilder.createIInstance(acq);
		List<IEegInstance> eegSeries = new ArrayList<IEegInstance>();
		// Only the first instance built from the acquisition context is used as the EEG reference,
		// and it must be an IEegInstance or the cast fails.
		eegSeries.add((IEegInstance) eegInsts.get(0));
		DicomObject dcm = MarkerSRUtils.convert(
				acq, 
				MeaningFactory.getInstance().getCoding("VA^100001"), //NON-NLS
				"Automated sleep analysis.", 
				eegSeries,
				markers);
    	

		//Add results to existing SR from CSS
		if (src.getExistingSR() != null)
			dcm = merge(dcm, src.getExistingSR());
		
		List<IInstance> insts = DataBuilder.createIInstance(dcm);
		// Merged into the repository first so the selection refers to instances already present.
		DataBuilder.mergeLWStudyInst(dataRoot, insts);
		
		// Always select this instance
		DataBuilder.selectLWStudyInst(dataRoot, insts);
	    
    	progr.endLoadInstance(progrCurr, progrTotal);
		return insts;
    }
    
    /**
     * Merge the content of the existing dcm object into the msg object by copying it.
     * @param msg
     * @param dcm
     * @return The msg object, containing the merged content.
     */
	protected DicomObject merge(final DicomObject msg, final DicomObject dcm) {
		Root msgRoot = new Root(msg);
		Root dcmRoot = new Root(dcm);
		
		Container msgCadProcAndFindings = (Container) msgRoot.getChild("111017"); //NON-NLS
		Container dcmCadProcAndFindings = (Container) dcmRoot.getChild("111017"); //NON-NLS
		List<Node> dcmChildren = dcmCadProcAndFindings.children();
		for (int i=0; i<dcmChildren.size(); ++i) {
			Node dcmChild = dcmChildren.get(i);
			Node msgChild = msgCadProcAndFindings.getChild(dcmChild.getConceptName().getCode());
			if (msgChild != null) {
				List<Node> dcmSubs = dcmChild.children();
				for (int j=0; j<dcmSubs.size(); ++j) {
					Node dcmSub = dcmSubs.get(j);
					Node msgSub = Node.create(dcmSub.getDcm(), msgRoot);
					msgChild.addChild(msgSub);
				}
			}
			else {
				msgChild = Node.create(dcmChild.getDcm(), msgRoot);
				msgCadProcAndFindings.addChild(i, msgChild);
			}
		}
		
		// Add the codes missing in msg from the list in dcm
		Container msgSuccDet = (Container) msgRoot.getChild("111064").getChild("111063"); //NON-NLS
		Container dcmSuccDet = (Container) dcmRoot.getChild("111064").getChild("111063"); //NON-NLS
		List<Node> dcmSuccs = dcmSuccDet.children();
		for (int i=0; i<dcmSuccs.size(); ++i) {
			Node dcmSucc = dcmSuccs.get(i);
			Node msgSucc = find(msgSuccDet, ((Code) dcmSucc).getCode());
			if (msgSucc==null)
				msgSuccDet.addChild(i, Node.create(dcmSucc.getDcm(), msgRoot));
		}
		
		
		System.out.println(msgRoot);
		return msg;
	}

	/**
	 * Linear search by code; every child is cast to Code. Returns null when no child matches.
	 */
	private Node find(Container msgSuccDet, String code) {
		List<Node> msgSuccs = msgSuccDet.children();
		for (int i=0; i<msgSuccs.size(); ++i) {
			Node msgSucc = msgSuccs.get(i);
			if (code.equals(((Code) msgSucc).getCode()))
				return msgSucc;
		}
		return null;
	}

	/**
	 * Must be called once loading is done, or the progress thread keeps running.
	 */
	public void finish() {
		progr.finish();
	}
}
