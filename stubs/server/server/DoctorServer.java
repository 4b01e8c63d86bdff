/*
 * Replacement for the app's backend (stand-in; the real one can't be had here), plain JDK only.
 * An HTTP server (com.sun.net.httpserver) answering every backend path the app calls by path alone,
 * whatever the host: the app reaches it as its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort).
 * Also the SMS gateway's stand-in: each code "sent" is printed as `SMS <phone> <code>` and kept
 * for lastCode(phone). Data lives in memory, seeded at start; every reply is computed from it.
 *   run:   java stubs/server/server/DoctorServer.java <port>
 *   tests: DoctorServer s = DoctorServer.start(0); s.port(); s.lastCode(phone); s.stop();
 *
 * Seeded world (ids are strings, times epoch ms, lists page by 10 from page 1, no page = all):
 *   users (flag doctor): "1" 13800138000 / 123456, userName 王医生, protection off
 *                          (isDisable "false", deviceId ""); doctor "1" 王明, clinic "1", depart "1",
 *                          avatar upload/avatar/1.png
 *                        "2" 13800138001 / 654321, userName 李医生, protection ON
 *                          (isDisable "true", deviceId "860000000000002"); doctor "2" 李华, clinic "2", no avatar
 *   patients "1".."5" (张伟 李娜 王芳 刘洋 陈静), their users "11".."15", phones 13900000001..5
 *   clinics "1" 仁和诊所, "2" 康安诊所, "3" 同济社区诊所, "0" 其他 (last); departs 1 内科 2 外科 3 儿科 4 妇产科 5 中医科
 *   messages: doctor 1 has 12 ("1".."12", newest first, i%3 replies each), doctor 2 has 1 ("13")
 *   appointments of doctor 1: pending "1","2","3" (patients 1,2,3: today 14:00, today 15:00, tomorrow 9:00),
 *     approved "4","5" (patients 4,5: today 10:00, today 16:00), finished "6".."17" (12 rows:
 *     "6","7","8" today 8:00/9:00/11:00 with patients 1,2,3, the rest 1..9 days ago);
 *     doctor 2: pending "18" (patient 1). Status "0" pending, "1" approved, "2" finished.
 *   rewards "1".."15": "1".."12" published (status "1"; "2" has no images), "13","14","15" taken by
 *     doctor 1 with status "2","3","4"; prices include 25000 ("3") and 150000000 ("5").
 *   recipes "1".."20": depart 1 has "1".."12", 2 "13".."15", 3 "16","17", 4 "18","19", 5 "20";
 *     prescribed by doctor 1: 1,4,7,10,13,16,19 (selling 1,7,13,19), the others by doctor 2;
 *     doctor 1's common recipes 2,3,13; user 1 bought 3 and 14 and favorited 5.
 *   videos "1".."12" (newest first, upload/video/<id>.mp4); adverts "1".."3" (upload/advert/<id>.png);
 *   chat rooms: 北京市 x2, 广东省 x2, 上海市, 浙江省, 四川省 (matched by province name);
 *   groups "1" (users 1,2), "2" (user 1); friends 1-11, 1-12.
 * Uploads reply {"state":"OK","code":"200","imageUrl":"<first stored path>"} (else state "NO"), store
 * under upload/{avatar,cert,video}/u<n>.<ext> and serve the file at GET /mydoctor/<imageUrl>.
 * Failures: {"state":"NO","code":"403|404|500|400"}; unknown paths answer HTTP 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class DoctorServer {
	static final long H = 3600000L, D = 24 * H;

	/** A stored row or a reply: an ordered map written out as a JSON object. */
	static class R extends LinkedHashMap<String, Object> {
		String s(String k) { Object v = get(k); return v == null ? "" : v.toString(); }
		R with(Object... kv) { for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]); return this; }
	}

	record Part(String filename, byte[] data) {}

	private HttpServer http;
	private final Random rnd = new Random();
	private final List<R> users = new ArrayList<>(), doctors = new ArrayList<>(), clinics = new ArrayList<>(),
			departs = new ArrayList<>(), patients = new ArrayList<>(), drugs = new ArrayList<>(),
			recipes = new ArrayList<>(), messages = new ArrayList<>(), appoints = new ArrayList<>(),
			rewards = new ArrayList<>(), videos = new ArrayList<>(), adverts = new ArrayList<>(),
			rooms = new ArrayList<>(), groups = new ArrayList<>(), favorites = new ArrayList<>(),
			purchases = new ArrayList<>(), feedbacks = new ArrayList<>(), educations = new ArrayList<>(),
			requests = new ArrayList<>(), friends = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String[]> sessions = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private int fileSeq = 1;
	private String setCookie;

	public static void main(String[] args) throws IOException {
		DoctorServer s = start(Integer.parseInt(args[0]));
		System.out.println("DoctorServer listening on port " + s.port());
	}

	public static DoctorServer start(int port) throws IOException {
		DoctorServer s = new DoctorServer();
		s.seed();
		s.http = HttpServer.create(new InetSocketAddress(port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	/** The last code the SMS gateway sent to this phone (null when none). */
	public synchronized String lastCode(String phone) { return sms.get(phone); }

	// ---------------------------------------------------------------- seed

	static R r(Object... kv) { return new R().with(kv); }

	private void seed() {
		long now = System.currentTimeMillis();
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		users.add(r("id", "1", "phone", "13800138000", "password", "123456", "userName", "王医生", "role", "doctor",
				"isDisable", "false", "deviceId", "", "token", "rongtoken-1-a7f3c9"));
		users.add(r("id", "2", "phone", "13800138001", "password", "654321", "userName", "李医生", "role", "doctor",
				"isDisable", "true", "deviceId", "860000000000002", "token", "rongtoken-2-b81d04"));
		doctors.add(r("id", "1", "userId", "1", "name", "王明", "sex", "1", "avatar", "upload/avatar/1.png",
				"clinicId", "1", "departId", "1", "applyProfessType", "主治医师", "skill", "高血压、糖尿病等慢性病管理",
				"tel", "020-12345678", "clinicAdress", "广州市天河区体育西路1号", "common", List.of("2", "3", "13")));
		doctors.add(r("id", "2", "userId", "2", "name", "李华", "sex", "2", "avatar", "", "clinicId", "2",
				"departId", "3", "applyProfessType", "副主任医师", "skill", "儿童常见病", "common", List.of()));
		files.put("upload/avatar/1.png", png(0x3388cc));
		String[][] cl = { { "1", "仁和诊所", "广州市天河区体育西路1号", "020-12345678", "全科门诊，慢病管理" },
				{ "2", "康安诊所", "北京市朝阳区建国路8号", "010-87654321", "儿科、内科门诊" },
				{ "3", "同济社区诊所", "上海市杨浦区四平路2号", "021-66668888", "社区卫生服务" },
				{ "0", "其他", "", "", "" } };
		for (String[] c : cl)
			clinics.add(r("id", c[0], "clinicName", c[1], "clinicAdress", c[2], "clinictel", c[3], "clinicDescription", c[4]));
		String[] dn = { "内科", "外科", "儿科", "妇产科", "中医科" };
		for (int i = 0; i < dn.length; i++) departs.add(r("id", "" + (i + 1), "deptName", dn[i]));
		String[] pn = { "张伟", "李娜", "王芳", "刘洋", "陈静" };
		int[] age = { 34, 28, 45, 61, 8 };
		for (int i = 0; i < 5; i++) {
			String uid = "" + (11 + i);
			patients.add(r("id", "" + (i + 1), "userId", uid, "name", pn[i], "age", "" + age[i], "sex", i % 2 == 0 ? "1" : "2"));
			users.add(r("id", uid, "phone", "1390000000" + (i + 1), "password", "123456", "userName", pn[i], "role", "patient",
					"isDisable", "false", "deviceId", "", "token", "rongtoken-" + uid));
		}
		String[] dr = { "阿莫西林胶囊", "布洛芬缓释胶囊", "复方甘草片", "板蓝根颗粒", "蒙脱石散", "奥美拉唑肠溶胶囊", "硝苯地平缓释片", "维生素C片" };
		for (int i = 0; i < dr.length; i++) drugs.add(r("id", "" + (i + 1), "drugName", dr[i]));
		String[][] dis = { { "感冒", "急性支气管炎", "高血压", "慢性胃炎", "腹泻", "失眠", "头痛", "咽炎", "消化不良", "便秘", "贫血", "过敏性鼻炎" },
				{ "软组织挫伤", "皮肤擦伤", "腰肌劳损" }, { "小儿发热", "小儿腹泻" }, { "痛经", "月经不调" }, { "脾胃虚弱" } };
		int n = 0;
		for (int d = 0; d < dis.length; d++)
			for (String name : dis[d]) {
				String id = "" + ++n;
				long t = now - n * D;
				recipes.add(r("id", id, "departId", "" + (d + 1), "departName", dn[d], "diseaseName", name,
						"adapptionSymptom", "适用于" + name + "的常见症状", "direction", "每日三次，饭后服用，连服" + (3 + n % 5) + "天",
						"price", String.format("%.2f", 15 + n * 3.5), "createAt", t, "updateAt", t + H,
						"doctorId", n % 3 == 1 ? "1" : "2", "selling", n % 6 == 1,
						"recipes", List.of(line(n * 2 - 1, (n - 1) % 8, "每次1粒"), line(n * 2, (n + 2) % 8, "每次2片"))));
			}
		purchases.add(r("userId", "1", "recipeId", "3", "time", now - 3 * D));
		purchases.add(r("userId", "1", "recipeId", "14", "time", now - 2 * D));
		favorites.add(r("id", "1", "userId", "1", "recipeId", "5", "favoriteTime", now - D));
		String[] mc = { "医生您好，我最近总是头痛，需要做什么检查？", "孩子发烧38.5度，可以吃退烧药吗？", "请问复诊需要空腹吗？",
				"血压偏高应该注意什么？", "咳嗽两周了还没好，怎么办？", "吃了药以后胃不舒服正常吗？" };
		for (int i = 0; i < 13; i++) {
			long t = now - (i + 1) * 3 * H;
			List<R> rep = new ArrayList<>();
			for (int k = 0; k < i % 3; k++)
				rep.add(r("replyContent", k % 2 == 0 ? "建议尽快来诊所面诊。" : "好的，谢谢医生！", "flag", k % 2 == 0 ? "1" : "0",
						"replyTime", t + (k + 1) * 600000L));
			messages.add(r("id", "" + (i + 1), "doctorId", i < 12 ? "1" : "2", "patientId", "" + (i % 5 + 1),
					"content", mc[i % mc.length], "messageTime", t, "replies", rep));
		}
		String[] rm = { "头痛复诊", "发热咨询", "血压复查", "咳嗽", "胃部不适", "体检报告解读" };
		long[] at = { today + 14 * H, today + 15 * H, today + D + 9 * H, today + 10 * H, today + 16 * H };
		for (int i = 0; i < 5; i++) appoint("1", "" + (i + 1), i < 3 ? "0" : "1", rm[i], at[i]);
		for (int i = 0; i < 12; i++)
			appoint("1", "" + (i % 5 + 1), "2", rm[i % rm.length], i < 3 ? today + (i == 2 ? 11 : 8 + i) * H : today - (i - 2) * D + 10 * H);
		appoint("2", "1", "0", "头痛复诊", today + D + 11 * H);
		String[] rr = { "长期失眠多梦，求调理方案", "膝关节疼痛两年", "孩子反复咳嗽", "皮肤湿疹反复发作", "慢性胃炎求根治", "偏头痛",
				"高血压用药咨询", "腰椎间盘突出", "过敏性鼻炎", "产后恢复", "甲状腺结节", "痛风发作", "脱发严重", "颈椎病", "糖尿病饮食指导" };
		String[] pr = { "300", "500", "25000", "800", "150000000", "1200", "99", "4500", "10000", "2600", "700", "360", "1800", "5000", "880" };
		for (int i = 1; i <= 15; i++) {
			List<R> img = new ArrayList<>();
			for (int k = 1; i != 2 && k <= 1 + i % 2; k++) {
				String p = "upload/reward/" + i + "_" + k + ".png";
				files.put(p, png(0x40a060 + i * 0x0a0b0c));
				img.add(r("imageUrl", p));
			}
			rewards.add(r("id", "" + i, "patientId", "" + ((i - 1) % 5 + 1), "remark", rr[i - 1], "price", pr[i - 1],
					"status", i <= 12 ? "1" : "" + (i - 11), "doctorId", i <= 12 ? "" : "1", "publicTime", now - i * D, "images", img));
		}
		String[] vt = { "高血压的日常管理", "儿童发热的家庭处理", "合理使用抗生素", "糖尿病饮食指导", "常见皮肤病识别", "心肺复苏基础" };
		for (int i = 1; i <= 12; i++) {
			String p = "upload/video/" + i + ".mp4";
			files.put(p, MP4);
			videos.add(r("id", "" + i, "vedioName", "医学公开课第" + i + "讲：" + vt[(i - 1) % vt.length], "vedioUrl", p,
					"description", "主讲：" + (i % 2 == 0 ? "李华" : "王明") + "，时长20分钟", "playTimes", i * 7, "uploadTime", now - i * D, "userId", "1"));
		}
		String[] an = { "春季流感防治专题", "医生继续教育课程", "诊所管理经验分享" };
		for (int i = 1; i <= 3; i++) {
			files.put("upload/advert/" + i + ".png", png(0xcc6633 + i * 0x202020));
			adverts.add(r("id", "" + i, "imageUrl", "upload/advert/" + i + ".png", "adName", an[i - 1],
					"adUrl", "http://www.clinic.example/advert/" + i + ".html"));
		}
		String[][] ro = { { "chatroom_bj_1", "北京市医生交流室" }, { "chatroom_bj_2", "北京市儿科交流室" }, { "chatroom_gd_1", "广东省医生交流室" },
				{ "chatroom_gd_2", "广东省中医交流室" }, { "chatroom_sh_1", "上海市医生交流室" }, { "chatroom_zj_1", "浙江省医生交流室" },
				{ "chatroom_sc_1", "四川省医生交流室" } };
		for (String[] o : ro) rooms.add(r("chrmId", o[0], "name", o[1]));
		groups.add(r("id", "1", "groupName", "内科医生群", "members", List.of("1", "2")));
		groups.add(r("id", "2", "groupName", "社区医生群", "members", List.of("1")));
		friends.add(r("a", "1", "b", "11"));
		friends.add(r("a", "1", "b", "12"));
	}

	private R line(int id, int drug, String unit) {
		return r("id", "" + id, "measurementUnit", unit, "zdrug", drugs.get(drug));
	}

	private void appoint(String doctorId, String patientId, String status, String remark, long time) {
		appoints.add(r("id", "" + (appoints.size() + 1), "doctorId", doctorId, "patientId", patientId, "status", status,
				"remark", remark, "time", time));
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange x) throws IOException {
		setCookie = null;
		int status = 200;
		byte[] out;
		String type = "application/json; charset=UTF-8";
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			Map<String, Part> up = new LinkedHashMap<>();
			form(x.getRequestURI().getRawQuery(), p);
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, p, up);
			else form(new String(body, StandardCharsets.ISO_8859_1), p);
			R reply = null;
			if (path.startsWith("/mydoctor/app/")) {
				String[] seg = path.substring(14).split("/");
				reply = seg.length < 2 ? null : api(seg[0] + "/" + seg[1], seg.length > 2 ? seg[2] : "", p, up, sid(x));
			} else if (path.startsWith("/mydoctor/") && files.containsKey(path.substring(10))) {
				String f = path.substring(10);
				send(x, 200, contentType(f), files.get(f));
				return;
			}
			if (reply == null) {
				status = 404;
				reply = no("404").with("msg", "no such path: " + path);
			}
			out = json(reply).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = json(no("500").with("msg", e.toString())).getBytes(StandardCharsets.UTF_8);
		}
		if (setCookie != null) x.getResponseHeaders().add("Set-Cookie", setCookie);
		send(x, status, type, out);
	}

	private static void send(HttpExchange x, int status, String type, byte[] out) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream o = x.getResponseBody()) { o.write(out); }
	}

	private static String sid(HttpExchange x) {
		String c = x.getRequestHeaders().getFirst("Cookie");
		if (c != null)
			for (String kv : c.split(";"))
				if (kv.trim().startsWith("JSESSIONID=")) return kv.trim().substring(11);
		return "";
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	private static void multipart(byte[] b, String ct, Map<String, String> p, Map<String, Part> up) {
		String bound = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + bound).getBytes(StandardCharsets.ISO_8859_1), crlf2 = { 13, 10, 13, 10 };
		int i = indexOf(b, delim, 0);
		while (i >= 0 && i + delim.length + 1 < b.length && b[i + delim.length] != '-') {
			int start = i + delim.length + 2, next = indexOf(b, delim, start), he = indexOf(b, crlf2, start);
			if (next < 0 || he < 0) break;
			String head = new String(b, start, he - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
			String name = attr(head, "name"), file = attr(head, "filename");
			if (file == null) p.put(name, new String(data, StandardCharsets.UTF_8));
			else if (data.length > 0) up.put(name, new Part(file, data));
			i = next;
		}
	}

	private static String attr(String head, String k) {
		Matcher m = Pattern.compile("[; ]" + k + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] t, int from) {
		outer: for (int i = from; i <= b.length - t.length; i++) {
			for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static String contentType(String f) {
		String e = f.substring(f.lastIndexOf('.') + 1).toLowerCase();
		switch (e) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		default: return "application/octet-stream";
		}
	}

	// ---------------------------------------------------------------- JSON writer

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) b.append("null");
		else if (o instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				sep = ",";
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object v : (Collection<?>) o) {
				b.append(sep);
				sep = ",";
				write(b, v);
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) b.append(o);
		else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}

	// ---------------------------------------------------------------- helpers

	static R ok() { return r("state", "OK", "code", "200"); }

	static R no(String code) { return r("state", "NO", "code", code); }

	static R find(List<R> l, String k, String v) {
		for (R o : l) if (o.s(k).equals(v)) return o;
		return null;
	}

	static List<R> where(List<R> l, String k, String v) {
		List<R> out = new ArrayList<>();
		for (R o : l) if (o.s(k).equals(v)) out.add(o);
		return out;
	}

	static <T> List<T> page(List<T> l, Map<String, String> p) {
		String pg = p.get("page");
		if (pg == null || pg.isEmpty()) return l;
		int from = (Integer.parseInt(pg) - 1) * 10;
		return from >= l.size() || from < 0 ? new ArrayList<>() : l.subList(from, Math.min(from + 10, l.size()));
	}

	static String nextId(List<R> l) {
		int m = 0;
		for (R o : l) m = Math.max(m, Integer.parseInt(o.s("id")));
		return "" + (m + 1);
	}

	private R user(R u) { return r("id", u.s("id"), "phone", u.s("phone"), "userName", u.s("userName")); }

	private R device(R u) { return r("isDisable", u.s("isDisable"), "deviceId", u.s("deviceId")); }

	private R doctor(R d) {
		if (d == null) return r("id", "", "name", "", "avatar", "", "clinicId", "", "skill", "", "applyProfessType", "");
		R c = find(clinics, "id", d.s("clinicId")), dp = find(departs, "id", d.s("departId"));
		R o = r("clinicName", c == null ? "" : c.s("clinicName"), "departName", dp == null ? "" : dp.s("deptName"));
		o.putAll(d);
		return o;
	}

	private R patient(String id) { return find(patients, "id", id); }

	private R message(R m) {
		return r("id", m.s("id"), "content", m.s("content"), "messageTime", m.get("messageTime"),
				"patient", patient(m.s("patientId")), "replies", m.get("replies"));
	}

	private R appointment(R a) {
		return r("id", a.s("id"), "patient", patient(a.s("patientId")), "status", a.s("status"), "remark", a.s("remark"),
				"appointmentTime", r("time", a.get("time")), "doctorId", a.s("doctorId"));
	}

	private R reward(R w) {
		R pt = patient(w.s("patientId"));
		R u = find(users, "id", pt.s("userId"));
		return r("id", w.s("id"), "patientId", w.s("patientId"), "remark", w.s("remark"), "price", w.s("price"),
				"status", w.s("status"), "doctorId", w.s("doctorId"), "publicTime", r("time", w.get("publicTime")),
				"patient", r("id", pt.s("id"), "name", pt.s("name"), "age", pt.s("age")),
				"user", r("id", u.s("id"), "phone", u.s("phone")), "images", w.get("images"));
	}

	private List<R> recipesOf(List<R> rows, String key) {
		List<R> out = new ArrayList<>();
		for (R o : rows) out.add(find(recipes, "id", o.s(key)));
		return out;
	}

	private List<R> messagesOf(String doctorId, Map<String, String> p) {
		List<R> out = new ArrayList<>();
		for (R m : page(where(messages, "doctorId", doctorId), p)) out.add(message(m));
		return out;
	}

	private R appoints(String doctorId, String status, Map<String, String> p) {
		List<R> l = new ArrayList<>();
		for (R a : appoints) if (a.s("doctorId").equals(doctorId) && a.s("status").equals(status)) l.add(a);
		l.sort(Comparator.comparingLong(a -> (Long) a.get("time")));
		if (status.equals("2")) Collections.reverse(l);
		List<R> out = new ArrayList<>();
		for (R a : page(l, p)) out.add(appointment(a));
		return ok().with("appoints", out);
	}

	private R move(Map<String, String> p, String from, String to) {
		for (R a : appoints)
			if (a.s("doctorId").equals(p.get("doctorId")) && a.s("patientId").equals(p.get("patientId")) && a.s("status").equals(from)) {
				a.put("status", to);
				return ok().with("appoint", appointment(a));
			}
		return no("404");
	}

	private R sendCode(String phone, boolean mustExist) {
		if (phone == null || phone.isEmpty()) return no("400");
		R u = find(users, "phone", phone);
		if (u != null && !mustExist) return no("403");
		if (u == null && mustExist) return no("404");
		String code = String.format("%06d", rnd.nextInt(1000000)), sid = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE).toUpperCase();
		sessions.put(sid, new String[] { phone, code });
		sms.put(phone, code);
		setCookie = "JSESSIONID=" + sid + "; Path=/";
		System.out.println("SMS " + phone + " " + code);
		return ok();
	}

	private boolean codeOk(String sid, String phone, String code) {
		String[] s = sessions.get(sid);
		return s != null && s[0].equals(phone) && s[1].equals(code);
	}

	private String store(Part f, String dir, String field) {
		String n = f.filename(), ext = n.lastIndexOf('.') > 0 ? n.substring(n.lastIndexOf('.') + 1).toLowerCase()
				: f.data().length > 3 && f.data()[1] == 'P' && f.data()[2] == 'N' ? "png" : field.equals("autos") ? "mp4" : "jpg";
		String path = "upload/" + dir + "/u" + (fileSeq++) + "." + ext;
		files.put(path, f.data());
		return path;
	}

	private R set(R o, Map<String, String> p, String... keys) {
		for (String k : keys) if (p.get(k) != null) o.put(k, p.get(k));
		return o;
	}

	// ---------------------------------------------------------------- API

	private R api(String a, String arg, Map<String, String> p, Map<String, Part> up, String sid) {
		long now = System.currentTimeMillis();
		R u = find(users, "id", p.getOrDefault("userId", "-")), d = find(doctors, "id", p.getOrDefault("doctorId", "-"));
		switch (a) {
		case "user/login": {
			R l = find(users, "phone", p.getOrDefault("phone", "-"));
			if (l == null || !l.s("role").equals(p.getOrDefault("flag", "doctor"))) return no("404");
			if (!l.s("password").equals(p.get("password"))) return no("500");
			return ok().with("User", user(l), "doctor", doctor(find(doctors, "userId", l.s("id"))), "device", device(l),
					"gettoken", json(r("code", "200", "token", l.s("token"))));
		}
		case "user/sendcode": return sendCode(p.get("phone"), false);
		case "user/sendcodereset": return sendCode(p.get("phone"), true);
		case "user/sendcodeupdatephone": return sendCode(p.get("ophone"), true);
		case "user/regist": {
			if (!codeOk(sid, p.get("phone"), p.get("code"))) return no("500");
			if (find(users, "phone", p.get("phone")) != null) return no("403");
			R n = r("id", nextId(users), "phone", p.get("phone"), "password", p.get("password"), "userName", p.get("phone"),
					"role", p.getOrDefault("flag", "doctor"), "isDisable", "false", "deviceId", "");
			n.put("token", "rongtoken-" + n.s("id") + "-" + Integer.toHexString(rnd.nextInt()));
			users.add(n);
			sessions.remove(sid);
			return ok().with("user", user(n));
		}
		case "user/resetpwd": {
			if (!codeOk(sid, p.get("phone"), p.get("code"))) return no("500");
			R l = find(users, "phone", p.get("phone"));
			if (l == null) return no("404");
			l.put("password", p.get("password"));
			sessions.remove(sid);
			return ok();
		}
		case "user/validcode": {
			if (!codeOk(sid, p.get("phone"), p.get("code"))) return no("500");
			R l = find(users, "phone", p.get("phone"));
			if (l == null) return no("404");
			set(l, p, "deviceId");
			sessions.remove(sid);
			return ok().with("User", user(l), "device", device(l));
		}
		case "user/updatePhone": {
			if (!codeOk(sid, p.get("ophone"), p.get("code"))) return no("500");
			R l = find(users, "phone", p.get("ophone"));
			if (l == null) return no("404");
			String np = p.getOrDefault("nphone", "");
			if (np.isEmpty()) return no("400");
			if (find(users, "phone", np) != null) return no("403");
			l.put("phone", np);
			sessions.remove(sid);
			return ok().with("User", user(l));
		}
		case "user/getClinics": return ok().with("clinics", clinics);
		case "user/getDeparts": return ok().with("departs", departs);
		case "user/addClinic": {
			R c = r("id", nextId(clinics), "clinicName", p.getOrDefault("clinicName", ""), "clinicAdress", p.getOrDefault("clinicAdress", ""),
					"clinictel", p.getOrDefault("tel", ""), "clinicDescription", p.getOrDefault("clinicDescription", ""));
			clinics.add(clinics.size() - 1, c);
			return ok().with("clinic", c);
		}
		case "user/prefectUserInfo": {
			R l = find(users, "phone", p.getOrDefault("phone", "-"));
			if (l == null) return no("404");
			R doc = find(doctors, "userId", l.s("id"));
			if (doc == null) doctors.add(doc = r("id", nextId(doctors), "userId", l.s("id"), "avatar", "", "common", List.of()));
			set(doc, p, "name", "sex", "clinicId", "applyProfessType", "departId", "skill", "tel", "clinicAdress", "clinicDescription");
			return ok().with("myinfo", doctor(doc));
		}
		case "user/updateUserName":
			if (u == null) return no("404");
			set(u, p, "userName");
			return ok().with("User", user(u));
		case "user/updatepwd":
			if (u == null) return no("404");
			if (!u.s("password").equals(p.get("opwd"))) return no("500");
			u.put("password", p.get("npwd"));
			return ok();
		case "user/isAccountProtect": return u == null ? no("404") : ok().with("device", device(u));
		case "user/accountProtect":
			if (u == null) return no("404");
			set(u, p, "deviceId", "isDisable");
			return ok().with("isDisable", u.s("isDisable"), "deviceId", u.s("deviceId"));
		case "user/addUserFeedback":
			if (p.getOrDefault("description", "").isEmpty()) return no("400");
			feedbacks.add(r("userId", p.getOrDefault("userId", ""), "description", p.get("description"), "time", now));
			return ok();
		case "doctor/addMedicalEducation": {
			if (d == null) return no("404");
			R e = r("id", nextId(educations));
			e.putAll(p);
			educations.add(e);
			return ok().with("educations", where(educations, "doctorId", d.s("id")));
		}
		case "user/uplodUserImageFile": {
			if (up.isEmpty()) return no("400");
			Map.Entry<String, Part> f = up.entrySet().iterator().next();
			String path = store(f.getValue(), "avatar", f.getKey());
			R doc = u == null ? null : find(doctors, "userId", u.s("id"));
			if (doc != null) doc.put("avatar", path);
			return ok().with("imageUrl", path);
		}
		case "user/uploadCertificatImage": {
			if (up.isEmpty()) return no("400");
			List<String> paths = new ArrayList<>();
			for (Map.Entry<String, Part> f : up.entrySet()) paths.add(store(f.getValue(), "cert", f.getKey()));
			if (d != null) {
				if (!p.getOrDefault("certficateNum", "").isEmpty()) d.with("certficateNum", p.get("certficateNum"), "certficateUrl", paths.get(0));
				else if (!p.getOrDefault("doctorOccupatCertificNum", "").isEmpty())
					d.with("doctorOccupatCertificNum", p.get("doctorOccupatCertificNum"), "doctorOccupatCertificUrl", paths.get(0));
				else d.put("clinicImages", paths);
			}
			return ok().with("imageUrl", paths.get(0));
		}
		case "advert/getAdvertList": return ok().with("adverts", adverts);
		case "message/getMyMessagesList": return ok().with("messages", messagesOf(p.getOrDefault("doctorId", ""), p));
		case "message/replyMessage": {
			R m = find(messages, "id", p.getOrDefault("messageId", "-"));
			if (m == null) return no("404").with("messages", List.of());
			String from = p.getOrDefault("fromId", "");
			@SuppressWarnings("unchecked") List<R> rep = (List<R>) m.get("replies");
			rep.add(r("replyContent", p.getOrDefault("replyContent", ""), "flag", from.equals(patient(m.s("patientId")).s("userId")) ? "0" : "1",
					"replyTime", now, "fromId", from, "toId", p.getOrDefault("toId", "")));
			return ok().with("messages", messagesOf(m.s("doctorId"), p));
		}
		case "chat/findChatroomByRoomName": {
			String key = p.getOrDefault("roomName", "").replaceAll("(省|市|自治区|特别行政区)$", "");
			List<R> l = new ArrayList<>();
			for (R o : rooms) if (!key.isEmpty() && o.s("name").startsWith(key)) l.add(o);
			return r("httpCode", "200", "result", json(r("code", "200", "chatRooms", l)));
		}
		case "chat/publishSystemMessage": {
			boolean to = find(users, "id", p.getOrDefault("toUserId", "-")) != null;
			if (to) requests.add(r("fromUserId", p.get("fromUserId"), "toUserId", p.get("toUserId"), "time", now));
			return r("httpCode", "200", "result", json(r("code", to ? "200" : "404")));
		}
		case "chat/groupListsByUserId": {
			List<R> l = new ArrayList<>();
			for (R g : groups) if (((List<?>) g.get("members")).contains(p.get("userId"))) l.add(g);
			return ok().with("groups", page(l, p));
		}
		case "chat/myGoodFriendList": {
			List<R> l = new ArrayList<>();
			String me = p.getOrDefault("userId", "");
			for (R f : friends) {
				String other = f.s("a").equals(me) ? f.s("b") : f.s("b").equals(me) ? f.s("a") : null;
				if (other != null) l.add(r("userId", other, "name", find(users, "id", other).s("userName")));
			}
			return ok().with("friends", page(l, p));
		}
		case "recipeInfo/getRecipeInfosByDepartId": return ok().with("recipeInfos", page(where(recipes, "departId", p.getOrDefault("departId", "")), p));
		case "recipeInfo/getRecipeInfosById": {
			R rc = find(recipes, "id", p.getOrDefault("id", "-"));
			if (rc == null) return no("404");
			String uid = p.getOrDefault("userId", "");
			boolean fav = false, buy = false;
			for (R f : favorites) fav |= f.s("userId").equals(uid) && f.s("recipeId").equals(rc.s("id"));
			for (R b : purchases) buy |= b.s("userId").equals(uid) && b.s("recipeId").equals(rc.s("id"));
			return ok().with("status", fav ? "1" : "0", "buyStatus", buy ? "1" : "0", "recipeInfo", rc);
		}
		case "recipeInfo/getDepartByDepartId": {
			R dp = find(departs, "id", p.getOrDefault("departId", "-"));
			return dp == null ? no("404") : ok().with("depart", dp);
		}
		case "recipeInfo/getBuyedRecipeInfo": {
			R doc = find(doctors, "id", arg);
			return doc == null ? no("404") : ok().with("recipeInfos", page(recipesOf(where(purchases, "userId", doc.s("userId")), "recipeId"), p));
		}
		case "doctor/getCommonPrescripes": {
			R doc = find(doctors, "id", arg);
			if (doc == null) return no("404");
			List<R> l = new ArrayList<>();
			for (Object id : (List<?>) doc.get("common")) l.add(find(recipes, "id", (String) id));
			return ok().with("recipeInfos", page(l, p));
		}
		case "doctor/getPrescripeSelling": {
			List<R> l = new ArrayList<>();
			for (R o : where(recipes, "doctorId", arg)) if (Boolean.TRUE.equals(o.get("selling"))) l.add(o);
			return ok().with("recipeInfos", page(l, p));
		}
		case "doctor/getPrescripeds": return ok().with("recipeInfos", page(where(recipes, "doctorId", arg), p));
		case "favorite/setFavoriteRecipeInfo": {
			String rid = p.getOrDefault("prescriptId", "-"), uid = p.getOrDefault("userId", "");
			if (find(recipes, "id", rid) == null || uid.isEmpty()) return no("404");
			for (R f : favorites) if (f.s("userId").equals(uid) && f.s("recipeId").equals(rid)) return no("403");
			favorites.add(r("id", nextId(favorites), "userId", uid, "recipeId", rid, "favoriteTime", now));
			return ok();
		}
		case "favorite/cancelFavoriteRecipeInfo":
			for (R f : favorites)
				if (f.s("userId").equals(p.get("userId")) && f.s("recipeId").equals(p.get("prescriptId"))) {
					favorites.remove(f);
					return ok();
				}
			return no("403");
		case "favorite/myFavoriteRecipeInfoList": {
			List<R> l = new ArrayList<>();
			for (R f : where(favorites, "userId", p.getOrDefault("userId", ""))) l.add(0, r("id", f.s("id"), "favoriteTime", f.get("favoriteTime"), "recipeInfo", find(recipes, "id", f.s("recipeId"))));
			return ok().with("favorites", page(l, p));
		}
		case "reward/getPublishedReleases": {
			List<R> l = new ArrayList<>();
			for (R w : page(where(rewards, "status", "1"), p)) l.add(reward(w));
			return ok().with("rewards", l);
		}
		case "reward/setReward": {
			R w = find(rewards, "id", p.getOrDefault("rewardId", "-"));
			if (w == null || d == null) return no("404");
			if (!w.s("status").equals("1")) return no("403");
			w.with("status", "2", "doctorId", d.s("id"));
			return ok().with("reward", reward(w));
		}
		case "reward/getMyPatients": {
			List<R> l = new ArrayList<>();
			for (R w : page(where(rewards, "doctorId", p.getOrDefault("doctorId", "-")), p)) l.add(reward(w));
			return ok().with("rewards", l);
		}
		case "appointment/getAppointeds": return appoints(p.getOrDefault("doctorId", ""), "0", p);
		case "appointment/getOkAppoints": return appoints(p.getOrDefault("doctorId", ""), "1", p);
		case "appointment/getFinishAppoints": return appoints(p.getOrDefault("doctorId", ""), "2", p);
		case "appointment/okAppointByPatientIdAndDoctorId": return move(p, "0", "1");
		case "appointment/finishAppointByPatientIdAndDoctorId": return move(p, "1", "2");
		case "video/getVideoList": return ok().with("videos", r("resultList", page(videos, p), "total", videos.size()));
		case "video/setVideoPlayTimes": {
			R v = find(videos, "id", arg);
			if (v == null) return no("404");
			v.put("playTimes", (Integer) v.get("playTimes") + 1);
			return ok().with("playTimes", v.get("playTimes"));
		}
		case "video/uploadVideo": {
			if (p.getOrDefault("videoName", "").isEmpty()) return no("400");
			String path = up.containsKey("autos") ? store(up.get("autos"), "video", "autos") : "";
			R v = r("id", nextId(videos), "vedioName", p.get("videoName"), "vedioUrl", path, "description", p.getOrDefault("description", ""),
					"playTimes", 0, "uploadTime", now, "userId", p.getOrDefault("userId", ""));
			videos.add(0, v);
			return ok().with("imageUrl", path, "video", v);
		}
		default: return null;
		}
	}

	// ---------------------------------------------------------------- seeded media

	static final byte[] MP4 = { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm' };

	/** A 16x16 PNG of one colour. */
	static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
			for (int y = 0; y < 16; y++) {
				raw.write(0);
				for (int x = 0; x < 16; x++) raw.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
			try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) { dz.write(raw.toByteArray()); }
			o.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(o, "IDAT", z.toByteArray());
			chunk(o, "IEND", new byte[0]);
			return o.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(o);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 c = new CRC32();
		c.update(t);
		c.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) c.getValue());
	}
}
