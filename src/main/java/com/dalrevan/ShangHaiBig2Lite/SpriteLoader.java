/*
 * Loads, caches, recolors and draws game graphics. Images come from paged .bin archives (an offset
 * table followed by packed entries), with a per-image PNG file as a last resort. Multi-part
 * sprites come from .chr files that hold a rectangle table, per-frame part lists and an embedded
 * sheet image. Untinted results get one cache entry per id, while flagged variants are kept in up
 * to three slots per id and matched by tint color or tint volume. The loaders copy the caller's
 * draw flags into the shared drawFlags field, which decodeTinted reads to choose how to rewrite a
 * palette before the draw methods hand the result to the painter.
 */
package com.dalrevan.ShangHaiBig2Lite;

import engine.ByteReader;
import engine.Canvas;
import engine.Sprite;

public final class SpriteLoader {
	static GameConfig config;
	/**
	 * Source of every resource file; all loaders read their bytes through loadBytes.
	 */
	static ByteReader resources;
	/**
	 * Canvas that every draw method renders onto.
	 */
	static Canvas painter;
	/**
	 * Shared buffer for building .chr paths in loadSprite, cleared before each use.
	 */
	static StringBuffer pathBuilder = new StringBuffer(16);
	/*image cache*/
    static Sprite[] imageCache = new Sprite[2048];
    /**
     * Per image id, up to three flagged variants with the tint they were built for, filled by
     * getImage.
     */
    static ImageSlot[] imageSlots = new ImageSlot[2048]; 
    /**
     * Lazily loaded image pages of 128 entries each; the page for an id is (id >> 7) + 1, so index
     * 0 is never filled.
     */
    static byte[][] imagePages = new byte[6][];
    /**
     * Lazily loaded pack pages for image ids 384 and up, indexed the same way from id - 384.
     */
    static byte[][] packPages = new byte[8][];
	/*sprite cache*/
    static Animation[] spriteCache = new Animation[128];
    /**
     * Flagged sprite variants: row n holds the n-th variant of each sprite id, and
     * spriteSlotCounts says how many rows are in use.
     */
    static Animation[][] spriteSlots = new Animation[3][128];
    static byte[] spriteSlotCounts = new byte[128];
    /**
     * Set by loadSprite and getImage before they decode, and read by decodeTinted: bit 1 is gray
     * plus tint offset, bit 4 is percentage scaling, and bit 0x10 skips recoloring.
     */
    static int drawFlags;
	/*crc table*/
	static long[] crcTable = null;
	/*tint color*/
	static int tintRed;
	/**
	 * With flag 1 these are signed offsets added to the gray level; with flag 4 they are
	 * percentages.
	 */
	static int tintGreen;
	static int tintBlue;
	
	/**
	 * Three rows indexed by a channel value, summed to a gray level: row 2 for red, row 1 for
	 * green, row 0 for blue.
	 */
	static int[][] tintTable;
	
	/**
	 * Drops every cached image and its variants, walking ids from 2047 down to 0; the loaded pages
	 * in imagePages and packPages stay in memory.
	 */
	public static void releaseImages() {
		int imageId = 2047;
		while (imageId >= 0 ) {
			imageCache[imageId] = null;
			if (imageSlots[imageId] != null) {
				int slotId;
				// Nulls each variant sprite before dropping the slot record itself.
				for (slotId = 0; slotId < imageSlots[imageId].count; slotId += 1) {
					imageSlots[imageId].sprites[slotId] = null;
				}
				imageSlots[imageId] = null;
			}
			imageId -= 1;
		}
	}
	
	/**
	 * Empties the base sprite and every flagged variant of one id; a negative id is ignored.
	 */
	static void releaseSprite(int spriteId) {
		int slotId;
		if (spriteId >= 0) {
			Animation baseSprite = spriteCache[spriteId];
			if (baseSprite != null) {
				baseSprite.rectCount = 0;
				baseSprite.rects = null;
				// Each frame's part and offset arrays are cleared before the outer arrays are
				// dropped.
				for (slotId = 0; slotId < baseSprite.frameCount; slotId += 1) {
					baseSprite.frameParts[slotId] = null;
					baseSprite.partOffsetX[slotId] = null;
					baseSprite.partOffsetY[slotId] = null;
				}
				baseSprite.frameCount = 0;
				baseSprite.frameParts = null;
				baseSprite.partOffsetX = null;
				baseSprite.partOffsetY = null;
				baseSprite.sheet = null;
				spriteCache[spriteId] = null;
			}
			
			// Variant animations are emptied but left in their rows; resetting the count to 0
			// makes the next loadSprite overwrite them from row 0.
			for (slotId = 0; slotId < spriteSlotCounts[spriteId]; slotId += 1) {
				baseSprite = spriteSlots[slotId][spriteId];
				if (baseSprite != null) {
					baseSprite.rectCount = 0;
					baseSprite.rects = null;
					for (int frameId = 0; frameId < baseSprite.frameCount; frameId += 1) {
						baseSprite.frameParts[frameId] = null;
						baseSprite.partOffsetX[frameId] = null;
						baseSprite.partOffsetY[frameId] = null;
					}
					baseSprite.frameCount = 0;
					baseSprite.frameParts = null;
					baseSprite.partOffsetX = null;
					baseSprite.partOffsetY = null;
					baseSprite.sheet = null;
				}
			}
			spriteSlotCounts[spriteId] = 0;
		} else {
			return;
		}
	}
	
	/**
	 * Same clearing as releaseImages, but for one id; ids outside 0..2047 are ignored.
	 */
	public static void releaseImage(int imageId) {
		if (imageId >= 0 && imageId < 2048) {
			imageCache[imageId] = null;
			if (imageSlots[imageId] != null) {
				for (int slotId = 0; slotId < imageSlots[imageId].count; slotId += 1) {
					imageSlots[imageId].sprites[slotId] = null;
				}
				imageSlots[imageId] = null;
			}
		} else {
			return;
		}
	}
	
	/* recolors the PNG palette (PLTE chunk) and rewrites its CRC */
	public static Sprite decodeTinted(byte[] imageData, int dataLen) {
		int paletteSize;
		int chunkDataIndex;
		int entry;
		int tableIndex;
		int crcByteIndex;
		int checksum;
		int chunkPos;
		long crc;
		int byteIndex;
		// Data of one byte or less cannot hold a chunk, so no sprite is built.
		if (imageData.length <= 1) {
			return null;
		}
		// Builds the standard CRC-32 lookup table once, on first use, with the reflected
		// polynomial 0xedb88320.
		if (crcTable == null) {
			crcTable = new long[256];
			for (tableIndex = 0; tableIndex < 256; tableIndex += 1) {
				crc = tableIndex;
				for (crcByteIndex = 0; crcByteIndex < 8; crcByteIndex += 1) {
					if ((crc & 1) == 1) {
						crc = 0xedb88320L ^ (crc >> 1);
					} else {
						crc = crc >> 1;
					}
				}
				crcTable[tableIndex] = crc;
			}
		}
		try {
			String[] tag = {"50", "4c", "54", "45"};
			chunkPos = 0;
			// Scans for the palette chunk tag byte by byte; any read past the array end is caught
			// below and yields null.
			while (chunkPos < dataLen) {
				if (Integer.toHexString(imageData[chunkPos]).equals(tag[0])
						&& Integer.toHexString(imageData[chunkPos + 1]).equals(tag[1])
						&& Integer.toHexString(imageData[chunkPos + 2]).equals(tag[2])
						&& Integer.toHexString(imageData[chunkPos + 3]).equals(tag[3])) {
					break;
				}
				chunkPos += 1;
			}
			if (chunkPos >= dataLen) {
				chunkPos = 0;
			}
			// A missing tag and a tag at offset 0 are both rejected, since the 4-byte length must
			// sit before the tag.
			if (chunkPos == 0) {
				return null;
			}
			
			/* the chunk length precedes the tag */
			chunkPos -= 4;
			// Big-endian 4-byte chunk length; dividing by 3 gives the entry count, e.g. a length
			// of 48 gives 16 entries.
			paletteSize = (imageData[chunkPos] << 24) & 0xff000000
					| (imageData[chunkPos + 1] << 16) & 0xff0000
					| (imageData[chunkPos + 2] << 8) & 0xff00
					| imageData[chunkPos + 3] & 0xff;
			paletteSize /= 3;
			
			final int[] palette = new int[paletteSize];
			// Palette data starts 8 bytes after the length field (length, then tag); byteIndex
			// keeps that start for the write-back.
			byteIndex = chunkDataIndex = chunkPos + 4 + 4;
			for (entry = 0; entry < paletteSize; entry += 1) {
				int red = imageData[chunkDataIndex + 0] & 0xff;
				int green = imageData[chunkDataIndex + 1] & 0xff;
				int blue = imageData[chunkDataIndex + 2] & 0xff;
				palette[entry] = red << 16 | green << 8 | blue;
				chunkDataIndex += 3;
				// Flag 1: each entry becomes a gray level from tintTable and is then shifted by
				// the tint offsets. For example, gray 100 with tintRed 40 gives red 140, and every
				// channel is clamped to 0..255.
				if ((drawFlags & 1) != 0) {
					int gray = tintTable[2][((palette[entry] & 0xff0000) >> 16)] + 
							tintTable[1][((palette[entry] & 0xff00) >> 8)] + 
							tintTable[0][((palette[entry] & 0xff))];
					
					int c = (gray << 16) | (gray << 8) | gray;
					
					int r = (c & 0xff0000) >> 16;
					int g = (c & 0xff00) >> 8;
					int b = (c & 0xff);
					
					r += tintRed;
					g += tintGreen;
					b += tintBlue;
					if (r >= 255) {
						r = 255;
					}
					if (r <= 0) {
						r = 0;
					}
					if (g >= 255) {
						g = 255;
					}
					if (g <= 0) {
						g = 0;
					}
					if (b >= 255) {
						b = 255;
					}
					if (b <= 0) {
						b = 0;
					}
					palette[entry] = (r << 16) | (g << 8) | b;
				}
			}
			

			// Flag 4 runs after flag 1, so both can apply. Each channel is scaled by the tint as a
			// percentage and capped at 250, e.g. channel 200 with tintRed 50 gives 100.
			if ((drawFlags & 4) != 0) {
				for (entry = 0; entry < paletteSize; entry += 1) {
                    int red = ((palette[entry] & 0xff0000) >> 16) * tintRed / 100;
                    int green = ((palette[entry] & 0x00ff00) >> 8) * tintGreen / 100;
                    int blue = (palette[entry] & 0x0000ff) * tintBlue / 100;
                    if (red > 250) {
                        red = 250;
                    }
                    if (green > 250) {
                        green = 250;
                    }
                    if (blue > 250) {
                        blue = 250;
                    }
                    palette[entry] = (red << 16) | (green << 8) | blue;
                }
			}
			
			// Writes the new colors back over the palette bytes, so the caller's array is changed
			// in place.
			chunkDataIndex = byteIndex;
			for (entry = 0; entry < paletteSize; entry += 1) {
                imageData[chunkDataIndex] = (byte) (palette[entry] >> 16);
                imageData[chunkDataIndex + 1] = (byte) (palette[entry] >> 8);
                imageData[chunkDataIndex + 2] = (byte) (palette[entry]);
                chunkDataIndex += 3;
            }
			
			/*crc*/
			crcByteIndex = chunkPos + 4;
			crc = 0xffffffffL;
			for (byteIndex = crcByteIndex; byteIndex < crcByteIndex + 4 + paletteSize * 3; byteIndex += 1) {
				crc = (crc >> 8) ^ crcTable[(int) ((imageData[byteIndex] ^ crc) & 0xff)];
			}
			checksum = (int) (crc ^ 0xffffffffL);
			imageData[chunkDataIndex + 0] = (byte) (((checksum) >> 24) & 0xff);
			imageData[chunkDataIndex + 1] = (byte) (((checksum) >> 16) & 0xff);
			imageData[chunkDataIndex + 2] = (byte) (((checksum) >> 8) & 0xff);
			imageData[chunkDataIndex + 3] = (byte) (((checksum)) & 0xff);
			// The Sprite is built from the patched bytes, so the recolor shows up without touching
			// pixel data.
			return new Sprite(imageData, dataLen);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns a cached or freshly parsed sprite. Non-positive ids give null, as does a missing
	 * .chr file.
	 */
	public static Animation loadSprite(int spriteId, int drawFlags, int tintVolume) {
		Object animation;
		if (spriteId <= 0) {
			return null;
		}
		
		// Stored before any decoding because decodeTinted reads the static field, not this
		// parameter.
		SpriteLoader.drawFlags = drawFlags;
		if (drawFlags > 0) {
			/* draw flags > 0 */
			for (int slotId = 0; slotId < spriteSlotCounts[spriteId]; slotId += 1) {
				animation = spriteSlots[slotId][spriteId];
				if (animation != null) {
					// Flags 1 or 4 match a variant by the current static tint color; otherwise
					// flags 2 or 8 match by tintVolume.
					if ((SpriteLoader.drawFlags & 5) != 0) { // tint
						if (((Animation) animation).tintRed == tintRed 
								&& ((Animation) animation).tintGreen == tintGreen
								&& ((Animation) animation).tintBlue == tintBlue) {
							return (Animation) animation;
						}
					} else if ((SpriteLoader.drawFlags & 10) != 0
							&& ((Animation) animation).tintVolume == tintVolume) {
						return (Animation) animation;
					}
				}
			}
		} else if (spriteCache[spriteId] != null) { 
			/* cached */
			return spriteCache[spriteId];
		}
		
		byte[] spriteBytes;
		// Language 0 reads from the pak1 folder, any other language from pak.
		if (GameConfig.language == 0) {
			spriteBytes = resources.loadBytes(pathBuilder.delete(0, 16).append("pak1/").append(spriteId).append(".chr").toString());
		} else {
			spriteBytes = resources.loadBytes(pathBuilder.delete(0, 16).append("pak/").append(spriteId).append(".chr").toString());
		}
		if (spriteBytes == null) {
			return null;
		}
		
		if (drawFlags > 0) {
			// With all three rows taken, the last one is reused.
			if (spriteSlotCounts[spriteId] == 3) {
				// With three variants stored, the count drops to 2, so the new one replaces row 2
				// and the count ends at 3 again.
				spriteSlotCounts[spriteId] = 2;
			}
			spriteSlots[spriteSlotCounts[spriteId]][spriteId] = new Animation();
			((Animation) spriteSlots[spriteSlotCounts[spriteId]][spriteId]).tintRed = tintRed;
			((Animation) spriteSlots[spriteSlotCounts[spriteId]][spriteId]).tintGreen = tintGreen;
			((Animation) spriteSlots[spriteSlotCounts[spriteId]][spriteId]).tintBlue = tintBlue;
			((Animation) spriteSlots[spriteSlotCounts[spriteId]][spriteId]).tintVolume = tintVolume;
			animation = spriteSlots[spriteSlotCounts[spriteId]][spriteId];
			spriteSlotCounts[spriteId] = (byte) (spriteSlotCounts[spriteId] + 1);
		} else {
			spriteCache[spriteId] = new Animation();
			animation = spriteCache[spriteId];
		}
		((Animation) animation).rectCount = (spriteBytes[10] + 256) & 0xff;
		((Animation) animation).rects = new short[((Animation) animation).rectCount * 4];
		for (int rectId = 0; rectId < ((Animation) animation).rectCount; rectId += 1) {
			((Animation) animation).rects[rectId * 4 + 0] = ByteReader.readShort(11 + rectId * 8, spriteBytes);
			((Animation) animation).rects[rectId * 4 + 1] = ByteReader.readShort(11 + rectId * 8 + 2, spriteBytes);
			((Animation) animation).rects[rectId * 4 + 2] = ByteReader.readShort(11 + rectId * 8 + 4, spriteBytes);
			((Animation) animation).rects[rectId * 4 + 3] = ByteReader.readShort(11 + rectId * 8 + 6, spriteBytes);
		}
		int pos = 11 + ((Animation) animation).rectCount * 8;
		((Animation) animation).frameCount = (spriteBytes[pos] + 256) & 0xff;
		pos += 1;
		((Animation) animation).frameParts = new short[((Animation) animation).frameCount][];
		((Animation) animation).partOffsetX = new short[((Animation) animation).frameCount][];
		((Animation) animation).partOffsetY = new short[((Animation) animation).frameCount][];
		((Animation) animation).frameWidths = new short[((Animation) animation).frameCount];
		((Animation) animation).frameHeights = new short[((Animation) animation).frameCount];
		for (int frameId = 0; frameId < ((Animation) animation).frameCount; frameId += 1) {
			// Each frame is an unsigned part count followed by 6 bytes per part: part id, x
			// offset, y offset.
			int partCount = (spriteBytes[pos++] + 256)  & 0xff;
			((Animation) animation).frameParts[frameId] = new short[partCount];
			((Animation) animation).partOffsetX[frameId] = new short[partCount];
			((Animation) animation).partOffsetY[frameId] = new short[partCount];
			for (int partId = 0; partId < partCount; partId += 1) {
				((Animation) animation).frameParts[frameId][partId] = ByteReader.readShort(pos, spriteBytes);
				pos += 2;
				((Animation) animation).partOffsetX[frameId][partId] = ByteReader.readShort(pos, spriteBytes);
				((Animation) animation).partOffsetY[frameId][partId] = ByteReader.readShort(pos + 2, spriteBytes);
				pos += 4;
			}
		}
		
		// After the frames comes an unsigned 16-bit length, then that many bytes of sheet image.
		int len = ByteReader.toUnsigned(ByteReader.readShort(pos, spriteBytes));
		pos += 2;
		
		byte[] imageData = new byte[len];
		System.arraycopy(spriteBytes, pos, imageData, 0, len);
		
		// Flagged sprites get their sheet palette recolored through the shared drawFlags. A failed
		// decode leaves sheet null, which the draw code checks.
		if (SpriteLoader.drawFlags > 0) {
			((Animation) animation).sheet = decodeTinted(imageData, len);
		} else {
			((Animation) animation).sheet = new Sprite(imageData, len);
		}
		if (((Animation) animation).sheet != null) {
			((Animation) animation).sheet.getWidth();
			((Animation) animation).sheet.getHeight();
		}
		
		return ((Animation) animation);
	}
	
	/**
	 * Returns the untinted image for an id, loading it on first use and caching it in imageCache.
	 */
	public static Sprite loadImage(int imageId) {
		if (imageId <= 0) {
			return null;
		} else if (imageCache[imageId] != null) {
			return imageCache[imageId];
		}
		try {
			/* attempt 1 */
			if (imageId >= 384) {
				int packImageId = (imageId - 384);
				int packPageIndex;
				packPageIndex = (packImageId >> 7) + 1;
				if (packPages[packPageIndex] == null) {
					if ((GameConfig.language == 0)) {
						packPages[packPageIndex] = resources.loadBytes("pak1/img" + (packPageIndex) + ".bin");
					} else {					
						packPages[packPageIndex] = resources.loadBytes("pak/img" + (packPageIndex) + ".bin");
					}
				}
				// Page layout: the first int times 4 plus 4 gives where entry data begins, entry
				// n's offset sits at 4 + 4n, and its length is the next offset minus its own.
				int packEntry = packImageId & 0x7f;
				int packEntryCount = (packPages[packPageIndex][0] + 256) & 0xff;
				int packDataStart = ByteReader.readInt(0, packPages[packPageIndex]) * 4 + 4;
				int packEntryOffset = ByteReader.readInt(packEntry * 4 + 4, packPages[packPageIndex]);
				int packEntryLength = ByteReader.readInt((packEntry + 1) * 4 + 4, packPages[packPageIndex]) - packEntryOffset;
				int packEntryStart = packDataStart + packEntryOffset;
				// An empty or out-of-range pack entry is not an error; lookup falls through to the
				// main image pages.
				if (packEntryLength > 0 && packEntry < packEntryCount) {
					byte[] bytes = new byte[packEntryLength];
					System.arraycopy(packPages[packPageIndex], packEntryStart, bytes, 0, packEntryLength);
					imageCache[imageId] = new Sprite(bytes, packEntryLength);
					return imageCache[imageId];
				}
			}
			
			/* attempt 2 */
			int pageIndex = (imageId >> 7) + 1;		

			if (imagePages[pageIndex] == null) {
				int pageFileOffset = 0;
				// When GameConfig.language is 0, block 2 is read from image12.bin instead of image2.bin.
				if ((GameConfig.language == 0 
						&& pageIndex == 2)) {
					pageFileOffset = 10;
				}
				imagePages[pageIndex] = resources.loadBytes("image" + (pageIndex + pageFileOffset) + ".bin");
			}
			int entry = imageId & 0x7f;
			int entryCount = (imagePages[pageIndex][0] + 256) & 0xff;
			int dataStart = ByteReader.readInt(0, imagePages[pageIndex]) * 4 + 4;
			int entryOffset = ByteReader.readInt(entry * 4 + 4, imagePages[pageIndex]);
			int entryLength = ByteReader.readInt((entry + 1) * 4 + 4, imagePages[pageIndex]) - entryOffset;
			int entryStart = dataStart + entryOffset;		
			byte[] bytes;
			// When the page has no data for the entry, a standalone PNG file is loaded instead.
			if (entryLength > 0 && entry < entryCount) {
				bytes = new byte[entryLength];
				System.arraycopy(imagePages[pageIndex], entryStart, bytes, 0, entryLength);
				imageCache[imageId] = new Sprite(bytes, entryLength);
			} else {
				bytes = resources.loadBytes("image/" + imageId + ".png");
				imageCache[imageId] = new Sprite(bytes, bytes.length);
			}
			return imageCache[imageId];
		} catch (Exception e) {
			imageCache[imageId] = null;
			return null;
		}
	}
	
	/**
	 * Like loadImage, but with flags > 0 the result goes into one of up to three variant slots
	 * instead of imageCache.
	 */
	public static Sprite getImage(int imageId, int drawFlags) {
		if (imageId <= 0) {
			return null;
		}
		SpriteLoader.drawFlags = drawFlags;
		/* find cached tinted imageId */
		if (drawFlags > 0) {
			if (imageSlots[imageId] != null) {
				int slotId;
				// Slots are searched newest first. A slot made without flags 1 or 4 has variant 0,
				// so flags 2, 8 or 0x10 reuse it regardless of tint.
				for (slotId = imageSlots[imageId].count; --slotId >= 0;) {
					if (imageSlots[imageId].sprites[slotId] != null) {
						if ((SpriteLoader.drawFlags & (1 | 4)) != 0
								? (imageSlots[imageId].tintRed[slotId] == tintRed
								&& imageSlots[imageId].tintGreen[slotId] == tintGreen
								&& imageSlots[imageId].tintBlue[slotId] == tintBlue)
								: (SpriteLoader.drawFlags & (8 | 2 | 0x10)) != 0
								&& imageSlots[imageId].variant[slotId] == 0) {
							return imageSlots[imageId].sprites[slotId];
						}
					}
				}
			}
		} else if (imageCache[imageId] != null) {
			return imageCache[imageId];
		}
		
		SpriteLoader.drawFlags = drawFlags;
		// A slot record is created and its count raised for every uncached request, including
		// those with drawFlags 0.
		if (imageSlots[imageId] == null) {
			imageSlots[imageId] = new ImageSlot();
			imageSlots[imageId].count = 0;
		}
		// The tint and its flags (1, 4) are recorded in the next slot before loading, so a later
		// lookup can match them. The count stops at 3, and then the last slot is reused.
		int slotId = Math.min(imageSlots[imageId].count, 2);
		imageSlots[imageId].variant[slotId] = drawFlags & 5;
		imageSlots[imageId].tintRed[slotId] = tintRed;
		imageSlots[imageId].tintGreen[slotId] = tintGreen;
		imageSlots[imageId].tintBlue[slotId] = tintBlue;
		imageSlots[imageId].count = (byte) (imageSlots[imageId].count + 1);
		if ((imageSlots[imageId].count) >= 3) {
			imageSlots[imageId].count = 3;
		}
		
		try {
			/* attempt 1 */
			if (imageId >= 384) {
				int packImageId = (imageId - 384);
				int packPageIndex;
				packPageIndex = (packImageId >> 7) + 1;
				if (packPages[packPageIndex] == null) {
					if ((GameConfig.language == 0)) {
						packPages[packPageIndex] = resources.loadBytes("pak1/img" + (packPageIndex) + ".bin");
					} else {					
						packPages[packPageIndex] = resources.loadBytes("pak/img" + (packPageIndex) + ".bin");
					}
				}
				int packEntry = packImageId & 0x7f;
				int packEntryCount = (packPages[packPageIndex][0] + 256) & 0xff;
				int packDataStart = ByteReader.readInt(0, packPages[packPageIndex]) * 4 + 4;
				int packEntryOffset = ByteReader.readInt(packEntry * 4 + 4, packPages[packPageIndex]);
				int packEntryLength = ByteReader.readInt((packEntry + 1) * 4 + 4, packPages[packPageIndex]) - packEntryOffset;
				int packEntryStart = packDataStart + packEntryOffset;
				if (packEntryLength > 0 && packEntry < packEntryCount) {
					byte[] bytes = new byte[packEntryLength];
					System.arraycopy(packPages[packPageIndex], packEntryStart, bytes, 0, packEntryLength);
					// Flag 0x10 keeps the original colors; other flagged requests recolor.
					// Unflagged results go to imageCache, and these returns leave drawFlags set.
					if (SpriteLoader.drawFlags > 0) {
						if ((SpriteLoader.drawFlags & 0x10) != 0) {
							imageSlots[imageId].sprites[slotId] = new Sprite(bytes, packEntryLength);
							return imageSlots[imageId].sprites[slotId];
						}
						imageSlots[imageId].sprites[slotId] = decodeTinted(bytes, packEntryLength);
						return imageSlots[imageId].sprites[slotId];
					}
					imageCache[imageId] = new Sprite(bytes, packEntryLength);
					return imageCache[imageId];
				}
			}
			
			/* attempt 2 */
			int pageIndex = (imageId >> 7) + 1;		
			if (imagePages[pageIndex] == null) {
				int pageFileOffset = 0;
				// As in loadImage, language 0 reads page 2 from image12.bin.
				if ((GameConfig.language == 0 
						&& pageIndex == 2)) {
					pageFileOffset = 10;
				}
				imagePages[pageIndex] = resources.loadBytes("image" + (pageIndex + pageFileOffset) + ".bin");
			}
			int entry = imageId & 0x7f;
			int entryCount = (imagePages[pageIndex][0] + 256) & 0xff;
			int dataStart = ByteReader.readInt(0, imagePages[pageIndex]) * 4 + 4;
			int entryOffset = ByteReader.readInt(entry * 4 + 4, imagePages[pageIndex]);
			int entryLength = ByteReader.readInt((entry + 1) * 4 + 4, imagePages[pageIndex]) - entryOffset;
			int entryStart = dataStart + entryOffset;		
			Sprite image;
			if (entryLength > 0 && entry < entryCount) {
				byte[] bytes = new byte[entryLength];
				System.arraycopy(imagePages[pageIndex], entryStart, bytes, 0, entryLength);
				if (SpriteLoader.drawFlags > 0) {
					if ((SpriteLoader.drawFlags & 0x10) != 0) {
						imageSlots[imageId].sprites[slotId] = new Sprite(bytes, entryLength);
					} else {
						imageSlots[imageId].sprites[slotId] = decodeTinted(bytes, entryLength);
					}
					image = imageSlots[imageId].sprites[slotId];
				} else {
					imageCache[imageId] = new Sprite(bytes, entryLength);
					image = imageCache[imageId];
				}
			} else {
				/* attempt 3 */
				byte[] fileBytes = resources.loadBytes("/image/" + imageId + ".png");
				int fileLength = fileBytes.length;
				if ((SpriteLoader.drawFlags & 0x10) != 0) {
					imageSlots[imageId].sprites[slotId] = new Sprite(fileBytes, fileLength);
				} else {				
					imageSlots[imageId].sprites[slotId] = decodeTinted(fileBytes, fileLength);
				}
				image = imageSlots[imageId].sprites[slotId];
			}
			// Resets the shared flags on this path only; the early returns in attempt 1 leave them
			// as set.
			SpriteLoader.drawFlags = 0;
			return image;
		} catch (Exception e) {
			imageCache[imageId] = null;
			return null;
		}
	}
	
	/**
	 * Draws a frame with no flags and no tint volume.
	 */
	static void drawSprite(int id, int frameId, int x, int y, int anchor) {
		drawSpriteFrame(id, frameId, x, y, anchor, 0, 0);
	}
	
	/**
	 * Draws every part of one frame, offset from (x, y). A missing sprite draws nothing.
	 */
	static void drawSpriteFrame(int spriteId, int frameId, int x, int y, int anchor, int drawFlags, int tintVolume) {
		int partId;
		int part;
		short[] rects;
		short[] parts;
		short[] partsX;
		short[] partsY;
		int rectIndex;
		int srcX;
		int srcY;
		int srcW;
		int srcH;
		int offsetX;
		int offsetY;
		Sprite image;
		int imageId;
		/* flags 2 and 8 only apply with a tint volume */
		if (tintVolume == 0) {
			// Clearing bits 2 and 8 means a zero volume never looks up or builds a volume-only
			// variant.
			drawFlags &= ~0xa;
		}
		Animation sprite = loadSprite(spriteId, drawFlags, tintVolume);
		if (sprite == null) {
			return;
		}
		rects = sprite.rects;
		parts = sprite.frameParts[frameId];
		partsX = sprite.partOffsetX[frameId];
		partsY = sprite.partOffsetY[frameId];
		for (partId = 0; partId < parts.length; partId += 1) {
			// Part id 0 is skipped. Ids from 128 name a separate image, e.g. part 130 draws image
			// 386 with the same flags.
			part = ByteReader.toUnsigned(parts[partId]);
			if (part > 0) {
				if (part >= 128) {
					imageId = ByteReader.toUnsigned(parts[partId]) - 128 + 384;
					image = getImage(imageId, drawFlags);
					if (image != null) {
						offsetX = partsX[partId];
						offsetY = partsY[partId];
						srcW = image.getWidth();
						if (anchor == 1) {
							// With anchor 1, the offset is mirrored around x so the part extends
							// left; an offset of 5 with width 20 becomes -25.
							offsetX = -(offsetX + srcW);
						}
						painter.drawRegion(image, 0, 0, srcW, image.getHeight(), x + offsetX, y + offsetY, anchor);
					}
				} else {
					// Otherwise the id picks a rectangle in rects, four shorts per entry. Id 3
					// starts at index 12.
					rectIndex = part << 2;
					// Always true for a positive id, so rectangle 0 is never reached from a part.
					if (rectIndex > 0) {
						srcX = rects[rectIndex];
						srcY = rects[rectIndex + 1];
						srcW = ByteReader.toUnsigned(rects[rectIndex + 2]);
						srcH = ByteReader.toUnsigned(rects[rectIndex + 3]);
						offsetX = partsX[partId];
						offsetY = partsY[partId];
						if (anchor == 1) {
							offsetX = -(offsetX + srcW);
						}
						// Parts that use the sheet are skipped when its decode failed.
						if (sprite.sheet != null) {
							painter.drawRegion(sprite.sheet, srcX, srcY, srcW, srcH, x + offsetX, y + offsetY, anchor);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Draws one cell of a frame strip; only transform 1 is passed on, and any other value uses the
	 * plain overload.
	 */
	static void drawImageMode(int imageId, int frame, int frameWidth, int frameHeight, int x, int y, int transform, int drawFlags) {
		Sprite image = getImage(imageId, drawFlags);
		if (transform == 1) {
			painter.drawFrame(image, frame, frameWidth, frameHeight, x, y, transform);
		} else {
			painter.drawFrame(image, frame, frameWidth, frameHeight, x, y);
		}
	}
	
	/**
	 * Draws a sub-rectangle of an image loaded with the given flags.
	 */
	static void drawImageEx(int imageId, int srcX, int srcY, int width, int height, int x, int y, int drawFlags) {
		Sprite image = getImage(imageId, drawFlags);
		painter.drawRegion(image, srcX, srcY, width, height, x, y);
	}
}
