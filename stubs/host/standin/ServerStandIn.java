/*
 * Stand-in for the publisher's servers (activation, login, token, agreement, role report and the
 * pay server), which can't be had here: one small HTTP server on loopback that answers each path
 * from what the request carries. HttpUtil's setting "zk.server" points the app at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zk.chameleon.channel.utils.EncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every path from one loopback HTTP server on a port the system picks, and start must run
 * before stop or any request. Each request is logged as "path body" before it is parsed, then
 * answered with HTTP 200 and a JSON body whose code field carries the outcome: 400 for a body that
 * is not JSON or lacks a required field, or for a total_charge of zero or less; 401 for an
 * unknown, reused or closed-account authorize code; 404 for an unknown path. Login hands out a
 * one-use code mapped to the open id, which the token path removes, and codes and order numbers
 * share one counter whose first value is 1001.
 */
public class ServerStandIn {
    /** The largest order, in fen, that may be paid through vivo; larger ones go to the cashier page. */
    public static final int VIVO_LIMIT = 50000;
    /** The cashier page's pay type that pays in the WeChat app. */
    public static final String WEIXIN_PAY_TYPE = "2";
    /** The agreement answer: show, hidden (show false), refused (ret 0) or broken (no JSON). */
    public volatile String agreement = "show";
    /** Open ids of accounts the publisher has closed: their codes are refused at the token path. */
    public final Set<String> closedOpenIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Each request as "path body", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();
    private final AtomicInteger mSerial = new AtomicInteger(1000);
    private HttpServer mServer;
    private String mAddress;

    /**
     * @return the address it listens on
     */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = read(exchange.getRequestBody());
                requests.add(path + " " + body);
                String answer;
                try {
                    answer = answer(path, new JSONObject(body));
                } catch (JSONException e) {
                    answer = reply(400, e.getMessage(), null);
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        mServer.start();
        mAddress = "http://127.0.0.1:" + mServer.getAddress().getPort();
        return mAddress;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * @return the body of the last request to the path, or null
     */
    public JSONObject lastRequest(String path) throws JSONException {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).startsWith(path + " ")) {
                return new JSONObject(requests.get(i).substring(path.length() + 1));
            }
        }
        return null;
    }

    /**
     * @return the request's top-level fields that were signed: all but sign and the nested ones
     */
    public static Map<String, Object> signedFields(JSONObject request) {
        Map<String, Object> fields = new HashMap<>();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("sign") && !(request.opt(key) instanceof JSONObject)) {
                fields.put(key, request.opt(key));
            }
        }
        return fields;
    }

    private String answer(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/api/v1/agreement/get":
                return agreement();
            case "/sdk/active":
                return reply(200, "ok", new JSONObject());
            case "/sdk/login": {
                String openId = request.getString("open_id");
                String code = "code" + mSerial.incrementAndGet();
                mCodes.put(code, openId);
                return reply(200, "ok", new JSONObject().put("code", code));
            }
            case "/token": {
                String openId = mCodes.remove(request.optString("authorize_code"));
                if (openId == null || closedOpenIds.contains(openId)) {
                    return reply(401, "invalid authorize_code", null);
                }
                return reply(200, "ok", new JSONObject().put("user_id", "u" + Math.abs(openId.hashCode()))
                        .put("user_name", openId).put("access_token", EncryptUtil.md5("token" + openId)));
            }
            case "/sdk/role":
                request.getString("information_type");
                return reply(200, "ok", new JSONObject());
            case "/pay/is_purchase": {
                int totalCharge = request.getInt("total_charge");
                if (totalCharge <= 0) {
                    return reply(400, "订单金额错误", null);
                }
                return reply(200, "ok", new JSONObject().put("is_purchase", totalCharge <= VIVO_LIMIT));
            }
            case "/pay/order": {
                JSONObject order = request.getJSONObject("order");
                String orderNo = "ZK" + mSerial.incrementAndGet();
                return reply(200, "ok", new JSONObject().put("zk_orderno", orderNo)
                        .put("signature", EncryptUtil.md5(orderNo + order.getString("total_charge"))));
            }
            case "/pay/h5_order": {
                JSONObject order = request.getJSONObject("order");
                String orderNo = "ZK" + mSerial.incrementAndGet();
                String url = WEIXIN_PAY_TYPE.equals(order.getString("pay_type"))
                        ? "weixin://wap/pay?prepayid=" + orderNo : mAddress + "/cashier/" + orderNo;
                return reply(200, "ok", new JSONObject().put("h5_pay_url", url));
            }
            case "/pay/h5_report":
                return reply(200, "ok", new JSONObject().put("out_trade_no", request.getString("out_trade_no")));
            default:
                return reply(404, "no such path: " + path, null);
        }
    }

    private String agreement() throws JSONException {
        switch (agreement) {
            case "hidden":
                return new JSONObject().put("ret", 1).put("data", new JSONObject().put("show", false)).toString();
            case "refused":
                return new JSONObject().put("ret", 0).put("msg", "no agreement").toString();
            case "broken":
                return "<html>busy</html>";
            default:
                return new JSONObject().put("ret", 1).put("data", new JSONObject().put("show", true)
                        .put("main_title", "用户协议").put("main_content", "请阅读并同意用户协议与隐私政策")
                        .put("agree_button", "同意").put("disagree_button", "不同意")
                        .put("confirm_content", "不同意将无法进入游戏").put("review_button", "查看协议")
                        .put("exit_button", "退出")).toString();
        }
    }

    private static String reply(int code, String msg, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).putOpt("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
