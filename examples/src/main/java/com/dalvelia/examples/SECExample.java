/*
 * Loads slice files into instances and pixel data, then renders a slab view through a head, a
 * progress stage and a SECRenderer subclass. The subclass's resampler projects the maximum of the
 * slices near the middle slice, or the minimum for "MinIP". The first view is painted before any
 * pixel data is handed over. DataLoader then gets each file's pixel data, setState's completion is
 * awaited, and the view is painted at 2 mm and at 10 mm; the shared RendererStateSEC carries the
 * thickness. A second view over the same instances and filtered image set, with no progress stage,
 * is painted once. paint writes each image from the string the renderer's convert publishes.
 */
package com.dalvelia.examples;

import com.dalvelia.data.DataLoader;
import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.DicomStreamData;
import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.PixelConversion;
import com.dalvelia.dicom.internal.Root;
import com.dalvelia.dicom.util.DcmLoad;
import com.dalvelia.event.EventManager;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.ILoadCompletedSync;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.RenditionPublish;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;
import com.dalvelia.renderer.lut.LazyLut;
import com.dalvelia.renderer.lut.LookupTable;
import com.dalvelia.renderer.mid.progress.ProgressRendererJSONConstr;
import com.dalvelia.renderer.sec.ISECResampler;
import com.dalvelia.renderer.sec.SECRenderer;
import com.dalvelia.renderer.sec.init.SECInit;
import com.dalvelia.renderer.sec.init.SECProgressInfo;
import com.dalvelia.renderer.sec.state.RendererStateSEC;
import com.dalvelia.renderer.trafo.TrafoStack;
import com.dalvelia.renderer.trafo.TrafoState;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.io.DicomInputStream;
import org.json.JSONObject;

/**
 * A thick-slab (maximum intensity) view of a multi-slice volume: head -> progress -> SEC renderer.
 * Painted while the volume waits for its pixel data (the progress overlay), again once setState's
 * wait is over (the MIP of a 2 mm slab, the progress stage gone), with a 10 mm slab, and in a second
 * view made after the pixel data arrived.
 * Usage: SECExample &lt;slice files&gt;... &lt;output folder&gt;
 */
public class SECExample {

    /** maximum (or, for "MinIP", minimum) of the slab's slices, through the instances' pixel containers */
    static class SlabResampler implements ISECResampler {
        /**
         * The slices inside the slab, chosen on each call by SlabRenderer.resample before this
         * resampler runs.
         */
        List<IInstance> slab;
        /**
         * The lookup table applied to each projected value; it is set together with slab.
         */
        LookupTable lut;

        @Override
        public boolean resample(int[] dst, int dOff, int dWidth, int dHeight, int sWidth, int sHeight, Point3d vecXlate,
                Vector3d vecXplus, Vector3d vecYplus, int[] nVolumarkerstate, int svol_bgnd, Vector3d vBulge, String bulgeMode) {
            // Slope and intercept come from the first slab slice only and are applied to every
            // projected value. The slab is never empty for a thickness that is not negative, since
            // the middle slice is 0 away from the center.
            PixelConversion conv = slab.get(0).getPixelContainer().getConversion();
            for (int y = 0; y < dHeight; y++) {
                for (int x = 0; x < dWidth; x++) {
                    // Only the x part of the column step and the y part of the row step are used,
                    // so the mapping is a scale plus an offset. With sWidth 512 and both steps
                    // 4.0, target (x=3, y=2) reads source index 8*512 + 12 = 4108.
                    int src = (int) (vecXlate.y + y * vecYplus.y) * sWidth + (int) (vecXlate.x + x * vecXplus.x);
                    // Starting from the opposite extreme makes the first slice always replace the
                    // start value.
                    int v = "MinIP".equals(bulgeMode) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
                    for (IInstance slice : slab) {
                        // Each slice's pixels are read as an int[] in row-major order, sWidth
                        // values per row.
                        int p = ((int[]) slice.getPixelContainer().getPixels())[src];
                        v = "MinIP".equals(bulgeMode) ? Math.min(v, p) : Math.max(v, p);
                    }
                    // The stored value is rescaled as v*slope+intercept before the lookup, e.g.
                    // 1000 with slope 1 and intercept -1024 looks up -24.
                    dst[dOff + y * dWidth + x] = lut.lookup(v * conv.slope + conv.intercept);
                }
            }
            return true;
        }
    }

    /**
     * Fills the SECRenderer hooks for a thick slab drawn into an RGB image and published as PNG.
     */
    static class SlabRenderer extends SECRenderer<RendererStateSEC, SECInit, SlabResampler> {
        SlabRenderer(Map<String, Object> params, RendererStateSEC state, SECInit init) {
            super(params, state, init);
            // The renderer's LUT and resampler are set here; resample casts the resampler it is
            // given to SlabResampler.
            lazyLookupTable = new LazyLut();
            resampler = new SlabResampler();
        }

        @Override
        public boolean resample(BufferedImage img, ISECResampler res, LookupTable lut, TrafoStack stack, double thickness, String mode, int xDisplace, int yDisplace) {
            List<IInstance> insts = getInstances();
            // The slab is centered on the z of the middle instance by list position (size/2, e.g.
            // index 5 of 10), and the list follows the order of the files on the command line.
            double center = insts.get(insts.size() / 2).getDicomObject().getDoubles(Tag.ImagePositionPatient)[2];
            SlabResampler slab = (SlabResampler) res;
            slab.slab = new ArrayList<IInstance>();
            for (IInstance inst : insts) {
                // A slice is in the slab when its z lies within half the thickness of the center.
                // With center z 50, thickness 10 keeps 45 through 55, and thickness 2 keeps 49
                // through 51.
                if (Math.abs(inst.getDicomObject().getDoubles(Tag.ImagePositionPatient)[2] - center) <= thickness / 2) slab.slab.add(inst);
            }
            slab.lut = lut;
            // The source size comes from the volume's Columns and Rows, and the steps cols/wi and
            // rows/hi stretch the whole slice over the wi x hi target, e.g. 512/128 = 4 source
            // pixels per target pixel.
            int cols = vol.getDicomObject().getInt(Tag.Columns), rows = vol.getDicomObject().getInt(Tag.Rows);
            int[] dst = new int[wi * hi];
            // mode is passed on as bulgeMode, so a "MinIP" mode selects the minimum.
            boolean done = slab.resample(dst, 0, wi, hi, cols, rows, new Point3d(), new Vector3d((double) cols / wi, 0, 0),
                    new Vector3d(0, (double) rows / hi, 0), null, 0, new Vector3d(), mode);
            // dst is copied into the image row by row with stride wi.
            img.setRGB(0, 0, wi, hi, dst, 0, wi);
            return done;
        }

        @Override
        public void meta(RenderingContent renContent, TrafoState tState) {
            // Puts the current thickness and mode under slab in the paint JSON, which is what
            // paint prints.
            renContent.json.put("slab", new JSONObject().put("thickness", state.getThickness()).put("mode", state.getThicknessMode()));
        }

        @Override
        protected void checkApplyPresentationState() {
        }

        @Override
        public BufferedImage createBufferedImage(int wi, int hi) {
            return new BufferedImage(wi, hi, BufferedImage.TYPE_INT_RGB);
        }

        @Override
        public void convert(BufferedImage img, RenderingContent renContent, Map<TrafoStack, TrafoStack> tm, Map<String, Object> params, int xDisplace, int yDisplace) {
            try {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                // The PNG bytes are published as a Png rendition, and the returned string becomes
                // jsonImg, which paint decodes after its first comma.
                renContent.jsonImg = RenditionPublish.publish(man, png.toByteArray(), png.size(), RenditionPublish.Type.Png);
            } catch (Exception x) {
                // Any failure is rethrown unchecked, since convert declares no checked exceptions.
                throw new IllegalStateException(x);
            }
        }

        @Override
        protected void convertCached(BufferedImage img, RenderingContent renContent) {
            // A cached image is converted the same way, with no trafo map and zero displacement.
            convert(img, renContent, null, params, 0, 0);
        }
    }

    public static void main(String[] args) throws Exception {
        EventManager man = EventManager.getInstance("sec");
        // The last argument is the output folder; every earlier one is a slice file.
        File out = new File(args[args.length - 1]);
        out.mkdirs();
        List<DicomObject> files = new ArrayList<DicomObject>();
        List<DicomStreamData> pixelData = new ArrayList<DicomStreamData>();
        List<IInstance> insts = new ArrayList<IInstance>();
        Root root = new Root();
        for (int i = 0; i < args.length - 1; i++) {
            // The header and the pixel data are both read before the stream is closed; the pixel
            // data is held back and handed over only after setState.
            DicomInputStream in = DcmLoad.createInStream(new FileInputStream(args[i]));
            DicomObject dcm = in.readDicomObject();
            DicomStreamData dsd = DcmLoad.createDicomStreamData(dcm, in);
            dsd.read(in);
            in.close();
            files.add(dcm);
            pixelData.add(dsd);
            List<IInstance> made = DataBuilder.createIInstance(dcm);
            // The instances of all files are merged into one Root.
            DataBuilder.mergeLWStudyInst(root, made);
            insts.addAll(made);
        }

        Map<String, Object> params = Host.params(1, null);
        params.put("dsNr", 1);
        SECInit init = new SECInit(params);
        init.setInstances(insts);
        init.setFilteredImageSet(new FilteredImageSet(null, insts));
        RendererStateSEC state = new RendererStateSEC();
        // The slab starts at 2 mm in the default mode; this same state object later gets thickness
        // 10 and is shared with the second view.
        state.setInitialThickness(2);
        state.setInitialThicknessMode(RendererStateSEC.defaultMode);

        GwtkHeadRendererImgConstr heads = new GwtkHeadRendererImgConstr();
        IUpstream head = (IUpstream) heads.createRenderer(null, params);
        IUpstream progress = (IUpstream) new ProgressRendererJSONConstr().createRenderer(head, params);
        SlabRenderer sec = new SlabRenderer(params, state, init);
        Host.link(progress, sec);
        Host.link(head, (IDownstream) progress);
        head.setVisible(true);
        Host.send(man, "renditionSize", new JSONObject().put("w", 128).put("h", 128), "ch.0.ds.1.front");
        // The progress info is built from the init's volume and addressed by the head's renderer
        // id, so the first paint happens while the pixel data is still missing.
        Host.send(man, "announceProgessInfo", new SECProgressInfo(init.getVol()), "progr." + head.getRendererId());
        paint(head, null);

        System.out.println("setState: the volume waits for the pixel data");
        // The sync is taken before the pixel data is handed over, and waitForCompletion below
        // blocks on it.
        ILoadCompletedSync ready = head.setState(1);
        // files, insts and pixelData are matched by index, which holds when each file yields
        // exactly one instance.
        for (int i = 0; i < files.size(); i++) {
            DataLoader.handlePixelData(man, insts.get(i).getSeries(), files.get(i), pixelData.get(i));
        }
        System.out.println("volume ready: " + ready.waitForCompletion());
        paint(head, new File(out, "slab-2mm.png"));
        // The next paint reads thickness 10 from the shared state, so slices within 5 mm of the
        // center are kept.
        state.setThickness(10);
        paint(head, new File(out, "slab-10mm.png"));
        head.finish();

        System.out.println("a view made after the pixel data arrived");
        // The new init reuses the instances and the first init's filtered image set, and its head
        // links straight to the SEC renderer with no progress stage.
        SECInit loaded = new SECInit(params);
        loaded.setInstances(insts);
        loaded.setFilteredImageSet(init.getFilteredImageSet());
        head = (IUpstream) heads.createRenderer(null, params);
        sec = new SlabRenderer(params, state, loaded);
        Host.link(head, sec);
        head.setVisible(true);
        Host.send(man, "renditionSize", new JSONObject().put("w", 128).put("h", 128), "ch.0.ds.1.front");
        System.out.println("volume ready: " + head.setState(1).waitForCompletion());
        paint(head, new File(out, "slab-loaded.png"));
        head.finish();
    }

    static void paint(IUpstream head, File png) throws Exception {
        RenderingContent rc = new RenderingContent(true, true);
        head.paint(rc);
        System.out.println("paint: " + rc.json);
        // A null file prints only the JSON, as for the first paint.
        if (png == null) return;
        // The Base64 text after the first comma of jsonImg is decoded into the PNG file.
        Files.write(png.toPath(), Base64.getDecoder().decode(rc.jsonImg.substring(rc.jsonImg.indexOf(',') + 1)));
        System.out.println("wrote " + png);
    }
}
