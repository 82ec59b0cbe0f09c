/*
 * Backend stand-in for tests and local runs (not the real backend). It follows the contract in
 * /work/shared/notes/API.md: one HTTPS server on 127.0.0.1:443 answers for every host the app names,
 * routing on method + path only. State lives in memory, seeded from seed.json.
 *
 * System properties:
 *   stub.keystore  PKCS12 key store (password changeit) made by keytool at build time. Default: the first
 *                  existing of <module>/target/stub-keystore.p12 (found next to the class files or jar),
 *                  target/stub-keystore.p12, stubs/server/target/stub-keystore.p12, ../stubs/server/target/...
 *   stub.seed      seed file to load instead of the bundled stubs/server/seed.json (classpath).
 *   stub.port      port (default 443).
 * Clients: -Djdk.net.hosts.file=stubs/server/hosts -Djavax.net.ssl.trustStore=<the p12>
 *          -Djavax.net.ssl.trustStorePassword=changeit
 *
 * Test hooks: start(), stop(), reset(), approvePayments(boolean), expireTokens(), resetCode(username), device(token).
 * PayPal stand-in page: GET https://shop.example/paypal/<ID_ordine>?token=<Shop_token> (step 1's Data and
 * payable orders carry it as Url_pagamento). Its link leads to .../paypal/<ID_ordine>/success?paymentId=...
 * only after approvePayments(true); otherwise to .../paypal/<ID_ordine>/cancel.
 */
package stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public final class StubServer {
    static final String API_KEY = "API_USERNAME:API_PASSWORD";
    static final int PAGE = 10;
    private static StubServer instance;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpsServer http;
    private final SecureRandom rnd = new SecureRandom();
    private JsonObject db;
    private boolean approve;
    private final Map<String, String> access = new HashMap<>(), refresh = new HashMap<>(), resetCodes = new HashMap<>(),
            devices = new HashMap<>();
    private final Set<String> apiTokens = new HashSet<>();
    private final Map<String, Integer> payments = new HashMap<>();

    private StubServer(int port) throws Exception {
        reset();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore())) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once per JVM; later calls return the running instance. */
    public static synchronized StubServer start() {
        if (instance == null) {
            for (int tries = 0; instance == null; tries++) {
                try { instance = new StubServer(Integer.getInteger("stub.port", 443)); }
                catch (java.net.BindException e) { // another test JVM holds the port: wait for it (development aid)
                    if (tries > 1200) throw new IllegalStateException("stub server: " + e, e);
                    try { Thread.sleep(500); } catch (InterruptedException ie) { throw new IllegalStateException(ie); }
                }
                catch (Exception e) { throw new IllegalStateException("stub server: " + e, e); }
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) { instance.http.stop(0); instance = null; }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stub server listening on https://127.0.0.1:" + Integer.getInteger("stub.port", 443));
    }

    /** Back to the seed: data, sessions, reset codes and payments; payments unapproved. */
    public synchronized void reset() {
        db = loadSeed();
        db.add("carrelli", new JsonArray());
        access.clear(); refresh.clear(); resetCodes.clear(); devices.clear(); apiTokens.clear(); payments.clear();
        approve = false;
    }

    /** Test hook: the PayPal stand-in page approves (true) or cancels (false, the default) payments. */
    public synchronized void approvePayments(boolean approved) { approve = approved; }

    /** Every access token issued so far stops working (401); refresh tokens stay valid. */
    public synchronized void expireTokens() { access.clear(); }

    /** The reset code last requested for an account (what the real backend would e-mail or text). */
    public synchronized String resetCode(String username) {
        JsonObject u = findLogin(username);
        return u == null ? null : resetCodes.get(key(u));
    }

    /** Test hook: the pick-up points that the lookup answers with, to change in place. */
    public synchronized JsonArray pudo() { return db.getAsJsonArray("pudo"); }

    /** The account ("u<ID_utente>" or "c<ID_cliente>") a push token was subscribed for, or null. */
    public synchronized String device(String token) { return devices.get(token); }

    private static Path keystore() {
        List<String> c = new ArrayList<>();
        String p = System.getProperty("stub.keystore");
        if (p != null) return Paths.get(p);
        try {
            Path code = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            c.add(code.getParent().resolve("stub-keystore.p12").toString());
        } catch (Exception ignored) { }
        c.addAll(List.of("target/stub-keystore.p12", "stubs/server/target/stub-keystore.p12", "../stubs/server/target/stub-keystore.p12"));
        for (String s : c) if (Files.isRegularFile(Paths.get(s))) return Paths.get(s);
        throw new IllegalStateException("no key store found (build stubs/server or set -Dstub.keystore), tried " + c);
    }

    private static JsonObject loadSeed() {
        try {
            String p = System.getProperty("stub.seed");
            InputStream in = p != null ? Files.newInputStream(Paths.get(p)) : StubServer.class.getResourceAsStream("/stubs/server/seed.json");
            if (in == null) in = Files.newInputStream(Files.exists(Paths.get("seed.json")) ? Paths.get("seed.json") : Paths.get("stubs/server/seed.json"));
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return JsonParser.parseReader(r).getAsJsonObject(); }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    record Req(String method, String path, String[] seg, Map<String, String> p, Headers h, String host) {
        String get(String k) { return p.getOrDefault(k, ""); }
        int num(String k) { return toInt(get(k)); }
        boolean has(String k) { return p.containsKey(k); }
    }

    record Resp(int status, String type, byte[] body) { }

    private void handle(HttpExchange ex) throws IOException {
        Resp res;
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> p = new LinkedHashMap<>(parseForm(uri.getRawQuery()));
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            p.putAll(ct.startsWith("multipart/") ? parseMultipart(new String(body, StandardCharsets.UTF_8), ct)
                    : parseForm(new String(body, StandardCharsets.UTF_8)));
            String path = uri.getPath();
            String[] seg = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("shop.example").replaceAll(":\\d+$", "");
            Req r = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), path, seg, p, ex.getRequestHeaders(), host);
            synchronized (this) { res = route(r); }
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, env(false, "Errore interno: " + e, JsonNull.INSTANCE));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(res.body); }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The app writes each part as CRLF, headers, CRLF CRLF, value, CRLF "--boundary--" CRLF (no opening line). */
    static Map<String, String> parseMultipart(String body, String ct) {
        Map<String, String> m = new LinkedHashMap<>();
        String b = ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : body.split(java.util.regex.Pattern.quote("--" + b))) {
            part = part.replaceFirst("^(--)?\\s*", "");
            int sep = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher nm = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (sep < 0 || !nm.find() || nm.start() > sep) continue;
            String v = part.substring(sep + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            m.put(nm.group(1), v);
        }
        return m;
    }

    static Resp json(int status, JsonElement e) {
        StringBuilder sb = new StringBuilder();
        for (char c : GSON.toJson(e).toCharArray()) {
            if (c < 0x80) sb.append(c); else sb.append(String.format("\\u%04x", (int) c));
        }
        return new Resp(status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.US_ASCII));
    }

    static JsonObject env(boolean ok, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", ok);
        o.addProperty("Message", msg);
        o.add("Data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static Resp ok(JsonElement data) { return json(200, env(true, "", data)); }
    static Resp ok(JsonElement data, String msg) { return json(200, env(true, msg, data)); }
    static Resp fail(String msg) { return json(200, env(false, msg, JsonNull.INSTANCE)); }

    static Resp html(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new Resp(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- small helpers

    static int toInt(String s) { try { return (int) Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }
    static double toDouble(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; } }
    static boolean yes(String s) { return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("si"); }
    static int i(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : toInt(e.getAsString()); }
    static double d(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); }
    static boolean b(JsonObject o, String k) { JsonElement e = o.get(k); return e != null && !e.isJsonNull() && e.getAsBoolean(); }
    static String s(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    static double r2(double v) { return Math.round(v * 100) / 100.0; }
    static boolean has(String hay, String needle) { return hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT)); }
    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            String k = (String) kv[n];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number x) o.addProperty(k, x);
            else if (v instanceof Boolean x) o.addProperty(k, x);
            else o.add(k, v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(Collection<? extends JsonElement> l) { JsonArray a = new JsonArray(); l.forEach(a::add); return a; }

    List<JsonObject> all(String coll) {
        List<JsonObject> l = new ArrayList<>();
        db.getAsJsonArray(coll).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    List<JsonObject> where(String coll, Predicate<JsonObject> f) { return all(coll).stream().filter(f).collect(Collectors.toList()); }
    JsonObject find(String coll, String k, int id) { return id == 0 ? null : where(coll, o -> i(o, k) == id).stream().findFirst().orElse(null); }
    int nextId(String coll, String k, int base) { return Math.max(base, all(coll).stream().mapToInt(o -> i(o, k)).max().orElse(0)) + 1; }
    String hex(int bytes) { byte[] b = new byte[bytes]; rnd.nextBytes(b); StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString(); }
    static <T> List<T> page(List<T> l, int offset, int limit) { return l.subList(Math.min(Math.max(offset, 0), l.size()), Math.min(Math.max(offset, 0) + limit, l.size())); }

    // ---------------------------------------------------------------- accounts

    static String key(JsonObject u) { return i(u, "ID_utente") > 0 ? "u" + i(u, "ID_utente") : "c" + i(u, "ID_cliente"); }
    static String key(int idu, int idc) { return idu > 0 ? "u" + idu : "c" + idc; }
    JsonObject account(String key) {
        if (key == null || key.length() < 2) return null;
        return find("utenti", key.charAt(0) == 'u' ? "ID_utente" : "ID_cliente", toInt(key.substring(1)));
    }
    JsonObject findLogin(String name) {
        return where("utenti", u -> !name.isEmpty() && (name.equalsIgnoreCase(s(u, "Username")) || name.equalsIgnoreCase(s(u, "Email"))
                || name.equalsIgnoreCase(s(u, "Codice")))).stream().findFirst().orElse(null);
    }
    JsonObject qualifica(int codice) { return where("qualifiche", q -> i(q, "Codice") == codice).stream().findFirst().orElse(null); }

    /** The account itself, or (for an utente) one of its diretti: the "conto terzi" case. */
    boolean mayActFor(String owner, JsonObject me) {
        JsonObject o = account(owner);
        return o != null && (key(o).equals(key(me)) || (i(me, "ID_utente") > 0 && i(o, "ID_sponsor") == i(me, "ID_utente")));
    }

    JsonObject issueTokens(String key) {
        String tm = "tm-" + hex(16), rt = "rt-" + hex(16);
        access.put(tm, key);
        refresh.put(rt, key);
        return obj("TokenMobile", tm, "RefreshToken", rt);
    }

    JsonObject profile(JsonObject u) {
        return obj("ID_utente", i(u, "ID_utente"), "ID_cliente", i(u, "ID_cliente"), "Codice", s(u, "Codice"), "Nome", s(u, "Nome"),
                "Cognome", s(u, "Cognome"), "Email", s(u, "Email"), "Contatti_Cellulare", s(u, "Cellulare"),
                "Residenza_Comune", s(u, "Residenza_Comune"), "Codice_qualifica", String.valueOf(i(u, "Codice_qualifica")),
                "Tipo_utente", s(u, "Tipo_utente"), "Link_sponsorizzazione", u.get("Link_sponsorizzazione").deepCopy(),
                "Fototessera", s(u, "Fototessera"), "Immagine", s(u, "Immagine"));
    }

    // ---------------------------------------------------------------- routing

    static final Set<String> PUBLIC = Set.of("api-rest2-login-utenza", "api-rest2-refresh-token", "api-rest2-login",
            "api-rest2-utility-ricerca-citta", "api-rest2-utility-ricerca-nazione", "api-rest2-utility-ricerca-nominativo",
            "api-rest2-password-reset", "api-rest2-qualifica");

    Resp route(Req r) throws IOException {
        String lp = r.path.toLowerCase(Locale.ROOT);
        if (r.method.equals("GET") && (lp.endsWith(".png") || lp.endsWith(".jpg") || lp.endsWith(".jpeg"))) return image(r.path);
        String head = r.seg.length > 0 ? r.seg[0] : "";
        String a1 = r.seg.length > 1 ? r.seg[1] : null, a2 = r.seg.length > 2 ? r.seg[2] : null;
        String mk = r.method + " " + head;
        if (head.equals("paypal") && r.method.equals("GET") && a1 != null) return paypal(r, toInt(a1), a2);
        if (head.equals("versione") && "versione1.json".equals(a1)) return json(200, obj("versione", db.get("versione").deepCopy()));
        if (head.equals("flipchart")) return flipchart(r, a1);
        if (!head.startsWith("api-rest2") && !head.equals("push")) return json(404, env(false, "Risorsa non trovata: " + r.method + " " + r.path, null));

        if (head.startsWith("api-rest2") && !API_KEY.equals(r.h.getFirst("X-ApiKey")))
            return json(403, env(false, "Chiave API mancante o non valida", null));
        boolean signup = r.method.equals("POST") && a1 == null && (head.equals("api-rest2-cliente") || head.equals("api-rest2-utente"));
        boolean subscribe = head.equals("push") && "subscribe.php".equals(a1);
        if (PUBLIC.contains(head) || signup || subscribe) return publicRoute(r, mk, a1);

        String acct = access.get(Optional.ofNullable(r.h.getFirst("X-Authorization")).orElse(""));
        JsonObject me = account(acct);
        if (me == null) return json(401, env(false, "Sessione scaduta o token mancante", null));
        if (head.equals("push")) return push(r, a1, acct);
        int id1 = a1 == null ? 0 : toInt(a1), id2 = a2 == null ? 0 : toInt(a2);
        switch (mk) {
            case "GET api-rest2-utente": case "GET api-rest2-cliente": {
                JsonObject u = find("utenti", head.endsWith("utente") ? "ID_utente" : "ID_cliente", id1);
                if (u == null || !key(u).equals(acct)) return fail("Profilo non trovato");
                return ok(profile(u));
            }
            case "POST api-rest2-fototessera": case "POST api-rest2-documento-utente": {
                JsonObject u = find("utenti", acct.startsWith("u") ? "ID_utente" : "ID_cliente", id1);
                if (u == null || !key(u).equals(acct)) return fail("Utente non trovato");
                String file = r.get("File").replaceAll("\\s", "");
                if (!file.startsWith("data:image/")) return fail("File immagine mancante o non valido");
                if (head.equals("api-rest2-fototessera")) { u.addProperty("Immagine", file); return ok(new JsonPrimitive(file), "Immagine aggiornata"); }
                if (!r.get("Codice").equals("DOC_FTE")) return fail("Tipo di documento non gestito: " + r.get("Codice"));
                u.addProperty("Fototessera", file);
                return ok(obj("Codice", r.get("Codice"), "Nome", r.get("Nome"), "Estensione", r.get("Estensione")), "Documento caricato");
            }
            case "POST api-rest2-password-cambia": {
                if (!s(me, "Password").equals(r.get("Password_vecchia"))) return fail("La password attuale non \u00e8 corretta");
                if (r.get("Password").length() < 6) return fail("La nuova password deve avere almeno 6 caratteri");
                me.addProperty("Password", r.get("Password"));
                return ok(new JsonArray(), "Password modificata");
            }
            case "GET api-rest2-articolo-categoria": {
                List<JsonObject> l = where("categorie", c -> (!yes(r.get("Attiva")) || b(c, "Attiva"))
                        && (!yes(r.get("Visibile_clienti")) || b(c, "Visibile_clienti")) && (!yes(r.get("Visibile_utenti")) || b(c, "Visibile_utenti")));
                return ok(arr(page(l, 0, r.has("Limit") ? r.num("Limit") : 100).stream()
                        .map(c -> obj("ID_articolo_categoria", i(c, "ID_articolo_categoria"), "Nome", s(c, "Nome"))).toList()));
            }
            case "GET api-rest2-articolo": {
                if (a1 != null) { JsonObject a = find("articoli", "ID_articolo", id1); return a == null ? fail("Articolo non trovato") : ok(article(a)); }
                boolean cliente = r.num("ID_utente") <= 0 && r.num("ID_cliente") > 0;
                List<JsonObject> l = where("articoli", a -> visible(a, cliente) && i(a, "Giacenza") > 0
                        && (!r.has("ID_articolo_categoria") || r.get("ID_articolo_categoria").isEmpty() || i(a, "ID_articolo_categoria") == r.num("ID_articolo_categoria"))
                        && (r.get("Ricerca").isEmpty() || has(s(a, "Nome") + " " + s(a, "Descrizione") + " " + s(a, "Codice"), r.get("Ricerca"))));
                return ok(arr(page(l, r.num("Offset"), PAGE).stream().map(this::article).toList()));
            }
            case "GET api-rest2-prodotti-non-disponibili":
                return ok(arr(where("articoli", a -> visible(a, false) && i(a, "Giacenza") <= 0).stream().map(this::article).toList()));
            case "GET api-rest2-in-evidenza": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject ev : all("evidenza")) {
                    String t = s(ev, "Oggetto");
                    JsonObject src = t.equals("Articolo") ? find("articoli", "ID_articolo", i(ev, "ID")) : t.equals("News")
                            ? find("news", "ID_news", i(ev, "ID")) : find("video", "ID_video", i(ev, "ID"));
                    if (src == null || (t.equals("Articolo") && !visible(src, false))) continue;
                    JsonObject o = t.equals("Articolo") ? article(src) : src.deepCopy();
                    o.addProperty("Oggetto", t);
                    l.add(o);
                }
                return ok(arr(l));
            }
            case "POST api-rest2-carrello": {
                int idu = r.num("ID_utente_intestatario"), idc = r.num("ID_cliente_intestatario");
                if (account(key(idu, idc)) == null) return fail("Intestatario del carrello non valido");
                int tip = r.num("ID_ordine_tipologia") == 0 ? 1 : r.num("ID_ordine_tipologia");
                if (!mayActFor(key(idu, idc), me) || (tip == 7) == key(idu, idc).equals(acct))
                    return fail("Intestatario non valido per questo tipo di ordine");
                int pay = r.num("ID_modalita_pagamento");
                int id = nextId("carrelli", "ID_carrello", 1000);
                db.getAsJsonArray("carrelli").add(obj("ID_carrello", id, "Creatore", acct, "ID_utente", idu, "ID_cliente", idc,
                        "ID_ordine_tipologia", tip, "ID_modalita_pagamento", find("modalita_pagamento", "ID_modalita_pagamento", pay) != null ? pay : 12,
                        "ID_modalita_spedizione", 0, "ID_utente_spedizione", 0, "ID_cliente_spedizione", 0, "PudoId", "", "ID_voucher", 0,
                        "ID_voucher_regalo", 0, "Piattaforma", "", "Concluso", false, "Righe", new JsonArray()));
                return ok(obj("ID_carrello", id));
            }
            case "GET api-rest2-carrello": case "PUT api-rest2-carrello": case "POST api-rest2-carrello-articolo":
            case "DELETE api-rest2-carrello-articolo": case "POST api-rest2-carrello-seleziona-brt-pudo":
            case "POST api-rest2-carrello-concludi-ordine": {
                JsonObject c = find("carrelli", "ID_carrello", id1);
                if (c == null || !s(c, "Creatore").equals(acct)) return fail("Carrello non trovato");
                if (b(c, "Concluso")) return fail("Il carrello \u00e8 gi\u00e0 stato concluso");
                return cart(r, mk, c, id2, acct);
            }
            case "GET api-rest2-ricerca-brt-pudo": {
                double lat = toDouble(r.get("Lat")), lng = toDouble(r.get("Lng"));
                List<JsonObject> l = all("pudo");
                if (!Double.isNaN(lat) && !Double.isNaN(lng)) l.sort(Comparator.comparingDouble(p -> dist(lat, lng, d(p, "Lat"), d(p, "Lng"))));
                return ok(arr(l.stream().map(JsonObject::deepCopy).toList()));
            }
            case "GET api-rest2-utente-spedizione": case "GET api-rest2-cliente-spedizione": case "POST api-rest2-utente-spedizione":
            case "POST api-rest2-cliente-spedizione": case "PUT api-rest2-utente-spedizione": case "PUT api-rest2-cliente-spedizione":
            case "DELETE api-rest2-utente-spedizione": case "DELETE api-rest2-cliente-spedizione":
                return address(r, head.contains("utente"), id1, me);
            case "GET api-rest2-ordine-esito":
                return ok(arr(page(all("esiti"), 0, r.has("Limit") ? r.num("Limit") : 100).stream().map(JsonObject::deepCopy).toList()));
            case "GET api-rest2-ordine": {
                if (a1 != null) {
                    JsonObject o = find("ordini", "ID_ordine", id1);
                    return o == null || !mine(o, acct) ? fail("Ordine non trovato") : ok(order(o));
                }
                List<JsonObject> l = where("ordini", o -> mine(o, acct));
                l.sort(Comparator.comparingInt(o -> (r.get("Order_by_ordering").equalsIgnoreCase("ASC") ? 1 : -1) * i(o, "ID_ordine")));
                return ok(arr(page(l, 0, r.has("Limit") ? r.num("Limit") : 100).stream().map(this::order).toList()));
            }
            case "POST api-rest2-ordine-notifica-pagamento": return payment(r, id1 > 0 ? id1 : r.num("ID_ordine"), acct);
            case "GET api-rest2-modalita-spedizione": return ok(arr(all("modalita_spedizione").stream().map(JsonObject::deepCopy).toList()));
            case "GET api-rest2-modalita-pagamento": return ok(arr(all("modalita_pagamento").stream().map(JsonObject::deepCopy).toList()));
            case "GET api-rest2-video": {
                List<JsonObject> l = where("video", v -> r.get("Tipologia").isEmpty() || s(v, "Tipologia").equalsIgnoreCase(r.get("Tipologia")));
                return ok(arr(page(l, r.num("Offset"), PAGE).stream().map(JsonObject::deepCopy).toList()));
            }
            case "GET api-rest2-news": {
                List<JsonObject> l = all("news");
                l.sort(Comparator.comparing((JsonObject n) -> s(n, "Datetime")).reversed());
                return ok(arr(l.stream().map(JsonObject::deepCopy).toList()));
            }
            case "GET api-rest2-calendario-infomeeting":
                return ok(arr(where("calendario", e -> !b(e, "Riservato") || acct.startsWith("u")).stream().map(e -> {
                    JsonObject o = e.deepCopy(); o.addProperty("ID_utente", i(me, "ID_utente")); o.addProperty("ID_cliente", i(me, "ID_cliente")); return o; }).toList()));
            case "GET api-rest2-voucher": {
                String owner = r.num("ID_utente") > 0 || r.num("ID_cliente") > 0 ? key(r.num("ID_utente"), r.num("ID_cliente")) : acct;
                if (!mayActFor(owner, me)) return fail("Accesso non consentito");
                return ok(arr(where("voucher", v -> key(i(v, "ID_utente"), i(v, "ID_cliente")).equals(owner)).stream().map(this::voucher).toList()));
            }
            case "GET api-rest2-tesserino-digitale": {
                JsonObject u = find("utenti", "ID_utente", id1);
                if (u == null || !key(u).equals(acct) || !u.has("Tesserino") || u.get("Tesserino").isJsonNull())
                    return fail("Tesserino digitale non disponibile per questo account");
                return ok(u.get("Tesserino").deepCopy(), "Tesserino digitale di " + s(u, "Nome") + " " + s(u, "Cognome"));
            }
            case "GET api-rest2-diretti": {
                String ph = r.get("phrase");
                return ok(arr(where("utenti", u -> id1 > 0 && i(u, "ID_sponsor") == id1).stream().map(u -> obj("ID_utente", i(u, "ID_utente"),
                        "ID_cliente", i(u, "ID_cliente"), "Nome", s(u, "Nome"), "Cognome", s(u, "Cognome"), "Codice", s(u, "Codice"),
                        "Nominativo", s(u, "Cognome") + " " + s(u, "Nome"))).filter(o -> ph.isEmpty()
                        || has(s(o, "Nominativo") + " " + s(o, "Nome") + " " + s(o, "Codice"), ph)).toList()));
            }
            default: return json(404, env(false, "Risorsa non trovata: " + r.method + " " + r.path, null));
        }
    }

    Resp publicRoute(Req r, String mk, String a1) {
        String tok = Optional.ofNullable(r.h.getFirst("X-Authorization")).orElse("");
        boolean apiAuth = apiTokens.contains(tok) || access.containsKey(tok);
        switch (mk) {
            case "POST api-rest2-login-utenza": {
                JsonObject u = findLogin(r.get("Username"));
                if (u == null || !s(u, "Password").equals(r.get("Password"))) return ok(obj("Credenziali_corrette", false, "ID_utente", 0, "ID_cliente", 0));
                JsonObject d = issueTokens(key(u));
                JsonObject q = qualifica(i(u, "Codice_qualifica"));
                d.addProperty("Credenziali_corrette", true);
                d.addProperty("Token", "sso-" + hex(16));
                d.addProperty("ID_utente", i(u, "ID_utente"));
                d.addProperty("ID_cliente", i(u, "ID_cliente"));
                d.add("Qualifica", i(u, "ID_utente") > 0 && q != null ? obj("Codice", i(q, "Codice"), "Tipo_utente", s(u, "Tipo_utente")) : JsonNull.INSTANCE);
                return ok(d);
            }
            case "POST api-rest2-refresh-token": {
                String k = refresh.remove(r.get("RefreshToken"));
                if (k == null || account(k) == null) return fail("Sessione scaduta, effettua di nuovo l'accesso");
                return ok(issueTokens(k));
            }
            case "POST api-rest2-login": {
                JsonObject acc = db.getAsJsonObject("api_account");
                if (!s(acc, "Username").equals(r.get("Username")) || !s(acc, "Password").equals(r.get("Password"))) return fail("Credenziali API non valide");
                String t = "api-" + hex(16);
                apiTokens.add(t);
                return ok(obj("Token", t, "SSID", hex(12)));
            }
            case "GET api-rest2-qualifica": {
                JsonObject q = r.has("Codice") ? qualifica(r.num("Codice")) : null;
                return q == null ? fail("Qualifica non trovata") : ok(q.deepCopy());
            }
            case "GET api-rest2-utility-ricerca-citta": {
                boolean estero = yes(r.get("Estero"));
                return ok(arr(where("citta", c -> b(c, "Estero") == estero && has(s(c, "Citta"), r.get("Ricerca")))
                        .stream().map(c -> obj("Citta", s(c, "Citta"), "Provincia", s(c, "Provincia"))).toList()));
            }
            case "GET api-rest2-utility-ricerca-nazione":
                if (!apiAuth) return fail("Accesso API richiesto");
                return ok(arr(where("nazioni", n -> has(s(n, "Nazione"), r.get("Ricerca"))).stream().map(JsonObject::deepCopy).toList()));
            case "GET api-rest2-utility-ricerca-nominativo":
                if (!apiAuth) return fail("Accesso API richiesto");
                return ok(arr(where("utenti", u -> i(u, "ID_utente") > 0 && !r.get("Ricerca").isEmpty()
                        && has(s(u, "Cognome") + " " + s(u, "Nome") + " " + s(u, "Nome") + " " + s(u, "Cognome") + " " + s(u, "Codice"), r.get("Ricerca")))
                        .stream().map(u -> obj("Nominativo", s(u, "Cognome") + " " + s(u, "Nome"), "Codice", s(u, "Codice"))).toList()));
            case "POST api-rest2-password-reset": {
                if (!apiAuth) return fail("Accesso API richiesto");
                JsonObject u = findLogin(a1 == null ? "" : URLDecoder.decode(a1, StandardCharsets.UTF_8));
                if (u == null) return fail("Utente non trovato");
                if (r.get("Operazione").equals("Richiedi_reset")) {
                    String via = r.get("Invia_codice_a");
                    if (!via.equals("Email") && !via.equals("Cellulare")) return fail("Indicare se inviare il codice via Email o Cellulare");
                    String code = String.format("%06d", rnd.nextInt(1_000_000));
                    resetCodes.put(key(u), code);
                    String dest = s(u, via.equals("Email") ? "Email" : "Cellulare");
                    return ok(obj("Invia_codice_a", via), "Codice inviato a " + dest.replaceAll("(?<=.{2}).(?=.{3})", "*"));
                }
                if (r.get("Operazione").equals("Esegui_reset")) {
                    String code = resetCodes.get(key(u));
                    if (code == null || !code.equals(r.get("Codice_reset").trim())) return fail("Codice di reset non valido");
                    if (r.get("Password").length() < 6) return fail("La password deve avere almeno 6 caratteri");
                    u.addProperty("Password", r.get("Password"));
                    resetCodes.remove(key(u));
                    return ok(new JsonArray(), "Password reimpostata");
                }
                return fail("Operazione non valida");
            }
            case "POST api-rest2-cliente": case "POST api-rest2-utente": {
                if (!apiAuth) return fail("Accesso API richiesto");
                return signup(r, mk.endsWith("utente"));
            }
            case "POST push": {
                devices.put(r.get("token"), access.getOrDefault(tok, ""));
                return json(200, obj("success", 1));
            }
            default: return json(404, env(false, "Risorsa non trovata: " + r.method + " " + r.path, null));
        }
    }

    // ---------------------------------------------------------------- signup

    Resp signup(Req r, boolean utente) {
        List<String> err = new ArrayList<>();
        // Signed up by a logged-in sponsor (Delega_iscritto_da=1): Codice_sponsor is the sponsor's ID_utente, no password.
        boolean delega = yes(r.get("Delega_iscritto_da"));
        for (String f : delega ? List.of("Nome", "Cognome", "Email", "CF") : List.of("Nome", "Cognome", "Email", "CF", "Password"))
            if (r.get(f).isBlank()) err.add("Il campo " + f + " \u00e8 obbligatorio");
        if (!r.get("Email").isBlank() && !r.get("Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) err.add("Email non valida");
        if (!r.get("Password").isBlank() && r.get("Password").length() < 6) err.add("La password deve avere almeno 6 caratteri");
        if (!yes(r.get("Accettazione"))) err.add("\u00c8 necessario accettare le condizioni");
        String tipo = !utente ? "Cliente" : r.get("Tipo_utente").isBlank() ? "IDV" : r.get("Tipo_utente");
        JsonObject q = where("qualifiche", x -> s(x, "Tipo_utente").equalsIgnoreCase(tipo)).stream().findFirst().orElse(null);
        if (utente && (q == null || tipo.equalsIgnoreCase("Cliente"))) err.add("Tipo utente non valido");
        if (!where("utenti", u -> s(u, "Email").equalsIgnoreCase(r.get("Email")) && !r.get("Email").isBlank()).isEmpty()) err.add("Email gi\u00e0 registrata");
        if (!where("utenti", u -> s(u, "CF").equalsIgnoreCase(r.get("CF")) && !r.get("CF").isBlank()).isEmpty()) err.add("Codice fiscale gi\u00e0 registrato");
        JsonObject sponsor = r.get("Codice_sponsor").isBlank() ? null
                : where("utenti", u -> i(u, "ID_utente") > 0 && (delega ? String.valueOf(i(u, "ID_utente")) : s(u, "Codice")).equalsIgnoreCase(r.get("Codice_sponsor").trim())).stream().findFirst().orElse(null);
        if (!r.get("Codice_sponsor").isBlank() && sponsor == null) err.add("Codice sponsor non trovato");
        JsonObject sq = sponsor == null ? null : qualifica(i(sponsor, "Codice_qualifica"));
        if (sponsor != null && (sq == null || !b(sq, utente ? "Consenti_registrazione_utente" : "Consenti_registrazione_cliente")))
            err.add("Lo sponsor non pu\u00f2 registrare questo tipo di account");
        if (!err.isEmpty()) return fail(String.join("<br>", err));
        int id = utente ? nextId("utenti", "ID_utente", 100) : nextId("utenti", "ID_cliente", 200);
        String code = (utente ? tipo.substring(0, Math.min(3, tipo.length())).toUpperCase(Locale.ROOT) : "CLI") + id;
        JsonArray links = new JsonArray();
        if (utente) {
            links.add(obj("Label", "Registrazione cliente", "Link", "https://shop.example/registrati?sponsor=" + code, "Tipologia", "Sponsorizzazione"));
            links.add(obj("Label", "Registrazione incaricato", "Link", "https://shop.example/diventa-incaricato?sponsor=" + code, "Tipologia", "Landing page"));
        }
        JsonObject u = obj("Username", r.get("Email"), "Password", r.get("Password"), "Tipo_utente", q == null ? tipo : s(q, "Tipo_utente"),
                "ID_utente", utente ? id : 0, "ID_cliente", utente ? 0 : id, "Codice", code, "Nome", r.get("Nome"), "Cognome", r.get("Cognome"),
                "Email", r.get("Email"), "Cellulare", r.get("Contatti_Cellulare"), "CF", r.get("CF").toUpperCase(Locale.ROOT),
                "Residenza_Comune", r.get("Residenza_Comune"), "Codice_qualifica", q == null ? 0 : i(q, "Codice"),
                "ID_sponsor", sponsor == null ? 0 : i(sponsor, "ID_utente"), "Immagine", "", "Fototessera", "", "Link_sponsorizzazione", links,
                "Tesserino", utente ? obj("File", "https://files.example/tesserini/" + id + ".png", "File_coniuge", "") : JsonNull.INSTANCE);
        db.getAsJsonArray("utenti").add(u);
        JsonArray data = new JsonArray();
        data.add(obj(utente ? "ID_utente" : "ID_cliente", id, "Codice", code, "Username", r.get("Email")));
        return ok(data, "Registrazione completata");
    }

    // ---------------------------------------------------------------- catalogue

    boolean visible(JsonObject a, boolean cliente) {
        JsonObject c = find("categorie", "ID_articolo_categoria", i(a, "ID_articolo_categoria"));
        return b(a, "Attivo") && c != null && b(c, "Attiva") && (!cliente || b(c, "Visibile_clienti"));
    }

    JsonObject article(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject c = find("categorie", "ID_articolo_categoria", i(a, "ID_articolo_categoria"));
        o.addProperty("Nome_categoria", c == null ? "" : s(c, "Nome"));
        String slug = s(a, "Nome").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        o.addProperty("Url", "https://store.example/prodotti/" + slug + "-" + i(a, "ID_articolo"));
        o.addProperty("Prezzo_lordo", r2(d(a, "Prezzo_unitario") * (1 + d(a, "Perc_IVA") / 100)));
        return o;
    }

    // ---------------------------------------------------------------- cart

    Resp cart(Req r, String mk, JsonObject c, int art, String acct) {
        JsonArray righe = c.getAsJsonArray("Righe");
        JsonObject line = null;
        for (JsonElement e : righe) if (i(e.getAsJsonObject(), "ID_articolo") == art) line = e.getAsJsonObject();
        switch (mk) {
            case "GET api-rest2-carrello": return ok(cartJson(c));
            case "POST api-rest2-carrello-articolo": {
                JsonObject a = find("articoli", "ID_articolo", art);
                if (a == null || !b(a, "Attivo")) return fail("Articolo non trovato");
                int q = r.has("Quantita") ? r.num("Quantita") : 1, m = Math.max(1, i(a, "Moltiplicatore_quantita"));
                if (q <= 0) return fail("Quantit\u00e0 non valida");
                if (q % m != 0) return fail("Questo articolo si ordina a multipli di " + m);
                int tot = q + (line == null ? 0 : i(line, "Quantita"));
                if (tot > i(a, "Giacenza")) return fail(i(a, "Giacenza") <= 0 ? "Articolo non disponibile" : "Disponibili solo " + i(a, "Giacenza") + " pezzi");
                if (line == null) righe.add(obj("ID_articolo", art, "Quantita", tot)); else line.addProperty("Quantita", tot);
                return ok(cartJson(c), "Articolo aggiunto al carrello");
            }
            case "DELETE api-rest2-carrello-articolo": {
                if (line == null) return fail("Articolo non presente nel carrello");
                righe.remove(line);
                return ok(cartJson(c), "Articolo rimosso dal carrello");
            }
            case "POST api-rest2-carrello-seleziona-brt-pudo": {
                if (where("pudo", p -> s(p, "PudoId").equals(r.get("PudoId"))).isEmpty()) return fail("Punto di ritiro non trovato");
                c.addProperty("PudoId", r.get("PudoId"));
                c.addProperty("ID_modalita_spedizione", 0);
                return ok(cartJson(c), "Punto di ritiro selezionato");
            }
            case "PUT api-rest2-carrello": {
                // Both keys come together, the unused one as "0": a "0" beside the other key's id changes nothing.
                for (String k : List.of("ID_utente_spedizione", "ID_cliente_spedizione")) if (!r.get(k).isEmpty()
                        && (r.num(k) > 0 || r.num(k.contains("utente") ? "ID_cliente_spedizione" : "ID_utente_spedizione") <= 0)) {
                    int id = r.num(k);
                    JsonObject ad = find("indirizzi", "ID", id);
                    if (id > 0 && (ad == null || (i(ad, "ID_utente") > 0) != k.contains("utente"))) return fail("Indirizzo di spedizione non trovato");
                    c.addProperty("ID_utente_spedizione", k.contains("utente") ? id : 0);
                    c.addProperty("ID_cliente_spedizione", k.contains("utente") ? 0 : id);
                }
                if (!r.get("ID_modalita_spedizione").isEmpty()) {
                    int id = r.num("ID_modalita_spedizione");
                    JsonObject ms = find("modalita_spedizione", "ID_modalita_spedizione", id);
                    if (id > 0 && (ms == null || !b(ms, "Attiva"))) return fail("Modalit\u00e0 di spedizione non disponibile");
                    c.addProperty("ID_modalita_spedizione", Math.max(id, 0));
                    if (id > 0) c.addProperty("PudoId", "");
                }
                if (!r.get("ID_modalita_pagamento").isEmpty()) {
                    JsonObject mp = find("modalita_pagamento", "ID_modalita_pagamento", r.num("ID_modalita_pagamento"));
                    if (mp == null || !b(mp, "Attiva")) return fail("Modalit\u00e0 di pagamento non disponibile");
                    c.addProperty("ID_modalita_pagamento", i(mp, "ID_modalita_pagamento"));
                }
                for (String[] v : new String[][]{{"Voucher", "ID_voucher", "Sconto"}, {"Voucher_regalo", "ID_voucher_regalo", "Regalo"}}) {
                    if (!r.has(v[0]) && !r.has(v[1])) continue;
                    String code = r.get(v[0]).trim();
                    int id = r.num(v[1]);
                    if (code.isEmpty() && id <= 0) { c.addProperty(v[1], 0); continue; }
                    JsonObject vo = where("voucher", x -> (id > 0 ? i(x, "ID_voucher") == id : s(x, "Voucher").equalsIgnoreCase(code))).stream().findFirst().orElse(null);
                    String why = vo == null ? "Voucher non trovato" : voucherProblem(vo, c, acct);
                    if (why == null && !s(vo, "Tipologia").equals(v[2])) why = "Questo voucher non pu\u00f2 essere usato qui";
                    if (why != null) return fail(why);
                    c.addProperty(v[1], i(vo, "ID_voucher"));
                }
                if (r.has("Piattaforma")) c.addProperty("Piattaforma", r.get("Piattaforma"));
                return ok(cartJson(c), "Carrello aggiornato");
            }
            case "POST api-rest2-carrello-concludi-ordine": return conclude(r, c, acct);
            default: return fail("Operazione non valida");
        }
    }

    String voucherProblem(JsonObject v, JsonObject c, String acct) {
        String owner = key(i(v, "ID_utente"), i(v, "ID_cliente"));
        if (!owner.equals(acct) && !owner.equals(key(i(c, "ID_utente"), i(c, "ID_cliente")))) return "Voucher non trovato";
        if (b(v, "Usato")) return "Voucher gi\u00e0 utilizzato";
        if (LocalDate.parse(s(v, "Data_scadenza")).isBefore(LocalDate.now())) return "Voucher scaduto";
        double[] t = totals(c, false);
        if (t[0] + t[1] < d(v, "Totale_min")) return "Il voucher richiede un ordine minimo di " + d(v, "Totale_min") + " euro";
        return null;
    }

    JsonObject voucher(JsonObject v) {
        JsonObject o = v.deepCopy();
        o.addProperty("Stato", b(v, "Usato") ? "Utilizzato" : LocalDate.parse(s(v, "Data_scadenza")).isBefore(LocalDate.now()) ? "Scaduto" : "Attivo");
        return o;
    }

    /** [net, VAT, points, discount, shipping, payment fee, total]; when check is set, vouchers that no longer apply are dropped. */
    double[] totals(JsonObject c, boolean check) {
        double net = 0, iva = 0, pt = 0, disc = 0;
        for (JsonElement e : c.getAsJsonArray("Righe")) {
            JsonObject l = e.getAsJsonObject(), a = find("articoli", "ID_articolo", i(l, "ID_articolo"));
            double pu = l.has("Prezzo_unitario") ? d(l, "Prezzo_unitario") : d(a, "Prezzo_unitario"), vat = l.has("Perc_IVA") ? d(l, "Perc_IVA") : d(a, "Perc_IVA");
            net += pu * i(l, "Quantita");
            iva += pu * i(l, "Quantita") * vat / 100;
            pt += d(a, "Punti") * i(l, "Quantita");
        }
        for (String k : List.of("ID_voucher", "ID_voucher_regalo")) {
            JsonObject v = find("voucher", "ID_voucher", i(c, k));
            if (v == null) continue;
            if (check && net + iva < d(v, "Totale_min")) { c.addProperty(k, 0); continue; }
            disc += d(v, "Valore");
        }
        disc = Math.min(disc, net + iva);
        JsonObject ms = find("modalita_spedizione", "ID_modalita_spedizione", i(c, "ID_modalita_spedizione"));
        JsonObject mp = find("modalita_pagamento", "ID_modalita_pagamento", i(c, "ID_modalita_pagamento"));
        double ship = ms == null ? 0 : d(ms, "Costo"), fee = mp == null ? 0 : d(mp, "Costo");
        return new double[]{r2(net), r2(iva), r2(pt), r2(disc), ship, fee, r2(net + iva - disc + ship + fee)};
    }

    JsonObject cartJson(JsonObject c) {
        double[] t = totals(c, true);
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("Righe")) {
            JsonObject l = e.getAsJsonObject(), a = find("articoli", "ID_articolo", i(l, "ID_articolo"));
            double gross = r2(d(a, "Prezzo_unitario") * (1 + d(a, "Perc_IVA") / 100));
            lines.add(obj("ID_articolo", i(a, "ID_articolo"), "Codice", s(a, "Codice"), "Nome", s(a, "Nome"), "Quantita", i(l, "Quantita"),
                    "Giacenza", i(a, "Giacenza"), "Moltiplicatore_quantita", i(a, "Moltiplicatore_quantita"), "Prezzo_lordo_originale", gross,
                    "Sconto", 0, "Totale", r2(gross * i(l, "Quantita")), "CC", r2(d(a, "Punti") * i(l, "Quantita")),
                    "Posso_rimuovere_articolo", true, "Immagini", a.get("Immagini").deepCopy()));
        }
        JsonObject v = find("voucher", "ID_voucher", i(c, "ID_voucher")), vr = find("voucher", "ID_voucher", i(c, "ID_voucher_regalo"));
        return obj("ID_carrello", i(c, "ID_carrello"), "ID_utente", i(c, "ID_utente"), "ID_cliente", i(c, "ID_cliente"),
                "ID_ordine_tipologia", i(c, "ID_ordine_tipologia"), "ID_utente_spedizione", i(c, "ID_utente_spedizione"),
                "ID_cliente_spedizione", i(c, "ID_cliente_spedizione"), "ID_modalita_spedizione", i(c, "ID_modalita_spedizione"),
                "ID_modalita_pagamento", i(c, "ID_modalita_pagamento"), "PudoId", s(c, "PudoId"), "Piattaforma", s(c, "Piattaforma"),
                "Voucher", v == null ? "" : s(v, "Voucher"), "ID_voucher", i(c, "ID_voucher"), "Voucher_regalo", vr == null ? "" : s(vr, "Voucher"),
                "ID_voucher_regalo", i(c, "ID_voucher_regalo"), "Totale", t[0], "Totale_IVA", t[1], "Totale_punti", t[2], "Totale_sconto", t[3],
                "Totale_spese_spedizione", t[4], "Totale_spese_pagamento", t[5], "Totale_ordine", t[6], "Articoli", arr(lines),
                "Modalita_spedizione_abilitate", arr(where("modalita_spedizione", m -> b(m, "Attiva")).stream().map(JsonObject::deepCopy).toList()),
                "Modalita_pagamento_abilitate", arr(where("modalita_pagamento", m -> b(m, "Attiva")).stream().map(JsonObject::deepCopy).toList()));
    }

    // ---------------------------------------------------------------- orders and payment

    Resp conclude(Req r, JsonObject c, String acct) {
        double[] t = totals(c, true);
        JsonArray righe = c.getAsJsonArray("Righe");
        if (righe.size() == 0) return fail("Il carrello \u00e8 vuoto");
        JsonObject mp = find("modalita_pagamento", "ID_modalita_pagamento", i(c, "ID_modalita_pagamento"));
        if (mp == null || !b(mp, "Attiva")) return fail("Scegli una modalit\u00e0 di pagamento");
        JsonObject ms = find("modalita_spedizione", "ID_modalita_spedizione", i(c, "ID_modalita_spedizione"));
        boolean pudo = !s(c, "PudoId").isEmpty();
        if (ms == null && !pudo) return fail("Scegli una modalit\u00e0 di spedizione o un punto di ritiro");
        int au = i(c, "ID_utente_spedizione"), ac = i(c, "ID_cliente_spedizione");
        if (ms != null && !b(ms, "Ritiro_in_sede") && au == 0 && ac == 0) {
            JsonObject def = where("indirizzi", a -> i(a, "ID_utente") == i(c, "ID_utente") && i(a, "ID_cliente") == i(c, "ID_cliente") && b(a, "Predefinito"))
                    .stream().findFirst().orElse(null);
            if (def == null) return fail("Indica un indirizzo di spedizione");
            if (i(def, "ID_utente") > 0) au = i(def, "ID"); else ac = i(def, "ID");
        }
        for (JsonElement e : righe) {
            JsonObject a = find("articoli", "ID_articolo", i(e.getAsJsonObject(), "ID_articolo"));
            if (i(e.getAsJsonObject(), "Quantita") > i(a, "Giacenza")) return fail("Disponibilit\u00e0 insufficiente per " + s(a, "Nome"));
        }
        JsonArray ordRighe = new JsonArray();
        for (JsonElement e : righe) {
            JsonObject l = e.getAsJsonObject(), a = find("articoli", "ID_articolo", i(l, "ID_articolo"));
            a.addProperty("Giacenza", i(a, "Giacenza") - i(l, "Quantita"));
            ordRighe.add(obj("ID_articolo", i(a, "ID_articolo"), "Quantita", i(l, "Quantita"), "Prezzo_unitario", d(a, "Prezzo_unitario"), "Perc_IVA", i(a, "Perc_IVA")));
        }
        for (String k : List.of("ID_voucher", "ID_voucher_regalo")) { JsonObject v = find("voucher", "ID_voucher", i(c, k)); if (v != null) v.addProperty("Usato", true); }
        int id = nextId("ordini", "ID_ordine", 5000);
        JsonObject o = obj("ID_ordine", id, "Data", now(), "ID_utente", i(c, "ID_utente"), "ID_cliente", i(c, "ID_cliente"),
                "ID_utente_spedizione", au, "ID_cliente_spedizione", ac, "PudoId", s(c, "PudoId"), "ID_ordine_tipologia", i(c, "ID_ordine_tipologia"),
                "ID_ordine_esito", 1, "ID_modalita_pagamento", i(c, "ID_modalita_pagamento"), "ID_modalita_spedizione", i(c, "ID_modalita_spedizione"),
                "Righe", ordRighe, "Sconto", t[3], "Tracking", "", "Pagato", false, "Shop_token", "st-" + hex(12), "Creatore", acct,
                "ID_carrello", i(c, "ID_carrello"), "Piattaforma", r.get("Piattaforma"));
        db.getAsJsonArray("ordini").add(o);
        c.addProperty("Concluso", true);
        c.addProperty("ID_ordine", id);
        return ok(order(o), "Ordine registrato");
    }

    boolean mine(JsonObject o, String acct) { return s(o, "Creatore").equals(acct) || key(i(o, "ID_utente"), i(o, "ID_cliente")).equals(acct); }

    boolean payable(JsonObject o) {
        JsonObject mp = find("modalita_pagamento", "ID_modalita_pagamento", i(o, "ID_modalita_pagamento"));
        JsonObject es = find("esiti", "ID_ordine_esito", i(o, "ID_ordine_esito"));
        return !b(o, "Pagato") && mp != null && b(mp, "Pagabile_app") && (es == null || !s(es, "Esito").equals("Negativo"));
    }

    JsonObject order(JsonObject o) {
        double net = 0, iva = 0, pt = 0;
        List<JsonObject> arts = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("Righe")) {
            JsonObject l = e.getAsJsonObject(), a = find("articoli", "ID_articolo", i(l, "ID_articolo"));
            double pu = l.has("Prezzo_unitario") ? d(l, "Prezzo_unitario") : d(a, "Prezzo_unitario"), vat = l.has("Perc_IVA") ? d(l, "Perc_IVA") : d(a, "Perc_IVA");
            int q = i(l, "Quantita");
            net += pu * q; iva += pu * q * vat / 100; pt += d(a, "Punti") * q;
            JsonObject x = article(a);
            x.addProperty("Prezzo_unitario", pu); x.addProperty("Quantita", q); x.addProperty("Sconto", 0); x.addProperty("Totale", r2(pu * q * (1 + vat / 100)));
            arts.add(x);
        }
        JsonObject ms = find("modalita_spedizione", "ID_modalita_spedizione", i(o, "ID_modalita_spedizione"));
        JsonObject mp = find("modalita_pagamento", "ID_modalita_pagamento", i(o, "ID_modalita_pagamento"));
        JsonObject es = find("esiti", "ID_ordine_esito", i(o, "ID_ordine_esito"));
        double ship = ms == null ? 0 : d(ms, "Costo"), fee = mp == null ? 0 : d(mp, "Costo"), disc = d(o, "Sconto");
        JsonObject h = account(key(i(o, "ID_utente"), i(o, "ID_cliente")));
        JsonObject out = obj("ID_ordine", i(o, "ID_ordine"), "Codice", "ORD" + i(o, "ID_ordine"), "Data", s(o, "Data"),
                "Intestatario", h == null ? "" : s(h, "Nome") + " " + s(h, "Cognome"), "ID_utente", i(o, "ID_utente"), "ID_cliente", i(o, "ID_cliente"),
                "ID_utente_spedizione", i(o, "ID_utente_spedizione"), "ID_cliente_spedizione", i(o, "ID_cliente_spedizione"),
                "ID_ordine_tipologia", i(o, "ID_ordine_tipologia"), "ID_ordine_esito", i(o, "ID_ordine_esito"), "Esito", es == null ? "" : s(es, "Esito"),
                "Note_esito", es == null ? "" : s(es, "Nome"), "ID_modalita_pagamento", i(o, "ID_modalita_pagamento"),
                "ID_modalita_spedizione", i(o, "ID_modalita_spedizione"), "Note", "", "Importo", r2(net), "Sconto", r2(disc),
                "Imponibile", r2(net - disc), "IVA", r2(iva), "Spese_spedizione", ship, "Spese_pagamento", fee,
                "Totale_fatturato", r2(net + iva - disc + ship + fee), "Totale", r2(net + iva), "Totale_commissioni", 0.0,
                "Totale_carta_servizi_sconto", 0.0, "Punti", r2(pt), "Tracking", s(o, "Tracking"), "Pagabile_app", payable(o),
                "Shop_token", s(o, "Shop_token"), "ID_carrello", i(o, "ID_carrello"), "Articoli", arr(arts));
        if (payable(o)) out.addProperty("Url_pagamento", "https://shop.example/paypal/" + i(o, "ID_ordine") + "?token=" + s(o, "Shop_token"));
        JsonObject ad = find("indirizzi", "ID", Math.max(i(o, "ID_utente_spedizione"), i(o, "ID_cliente_spedizione")));
        JsonObject pu = where("pudo", p -> s(p, "PudoId").equals(s(o, "PudoId")) && !s(o, "PudoId").isEmpty()).stream().findFirst().orElse(null);
        if (ad != null) out.add("Spedizione", obj("Nome", s(ad, "Nome"), "Cognome", s(ad, "Cognome"), "Indirizzo", s(ad, "Indirizzo"),
                "Numero_civico", s(ad, "Numero_civico"), "CAP", s(ad, "CAP"), "Comune", s(ad, "Comune"), "Provincia", s(ad, "Provincia"),
                "ID_nazione", s(ad, "ID_nazione"), "Telefono", s(ad, "Telefono"), "Cellulare", s(ad, "Cellulare"), "Email", s(ad, "Email")));
        else if (pu != null && h != null) out.add("Spedizione", obj("Nome", s(h, "Nome"), "Cognome", s(h, "Cognome"), "Indirizzo", s(pu, "Nome") + " - " + s(pu, "Indirizzo"),
                "Numero_civico", s(pu, "Numero_civico"), "CAP", s(pu, "CAP"), "Comune", s(pu, "Comune"), "Provincia", "", "ID_nazione", "1",
                "Telefono", "", "Cellulare", s(h, "Cellulare"), "Email", s(h, "Email")));
        return out;
    }

    Resp payment(Req r, int id, String acct) {
        JsonObject o = find("ordini", "ID_ordine", id);
        if (o == null || !mine(o, acct)) return fail("Ordine non trovato");
        if (!s(o, "Shop_token").equals(r.get("Shop_token"))) return fail("Token del negozio non valido");
        String tx = r.get("Transaction_id");
        if (b(o, "Pagato")) return s(o, "Transaction_id").equals(tx) && !tx.isEmpty() ? ok(order(o), "Pagamento gi\u00e0 registrato") : fail("L'ordine risulta gi\u00e0 pagato");
        if (!payable(o)) return fail("Ordine non pagabile dall'app");
        if (!Objects.equals(payments.get(tx), id)) return fail("Pagamento non trovato o non approvato");
        o.addProperty("Pagato", true);
        o.addProperty("Transaction_id", tx);
        o.addProperty("PayerName", r.get("PayerName"));
        o.addProperty("ID_ordine_esito", 2);
        return ok(order(o), "Pagamento registrato");
    }

    /**
     * This page stands in for PayPal checkout. No payer logs in or enters a card: the
     * approvePayments switch alone decides the outcome. The success link carries paymentId and the
     * Shop_token as token, but no PayerID, which PayPal's own return URL adds.
     */
    Resp paypal(Req r, int id, String step) {
        String base = "https://" + r.host + "/paypal/" + id;
        if ("success".equals(step) || "cancel".equals(step))
            return html("PayPal", "<p id=\"esito\">" + ("success".equals(step) ? "Pagamento approvato" : "Pagamento annullato") + "</p>");
        JsonObject o = find("ordini", "ID_ordine", id);
        boolean valid = o != null && payable(o) && s(o, "Shop_token").equals(r.get("token"));
        String link = base + "/cancel", label = "Torna al negozio";
        if (valid && approve) {
            String pid = "PAYID-" + hex(8).toUpperCase(Locale.ROOT);
            payments.put(pid, id);
            payments.put(r.get("token"), id); // the app hands back the id it opened the page with, its Shop_token
            link = base + "/success?paymentId=" + pid + "&token=" + r.get("token");
            label = "Paga " + String.format(Locale.ROOT, "%.2f", d(order(o), "Totale_fatturato")) + " EUR";
        }
        return html("PayPal", "<h1>PayPal (stand-in)</h1><p>Ordine " + id + (valid ? "" : ": non pagabile") + "</p><a id=\"continua\" href=\"" + link + "\">" + label + "</a>");
    }

    // ---------------------------------------------------------------- addresses

    Resp address(Req r, boolean utente, int id, JsonObject me) {
        String ku = utente ? "ID_utente" : "ID_cliente";
        if (r.method.equals("GET") && id == 0) {
            int owner = r.num(ku) > 0 ? r.num(ku) : i(me, ku);
            if (!mayActFor(utente ? key(owner, 0) : key(0, owner), me)) return fail("Accesso non consentito");
            List<JsonObject> l = where("indirizzi", a -> owner > 0 && i(a, ku) == owner);
            return ok(arr(page(l, 0, r.has("Limit") ? r.num("Limit") : 100).stream().map(this::addressJson).toList()));
        }
        JsonObject a = id == 0 ? null : find("indirizzi", "ID", id);
        if (id != 0 && (a == null || i(a, ku) <= 0 || !mayActFor(key(i(a, "ID_utente"), i(a, "ID_cliente")), me))) return fail("Indirizzo non trovato");
        if (r.method.equals("GET")) return ok(addressJson(a));
        if (r.method.equals("DELETE")) {
            db.getAsJsonArray("indirizzi").remove(a);
            fixDefault(ku, i(a, ku), 0);
            return ok(new JsonArray(), "Indirizzo eliminato");
        }
        if (a == null) {
            int owner = r.num(ku) > 0 ? r.num(ku) : i(me, ku);
            if (owner <= 0 || !mayActFor(utente ? key(owner, 0) : key(0, owner), me)) return fail("Intestatario dell'indirizzo non valido");
            a = obj("ID", nextId("indirizzi", "ID", 0), "ID_utente", utente ? owner : 0, "ID_cliente", utente ? 0 : owner, "Predefinito", false);
        }
        List<String> err = new ArrayList<>();
        for (String f : List.of("Nome", "Cognome", "Indirizzo", "Numero_civico", "CAP", "Comune", "Provincia", "Destinatario", "Ragione_sociale",
                "Telefono", "Cellulare", "Email")) if (r.has(f)) a.addProperty(f, r.get(f).trim());
        if (r.has("ID_nazione")) a.addProperty("ID_nazione", r.num("ID_nazione") > 0 ? r.num("ID_nazione") : 1);
        for (String f : List.of("Nome", "Cognome", "Indirizzo", "CAP", "Comune", "Provincia")) if (s(a, f).isEmpty()) err.add("Il campo " + f + " \u00e8 obbligatorio");
        if (!err.isEmpty()) return fail(String.join("<br>", err));
        if (!a.has("ID_nazione")) a.addProperty("ID_nazione", 1);
        boolean isNew = find("indirizzi", "ID", i(a, "ID")) == null;
        if (isNew) db.getAsJsonArray("indirizzi").add(a);
        if (r.has("Predefinito")) a.addProperty("Predefinito", yes(r.get("Predefinito")));
        fixDefault(ku, i(a, ku), b(a, "Predefinito") ? i(a, "ID") : 0);
        return ok(addressJson(a), isNew ? "Indirizzo salvato" : "Indirizzo aggiornato");
    }

    /** Exactly one default per owner: the preferred one if given, else the existing one, else the first. */
    void fixDefault(String ku, int owner, int preferred) {
        List<JsonObject> l = where("indirizzi", a -> i(a, ku) == owner);
        if (l.isEmpty()) return;
        int keep = preferred > 0 ? preferred : l.stream().filter(a -> b(a, "Predefinito")).map(a -> i(a, "ID")).findFirst().orElse(i(l.get(0), "ID"));
        l.forEach(a -> a.addProperty("Predefinito", i(a, "ID") == keep));
    }

    JsonObject addressJson(JsonObject a) {
        boolean u = i(a, "ID_utente") > 0;
        JsonObject o = u ? obj("ID_utente_spedizione", i(a, "ID"), "ID_utente", i(a, "ID_utente"))
                : obj("ID_cliente_spedizione", i(a, "ID"), "ID_cliente", i(a, "ID_cliente"));
        for (String f : List.of("Predefinito", "Destinatario", "Ragione_sociale", "Nome", "Cognome", "Indirizzo", "Numero_civico", "CAP", "Comune",
                "Provincia", "ID_nazione", "Telefono", "Cellulare", "Email")) o.add(f, a.has(f) ? a.get(f).deepCopy() : new JsonPrimitive(""));
        return o;
    }

    // ---------------------------------------------------------------- notifications, feeds, images

    Resp push(Req r, String file, String acct) {
        List<JsonObject> mine = where("notifiche", n -> s(n, "utente").equals(acct));
        switch (r.method + " " + file) {
            case "GET notifiche.php": {
                mine.sort(Comparator.comparingLong((JsonObject n) -> n.get("dataora").getAsLong()).reversed());
                return json(200, obj("notifiche", arr(mine.stream().map(n -> { JsonObject o = n.deepCopy(); o.remove("utente"); return o; }).toList())));
            }
            case "GET badge.php": return json(200, obj("badge", mine.stream().filter(n -> !b(n, "letta")).count()));
            case "POST letta.php": {
                JsonObject n = mine.stream().filter(x -> i(x, "id") == r.num("id") && r.num("id") > 0).findFirst().orElse(null);
                if (n != null) n.addProperty("letta", !r.get("letta").equals("0"));
                return json(200, obj("success", n == null ? 0 : 1, "badge", mine.stream().filter(x -> !b(x, "letta")).count()));
            }
            default: return json(404, obj("success", 0, "Message", "Risorsa non trovata"));
        }
    }

    Resp flipchart(Req r, String file) {
        if ("categorie-flipchart.json".equals(file)) return json(200, obj("categorie-flipchart", db.get("categorie_flipchart").deepCopy()));
        if (!"flipchart.php".equals(file)) return json(404, env(false, "Risorsa non trovata", null));
        return json(200, obj("flipchart", arr(where("flipchart", f -> r.get("idcategoria").isEmpty() || s(f, "id_categoria").equals(r.get("idcategoria")))
                .stream().map(f -> {
                    JsonObject o = f.deepCopy();
                    o.addProperty("nome_categoria_flipchart", where("categorie_flipchart", c -> s(c, "id_categoria_flipchart").equals(s(f, "id_categoria")))
                            .stream().map(c -> s(c, "nome_categoria_flipchart")).findFirst().orElse(""));
                    return o;
                }).toList())));
    }

    /**
     * Any image path gets back a generated 8x8 PNG in one colour, taken from the path's hash,
     * rather than a stored picture. The same path always gets the same colour.
     */
    static Resp image(String path) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 8, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        // Sent as plain bytes: the JVM's URLConnection.getContent(), which the app calls, turns image/* into
        // an image producer instead of the stream that Android hands back.
        return new Resp(200, "application/octet-stream", out.toByteArray());
    }

    static double dist(double la1, double lo1, double la2, double lo2) {
        double x = Math.toRadians(lo2 - lo1) * Math.cos(Math.toRadians((la1 + la2) / 2)), y = Math.toRadians(la2 - la1);
        return Math.sqrt(x * x + y * y);
    }
}
