/*
 * Stand-in, not the product: the 16-byte blocks and value operations that the simulated MIFARE
 * Classic and MIFARE Plus cards share, for the reader stand-in ShadowJavaToNativeJNI (the
 * terminal's RF reader library).
 */
package device;

import com.newland.nsdk.rfic.enums.RFICCardType;

abstract class BlockCardSim extends CardSim {
    public final byte[][] blocks;
    Integer transferBuffer;

    BlockCardSim(RFICCardType type, byte[] uid, int blockCount) {
        super(type, uid);
        blocks = new byte[blockCount][16];
    }

    /** Whether the authentication so far opens the block. */
    abstract boolean open(int block);

    /** Whether a value may be transferred into the block. */
    boolean writable(int block) {
        return open(block);
    }

    /** Increment (sign 1), decrement (-1) or restore (0) of a value block into the transfer buffer. */
    int load(int block, int sign, byte[] operand) {
        Integer current = open(block) ? value(blocks[block]) : null;
        if (current == null) {
            return NAK;
        }
        transferBuffer = sign == 0 ? current : current + sign * le(operand, 0, 4);
        return OK;
    }

    /** Writes the transfer buffer as a value block, keeping the block's address byte. */
    int transfer(int block) {
        if (transferBuffer == null || !writable(block)) {
            return NAK;
        }
        Integer old = value(blocks[block]);
        blocks[block] = valueBlock(transferBuffer, old != null ? blocks[block][12] : (byte) block);
        transferBuffer = null;
        return OK;
    }
}
