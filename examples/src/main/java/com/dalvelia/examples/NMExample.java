/*
 * Reads a nuclear medicine DICOM object and a hanging protocol, builds the first instance and a
 * display set 1 renderer, and prints what each of three formatters returns for them. It then
 * prints the add-on built from both objects. All three formatters share one renderer, instance and
 * image set container, and they run in array order.
 */
package com.dalvelia.examples;

import com.dalvelia.dicom.DataBuilder;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.ImageSetContainer;
import com.dalvelia.markup.basic.IFormatter;
import com.dalvelia.med.nm.compare.NMAddon;
import com.dalvelia.med.nm.demographics.formatter.NMContentFormatter;
import com.dalvelia.med.nm.demographics.formatter.NMVectorFixFormatter;
import com.dalvelia.med.nm.demographics.formatter.NMVectorVarFormatter;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.head.gwtk.GwtkHeadRendererImgConstr;

import java.util.Map;

import org.dcm4che2.data.DicomObject;

/**
 * The nuclear medicine annotations of an image in display set 1 of a renderer under a hanging
 * protocol. Usage: NMExample &lt;nm.dcm&gt; &lt;hanging protocol&gt;
 */
public class NMExample {

    public static void main(String[] args) throws Exception {
        DicomObject dcm = Host.read(args[0]), hp = Host.read(args[1]);
        // get(0) takes the first instance built from the object; an object that yields none makes
        // get throw IndexOutOfBoundsException.
        IInstance inst = DataBuilder.createIInstance(dcm).get(0);
        Map<String, Object> params = Host.params(1, null);
        IRenderer ren = new GwtkHeadRendererImgConstr().createRenderer(null, params);
        ImageSetContainer cont = new ImageSetContainer(hp);
        IFormatter[] formatters = { new NMContentFormatter(), new NMVectorFixFormatter(), new NMVectorVarFormatter() };
        for (IFormatter f : formatters) {
            // Each formatter is called with 0 as its first argument and null as its fifth, and its
            // result is printed after the class's simple name.
            System.out.println(f.getClass().getSimpleName() + ": " + f.format(0, dcm, ren, inst, null, cont));
        }
        System.out.println("NMAddon: " + new NMAddon().buildAddon(dcm, hp));
    }
}
