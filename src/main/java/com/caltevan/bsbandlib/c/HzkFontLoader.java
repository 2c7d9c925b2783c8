/*
 * Renders a string into a 16-row bitmap with one 0-or-1 byte per pixel, using two glyph files read
 * from the app's assets. renderString walks the string one character at a time on a worker thread
 * that it joins at once. Characters that encode to one byte go to renderAscii and the rest go to
 * renderChinese. Each glyph's columns are appended to the right of the bitmap held in glyphBitmap.
 * renderChinese gets the character's two GB2312 bytes from toGbCode, reads its 32-byte glyph
 * through readGlyph and unpacks the bits into 16 columns.
 */
package com.caltevan.bsbandlib.c;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class HzkFontLoader {
	private final static String CHARSET_NAME = "GB2312";
	private final static String HZK_FONT_PATH = "charlib/HZK16";
	private final static String ASC_FONT_PATH = "charlib/ASC16";
	int fontHeight = 16;
	int byteColumns = 2;
	/**
	 * Bytes per Chinese glyph: fontHeight rows times byteColumns bytes per row, 16 × 2 = 32.
	 */
	int glyphByteSize = 32;
	private Context context;
	/**
	 * Written by the worker thread in renderString and reset to null at the start of each call, so
	 * an empty string yields null.
	 */
	private byte[][] glyphBitmap = null;
	public HzkFontLoader(Context mContext) {
		context = mContext;
	}
	public byte[][] renderString(String str) {
		glyphBitmap = null;
		// The caller blocks on join below, so the call is synchronous; thread termination
		// happens-before join returns, which makes the worker's writes to glyphBitmap visible
		// here.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int len = str.length();
				byte[][] tmp = null;
				for (int i = 0; i < len; i++) {
					String c = str.substring(i, i + 1);
					// Any character whose default-charset encoding is one byte is drawn from the
					// ASCII glyph file.
					if (c.getBytes().length == 1) {
						Log.e("TEST", "ASCII");
						tmp = renderAscii(c);
					} else {
						Log.e("TEST", "\u4e2d\u6587");
						tmp = renderChinese(c);
					}
					if (tmp != null) {
						Log.e("TEST", "tmp[" + tmp.length + "]["
								+ tmp[0].length + "]");
						if (glyphBitmap == null) {
							glyphBitmap = tmp;
						} else {
							// The new width is the old width plus the glyph's width; for example,
							// an 8-column ASCII glyph after a 16-column Chinese one gives 24
							// columns. The fixed 16 rows assume every glyph has 16 rows.
							byte[][] joined = new byte[16][glyphBitmap[0].length + tmp[0].length];
							for (int j = 0; j < 16; j++) {
								System.arraycopy(glyphBitmap[j], 0, joined[j], 0,
										glyphBitmap[j].length);
								System.arraycopy(tmp[j], 0, joined[j],
										glyphBitmap[j].length, tmp[j].length);
							}
							glyphBitmap = joined;
						}
					}
					if (glyphBitmap != null) {
						Log.e("TEST", "arr[" + glyphBitmap.length + "]["
								+ glyphBitmap[0].length + "]");
					}
				}
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return glyphBitmap;
	}
	public byte[][] renderChinese(String str) {
		// 获取区位号
		int len = str.length();
		// 16 rows, with 16 columns for each character in str.
		byte[][] arr = new byte[fontHeight][fontHeight * len];
		for (int i = 0; i < len; i++) {
			int[] code = toGbCode(str.substring(i, i + 1));
			// 读取点阵信息
			byte[] data = readGlyph(code[0], code[1]);
			// A failed glyph read makes the whole result null, and renderString then skips that
			// character.
			if (data == null) {
				arr = null;
				break;
			}
			// 字模二值化级转换，用于更新bitmap信息
			int byteCount = 0;
			for (int line = 0; line < fontHeight; line++) {
				// Column of this character's left edge, for example 16 for the second character.
				int lCount = i * fontHeight;
				for (int k = 0; k < byteColumns; k++) {
					for (int j = 0; j < 8; j++) {
						// 将byte中的位基数对应的像素进行数据更新
						if (((data[byteCount] >> (7 - j)) & 0x0001) == 1) {
							arr[line][lCount] = 1;
						} else {
							arr[line][lCount] = 0;
						}
						lCount++;
					}
					byteCount++;
				}
			}
		}
		return arr;
	}
	private byte[] readGlyph(int areaCode, int posCode) {
		byte[] data = null;
		// Subtracting 0xA0 turns each GB2312 byte into an area or position number that starts at
		// 1.
		areaCode = areaCode - 0xa0;
		posCode = posCode - 0xa0;
		try {
			InputStream in = context.getResources().getAssets()
					.open(HZK_FONT_PATH);
			// Glyphs are stored 94 per area at 32 bytes each; for example, bytes 0xB0 and 0xA1
			// give area 16 and position 1, so the offset is 32 × (15 × 94 + 0) = 45120.
			long offset = glyphByteSize * ((areaCode - 1) * 94 + posCode - 1);
			in.skip(offset);
			// If opening or skipping throws first, data stays null, which renderChinese treats as
			// a failure.
			data = new byte[glyphByteSize];
			in.read(data, 0, glyphByteSize);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * 转换为GB2312编码
	 */
	protected int[] toGbCode(String str) {
		int[] byteCode = new int[2];
		try {
			byte[] data = str.getBytes(CHARSET_NAME);
			// Java bytes are signed, so adding 256 gives the unsigned value, for example -80
			// becomes 176 (0xB0).
			byteCode[0] = (data[0] < 0) ? (data[0] + 256) : data[0];
			if (data.length > 1) {
				byteCode[1] = (data[1] < 0) ? (data[1] + 256) : data[1];
			} else {
				// A character that encodes to a single byte gets 0 as its second code.
				byteCode[1] = 0;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return byteCode;
	}
	private byte[][] renderAscii(String str) {
		byte[][] arr = null;
		byte[] bytes = str.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			// Any byte from -127 to -2, which is 0x81 to 0xFE unsigned, makes the method return
			// null.
			if (bytes[i] >= -127 && bytes[i] <= -2) {
				arr = null;
				return arr;
			}
		}
		// One 16-byte glyph per character, one byte per row.
		byte[][] asc = new byte[str.toCharArray().length][16];
		try {
			for (int i = 0; i < asc.length; i++) {
				InputStream in = context.getResources().getAssets()
						.open(ASC_FONT_PATH);
				// The ASCII file holds 16 bytes per character code, so 'A' (65) starts at offset
				// 1040.
				int off = str.toCharArray()[i] * 16;
				in.skip(off);
				in.read(asc[i]);
				in.close();
			}
			// Eight columns per character.
			arr = new byte[16][(asc.length * 8)];
			for (int i = 0; i < 16; i++) {
				int k = 0;
				for (int id = 0; id < asc.length; id++) {
					for (int j = 0; j < 8; j++) {
						// The mask isolates the j-th bit from the left, then the shift moves it to
						// bit 0.
						if (((asc[id][i] & (0x80 >> j)) >> (7 - j)) == 1) {
							arr[i][k] = 1;
						} else {
							arr[i][k] = 0;
						}
						k++;
					}
				}
			}
			byte[][] tmp = new byte[16][(asc.length * 16)];
			for (int i = 0; i < 16; i++) {
				for (int j = 0; j < asc.length * 16; j++) {
					if ((j % 16) < 4 || (j % 16) > 11) {
						tmp[i][j] = (byte) 0;
					} else {
						tmp[i][j] = arr[i][j - (4 + 8 * (j / 16))];
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return arr;
	}
}
