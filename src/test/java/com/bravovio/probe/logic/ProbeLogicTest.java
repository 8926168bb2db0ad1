package com.bravovio.probe.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import testsupport.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ProbeLogicTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String write(String name, byte[] bytes) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    /** ftyp, a media box, then moov with mvhd (version 0): timescale 1000, duration 12500. */
    private static byte[] mp4() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(16); out.writeBytes("ftypisom"); out.writeInt(0);
        out.writeInt(12); out.writeBytes("mdat"); out.writeInt(0);
        out.writeInt(8 + 32); out.writeBytes("moov");
        out.writeInt(32); out.writeBytes("mvhd"); out.writeInt(0); out.writeInt(0); out.writeInt(0);
        out.writeInt(1000); out.writeInt(12500); out.writeInt(0);
        return bytes.toByteArray();
    }

    @Test
    public void durationComesFromThePlaylistOrTheMovieHeader() throws Exception {
        String hls = write("a.m3u8", "#EXTM3U\n#EXTINF:9.5,one\nseg0.ts\n#EXTINF:10,\nseg1.ts\n#EXT-X-ENDLIST\n".getBytes());
        assertEquals(19.5, ProbeLogic.probeDuration(hls).info.seconds, 0.001);
        assertEquals("hls", ProbeLogic.probeFormat(hls, null).container.name);

        String mp4 = write("b.mp4", mp4());
        assertEquals(12.5, ProbeLogic.probeDuration(mp4).info.seconds, 0.001);
        assertEquals("mp4", ProbeLogic.probeFormat(mp4, null).container.name);

        String other = write("c.bin", "not a video".getBytes());
        assertNull(ProbeLogic.probeDuration(other).info);
        assertNull(ProbeLogic.probeFormat(other, null).container);
    }
}
