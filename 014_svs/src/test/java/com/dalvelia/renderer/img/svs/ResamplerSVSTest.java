/*
 * Tests the SVS resampler and the constructors that plug it in, using the sample slide and levels
 * read back through the JDK's TIFF reader. The tests cover four behaviours. Resampled pixels must
 * equal a chosen pyramid level. Level choice must fall back to a coarser level until the finer
 * level's pixels are available, and a one-level file must give that level. A truncated file must
 * make resample return false. The View helper holds one instance and its pixel container, so
 * handler creation and event handling can run without a real renderer chain.
 */
package com.dalvelia.renderer.img.svs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvelia.data.nondicom.svs.pixelcont.PixelContainerSVS;
import com.dalvelia.data.nondicom.svs.tiff.TiffLoDImage;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.internal.Instance;
import com.dalvelia.dicom.internal.PixelContainer;
import com.dalvelia.event.EventManager;
import com.dalvelia.renderer.IInstanceProvider;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.base.EmptyRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.BasicDicomObject;
import org.junit.Test;

public class ResamplerSVSTest {

    /**
     * Relative path, so the tests expect to run from the module folder beside the examples folder.
     */
    static final File slide = new File("../examples/data/slide.tif");

    /** a view of an instance with the pixel container; its image set handlers come from the registry */
    static class View extends EmptyRenderer implements IInstanceProvider {
        /**
         * Built from an empty DICOM object; the constructor gives it a pixel container before any
         * handler exists.
         */
        final IInstance instance = new Instance(new BasicDicomObject(), null);

        /**
         * The container is set before createImageSetHandlers, since which handler is created
         * depends on the container type (a plain PixelContainer gets none, a PixelContainerSVS
         * gets ImageSetHandlerSVS).
         */
        View(IPixelContainer cont) {
            super(new HashMap<String, Object>());
            ((Instance) instance).setPixelContainer(cont);
            createImageSetHandlers(null, null, this, "0");
        }

        @Override
        public IInstance getInstance() { return instance; }

        @Override
        public List<IInstance> getInstances() { return Collections.singletonList(instance); }

        /**
         * These overrides do nothing or return fixed values, so the view serves only as instance
         * provider and event target.
         */
        @Override
        public void resample(BufferedImage img, RenderingContent rc, int w, int h, int x, int y) { }

        @Override
        public BufferedImage createBufferedImage(int w, int h) { return null; }

        @Override
        protected void convert(BufferedImage img, RenderingContent rc) { }

        @Override
        protected Map<String, Object> doSecondaryCapture(Map<String, Object> params) { return params; }
    }

    /** the level of the given width, as the JDK reads it */
    static BufferedImage level(int width) throws Exception {
        // Takes the first TIFF reader and scans image indexes for the wanted width; the loop has
        // no bound, so a width absent from the file ends in the reader's out-of-range exception,
        // not a return.
        ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
        r.setInput(ImageIO.createImageInputStream(slide));
        for (int i = 0;; i++) {
            if (r.getWidth(i) == width) return r.read(i);
        }
    }

    /**
     * Steps from base through getHigherRes until the width matches; the width must exist among the
     * finer levels, or the loop runs past the end of the chain.
     */
    static TiffLoDImage width(TiffLoDImage base, int width) {
        TiffLoDImage l = base;
        while (l.getWidth() != width) l = l.getHigherRes();
        return l;
    }

    /** da2di of a destination sampling the slide from the origin at the scale */
    static Matrix4d da2di(double scale) {
        // A scale on x and y with z and w left at 1; inverting it turns 0.25 into 4 on the
        // diagonal.
        Matrix4d m = new Matrix4d(scale, 0, 0, 0, 0, scale, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
        m.invert();
        return m;
    }

    @Test
    public void resampledSlideMatchesTheChosenLevel() throws Exception {
        TiffLoDImage base = TiffLoDImage.open(slide);
        int[] dest = new int[128 * 128];
        // 2 slide pixels per destination pixel: the 64 wide level, at 2 destination pixels per level pixel
        assertTrue(new ResamplerSVS().resample(dest, 0, 128, 128, base, 256, 256, new Point3d(), new Vector3d(2, 0, 0), new Vector3d(0, 2, 0), null, 0));
        BufferedImage lv = level(64);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                // dest is row-major with stride 128; each level pixel fills a 2x2 block, e.g.
                // destination (5,3) must equal level pixel (2,1).
                assertEquals(lv.getRGB(x / 2, y / 2), dest[y * 128 + x]);
            }
        }
    }

    @Test
    public void finerLevelOnlyOnceItsPixelsAreThere() throws Exception {
        TiffLoDImage base = TiffLoDImage.open(slide);
        String[] msg = new String[1];
        ResamplerSVS res = new ResamplerSVS();
        // a quarter slide pixel per destination pixel asks for the finest level
        assertEquals(64, res.getLevelOfDetail(base, 256, 256, da2di(0.25), msg).getWidth());
        assertTrue(msg[0].startsWith("Progress: "));
        // Polls for up to 10 seconds until the 128-wide level reports its pixels; if the deadline
        // passes, the next assertion decides.
        for (long until = System.currentTimeMillis() + 10000; !width(base, 128).pixelAvailable() && System.currentTimeMillis() < until;) {
            Thread.sleep(10);
        }
        assertEquals(128, res.getLevelOfDetail(base, 256, 256, da2di(0.25), msg).getWidth());
    }

    @Test
    public void slideOfOneLevelIsDrawnFromIt() throws Exception {
        Path single = Files.createTempFile("level", ".tif");
        // The JDK writer stores a single image, so the opened file has exactly one level and
        // getLevelOfDetail must return it.
        ImageIO.write(level(16), "tiff", single.toFile());
        TiffLoDImage base = TiffLoDImage.open(single.toFile());
        assertEquals(16, new ResamplerSVS().getLevelOfDetail(base, 16, 16, da2di(1), new String[1]).getWidth());
    }

    @Test
    public void failingTileAnswersFalse() throws Exception {
        Path copy = Files.createTempFile("slide", ".tif");
        Files.copy(slide.toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
        // Opened before truncation, so the file's structure is already read and only the later
        // tile reads fail.
        TiffLoDImage base = TiffLoDImage.open(copy.toFile());
        RandomAccessFile f = new RandomAccessFile(copy.toFile(), "rw");
        // Cutting the copy to 600 bytes leaves the tile data unreadable.
        f.setLength(600);
        f.close();
        // 64 destination pixels at 4 slide pixels each span the slide; the failing tile read must
        // surface as false rather than an exception.
        assertFalse(new ResamplerSVS().resample(new int[64 * 64], 0, 64, 64, base, 256, 256, new Point3d(), new Vector3d(4, 0, 0), new Vector3d(0, 4, 0), null, 0));
    }

    @Test
    public void otherContainersGetNoHandlerAndNoResampler() throws Exception {
        PixelContainer other = new PixelContainer(new BasicDicomObject(), null);
        // A plain PixelContainer gets neither a resampler nor a handler; the SVS container below
        // gets both.
        assertNull(new ResamplerSVSConstr().create(other));
        assertNull(new ImageSetHandlerSVSConstr().createHandler(null, null, new View(other), null));
        PixelContainerSVS svs = new PixelContainerSVS(TiffLoDImage.open(slide));
        assertNotNull(new ResamplerSVSConstr().create(svs));
        assertTrue(new ImageSetHandlerSVSConstr().createHandler(null, null, new View(svs), null) instanceof ImageSetHandlerSVS);
    }

    @Test
    public void rendererDirtyToTheViewRaisesItsPixelTicketAndAsksForAnUpdate() throws Exception {
        // An array, so the anonymous subclass can count calls into a local.
        int[] updates = new int[1];
        View view = new View(new PixelContainerSVS(TiffLoDImage.open(slide))) {
            @Override
            public void updateRequest() {
                updates[0]++;
            }
        };
        EventManager man = EventManager.getInstance("svs");
        view.handleEvent(man.createEvent(EventManager.getEventId("rendererDirty")), null, null);
        // rendererDirty moves the pixel ticket from 0 to 1 and asks for one update.
        assertEquals(1, view.getUpdatePixTicket());
        view.handleEvent(man.createEvent(EventManager.getEventId("zoom")), null, null);
        // zoom moves neither the ticket nor the update count, which stays 1 after both events.
        assertEquals(1, view.getUpdatePixTicket());
        assertEquals(1, updates[0]);
    }
}
