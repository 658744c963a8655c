/*
 * Reads the whole GIF in one pass when decode is called. It takes the header, the screen size and
 * the global colour table, then reads blocks until the trailer. Each image becomes a full ARGB
 * bitmap of its own size, stored with its offset and delay. A read past the end, an unknown block
 * or a file with no image makes decode return null. getFrame and advance then walk the frames in a
 * circle.
 */
package com.ixmebex.sdk.tools;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (87a or 89a) into its frames, and steps through them in a loop.
 */
public class GifDecoder {
	private int width, height;
	private final List<GifFrame> frames = new ArrayList<GifFrame>();
	private int current;

	private byte[] data;
	private int pos;

	/** The GIF's frames, or null when the data is not a GIF. */
	public static GifDecoder decode(byte[] data) {
		GifDecoder gif = new GifDecoder();
		try {
			gif.read(data);
		} catch (RuntimeException e) {
			return null;
		}
		return gif.frames.isEmpty() ? null : gif;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public GifFrame getFrame() {
		return frames.isEmpty() ? null : frames.get(current);
	}

	public void advance() {
		if (!frames.isEmpty())
			current = (current + 1) % frames.size();
	}

	public void release() {
		for (GifFrame f : frames)
			f.getBitmap().recycle();
		frames.clear();
	}

	private int u8() {
		return data[pos++] & 0xFF;
	}

	private int u16() {
		// Little-endian: bytes 0x0A then 0x00 give 10.
		return u8() | (u8() << 8);
	}

	private void read(byte[] bytes) {
		data = bytes;
		// 13 bytes cover the six-byte signature and version plus the seven-byte screen descriptor;
		// pos 6 skips to the width.
		if (bytes.length < 13 || !new String(bytes, 0, 3).equals("GIF"))
			throw new IllegalArgumentException("not a GIF");
		pos = 6;
		width = u16();
		height = u16();
		int packed = u8();
		// Skips the background colour index and the aspect ratio byte.
		pos += 2;
		// The low three bits n give 2 << n entries, so n = 7 gives 256.
		int[] globalColors = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
		int delay = 100, transparent = -1;
		while (pos < data.length) {
			int block = u8();
			if (block == 0x3B) {
				break;
			} else if (block == 0x21) {
				if (u8() == 0xF9) {
					// Reads a graphic control extension. It skips the length byte and turns the
					// delay from hundredths of a second into milliseconds with a 20 ms floor, so 0
					// gives 20 and 5 gives 50. It reads the transparent index only when that flag
					// is set, then skips the terminator.
					pos++;
					int flags = u8();
					delay = Math.max(u16() * 10, 20);
					transparent = (flags & 1) != 0 ? u8() : -1;
					if ((flags & 1) == 0)
						pos++;
					pos++;
				} else {
					skipSubBlocks();
				}
			} else if (block == 0x2C) {
				int x = u16(), y = u16(), w = u16(), h = u16();
				int flags = u8();
				int[] colors = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : globalColors;
				int[] pixels = lzw(w * h);
				int[] argb = new int[w * h];
				// each decoded row goes to its display row
				for (int i = 0; i < argb.length; i++) {
					int index = pixels[i];
					// Bit 0x40 marks an interlaced image. A transparent index, or one past the
					// table's end, gives a clear pixel.
					argb[(flags & 0x40) != 0 ? interlacedRow(i / w, h) * w + i % w : i] =
							index == transparent || index >= colors.length ? 0 : colors[index];
				}
				frames.add(new GifFrame(x, y, delay, Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888)));
				// A control extension applies only to the next image, so delay and transparency
				// reset after it.
				delay = 100;
				transparent = -1;
			} else {
				throw new IllegalArgumentException("bad block " + block);
			}
		}
		data = null;
	}

	private int[] colorTable(int size) {
		int[] colors = new int[size];
		for (int i = 0; i < size; i++)
			colors[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
		return colors;
	}

	private void skipSubBlocks() {
		for (int n = u8(); n > 0; n = u8())
			pos += n;
	}

	/** The display row of decoded row r of an interlaced image: rows 0, 8, ..., then 4, 12, ..., 2, ..., 1, ... */
	private static int interlacedRow(int r, int h) {
		int[] start = { 0, 4, 2, 1 }, step = { 8, 8, 4, 2 };
		int n = r;
		for (int pass = 0; pass < 4; pass++) {
			// Rows in this pass, rounded up: h = 10 gives 2, 1, 2 and 5 over the four passes, so
			// decoded row 3 lands on display row 2.
			int rows = (h - start[pass] + step[pass] - 1) / step[pass];
			if (n < rows)
				return start[pass] + n * step[pass];
			n -= rows;
		}
		return r;
	}

	/** LZW decoding of an image's data into count colour indexes. */
	private int[] lzw(int count) {
		int minCodeSize = u8();
		java.io.ByteArrayOutputStream packedData = new java.io.ByteArrayOutputStream();
		for (int n = u8(); n > 0; n = u8()) {
			packedData.write(data, pos, n);
			pos += n;
		}
		byte[] in = packedData.toByteArray();
		int[] out = new int[count];
		// minCodeSize 2 gives clear 4, end 5, first new code 6 and codes 3 bits wide.
		int clear = 1 << minCodeSize, end = clear + 1;
		int[] prefix = new int[4096];
		int[] suffix = new int[4096];
		int[] stack = new int[4097];
		int codeSize = minCodeSize + 1, next = end + 1, old = -1, first = 0, outPos = 0;
		long bits = 0;
		int bitCount = 0, inPos = 0;
		while (outPos < count) {
			while (bitCount < codeSize && inPos < in.length) {
				bits |= (long) (in[inPos++] & 0xFF) << bitCount;
				bitCount += 8;
			}
			// The data ran out, so any pixels not reached stay at index 0.
			if (bitCount < codeSize)
				break;
			int code = (int) (bits & ((1 << codeSize) - 1));
			bits >>>= codeSize;
			bitCount -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = end + 1;
				old = -1;
				continue;
			}
			if (code == end)
				break;
			if (old == -1) {
				out[outPos++] = code;
				old = first = code;
				continue;
			}
			int c = code, top = 0;
			// A code not yet in the table stands for the previous string plus that string's own
			// first index.
			if (code >= next) {
				stack[top++] = first;
				c = old;
			}
			while (c > end) {
				stack[top++] = suffix[c];
				c = prefix[c];
			}
			first = c;
			stack[top++] = c;
			while (top > 0 && outPos < count)
				out[outPos++] = stack[--top];
			// The table holds at most 4096 codes, and the code width grows by one bit when next
			// reaches the current limit, up to 12 bits.
			if (next < 4096) {
				prefix[next] = old;
				suffix[next] = first;
				next++;
				if (next == (1 << codeSize) && codeSize < 12)
					codeSize++;
			}
			old = code;
		}
		return out;
	}
}
