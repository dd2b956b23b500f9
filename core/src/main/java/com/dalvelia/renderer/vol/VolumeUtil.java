/*
 * Builds a volume from a list of instances, with one z brick per slice. fetchVolume starts a
 * daemon thread that waits for each instance's pixel container in turn. For each one it folds the
 * histogram minimum and maximum into the volume's range, marks that brick available, and announces
 * a brick event on the volume's own event path. The run ends with a persistent success or failure
 * event. The thread's updates and the availability and range getters lock on the same volume.
 */
package com.dalvelia.renderer.vol;

import com.dalvelia.dicom.FilteredImageSet;
import com.dalvelia.dicom.IHistogram;
import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IPixelContainer;
import com.dalvelia.dicom.internal.Instance;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;

import java.util.BitSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VolumeUtil {

	protected static final int eventCreateBrickedVolume = EventManager.getEventId("createBrickedVolume");
	protected static final int eventSuccessBrick = EventManager.getEventId("successBrick");
	protected static final int eventSuccessVolume = EventManager.getEventId("successVolume");
	protected static final int eventFailedVolume = EventManager.getEventId("failedVolume");
	/**
	 * The wait allowed for each instance's pixel container, in milliseconds (60 s).
	 */
	protected static final long PixelDataTimeout = 60 * 1000;

	/**
	 * Numbers volumes so each gets its own path, "vol.1", "vol.2" and so on.
	 */
	protected static final AtomicInteger volumes = new AtomicInteger();

	/** The volume of the instances' pixel data, one brick per instance (slice). */
	public static IVolume getVolume(FilteredImageSet imgSet, List<IInstance> insts) {
		return new Volume(insts);
	}

	/** A volume answering for its first instance. */
	protected static class Volume extends Instance implements IVolume, IBrickIterator, IVolume.IValueTrafo {
		protected final List<IInstance> insts;
		protected final String path = "vol." + volumes.incrementAndGet();
		protected final BitSet availability = new BitSet();
		/**
		 * Extreme starting values, so the first slice's histogram sets both bounds.
		 */
		protected int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;

		protected Volume(List<IInstance> insts) {
			// The volume takes its DICOM object and series from the first instance, so an empty
			// list throws.
			super(insts.get(0).getDicomObject(), insts.get(0).getSeries());
			this.insts = insts;
		}

		/**
		 * Fetches on its own thread: each slice's pixel data, as soon as its instance has a pixel
		 * container.
		 */
		@Override
		public void fetchVolume(final EventManager man) {
			Thread fetch = new Thread(new Runnable() {
				@Override
				public void run() {
					announce(man, eventCreateBrickedVolume);
					try {
						// Slices are fetched in list order, and z is both the brick index and the
						// availability bit.
						for (int z = 0; z < insts.size(); z++) {
							IPixelContainer pc = awaitPixels(insts.get(z));
							if (pc.getPixels() == null) throw new IllegalStateException("no pixel data for " + insts.get(z).getKey());
							IHistogram histo = pc.getHistogram(insts.get(z));
							// Same monitor as the synchronized getters, so a reader sees min, max
							// and availability move together.
							synchronized (Volume.this) {
								min = Math.min(min, histo.getMinValue());
								max = Math.max(max, histo.getMaxValue());
								availability.set(z);
							}
							announce(man, eventSuccessBrick);
						}
					} catch (Exception x) {
						x.printStackTrace();
						announce(man, eventFailedVolume);
						return;
					}
					announce(man, eventSuccessVolume);
				}
			}, path);
			// A daemon thread, so a pending fetch does not keep the JVM running.
			fetch.setDaemon(true);
			fetch.start();
		}

		protected static IPixelContainer awaitPixels(IInstance inst) throws InterruptedException {
			// The deadline is set per instance, checked every 10 ms of polling.
			long until = System.currentTimeMillis() + PixelDataTimeout;
			while (inst.getPixelContainer() == null) {
				if (System.currentTimeMillis() > until) throw new IllegalStateException("no pixel data for " + inst.getKey());
				Thread.sleep(10);
			}
			return inst.getPixelContainer();
		}

		protected void announce(EventManager man, int eventId) {
			IEvent e = man.createEvent(eventId);
			e.setPayload(this);
			e.setDestination(null, path);
			// Only the final success or failure event is persistent.
			e.setPersistent(eventId == eventSuccessVolume || eventId == eventFailedVolume);
			e.sendSync();
		}

		@Override
		public String getEventPath() { return path; }

		@Override
		public IBrickIterator getBrickIterator() { return this; }

		@Override
		public IVolume.IValueTrafo getValueTrafo() { return this; }

		@Override
		public List<IInstance> getInstances() { return insts; }

		@Override
		public synchronized BitSet getAvailability() { return (BitSet) availability.clone(); }

		@Override
		public int getXBricks() { return 1; }

		@Override
		public int getYBricks() { return 1; }

		@Override
		public int getZBricks() { return insts.size(); }

		@Override
		public synchronized int getOptimizedValueRange() { return max - min; }
	}
}
