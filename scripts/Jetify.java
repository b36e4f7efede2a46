// Build tool (not part of the app): does for the unpacked JiaoZiVideoPlayer 6.2.12 classes what
// Android's jetifier does for an AndroidX app. That library was built against the old support
// library; its fullscreen, tiny-window and end-of-video code checks for
// android.support.v7.app.AppCompatActivity, which this AndroidX build does not have (a
// NoClassDefFoundError). The class names in each class file's constant pool are rewritten to the
// AndroidX ones. Run: java scripts/Jetify.java <folder of .class files>  (again is a no-op).
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Jetify {
    static final String[][] MAP = {
            {"android/support/v7/app/", "androidx/appcompat/app/"},
            {"android/support/v7/view/", "androidx/appcompat/view/"},
    };

    public static void main(String[] args) throws IOException {
        walk(new File(args[0]));
    }

    static void walk(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                walk(c);
            }
        } else if (f.getName().endsWith(".class")) {
            byte[] in = Files.readAllBytes(f.toPath());
            byte[] out = rewrite(in);
            if (out != null) {
                Files.write(f.toPath(), out);
            }
        }
    }

    /** The class file with its constant pool's UTF-8 entries mapped, or null when none changed. */
    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1:
                    byte[] text = new byte[in.readUnsignedShort()];
                    in.readFully(text);
                    // class names are plain ASCII, so ISO-8859-1 keeps every other byte as it is
                    String s = new String(text, StandardCharsets.ISO_8859_1);
                    for (String[] m : MAP) {
                        s = s.replace(m[0], m[1]);
                    }
                    byte[] mapped = s.getBytes(StandardCharsets.ISO_8859_1);
                    changed |= mapped.length != text.length || !s.equals(new String(text, StandardCharsets.ISO_8859_1));
                    out.writeShort(mapped.length);
                    out.write(mapped);
                    continue;
                case 5:
                case 6:
                    size = 8;
                    i++; // a long or double takes two slots
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    size = 4;
                    break;
                case 15:
                    size = 3;
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    size = 2;
                    break;
                default:
                    throw new IOException("unknown constant pool tag " + tag);
            }
            byte[] entry = new byte[size];
            in.readFully(entry);
            out.write(entry);
        }
        if (!changed) {
            return null;
        }
        // everything after the pool refers to it by index, so it is copied unchanged
        byte[] rest = in.readAllBytes();
        out.write(rest);
        out.flush();
        return buffer.toByteArray();
    }
}
