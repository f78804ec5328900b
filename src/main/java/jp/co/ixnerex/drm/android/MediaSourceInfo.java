/*
 * Tracks how much of a content file has been written, for progressive playback. getLoadedRatio
 * measures the bytes past contentPosition against contentLength; ProgressiveCache throttles those
 * file checks and derives a more cautious ratio.
 */
package jp.co.ixnerex.drm.android;

import java.io.File;

/** Immutable */
public class MediaSourceInfo {
	final File file;
	public final int contentPosition;
	public final long contentLength;
	public static final double sProgressiveMargin = 1024 * 1024 * 16;

	public MediaSourceInfo(File contentsFile, int contentPosition, long contentLength) {
		assert 0 < contentLength;
		this.file = contentsFile;
		this.contentPosition = contentPosition;
		this.contentLength = contentLength;
	}

	final double getLoadedRatio() {
		if (this.file.isFile() == false) return 0.0;
		long bytes = this.file.length() - this.contentPosition;
		// Rounds contentLength + 16 down to a 16-byte multiple to allow padding: 100 gives 112,
		// and 96 also gives 112.
		long maxSize = (this.contentLength + 16L) & ~15L;
		if (maxSize < bytes) {
			throw new RuntimeException("Content length mis-match.");
		}
		double rv = bytes / (double) this.contentLength;
		rv = Math.max(0.0, Math.min(rv, 1.0));
		return rv;
	}

	public static class ProgressiveCache {
		public final MediaSourceInfo source;
		private double ratio;
		private long lastUpdateMillis;

		public ProgressiveCache(MediaSourceInfo media) {
			this.source = media;
		}

		public double getBiassedRatio() {
			this.update();
			double x = this.ratio * 2.0 - 1.0;
			double b = Math.max(0.01, MediaSourceInfo.sProgressiveMargin / this.source.contentLength);
			// Subtracts up to 0.04, peaking at ratio 0.5, plus a 16 MiB margin relative to the
			// length and never below 0.01; for 1 GiB at ratio 0.5 this gives 0.5 − 0.04 − 0.015625
			// = 0.444375.
			return Math.max(0.0, this.ratio - (1.0 - x * x) * 0.04 - b);
		}

		public double getRatio() {
			return this.ratio;
		}

		public boolean isFileFull() {
			this.update();
			return 1.0 <= this.ratio;
		}

		public synchronized void update() {
			long now = System.currentTimeMillis();
			long spent = now - this.lastUpdateMillis;
			// Reads the file at most once a second, and once full only every 15 seconds; the first
			// call reads because lastUpdateMillis starts at 0.
			if (spent < 1000) return;
			if (15000 <= spent || this.ratio < 1.0f) {
				this.lastUpdateMillis = now;
				this.ratio = this.source.getLoadedRatio();
			}
		}

		public double updateAndGetRatio() {
			this.update();
			return this.ratio;
		}
	}
}
