/*
 * Stand-in for the Jaltadex app's backend (JaltadexApi.BASE) in tests: JDK only, bound to 127.0.0.1,
 * state in memory, every answer computed from it. Serves /api/auth/* (cookie "session"), HTML
 * /app-login (PKCE S256 one-time codes) and /signup, /api/transcribe (sox + pocketsphinx) and its
 * history, /api/usage, /api/voices, /api/synthesize (espeak-ng), /android/latest.json + release file.
 * Run:   java stubs/JaltadexBackend.java [port] [releaseFile]  (port 0 or absent = a free port); prints
 *        the base URL, http://127.0.0.1:PORT. Create accounts with POST /signup.
 * Tests: var b = JaltadexBackend.start(0, apkOrNull); b.addAccount(email, pw); ... b.stop();
 *        setPlan / setVerified / setCredits / endSessions are test-only state setters.
 */
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.OffsetDateTime;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import static java.util.stream.Collectors.joining;
import static java.nio.charset.StandardCharsets.*;

public final class JaltadexBackend {
  static final long FREE_GRANT = 6000, PAID_GRANT = 60000, PER_MINUTE = 200;
  static final String[][] V3 = { // id, name, descriptor, espeak-ng variant
      {"v3-aria", "Aria", "Warm, bright · English", "+f3"}, {"v3-noah", "Noah", "Calm, low · English", "+m3"}};
  static final List<String> VOICES = List.of("F1", "F2", "M1", "M2"); // espeak-ng +f1 +f2 +m1 +m2

  static final class Account {
    final String email; String password; volatile String plan = "free"; volatile boolean verified = true;
    long grant = FREE_GRANT, used, pack;
    final List<Map<String, Object>> history = new ArrayList<>(); // {id, text, duration_s, created_at}, newest first
    Account(String email, String password) { this.email = email; this.password = password; }
    long available() { return Math.max(0, grant - used) + pack; }
  }
  record Code(String email, String challenge) {}
  record Part(String filename, String type, byte[] data) {}
  record Res(int status, String type, byte[] body) {}
  /** Thrown to answer {"detail": detail} with the given status. */
  static final class Bad extends RuntimeException {
    final int status; final Object detail;
    Bad(int status, Object detail) { super(String.valueOf(detail)); this.status = status; this.detail = detail; }
  }

  final Map<String, Account> accounts = new ConcurrentHashMap<>();
  final Map<String, String> sessions = new ConcurrentHashMap<>(); // token -> email
  final Map<String, Code> codes = new ConcurrentHashMap<>();
  final AtomicLong ids = new AtomicLong();
  final SecureRandom random = new SecureRandom();
  final File release;
  final ExecutorService pool = Executors.newFixedThreadPool(8);
  final HttpServer server;
  volatile List<String> espeakLangs;

  public static JaltadexBackend start(int port, File release) throws IOException { return new JaltadexBackend(port, release); }

  private JaltadexBackend(int port, File release) throws IOException {
    this.release = release != null && release.isFile() ? release : null;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    server.setExecutor(pool);
    server.createContext("/", this::handle);
    server.start();
  }

  public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }
  public void stop() { server.stop(0); pool.shutdownNow(); }

  // ---- test-only setters ----
  /** Creates (or resets) a verified free account. */
  public synchronized void addAccount(String email, String password) { accounts.put(key(email), new Account(key(email), password)); }
  /** "free" has the 6000 grant; any other plan counts as paid (60000). */
  public synchronized void setPlan(String email, String plan) { Account a = need(email); a.plan = plan; a.grant = plan.equals("free") ? FREE_GRANT : PAID_GRANT; }
  public void setVerified(String email, boolean v) { need(email).verified = v; }
  /** Makes the available credits (monthly remaining + pack) exactly [credits]. */
  public synchronized void setCredits(String email, long credits) { Account a = need(email); a.used = Math.max(0, a.grant - credits); a.pack = Math.max(0, credits - a.grant); }
  /** Expires every session (the app should then re-login silently). */
  public void endSessions() { sessions.clear(); }

  Account need(String email) { return Objects.requireNonNull(accounts.get(key(email)), "no account " + email); }

  public static void main(String[] args) throws IOException {
    System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? new File(args[1]) : null).baseUrl());
  }

  // ---- routing ----
  void handle(HttpExchange x) {
    Res r;
    try { r = route(x); }
    catch (Bad e) { r = json(e.status, obj("detail", e.detail)); }
    catch (Exception e) { r = json(500, obj("detail", "server_error: " + e)); }
    try (x) {
      if (r.type != null) x.getResponseHeaders().set("Content-Type", r.type);
      x.sendResponseHeaders(r.status, r.body == null ? -1 : r.body.length);
      if (r.body != null) x.getResponseBody().write(r.body);
    } catch (IOException ignored) { }
  }

  Res route(HttpExchange x) throws Exception {
    String m = x.getRequestMethod(), p = x.getRequestURI().getPath(), k = m + " " + p;
    boolean post = m.equals("POST");
    Map<String, String> q = form(post && p.matches("/app-login|/signup") ? new String(body(x), UTF_8) : x.getRequestURI().getRawQuery());
    switch (k) {
      case "GET /app-login", "POST /app-login": return appLogin(x, q, post); // POST: q is the form body
      case "GET /signup", "POST /signup": return signup(x, q, post);
      case "GET /android/latest.json": return latest();
      case "POST /api/auth/login": return login(x, jsonBody(x));
      case "POST /api/auth/app-exchange": return exchange(x, jsonBody(x));
      case "GET /api/voices": return json(200, voices());
    }
    if (m.equals("GET") && release != null && p.equals("/android/" + release.getName()))
      return new Res(200, "application/vnd.android.package-archive", Files.readAllBytes(release.toPath()));
    if (!p.startsWith("/api/")) return notFound();
    String token = param(String.join(";", x.getRequestHeaders().getOrDefault("Cookie", List.of())), "session"), email = token == null ? null : sessions.get(token);
    Account a = email == null ? null : accounts.get(email);
    if (a == null) throw new Bad(401, "unauthorized");
    switch (k) {
      case "GET /api/auth/me": return json(200, user(a));
      case "POST /api/auth/logout":
        sessions.remove(token);
        x.getResponseHeaders().add("Set-Cookie", "session=; Path=/; Max-Age=0; HttpOnly");
        return json(200, obj("ok", true));
      case "POST /api/transcribe": return transcribe(a, multipart(x));
      case "GET /api/transcribe/history": return json(200, history(a, q.get("limit")));
      case "DELETE /api/transcribe/history":
        synchronized (this) { int n = a.history.size(); a.history.clear(); return json(200, obj("deleted", n)); }
      case "GET /api/usage": return json(200, usage(a));
      case "POST /api/synthesize": return synthesize(a, jsonBody(x));
    }
    if (m.equals("DELETE") && p.matches("/api/transcribe/history/\\d{1,18}")) {
      long id = Long.parseLong(p.substring(p.lastIndexOf('/') + 1));
      synchronized (this) { if (a.history.removeIf(h -> h.get("id").equals(id))) return new Res(204, null, null); }
    }
    return notFound();
  }

  static Res notFound() { return json(404, obj("detail", "not_found")); }

  // ---- auth ----
  static Map<String, Object> user(Account a) { return obj("email", a.email, "plan_tier", a.plan, "email_verified", a.verified); }

  void newSession(HttpExchange x, Account a) {
    String t = token();
    sessions.put(t, a.email);
    x.getResponseHeaders().add("Set-Cookie", "session=" + t + "; Path=/; HttpOnly");
  }

  Res login(HttpExchange x, Map<String, Object> b) {
    Account a = accounts.get(key(str(b, "email")));
    if (a == null || !a.password.equals(str(b, "password"))) throw new Bad(401, "invalid_credentials");
    newSession(x, a);
    return json(200, user(a));
  }

  Res exchange(HttpExchange x, Map<String, Object> b) throws Exception {
    String code = str(b, "code"), verifier = str(b, "code_verifier");
    Code c = code == null ? null : codes.remove(code); // spent either way
    Account a = c == null ? null : accounts.get(c.email);
    if (a == null || verifier == null || !c.challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(sha256(verifier.getBytes(US_ASCII)))))
      throw new Bad(400, "invalid_code");
    newSession(x, a);
    return json(200, obj("email", a.email));
  }

  /** GET shows the form; POST with good credentials (or, with intent=signup, new ones) -> 302 redirect?code=CODE. */
  Res appLogin(HttpExchange x, Map<String, String> f, boolean post) {
    String redirect = f.get("redirect"), challenge = f.get("code_challenge"), email = key(f.get("email")), pw = f.get("password");
    if (blank(redirect) || blank(challenge)) return page("/app-login", f, 400, "Missing redirect or code_challenge.");
    if (!post) return page("/app-login", f, 200, null);
    Account a;
    synchronized (this) {
      a = accounts.get(email);
      if (a == null && "signup".equals(f.get("intent")) && validNew(email, pw)) accounts.put(email, a = new Account(email, pw));
    }
    if (a == null || !a.password.equals(pw)) return page("/app-login", f, 401, "Wrong email or password.");
    String code = token();
    codes.put(code, new Code(a.email, challenge));
    return redirect(x, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
  }

  /** GET shows the form; POST creates the account and redirects to next (a path on this server). */
  Res signup(HttpExchange x, Map<String, String> f, boolean post) {
    String email = key(f.get("email")), pw = f.get("password"), next = f.getOrDefault("next", "/");
    if (!post) return page("/signup", f, 200, null);
    if (!validNew(email, pw)) return page("/signup", f, 400, "Enter an email address and a password.");
    synchronized (this) {
      if (accounts.containsKey(email)) return page("/signup", f, 409, "That email already has an account.");
      accounts.put(email, new Account(email, pw));
    }
    return redirect(x, next.startsWith("/") && !next.startsWith("//") ? next : "/");
  }

  static boolean validNew(String email, String pw) { return email.matches("[^@\\s]+@[^@\\s]+") && !blank(pw); }

  /** The email + password form; f's other fields (redirect, code_challenge, intent, next) go in hidden inputs. */
  static Res page(String action, Map<String, String> f, int status, String error) {
    String title = action.equals("/signup") || "signup".equals(f.get("intent")) ? "Create account" : "Sign in";
    String fields = f.entrySet().stream().filter(e -> !e.getKey().matches("email|password"))
        .map(e -> "<input type=hidden name=\"%s\" value=\"%s\">\n".formatted(esc(e.getKey()), esc(e.getValue()))).collect(joining());
    return new Res(status, "text/html; charset=utf-8", """
        <!doctype html><title>%1$s</title><h1>%1$s</h1>
        %2$s<form method=post action="%3$s">
        %4$s<input type=email name=email placeholder=Email required>
        <input type=password name=password placeholder=Password required>
        <button>%1$s</button></form>
        """.formatted(title, error == null ? "" : "<p class=error role=alert>" + esc(error) + "</p>\n", action, fields).getBytes(UTF_8));
  }

  static Res redirect(HttpExchange x, String location) {
    x.getResponseHeaders().set("Location", location);
    return new Res(302, null, null);
  }

  // ---- transcription, history, usage ----
  Res transcribe(Account a, Map<String, Part> parts) throws Exception {
    if (!a.verified) throw new Bad(403, "email_not_verified");
    Part audio = parts.get("audio"), modePart = parts.get("mode");
    if (audio == null || audio.data.length == 0) throw new Bad(400, "no_audio");
    String mode = modePart == null ? "" : new String(modePart.data, UTF_8).trim(), type = soxType(audio.filename, audio.type);
    Path in = Files.createTempFile("jaltadex", "." + (type == null ? "bin" : type)), wav = in;
    try {
      Files.write(in, audio.data);
      if (pcm16kMonoBytes(audio.data) < 0) { // anything else goes through sox first
        wav = Files.createTempFile("jaltadex", ".wav");
        if (type == null || run(List.of("sox", "-t", type, in.toString(), "-r", "16000", "-c", "1", "-b", "16", wav.toString())) == null)
          throw new Bad(400, "unreadable_audio");
      }
      long bytes = pcm16kMonoBytes(Files.readAllBytes(wav));
      if (bytes < 0) throw new Bad(400, "unreadable_audio");
      double dur = Math.round(bytes / 32.0) / 1000.0;
      if (dur < 0.3) throw new Bad(400, "too_short");
      long cost = Math.max(1, (long) Math.ceil(dur * PER_MINUTE / 60));
      synchronized (this) { if (a.available() < cost) throw new Bad(402, obj("limit_minutes", a.grant / PER_MINUTE)); }
      String out = run(List.of("pocketsphinx_continuous", "-infile", wav.toString(), "-logfn", "/dev/null"));
      if (out == null) throw new Bad(500, "asr_failed");
      String raw = out.lines().map(String::trim).filter(s -> !s.isEmpty()).collect(joining(" "));
      synchronized (this) {
        charge(a, cost);
        a.history.add(0, obj("id", ids.incrementAndGet(), "text", raw, "duration_s", dur, "created_at", OffsetDateTime.now().toString()));
      }
      return json(200, obj("text", raw, "raw_text", raw, "duration_s", dur, "mode", mode.isEmpty() ? "clean" : mode));
    } finally { Files.deleteIfExists(in); Files.deleteIfExists(wav); }
  }

  /** Spends the monthly grant first, then pack credits. */
  static void charge(Account a, long cost) {
    long monthly = Math.min(cost, Math.max(0, a.grant - a.used));
    a.used += monthly;
    a.pack = Math.max(0, a.pack - (cost - monthly));
  }

  /** Size of the data chunk when b is a 16 kHz mono 16-bit PCM WAV, else -1. */
  static long pcm16kMonoBytes(byte[] b) {
    var w = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    if (b.length < 12 || !new String(b, 0, 4, ISO_8859_1).equals("RIFF") || !new String(b, 8, 4, ISO_8859_1).equals("WAVE")) return -1;
    boolean fmt = false;
    for (long i = 12, n; i + 8 <= b.length; i += 8 + n + (n & 1)) { // walk the RIFF chunks
      int at = (int) i;
      String id = new String(b, at, 4, ISO_8859_1);
      n = Integer.toUnsignedLong(w.getInt(at + 4));
      if (id.equals("fmt ") && at + 24 <= b.length)
        fmt = w.getShort(at + 8) == 1 && w.getShort(at + 10) == 1 && w.getInt(at + 12) == 16000 && w.getShort(at + 22) == 16;
      else if (id.equals("data")) return fmt ? Math.min(n, b.length - at - 8) : -1;
    }
    return -1;
  }

  /** sox's input type: the file extension, else the content type's subtype (audio/x-wav -> wav). */
  static String soxType(String filename, String mime) {
    String ext = Objects.toString(filename, "").replaceAll("^[^.]*$|.*\\.", "").toLowerCase(Locale.ROOT); // after the last dot
    String sub = Objects.toString(mime, "").toLowerCase(Locale.ROOT).replaceAll(";.*|.*/(x-|vnd\\.)?", "").trim()
        .replace("wave", "wav").replace("mpeg", "mp3");
    return ext.matches("(?=.*[a-z])[a-z0-9]{2,5}") ? ext : sub.matches("[a-z0-9-]{2,6}") ? sub : null;
  }

  synchronized List<Map<String, Object>> history(Account a, String limit) {
    int n = limit != null && limit.matches("\\d{1,9}") ? Integer.parseInt(limit) : 50;
    return List.copyOf(a.history.subList(0, Math.min(a.history.size(), Math.max(1, Math.min(200, n)))));
  }

  synchronized Map<String, Object> usage(Account a) {
    return obj("plan_tier", a.plan, "monthly_grant", a.grant, "monthly_used", a.used,
        "monthly_remaining", Math.max(0, a.grant - a.used), "pack_credits", a.pack);
  }

  // ---- voices and speech ----
  Map<String, Object> voices() {
    var v3 = Arrays.stream(V3).map(v -> obj("id", v[0], "name", v[1], "descriptor", v[2])).toList();
    return obj("v3", v3, "voices", VOICES, "languages", langs().stream().filter(l -> l.length() == 2).toList());
  }

  /** The Language column of `espeak-ng --voices` plus each code's primary subtag (en-gb -> en), sorted (cached). */
  List<String> langs() {
    if (espeakLangs == null) {
      espeakLangs = Objects.toString(run(List.of("espeak-ng", "--voices")), "").lines().skip(1).map(l -> l.trim().split("\\s+")).filter(c -> c.length > 1)
          .flatMap(c -> java.util.stream.Stream.of(c[1], c[1].replaceAll("-.*", ""))).distinct().sorted().toList();
    }
    return espeakLangs;
  }

  Res synthesize(Account a, Map<String, Object> b) throws Exception {
    String text = str(b, "text"), voice = str(b, "voice"), lang = str(b, "lang");
    if (blank(text)) throw new Bad(400, "empty_text");
    String variant = "";
    String[] v3 = Arrays.stream(V3).filter(v -> v[0].equals(voice)).findFirst().orElse(null);
    if (v3 != null || "v3".equals(str(b, "backend"))) {
      if (v3 == null) throw new Bad(400, "unknown_voice");
      if (a.plan.equals("free")) throw new Bad(402, obj("error", "feature_gated", "message", "V3 voices need a paid plan."));
      variant = v3[3];
    } else if (!blank(voice)) {
      if (!VOICES.contains(voice)) throw new Bad(400, "unknown_voice");
      variant = "+" + voice.toLowerCase(Locale.ROOT);
    }
    if (blank(lang)) lang = "en";
    if (!langs().contains(lang)) throw new Bad(400, "unsupported_language");
    double speed = b.get("speed") instanceof Double d && d > 0 ? d : 1.0;
    long rate = Math.max(80, Math.min(450, Math.round(175 * speed)));
    long cost = (long) Math.ceil(1.5 * text.codePointCount(0, text.length()));
    synchronized (this) { if (a.available() < cost) throw new Bad(402, obj("message", "You're out of credits for this month.")); }
    Path wav = Files.createTempFile("jaltadex", ".wav");
    try {
      String ok = run(List.of("espeak-ng", "-w", wav.toString(), "-s", "" + rate, "-v", lang + variant, "--", text));
      byte[] audio = Files.readAllBytes(wav);
      if (ok == null) throw new Bad(500, "tts_failed");
      synchronized (this) { charge(a, cost); }
      return new Res(200, "audio/wav", audio); // always WAV, whatever "format" asked for
    } finally { Files.deleteIfExists(wav); }
  }

  // ---- update manifest ----
  Res latest() throws Exception {
    if (release == null) return notFound();
    return json(200, obj("versionCode", 44, "versionName", "3.1.0",
        "url", "/android/" + URLEncoder.encode(release.getName(), UTF_8).replace("+", "%20"),
        "notes", "Stand-in release " + release.getName(), "sha256", HexFormat.of().formatHex(sha256(Files.readAllBytes(release.toPath())))));
  }

  // ---- helpers ----
  /** Runs a command; its stdout, or null when it exits non-zero. */
  static String run(List<String> cmd) {
    try {
      Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      p.getOutputStream().close();
      String out = new String(p.getInputStream().readAllBytes(), UTF_8);
      return p.waitFor() == 0 ? out : null;
    } catch (IOException | InterruptedException e) { throw new Bad(500, cmd.get(0) + "_unavailable"); }
  }

  static byte[] sha256(byte[] b) throws NoSuchAlgorithmException { return MessageDigest.getInstance("SHA-256").digest(b); }
  String token() { byte[] t = new byte[32]; random.nextBytes(t); return Base64.getUrlEncoder().withoutPadding().encodeToString(t); }
  static String key(String email) { return email == null ? "" : email.trim().toLowerCase(Locale.ROOT); }
  static boolean blank(String s) { return s == null || s.isBlank(); }
  static String str(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? null : v.toString(); }
  static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

  static byte[] body(HttpExchange x) throws IOException { return x.getRequestBody().readAllBytes(); }

  static Map<String, String> form(String raw) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String kv : raw == null ? new String[0] : raw.split("&")) {
      int e = kv.indexOf('=');
      if (!kv.isEmpty()) m.putIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
    }
    return m;
  }

  static String dec(String s) { try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; } }

  /** A header parameter: boundary=..., name="...", filename="..." or a cookie. */
  static String param(String header, String name) {
    Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\r\n]*))").matcher(header);
    return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2).trim();
  }

  /** multipart/form-data parser: part name -> Part. Latin-1 maps bytes 1:1 to chars, so it is binary-safe. */
  static Map<String, Part> multipart(HttpExchange x) throws IOException {
    String ct = x.getRequestHeaders().getFirst("Content-Type"), bd = ct == null ? null : param(ct, "boundary");
    if (bd == null || !ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) throw new Bad(400, "expected_multipart");
    String s = new String(body(x), ISO_8859_1), delim = "\r\n--" + bd;
    Map<String, Part> parts = new HashMap<>();
    for (int i = s.indexOf(delim.substring(2)), head, stop; i >= 0 && !s.startsWith("--", i + delim.length() - 2) // "--bd--" ends it
        && (head = s.indexOf("\r\n\r\n", i)) >= 0 && (stop = s.indexOf(delim, head)) >= 0; i = stop + 2) {
      String h = new String(s.substring(i, head).getBytes(ISO_8859_1), UTF_8), name = param(h, "name");
      Matcher type = Pattern.compile("(?im)^content-type:(.*)$").matcher(h);
      if (name != null) parts.putIfAbsent(name, new Part(param(h, "filename"), type.find() ? type.group(1).trim() : null,
          s.substring(head + 4, stop).getBytes(ISO_8859_1)));
    }
    return parts;
  }

  // ---- JSON: writes maps, lists, strings, numbers, booleans; reads flat objects only ----
  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static Res json(int status, Object o) { return new Res(status, "application/json", toJson(o).getBytes(UTF_8)); }

  static String toJson(Object o) {
    if (o instanceof Map<?, ?> m)
      return m.entrySet().stream().map(e -> toJson(e.getKey()) + ":" + toJson(e.getValue())).collect(joining(",", "{", "}"));
    if (o instanceof Collection<?> c) return c.stream().map(JaltadexBackend::toJson).collect(joining(",", "[", "]"));
    if (!(o instanceof String s)) return String.valueOf(o); // null, Number, Boolean
    StringBuilder b = new StringBuilder("\"");
    for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
    return b.append('"').toString();
  }

  static final Pattern OPEN = Pattern.compile("\\s*\\{\\s*(}\\s*$)?"), MEMBER = Pattern.compile( // "key": value, then , or }
      "\\G\"((?:[^\"\\\\]++|\\\\.)*+)\"\\s*:\\s*(\"(?:[^\"\\\\]++|\\\\.)*+\"|true|false|null|-?\\d[\\d.eE+-]*+)\\s*([,}])\\s*");

  /** The request body as a flat JSON object (values: String, Double, Boolean or null), else 400 bad_json. */
  static Map<String, Object> jsonBody(HttpExchange x) throws IOException {
    String s = new String(body(x), UTF_8);
    Map<String, Object> m = new LinkedHashMap<>();
    Matcher j = OPEN.matcher(s);
    boolean open = j.lookingAt();
    if (open && j.group(1) != null) return m; // {}
    try {
      for (j.usePattern(MEMBER); open && j.find(); ) {
        String v = j.group(2);
        m.put(unescape(j.group(1)), v.startsWith("\"") ? unescape(v.substring(1, v.length() - 1))
            : v.equals("null") ? null : v.matches("true|false") ? (Object) Boolean.valueOf(v) : Double.valueOf(v));
        if (j.group(3).equals("}")) { open = false; if (j.end() == s.length()) return m; }
      }
    } catch (RuntimeException ignored) { }
    throw new Bad(400, "bad_json");
  }

  static String unescape(String s) {
    return Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(s).replaceAll(r -> {
      String e = r.group(1);
      int k = "nrtbf".indexOf(e);
      return Matcher.quoteReplacement(e.length() > 1 ? "" + (char) Integer.parseInt(e.substring(1), 16) : k < 0 ? e : "\n\r\t\b\f".substring(k, k + 1));
    });
  }
}
