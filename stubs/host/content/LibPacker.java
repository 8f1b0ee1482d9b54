package content;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/*
 * LibPacker: the content side's packer for the app's data files.
 *
 * Output: a library is "XLIB", int rootOffset, then records and field data. A record is int fieldCount,
 * fieldCount pairs (int offset, int length; absent = 0, -1), int childCount, childCount ints (child offsets).
 * Offsets count from the library's first byte; the root record has no fields. A link file is "XLNK",
 * int count, count ints (absolute address of library i), then the libraries verbatim. Ints are big-endian.
 *
 * Source (UTF-8 text, one record a line): "- f0 | f1 | f2 ..." indented two spaces per level below L1
 * (a line at column 0 is an L1 record, a child of the root). Fields are split at "|" and trimmed; an empty
 * field is absent; fieldCount is the number of fields written (trailing ones may be left out); "-" alone
 * is a record without fields. Blank lines and lines starting with "#" are skipped. Field values:
 *   text                  stored as UTF-8
 *   @pic, @pic:WxH        a solid-colour PNG (96x96 by default), a new colour each time
 *   @tone                 a 0.2 s WAV, 8 kHz 8-bit mono, a new pitch each time
 *   @clip                 the bytes of stubs/content/placeholder.mp4
 *   @serve:KIND:PATH      the text PATH; KIND is pic, tone or clip. When packing for the server, that
 *                         medium is also written at (folder of the .bin)/PATH, with "\" read as "/".
 *
 * Usage: LibPacker <source.txt> <out.bin>
 *        LibPacker --link <out.bin> <source0.txt> <source1.txt> ...
 */
public class LibPacker {
    static final File CLIP = new File("stubs/content/placeholder.mp4");

    static class Node {
        final List<String> fields;
        final List<Node> kids = new ArrayList<>();
        Node(List<String> fields) { this.fields = fields; }
    }

    private final File serveDir;
    private int counter;

    /** serveDir: where @serve media are written, or null to write none. */
    public LibPacker(File serveDir) { this.serveDir = serveDir; }

    public static void main(String[] args) throws IOException {
        if (args.length >= 3 && args[0].equals("--link")) {
            List<byte[]> libs = new ArrayList<>();
            for (int i = 2; i < args.length; i++) libs.add(new LibPacker(null).pack(new File(args[i])));
            Files.write(new File(args[1]).toPath(), link(libs));
        } else if (args.length == 2 && !args[0].startsWith("--")) {
            Files.write(new File(args[1]).toPath(), new LibPacker(null).pack(new File(args[0])));
        } else {
            System.err.println("usage: LibPacker <source.txt> <out.bin> | LibPacker --link <out.bin> <source.txt>...");
            System.exit(2);
        }
    }

    /** Copies srcDir into outDir, packing each X.bin.txt into X.bin and writing the media it serves. */
    public static void packTree(File srcDir, File outDir) throws IOException {
        outDir.mkdirs();
        File[] files = srcDir.listFiles();
        if (files == null) throw new IOException("not a folder: " + srcDir);
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                packTree(f, new File(outDir, name));
            } else if (name.endsWith(".bin.txt")) {
                File out = new File(outDir, name.substring(0, name.length() - 4));
                Files.write(out.toPath(), new LibPacker(outDir).pack(f));
            } else {
                Files.copy(f.toPath(), new File(outDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static byte[] link(List<byte[]> libs) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeBytes("XLNK");
        out.writeInt(libs.size());
        int addr = 8 + 4 * libs.size();
        for (byte[] lib : libs) { out.writeInt(addr); addr += lib.length; }
        for (byte[] lib : libs) out.write(lib);
        return buf.toByteArray();
    }

    public byte[] pack(File src) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeBytes("XLIB");
        out.writeInt(0);
        int root = write(parse(src), out);
        byte[] bytes = buf.toByteArray();
        ByteBuffer.wrap(bytes).putInt(4, root);
        return bytes;
    }

    static Node parse(File src) throws IOException {
        List<Node> stack = new ArrayList<>(List.of(new Node(List.of())));
        int lineNo = 0;
        for (String line : Files.readAllLines(src.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            String t = line.strip();
            if (t.isEmpty() || t.startsWith("#")) continue;
            int indent = 0;
            while (line.charAt(indent) == ' ') indent++;
            if (line.charAt(indent) != '-' || indent % 2 != 0 || indent / 2 + 1 > stack.size()
                    || !(t.length() == 1 || t.charAt(1) == ' ')) {
                throw new IOException(src + ":" + lineNo + ": bad line");
            }
            String body = t.substring(1).strip();
            List<String> fields = new ArrayList<>();
            if (!body.isEmpty()) for (String f : body.split("\\|", -1)) fields.add(f.strip());
            Node node = new Node(fields);
            int depth = indent / 2 + 1;
            stack.subList(depth, stack.size()).clear();
            stack.get(depth - 1).kids.add(node);
            stack.add(node);
        }
        return stack.get(0);
    }

    /** Writes the children, then this record's field data, then the record; returns its offset. */
    private int write(Node n, DataOutputStream out) throws IOException {
        int[] kids = new int[n.kids.size()];
        for (int i = 0; i < kids.length; i++) kids[i] = write(n.kids.get(i), out);
        int[] off = new int[n.fields.size()], len = new int[off.length];
        for (int i = 0; i < off.length; i++) {
            byte[] d = data(n.fields.get(i));
            len[i] = d == null ? -1 : d.length;
            off[i] = d == null ? 0 : out.size();
            if (d != null) out.write(d);
        }
        int at = out.size();
        out.writeInt(off.length);
        for (int i = 0; i < off.length; i++) { out.writeInt(off[i]); out.writeInt(len[i]); }
        out.writeInt(kids.length);
        for (int k : kids) out.writeInt(k);
        return at;
    }

    private byte[] data(String v) throws IOException {
        if (v.isEmpty()) return null;
        if (!v.startsWith("@")) return v.getBytes(StandardCharsets.UTF_8);
        if (!v.startsWith("@serve:")) return media(v.substring(1));
        String[] p = v.split(":", 3);
        if (p.length < 3 || p[2].isEmpty()) throw new IOException("bad field: " + v);
        if (serveDir != null) {
            File f = new File(serveDir, p[2].replace('\\', '/'));
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), media(p[1]));
        }
        return p[2].getBytes(StandardCharsets.UTF_8);
    }

    private byte[] media(String kind) throws IOException {
        int n = counter++;
        if (kind.equals("tone")) return tone(330 + 40 * (n % 16));
        if (kind.equals("clip")) return Files.readAllBytes(CLIP.toPath());
        if (kind.equals("pic")) return png(96, 96, colour(n));
        if (kind.startsWith("pic:")) {
            String[] wh = kind.substring(4).split("x");
            return png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), colour(n));
        }
        throw new IOException("bad field: @" + kind);
    }

    /** A saturated colour whose hue steps by the golden ratio. */
    static int colour(int n) {
        double h = (n * 0.618034) % 1 * 6;
        int i = (int) h, f = 40 + (int) ((h - i) * 200), q = 280 - f, hi = 240, lo = 40;
        int[][] rgb = {{hi, f, lo}, {q, hi, lo}, {lo, hi, f}, {lo, q, hi}, {f, lo, hi}, {hi, lo, q}};
        return rgb[i][0] << 16 | rgb[i][1] << 8 | rgb[i][2];
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
            for (int y = 0; y < h; y++) dz.write(row);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return buf.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    static byte[] tone(double hz) {
        int rate = 8000, len = 1600;
        ByteBuffer b = ByteBuffer.allocate(44 + len).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + len);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(len);
        for (int i = 0; i < len; i++) b.put((byte) (128 + 60 * StrictMath.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }
}
