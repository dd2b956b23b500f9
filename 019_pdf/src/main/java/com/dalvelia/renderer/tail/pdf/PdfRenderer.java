package com.dalvelia.renderer.tail.pdf;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.renderer.ContextMenuInfo;
import com.dalvelia.renderer.RenderingContent;
import com.dalvelia.renderer.base.EmptyRenderer;
import com.dalvelia.renderer.gui.ButtonDescFactory;
import com.dalvelia.renderer.tail.pdf.internal.SecondaryCapture;

import java.awt.image.BufferedImage;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for PdfRenderers - draws an overlay representation of the PDF.
 * The actual PDF is handled by the frontend.
 */
public abstract class PdfRenderer extends EmptyRenderer
{
	protected IInstance instance;

	/**
	 * Keeps the instance whose encapsulated document is published and captured; the constructor
	 * does not read it yet.
	 */
	public PdfRenderer(Map<String, Object> params, IInstance inst)
	{
		super(params);
		instance = inst;
	}

	/**
	 * Should return a reference under which the PDF is known to the frontend.
	 * This reference will be passed in the `cont` variable (reference) when
	 * asking for an overlay.  The frontend will decide what to do with it.
	 * It should usually be a reference which can be resolved directly by the frontend viewing code.
	 * 
	 * @return String
	 */
	protected abstract String getPdfDataRef();
	
	@Override
	public void resample(BufferedImage img, RenderingContent renContent, int width, int height, int xDisplace, int yDisplace)
    {
		// nothing to resample
    }

	@Override
	protected synchronized void meta(RenderingContent renContent)
	{
		// Other renderers in the chain may already have created the JSON and an "ovls" array, so
		// both are reused and only created when absent.
		if(renContent.json == null)
		{
			renContent.json = new JSONObject();
		}
		JSONObject content = renContent.json;
		
		JSONArray overlays = content.optJSONArray("ovls");
		if(overlays == null)
		{
			content.put("ovls", overlays = new JSONArray());
		}

		// Appends one overlay per call, so calling meta twice on the same content adds two PDF
		// overlays.
		JSONObject pdfOvl = new JSONObject();
		overlays.put(pdfOvl);
		pdfOvl.put("type", "markup.pdf");
		pdfOvl.put("id", "8");
		pdfOvl.put("cont", getPdfDataRef());
	}

	protected Map<String, Object> doSecondaryCapture(Map<String, Object> params) throws Exception
	{
		SecondaryCapture sc = new SecondaryCapture(instance);
		// With no size given, blocks until the display size is known and captures at that size.
		if(params.get("size") == null)
		{
			waitForSizeSet();
			params.put("size", new int[]{wi, hi});
		}
		else if(params.get("size") instanceof String)
		{
			String size = (String) params.get("size");
			// "original" is replaced by the first page's crop box size; any other string is passed
			// on unchanged.
			if("original".equals(size))
			{
				params.put("size", sc.getOriginalSize());
			}
		}
		// The SecondaryCapture is used once here, because capturing closes its document.
		Map<String, Object> ret = sc.capture(params);

		ret.put("RenderingMode", "PDF");

		return ret;
	}

	/**
	 * Initializes the Base context menu
	 */
	@Override
	protected void fillContextMenu(IResultInfo result, ContextMenuInfo menInfo)
	{
		JSONObject basicSection;
		JSONObject resetSection;

		// Locks the shared result so only one renderer creates the sections. If "Basic" already
		// exists, nothing is added; if only "Reset" exists, "Basic" is still added but left empty.
		synchronized (result)
		{
			basicSection = (JSONObject) result.get("Basic");
			if(basicSection != null)
			{
				return;
			}

			result.put("Basic", basicSection = new JSONObject());

			resetSection = (JSONObject) result.get("Reset");
			if(resetSection != null)
			{
				return;
			}

			result.put("Reset", resetSection = new JSONObject());
		}

		// Filled outside the lock, since only this call holds the new section objects.
		resetSection.put("name", "Reset");
		JSONArray resetBtns = ButtonDescFactory.getInstance()
				.createButtons(ihMan, menInfo, this, "sr", "Reset", man.getSessionId());
		resetSection.put("btns", resetBtns);

		basicSection.put("name", "Basic");
		JSONArray basicBtns = new JSONArray();
		basicSection.put("btns", basicBtns);
	}
}
