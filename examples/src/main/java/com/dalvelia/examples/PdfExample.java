package com.dalvelia.examples;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.tail.pdf.PdfRendererJSONConstr;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

/**
 * Shows an encapsulated PDF through head -> PDF tail: prints the overlay (the published PDF cut
 * short), the Reset section of the context menu with the quick-reference button (when
 * &lt;dalvelia.home&gt;/help holds a quick reference) and writes a capture at the PDF's size.
 * Usage: PdfExample &lt;pdf.dcm&gt; &lt;capture.jpg&gt;
 */
public class PdfExample {

    public static void main(String[] args) throws Exception {
        EventManager man = EventManager.getInstance("pdf");
        DicomObject dcm = Host.read(args[0]);

        Map<String, Object> params = Host.params(1, null);
        IUpstream head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
        // The tail gets the head as its upstream and the first instance of the file, and is then
        // linked behind it.
        IDownstream tail = (IDownstream) new PdfRendererJSONConstr().createRenderer(head, params, DataBuilder.createIInstance(dcm).get(0));
        Host.link(head, tail);
        // The view is 300x400, but the capture below asks for "original", so its size comes from
        // the PDF.
        head.setSize(300, 400, new JSONObject());

        RenderingContent rc = new RenderingContent(true, true);
        head.paint(rc);
        JSONObject ovl = rc.json.getJSONArray("ovls").getJSONObject(0);
        // Cut to 60 characters for printing; substring throws if the content is shorter than that.
        ovl.put("cont", ovl.getString("cont").substring(0, 60) + "...");
        System.out.println("overlay: " + ovl);

        // The menu is asked for on display set 1's front path, and its sections come back keyed by
        // name.
        IResultInfo menu = Host.send(man, "contextMenu", new JSONObject(), "ch.0.ds.1.front");
        System.out.println("Reset: " + menu.get("Reset"));

        Map<String, Object> capture = new HashMap<String, Object>();
        capture.put("size", "original");
        Map<?, ?> sc = (Map<?, ?>) Host.send(man, "secondaryCapture", capture, "ch.0.ds.1.front").get("sc");
        // The rendition is written as raw bytes; "size" is {width, height}.
        Files.write(new File(args[1]).toPath(), (byte[]) sc.get("rendition"));
        int[] size = (int[]) sc.get("size");
        System.out.println("wrote " + args[1] + " (" + size[0] + "x" + size[1] + ")");
        // The example finishes only the head.
        head.finish();
    }

}
