/*
 * Checks the byte rules the protocol depends on: Converter's conversions between numbers and byte
 * arrays, and Command's size tables and its handling of an unknown code.
 */
package snack.machine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import snack.machine.model.code.Command;
import snack.machine.utils.Converter;

/**
 * The byte rules the requests and answers rest on.
 */
public class ProtocolRulesTest {

    @Test
    public void converterTurnsNumbersIntoLittleEndianBytesAndBack() {
        // 0x80FF splits into low byte 0xFF, written first, then high byte 0x80; toUInt16 joins
        // that pair back.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0x80}, Converter.toUInt8(0x80FF));
        assertEquals(0x80FF, Converter.toUInt16((byte) 0xFF, (byte) 0x80));
        // Four bytes are read low first: 0x80, 0x02, 0x00, 0x81 give 0x81000280.
        assertEquals(0x81000280, Converter.toUInt32(new byte[]{(byte) 0x80, 2, 0, (byte) 0x81}));
        byte[] bits = Converter.toFloat8(-2.5);
        assertArrayEquals(new byte[]{(byte) 0xC0, 4, 0, 0, 0, 0, 0, 0}, bits);
        assertEquals(-2.5, Converter.toFloat8(bits), 0);
    }

    @Test
    public void commandGivesSizesAndRejectsUnknownCodes() {
        assertEquals(6, Command.getRequestSize(Command.SetSnackCount));
        assertEquals(2, Command.getRequestSize(Command.DispenseResult));
        assertEquals(6, Command.getAnswerSize(Command.GetStatusSM));
        // 7 is a whole 101 answer as the bridge sends it: command, length 5 and five data bytes.
        assertEquals(7, Command.getAnswerDataByteSize(Command.GetStatusSM));
        assertEquals(161, Command.getAnswerDataByteSize(Command.GetSnackInfo));
        assertEquals("UNKNOWN_COMMAND", Command.getString(99));
        for (Runnable lookup : new Runnable[]{() -> Command.getAnswerFormat(99), () -> Command.getRequestDataFormat(99)}) {
            try {
                lookup.run();
                // An AssertionError is not caught below, so a lookup that returns normally fails
                // the test.
                throw new AssertionError("no IllegalArgumentException");
            } catch (IllegalArgumentException expected) {
                // an unknown code is refused
            }
        }
    }
}
