/*
 * Stand-in for the vendor's sign-in service (StaticConfig.signurl), which can't be had here.
 * It serves POST /api/auth/login and POST /api/user/project/isauthed on 127.0.0.1 and a free port,
 * and checks the accounts it is given. Tests point StaticConfig.signurl at url().
 */
package signserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignServer {

    private static class Account {
        String username, password, id, birthday, gender;
        List<String> projects;
    }

    private final List<Account> accounts = new ArrayList<>();
    private final HttpServer server;

    public SignServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/auth/login", exchange -> answer(exchange, this::login));
        server.createContext("/api/user/project/isauthed", exchange -> answer(exchange, this::isauthed));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Holds an account that is authorised for the given project numbers. */
    public void addAccount(String username, String password, String id, String birthday, String gender, String... projects) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.id = id;
        account.birthday = birthday;
        account.gender = gender;
        account.projects = Arrays.asList(projects);
        accounts.add(account);
    }

    private JSONObject login(JSONObject request) throws JSONException {
        for (Account account : accounts) {
            if (account.username.equals(request.optString("username")) && account.password.equals(request.optString("password"))) {
                JSONObject userInfo = new JSONObject().put("id", account.id).put("birthday", account.birthday).put("gender", account.gender);
                return new JSONObject().put("code", 200).put("data", new JSONObject().put("user_info", userInfo));
            }
        }
        return new JSONObject().put("code", 401).put("msg", "wrong username or password");
    }

    private JSONObject isauthed(JSONObject request) throws JSONException {
        for (Account account : accounts) {
            if (account.id.equals(request.optString("uid")) && account.projects.contains(request.optString("project_no"))) {
                return new JSONObject().put("code", 200).put("msg", "authed");
            }
        }
        return new JSONObject().put("code", 403).put("msg", "not authed");
    }

    private interface Service {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    private static void answer(HttpExchange exchange, Service service) throws IOException {
        String body;
        try {
            body = service.answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (JSONException e) {
            body = "{\"code\":400,\"msg\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
