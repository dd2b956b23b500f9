package com.dalvelia.renderer.img.svs;

import com.dalvelia.data.nondicom.svs.pixelcont.PixelContainerSVS;
import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.renderer.IImageSetHandler;
import com.dalvelia.renderer.IImageSetHandlerConstr;
import com.dalvelia.renderer.IInstanceProvider;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.trafo.TrafoStack;

/**
 * Constructor of {@link ImageSetHandlerSVS}.
 */
public class ImageSetHandlerSVSConstr implements IImageSetHandlerConstr {

    /**
     * creates an image set handler for the image set.
     *
     * @param imgSet - image set, which needs a handler
     * @param trafo  - already initialized trafo stack
     * @param view   - the container view asking for a handler of the image set
     * @param preset - an existing, pre-set specific render resources used (null, if not desired)
     * @return image set handler, or null if none handles the image set
     */
    @Override
    public IImageSetHandler createHandler( FilteredImageSet imgSet, TrafoStack trafo, IRenderer view, String preset) {
        // The pixel container can only be reached through the view's instance, so other renderers
        // get no handler.
        if (!(view instanceof IInstanceProvider)) return null;
        IInstance inst = ((IInstanceProvider) view).getInstance();
        IPixelContainer cont = inst.getPixelContainer();
        // The null check is redundant with instanceof but states that a missing container yields
        // no handler.
        if (cont == null || !(cont instanceof PixelContainerSVS)) return null;
        // A fresh handler per call; it holds only its own pixel ticket.
        return new ImageSetHandlerSVS();
    }

    /**
     * creates renderer specific dummy rendering tuple to display an error message.<br>
     * Typical use case is for invalid mixing of modality pixel data, which makes it impossible to select one 2D image.<br>
     *
     * @param msg     - message to display
     * @param view    - the container view asking for a handler of the image set
     * @param infoCol - additional informations to identify the affected rendering
     * @return rendering tuple to hand into a 2D renderer, or null for wrong renderer
     */
    @Override
    public IImageSetHandler createHandler( String msg, IRenderer view, Object[] infoCol) {
        // no substitute supported
        return null;
    }
}
