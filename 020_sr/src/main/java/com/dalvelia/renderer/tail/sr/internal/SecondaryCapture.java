/*
 * Produces captures of a structured report in two forms: a PDF, made when the parameters contain
 * "rendition-pdf", and a raster image. capture() stores the PDF bytes under that key and then
 * hands the parameters to the base capture. Both paths convert the report to markup with
 * SRCreator, parse it as XML and lay it out with the XHTML renderer. If either fails, the markup
 * is printed and the error rethrown. The font resolver is built once in the constructor and reused
 * by every raster rendition.
 */
package com.dalvelia.renderer.tail.sr.internal;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.renderer.font.FontProvider;
import com.dalvelia.renderer.sc.AbstractSecondaryCapture;
import com.dalvelia.renderer.sc.ExifCompressor;
import com.dalvelia.renderer.sr.formatter.SRCreator;
import com.dalvelia.thirdparty.flyingsaucer.ChainingReplacedElementFactory;
import com.dalvelia.thirdparty.flyingsaucer.PdfFontResolver;
import com.dalvelia.thirdparty.flyingsaucer.SRFontResolver;
import com.dalvelia.thirdparty.flyingsaucer.SVGReplacedElementFactory;
import com.dalvelia.utils.string.ChS;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.DicomObject;
import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.swing.Java2DRenderer;

public class SecondaryCapture extends AbstractSecondaryCapture {
	protected IInstance instance;
	protected SRFontResolver srFontResolver;
		
	public SecondaryCapture( final IInstance instance ){
		// Built once per capture object and shared by all later captureRendition calls.
		srFontResolver = new SRFontResolver( FontProvider.getInstance().derive( Font.PLAIN, 1.0f ) );
		this.instance = instance;
	}

	@Override
	public Map<String, Object> capture( final Map<String, Object> params ) throws Exception {
		// Only the presence of the key is checked; its value is replaced by the generated PDF
		// bytes before the base capture runs.
		if( params.containsKey( "rendition-pdf" ) ) {
			params.put( "rendition-pdf", capturePdf( params ) );
		}
		return super.capture( params );
	}
	protected byte[] capturePdf( final Map<String, Object> params ) throws Exception{
		SRCreator srCreator = new SRCreator( instance.getDicomObject(), SRCreator.ContentType.PDF );
		String html = srCreator.convert();
		try {
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        // Namespace-aware parsing keeps each element's namespace for the renderer and its
	        // replaced-element factories.
	        factory.setNamespaceAware( true );
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        InputStream stream = new ByteArrayInputStream( html.getBytes( StandardCharsets.UTF_8 ) );
	        Document inputDoc = builder.parse( stream );
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        ITextRenderer renderer = new ITextRenderer();
	        renderer.getSharedContext().setFontResolver( new PdfFontResolver( renderer.getSharedContext() ) );
	        ChainingReplacedElementFactory chainingReplacedElementFactory = new ChainingReplacedElementFactory();
	        SVGReplacedElementFactory replaceFactory = new SVGReplacedElementFactory();
	        // The report's style is handed to the SVG factory, so SVG elements are drawn with the
	        // same CSS as the report.
	        replaceFactory.setStyle( srCreator.getStyle() );
	        chainingReplacedElementFactory.addReplacedElementFactory( replaceFactory );
	        renderer.getSharedContext().setReplacedElementFactory( chainingReplacedElementFactory );
	        // The document must be set before layout, and layout must run before createPDF writes
	        // the bytes.
	        renderer.setDocument( inputDoc, "" );
	        renderer.layout();
	        renderer.createPDF( output );
	        return output.toByteArray();
		} catch( Throwable th) {
			// The markup is printed to show what failed to parse or render, and the error is then
			// rethrown to the caller.
			System.out.println( html );
			th.printStackTrace();
			throw th;
		}
	}

	protected byte[] captureRendition( final Map<String, Object> params ) throws Exception{
		SRCreator srCreator = new SRCreator( instance.getDicomObject(), SRCreator.ContentType.PDF );
		String cont = srCreator.convert();
		try {
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = docBuilder.parse( new ByteArrayInputStream( cont.getBytes( ChS.UTF8 ) ) );
			// Without a size, the width defaults to 500 and the height to -1; the array holds
			// width then height, e.g. {1024, -1} for "original".
			int wi = 500, hi = -1;
			int[] size = (int[])params.get( "size" );
			if( size != null ) {
				wi = size[0];
				hi = size[1];
			}
			Java2DRenderer ren = new Java2DRenderer( doc, wi, hi );
			ren.setBufferedImageType( BufferedImage.TYPE_INT_RGB );
			ren.getSharedContext().setFontResolver( srFontResolver );
			BufferedImage scImg = ren.getImage();
			// The requested size is replaced by the rendered image's real dimensions, so later
			// steps see the actual size.
			size = new int[]{ scImg.getWidth(), scImg.getHeight() };
			params.put( "size", size );
			// The compression name comes from the parameters; a header object is built only for
			// "jpeg-exif", and null is passed otherwise.
			return ExifCompressor.compressData(
				(String) params.get( "compression" ),
				scImg,
				"jpeg-exif".equals( params.get( "compression" ) ) ? captureSetLiveDicomHeader( params, new BasicDicomObject() ) : null
			);
		}
		catch( Throwable th) {
			System.out.println( cont );
			th.printStackTrace();
			throw th;
		}
	}
	
	protected DicomObject captureStandardDicomHeader( final Map<String, Object> params, final DicomObject dcm ){
		return null;
	}
	
	/**
	 * Returns null, so captureRendition passes null as the header even for "jpeg-exif".
	 */
	protected DicomObject captureSetLiveDicomHeader( final Map<String, Object> params, final DicomObject dcm ){
		return null;
	}
	
}
