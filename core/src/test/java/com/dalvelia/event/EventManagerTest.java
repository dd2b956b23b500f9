/*
 * Exercises the event manager's path routing per session. A handler registered under a path with *
 * receives events for matching paths until it is unregistered. A persistent event is delivered to
 * a handler registered after it was sent, and query strings are split and URL-decoded. Recorder
 * notes each path it is called for and answers with the payload under "seen", so a null "seen"
 * means no handler ran.
 */
package com.dalvelia.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvelia.utils.servlets.ServletUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EventManagerTest {

	static final int ping = EventManager.getEventId("ping");

	static class Recorder implements IEventHandler {
		List<String> paths = new ArrayList<String>();

		@Override
		public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
			paths.add(event.getPath());
			result.put("seen", event.<String>getPayload());
		}

		@Override
		public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		}

		@Override
		public IDiscardControl provideAccessControl() {
			return null;
		}
	}

	/**
	 * Sends the payload "p" synchronously to the path and returns the result of the send.
	 */
	static IResultInfo send(EventManager man, String path) {
		IEvent e = man.createEvent(ping);
		e.setPayload("p");
		e.setDestination(null, path);
		return e.sendSync();
	}

	@Test
	public void starPathServesEveryChannelUntilUnregistered() {
		EventManager man = EventManager.getInstance("star");
		Recorder rec = new Recorder();
		IEventHandlerProvider<Recorder> prov = EventManager.createEventHandlerProvider(rec);
		man.register(prov, "ch.*.data.test");
		assertEquals("p", send(man, "ch.0.data.test").get("seen"));
		assertEquals("p", send(man, "ch.7.data.test").get("seen"));
		// A path longer than the pattern is not matched.
		assertNull(send(man, "ch.7.data.test.more").get("seen"));
		assertEquals(List.of("ch.0.data.test", "ch.7.data.test"), rec.paths);
		man.unregister(prov);
		assertNull(send(man, "ch.0.data.test").get("seen"));
		// the session's manager stays bound to this thread; another session has its own registry
		assertEquals("star", EventManager.getInstance().getSessionId());
		assertNull(send(EventManager.getInstance("other"), "ch.0.data.test").get("seen"));
	}

	@Test
	public void persistentEventReachesAHandlerRegisteredLater() {
		EventManager man = EventManager.getInstance("late");
		IEvent e = man.createEvent(ping);
		e.setPayload("kept");
		e.setDestination(null, "vol.1");
		e.setPersistent(true);
		e.sendSync();
		// This event is not persistent, so vol.2 is not replayed to the handler registered
		// afterwards.
		send(man, "vol.2");
		Recorder rec = new Recorder();
		man.register(EventManager.createEventHandlerProvider(rec), "vol.*");
		assertEquals(List.of("vol.1"), rec.paths);
	}

	@Test
	public void queryCommandsAreDecoded() {
		Map<String, String> cmds = ServletUtils.parseCommands("sId=a%20b&load=aws%3Ahttp%3A%2F%2Fx%3Fu%3D1&preview");
		assertEquals("a b", cmds.get("sId"));
		assertEquals("aws:http://x?u=1", cmds.get("load"));
		assertEquals("", cmds.get("preview"));
		assertEquals(0, ServletUtils.parseCommands(null).size());
	}
}
