package com.dalvelia.renderer.img.svs;

import com.dalvelia.data.nondicom.svs.tiff.TiffLoDImage;
import com.dalvelia.renderer.IResampler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Resampler filling a pixel array with resampled data.
 */
public class ResamplerSVS implements IResampler {
    /** destination image */
    protected BufferedImage bImg;

    /** font to use */
    final static protected Font progressFont = new Font("Arial", Font.BOLD, 36);

    /**
     * Resample raw 2D slice data.<br>
     * For the described slice (size, orientation, position, meta-data, overlay, bitDepth=8(Byte) or =1(Bitmap)) the necessary pixel data is to be resampled.
     * The number of slices is >=1. If several slices are choosen to resample (e.g. Stacking), the source dimension is from the leading slice.
     * <p>
     * The destination and the original data may have different alignment (e.g. original slice is tilted), pixels may be of different size (zoom factor) and the destination can be bigger or smaller in width and height.
     * </p><p>
     * Therefore the resampling must happen in a 3D room, assuming the original image data is part of a plane described by the orientation. To properly define the plane each layer must provide unit-length vector
     * for the direction of its columns (len=srcWidth) and rows (len=srcHeight) and a vector from world origin to the origin of the planes coordinate system (the match of column and row vector, at the top left pixel).
     * </p>
     *
     * @param dest          - destination pixels
     * @param destOffset    - start offset of pixels
     * @param destWi        - width of destination pixels
     * @param destHi        - height of destination pixels
     * @param inst          - source level of detail image
     * @param srcWi         - pixel data width
     * @param srcHi         - pixel data height
     * @param origin        - origin of first plane in slice in world coordinates
     * @param columnV       - direction to shift along columns (unit distance 1 mm)
     * @param rowV          - direction to shift along rows (unit distance 1 mm)
     * @param layerOffsetV  - unused
     * @param zOriginOffset - unused
     * @return true, if all tiles have been drawn without error
     */
    @Override
    public synchronized boolean resample( int[] dest, int destOffset, int destWi, int destHi, Object inst, int srcWi, int srcHi, Point3d origin, Vector3d columnV, Vector3d rowV, int[] layerOffsetV, int zOriginOffset) {
        // Stays false if drawing a tile throws.
        boolean done = false;
        // The ARGB buffer is reused across calls and recreated only when the destination size
        // changes.
        if (this.bImg == null || this.bImg.getWidth() != destWi || this.bImg.getHeight() != destHi) {
            this.bImg = new BufferedImage(destWi, destHi, BufferedImage.TYPE_INT_ARGB);
        }
        // get image space to destination inverted trafo (bring destination to (0,0), scale and rotate line with image
        Matrix4d da2di = new Matrix4d(columnV.x, rowV.x, 0, origin.x, columnV.y, rowV.y, 0, origin.y, columnV.z, rowV.z, 1, origin.z, 0, 0, 0, 1);
        // Inverting turns the plane-to-world matrix into world-to-source-pixel, the transform
        // under which the tiles are drawn.
        da2di.invert();
        // determine level of detail
        String[] msg = new String[1];
        // May trigger a prefetch of a finer level and set msg[0] to a progress text.
        TiffLoDImage lod = getLevelOfDetail((TiffLoDImage) inst, srcWi, srcHi, da2di, msg);
        Matrix4d lodScale = getLoDScale(lod, srcWi, srcHi);
        // Appends the level scale so level pixel coordinates map into the destination; e.g. source
        // 4000 wide, level 1000 wide gives scX 4.
        da2di.mul(lodScale);
        // assemble needed area of tiles
        Point3d p00 = new Point3d(origin), p10 = new Point3d(columnV);
        // The four destination corners in world space, each spanned from the origin by the column
        // and row vectors.
        p10.scaleAdd(destWi, origin);
        Point3d p01 = new Point3d(rowV);
        p01.scaleAdd(destHi, origin);
        Point3d p11 = new Point3d(rowV);
        p11.scaleAdd(destHi, p10);
        // find tiles
        Matrix4d lodScaleI = new Matrix4d(lodScale);
        // The corners are brought into level coordinates to find the tile index range.
        lodScaleI.invert();
        lodScaleI.transform(p00);
        lodScaleI.transform(p10);
        lodScaleI.transform(p01);
        lodScaleI.transform(p11);
        int mnTi = (int) Math.floor(Math.min(Math.min(p00.x, p10.x), Math.min(p01.x, p11.x)));
        // The +1 makes the upper bound cover the partial cell at the far edge.
        int mxTi = (int) Math.floor(Math.max(Math.max(p00.x, p10.x), Math.max(p01.x, p11.x))) + 1;
        int mnTj = (int) Math.floor(Math.min(Math.min(p00.y, p10.y), Math.min(p01.y, p11.y)));
        int mxTj = (int) Math.floor(Math.max(Math.max(p00.y, p10.y), Math.max(p01.y, p11.y))) + 1;
        Iterator<TiffLoDImage.Tile> itrTiles = lod.getTiles(mnTi, mxTi, mnTj, mxTj);
        // paint all tiles
        AffineTransform tf = new AffineTransform(da2di.m00, da2di.m10, da2di.m01, da2di.m11, da2di.m03, da2di.m13);
        Graphics2D gc = (Graphics2D) this.bImg.getGraphics();
        // Clears the previous frame, since the buffer is reused.
        gc.clearRect(0, 0, destWi, destHi);
        done = true;
        AffineTransform save = gc.getTransform();
        try {
            gc.setTransform(tf);
            while (itrTiles.hasNext()) {
                TiffLoDImage.Tile t = itrTiles.next();
                // Tile offsets are in level pixels; the transform set above maps them to the
                // destination.
                gc.drawImage(t.img, t.xOff, t.yOff, null);
            }
        } catch (Throwable th) {
            // A failing tile ends drawing of the rest; the frame is still copied out, but false is
            // returned.
            th.printStackTrace();
            done = false;
        } finally {
            // Restored so the progress text below is drawn in screen coordinates.
            gc.setTransform(save);
        }
        if (msg[0] != null) {
            // on delay print download progress message
            gc.setColor(Color.darkGray);
            gc.setFont(progressFont);
            // Roughly centred; the 100 pixel shift is fixed and does not depend on text width.
            gc.drawString(msg[0], destWi / 2 - 100, destHi / 2);
        }
        gc.dispose();
        int[] resampled = ((DataBufferInt) this.bImg.getRaster().getDataBuffer()).getData();
        // Copies the whole buffer starting at index 0; destOffset is not applied, so dest must
        // hold at least destWi*destHi entries.
        System.arraycopy(resampled, 0, dest, 0, resampled.length);
        return done;
    }

    /* determines level of detail, possibly triggers loading */
    protected TiffLoDImage getLevelOfDetail( TiffLoDImage base, int srcWi, int srcHi, Matrix4d da2di, String[] msg) {
        // Starts two levels finer than the base image, or at the finest level when there are fewer.
        TiffLoDImage lod = base;
        for (int i = 0; i < 2 && lod.getHigherRes() != null; i++) {
            lod = lod.getHigherRes();
        }
        double len = projectedLength(lod, srcWi, srcHi, da2di);
        // Walks to finer levels while one level pixel covers more than 3 destination pixels and
        // the finer level already has its pixels.
        while (len > 3 && lod.getHigherRes() != null && lod.getHigherRes().pixelAvailable()) {
            lod = lod.getHigherRes();
            len = projectedLength(lod, srcWi, srcHi, da2di);
        }
        // Above 2 destination pixels per level pixel, the next finer level is loaded ahead of
        // need.
        if (len > 2 && lod.getHigherRes() != null) {
            lod.getHigherRes().doPrefetch();
        }
        // compose meaningful progress bar
        if (len > 3 && lod.getHigherRes() != null) {
            double progress = lod.getHigherRes().getProgress();
            if (progress >= 0) {
                // E.g. progress 0.456 prints "Progress: 45%"; a negative progress shows nothing.
                msg[0] = "Progress: " + (int) (progress * 100) + "%";
            }
        }
        return lod;
    }

    /**
     * Number of destination pixels one level pixel along x spans under the full transform.
     */
    protected double projectedLength( TiffLoDImage lodImg, int srcWi, int srcHi, Matrix4d da2di) {
        Matrix4d lodLocal2Image = new Matrix4d(da2di);
        lodLocal2Image.mul(getLoDScale(lodImg, srcWi, srcHi));
        Vector3d test = new Vector3d(1, 0, 0);
        lodLocal2Image.transform(test);
        return test.length();
    }

    /**
     * Scales level pixels to source pixels; e.g. source 8000x6000 with level 2000x1500 gives 4 and
     * 4. A zero level size would give infinity.
     */
    protected Matrix4d getLoDScale( TiffLoDImage lodImg, int srcWi, int srcHi) {
        int lodWi = lodImg.getWidth(), lodHi = lodImg.getHeight();
        double scX = (double) srcWi / (double) lodWi;
        double scY = (double) srcHi / (double) lodHi;
        Matrix4d lod2ImageLocal = new Matrix4d();
        lod2ImageLocal.setIdentity();
        lod2ImageLocal.m00 = scX;
        lod2ImageLocal.m11 = scY;
        return lod2ImageLocal;
    }
}
