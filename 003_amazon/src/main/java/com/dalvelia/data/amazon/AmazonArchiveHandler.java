/*
 * Turns a batch of request strings into loaded DICOM instances. Each request loses its protocol
 * prefix and gives a download address from its parameter part. One AmazonLoader, shared across the
 * batch, fetches and parses each address. Unless the directive is pureload, the instances pass
 * through one KeyObjectSelectionResolver and then reach DataLoader's post-pixel step, whose reader
 * result is kept in the ndr field between requests and calls. Network failures become
 * DataLoadingException and end the batch, except a missing resource, which is logged and skipped,
 * and subclasses only supply the prefix.
 */
package com.dalvelia.data.amazon;

import com.dalvelia.data.DataHandlerFeedback;
import com.dalvelia.data.DataLoader;
import com.dalvelia.data.DataLoadingException;
import com.dalvelia.data.DumpHandler;
import com.dalvelia.data.IDataHandler;
import com.dalvelia.data.KeyObjectSelectionResolver;
import com.dalvelia.data.NonDicomReader;
import com.dalvelia.data.ResolveAETSelf;
import com.dalvelia.data.SubOperationResult;
import com.dalvelia.data.amazon.internal.AmazonLoader;
import com.dalvelia.data.amazon.internal.AmazonLocation;
import com.dalvelia.data.util.ParseUtils;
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

public abstract class AmazonArchiveHandler implements IDataHandler {

    /**
     * Reader state handed into each handlePostPixelData call and replaced by its result, so it
     * carries over from one request to the next and across calls on the same handler.
     */
    protected NonDicomReader ndr;

    /**
     * The instance count and the resolver's completion reach subRes only after the loop ends
     * normally, so any rethrown exception skips every step after the loop.
     */
    @Override
    public void handleLoadRequest (Iterable<String> requests, IRoot dataRoot, String backgroundImage,
                                   String hpHandlerDirective, String chan, DumpHandler dumpHandler, SubOperationResult sub) {

        // With no enclosing operation, a fresh result object collects the count and warnings
        // locally.
        final SubOperationResult subRes = sub != null ? sub : new SubOperationResult();
        // Passed to loadData as the progress total and fixed at zero.
        final int instancesToLoad = 0;
        int instancesLoaded = 0;
        EventManager man = EventManager.getInstance();
        AmazonLoader aws = new AmazonLoader(dataRoot);
        Map<String, AmazonLocation> serLoc = new HashMap<String, AmazonLocation>();
        KeyObjectSelectionResolver kosRes = new KeyObjectSelectionResolver(dataRoot, "noupdate", chan);

        Iterator<String> requestsLWItr = requests.iterator();
        while (requestsLWItr.hasNext()) {
            String req = null;
            try {
                req = requestsLWItr.next();
                String orig = req, pn = getProtocolName();

                if (req.startsWith(pn + "://")) req = req.substring((pn + "://").length());
                else if (req.startsWith(pn + ":")) req = req.substring((pn + ":").length());

                int idxParams = req.indexOf('?');
                if (idxParams < 0) idxParams = req.indexOf('&');
                // If neither character occurs, idxParams is -1 and substring throws, and the final
                // catch reports that as a Connection failed error.
                String params = req.substring(idxParams);
                req = req.substring(0, idxParams);
                String url = ParseUtils.parseParam(params, "url=", "&urlEnd=true");
                List<IInstance> loadedInsts = aws.loadData(url, dumpHandler, instancesLoaded, instancesToLoad);
                instancesLoaded += loadedInsts.size();

                // The pureload directive keeps every loaded instance; any other directive lets the
                // resolver filter them, using the original request text including its prefix.
                List<IInstance> notKos = loadedInsts;
                if (!"pureload".equals(hpHandlerDirective))
                    notKos = kosRes.resolveInst(loadedInsts, new ResolveAETSelf(orig));

                // The post-pixel step gets the previous ndr and returns the one kept for the next
                // request; study and instance selection is redone only when a reader comes back.
                ndr = DataLoader.handlePostPixelData(man, null, notKos, ndr, dumpHandler);
                if (ndr != null) DataBuilder.selectLWStudyInst(dataRoot, notKos);
                
            } catch (FileNotFoundException e) {
                // A missing resource is only logged, and the loop goes on with the next request,
                // so the batch still finishes and reports what was loaded.
                System.out.println("{" + man.getSessionId() + "} Amazon webservice request failed for: " + req);
            } catch (SocketTimeoutException e) {
                // e.g., server is too busy, thus: did not respond timely enough (default: within 1 minute)
                System.out.println("{" + man.getSessionId() + "} Amazon webservice request timed out for: " + req);
                 throw new DataLoadingException(
                        null, "Request timed out",
                        "The request took too long to be finished. The requested instances "
                        + "might not be available in the archive yet, as prefetching is still "
                        + "in progress. If this is the case, try again later.\n(" + e.toString() + ")",
                        null, true);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                throw new DataLoadingException(null, "Server not found",
                        "The server could not be found. Possible causes are wrong configuration "
                                + "settings, or the addressed server is broken. Please contact your system "
                                + "administrator.\n(" + e.toString() + ")",
                        null);
            } catch (ConnectException e) {
                e.printStackTrace();
                throw new DataLoadingException(null, "Server not responding",
                        "The server was successfully discovered, however, it did not repond. "
                                + "Maybe the addressed service is not responding. "
                                + "Please contact your system administrator.\n(" + e.toString() + ")",
                        null);
            } catch (DataLoadingException e) {
                // Rethrown unchanged so the catch-all below does not wrap it into a Connection
                // failed error.
                throw e;
            } catch (Throwable th) {
                th.printStackTrace();
                // Any other failure, a malformed request included, is reported with req stripped
                // as far as it had got when the failure happened.
                throw new DataLoadingException(null, "Connection failed", th.toString()
                        + " - Can not connect to" + "\nWado URL: " + req, null);
            }
        }

        // Reached only when no request threw; the loader, the location map and the instance count
        // are then dealt with once for the whole batch.
        aws.finish();
        dataRoot.addSeriesLocations(serLoc);
        subRes.addInstancesLoaded(instancesLoaded);

        // The resolver is finished with the same subRes that just received the instance count.
        kosRes.done(dumpHandler, subRes);

        // Only send feedback if this was not part of an enclosing operation
        if (sub == null)
            DataHandlerFeedback.sendLWResult(man, dataRoot, backgroundImage, hpHandlerDirective,
                    chan, subRes.getWarning());
    }

    @Override
    public void handleLoadRequest (DicomObject requests, IRoot dataRoot, String backgroundImage,
                                   String hpHandlerDirective, String chan, DumpHandler dumpHandler, SubOperationResult sub) {
        //not implemented
    }

    @Override
    public List<IInstance> handleLoadPixels (EventManager man, List<IInstance> requestedInstances,
                                             DumpHandler dumpHandler) {
        //pixel data is already loaded together with the instances
        return requestedInstances;
    }

    /**
     * Storing is not supported, and every call gets a failed response built by Rsp.
     */
    @Override
    public JSONObject handleStoreRequest (JSONObject infJ, IDicomConvertible infD, List<DicomObject> dcms) {
        return Rsp.createFailed("Not implemented.");
    }

    protected abstract String getProtocolName ();

}
