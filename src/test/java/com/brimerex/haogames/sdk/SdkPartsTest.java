/*
 * Tests SDK parts that need no running game. The install channel is read from the APK Signing
 * Block of synthetic APK files built by apk(). The download service is checked against the shadow
 * DownloadManager. CodeView is checked by drawing it with native graphics and reading pixel runs,
 * and LoadingDialog by showing and dismissing it. channelOf points the application's sourceDir at
 * each generated file before calling HaoGamesClient.getChannel.
 */
package com.brimerex.haogames.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.dialog.LoadingDialog;
import com.brimerex.haogames.sdk.service.DownLoadService;
import com.brimerex.haogames.sdk.widget.CodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {
    /**
     * The id under which the channel JSON is stored in the signing block; pairs with other ids are
     * not read.
     */
    private static final int CHANNEL_ID = 0x71777777;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelOfTheInstallComesFromTheSigningBlock() throws IOException {
        // Only the "channel" field is returned; other fields such as "ad" are ignored.
        assertEquals("google_play", channelOf(apk(null, CHANNEL_ID, "{\"channel\":\"google_play\",\"ad\":\"7\"}")));
    }

    @Test
    public void channelReadingRules() throws IOException {
        // No block gives null. A zip comment moves the end record but the channel is still found.
        // Truncated JSON and a pair with a different id both give null.
        assertNull(channelOf(apk(null, 0, null)));
        assertEquals("store2", channelOf(apk("built by ci", CHANNEL_ID, "{\"channel\":\"store2\"}")));
        assertNull(channelOf(apk(null, CHANNEL_ID, "{\"channel\":")));
        assertNull(channelOf(apk(null, 0x7109871a, "{\"channel\":\"v2\"}")));
    }

    @Test
    public void boundDownloadServiceEnqueuesTheApk() {
        Intent intent = new Intent(app, DownLoadService.class).putExtra("download_url", "http://dl.example/hao.apk");
        // The download is already enqueued by the time bind returns.
        Robolectric.buildService(DownLoadService.class, intent).create().bind();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor cursor = manager.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        // Finds the shadow request through the id column of the first row of the manager's query.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))));
        assertEquals("http://dl.example/hao.apk", request.getUri().toString());
        // The file goes to the public Downloads directory as haoGame.apk, with the APK MIME type.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "haoGame.apk");
        assertEquals(target.getPath(), request.getDestination().getPath());
        assertEquals("application/vnd.android.package-archive", request.getMimeType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void codeViewDrawsCellsAndReportsTheFullCode() {
        List<String> codes = new ArrayList<>();
        CodeView view = codeView(codes);
        view.append("12");
        Bitmap bitmap = drawn(view);
        // Cells are the runs of drawn pixels along the row of their top borders.
        int y = view.getPaddingTop() + 2;
        List<int[]> cells = runs(bitmap, y);
        // The layout's CodeView has six cells. The first two, which hold "1" and "2", get the
        // theme color border, and the rest are EEEEEE.
        assertEquals(6, cells.size());
        for (int i = 0; i < 6; i++) {
            int border = bitmap.getPixel((cells.get(i)[0] + cells.get(i)[1]) / 2, y);
            assertEquals(app.getColor(i < 2 ? R.color.colorTheme : R.color.colorEEEEEE), border);
        }
        // The second cell holds drawn digit pixels in 0x212121, and no code is reported while the
        // view is not full.
        assertTrue(hasColor(bitmap, cells.get(1), y, 0x212121));
        assertTrue(codes.isEmpty());

        // "3456" fills the six cells and reports "123456" once. The "7" after it is dropped and
        // reports nothing more.
        view.append("3456");
        view.append("7");
        assertEquals("123456", view.getText().toString());
        assertEquals(List.of("123456"), codes);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void codeViewSettersBeforeLayoutHold() {
        List<String> codes = new ArrayList<>();
        CodeView view = codeView(codes);
        // These setters run before the first layout and must still shape it.
        view.setMaxLength(4);
        view.setSpacing(20);
        view.setRadius(12);
        view.setStrokeWidth(6);
        Bitmap bitmap = drawn(view);
        // Along the middle row each cell shows its left and right edges, 6 px of stroke each.
        List<int[]> edges = runs(bitmap, bitmap.getHeight() / 2);
        // Four cells with two edges each gives 8 runs; the checks allow 1 px of tolerance.
        assertEquals(8, edges.size());
        assertEquals(6, edges.get(0)[1] - edges.get(0)[0], 1);
        // 20 px of spacing and 2 px of inset on each side, less the stroke: 18 px between cells.
        assertEquals(18, edges.get(2)[0] - edges.get(1)[1], 1);
        // Rounded corners: nothing is drawn where the top and left edges of the first cell meet.
        assertEquals(0, Color.alpha(bitmap.getPixel(edges.get(0)[0] + 3, view.getPaddingTop() + 2)));

        // Five digits with a maximum of 4 keep "1234" and report it once.
        view.append("12345");
        assertEquals("1234", view.getText().toString());
        assertEquals(List.of("1234"), codes);
    }

    @Test
    public void loadingDialogClosesAtEachDismiss() {
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(owner);
        // Shown twice on the same activity, then once on the application context; each dismiss
        // must close the dialog within 500 ms of looper time.
        for (LoadingDialog shown : new LoadingDialog[]{dialog, dialog, new LoadingDialog(app)}) {
            shown.show();
            shown.dismiss();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse(shown.isShowing());
        }
    }

    /** The code view of the email dialog's layout, reporting its codes into the list. */
    private CodeView codeView(List<String> codes) {
        // Inflated with no parent, so getRootView() in drawn() is the layout's root.
        CodeView view = LayoutInflater.from(app).inflate(R.layout.dialog_verification_email, null).findViewById(R.id.et_code);
        view.setOnInputListener(codes::add);
        return view;
    }

    /** The CodeView laid out in its layout at 360 px wide, drawn on a bitmap. */
    private static Bitmap drawn(CodeView view) {
        View root = view.getRootView();
        // Width is exactly 360 and height is left to the layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, 360, root.getMeasuredHeight());
        // The bitmap is the CodeView's own size and only the view is drawn on it, so its
        // coordinates are the view's.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The runs of drawn pixels along row y, as [start, end). */
    private static List<int[]> runs(Bitmap bitmap, int y) {
        List<int[]> cells = new ArrayList<>();
        // x runs one past the last column so that a run touching the right edge is still closed.
        // For example, pixels 3 to 5 drawn give [3, 6).
        for (int x = 0, start = -1; x <= bitmap.getWidth(); x++) {
            boolean drawn = x < bitmap.getWidth() && Color.alpha(bitmap.getPixel(x, y)) > 0;
            if (drawn && start < 0) {
                start = x;
            } else if (!drawn && start >= 0) {
                cells.add(new int[]{start, x});
                start = -1;
            }
        }
        return cells;
    }

    private String channelOf(File apk) {
        // getChannel reads the file at the application's sourceDir, so pointing it at the
        // generated APK is enough.
        app.getApplicationInfo().sourceDir = apk.getPath();
        return HaoGamesClient.getChannel(app);
    }

    private static boolean hasColor(Bitmap bitmap, int[] cell, int top, int rgb) {
        // A 4 px margin inside the cell and below the top border skips the stroke, so only drawn
        // digits can match.
        for (int x = cell[0] + 4; x < cell[1] - 4; x++) {
            for (int y = top + 4; y < bitmap.getHeight() - top - 4; y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 0 && (pixel & 0xffffff) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A zip whose central directory follows an APK Signing Block with one id-value pair (none when payload is null). */
    private static File apk(String comment, int id, String payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            zip.setComment(comment);
        }
        byte[] zip = bytes.toByteArray();
        ByteBuffer eocd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // The end of central directory record is 22 bytes plus the comment, which is ASCII here,
        // so its length is its byte count.
        int eocdAt = zip.length - 22 - (comment == null ? 0 : comment.length());
        // Bytes 16 to 19 of that record hold the central directory's offset.
        int centralDir = eocd.getInt(eocdAt + 16);
        byte[] value = payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8);
        // Size: 8 bytes of leading size, 12 for the pair (an 8-byte length and a 4-byte id), the
        // value, then 24 for the trailing size and the 16-byte magic.
        ByteBuffer block = ByteBuffer.allocate(payload == null ? 0 : 8 + 12 + value.length + 24).order(ByteOrder.LITTLE_ENDIAN);
        if (payload != null) {
            // The size field leaves out its own leading 8 bytes. For a 10-byte payload the
            // capacity is 54 and the size is 46.
            long size = block.capacity() - 8;
            // The pair's length, 4 plus the value's length, covers the id and the value.
            block.putLong(size).putLong(4 + value.length).putInt(id).put(value).putLong(size)
                    .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            // The central directory moves back by the block's length, so its offset is raised to
            // match.
            eocd.putInt(eocdAt + 16, centralDir + block.capacity());
        }
        File file = File.createTempFile("app", ".apk");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the entries, then the block, then the central directory and end record. With
            // a null payload the block is empty and the file stays a plain zip.
            out.write(zip, 0, centralDir);
            out.write(block.array());
            out.write(zip, centralDir, zip.length - centralDir);
        }
        return file;
    }
}
