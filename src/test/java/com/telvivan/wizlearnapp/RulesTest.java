/*
 * Unit checks of the parsers and stores the screens rely on, fed hand-built XML strings. No server
 * is awaited in this class. lesson and consent build one record each so a test can vary a single
 * field. Lesson lists are filtered, sorted, updated with statuses and sent through a Parcel.
 * Records are parsed by element, e-consents are read and stored in SQLite, and oral sections keep
 * their audio names.
 */
package com.telvivan.wizlearnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.telvivan.wizlearnapp.Activities.CourseResActivity;
import com.telvivan.wizlearnapp.Activities.StudReportDesActivity;
import com.telvivan.wizlearnapp.Objects.Blogs;
import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.Objects.OCCommonMobile;
import com.telvivan.wizlearnapp.Objects.ParentModule;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.EConsentHelper;
import com.telvivan.wizlearnapp.Utility.LoginValidation;
import com.telvivan.wizlearnapp.Utility.OralDataHelper;
import com.telvivan.wizlearnapp.Utility.XMLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: replies read, modules hidden, lessons kept, records parsed and stored. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void signInValidationAndUnreadableReplies() {
        // A reply whose Status is "true" is accepted and saved, while any other Status is refused.
        assertTrue(LoginValidation.saveAndEnter(DataManager.parseXML_LoginReply(
                "<LoginReply><Status>true</Status><PUID>x==</PUID><Role>2</Role></LoginReply>")));
        assertFalse(LoginValidation.saveAndEnter(DataManager.parseXML_LoginReply("<R><Status>ErrorCode 3</Status></R>")));
        // Text that is not XML gives null from the reply parser rather than a reply object.
        assertNull(DataManager.parseXML_LoginReply("Service unavailable"));
    }

    @Test
    public void onlyModulesSetExactlyFalseAreHiddenFromParents() {
        // Only Consultation and AttendanceReport come back, lower-cased and in document order.
        // "False" with a capital F is not hidden, and Other is absent even though it is false.
        assertEquals(List.of("consultation", "attendancereport"), ParentModule.parseXML(
                "<M><Consultation>false</Consultation><Announcement>False</Announcement><EResult>true</EResult>"
                        + "<Other>false</Other><AttendanceReport>false</AttendanceReport></M>"));
    }

    static String lesson(String id, String mode, int permission, String date) {
        // Builds one lesson with its id in the title, one resource "R" + id of type 10 pointing at
        // a PDF, and one permission of the given number.
        return "<ObjLesson><LessonID>" + id + "</LessonID><Title>T" + id + "</Title><CreatorPUID>1</CreatorPUID>"
                + "<CreatorName>C</CreatorName><CreateDate>" + date + "</CreateDate><LessonMode>" + mode + "</LessonMode>"
                + "<Objective>o</Objective><Estimated_Duration>5</Estimated_Duration><Resources><ObjLNResource><ID>R" + id
                + "</ID><ResourceTypeID>10</ResourceTypeID><URL>https://elearn.example/a/notes.pdf</URL></ObjLNResource></Resources>"
                + "<Permissions><ObjLNPermission><Permission>" + permission + "</Permission></ObjLNPermission></Permissions></ObjLesson>";
    }

    @Test
    public void lessonsAreFilteredSortedAndTravelWithTheirResources() {
        // The .replace binds to lesson 6's string alone, removing its permission. Of the six
        // lessons only 5, 3 and 1 are kept, newest CreateDate first. Lesson 2 (Lesson, permission
        // 4), 4 (Win7Project) and 6 (no permission) are left out, while 3 stays as a MobileProject
        // with permission 4.
        ArrayList<Lesson> lessons = Lessons.getInstance(AppDriver.context()).getLessons("<L>"
                + lesson("1", "Lesson", 1, "2026-01-01T00:00:00") + lesson("2", "Lesson", 4, "2026-03-01T00:00:00")
                + lesson("3", "MobileProject", 4, "2026-02-01T00:00:00") + lesson("4", "Win7Project", 1, "2026-04-01T00:00:00")
                + lesson("5", "Lesson", 1, "2026-05-01T00:00:00") + lesson("6", "Lesson", 1, "2026-06-01T00:00:00")
                .replace("<ObjLNPermission><Permission>1</Permission></ObjLNPermission>", " ") + "</L>", false);
        List<String> ids = new ArrayList<String>();
        for (Lesson l : lessons) {
            ids.add(l.getLessonId());
        }
        assertEquals(List.of("5", "3", "1"), ids);
        // The first kept lesson's PDF resource of type 10 is marked for download.
        assertTrue(lessons.get(0).getResources().get(0).isDownload());

        // The status names resource "r5" while the resource is "R5". The copy below still reads
        // "Completed", so the ids are matched without regard to case.
        lessons.get(0).getResStatus("<S><ObjLNResourceStatus><ResourceID>r5</ResourceID><Status>Completed</Status>"
                + "<PrerquisitiesStatus>true</PrerquisitiesStatus></ObjLNResourceStatus></S>");
        // a cut-off status reply changes nothing
        lessons.get(0).getResStatus("<S><ObjLNResourceStatus><ResourceID>r5</Resou");
        // Round-trips the lesson through a Parcel, so its resources and their statuses must be
        // written and read back with it.
        Parcel parcel = Parcel.obtain();
        lessons.get(0).writeToParcel(parcel, 0);
        // The read must start from the beginning, since writing left the position at the end of
        // the data.
        parcel.setDataPosition(0);
        Lesson copy = Lesson.CREATOR.createFromParcel(parcel);
        assertEquals("Completed", copy.getResources().get(0).getStatus());
        // The permission number travels with the lesson as well.
        assertEquals(1, copy.getPermissions().get(0).getPermissionNum());
    }

    @Test
    public void recordsAreParsedByFieldNameSkippingExcludedFields() {
        // The element values land in the Blog's fields: the title "Diary", the id 8 as an int and
        // IsParent as true. isMe stays false even though the element says true, since it is an
        // excluded field.
        List<Blogs> blogs = (List<Blogs>) XMLParser.getInstance().startParsing(Blogs.class,
                "<A><Blogs><BlogTitle>Diary</BlogTitle><BlogID>8</BlogID><IsParent>true</IsParent><isMe>true</isMe></Blogs></A>");
        assertEquals("Diary", blogs.get(0).getTitle());
        assertEquals(8, blogs.get(0).getBlogID());
        assertTrue(blogs.get(0).isParent());
        assertFalse(blogs.get(0).isMe());
        // A root with no records gives an empty list, while unfinished XML gives null.
        assertEquals(0, ((List<?>) XMLParser.getInstance().startParsing(Blogs.class, "<A/>")).size());
        assertNull(XMLParser.getInstance().startParsing(Blogs.class, "<A>"));
    }

    static String consent(String id) {
        // Fills every element an e-consent record reads, so a record missing any of them can be
        // tested against it.
        return "<MSGMessage><ID>" + id + "</ID><Title>t</Title><CreateDate>d</CreateDate><CreateOn>d</CreateOn><EndDate>d</EndDate>"
                + "<Message>m</Message><CreatorPUID>p</CreatorPUID><PP_UserName>n</PP_UserName><CreatorAvatar>a</CreatorAvatar></MSGMessage>";
    }

    @Test
    public void eConsentsRepeatedInARowAreShownOnce() {
        EConsentHelper helper = new EConsentHelper(AppDriver.context());
        // IDs 1, 1, 2, 1 give three e-consents: the repeat next to the first 1 is dropped, and the
        // 1 after 2 is kept.
        assertEquals(3, helper.geteConsents("<R>" + consent("1") + consent("1") + consent("2") + consent("1") + "</R>").size());
        // A record holding only its ID makes the whole reply parse to null.
        assertNull(helper.geteConsents("<R><MSGMessage><ID>1</ID></MSGMessage></R>"));

        // a new install stores them and reads them back
        helper.geteConsents("<R>" + consent("3") + "</R>");
        // The no-argument geteConsents returns the list parsed last, here the single record 3,
        // which is saved through a writable database.
        helper.saveeConsent2DB(helper.geteConsents().get(0), new DataBaseHelper(AppDriver.context()).getWritableDatabase());
        // Reading back from the database finds the saved record by its id "3".
        assertEquals("3", helper.readeConsentFromDB().get(0).getId());
    }

    @Test
    public void screensOpenedWithoutTheirRecordStayUp() {
        Robolectric.buildActivity(CourseResActivity.class).setup();
        // CourseResActivity opened with no record shows this toast.
        assertEquals("Sorry there is no resource for this section !", ShadowToast.getTextOfLatestToast());
        // The test only passes if setup of StudReportDesActivity completes with no record given.
        Robolectric.buildActivity(StudReportDesActivity.class).setup();
    }

    @Test
    public void oralSectionsKeepTheirRecordedAudio() {
        OralDataHelper helper = new OralDataHelper(AppDriver.context());
        OCCommonMobile section = new OCCommonMobile();
        section.setSectionID(41);
        section.setCompanionID(4);
        helper.saveOralSec(List.of(section));
        // Saving the same section twice still lets the reads below find one audio name for it.
        helper.saveOralSec(List.of(section));
        // The audio name is set by section id 41.
        helper.updateAudioName(41, "audio_1700000000000_rec.3gp");
        assertEquals("audio_1700000000000_rec.3gp", helper.readAudioNameBySectionId(41));
        OCCommonMobile read = new OCCommonMobile();
        read.setSectionID(41);
        // readAllAudioNames fills the file name into each passed section by its id, here a fresh
        // object carrying only id 41.
        helper.readAllAudioNames(List.of(read));
        assertEquals("audio_1700000000000_rec.3gp", read.getFileName());
    }
}
