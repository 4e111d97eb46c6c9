/*
 * GsmModem: a stand-in for a GSM modem (a device), used by the tests and the
 * README to play the modem on a pseudo-terminal. It is not part of the module.
 *
 * Run it under socat, which connects its stdin/stdout to a pty whose slave
 * side is the serial port the module opens:
 *
 *   socat PTY,link=PATH,raw,echo=0,vmin=0,vtime=1 EXEC:"java -cp CLASSES gsm.GsmModem SPOOL"
 *
 * All state lives in files of the SPOOL folder, read fresh on every command:
 *   sent     one line "number|text" per SMS sent (text escaped, see escape())
 *   inbox    incoming messages "number|text", moved into sim on AT+CMGL
 *   sim      stored messages "index|number|text", listed until AT+CMGD
 *   signal   the +CSQ value (default 20)
 *   network  normal, searching or limited service (default normal)
 */
package gsm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class GsmModem {

    private static final String CRLF = "\r\n";
    private static final String OK = CRLF + "OK" + CRLF;
    private static final String ERROR = CRLF + "ERROR" + CRLF;
    private static final int EOF = -1;
    private static final int CTRL_Z = 0x1A;
    private static final int ESC = 0x1B;
    private static final long IDLE_MS = 200;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yy/MM/dd,HH:mm:ss");

    private final Path spool;
    private final OutputStream out = System.out;
    private final BlockingQueue<Integer> input = new LinkedBlockingQueue<>();
    private final StringBuilder line = new StringBuilder();
    private boolean echo = true;
    private String textNumber;          // non-null while in text-entry mode
    private final StringBuilder text = new StringBuilder();
    private int reference;

    private GsmModem(Path spool) {
        this.spool = spool;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java gsm.GsmModem SPOOL");
            System.exit(2);
        }
        Path spool = Path.of(args[0]);
        Files.createDirectories(spool);
        new GsmModem(spool).run();
    }

    private void run() throws Exception {
        Thread reader = new Thread(this::readInput, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            Integer b = gprsPending() ? input.poll(IDLE_MS, TimeUnit.MILLISECONDS) : input.take();
            if (b == null) {                // input idle: the GPRS command is complete
                gprsSend(line.substring(8));
                line.setLength(0);
                continue;
            }
            if (b == EOF) {
                if (gprsPending()) {
                    gprsSend(line.substring(8));
                }
                return;
            }
            if (echo) {
                write(String.valueOf((char) b.intValue()));
            }
            accept(b);
        }
    }

    private void readInput() {
        InputStream in = System.in;
        try {
            for (int b = in.read(); b != -1; b = in.read()) {
                input.add(b);
            }
        } catch (IOException e) {
            // treat as end of input
        }
        input.add(EOF);
    }

    /** True while the current unterminated line is the one-step GPRS form of AT+CMGS. */
    private boolean gprsPending() {
        return textNumber == null && line.length() > 8
                && line.substring(0, 8).equalsIgnoreCase("AT+CMGS=") && line.charAt(8) != '"';
    }

    private void accept(int b) throws IOException {
        char c = (char) b;
        if (textNumber != null) {
            if (b == CTRL_Z) {
                record(textNumber, text.toString());
                textNumber = null;
            } else if (b == ESC) {
                textNumber = null;
                write(OK);
            } else {
                text.append(c);
            }
        } else if (gprsPending()) {
            line.append(c);
        } else if (c == '\r') {
            String command = line.toString().trim();
            line.setLength(0);
            if (!command.isEmpty()) {
                command(command);
            }
        } else if (c != '\n') {
            line.append(c);
        }
    }

    private void command(String command) throws IOException {
        String upper = command.toUpperCase();
        if (upper.equals("AT") || upper.equals("AT+CMGF=1") || upper.equals("ATV1") || upper.equals("AT&W")
                || upper.startsWith("AT+CSMP=") || upper.startsWith("AT+CSCS=")) {
            // These answer OK but change nothing here, so AT+CSMP, AT+CSCS and AT&W never affect
            // what is stored or sent, unlike a real modem, which applies the text parameters and
            // character set they give.
            write(OK);
        } else if (upper.equals("ATE0") || upper.equals("ATE1")) {
            echo = upper.equals("ATE1");
            write(OK);
        } else if (upper.equals("AT+CSQ")) {
            write(CRLF + "+CSQ: " + signal() + ",99" + CRLF + OK);
        } else if (upper.equals("AT^MONI")) {
            String network = readSpool("network");
            write(CRLF + "Serving Cell: " + (network == null ? "normal" : network.trim()) + CRLF + OK);
        } else if (upper.equals("AT+CMGL=\"REC UNREAD\"") || upper.equals("AT+CMGL=\"ALL\"")) {
            list();
        } else if (upper.startsWith("AT+CMGD=")) {
            delete(command.substring(8).trim());
        } else if (upper.startsWith("AT+CMGS=\"") && command.length() > 10 && command.endsWith("\"")) {
            textNumber = command.substring(9, command.length() - 1);
            text.setLength(0);
            write(CRLF + "> ");
        } else {
            // AT+CMGF=0 and every other unlisted command answer ERROR, so the PDU mode that a real
            // modem offers is not available here.
            write(ERROR);
        }
    }

    private int signal() throws IOException {
        String value = readSpool("signal");
        try {
            return value == null ? 20 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 20;
        }
    }

    /** The one-step form: body is "number|text|timeout". */
    private void gprsSend(String body) throws IOException {
        int first = body.indexOf('|');
        int last = body.lastIndexOf('|');
        if (first <= 0 || last == first) {
            write(ERROR);
            return;
        }
        try {
            Integer.parseInt(body.substring(last + 1).trim());
        } catch (NumberFormatException e) {
            write(ERROR);
            return;
        }
        record(body.substring(0, first), body.substring(first + 1, last));
    }

    private void record(String number, String message) throws IOException {
        Files.writeString(spool.resolve("sent"), number + "|" + escape(message) + "\n",
                StandardCharsets.ISO_8859_1, StandardOpenOption.CREATE, StandardOpenOption.APPEND,
                StandardOpenOption.SYNC);
        reference++;
        // The reference starts at 1 for each run and only grows, while a real modem's +CMGS
        // reference is one octet, 0 to 255, and wraps.
        write(CRLF + "+CMGS: " + reference + CRLF + OK);
    }

    private void list() throws IOException {
        TreeMap<Integer, String[]> sim = readSim();
        List<String> inbox = readLines("inbox");
        if (!inbox.isEmpty()) {
            int next = sim.isEmpty() ? 1 : sim.lastKey() + 1;
            for (String entry : inbox) {
                int bar = entry.indexOf('|');
                if (bar >= 0) {
                    sim.put(next++, new String[] {entry.substring(0, bar), entry.substring(bar + 1)});
                }
            }
            writeSim(sim);
            Files.writeString(spool.resolve("inbox"), "", StandardCharsets.ISO_8859_1);
        }
        String date = ZonedDateTime.now(ZoneOffset.UTC).format(DATE) + "+00";
        StringBuilder reply = new StringBuilder();
        // Every entry is reported as REC UNREAD, stamped with the current UTC time, and stays
        // unread after listing. A real modem gives each message's service centre time and marks
        // listed unread messages as read.
        sim.forEach((index, message) -> reply.append(CRLF).append("+CMGL: ").append(index)
                .append(",\"REC UNREAD\",\"").append(message[0]).append("\",,\"").append(date).append('"')
                .append(CRLF).append(unescape(message[1])));
        write(reply + OK);
    }

    private void delete(String argument) throws IOException {
        int index;
        try {
            index = Integer.parseInt(argument);
        } catch (NumberFormatException e) {
            write(ERROR);
            return;
        }
        TreeMap<Integer, String[]> sim = readSim();
        if (sim.remove(index) != null) {
            writeSim(sim);
        }
        write(OK);
    }

    private TreeMap<Integer, String[]> readSim() throws IOException {
        TreeMap<Integer, String[]> sim = new TreeMap<>();
        for (String entry : readLines("sim")) {
            String[] parts = entry.split("\\|", 3);
            try {
                if (parts.length == 3) {
                    sim.put(Integer.parseInt(parts[0].trim()), new String[] {parts[1], parts[2]});
                }
            } catch (NumberFormatException e) {
                // skip a malformed line
            }
        }
        return sim;
    }

    private void writeSim(TreeMap<Integer, String[]> sim) throws IOException {
        StringBuilder content = new StringBuilder();
        sim.forEach((index, message) -> content.append(index).append('|').append(message[0]).append('|')
                .append(message[1]).append('\n'));
        Files.writeString(spool.resolve("sim"), content, StandardCharsets.ISO_8859_1);
    }

    private List<String> readLines(String name) throws IOException {
        String content = readSpool(name);
        List<String> lines = new ArrayList<>();
        if (content != null) {
            for (String entry : content.split("\n")) {
                if (!entry.isBlank()) {
                    lines.add(entry.endsWith("\r") ? entry.substring(0, entry.length() - 1) : entry);
                }
            }
        }
        return lines;
    }

    private String readSpool(String name) throws IOException {
        Path file = spool.resolve(name);
        return Files.exists(file) ? Files.readString(file, StandardCharsets.ISO_8859_1) : null;
    }

    /** Backslash as \\, every char below 0x20 and 0x7F as \xHH. */
    static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\\') {
                b.append("\\\\");
            } else if (c < 0x20 || c == 0x7F) {
                b.append(String.format("\\x%02X", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** Decodes \n, \\ and \xHH; any other backslash is kept as it is. */
    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(i + 1);
                if (next == 'n') {
                    b.append('\n');
                    i++;
                    continue;
                } else if (next == '\\') {
                    b.append('\\');
                    i++;
                    continue;
                } else if (next == 'x' && i + 3 < s.length()) {
                    int high = Character.digit(s.charAt(i + 2), 16);
                    int low = Character.digit(s.charAt(i + 3), 16);
                    if (high >= 0 && low >= 0) {
                        b.append((char) (high * 16 + low));
                        i += 3;
                        continue;
                    }
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    private void write(String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
