package com.dalvelia.data.nondicom.svs.tiff;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * One level of detail of a pyramidal, tiled TIFF, read with the JDK's TIFF reader; its tiles are
 * read when asked for, or all at once on a thread of their own by doPrefetch.
 */
public class TiffLoDImage {

	/** a tile and the level pixel of its top left corner */
	public static class Tile {
		public final BufferedImage img;
		public final int xOff, yOff;

		public Tile(BufferedImage img, int xOff, int yOff) {
			this.img = img;
			this.xOff = xOff;
			this.yOff = yOff;
		}
	}

	protected final ImageReader reader;
	/**
	 * All levels of one file share this reader, and the prefetch thread reads through it alongside
	 * callers, so every use of it is locked on the reader.
	 */
	protected final int imageIndex, width, height, tileWidth, tileHeight, tilesX, tilesY;
	protected final BufferedImage[] tiles;
	protected TiffLoDImage higherRes;
	protected int loaded;
	protected boolean prefetching;

	protected TiffLoDImage(ImageReader reader, int imageIndex) throws IOException {
		this.reader = reader;
		this.imageIndex = imageIndex;
		this.width = reader.getWidth(imageIndex);
		this.height = reader.getHeight(imageIndex);
		this.tileWidth = reader.getTileWidth(imageIndex);
		this.tileHeight = reader.getTileHeight(imageIndex);
		// Rounds up so a partial last tile counts: width 1000 with tiles of 256 gives 4 columns.
		this.tilesX = (width + tileWidth - 1) / tileWidth;
		this.tilesY = (height + tileHeight - 1) / tileHeight;
		this.tiles = new BufferedImage[tilesX * tilesY];
	}

	/** The coarsest level of the file; getHigherRes leads to the finer ones. */
	public static TiffLoDImage open(File file) throws IOException {
		ImageReader reader = null;
		// Keeps the last matching JDK TIFF reader among those registered.
		for (Iterator<ImageReader> itr = ImageIO.getImageReadersByFormatName("tiff"); itr.hasNext();) {
			ImageReader r = itr.next();
			if (r.getClass().getName().startsWith("com.sun.imageio.plugins.tiff")) reader = r;
		}
		reader.setInput(ImageIO.createImageInputStream(file));
		List<TiffLoDImage> levels = new ArrayList<TiffLoDImage>();
		// Passing true counts the images by scanning the whole file.
		for (int i = 0; i < reader.getNumImages(true); i++) {
			levels.add(new TiffLoDImage(reader, i));
		}
		// Sorting by ascending width puts the coarsest level at index 0 and the finest last.
		levels.sort(new Comparator<TiffLoDImage>() {
			@Override
			public int compare(TiffLoDImage a, TiffLoDImage b) {
				return Integer.compare(a.width, b.width);
			}
		});
		// Chains each level to the next wider one; the finest keeps a null higherRes.
		for (int i = 0; i + 1 < levels.size(); i++) {
			levels.get(i).higherRes = levels.get(i + 1);
		}
		return levels.get(0);
	}

	public int getWidth() { return width; }

	public int getHeight() { return height; }

	/** the next finer level, null for the finest */
	public TiffLoDImage getHigherRes() { return higherRes; }

	/** The tiles that intersect the level pixels x0..x1, y0..y1 (ends excluded); each is read as it is reached. */
	public Iterator<Tile> getTiles(int x0, int x1, int y0, int y1) {
		List<int[]> cells = new ArrayList<int[]>();
		// Cells are listed up front, but tiles are only read in next. With tiles of 256, x0 300
		// and x1 600 give columns 1 and 2. A negative start is clamped to 0, and an end past the
		// level stops at the last tile.
		for (int ty = Math.max(0, y0 / tileHeight); ty < tilesY && ty * tileHeight < y1; ty++) {
			for (int tx = Math.max(0, x0 / tileWidth); tx < tilesX && tx * tileWidth < x1; tx++) {
				cells.add(new int[] { tx, ty });
			}
		}
		Iterator<int[]> itr = cells.iterator();
		return new Iterator<Tile>() {
			@Override
			public boolean hasNext() {
				return itr.hasNext();
			}

			@Override
			public Tile next() {
				if (!itr.hasNext()) throw new NoSuchElementException();
				int[] c = itr.next();
				// The offset is the tile's top left corner in level pixels: column 2 with tiles of
				// 256 gives xOff 512.
				return new Tile(tile(c[0], c[1]), c[0] * tileWidth, c[1] * tileHeight);
			}
		};
	}

	protected BufferedImage tile(int tx, int ty) {
		// Reading and counting happen under one lock, so a tile is read only once and loaded never
		// counts it twice.
		synchronized (reader) {
			int i = ty * tilesX + tx;
			if (tiles[i] == null) {
				try {
					tiles[i] = reader.readTile(imageIndex, tx, ty);
				} catch (IOException x) {
					// Wrapped because Iterator.next cannot throw a checked exception.
					throw new UncheckedIOException(x);
				}
				// loaded counts every tile read, whether read by a caller or by the prefetch.
				loaded++;
			}
			return tiles[i];
		}
	}

	/** whether all pixels of the level are read */
	public boolean pixelAvailable() {
		synchronized (reader) {
			return loaded == tiles.length;
		}
	}

	/** Starts reading all tiles on a thread of their own, once. */
	public void doPrefetch() {
		synchronized (reader) {
			// The flag is set under the lock, so concurrent calls start only one thread.
			if (prefetching) return;
			prefetching = true;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				for (Iterator<Tile> itr = getTiles(0, width, 0, height); itr.hasNext();) {
					itr.next();
				}
			}
		}, "prefetch-" + width);
		// A daemon thread does not keep the JVM alive when the prefetch is unfinished.
		t.setDaemon(true);
		t.start();
	}

	/** the part of the tiles read since the prefetch started; -1 before */
	public double getProgress() {
		synchronized (reader) {
			// Tiles read before the prefetch started count too: 12 of 48 tiles gives 0.25.
			return prefetching ? (double) loaded / tiles.length : -1;
		}
	}
}
