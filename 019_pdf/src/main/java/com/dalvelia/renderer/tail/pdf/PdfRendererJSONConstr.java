/*
 * Builds a PdfRendererJSON from the parameters and the instance passed as the first extra
 * argument; the upstream argument is ignored.
 */
package com.dalvelia.renderer.tail.pdf;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IRendererConstr;
import com.dalvelia.renderer.IUpstream;

import java.util.Map;

public class PdfRendererJSONConstr
implements IRendererConstr
{
	@Override
	public IRenderer createRenderer(IUpstream pre, Map<String, Object> params, Object... args)
	{
		return new PdfRendererJSON(params, (IInstance)args[0]);
	}
}
