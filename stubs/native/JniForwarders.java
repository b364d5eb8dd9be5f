/*
 * Stand-in for the bus's C++ runtime, native half: reads the JNI headers that
 * javac -h writes for every class with native methods and writes one C
 * forwarder per native. Each forwarder calls the static Java method of the same
 * name on the stand-in class <Class>Jni in the declaring class's package, with
 * the same parameters (the receiver first for an instance native). A missing
 * class or method leaves the JNI lookup error pending, so the call fails
 * loudly. Usage: java JniForwarders.java <header dir> <output .c file>
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * main lists the .h files of the header directory in sorted path order and matches each native's
 * Class, Method and Signature comment and its prototype with one regular expression. For each
 * match it appends a forwarder to a single C buffer, which is written out once at the end.
 * forwarder packs the receiver and the parameters into a jvalue array, using field to pick each
 * union member and callType to pick the CallStatic variant, and demangle restores the class name
 * from its mangled form in the header.
 */
public class JniForwarders {

    private static final Pattern NATIVE = Pattern.compile(
        "\\* Class:\\s+(\\S+)\\s*\\n\\s*\\* Method:\\s+(\\S+)\\s*\\n\\s*\\* Signature:\\s+(\\S+)\\s*\\n\\s*\\*/\\s*\\n"
        + "JNIEXPORT (\\w+) JNICALL (\\w+)\\s*\\n\\s*\\(JNIEnv \\*, (jclass|jobject)([^)]*)\\);");

    public static void main(String[] args) throws IOException {
        StringBuilder c = new StringBuilder("#include <jni.h>\n");
        List<Path> headers;
        try (var s = Files.list(Paths.get(args[0]))) {
            headers = s.filter(p -> p.toString().endsWith(".h")).sorted().collect(Collectors.toList());
        }
        int count = 0;
        for (Path h : headers) {
            Matcher m = NATIVE.matcher(Files.readString(h));
            while (m.find()) {
                forwarder(c, demangle(m.group(1)), m.group(2), m.group(3), m.group(4), m.group(5),
                    m.group(6).equals("jclass"), m.group(7));
                count++;
            }
        }
        Files.writeString(Paths.get(args[1]), c);
        System.out.println("JniForwarders: " + count + " natives");
    }

    private static void forwarder(StringBuilder c, String cls, String method, String sig, String ret,
                                  String fn, boolean isStatic, String params) {
        String[] types = params.trim().isEmpty() ? new String[0] : params.substring(params.indexOf(',') + 1).split(",");
        String argSig = sig.substring(1, sig.indexOf(')'));
        String retSig = sig.substring(sig.indexOf(')') + 1);
        String jniSig = "(" + (isStatic ? "" : "L" + cls + ";") + argSig + ")" + retSig;
        c.append("JNIEXPORT ").append(ret).append(" JNICALL ").append(fn).append("(JNIEnv *env, ")
            .append(isStatic ? "jclass" : "jobject").append(" self");
        for (int i = 0; i < types.length; i++) {
            c.append(", ").append(types[i].trim()).append(" p").append(i);
        }
        int n = types.length + (isStatic ? 0 : 1);
        c.append(") {\n  jvalue a[").append(Math.max(n, 1)).append("];\n");
        int slot = 0;
        if (!isStatic) {
            c.append("  a[0].l = self;\n");
            slot = 1;
        }
        for (int i = 0; i < types.length; i++) {
            c.append("  a[").append(slot++).append("].").append(field(types[i].trim())).append(" = p").append(i).append(";\n");
        }
        c.append("  jclass k = (*env)->FindClass(env, \"").append(cls).append("Jni\");\n")
            .append("  if (k == NULL) return").append(ret.equals("void") ? "" : " (" + ret + ") 0").append(";\n")
            .append("  jmethodID m = (*env)->GetStaticMethodID(env, k, \"").append(method).append("\", \"")
            .append(jniSig).append("\");\n")
            .append("  if (m == NULL) return").append(ret.equals("void") ? "" : " (" + ret + ") 0").append(";\n  ");
        if (!ret.equals("void")) {
            c.append("return (").append(ret).append(") ");
        }
        c.append("(*env)->CallStatic").append(callType(ret)).append("MethodA(env, k, m, a);\n}\n\n");
    }

    private static String field(String type) {
        switch (type) {
            case "jboolean": return "z";
            case "jbyte": return "b";
            case "jchar": return "c";
            case "jshort": return "s";
            case "jint": return "i";
            case "jlong": return "j";
            case "jfloat": return "f";
            case "jdouble": return "d";
            default: return "l";
        }
    }

    private static String callType(String ret) {
        switch (ret) {
            case "void": return "Void";
            case "jboolean": return "Boolean";
            case "jbyte": return "Byte";
            case "jchar": return "Char";
            case "jshort": return "Short";
            case "jint": return "Int";
            case "jlong": return "Long";
            case "jfloat": return "Float";
            case "jdouble": return "Double";
            default: return "Object";
        }
    }

    /** Turns a JNI-mangled class name back into its internal form (a/b/C$D). */
    private static String demangle(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '_') {
                b.append(ch);
            } else if (i + 1 < s.length() && s.charAt(i + 1) == '1') {
                b.append('_');
                i++;
            } else if (i + 5 < s.length() && s.charAt(i + 1) == '0') {
                b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                b.append('/');
            }
        }
        return b.toString();
    }
}
