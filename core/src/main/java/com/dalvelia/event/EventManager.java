/*
 * Routes the events of one session to handlers. lookup makes one manager per session id, fills its
 * registry from the plugin.xml extension point, and getInstance binds the calling thread to it
 * through a ThreadLocal. An Event sent with sendSync takes its handlers either from its own
 * provider or from every registered pattern that matches its path, then calls them in turn with
 * one shared Result; sendAsync does the same on the manager's single worker thread. Persistent
 * events are stored by path and event id, and register replays the matching ones to a newly added
 * provider. The registry and the stored events are guarded by the manager's monitor, but handlers
 * are always called outside it.
 */
package com.dalvelia.event;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;
import com.dalvelia.osgi.OSGIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The event registry of one session. Handlers register under dot-separated paths, where a
 * registered segment "*" matches any one segment; events go to the handlers of their destination.
 */
public class EventManager {

	/**
	 * Session whose manager getInstance() answers when the calling thread has no binding.
	 */
	protected static final String AdminSession = "ADMIN";
	/**
	 * Shared by all sessions; guarded by the class lock of getEventId.
	 */
	protected static final Map<String, Integer> eventIds = new HashMap<String, Integer>();
	/**
	 * Guarded by synchronizing on the map itself in lookup.
	 */
	protected static final Map<String, EventManager> managers = new HashMap<String, EventManager>();
	/**
	 * Set by getInstance(String) and by the worker before each async send; it is never cleared, so
	 * a thread keeps the last session it was bound to.
	 */
	protected static final ThreadLocal<EventManager> bound = new ThreadLocal<EventManager>();

	protected final String sessionId;
	/**
	 * Keys are registration patterns, which may hold "*" segments; insertion order sets the order
	 * in which handlers are collected.
	 */
	protected final Map<String, List<IEventHandlerProvider<?>>> registry = new LinkedHashMap<String, List<IEventHandlerProvider<?>>>();
	/** the last persistent event per path and event id */
	protected final Map<String, Event> kept = new LinkedHashMap<String, Event>();
	/**
	 * One thread per manager, so the async events of a session run one at a time in submission
	 * order; the thread is a daemon and does not keep the JVM alive.
	 */
	protected final ExecutorService worker;

	protected EventManager(String sessionId) {
		this.sessionId = sessionId;
		this.worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "events-" + sessionId);
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** One id per event name, for the whole process. */
	public static synchronized int getEventId(String name) {
		Integer id = eventIds.get(name);
		if (id == null) {
			// The new id is the map size before the put, so ids are dense from 0: the third
			// distinct name gets 2.
			eventIds.put(name, id = eventIds.size());
		}
		return id;
	}

	/** The manager of the session, made on first use; binds the calling thread to it. */
	public static EventManager getInstance(String sessionId) {
		EventManager man = lookup(sessionId);
		// Rebinds on every call, also when the manager already existed.
		bound.set(man);
		return man;
	}

	/** The manager bound to the calling thread, else the one of the ADMIN session. */
	public static EventManager getInstance() {
		EventManager man = bound.get();
		// The fallback is returned but not bound to the thread.
		return man != null ? man : lookup(AdminSession);
	}

	/** A new manager can be found once the handlers of plugin.xml are registered with it. */
	protected static EventManager lookup(String sessionId) {
		// Creation and handler registration run under the map's lock, so two threads asking for
		// the same new session get one manager, and its handlers are made once.
		synchronized (managers) {
			EventManager man = managers.get(sessionId);
			if (man != null) {
				return man;
			}
			final EventManager created = new EventManager(sessionId);
			// Each element of the extension point yields a fresh handler for this session;
			// registering happens inside createRuntime, and the returned map is not kept.
			OSGIFactory.createExtensionsMap(IEventHandler.ExtPt, new IOSGIHandler<String, IEventHandler>() {
				@Override
				public String getKey(OSGIAccess access) {
					return access.getAttribute("path") + "=" + access.getAttribute("class");
				}

				@Override
				public IEventHandler createRuntime(OSGIAccess access) {
					IEventHandler handler = (IEventHandler) access.createExecutable("class");
					// The new manager has no stored events yet, so this registration replays
					// nothing.
					created.register(createEventHandlerProvider(handler), access.getAttribute("path"));
					return handler;
				}
			});
			// Published only after every handler is registered, so no caller sees a half-filled
			// manager.
			managers.put(sessionId, created);
			return created;
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public IEvent createEvent(int eventId) {
		return new Event(eventId);
	}

	/** A provider answering just this handler. */
	public static <T extends IEventHandler> IEventHandlerProvider<T> createEventHandlerProvider(final T handler) {
		return new IEventHandlerProvider<T>() {
			@Override
			public Iterator<T> iterator() {
				return Collections.singletonList(handler).iterator();
			}

			@Override
			public Iterator<T> iterator(IEvent event, String suffix) {
				return iterator();
			}
		};
	}

	/** A provider answering whatever handlers are registered under the path when an event is sent. */
	public IEventHandlerProvider<IEventHandler> createStatic(IEvent event, final String path) {
		return new IEventHandlerProvider<IEventHandler>() {
			@Override
			public Iterator<IEventHandler> iterator() {
				// The path is resolved each time the provider is iterated, so handlers registered
				// after this call are included.
				return handlers(path, null, null).iterator();
			}

			@Override
			public Iterator<IEventHandler> iterator(IEvent e, String suffix) {
				return handlers(path, e, null).iterator();
			}
		};
	}

	public static IDiscardControl createDiscardControl() {
		return new IDiscardControl() {
		};
	}

	public void register(IEventHandlerProvider<?> provider, String path) {
		register(provider, Collections.singleton(path));
	}

	/** The provider's handlers get the kept persistent events of the paths at once. */
	public void register(IEventHandlerProvider<?> provider, Set<String> paths) {
		// Matching stored events are gathered under the lock but delivered after it.
		List<Event> late = new ArrayList<Event>();
		synchronized (this) {
			for (String path : paths) {
				List<IEventHandlerProvider<?>> provs = registry.get(path);
				if (provs == null) {
					registry.put(path, provs = new ArrayList<IEventHandlerProvider<?>>());
				}
				provs.add(provider);
				// Every stored event is checked against each given path, so an event matched by
				// two of them is queued twice: with the paths "a.*" and "*.b", a stored "a.b" is
				// delivered two times.
				for (Event e : kept.values()) {
					if (matches(path, e.path)) {
						late.add(e);
					}
				}
			}
		}
		for (Event e : late) {
			List<IEventHandler> handlers = new ArrayList<IEventHandler>();
			// Only the new provider's handlers get the replay, with a null undo and a throwaway
			// Result whose values go nowhere.
			collect(provider, e, handlers);
			for (IEventHandler h : handlers) {
				h.handleEvent(e, null, new Result());
			}
		}
	}

	/**
	 * Matches by identity and removes the provider from every path; a path left empty stays as a
	 * key.
	 */
	public synchronized void unregister(IEventHandlerProvider<?> provider) {
		for (List<IEventHandlerProvider<?>> provs : registry.values()) {
			for (Iterator<IEventHandlerProvider<?>> itr = provs.iterator(); itr.hasNext();) {
				if (itr.next() == provider) {
					itr.remove();
				}
			}
		}
	}

	/**
	 * The handlers of the providers registered under a pattern that matches the path; the event to
	 * keep, if any, is kept at the same moment, so a provider registered meanwhile gets it once.
	 */
	protected List<IEventHandler> handlers(String path, IEvent event, Event keep) {
		// The providers are copied under the lock and iterated after it, so handlers run without
		// holding the manager's monitor.
		List<IEventHandlerProvider<?>> provs = new ArrayList<IEventHandlerProvider<?>>();
		synchronized (this) {
			if (keep != null) {
				// The key is the path plus "#" and the event id, for example "ch.1.hp.handler#5";
				// a later persistent event with the same path and id replaces the earlier one.
				kept.put(path + "#" + keep.eventId, keep);
			}
			for (Map.Entry<String, List<IEventHandlerProvider<?>>> e : registry.entrySet()) {
				if (matches(e.getKey(), path)) provs.addAll(e.getValue());
			}
		}
		List<IEventHandler> handlers = new ArrayList<IEventHandler>();
		for (IEventHandlerProvider<?> prov : provs) {
			collect(prov, event, handlers);
		}
		return handlers;
	}

	protected static void collect(IEventHandlerProvider<?> prov, IEvent event, List<IEventHandler> handlers) {
		// With an event, a provider may choose its handlers per event; the suffix is always empty
		// here.
		Iterator<? extends IEventHandler> itr = event != null ? prov.iterator(event, "") : prov.iterator();
		while (itr.hasNext()) {
			handlers.add(itr.next());
		}
	}

	protected static boolean matches(String pattern, String path) {
		// A "*" matches exactly one segment: "ch.*.hp.handler" matches "ch.1.hp.handler" but not
		// "ch.1.2.hp.handler". String.split drops trailing empty segments, so "a.b." counts as two
		// segments, like "a.b".
		String[] p = pattern.split("\\."), s = path.split("\\.");
		if (p.length != s.length) return false;
		for (int i = 0; i < p.length; i++) {
			if (!p[i].equals("*") && !p[i].equals(s[i])) return false;
		}
		return true;
	}

	protected static class Result implements IResultInfo {
		/**
		 * ConcurrentHashMap rejects nulls, so put with a null key or value throws
		 * NullPointerException.
		 */
		protected final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

		@Override
		public void put(String key, Object value) {
			values.put(key, value);
		}

		@Override
		public Object get(String key) {
			return values.get(key);
		}
	}

	/**
	 * An inner class, so that sendAsync can reach the worker and bind the outer manager.
	 */
	protected class Event implements IEvent {
		protected final int eventId;
		protected Object payload;
		protected IEventHandlerProvider<?> provider;
		protected String path;
		protected EventDiscardInfo discardInfo = EventDiscardInfo.None;
		protected EventPriority priority = EventPriority.Normal;
		protected boolean persistent;

		protected Event(int eventId) {
			this.eventId = eventId;
		}

		@Override
		public int getEventId() { return eventId; }

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getPayload() { return (T) payload; }

		@Override
		public void setPayload(Object payload) { this.payload = payload; }

		@Override
		public void setDestination(IEventHandlerProvider<?> provider, String path) {
			this.provider = provider;
			this.path = path;
		}

		@Override
		public String getPath() { return provider != null ? null : path; }

		@Override
		public EventDiscardInfo getDiscardInfo() { return discardInfo; }

		@Override
		public void setDiscardInfo(EventDiscardInfo discardInfo) { this.discardInfo = discardInfo; }

		@Override
		public void setPriority(EventPriority priority) { this.priority = priority; }

		@Override
		public void setPersistent(boolean persistent) { this.persistent = persistent; }

		@Override
		public IResultInfo sendSync() {
			Result result = new Result();
			List<IEventHandler> handlers;
			// A provider destination bypasses the registry and the stored events, so persistent
			// has no effect in this case.
			if (provider != null) {
				handlers = new ArrayList<IEventHandler>();
				collect(provider, this, handlers);
			} else {
				handlers = handlers(path, this, persistent ? this : null);
			}
			for (IEventHandler h : handlers) {
				// Every handler writes into the same Result, so a later put overwrites an earlier
				// one under the same key; undo is always null.
				h.handleEvent(this, null, result);
			}
			return result;
		}

		@Override
		public void sendAsync() {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					// Bound on the worker so that getInstance() inside the handlers answers this
					// session.
					bound.set(EventManager.this);
					try {
						sendSync();
					} catch (RuntimeException x) {
						x.printStackTrace();
					}
				}
			});
		}
	}
}
