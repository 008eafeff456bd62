package org.egret.egretframeworknative.egretjni;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.egret.android.util.FileUtil;

/**
 * Reads from an image's header whether it carries alpha: a PNG with an alpha colour type or a
 * tRNS chunk does, a JPEG does not, anything else is taken to. Paths starting with "/" are files,
 * others assets.
 */
class ImageAlphaInfo {
    private static final long PNG_SIGNATURE = 0x89504E470D0A1A0AL;
    /**
     * Starts true, so an unreadable or unrecognised image counts as having alpha.
     */
    private boolean alpha = true;

    ImageAlphaInfo(String path) {
        InputStream in = null;
        try {
            in = path.startsWith("/") ? new FileInputStream(path) : FileTool.getAssetManager().open(path);
            DataInputStream data = new DataInputStream(in);
            long signature = data.readLong();
            // A JPEG begins with the bytes FF D8, the top 16 bits of the first eight bytes.
            if ((signature >>> 48) == 0xFFD8) {
                alpha = false;
            } else if (signature == PNG_SIGNATURE) {
                alpha = pngHasAlpha(data);
            }
        } catch (Exception e) {
            // A short or unreadable file leaves alpha at whatever it held.
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    /**
     * Walks the chunks up to the image data; IHDR comes first and holds the colour type.
     */
    private static boolean pngHasAlpha(DataInputStream data) throws Exception {
        while (true) {
            int length = data.readInt();
            String type = new String(new byte[]{data.readByte(), data.readByte(), data.readByte(), data.readByte()}, "US-ASCII");
            if (type.equals("IHDR")) {
                // Skips width (4), height (4) and bit depth (1) to reach the colour type.
                data.skipBytes(9);
                int colourType = data.readUnsignedByte();
                // Type 4 is grey with alpha and 6 is RGB with alpha.
                if (colourType == 4 || colourType == 6) {
                    return true;
                }
                // Ten data bytes have been read. The rest of the chunk and its 4-byte CRC are
                // skipped, so a 13-byte IHDR skips 7.
                data.skipBytes(length - 10 + 4);
            } else if (type.equals("tRNS")) {
                return true;
            } else if (type.equals("IDAT") || type.equals("IEND")) {
                return false;
            } else {
                // Skips the chunk's data and its 4-byte CRC.
                data.skipBytes(length + 4);
            }
        }
    }

    boolean hasAlpha() {
        return alpha;
    }
}
