/*
 * Stand-in for the native engine, Java half: stubs/native/egret_stub.c hands every native call
 * here. Each call is kept as one line, its name and arguments, and printed; tests and the example
 * read the lines and the arguments.
 */
package enginestub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineRecord {
    private static final List<String> lines = new ArrayList<>();
    private static final List<Object[]> arguments = new ArrayList<>();

    private EngineRecord() {
    }

    /**
     * Byte arrays show as UTF-8 text, other arrays element by element.
     */
    static String format(Object arg) {
        if (arg instanceof byte[]) return "b\"" + new String((byte[]) arg, StandardCharsets.UTF_8) + "\"";
        if (arg instanceof int[]) return Arrays.toString((int[]) arg);
        if (arg instanceof float[]) return Arrays.toString((float[]) arg);
        if (arg instanceof Object[]) return Arrays.toString((Object[]) arg);
        return String.valueOf(arg);
    }

    public static synchronized void record(String name, Object[] args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(format(args[i]));
        }
        String text = line.append(')').toString();
        lines.add(text);
        arguments.add(args);
        System.out.println("[engine] " + text);
        EngineRecord.class.notifyAll();
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }

    public static synchronized void clear() {
        lines.clear();
        arguments.clear();
    }

    /**
     * The first line that starts with prefix, waiting up to millis for it; fails the caller when
     * none came.
     */
    public static synchronized String await(String prefix, long millis) {
        return lines.get(awaitIndex(prefix, millis));
    }

    /**
     * The arguments of the first call that starts with prefix, waiting as await does.
     */
    public static synchronized Object[] awaitArgs(String prefix, long millis) {
        return arguments.get(awaitIndex(prefix, millis));
    }

    private static int awaitIndex(String prefix, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).startsWith(prefix)) return i;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) throw new AssertionError("the engine got no " + prefix + "; it got " + lines);
            try {
                EngineRecord.class.wait(left);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
