// Stand-in for the app's web service, which can't be had here. A small HTTP server on the JDK's
// com.sun.net.httpserver that serves, below /App/webservice/, the form-encoded calls of
// ApiInterface, answering in the JSON the app's reply classes read. It keeps its data in memory,
// seeded at start from stubs/seed.json, and computes every answer from that store.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class WebService {

    public static final String BASE = "/App/webservice/";
    static final String UNKNOWN_TOKEN = "9";

    static final class User {
        int id;
        String name, mobile, email, password, type;
        BigDecimal balance;
        int upline;
    }

    static final class Operator {
        String name, code, category;
    }

    static final class Bank {
        int id;
        String name;
    }

    static final class WalletRequest {
        int id, from, to;
        String memberType, paymentMode, bank, reference, time, status;
        BigDecimal amount;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject company;
    private final String news;
    private final List<User> users = new ArrayList<>();
    private final List<Operator> operators = new ArrayList<>();
    private final List<Bank> banks = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> recharges = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> ledger = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> credits = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> debits = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> transfers = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> beneficiaries = new HashMap<>();
    private final List<WalletRequest> walletRequests = new ArrayList<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private int nextId = 1000;

    private WebService(int port, String seedFile) throws IOException {
        JsonObject seed = gson.fromJson(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8), JsonObject.class);
        company = seed.getAsJsonObject("company");
        news = seed.get("news").getAsString();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.add(gson.fromJson(e, User.class));
        }
        for (Map.Entry<String, JsonElement> category : seed.getAsJsonObject("operators").entrySet()) {
            for (JsonElement e : category.getValue().getAsJsonArray()) {
                Operator operator = gson.fromJson(e, Operator.class);
                operator.category = category.getKey();
                operators.add(operator);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("banks")) {
            banks.add(gson.fromJson(e, Bank.class));
        }
        for (JsonElement e : seed.getAsJsonArray("transfers")) {
            JsonObject t = e.getAsJsonObject();
            rows(transfers, t.get("user").getAsInt()).add(row("Date", t.get("date").getAsString(),
                    "statusdes", t.get("status").getAsString(), "dmrrequesttxnid", t.get("txnId").getAsString(),
                    "cusmobiloeno", t.get("customerMobile").getAsString(), "dmrbankid", t.get("bankId").getAsInt(),
                    "Beneficiary", t.get("beneficiary").getAsString(), "amount", t.get("amount").getAsDouble()));
        }
        for (JsonElement e : seed.getAsJsonArray("recharges")) {
            JsonObject r = e.getAsJsonObject();
            rows(recharges, r.get("user").getAsInt()).add(row("RechargeID", r.get("id").getAsInt(), "TranscationID", "TXN" + r.get("id").getAsInt(),
                    "MobileNO", r.get("number").getAsString(), "OrignalOperatorId", r.get("code").getAsString(),
                    "Operator", r.get("operator").getAsString(), "Amount", r.get("amount").getAsString(),
                    "Date", r.get("date").getAsString(), "Status", r.get("status").getAsString(), "Medium", "19"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 at the given port (0: a free one), with fresh seeded data. */
    public static WebService start(int port, String seedFile) throws IOException {
        return new WebService(port, seedFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the stand-in alone: {@code WebService PORT [SEED_FILE]}. */
    public static void main(String[] args) throws IOException {
        WebService service = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("Web service stand-in on http://127.0.0.1:" + service.port() + BASE);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> form = parseForm(new String(readAll(exchange), StandardCharsets.UTF_8));
        Map<String, Object> reply;
        byte[] body;
        synchronized (this) {
            calls.merge(call, 1, Integer::sum);
            reply = answer(call, form);
            body = (reply == null ? "{}" : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private Map<String, Object> answer(String call, Map<String, String> form) {
        switch (call) {
            case "contact":
                return ok("Company details", "CONTACT", !company.has("name") ? Collections.emptyList()
                        : Collections.singletonList(row("CompanyName", company.get("name").getAsString(),
                        "phon", company.get("phone").getAsString(), "officeAddress", company.get("address").getAsString(),
                        "Email", company.has("email") ? company.get("email").getAsString() : null)));
            case "login":
                return login(form.get("mobile"), form.get("password"));
            case "forgot":
                User known = byMobile(form.get("mobile"));
                return known == null ? fail("Mobile number " + form.get("mobile") + " is not registered")
                        : ok("Your password has been sent to " + known.mobile);
            default:
                break;
        }
        User user = tokens.get(form.get("token"));
        if (user == null) {
            return reply(UNKNOWN_TOKEN, "Your session has expired, please log in again");
        }
        switch (call) {
            case "profile":
                return ok("Profile", "WBalance", money(user.balance), "News", news, "USERNAME", user.name,
                        "MOBILENUMBER", user.mobile, "EMAIL", user.email, "USERTYPE", user.type);
            case "changepassword":
                return changePassword(user, form.get("password"));
            case "operators":
                return operatorList(form.get("type"));
            case "recharge":
                return recharge(user, form);
            case "rechargehistory":
                return ok("Recharge history", "REPORT", rows(recharges, user.id));
            case "transactionhistory":
                return ok("Transaction history", "REPORT", rows(ledger, user.id));
            case "moneytransferhistory":
                return ok("Money transfer history", "REPORT", rows(transfers, user.id));
            case "members":
                return ok("Members", "MEMBERLIST", members(user));
            case "addmember":
                return addMember(user, form);
            case "topup":
                return moveToMember(user, form, true);
            case "pullout":
                return moveToMember(user, form, false);
            case "creditlist":
                return ok("Credit wallet list", "REPORT", rows(credits, user.id));
            case "debitlist":
                return ok("Debit wallet list", "REPORT", rows(debits, user.id));
            case "banklist":
                List<Map<String, Object>> bankRows = new ArrayList<>();
                for (Bank bank : banks) {
                    bankRows.add(row("Bank_name", bank.name, "Bankid", bank.id));
                }
                return ok("Banks", "BANKLIST", bankRows);
            case "walletrequest":
                return walletRequest(user, form);
            case "fundlist":
                return fundList(user);
            case "walletrequesttome":
                return requestsToMe(user);
            case "walletaction":
                return walletAction(user, form.get("request_id"), form.get("action"));
            case "addbeneficiary":
                return addBeneficiary(user, form);
            default:
                return null;
        }
    }

    private Map<String, Object> login(String mobile, String password) {
        User user = byMobile(mobile);
        if (user == null || !user.password.equals(password)) {
            return fail("Invalid mobile number or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return ok("Login successful", "TOKENID", token, "USERTYPE", user.type, "News", news);
    }

    private Map<String, Object> changePassword(User user, String password) {
        if (password == null || password.isEmpty()) {
            return fail("Password cannot be empty");
        }
        user.password = password;
        return ok("Password changed successfully, please log in again");
    }

    private Map<String, Object> operatorList(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Operator operator : operators) {
            if (operator.category.equals(type)) {
                list.add(row("operatorname", operator.name, "opcodenew", operator.code));
            }
        }
        return list.isEmpty() ? fail("Unknown operator type " + type) : ok(type + " operators", "Operator", list);
    }

    private Map<String, Object> recharge(User user, Map<String, String> form) {
        Operator operator = null;
        for (Operator o : operators) {
            if (o.code.equals(form.get("opcode"))) {
                operator = o;
            }
        }
        if (operator == null) {
            return fail(form.get("opcode") == null ? "Operator code is missing" : "Unknown operator code " + form.get("opcode"));
        }
        BigDecimal amount = positive(form.get("amount"));
        if (amount == null) {
            return fail("Recharge amount must be a positive number");
        }
        if (amount.compareTo(user.balance) > 0) {
            return fail("Insufficient balance: wallet holds Rs " + money(user.balance));
        }
        int id = ++nextId;
        String number = form.get("number");
        rows(recharges, user.id).add(0, row("RechargeID", id, "TranscationID", "TXN" + id, "MobileNO", number,
                "OrignalOperatorId", operator.code, "Operator", operator.name, "Amount", money(amount),
                "Date", now(), "Status", "SUCCESS", "Medium", form.get("medium")));
        book(user, amount.negate(), "Recharge");
        return ok("Recharge of Rs " + money(amount) + " to " + number + " successful");
    }

    private List<Map<String, Object>> members(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User member : users) {
            if (member.upline == user.id) {
                list.add(row("agent_id", String.valueOf(member.id), "agent_name", member.name,
                        "agent_regmobile", member.mobile, "agent_email", member.email, "Balance", money(member.balance)));
            }
        }
        return list;
    }

    private Map<String, Object> addMember(User user, Map<String, String> form) {
        for (String field : new String[]{"name", "mobile", "email", "password"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return fail("Member " + field + " is required");
            }
        }
        if (byMobile(form.get("mobile")) != null) {
            return fail("Mobile number " + form.get("mobile") + " is already registered");
        }
        String type = user.type.equals("Master") ? "Distributor" : user.type.equals("Distributor") ? "Retailer" : null;
        if (type == null) {
            return fail("A " + user.type + " cannot add members");
        }
        User member = new User();
        member.id = ++nextId;
        member.name = form.get("name");
        member.mobile = form.get("mobile");
        member.email = form.get("email");
        member.password = form.get("password");
        member.type = type;
        member.balance = BigDecimal.ZERO;
        member.upline = user.id;
        users.add(member);
        return ok(type + " " + member.name + " added");
    }

    /** Top up (credit) moves money from the user to the member; pull out (debit) the other way. */
    private Map<String, Object> moveToMember(User user, Map<String, String> form, boolean credit) {
        User member = byId(form.get("agent_id"));
        if (form.get("agent_id") == null) {
            return fail("Please choose a member");
        }
        if (member == null || member.upline != user.id) {
            return fail("Agent " + form.get("agent_id") + " is not your member");
        }
        BigDecimal amount = positive(form.get("amount"));
        if (amount == null) {
            return fail("Amount must be a positive number");
        }
        User payer = credit ? user : member;
        if (amount.compareTo(payer.balance) > 0) {
            return fail("Insufficient balance: " + payer.name + " holds Rs " + money(payer.balance));
        }
        String type = credit ? "Credit" : "Debit";
        book(payer, amount.negate(), type);
        book(credit ? member : user, amount, type);
        rows(credit ? credits : debits, user.id).add(0, row("Txn_Date", now(), "UserName", member.name,
                "Mobile_No", member.mobile, "Amount", money(amount), "Txn_Type", type, "Balance", money(member.balance)));
        return ok(type + " of Rs " + money(amount) + (credit ? " to " : " from ") + member.name + " done");
    }

    private Map<String, Object> walletRequest(User user, Map<String, String> form) {
        User upline = byId(String.valueOf(user.upline));
        String memberType = form.get("member_type");
        if (!"Admin".equals(memberType) && (upline == null || !upline.type.equals(memberType))) {
            return fail("A request can go to Admin" + (upline == null ? "" : " or your " + upline.type) + " only");
        }
        BigDecimal amount = positive(form.get("amount"));
        if (amount == null) {
            return fail("Amount must be a positive number");
        }
        for (String field : new String[]{"payment_mode", "reference"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return fail("The " + field.replace('_', ' ') + " is required");
            }
        }
        WalletRequest request = new WalletRequest();
        request.id = ++nextId;
        request.from = user.id;
        request.to = "Admin".equals(memberType) ? 0 : upline.id;
        request.memberType = memberType;
        request.amount = amount;
        request.paymentMode = form.get("payment_mode");
        request.reference = form.get("reference");
        request.bank = "";
        for (Bank bank : banks) {
            if (String.valueOf(bank.id).equals(form.get("bank_id"))) {
                request.bank = bank.name;
            }
        }
        request.time = now();
        request.status = "Pending";
        walletRequests.add(request);
        return ok("Wallet request of Rs " + money(amount) + " sent to " + memberType);
    }

    private Map<String, Object> fundList(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (WalletRequest r : walletRequests) {
            if (r.from == user.id) {
                list.add(0, row("Request_time", r.time, "MemberType", r.memberType, "amount", r.amount.intValue(),
                        "paymentmode", r.paymentMode, "Bank", r.bank, "Referenceno", r.reference, "Status_type", r.status));
            }
        }
        return ok("Fund requests", "FUNDLIST", list);
    }

    private Map<String, Object> requestsToMe(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (WalletRequest r : walletRequests) {
            if (r.to == user.id && r.status.equals("Pending")) {
                User from = byId(String.valueOf(r.from));
                list.add(row("Request_Id", String.valueOf(r.id), "Agent_ID", String.valueOf(from.id), "AgentName", from.name,
                        "Amount", money(r.amount), "Request_Time", r.time, "Payment_Mode", r.paymentMode, "Reference_No", r.reference));
            }
        }
        return ok("Wallet requests to you", "WALRQLISTFORME", list);
    }

    private Map<String, Object> walletAction(User user, String requestId, String action) {
        WalletRequest request = null;
        for (WalletRequest r : walletRequests) {
            if (String.valueOf(r.id).equals(requestId) && r.to == user.id) {
                request = r;
            }
        }
        if (request == null) {
            return fail("Request " + requestId + " is not addressed to you");
        }
        if (!request.status.equals("Pending")) {
            return fail("Request " + requestId + " is already " + request.status);
        }
        if ("Reject".equals(action)) {
            request.status = "Cancel";
            return ok("Request " + requestId + " rejected");
        }
        if (!"Accept".equals(action)) {
            return fail("Unknown action " + action);
        }
        if (request.amount.compareTo(user.balance) > 0) {
            return fail("Insufficient balance: wallet holds Rs " + money(user.balance));
        }
        book(user, request.amount.negate(), "Wallet Request");
        book(byId(String.valueOf(request.from)), request.amount, "Wallet Request");
        request.status = "Approve";
        return ok("Request " + requestId + " accepted, Rs " + money(request.amount) + " transferred");
    }

    private Map<String, Object> addBeneficiary(User user, Map<String, String> form) {
        for (String field : new String[]{"name", "account", "ifsc"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return fail("Beneficiary " + field + " is required");
            }
        }
        rows(beneficiaries, user.id).add(row("name", form.get("name"), "account", form.get("account"), "ifsc", form.get("ifsc")));
        return ok("Beneficiary " + form.get("name") + " added");
    }

    /** Changes a user's balance by amount and records the ledger row, newest first. */
    private void book(User user, BigDecimal amount, String type) {
        BigDecimal opening = user.balance;
        user.balance = opening.add(amount);
        boolean credit = amount.signum() > 0;
        rows(ledger, user.id).add(0, row("TranscationID", ++nextId, "OpneningBalance", money(opening),
                "CreditAmount", money(credit ? amount : BigDecimal.ZERO), "DebitAmount", money(credit ? BigDecimal.ZERO : amount.negate()),
                "ClosingAmount", money(user.balance), "Date", now(), "Type", type));
    }

    /** Balances of the store, for a caller that checks what a call changed. */
    public synchronized String balance(String mobile) {
        return money(byMobile(mobile).balance);
    }

    /** How many times a call (e.g. "login") has reached the stand-in. */
    public synchronized int calls(String call) {
        return calls.getOrDefault(call, 0);
    }

    private User byMobile(String mobile) {
        for (User user : users) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private User byId(String id) {
        for (User user : users) {
            if (String.valueOf(user.id).equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static BigDecimal positive(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static List<Map<String, Object>> rows(Map<Integer, List<Map<String, Object>>> table, int userId) {
        return table.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static Map<String, Object> reply(String error, String message, Object... more) {
        Map<String, Object> reply = row(more);
        reply.put("ERROR", error);
        reply.put("MESSAGE", message);
        return reply;
    }

    private static Map<String, Object> ok(String message, Object... more) {
        return reply("0", message, more);
    }

    private static Map<String, Object> fail(String message) {
        return reply("1", message);
    }
}
