/*
 * Serializes one message to and from a data stream, for both directions of the IDE connection.
 * write emits the name, the target and the argument count, then for each argument its key, a kind
 * byte and the value, and read consumes the fields in exactly that order. Strings and byte arrays
 * share one length-prefixed encoding, so a null survives the round trip. Read values come back as
 * Integer, Long, Boolean, byte[] or String, which lets tests compare them with assertEquals.
 */
package mono.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named message with an optional target and named arguments, written as its name, its target,
 * the argument count and each argument's name, kind and value.
 */
public class BinaryMessage {
    /**
     * Kind tags written before each value; read switches on the same numbers, so both ends must
     * agree on them.
     */
    static final byte STRING = 0, INT = 1, LONG = 2, BOOLEAN = 3, BYTES = 4;

    final String name;
    String target;
    /**
     * Insertion-ordered, so arguments go out in the order they were added; adding a key again
     * keeps its place and replaces its value.
     */
    final Map<String, Object> arguments = new LinkedHashMap<> ();

    public BinaryMessage (String name) {
        this.name = name;
    }

    public String getName () {
        return name;
    }

    public String getTarget () {
        return target;
    }

    public void setTarget (String target) {
        this.target = target;
    }

    public Map<String, Object> getArguments () {
        return arguments;
    }

    public Object getArgument (String key) {
        return arguments.get (key);
    }

    public void addArgument (String key, Object value) {
        // A Throwable is sent as its stack trace
        if (value instanceof Throwable err)
            value = HostProcessConnection.getStackTrace (err);
        arguments.put (key, value);
    }

    public void write (DataOutputStream out) throws IOException {
        writeString (out, name);
        writeString (out, target);
        out.writeInt (arguments.size ());
        for (Map.Entry<String, Object> argument : arguments.entrySet ()) {
            writeString (out, argument.getKey ());
            Object value = argument.getValue ();
            if (value instanceof Integer i) {
                out.writeByte (INT);
                out.writeInt (i);
            } else if (value instanceof Long l) {
                out.writeByte (LONG);
                out.writeLong (l);
            } else if (value instanceof Boolean b) {
                out.writeByte (BOOLEAN);
                out.writeBoolean (b);
            } else if (value instanceof byte[] bytes) {
                out.writeByte (BYTES);
                writeBytes (out, bytes);
            } else {
                out.writeByte (STRING);
                // Everything not matched above is cast to String; a null value lands here and
                // round-trips as a STRING argument whose value is null.
                writeString (out, (String) value);
            }
        }
    }

    public static BinaryMessage read (DataInputStream in) throws IOException {
        BinaryMessage message = new BinaryMessage (readString (in));
        message.target = readString (in);
        for (int count = in.readInt (); count > 0; count--) {
            // Java evaluates put's arguments left to right, so the key is read before the kind
            // byte, which matches the order write uses.
            message.arguments.put (readString (in), switch (in.readByte ()) {
                case INT -> in.readInt ();
                case LONG -> in.readLong ();
                case BOOLEAN -> in.readBoolean ();
                case BYTES -> readBytes (in);
                case STRING -> readString (in);
                // An unknown kind aborts the read and leaves the stream in the middle of the
                // message.
                default -> throw new IOException ("Unknown argument kind");
            });
        }
        return message;
    }

    // A null string or array is written with the length -1
    static void writeBytes (DataOutputStream out, byte[] bytes) throws IOException {
        // Example: "ab" goes out as the int 2 followed by its two UTF-8 bytes.
        out.writeInt (bytes == null ? -1 : bytes.length);
        if (bytes != null)
            out.write (bytes);
    }

    static void writeString (DataOutputStream out, String text) throws IOException {
        writeBytes (out, text == null ? null : text.getBytes (StandardCharsets.UTF_8));
    }

    static byte[] readBytes (DataInputStream in) throws IOException {
        int length = in.readInt ();
        // Any negative length, not just -1, reads back as null.
        if (length < 0)
            return null;
        byte[] bytes = new byte[length];
        // readFully waits for all of the bytes and throws EOFException if the stream ends first.
        in.readFully (bytes);
        return bytes;
    }

    static String readString (DataInputStream in) throws IOException {
        byte[] bytes = readBytes (in);
        return bytes == null ? null : new String (bytes, StandardCharsets.UTF_8);
    }
}
