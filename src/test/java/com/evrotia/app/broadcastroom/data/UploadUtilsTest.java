/*
 * Exercises UploadUtils.upload against the HTTP server started by StubServer. A voice clip posted
 * with room 777's comment fields must then be the first entry of that room's comment list, and
 * that entry's "c" field must be a URL serving the clip's bytes back. A second test shows that a
 * file that does not exist makes upload return false.
 */
package com.evrotia.app.broadcastroom.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

public class UploadUtilsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Reads a whole response body as UTF-8; used both for the JSON list and for the clip URL it
     * names.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void voiceClipIsPostedAsMultipartAndListedInTheRoom() throws Exception {
        File clip = File.createTempFile("voice", ".amr");
        // The clip's bytes are plain text so they can be compared as a string after the round
        // trip.
        Files.write(clip.toPath(), "#!AMR clip".getBytes(StandardCharsets.UTF_8));
        // The fields as BaseActivity.sendAudioComment builds them.
        assertTrue(UploadUtils.upload("http://upload.live.example/UploadImg.php",
                "n=%E7%BD%91%E5%8F%8B&p=c&lid=777&sid=1&eid=0&c=3", clip));

        // Room 777 in the path matches lid=777 in the posted fields, and index 0 is taken as the
        // newest comment.
        JSONObject newest = new JSONArray(get("http://api.example/comment/program/777/default/20")).getJSONObject(0);
        // The nickname posted percent-encoded in the n field comes back decoded.
        assertEquals("网友", newest.getString("n"));
        assertEquals("#!AMR clip", get(newest.getString("c")));
    }

    @Test
    public void missingFileIsNotSent() {
        assertFalse(UploadUtils.upload("http://upload.live.example/UploadImg.php", "lid=777",
                new File("no-such-clip.amr")));
    }
}
