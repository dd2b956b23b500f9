/*
 * Reads a structured report object and shows it in a display set 1 chain of head and SR tail sized
 * 600x800. It prints the first overlay's type, followed by its Base64 content decoded as UTF-8
 * text. It then sends secondaryCapture with rendition-pdf set, writes the returned rendition and
 * PDF bytes to report.jpg and report.pdf, and prints the capture size.
 */
package com.dalvelia.examples;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.event.EventManager;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.tail.sr.SRRendererJSONConstr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.json.JSONObject;

/**
 * Shows a structured report through head -> SR tail: prints the decoded report overlay, then
 * captures it as JPEG and as PDF. Usage: SRExample &lt;sr.dcm&gt; &lt;output folder&gt;
 */
public class SRExample {

    public static void main(String[] args) throws Exception {
        EventManager man = EventManager.getInstance("sr");
        DicomObject dcm = Host.read(args[0]);

        Map<String, Object> params = Host.params(1, null);
        IUpstream head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, params);
        // The tail is made for the first instance built from the object.
        IDownstream tail = (IDownstream) new SRRendererJSONConstr().createRenderer(head, params, DataBuilder.createIInstance(dcm).get(0));
        Host.link(head, tail);
        head.setSize(600, 800, new JSONObject());

        RenderingContent rc = new RenderingContent(true, true);
        head.paint(rc);
        JSONObject ovl = rc.json.getJSONArray("ovls").getJSONObject(0);
        // The overlay's cont is Base64 and is decoded as UTF-8 before printing.
        System.out.println(ovl.getString("type") + ":\n" + new String(Base64.getDecoder().decode(ovl.getString("cont")), StandardCharsets.UTF_8));

        Map<String, Object> capture = new HashMap<String, Object>();
        // Setting rendition-pdf requests a PDF beside the rendition; both come back in the sc map.
        capture.put("rendition-pdf", true);
        Map<?, ?> sc = (Map<?, ?>) Host.send(man, "secondaryCapture", capture, "ch.0.ds.1.front").get("sc");
        File out = new File(args[1]);
        out.mkdirs();
        Files.write(new File(out, "report.jpg").toPath(), (byte[]) sc.get("rendition"));
        Files.write(new File(out, "report.pdf").toPath(), (byte[]) sc.get("rendition-pdf"));
        // size holds the width, then the height.
        int[] size = (int[]) sc.get("size");
        System.out.println("wrote " + out + "/report.jpg (" + size[0] + "x" + size[1] + ") and report.pdf");
        head.finish();
    }
}
