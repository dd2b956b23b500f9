package com.dalvelia.examples;

import com.dalvelia.data.nondicom.svs.pixelcont.PixelContainerSVS;
import com.dalvelia.data.nondicom.svs.tiff.TiffLoDImage;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.internal.Instance;
import com.dalvelia.event.EventManager;
import com.dalvelia.renderer.IInstanceProvider;
import com.dalvelia.renderer.IResampler;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.base.EmptyRenderer;
import com.dalvelia.renderer.img.svs.ResamplerSVSConstr;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/**
 * A whole-slide image (pyramidal TIFF) in a view: the image set handler from the registry, the
 * resampler from ResamplerSVSConstr; the whole slide and a zoomed corner resampled into 256x256,
 * the corner first while its finer level is still loading (progress text), then once it is there.
 * Usage: SVSExample &lt;slide.tif&gt; &lt;output folder&gt;
 */
public class SVSExample {

    /** a view of one instance */
    static class View extends EmptyRenderer implements IInstanceProvider {
        final IInstance instance;

        View(IInstance instance) {
            // The view starts with empty params.
            super(new HashMap<String, Object>());
            this.instance = instance;
            // The view creates its image set handlers for the instance it provides itself;
            // handler() prints "none" if none was made.
            createImageSetHandlers(null, null, this, "0");
        }

        String handler() { return hans == null ? "none" : hans.getClass().getSimpleName(); }

        @Override
        public IInstance getInstance() { return instance; }

        @Override
        public List<IInstance> getInstances() { return Collections.singletonList(instance); }

        /**
         * The view never draws itself; resample, convert and capture are stubs.
         */
        @Override
        public void resample(BufferedImage img, RenderingContent rc, int w, int h, int x, int y) { }

        @Override
        public BufferedImage createBufferedImage(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB); }

        @Override
        protected void convert(BufferedImage img, RenderingContent rc) { }

        @Override
        protected Map<String, Object> doSecondaryCapture(Map<String, Object> params) { return params; }
    }

    public static void main(String[] args) throws Exception {
        TiffLoDImage base = TiffLoDImage.open(new File(args[0]));
        // The instance carries only a SOPInstanceUID in an otherwise empty DICOM object.
        Instance slide = new Instance(new BasicDicomObject(), null);
        slide.getDicomObject().putString(Tag.SOPInstanceUID, VR.UI, "1.2.826.0.1.3680043.9.7433.13.1");
        PixelContainerSVS cont = new PixelContainerSVS(base);
        // The View's constructor already creates the handlers for the instance, so the container
        // is attached first.
        slide.setPixelContainer(cont);
        View view = new View(slide);
        System.out.println("image set handler: " + view.handler());
        IResampler resampler = new ResamplerSVSConstr().create(cont);

        // The finest level is found by walking getHigherRes until null. w and h are its size, the
        // coordinate space of every resample below.
        TiffLoDImage finest = base;
        while (finest.getHigherRes() != null) finest = finest.getHigherRes();
        int w = finest.getWidth(), h = finest.getHeight();
        File out = new File(args[1]);
        out.mkdirs();

        // the whole slide: a finer level is needed and starts loading, shown by the progress text
        Vector3d wholeCol = new Vector3d(w / 256.0, 0, 0), wholeRow = new Vector3d(0, h / 256.0, 0);
        write(resampler, cont, w, h, wholeCol, wholeRow, new File(out, "whole-loading.png"));
        // the top left corner, 64x64 slide pixels: each resample asks for the next finer level
        Vector3d col = new Vector3d(w / 1024.0, 0, 0), row = new Vector3d(0, h / 1024.0, 0);
        // The loop polls every 20 ms, for at most 10 s, until the finest level is available. Each
        // resample asks for the next finer level and its result is discarded. On timeout the
        // corner is written anyway.
        for (long until = System.currentTimeMillis() + 10000; !finest.pixelAvailable() && System.currentTimeMillis() < until; Thread.sleep(20)) {
            resampler.resample(new int[256 * 256], 0, 256, 256, cont.getPixels(), w, h, new Point3d(), col, row, null, 0);
        }
        write(resampler, cont, w, h, col, row, new File(out, "corner.png"));
        write(resampler, cont, w, h, wholeCol, wholeRow, new File(out, "whole.png"));
        // the host tells the view that a finer level arrived: its image set handler raises the pixel ticket
        int ticket = view.getUpdatePixTicket();
        // The event comes from the default manager and is delivered straight to the view, with no
        // undo or result info.
        view.handleEvent(EventManager.getInstance().createEvent(EventManager.getEventId("rendererDirty")), null, null);
        System.out.println("rendererDirty: pixel ticket " + ticket + " -> " + view.getUpdatePixTicket());
    }

    static void write(IResampler resampler, PixelContainerSVS cont, int w, int h, Vector3d col, Vector3d row, File png) throws Exception {
        int[] dest = new int[256 * 256];
        // A false result means some tiles failed; the file is still written, marked in the
        // message.
        boolean done = resampler.resample(dest, 0, 256, 256, cont.getPixels(), w, h, new Point3d(), col, row, null, 0);
        // An ARGB image keeps the alpha the resampler puts in dest.
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, 256, 256, dest, 0, 256);
        ImageIO.write(img, "png", png);
        System.out.println("wrote " + png + (done ? "" : " (with failed tiles)"));
    }
}
