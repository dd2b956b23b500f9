/*
 * Loads DICOM instances from share requests into a data root, one HTTP download per request, then
 * resolves key object selections and reports the result. Each request loses its scheme prefix and
 * is split at its first '?' (or '&') into a URL and a parameter string. It is then authenticated
 * by a passphrase cookie or by user and password, with a missing password looked up in
 * configuration. Network failures become DataLoadingExceptions with user-facing text, except a
 * missing file, which is logged and skipped. The reader returned by post-pixel handling is kept in
 * a field across requests and calls.
 */
package com.dalvelia.data.owncloud;

import com.dalvelia.data.DataHandlerFeedback;
import com.dalvelia.data.DataLoader;
import com.dalvelia.data.DataLoadingException;
import com.dalvelia.data.DumpHandler;
import com.dalvelia.data.IDataHandler;
import com.dalvelia.data.KeyObjectSelectionResolver;
import com.dalvelia.data.NonDicomReader;
import com.dalvelia.data.ResolveAETSelf;
import com.dalvelia.data.SubOperationResult;
import com.dalvelia.data.owncloud.internal.OwnCloudCfg;
import com.dalvelia.data.util.ParseUtils;
import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.IDicomConvertible;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.event.EventManager;
import com.dalvelia.thirdparty.json.Rsp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

public class OwnCloudArchiveHandler implements IDataHandler {


	protected NonDicomReader ndr;

	public OwnCloudArchiveHandler() {}

	@Override
	public void handleLoadRequest(Iterable<String> requests, IRoot dataRoot, String backgroundImage, String hpHandlerDirective, String chan, DumpHandler dumpHandler, SubOperationResult sub)
	{
		// When the caller passes no result holder, a local one is used and this method sends the
		// feedback itself at the end.
		SubOperationResult subRes = sub != null ? sub : new SubOperationResult();
		// Progress counters handed to the loader; only instancesLoaded is advanced, by the size of
		// each request's result.
		int instancesToLoad = 0;
		int instancesLoaded = 0;
		EventManager man = EventManager.getInstance();

		OwnCloudLoader owncloud = new OwnCloudLoader(dataRoot);
		Map<String, OwnCloudLocation> serLoc = new HashMap<>();
		// Collects key object selections over all requests; its results are finalised by done()
		// only after the loop.
		KeyObjectSelectionResolver kosRes = new KeyObjectSelectionResolver(dataRoot, "noupdate", chan);

		Iterator<String> requestsLWItr = requests.iterator();
		while (requestsLWItr.hasNext())
		{
			// Declared outside the try so the error handlers can name the failing request.
			String req = null;
			try
			{
				req = requestsLWItr.next();
				String orig = req;
				if (req.startsWith("owncloud://")) req = req.substring("owncloud://".length());
				else if (req.startsWith("owncloud:")) req = req.substring("owncloud:".length());

				int idxParams = req.indexOf('?');
				if (idxParams < 0) idxParams = req.indexOf('&');
				String params = req.substring(idxParams);
				req = req.substring(0, idxParams);

				List<IInstance> loadedInsts = null;
				String passphrase = ParseUtils.parseParam(params, "passphrase=", "&");
				String passkey = ParseUtils.parseParam(params, "passkey=", "&");
				String passval = ParseUtils.parseParam(params, "passval=", "&");
				
				String usr = ParseUtils.parseParam(params, "usr=", "&");
				String pwd = ParseUtils.parseParam(params, "pwd=", "&");
				
				// A passphrase takes precedence over user credentials; the counters passed along
				// are not used by the loader.
				if (passphrase != null) loadedInsts = owncloud.loadData(req, passphrase, passkey, passval, dumpHandler, instancesLoaded, instancesToLoad);
				else if (usr != null)
				{
					if (pwd == null)
					{
						// A user with no password in the request falls back to the configured map;
						// no entry there ends the whole load with an authentication failure.
						pwd = OwnCloudCfg.getInstance().getPasswords().get(usr);
						if (pwd == null) throw new DataLoadingException(null, "Authentication failed", "No password configured for user \""+usr+"\"", null);
					}
					
					loadedInsts = owncloud.loadData(req, usr, pwd, dumpHandler, instancesLoaded, instancesToLoad);
				}
				instancesLoaded += loadedInsts.size();

				List<IInstance> notKos = loadedInsts;
				// Unless the directive is "pureload", the resolver filters the loaded instances,
				// using the original request string for ResolveAETSelf, and only the instances it
				// returns continue.
				if (!"pureload".equals(hpHandlerDirective)) notKos = kosRes.resolveInst(loadedInsts, new ResolveAETSelf(orig));
				// The reader is threaded through successive calls, and selection is repeated only
				// when a reader comes back.
				ndr = DataLoader.handlePostPixelData(man, null, notKos, ndr, dumpHandler);
				if (ndr != null) DataBuilder.selectLWStudyInst(dataRoot, notKos);
			}
			catch (java.io.FileNotFoundException e) { System.out.println("{"+man.getSessionId()+"} OwnCloud request failed for: "+req); }
			catch (java.net.SocketTimeoutException e)
			{
				// Timeouts, unknown hosts, refused connections and any other error abort the whole
				// request list; only a missing file lets the loop move on to the next request.
				System.out.println("{"+man.getSessionId()+"} OwnCloud request timed out for: "+req);
				throw new DataLoadingException(null, "Request timed out", "The request took too long to be finished. The requested instances might not be available in the archive yet, as prefetching is still in progress. If this is the case, try again later.\n("+e.toString()+")", null, true);
			}
			catch (java.net.UnknownHostException e)
			{
				e.printStackTrace();
				throw new DataLoadingException(null, "Server not found", "The server could not be found. Possible causes are wrong configuration settings, or the addressed server is broken. Please contact your system administrator.\n("+e.toString()+")", null);
			}
			catch (java.net.ConnectException e)
			{
				e.printStackTrace();
				throw new DataLoadingException(null, "Server not responding", "The server was successfully discovered, however, it did not repond. Maybe the addressed service is not responding. Please contact your system administrator.\n("+e.toString()+")", null);
			}
			catch (DataLoadingException e) { throw e; }
			catch (Throwable th)
			{
				// Reached only by errors other than DataLoadingException, which is rethrown
				// unchanged above, so authentication failures keep their own message.
				th.printStackTrace();
				throw new DataLoadingException(null, "Connection failed", th.toString()+" - Can not connect to\nWado URL: "+req, null);
			}
		}

		owncloud.finish();
		dataRoot.addSeriesLocations(serLoc);
		subRes.addInstancesLoaded(instancesLoaded);

		kosRes.done(dumpHandler, subRes);

		// Feedback is sent only for a top-level call; a caller that supplied its own result holder
		// does the reporting.
		if (sub == null) DataHandlerFeedback.sendLWResult(man, dataRoot, backgroundImage, hpHandlerDirective, chan, subRes.getWarning());
	}

	@Override
	public void handleLoadRequest(DicomObject requests, IRoot dataRoot, String backgroundImage, String hpHandlerDirective, String chan, DumpHandler dumpHandler, SubOperationResult sub) {}

	@Override
	public List<IInstance> handleLoadPixels(EventManager man, List<IInstance> requestedInstances, DumpHandler dumpHandler) { return requestedInstances; }

	@Override
	public JSONObject handleStoreRequest(JSONObject infJ, IDicomConvertible infD, List<DicomObject> dcms) { return Rsp.createFailed("Not implemented."); }



}
