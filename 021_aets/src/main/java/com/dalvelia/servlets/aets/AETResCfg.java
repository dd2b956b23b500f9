/*
 * Builds two lookup tables from configuration fetched synchronously through the event system: one
 * keyed by AE title and one keyed by retrieve location UID, both mapping to a node that holds a
 * load URL and a TLS flag. The constructor first queries the data node entries and indexes each
 * node by its config key and by its own "aet" value. It then queries the resolution service
 * entries and links their "locs" and "aets" lists to those nodes by node key through fill. After
 * construction, lookups are plain map reads.
 */
package com.dalvelia.servlets.aets;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wrapper class to extract resolution config from event system
 */
public class AETResCfg {

	public static class Node {

		public String url;
		public boolean tls;

		public Node( final String url, final boolean tls ) {

			this.url = url;
			this.tls = tls;
		}
	}

	/**
	 * The event id is resolved once when the class loads and is shared by both configuration
	 * queries.
	 */
	protected static final int queryConfigEvent = EventManager.getEventId( "queryConfig" );


	protected Map<String, Node> aetLookup = new HashMap<>();
	/**
	 * Filled only from the resolution service "locs" entries, so it stays empty when that config
	 * is absent.
	 */
	protected Map<String, Node> locLookup = new HashMap<>();


	/**
	 * Queries EventManager for *everything* related to AET handling and then
	 * fills in lookup caches
	 */
	public AETResCfg( final EventManager man ) {

		final IEvent nodesEvent = man.createEvent( queryConfigEvent );
		nodesEvent.setPayload( "dicom.datanodes.*" );
		nodesEvent.setDestination( null, "cfg.handler" );

		final IResultInfo selNodeRes = nodesEvent.sendSync();
		// Keyed by data node config key; it is used only to resolve "node" references in fill and
		// is dropped after the constructor.
		final Map<String, Node> lookup = new HashMap<>();

		@SuppressWarnings( "unchecked" )
		final Map<String, Object> dataNodes = (Map<String, Object>)selNodeRes.get( "dicom.datanodes.*" );
		if ( dataNodes != null ) {
			
			final Iterator<Map.Entry<String, Object>> itrNodes = dataNodes.entrySet().iterator();
			while ( itrNodes.hasNext() ) {

				final Map.Entry<String, Object> entry = itrNodes.next();
				final String key = entry.getKey();

				@SuppressWarnings( "unchecked" )
				final Map<String, Object> val = (Map<String, Object>)entry.getValue();

				final String url = (String)val.get( "load" );
				final String tls = (String)val.get( "tls" );
				final String aet = (String)val.get( "aet" );

				// TLS is on only for the exact string "true"; "TRUE" or a missing value gives
				// false.
				final Node node = new Node( url, ( tls != null && tls.equals( "true" ) ) );
				lookup.put( key, node );
				// A later data node with the same aet replaces an earlier one, and HashMap
				// iteration order decides which one is kept.
				aetLookup.put( aet, node );
			}
		}

		final IEvent resolutionEvent = man.createEvent( queryConfigEvent );
		resolutionEvent.setPayload( "dicom.resolutionservice.*" );
		resolutionEvent.setDestination( null, "cfg.handler" );

		final IResultInfo resserRes = resolutionEvent.sendSync();

		@SuppressWarnings( "unchecked" )
		final Map<String, Object> resEntries = (Map<String, Object>)resserRes.get( "dicom.resolutionservice.*" );
		// Without resolution service config, aetLookup keeps only the data node AE titles.
		if ( resEntries == null ) {

			return;
		}
		
		@SuppressWarnings( "unchecked" )
		final Map<String, Object> locEntries = (Map<String, Object>)resEntries.get( "locs" );
		fill( lookup, locLookup, locEntries, "uid" );

		@SuppressWarnings( "unchecked" )
		final Map<String, Object> aetEntries = (Map<String, Object>)resEntries.get( "aets" );
		// This runs after the data nodes are indexed, so a resolution service alias replaces a
		// data node entry with the same AE title.
		fill( lookup, aetLookup, aetEntries, "aet" );
	}

	/**
	 * Each value in src must be a map whose field named by key becomes the lookup key and whose
	 * "node" field names a data node config key; for example, {aet: X, node: n1} maps X to the
	 * node stored under n1.
	 */
	protected void fill( final Map<String, Node> lookup, final Map<String, Node> uids, final Map<String, Object> src, final String key ) {

		if ( src == null ) {

			return;
		}

		final Iterator<Object> itr = src.values().iterator();
		while ( itr.hasNext() ) {

			@SuppressWarnings( "unchecked" )
			final Map<String, Object> entry = (Map<String, Object>)itr.next();
			final String uid = (String)entry.get( key );
			final String val = (String)entry.get( "node" );

			final Node node = lookup.get( val );
			// Unknown node references are logged and skipped so that one bad entry does not stop
			// the rest from loading.
			if ( node == null ) {
				
				System.out.println( "AETResolution entry not found: " + val );
				continue;
			}

			uids.put( uid, node );
		}
	}

	public Node getRetrieveLocUid( final String uid ) {

		return locLookup.get( uid );
	}

	public Node getAET( final String aet ) {

		return aetLookup.get( aet );
	}
}
