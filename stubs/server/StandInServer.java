/*
 * Stand-in for the school's e-learning server, which can't be had here. One program on the JDK's
 * com.sun.net.httpserver: it serves over HTTPS every URL that the app calls, from the seed file
 * seed.xml, and keeps what the app posts so that later reads show it. Its sign-in is a plain
 * stand-in that checks the seeded accounts. At start it makes its key with keytool and writes
 * truststore.jks beside it, for the app's JVM (-Djavax.net.ssl.trustStore).
 *
 * Run: java stubs/server/StandInServer.java <seed.xml> <work dir> [port]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class StandInServer {
    /**
     * cipher() hashes this text with MD5 into the AES key used both to decrypt every incoming
     * param and to encrypt the PUID sent back at sign-in.
     */
    static final String KEY = "YOUR_AES_KEY";
    /**
     * Password of the store and key that keytool makes and main loads, and of the trust store
     * written for the app.
     */
    static final String PASS = "changeit";
    /**
     * Content type marking a body whose chars stand for raw bytes; send encodes only this type as
     * ISO-8859-1 and every other type as UTF-8.
     */
    static final String BINARY = "application/octet-stream";
    /**
     * Host names added to the certificate's subject alternative names beside the loopback ip and
     * localhost, so hostname checks pass when the app reaches this server under any of them.
     */
    static final String HOSTS = "elearn.example,portal.example,learning-portal.example,learning.example,staff-portal.example";

    /**
     * Root of the parsed seed, read by every lookup and also changed in place, since addComment
     * appends new Comment elements to it.
     */
    static Element seed;

    /**
     * Expects the seed file and the work dir as the first two arguments; the port defaults to 443.
     */
    public static void main(String[] args) throws Exception {
        seed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0])).getDocumentElement();
        File dir = new File(args[1]);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        dir.mkdirs();
        File keyStore = makeKey(dir);

        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random make the context use the JDK defaults; only the key
        // managers are chosen here.
        ssl.init(kmf.getKeyManagers(), null, null);

        // Bound to the loopback address only, with a backlog of 50 waiting connections.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One context on "/" sends every path to handle, which routes by the path itself. With no
        // executor set, the JDK's default runs handlers on the server's own thread.
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("stand-in server on https://127.0.0.1:" + port);
    }

    // the server's key and the app's trust store, made once with keytool
    static File makeKey(File dir) throws Exception {
        // An existing server.jks is reused as is, so the key and truststore.jks are made only on
        // the first run in a work dir.
        File keyStore = new File(dir, "server.jks");
        if (keyStore.exists()) {
            return keyStore;
        }
        // Replacing each comma with ",dns:" prefixes every host after the first, and the literal
        // "dns:" covers the first: HOSTS "a,b" gives the ip and localhost entries followed by
        // dns:a,dns:b.
        String san = "SAN=ip:127.0.0.1,dns:localhost,dns:" + HOSTS.replace(",", ",dns:");
        // The order is required: the key pair must exist before its certificate can be exported,
        // and the exported server.cer is what gets imported into truststore.jks for the app's JVM.
        run(dir, "keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=elearn.example", "-ext", san,
                "-keystore", "server.jks", "-storepass", PASS, "-keypass", PASS);
        run(dir, "keytool", "-exportcert", "-alias", "server", "-keystore", "server.jks",
                "-storepass", PASS, "-file", "server.cer");
        run(dir, "keytool", "-importcert", "-noprompt", "-alias", "server", "-file", "server.cer",
                "-keystore", "truststore.jks", "-storepass", PASS);
        return keyStore;
    }

    /**
     * Runs the command in dir with the parent's console streams and waits for it. A non-zero exit
     * becomes an IOException naming the command, which stops main before the server starts.
     */
    static void run(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", cmd));
        }
    }

    // ********************* Requests ************************************

    static void handle(HttpExchange ex) throws IOException {
        // Any exception from parsing or routing, such as a missing parameter ending in a
        // NullPointerException, is answered as a 500 whose body is the exception text.
        try {
            String path = ex.getRequestURI().getPath();
            // URL query parameters come first; multipart fields then overwrite any of the same
            // name. Bodies of other content types are not read.
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                // The boundary is everything after "boundary=" (9 chars) to the header's end:
                // "multipart/form-data; boundary=XyZ" gives XyZ.
                q.putAll(multipart(ex.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9)));
            }
            // A null reply means no route matched and becomes a 404. Otherwise reply[0] is the
            // content type and reply[1] the body.
            String[] reply = route(path, q);
            if (reply == null) {
                send(ex, 404, "text/plain", "not found: " + path);
            } else {
                send(ex, 200, reply[0], reply[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString());
        }
    }

    // a seeded file; its bytes travel as ISO-8859-1 characters, and binary seeds are written in Base64
    static String[] file(String name) {
        // Matched on the text of the File element's Name child; null lets route answer 404.
        Element file = find("File", "Name", name);
        if (file == null) {
            return null;
        }
        // Only the first Data child is used, trimmed. A File without one throws, and handle
        // answers 500.
        String data = file.getElementsByTagName("Data").item(0).getTextContent().trim();
        byte[] bytes = file.getAttribute("base64").equals("true") ? Base64.getMimeDecoder().decode(data)
                : data.getBytes(StandardCharsets.UTF_8);
        // ISO-8859-1 maps each byte to one char from 0 to 255, so send, seeing the BINARY type,
        // turns the chars back into the same bytes.
        return new String[]{BINARY, new String(bytes, StandardCharsets.ISO_8859_1)};
    }

    /** The reply to one request, as {content type, body}, or null when nothing serves the path. */
    static String[] route(String path, Map<String, String> q) throws Exception {
        // The path is split into segments without its leading slash, and the last segment names
        // the method: for /NUH/files/a.pdf, parts is [NUH, files, a.pdf] and method is a.pdf.
        String[] parts = path.substring(1).split("/");
        String method = parts[parts.length - 1];
        // Answered under any prefix and before the school lookup, so it needs no known school id.
        if (method.equals("GetAllSchools")) {
            return xml(copy("Schools"));
        }
        // /_kept/<kind> lists the records kept of that kind, one per line, so what the app sent
        // can be read back.
        if (path.startsWith("/_kept/")) {
            return new String[]{"text/plain; charset=utf-8", String.join("\n", kept(method))};
        }
        // Any path whose first segment is photos gets the seeded photo.png, whatever file name was
        // asked for.
        if (parts[0].equals("photos")) {
            return file("photo.png");
        }
        // From here on, the first segment must be the GroupID of a seeded School; otherwise the
        // reply is null and the request gets a 404.
        Element school = school(parts[0]);
        if (school == null) {
            return null;
        }
        // Only three-segment paths reach these two cases; the file or page name is the last
        // segment, and every other shape falls through to the method switches.
        if (parts.length == 3 && parts[1].equals("files")) {
            return file(method);
        }
        if (parts.length == 3 && parts[1].equals("pages")) {
            return html(method, "A page of " + parts[0]);
        }
        switch (method) {
            case "hw_publicfilehandler.ashx":
                // a file of a mobile project's homework, or the text entry of one
                String record = q.get("puid") + " " + q.get("hid") + " " + q.get("pFileType") + " ";
                keep("homework", record + (q.containsKey("userfile") ? q.get("userfile.filename") + " "
                        + md5(q.get("userfile")) : URLDecoder.decode(q.get("hentry"), "UTF-8")));
                return new String[]{"text/plain", "Success"};
            case "BL_PublicFileHandler.ashx":
                // a blog entry, with its photo, video or audio when it has one
                keep("blogpost", q.get("bid") + "|" + q.get("puid") + "|" + q.get("btitle") + "|" + q.get("bentry") + "|"
                        + q.get("btag") + "|" + (q.containsKey("userfile") ? q.get("userfile.filename") + " " + md5(q.get("userfile")) : ""));
                return new String[]{"text/plain", "Success"};
            case "IsCorp":
                // getAttribute gives an empty string when the school has no corp attribute, so the
                // result element is then empty.
                return xml("<result>" + school.getAttribute("corp") + "</result>");
            case "AuthenticateAESAndroid":
                // param is Base64 AES text; once decrypted, it holds the sign-in form that signIn
                // parses.
                return xml(signIn(decrypt(q.get("param"))));
            case "parentregister.aspx":
                return html("Parent registration", "for " + q.get("userid"));
        }
        // the rest is asked for by a signed-in user, named by the puid inside param
        Map<String, String> p = query(decrypt(q.get("param")));
        Element user = account("puid", p.get("puid").substring(p.get("puid").indexOf('_') + 1));
        // An unknown puid is a 404.
        if (user == null) {
            return null;
        }
        switch (method) {
            case "GetParentModules":
                return xml(copy("ParentModules"));
            case "logongateway.aspx":
                // Opening the Announcement module marks its target as read, as a "<puid> <target>"
                // record that announcements() looks up for IsRead.
                if (p.get("module").equals("Announcement")) {
                    keep("read", user.getAttribute("puid") + " " + p.get("target"));
                }
                // The module name becomes the page title and heading; the body names the user and
                // lists only the parameters that are present.
                return html(p.get("module"), "for " + user.getAttribute("name") + " (" + user.getAttribute("id") + ")"
                        + (p.containsKey("target") ? " target " + p.get("target") : "")
                        + (p.containsKey("url") ? " url " + p.get("url") : "")
                        + (p.containsKey("objectrefid") ? " document " + p.get("objectrefid") : "")
                        + (p.containsKey("lessonid") ? " lesson " + p.get("lessonid") + " resource " + p.get("resourceid") : ""));
            case "GetLessons":
                return xml(copy("ArrayOfObjLesson"));
            case "GetLessonById":
                // An unknown lesson id is a 404 here.
                Element lesson = find("ObjLesson", "LessonID", p.get("lessonid"));
                return lesson == null ? null : xml("<ArrayOfObjLesson>" + toXml(lesson) + "</ArrayOfObjLesson>");
            case "GetLessonResourceStatus":
                // Unlike GetLessonById, an unknown lesson id reaches lessonStatus as null and ends
                // in a 500.
                return xml(lessonStatus(user, find("ObjLesson", "LessonID", p.get("lessonid"))));
            case "GetHomeworkType":
                // Types and MaxCount are copied from the seeded Homework whose HID child matches;
                // an unknown hid throws and gives a 500.
                Element hw = find("Homework", "HID", p.get("hid"));
                return xml("<HWType><Types>" + hw.getElementsByTagName("Types").item(0).getTextContent() + "</Types><MaxCount>"
                        + hw.getElementsByTagName("MaxCount").item(0).getTextContent() + "</MaxCount></HWType>");
            case "DeleteHomeworkResource":
                // Removes every kept homework record of this user for this homework. The trailing
                // space keeps hid 1 from also matching hid 12.
                drop("homework", user.getAttribute("puid") + " " + p.get("hid") + " ");
                return xml("<result>true</result>");
            case "GetAnnouncements":
            case "GetTeacherAnnouncements":
                return xml(announcements(user.getAttribute("puid")));
            case "GetComments":
                // Only the last three comments in seed order are sent: for 5 comments, subList(2,
                // 5) returns the last three, and fewer than three are returned whole.
                List<Element> all = comments(p.get("annid"));
                return xml(commentsXml(all.subList(Math.max(0, all.size() - 3), all.size())));
            case "GetNewComments":
                // Comments whose id is at least from, in seed order; a non-numeric from throws and
                // gives a 500.
                return xml(commentsXml(comments(p.get("annid")).stream()
                        .filter(c -> id(c) >= Integer.parseInt(p.get("from"))).collect(Collectors.toList())));
            case "GetPreviousComments":
                // Of the comments older than before, the three nearest to it are sent: with ids 1
                // to 7 and before=5, the filter keeps 1 to 4 and the reply holds 2, 3 and 4.
                List<Element> older = comments(p.get("annid")).stream()
                        .filter(c -> id(c) < Integer.parseInt(p.get("before"))).collect(Collectors.toList());
                return xml(commentsXml(older.subList(Math.max(0, older.size() - 3), older.size())));
            case "SendComment":
                // Count is the number of comments there were before this one, so the new comment's
                // id is Count + 1.
                return xml("<Reply><Count>" + addComment(p.get("annid"), user, p.get("message")) + "</Count></Reply>");
            case "Subscribe":
                // Dropping the old "<puid> <annid> " record before keeping the new one leaves one
                // choice per user and announcement. announcements() reports Subscribe as true only
                // when that record ends in " true".
                drop("subscribe", user.getAttribute("puid") + " " + p.get("annid") + " ");
                keep("subscribe", user.getAttribute("puid") + " " + p.get("annid") + " " + p.get("subscribe"));
                return xml("<Subscribe>" + p.get("subscribe") + "</Subscribe>");
            case "RegisterDevice":
                keep("gcm", user.getAttribute("puid") + " " + p.get("regid") + " " + p.get("device"));
                return xml("<result>true</result>");
            case "GetEConsents":
                return xml(copy("EConsents"));
            case "GetStaffProfiles":
                return xml(copy("ArrayOfPPUserProfile"));
            case "GetBlogs":
                return xml(blogs());
            case "GetBlogTags":
                // Tags come from every BlogPostTags element whose bid attribute matches; an
                // unknown bid gives an empty list.
                StringBuilder tags = new StringBuilder("<ArrayOfBlogPostTags>");
                NodeList blogTags = seed.getElementsByTagName("BlogPostTags");
                for (int i = 0; i < blogTags.getLength(); i++) {
                    if (((Element) blogTags.item(i)).getAttribute("bid").equals(p.get("bid"))) {
                        tags.append(toXml(blogTags.item(i)));
                    }
                }
                return xml(tags.append("</ArrayOfBlogPostTags>").toString());
            case "blog.aspx":
                // An unknown bid makes blogPage throw, so the reply is a 500.
                return blogPage(p.get("bid"));
            case "GetLevels":
                // A null attribute copies every Level; the cases below filter by an attribute
                // instead.
                return xml(children("Level", null, null));
            case "GetClasses":
                return xml(children("DspClass", "level", p.get("levelid")));
            case "GetStudentReport":
                // childpuid is compared with each StudReport's class attribute, so every student
                // of that class is listed.
                return xml(studentReport(p.get("childpuid")));
            case "GetItems":
                return xml(children("DesItem", "type", p.get("type")));
            case "GetTeachers":
                return xml(children("Teacher", null, null));
            case "GetMasters":
                return xml(children("DispMaster", null, null));
            case "SubmitEntry":
                // The fields are joined with | in the order studentReport reads them back: student
                // puid, type, item id, date, teacher, master, description.
                keep("discipline", p.get("studentpuid") + "|" + p.get("type") + "|" + p.get("itemid") + "|" + p.get("date")
                        + "|" + p.get("teacher") + "|" + p.get("master") + "|" + p.get("description"));
                return xml("<result>true</result>");
            case "GetCourses":
                return xml(copy("Courses"));
            case "GetSectionResourceStatus":
                // An unknown section id gives null, and courseStatus then throws, so the reply is
                // a 500.
                return xml(courseStatus(find("ObjCRSection", "ID", p.get("sectionid"))));
            case "GetContents":
                // A missing parent becomes an empty string, which matches a ContentLevel with no
                // parent attribute as well as one with an empty parent attribute, since
                // getAttribute gives an empty string for both.
                return xml(contents(p.get("level"), p.getOrDefault("parent", "")));
            case "TrackCourse":
            case "TrackCourseResource":
            case "CDT_Tracking_SetAccessByDeviceType":
            case "CDT_Tracking_SetSessionByDeviceType":
            case "CDT_Tracking_SetStatusByDeviceType":
            case "TrackLessonResource":
            case "SetResourceDuration":
                // Tracking calls are only recorded, as the user's puid followed by the whole
                // decrypted parameter map, and are answered true.
                keep(method, user.getAttribute("puid") + " " + p);
                return xml("<result>true</result>");
        }
        // A method that none of the switches name gives null and a 404.
        return null;
    }

    // one entry per resource: the seeded status, or "submitted" once the user handed work in
    static String lessonStatus(Element user, Element lesson) {
        StringBuilder out = new StringBuilder("<ArrayOfObjLNResourceStatus>");
        NodeList resources = lesson.getElementsByTagName("ObjLNResource");
        for (int i = 0; i < resources.getLength(); i++) {
            Element r = (Element) resources.item(i);
            // The resource's URL text is used as the homework id and compared with the hid inside
            // kept homework records.
            String hid = r.getElementsByTagName("URL").item(0).getTextContent();
            // Any kept homework of this user for that id makes the status "submitted"; otherwise
            // the seeded status attribute is sent, which is empty when the attribute is absent.
            String status = kept("homework").stream().anyMatch(k -> k.startsWith(user.getAttribute("puid") + " " + hid + " "))
                    ? "submitted" : r.getAttribute("status");
            // Every resource is reported with its prerequisites met.
            out.append("<ObjLNResourceStatus><ResourceID>").append(r.getElementsByTagName("ID").item(0).getTextContent())
                    .append("</ResourceID><Status>").append(status)
                    .append("</Status><PrerquisitiesStatus>true</PrerquisitiesStatus></ObjLNResourceStatus>");
        }
        return out.append("</ArrayOfObjLNResourceStatus>").toString();
    }

    // one entry per resource of the section, with its seeded status
    static String courseStatus(Element section) {
        // Course statuses come only from the seed; none of the kept tracking records changes them.
        StringBuilder out = new StringBuilder("<ArrayOfObjCRResourceStatus>");
        NodeList resources = section.getElementsByTagName("ObjCRSectionResource");
        for (int i = 0; i < resources.getLength(); i++) {
            Element r = (Element) resources.item(i);
            out.append("<ObjCRResourceStatus><ResourceID>").append(r.getElementsByTagName("ID").item(0).getTextContent())
                    .append("</ResourceID><Status>").append(r.getAttribute("status"))
                    .append("</Status><PrerquisitiesStatus>true</PrerquisitiesStatus></ObjCRResourceStatus>");
        }
        return out.append("</ArrayOfObjCRResourceStatus>").toString();
    }

    // the content library's items of a level under the parent item's param
    static String contents(String level, String parent) throws Exception {
        // The first ContentLevel whose level and parent attributes both match is copied whole.
        // When none matches, an empty ContentLevel is sent instead of a 404.
        NodeList levels = seed.getElementsByTagName("ContentLevel");
        for (int i = 0; i < levels.getLength(); i++) {
            Element e = (Element) levels.item(i);
            if (e.getAttribute("level").equals(level) && e.getAttribute("parent").equals(parent)) {
                return toXml(e);
            }
        }
        return "<ContentLevel/>";
    }

    // the seeded announcements with the user's read and subscribe state
    static String announcements(String puid) throws Exception {
        StringBuilder out = new StringBuilder("<ArrayOfAnnouncement>");
        // Only announcements inside the first Announcements element are listed; a seed without
        // that element throws and gives a 500.
        NodeList nodes = ((Element) seed.getElementsByTagName("Announcements").item(0)).getElementsByTagName("Announcement");
        for (int i = 0; i < nodes.getLength(); i++) {
            String a = toXml(nodes.item(i));
            String id = ((Element) nodes.item(i)).getElementsByTagName("ID").item(0).getTextContent();
            // IsRead is true when a "<puid> <id>" read record exists, and Subscribe only when a
            // "<puid> <id> true" record does. For puid 2001, id 7 and a single kept record "2001 7
            // true", the state is IsRead false and Subscribe true.
            String state = "<IsRead>" + kept("read").contains(puid + " " + id) + "</IsRead><Subscribe>"
                    + kept("subscribe").contains(puid + " " + id + " true") + "</Subscribe>";
            // The state elements are spliced in just before the closing tag, after the seeded
            // children.
            out.append(a, 0, a.lastIndexOf("</Announcement>")).append(state).append("</Announcement>");
        }
        return out.append("</ArrayOfAnnouncement>").toString();
    }

    // the comments of an announcement, oldest first: the seeded ones and those sent since
    static synchronized List<Element> comments(String annid) {
        // Synchronized on the class, as addComment is, so a listing never runs while a comment is
        // being appended. The list is new, but its elements are the live seed nodes.
        List<Element> list = new ArrayList<>();
        NodeList nodes = seed.getElementsByTagName("Comment");
        for (int i = 0; i < nodes.getLength(); i++) {
            if (((Element) nodes.item(i)).getAttribute("ann").equals(annid)) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    // keeps the comment and answers how many there were before it, so that its id is that plus one
    static synchronized int addComment(String annid, Element user, String message) {
        // The count is taken before the new element is appended: with 4 comments, the new one gets
        // ID 5 and 4 is returned.
        int count = comments(annid).size();
        Element c = seed.getOwnerDocument().createElement("Comment");
        c.setAttribute("ann", annid);
        String[][] fields = {{"ID", "" + (count + 1)}, {"Author", user.getAttribute("id")}, {"Child", user.getAttribute("name")},
                {"Message", message}, {"CreatedDate", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date())}};
        for (String[] f : fields) {
            Element e = seed.getOwnerDocument().createElement(f[0]);
            e.setTextContent(f[1]);
            c.appendChild(e);
        }
        // Appended to the first Comments element, so it joins the seed and every later reply that
        // lists comments includes it.
        seed.getElementsByTagName("Comments").item(0).appendChild(c);
        return count;
    }

    static int id(Element comment) {
        // A Comment whose ID child is missing or not an integer throws here, which makes the
        // comment requests answer 500.
        return Integer.parseInt(comment.getElementsByTagName("ID").item(0).getTextContent());
    }

    static String commentsXml(List<Element> comments) throws Exception {
        StringBuilder out = new StringBuilder("<ArrayOfComment>");
        for (Element c : comments) {
            out.append(toXml(c));
        }
        return out.append("</ArrayOfComment>").toString();
    }

    // the seeded blogs, each counting the entries posted to it since
    static String blogs() throws Exception {
        StringBuilder out = new StringBuilder("<ArrayOfBlogs>");
        NodeList nodes = seed.getElementsByTagName("Blogs");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element blog = (Element) nodes.item(i);
            String bid = blog.getElementsByTagName("BlogID").item(0).getTextContent();
            // Posts are counted by the "<bid>|" prefix, so posts to blog 12 are not counted for
            // blog 1.
            long posts = kept("blogpost").stream().filter(r -> r.startsWith(bid + "|")).count();
            String xml = toXml(blog);
            // 16 is the length of "<BlogPost_Count>". The number between the tags is replaced by
            // itself plus the kept posts: seeded 3 with 2 posts gives 5. A blog without that tag
            // throws.
            int at = xml.indexOf("<BlogPost_Count>") + 16;
            int end = xml.indexOf("</BlogPost_Count>");
            out.append(xml, 0, at).append(Integer.parseInt(xml.substring(at, end)) + posts).append(xml.substring(end));
        }
        return out.append("</ArrayOfBlogs>").toString();
    }

    // the blog's page: its title and the entries posted to it
    static String[] blogPage(String bid) {
        // An unknown bid gives null here, and the title lookup below then throws, giving a 500.
        Element blog = find("Blogs", "BlogID", bid);
        StringBuilder entries = new StringBuilder();
        for (String r : kept("blogpost")) {
            // The limit of -1 keeps trailing empty fields, so "1|2001|T|E|tag|" still yields six
            // fields and f[5] is an empty file field.
            String[] f = r.split("\\|", -1);
            if (f[0].equals(bid)) {
                entries.append("<h2>").append(f[2]).append("</h2><p>").append(f[3]).append("</p><p>Tags: ").append(f[4])
                        .append("</p><p>File: ").append(f[5]).append("</p>");
            }
        }
        // A blog with no kept entries gets a line saying so instead of an empty body.
        return html(blog.getElementsByTagName("BlogTitle").item(0).getTextContent(), entries.length() == 0 ? "No entries yet." : entries.toString());
    }

    // the seeded elements named tag whose attribute has the value (all of them when attr is null)
    static String children(String tag, String attr, String value) throws Exception {
        // The wrapper is ArrayOf plus the tag, for example ArrayOfLevel for Level.
        StringBuilder out = new StringBuilder("<ArrayOf" + tag + ">");
        NodeList nodes = seed.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (attr == null || ((Element) nodes.item(i)).getAttribute(attr).equals(value)) {
                out.append(toXml(nodes.item(i)));
            }
        }
        return out.append("</ArrayOf" + tag + ">").toString();
    }

    // the class's students with the merits and demerits entered since counted in
    static String studentReport(String childPuid) throws Exception {
        StringBuilder out = new StringBuilder("<ArrayOfStudReport>");
        NodeList nodes = seed.getElementsByTagName("StudReport");
        for (int i = 0; i < nodes.getLength(); i++) {
            // A deep copy is changed, so the seed keeps its seeded totals and each request adds
            // the kept entries afresh instead of adding them again on every call.
            Element report = (Element) nodes.item(i).cloneNode(true);
            if (!report.getAttribute("class").equals(childPuid)) {
                continue;
            }
            String puid = report.getElementsByTagName("PUID").item(0).getTextContent();
            for (String entry : kept("discipline")) {
                // The fields are the ones SubmitEntry wrote: [0] student puid, [1] type, [2] item
                // id.
                String[] f = entry.split("\\|");
                if (!f[0].equals(puid)) {
                    continue;
                }
                // Any type other than Merit counts as a demerit. A Merit item worth 5 adds 1 to
                // TotalMerit and 5 to TotalPoint, and a demerit item worth 2 adds 1 to
                // TotalDemerit and takes 2 off TotalPoint.
                boolean merit = f[1].equals("Merit");
                // The points come from the seeded DesItem with that ID; an unknown item id throws
                // and gives a 500.
                int points = Integer.parseInt(find("DesItem", "ID", f[2]).getElementsByTagName("Points").item(0).getTextContent());
                add(report, merit ? "TotalMerit" : "TotalDemerit", 1);
                add(report, "TotalPoint", merit ? points : -points);
            }
            out.append(toXml(report));
        }
        return out.append("</ArrayOfStudReport>").toString();
    }

    /**
     * Adds n to the integer text of the first tag element under e; that element must exist and
     * hold an integer.
     */
    static void add(Element e, String tag, int n) {
        Node node = e.getElementsByTagName(tag).item(0);
        node.setTextContent("" + (Integer.parseInt(node.getTextContent()) + n));
    }

    // ********************* What the app sends ************************************

    static final Map<String, List<String>> KEPT = new HashMap<>();

    /**
     * All access to the kept records goes through these three methods, which lock the class, so
     * the records of a kind stay in arrival order.
     */
    static synchronized void keep(String kind, String record) {
        KEPT.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
    }

    // forgets the records of the kind that start with prefix
    static synchronized void drop(String kind, String prefix) {
        // A kind with no records removes from a throwaway list and leaves the kept records
        // unchanged.
        KEPT.getOrDefault(kind, new ArrayList<>()).removeIf(r -> r.startsWith(prefix));
    }

    static synchronized List<String> kept(String kind) {
        // Returns a copy, so callers can iterate it while other requests keep or drop records.
        return new ArrayList<>(KEPT.getOrDefault(kind, new ArrayList<>()));
    }

    static String signIn(String credentials) throws Exception {
        // userid=<yyyyMMdd>|<account>&password=<URL-encoded password>
        Map<String, String> c = query(credentials);
        // The account id is the text after the first |, or the whole userid when there is none:
        // "x|student1" gives student1.
        Element user = account("id", c.get("userid").substring(c.get("userid").indexOf('|') + 1));
        // An unknown account and a wrong password both give ErrorCode 3; the password is compared
        // after query() has URL-decoded it.
        if (user == null || !user.getAttribute("password").equals(c.get("password"))) {
            return "<LoginReply><Status>ErrorCode 3</Status></LoginReply>";
        }
        // Only an explicit registered="false" gives ErrorCode 9; an account without the attribute
        // signs in.
        if (user.getAttribute("registered").equals("false")) {
            return "<LoginReply><Status>ErrorCode 9</Status></LoginReply>";
        }
        // The PUID is sent back encrypted with the same key that decrypts param, and Role and
        // RoleNum are sent as seeded.
        return "<LoginReply><Status>true</Status><PUID>" + encrypt(user.getAttribute("puid")) + "</PUID><Role>"
                + user.getAttribute("role") + "</Role><RoleNum>" + user.getAttribute("roleNum") + "</RoleNum></LoginReply>";
    }

    // ********************* Seed data ************************************

    static Element school(String id) {
        // Matches the text of the School's GroupID child against the first path segment.
        return find("School", "GroupID", id);
    }

    /**
     * Unlike find, this matches an attribute of Account elements; the first match in document
     * order is returned, or null when none matches.
     */
    static Element account(String attr, String value) {
        NodeList nodes = seed.getElementsByTagName("Account");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (e.getAttribute(attr).equals(value)) {
                return e;
            }
        }
        return null;
    }

    // the element named tag whose child element child has the text value
    static Element find(String tag, String child, String value) {
        // getElementsByTagName searches all descendants, so the compared child may be nested
        // deeper, and only the first one of each element counts.
        NodeList nodes = seed.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            NodeList c = e.getElementsByTagName(child);
            if (c.getLength() > 0 && c.item(0).getTextContent().equals(value)) {
                return e;
            }
        }
        return null;
    }

    // the seed's first element named tag, as XML text
    static String copy(String tag) throws Exception {
        // The first element named tag is serialized with all its descendants as they stand now,
        // including any changes made since start.
        return toXml(seed.getElementsByTagName(tag).item(0));
    }

    static String toXml(Node node) throws Exception {
        StringWriter out = new StringWriter();
        // Each call makes a new Transformer. The XML declaration is left out because xml() puts
        // one in front of the whole body.
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }

    // ********************* Helpers ************************************

    static String[] xml(String body) {
        // The declaration names utf-8, which matches send's encoding of every non-binary body.
        return new String[]{"text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body};
    }

    static String[] html(String title, String text) {
        return new String[]{"text/html; charset=utf-8",
                "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>"};
    }

    /**
     * Pairs with no = or an empty name are skipped, and a repeated name keeps its last value:
     * "a=1&b&=2&a=x%20y" gives {a=x y}.
     */
    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        // A request with no query gets an empty map, which can still be added to, as handle does
        // with multipart fields.
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /**
     * The fields of a multipart/form-data body; a file field's bytes stand as ISO-8859-1
     * characters, its file name under "<field>.filename".
     */
    static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> fields = new HashMap<>();
        // Reading the body as ISO-8859-1 keeps one char per byte, so splitting on the boundary
        // leaves file bytes intact. The empty preamble and the closing "--" part have no blank
        // line and are skipped.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            // Drops the CRLF before the next boundary; a part too short to hold its header block
            // and value is skipped.
            int valueEnd = part.length() - (part.endsWith("\r\n") ? 2 : 0);
            if (valueEnd < headersEnd + 4) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            // The name must follow a ; or a space, so filename="..." is not taken for the field
            // name.
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            String value = part.substring(headersEnd + 4, valueEnd);
            // Plain fields are turned back into bytes and decoded as UTF-8; file fields stay as
            // bytes-as-chars, so md5 hashes exactly what was uploaded.
            fields.put(name, headers.contains("filename=") ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            if (headers.contains("filename=")) {
                // The upload's file name goes under "<field>.filename", such as userfile.filename,
                // which route records.
                fields.put(name + ".filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            }
        }
        return fields;
    }

    static String md5(String bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Encoding back with ISO-8859-1 gives the uploaded bytes, and each byte of the digest
        // becomes two lowercase hex digits.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes.getBytes(StandardCharsets.ISO_8859_1))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        // BINARY bodies go back to their original bytes, and all other bodies, error texts
        // included, go as UTF-8.
        byte[] bytes = body.getBytes(type.equals(BINARY) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is that of the encoded bytes, which for UTF-8 can exceed the string's length.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Cipher cipher(int mode) throws Exception {
        // ECB mode with PKCS5 padding and no IV; the 16-byte MD5 digest of KEY makes it AES-128,
        // and a new Cipher is made for each call.
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8)), "AES"));
        return c;
    }

    static String encrypt(String text) throws Exception {
        // Standard Base64 with padding, the form that decrypt expects.
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text) throws Exception {
        // Text in URL-safe Base64, or text that does not decrypt and unpad under KEY, throws, so
        // the request gets a 500.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
