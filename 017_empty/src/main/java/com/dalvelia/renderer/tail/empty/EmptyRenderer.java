/*
 * Acts as a renderer stage that paints nothing and ignores sizing, state and event calls. Identity
 * queries and visibility are forwarded to the upstream stage stored by set. Until set runs, those
 * forwarding getters throw NullPointerException. Tickets are fixed at zero, and access control and
 * frameable creation yield null.
 */
package com.dalvelia.renderer.tail.empty;

import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IFrameable;
import com.dalvelia.renderer.ILoadCompletedSync;
import com.dalvelia.renderer.IUpstream;
import com.dalvelia.renderer.NothingToLoadSync;
import com.dalvelia.renderer.RenderingContent;

import org.json.JSONObject;

public class EmptyRenderer implements IDownstream {

  /**
   * Null until set is called; read by the forwarding getters.
   */
  protected IUpstream before;

  @Override
  public String getRendererId() {
    return before.getRendererId();
  }

  @Override
  public int getIndex() {
    return before.getIndex();
  }

  @Override
  public int getDisplaySetNr() {
    return before.getDisplaySetNr();
  }

  @Override
  public String getChannel() {
    return before.getChannel();
  }

  @Override
  public ILoadCompletedSync setState(int state) {
    // The state value is ignored; the returned sync comes from NothingToLoadSync and does not
    // depend on this renderer.
    return NothingToLoadSync.getInstance();
  }

  @Override
  public void updateRequest() {
    // do nothing.
  }

  @Override
  public void paint(RenderingContent renContent) {
    // do nothing.
  }

  @Override
  public void finish() {
    // do nothing

  }

  @Override
  public void set(IUpstream before) {
    this.before = before;

  }

  @Override
  public void setSize(int width, int height, JSONObject info) {
    // do nothing.
  }

  @Override
  public int getUpdatePixTicket() {
    // All four tickets return zero, so their values never change between updates.
    return 0;
  }

  @Override
  public int getUpdateMetaTicket() {
    return 0;
  }

  @Override
  public int getStatePixTicket() {
    return 0;
  }

  @Override
  public int getStateMetaTicket() {
    return 0;
  }


  @Override
  public boolean isRepresent() {
    // Reports true even though paint draws nothing.
    return true;
  }

  @Override
  public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
    // do nothing
  }

  @Override
  public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
    // do nothing
  }

  @Override
  public IDiscardControl provideAccessControl() {
    return null;
  }

  @Override
  public void setVisible(boolean visibility) {
    // do nothing

  }

  @Override
  public boolean isVisible() {
    // setVisible does not affect this result.
    return before.isVisible();
  }

  @Override
  public IFrameable createFrameable(int width, int height) {
    return null;
  }

}
