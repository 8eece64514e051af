/*
 * Stand-in for the bridge service and the snack machine behind it, a host that these machines
 * lack; it is not the real bridge. It listens on 127.0.0.1:2180 and answers the byte protocol of
 * snack.machine.model.code.Command from cells kept in memory, read at start from a text file,
 * one cell a line: count;cost in cents;short name;long name;description
 *
 * Start from the project root: java stubs/Bridge.java [cells-file]   (default stubs/cells.txt)
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class Bridge {
    private static final Charset CP1251 = Charset.forName("cp1251");
    private static String[][] cells;
    private static int[] counts;

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(args.length > 0 ? args[0] : "stubs/cells.txt"));
        lines.removeIf(line -> line.trim().isEmpty());
        cells = new String[lines.size()][];
        counts = new int[lines.size()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = lines.get(i).split(";", 5);
            counts[i] = Integer.parseInt(cells[i][0].trim());
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", 2180));
        System.out.println("Bridge stand-in on 127.0.0.1:2180 with " + cells.length + " cells");
        while (true) {
            try (Socket socket = server.accept()) {
                serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
            } catch (IOException ex) {
                System.out.println("Connection ended: " + ex);
            }
        }
    }

    /** Reads requests [command, data byte count, data..., 0] until the client closes. */
    private static void serve(DataInputStream in, OutputStream out) throws IOException {
        int command;
        while ((command = in.read()) != -1) {
            byte[] data = new byte[in.readUnsignedByte() + 1];
            in.readFully(data);
            System.out.println("Request " + command + " " + Arrays.toString(data));
            ByteBuffer request = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int cell = data.length > 2 ? request.getShort(0) & 0xFFFF : 0;
            int count = data.length > 4 ? request.getShort(2) & 0xFFFF : 0;
            boolean known = cell >= 1 && cell <= cells.length;
            switch (command) {
                case 101:
                    out.write(answer(101, 5).put((byte) 1).put((byte) 2).put((byte) 0)
                            .putShort((short) cells.length).array());
                    break;
                case 102:
                    out.write(counted(102, known ? 0 : 1, cell, known ? counts[cell - 1] : 0));
                    break;
                case 103:
                    if (known) {
                        counts[cell - 1] = count;
                    }
                    out.write(counted(103, known ? 0 : 1, cell, count));
                    break;
                case 104:
                    boolean dropped = known && counts[cell - 1] >= count;
                    if (dropped) {
                        counts[cell - 1] -= count;
                    }
                    out.write(counted(104, dropped ? 0 : 1, cell, count));
                    out.write(counted(105, dropped ? 0 : 1, dropped ? 1 : 0, count));
                    in.readFully(new byte[3]);
                    break;
                case 106:
                    ByteBuffer info = answer(106, 159).put((byte) (known ? 0 : 1))
                            .putDouble(known ? Double.parseDouble(cells[cell - 1][1].trim()) : 0);
                    for (int i = 2; i < 5; i++) {
                        byte[] name = known && i < cells[cell - 1].length ? cells[cell - 1][i].getBytes(CP1251) : new byte[0];
                        info.put(Arrays.copyOf(name, 50));
                    }
                    out.write(info.array());
                    break;
                default:
                    System.out.println("Unknown command " + command + ", no answer");
            }
            out.flush();
        }
    }

    private static ByteBuffer answer(int command, int size) {
        return ByteBuffer.allocate(size + 2).order(ByteOrder.LITTLE_ENDIAN).put((byte) command).put((byte) size);
    }

    /** An answer of result (1 byte), number (2) and count (2). */
    private static byte[] counted(int command, int result, int number, int count) {
        return answer(command, 5).put((byte) result).putShort((short) number).putShort((short) count).array();
    }
}
