package com.brimerex.haogames.sdk.walle;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds and reads the APK Signing Block, which sits right before the zip central directory:
 * uint64 size, then length-prefixed id-value pairs (uint64 length, uint32 id, value), then the
 * same uint64 size and the 16-byte magic "APK Sig Block 42". The size fields count every byte of
 * the block but the first size field. All numbers are little-endian.
 */
public final class ApkSigningBlock {

    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_COMMENT_LENGTH_OFFSET = 20;
    private static final int EOCD_CENTRAL_DIR_OFFSET_OFFSET = 16;
    private static final int MAX_COMMENT_LENGTH = 0xffff;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
    // size field + magic
    private static final int FOOTER_SIZE = 8 + 16;

    private ApkSigningBlock() {
    }

    /**
     * Two values returned together: the signing block and its offset in the file.
     */
    public static final class Pair<A, B> {
        private final A first;
        private final B second;

        private Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }

        /**
         * The whole signing block, little-endian, from its leading size field to its magic.
         */
        public A getBuffer() {
            return first;
        }
    }

    /**
     * Returns the signing block with its offset in the file. The end of central directory record
     * is searched from the end of the file back over a zip comment of up to 65535 bytes.
     */
    public static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel)
            throws IOException, SignatureNotFoundException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("File too short to be a zip: " + fileSize + " bytes");
        }
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_LENGTH);
        long tailOffset = fileSize - tailSize;
        ByteBuffer tail = read(channel, tailOffset, tailSize);

        int eocdInTail = -1;
        for (int commentLength = 0; commentLength <= tailSize - EOCD_MIN_SIZE; commentLength++) {
            int pos = tailSize - EOCD_MIN_SIZE - commentLength;
            if (tail.getInt(pos) == EOCD_SIGNATURE
                    && (tail.getShort(pos + EOCD_COMMENT_LENGTH_OFFSET) & 0xffff) == commentLength) {
                eocdInTail = pos;
                break;
            }
        }
        if (eocdInTail < 0) {
            throw new SignatureNotFoundException("No zip end of central directory record");
        }
        long eocdOffset = tailOffset + eocdInTail;
        long centralDirOffset = tail.getInt(eocdInTail + EOCD_CENTRAL_DIR_OFFSET_OFFSET) & 0xffffffffL;
        if (centralDirOffset > eocdOffset) {
            throw new SignatureNotFoundException("Central directory offset " + centralDirOffset
                    + " is past the end of central directory record at " + eocdOffset);
        }
        if (centralDirOffset < FOOTER_SIZE + 8) {
            throw new SignatureNotFoundException("No room for an APK Signing Block before the central directory");
        }

        ByteBuffer footer = read(channel, centralDirOffset - FOOTER_SIZE, FOOTER_SIZE);
        byte[] magic = new byte[MAGIC.length];
        footer.position(8);
        footer.get(magic);
        if (!Arrays.equals(magic, MAGIC)) {
            throw new SignatureNotFoundException("No APK Signing Block before the central directory");
        }
        long sizeInFooter = footer.getLong(0);
        if (sizeInFooter < FOOTER_SIZE || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + sizeInFooter);
        }
        int totalSize = (int) (sizeInFooter + 8);
        long blockOffset = centralDirOffset - totalSize;
        if (blockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: " + blockOffset);
        }
        ByteBuffer block = read(channel, blockOffset, totalSize);
        long sizeInHeader = block.getLong(0);
        if (sizeInHeader != sizeInFooter) {
            throw new SignatureNotFoundException("APK Signing Block sizes differ. Header: "
                    + sizeInHeader + ", footer: " + sizeInFooter);
        }
        return new Pair<>(block, blockOffset);
    }

    /**
     * Maps each id of the block's id-value pairs to its value. Each value is a slice of the
     * block's array, from position 0 to its length.
     */
    public static Map<Integer, ByteBuffer> parseIdValues(ByteBuffer signingBlock) throws SignatureNotFoundException {
        ByteBuffer pairs = slice(signingBlock, 8, signingBlock.capacity() - FOOTER_SIZE);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        int entryCount = 0;
        while (pairs.hasRemaining()) {
            entryCount++;
            if (pairs.remaining() < 8) {
                throw new SignatureNotFoundException("Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new SignatureNotFoundException("APK Signing Block entry #" + entryCount
                        + " size out of range: " + length + ", available: " + pairs.remaining());
            }
            int id = pairs.getInt();
            int valueLength = (int) (length - 4);
            idValues.put(id, slice(pairs, pairs.position(), pairs.position() + valueLength));
            pairs.position(pairs.position() + valueLength);
        }
        return idValues;
    }

    /**
     * Bytes start (inclusive) to end (exclusive) of the buffer, sharing its array, in its order;
     * the source's position and limit are left as they were.
     */
    private static ByteBuffer slice(ByteBuffer source, int start, int end) {
        ByteBuffer copy = source.duplicate();
        copy.limit(end);
        copy.position(start);
        return copy.slice().order(source.order());
    }

    private static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, offset + buffer.position()) < 0) {
                throw new EOFException("Unexpected end of file at " + (offset + buffer.position()));
            }
        }
        buffer.flip();
        return buffer.order(ByteOrder.LITTLE_ENDIAN);
    }
}
