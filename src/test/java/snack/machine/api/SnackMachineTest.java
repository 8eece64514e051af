/*
 * Drives SnackMachine and the console driver TestSnackMachineAPI against ScriptedBridge, a server
 * thread that replays fixed request/answer byte pairs on the bridge's address. Each test opens its
 * bridge in try-with-resources, so close runs after the calls: it waits for the script to end and
 * asserts that the client sent exactly the scripted requests. Requests have the form command, data
 * length, data low byte first, 0; bytes() builds them and info() builds the 161-byte snack-info
 * answer. Bridges are opened one at a time, since each binds the same port.
 */
package snack.machine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import snack.machine.model.Snack;
import snack.machine.model.StatusSM;
import snack.machine.model.Answer.ResNumCntAnswer;
import snack.machine.model.Answer.SnackInfoAnswer;

/**
 * Each job of SnackMachine and of the console driver against a scripted bridge on 127.0.0.1:2180.
 */
public class SnackMachineTest {

	@Test
	public void statusCarriesTheAnswerAndNamesItsCodes() throws Exception {
		// After 101, 5 come status, mode, error and the snack amount low byte first; the second
		// answer carries codes 7, 8 and 9.
		try (ScriptedBridge bridge = new ScriptedBridge(bytes(101, 0, 0), bytes(101, 5, 1, 2, 0, 3, 0),
				bytes(101, 0, 0), bytes(101, 5, 7, 8, 9, 0, 0))) {
			SnackMachine machine = new SnackMachine();
			StatusSM status = machine.getStatus();
			assertEquals(Arrays.asList(1, 2, 0, 3), Arrays.asList(status.getStatus(), status.getMode(),
					status.getStatusError(), status.getSnackAmount()));
			assertEquals("StatusSM\n\tstatus: WAIT\n\tmode: TRADE\n\tstatusError: NO_ERROR\n\tsnackAmount: 3\n",
					status.toString());
			// Codes 7, 8 and 9 have no names, so toString falls back to the UNKNOWN_ texts.
			String unknown = machine.getStatus().toString();
			assertTrue(unknown, unknown.contains("UNKNOWN_STATUS") && unknown.contains("UNKNOWN_MODE")
					&& unknown.contains("UNKNOWN_ERROR"));
		}
	}

	@Test
	public void countsAreReadAndSetLowByteFirst() throws Exception {
		// 300 goes out as 44, 1 and 258 as 2, 1. The 102 answer arrives in two writes around an
		// empty request that must record nothing, so the client keeps reading until 1, 244, 1
		// completes it: result 0, number 300, count 244 + 256 = 500.
		try (ScriptedBridge bridge = new ScriptedBridge(bytes(102, 2, 44, 1, 0), bytes(102, 5, 0, 44), bytes(), bytes(1, 244, 1),
				bytes(103, 4, 44, 1, 2, 1, 0), bytes(103, 5, 1, 44, 1, 2, 1))) {
			SnackMachine machine = new SnackMachine();
			assertEquals("Answer{result = 0, snackNumber = 300, snackCount = 500}",
					machine.getSnackCount(300).toString());
			assertEquals("Answer{result = 1, snackNumber = 300, snackCount = 258}",
					machine.setSnackCount(300, 258).toString());
		}
	}

	@Test
	public void dispenseReadsTheReportBeforeAcknowledging() throws Exception {
		// Cell 2, count 1. The 105 report comes split into 105, 5, 0 and 1, 0, 1, 0, each behind
		// an empty request, so the client must send nothing until it is whole; only then does it
		// send the 105, 0, 0 acknowledgement, which gets no answer.
		try (ScriptedBridge bridge = new ScriptedBridge(bytes(104, 4, 2, 0, 1, 0, 0), bytes(104, 5, 0, 2, 0, 1, 0),
				bytes(), bytes(105, 5, 0), bytes(), bytes(1, 0, 1, 0), bytes(105, 0, 0), bytes())) {
			ResNumCntAnswer[] result = new SnackMachine().dispenseSnack(2, 1);
			assertEquals(Arrays.asList(104, 2, 105, 1), Arrays.asList(result[0].getCommand(),
					result[0].getSnackNumber(), result[1].getCommand(), result[1].getSnackNumber()));
		}
	}

	@Test
	public void snackInfoDecodesCostAndNames() throws Exception {
		// The cost stays 250.5 here, while getSnacks divides it by 100; the names lose their zero
		// padding.
		try (ScriptedBridge bridge = new ScriptedBridge(bytes(106, 2, 1, 0, 0), info(250.5, "Вафли"))) {
			SnackInfoAnswer info = new SnackMachine().getSnackInfo(1);
			assertEquals("Answer{result = 0, cost = 250.5, shortName = Вафли, longName = Вафли long, "
					+ "description = Вафли text}", info.toString());
		}
	}

	@Test
	public void snacksAreListedPerCellByIdWithCostInUnits() throws Exception {
		// The first status reports 2 cells, so getSnacks asks for the count and then the info of
		// cells 1 and 2 in that order; the second reports 0 cells and is followed by no per-cell
		// request.
		try (ScriptedBridge bridge = new ScriptedBridge(bytes(101, 0, 0), bytes(101, 5, 1, 2, 0, 2, 0),
				bytes(102, 2, 1, 0, 0), bytes(102, 5, 0, 1, 0, 12, 0), bytes(106, 2, 1, 0, 0), info(250, "Bar"),
				bytes(102, 2, 2, 0, 0), bytes(102, 5, 0, 2, 0, 8, 0), bytes(106, 2, 2, 0, 0), info(180, "Вафли"),
				bytes(101, 0, 0), bytes(101, 5, 1, 2, 0, 0, 0))) {
			SnackMachine.setDefaultInstance(new SnackMachine());
			HashMap<String, Snack> snacks = SnackMachine.getDefaultInstance().getSnacks();
			// Costs 250 and 180 become 2.5 and 1.8, and each snack is keyed by its id as text.
			assertEquals("{1=Snack{id=1, cost=2.5, count=12, countToDispense=0, snackName=Bar, "
					+ "snackFullName=Bar long, description=Bar text}, 2=Snack{id=2, cost=1.8, count=8, "
					+ "countToDispense=0, snackName=Вафли, snackFullName=Вафли long, description=Вафли text}}",
					snacks.toString());
			// The second call queries the status again and, with 0 cells, gives an empty map
			// rather than the earlier snacks.
			assertTrue(SnackMachine.getDefaultInstance().getSnacks().isEmpty());
		}
	}

	@Test
	public void consoleDriverDispatchesCodesUntilMinusOne() throws Exception {
		try (ScriptedBridge bridge = new ScriptedBridge(bytes(101, 0, 0), bytes(101, 5, 1, 2, 0, 1, 0),
				bytes(102, 2, 1, 0, 0), bytes(102, 5, 0, 1, 0, 4, 0))) {
			// Code 101 runs getStatusSM and 102 runs getSnackCount for cell 1, each announced by a
			// ---- line; -1 ends the loop.
			assertEquals("----getStatusSM\n----getSnackCount(1)\n", drive("101\n102\n-1\n"));
		}
		try (ScriptedBridge bridge = new ScriptedBridge()) {
			// An empty line cannot be parsed as a number, and the driver prints the exception
			// message rather than throwing; the empty script checks that no request went out.
			assertEquals(">>> Exception: For input string: \"\"\n", drive("\n"));
		}
		// No bridge listens any more, so connecting fails and the driver reports an IOException.
		assertTrue(drive("-1\n").startsWith(">>> IOException: "));
	}

	private static String drive(String typed) {
		// The standard streams are swapped for the call and restored in finally, so a throwing
		// main leaves no later test on the fake streams.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(typed.getBytes()));
			System.setOut(new PrintStream(printed, true));
			TestSnackMachineAPI.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// Separators become a plain newline so the expected texts hold on any platform.
		return printed.toString().replace(System.lineSeparator(), "\n");
	}

	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast wraps 128 to 255 into negative bytes, e.g. 244 becomes -12; expected and
			// received requests both go through Arrays.toString, so both sides show the same
			// signed form.
			result[i] = (byte) values[i];
		}
		return result;
	}

	/** A 106 answer with result 0: the cost low byte first, then name, name + " long" and name + " text" in cp1251. */
	private static byte[] info(double cost, String name) throws IOException {
		// 3 header bytes (106, data length 159, result 0), the 8-byte double and three 50-byte
		// fields make 161; little-endian order puts the cost's low byte first.
		ByteBuffer answer = ByteBuffer.allocate(161).order(ByteOrder.LITTLE_ENDIAN);
		answer.put(bytes(106, 159, 0)).putDouble(cost);
		for (String text : new String[] { name, name + " long", name + " text" }) {
			answer.put(Arrays.copyOf(text.getBytes("cp1251"), 50));
		}
		return answer.array();
	}

	/**
	 * The bridge as a scripted peer: it takes one connection, then for each pair of the script reads
	 * as many bytes as the first holds (for an empty one, what has come within 200 ms) and writes the
	 * second. Closing it checks that the requests read were the ones the script names.
	 */
	private static class ScriptedBridge implements AutoCloseable {
		private final ServerSocket server = new ServerSocket();
		/**
		 * Holds the request half of each pair as text; received is filled by the serving thread
		 * and read only after close has joined it.
		 */
		private final List<String> expected = new ArrayList<String>();
		private final List<String> received = new ArrayList<String>();
		private final Thread thread;

		ScriptedBridge(final byte[]... script) throws IOException {
			// Lets the next test bind port 2180 again right after the previous bridge closed it.
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", 2180));
			for (int i = 0; i < script.length; i += 2) {
				expected.add(Arrays.toString(script[i]));
			}
			thread = new Thread(() -> {
				try (Socket socket = server.accept()) {
					// A request that never comes ends the read after 5 s with an exception, which
					// is recorded and fails the comparison instead of hanging.
					socket.setSoTimeout(5000);
					DataInputStream in = new DataInputStream(socket.getInputStream());
					for (int i = 0; i < script.length; i += 2) {
						if (script[i].length == 0) {
							Thread.sleep(200);
						}
						// For an empty entry only what arrived during the sleep is read; the
						// script expects nothing there, so this records an empty array only when
						// the client stayed silent.
						byte[] request = new byte[script[i].length == 0 ? in.available() : script[i].length];
						in.readFully(request);
						received.add(Arrays.toString(request));
						// The answer goes out at once, without waiting for the next request, which
						// lets one answer be split over several pairs.
						socket.getOutputStream().write(script[i + 1]);
					}
				} catch (Exception ex) {
					received.add(ex.toString());
				}
			});
			thread.start();
		}

		@Override
		public void close() throws Exception {
			// Waits at most 10 s for the script before closing the server and comparing the lists.
			thread.join(10000);
			server.close();
			assertEquals(expected, received);
		}
	}
}
