// Stand-in for the school's server, which can't be had here: PhoneService.asmx (SOAP 1.1,
// namespace http://service.example/) and the SMS script SMSPhoneCheck_MMAndroidFunction.asp.
// It keeps its data in memory, seeded from school-data.txt beside it, and answers every method
// that PhoneWebService names, computing each answer from that data and from earlier calls.
// On its own: java -cp target/classes schoolserver.SchoolServer PORT
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SchoolServer {
    static final String NS = "http://service.example/";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};

    static class School { String id, name, code, line, message, door1, door2; boolean leaveOpen, pickup; }
    static class Clazz { String id, school, name; }
    static class Lesson { String clazz, start, end, message; LocalDate day; }
    static class Pupil { String id, name; boolean photo; List<String> classes; }
    static class Parent { String phone, relationship; List<String> pupils; }
    static class Sign { String id, pupil, clazz, time; LocalDate day; int kind; }
    static class Call { String id, pupil, school, time, location; LocalDate day; boolean pickedUp, home; }
    static class News { String id, school, clazz, text, options, vote, reply, schoolReply; LocalDate day; int pictures; }

    private final HttpServer http;
    private String newestVersion = "1";
    private final Map<String, School> schools = new LinkedHashMap<String, School>();
    private final Map<String, Clazz> classes = new LinkedHashMap<String, Clazz>();
    private final List<Lesson> lessons = new ArrayList<Lesson>();
    private final Map<String, Pupil> pupils = new LinkedHashMap<String, Pupil>();
    private final Map<String, Parent> parents = new LinkedHashMap<String, Parent>();
    private final List<Sign> signs = new ArrayList<Sign>();
    private final List<Call> calls = new ArrayList<Call>();
    private final List<News> news = new ArrayList<News>();
    /** phone|event seen in a list, and phone|event handed to the notifier. */
    private final Set<String> read = new HashSet<String>(), notified = new HashSet<String>();
    /** phone -> IMEI, IMSI, MODEL, regId, version, phoneType of the device bound to it. */
    private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
    private final Map<String, String> pushIds = new HashMap<String, String>(), locations = new HashMap<String, String>();
    private final Map<String, String> leaves = new HashMap<String, String>();
    private final Map<String, String[]> replies = new HashMap<String, String[]>();
    private final Map<String, byte[]> parentPhotos = new HashMap<String, byte[]>();
    private final Map<String, Long> lastPickup = new HashMap<String, Long>();
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> methods = Collections.synchronizedList(new ArrayList<String>());
    private int failing;
    private volatile long lastRequest = System.nanoTime();

    public SchoolServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer(Integer.parseInt(args[0]));
        System.out.println("School server at " + server.siteUrl());
    }

    /** The site URL to give the app (MyService.setSiteUrl). */
    public String siteUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/BabyCareService/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The SOAP methods called so far, in order. */
    public List<String> methods() {
        synchronized (methods) { return new ArrayList<String>(methods); }
    }

    /** The SMS messages sent so far, each "phone: text". */
    public List<String> outbox() {
        synchronized (outbox) { return new ArrayList<String>(outbox); }
    }

    /** Milliseconds since the last request came in. */
    public long idleMillis() {
        return (System.nanoTime() - lastRequest) / 1000000;
    }

    public synchronized String pushId(String phone) { return pushIds.get(phone); }

    /** The next n SOAP calls fail with a fault, as a busy server's do. */
    public synchronized void failNext(int n) { failing = n; }

    public synchronized Map<String, String> device(String phone) { return devices.get(phone); }

    /** The last position a phone sent, "longitude,latitude". */
    public synchronized String location(String phone) { return locations.get(phone); }

    private void load() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                SchoolServer.class.getResourceAsStream("school-data.txt"), "UTF-8"));
        LocalDate today = LocalDate.now();
        List<String[]> unread = new ArrayList<String[]>();
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
            case "version": newestVersion = f[2]; break;
            case "school": {
                School s = new School();
                s.id = f[1]; s.name = f[2]; s.code = f[3]; s.line = f[4]; s.message = f[5];
                s.leaveOpen = f[6].equals("1"); s.pickup = f[7].equals("1"); s.door1 = f[8]; s.door2 = f[9];
                schools.put(s.id, s);
                break;
            }
            case "class": {
                Clazz c = new Clazz();
                c.id = f[1]; c.school = f[2]; c.name = f[3];
                classes.put(c.id, c);
                break;
            }
            case "lesson": {
                Lesson l = new Lesson();
                l.clazz = f[1]; l.day = today.plusDays(Integer.parseInt(f[2])); l.start = f[3]; l.end = f[4]; l.message = f[5];
                lessons.add(l);
                break;
            }
            case "pupil": {
                Pupil p = new Pupil();
                p.id = f[1]; p.name = f[2]; p.photo = f[3].equals("1"); p.classes = Arrays.asList(f[4].split(","));
                pupils.put(p.id, p);
                break;
            }
            case "parent": {
                Parent p = new Parent();
                p.phone = f[1]; p.relationship = f[2]; p.pupils = Arrays.asList(f[3].split(","));
                parents.put(p.phone, p);
                break;
            }
            case "sign": {
                Sign s = new Sign();
                s.id = "c" + (signs.size() + 1); s.pupil = f[1]; s.clazz = f[2];
                s.day = today.plusDays(Integer.parseInt(f[3])); s.time = f[4]; s.kind = Integer.parseInt(f[5]);
                signs.add(s);
                if (f[6].equals("0")) unread.add(new String[]{s.id, s.pupil});
                break;
            }
            case "call": {
                Call c = new Call();
                c.id = "p" + (calls.size() + 1); c.pupil = f[1]; c.school = f[2];
                c.day = today.plusDays(Integer.parseInt(f[3])); c.time = f[4]; c.location = "";
                c.pickedUp = f[5].equals("1"); c.home = f[6].equals("1");
                calls.add(c);
                unread.add(new String[]{c.id, c.pupil});
                break;
            }
            case "news": {
                News n = new News();
                n.id = f[1]; n.school = f[2]; n.clazz = f[3]; n.day = today.plusDays(Integer.parseInt(f[4]));
                n.text = f[5]; n.options = f[6]; n.vote = f[7]; n.reply = f[8];
                n.pictures = Integer.parseInt(f[9]); n.schoolReply = f[10];
                news.add(n);
                if (f[11].equals("0")) {
                    for (Pupil p : newsPupils(n)) unread.add(new String[]{newsKey(n, p.id), p.id});
                }
                break;
            }
            default: throw new IOException("unknown record: " + line);
            }
        }
        in.close();
        // Seeded events marked 0 were seen and notified long ago, by every parent of the pupil.
        for (String[] event : unread) {
            for (Parent p : parents.values()) {
                if (p.pupils.contains(event[1])) {
                    read.add(p.phone + "|" + event[0]);
                    notified.add(p.phone + "|" + event[0]);
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        lastRequest = System.nanoTime();
        String path = exchange.getRequestURI().getPath();
        byte[] request = readAll(exchange.getRequestBody());
        String site = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/BabyCareService/";
        int status = 200;
        String type = "text/xml; charset=utf-8";
        byte[] reply;
        try {
            if (path.endsWith(".asmx")) {
                reply = soap(request, site).getBytes("UTF-8");
            } else if (path.endsWith("SMSPhoneCheck_MMAndroidFunction.asp")) {
                Map<String, String> form = new HashMap<String, String>();
                for (String pair : new String(request, "UTF-8").split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
                String message = form.get("phoneNumber") + ": " + form.get("sms_content");
                outbox.add(message);
                System.out.println("SMS to " + message);
                type = "text/plain; charset=utf-8";
                reply = ("簡訊已發送至 " + form.get("phoneNumber")).getBytes("UTF-8");
            } else if (path.contains("/pictures/")) {
                type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
                reply = picture(path.substring(path.lastIndexOf('/') + 1));
                if (reply == null) { status = 404; reply = new byte[0]; }
            } else {
                status = 404;
                reply = new byte[0];
            }
        } catch (RuntimeException fault) {
            if (!(fault instanceof Fault)) fault.printStackTrace();
            status = 500;
            reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(fault.getMessage()))
                    + "</faultstring></soap:Fault>").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    static class Fault extends RuntimeException {
        Fault(String message) { super(message); }
    }

    private String soap(byte[] request, String site) {
        Element method;
        Map<String, String> a = new HashMap<String, String>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = firstElement(factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request)).getDocumentElement());
            method = firstElement(body);
            for (Element e = firstElement(method); e != null; e = nextElement(e)) a.put(e.getLocalName(), e.getTextContent());
        } catch (Exception e) {
            throw new Fault("Server was unable to read request.");
        }
        // The method name is taken from the first element inside the SOAP body, and the SOAPAction
        // HTTP header is never read. An ASP.NET .asmx service by default picks the method from
        // that header. So where a request's header and body name different methods, this stub
        // answers the method the body names.
        String m = method.getLocalName();
        methods.add(m);
        Object result;
        synchronized (this) {
            if (failing > 0) {
                failing--;
                throw new Fault("Server is busy.");
            }
            result = answer(m, a, site);
        }
        // An empty list comes back as null, as an ASP.NET service's does: no result element.
        StringBuilder xml = new StringBuilder("<" + m + "Response xmlns=\"" + NS + "\">");
        if (result instanceof List && !((List<?>) result).isEmpty()) {
            @SuppressWarnings("unchecked")
            List<Map<String, String>> rows = (List<Map<String, String>>) result;
            xml.append('<').append(m).append("Result>");
            for (Map<String, String> row : rows) {
                xml.append("<Row>");
                for (Map.Entry<String, String> field : row.entrySet()) element(xml, field.getKey(), field.getValue());
                xml.append("</Row>");
            }
            xml.append("</").append(m).append("Result>");
        } else if (result != null && !(result instanceof List)) {
            element(xml, m + "Result", result.toString());
        }
        return envelope(xml.append("</").append(m).append("Response>").toString());
    }

    private Object answer(String m, Map<String, String> a, String site) {
        LocalDate today = LocalDate.now();
        String phone = a.containsKey("phoneNumber") ? a.get("phoneNumber") : a.get("myPhoneNumber");
        Parent parent = phone == null ? null : parents.get(phone);
        switch (m) {
        case "CheckParentStudentBarCode": case "CheckParentStudentBarCodeWithGCM": case "CheckParentStudentBarCodeWithGCMFull":
            return parent != null && parent.pupils.contains(a.get("studentID")) ? bind(phone, a) : "0";
        case "CheckParentCompanyCode": case "CheckParentCompanyCodeWithGCM": case "CheckParentCompanyCodeWithGCMFull": {
            for (School s : schools.values()) {
                if (s.code.equals(a.get("companyCode")) && parent != null && !pupilsAt(parent, s.id).isEmpty()) return bind(phone, a);
            }
            return "0";
        }
        case "CheckParentPhoneLog": case "CheckParentPhoneLogWithGCM": case "CheckParentPhoneLogWithGCMFull": case "CheckParentPhoneExist":
            return parent != null ? bind(phone, a) : "0";
        case "CheckExitsParentCheck":
            for (Map.Entry<String, Map<String, String>> d : devices.entrySet()) {
                if (d.getValue().get("IMEI").equals(a.get("IMEI")) && d.getValue().get("IMSI").equals(a.get("IMSI"))) return d.getKey();
            }
            return "0";
        case "DeletePhoneCheckID": {
            Map<String, String> d = devices.get(phone);
            if (d == null || !d.get("IMEI").equals(a.get("IMEI"))) return "0";
            devices.remove(phone);
            return "1";
        }
        case "UpdateGCMRegId": case "UpdateGCMRegIdWithPhoneType":
            pushIds.put(phone, a.get("regId"));
            if (devices.containsKey(phone)) devices.get(phone).putAll(a);
            return "1";
        case "QueryAPPVersion":
            return newestVersion;
        case "UpdateLocation":
            locations.put(a.get("PhoneNumber"), a.get("Longitude") + "," + a.get("Latitude"));
            return null;
        case "CheckMainMenuStatus": case "QueryStudentEvent_Summary": {
            Set<String> seen = m.equals("CheckMainMenuStatus") ? read : notified;
            return count(phone, signRows(parent, null), seen) + "," + count(phone, callRows(parent, today, site), seen)
                    + "," + count(phone, newsRows(parent, site, null), seen);
        }
        case "QueryStudentEvent_CheckList": return events(phone, signRows(parent, null));
        case "QueryStudentEvent_PhoneLog": return events(phone, callRows(parent, today, site));
        case "QueryStudentEvent_AppNews": return events(phone, newsRows(parent, site, null));
        case "QueryStudentCheckList": return markRead(phone, signRows(parent, site));
        case "QueryPhoneLogList": return markRead(phone, callRows(parent, today, site));
        case "QueryCompanyAppNews": return markRead(phone, newsRows(parent, site, phone));
        case "QueryCompanyClassOfStudent": {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Pupil p : pupilsOf(parent)) {
                for (String classId : p.classes) {
                    Clazz c = classes.get(classId);
                    School s = schools.get(c.school);
                    rows.add(row("class_id", c.id, "student_id", p.id, "company_name", s.name, "class_name", c.name,
                            "student_name", p.name, "student_photo_path", photo(site, p), "company_id", s.id,
                            "allow_flag", s.pickup ? "1" : "0", "phone_location_num", s.door2.isEmpty() ? "1" : "2",
                            "company_door1", s.door1, "company_door2", s.door2));
                }
            }
            return rows;
        }
        case "QueryCompanyOfStudent": {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (School s : schools.values()) {
                if (parent == null || pupilsAt(parent, s.id).isEmpty()) continue;
                rows.add(row("company_id", s.id, "company_name", s.name, "company_phoneCall", s.line, "company_msg", s.message,
                        "company_code", s.code, "allow_flag", s.pickup ? "1" : "0", "phone_location_num", s.door2.isEmpty() ? "1" : "2",
                        "company_door1", s.door1, "company_door2", s.door2));
            }
            return rows;
        }
        case "QueryClassRoomLessonTime": case "QueryClassRoomLessonTimeWith_Student_id": {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Lesson l : lessons) {
                if (!l.clazz.equals(a.get("class_id"))) continue;
                String leave = leaves.get(a.get("student_id") + "|" + l.clazz + "|" + DAY.format(l.day));
                rows.add(row("lesson_week", week(l.day), "lesson_start_time", l.start, "lesson_end_time", l.end,
                        "lesson_type", leave != null ? leave : "上課", "lesson_msg", l.message, "lesson_day", DAY.format(l.day)));
            }
            return rows;
        }
        case "CheckListApplyWithType": {
            School s = schools.get(a.get("company_id"));
            if (s == null || !s.leaveOpen) return "0";
            LocalDate day = LocalDate.parse(a.get("lesson_day"), DAY);
            if (day.isBefore(today)) return "-2";
            String key = a.get("student_id") + "|" + a.get("class_id") + "|" + a.get("lesson_day");
            if (leaves.containsKey(key)) return "2";
            String[] kinds = {"", "病假", "事假", "晚到"};
            leaves.put(key, "請假：" + kinds[Integer.parseInt(a.get("apply_type"))]);
            return "1";
        }
        case "InsertPhoneLog2": case "InsertPhoneLog2WithLocation": {
            List<Pupil> here = new ArrayList<Pupil>();
            if (parent != null) {
                for (Pupil p : pupilsAt(parent, a.get("company_id"))) {
                    if (signedInToday(p, a.get("company_id"))) here.add(p);
                }
            }
            return pickup(phone, a.get("company_id"), here, a.get("phone_location"));
        }
        case "InsertPhoneLogOneStudent": case "InsertPhoneLogOneStudentWithLocation": {
            parent = parents.get(a.get("p_phoneNumber"));
            Pupil p = pupils.get(a.get("p_student_id"));
            Clazz c = classes.get(a.get("p_class_id"));
            List<Pupil> here = new ArrayList<Pupil>();
            if (parent != null && p != null && c != null && parent.pupils.contains(p.id) && signedInToday(p, c.school)) here.add(p);
            return pickup(a.get("p_phoneNumber") + "|" + a.get("p_student_id"), c == null ? "" : c.school, here, a.get("p_phone_location"));
        }
        case "UpdatePhoneLogStatus":
            for (Call c : calls) {
                if (c.id.equals(a.get("phoneLog_id"))) {
                    if (a.get("m_type").equals("1")) c.pickedUp = true; else c.home = true;
                    return a.get("m_type").equals("1") ? "1" : "2";
                }
            }
            return "0";
        case "UpdateAppNewsStatus": case "UpdateAppNewsStatusWithContent": {
            String key = phone + "|" + a.get("appNews_id");
            String[] old = replies.get(key);
            String content = a.containsKey("reply_content") ? a.get("reply_content") : old != null ? old[1] : "";
            replies.put(key, new String[]{a.get("m_type"), content});
            return old == null ? "1" : "2";
        }
        case "QueryFamily": {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (School s : schools.values()) {
                if (parent == null || pupilsAt(parent, s.id).isEmpty()) continue;
                for (Parent other : parents.values()) {
                    if (Collections.disjoint(pupilsAt(other, s.id), pupilsAt(parent, s.id))) continue;
                    byte[] jpg = parentPhotos.get(other.phone);
                    rows.add(row("company_id", s.id, "company_name", s.name, "relationship", other.relationship,
                            "parent_phone", other.phone,
                            "parent_photo_path", jpg == null ? "" : site + "pictures/parent-" + other.phone + "-" + jpg.length + ".jpg"));
                }
            }
            return rows;
        }
        case "ParentPhoneDataUpload": {
            byte[] jpg;
            try {
                jpg = java.util.Base64.getDecoder().decode(a.get("parent_photo"));
            } catch (IllegalArgumentException e) {
                return "更新失敗";
            }
            if (jpg.length == 0 || !parents.containsKey(a.get("parent_phone"))) return "更新失敗";
            parentPhotos.put(a.get("parent_phone"), jpg);
            return "更新成功";
        }
        default:
            throw new Fault("Server did not recognize the value of HTTP Header SOAPAction: " + NS + m + ".");
        }
    }

    private String bind(String phone, Map<String, String> device) {
        Map<String, String> bound = devices.get(phone);
        if (bound != null && bound.get("IMEI").equals(device.get("IMEI"))) return "1";
        devices.put(phone, new HashMap<String, String>(device));
        return "2";
    }

    private String pickup(String key, String school, List<Pupil> here, String location) {
        if (here.isEmpty()) return "0";
        long now = System.currentTimeMillis();
        Long last = lastPickup.get(key + "|" + school);
        if (last != null && now - last < 60000) return "55";
        lastPickup.put(key + "|" + school, now);
        for (Pupil p : here) {
            Call c = new Call();
            c.id = "p" + (calls.size() + 1); c.pupil = p.id; c.school = school; c.day = LocalDate.now();
            c.time = LocalTime.now().withSecond(0).withNano(0).toString(); c.location = location == null ? "" : location;
            calls.add(c);
        }
        return "10";
    }

    private boolean signedInToday(Pupil p, String school) {
        for (Sign s : signs) {
            if (s.pupil.equals(p.id) && s.kind == 1 && s.day.equals(LocalDate.now()) && classes.get(s.clazz).school.equals(school)) return true;
        }
        return false;
    }

    private List<Pupil> pupilsOf(Parent parent) {
        List<Pupil> list = new ArrayList<Pupil>();
        if (parent != null) for (String id : parent.pupils) list.add(pupils.get(id));
        return list;
    }

    private List<Pupil> pupilsAt(Parent parent, String school) {
        List<Pupil> list = new ArrayList<Pupil>();
        for (Pupil p : pupilsOf(parent)) {
            for (String c : p.classes) {
                if (classes.get(c).school.equals(school) && !list.contains(p)) list.add(p);
            }
        }
        return list;
    }

    private List<Pupil> newsPupils(News n) {
        List<Pupil> list = new ArrayList<Pupil>();
        for (Pupil p : pupils.values()) {
            for (String c : p.classes) {
                if (classes.get(c).school.equals(n.school) && (n.clazz.isEmpty() || n.clazz.equals(c)) && !list.contains(p)) list.add(p);
            }
        }
        return list;
    }

    private static String newsKey(News n, String pupil) {
        return "n" + n.id + ":" + pupil;
    }

    /** Rows newest first, each with its event key under "#key" (left out of the reply). */
    private List<Map<String, String>> signRows(Parent parent, String site) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Sign s : signs) {
            Pupil p = pupils.get(s.pupil);
            if (!pupilsOf(parent).contains(p)) continue;
            Clazz c = classes.get(s.clazz);
            rows.add(0, row("#key", s.id, "company_name", schools.get(c.school).name, "class_name", c.name, "student_name", p.name,
                    "student_event", s.kind == 1 ? "到班簽到" : "離班簽退", "created_date", DAY.format(s.day) + " " + s.time,
                    "flag_type", String.valueOf(s.kind), "news_flag", "", "student_photo_path", photo(site, p)));
        }
        return rows;
    }

    private List<Map<String, String>> callRows(Parent parent, LocalDate today, String site) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Call c : calls) {
            Pupil p = pupils.get(c.pupil);
            if (!pupilsOf(parent).contains(p)) continue;
            School s = schools.get(c.school);
            String door = c.location.equals("1") ? s.door1 : c.location.equals("2") ? s.door2 : "";
            rows.add(0, row("#key", c.id, "company_name", s.name, "student_name", p.name,
                    "student_event", "家長來電接送" + (door.isEmpty() ? "" : "（" + door + "）"),
                    "created_date", (c.day.equals(today) ? "今天" : DAY.format(c.day)) + " " + c.time, "news_flag", "",
                    "news_flag2", "0", "news_flag3", c.home ? "True" : "False", "news_flag4", c.pickedUp ? "False" : "True",
                    "event_id", c.id, "student_photo_path", photo(site, p)));
        }
        return rows;
    }

    private List<Map<String, String>> newsRows(Parent parent, String site, String phone) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (News n : news) {
            for (Pupil p : newsPupils(n)) {
                if (!pupilsOf(parent).contains(p)) continue;
                String[] reply = replies.get(phone + "|" + n.id);
                StringBuilder pictures = new StringBuilder();
                for (int i = 1; i <= n.pictures; i++) pictures.append(i > 1 ? "," : "").append(site).append("pictures/news-").append(n.id).append('-').append(i).append(".png");
                rows.add(0, row("#key", newsKey(n, p.id), "appNews_id", n.id, "company_name", schools.get(n.school).name,
                        "class_name", n.clazz.isEmpty() ? "全校" : classes.get(n.clazz).name, "student_name", p.name,
                        "student_event", n.text, "created_date", DAY.format(n.day), "news_flag", "",
                        "student_photo_path", photo(site, p), "m_type_list", n.options, "reply", reply == null ? "" : reply[0],
                        "allow_vote_flag", n.vote, "picUrlList", pictures.toString(), "reply_content", reply == null ? "" : reply[1],
                        "allow_reply_flag", n.reply, "reply_content_school", n.schoolReply));
            }
        }
        return rows;
    }

    private int count(String phone, List<Map<String, String>> rows, Set<String> seen) {
        int count = 0;
        for (Map<String, String> row : rows) if (!seen.contains(phone + "|" + row.get("#key"))) count++;
        return count;
    }

    /** The rows not yet handed to the notifier, which are then marked as handed over. */
    private List<Map<String, String>> events(String phone, List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows) {
            if (notified.add(phone + "|" + row.get("#key"))) {
                out.add(row("company_name", row.get("company_name"), "student_name", row.get("student_name"),
                        "student_event", row.get("student_event")));
            }
        }
        return out;
    }

    /** news_flag is "1" for a row this parent had not seen; every row is seen from now on. */
    private List<Map<String, String>> markRead(String phone, List<Map<String, String>> rows) {
        for (Map<String, String> row : rows) {
            row.put("news_flag", read.add(phone + "|" + row.remove("#key")) ? "1" : "0");
        }
        return rows;
    }

    private static String photo(String site, Pupil p) {
        return site == null || !p.photo ? "" : site + "pictures/student-" + p.id + ".png";
    }

    private static String week(LocalDate day) {
        return day.getMonthValue() + "/" + day.getDayOfMonth() + "(" + WEEK[day.getDayOfWeek().getValue() - 1] + ")";
    }

    private synchronized byte[] picture(String name) throws IOException {
        if (name.startsWith("parent-")) return parentPhotos.get(name.split("-")[1]);
        BufferedImage image = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(name.startsWith("student-") ? new Color(144, 202, 249) : new Color(255, 204, 128));
        g.fillRect(0, 0, 240, 180);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> row(String... fields) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < fields.length; i += 2) row.put(fields[i], fields[i + 1]);
        return row;
    }

    private static void element(StringBuilder xml, String name, String value) {
        if (name.startsWith("#")) return;
        if (value.isEmpty()) xml.append('<').append(name).append(" />");
        else xml.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstElement(Node parent) {
        Node node = parent.getFirstChild();
        while (node != null && !(node instanceof Element)) node = node.getNextSibling();
        return (Element) node;
    }

    private static Element nextElement(Node node) {
        node = node.getNextSibling();
        while (node != null && !(node instanceof Element)) node = node.getNextSibling();
        return (Element) node;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
