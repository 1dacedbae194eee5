/*
 * Stand-in for the IDE, which is not rebuilt here: on 127.0.0.1:PORT it accepts the host process,
 * prints each message that arrives, and sends each input line, NAME TARGET KEY=VALUE ..., as a
 * message. The end of the input closes the connection.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

import mono.android.BinaryMessage;
import mono.android.ListenerThread;

public class DesignerHost {
    public static void main (String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket (Integer.parseInt (args[0]), 1, InetAddress.getLoopbackAddress ());
             Socket socket = server.accept ()) {
            DataInputStream in = new DataInputStream (socket.getInputStream ());
            new Thread (() -> {
                try {
                    while (true) {
                        int kind = in.readInt ();
                        BinaryMessage message = BinaryMessage.read (in);
                        System.out.printf ("kind %d: %s target=%s%n", kind, message.getName (), message.getTarget ());
                        message.getArguments ().forEach ((key, value) -> System.out.printf ("  %s=%s%n", key,
                                value instanceof byte[] bytes ? bytes.length + " bytes" : value));
                    }
                } catch (IOException e) {
                    System.out.println ("Host process disconnected");
                }
            }).start ();

            // Only writes, in the host process's own frames
            ListenerThread writer = new ListenerThread (socket.getOutputStream (), socket.getInputStream ());
            Scanner input = new Scanner (System.in);
            while (input.hasNextLine ()) {
                String[] words = input.nextLine ().trim ().split ("\\s+");
                BinaryMessage message = new BinaryMessage (words[0]);
                message.setTarget (words.length > 1 ? words[1] : null);
                for (int i = 2; i < words.length; i++)
                    message.addArgument (words[i].split ("=", 2)[0], words[i].substring (words[i].indexOf ('=') + 1));
                writer.writeMessage (1, message);
            }
        }
    }
}
