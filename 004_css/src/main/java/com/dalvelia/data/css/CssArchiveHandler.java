package com.dalvelia.data.css;

import com.dalvelia.data.DataHandlerFeedback;
import com.dalvelia.data.DataLoadingException;
import com.dalvelia.data.DumpHandler;
import com.dalvelia.data.IDataHandler;
import com.dalvelia.data.KeyObjectSelectionResolver;
import com.dalvelia.data.SubOperationResult;
import com.dalvelia.data.css.internal.AnalyticsSourceFile;
import com.dalvelia.data.css.internal.AnalyticsSourceWebservice;
import com.dalvelia.data.css.internal.IAnalyticsSource;
import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.IDicomConvertible;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.event.EventManager;
import com.dalvelia.thirdparty.json.Rsp;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

/**
 * Loader of analytics results.
 * 
 * Routes incoming requests to the correct processing classes.
 * 
 */
public class CssArchiveHandler implements IDataHandler {
	
	/**
	 * {@inheritDoc}
	 * 
	 */
	public void handleLoadRequest(final Iterable<String> requests, final IRoot dataRoot, final String backgroundImage,
			final String hpHandlerDirective, final String chan, final DumpHandler dumpHandler, final SubOperationResult sub) {
		// Reusing the caller's result lets the loaded count and warnings add up inside an outer
		// operation.
		SubOperationResult subRes = (sub != null) ? sub : new SubOperationResult();
		
		int instancesToLoad = 0;
		// Running total over all requests, passed to each loadData call as the current progress
		// position.
		int instancesLoaded = 0;
		
		final EventManager man = EventManager.getInstance();
		// The CssLoader constructor starts a CssProgress thread, so css.finish() below must be
		// reached to stop it.
		CssLoader css = new CssLoader(dataRoot);
		
		Map<String, CssLocation> serLoc = new HashMap<String, CssLocation>(); // Map between series and their locations
		
		KeyObjectSelectionResolver kosRes = new KeyObjectSelectionResolver(dataRoot, "noupdate", chan);
		
		Iterator<String> requestsLWItr = requests.iterator();
		while (requestsLWItr.hasNext()) {
			String req = null;
			try {
				req = requestsLWItr.next();
				IAnalyticsSource src;
				if (req.startsWith("css://"))
					req = req.substring("css://".length());
				else if (req.startsWith("css:"))
					req = req.substring("css:".length());
				
				// Building a source does no network I/O; the webservice is only contacted inside
				// loadData, which is where the network exceptions caught below come from.
				if (req.startsWith("http://") || req.startsWith("https://")) {
					src = new AnalyticsSourceWebservice(req);
				} else if (req.startsWith("folder://")) {
					req = req.substring("folder://".length());
					src = new AnalyticsSourceFile(req);
				} else
					throw new DataLoadingException(null, //NON-NLS
							"Unknown protocol", //$NON-NLS-1$
							"The protocol of the request is not one of these: http, https, folder. Please contact your system administrator.\n" //$NON-NLS-1$
								+"("+req +")", //$NON-NLS-1$
							null);

				//create instances in data-repository
				List<IInstance> loadedInsts = css.loadData(src, dumpHandler, instancesLoaded, instancesToLoad);
				// Adding the count here moves the progress start position for the next request.
				instancesLoaded += loadedInsts.size();
				DataBuilder.selectLWStudyInst(dataRoot, loadedInsts);
			}
			catch (FileNotFoundException e) {
				// The failure is only logged and the loop goes on, so a missing file or resource
				// skips just this request.
				System.out.println("{"+man.getSessionId()+"} ClinicalScienceSystems request failed for: "+req); //NON-NLS
			}
			catch (SocketTimeoutException e) {
				// A read that exceeds the webservice read timeout ends here, and the whole load
				// stops.
				System.out.println("{"+man.getSessionId()+"} ClinicalScienceSystems request timed out for: "+req); //NON-NLS
				throw new DataLoadingException(null, //NON-NLS
						"Request timed out", //$NON-NLS-1$
						"The request took too long to be finished. The requested instances might not be available in the archive yet, as prefetching is still in progress. If this is the case, try again later.\n" //$NON-NLS-1$
							+"("+e.toString()+")", //$NON-NLS-1$
						null,
						true);
			}
			catch (UnknownHostException e) {
				// DNS lookup failed for the host in the request.
				e.printStackTrace();
				throw new DataLoadingException(null, //NON-NLS
						"Server not found", //$NON-NLS-1$
						"The server could not be found. Possible causes are wrong configuration settings, " //$NON-NLS-1$
						+"or the addressed server is broken. " //$NON-NLS-1$
						+"Please contact your system administrator.\n" //$NON-NLS-1$
						+"("+e.toString()+")", //$NON-NLS-1$
						null);
			}
    		catch (ConnectException e) {
    			// The host was resolved, but the connection was refused or could not be opened.
    			e.printStackTrace();
    			throw new DataLoadingException(null, //NON-NLS
    			        "Server not responding", //$NON-NLS-1$
    					"The server was successfully discovered, however, it did not repond. " //$NON-NLS-1$
    					+"Maybe the addressed service is not responding. " //$NON-NLS-1$
    					+"Please contact your system administrator.\n" //$NON-NLS-1$
    						+"("+e.toString()+")", //$NON-NLS-1$
    					null);
    		}
    		catch (DataLoadingException e) {
    			// Rethrown unchanged so that the Throwable catch below does not wrap it again,
    			// which keeps messages such as "Unknown protocol".
    			throw e;
    		}
    		catch (Throwable x) {
    			// Any other failure, such as a JSON parse error or a missing field, is wrapped as
    			// a connection failure, with the request string added for context.
    			x.printStackTrace();
    			throw new DataLoadingException(null, //NON-NLS
    			        "Connection failed", //$NON-NLS-1$
    					x.toString()+" - Can not connect to\nWado URL: " + req, //$NON-NLS-1$
    					null);
			}
		}
		// Stops the progress thread; it has to run after the last loadData call so progress
		// updates cover every request.
		css.finish();
		
		//tell repository about series locations of loaded instances
		dataRoot.addSeriesLocations(serLoc);
		
		subRes.addInstancesLoaded(instancesLoaded);

		// Run after the loaded count is recorded, so the resolver receives the complete operation
		// result.
		kosRes.done(dumpHandler, subRes);

    	// Send notification about loaded series, unless this is part of an outer operation.
        if (sub == null) {
            DataHandlerFeedback.sendLWResult(man, dataRoot, backgroundImage, hpHandlerDirective, chan, subRes.getWarning());
        }
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public void handleLoadRequest(final DicomObject requests, final IRoot dataRoot, final String backgroundImage,
			final String hpHandlerDirective, final String chan, final DumpHandler dumpHandler, final SubOperationResult sub) {
		//No implementation.
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public List<IInstance> handleLoadPixels(final EventManager man, 
			final List<IInstance> requestedInstances, final DumpHandler dumpHandler) {
		// Instances from this source already hold their data once loaded, so the requested list is
		// returned unchanged.
		return requestedInstances;
	}
	
	/**
	 * Storing is not supported; always answers with a failure response.
	 */
	public JSONObject handleStoreRequest(final JSONObject infJ, final IDicomConvertible infD, 
			final List<DicomObject> dcms) {
		return Rsp.createFailed("Not implemented.");
	}

}
