/*
 * Keeps the whole server state in memory and answers each posted path with a JSON object made by
 * reply, which always carries stat and mess. Wallpapers and shuffle pictures share one id
 * sequence. handle is synchronized and checks in three steps. First come the paths that need no
 * account. Then a nonzero uid must come with that user's current token, while uid 0 goes on as a
 * guest. Last come the paths that answer 10008 when there is no user. Lists are paged by slice:
 * each page starts after the item whose id is minId and holds count items, or 10 when count is
 * missing. Files are stored through the WallpaperServer's put, and its result is kept as the
 * item's URL. The constructor seeds the data, including a first gift and emoji, before any
 * request.
 */
package livewp.server;

import static livewp.server.Media.json;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.ToIntFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the server replacement (stand-in for the maker's server, not its code): the state it keeps in
 * memory and the answer of each path the app posts to, with the fields and JSON types its callers read.
 * Seeded at start-up with a few users, wallpapers, shuffle pictures, gifts, emoji, 3D effects and
 * promotions; everything the app sends changes it.
 */
final class ServerState {

    static final int OK = 10000, NO_MORE = 10004, EMAIL_USED = 10005, WRONG_PASSWORD = 10006, NO_USER = 10007,
            BAD_TOKEN = 10008;
    /** Any other refusal (not enough coins, an unknown item); the app only tells 10000 from the rest. */
    static final int REFUSED = 10001;
    static final int FIRST_LOGIN_COINS = 100, VIDEO_COINS = 50, AD_COINS = 25;
    /** Wallpaper kinds, as the upload type: listed in Hot/New, or one by one among the girls or the boys. */
    static final int KIND_PLAIN = -1, KIND_GIRL = 0, KIND_BOY = 1;
    /** Message types, as RequestsFragment shows them. */
    static final int MSG_LIKE = 0, MSG_GIFT = 1, MSG_EMOJI = 2, MSG_FRIEND = 3;

    static final class User {
        int id, gender, coin;
        long birth;
        String name, nick, email = "", pass = "", pic = "", country = "", sign = "", token = "", tuid = "";
        int tplat;
        boolean bonusGiven;
        final Set<Integer> friends = new LinkedHashSet<Integer>();
        final Set<Integer> effects = new LinkedHashSet<Integer>();
        /** Gifts received: gift id to count. */
        final Map<Integer, Integer> gifts = new LinkedHashMap<Integer, Integer>();
    }

    /** A wallpaper (cId -1) or a shuffle picture (cId of its category); one id sequence for both. */
    static final class Paper {
        int id, uid, kind = KIND_PLAIN, cId = -1, size, downloads;
        String previewUrl, smallUrl, resourceUrl, md5;
        final Set<Integer> likes = new LinkedHashSet<Integer>();
    }

    /** A gift or an emoji: three animation sizes. */
    static final class Gift {
        int id, coin;
        final String[] url = new String[3], md5 = new String[3];
        final int[] size = new int[3];
    }

    static final class Effect {
        int id, coin, size;
        boolean lock;
        String previewUrl, previewMd5, resourceUrl, resourceMd5;
    }

    static final class Message {
        int id, to, from, type, coin, resId;
        long time;
        String showUrl;
        boolean read;
    }

    static final class Shuffle {
        int cId, using;
        String name;
    }

    static final class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    private final WallpaperServer files;
    private final Map<Integer, User> users = new TreeMap<Integer, User>();
    private final Map<Integer, Paper> papers = new TreeMap<Integer, Paper>();
    private final Map<Integer, Shuffle> shuffles = new LinkedHashMap<Integer, Shuffle>();
    private final Map<Integer, Gift> gifts = new LinkedHashMap<Integer, Gift>();
    private final Map<Integer, Gift> faces = new LinkedHashMap<Integer, Gift>();
    private final Map<Integer, Effect> effects = new LinkedHashMap<Integer, Effect>();
    private final List<Message> messages = new ArrayList<Message>();
    private final JsonArray promotions = new JsonArray();
    /** Reports of wallpapers: {did, type}. */
    private final List<int[]> reports = new ArrayList<int[]>();
    private int nextUser = 1, nextPaper = 1, nextMessage = 1, nextFile = 1;

    ServerState(WallpaperServer files) {
        this.files = files;
        seed();
    }

    /** The answer to a POST to a path ending in name, or null for a path the app never posts to. */
    synchronized JsonObject handle(String name, JsonObject q, Map<String, Upload> uploads) {
        switch (name) {
            case "register.do":
                return register(q);
            case "login.do":
                // UserLoginActivity logs in by email; LoginDialogActivity sends a third-party id as uid
                return q.has("pass") ? login(q) : thirdPartyLogin(q, str(q, "uid"));
            case "tLogin.do":
                return thirdPartyLogin(q, str(q, "tuid"));
            case "sendEmail.do":
                return reply(byEmail(str(q, "email")) != null ? OK : NO_USER);
            case "ad.do":
                return promotions(integer(q, "count"));
            case "getWallPapers.do":
                return recommendations();
            case "likedSticker.do":
                return guestLike(papers.get(integer(q, "sid")), integer(q, "type") == 0);
            default:
                break;
        }
        int uid = integer(q, "uid");
        User me = users.get(uid);
        if (uid != 0 && (me == null || !me.token.equals(str(q, "token")))) {
            return reply(BAD_TOKEN);
        }
        switch (name) {
            case "indexList.do":
                return index(me);
            case "hotList.do":
                return page(hot(), q, me);
            case "newList.do":
                return page(wallpapers(KIND_PLAIN), q, me);
            case "heartList.do":
                return page(wallpapers(integer(q, "gender")), q, me);
            case "otherIndexPaper.do":
                return page(uploadsOf(integer(q, "ouid")), q, me);
            case "otherIndex.do":
                return otherIndex(users.get(integer(q, "ouid")), me);
            case "shuffleCategory.do":
                return shuffleCategories(me);
            case "shuffleList.do":
                return page(shufflePictures(integer(q, "cId")), q, me);
            case "usingShuffle.do":
                return usingShuffle(shuffles.get(integer(q, "cId")));
            case "effectList.do":
                return effectList(me);
            case "faceList.do":
                return reply(OK, "cList", array(json("id", 1, "name", "Emoji", "list", gifts(faces.values(), false))));
            case "giftList.do":
                return reply(OK, "list", gifts(gifts.values(), false));
            case "down.do":
                return download(papers.get(integer(q, "eId")));
            case "report.do":
                reports.add(new int[] {integer(q, "did"), integer(q, "type")});
                return reply(OK);
            case "getStickerHot.do":
                return stickers(hot(), "sid", q);
            case "getStickerNew.do":
                return stickers(wallpapers(KIND_PLAIN), "did", q);
            default:
                break;
        }
        if (me == null) {
            return reply(BAD_TOKEN);
        }
        switch (name) {
            case "information.do":
                return information(me);
            case "coin.do":
                return reply(OK, "coin", me.coin);
            case "watch.do":
                me.coin += integer(q, "type") == 0 ? VIDEO_COINS : AD_COINS;
                return reply(OK, "coin", me.coin);
            case "unReadMessageCount.do":
                return reply(OK, "unRead", unread(me).size());
            case "message.do":
                return newMessages(me);
            case "messageInfo.do":
                return messageInfo(me, integer(q, "messId"));
            case "friend.do":
                return friends(me, q);
            case "giftMineList.do":
                return giftsOf(me, q);
            case "likeNew.do":
                // action is sent after the app flips explore.liked: 0 = now liked, 1 = like taken back
                return like(me, papers.get(integer(q, "imgId")), integer(q, "action") == 0);
            case "sendGift.do":
                return send(me, users.get(integer(q, "uidBy")), gifts.get(integer(q, "giftId")), MSG_GIFT);
            case "sendFace.do":
                return send(me, users.get(integer(q, "uidBy")), faces.get(integer(q, "faceId")), MSG_EMOJI);
            case "unlockEffect.do":
                return unlock(me, effects.get(integer(q, "eId")));
            case "updateInformation.do":
                return updateInformation(me, q, uploads.get("pic"));
            case "uploadWp.do":
                return uploadWallpaper(me, q, uploads.get("imgB"), uploads.get("resource"));
            case "uploadShuffle.do":
                return uploadShuffle(me, shuffles.get(integer(q, "cId")), uploads.get("img"), uploads.get("imgS"));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject register(JsonObject q) {
        String email = str(q, "email");
        if (email.isEmpty() || str(q, "pass").isEmpty()) {
            return reply(REFUSED);
        }
        if (byEmail(email) != null) {
            return reply(EMAIL_USED);
        }
        User user = newUser(str(q, "name"), integer(q, "gender"));
        user.email = email;
        user.pass = str(q, "pass");
        user.country = str(q, "country");
        return reply(OK);
    }

    private JsonObject login(JsonObject q) {
        User user = byEmail(str(q, "email"));
        if (user == null) {
            return loginReply(NO_USER, null);
        }
        if (!user.pass.equals(str(q, "pass"))) {
            return loginReply(WRONG_PASSWORD, null);
        }
        return loginReply(OK, user);
    }

    /** Logs in with a third-party account (tplat 1 Instagram, 2 Facebook, 3 Google), made on its first login. */
    private JsonObject thirdPartyLogin(JsonObject q, String tuid) {
        int tplat = integer(q, "tplat");
        if (tuid.isEmpty()) {
            return loginReply(REFUSED, null);
        }
        for (User user : users.values()) {
            if (user.tplat == tplat && user.tuid.equals(tuid)) {
                return loginReply(OK, user);
            }
        }
        User user = newUser(str(q, "name"), integer(q, "gender"));
        user.tplat = tplat;
        user.tuid = tuid;
        user.pic = str(q, "pic");
        user.country = str(q, "country");
        return loginReply(OK, user);
    }

    /** Each login gives a new token, and the one before it stops working (stat 10008). */
    private JsonObject loginReply(int stat, User user) {
        if (user == null) {
            return reply(stat, "id", 0, "token", "", "sendCoin", false);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        boolean sendCoin = !user.bonusGiven;
        if (sendCoin) {
            user.bonusGiven = true;
            user.coin += FIRST_LOGIN_COINS;
        }
        return reply(stat, "id", user.id, "token", user.token, "sendCoin", sendCoin);
    }

    private JsonObject information(User me) {
        return reply(OK, "name", me.name, "nick", me.nick, "pic", me.pic, "upload", uploadsOf(me.id).size(),
                "friends", me.friends.size(), "likes", likesOf(me.id), "coin", me.coin, "gender", me.gender,
                "birth", me.birth, "country", me.country, "sign", me.sign);
    }

    private JsonObject updateInformation(User me, JsonObject q, Upload pic) {
        if (q.has("name")) {
            me.name = str(q, "name");
        }
        if (q.has("nick")) {
            me.nick = str(q, "nick");
        }
        me.gender = q.has("gender") ? integer(q, "gender") : me.gender;
        me.birth = q.has("birth") ? longer(q, "birth") : me.birth;
        me.country = q.has("country") ? str(q, "country") : me.country;
        me.sign = q.has("sign") ? str(q, "sign") : me.sign;
        if (pic != null) {
            me.pic = files.put("user" + me.id + "_" + (nextFile++) + extension(pic.filename, ".jpg"), pic.data);
        }
        return reply(OK);
    }

    private JsonObject otherIndex(User other, User me) {
        if (other == null) {
            return reply(NO_USER);
        }
        List<Paper> first = slice(uploadsOf(other.id), PAPER_ID, 0, 10);
        int messagesReceived = 0;
        for (Message message : messages) {
            messagesReceived += message.to == other.id ? 1 : 0;
        }
        return reply(OK, "uid", other.id, "name", other.name, "nick", other.nick, "pic", other.pic,
                "country", other.country, "coin", other.coin, "upload", uploadsOf(other.id).size(),
                "friends", other.friends.size(), "likes", likesOf(other.id), "mess", messagesReceived,
                "minId", first.isEmpty() ? 0 : first.get(first.size() - 1).id, "plist", explores(first, me),
                "glist", receivedGifts(other));
    }

    private JsonObject friends(User me, JsonObject q) {
        List<User> list = new ArrayList<User>();
        for (int id : me.friends) {
            list.add(users.get(id));
        }
        Collections.sort(list, Comparator.comparingInt(USER_ID));
        int minId = integer(q, "minId");
        JsonArray array = new JsonArray();
        for (User friend : slice(list, USER_ID, minId, count(q))) {
            array.add(json("uid", friend.id, "name", friend.name, "nick", friend.nick, "pic", friend.pic));
            minId = friend.id;
        }
        return reply(OK, "minId", minId, "list", array);
    }

    // ---------------------------------------------------------------- wallpapers and shuffle pictures

    /** Wallpapers of one kind, newest first. */
    private List<Paper> wallpapers(int kind) {
        List<Paper> list = new ArrayList<Paper>();
        for (Paper paper : papers.values()) {
            if (paper.cId < 0 && paper.kind == kind) {
                list.add(0, paper);
            }
        }
        return list;
    }

    /** The Hot list: the plain wallpapers with the most likes first, the newest first among equals. */
    private List<Paper> hot() {
        List<Paper> list = wallpapers(KIND_PLAIN);
        Collections.sort(list, new Comparator<Paper>() {
            @Override
            public int compare(Paper a, Paper b) {
                return a.likes.size() != b.likes.size() ? b.likes.size() - a.likes.size() : b.id - a.id;
            }
        });
        return list;
    }

    /** The wallpapers a user uploaded, newest first. */
    private List<Paper> uploadsOf(int uid) {
        List<Paper> list = new ArrayList<Paper>();
        for (Paper paper : papers.values()) {
            if (paper.uid == uid && paper.cId < 0) {
                list.add(0, paper);
            }
        }
        return list;
    }

    private List<Paper> shufflePictures(int cId) {
        List<Paper> list = new ArrayList<Paper>();
        for (Paper paper : papers.values()) {
            if (paper.cId >= 0 && paper.cId == cId) {
                list.add(0, paper);
            }
        }
        return list;
    }

    private int likesOf(int uid) {
        int likes = 0;
        for (Paper paper : uploadsOf(uid)) {
            likes += paper.likes.size();
        }
        return likes;
    }

    /** One page of an ordered list: {stat, mess, minId, list}; an empty page is stat 10004. */
    private JsonObject page(List<Paper> ordered, JsonObject q, User me) {
        int minId = integer(q, "minId");
        List<Paper> page = slice(ordered, PAPER_ID, minId, count(q));
        return reply(page.isEmpty() ? NO_MORE : OK, "minId", page.isEmpty() ? minId : page.get(page.size() - 1).id,
                "list", explores(page, me));
    }

    private JsonObject index(User me) {
        String[] names = {"Hot", "New", "Girls", "Boys"};
        List<List<Paper>> lists = new ArrayList<List<Paper>>();
        lists.add(hot());
        lists.add(wallpapers(KIND_PLAIN));
        lists.add(wallpapers(KIND_GIRL));
        lists.add(wallpapers(KIND_BOY));
        JsonArray categories = new JsonArray();
        for (int cType = 0; cType < names.length; cType++) {
            categories.add(json("cType", cType, "cName", names[cType],
                    "list", explores(slice(lists.get(cType), PAPER_ID, 0, 3), me)));
        }
        return reply(OK, "clist", categories);
    }

    private JsonObject shuffleCategories(User me) {
        JsonArray categories = new JsonArray();
        for (Shuffle shuffle : shuffles.values()) {
            List<Paper> first = slice(shufflePictures(shuffle.cId), PAPER_ID, 0, 4);
            categories.add(json("cId", shuffle.cId, "cName", shuffle.name, "using", shuffle.using,
                    "minId", first.isEmpty() ? 0 : first.get(first.size() - 1).id, "list", explores(first, me)));
        }
        return reply(OK, "cList", categories);
    }

    private JsonObject usingShuffle(Shuffle shuffle) {
        if (shuffle == null) {
            return reply(REFUSED);
        }
        shuffle.using++;
        return reply(OK);
    }

    private JsonObject download(Paper paper) {
        if (paper == null) {
            return reply(REFUSED);
        }
        paper.downloads++;
        return reply(OK);
    }

    /** A like of a wallpaper or a shuffle picture; a new like is a message to its owner. */
    private JsonObject like(User me, Paper paper, boolean liked) {
        if (paper == null) {
            return reply(REFUSED);
        }
        if (!liked) {
            paper.likes.remove(me.id);
        } else if (paper.likes.add(me.id) && paper.uid != me.id) {
            message(users.get(paper.uid), me, MSG_LIKE, paper.previewUrl, 0, paper.id);
        }
        return reply(OK, "likes", paper.likes.size(), "liked", liked);
    }

    /**
     * The old grids' like names no user (RequestJson's placeholder id and token): it counts as one like of
     * a guest (id 0); type 0 likes, 1 takes the like back.
     */
    private JsonObject guestLike(Paper paper, boolean liked) {
        if (paper == null) {
            return reply(REFUSED);
        }
        if (liked) {
            paper.likes.add(0);
        } else {
            paper.likes.remove(0);
        }
        return reply(OK, "likes", paper.likes.size());
    }

    private JsonObject uploadWallpaper(User me, JsonObject q, Upload preview, Upload resource) {
        if (preview == null || resource == null) {
            return reply(REFUSED);
        }
        int kind = integer(q, "type");
        Paper paper = newPaper(me.id, kind == KIND_GIRL || kind == KIND_BOY ? kind : KIND_PLAIN, -1);
        paper.previewUrl = files.put("wp" + paper.id + extension(preview.filename, ".jpg"), preview.data);
        setResource(paper, resource.data);
        return reply(OK, "id", paper.id);
    }

    private JsonObject uploadShuffle(User me, Shuffle shuffle, Upload picture, Upload small) {
        if (shuffle == null || picture == null) {
            return reply(REFUSED);
        }
        Paper paper = newPaper(me.id, KIND_PLAIN, shuffle.cId);
        paper.previewUrl = files.put("shuffle" + paper.id + extension(picture.filename, ".jpg"), picture.data);
        paper.smallUrl = small == null ? paper.previewUrl
                : files.put("shuffle" + paper.id + "_s" + extension(small.filename, ".jpg"), small.data);
        return reply(OK, "id", paper.id);
    }

    /** The Explore fields the list screens and the preview screens read. */
    private JsonArray explores(List<Paper> list, User me) {
        JsonArray array = new JsonArray();
        for (Paper paper : list) {
            User owner = users.get(paper.uid);
            JsonObject explore = json("id", paper.id, "uid", paper.uid, "nick", owner.nick, "userName", owner.name,
                    "pic", owner.pic, "previewUrl", paper.previewUrl, "preivewUrl", paper.previewUrl,
                    "likes", paper.likes.size(), "liked", me != null && paper.likes.contains(me.id));
            if (paper.resourceUrl != null) {
                explore.addProperty("resourceUrl", paper.resourceUrl);
                explore.addProperty("resourceMd5", paper.md5);
                explore.addProperty("size", paper.size);
            }
            array.add(explore);
        }
        return array;
    }

    /** The old sticker grids (HotExploreFragment, NewExploreFragment): every key is read with get*. */
    private JsonObject stickers(List<Paper> ordered, String idKey, JsonObject q) {
        int minId = integer(q, "minId");
        JsonArray array = new JsonArray();
        for (Paper paper : slice(ordered, PAPER_ID, minId, count(q))) {
            User owner = users.get(paper.uid);
            array.add(json(idKey, paper.id, "uname", owner.name, "uid", owner.id, "upic", owner.pic,
                    "pic", paper.previewUrl, "size", paper.size, "down", paper.downloads, "url", paper.resourceUrl,
                    "md5", paper.md5, "likeBy", 0, "likes", paper.likes.size()));
            minId = paper.id;
        }
        return reply(array.size() == 0 ? NO_MORE : OK, "minId", minId, "list", array);
    }

    /**
     * RecommandListFragment's list: every key is read with get*. The three most liked are promoted (type 1),
     * the ones its grid shows.
     */
    private JsonObject recommendations() {
        JsonArray array = new JsonArray();
        List<Paper> hot = hot();
        for (Paper paper : wallpapers(KIND_PLAIN)) {
            array.add(json("id", paper.id, "previewUrl", paper.previewUrl, "zipUrl", paper.resourceUrl,
                    "shortUrl", paper.resourceUrl, "size", paper.size, "md5", paper.md5,
                    "type", hot.indexOf(paper) < 3 ? 1 : 0,
                    "packageName", "com.nordetix.livewp"));
        }
        return reply(OK, "list", array);
    }

    // ---------------------------------------------------------------- gifts, emoji, messages

    private JsonObject send(User me, User to, Gift gift, int type) {
        if (to == null || gift == null) {
            return reply(REFUSED, "coin", me.coin);
        }
        if (me.coin < gift.coin) {
            return reply(REFUSED, "coin", me.coin);
        }
        me.coin -= gift.coin;
        message(to, me, type, gift.url[0], gift.coin, gift.id);
        if (type == MSG_GIFT) {
            Integer count = to.gifts.get(gift.id);
            to.gifts.put(gift.id, count == null ? 1 : count + 1);
            if (to != me && me.friends.add(to.id)) {
                // the first gift makes the two friends
                to.friends.add(me.id);
                message(to, me, MSG_FRIEND, me.pic, gift.coin, me.id);
            }
        }
        return reply(OK, "coin", me.coin);
    }

    /** One page of the gifts received, after the gift whose id is minId; an empty page is stat 10004. */
    private JsonObject giftsOf(User me, JsonObject q) {
        JsonArray received = receivedGifts(me);
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (int i = 0; i < received.size(); i++) {
            all.add(received.get(i).getAsJsonObject());
        }
        int minId = integer(q, "minId");
        JsonArray list = new JsonArray();
        for (JsonObject gift : slice(all, GIFT_ID, minId, count(q))) {
            list.add(gift);
            minId = gift.get("id").getAsInt();
        }
        return reply(list.size() == 0 ? NO_MORE : OK, "minId", minId, "list", list);
    }

    private JsonArray receivedGifts(User user) {
        JsonArray array = new JsonArray();
        for (Map.Entry<Integer, Integer> entry : user.gifts.entrySet()) {
            JsonObject gift = gift(gifts.get(entry.getKey()), true);
            gift.addProperty("count", entry.getValue());
            array.add(gift);
        }
        return array;
    }

    private JsonArray gifts(Iterable<Gift> list, boolean received) {
        JsonArray array = new JsonArray();
        for (Gift gift : list) {
            array.add(gift(gift, received));
        }
        return array;
    }

    private JsonObject gift(Gift gift, boolean received) {
        JsonObject object = json("id", gift.id, "coin", gift.coin);
        for (int level = 0; level < 3; level++) {
            object.addProperty("gif" + (level + 1) + "Url", gift.url[level]);
            object.addProperty("gif" + (level + 1) + "Md5", gift.md5[level]);
            object.addProperty("gif" + (level + 1) + "Size", gift.size[level]);
        }
        if (received) {
            // MyReceivedGiftFragment.GiftInfo declares the level-2 url as gif2Ur
            object.addProperty("gif2Ur", gift.url[1]);
        }
        return object;
    }

    private void message(User to, User from, int type, String showUrl, int coin, int resId) {
        Message message = new Message();
        message.id = nextMessage++;
        message.to = to.id;
        message.from = from.id;
        message.type = type;
        message.showUrl = showUrl;
        message.coin = coin;
        message.resId = resId;
        message.time = System.currentTimeMillis() / 1000;
        messages.add(message);
    }

    /** Unread messages, newest first. */
    private List<Message> unread(User me) {
        List<Message> list = new ArrayList<Message>();
        for (Message message : messages) {
            if (message.to == me.id && !message.read) {
                list.add(0, message);
            }
        }
        return list;
    }

    /** The new messages, newest first; once fetched they are read (the app keeps them in its RequestTable). */
    private JsonObject newMessages(User me) {
        JsonArray array = new JsonArray();
        for (Message message : unread(me)) {
            User from = users.get(message.from);
            array.add(json("id", message.id, "uid", from.id, "name", from.name, "nick", from.nick, "pic", from.pic,
                    "type", message.type, "showUrl", message.showUrl, "coin", message.coin, "time", message.time,
                    "resId", message.resId));
            message.read = true;
        }
        return reply(OK, "list", array);
    }

    /**
     * What a message is about, as ExplorePreviewActivity shows it: for a like the liked wallpaper; for a gift
     * or an emoji its animation (gif2Url) and picture; for a friend the new friend's picture. uid is always
     * the sender, whom a reply goes to.
     */
    private JsonObject messageInfo(User me, int messId) {
        Message message = null;
        for (Message m : messages) {
            message = m.id == messId && m.to == me.id ? m : message;
        }
        if (message == null) {
            return reply(REFUSED);
        }
        User from = users.get(message.from);
        JsonObject detail = reply(OK, "id", message.resId, "resId", message.resId, "type", message.type,
                "uid", from.id, "name", from.name, "nick", from.nick, "pic", from.pic, "previewUrl", message.showUrl,
                "resourceUrl", "", "resourceMd5", "", "likes", 0, "liked", false, "gif2Url", "", "gif2Md5", "");
        Paper paper = papers.get(message.resId);
        if (message.type == MSG_LIKE && paper != null) {
            detail.addProperty("previewUrl", paper.previewUrl);
            detail.addProperty("resourceUrl", paper.resourceUrl == null ? "" : paper.resourceUrl);
            detail.addProperty("resourceMd5", paper.md5 == null ? "" : paper.md5);
            detail.addProperty("likes", paper.likes.size());
            detail.addProperty("liked", paper.likes.contains(me.id));
        }
        Gift gift = (message.type == MSG_GIFT ? gifts : faces).get(message.resId);
        if ((message.type == MSG_GIFT || message.type == MSG_EMOJI) && gift != null) {
            detail.addProperty("gif2Url", gift.url[1]);
            detail.addProperty("gif2Md5", gift.md5[1]);
        }
        return detail;
    }

    // ---------------------------------------------------------------- 3D effects, promotions

    private JsonObject effectList(User me) {
        JsonArray list = new JsonArray();
        for (Effect effect : effects.values()) {
            list.add(json("id", effect.id, "lock", effect.lock, "buy", me != null && me.effects.contains(effect.id),
                    "coin", effect.coin, "previewUrl", effect.previewUrl, "previewMd5", effect.previewMd5,
                    "resourceUrl", effect.resourceUrl, "resourceSize", String.valueOf(effect.size),
                    "resourceMd5", effect.resourceMd5, "isAvailable", true));
        }
        Effect first = effects.values().iterator().next();
        return reply(OK, "calist", array(json("id", 1, "name", "Petals", "previewUrl", first.previewUrl,
                "previewMd5", first.previewMd5, "list", list)));
    }

    private JsonObject unlock(User me, Effect effect) {
        if (effect == null) {
            return reply(REFUSED);
        }
        if (effect.lock && !me.effects.contains(effect.id)) {
            if (me.coin < effect.coin) {
                return reply(REFUSED, "coin", me.coin);
            }
            me.coin -= effect.coin;
            me.effects.add(effect.id);
        }
        return reply(OK, "coin", me.coin);
    }

    private JsonObject promotions(int count) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < promotions.size() && (count <= 0 || i < count); i++) {
            list.add(promotions.get(i));
        }
        return reply(OK, "list", list);
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        User lily = seedUser("Lily", KIND_GIRL), mia = seedUser("Mia", KIND_GIRL);
        User leo = seedUser("Leo", KIND_BOY), max = seedUser("Max", KIND_BOY);
        User[] all = {lily, mia, leo, max};
        User[] plain = {lily, leo, mia, max, leo}, girls = {lily, mia, lily}, boys = {leo, max, leo};
        for (int i = 0; i < plain.length; i++) {
            // different numbers of likes, so that Hot and New differ
            seedWallpaper(plain[i], KIND_PLAIN, (i * 3) % all.length, all);
        }
        for (User girl : girls) {
            seedWallpaper(girl, KIND_GIRL, 1, all);
        }
        for (User boy : boys) {
            seedWallpaper(boy, KIND_BOY, 2, all);
        }
        String[] categories = {"Nature", "City"};
        for (int c = 0; c < categories.length; c++) {
            Shuffle shuffle = new Shuffle();
            shuffle.cId = c + 1;
            shuffle.name = categories[c];
            shuffles.put(shuffle.cId, shuffle);
            for (int i = 0; i < 6; i++) {
                Paper paper = newPaper(all[i % all.length].id, KIND_PLAIN, shuffle.cId);
                paper.previewUrl = files.put("shuffle" + paper.id + ".jpg", Media.picture("jpg", 90, 160, Media.color(paper.id)));
                paper.smallUrl = paper.previewUrl;
            }
        }
        int[] giftCoins = {10, 20, 50};
        for (int i = 0; i < giftCoins.length; i++) {
            seedGift(gifts, "gift", giftCoins[i], 20 + i);
            seedGift(faces, "face", 0, 30 + i);
        }
        for (int i = 0; i < 3; i++) {
            Effect effect = new Effect();
            effect.id = i + 1;
            effect.lock = i > 0;
            effect.coin = effect.lock ? 50 : 0;
            byte[] preview = Media.picture("png", 48, 48, Media.color(40 + i));
            effect.previewUrl = files.put("effect" + effect.id + ".png", preview);
            effect.previewMd5 = Media.md5(preview);
            byte[] zip = Media.effectZip(Media.color(40 + i));
            effect.resourceUrl = files.put("effect" + effect.id + ".zip", zip);
            effect.resourceMd5 = Media.md5(zip);
            effect.size = zip.length;
            effects.put(effect.id, effect);
        }
        String[] packages = {"com.nordetix.heart3dlivewp", "com.nordetix.lightninglivewp", "com.nordetix.leaf3dlivewp"};
        for (int i = 0; i < packages.length; i++) {
            // the second promotion is an animation (type 1), the others pictures (type 0)
            byte[] picture = Media.picture("jpg", 120, 70, Media.color(50 + i));
            byte[] gif = Media.picture("gif", 120, 70, Media.color(50 + i));
            promotions.add(json("packageName", packages[i], "appId", 100 + i, "type", i == 1 ? 1 : 0,
                    "previewUrl", files.put("promo" + (i + 1) + ".jpg", picture), "previewMd5", Media.md5(picture),
                    "gifUrl", files.put("promo" + (i + 1) + ".gif", gif), "gifMd5", Media.md5(gif)));
        }
        send(leo, lily, gifts.get(1), MSG_GIFT);
        send(max, mia, faces.get(1), MSG_EMOJI);
    }

    private User seedUser(String name, int gender) {
        User user = newUser(name, gender);
        user.email = name.toLowerCase() + "@example.com";
        user.pass = Media.md5(Media.utf8("password"));
        user.pic = files.put("avatar" + user.id + ".png", Media.picture("png", 48, 48, Media.color(10 + user.id)));
        user.coin = 500;
        user.bonusGiven = true;
        return user;
    }

    private void seedWallpaper(User owner, int kind, int likes, User[] likers) {
        Paper paper = newPaper(owner.id, kind, -1);
        Color color = Media.color(paper.id);
        paper.previewUrl = files.put("wp" + paper.id + ".jpg", Media.picture("jpg", 72, 102, color));
        setResource(paper, Media.wallpaperZip("wp" + paper.id, color));
        for (int i = 0; i < likes; i++) {
            paper.likes.add(likers[i].id);
        }
    }

    private void seedGift(Map<Integer, Gift> catalogue, String prefix, int coin, int colour) {
        Gift gift = new Gift();
        gift.id = catalogue.size() + 1;
        gift.coin = coin;
        for (int level = 0; level < 3; level++) {
            int side = 32 + 16 * level;
            byte[] gif = Media.picture("gif", side, side, Media.color(colour));
            gift.url[level] = files.put(prefix + gift.id + "_" + (level + 1) + ".gif", gif);
            gift.md5[level] = Media.md5(gif);
            gift.size[level] = gif.length;
        }
        catalogue.put(gift.id, gift);
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(String name, int gender) {
        User user = new User();
        user.id = nextUser++;
        user.name = name;
        user.nick = name;
        user.gender = gender;
        users.put(user.id, user);
        return user;
    }

    private Paper newPaper(int uid, int kind, int cId) {
        Paper paper = new Paper();
        paper.id = nextPaper++;
        paper.uid = uid;
        paper.kind = kind;
        paper.cId = cId;
        papers.put(paper.id, paper);
        return paper;
    }

    private void setResource(Paper paper, byte[] zip) {
        paper.resourceUrl = files.put("wp" + paper.id + ".zip", zip);
        paper.md5 = Media.md5(zip);
        paper.size = zip.length;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (!email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static final ToIntFunction<Paper> PAPER_ID = new ToIntFunction<Paper>() {
        @Override
        public int applyAsInt(Paper paper) {
            return paper.id;
        }
    };

    private static final ToIntFunction<JsonObject> GIFT_ID = new ToIntFunction<JsonObject>() {
        @Override
        public int applyAsInt(JsonObject gift) {
            return gift.get("id").getAsInt();
        }
    };

    private static final ToIntFunction<User> USER_ID = new ToIntFunction<User>() {
        @Override
        public int applyAsInt(User user) {
            return user.id;
        }
    };

    /** The items after the one whose id is minId (from the start when minId is 0), at most count of them. */
    static <T> List<T> slice(List<T> ordered, ToIntFunction<T> id, int minId, int count) {
        int from = 0;
        if (minId != 0) {
            from = ordered.size();
            for (int i = 0; i < ordered.size(); i++) {
                if (id.applyAsInt(ordered.get(i)) == minId) {
                    from = i + 1;
                }
            }
        }
        return new ArrayList<T>(ordered.subList(from, Math.min(ordered.size(), from + count)));
    }

    private static int count(JsonObject q) {
        int count = integer(q, "count");
        return count > 0 ? count : 10;
    }

    private static String extension(String filename, String fallback) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot >= 0 && filename.length() - dot <= 5 ? filename.substring(dot).toLowerCase() : fallback;
    }

    static JsonObject reply(int stat, Object... keysAndValues) {
        JsonObject reply = json(keysAndValues);
        reply.addProperty("stat", stat);
        if (!reply.has("mess")) {
            // the Gson beans declare mess as an int (RecommendView as a String, which reads 0 as "0")
            reply.addProperty("mess", 0);
        }
        return reply;
    }

    private static JsonArray array(JsonObject... objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }

    static int integer(JsonObject q, String key) {
        return (int) longer(q, key);
    }

    static long longer(JsonObject q, String key) {
        try {
            return q.has(key) ? q.get(key).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String str(JsonObject q, String key) {
        return q.has(key) && q.get(key).isJsonPrimitive() ? q.get(key).getAsString() : "";
    }
}
