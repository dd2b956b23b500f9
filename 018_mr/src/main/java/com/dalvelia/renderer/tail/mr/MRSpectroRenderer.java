/*
 * Draws MR spectroscopy data as a grid of line plots, one plot per tile of the instance's rows by
 * columns, and adds event handling, a context menu and secondary capture on top of EmptyRenderer.
 * The constructor builds a planar trafo stack and passes it, together with the image set and
 * channel from params, to createImageSetHandlers. resample plots the sample values into the target
 * image through that stack's data-to-display matrix, and render paints handler overlays on top
 * through hans. doSecondaryCapture fills a params map with size, a cloned stack, a stack mapping
 * and a compression, then hands it to SecondaryCapture, which calls resample and render again on
 * an off-screen image.
 */
package com.dalvelia.renderer.tail.mr;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.IHistogram;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.IInstanceProvider;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.base.EmptyRenderer;
import com.dalvelia.renderer.gui.ButtonDescFactory;
import com.dalvelia.renderer.interaction.IInteractionHandler;
import com.dalvelia.renderer.interaction.InteractionUiFactory;
import com.dalvelia.renderer.localspace.LocalSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafoFactory;
import com.dalvelia.renderer.tail.mr.internal.SecondaryCapture;
import com.dalvelia.renderer.trafo.TrafoFactory;
import com.dalvelia.renderer.trafo.TrafoGeometry;
import com.dalvelia.renderer.trafo.TrafoStack;
import com.dalvelia.utils.IntHashtable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.dcm4che2.data.Tag;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MRSpectroRenderer extends EmptyRenderer implements IInstanceProvider{

	protected IInstance instance;
	
	protected String chan;
	
	/**
	 * Built once in the constructor; resample reads its data-to-display matrix and
	 * doSecondaryCapture clones it for captures.
	 */
	protected TrafoStack tStack;

	public MRSpectroRenderer(IInstance instance, Map<String, Object> params) {
		super(params);
		this.instance = instance;
		
		PatientSpaceTrafo pTrafo = PatientSpaceTrafoFactory.getInstance().createPatientSpaceTrafo(null);
		this.tStack = TrafoFactory.getInstance().createCustomTrafo(pTrafo, new LocalSpaceTrafo(), 
				new String[0], TrafoGeometry.Planar, null);
		
		// A missing ImageSet or chan entry passes null on to createImageSetHandlers; an entry of
		// another type fails the cast with ClassCastException.
		FilteredImageSet fImgSet = (FilteredImageSet) params.get("ImageSet");
		chan = (String)params.get("chan");
		
		createImageSetHandlers(fImgSet, tStack, this, chan);
	}

	@Override
	public void render(BufferedImage img, RenderingContent renContent, Map<TrafoStack, TrafoStack> trafoMap,
			Map<String, Object> params, int xDisplace, int yDisplace) {
		Graphics2D gc = renContent.gc;
		
		// Overlays are painted only when handlers exist; the spectra themselves are drawn by
		// resample, not here.
		if (hans != null) {
			hans.paint(gc, renContent.json, trafoMap, params, xDisplace, yDisplace);
		}
	}
	
	@Override
	public void resample(BufferedImage img, RenderingContent renContent, int width, int height, int xDisplace, int yDisplace) {
		Graphics2D gc = (Graphics2D) img.getGraphics();
		
		Matrix4d data2disp = tStack.getDataToDisplay();

		// Matrix4d.transform applies the translation to a Point3d but not to a Vector3d, so ori
		// becomes the display origin while col and row stay pure directions.
		Point3d ori = new Point3d();
		Vector3d col = new Vector3d(1, 0, 0);
		Vector3d row = new Vector3d(0, 1, 0);
		
		data2disp.transform(ori); // This will transform the ori point.
		data2disp.transform(col); // The rows and columns need also to be transformed.
		data2disp.transform(row);
		
		gc.setColor(Color.darkGray);
		gc.fillRect(0, 0, width, height);
		
		gc.setColor(Color.white);
		
		IPixelContainer pc = instance.getPixelContainer();
		IHistogram histo = pc.getHistogram(instance);
		
		double[] values = (double[]) pc.getPixels();
		
		int comps = getComponentsPerSample();
		
		int tileRows = instance.getDicomObject().getInt(Tag.Rows);
		int tileCols = instance.getDicomObject().getInt(Tag.Columns);
		// A frame number of 0 and of 1 both select the first block of samples; higher frame
		// numbers are treated as 1-based.
		int tileIdx = instance.getFrameNr() == 0 ? 0 : instance.getFrameNr() - 1;
		int dataPtCols = instance.getDicomObject().getInt(Tag.DataPointColumns);
		
		// Gives up with only the dark background drawn if any count is negative or the frames up
		// to this one would need more samples than the pixel array holds.
		if (tileRows < 0 || tileCols < 0 || dataPtCols < 0 || tileIdx < 0
				|| !fitsInto(values.length, tileIdx + 1L, tileRows, tileCols, dataPtCols, comps)) {
			gc.dispose();
			return;
		}
		
		double min = histo.getMinValueDbl();
		double max = histo.getMaxValueDbl();
		
		// The vertical range always includes zero, so with min 2 and max 5 the range is 0 to 5 and
		// rangeDif is 5; with min -3 and max 5 it is 8.
		double rangeMin = Math.min(min, 0);
		double rangeMax = Math.max(max, 0);
		double rangeDif = rangeMax - rangeMin;
		
		long dataWidth = tileCols * dataPtCols * comps;
		double dataHeight = tileRows * rangeDif;
		
		double scaleX = (double)width / dataWidth;
		double scaleY = (double)height / dataHeight;
		
		// TODO This is by far not a good performance.
		for (int r = 0; r < tileRows; r++) {
			for (int c = 0; c < tileCols; c++) {
				
				// Start of this tile's samples: for 2 by 2 tiles, 256 data points, 1 component,
				// frame index 0, the tile at r 1, c 0 starts at (0 + 2) * 256 = 512.
				int dataOff = (c + r * tileCols + tileIdx * tileRows * tileCols) * dataPtCols * comps;
				
				double xOff = c * dataPtCols * comps;
				double yOff = r * rangeDif;
				
				// Draws dataPtCols - 1 segments, each joining one data point to the next; i steps
				// by comps, so for complex data only the first value of each pair is plotted.
				for (int i = 0; i < (dataPtCols - 1) * comps; i += comps) {
					
					// max maps to the top of the tile row and rangeMin to its bottom, since yOff
					// shifts each row down by one rangeDif.
					double fy = (max - values[i + dataOff] + yOff) * scaleY;
					double ty = (max - values[i + comps + dataOff] + yOff ) * scaleY;
					
					double fx = (i + xOff) * scaleX;
					double tx = (i + comps + xOff) * scaleX;
					
					double xPoF = fx * row.x + fx * col.x + ori.x;
					double xPoT = tx * row.x + tx * col.x + ori.x;
					
					double yPoF = fy * row.y + fy * col.y + ori.y;
					double yPoT = ty * row.y + ty * col.y + ori.y;
					
					gc.drawLine( (int)xPoF, (int)yPoF, (int)xPoT, (int)yPoT );
				}
			}
		}
		
		gc.setColor(Color.black);
		
		// Draw grid
		for (int r = 1; r < tileRows; r++) {
			double y = r * rangeDif * scaleY;
			gc.drawLine(0, (int)y, width - 1, (int)y);
		}
		
		for (int c = 1; c < tileCols; c++) {
			double x = c * dataPtCols * comps * scaleX;
			gc.drawLine((int)x, 0, (int)x, height - 1);
		}
		gc.dispose();
	}

	@Override
	protected Map<String, Object> doSecondaryCapture(Map<String, Object> params) throws Exception {
		// Size is filled in only after waitForSizeSet returns; the string original maps to a fixed
		// 800 by 600, and any other string is left as it is.
		waitForSizeSet();
		if (params.get("size") == null) {
			params.put("size", new int[] { wi, hi });
		}
		else if (params.get("size") instanceof String) {
			String size = (String) params.get("size");
			if ("original".equals(size)) {
				params.put("size", new int[] { 800, 600 });
			}
		}

		// A caller-supplied stack is used unchanged; otherwise the live stack is cloned so the
		// capture's zoom, reset and local trafo changes do not touch the displayed view.
		if (params.get("tStack") == null) {
			TrafoStack scStack = tStack.clone((IntHashtable) params.get("dsDims"));
			LocalSpaceTrafo lst = scStack.getLocalSpaceTrafo();
			if (lst.isIdentity() == false) {
				// Remove any local transformation of the trafo stack
				// with the local space trafo and directly apply it to the trafo stack
				lst.applyTo(scStack);
			}
			String tStackMod = (String) params.get("tStackMod");
			if ("reset".equals(tStackMod)) {
				// Reset the trafo stack. This will remove any current zoom and
				// transformation applied to the data.
				scStack.reset();
			}
			params.put("tStack", scStack);
		}

		if (params.get("trafomapping") == null) {
			params.put("trafomapping", new HashMap<TrafoStack, TrafoStack>());
		}
		@SuppressWarnings("unchecked")
		Map<TrafoStack, TrafoStack> trafomapping = (Map<TrafoStack, TrafoStack>)params.get("trafomapping");
		// Maps the live stack to the capture stack, so handlers painting during the capture can
		// find the stack that stands for this renderer.
		trafomapping.put(tStack, (TrafoStack) params.get("tStack"));

		if (params.get("compression") == null) {
			params.put("compression", "jpeg");
		}

		SecondaryCapture sc = new SecondaryCapture(this, instance);
		return sc.capture(params);
	}
	
	/**
	 * Multiplies the factors step by step and stops as soon as the product exceeds length, so the
	 * long total stays small and cannot overflow; with length 1024, factors 1, 2, 2, 256 and 1
	 * give 1024 and pass, while a last factor of 2 gives 2048 and fails.
	 */
	private static boolean fitsInto(int length, long... factors) {
		long total = 1;
		for (long f : factors) {
			total *= f;
			if (total > length) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * COMPLEX data stores two values per data point, which resample treats as interleaved in the
	 * pixel array.
	 */
	public int getComponentsPerSample() {
		if ("COMPLEX".equals(instance.getDicomObject().getString(Tag.DataRepresentation))) {
			return 2;
		}
		else {
			return 1;
		}
	}
	
	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		super.handleEvent(event, undo, result);
		
		if (hans != null) {
			IInteractionHandler.Update update = hans.handleEvent(event, undo, result);
			
			// Any handler update other than None schedules a redraw.
			if (update != null && update != IInteractionHandler.Update.None) {
				updateRequest();
				return;
			}
		}
	}

	@Override
	protected void fillContextMenu(IResultInfo result, ContextMenuInfo menInfo) {
		JSONObject naviSection;
		// Several renderers can fill the same result, so the check and insert are done under its
		// lock and only the first caller adds the Navigation section.
		synchronized (result) {
			naviSection = (JSONObject) result.get("Navigation");
			if (naviSection != null)
				return; // the same context menu already filled with other elements (other renderer)
			result.put("Navigation", naviSection = new JSONObject());
		}

		naviSection.put("name", "Navigation");
		JSONArray naviBtns = ButtonDescFactory.getInstance().createButtons(ihMan, menInfo, this, getRendererType(),
				"Navigation", man.getSessionId());
		naviSection.put("btns", naviBtns);
	}

	@Override
	protected void applyMouseInteractions(IResultInfo result) {
		InteractionUiFactory.getInstance().applyMouseInteraction(ihMan, this, "img", result);
	}

	@Override
	public String getRendererType() {
		return "img";
	}

	@Override
	public IInstance getInstance() {
		return instance;
	}

	@Override
	public List<IInstance> getInstances() {
		return Collections.singletonList(instance);
	}
}
