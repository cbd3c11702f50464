package catalog;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the catalog API server: answers Apiinterface's GET addons?keyword=&page=&limit=&sort= from
// addons.tsv beside this file (category, title, text, button title, file, size in bytes, three image colours),
// and serves the images (the PNGs here) and the add-ons' files (made of the size given), its links pointing at itself.
public class CatalogServer {
    private static final Path DIR = Path.of("stubs/catalog");
    private final List<String[]> rows = new ArrayList<>();
    private final HttpServer server;
    public final String url;

    public CatalogServer(int port) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("addons.tsv"))) rows.add(line.split("\t"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        url = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (path.equals("/addons")) {
            body = new Gson().toJson(find(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/img/") && Files.isRegularFile(DIR.resolve(name))) {
            body = Files.readAllBytes(DIR.resolve(name));
        } else if (path.startsWith("/files/")) {
            for (String[] row : rows) if (row[4].equals(name)) body = file(row);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    private List<Map<String, Object>> find(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String keyword = params.getOrDefault("keyword", "").toLowerCase();
        int limit = Integer.parseInt(params.getOrDefault("limit", "100"));
        int skip = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * limit;
        List<Map<String, Object>> found = new ArrayList<>();
        for (String[] row : rows) {
            if (!row[0].equals(keyword) && !row[1].toLowerCase().contains(keyword) || skip-- > 0) continue;
            if (found.size() == limit) break;
            Map<String, Object> addon = new HashMap<>();
            addon.put("title", row[1]);
            addon.put("text", row[2]);
            addon.put("title_click_dl", row[3]);
            addon.put("link_download", url + "files/" + row[4]);
            addon.put("data_dl", Long.parseLong(row[5]));
            for (int i = 1; i <= 3; i++) addon.put("urlsImg" + i, url + "img/" + row[5 + i] + ".png");
            found.add(addon);
        }
        return found;
    }

    // an add-on's file: the size that the data gives, of bytes that count up
    private static byte[] file(String[] row) {
        byte[] data = new byte[Integer.parseInt(row[5])];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        return data;
    }
}
