/*
 * Stand-in for the app's HTTP API: a small server on the JDK's HttpServer, bound to 127.0.0.1 only,
 * that answers the calls of kc.app.reader.net.ClientService by computing each answer from its own
 * data file (api-data.json on the classpath). Page images come from pages/ on the classpath.
 */
package kc.app.reader.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {

    /** One page size for every paged list. */
    public static final int PAGE_SIZE = 4;

    static class Data {
        Map<String, Object> message;
        List<ComicData> comics;
    }

    static class ComicData {
        String id, title, nativeTitle, author, status, type, rating, releaseDate, synopsis, disqus;
        List<String> genres;
        boolean hot, project;
        List<ChapterData> chapters;
    }

    static class ChapterData {
        String id, title, date;
        List<String> pages;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<ComicData> comics;
    private final File filesDir;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private volatile Map<String, Object> message;

    private ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-data.json")) {
            Data data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            comics = data.comics;
            message = data.message;
        }
        // Chapters newest first; comics A-Z by title.
        for (ComicData c : comics) {
            c.chapters.sort(Comparator.comparing((ChapterData ch) -> ch.date).reversed());
        }
        comics.sort(Comparator.comparing((ComicData c) -> c.title.toLowerCase()));
        filesDir = Files.createTempDirectory("api-files").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return root() + "v3/";
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        File[] files = filesDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        filesDir.delete();
    }

    public void setSystemMessage(boolean enabled, String message, String url) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("enabled", enabled);
        m.put("message", message);
        m.put("url", url);
        this.message = m;
    }

    /** Form fields of each accepted report, with "kind" = "chapter" or "app". */
    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** Where download-chapter writes its zips. */
    public File filesDir() {
        return filesDir;
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] raw = ex.getRequestURI().getRawPath().split("/");
            List<String> p = new ArrayList<>();
            for (int i = 1; i < raw.length; i++) {
                p.add(URLDecoder.decode(raw[i].replace("+", "%2B"), "UTF-8"));
            }
            if (p.size() == 2 && p.get(0).equals("pages")) {
                InputStream in = ApiServer.class.getResourceAsStream("/pages/" + p.get(1));
                if (in == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", readAll(in));
                }
            } else if (p.size() == 2 && p.get(0).equals("files")) {
                File f = new File(filesDir, p.get(1));
                if (f.isFile() && filesDir.equals(f.getParentFile())) {
                    send(ex, 200, "application/zip", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                Object body = p.size() >= 2 && p.get(0).equals("v3") ? route(ex, p.subList(1, p.size())) : null;
                if (body == null) {
                    send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (NumberFormatException e) {
            send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers a /v3/ call; p holds the decoded path segments after "v3". Null means 404. */
    private Object route(HttpExchange ex, List<String> p) throws IOException {
        String call = p.get(0);
        int n = p.size();
        if (n == 1 && call.equals("get-message")) {
            return message;
        } else if (n == 1 && (call.equals("hot") || call.equals("project-list"))) {
            boolean hot = call.equals("hot");
            List<Object> out = new ArrayList<>();
            for (ComicData c : comics) {
                if (hot ? c.hot : c.project) {
                    out.add(obj("id", c.id, "title", c.title, "thumbnail", cover()));
                }
            }
            return out;
        } else if (n == 2 && call.equals("komik")) {
            ComicData c = comic(p.get(1));
            return c == null ? null : obj("title", c.title, "nativeTitle", c.nativeTitle,
                    "totalChapter", String.valueOf(c.chapters.size()), "status", c.status, "author", c.author,
                    "type", c.type, "rating", c.rating, "releaseDate", c.releaseDate, "image", cover(),
                    "sinopsis", c.synopsis, "disqus", c.disqus, "genre", c.genres, "chapters", chapters(c));
        } else if (n == 2 && call.equals("chapter")) {
            for (ComicData c : comics) {
                for (ChapterData ch : c.chapters) {
                    if (ch.id.equals(p.get(1))) {
                        List<String> img = ch.pages.stream().map(s -> root() + "pages/" + s).collect(Collectors.toList());
                        return obj("img", img, "disqus", "disqus-" + ch.id);
                    }
                }
            }
            return null;
        } else if (n == 1 && call.equals("latest")) {
            String q = ex.getRequestURI().getQuery();
            int page = q != null && q.startsWith("page=") ? Integer.parseInt(q.substring(5)) : 1;
            List<ComicData> sorted = new ArrayList<>(comics);
            sorted.removeIf(c -> c.chapters.isEmpty());
            sorted.sort(Comparator.comparing((ComicData c) -> c.chapters.get(0).date).reversed());
            List<Object> out = new ArrayList<>();
            for (ComicData c : page(sorted, page)) {
                out.add(obj("id", c.id, "title", c.title, "thumbnail", cover(), "hot", c.hot, "chapters", chapters(c)));
            }
            return out;
        } else if (n == 1 && (call.equals("genre") || call.equals("type"))) {
            Map<String, Integer> counts = new TreeMap<>();
            for (ComicData c : comics) {
                for (String name : call.equals("genre") ? c.genres : Collections.singletonList(c.type)) {
                    counts.merge(name, 1, Integer::sum);
                }
            }
            return counts.entrySet().stream().map(e -> e.getKey() + " (" + e.getValue() + ")").collect(Collectors.toList());
        } else if (n == 3 && call.equals("search")) {
            String q = p.get(1).toLowerCase();
            return list(c -> c.title.toLowerCase().contains(q), p.get(2));
        } else if (n == 3 && call.equals("genre")) {
            return list(c -> c.genres.stream().anyMatch(g -> slug(g).equals(p.get(1).toLowerCase())), p.get(2));
        } else if (n == 3 && call.equals("type")) {
            return list(c -> slug(c.type).equals(p.get(1).toLowerCase()), p.get(2));
        } else if (n == 3 && call.equals("list") && p.get(1).equals("ascending")) {
            return list(c -> true, p.get(2));
        } else if (n == 3 && call.equals("list") && p.get(1).equals("completed")) {
            return list(c -> c.status.equals("Completed"), p.get(2));
        } else if (n == 2 && call.equals("report") && ex.getRequestMethod().equals("POST")
                && (p.get(1).equals("chapter") || p.get(1).equals("app"))) {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("kind", p.get(1));
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            String msg = form.get("message");
            boolean ok = msg != null && !msg.trim().isEmpty();
            if (ok) {
                reports.add(form);
            }
            return Collections.singletonMap("success", ok);
        } else if (n == 2 && call.equals("download-chapter")) {
            for (ComicData c : comics) {
                for (ChapterData ch : c.chapters) {
                    if (ch.id.equals(p.get(1))) {
                        String name = ch.id + ".zip";
                        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(filesDir, name)))) {
                            for (int i = 0; i < ch.pages.size(); i++) {
                                zip.putNextEntry(new ZipEntry(String.valueOf(i)));
                                zip.write(readAll(ApiServer.class.getResourceAsStream("/pages/" + ch.pages.get(i))));
                                zip.closeEntry();
                            }
                        }
                        return Collections.singletonMap("url", root() + "files/" + name);
                    }
                }
            }
            return null;
        } else if (n >= 2 && call.equals("delete-files")) {
            // The app sends the whole file URL as one segment (slashes as %2F): keep its last part.
            String target = p.get(n - 1);
            File f = new File(filesDir, target.substring(target.lastIndexOf('/') + 1));
            boolean deleted = filesDir.equals(f.getParentFile()) && f.isFile() && f.delete();
            return Collections.singletonMap("status", deleted ? "deleted" : "not found");
        }
        return null;
    }

    /** A page of comics (1-based) as List items {id,title,thumbnail,lastChapter,hot}. */
    private List<Object> list(Predicate<ComicData> filter, String pageText) {
        List<ComicData> matches = comics.stream().filter(filter).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (ComicData c : page(matches, Integer.parseInt(pageText))) {
            String last = c.chapters.isEmpty() ? "" : c.chapters.get(0).title;
            out.add(obj("id", c.id, "title", c.title, "thumbnail", cover(), "lastChapter", last, "hot", c.hot));
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static List<Object> chapters(ComicData c) {
        List<Object> out = new ArrayList<>();
        for (ChapterData ch : c.chapters) {
            out.add(obj("id", ch.id, "title", ch.title, "date", ch.date));
        }
        return out;
    }

    /** A JSON object from key/value pairs. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private ComicData comic(String id) {
        return comics.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    private String cover() {
        return root() + "pages/cover.png";
    }

    private static String slug(String name) {
        return name.toLowerCase().replace(' ', '-');
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int r; (r = is.read(buf)) > 0; ) {
                out.write(buf, 0, r);
            }
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
