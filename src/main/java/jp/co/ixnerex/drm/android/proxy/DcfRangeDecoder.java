/*
 * Maps a requested byte range of decrypted DCF content onto the AES-CBC encrypted bytes that must
 * be fetched, then decrypts that fetched stream back into exactly the requested bytes. create
 * takes the content length and position from a raw header. alignedRange gives the cipher range to
 * read, and writeDecrypted must be fed a channel that begins at that range's first byte.
 * rangeLength is the number of plaintext bytes writeDecrypted emits when its input is complete.
 */
package jp.co.ixnerex.drm.android.proxy;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import jp.co.ixnerex.drm.android.crypto.AESCrypt;
import jp.co.ixnerex.drm.android.dcfpack.DcfRawHeader;
import jp.co.ixnerex.drm.android.proxy.io.InputBrook;
import jp.co.ixnerex.drm.android.proxy.io.SneakyInterruptedIoException;

final class DcfRangeDecoder {
	final DcfHeaderInfo header;
	final ByteRange range;
	
	private DcfRangeDecoder(DcfHeaderInfo hdr, ByteRange byteRange) {
		header = hdr;
		range = byteRange;
	}

	final void writeDecrypted(WritableByteChannel out, ReadableByteChannel in, byte[] key) throws IOException {
		ByteBuffer obuf = ByteBuffer.allocate(4 * 1024);
		ByteBuffer ibuf = ByteBuffer.allocate(4 * 1024);
		ByteBuffer ivbuf  = ByteBuffer.allocate(16);
		
		// The first 16 bytes of the aligned input are the previous cipher block, used as the IV.
		// If the input ends before 16 bytes, nothing is written.
		if (InputBrook.readFull(in, ivbuf) < ivbuf.capacity()) {
			return;
		}
		byte[] dk = AESCrypt.decryptKey(key);

		// The first decrypted chunk starts at the 16-byte block holding range.start, so the bytes
		// before that offset are skipped; e.g. start 37 skips 5 bytes.
		int writeOffset = (int)(range.start % 16); // 要求された開始オフセットは0以外の場合がある.

		for (long rem = rangeLength(); 0 < rem; ) {
			ibuf.clear();
			int len = InputBrook.readFull(in, ibuf);
			// Input that ends early stops the loop, so fewer than rangeLength bytes are written.
			if (len < 0) {
				break;
			}
			SneakyInterruptedIoException.throwIf();
			
			AESCrypt.cbcDecrypt(ibuf.array(), obuf.array(), len, dk, ivbuf.array());
			
			// Clamped at zero so a first chunk shorter than writeOffset writes nothing, and capped
			// at rem so decrypted bytes past contentEnd, including padding, are never written.
			int transLen = (int)Math.min(Math.max(0, len - writeOffset), rem);
			obuf.limit(writeOffset + transLen).position(writeOffset);
			writeOffset = 0;
			
			// Looped because a channel write may take only part of the buffer.
			do {
				out.write(obuf);
				SneakyInterruptedIoException.throwIf();
			} while (obuf.remaining() > 0);

			rem -= transLen;
		}
	}

	final long rangeLength() {
		return contentEnd() - range.start;
	}
	
	// position of Content-Data end in the CD element
	private long contentEnd() {
		// range.end is inclusive, so 1 is added; with no end the range runs to the content length.
		return null != range.end ? 1 + range.end : header.length;
	}
	
	final ByteRange alignedRange() {
		/* 128 bit IV(16) + crypto block(padding included)
		 *   round 16bytes and +16 for IV.
		 */
		long endPosition = ((contentEnd() + 0x10) & ~0xF);
		// e.g. start 37 gives 32 - 16 = 16, the block before the one holding byte 37, which
		// writeDecrypted reads as its IV; start 0 begins 16 bytes before header.position.
		long contentStart = (range.start & ~0xF) - 0x10;
		long position = header.position;
		return new ByteRange(contentStart + position, position + endPosition - 1);
	}
	
	static DcfRangeDecoder create(DcfRawHeader rawHeader, ByteRange range) {
		return new DcfRangeDecoder(new DcfHeaderInfo(rawHeader), range);
	}

	static final class ByteRange {
		final long start;
		/**
		 * Inclusive end; null means the range is open-ended.
		 */
		final Long end;
		
		ByteRange() {
			this(0, null);
		}
		ByteRange(long s, Long e) {
			start = s;
			end = e;
		}
		
		/**
		 * e.g. start 100 with end 199 gives "bytes=100-199", and with a null end gives
		 * "bytes=100-".
		 */
		final String toRangeHeader() {
			StringBuilder sb = new StringBuilder();
			sb.append("bytes=").append(start).append('-');
			if (null != end) {
				sb.append(end);
			}
			return sb.toString();
		}
		
	}
	
	static final class DcfHeaderInfo {
		final long length;
		final int position;
		
		DcfHeaderInfo(DcfRawHeader hdr) {
			length = hdr.length;
			position = hdr.position;
		}
	}
}
