package stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's voice (push-to-talk) server, not the real service: the protocol and state
 * shared by both transports (TlsLines "DS", Wss "TS"). Written from what the client sends and reads
 * (net.quarerio.socket.SocketReader and its senders). Every answer is computed from the requests and
 * the state kept here; the tamper answers (lg, lgv) are not checked, as only the real server knows them.
 */
public final class Voice {
  /** One client connection, whatever its transport. */
  public interface Link {
    void send(String json);
    void close();
  }

  // The client's talk messages (net.quarerio.audio.AudioRecorder): {"talk":"on","tid":T} asks for the
  // floor, {"a":"<b64>-<b64>…","tid":T} carries Opus packets, {"talk":"off","tid":T} ends talk T.

  static final int VOICE = 2, OPERATOR = 3, SILENT = 4, CONTROLLED = 5, WAIT = 6, MODERATOR = 7;
  static final String[] ROLE = {"", "", "Voice", "Operator", "Silent", "Controlled", "Wait", "Moderator"};
  static final int PAGE = 10;

  final class Client {
    final Link link;
    int id, channel = -1, type = VOICE, tid, lp, lc;
    String nonce, name = "", info = "", code = "", pic = "", mail = "", pc = "";
    long talkStart;
    final Set<Integer> granted = new HashSet<>();

    Client(Link link) { this.link = link; }
  }

  static final class Channel {
    int n, limit;
    String name, info = "", key = "", title = "", notice = "";
    boolean multi;
  }

  final Backend.Accounts accounts;
  final List<int[]> ranges = new ArrayList<>();
  final Map<Integer, Channel> channels = new HashMap<>();
  final Map<Link, Client> clients = new LinkedHashMap<>();
  final Map<String, Integer> talkers = new HashMap<>();
  final SecureRandom random = new SecureRandom();
  final int max, heartbeat = Integer.getInteger("stubs.heartbeat", 30);
  String web = "https://query.radio.example/";
  int nextId = 1, lists;

  public Voice(Path data, Backend.Accounts accounts) throws Exception {
    this.accounts = accounts;
    accounts.pictured = this::picture;
    JSONObject conf = new JSONObject(Files.readString(data.resolve("channels.json")));
    max = conf.optInt("max", 100);
    JSONArray r = conf.getJSONArray("ranges");
    for (int i = 0; i < r.length(); i++) ranges.add(new int[] {r.getJSONArray(i).getInt(0), r.getJSONArray(i).getInt(1)});
    JSONArray cs = conf.getJSONArray("channels");
    for (int i = 0; i < cs.length(); i++) {
      JSONObject c = cs.getJSONObject(i);
      Channel k = channel(c.getInt("n"));
      k.name = c.optString("name", k.name);
      k.info = c.optString("info");
      k.key = c.optString("key");
      k.title = c.optString("title");
      k.notice = c.optString("notice");
      k.multi = c.optBoolean("multi");
      k.limit = c.optInt("limit");
      channels.put(k.n, k);
    }
  }

  static JSONObject o(Object... kv) {
    JSONObject j = new JSONObject();
    try {
      for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return j;
  }

  static JSONObject put(JSONObject j, String k, Object v) {
    try {
      return j.put(k, v);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  static void send(Client c, JSONObject j) { c.link.send(j.toString()); }

  /** Sends a message of the server's own (notice, toast, exit, lockch, disconnect…) to the client with this id. */
  public synchronized boolean sendTo(int id, JSONObject j) {
    Client c = byId(id);
    if (c != null) send(c, j);
    return c != null;
  }

  public synchronized void opened(Link l) { clients.put(l, new Client(l)); }

  public synchronized void closed(Link l) {
    Client c = clients.remove(l);
    if (c != null && c.channel >= 0) leave(c);
  }

  public synchronized void message(Link l, String line) {
    Client c = clients.get(l);
    JSONObject j;
    try {
      j = new JSONObject(line);
    } catch (JSONException e) {
      return;
    }
    if (c == null) return;
    if (j.has("client")) {
      c.nonce = Long.toHexString(random.nextLong());
      send(c, o("lg", c.nonce, "tm", heartbeat));
    } else if (j.has("version")) {
      login(c, j);
    } else if (c.channel < 0) {
      return;
    } else if (j.has("ds")) {
      send(c, o("dr", j.opt("ds")));
    } else if (j.has("channel")) {
      change(c, j);
    } else if (j.has("jump")) {
      jump(c, j.optInt("jump"), j);
    } else if (j.has("chinfo") || j.has("chinfolook")) {
      String k = j.has("chinfo") ? "chinfo" : "chinfolook";
      int n = j.optInt(k);
      Channel ch = channel(n);
      send(c, o(k, n, "uniq", j.optString("uniq"), "cname", ch.name,
          "cinfo", ch.info + (ch.info.isEmpty() ? "" : "<br>") + members(n, null).size() + " pengguna",
          "cm", n == c.channel && c.type == MODERATOR, "pv", n == c.channel, "h", web + "ch/" + n + ".png"));
    } else if (j.has("picb")) {
      Client t = byId(j.optInt("picb"));
      send(c, o("picb", t == null ? "" : t.pic, "uniq", j.optString("uniq")));
    } else if (j.has("clist")) {
      clist(c, j.optString("clist"), j.optInt("hal"));
    } else if (j.has("name")) {
      rename(c, j.optString("name"), false);
    } else if (j.has("info")) {
      c.info = j.optString("info");
      for (Client m : members(c.channel, null)) send(m, o("info", c.info, "i", c.id));
    } else if (j.has("loc")) {
      c.lp = j.optInt("lp");
      c.lc = j.optInt("lc");
    } else if (j.has("inviteprivatechat")) {
      invite(c, byId(j.optInt("inviteprivatechat")));
    } else if (j.has("setprivatechat")) {
      privateChat(c, j.optString("setprivatechat").trim());
    } else if (j.has("setprivatechatremove")) {
      privateChat(c, "");
    } else if (j.has("hangup") || j.has("ctype")) {
      command(c, byId(j.has("hangup") ? j.optInt("hangup") : j.optInt("id")), j.has("hangup") ? 0 : j.optInt("ctype"));
    } else if (j.has("getinfo")) {
      Client t = byId(j.optInt("getinfo"));
      if (t == null) send(c, o("toast", "Pengguna sudah tidak tersambung"));
      else send(c, o("notice", t.id, "title", t.name, "message", "Kode: " + t.code + "<br>Info: " + t.info
          + "<br>Channel: " + t.channel + "<br>Peran: " + ROLE[t.type]));
    } else if (j.has("report")) {
      send(c, o("toast", "Laporan tentang " + j.optString("rname") + " sudah diterima"));
    } else if (j.has("ui")) {
      ui(c, j.optString("ui"), j.optString("act"), j.optString("val"));
    } else if (j.has("talk")) {
      if (j.optString("talk").equals("on")) talk(c, j.optInt("tid"));
      else if (j.optInt("tid") == c.tid) endTalk(c);
    } else if (j.has("a") && c.tid != 0 && j.optInt("tid") == c.tid) {
      audio(c, j);
    }
  }

  // ---- session and channels ----

  void login(Client c, JSONObject j) {
    if (c.nonce == null || c.channel >= 0) return;
    String ed = j.optString("edata"), fd = j.optString("fdata");
    Backend.Account a = ed.isEmpty() ? null : accounts.byToken(ed);
    if (a == null && (fd.isEmpty() || !ed.isEmpty())) {
      send(c, o("auth", "exit", "title", "Login", "message", "Akun tidak dikenal. Silakan masuk lagi."));
      return;
    }
    c.id = nextId++;
    c.mail = a == null ? "" : a.mail;
    c.name = clean(j.optString("name"), a == null ? "Tamu " + c.id : a.name);
    c.info = j.optString("info");
    c.pic = a == null ? "" : a.pic;
    c.code = a == null ? "T" + c.id : a.code;
    c.lp = j.optInt("lp");
    c.lc = j.optInt("lc");
    int want = j.optInt("channel");
    if (channel(want).key.length() > 0 && channel(want).key.equals(j.optString("channelkey"))) c.granted.add(want);
    int ch = allowed(c, want) ? want : first(c);
    boolean multi = false;
    for (Client o : clients.values()) multi |= o != c && o.channel >= 0 && !c.mail.isEmpty() && o.mail.equals(c.mail);
    c.type = members(ch, null).isEmpty() ? MODERATOR : VOICE;
    c.channel = ch;
    // "ar": reports are taken; "sol": pictures on the participants list, as the client asked ("sol").
    JSONObject ok = o("auth", "ok", "id", c.id, "name", c.name, "channel", ch, "code", c.code, "info", c.info,
        "pict", c.pic, "max", max, "type", c.type, "multi", multi, "ar", true, "sol", j.optBoolean("sol"));
    send(c, a == null ? put(ok, "fname", c.name) : ok);
    for (int[] r : ranges) send(c, o("rg", r[0], "re", r[1]));
    welcome(c, true);
    if (ch != want && inRange(want)) send(c, o("channelkey", want));
  }

  void change(Client c, JSONObject j) {
    int want = j.optInt("channel"), ac = j.optInt("ac"), ch = want;
    if (j.optBoolean("scan")) {
      ch = next(c, want, 1, true);
    } else if (!allowed(c, ch) && ac > 0) {
      ch = next(c, want, ac == 3 ? 1 : -1, false);
    }
    boolean refused = !allowed(c, ch);
    if (refused) ch = c.channel;
    privateChat(c, "");
    boolean moved = ch != c.channel;
    if (moved) {
      leave(c);
      c.type = members(ch, null).isEmpty() ? MODERATOR : VOICE;
      c.channel = ch;
    }
    JSONObject r = o("channel", ch, "uniq", j.optString("uniq"), "type", c.type, "multi", channel(ch).multi);
    send(c, c.granted.contains(ch) && !channel(ch).key.isEmpty() ? put(r, "channelkey", channel(ch).key) : r);
    welcome(c, moved);
    if (refused && want != ch && inRange(want)) send(c, o("channelkey", want));
  }

  /** What a client gets on entering channel c.channel: everyone's join (its own too), title, talk state. */
  void welcome(Client c, boolean announce) {
    Channel k = channel(c.channel);
    for (Client m : members(c.channel, null)) {
      send(c, join(m));
      if (m != c && announce) send(m, join(c));
    }
    for (Client m : members(c.channel, null)) {
      if (m.pc.length() > 0) send(c, o(m.pc.equals(c.pc) ? "privatechatgroup" : "privatechat", m.id));
    }
    send(c, o("chtitle", k.title));
    send(c, o("te", c.type != SILENT, "tc2", k.limit > 0));
    if (c.type == MODERATOR) send(c, o("chcnf", true, "to", true, "ts", true, "ao", true, "av", true, "ac", true, "aw", true, "as", true));
    if (k.notice.length() > 0) send(c, o("notice", k.n, "title", k.name, "message", k.notice));
  }

  JSONObject join(Client m) {
    return o("join", m.id, "name", m.name, "info", m.info, "type", m.type, "code", m.code, "h", m.pic, "l", "");
  }

  void leave(Client c) {
    endTalk(c);
    int ch = c.channel;
    c.channel = -1;
    List<Client> rest = members(ch, null);
    for (Client m : rest) send(m, o("part", c.id));
    if (c.type == MODERATOR && !rest.isEmpty() && rest.stream().noneMatch(m -> m.type == MODERATOR)) {
      setType(rest.get(0), MODERATOR);
    }
  }

  void jump(Client c, int n, JSONObject j) {
    Channel k = channel(n);
    if (!inRange(n)) {
      send(c, o("toast", "Channel " + n + " tidak tersedia"));
    } else if (!allowed(c, n) && j.optString("channelkey").equals(k.key)) {
      c.granted.add(n);
      send(c, o("jump", n));
    } else if (!allowed(c, n)) {
      if (j.has("channelkey")) send(c, o("toast", "Kunci channel " + n + " salah"));
      send(c, o("channelkey", n));
    } else {
      send(c, o("jump", n));
    }
  }

  void clist(Client c, String uniq, int page) {
    TreeSet<Integer> list = new TreeSet<>(channels.keySet());
    for (Client m : clients.values()) if (m.channel >= 0) list.add(m.channel);
    List<Integer> all = new ArrayList<>(list);
    if (page == 0) send(c, o("clist", uniq, "type", "clid", "clistid", ++lists));
    JSONArray rows = new JSONArray();
    for (int i = page * PAGE; i < Math.min(all.size(), (page + 1) * PAGE); i++) {
      Channel k = channel(all.get(i));
      int count = members(k.n, null).size();
      rows.put(o("ch", String.valueOf(k.n), "cname", k.name, "cuser", count + " pengguna", "cinfo", k.info,
          "color", k.key.length() > 0 ? 7 : count > 0 ? 2 : 0));
    }
    send(c, o("clist", uniq, "type", "cd", "cdt", rows.toString()));
    if (all.size() > (page + 1) * PAGE) send(c, o("clist", uniq, "type", "next", "hal", page + 1));
  }

  /** A new photo of an account: its sessions show it to their channels. */
  synchronized void picture(Backend.Account a) {
    for (Client c : clients.values()) {
      if (c.channel < 0 || !c.mail.equals(a.mail)) continue;
      c.pic = a.pic;
      for (Client m : members(c.channel, null)) send(m, o("pic", c.pic, "id", c.id));
    }
  }

  void rename(Client c, String name, boolean fromServer) {
    c.name = clean(name, c.name);
    if (fromServer) send(c, o("setName", c.name));
    for (Client m : members(c.channel, null)) if (m != c || !fromServer) send(m, o("name", c.name, "i", c.id));
  }

  // ---- private chat ----

  void invite(Client c, Client t) {
    if (t == null || t == c || t.channel != c.channel) {
      send(c, o("toast", "Pengguna tidak ada di channel ini"));
      return;
    }
    if (c.pc.isEmpty()) privateChat(c, String.format("%06x", random.nextInt(0x1000000)));
    send(t, o("privatechatinvitation", c.id, "name", c.name, "key", c.pc));
    send(t, o("notifyinfo", 1, "type", 1, "number", 0, "title", "Obrolan pribadi", "text", c.name + " mengundang Anda"));
    send(c, o("toast", "Undangan dikirim ke " + t.name));
  }

  void privateChat(Client c, String key) {
    if (key.equals(c.pc)) return;
    if (c.pc.length() > 0) {
      endTalk(c);
      c.pc = "";
      send(c, o("setprivatechatremove", true));
      for (Client m : members(c.channel, null)) send(m, o("privatechatremove", c.id));
    }
    if (key.isEmpty()) return;
    endTalk(c);
    c.pc = key;
    send(c, o("setprivatechat", key));
    for (Client m : members(c.channel, null)) {
      send(m, o(key.equals(m.pc) ? "privatechatgroup" : "privatechat", c.id));
      if (m != c && key.equals(m.pc)) send(c, o("privatechatgroup", m.id));
    }
  }

  // ---- moderator commands ----

  /** role 0: hang up the target's talk; otherwise give the target that role. */
  void command(Client c, Client t, int role) {
    if (c.type != MODERATOR || t == null || t.channel != c.channel) {
      send(c, o("toast", c.type != MODERATOR ? "Hanya moderator yang bisa" : "Pengguna tidak ada di channel ini"));
    } else if (role == 0) {
      if (t.tid == 0) {
        send(c, o("toast", t.name + " tidak sedang bicara"));
        return;
      }
      endTalk(t);
      send(t, o("hangup", c.id));
      send(c, o("toast", t.name + " diputus"));
    } else if (role >= VOICE && role <= MODERATOR) {
      setType(t, role);
      send(t, o("toast", "Peran Anda sekarang " + ROLE[role]));
    }
  }

  void setType(Client t, int role) {
    if (role == SILENT) endTalk(t);
    t.type = role;
    for (Client m : members(t.channel, null)) send(m, o("ctype", role, "id", t.id));
    send(t, o("te", role != SILENT, "tc2", channel(t.channel).limit > 0));
    if (role == MODERATOR) send(t, o("chcnf", true, "to", true, "ts", true, "ao", true, "av", true, "ac", true, "aw", true, "as", true));
  }

  // ---- talk ----

  String group(Client c) { return c.channel + "/" + c.pc; }

  void talk(Client c, int tid) {
    Channel k = channel(c.channel);
    Integer now = talkers.get(group(c));
    if (c.type == SILENT) {
      send(c, o("tres", 4, "tid", tid, "ttype", 3));
    } else if (c.type == WAIT || c.type == CONTROLLED) {
      send(c, o("tres", 3, "tid", tid, "ttype", 1, "tx", "Menunggu izin moderator"));
    } else if (!k.multi && now != null && now != c.id) {
      send(c, o("tres", 4, "tid", tid, "ttype", 2));
    } else {
      if (c.tid != 0) endTalk(c);
      c.tid = tid;
      c.talkStart = System.currentTimeMillis();
      if (!k.multi) talkers.put(group(c), c.id);
      send(c, o("tres", 2, "tid", tid));
      if (k.limit > 0) send(c, o("tc", 1, "ts", true, "td", k.limit, "tm", k.limit, "tdy", false, "tsr", false));
      for (Client m : listeners(c)) send(m, o("talk", "on", "i", c.id));
    }
  }

  void audio(Client c, JSONObject j) {
    Channel k = channel(c.channel);
    if (k.limit > 0 && System.currentTimeMillis() - c.talkStart > k.limit * 1000L) {
      send(c, o("tres", 4, "tid", c.tid, "ttype", 6));
      endTalk(c);
      return;
    }
    JSONObject out = o(k.multi ? "b" : "a", j.optString("a"), "i", c.id);
    if (j.has("d")) put(out, "d", j.optBoolean("d"));
    for (Client m : listeners(c)) send(m, out);
  }

  void endTalk(Client c) {
    if (c.tid == 0) return;
    c.tid = 0;
    talkers.remove(group(c), c.id);
    for (Client m : listeners(c)) send(m, o("talk", "off", "i", c.id));
  }

  List<Client> listeners(Client c) { return members(c.channel, c); }

  // ---- server-built menu ("ui") ----

  void ui(Client c, String u, String act, String val) {
    boolean mod = c.type == MODERATOR;
    Channel k = channel(c.channel);
    String back = "";
    if (act.equals("myname")) rename(c, val, true);
    if (act.equals("myinfo")) {
      c.info = val.trim();
      send(c, o("setInfo", c.info));
      for (Client m : members(c.channel, null)) send(m, o("info", c.info, "i", c.id));
    }
    if (mod && act.equals("cname")) k.name = clean(val, k.name);
    if (mod && act.equals("cinfo")) k.info = val.trim();
    if (mod && act.equals("ckey")) {
      k.key = val.trim().equals("-") ? "" : val.trim();
      c.granted.add(k.n);
    }
    if (mod && (act.equals("cname") || act.equals("cinfo") || act.equals("ckey"))) channels.put(k.n, k);
    int colon = val.indexOf(':');
    if (act.equals("role") && colon > 0) {
      if (mod && parse(val.substring(colon + 1)) >= VOICE) command(c, byId(parse(val.substring(0, colon))), parse(val.substring(colon + 1)));
      act = "user";
      val = val.substring(0, colon);
    }
    send(c, o("ui", u, "act", "clear"));
    if (act.equals("users") || act.equals("user") && byId(parse(val)) == null) {
      back = "menu";
      send(c, o("ui", u, "act", "bar", "id", "t", "text", "Pengguna di channel " + c.channel));
      for (Client m : members(c.channel, null)) {
        send(c, o("ui", u, "act", "button", "id", "u" + m.id, "type", mod ? "next" : "note", "title", m.name,
            "desc", ROLE[m.type] + " (" + m.code + ")", "uiact", "user", "uival", String.valueOf(m.id)));
      }
    } else if (act.equals("user")) {
      back = "users";
      Client t = byId(parse(val));
      send(c, o("ui", u, "act", "bar", "id", "t", "text", t.name + ": " + ROLE[t.type]));
      for (int r = VOICE; r <= MODERATOR; r++) {
        if (r != t.type) send(c, o("ui", u, "act", "button", "id", "r" + r, "type", "click", "title", "Jadikan " + ROLE[r],
            "desc", "", "uiact", "role", "uival", t.id + ":" + r));
      }
    } else {
      send(c, o("ui", u, "act", "bar", "id", "t", "text", "Channel " + c.channel + ": " + k.name));
      send(c, o("ui", u, "act", "note", "id", "n", "text", members(c.channel, null).size() + " pengguna, peran Anda " + ROLE[c.type]));
      send(c, input(u, "myname", "Nama saya", c.name, "text"));
      send(c, input(u, "myinfo", "Info saya", c.info, "text"));
      if (mod) {
        send(c, input(u, "cname", "Nama channel", k.name, "text"));
        send(c, input(u, "cinfo", "Info channel", k.info, "text"));
        send(c, input(u, "ckey", "Kunci channel (- untuk membuka)", k.key, "text"));
      }
      send(c, o("ui", u, "act", "space", "id", "s"));
      send(c, o("ui", u, "act", "button", "id", "users", "type", "next", "title", "Pengguna", "desc", "", "uiact", "users", "uival", ""));
    }
    if (back.length() > 0) send(c, o("ui", u, "act", "back", "uiact", back, "uival", ""));
    send(c, o("ui", u, "act", "finish"));
  }

  static JSONObject input(String u, String act, String title, String value, String type) {
    return o("ui", u, "act", "button", "id", act, "type", "input", "title", title, "desc", value, "uiact", act, "uival", "",
        "ititle", title, "itype", type, "itext", value, "imax", 40);
  }

  // ---- helpers ----

  Channel channel(int n) {
    Channel k = channels.get(n);
    if (k != null) return k;
    k = new Channel();
    k.n = n;
    k.name = "Channel " + n;
    return k;
  }

  boolean inRange(int n) {
    for (int[] r : ranges) if (n >= r[0] && n <= r[1]) return true;
    return false;
  }

  boolean allowed(Client c, int n) { return inRange(n) && (channel(n).key.isEmpty() || c.granted.contains(n)); }

  int first(Client c) { return next(c, ranges.get(0)[0], 1, false); }

  /** The first channel from n on in direction dir (wrapping) that c may enter, and with others in it if busy. */
  int next(Client c, int n, int dir, boolean busy) {
    for (int i = 0, ch = n; i <= max; i++, ch = (ch + dir + max) % max) {
      if (allowed(c, ch) && (!busy || members(ch, null).stream().anyMatch(m -> m != c))) return ch;
    }
    return n;
  }

  /** Everyone on channel n; with `except`, those in its private chat (or outside any, like it) but itself. */
  List<Client> members(int n, Client except) {
    List<Client> r = new ArrayList<>();
    for (Client m : clients.values()) {
      if (m.channel == n && n >= 0 && m != except && (except == null || m.pc.equals(except.pc))) r.add(m);
    }
    return r;
  }

  Client byId(int id) {
    for (Client m : clients.values()) if (m.id == id && m.channel >= 0) return m;
    return null;
  }

  static int parse(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  static String clean(String s, String fallback) {
    s = s.trim().replaceAll("\\s+", " ");
    return s.isEmpty() ? fallback : s.length() > 30 ? s.substring(0, 30) : s;
  }

  /** Drops every client (the server stops). */
  synchronized void closeAll() {
    for (Link l : new ArrayList<>(clients.keySet())) l.close();
    clients.clear();
    talkers.clear();
  }
}
