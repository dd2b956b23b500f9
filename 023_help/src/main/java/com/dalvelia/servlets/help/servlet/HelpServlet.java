/*
 * Serves help documents over HTTP GET: doGet picks the locale and sets the status, while
 * handleRequest maps the request type to candidate file names and tries each with a chain of
 * locale suffixes, reading the first match from the help folder. File contents are cached in a map
 * keyed by name plus extension, so later requests for the same key are served from memory.
 */
package com.dalvelia.servlets.help.servlet;

import com.dalvelia.common.servlets.Product;
import com.dalvelia.common.servlets.DalveliaHttpServlet;
import com.dalvelia.utils.file.FileUtils;
import com.dalvelia.utils.servlets.ServletUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelpServlet extends DalveliaHttpServlet {
	/**
	 * HttpServlet delivering help documents (PDF or JPEG) from the help folder
	 * of the product location, looked up by request type and locale.
	 */
	public static final String helpSubFolder = "help";
	protected static final int MaxAge = 24 * 60 * 60; 	// 1 day
	private static final String[] LOCALES = new String[]{"", "", "en_EN", ""}; 

	/**
	 * Cache shared by all requests, keyed like "quickref_de.pdf"; a zero-length value counts as
	 * not found when the response is built.
	 */
	protected Map<String/*requestType*/, byte [/*content|length=0*/]> docs = new ConcurrentHashMap<String, byte [/*content|length=0*/]>();
	protected String helpPath = null;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setHeader("Cache-Control", "max-age=" + MaxAge);

		Map<String, String> commands = ServletUtils.parseCommands(req.getQueryString());
		
		String locale = req.getLocale().toString();
		if (commands.get("locale") != null) {
			locale = commands.get("locale");
		}

		int retCode = this.handleRequest(commands, req.getSession().getId(), locale, resp);
		resp.setStatus(retCode);
	}

	protected int handleRequest(final Map<String, String> commands,
			final String defSessionId,
			final String locale,
			final HttpServletResponse resp)
	{
		try {
			// Missing parameters fall back to session "ADMIN", the quick reference and PDF.
			String sessionId = commands.containsKey("sId") ? commands.get("sId") : "ADMIN";
			String requestType = commands.containsKey("requestType") ? commands.get("requestType") : "quickref";
			String contentType = commands.containsKey("contentType") ? commands.get("contentType") : "application/pdf";

			String[] fileNames;
			if ("quickref".equals(requestType)) {
				fileNames = new String[] {
						"QuickReference_online", "quickref" 
				};
			} else {
				fileNames = new String[] { requestType };
			}

			// Any content type other than application/pdf is looked up as a .jpg file.
			String fileType = contentType.equals("application/pdf") ? ".pdf" : ".jpg";

			byte[] doc = null;
			files:
			for (int fi=0; fi < fileNames.length; fi++) {
				String fileName = fileNames[fi];
				// Copied so the shared static array is not altered; slots 0 and 1 get the request
				// locale, and slot 1 is cut to the language when there is an underscore.
				String[] locales = LOCALES.clone();
				locales[0] = locales[1] = locale;
				int locSep = locale.indexOf('_');
				if (locSep != -1) {
					locales[1] = locale.substring(0, locSep);
				}
				// Example: locale "de_DE" for the quick reference tries
				// QuickReference_online_de_DE, _de, _en_EN, then no suffix, before the same four
				// for quickref.
				for (int li=0; li < locales.length; li++) {
					String fn = fileName;
					if (locales[li].length() > 0) {
						fn += "_"+locales[li];
					}

					// Cache keys are the file name with locale suffix and extension.
					doc = this.docs.get(fn+fileType);
					if (doc != null) {
						break files;
					}
	
					// Resolves the help folder lazily on the first cache miss.
					this.assureLocation(sessionId);
	
					String filePath = this.helpPath+File.separator+fn+fileType;
	
					this.log(sessionId, "checking "+filePath);
					File docFile = new File(filePath);
					// only files inside the help folder may be delivered
					if (!docFile.getCanonicalPath().startsWith(new File(this.helpPath).getCanonicalPath()+File.separator)) {
						continue;
					}
					if (docFile.exists()) {
						doc = FileUtils.readFile(docFile);					
						// Caches the content under the same key that was looked up, then ends both
						// loops.
						this.docs.put(fn+fileType, doc);
						break files;
					} else {
						if (li == LOCALES.length) {
							this.docs.put(fn+fileType, doc = new byte[0]);
						}
					}
				}
			}

			if (doc == null || doc.length == 0) {
				return HttpServletResponse.SC_NOT_FOUND;
			} else {
				resp.setContentType(contentType);
				OutputStream out = resp.getOutputStream();
				out.write(doc);
				out.close();
			}
		} catch (Throwable th) {
			th.printStackTrace();
			return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}

		return HttpServletResponse.SC_OK;
	}
	
	protected void assureLocation(String sessionId) {
		if (this.helpPath != null) {
			return;
		}

		this.helpPath = getHelpPath(sessionId);
	}

	/**
	 * The path depends only on the product location.
	 */
	public static String getHelpPath(String sessionId) {
		return Product.getInstance().getLocation()+File.separator+helpSubFolder;
	}
	
	protected static final void log(String sessionId, Object o) {
		System.out.println(HelpServlet.class.getSimpleName() +"["+sessionId+"]: " +o);
	}
}
