/*
 * Drives an MR spectroscopy file through the renderer chain without a host UI. The file becomes
 * instances that are merged into and selected in a data root. For each of the first two selected
 * instances, a head renderer and an MR spectroscopy tail are linked, sized by an event, painted
 * and written as JPEG. The event paths use channel 0 and the display set number placed in the
 * parameters.
 */
package com.dalvelia.examples;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.internal.Root;
import com.dalvelia.event.EventManager;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.tail.mr.MRSpectroRendererJSONConstr;
import com.dalvelia.renderer.tail.mr.internal.MRSpectroscopyDump;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

/**
 * Loads an MR spectroscopy file, shows frames 1 and 2 through head -> MR spectroscopy tail and
 * writes the published JPEGs, prints the Navigation section of the context menu, writes a capture
 * at the original size and prints the dump of the instance.
 * Usage: MRSpectroscopyExample &lt;mrs.dcm&gt; &lt;output folder&gt;
 */
public class MRSpectroscopyExample {

    /**
     * One session for all events the example sends.
     */
    static EventManager man = EventManager.getInstance("mrs");

    public static void main(String[] args) throws Exception {
        DicomObject dcm = Host.read(args[0]);
        Root root = new Root();
        List<IInstance> insts = DataBuilder.createIInstance(dcm);
        DataBuilder.mergeLWStudyInst(root, insts);
        DataBuilder.selectLWStudyInst(root, insts);
        File out = new File(args[1]);
        out.mkdirs();

        for (int frame = 1; frame <= 2; frame++) {
            Map<String, Object> params = Host.params(frame, null);
            IUpstream head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
            // The selection needs at least two instances, since frame 2 takes index 1.
            IDownstream tail = (IDownstream) new MRSpectroRendererJSONConstr().createRenderer(head, params, root.getSelection().get(frame - 1));
            Host.link(head, tail);
            Host.send(man, "renditionSize", new JSONObject().put("w", 320).put("h", 240), "ch.0.ds." + frame + ".front");

            RenderingContent rc = new RenderingContent(true, true);
            head.paint(rc);
            // The painted image arrives as a data URI, and only the base64 after the comma is
            // decoded.
            write(new File(out, "frame" + frame + ".jpg"), Base64.getDecoder().decode(rc.jsonImg.substring(rc.jsonImg.indexOf(',') + 1)));

            if (frame == 1) {
                System.out.println("context menu: " + Host.send(man, "contextMenu", new JSONObject(), "ch.0.ds.1.front").get("Navigation"));
                Map<String, Object> capture = new HashMap<String, Object>();
                capture.put("size", "original");
                // The capture's answer holds its size as an int pair and its encoded bytes under
                // "rendition".
                Map<?, ?> sc = (Map<?, ?>) Host.send(man, "secondaryCapture", capture, "ch.0.ds.1.front").get("sc");
                int[] size = (int[]) sc.get("size");
                System.out.println("capture: " + size[0] + "x" + size[1]);
                write(new File(out, "capture.jpg"), (byte[]) sc.get("rendition"));
            }
            // Finished before the next frame's chain is built.
            head.finish();
        }
        // The dump covers only the first selected instance.
        MRSpectroscopyDump.analyzeInstance(root.getSelection().get(0));
    }

    static void write(File f, byte[] data) throws Exception {
        Files.write(f.toPath(), data);
        System.out.println("wrote " + f);
    }
}
