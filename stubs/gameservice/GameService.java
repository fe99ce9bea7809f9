/*
 * Stand-in for the game's payment and real-name (anti-addiction) service, which can't be had here.
 * One small HTTP server on the loopback address, on the port that PAY_SERVER_URL in gamepayConf.json
 * names (ADDICTION_SERVER_URL points at the same server). Each request is a JSON object whose
 * "state" says what is asked; products and prices come from stubs/products.json. Orders, paid
 * non-consumables and logins are kept in memory. Only a test's own call marks an order paid
 * (markPaid) or sets the account's age (setAge).
 */
package gameservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameService {
    private static final String CONFIG_FILE = "src/main/assets/gamepayConf.json";
    private static final String PRODUCTS_FILE = "stubs/products.json";
    private static final String WXPAY_PARTNER_ID = "1230000001";
    private static final String WXPAY_SIGN_KEY = "stand-in-sign-key";
    private static final Gson GSON = new Gson();

    private static class Product {
        String id;
        String price;
        boolean consumable;
    }

    private static class Order {
        String tradeNo;
        String purchaseId;
        String imei;
        boolean paid;
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static HttpServer sServer;
    private static Map<String, Product> sProducts;
    private static final Map<String, Order> sOrders = new LinkedHashMap<>();
    private static final Map<String, String> sTokens = new HashMap<>();
    private static int sAge = 18;
    private static int sOrderCount = 0;

    /**
     * Starts the server unless it runs already.
     */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        Map<String, Object> config = GSON.fromJson(Files.readString(Paths.get(CONFIG_FILE)), new TypeToken<Map<String, Object>>() {}.getType());
        int port = URI.create((String) config.get("PAY_SERVER_URL")).getPort();
        List<Product> products = GSON.fromJson(Files.readString(Paths.get(PRODUCTS_FILE)), new TypeToken<List<Product>>() {}.getType());
        sProducts = new LinkedHashMap<>();
        for (Product product : products) {
            sProducts.put(product.id, product);
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sServer.createContext("/", GameService::handle);
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /**
     * For tests: the payment of this order arrived.
     */
    public static synchronized void markPaid(String tradeNo) {
        sOrders.get(tradeNo).paid = true;
    }

    /**
     * For tests: the age of the account that logs in.
     */
    public static synchronized void setAge(int age) {
        sAge = age;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> request = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            body = GSON.toJson(answer(request == null ? new HashMap<>() : request));
        } catch (Failure failure) {
            status = failure.status;
            body = failure.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            body = "bad request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static synchronized Map<String, Object> answer(Map<String, String> request) throws Failure {
        String state = String.valueOf(request.get("state"));
        switch (state) {
            case "getprice":
                Map<String, Object> prices = new LinkedHashMap<>();
                for (Product product : sProducts.values()) {
                    prices.put(product.id, product.price);
                }
                return prices;
            case "dopurchase":
                return placeOrder(request);
            case "getnonconsumables":
                Map<String, Object> owned = new LinkedHashMap<>();
                for (Order order : sOrders.values()) {
                    if (order.paid && order.imei.equals(request.get("imei")) && !sProducts.get(order.purchaseId).consumable) {
                        owned.put(order.purchaseId, order.tradeNo);
                    }
                }
                return owned;
            case "login":
                String token = UUID.randomUUID().toString();
                sTokens.put(token, request.get("imei"));
                Map<String, Object> account = new LinkedHashMap<>();
                account.put("accountType", sAge >= 18 ? 1 : 2);
                account.put("age", sAge);
                account.put("restrictType", restrictType());
                account.put("token", token);
                return account;
            case "checkpay":
                loggedIn(request);
                BigDecimal amount = new BigDecimal(request.get("amount")).movePointLeft(6);
                BigDecimal limit = payLimit();
                boolean allowed = limit == null || amount.compareTo(limit) <= 0;
                return restriction(allowed ? 0 : 1, allowed ? "" : "单笔充值超过了您的年龄允许的金额");
            case "pause":
            case "resume":
                loggedIn(request);
                // Minors are reported restricted at every pause and resume, whatever the hour,
                // while China's rules for minors limit play only outside set hours.
                return restriction(restrictType(), restrictType() == 0 ? "" : "未成年人游戏时间受限");
            default:
                throw new Failure(400, "unknown state " + state);
        }
    }

    private static Map<String, Object> placeOrder(Map<String, String> request) throws Failure {
        Product product = sProducts.get(request.get("purchaseid"));
        if (product == null) {
            throw new Failure(404, "unknown product " + request.get("purchaseid"));
        }
        String payMethod = request.get("paymethod");
        Map<String, Object> trade = new LinkedHashMap<>();
        trade.put("paymethod", payMethod);
        trade.put("price", product.price);
        if (!product.consumable) {
            for (Order order : sOrders.values()) {
                if (order.paid && order.purchaseId.equals(product.id) && order.imei.equals(request.get("imei"))) {
                    trade.put("tradeno", order.tradeNo);
                    trade.put("haspurchased", "true");
                    trade.put("value", "");
                    return trade;
                }
            }
        }
        Order order = new Order();
        order.tradeNo = String.format("T%d%06d", System.currentTimeMillis(), ++sOrderCount);
        order.purchaseId = product.id;
        order.imei = String.valueOf(request.get("imei"));
        String payData;
        if ("alipay".equals(payMethod)) {
            Map<String, String> biz = new LinkedHashMap<>();
            biz.put("out_trade_no", order.tradeNo);
            biz.put("total_amount", product.price);
            biz.put("subject", request.get("subject"));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            // Alipay's app payment also needs sign, sign_type and timestamp fields, which this
            // order string leaves out, so Alipay itself would refuse it.
            payData = "app_id=" + request.get("appid")
                    + "&biz_content=" + URLEncoder.encode(GSON.toJson(biz), StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
        } else if ("wxpay".equals(payMethod)) {
            Map<String, String> pay = new LinkedHashMap<>();
            pay.put("appid", request.get("appid"));
            pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.put("package", "Sign=WXPay");
            pay.put("partnerid", WXPAY_PARTNER_ID);
            // WeChat Pay issues a prepay id through its own order API; here it is only the trade
            // number with a wx prefix.
            pay.put("prepayid", "wx" + order.tradeNo);
            pay.put("timestamp", Long.toString(System.currentTimeMillis() / 1000));
            StringBuilder toSign = new StringBuilder();
            for (Map.Entry<String, String> entry : pay.entrySet()) {
                toSign.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            // The signing key is a fixed constant, not a merchant's API key set up with WeChat
            // Pay.
            pay.put("sign", md5(toSign.append("key=").append(WXPAY_SIGN_KEY).toString()));
            payData = GSON.toJson(pay);
        } else {
            throw new Failure(400, "unknown pay method " + payMethod);
        }
        sOrders.put(order.tradeNo, order);
        trade.put("tradeno", order.tradeNo);
        trade.put("haspurchased", "false");
        trade.put("value", Base64.getEncoder().encodeToString(payData.getBytes(StandardCharsets.UTF_8)));
        return trade;
    }

    private static void loggedIn(Map<String, String> request) throws Failure {
        if (!sTokens.containsKey(request.get("token"))) {
            throw new Failure(401, "not logged in");
        }
    }

    private static int restrictType() {
        return sAge >= 18 ? 0 : 1;
    }

    /**
     * The most one payment may be, in yuan, for the account's age; null for no limit.
     */
    private static BigDecimal payLimit() {
        // Only the single-payment caps of China's rules for minors are applied; their monthly caps
        // of 200 and 400 yuan are not tracked.
        if (sAge >= 18) {
            return null;
        }
        if (sAge >= 16) {
            return new BigDecimal(100);
        }
        return new BigDecimal(sAge >= 8 ? 50 : 0);
    }

    private static Map<String, Object> restriction(int restrictType, String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("restrictType", restrictType);
        map.put("msg", msg);
        return map;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
