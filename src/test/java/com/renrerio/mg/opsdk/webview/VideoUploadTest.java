package com.renrerio.mg.opsdk.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.standin.StandIn;
import com.example.standin.VideoUploadApi;
import com.renrerio.marketingcollege.ui.web.CollegeWebViewActivity;
import com.renrerio.mg.opsdk.R;
import com.renrerio.marketingcollege.ui.web.JSToNative;
import com.renrerio.marketingcollege.utils.AliVideoUploadHelper;
import com.renrerio.marketingcollege.utils.SharedPreferenceExtraKeys;
import com.renrerio.marketingcollege.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * jUploadVideo end to end, as a user opens the container from the college page: the page asks, the
 * camera or picker returns the video's Uri, the controller broadcasts it to the receiver the college
 * page registered, the upload gets STS credentials and sends video and cover to the
 * stand-in VOD service, and the page gets the video id the server assigned (or -1).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest extends ContainerTestSupport {

    private Application app;
    private VideoUploadApi vod;
    /**
     * Kept so tearDown can destroy the college page, which stays alive while the container runs.
     */
    private ActivityController<CollegeWebViewActivity> college;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        vod = StandIn.server().area(VideoUploadApi.class);
        // STS credentials last one hour (3,600,000 ms) unless a test shortens them.
        vod.setStsLifetime(60 * 60 * 1000L);
        // Stores a one-hour access token as the signed-in state. The STS request is refused once a
        // test replaces it with an empty string.
        SharedPreferenceUtil.putData(SharedPreferenceExtraKeys.ACCESS_TOKEN_KEY,
                StandIn.appShell().issueToken("zxy001", "access", 60 * 60 * 1000L));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.VideoCapture";
        // Registers an activity for ACTION_VIDEO_CAPTURE so that the package manager finds a
        // camera app when the capture intent is resolved.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        // Registers MediaProvider under the authority "media", so the picker Uris built below
        // resolve to it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        // the college page installs the container's config (and the upload receiver) when none is set
        JSHMgWebViewController.setWebViewConfig(null);
    }

    @After
    public void tearDown() {
        // Stays null in tests that never call open, such as the direct helper upload.
        if (college != null) {
            college.pause().stop().destroy();
        }
        // The config is static and outlives the test, so it is cleared so that the next college
        // page installs its own config again.
        JSHMgWebViewController.setWebViewConfig(null);
        MediaProvider.file = null;
    }

    /** A user on the college page opens the container page (collegeNative.gotoMgOp). */
    @Override
    JSHMgWebViewActivity open() {
        college = Robolectric.buildActivity(CollegeWebViewActivity.class,
                new Intent(app, CollegeWebViewActivity.class).putExtra("url", "https://college.example/index.html")).setup();
        WebView page = college.get().findViewById(com.renrerio.marketingcollege.R.id.webView);
        ((JSToNative) shadowOf(page).getJavascriptInterface("collegeNative")).gotoMgOp(PAGE);
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(college.get()).getNextStartedActivity();
        // These fields are shared with ContainerTestSupport, so send, answer and answerPermissions
        // act on this container activity.
        controller = Robolectric.buildActivity(JSHMgWebViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        return activity;
    }

    @Test
    public void recordedVideoIsUploadedAndThePageGetsTheServersId() throws Exception {
        open();
        send("jUploadVideo", "rec", data("type", 0));
        // The permission request is answered as granted. Only after that is the capture intent
        // started.
        answerPermissions(true);

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.galdarix.ylh.marketing.college.provider", output.getAuthority());
        // the camera app records into the given Uri and returns it
        byte[] video = bytes(2_500_000);
        // The test acts as the camera app by writing the recording into the Uri it was given.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(video);
        }
        String name = output.getLastPathSegment();
        // The frame is registered for the file under the cache folder "upload/" named like the
        // Uri's last segment. That is the path the cover is taken from.
        firstFrame(new File(app.getCacheDir(), "upload/" + name));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(output));

        JSONObject page = awaitAnswer("rec");
        assertEquals(0, page.getIntValue("code"));
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // The last progress dialog is closed, and its text shows the 100% state.
        assertEquals("上传中(100%)", ((android.widget.TextView) progress.findViewById(
                com.renrerio.marketingcollege.R.id.tipTextView)).getText().toString());
        JSONObject data = JSON.parseObject(page.getString("data"));
        assertEquals(name, data.getString("videoName"));
        VideoUploadApi.Video stored = vod.video(data.getString("videoId"));
        assertArrayEquals(video, stored.file);
        // The category id is checked as given by the release build's configuration.
        assertEquals(Integer.valueOf(1000122007), stored.cateId); // release build: production category
        assertEquals(name, stored.title);
        assertTrue(stored.transcode);
        assertEquals((byte) 0xFF, stored.image[0]);
        // The stored cover must begin with 0xFF 0xD8, the JPEG start-of-image marker, so the
        // generated frame was saved as a JPEG.
        assertEquals((byte) 0xD8, stored.image[1]);
    }

    @Test
    public void pickedVideoIsUploadedAndThePageGetsTheServersId() throws Exception {
        File movie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "lesson.mp4");
        movie.getParentFile().mkdirs();
        byte[] video = bytes(700_000);
        Files.write(movie.toPath(), video);
        firstFrame(movie);
        // Set before open so the provider can already answer when the picked Uri arrives.
        MediaProvider.file = movie;
        open();
        send("jUploadVideo", "pick", data("type", 1));
        answerPermissions(true);

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the real pick intent, which is read from EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/31")));

        JSONObject page = awaitAnswer("pick");
        assertEquals(0, page.getIntValue("code"));
        JSONObject data = JSON.parseObject(page.getString("data"));
        assertEquals("lesson.mp4", data.getString("videoName"));
        assertArrayEquals(video, vod.video(data.getString("videoId")).file);
        // the generated cover is removed once uploaded
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "jsh/videoPrintScreen").list().length);
    }

    /** The page picks a video from the media store (the stand-in below) and returns it. */
    private void pick(File movie, String callbackId) throws Exception {
        MediaProvider.file = movie;
        // There is no answerPermissions here, so callers must grant permissions first with
        // grantAll.
        send("jUploadVideo", callbackId, data("type", 1));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        // Runs the main-thread work started by the result, such as toasts and refusals, before the
        // caller checks them.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tooLargeOrMissingFilesAreRefusedBeforeAnyRequest() throws Exception {
        grantAll();
        open();
        File big = new File(app.getExternalFilesDir(null), "big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // Sets the length without writing any data, to 524,288,001 bytes, one byte over 500 ×
            // 1024 × 1024.
            f.setLength(500L * 1024 * 1024 + 1);
        }
        pick(big, "big");
        assertEquals("文件大小不能超过500MB", ShadowToast.getTextOfLatestToast());
        // The page gets no answer at all for a refused file. Only the toast reports it.
        assertNull(answer());

        // deleted.mp4 is never created, so the path the provider returns names a file that does
        // not exist.
        pick(new File(app.getExternalFilesDir(null), "deleted.mp4"), "gone");
        assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(answer());
    }

    @Test
    public void tokenOrUploadFailureAnswersMinusOne() throws Exception {
        File movie = new File(app.getExternalFilesDir(null), "class.mp4");
        Files.write(movie.toPath(), bytes(300_000));
        firstFrame(movie);
        grantAll();
        open();

        // signed out: the STS request is refused
        SharedPreferenceUtil.putData(SharedPreferenceExtraKeys.ACCESS_TOKEN_KEY, "");
        pick(movie, "token");
        assertEquals(-1, awaitAnswer("token").getIntValue("code"));
        assertEquals("视频上传失败", ShadowToast.getTextOfLatestToast());

        // expired credentials: the renewed ones are expired too, still refused
        SharedPreferenceUtil.putData(SharedPreferenceExtraKeys.ACCESS_TOKEN_KEY,
                StandIn.appShell().issueToken("zxy001", "access", 60 * 60 * 1000L));
        // A negative lifetime makes every issued credential already expired, the renewed ones
        // included.
        vod.setStsLifetime(-1000);
        pick(movie, "expired");
        JSONObject page = awaitAnswer("expired");
        assertEquals(-1, page.getIntValue("code"));
        // On failure the answer carries code -1 and no data field.
        assertNull(page.getString("data"));
        assertEquals("视频上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void credentialsThatExpireDuringAnUploadAreRenewed() throws Exception {
        File movie = new File(app.getExternalFilesDir(null), "long.mp4");
        byte[] video = bytes(1_500_000);
        Files.write(movie.toPath(), video);
        // a cover of the caller's (the generated one's folder is fixed by the first upload in this process)
        File cover = new File(app.getExternalFilesDir(null), "cover.jpg");
        Files.write(cover.toPath(), bytes(2_000));
        // The first credentials last 4000 ms, less than the pause taken after the first part
        // below.
        vod.setStsLifetime(4000);
        AtomicBoolean first = new AtomicBoolean(true);
        AtomicReference<String> result = new AtomicReference<>();
        // The upload helper is driven directly, without a page, so success and failure land in
        // result. A failure is stored as "failed <code>", which never matches a stored video id.
        AliVideoUploadHelper.get().setAliVideoUploadCateidKey("dunctionIntroduction").setVideoFile(movie).setImagePath(cover.getPath())
                .setiUpload(new AliVideoUploadHelper.InterfaceAliVideoUpload() {
                    @Override
                    public void uploadAliVideoFailure(String code, String message) {
                        result.set("failed " + code);
                    }

                    @Override
                    public void uploadAliVideoSuccess(String videoId, String imagePath) {
                        result.set(videoId);
                    }

                    @Override
                    public void uploadProgress(long progress) {
                        // after the first part the credentials run out; the server issues lasting ones
                        if (first.getAndSet(false)) {
                            vod.setStsLifetime(60 * 60 * 1000L);
                            try {
                                Thread.sleep(4100);
                            } catch (InterruptedException e) {
                                throw new AssertionError(e);
                            }
                        }
                    }
                }).start(app);
        try {
            // Waits until either callback has set result.
            StandIn.idleUntil("the upload", () -> result.get() != null);
        } finally {
            // Clears the cover path set above on the helper from get(), even if the wait fails.
            AliVideoUploadHelper.get().setImagePath(null);
        }
        VideoUploadApi.Video stored = vod.video(result.get());
        // On failure, result holds "failed <code>" and the lookup gives null, so the message shows
        // what went wrong.
        assertNotNull(result.get(), stored);
        assertArrayEquals(video, stored.file);
    }

    private void grantAll() {
        // Grants storage and camera permissions up front, so uploads started through pick need no
        // answerPermissions.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    private JSONObject awaitAnswer(String callbackId) throws Exception {
        StandIn.idleUntil("answer " + callbackId, () -> {
            try {
                JSONObject a = answer();
                // Waits for an answer to this particular callback id, not just any answer, since
                // answer() returns the latest one.
                return a != null && callbackId.equals(a.getString("responseId"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Returns only responseData, the object that holds code and data.
        return answer().getJSONObject("responseData");
    }

    private static byte[] bytes(int size) {
        byte[] b = new byte[size];
        // Seeding with the size makes each size give the same bytes on every run, so the content
        // sent and stored can be compared exactly.
        new Random(size).nextBytes(b);
        return b;
    }

    /** The frame the device's decoder gives for the video (Robolectric has no decoder). */
    private static void firstFrame(File video) {
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40, 90, 160));
        // Registers the frame for this exact path at time 1. A file without a registered frame
        // gets no frame from the retriever.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, frame);
    }

    /** The system media store as a picker's Uri reaches it: the file's path and name. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static and set by each test before a pick. tearDown clears it.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME});
            // Always one row holding the file's path and name, whatever Uri, projection or
            // selection is asked for.
            cursor.addRow(new Object[]{file.getPath(), file.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the same file read-only for any Uri and mode.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
