/*
 * Exercises the "aws" and "medakte" archive handlers against a local HTTP server that serves ZIP
 * files, both through the events a session uses and by calling the handler directly. The server
 * starts once before all tests and stops after them, and its base URL is shared by every test. A
 * load takes two synchronous events on channel 0: the first loads the command and the second
 * fetches the channel's data root, so the order matters.
 */
package com.dalvelia.data.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvelia.data.DataLoadingException;
import com.dalvelia.data.SubOperationResult;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IRoot;
import com.dalvelia.dicom.IStudy;
import com.dalvelia.dicom.internal.Root;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.dcm4che2.data.Tag;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AmazonArchiveHandlerTest {

    /** a sub-operation result that tells the number of instances loaded */
    static class Counted extends SubOperationResult {
        /**
         * Reads the inherited instancesLoaded counter so a test can assert on how many instances a
         * load reported.
         */
        int loaded() { return instancesLoaded; }
    }

    static HttpServer http;
    static String base;

    @BeforeClass
    public static void serveFiles() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back into base once
        // the server has started.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String name = ex.getRequestURI().getPath().substring(1);
                // Only two.zip comes from the shared examples folder; any other requested name is
                // looked up under the test resources.
                byte[] body = Files.readAllBytes(Paths.get(name.equals("two.zip") ? "../examples/data/two.zip" : "src/test/resources/" + name));
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        http.stop(0);
    }

    /** Loads through the session's channel 0 as the hanging servlet does; answers the channel's root. */
    static IRoot load(String session, String command) {
        EventManager man = EventManager.getInstance(session);
        IEvent load = man.createEvent(EventManager.getEventId("loadLightweight"));
        load.setPayload(command);
        load.setDestination(null, "ch.0.data.handler");
        load.sendSync();
        IEvent access = man.createEvent(EventManager.getEventId("accessDataRoot"));
        access.setDestination(null, "ch.0.data.handler");
        // The access event's answer carries the data root under the key "root".
        return (IRoot) access.sendSync().get("root");
    }

    @Test
    public void zipOfDicomFilesLoadsForAwsAndMedakte() {
        for (String protocol : new String[] { "aws", "medakte" }) {
            // Each protocol is loaded in a session named after it, from the same ZIP URL.
            IRoot root = load(protocol, protocol + ":?url=" + base + "/two.zip&urlEnd=true");
            // the ZIP's text file is skipped
            assertEquals(2, root.getStudies().size());
            assertEquals(2, root.getSelection().size());
            IStudy ct = root.getStudy("1.2.826.0.1.3680043.9.7433.5.1");
            IInstance inst = ct.getSeries("1.2.826.0.1.3680043.9.7433.5.1.1").getInstance("1.2.826.0.1.3680043.9.7433.5.1.1.1#0");
            // The instance key is the SOP Instance UID plus "#" and a frame index, here 0; element
            // 15 of the decoded int pixel array is expected to be 330.
            assertEquals(300 + 30, ((int[]) inst.getPixelContainer().getPixels())[15]);
        }
    }

    @Test
    public void keyObjectSelectionReferencesBecomeTheSelection() {
        Root root = new Root();
        Counted sub = new Counted();
        // Skips the events and hands the command straight to the handler with a fresh Root and
        // channel "0", so the Counted result can be inspected afterwards.
        new MedakteArchiveHandler().handleLoadRequest(List.of("medakte:?url=" + base + "/kos.zip&urlEnd=true"), root, null, null, "0", null, sub);
        assertEquals(1, root.getSelection().size());
        assertEquals("1.2.826.0.1.3680043.9.7433.5.1.1.1", root.getSelection().get(0).getDicomObject().getString(Tag.SOPInstanceUID));
        // The result reports three instances loaded although the selection holds only the one
        // referenced instance.
        assertEquals(3, sub.loaded());
        assertNotNull(sub.getWarning());
        // The warning must end with the UID of another referenced instance, one that is not in the
        // selection.
        assertTrue(sub.getWarning().endsWith(": 1.2.826.0.1.3680043.9.7433.5.1.1.2"));
    }

    @Test
    public void unknownHostIsServerNotFound() {
        try {
            // A host under the .invalid domain never resolves, so the load must fail with a
            // message starting "Server not found".
            load("unknown", "aws:?url=http://no-such-host.invalid/two.zip&urlEnd=true");
            fail();
        } catch (DataLoadingException x) {
            assertTrue(x.getMessage().startsWith("Server not found"));
        }
    }
}
