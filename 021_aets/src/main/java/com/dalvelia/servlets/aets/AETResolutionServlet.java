/*
 * Answers GET requests that ask where to fetch data for a retrieve location UID or an AE title,
 * replying with a JSON body that carries "isTls" and "wadoUrl". Explicit JSON overrides in locs
 * and aets are checked first, then the AETResCfg tables. Those tables are built on the first
 * request if no EventManager was given to the constructor. A location match is tried before an AET
 * match, and the first hit writes the body and ends the request.
 */
package com.dalvelia.servlets.aets;

import com.dalvelia.common.servlets.DalveliaHttpServlet;
import com.dalvelia.event.EventManager;
import com.dalvelia.utils.servlets.ServletUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AETResolutionServlet extends DalveliaHttpServlet {

	/**
	 * Stays null until the manager constructor runs or the first doGet builds it from the "ADMIN"
	 * instance.
	 */
	protected AETResCfg cfg = null;

	protected JSONObject aets = new JSONObject();
	protected JSONObject locs = new JSONObject();

	public AETResolutionServlet() {
	}

	public AETResolutionServlet( final EventManager man ) {

		cfg = new AETResCfg( man );
	}

	/**
	 * Replaces the whole override object rather than merging; a null argument keeps the current
	 * one.
	 */
	public void addAets( final JSONObject aets ) {

		if ( aets != null ) {
			this.aets = aets;
		}
	}

	public void addLocs( final JSONObject locs ) {

		if ( locs != null ) {

			this.locs = locs;
		}
	}

	@Override
	protected void doGet( final HttpServletRequest req, final HttpServletResponse resp ) throws ServletException, IOException {

		writeDefaultHeader( resp );

		if ( cfg == null ) {
			cfg = new AETResCfg( EventManager.getInstance( "ADMIN" ) );
		}

		final Map<String, String> params = ServletUtils.parseCommands( req.getQueryString() );

		boolean locCheck = false;
		final String retrLoc = params.get( "RetrieveLocationUID" );
		if ( retrLoc != null ) {

			locCheck = true;
			if ( handleRetrieveLoc( retrLoc, resp ) ) {

				return;
			}
		}

		// Reached only when no location was given or it did not resolve, so when both parameters
		// are present the AET acts as a fallback.
		boolean aetCheck = false;
		final String aet = params.get( "AET" );
		if ( aet != null ) {
			
			aetCheck = true;
			if ( handleAET( aet, resp ) ) {

				return;
			}
		}

		// Returns 404 when a parameter was given but nothing resolved, and 405 when neither
		// parameter is present.
		if ( locCheck || aetCheck ) {

			resp.setStatus( HttpServletResponse.SC_NOT_FOUND );

		} else {

			resp.setStatus( HttpServletResponse.SC_METHOD_NOT_ALLOWED );
		}
	}

	protected boolean handleRetrieveLoc( final String loc, final HttpServletResponse resp ) throws IOException {

		// An override value must be a JSON object, because otherwise optJSONObject yields null and
		// the config table is used instead.
		JSONObject msg = locs.optJSONObject( loc );
		if ( msg == null ) {

			final AETResCfg.Node node = cfg.getRetrieveLocUid( loc );
			if ( node == null ) {

				// Returning false lets doGet try the AET lookup or end with 404.
				return false;
			}

			msg = new JSONObject();
			msg.put( "isTls", node.tls );
			msg.put( "wadoUrl", node.url );
		}

		final OutputStream out = resp.getOutputStream();
		out.write( msg.toString().getBytes( "UTF-8" ) );
		resp.setStatus( HttpServletResponse.SC_OK );
		
		return true;
	}

	protected boolean handleAET( final String aet, final HttpServletResponse resp ) throws IOException {

		// Uses the same precedence as handleRetrieveLoc, checking the aets overrides before the AE
		// title table.
		JSONObject msg = aets.optJSONObject( aet );
		if ( msg == null ) {

			final AETResCfg.Node node = cfg.getAET( aet );
			if ( node == null ) {

				return false;
			}

			msg = new JSONObject();
			msg.put( "isTls", node.tls );
			msg.put( "wadoUrl", node.url );
		}

		final OutputStream out = resp.getOutputStream();
		out.write( msg.toString().getBytes( "UTF-8" ) );
		resp.setStatus( HttpServletResponse.SC_OK );
		
		return true;
	}
}
