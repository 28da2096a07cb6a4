package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubs.Voice.o;

/**
 * Stand-in for the app's HTTPS backend (the net.quarerio.data.HostConfig URLs and the radio.example
 * pages), not the real service. Sign-in and account endpoints are plain stand-ins with accounts kept
 * in memory (seeded from stubs/data/accounts.json); data endpoints answer from the small files in
 * stubs/data, computed from each request. Formats follow what the client code sends and reads.
 */
public final class Backend {
  static final class Account {
    String mail, sandi, name, code, pic = "";
  }

  /** The accounts, shared with the voice server, which takes their tokens ("edata") at login. */
  public static final class Accounts {
    final Map<String, Account> byMail = new LinkedHashMap<>();
    /** Told of an account's new picture (the voice server passes it on to the channel). */
    Consumer<Account> pictured = a -> { };

    synchronized Account byMail(String mail) { return byMail.get(mail.trim().toLowerCase()); }

    synchronized Account byToken(String token) {
      for (Account a : byMail.values()) if (token(a.mail).equals(token)) return a;
      return null;
    }

    synchronized Account add(String mail, String sandi, String name, String code) {
      Account a = new Account();
      a.mail = mail.trim().toLowerCase();
      a.sandi = sandi;
      a.name = name;
      a.code = code.isEmpty() ? "U" + (byMail.size() + 1) : code;
      byMail.put(a.mail, a);
      return a;
    }

    synchronized void remove(Account a) { byMail.remove(a.mail); }

    /** The sign-in token of an account ("edata"): the same for a mail across restarts of the stubs. */
    public static String token(String mail) {
      try {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(("stub-account:" + mail).getBytes(StandardCharsets.UTF_8))) {
          b.append(String.format("%02x", x));
        }
        return b.toString();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  static final Pattern MAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
  static final Pattern IMAGE = Pattern.compile("^/(img|tema|ch)/([A-Za-z0-9_-]+)\\.(jpg|png)$");

  final Path data;
  final Accounts accounts;
  final HttpsServer server;
  final IntSupplier ds, ts;
  final Map<String, byte[]> uploads = new HashMap<>();
  String voiceHost = System.getProperty("stubs.voiceHost", "voice.radio.example");

  public Backend(Path data, Accounts accounts, SSLContext tls, InetSocketAddress address, IntSupplier ds, IntSupplier ts) throws Exception {
    this.data = data;
    this.accounts = accounts;
    this.ds = ds;
    this.ts = ts;
    JSONArray seed = new JSONArray(Files.readString(data.resolve("accounts.json")));
    for (int i = 0; i < seed.length(); i++) {
      JSONObject a = seed.getJSONObject(i);
      accounts.add(a.getString("mail"), a.getString("sandi"), a.getString("name"), a.optString("code"));
    }
    server = HttpsServer.create(address, 50);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stub-https");
      t.setDaemon(true);
      return t;
    }));
    server.start();
  }

  int port() { return server.getAddress().getPort(); }

  /** Where this backend is reached under the app's host name, e.g. "https://query.radio.example/". */
  String base() { return "https://query.radio.example" + (port() == 443 ? "" : ":" + port()) + "/"; }

  void stop() { server.stop(0); }

  void handle(HttpExchange x) throws IOException {
    try {
      Map<String, String> p = new HashMap<>();
      Map<String, byte[]> files = new HashMap<>();
      form(x.getRequestURI().getRawQuery(), p);
      body(x, p, files);
      String path = x.getRequestURI().getPath();
      Matcher m = IMAGE.matcher(path);
      if (m.matches()) {
        byte[] b = m.group(1).equals("img") ? uploads.get(m.group(2)) : m.group(1).equals("ch") ? png(Voice.parse(m.group(2)))
            : m.group(1).equals("tema") ? png(m.group(2).hashCode()) : null;
        reply(x, b == null ? 404 : 200, m.group(3).equals("png") ? "image/png" : "image/jpeg", b == null ? new byte[0] : b);
        return;
      }
      switch (path) {
        case "/s.php" -> json(x, o("status", "OK", "data", new JSONArray()
            .put(o("name", "DS", "type", 0, "level", 1, "host", voiceHost, "port", ds.getAsInt()))
            .put(o("name", "TS", "type", 1, "level", 1, "host", voiceHost, "port", ts.getAsInt()))));
        case "/sync.php" -> json(x, signIn(p));
        case "/reg.php" -> json(x, register(p));
        case "/lupa.php" -> json(x, accounts.byMail(p.getOrDefault("mail", "")) == null
            ? o("status", "error", "msg", "Email tidak terdaftar")
            : o("status", "ok", "title", "Periksa email Anda", "msg", "Petunjuk mengatur ulang sandi dikirim ke " + p.get("mail").trim()));
        case "/sandi.php" -> json(x, password(p));
        case "/delete.php" -> json(x, delete(p));
        case "/image.php" -> json(x, image(p, files));
        case "/loc.php" -> json(x, locations(p));
        case "/kata.php" -> {
          JSONArray words = new JSONArray();
          for (String w : Files.readAllLines(data.resolve("kata.txt"))) if (!w.isBlank()) words.put(o("d", w.trim()));
          json(x, o("status", "OK", "data", words));
        }
        case "/theme.php" -> json(x, theme(p));
        case "/ble_devices.json" -> reply(x, 200, "application/json", Files.readAllBytes(data.resolve("ble_devices.json")));
        case "/license.php", "/syaratketentuan.php", "/panduan.php", "/privasi.php" -> {
          String page = path.substring(1, path.length() - 4) + (path.equals("/privasi.php") ? "." + ("en".equals(p.get("lang")) ? "en" : "id") : "");
          reply(x, 200, "text/html; charset=utf-8", Files.readAllBytes(data.resolve("pages").resolve(page + ".html")));
        }
        default -> reply(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
      }
    } catch (Exception e) {
      reply(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  // ---- sign-in service stand-in ----

  JSONObject signIn(Map<String, String> p) {
    Account a = accounts.byMail(p.getOrDefault("mail", ""));
    if (a == null) return o("status", "mail", "msg", "Email belum terdaftar");
    if (!a.sandi.equals(p.get("sandi"))) return o("status", "sandi", "msg", "Sandi salah");
    return o("status", "ok", "data", Accounts.token(a.mail), "mail", a.mail);
  }

  JSONObject register(Map<String, String> p) {
    String name = p.getOrDefault("name", "").trim(), mail = p.getOrDefault("mail", "").trim(), sandi = p.getOrDefault("sandi", "");
    String focus = name.length() < 4 || !name.matches("[A-Za-z ]+") ? "name" : !MAIL.matcher(mail).matches() || accounts.byMail(mail) != null ? "mail"
        : sandi.length() < 5 ? "sandi" : "";
    if (!focus.isEmpty()) {
      String msg = focus.equals("name") ? "Nama minimal 4 huruf, hanya huruf dan spasi" : focus.equals("sandi") ? "Sandi minimal 5 huruf"
          : MAIL.matcher(mail).matches() ? "Email sudah terdaftar" : "Format alamat email salah";
      return o("status", "error", "info", "<font color='red'>Pendaftaran gagal</font>", "focus", focus, "msg", msg);
    }
    accounts.add(mail, sandi, name, "");
    return o("status", "ok", "title", "Pendaftaran berhasil", "msg", "Akun <b>" + mail.toLowerCase() + "</b> sudah dibuat. Silakan masuk.");
  }

  JSONObject password(Map<String, String> p) {
    Account a = accounts.byToken(p.getOrDefault("data", ""));
    if (a == null) return o("status", "error", "msg", "Akun tidak dikenal");
    if (p.getOrDefault("sandi", "").length() < 5) return o("status", "error", "msg", "Sandi minimal 5 huruf");
    a.sandi = p.get("sandi");
    return o("status", "ok", "msg", "Sandi sudah diubah");
  }

  JSONObject delete(Map<String, String> p) {
    if (p.containsKey("data")) {
      Account a = accounts.byToken(p.get("data"));
      if (a == null) return o("status", "error", "msg", "Akun tidak dikenal");
      accounts.remove(a);
      return o("status", "ok");
    }
    return p.getOrDefault("fdata", "").isEmpty() ? o("status", "error", "msg", "Akun tidak dikenal") : o("status", "ok");
  }

  JSONObject image(Map<String, String> p, Map<String, byte[]> files) {
    Account a = accounts.byToken(p.getOrDefault("data", ""));
    byte[] b = files.get("image");
    if (a == null || b == null || b.length == 0) return o("status", "error", "msg", a == null ? "Akun tidak dikenal" : "Tidak ada gambar");
    String name;
    synchronized (uploads) {
      name = a.code + "-" + (uploads.size() + 1);
      uploads.put(name, b);
    }
    a.pic = base() + "img/" + name + ".jpg";
    accounts.pictured.accept(a);
    return o("status", "ok", "pic", a.pic);
  }

  // ---- data ----

  JSONObject locations(Map<String, String> p) throws Exception {
    JSONArray provinces = new JSONArray(Files.readString(data.resolve("locations.json"))), out = new JSONArray();
    String want = p.getOrDefault("p", "");
    for (int i = 0; i < provinces.length(); i++) {
      JSONObject pr = provinces.getJSONObject(i);
      if (want.isEmpty()) {
        out.put(o("id", pr.getInt("id"), "name", pr.getString("name")));
      } else if (String.valueOf(pr.getInt("id")).equals(want.trim())) {
        JSONArray cities = pr.getJSONArray("cities");
        for (int k = 0; k < cities.length(); k++) out.put(o("id", pr.getInt("id") * 100 + k + 1, "name", cities.getString(k)));
      }
    }
    return out.length() == 0 ? o("status", "ERROR", "msg", "Provinsi tidak dikenal") : o("status", "OK", "data", out);
  }

  JSONObject theme(Map<String, String> p) throws Exception {
    JSONArray themes = new JSONArray(Files.readString(data.resolve("themes.json")));
    String install = p.getOrDefault("install", "").trim();
    if (!install.isEmpty()) {
      for (int i = 0; i < themes.length(); i++) {
        JSONObject t = themes.getJSONObject(i);
        String code = t.getString("code");
        if (install.equals(t.getString("id")) || install.equals(code)) {
          return o("status", "ok", "name", t.getString("name"), "code", code, "disp", base() + "tema/" + code + "-disp.png", "bg", base() + "tema/" + code + "-bg.png");
        }
      }
      return o("status", "error", "msg", "Tema tidak ditemukan");
    }
    int page = Voice.parse(p.getOrDefault("hal", "0")), size = 4;
    JSONArray out = new JSONArray();
    for (int i = page * size; i < Math.min(themes.length(), (page + 1) * size); i++) {
      JSONObject t = themes.getJSONObject(i);
      out.put(o("code", t.getString("code"), "name", t.getString("name"), "desc", t.optString("desc") + "<br>ID " + t.getString("id"),
          "url", base() + "tema/" + t.getString("code") + ".png"));
    }
    return o("status", "ok", "data", out, "more", themes.length() > (page + 1) * size);
  }

  /** A small solid PNG whose colour follows the seed (channel number, theme file name). */
  static byte[] png(int seed) throws IOException {
    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    int rgb = Color.HSBtoRGB((Math.floorMod(seed, 100) * 0.13f) % 1f, 0.6f, 0.8f);
    for (int y = 0; y < 64; y++) for (int xx = 0; xx < 64; xx++) img.setRGB(xx, y, rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  // ---- HTTP plumbing ----

  static void form(String raw, Map<String, String> p) {
    if (raw == null) return;
    for (String kv : raw.split("&")) {
      int eq = kv.indexOf('=');
      if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
    }
  }

  /** Reads a urlencoded or multipart/form-data body: text fields into p, file parts into files. */
  static void body(HttpExchange x, Map<String, String> p, Map<String, byte[]> files) throws IOException {
    byte[] b;
    try (InputStream in = x.getRequestBody()) {
      b = in.readAllBytes();
    }
    String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
    if (type.startsWith("application/x-www-form-urlencoded")) form(new String(b, StandardCharsets.UTF_8), p);
    int at = type.indexOf("boundary=");
    if (!type.startsWith("multipart/") || at < 0) return;
    String all = new String(b, StandardCharsets.ISO_8859_1), sep = "--" + type.substring(at + 9).replace("\"", "");
    for (String part : all.split(Pattern.quote(sep))) {
      int head = part.indexOf("\r\n\r\n");
      if (head < 0) continue;
      Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
      if (!name.find()) continue;
      String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
      byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
      if (part.substring(0, head).contains("filename=")) files.put(name.group(1), raw);
      else p.put(name.group(1), new String(raw, StandardCharsets.UTF_8));
    }
  }

  static void json(HttpExchange x, JSONObject j) throws IOException {
    reply(x, 200, "application/json; charset=utf-8", j.toString().getBytes(StandardCharsets.UTF_8));
  }

  static void reply(HttpExchange x, int status, String type, byte[] b) throws IOException {
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
    if (b.length > 0) x.getResponseBody().write(b);
    x.close();
  }
}
