// Stand-in for the app's backend: the member, point card, coupon, reservation and geofence
// requests. Each reply is computed from the request and the state that BackendServer keeps.
package backend;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopApi {

	private static final String[] PROFILE = { "name", "birthday", "gender", "address", "tel", "is_special", "is_info" };
	private final BackendServer server;
	private final SecureRandom random = new SecureRandom();
	/** Reservation queues by shop number: each group is member cd, name and party size. */
	private final Map<String, List<String[]>> queues = new LinkedHashMap<String, List<String[]>>();
	private int nextChangeNo = 1;

	ShopApi(BackendServer server) {
		this.server = server;
	}

	/** The reply of a path that this class answers, or null. */
	String answer(String path, Map<String, String> p) {
		switch (path) {
			case "/xml/member":
				return "1".equals(p.get("g")) ? insert(p) : "2".equals(p.get("g")) ? update(p) : withdraw(p);
			case "/xml/member_backup":
				return backup(p);
			case "/xml/member_restore":
				return restore(p);
			case "/xml/member_question":
				return tag("result", server.members.containsKey(p.get("c")) && !server.members.get(p.get("c")).get("check_key").isEmpty() ? "1" : "-1");
			case "/xml/point_now_date":
				return tag("nowdate", now("yyyy-MM-dd HH:mm:ss"));
			case "/xml/point_send_point":
				return stamp(p);
			case "/xml/point_send_coupon_no":
				return exchange(p);
			case "/xml/receive_reserve":
				return queueState(p);
			case "/xml/send_reserve":
				return reserve(p);
			case "/xml/geofence_push":
				return fence(p);
			default:
				return null;
		}
	}

	// ---- members ----

	/** g=1: a new member under the key c (its mail), or, without one, under a new member number. */
	private String insert(Map<String, String> p) {
		String key = p.get("c") == null ? "" : p.get("c");
		if (!key.isEmpty() && server.members.containsKey(key)) {
			return tag("result", "-1");
		}
		BackendServer.Member m = new BackendServer.Member();
		int no = server.newMemberNo();
		String memberId = String.format("%08d", no);
		m.fields.put("id", key.isEmpty() ? memberId : key);
		m.fields.put("cd", String.format("%04d", no));
		m.fields.put("point", "0");
		m.fields.put("introduction_cd", "I" + memberId);
		m.fields.put("introduced_by", p.get("k") == null ? "" : p.get("k"));
		setProfile(m, p);
		server.members.put(m.get("id"), m);
		return tag("result", "1") + tag("cd", m.get("cd")) + tag("point", "0") + tag("introduction_cd", m.get("introduction_cd"))
				+ (key.isEmpty() ? tag("member_id", memberId) : "") + rankXml(m);
	}

	/** g=2: the member c takes the sent profile. */
	private String update(Map<String, String> p) {
		BackendServer.Member m = server.members.get(p.get("c"));
		if (m == null) {
			return tag("result", "-1");
		}
		setProfile(m, p);
		return tag("result", "2") + tag("cd", m.get("cd"));
	}

	private static void setProfile(BackendServer.Member m, Map<String, String> p) {
		String[] keys = { "d", "e", "f", "l", "m", "h", "i", "j" };
		String[] names = { "name", "birthday", "gender", "address", "tel", "is_special", "is_info", "segments" };
		for (int i = 0; i < keys.length; i++) {
			if (p.containsKey(keys[i])) {
				m.fields.put(names[i], p.get(keys[i]));
			}
		}
		// the app posts the birthday as its label, y年m月d日; it is kept as a date, yyyy-MM-dd
		java.util.regex.Matcher date = java.util.regex.Pattern.compile("(\\d+)年(\\d+)月(\\d+)日").matcher(m.get("birthday"));
		if (date.matches()) {
			m.fields.put("birthday", String.format("%04d-%02d-%02d", Integer.parseInt(date.group(1)), Integer.parseInt(date.group(2)), Integer.parseInt(date.group(3))));
		}
	}

	/** g=3 on the member path: the member c leaves. */
	private String withdraw(Map<String, String> p) {
		return tag("result", server.members.remove(p.get("c")) != null ? "3" : "-1");
	}

	/** A restore key for the member c, to bring it back on another device. */
	private String backup(Map<String, String> p) {
		BackendServer.Member m = server.members.get(p.get("c"));
		if (m == null) {
			return tag("result", "-1");
		}
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			key.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
		}
		m.fields.put("check_key", key.toString());
		return tag("result", "1") + tag("check_key", key.toString());
	}

	/** The member with the key c (its id, or its member code) whose restore key is d. */
	private String restore(Map<String, String> p) {
		BackendServer.Member m = null;
		for (BackendServer.Member each : server.members.values()) {
			if ((each.get("id").equals(p.get("c")) || each.get("cd").equals(p.get("c"))) && !each.get("check_key").isEmpty()
					&& each.get("check_key").equals(p.get("d"))) {
				m = each;
			}
		}
		if (m == null) {
			return tag("result", "-1");
		}
		m.fields.put("check_key", "");
		StringBuilder sb = new StringBuilder(tag("result", "1"));
		for (String key : new String[] { "id", "cd", "point", "introduction_cd" }) {
			sb.append(tag(key, m.get(key)));
		}
		for (String key : PROFILE) {
			sb.append(tag(key, m.get(key)));
		}
		return sb.append(rankXml(m)).append(BackendServer.segmentXml(m)).toString();
	}

	/** The rank of the member's points, as the member_type tags. */
	String rankXml(BackendServer.Member m) {
		Element rank = rank(m);
		StringBuilder sb = new StringBuilder();
		for (String key : new String[] { "sub_cd", "type_name", "threshold", "member_img_url", "upd_date" }) {
			sb.append(tag(key, BackendServer.text(BackendServer.first(rank, key)).replace("@BASE@", server.base())));
		}
		return sb.toString();
	}

	private Element rank(BackendServer.Member m) {
		int points = m.get("point").isEmpty() ? 0 : Integer.parseInt(m.get("point"));
		Element found = null;
		for (Element type : children(BackendServer.first(server.data().getDocumentElement(), "member_types"))) {
			if (points >= Integer.parseInt(BackendServer.text(BackendServer.first(type, "points")))) {
				found = type;
			}
		}
		return found;
	}

	// ---- point card ----

	/** The member c's new total d: once a day (push_stamp 1, or 0 when already stamped today). */
	private String stamp(Map<String, String> p) {
		BackendServer.Member m = server.members.get(p.get("c"));
		if (m == null) {
			return tag("point", "") + tag("push_stamp", "0") + tag("event_date", "-1");
		}
		String today = now("yyyy-MM-dd");
		if (today.equals(m.get("stamp_date"))) {
			return tag("point", m.get("point")) + tag("push_stamp", "0") + tag("event_date", "-1");
		}
		m.fields.put("stamp_date", today);
		m.fields.put("point", p.get("d"));
		return tag("point", m.get("point")) + tag("push_stamp", "1") + tag("event_date", "-1") + rankXml(m);
	}

	/** The member c exchanges points for coupon d: its use number, or change_no -1 when it lacks the points. */
	private String exchange(Map<String, String> p) {
		BackendServer.Member m = server.members.get(p.get("c"));
		int cost = couponPoints(p.get("d"));
		int points = m == null || m.get("point").isEmpty() ? 0 : Integer.parseInt(m.get("point"));
		if (m == null || cost < 0 || points < cost) {
			return tag("exchange_date", "1") + tag("coupon_no", p.get("d")) + tag("change_no", "-1") + tag("point", String.valueOf(points)) + tag("change_flg", "0");
		}
		m.fields.put("point", String.valueOf(points - cost));
		String[] coupon = { p.get("d"), String.valueOf(nextChangeNo++), "0" };
		m.coupons.add(coupon);
		return tag("exchange_date", "1") + tag("coupon_no", coupon[0]) + tag("change_no", coupon[1])
				+ tag("point", m.get("point")) + tag("change_flg", coupon[2]);
	}

	/** The points of a point card's coupon: its coupon_changes entry at the coupon's place; -1 for none. */
	private int couponPoints(String couponNo) {
		org.w3c.dom.NodeList lists = server.data().getElementsByTagName("new_coupons");
		for (int i = 0; i < lists.getLength(); i++) {
			List<Element> coupons = children(BackendServer.first((Element) lists.item(i), "coupon_list"));
			List<Element> changes = children(BackendServer.first((Element) lists.item(i), "coupon_changes"));
			for (int j = 0; j < coupons.size() && j < changes.size(); j++) {
				if (BackendServer.text(BackendServer.first(coupons.get(j), "coupon_no")).equals(couponNo)) {
					return Integer.parseInt(BackendServer.text(BackendServer.first(changes.get(j), "point")));
				}
			}
		}
		return -1;
	}

	// ---- reservations ----

	private Element shop(String shopNo) {
		for (Element shop : children(BackendServer.first(server.data().getDocumentElement(), "shops"))) {
			if (BackendServer.text(BackendServer.first(shop, "shop_no")).equals(shopNo)) {
				return shop;
			}
		}
		return null;
	}

	/** The queue of shop c as the member d sees it. */
	private synchronized String queueState(Map<String, String> p) {
		Element shop = shop(p.get("c"));
		if (shop == null) {
			return tag("result", "-1");
		}
		List<String[]> queue = queues.computeIfAbsent(p.get("c"), k -> new ArrayList<String[]>());
		int minutes = Integer.parseInt(BackendServer.text(BackendServer.first(shop, "minutes_per_group")));
		String state = BackendServer.text(BackendServer.first(shop, "state"));
		StringBuilder sb = new StringBuilder(tag("result", "1"));
		int mine = -1;
		for (int i = 0; i < queue.size(); i++) {
			if (queue.get(i)[0].equals(p.get("d"))) {
				mine = i;
			}
		}
		String status = state.equals("closed") ? "1" : state.equals("after") ? "5" : mine >= 0 ? "3" : "2";
		sb.append(tag("wait_status", status)).append(tag("wait_group_count", String.valueOf(queue.size())))
				.append(tag("wait_time", String.valueOf(queue.size() * minutes)));
		if (mine >= 0) {
			sb.append(tag("my_turn", String.valueOf(mine + 1))).append(tag("my_wait_time", String.valueOf(mine * minutes)));
		}
		for (Element e : children(shop)) {
			if (!e.getTagName().matches("shop_no|state|minutes_per_group")) {
				sb.append(BackendServer.outer(e));
			}
		}
		return sb.toString();
	}

	/** e=1: the member d queues at shop c as f with g people; e=2: it leaves the queue. */
	private synchronized String reserve(Map<String, String> p) {
		Element shop = shop(p.get("c"));
		if (shop == null || p.get("d") == null || p.get("d").isEmpty()) {
			return tag("result", "-1");
		}
		List<String[]> queue = queues.computeIfAbsent(p.get("c"), k -> new ArrayList<String[]>());
		boolean queued = queue.removeIf(g -> g[0].equals(p.get("d")));
		if ("1".equals(p.get("e")) && BackendServer.text(BackendServer.first(shop, "state")).equals("open")) {
			queue.add(new String[] { p.get("d"), p.get("f"), p.get("g") });
			return tag("result", "1");
		}
		return tag("result", "2".equals(p.get("e")) && queued ? "1" : "-1");
	}

	/** The reply for the member d crossing fence c: its message, the item it opens and colours. */
	private String fence(Map<String, String> p) {
		for (Element e : children(BackendServer.first(server.data().getDocumentElement(), "geofence_messages"))) {
			if (BackendServer.text(BackendServer.first(e, "geo_key")).equals(p.get("c"))) {
				StringBuilder sb = new StringBuilder(tag("result", "0"));
				for (Element f : children(e)) {
					sb.append(BackendServer.outer(f));
				}
				return sb.toString();
			}
		}
		return tag("result", "1");
	}

	// ---- helpers ----

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String tag(String name, String value) {
		return BackendServer.tag(name, value);
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
