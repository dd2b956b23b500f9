/*
 * Builds a renderer chain for display set 1 in "final" quality: a head, a progress stage and an
 * empty tail. It sets the rendition size, announces a progress of 0.4 and paints twice, once
 * before and once after the progress stage's updateRequest. A second head with an empty tail, in
 * "always" quality, is then sized 64x48 and painted, and its image is written as the output file.
 * paint serves both chains and prints the JSON and the image prefix of each paint.
 */
package com.dalvelia.examples;

import com.dalvelia.common.progress.IProgressInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IRendererConstr;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.mid.progress.ProgressRendererJSONConstr;
import com.dalvelia.renderer.tail.empty.EmptyRendererConstr;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;

/**
 * A view as the host builds it: head, progress stage and empty tail, sized and painted while the
 * progress is announced and after the tail asked for an update; then a head in "always" quality,
 * whose PNG is written. Usage: RendererChainExample &lt;output PNG&gt;
 */
public class RendererChainExample {

    static EventManager man = EventManager.getInstance("example");

    static RenderingContent paint(IUpstream head) {
        RenderingContent rc = new RenderingContent(true, true);
        head.paint(rc);
        // jsonImg is handled as a data URL, so the text up to the first ';' is its header, e.g.
        // "data:image/png" from "data:image/png;base64,...". A paint without an image prints none,
        // and a string without ';' would make substring throw.
        String img = rc.jsonImg == null ? "none" : rc.jsonImg.substring(0, rc.jsonImg.indexOf(';'));
        System.out.println("paint: " + rc.json + ", image " + img);
        return rc;
    }

    public static void main(String[] args) throws Exception {
        IUpstream head = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, Host.params(1, "final"));
        IRendererConstr progressConstr = new ProgressRendererJSONConstr();
        // Each stage gets its upstream at creation: the progress stage gets the head and the tail
        // gets the progress stage.
        IUpstream progress = (IUpstream) progressConstr.createRenderer(head, Host.params(1, "final"));
        IDownstream tail = (IDownstream) new EmptyRendererConstr().createRenderer(progress, Host.params(1, "final"));
        // Links are made from the tail end: progress to tail first, then head to progress.
        Host.link(progress, tail);
        Host.link(head, (IDownstream) progress);

        // The first chain gets its 64x48 size as a renditionSize event sent to display set 1's
        // front path, not through setSize.
        Host.send(man, "renditionSize", new JSONObject().put("w", 64).put("h", 48), "ch.0.ds.1.front");
        // A fixed progress with fraction 0.4 and message "Loading 4 of 10"; its observer and
        // activation methods do nothing. It is addressed by "progr." plus the head's renderer id.
        Host.send(man, "announceProgessInfo", new IProgressInfo() {
            @Override
            public void registerObserver(IEventHandler h) { }
            @Override
            public void activate() { }
            @Override
            public void deactivate() { }
            @Override
            public double getFraction() { return 0.4; }
            @Override
            public String getMessage() { return "Loading 4 of 10"; }
        }, "progr." + head.getRendererId());
        paint(head);
        System.out.println("the tail asks for an update");
        // updateRequest is called on the progress stage directly, standing for a request from the
        // tail; the second paint shows what changed.
        progress.updateRequest();
        paint(head);

        IUpstream always = (IUpstream) new GwtkHeadRendererImgConstr().createRenderer(null, Host.params(1, "always"));
        IDownstream empty = (IDownstream) new EmptyRendererConstr().createRenderer(always, Host.params(1, "always"));
        Host.link(always, empty);
        // This chain is sized with setSize rather than a renditionSize event.
        always.setSize(64, 48, new JSONObject());
        String png = paint(always).jsonImg;
        // Only the text after the first ',' is Base64-decoded, which drops the data URL header, so
        // the file holds the raw image bytes.
        Files.write(new File(args[0]).toPath(), Base64.getDecoder().decode(png.substring(png.indexOf(',') + 1)));
        System.out.println("wrote " + args[0]);
        head.finish();
        always.finish();
    }
}
