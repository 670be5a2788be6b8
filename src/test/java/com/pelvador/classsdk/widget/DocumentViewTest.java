/*
 * Exercises the class document view under Robolectric: joining a class, showing its current page,
 * following page-flip, stroke, whiteboard and show-type messages, and replaying cue points by
 * playback time. Tests that join go through join, which blocks until the join callback answers,
 * and tearDown leaves the class on the shared VHClass singleton so no joined class carries into
 * the next test. Live tests push messages with api.flash or api.command and poll with
 * ClassMediaTest.until because delivery is asynchronous. Unit tests instead feed
 * FlashDocumentView.setStep directly with messages parsed by MessageServer.getMsgFromStr, built
 * from the step and flip helpers.
 */
package com.pelvador.classsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import com.example.standin.ClassApi;
import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.ClassMediaTest;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.VHClassTest;
import com.pelvador.classsdk.data.PlaybackDocumentDataSource;
import com.pelvador.classsdk.data.local.PlaybackDocumentLocalDataSource;
import com.pelvador.classsdk.interfaces.ClassCallback;
import com.pelvador.classsdk.interfaces.RequestCallback;
import com.pelvador.classsdk.service.MessageServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The class document: pages from the document server, page and stroke messages, replay cue points.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewTest {

    /**
     * Class API assigned anew before each test; tests register rooms and cue points on it and push
     * live messages through it.
     */
    ClassApi api;

    @Before
    public void setUp() throws Exception {
        api = VHClassTest.standIn();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that never joined, so the singleton never keeps a
        // class from a previous test.
        VHClass.getInstance().leaveClass();
    }


    /**
     * Starts joinClass with a fixed device and name, waits until the callback has reported, and
     * fails unless the outcome was "ok"; an error is recorded as code and message joined by a
     * space, e.g. code 5 with message "x" gives "5 x". Returns the singleton's info for the joined
     * class.
     */
    ClassInfo join(String id) throws Exception {
        // Filled from the join callback; the wait ends once it is non-empty and only the first
        // entry is checked.
        final List<String> result = new ArrayList<>();
        VHClass.getInstance().joinClass(id, "device-1", "学员甲", "", new RequestCallback() {
            public void onSuccess() {
                result.add("ok");
            }

            public void onError(int code, String msg) {
                result.add(code + " " + msg);
            }
        });
        ClassMediaTest.until("join", new Callable<Boolean>() {
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        assertEquals("ok", result.get(0));
        return VHClass.getInstance().getInfo();
    }

    /**
     * Builds a stroke message: type is the action (doc_add, doc_del, doc_delAll, board_add),
     * data.id the stroke id used for removal, data.type the shape constant and pageID the
     * "doc/page" key it belongs to. Colour, width, start, end and points are fixed, so strokes
     * differ only in id, shape and page.
     */
    static JSONObject step(String type, int id, int shape, String pageID) throws Exception {
        return new JSONObject().put("type", type).put("data", new JSONObject().put("id", id).put("type", shape)
                .put("pageID", pageID).put("color", 0xff0000).put("lineSize", 3)
                .put("sPoint", new JSONArray().put(100).put(100)).put("tPoint", new JSONArray().put(300).put(200))
                .put("points", new JSONArray().put(new JSONArray().put(10).put(10)).put(new JSONArray().put(200).put(120))));
    }

    /**
     * A flip to doc "d1", page 2 is what the tests expect to turn the view's currentKey into
     * "d1/2".
     */
    static JSONObject flip(String doc, int page) throws Exception {
        return new JSONObject().put("type", "flipOver").put("doc", doc).put("page", page);
    }

    /**
     * Synchronized so listener callbacks can append while the test thread reads; only "show" is
     * ever asserted.
     */
    final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
    final DocumentView.EventListener events = new DocumentView.EventListener() {
        public void onDestroy() {
            shown.add("destroy");
        }

        public void onShow() {
            shown.add("show");
        }
    };

    @Test
    public void classicClassShowsTheCurrentPageAndFollowsPageAndStrokeMessages() throws Exception {
        // docFile and docPage choose the page shown on join, so the first page expected below is
        // "d1/1".
        ClassApi.Room room = api.addClass("70001", "营销直播课", 1, 0, false);
        room.docFile = "d1";
        room.docPage = 1;
        ClassInfo info = join("70001");
        DocumentView documentView = new DocumentView(RuntimeEnvironment.getApplication());
        documentView.setEventListener(events);
        // For this class the active view is a FlashDocumentView, whose package-visible fields the
        // test reads directly.
        final FlashDocumentView flash = (FlashDocumentView) documentView.getActiveView();
        // The first bitmap is kept so the flip below can prove the bitmap object was replaced, not
        // just the key.
        ClassMediaTest.until("first page", new Callable<Boolean>() {
            public Boolean call() {
                return flash.mSaveDocumentBitmap != null;
            }
        });
        assertEquals("d1/1", flash.currentKey);
        final Object firstPage = flash.mSaveDocumentBitmap;

        // the message channel feeds the SDK's class callbacks, which the document view follows
        final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
        VHClass.getInstance().addClassCallback(new ClassCallback() {
            public void onMessageReceived(MessageServer.MsgInfo msgInfo) {
            }

            public void onError(int errorCode, String errorMsg) {
            }

            public void onEvent(int type, String msg) {
                states.add(type);
            }
        });
        // messageCallback is a private field; reflection hands the SDK's own callback to a new
        // MessageServer, so pushed messages reach the view by the same route as a live connection.
        Field field = VHClass.class.getDeclaredField("messageCallback");
        field.setAccessible(true);
        MessageServer messages = new MessageServer((MessageServer.Callback) field.get(VHClass.getInstance()), info);
        // Waits until the added class callback has seen event type 65536 before any message is
        // pushed.
        ClassMediaTest.until("connected", new Callable<Boolean>() {
            public Boolean call() {
                return states.contains(65536);
            }
        });

        api.flash("70001", flip("d1", 2));
        ClassMediaTest.until("second page", new Callable<Boolean>() {
            public Boolean call() {
                // Both the key and the bitmap must change; the key alone would not show that the
                // new page was loaded.
                return "d1/2".equals(flash.currentKey) && flash.mSaveDocumentBitmap != firstPage;
            }
        });
        assertNotSame(firstPage, flash.mSaveDocumentBitmap);
        // The stroke is for d1/2, the page now shown, so it enters msgInfos; the doc_del with the
        // same id 7 then removes it.
        api.flash("70001", step("doc_add", 7, FlashDocumentView.TYPE_PATH, "d1/2"));
        ClassMediaTest.until("stroke", new Callable<Boolean>() {
            public Boolean call() {
                return flash.msgInfos.size() == 1;
            }
        });
        api.flash("70001", step("doc_del", 7, FlashDocumentView.TYPE_PATH, "d1/2"));
        ClassMediaTest.until("stroke removed", new Callable<Boolean>() {
            public Boolean call() {
                return flash.msgInfos.isEmpty();
            }
        });
        // whiteboard mode, then a board stroke
        api.command("70001", new JSONObject().put("type", "*docMode").put("status", "1"));
        // A board stroke has an empty pageID; the wait checks the mode switch from the docMode
        // command and the board list together.
        api.flash("70001", step("board_add", 8, FlashDocumentView.TYPE_RECT, ""));
        ClassMediaTest.until("board stroke", new Callable<Boolean>() {
            public Boolean call() {
                return flash.mDrawMode == FlashDocumentView.DRAW_MODE_WHITEBOARD && flash.boardInfos.size() == 1;
            }
        });
        assertTrue(shown.contains("show"));
        // Disconnecting and releasing keeps the connection and view from outliving the test.
        messages.disconnect();
        documentView.release();
    }

    @Test
    public void strokesGoToTheirPageAndAreRemovedById() throws Exception {
        // No join here: a bare ClassInfo with the doc server set is enough for parsing and
        // setStep.
        ClassInfo info = new ClassInfo();
        info.doc.srv = "https://class-api.example/doc";
        FlashDocumentView flash = new FlashDocumentView(RuntimeEnvironment.getApplication());
        // Trace: after showing a/1, strokes 1 (a/1), 2 (a/2) and -1 (a/1) leave msgInfos with ids
        // 1 and -1, since only the shown page's strokes are listed and stroke 2 is held for a/2.
        flash.setStep(MessageServer.getMsgFromStr(info, flip("a", 1).toString()));
        flash.setStep(MessageServer.getMsgFromStr(info, step("doc_add", 1, FlashDocumentView.TYPE_PATH, "a/1").toString()));
        flash.setStep(MessageServer.getMsgFromStr(info, step("doc_add", 2, FlashDocumentView.TYPE_PATH, "a/2").toString()));
        flash.setStep(MessageServer.getMsgFromStr(info, step("doc_add", -1, FlashDocumentView.TYPE_PATH, "a/1").toString()));
        assertEquals(2, flash.msgInfos.size());
        // one laser pointer at a time
        flash.setStep(MessageServer.getMsgFromStr(info, step("doc_add", 3, FlashDocumentView.TYPE_ANCHOR, "a/1").toString()));
        flash.setStep(MessageServer.getMsgFromStr(info, step("doc_add", 4, FlashDocumentView.TYPE_ANCHOR, "a/1").toString()));
        assertEquals(3, flash.msgInfos.size());
        assertEquals(4, flash.msgInfos.get(2).step.id);
        // the pointer is drawn with the SDK's drawable/point
        flash.layout(0, 0, 1280, 720);
        flash.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
        // removal by id; id -1 is never removed by id
        flash.setStep(MessageServer.getMsgFromStr(info, step("doc_del", 1, 0, "a/1").toString()));
        flash.setStep(MessageServer.getMsgFromStr(info, step("doc_del", -1, 0, "a/1").toString()));
        assertEquals(2, flash.msgInfos.size());
        assertEquals(-1, flash.msgInfos.get(0).step.id);
        // doc_delAll empties the shown page's list; stroke 2 on a/2 survives, as the flip below
        // shows.
        flash.setStep(MessageServer.getMsgFromStr(info, step("doc_delAll", 0, 0, "a/1").toString()));
        assertTrue(flash.msgInfos.isEmpty());
        // the stroke kept for page 2 shows when page 2 does
        flash.setStep(MessageServer.getMsgFromStr(info, flip("a", 2).toString()));
        assertEquals(1, flash.msgInfos.size());
        assertEquals(2, flash.msgInfos.get(0).step.id);
    }

    @Test
    public void replayAppliesCuePointsOneAtATimeAfterTheirSecondAndSeeks() throws Exception {
        // Cue points at seconds 1, 2 and 5 in a 60-second replay.
        api.addClass("70003", "回放课", 3, 0, false).duration = 60;
        api.addCuePoint("70003", 1, flip("d1", 1));
        api.addCuePoint("70003", 2, step("doc_add", 5, FlashDocumentView.TYPE_PATH, "d1/1"));
        api.addCuePoint("70003", 5, flip("d1", 2));
        final ClassInfo info = join("70003");
        DocumentView documentView = new DocumentView(RuntimeEnvironment.getApplication());
        documentView.setEventListener(events);
        FlashDocumentView flash = (FlashDocumentView) documentView.getActiveView();

        // the first call fetches the cue points (downloaded for the local source to read)
        documentView.updateTime(0);
        ClassMediaTest.until("cue points", new Callable<Boolean>() {
            public Boolean call() {
                return info.record.doc_local_url != null;
            }
        });
        assertNotNull(info.record.doc_local_url);
        // The cue at second 1 has not applied at 1999 ms but has at 2000 ms, while the second-2
        // stroke is still pending at 2000 ms.
        documentView.updateTime(1999);
        assertEquals("", flash.currentKey);
        documentView.updateTime(2000);
        assertEquals("d1/1", flash.currentKey);
        assertTrue(flash.msgInfos.isEmpty());
        // one cue point per call, in order
        documentView.updateTime(9000);
        assertEquals("d1/1", flash.currentKey);
        assertEquals(1, flash.msgInfos.size());
        documentView.updateTime(9000);
        assertEquals("d1/2", flash.currentKey);

        // Seeking back to 2500 ms restores page d1/1 with its one stroke instead of keeping the
        // state reached at 9000 ms.
        documentView.seekTo(2500);
        assertEquals("d1/1", flash.currentKey);
        assertEquals(1, flash.msgInfos.size());
        documentView.release();
    }

    @Test
    public void strokesWithoutAPageIdDrawOnTheShownPageAndHighlightsPass() throws Exception {
        ClassInfo info = new ClassInfo();
        FlashDocumentView flash = new FlashDocumentView(RuntimeEnvironment.getApplication());
        flash.setStep(MessageServer.getMsgFromStr(info, flip("a", 1).toString()));
        // Empty and null page ids both land on the shown page a/1, giving two entries.
        flash.setStep(MessageServer.getMsgFromStr(info, step("doc_add", 1, FlashDocumentView.TYPE_PATH, "").toString()));
        MessageServer.MsgInfo noPage = MessageServer.getMsgFromStr(info, step("doc_add", 2, FlashDocumentView.TYPE_PATH, "").toString());
        // Set after parsing because the step helper always writes a string pageID.
        noPage.step.pageID = null;
        flash.setStep(noPage);
        assertEquals(2, flash.msgInfos.size());
        // a document highlight goes after three seconds, and its blur stays off the shapes drawn after it
        MessageServer.MsgInfo highlight = MessageServer.getMsgFromStr(info, step("doc_add", 3, FlashDocumentView.TYPE_HIGHLIGHT, "a/1").toString());
        flash.setStep(highlight);
        assertEquals(3, flash.msgInfos.size());
        final List<MaskFilter> filters = new ArrayList<>();
        // Records the mask filter of each drawRect call; across both paints only one call is seen
        // and its filter is null, so no blur from the highlight is on the paint used for the
        // rectangle drawn after it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) {
            public void drawRect(RectF rect, Paint paint) {
                filters.add(paint.getMaskFilter());
            }
        };
        flash.paint(highlight, canvas);
        flash.paint(MessageServer.getMsgFromStr(info, step("doc_add", 4, FlashDocumentView.TYPE_RECT, "a/1").toString()), canvas);
        assertEquals(1, filters.size());
        assertNull(filters.get(0));
        // Advancing the main looper by three seconds runs the highlight's removal, taking the list
        // from 3 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, flash.msgInfos.size());
    }

    @Test
    public void unreadableCuePointFileIsReportedAsNoData() throws Exception {
        ClassInfo info = new ClassInfo();
        File file = File.createTempFile("cuepoint", ".json");
        info.record.doc_local_url = file.getPath();
        final List<String> heard = new ArrayList<>();
        // One object with no cuepoint key and one whose cuepoint array holds a bare number; both
        // must report onDataNotAvailable, and the assertion after the loop relies on each callback
        // having run by then.
        for (String text : new String[]{"{}", "{\"cuepoint\":[1]}"}) {
            // The same temp file is overwritten on each pass, since FileWriter truncates it.
            FileWriter out = new FileWriter(file);
            out.write(text);
            out.close();
            PlaybackDocumentLocalDataSource.getInstance().getDocumentList(info, new PlaybackDocumentDataSource.LoadDocumentCallback() {
                public void onLoaded(ClassInfo classInfo, List<MessageServer.MsgInfo> msgInfos) {
                    heard.add("loaded");
                }

                public void onDataNotAvailable(String msg) {
                    heard.add("none");
                }
            });
        }
        assertEquals(Arrays.asList("none", "none"), heard);
    }

    @Test
    public void h5ClassLeavesStrokeMessagesToItsRenderer() throws Exception {
        // The last argument true marks an H5 class; the board stroke is sent straight into the SDK
        // callback and the test checks only that the view still reports show.
        api.addClass("70002", "H5 课", 1, 0, true);
        join("70002");
        DocumentView documentView = new DocumentView(RuntimeEnvironment.getApplication());
        documentView.setEventListener(events);
        Field field = VHClass.class.getDeclaredField("messageCallback");
        field.setAccessible(true);
        ((MessageServer.Callback) field.get(VHClass.getInstance())).onEvent(MessageServer.getMsgFromStr(null,
                step("board_add", 8, FlashDocumentView.TYPE_RECT, "").toString()));
        // Runs work posted to the main looper before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.contains("show"));
        documentView.release();
    }

    @Test
    public void replayKeepsPagesAndWhiteboardThroughSwitchesRevisitsAndSeeks() throws Exception {
        // Cues by second: 1 page d1/1, 2 stroke 5, 3 board stroke, 4 and 5 show-type 0 then 1, 6
        // stroke 6, 7 page d1/2, 8 page d1/1.
        api.addClass("70005", "回放课", 3, 0, false).duration = 60;
        api.addCuePoint("70005", 1, flip("d1", 1));
        api.addCuePoint("70005", 2, step("doc_add", 5, FlashDocumentView.TYPE_PATH, "d1/1"));
        api.addCuePoint("70005", 3, step("board_add", 8, FlashDocumentView.TYPE_RECT, ""));
        api.addCuePoint("70005", 4, new JSONObject().put("type", "change_showtype").put("showType", 0));
        api.addCuePoint("70005", 5, new JSONObject().put("type", "change_showtype").put("showType", 1));
        api.addCuePoint("70005", 6, step("doc_add", 6, FlashDocumentView.TYPE_PATH, "d1/1"));
        api.addCuePoint("70005", 7, flip("d1", 2));
        api.addCuePoint("70005", 8, flip("d1", 1));
        join("70005");
        final DocumentView documentView = new DocumentView(RuntimeEnvironment.getApplication());
        final FlashDocumentView flash = (FlashDocumentView) documentView.getActiveView();
        // without a listener the first cue point fails after it is applied; the next call goes on
        ClassMediaTest.until("first cue point", new Callable<Boolean>() {
            public Boolean call() {
                documentView.updateTime(60000);
                return "d1/1".equals(flash.currentKey);
            }
        });
        documentView.setEventListener(events);
        // With the listener set, this call applies stroke 5, giving one entry.
        documentView.updateTime(60000);
        assertEquals(1, flash.msgInfos.size());
        // Four calls apply the board stroke, show-type 0, show-type 1 and stroke 6, in order.
        for (int i = 0; i < 4; i++) {
            documentView.updateTime(60000);
        }
        // back on the document from the whiteboard, the new stroke is drawn
        assertEquals(FlashDocumentView.DRAW_MODE_DOCUMENT, flash.mDrawMode);
        assertEquals(2, flash.msgInfos.size());
        // These apply the flip to d1/2 and then back to d1/1, which brings back both strokes 5 and
        // 6.
        documentView.updateTime(60000);
        documentView.updateTime(60000);
        // page 1 again, with both of its strokes
        assertEquals("d1/1", flash.currentKey);
        assertEquals(2, flash.msgInfos.size());
        // Seeking to 8500 ms keeps page d1/1, its two strokes and the single board stroke.
        documentView.seekTo(8500);
        assertEquals("d1/1", flash.currentKey);
        assertEquals(2, flash.msgInfos.size());
        assertEquals(1, flash.boardInfos.size());
        documentView.release();
    }
}
