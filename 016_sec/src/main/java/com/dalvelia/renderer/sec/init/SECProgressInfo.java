/*
 * Tracks volume loading progress and pushes it to observers. activate registers this object on the
 * volume's event path and deactivate removes it; both return early when already in that state.
 * Bricked-volume and brick events recompute the share of available bricks, and the volume success
 * event sets it to 1 with the message "Finished". Each of these events sends an asynchronous
 * progress event, carrying this object, to the registered observers, and getFraction maps the
 * share into the range 0.25 to 1.
 */
package com.dalvelia.renderer.sec.init;

import com.dalvelia.common.progress.IProgressInfo;
import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.EventPriority;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IEventHandlerProvider;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;
import com.dalvelia.event.util.EventHandlerProviderContainer;
import com.dalvelia.renderer.vol.IBrickIterator;
import com.dalvelia.renderer.vol.IVolume;

import java.util.HashSet;
import java.util.Set;

public class SECProgressInfo implements IProgressInfo, IEventHandler {

	protected static final int eventCreateBrickedVolume = EventManager.getEventId("createBrickedVolume");
	protected static final int eventSuccessBrick = EventManager.getEventId("successBrick");
	protected static final int eventSuccessVolume = EventManager.getEventId("successVolume");
	protected static final int eventUpdateProgress = EventManager.getEventId("updateProgress");
	
	protected IVolume vol;
	protected IBrickIterator brickItr;
	/**
	 * Non-null exactly while this object is registered with the event manager.
	 */
	protected IEventHandlerProvider<SECProgressInfo> prov;
	/**
	 * Handlers that receive the update events as their destination; they are not registered on the
	 * volume path themselves.
	 */
	protected EventHandlerProviderContainer observers = new EventHandlerProviderContainer();
	/**
	 * Share of bricks available, from 0 to 1.
	 */
	protected double fractionVolumePreparation = 0;
	/**
	 * Stays empty until the volume succeeds.
	 */
	protected String messageProgress = "";
	protected EventManager man;
	
	public SECProgressInfo(IVolume vol) {
		this.vol = vol;
		man = EventManager.getInstance();
	}

	@Override
	public synchronized void activate() {
		if(prov!=null) return;
		Set<String> paths = new HashSet<>();
		paths.add(vol.getEventPath());
		prov = EventManager.createEventHandlerProvider(this);
		man.register(prov, paths);
	}

	@Override
	public synchronized void deactivate() {
		if(prov==null) return;
		man.unregister(prov);
		prov = null;
	}

	@Override
	public void registerObserver(IEventHandler observer) {
		observers.add(observer);
	}

	@Override
	public double getFraction() {
		// The first quarter counts as done from the start. For example, 48 of 64 bricks gives 0.25
		// + 0.75*0.75 = 0.8125, and success gives 1.0.
		return 0.25 + fractionVolumePreparation*0.75;
	}

	@Override
	public String getMessage() {
		return messageProgress;
	}

	@Override
	public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
		boolean sendNotification = false;
		if(event.getEventId()==eventCreateBrickedVolume) {
			// The brick iterator is fetched on first need and reused. The share is the count of
			// available bricks divided by the product of the brick counts along x, y and z.
			if(brickItr==null) brickItr = vol.getBrickIterator();
			fractionVolumePreparation = (double) brickItr.getAvailability().cardinality()/(brickItr.getXBricks()*brickItr.getYBricks()*brickItr.getZBricks());
			sendNotification = true;
		}

		//compute the fraction of bricks already available
		else if(event.getEventId()==eventSuccessBrick) {
			if(brickItr==null) brickItr = vol.getBrickIterator();
			fractionVolumePreparation = (double) brickItr.getAvailability().cardinality()/(brickItr.getXBricks()*brickItr.getYBricks()*brickItr.getZBricks());
			sendNotification = true;
		}

		else if(event.getEventId()==eventSuccessVolume) {
			fractionVolumePreparation = 1.0;
			messageProgress = "Finished";
			sendNotification = true;
		}

		if(sendNotification) {
			IEvent update = EventManager.getInstance().createEvent(eventUpdateProgress);
			// Sent with high priority and Progress discard info; the payload is this object, so
			// observers read the fraction and message from it.
			update.setPriority(EventPriority.High);
			update.setDiscardInfo(EventDiscardInfo.Progress);
			update.setPayload(this);
			update.setDestination(observers, null);
			update.sendAsync();

		}
	}

	@Override
	public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {}

	/**
	 * The same discard control is returned by provideAccessControl on every call.
	 */
	protected IDiscardControl discard = EventManager.createDiscardControl();
	@Override
	public IDiscardControl provideAccessControl() {
		return discard;
	}
}
