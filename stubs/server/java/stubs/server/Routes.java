// Stand-in for the app's backend server: one route per CommonApiService method, each reply computed from BackendState.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import static stubs.server.BackendStub.fail;
import static stubs.server.BackendStub.ok;

/**
 * Each route answers from the in-memory BackendState rather than from a real backend, so accounts,
 * friendships, locations, SOS records and orders last only as long as that state. sendSmsCode only
 * stores a random six-digit code in that state and sends no message. createOrder builds its pay
 * parameters locally: the partner id is a fixed value, and the sign is a hex string hashed from
 * the order number and price with String.hashCode, not a merchant-key signature that a payment
 * service would check.
 */
final class Routes {
    private static final Random RANDOM = new Random();

    private Routes() {
    }

    static void register(BackendStub stub) {
        BackendState st = stub.state;

        // Accounts
        stub.route("login", false, (user, b) -> {
            BackendState.Account account = st.accounts.get(str(b, "userName"));
            if (account == null || !account.password.equals(str(b, "password"))) {
                return fail(1, "用户名或密码错误");
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", st.newToken(account));
            data.addProperty("userName", account.userName);
            data.add("userFeatures", stub.gson.toJsonTree(account.userFeatures));
            data.add("configs", stub.gson.toJsonTree(st.configs));
            return ok(data);
        });
        stub.route("register", false, (user, b) -> {
            if (st.accounts.containsKey(str(b, "userName"))) {
                return fail(1, "该手机号已注册");
            }
            st.addAccount(str(b, "userName"), str(b, "password"));
            return ok();
        });
        stub.route("registerBySmsCode", false, (user, b) -> {
            String phone = str(b, "phone");
            if (st.accounts.containsKey(str(b, "userName"))) {
                return fail(1, "该手机号已注册");
            }
            String code = st.smsCodes.get(phone);
            if (code == null || !code.equals(str(b, "smsCode"))) {
                return fail(1, "验证码错误");
            }
            st.smsCodes.remove(phone);
            st.addAccount(str(b, "userName"), str(b, "password"));
            return ok();
        });
        stub.route("sendSmsCode", false, (user, b) -> {
            String phone = str(b, "phone");
            if (st.accounts.containsKey(phone)) {
                return fail(1, "该手机号已注册");
            }
            st.smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            return ok();
        });
        stub.route("configs", false, (user, b) -> ok(stub.gson.toJsonTree(st.configs)));
        stub.route("deleteUserBySelf", true, (user, b) -> {
            if (!user.password.equals(str(b, "password"))) {
                return fail(1, "密码错误");
            }
            st.removeAccount(user.userName);
            return ok();
        });
        stub.route("newDeviceUser", false, (user, b) -> ok());
        stub.route("isCityFree", false, (user, b) -> {
            String city = str(b, "cityName");
            boolean free = false;
            for (String freeCity : st.freeCities) {
                free |= city != null && city.contains(freeCity);
            }
            return ok(new JsonPrimitive(free));
        });

        // Friends
        stub.route("requestFriend", true, (user, b) -> {
            String other = str(b, "otherUserName");
            JsonObject refused = friendCheck(st, user, other);
            if (refused != null) {
                return refused;
            }
            for (BackendState.FriendRequest r : st.requests) {
                if (r.from.equals(user.userName) && r.to.equals(other) && "PENDING".equals(r.status)) {
                    return fail(1, "已发送过请求，请等待对方同意");
                }
            }
            BackendState.FriendRequest r = new BackendState.FriendRequest();
            r.id = st.newId();
            r.from = user.userName;
            r.to = other;
            r.remark = str(b, "friendRemark");
            st.requests.add(r);
            return ok();
        });
        stub.route("queryIsFriend", true, (user, b) -> {
            JsonObject refused = friendCheck(st, user, str(b, "otherUserName"));
            return refused != null ? refused : ok();
        });
        stub.route("friendRequestList", true, (user, b) -> {
            List<JsonElement> items = new ArrayList<>();
            for (BackendState.FriendRequest r : st.requestsTo(user.userName)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", r.id);
                o.addProperty("userName", r.from);
                o.addProperty("otherUserName", r.to);
                o.addProperty("requestStatus", r.status);
                o.addProperty("createTime", r.createTime);
                items.add(o);
            }
            return ok(page(items, b));
        });
        stub.route("processRequestFriend", true, (user, b) -> {
            BackendState.FriendRequest request = null;
            for (BackendState.FriendRequest r : st.requests) {
                if (r.id == num(b, "requestId") && r.to.equals(user.userName)) {
                    request = r;
                }
            }
            if (request == null) {
                return fail(1, "请求不存在");
            }
            if (!"PENDING".equals(request.status)) {
                return fail(1, "该请求已处理");
            }
            if (!bool(b, "accept")) {
                request.status = "DENIED";
                return ok();
            }
            st.befriend(request.from, request.to, request.remark);
            for (BackendState.FriendRequest r : st.requests) {
                if ("PENDING".equals(r.status) && st.friendship(r.from, r.to) != null) {
                    r.status = "ACCEPT";
                }
            }
            return ok();
        });
        BackendStub.Route friends = (user, b) -> {
            List<JsonElement> items = new ArrayList<>();
            for (BackendState.Friendship f : st.friendshipsOf(user.userName)) {
                items.add(userVO(f, user.userName));
            }
            return ok(page(items, b));
        };
        stub.route("friendList", true, friends);
        stub.route("attentionList", true, friends);
        stub.route("updateFriendRemark", true, (user, b) -> {
            BackendState.Friendship f = st.friendship(user.userName, str(b, "otherUserName"));
            if (f == null) {
                return fail(1, "对方不在好友列表");
            }
            f.setRemarkBy(user.userName, str(b, "friendRemark"));
            return ok();
        });
        stub.route("deleteFriend", true, (user, b) -> {
            BackendState.Friendship f = st.friendship(user.userName, str(b, "otherUserName"));
            if (f == null) {
                return fail(1, "对方不在好友列表");
            }
            st.friendships.remove(f);
            return ok();
        });
        stub.route("markEmergencyContact", true, (user, b) -> {
            BackendState.Friendship friendship = null;
            for (BackendState.Friendship f : st.friendshipsOf(user.userName)) {
                if (f.id == num(b, "friendshipId")) {
                    friendship = f;
                }
            }
            if (friendship == null) {
                return fail(1, "好友关系不存在");
            }
            boolean on = bool(b, "emergencyContact");
            if (on && !friendship.emergencyBy(user.userName) && st.emergencyContactsOf(user.userName).size() >= 3) {
                return fail(1, "紧急联系人已满3人");
            }
            friendship.setEmergencyBy(user.userName, on);
            return ok();
        });
        stub.route("emergencyContactList", true, (user, b) -> {
            JsonArray items = new JsonArray();
            for (BackendState.Friendship f : st.friendshipsOf(user.userName)) {
                if (f.emergencyBy(user.userName)) {
                    items.add(userVO(f, user.userName));
                }
            }
            return ok(items);
        });

        // Locations
        stub.route("addLocation", true, (user, b) -> {
            addLocation(st, user.userName, b);
            return ok();
        });
        stub.route("lastLocation", true, (user, b) -> {
            String other = str(b, "otherUserName");
            String target = other == null || other.isEmpty() ? user.userName : other;
            JsonObject refused = seeCheck(st, user, target);
            if (refused != null) {
                return refused;
            }
            BackendState.Location last = st.lastLocation(target);
            return ok(last == null ? JsonNull.INSTANCE : location(last));
        });
        stub.route("queryLocationHistory", true, (user, b) -> {
            String other = str(b, "otherUserName");
            String target = other == null || other.isEmpty() ? user.userName : other;
            JsonObject refused = seeCheck(st, user, target);
            if (refused != null) {
                return refused;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String day = str(b, "day") == null ? format.format(new Date()) : str(b, "day");
            List<BackendState.Location> found = new ArrayList<>();
            for (BackendState.Location l : st.locations) {
                if (l.userName.equals(target) && format.format(new Date(l.time)).equals(day)) {
                    found.add(l);
                }
            }
            found.sort((x, y) -> Long.compare(x.time, y.time));
            JsonArray items = new JsonArray();
            for (BackendState.Location l : found) {
                items.add(location(l));
            }
            return ok(items);
        });
        stub.route("requestLocation", true, (user, b) -> {
            String other = str(b, "otherUserName");
            if (!st.accounts.containsKey(other)) {
                return fail(101, "该号码尚未注册");
            }
            BackendState.LocationRequest r = new BackendState.LocationRequest();
            r.from = user.userName;
            r.to = other;
            st.locationRequests.add(r);
            return ok();
        });
        stub.route("replyLocationRequest", true, (user, b) -> {
            String asker = str(b, "friendUserName");
            boolean agreement = bool(b, "agreement");
            for (BackendState.LocationRequest r : st.locationRequests) {
                if (r.from.equals(asker) && r.to.equals(user.userName) && r.agreement == null) {
                    r.agreement = agreement;
                }
            }
            if (agreement) {
                user.locationGrantedTo.add(asker);
            } else {
                user.locationGrantedTo.remove(asker);
            }
            return ok();
        });

        // SOS
        stub.route("sendSos", true, (user, b) -> {
            List<String> contacts = st.emergencyContactsOf(user.userName);
            if (contacts.isEmpty()) {
                return fail(1, "请先设置紧急联系人");
            }
            BackendState.Sos sos = new BackendState.Sos();
            sos.userName = user.userName;
            sos.helpTime = addLocation(st, user.userName, b).time;
            sos.receivers.addAll(contacts);
            st.sosList.add(sos);
            return ok();
        });
        stub.route("sendIsafe", true, (user, b) -> {
            for (BackendState.Sos sos : st.sosList) {
                if (sos.userName.equals(user.userName) && "PENDING".equals(sos.status)) {
                    sos.status = "SAFE";
                    sos.safeTime = System.currentTimeMillis();
                }
            }
            return ok();
        });
        stub.route("receivedSosList", true, (user, b) -> {
            List<JsonElement> items = new ArrayList<>();
            for (BackendState.Sos sos : st.receivedSos(user.userName)) {
                items.add(sosVO(sos));
            }
            return ok(page(items, b));
        });

        // Membership
        stub.route("products", false, (user, b) -> ok(stub.gson.toJsonTree(st.products)));
        stub.route("createOrder", true, (user, b) -> {
            BackendState.Product product = st.product(num(b, "productId"));
            if (product == null) {
                return fail(1, "商品不存在");
            }
            BackendState.Order order = new BackendState.Order();
            order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", st.newId());
            order.userName = user.userName;
            order.productId = product.id;
            order.payType = str(b, "payType");
            st.orders.put(order.orderNo, order);
            return ok(orderVO(order, product));
        });
        stub.route("orderStatus", true, (user, b) -> {
            BackendState.Order order = st.orders.get(str(b, "orderNo"));
            if (order == null || !order.userName.equals(user.userName)) {
                return fail(1, "订单不存在");
            }
            return ok(orderVO(order, st.product(order.productId)));
        });
        stub.route("userFeatures", true, (user, b) -> ok(stub.gson.toJsonTree(user.userFeatures)));

        // Missing persons
        stub.route("missingPersonList", true, (user, b) -> ok(stub.gson.toJsonTree(st.missingPersons)));
    }

    /** 101 no account, 1 own number, 102 already friends; null when other can be asked. */
    private static JsonObject friendCheck(BackendState st, BackendState.Account user, String other) {
        if (other == null || !st.accounts.containsKey(other)) {
            return fail(101, "该号码尚未注册");
        }
        if (other.equals(user.userName)) {
            return fail(1, "不能添加自己");
        }
        if (st.friendship(user.userName, other) != null) {
            return fail(102, "对方已经是您的好友");
        }
        return null;
    }

    private static JsonObject seeCheck(BackendState st, BackendState.Account user, String target) {
        if (!st.accounts.containsKey(target)) {
            return fail(101, "该号码尚未注册");
        }
        if (!st.maySee(user.userName, target)) {
            return fail(1, "对方未同意您查看位置");
        }
        return null;
    }

    private static BackendState.Location addLocation(BackendState st, String userName, JsonObject b) {
        BackendState.Location l = new BackendState.Location();
        l.userName = userName;
        l.lat = dbl(b, "latituide");
        l.lng = dbl(b, "logituide");
        l.address = str(b, "address");
        l.time = System.currentTimeMillis();
        st.locations.add(l);
        return l;
    }

    static JsonObject userVO(BackendState.Friendship f, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("userName", f.other(viewer));
        o.addProperty("friendRemark", f.remarkBy(viewer));
        o.addProperty("friendshipId", f.id);
        return o;
    }

    static JsonObject location(BackendState.Location l) {
        JsonObject o = new JsonObject();
        o.addProperty("userName", l.userName);
        o.addProperty("latituide", l.lat);
        o.addProperty("logituide", l.lng);
        o.addProperty("address", l.address);
        o.addProperty("locationTime", l.time);
        return o;
    }

    static JsonObject sosVO(BackendState.Sos sos) {
        JsonObject o = new JsonObject();
        o.addProperty("userName", sos.userName);
        o.addProperty("status", sos.status);
        o.addProperty("helpTime", sos.helpTime);
        o.addProperty("safeTime", sos.safeTime);
        return o;
    }

    /** OrderVO: orderNo, payStatus and the parameters the chosen pay SDK is started with. */
    private static JsonObject orderVO(BackendState.Order order, BackendState.Product product) {
        JsonObject params = new JsonObject();
        if ("WXPAY_APP".equals(order.payType)) {
            params.addProperty("partnerId", "1900000109");
            params.addProperty("prepayId", "wx" + order.orderNo);
            params.addProperty("nonceStr", Long.toHexString(order.orderNo.hashCode() & 0xffffffffL));
            params.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.addProperty("packageValue", "Sign=WXPay");
            params.addProperty("sign", Integer.toHexString((order.orderNo + product.price).hashCode()).toUpperCase());
        } else {
            params.addProperty("orderInfo", "out_trade_no=" + order.orderNo + "&total_amount=" + product.price.toPlainString() + "&subject=Plus会员");
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", order.orderNo);
        o.addProperty("payStatus", order.status);
        o.add("payParams", params);
        return o;
    }

    /** PagedList JSON of one page: pageIndex from 0, pageSize (20 when absent). */
    private static JsonObject page(List<JsonElement> items, JsonObject b) {
        int size = (int) num(b, "pageSize");
        size = size > 0 ? size : 20;
        int index = (int) num(b, "pageIndex");
        JsonArray content = new JsonArray();
        for (int i = index * size; i >= 0 && i < items.size() && i < (index + 1) * size; i++) {
            content.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("totalPages", (items.size() + size - 1) / size);
        return page;
    }

    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double dbl(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean bool(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
