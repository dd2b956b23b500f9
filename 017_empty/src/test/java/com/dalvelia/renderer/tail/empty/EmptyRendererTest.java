/*
 * Checks that an empty renderer built by its constructor reports a completed load when waiting on
 * state 1.
 */
package com.dalvelia.renderer.tail.empty;

import static org.junit.Assert.assertTrue;

import com.dalvelia.renderer.IDownstream;

import java.util.HashMap;

import org.junit.Test;

public class EmptyRendererTest {

  @Test
  public void nothingToLoad() {
    IDownstream tail = (IDownstream) new EmptyRendererConstr().createRenderer(null, new HashMap<String, Object>());
    assertTrue(tail.setState(1).waitForCompletion());
  }
}
