// Stand-in for the app's own API server, which can't be had here. It answers the form POSTs that
// app.data.ApiClient sends to <base>/api/v2/<path> (the multiplexed "get" included) from its own
// state: accounts, tokens, balances, transactions, deposits, transfers, notifications, favourites
// and feedback, over a catalogue read from stubs/data/catalog.json. The JDK's HTTP server serves it
// on this machine only; TextCodec's setting (w38s.server) points the app at it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    static final String BAD_TOKEN = "Token tidak benar, silakan masuk kembali";
    static final int PAGE_SIZE = 10;
    static final Pattern NESTED = Pattern.compile("requests\\[([^\\]]+)\\]\\[([^\\]]+)\\]");

    final JSONObject catalog;
    final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    final List<JSONObject> transactions = new ArrayList<>();
    final List<JSONObject> deposits = new ArrayList<>();
    final List<JSONObject> balanceHistory = new ArrayList<>();
    final List<JSONObject> transfers = new ArrayList<>();
    final List<JSONObject> notifications = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<String, String> preRegisterCodes = new LinkedHashMap<>();
    private int lastTransactionId;
    private HttpServer http;
    private String base = "";

    public StubServer(Path catalogFile) throws IOException, JSONException {
        catalog = new JSONObject(new String(Files.readAllBytes(catalogFile), StandardCharsets.UTF_8));
    }

    /** Starts on a free port of the loopback address and returns the base address the app uses. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** A server that doesn't have the named catalogue parts: each is answered as unavailable from then on. */
    public synchronized void leaveOut(String... names) {
        for (String name : names) catalog.remove(name);
    }

    /** An account as the register call creates it; the state tests and the start command seed. */
    public synchronized JSONObject addAccount(String username, String password, String email, String phone) throws JSONException {
        JSONObject account = new JSONObject()
                .put("id", accounts.size() + 1).put("username", username).put("password", password)
                .put("name", username).put("email", email).put("phone", phone).put("address", "")
                .put("gender", "").put("pin", "").put("balance", 0L).put("token", "")
                .put("status", "active").put("type", "member").put("otp", false).put("otp_code", "")
                .put("login_notify", false).put("order_verify_password", false)
                .put("phone_verified", true).put("email_verified", true).put("ktp_verified", false)
                .put("reg_date", now()).put("settings", new JSONObject());
        accounts.put(username, account);
        return account;
    }

    /** Signs the account in as the login call does and returns its token. */
    public synchronized String issueToken(String username) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        accounts.get(username).put("token", token);
        return token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = parseForm(body);
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String signedInPage = path.equals("/api/v2/autologin") ? autologin(exchange.getRequestURI().getRawQuery()) : null;
            if (signedInPage != null) {
                type = "text/html; charset=utf-8";
                out = signedInPage.getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api/v2/")) {
                synchronized (this) {
                    out = api(path.substring("/api/v2/".length()), form).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                type = "text/html; charset=utf-8";
                out = page(path.replaceAll("^/+", "")).getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            out = ("{\"success\":false,\"message\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * The page that autologin's query names in redirect (base64 of its address, as the app encodes it, line
     * breaks included) for the account and token that the query gives; null for a wrong token, which the API refuses.
     */
    private synchronized String autologin(String query) throws JSONException {
        Map<String, String> form = parseForm(query == null ? "" : query.replace("+", "%2B"));
        if (signedIn(form) == null) return null;
        String address = new String(Base64.getMimeDecoder().decode(form.getOrDefault("redirect", "")), StandardCharsets.UTF_8);
        return page(address.trim().replaceFirst("^[a-z]+://[^/]*/*", ""));
    }

    /** The account whose username and token the form gives, or null. */
    private JSONObject signedIn(Map<String, String> form) throws JSONException {
        JSONObject account = accounts.get(form.getOrDefault("auth_username", ""));
        return account == null || account.getString("token").isEmpty()
                || !account.getString("token").equals(form.getOrDefault("auth_token", "")) ? null : account;
    }

    private String page(String path) throws JSONException {
        String name = path.split("[/?]")[0];
        String content = catalog.getJSONObject("pages").optString(name, "");
        if (content.isEmpty()) content = "<p>" + escape(path) + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(name)
                + "</title></head><body>" + content + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Answers one call as the HTTP handler does; tests use it to set up state as a client would. */
    public synchronized JSONObject api(String endpoint, Map<String, String> form) throws JSONException {
        switch (endpoint) {
            case "get-app-config":
                return ok().put("results", catalog.getJSONObject("app_config"));
            case "register-terms":
                return ok().put("results", new JSONObject().put("content", catalog.getString("tos")));
            case "pre-register":
                return preRegister(form);
            case "register":
                return register(form);
            case "login":
                return login(form);
            case "forgot-password":
                return accounts.containsKey(form.getOrDefault("user", "")) || findByEmailOrPhone(form.getOrDefault("user", "")) != null
                        ? ok().put("message", "Tautan pengaturan ulang kata sandi telah dikirim.")
                        : fail("Pengguna tidak ditemukan.");
            default:
        }
        JSONObject account = signedIn(form);
        if (account == null) {
            return fail(BAD_TOKEN);
        }
        switch (endpoint) {
            case "get":
                return multiplexed(account, form);
            case "validate-pin":
                return form.getOrDefault("pin", "").equals(account.getString("pin")) ? ok().put("message", "PIN benar") : fail("PIN salah");
            case "change-pin":
                return changePin(account, form);
            case "update-profile":
                account.put("name", form.getOrDefault("nama", account.getString("name")))
                        .put("gender", form.getOrDefault("jenis_kelamin", account.getString("gender")))
                        .put("address", form.getOrDefault("alamat", account.getString("address")))
                        .put("phone", form.getOrDefault("nomor_hp", account.getString("phone")));
                return ok().put("message", "Profil berhasil diperbarui");
            case "update-security": {
                String otp = form.getOrDefault("otp", "none");
                account.put("otp", !otp.equals("none")).put("otp_method", otp).put("login_notify", "1".equals(form.get("login_notify")))
                        .put("order_verify_password", "yes".equals(form.get("password_verify")));
                return ok().put("message", "Pengaturan keamanan disimpan");
            }
            case "send-feedback":
                feedback.add(new JSONObject(form).put("username", account.getString("username")).put("date", now()));
                return ok().put("message", "Terima kasih atas masukan Anda");
            case "deposit":
                return deposit(account, form);
            case "order":
                return order(account, form);
            case "product-choice":
                return productChoice(account, form);
            case "my_verification":
                return ok().put("results", new JSONObject()
                        .put("required", new JSONObject().put("phone", true).put("email", true).put("ktp", false))
                        .put("verifications", new JSONObject()
                                .put("phone", new JSONObject().put("data", account.getString("phone")).put("verified", account.getBoolean("phone_verified")))
                                .put("email", new JSONObject().put("data", account.getString("email")).put("verified", account.getBoolean("email_verified")))
                                .put("ktp", new JSONObject().put("data", "").put("verified", account.getBoolean("ktp_verified")))));
            case "change-password":
                if (!account.getString("password").equals(form.getOrDefault("password", ""))) return fail("Kata sandi lama salah");
                if (form.getOrDefault("new_password", "").length() < 5) return fail("Kata sandi harus 5-32 karakter");
                account.put("password", form.get("new_password"));
                return ok().put("message", "Kata sandi berhasil diubah");
            case "confirm-payment":
            case "delete-transaction":
            case "update-selling-price": {
                JSONObject trx = null;
                for (JSONObject t : mine(transactions, account)) {
                    if (String.valueOf(t.getInt("id")).equals(form.get("id"))) trx = t;
                }
                if (trx == null) return fail("Transaksi tidak ditemukan");
                if (endpoint.equals("delete-transaction")) {
                    transactions.remove(trx);
                    return ok().put("message", "Transaksi dihapus");
                }
                if (endpoint.equals("confirm-payment")) {
                    trx.put("payment_confirmed", true);
                    return ok().put("message", "Konfirmasi pembayaran terkirim");
                }
                trx.put("harga_jual", parseLong(form.get("harga_jual"))).put("harga_jual_status", form.getOrDefault("harga_jual_status", ""));
                return ok().put("message", "Harga jual disimpan");
            }
            case "notifications-mark-as-read":
                for (JSONObject n : notificationsOf(account)) {
                    if (!form.containsKey("id") || form.get("id").equals(String.valueOf(n.getInt("id")))) n.put("is_already_read", true);
                }
                return ok().put("message", "Notifikasi ditandai telah dibaca");
            case "delete-notifications":
                notifications.removeIf(n -> n.optString("username").equals(account.optString("username"))
                        && (!form.containsKey("id") || form.get("id").equals(String.valueOf(n.optInt("id"))))
                        && (!"already_read".equals(form.get("type")) || n.optBoolean("is_already_read")));
                return ok().put("message", "Notifikasi dihapus");
            default:
                if (endpoint.startsWith("verification/send/")) {
                    return verification(account, endpoint.substring("verification/send/".length()), form);
                }
                return fail("Permintaan tidak dikenal: " + endpoint);
        }
    }

    /**
     * Sends the phone or email a new code, kept as <type>_verification_code; the same call with the code
     * (as sign-in takes its OTP) marks <type>_verified.
     */
    private JSONObject verification(JSONObject account, String type, Map<String, String> form) throws JSONException {
        String issued = account.optString(type + "_verification_code");
        if (form.containsKey("code")) {
            if (issued.isEmpty() || !issued.equals(form.get("code"))) return fail("Kode verifikasi salah");
            account.put(type + "_verified", true).put(type + "_verification_code", "");
            return ok().put("message", "Verifikasi " + type + " berhasil");
        }
        account.put(type + "_verification_sent", now())
                .put(type + "_verification_code", String.format(Locale.ROOT, "%05d", (int) (Math.random() * 100000)));
        return ok().put("message", "Permintaan verifikasi " + type + " dikirim");
    }

    private JSONObject preRegister(Map<String, String> form) throws JSONException {
        String target = form.containsKey("phone") ? form.get("phone") : form.getOrDefault("email", "");
        if (target.isEmpty()) return fail("Tujuan kode verifikasi kosong");
        String token = form.getOrDefault("token", "");
        if (!token.isEmpty() && preRegisterCodes.containsKey(token)) {
            return form.getOrDefault("code", "").equals(preRegisterCodes.get(token))
                    ? ok().put("results", new JSONObject().put("token", token).put(form.containsKey("phone") ? "phone" : "email", target))
                    : fail("Kode verifikasi salah");
        }
        String newToken = UUID.randomUUID().toString().replace("-", "");
        preRegisterCodes.put(newToken, String.format(Locale.ROOT, "%05d", Math.abs(newToken.hashCode()) % 100000));
        return ok().put("results", new JSONObject().put("token", newToken).put(form.containsKey("phone") ? "phone" : "email", target));
    }

    private JSONObject register(Map<String, String> form) throws JSONException {
        String username = form.getOrDefault("username", "");
        String password = form.getOrDefault("password", "");
        if (!username.matches("[A-Za-z0-9_]{4,16}")) return fail("Nama pengguna harus 4-16 huruf atau angka");
        if (password.length() < 5 || password.length() > 32) return fail("Kata sandi harus 5-32 karakter");
        if (accounts.containsKey(username)) return fail("Nama pengguna sudah terdaftar");
        JSONObject account = addAccount(username, password, form.getOrDefault("email", ""), form.getOrDefault("phone", ""));
        account.put("address", form.getOrDefault("address", "")).put("pin", form.getOrDefault("pin", ""));
        return ok().put("message", "Pendaftaran berhasil").put("username", username).put("password", password);
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        JSONObject account = accounts.get(form.getOrDefault("username", ""));
        String password = form.getOrDefault("password", "");
        if (account == null) return fail("Nama pengguna atau kata sandi salah");
        boolean otpPassed = account.getBoolean("otp") && !account.getString("otp_code").isEmpty()
                && account.getString("otp_code").equals(password);
        if (!otpPassed && !account.getString("password").equals(password)) {
            return fail("Nama pengguna atau kata sandi salah");
        }
        if (account.getBoolean("otp") && !otpPassed) {
            account.put("otp_code", String.format(Locale.ROOT, "%05d", (int) (Math.random() * 100000)));
            return ok().put("results", new JSONObject().put("otp", "email").put("otp_value", mask(account.getString("email"))).put("token", ""));
        }
        account.put("otp_code", "");
        return ok().put("results", new JSONObject().put("otp", "").put("token", issueToken(account.getString("username"))));
    }

    private static String mask(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }

    private JSONObject findByEmailOrPhone(String user) throws JSONException {
        for (JSONObject a : accounts.values()) {
            if (a.getString("email").equalsIgnoreCase(user) || a.getString("phone").equals(user)) return a;
        }
        return null;
    }

    private JSONObject changePin(JSONObject account, Map<String, String> form) throws JSONException {
        String pin = form.getOrDefault("pin_sms", form.getOrDefault("pin", ""));
        if (!pin.matches("\\d{4,6}")) return fail("PIN harus 4-6 angka");
        account.put("pin", pin);
        return ok().put("message", "PIN berhasil diubah");
    }

    private JSONObject deposit(JSONObject account, Map<String, String> form) throws JSONException {
        JSONObject terms = catalog.getJSONObject("deposit_terms");
        long amount = parseLong(form.get("amount"));
        if (amount < terms.getLong("min") || amount > terms.getLong("max")) {
            return fail("Jumlah deposit harus antara " + rupiah(terms.getLong("min")) + " dan " + rupiah(terms.getLong("max")));
        }
        JSONObject payment = findById(terms.getJSONArray("payments"), form.getOrDefault("payment", ""));
        if (payment == null) return fail("Metode pembayaran tidak tersedia");
        if (amount < payment.getLong("min") || (payment.getLong("max") > 0 && amount > payment.getLong("max"))) {
            return fail("Jumlah deposit di luar batas " + payment.getString("name"));
        }
        JSONObject record = new JSONObject().put("id", deposits.size() + 1).put("username", account.getString("username"))
                .put("amount", amount).put("amount_str", rupiah(amount)).put("payment", payment.getString("name"))
                .put("status", "pending").put("date", now());
        deposits.add(0, record);
        return ok().put("status", true).put("results", new JSONObject().put("id", record.getInt("id")))
                .put("message", "Permintaan deposit " + rupiah(amount) + " dibuat");
    }

    private JSONObject order(JSONObject account, Map<String, String> form) throws JSONException {
        JSONObject voucher = findById(catalog.getJSONArray("vouchers"), form.getOrDefault("voucher_id", form.getOrDefault("id", "")));
        if (voucher == null) return fail("Produk tidak ditemukan");
        String phone = form.getOrDefault("phone", "");
        String customerId = form.getOrDefault("id_plgn", form.getOrDefault("customer_id", ""));
        if (phone.isEmpty() && customerId.isEmpty()) return fail("Nomor tujuan harus diisi");
        JSONObject bill = voucher.optBoolean("pays_bill") ? unpaidBill(customerId) : null;
        if (voucher.optBoolean("pays_bill") && bill == null) return fail("Tagihan " + customerId + " tidak ditemukan atau sudah dibayar");
        int quantity = (int) Math.max(1, parseLong(form.getOrDefault("quantity", "1")));
        long price = bill != null ? bill.getLong("amount") + voucher.getLong("price") : voucher.getLong("price") * quantity;
        JSONObject payment = findById(catalog.getJSONArray("payments"), form.getOrDefault("payment", "").isEmpty() ? "balance" : form.get("payment"));
        if (payment == null) return fail("Metode pembayaran tidak tersedia");
        boolean byBalance = payment.getString("id").equals("balance");
        if (byBalance && account.getLong("balance") < price) return fail("Saldo tidak mencukupi");
        if (byBalance && price > 0) debit(account, price, "Pembelian " + voucher.getString("name") + " " + phone + customerId);
        JSONObject product = findById(catalog.getJSONArray("products"), voucher.getString("product_id"));
        JSONObject provider = findById(catalog.getJSONArray("providers"), String.valueOf(voucher.getInt("provider")));
        JSONObject trx = new JSONObject().put("id", ++lastTransactionId).put("username", account.getString("username"))
                .put("date", now()).put("status", byBalance ? "success" : "pending").put("status_info", byBalance ? "Sukses" : "Menunggu pembayaran")
                .put("payment", new JSONObject().put("id", payment.getString("id")).put("name", payment.getString("name")))
                .put("product", new JSONObject().put("id", product.getString("id")).put("name", product.getString("name")))
                .put("provider", new JSONObject().put("id", provider.getInt("id")).put("name", provider.getString("name")))
                .put("voucher", new JSONObject().put("id", voucher.getInt("id")).put("name", voucher.getString("name")).put("code", voucher.getString("code")))
                .put("phone", phone).put("customer_id", customerId).put("quantity", quantity)
                .put("price", price).put("income", 0).put("price_str", rupiah(price))
                .put("sn", String.format(Locale.ROOT, "%016d", Math.abs((phone + customerId + transactions.size()).hashCode())));
        if (voucher.optBoolean("inquiry")) trx.put("status", "pending").put("status_info", "Sedang diproses").put("payment_confirmed", true).put("inquiry", true);
        transactions.add(0, trx);
        notify(account, "Transaksi berhasil", voucher.getString("name") + " ke " + phone + customerId + " berhasil.");
        return ok().put("status", true).put("id_plgn", customerId).put("phone", phone)
                .put("results", new JSONObject().put("id", trx.getInt("id"))).put("message", "Transaksi sedang diproses");
    }

    /**
     * An inquiry order as the checkout polls it. A bill check stays in process for its first status
     * request, then answers the customer's unpaid bill with the voucher that pays it (bill plus its
     * fee); an order with choices lists the voucher's choices until one is taken.
     */
    private JSONObject inquiryView(JSONObject t) throws JSONException {
        JSONArray vouchers = catalog.getJSONArray("vouchers");
        JSONObject voucher = findById(vouchers, String.valueOf(t.getJSONObject("voucher").getInt("id")));
        boolean pending = t.getString("status").equals("pending");
        if (voucher.has("pay_voucher") && pending && t.optBoolean("asked")) {
            JSONObject bill = unpaidBill(t.getString("customer_id"));
            if (bill == null) {
                t.put("status", "canceled").put("status_info", "Tagihan " + t.getString("customer_id") + " tidak ditemukan atau sudah dibayar");
            } else {
                JSONObject pay = findById(vouchers, voucher.getString("pay_voucher"));
                long total = bill.getLong("amount") + pay.getLong("price");
                t.put("status", "success").put("status_info", "Tagihan ditemukan")
                        .put("billing_details", new JSONArray().put(new JSONArray().put("Nama").put(bill.getString("name")))
                                .put(new JSONArray().put("Periode").put(bill.getString("period")))
                                .put(new JSONArray().put("Pemakaian").put(bill.getString("usage")))
                                .put(new JSONArray().put("Tagihan").put(rupiah(bill.getLong("amount"))))
                                .put(new JSONArray().put("Biaya Admin").put(rupiah(pay.getLong("price"))))
                                .put(new JSONArray().put("Total Bayar").put(rupiah(total))))
                        .put("ppob_product", voucherView(pay).put("price", total).put("price_str", rupiah(total)));
            }
        }
        t.put("asked", true);
        JSONObject view = transactionView(t).put("is_inquiry_product", true).put("is_ppob_cek", voucher.has("pay_voucher"));
        if (voucher.has("choices") && pending) {
            JSONArray items = new JSONArray();
            for (JSONObject c : toList(voucher.getJSONArray("choices"))) {
                items.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                        .put("description", c.getString("description")).put("price", rupiah(c.getLong("price"))));
            }
            view.put("product_choices", new JSONObject().put("title", voucher.getString("name"))
                    .put("message", "Tawaran untuk nomor " + t.getString("phone") + t.getString("customer_id")).put("items", items)
                    .put("button", new JSONObject().put("order_negative", "Batal").put("order_positive", "Beli"))
                    .put("url", base + "/api/v2/product-choice"));
        }
        return view;
    }

    /** The catalogue's bill for the customer, unless a transaction has paid it. */
    private JSONObject unpaidBill(String customerId) throws JSONException {
        for (JSONObject t : transactions) {
            JSONObject v = findById(catalog.getJSONArray("vouchers"), String.valueOf(t.getJSONObject("voucher").getInt("id")));
            if (v.optBoolean("pays_bill") && t.getString("customer_id").equals(customerId) && t.getString("status").equals("success")) return null;
        }
        return findByKey(catalog.getJSONArray("bills"), "customer_id", customerId);
    }

    /** The choice taken from an inquiry order's options: its price is debited and the order completes with it. */
    private JSONObject productChoice(JSONObject account, Map<String, String> form) throws JSONException {
        for (JSONObject t : mine(transactions, account)) {
            if (!String.valueOf(t.getInt("id")).equals(form.get("transaction_id")) || !t.getString("status").equals("pending")) continue;
            JSONObject voucher = findById(catalog.getJSONArray("vouchers"), String.valueOf(t.getJSONObject("voucher").getInt("id")));
            JSONObject choice = voucher.has("choices") ? findById(voucher.getJSONArray("choices"), form.getOrDefault("id", "")) : null;
            if (choice == null) return fail("Pilihan tidak tersedia");
            long price = choice.getLong("price");
            if (account.getLong("balance") < price) return fail("Saldo tidak mencukupi");
            debit(account, price, "Pembelian " + choice.getString("name") + " " + t.getString("phone") + t.getString("customer_id"));
            t.put("status", "success").put("status_info", "Sukses: " + choice.getString("name"))
                    .put("price", price).put("price_str", rupiah(price));
            return ok().put("transaction_id", t.getInt("id"));
        }
        return fail("Transaksi tidak ditemukan");
    }

    private void debit(JSONObject account, long amount, String note) throws JSONException {
        long balance = account.getLong("balance") - amount;
        account.put("balance", balance);
        balanceHistory.add(0, new JSONObject().put("id", balanceHistory.size() + 1).put("username", account.getString("username"))
                .put("debet", amount).put("kredit", 0).put("saldo_akhir", balance).put("keterangan", note).put("tanggal", now()));
    }

    /** Credits the account, as an accepted deposit does. */
    public synchronized void credit(String username, long amount, String note) throws JSONException {
        JSONObject account = accounts.get(username);
        long balance = account.getLong("balance") + amount;
        account.put("balance", balance);
        balanceHistory.add(0, new JSONObject().put("id", balanceHistory.size() + 1).put("username", username)
                .put("debet", 0).put("kredit", amount).put("saldo_akhir", balance).put("keterangan", note).put("tanggal", now()));
    }

    private void notify(JSONObject account, String title, String message) throws JSONException {
        notifications.add(0, new JSONObject().put("id", notifications.size() + 1).put("username", account.getString("username"))
                .put("title", title).put("message", message).put("link", "").put("is_already_read", false)
                .put("is_feedback", false).put("is_for_admin", false).put("date", now()));
    }

    private List<JSONObject> notificationsOf(JSONObject account) throws JSONException {
        return mine(notifications, account);
    }

    private static List<JSONObject> mine(List<JSONObject> records, JSONObject account) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) if (r.getString("username").equals(account.getString("username"))) out.add(r);
        return out;
    }

    private JSONObject multiplexed(JSONObject account, Map<String, String> form) throws JSONException {
        if (!account.getBoolean("phone_verified") || !account.getBoolean("email_verified")) {
            return fail("Akun Anda belum diverifikasi").put("error_code", "unverified");
        }
        Map<String, Map<String, String>> requests = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            Matcher m = NESTED.matcher(e.getKey());
            if (m.matches()) {
                requests.computeIfAbsent(m.group(1), k -> new LinkedHashMap<>()).put(m.group(2), e.getValue());
            } else if (e.getKey().matches("requests\\[\\d+\\]")) {
                requests.computeIfAbsent(e.getValue(), k -> new LinkedHashMap<>());
            }
        }
        // The menu beside the main page and the payment groups come along unasked, as the app expects.
        if (requests.containsKey("main_page")) requests.putIfAbsent("other_menu", new LinkedHashMap<>());
        if (requests.containsKey("payments")) requests.putIfAbsent("payment_group", new LinkedHashMap<>());
        JSONObject response = ok();
        // The account parts are answered last, so they show what the other parts changed.
        for (boolean accountParts : new boolean[] {false, true}) {
            for (Map.Entry<String, Map<String, String>> r : requests.entrySet()) {
                if (r.getKey().matches("account|account_details|balance") == accountParts) {
                    response.put(r.getKey(), part(account, r.getKey(), r.getValue()));
                }
            }
        }
        return response;
    }

    private JSONObject part(JSONObject account, String name, Map<String, String> args) throws JSONException {
        String username = account.getString("username");
        switch (name) {
            case "account":
            case "account_details":
            case "balance":
                return ok().put("results", accountView(account));
            case "unread_notification_count": {
                int unread = 0;
                for (JSONObject n : notificationsOf(account)) if (!n.getBoolean("is_already_read")) unread++;
                return ok().put("result", unread);
            }
            case "product_layout":
            case "max_cart_item":
            case "recaptcha_key":
            case "print_logo":
                return ok().put("result", catalog.get(name));
            case "tos":
            case "privacy_policy":
                return ok().put("content", catalog.getString(name));
            case "splash_screen":
                return ok().put("results", new JSONObject().put("image_url", "").put("timeout", 0).put("expired", 0)
                        .put("width", args.getOrDefault("screen_width", "0")).put("height", args.getOrDefault("screen_height", "0")));
            case "vouchers": {
                // A voucher that pays a bill is reached through its check's ppob_product, never listed on its own.
                JSONArray listed = new JSONArray();
                for (JSONObject v : toList(catalog.getJSONArray("vouchers"))) if (!v.optBoolean("pays_bill")) listed.put(v);
                return ok().put("results", filter(listed, "product_id", args.get("product"), this::voucherView));
            }
            case "vouchers_by_id": {
                JSONArray out = new JSONArray();
                for (String id : args.getOrDefault("id", "").split(",")) {
                    JSONObject v = findById(catalog.getJSONArray("vouchers"), id.trim());
                    if (v != null) out.put(voucherView(v));
                }
                return ok().put("results", out);
            }
            case "product_details": {
                JSONObject v = findById(catalog.getJSONArray("vouchers"), args.getOrDefault("id", ""));
                if (v == null) return fail("Produk tidak ditemukan");
                int sold = 0;
                for (JSONObject t : transactions) if (t.getJSONObject("voucher").getInt("id") == v.getInt("id")) sold++;
                return ok().put("results", voucherView(v).put("description", v.optString("description"))
                        .put("shipping_from", v.optString("shipping_from")).put("images", new JSONArray())
                        .put("total_transactions", sold).put("total_reviews", 0));
            }
            case "voucher_transactions": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject t : transactions) {
                    if (String.valueOf(t.getJSONObject("voucher").getInt("id")).equals(args.get("id"))) {
                        rows.add(new JSONObject().put("is_user", t.getString("username").equals(username)).put("name", t.getString("username"))
                                .put("phone", t.getString("phone")).put("customer_id", t.getString("customer_id")).put("date", t.getString("date")));
                    }
                }
                return page(rows, args);
            }
            case "voucher_reviews":
            case "testimonial":
                return page(toList(catalog.getJSONArray("testimonials")), args);
            case "product_info":
                return ok().put("results", new JSONObject().put("providers",
                        filter(catalog.getJSONArray("providers"), "product_id", args.get("category"), p -> p)));
            case "transactions": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject t : mine(transactions, account)) {
                    JSONObject view = transactionView(t);
                    if (args.containsKey("produk") && !args.get("produk").isEmpty() && !t.getJSONObject("product").getString("id").equals(args.get("produk"))) continue;
                    String tab = args.getOrDefault("status", "");
                    String flag = tab.equals("ok") ? "is_success" : tab.equals("ip") ? "is_in_process" : tab.equals("wp") ? "is_waiting_payment" : "is_canceled";
                    if (!tab.isEmpty() && !view.getBoolean(flag)) continue;
                    if (args.containsKey("sid") && !args.get("sid").isEmpty() && !String.valueOf(t.getInt("id")).equals(args.get("sid"))) continue;
                    rows.add(view);
                }
                return page(rows, args);
            }
            case "transaction_details": {
                for (JSONObject t : mine(transactions, account)) {
                    if (String.valueOf(t.getInt("id")).equals(args.get("id"))) {
                        if (t.optBoolean("inquiry")) return ok().put("results", inquiryView(t));
                        return ok().put("results", transactionView(t).put("is_inquiry_product", false)
                                .put("is_ppob_cek", false).put("product_choices", new JSONArray()));
                    }
                }
                return fail("Transaksi tidak ditemukan");
            }
            case "notifications": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject n : notificationsOf(account)) {
                    String status = args.getOrDefault("status", "2");
                    if (status.equals("2") || status.equals(n.getBoolean("is_already_read") ? "1" : "0")) rows.add(n);
                }
                return page(rows, args);
            }
            case "balance_history": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject b : mine(balanceHistory, account)) {
                    String kind = args.getOrDefault("jenis", "");
                    if (kind.isEmpty() || b.getLong(kind.equals("kredit") ? "kredit" : "debet") > 0) rows.add(b);
                }
                return page(rows, args).put("balance", account.getLong("balance"))
                        .put("balance_str", rupiah(account.getLong("balance")));
            }
            case "deposit_history":
                return page(mine(deposits, account), args);
            case "deposit_details":
                for (JSONObject d : mine(deposits, account)) {
                    if (String.valueOf(d.getInt("id")).equals(args.get("id"))) {
                        return ok().put("results", new JSONObject(d.toString()).put("is_pending", d.getString("status").equals("pending"))
                                .put("content_details", new JSONArray().put(new JSONArray().put("Metode").put(d.getString("payment")))
                                        .put(new JSONArray().put("Jumlah").put(d.getString("amount_str")))));
                    }
                }
                return fail("Deposit tidak ditemukan");
            case "menu_list_page":
            case "menu_tab_page": {
                JSONObject menuPage = findById(catalog.getJSONArray("menu_pages"), args.getOrDefault("id", ""));
                return menuPage == null ? fail("Halaman tidak ditemukan") : ok().put("results", menuPage);
            }
            case "deposit_terms":
                return ok().put("results", catalog.getJSONObject("deposit_terms"));
            case "settings":
                return settings(account, args);
            case "send_money":
                return sendMoney(account, args);
            case "coupon": {
                JSONObject coupon = findCoupon(args.getOrDefault("code", ""));
                return coupon == null ? fail("Kupon tidak ditemukan") : ok().put("results", coupon);
            }
            case "shipping_costs":
                return shippingCosts(args);
            case "blog": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject b : toList(catalog.getJSONArray("blog"))) {
                    if (args.containsKey("id") && !String.valueOf(b.getInt("id")).equals(args.get("id"))) continue;
                    if (args.containsKey("slug") && !b.getString("slug").equals(args.get("slug"))) continue;
                    if (args.containsKey("category") && !b.getJSONArray("category").toString().contains("\"" + args.get("category") + "\"")) continue;
                    rows.add(b);
                }
                return page(rows, args);
            }
            case "popup":
                // Served once to each account; after that it is answered as when the catalogue has none.
                if (account.optBoolean("popup_served")) return fail("Data tidak tersedia: " + name);
                account.put("popup_served", true);
                break;
            default:
        }
        if ("check".equals(args.get("action"))) {
            String target = args.getOrDefault("customer_id", args.getOrDefault("phone_number", ""));
            if (target.length() < 5) return fail("Nomor pelanggan tidak valid");
            return ok().put("result", "Pelanggan " + target).put("results", new JSONObject().put("name", "Pelanggan " + target)).put("timeout", 0);
        }
        if (catalog.has(name)) {
            Object value = catalog.get(name);
            return ok().put(value instanceof String || value instanceof Number ? "result" : "results", value);
        }
        return fail("Data tidak tersedia: " + name);
    }

    private JSONObject accountView(JSONObject account) throws JSONException {
        long balance = account.getLong("balance");
        int total = mine(transactions, account).size();
        return new JSONObject().put("id", account.getInt("id")).put("username", account.getString("username"))
                .put("name", account.getString("name")).put("email", account.getString("email"))
                .put("phone", account.getString("phone")).put("address", account.getString("address"))
                .put("gender", genderLabel(account.getString("gender"))).put("balance", balance).put("balance_str", rupiah(balance))
                .put("status", account.getString("status")).put("type", account.getString("type"))
                .put("data", new JSONObject().put("phone_verified", account.getBoolean("phone_verified"))
                        .put("email_verified", account.getBoolean("email_verified")).put("ktp_verified", account.getBoolean("ktp_verified"))
                        .put("otp", account.optString("otp_method", account.getBoolean("otp") ? "email" : "none"))
                        .put("login_notify", account.getBoolean("login_notify"))
                        .put("order_verify_password", account.getBoolean("order_verify_password")))
                .put("phone_verified", account.getBoolean("phone_verified")).put("email_verified", account.getBoolean("email_verified"))
                .put("ktp_verified", account.getBoolean("ktp_verified")).put("otp", account.getBoolean("otp"))
                .put("login_notify", account.getBoolean("login_notify")).put("order_verify_password", account.getBoolean("order_verify_password"))
                .put("total_trx", total).put("reg_date", account.getString("reg_date"));
    }

    /** The stored gender code (male/female, as the profile form sends it) as the form's label. */
    private static String genderLabel(String code) {
        return code.equals("male") ? "Laki-laki" : code.equals("female") ? "Perempuan" : code;
    }

    /** A stored transaction with the status flags the app reads. */
    private static JSONObject transactionView(JSONObject t) throws JSONException {
        String status = t.getString("status");
        boolean waiting = status.equals("pending") && !t.optBoolean("payment_confirmed");
        return new JSONObject(t.toString()).put("is_success", status.equals("success"))
                .put("is_in_process", status.equals("pending") && !waiting).put("is_waiting_payment", waiting)
                .put("is_refund", status.equals("refund")).put("is_expired", false).put("is_canceled", status.equals("canceled"));
    }

    private JSONObject voucherView(JSONObject v) throws JSONException {
        JSONObject provider = findById(catalog.getJSONArray("providers"), String.valueOf(v.getInt("provider")));
        return new JSONObject(v.toString()).put("price_str", rupiah(v.getLong("price")))
                .put("image_thumbnail", base + "/images/" + v.getString("code") + ".png")
                .put("provider", new JSONObject().put("id", provider.getInt("id")).put("name", provider.getString("name")));
    }

    private JSONObject settings(JSONObject account, Map<String, String> args) throws JSONException {
        JSONObject settings = account.getJSONObject("settings");
        if ("set".equals(args.get("action"))) {
            String key = args.getOrDefault("key", "");
            String value = args.getOrDefault("value", "");
            if (key.equals("create_pin")) {
                String pin = new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8).replaceFirst("^:", "");
                if (!pin.matches("\\d{4,6}")) return fail("PIN harus 4-6 angka");
                account.put("pin", pin);
                return ok().put("message", "PIN berhasil dibuat");
            }
            if (key.equals("request_pin_verification_code")) {
                return ok().put("message", "Kode verifikasi PIN dikirim ke " + mask(account.getString("email")));
            }
            settings.put(key, value);
            return ok().put("message", "Pengaturan disimpan").put("results", settingsView(settings));
        }
        return ok().put("results", settingsView(settings));
    }

    /** The settings screen's sections from the catalogue, each item showing the account's stored value. */
    private JSONArray settingsView(JSONObject values) throws JSONException {
        JSONArray sections = new JSONArray(catalog.getJSONArray("settings").toString());
        for (int i = 0; i < sections.length(); i++) {
            JSONObject group = sections.optJSONObject(i);
            if (group == null) continue;
            JSONArray items = group.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                if (values.has(item.getString("key"))) {
                    Object v = values.get(item.getString("key"));
                    item.put("defaultValue", "checkbox".equals(item.getString("type")) || "switch".equals(item.getString("type"))
                            ? Boolean.valueOf(String.valueOf(v).equals("1") || String.valueOf(v).equals("true")) : v);
                }
            }
        }
        return sections;
    }

    private JSONObject sendMoney(JSONObject account, Map<String, String> args) throws JSONException {
        JSONObject terms = catalog.getJSONObject("send_money");
        String action = args.getOrDefault("action", "");
        String number = args.getOrDefault("account_number", "");
        JSONObject bank = terms.getJSONObject("banks").optJSONObject(args.getOrDefault("bank", ""));
        if ("1".equals(args.get("get_account_inquiry")) || action.equals("check")) {
            if (bank == null || !bank.getString("status").equals("OPERATIONAL")) return fail("Bank tidak tersedia");
            return ok().put("results", new JSONObject().put("account_name", number.matches("\\d{6,}") ? "Pemilik " + number : "INVALID_ACCOUNT_NUMBER"));
        }
        switch (action) {
            case "history":
                return page(mine(transfers, account), args);
            case "print": {
                for (JSONObject t : mine(transfers, account)) {
                    if (String.valueOf(t.getInt("id")).equals(args.get("id"))) {
                        return ok().put("results", new JSONObject().put("header", "Bukti Transfer")
                                .put("body", new JSONArray().put(new JSONArray().put("Bank").put(t.getString("bank_name")))
                                        .put(new JSONArray().put("Rekening").put(t.getString("account_number")))
                                        .put(new JSONArray().put("Nama").put(t.getString("account_name")))
                                        .put(new JSONArray().put("Jumlah").put("{AMOUNT}")).put(new JSONArray().put("Biaya").put("{FEE}"))
                                        .put(new JSONArray().put("Total").put("{TOTAL_AMOUNT}")))
                                .put("footer", t.getString("date")));
                    }
                }
                return fail("Transfer tidak ditemukan");
            }
            case "send": {
                long amount = parseLong(args.get("amount"));
                if (!account.getString("password").equals(args.getOrDefault("password", ""))) return fail("Kata sandi salah");
                if (bank == null || !bank.getString("status").equals("OPERATIONAL")) return fail("Bank tidak tersedia");
                if (!number.matches("\\d{6,}")) return fail("Nomor rekening tidak valid");
                long fee = terms.getLong("fee") + bank.getLong("fee");
                if (amount < terms.getLong("min") || amount > terms.getLong("max")) return fail("Jumlah transfer di luar batas");
                if (account.getLong("balance") < amount + fee) return fail("Saldo tidak mencukupi");
                debit(account, amount + fee, "Transfer ke " + bank.getString("name") + " " + number);
                JSONObject t = new JSONObject().put("id", transfers.size() + 1).put("username", account.getString("username"))
                        .put("amount", amount).put("amount_str", rupiah(amount)).put("bank_code", args.get("bank"))
                        .put("bank_name", bank.getString("name")).put("branch_code", args.getOrDefault("branch", ""))
                        .put("branch_city", "").put("account_number", number).put("account_name", "Pemilik " + number)
                        .put("fee", fee).put("fee_str", rupiah(fee)).put("receipt", "").put("status", "success")
                        .put("date", now()).put("short_time", now().substring(11, 16));
                transfers.add(0, t);
                return ok().put("results", new JSONObject().put("id", t.getInt("id")).put("message", "Transfer " + rupiah(amount) + " berhasil"));
            }
            default:
                return ok().put("results", new JSONObject(terms.toString()).put("balance", account.getLong("balance"))
                        .put("balance_str", rupiah(account.getLong("balance"))));
        }
    }

    private JSONObject findCoupon(String code) throws JSONException {
        return findByKey(catalog.getJSONArray("coupons"), "code", code);
    }

    private JSONObject shippingCosts(Map<String, String> args) throws JSONException {
        JSONObject voucher = findById(catalog.getJSONArray("vouchers"), args.getOrDefault("voucher_id", ""));
        if (voucher == null) return fail("Produk tidak ditemukan");
        long grams = Math.max(1, voucher.optLong("weight", 1000) * Math.max(1, parseLong(args.getOrDefault("quantity", "1"))));
        long kilos = (grams + 999) / 1000;
        JSONArray out = new JSONArray();
        JSONArray couriers = catalog.getJSONArray("couriers");
        for (int i = 0; i < couriers.length(); i++) {
            JSONObject c = couriers.getJSONObject(i);
            long cost = c.getLong("per_kg") * kilos;
            out.put(new JSONObject().put("code", c.getString("code")).put("name", c.getString("name"))
                    .put("cost", cost).put("cost_str", rupiah(cost)).put("etd", c.getString("etd")));
        }
        return ok().put("results", out);
    }

    private JSONObject page(List<JSONObject> rows, Map<String, String> args) throws JSONException {
        int page = (int) Math.max(1, parseLong(args.getOrDefault("page", "1")));
        int pages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) out.put(rows.get(i));
        return ok().put("results", out).put("pages", pages);
    }

    interface View {
        JSONObject of(JSONObject o) throws JSONException;
    }

    private static JSONArray filter(JSONArray all, String key, String value, View view) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (value == null || value.isEmpty() || o.optString(key).equals(value)) out.put(view.of(o));
        }
        return out;
    }

    private static List<JSONObject> toList(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONObject findById(JSONArray all, String id) throws JSONException {
        return findByKey(all, "id", id);
    }

    private static JSONObject findByKey(JSONArray all, String key, String value) throws JSONException {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String rupiah(long amount) {
        return "Rp " + NumberFormat.getIntegerInstance(new Locale("in", "ID")).format(amount);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }
}
