/*
 * Tests that per-servlet client lists in the home folder's config.json govern access. With no
 * file, a loopback client is admitted. Once the file lists another address for one servlet, the
 * same client is refused there with 403 but is still admitted to a servlet that is not listed.
 */
package com.dalvelia.common.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class SecureServletTest {

	@Test
	public void clientOutsideTheConfiguredListGets403() throws Exception {
		Path home = Files.createTempDirectory("home");
		System.setProperty("dalvelia.home", home.toString());
		final List<Object> errors = new ArrayList<Object>();
		// Every request method answers the loopback address, whatever it is asked.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "127.0.0.1";
					}
				});
		// Records the first argument of each response call; the final check expects exactly one
		// such argument, 403.
		HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return errors.add(args[0]);
					}
				});
		SecureServlet servlet = new SecureServlet();
		// without configuration, loopback only
		assertTrue(servlet.checkAccess(req, resp, "hanging"));
		// The file is written after the servlet exists, so the test relies on the configuration
		// being read at check time.
		Files.writeString(home.resolve("config.json"), "{\"servlets\":{\"access\":{\"hanging\":[\"10.0.0.9\"]}}}");
		assertFalse(servlet.checkAccess(req, resp, "hanging"));
		assertTrue(servlet.checkAccess(req, resp, "reporting"));
		assertEquals(List.of(403), errors);
	}
}
