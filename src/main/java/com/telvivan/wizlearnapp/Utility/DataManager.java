package com.telvivan.wizlearnapp.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telvivan.wizlearnapp.Objects.Announcement;
import com.telvivan.wizlearnapp.Objects.DesItem;
import com.telvivan.wizlearnapp.Objects.DispMaster;
import com.telvivan.wizlearnapp.Objects.DspClass;
import com.telvivan.wizlearnapp.Objects.Level;
import com.telvivan.wizlearnapp.Objects.MSGAttachmentMobile;
import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.Objects.StudReport;
import com.telvivan.wizlearnapp.Objects.Teacher;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds the URLs of the school's web services and parses their XML replies. Every service lives
 * under https://elearn.example/<school_id>/; the user's puid travels inside the ciphered param.
 */
public class DataManager {
    private static final String TAG = "DataManager";
    private static final String HOST = "https://elearn.example/";
    private static final String KEY = "YOUR_AES_KEY";

    // ********************* Common parts ************************************

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
    }

    private static String getSchoolUrl(Context ctx) {
        return HOST + getPrefs(ctx).getString("school_id", "") + "/";
    }

    // the ciphered param that names the signed-in user
    private static String getUserParam(Context ctx, String para) {
        return cipher("puid=" + Utils.getYYYYMMDD() + "_" + getPrefs(ctx).getString("puid", "") + para);
    }

    // encrypts the text and URL-encodes the result, so it can stand as a query value
    public static String cipher(String text) {
        try {
            return URLEncoder.encode(new Authentication().Encrypt(text, KEY), "UTF-8");
        } catch (Exception e) {
            Log.v(TAG, e.toString());
            return "";
        }
    }

    // a method of one of the school's web services, asked as the stored user
    private static String getServiceUrl(Context ctx, String service, String method, String para) {
        return getSchoolUrl(ctx) + "webservice/" + service + "/" + method + "?param=" + getUserParam(ctx, para);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static Element parseRoot(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        return doc.getDocumentElement();
    }

    private static String getText(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    // ********************* School and sign-in ************************************

    public static String getURL_AllSchools() {
        return HOST + "webservice/school/schoolwebservice.asmx/GetAllSchools";
    }

    public static ArrayList<School> parseXML_AllSchools(String xml) {
        ArrayList<School> schools = new ArrayList<School>();
        try {
            NodeList nodes = parseRoot(xml).getElementsByTagName("School");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                School school = new School();
                school.setGroupID(getText(e, "GroupID"));
                school.setGroupName(getText(e, "GroupName"));
                school.setPath(getText(e, "Path"));
                school.setPUID(getText(e, "PUID"));
                school.setDescription(getText(e, "Description"));
                school.setIsModified(getText(e, "IsModified"));
                schools.add(school);
            }
        } catch (Exception e) {
            Log.v(TAG, e.toString());
        }
        return schools;
    }

    // null when no school is given
    public static String checkCorp(String groupId) {
        if (Utils.isBlank(groupId)) {
            return null;
        }
        return HOST + encode(groupId.trim()) + "/webservice/school/schoolwebservice.asmx/IsCorp";
    }

    public static String getURL_AuthenticateAESAndroid(Context ctx, String encrypted, String schoolId, boolean isParent) {
        return HOST + schoolId + "/webservice/login/loginwebservice.asmx/AuthenticateAESAndroid?param="
                + encode(encrypted) + "&isParent=" + isParent;
    }

    /**
     * The text of each element that holds no other element, in document order: for a sign-in the
     * status, the encrypted puid, the role and the role number. Null when the reply is no XML.
     */
    public static ArrayList<String> parseXML_LoginReply(String xml) {
        ArrayList<String> reply = new ArrayList<String>();
        try {
            NodeList nodes = parseRoot(xml).getElementsByTagName("*");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (((Element) node).getElementsByTagName("*").getLength() == 0) {
                    reply.add(node.getTextContent().trim());
                }
            }
        } catch (Exception e) {
            Log.v(TAG, e.toString());
            return null;
        }
        return reply;
    }

    public static String getURL_ParentRegister(Context ctx, String action, String schoolId, String userId) {
        return HOST + schoolId + "/parent/parentregister.aspx?action=" + action + "&userid=" + encode(userId);
    }

    // the parents' module flags that ParentModule.parseXML reads
    public static String getURL_ParentModules(Context ctx) {
        return getServiceUrl(ctx, "parent/parentwebservice.asmx", "GetParentModules", "");
    }

    // ********************* Logon gateway ************************************

    // a page of the school's site, signed in as the stored user; null when nobody is signed in
    private static String getGatewayUrl(Context ctx, String module, String para) {
        if (Utils.isBlank(getPrefs(ctx).getString("puid", null))) {
            return null;
        }
        return getSchoolUrl(ctx) + "logongateway.aspx?param=" + getUserParam(ctx, "&module=" + module + para);
    }

    // the page of a web module; isNew asks for the module's new page
    public static String getURL_LogonGatewayDirect(Context ctx, String module, boolean isNew) {
        return getGatewayUrl(ctx, module, "&isnew=" + isNew);
    }

    // the module's page for one item, such as a forum, quiz or survey of a lesson
    public static String getURL_LogonGatewayDirect(Context ctx, String module, String target) {
        return getGatewayUrl(ctx, module, "&target=" + encode(target));
    }

    // a web page resource shown through the module's viewer
    public static String getURL_LogonGatewayDirectForHTML(Context ctx, String module, String url) {
        return getGatewayUrl(ctx, module, "&url=" + encode(url));
    }

    // a document shown through the module's viewer; kind is "lesson" or "course"
    public static String getURL_LogonGatewayDirectFlash_viewer(Context ctx, String module, String objectRefId, String id, String kind) {
        return getGatewayUrl(ctx, module, "&objectrefid=" + encode(objectRefId) + "&id=" + id + "&kind=" + kind);
    }

    public static String getLessonScormUrl_LogonGateway(Context ctx, String lessonId, String resourceId) {
        return getGatewayUrl(ctx, "Lesson_Scorm", "&lessonid=" + lessonId + "&resourceid=" + resourceId);
    }

    // ********************* Lessons ************************************

    private static final String LESSON_SERVICE = "ANLLesson/LessonWebService.asmx";

    public static String getLessonUrl(Context ctx) {
        return getServiceUrl(ctx, LESSON_SERVICE, "GetLessons", "");
    }

    public static String getLessonUrlById(Context ctx, String lessonId) {
        return getServiceUrl(ctx, LESSON_SERVICE, "GetLessonById", "&lessonid=" + lessonId);
    }

    public static String getLessonStatus(Context ctx, String lessonId) {
        return getServiceUrl(ctx, LESSON_SERVICE, "GetLessonResourceStatus", "&lessonid=" + lessonId);
    }

    // records that the user opened the resource
    public static String getLessonResTrackingUrl(Context ctx, String lessonId, String resourceId) {
        return getServiceUrl(ctx, LESSON_SERVICE, "TrackLessonResource", "&lessonid=" + lessonId + "&resourceid=" + resourceId);
    }

    // records the minutes the user spent on a resource of a lesson
    public static String getResDurationUrl(Context ctx, String lessonId, String resourceId, String minutes) {
        return getServiceUrl(ctx, LESSON_SERVICE, "SetResourceDuration",
                "&lessonid=" + lessonId + "&resourceid=" + resourceId + "&duration=" + minutes);
    }

    // records the minutes the user spent on a resource of a course
    public static String getCourseResDurationUrl(Context ctx, String courseId, String resourceId, String minutes) {
        return getServiceUrl(ctx, "Course/CourseWebService.asmx", "SetResourceDuration",
                "&courseid=" + courseId + "&resourceid=" + resourceId + "&duration=" + minutes);
    }

    // ********************* Homework of mobile projects ************************************

    private static final String HOMEWORK_SERVICE = "homework/HomeworkWebService.asmx";

    // the media types the homework takes and the most files
    public static String getHWTypeUrl(Context ctx, String hid) {
        return getServiceUrl(ctx, HOMEWORK_SERVICE, "GetHomeworkType", "&hid=" + encode(hid));
    }

    // deletes what the user handed in for the homework before
    public static String getDelHWResUrl(Context ctx, String hid) {
        return getServiceUrl(ctx, HOMEWORK_SERVICE, "DeleteHomeworkResource", "&hid=" + encode(hid));
    }

    // ********************* Courses ************************************

    private static final String COURSE_SERVICE = "Course/CourseWebService.asmx";

    public static String getCourseUrl(Context ctx) {
        return getServiceUrl(ctx, COURSE_SERVICE, "GetCourses", "");
    }

    // records that the user opened the course
    public static String getCourseTrackingUrl(Context ctx, String courseId) {
        return getServiceUrl(ctx, COURSE_SERVICE, "TrackCourse", "&courseid=" + courseId);
    }

    public static String getCourseResStatusUrl(Context ctx, String courseId, String sectionId) {
        return getServiceUrl(ctx, COURSE_SERVICE, "GetSectionResourceStatus", "&courseid=" + courseId + "&sectionid=" + sectionId);
    }

    // records that the user opened the section resource
    public static String getCourseResTrackingUrl(Context ctx, String courseId, String resourceId) {
        return getServiceUrl(ctx, COURSE_SERVICE, "TrackCourseResource", "&courseid=" + courseId + "&resourceid=" + resourceId);
    }

    public static String getCourseScormUrl_LogonGateway(Context ctx, String courseId, String resourceId, String sectionId) {
        return getGatewayUrl(ctx, "Course_Scorm", "&courseid=" + courseId + "&resourceid=" + resourceId + "&sectionid=" + sectionId);
    }

    // ********************* Content library ************************************

    // the items of a level of the content library (1 level, 2 subject, 3 info, 4 resource) under the parent's param
    public static String getContentUrl(Context ctx, String parentParam, int level) {
        return getServiceUrl(ctx, "ANLLesson/CDTWebService.asmx", "GetContents",
                "&level=" + level + (parentParam == null ? "" : "&parent=" + encode(parentParam)));
    }

    // ********************* Announcements and comments ************************************

    private static final String MESSAGE_SERVICE = "message/MessageWebService.asmx";

    public static String getAnnouncementListUrl(Context ctx, boolean isParent) {
        return getServiceUrl(ctx, MESSAGE_SERVICE, "GetAnnouncements", "&isparent=" + isParent);
    }

    // a teacher's announcements: own, to parents and by author, each with its category
    public static String getTeacherAnnouncementUrl(Context ctx) {
        return getServiceUrl(ctx, MESSAGE_SERVICE, "GetTeacherAnnouncements", "");
    }

    /**
     * The announcements of a reply, each with the attachments whose MsgId is its ID; null when it
     * can't be read.
     */
    public static ArrayList<Announcement> parseXml4Announcement(String xml) {
        ArrayList<Announcement> announcements = new ArrayList<Announcement>();
        try {
            NodeList nodes = parseRoot(xml).getElementsByTagName("Announcement");
            ArrayList<MSGAttachmentMobile> attachments = (ArrayList<MSGAttachmentMobile>) XMLParser.getInstance()
                    .startParsing(MSGAttachmentMobile.class, xml);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                Announcement a = new Announcement();
                a.setId(getText(e, "ID"));
                a.setTitle(getText(e, "Title"));
                a.setAuthor(getText(e, "Author"));
                a.setAuthorPhotoUrl(getText(e, "AuthorPhoto"));
                a.setCategory(getText(e, "Category"));
                a.setRead(Boolean.parseBoolean(getText(e, "IsRead")));
                a.setAttachCount(Integer.parseInt(getText(e, "AttachCount")));
                a.setEnableComment(Boolean.parseBoolean(getText(e, "EnableComment")));
                a.setSubscribe(Boolean.parseBoolean(getText(e, "Subscribe")));
                for (MSGAttachmentMobile attachment : attachments) {
                    if (a.getId().equals(attachment.getMsgId())) {
                        a.getAttachments().add(attachment);
                    }
                }
                announcements.add(a);
            }
        } catch (Exception e) {
            Log.v(TAG, e.toString());
            return null;
        }
        return announcements;
    }

    // the page of an announcement; opening it marks it read
    public static String getURL4Announcement(Context ctx, String module, String announcementId, boolean isParent)
            throws UnsupportedEncodingException {
        return getGatewayUrl(ctx, module, "&target=" + URLEncoder.encode(announcementId, "UTF-8") + "&isparent=" + isParent);
    }

    public static String getCommentListUrl(Context ctx, String announcementId) {
        return getServiceUrl(ctx, MESSAGE_SERVICE, "GetComments", "&annid=" + announcementId);
    }

    // the comments from the one with that id on
    public static String getCommentPollingUrl(Context ctx, String announcementId, int lastCommentId) {
        return getServiceUrl(ctx, MESSAGE_SERVICE, "GetNewComments", "&annid=" + announcementId + "&from=" + lastCommentId);
    }

    // the comments before the one with that id
    public static String getPreviousCommentUrl(Context ctx, String announcementId, int firstCommentId) {
        return getServiceUrl(ctx, MESSAGE_SERVICE, "GetPreviousComments", "&annid=" + announcementId + "&before=" + firstCommentId);
    }

    public static String getSendCommentUrl(Context ctx, String announcementId, String message) {
        return getServiceUrl(ctx, MESSAGE_SERVICE, "SendComment", "&annid=" + announcementId + "&message=" + encode(message));
    }

    public static String getSubscribeUrl(Context ctx, String announcementId, boolean subscribe) {
        return getServiceUrl(ctx, MESSAGE_SERVICE, "Subscribe", "&annid=" + announcementId + "&subscribe=" + subscribe);
    }

    // ********************* E-consent ************************************

    public static String geteConsentListUrl(Context ctx) {
        return getServiceUrl(ctx, MESSAGE_SERVICE, "GetEConsents", "");
    }

    // the reply page of an e-consent message
    public static String getURL4eConsent(Context ctx, String module, String consentId) throws UnsupportedEncodingException {
        return getGatewayUrl(ctx, module, "&target=" + URLEncoder.encode(consentId, "UTF-8"));
    }

    // ********************* Contacts and blogs ************************************

    public static String getContactListUrl(Context ctx) {
        return getServiceUrl(ctx, "staff/StaffWebService.asmx", "GetStaffProfiles", "");
    }

    private static final String BLOG_SERVICE = "blogs/BlogWebService.asmx";

    public static String getBlogListUrl(Context ctx) {
        return getServiceUrl(ctx, BLOG_SERVICE, "GetBlogs", "");
    }

    // the tags used in the blog
    public static String getSharedBlogTagUrl(Context ctx, int blogId) {
        return getServiceUrl(ctx, BLOG_SERVICE, "GetBlogTags", "&bid=" + blogId);
    }

    // the blog's page with its entries, on the portal that takes the posts
    public static String getBlogUrl(Context ctx, int blogId) {
        return "https://portal.example/" + getPrefs(ctx).getString("school_id", "") + "/blogs/blog.aspx?param="
                + getUserParam(ctx, "&bid=" + blogId);
    }

    // ********************* Discipline ************************************

    private static final String DISCIPLINE_SERVICE = "discipline/DisciplineWebService.asmx";

    // the elements named tag in the reply; empty when it can't be read
    private static List<Element> elements(String xml, String tag) {
        List<Element> list = new ArrayList<Element>();
        try {
            NodeList nodes = parseRoot(xml).getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                list.add((Element) nodes.item(i));
            }
        } catch (Exception e) {
            Log.v(TAG, e.toString());
        }
        return list;
    }

    public static String getDspLevelUrl(Context ctx) {
        return getServiceUrl(ctx, DISCIPLINE_SERVICE, "GetLevels", "");
    }

    public static List<Level> parseXml4Discipline(String xml) {
        List<Level> levels = new ArrayList<Level>();
        for (Element e : elements(xml, "Level")) {
            levels.add(new Level(getText(e, "ID"), getText(e, "Name")));
        }
        return levels;
    }

    public static String getDspClassUrl(Context ctx, String levelId) {
        return getServiceUrl(ctx, DISCIPLINE_SERVICE, "GetClasses", "&levelid=" + levelId);
    }

    public static List<DspClass> parseXml4DspClass(String xml) {
        List<DspClass> classes = new ArrayList<DspClass>();
        for (Element e : elements(xml, "DspClass")) {
            classes.add(new DspClass(getText(e, "ChildPUID"), getText(e, "Name")));
        }
        return classes;
    }

    // the students of the class with their merits, demerits and points
    public static String getDspStudReportUrl(Context ctx, String childPUID) {
        return getServiceUrl(ctx, DISCIPLINE_SERVICE, "GetStudentReport", "&childpuid=" + encode(childPUID));
    }

    public static List<StudReport> parseXml4DspStudReport(String xml) {
        List<StudReport> reports = new ArrayList<StudReport>();
        for (Element e : elements(xml, "StudReport")) {
            StudReport r = new StudReport();
            r.setUserName(getText(e, "UserName"));
            r.setPuid(getText(e, "PUID"));
            r.setStudPUID(getText(e, "StudPUID"));
            r.setTotalMerit(Integer.parseInt(getText(e, "TotalMerit")));
            r.setTotalDemerit(Integer.parseInt(getText(e, "TotalDemerit")));
            r.setBasePoint(Integer.parseInt(getText(e, "BasePoint")));
            r.setTotalPoint(Integer.parseInt(getText(e, "TotalPoint")));
            r.setAvatarUrl(getText(e, "AvatarUrl"));
            reports.add(r);
        }
        return reports;
    }

    // the items of a type, "merit" or "demerit"
    public static String getDspItemsUrl(Context ctx, String type) {
        return getServiceUrl(ctx, DISCIPLINE_SERVICE, "GetItems", "&type=" + type);
    }

    public static List<DesItem> parseXml4Item(String xml) {
        List<DesItem> items = new ArrayList<DesItem>();
        for (Element e : elements(xml, "DesItem")) {
            items.add(new DesItem(getText(e, "ID"), getText(e, "Items"), getText(e, "Points")));
        }
        return items;
    }

    public static String getDspTeacherUrl(Context ctx, String studentPuid, String className) {
        return getServiceUrl(ctx, DISCIPLINE_SERVICE, "GetTeachers", "&studentpuid=" + encode(studentPuid) + "&class=" + encode(className));
    }

    public static List<Teacher> parseXml4Teacher(String xml) {
        List<Teacher> teachers = new ArrayList<Teacher>();
        for (Element e : elements(xml, "Teacher")) {
            teachers.add(new Teacher(getText(e, "TeacherPUID"), getText(e, "TeacherName")));
        }
        return teachers;
    }

    public static String getDspMasterUrl(Context ctx) {
        return getServiceUrl(ctx, DISCIPLINE_SERVICE, "GetMasters", "");
    }

    public static List<DispMaster> parseXml4Master(String xml) {
        List<DispMaster> masters = new ArrayList<DispMaster>();
        for (Element e : elements(xml, "DispMaster")) {
            masters.add(new DispMaster(getText(e, "PUID"), getText(e, "UserName")));
        }
        return masters;
    }

    // records a merit or demerit entry; teacherId and masterId are "~<puid>" of whom to tell, or ""
    public static String getDispSubmitUrl(Context ctx, String studentPuid, String date, String type, String itemId,
                                          String itemName, String description, String teacherId, String masterId,
                                          String studentName, String className) {
        return getServiceUrl(ctx, DISCIPLINE_SERVICE, "SubmitEntry", "&studentpuid=" + encode(studentPuid)
                + "&date=" + date + "&type=" + type + "&itemid=" + itemId + "&item=" + encode(itemName)
                + "&description=" + encode(description) + "&teacher=" + encode(teacherId) + "&master=" + encode(masterId)
                + "&student=" + encode(studentName) + "&class=" + encode(className));
    }

    // ********************* Push messages ************************************

    // tells the server the device's push registration id for the user
    public static String getGCMWebservice(Context ctx, String registrationId) {
        return getServiceUrl(ctx, "push/PushWebService.asmx", "RegisterDevice", "&regid=" + encode(registrationId) + "&device=android");
    }
}
