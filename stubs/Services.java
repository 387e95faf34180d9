// Stand-in for the six outside services of the xxuc models and org.nutz.qrcode.Test, on this machine:
// phone-number location (/phone), SMS gateway (/sms), push (/push), IM group REST (/ytx/Action),
// IM token (/token) and Qiniu object storage (form upload to /, delete at /delete/EncodedEntry).
// Run from the project's root as `java stubs/Services.java PORT` (scripts/services.sh does);
// it prints one line for each request. Not on the main code's classpath.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Services {

    static final Path STORAGE = Paths.get("stubs/storage");
    static final Map<String, String[]> prefixes = new HashMap<>();
    static final Map<String, Group> groups = new HashMap<>();
    static final AtomicInteger lastGroupId = new AtomicInteger();

    static class Group {
        String owner, name;
        Set<String> members = new TreeSet<>();
        public String toString() { return "{owner=" + owner + ", name=" + name + ", members=" + members + "}"; }
    }

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/phone-prefixes.txt"))) {
            String[] f = line.split(",");
            prefixes.put(f[0], f);
        }
        Files.createDirectories(STORAGE);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", Services::handle);
        server.start();
        System.out.println("stand-in services listening on 127.0.0.1:" + args[0]);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        try {
            if (path.equals("/phone")) {
                String phone = q.get("phone");
                String[] f = prefixes.get(phone.length() < 7 ? phone : phone.substring(0, 7));
                answer = f == null ? json("phone", phone) : json("phone", phone, "prov", f[1], "city", f[2], "type", f[3]);
            } else if (path.equals("/sms")) {
                answer = json("code", "0");
            } else if (path.equals("/push")) {
                q.put("message", new String(body, StandardCharsets.UTF_8));
                answer = json("result", "ok");
            } else if (path.equals("/token")) {
                answer = json("code", "200", "userId", q.get("userId"), "token", q.get("userId") + "-" + UUID.randomUUID());
            } else if (path.startsWith("/ytx/")) {
                answer = ytx(path.substring(5), q);
            } else if (path.startsWith("/delete/")) {
                // The Authorization header is never checked here, unlike Qiniu, which refuses a
                // delete request that is not signed with the account's keys.
                String entry = new String(Base64.getUrlDecoder().decode(path.substring(8)), StandardCharsets.UTF_8);
                Path file = STORAGE.resolve(entry.substring(entry.indexOf(':') + 1));
                q.put("entry", entry);
                status = Files.deleteIfExists(file) ? 200 : 612;
                answer = status == 200 ? "{}" : json("error", "no such file or directory");
            } else if (path.equals("/") && ex.getRequestMethod().equals("POST")) {
                answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body, q);
            } else {
                status = 404;
                answer = json("error", "no such service");
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = json("error", e.toString());
        }
        System.out.println(ex.getRequestMethod() + " " + path + " " + q + " -> " + status + " " + answer);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The IM group service: groups kept in memory; a group id it doesn't hold gets an error status. */
    static String ytx(String action, Map<String, String> q) {
        if (action.equals("CreateGroup")) {
            Group group = new Group();
            String groupId = "g" + lastGroupId.incrementAndGet();
            groups.put(groupId, group);
            group.owner = q.get("owner");
            group.name = q.get("name");
            group.members.add(group.owner);
            return json("statusCode", "000000", "groupId", groupId);
        }
        Group group = groups.get(q.get("groupId"));
        if (group == null) {
            return json("statusCode", "590010", "statusMsg", "no such group");
        }
        String[] members = q.getOrDefault("members", "").split(",");
        if (action.equals("ModifyGroup")) {
            group.name = q.get("name");
        } else if (action.equals("AddGroupMember")) {
            group.members.addAll(Arrays.asList(members));
        } else if (action.equals("DeleteGroupMember")) {
            group.members.removeAll(Arrays.asList(members));
        } else if (action.equals("DeleteGroup")) {
            groups.remove(q.get("groupId"));
        } else {
            return json("statusCode", "590000", "statusMsg", "no such action");
        }
        q.put("group", String.valueOf(groups.get(q.get("groupId"))));
        return json("statusCode", "000000");
    }

    /** The storage's form upload: multipart fields key and file; the file is kept under stubs/storage. */
    static String upload(String contentType, byte[] body, Map<String, String> q) {
        // The form's token field is never read, so any token, or none, stores the file, unlike
        // Qiniu's form upload, which rejects a missing or invalid upload token.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        // ISO-8859-1 maps each byte to one char, so the file's bytes pass through unchanged.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            fields.put(name, part.substring(headerEnd + 4, part.length() - 2));
        }
        String key = new String(fields.get("key").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        byte[] data = fields.get("file").getBytes(StandardCharsets.ISO_8859_1);
        try {
            Files.write(STORAGE.resolve(key), data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        q.put("key", key + " (" + data.length + " bytes)");
        return json("key", key, "hash", Integer.toHexString(Arrays.hashCode(data)));
    }

    static String json(String... keyValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(i == 0 ? "\"" : ",\"").append(keyValues[i]).append("\":\"")
                    .append(keyValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }
}
