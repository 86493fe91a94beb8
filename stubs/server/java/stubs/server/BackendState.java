// Stand-in for the app's backend server: its data (accounts, friends, locations, SOS alerts, products, orders, missing-person reports), kept in memory.
package stubs.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class BackendState {
    static class Account {
        String userName;
        String password;
        List<UserFeature> userFeatures = new ArrayList<>();
        /** Users who may see this account's location because it agreed to their location request. */
        Set<String> locationGrantedTo = new HashSet<>();
    }

    /** Field names as the app's UserFeatureVO JSON. */
    static class UserFeature {
        String feature;
        boolean limitAmount;
        int remainAmount;
        boolean limitExpireTime;
        Long expireTime;

        boolean usable() {
            return (!limitAmount || remainAmount > 0) && (!limitExpireTime || (expireTime != null && expireTime > System.currentTimeMillis()));
        }
    }

    /** Field names as the app's ProductFeatureVO JSON. */
    static class ProductFeature {
        String feature;
        boolean limitAmount;
        int amount;
        boolean limitExpireTime;
        int expireLength;
        String expireUnit;
    }

    /** Field names as the app's ProductVO JSON. */
    static class Product {
        long id;
        BigDecimal price;
        BigDecimal oldPrice;
        List<ProductFeature> productFeatures = new ArrayList<>();
    }

    static class FriendRequest {
        long id;
        String from;
        String to;
        String remark;
        String status = "PENDING";
        long createTime = System.currentTimeMillis();
    }

    static class Friendship {
        long id;
        String a;
        String b;
        String remarkOfA;
        String remarkOfB;
        boolean aMarksB;
        boolean bMarksA;

        boolean has(String user) {
            return a.equals(user) || b.equals(user);
        }

        String other(String user) {
            return a.equals(user) ? b : a;
        }

        /** The name that user gave the other side. */
        String remarkBy(String user) {
            return a.equals(user) ? remarkOfA : remarkOfB;
        }

        void setRemarkBy(String user, String remark) {
            if (a.equals(user)) {
                remarkOfA = remark;
            } else {
                remarkOfB = remark;
            }
        }

        /** Whether user made the other side an emergency contact. */
        boolean emergencyBy(String user) {
            return a.equals(user) ? aMarksB : bMarksA;
        }

        void setEmergencyBy(String user, boolean on) {
            if (a.equals(user)) {
                aMarksB = on;
            } else {
                bMarksA = on;
            }
        }
    }

    static class Location {
        String userName;
        double lat;
        double lng;
        String address;
        long time;
    }

    static class LocationRequest {
        String from;
        String to;
        Boolean agreement;
    }

    static class Sos {
        String userName;
        long helpTime;
        Long safeTime;
        String status = "PENDING";
        List<String> receivers = new ArrayList<>();
    }

    static class Order {
        String orderNo;
        String userName;
        long productId;
        String payType;
        String status = "PENDING";
    }

    /** A published missing-person report; field names as the app's MissingPersonInfo JSON. */
    static class MissingPerson {
        List<String> contents;
        String headUrl;
        String phone;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> configs = new LinkedHashMap<>();
    final Set<String> freeCities = new HashSet<>();
    final List<FriendRequest> requests = new ArrayList<>();
    final List<Friendship> friendships = new ArrayList<>();
    final List<Location> locations = new ArrayList<>();
    final List<LocationRequest> locationRequests = new ArrayList<>();
    final List<Sos> sosList = new ArrayList<>();
    final List<Product> products = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<MissingPerson> missingPersons = new ArrayList<>();
    private long nextId = 1;

    BackendState() {
        configs.put("need_sms_verification_code", "false");
        configs.put("wxappId", "");
        configs.put("disableAlipay", "false");
        configs.put("app_download_url", "http://127.0.0.1:" + BackendStub.PORT + "/download/app.apk");
        addProduct("18.00", "30.00", 1, "MONTH");
        addProduct("128.00", "216.00", 1, "YEAR");
        addProduct("198.00", "398.00", 0, null);
    }

    long newId() {
        return nextId++;
    }

    /** A product granting LOCATION for length units, or forever when unit is null. */
    private void addProduct(String price, String oldPrice, int length, String unit) {
        ProductFeature feature = new ProductFeature();
        feature.feature = "LOCATION";
        feature.limitExpireTime = unit != null;
        feature.expireLength = length;
        feature.expireUnit = unit;
        Product p = new Product();
        p.id = newId();
        p.price = new BigDecimal(price);
        p.oldPrice = new BigDecimal(oldPrice);
        p.productFeatures.add(feature);
        products.add(p);
    }

    Account byToken(String token) {
        String user = token == null ? null : tokens.get(token);
        return user == null ? null : accounts.get(user);
    }

    Account addAccount(String userName, String password) {
        Account account = new Account();
        account.userName = userName;
        account.password = password;
        accounts.put(userName, account);
        return account;
    }

    String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.userName);
        return token;
    }

    /** Removes an account with its tokens, friendships, requests, reports, alerts and orders. */
    void removeAccount(String userName) {
        accounts.remove(userName);
        tokens.values().removeIf(userName::equals);
        friendships.removeIf(f -> f.has(userName));
        requests.removeIf(r -> r.from.equals(userName) || r.to.equals(userName));
        locations.removeIf(l -> l.userName.equals(userName));
        locationRequests.removeIf(r -> r.from.equals(userName) || r.to.equals(userName));
        sosList.removeIf(s -> s.userName.equals(userName));
        orders.values().removeIf(o -> o.userName.equals(userName));
        for (Account other : accounts.values()) {
            other.locationGrantedTo.remove(userName);
        }
    }

    Friendship friendship(String user, String other) {
        for (Friendship f : friendships) {
            if (f.has(user) && f.other(user).equals(other)) {
                return f;
            }
        }
        return null;
    }

    /** Makes a and b friends (once); a's side gets remarkOfA. */
    Friendship befriend(String a, String b, String remarkOfA) {
        Friendship f = friendship(a, b);
        if (f == null) {
            f = new Friendship();
            f.id = newId();
            f.a = a;
            f.b = b;
            friendships.add(f);
        }
        if (remarkOfA != null && !remarkOfA.isEmpty()) {
            f.setRemarkBy(a, remarkOfA);
        }
        return f;
    }

    List<Friendship> friendshipsOf(String user) {
        List<Friendship> list = new ArrayList<>();
        for (Friendship f : friendships) {
            if (f.has(user)) {
                list.add(f);
            }
        }
        return list;
    }

    List<String> emergencyContactsOf(String user) {
        List<String> list = new ArrayList<>();
        for (Friendship f : friendshipsOf(user)) {
            if (f.emergencyBy(user)) {
                list.add(f.other(user));
            }
        }
        return list;
    }

    /** Whether viewer may see user's locations: friends, or user agreed to viewer's location request. */
    boolean maySee(String viewer, String user) {
        return viewer.equals(user) || friendship(viewer, user) != null || accounts.get(user).locationGrantedTo.contains(viewer);
    }

    /** Friend requests sent to user, whatever their status, newest first. */
    List<FriendRequest> requestsTo(String user) {
        List<FriendRequest> list = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            FriendRequest r = requests.get(i);
            if (r.to.equals(user)) {
                list.add(r);
            }
        }
        return list;
    }

    Location lastLocation(String user) {
        Location last = null;
        for (Location l : locations) {
            if (l.userName.equals(user) && (last == null || l.time >= last.time)) {
                last = l;
            }
        }
        return last;
    }

    /** SOS alerts sent to user as an emergency contact, newest first. */
    List<Sos> receivedSos(String user) {
        List<Sos> list = new ArrayList<>();
        for (int i = sosList.size() - 1; i >= 0; i--) {
            if (sosList.get(i).receivers.contains(user)) {
                list.add(sosList.get(i));
            }
        }
        return list;
    }

    /** Sets an order's status; PAID adds the product's features to the buyer. */
    void setOrderStatus(Order order, String status) {
        boolean newlyPaid = "PAID".equals(status) && !"PAID".equals(order.status);
        order.status = status;
        Account buyer = accounts.get(order.userName);
        if (!newlyPaid || buyer == null) {
            return;
        }
        for (ProductFeature pf : product(order.productId).productFeatures) {
            UserFeature uf = null;
            for (UserFeature f : buyer.userFeatures) {
                if (f.feature.equals(pf.feature)) {
                    uf = f;
                }
            }
            if (uf == null) {
                uf = new UserFeature();
                uf.feature = pf.feature;
                uf.limitAmount = pf.limitAmount;
                uf.limitExpireTime = pf.limitExpireTime;
                buyer.userFeatures.add(uf);
            } else {
                uf.limitAmount = uf.limitAmount && pf.limitAmount;
                uf.limitExpireTime = uf.limitExpireTime && pf.limitExpireTime;
            }
            if (pf.limitAmount) {
                uf.remainAmount += pf.amount;
            }
            if (uf.limitExpireTime) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Math.max(System.currentTimeMillis(), uf.expireTime == null ? 0 : uf.expireTime));
                c.add("DAY".equals(pf.expireUnit) ? Calendar.DAY_OF_MONTH : "MONTH".equals(pf.expireUnit) ? Calendar.MONTH : Calendar.YEAR, pf.expireLength);
                uf.expireTime = c.getTimeInMillis();
            } else {
                uf.expireTime = null;
            }
        }
    }

    Product product(long id) {
        for (Product p : products) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }
}
